/*
 * Binds a ResourceRestService, a String, a Consumer, a ReSTFSResource and an l.a value into a
 * Consumer of Result. Its consume forwards them, plus the incoming Result, to the service's
 * instance method _lambda$null$43.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

final /* synthetic */ class ResourceRestService$$Lambda$74 implements Consumer {
    /**
     * This is the receiver of the call, and it is held by a strong reference, so the service stays
     * reachable for as long as this consumer is.
     */
    private final ResourceRestService arg$1;
    private final String arg$2;
    private final Consumer arg$3;
    private final ReSTFSResource arg$4;
    private final l.a arg$5;

    private ResourceRestService$$Lambda$74(ResourceRestService resourceRestService, String str, Consumer consumer, ReSTFSResource reSTFSResource, l.a listener) {
        this.arg$1 = resourceRestService;
        this.arg$2 = str;
        this.arg$3 = consumer;
        this.arg$4 = reSTFSResource;
        this.arg$5 = listener;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, String str, Consumer consumer, ReSTFSResource reSTFSResource, l.a listener) {
        return new ResourceRestService$$Lambda$74(resourceRestService, str, consumer, reSTFSResource, listener);
    }

    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, String str, Consumer consumer, ReSTFSResource reSTFSResource, l.a listener) {
        return new ResourceRestService$$Lambda$74(resourceRestService, str, consumer, reSTFSResource, listener);
    }

    @Override
    public void consume(Object obj) {
        // The captured values are passed in constructor order with the Result last, and any input
        // that is not a Result throws ClassCastException first.
        this.arg$1._lambda$null$43(this.arg$2, this.arg$3, this.arg$4, this.arg$5, (Result) obj);
    }
}
