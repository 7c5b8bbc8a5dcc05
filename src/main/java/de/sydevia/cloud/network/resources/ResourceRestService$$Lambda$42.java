/*
 * Captures a service and a Long. It routes each delivered Result to
 * _lambda$getDirectoryMetadataConsumer$92 with that Long.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$42 implements Consumer {
	private final ResourceRestService instance;
	private final Long arg$1;

	private ResourceRestService$$Lambda$42(ResourceRestService resourceRestService, Long value) {
		this.instance = resourceRestService;
		// Kept boxed, so a null Long is stored and forwarded as null rather than failing here.
		this.arg$1 = value;
	}

	private static Consumer get$Lambda(ResourceRestService resourceRestService, Long value) {
		return new ResourceRestService$$Lambda$42(resourceRestService, value);
	}

	public static Consumer lambdaFactory$(ResourceRestService resourceRestService, Long value) {
		return new ResourceRestService$$Lambda$42(resourceRestService, value);
	}

	@Override
	public void consume(Object obj) {
		this.instance._lambda$getDirectoryMetadataConsumer$92(this.arg$1, (Result) obj);
	}
}
