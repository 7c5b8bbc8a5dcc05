/*
 * Captures a service and a Consumer. Each delivered Result is routed to the instance method
 * _lambda$null$84 on that service.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$48 implements Consumer {
	private final ResourceRestService instance;
	private final Consumer arg$1;

	private ResourceRestService$$Lambda$48(ResourceRestService resourceRestService, Consumer consumer) {
		this.instance = resourceRestService;
		this.arg$1 = consumer;
	}

	private static Consumer get$Lambda(ResourceRestService resourceRestService, Consumer consumer) {
		return new ResourceRestService$$Lambda$48(resourceRestService, consumer);
	}

	/**
	 * Every call makes a new instance tied to the given service and consumer.
	 */
	public static Consumer lambdaFactory$(ResourceRestService resourceRestService, Consumer consumer) {
		return new ResourceRestService$$Lambda$48(resourceRestService, consumer);
	}

	@Override
	public void consume(Object obj) {
		// The consumer goes first, then the Result cast from the incoming object.
		this.instance._lambda$null$84(this.arg$1, (Result) obj);
	}
}
