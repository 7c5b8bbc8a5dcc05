/*
 * Delays a call to _lambda$isMediaAlreadyInTheCloud$83: run hands the captured string and Consumer
 * to the captured service.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$35 implements Runnable {
	private final ResourceRestService instance;
	private final String arg$1;
	private final Consumer arg$2;

	private ResourceRestService$$Lambda$35(ResourceRestService resourceRestService, String str, Consumer consumer) {
		this.instance = resourceRestService;
		this.arg$1 = str;
		this.arg$2 = consumer;
	}

	private static Runnable get$Lambda(ResourceRestService resourceRestService, String str, Consumer consumer) {
		return new ResourceRestService$$Lambda$35(resourceRestService, str, consumer);
	}

	/**
	 * Each invocation yields a distinct Runnable bound to the given service, string and consumer.
	 */
	public static Runnable lambdaFactory$(ResourceRestService resourceRestService, String str, Consumer consumer) {
		return new ResourceRestService$$Lambda$35(resourceRestService, str, consumer);
	}

	@Override
	public void run() {
		this.instance._lambda$isMediaAlreadyInTheCloud$83(this.arg$1, this.arg$2);
	}
}
