/*
 * Packages a ResourceRestService, a boolean, a CompositeConsumer, an l.a value, a String and a
 * long into a Runnable. When run, it calls the service's _lambda$getBaseFolder$27 with them in
 * that order.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.CompositeConsumer;

final /* synthetic */ class ResourceRestService$$Lambda$9 implements Runnable {
    private final ResourceRestService arg$1;
    private final boolean arg$2;
    private final CompositeConsumer arg$3;
    private final l.a arg$4;
    private final String arg$5;
    /**
     * The boolean and long fields are stored by value, so run uses exactly the values that were
     * given to the factory.
     */
    private final long arg$6;

    private ResourceRestService$$Lambda$9(ResourceRestService resourceRestService, boolean flag, CompositeConsumer compositeConsumer, l.a listener, String str, long value) {
        this.arg$1 = resourceRestService;
        this.arg$2 = flag;
        this.arg$3 = compositeConsumer;
        this.arg$4 = listener;
        this.arg$5 = str;
        this.arg$6 = value;
    }

    private static Runnable get$Lambda(ResourceRestService resourceRestService, boolean flag, CompositeConsumer compositeConsumer, l.a listener, String str, long value) {
        return new ResourceRestService$$Lambda$9(resourceRestService, flag, compositeConsumer, listener, str, value);
    }

    public static Runnable lambdaFactory$(ResourceRestService resourceRestService, boolean flag, CompositeConsumer compositeConsumer, l.a listener, String str, long value) {
        return new ResourceRestService$$Lambda$9(resourceRestService, flag, compositeConsumer, listener, str, value);
    }

    @Override
    public void run() {
        // All six values are passed in constructor order, and the two primitives can never be
        // null, unlike the reference arguments.
        this.arg$1._lambda$getBaseFolder$27(this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6);
    }
}
