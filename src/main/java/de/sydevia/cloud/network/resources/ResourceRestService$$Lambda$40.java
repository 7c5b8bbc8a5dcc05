/*
 * Binds a service, a string, a string array, a Consumer and an l.a value into a Runnable. Running
 * it calls _lambda$performMultiResultResourcePostInternal$90 on that service.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.l;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$40 implements Runnable {
	private final ResourceRestService instance;
	private final String arg$1;
	private final String[] arg$2;
	private final Consumer arg$3;
	private final l.a arg$4;

	private ResourceRestService$$Lambda$40(ResourceRestService resourceRestService, String str, String[] strings,
			Consumer consumer, l.a callback) {
		this.instance = resourceRestService;
		this.arg$1 = str;
		// The array is assigned, not copied, so edits to its elements after creation and before
		// run reach the target.
		this.arg$2 = strings;
		this.arg$3 = consumer;
		this.arg$4 = callback;
	}

	private static Runnable get$Lambda(ResourceRestService resourceRestService, String str, String[] strings,
			Consumer consumer, l.a callback) {
		return new ResourceRestService$$Lambda$40(resourceRestService, str, strings, consumer, callback);
	}

	public static Runnable lambdaFactory$(ResourceRestService resourceRestService, String str, String[] strings,
			Consumer consumer, l.a callback) {
		return new ResourceRestService$$Lambda$40(resourceRestService, str, strings, consumer, callback);
	}

	@Override
	public void run() {
		// Arguments are passed in constructor order: string, array, consumer, l.a value.
		this.instance._lambda$performMultiResultResourcePostInternal$90(this.arg$1, this.arg$2, this.arg$3, this.arg$4);
	}
}
