/*
 * Holds a Consumer and forwards it, with each delivered Result, to the static _lambda$null$89.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$47 implements Consumer {
	private final Consumer arg$1;

	private ResourceRestService$$Lambda$47(Consumer consumer) {
		this.arg$1 = consumer;
	}

	private static Consumer get$Lambda(Consumer consumer) {
		return new ResourceRestService$$Lambda$47(consumer);
	}

	public static Consumer lambdaFactory$(Consumer consumer) {
		return new ResourceRestService$$Lambda$47(consumer);
	}

	@Override
	public void consume(Object obj) {
		// Static target, so no service is captured; non-Result input fails at the cast.
		ResourceRestService._lambda$null$89(this.arg$1, (Result) obj);
	}
}
