/*
 * Exposes _lambda$provideFile$91 of a captured service as a Guava Predicate that tests
 * ReSTFSResource objects.
 */
package de.sydevia.cloud.network.resources;

import com.google.common.base.Predicate;

import de.sydevia.cloud.network.resources.data.ReSTFSResource;

final class ResourceRestService$$Lambda$41 implements Predicate {
	private final ResourceRestService instance;

	private ResourceRestService$$Lambda$41(ResourceRestService resourceRestService) {
		this.instance = resourceRestService;
	}

	private static Predicate get$Lambda(ResourceRestService resourceRestService) {
		return new ResourceRestService$$Lambda$41(resourceRestService);
	}

	public static Predicate lambdaFactory$(ResourceRestService resourceRestService) {
		return new ResourceRestService$$Lambda$41(resourceRestService);
	}

	@Override
	public boolean apply(Object obj) {
		// A non-ReSTFSResource input throws ClassCastException. The boolean result comes straight
		// from the service.
		return this.instance._lambda$provideFile$91((ReSTFSResource) obj);
	}
}
