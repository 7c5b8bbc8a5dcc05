/*
 * Holds only a Consumer, because its target, _lambda$getOrCreateImageYearFolder$79, is static and
 * needs no service instance.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$33 implements Consumer {
	private final Consumer arg$1;

	private ResourceRestService$$Lambda$33(Consumer consumer) {
		this.arg$1 = consumer;
	}

	private static Consumer get$Lambda(Consumer consumer) {
		return new ResourceRestService$$Lambda$33(consumer);
	}

	public static Consumer lambdaFactory$(Consumer consumer) {
		return new ResourceRestService$$Lambda$33(consumer);
	}

	@Override
	public void consume(Object obj) {
		// The captured consumer goes first, then the incoming value cast to String.
		ResourceRestService._lambda$getOrCreateImageYearFolder$79(this.arg$1, (String) obj);
	}
}
