/*
 * Builds ResourceRequest objects from its session collaborators, which ResourceRequestFactory_
 * fills in when it is created or rebound.
 */
package de.sydevia.cloud.network.resources;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.SessionHandlingAccess;
import de.sydevia.cloud.network.SessionRequestFactory;
import de.sydevia.cloud.network.resources.json.UiFS;
import de.sydevia.cloud.utilities.Consumer;

public class ResourceRequestFactory {

	protected SessionRequestFactory sessionRequestFactory;

	SessionHandlingAccess sessionHandling;

	protected Context context;

	/**
	 * Takes the retry policy from sessionRequestFactory, so that field must be set before this is
	 * called because it is dereferenced here.
	 */
	public ResourceRequest createRequest(int httpMethod, String url, String eTag, long lastModified, Consumer<Result<UiFS>> callback, Response.ErrorListener errorListener,
										 Request.Priority priority) {

		return new ResourceRequest(priority, httpMethod, url, eTag, lastModified, sessionHandling, sessionRequestFactory.getRetryPolicy(), callback, errorListener);
	}
}
