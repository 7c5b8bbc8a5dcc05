/*
 * Wraps a service, a string, a Consumer and an l.a value as a Runnable. Running it calls
 * _lambda$getImageUploadUriIfMediaIsntAlreadyInTheCloud$76 on the captured service.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$30 implements Runnable {
	private final ResourceRestService instance;
	private final String arg$1;
	private final Consumer arg$2;
	private final l.a arg$3;

	private ResourceRestService$$Lambda$30(ResourceRestService resourceRestService, String str, Consumer consumer,
			l.a callback) {
		this.instance = resourceRestService;
		this.arg$1 = str;
		this.arg$2 = consumer;
		this.arg$3 = callback;
	}

	private static Runnable get$Lambda(ResourceRestService resourceRestService, String str, Consumer consumer,
			l.a callback) {
		return new ResourceRestService$$Lambda$30(resourceRestService, str, consumer, callback);
	}

	/**
	 * A new Runnable is created for each call, holding references to the given objects rather than
	 * copies.
	 */
	public static Runnable lambdaFactory$(ResourceRestService resourceRestService, String str, Consumer consumer,
			l.a callback) {
		return new ResourceRestService$$Lambda$30(resourceRestService, str, consumer, callback);
	}

	@Override
	public void run() {
		// Arguments reach the target in constructor order (string, consumer, l.a value), so
		// repeated runs repeat the same call.
		this.instance._lambda$getImageUploadUriIfMediaIsntAlreadyInTheCloud$76(this.arg$1, this.arg$2, this.arg$3);
	}
}
