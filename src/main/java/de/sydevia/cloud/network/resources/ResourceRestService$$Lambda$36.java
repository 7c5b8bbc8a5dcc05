/*
 * Binds a service, two strings and a Consumer into a Runnable. Running it calls
 * _lambda$searchFirstResourceInDirectory$85 on that service.
 */
package de.sydevia.cloud.network.resources;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$36 implements Runnable {
	private final ResourceRestService instance;
	private final String arg$1;
	private final String arg$2;
	private final Consumer arg$3;

	private ResourceRestService$$Lambda$36(ResourceRestService resourceRestService, String str, String otherStr,
			Consumer consumer) {
		this.instance = resourceRestService;
		this.arg$1 = str;
		this.arg$2 = otherStr;
		this.arg$3 = consumer;
	}

	private static Runnable get$Lambda(ResourceRestService resourceRestService, String str, String otherStr,
			Consumer consumer) {
		return new ResourceRestService$$Lambda$36(resourceRestService, str, otherStr, consumer);
	}

	public static Runnable lambdaFactory$(ResourceRestService resourceRestService, String str, String otherStr,
			Consumer consumer) {
		return new ResourceRestService$$Lambda$36(resourceRestService, str, otherStr, consumer);
	}

	@Override
	public void run() {
		// arg$1 (the first constructor string) precedes arg$2 (the second), so swapping the
		// factory arguments swaps what the target receives.
		this.instance._lambda$searchFirstResourceInDirectory$85(this.arg$1, this.arg$2, this.arg$3);
	}
}
