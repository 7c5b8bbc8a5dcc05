/*
 * Adapts a service into a Consumer that passes each delivered RootResult to its
 * _lambda$getBaseMetadataConsumer$93.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.resources.data.RootResult;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$43 implements Consumer {
	private final ResourceRestService instance;

	private ResourceRestService$$Lambda$43(ResourceRestService resourceRestService) {
		this.instance = resourceRestService;
	}

	private static Consumer get$Lambda(ResourceRestService resourceRestService) {
		return new ResourceRestService$$Lambda$43(resourceRestService);
	}

	public static Consumer lambdaFactory$(ResourceRestService resourceRestService) {
		return new ResourceRestService$$Lambda$43(resourceRestService);
	}

	@Override
	public void consume(Object obj) {
		// The cast to RootResult is unchecked; other types fail here.
		this.instance._lambda$getBaseMetadataConsumer$93((RootResult) obj);
	}
}
