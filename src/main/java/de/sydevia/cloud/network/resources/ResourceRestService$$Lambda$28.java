/*
 * Captures a service, a string and a Consumer in a Consumer. When a ReSTFSResource is later
 * delivered, it calls _lambda$getOrCreateMediaDirId$70 on that service with the captured values
 * followed by the resource.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$28 implements Consumer {
	private final ResourceRestService instance;
	private final String arg$1;
	private final Consumer arg$2;

	private ResourceRestService$$Lambda$28(ResourceRestService resourceRestService, String str, Consumer consumer) {
		this.instance = resourceRestService;
		this.arg$1 = str;
		this.arg$2 = consumer;
	}

	private static Consumer get$Lambda(ResourceRestService resourceRestService, String str, Consumer consumer) {
		return new ResourceRestService$$Lambda$28(resourceRestService, str, consumer);
	}

	/**
	 * Each call builds a new instance, so separate callers never share captured state.
	 */
	public static Consumer lambdaFactory$(ResourceRestService resourceRestService, String str, Consumer consumer) {
		return new ResourceRestService$$Lambda$28(resourceRestService, str, consumer);
	}

	@Override
	public void consume(Object obj) {
		// The cast is unchecked, so a non-ReSTFSResource argument throws ClassCastException here,
		// while null passes through unchanged.
		this.instance._lambda$getOrCreateMediaDirId$70(this.arg$1, this.arg$2, (ReSTFSResource) obj);
	}
}
