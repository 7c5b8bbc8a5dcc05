/*
 * Captures a service, a Consumer and two boolean flags. It passes each delivered Result to
 * _lambda$rootConsumer$88 on that service.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$39 implements Consumer {
	private final ResourceRestService instance;
	private final Consumer arg$1;
	private final boolean arg$2;
	private final boolean arg$3;

	private ResourceRestService$$Lambda$39(ResourceRestService resourceRestService, Consumer consumer,
			boolean firstFlag, boolean secondFlag) {
		this.instance = resourceRestService;
		this.arg$1 = consumer;
		// The flags are primitives copied at construction, so their values are fixed for this
		// instance.
		this.arg$2 = firstFlag;
		this.arg$3 = secondFlag;
	}

	private static Consumer get$Lambda(ResourceRestService resourceRestService, Consumer consumer,
			boolean firstFlag, boolean secondFlag) {
		return new ResourceRestService$$Lambda$39(resourceRestService, consumer, firstFlag, secondFlag);
	}

	public static Consumer lambdaFactory$(ResourceRestService resourceRestService, Consumer consumer,
			boolean firstFlag, boolean secondFlag) {
		return new ResourceRestService$$Lambda$39(resourceRestService, consumer, firstFlag, secondFlag);
	}

	@Override
	public void consume(Object obj) {
		// Order is consumer, first flag, second flag, then the Result; swapping the factory's
		// boolean arguments swaps their meaning at the target.
		this.instance._lambda$rootConsumer$88(this.arg$1, this.arg$2, this.arg$3, (Result) obj);
	}
}
