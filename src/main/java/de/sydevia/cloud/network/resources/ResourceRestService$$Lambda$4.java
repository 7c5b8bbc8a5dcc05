/*
 * Binds a service, a ReSTFSResource, a string, a Consumer and an l.a value into a Runnable.
 * Running it calls _lambda$rename$22 on that service.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$4 implements Runnable {
	private final ResourceRestService instance;
	/**
	 * Only the reference is kept, so the target sees the resource's state at run time, not at
	 * creation.
	 */
	private final ReSTFSResource arg$1;
	private final String arg$2;
	private final Consumer arg$3;
	private final l.a arg$4;

	private ResourceRestService$$Lambda$4(ResourceRestService resourceRestService, ReSTFSResource reSTFSResource,
			String str, Consumer consumer, l.a callback) {
		this.instance = resourceRestService;
		this.arg$1 = reSTFSResource;
		this.arg$2 = str;
		this.arg$3 = consumer;
		this.arg$4 = callback;
	}

	private static Runnable get$Lambda(ResourceRestService resourceRestService, ReSTFSResource reSTFSResource,
			String str, Consumer consumer, l.a callback) {
		return new ResourceRestService$$Lambda$4(resourceRestService, reSTFSResource, str, consumer, callback);
	}

	public static Runnable lambdaFactory$(ResourceRestService resourceRestService, ReSTFSResource reSTFSResource,
			String str, Consumer consumer, l.a callback) {
		return new ResourceRestService$$Lambda$4(resourceRestService, reSTFSResource, str, consumer, callback);
	}

	@Override
	public void run() {
		// All four captured values go to the target in constructor order. Repeated runs issue the
		// same call again.
		this.instance._lambda$rename$22(this.arg$1, this.arg$2, this.arg$3, this.arg$4);
	}
}
