/*
 * Wraps another Consumer so that each delivered object is cast to String before being handed on to
 * it.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$31 implements Consumer {
	private final Consumer arg$1;

	private ResourceRestService$$Lambda$31(Consumer consumer) {
		this.arg$1 = consumer;
	}

	private static Consumer get$Lambda(Consumer consumer) {
		return new ResourceRestService$$Lambda$31(consumer);
	}

	public static Consumer lambdaFactory$(Consumer consumer) {
		return new ResourceRestService$$Lambda$31(consumer);
	}

	@Override
	public void consume(Object obj) {
		// The cast happens before forwarding, so non-String input fails here with
		// ClassCastException instead of inside the wrapped consumer.
		this.arg$1.consume((String) obj);
	}
}
