/*
 * Adapts a service into a Consumer whose delivered RootResult goes to
 * _lambda$getBaseMetadataConsumer$95 on that service.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.resources.data.RootResult;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$45 implements Consumer {
	private final ResourceRestService instance;

	private ResourceRestService$$Lambda$45(ResourceRestService resourceRestService) {
		this.instance = resourceRestService;
	}

	private static Consumer get$Lambda(ResourceRestService resourceRestService) {
		return new ResourceRestService$$Lambda$45(resourceRestService);
	}

	public static Consumer lambdaFactory$(ResourceRestService resourceRestService) {
		return new ResourceRestService$$Lambda$45(resourceRestService);
	}

	@Override
	public void consume(Object obj) {
		// Only the target method distinguishes this from the $93 and $94 variants.
		this.instance._lambda$getBaseMetadataConsumer$95((RootResult) obj);
	}
}
