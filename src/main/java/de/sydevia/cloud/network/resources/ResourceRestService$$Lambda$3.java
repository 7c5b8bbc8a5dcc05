/*
 * Binds a service, a Consumer and an l.a value into a Runnable. Calling run invokes
 * _lambda$emptyTrash$21 on that service with both captured values.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$3 implements Runnable {
	private final ResourceRestService instance;
	private final Consumer arg$1;
	private final l.a arg$2;

	private ResourceRestService$$Lambda$3(ResourceRestService resourceRestService, Consumer consumer, l.a callback) {
		this.instance = resourceRestService;
		this.arg$1 = consumer;
		this.arg$2 = callback;
	}

	private static Runnable get$Lambda(ResourceRestService resourceRestService, Consumer consumer, l.a callback) {
		return new ResourceRestService$$Lambda$3(resourceRestService, consumer, callback);
	}

	public static Runnable lambdaFactory$(ResourceRestService resourceRestService, Consumer consumer, l.a callback) {
		return new ResourceRestService$$Lambda$3(resourceRestService, consumer, callback);
	}

	@Override
	public void run() {
		// The fields are final and set once by the constructor, so every run call passes the same
		// consumer and l.a value in this fixed order.
		this.instance._lambda$emptyTrash$21(this.arg$1, this.arg$2);
	}
}
