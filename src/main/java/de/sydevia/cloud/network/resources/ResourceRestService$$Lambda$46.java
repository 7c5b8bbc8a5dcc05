/*
 * Turns a Consumer into a Volley Response.ErrorListener. Each VolleyError is handed, with that
 * consumer, to the static _lambda$rootResultErrorListener$96.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.sydevia.cloud.utilities.Consumer;

final class ResourceRestService$$Lambda$46 implements Response.ErrorListener {
	private final Consumer arg$1;

	private ResourceRestService$$Lambda$46(Consumer consumer) {
		this.arg$1 = consumer;
	}

	private static Response.ErrorListener get$Lambda(Consumer consumer) {
		return new ResourceRestService$$Lambda$46(consumer);
	}

	public static Response.ErrorListener lambdaFactory$(Consumer consumer) {
		return new ResourceRestService$$Lambda$46(consumer);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// No cast is needed because Volley already types the parameter as VolleyError.
		ResourceRestService._lambda$rootResultErrorListener$96(this.arg$1, error);
	}
}
