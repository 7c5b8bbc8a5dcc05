/*
 * Exposes _lambda$filterResourcesWithConstants$86 of a captured service as a Guava Predicate over
 * ReSTFSResource objects.
 */
package de.sydevia.cloud.network.resources;

import com.google.common.base.Predicate;

import de.sydevia.cloud.network.resources.data.ReSTFSResource;

final class ResourceRestService$$Lambda$37 implements Predicate {
	private final ResourceRestService instance;

	private ResourceRestService$$Lambda$37(ResourceRestService resourceRestService) {
		this.instance = resourceRestService;
	}

	private static Predicate get$Lambda(ResourceRestService resourceRestService) {
		return new ResourceRestService$$Lambda$37(resourceRestService);
	}

	public static Predicate lambdaFactory$(ResourceRestService resourceRestService) {
		return new ResourceRestService$$Lambda$37(resourceRestService);
	}

	@Override
	public boolean apply(Object obj) {
		// Casts each tested object to ReSTFSResource and returns the service's boolean verdict
		// unchanged.
		return this.instance._lambda$filterResourcesWithConstants$86((ReSTFSResource) obj);
	}
}
