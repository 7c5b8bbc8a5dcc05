/*
 * Captures a service, a string and a Consumer, and turns a later Boolean into a call to
 * _lambda$getOrCreateImageTodayFolderId$78 on that service.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$32 implements Consumer {
	private final ResourceRestService instance;
	private final String arg$1;
	private final Consumer arg$2;

	private ResourceRestService$$Lambda$32(ResourceRestService resourceRestService, String str, Consumer consumer) {
		this.instance = resourceRestService;
		this.arg$1 = str;
		this.arg$2 = consumer;
	}

	private static Consumer get$Lambda(ResourceRestService resourceRestService, String str, Consumer consumer) {
		return new ResourceRestService$$Lambda$32(resourceRestService, str, consumer);
	}

	public static Consumer lambdaFactory$(ResourceRestService resourceRestService, String str, Consumer consumer) {
		return new ResourceRestService$$Lambda$32(resourceRestService, str, consumer);
	}

	@Override
	public void consume(Object obj) {
		// The incoming object is cast to Boolean and passed on boxed; null survives the cast, and
		// any other type throws ClassCastException.
		this.instance._lambda$getOrCreateImageTodayFolderId$78(this.arg$1, this.arg$2, (Boolean) obj);
	}
}
