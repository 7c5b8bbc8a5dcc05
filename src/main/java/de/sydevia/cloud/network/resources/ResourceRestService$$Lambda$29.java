/*
 * Captures a service, a string and a Consumer in a Consumer. Each delivered ReSTFSResource is
 * routed to _lambda$getOrCreateMediaDirIdParallel$73 on that service, after the captured values.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$29 implements Consumer {
	private final ResourceRestService instance;
	private final String arg$1;
	private final Consumer arg$2;

	private ResourceRestService$$Lambda$29(ResourceRestService resourceRestService, String str, Consumer consumer) {
		this.instance = resourceRestService;
		this.arg$1 = str;
		this.arg$2 = consumer;
	}

	private static Consumer get$Lambda(ResourceRestService resourceRestService, String str, Consumer consumer) {
		return new ResourceRestService$$Lambda$29(resourceRestService, str, consumer);
	}

	/**
	 * Returns a fresh instance on every call; the fields are final, so the captured values cannot
	 * change afterwards.
	 */
	public static Consumer lambdaFactory$(ResourceRestService resourceRestService, String str, Consumer consumer) {
		return new ResourceRestService$$Lambda$29(resourceRestService, str, consumer);
	}

	@Override
	public void consume(Object obj) {
		// Argument order is the string, then the consumer, then the cast resource; a wrong type
		// fails at the cast with ClassCastException.
		this.instance._lambda$getOrCreateMediaDirIdParallel$73(this.arg$1, this.arg$2, (ReSTFSResource) obj);
	}
}
