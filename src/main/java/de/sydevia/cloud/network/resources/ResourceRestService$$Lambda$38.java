/*
 * Holds a Consumer and sends each delivered Result, together with it, to the static
 * _lambda$errorConsumer$87.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$38 implements Consumer {
	private final Consumer arg$1;

	private ResourceRestService$$Lambda$38(Consumer consumer) {
		this.arg$1 = consumer;
	}

	private static Consumer get$Lambda(Consumer consumer) {
		return new ResourceRestService$$Lambda$38(consumer);
	}

	public static Consumer lambdaFactory$(Consumer consumer) {
		return new ResourceRestService$$Lambda$38(consumer);
	}

	@Override
	public void consume(Object obj) {
		// Static target, so no service instance is captured; a non-Result argument fails at the
		// cast.
		ResourceRestService._lambda$errorConsumer$87(this.arg$1, (Result) obj);
	}
}
