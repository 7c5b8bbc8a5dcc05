/*
 * Holds a ResourceRestService, a String, two ReSTFSResource values, a Consumer and an l.a value.
 * On consume it calls the service's _lambda$null$41 with them in that order, plus the Result it
 * received.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

final /* synthetic */ class ResourceRestService$$Lambda$77 implements Consumer {
    private final ResourceRestService arg$1;
    private final String arg$2;
    /**
     * This is the first of two fields of the same type, and the constructor stores them in
     * parameter order. Swapping the two resources when creating the consumer would still compile
     * but would pass them to _lambda$null$41 reversed.
     */
    private final ReSTFSResource arg$3;
    private final ReSTFSResource arg$4;
    private final Consumer arg$5;
    private final l.a arg$6;

    private ResourceRestService$$Lambda$77(ResourceRestService resourceRestService, String str, ReSTFSResource reSTFSResource, ReSTFSResource reSTFSResource2, Consumer consumer, l.a listener) {
        this.arg$1 = resourceRestService;
        this.arg$2 = str;
        this.arg$3 = reSTFSResource;
        this.arg$4 = reSTFSResource2;
        this.arg$5 = consumer;
        this.arg$6 = listener;
    }

    private static Consumer get$Lambda(ResourceRestService resourceRestService, String str, ReSTFSResource reSTFSResource, ReSTFSResource reSTFSResource2, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$77(resourceRestService, str, reSTFSResource, reSTFSResource2, consumer, listener);
    }

    public static Consumer lambdaFactory$(ResourceRestService resourceRestService, String str, ReSTFSResource reSTFSResource, ReSTFSResource reSTFSResource2, Consumer consumer, l.a listener) {
        return new ResourceRestService$$Lambda$77(resourceRestService, str, reSTFSResource, reSTFSResource2, consumer, listener);
    }

    @Override
    public void consume(Object obj) {
        // The Result is appended last, and an input that is not a Result throws ClassCastException
        // before the call.
        this.arg$1._lambda$null$41(this.arg$2, this.arg$3, this.arg$4, this.arg$5, this.arg$6, (Result) obj);
    }
}
