/*
 * A Volley request for a single UiFS resource, made conditional with the caller's ETag and
 * last-modified time. getHeaders adds If-None-Match and If-Modified-Since on top of the session
 * headers from SessionRequest. parseNetworkResponse turns a not-modified reply into a successful
 * null result and leaves every other reply to the superclass's JSON handling.
 */
package de.sydevia.cloud.network.resources;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;

import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.SessionHandlingAccess;
import de.sydevia.cloud.network.SessionRequest;
import de.sydevia.cloud.network.resources.json.UiFS;
import de.sydevia.cloud.utilities.Consumer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class ResourceRequest extends SessionRequest<UiFS> {

	/**
	 * ETag and modification millis of the caller's cached copy, sent back to the server as
	 * validators.
	 */
	private final String eTag;
	private final long lastModified;

	public ResourceRequest(Request.Priority priority, int method, String url, String eTag, long lastModified,
						   SessionHandlingAccess sessionHandling, RetryPolicy retryPolicy, Consumer<Result<UiFS>> callback, Response.ErrorListener errorListener) {
		super(priority, method, url, UiFS.class, sessionHandling, retryPolicy, callback, errorListener);
		this.eTag = eTag;
		this.lastModified = lastModified;
	}

	public static String format(long millis) {
		// Creates a new formatter on each call because SimpleDateFormat is not thread-safe. It
		// uses UTC and the HTTP date format with the literal "GMT".
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(millis));
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> headers = super.getHeaders();
		headers.put("If-None-Match", eTag);
		headers.put("If-Modified-Since", format(lastModified));
		return headers;
	}

	@Override
	protected Response<UiFS> parseNetworkResponse(NetworkResponse response) {
		if (response.notModified) {
			// Volley flags a 304 reply as notModified. The callback then receives a null UiFS with
			// no cache entry instead of parsed JSON.
			return Response.success(null, null);
		}
		return super.parseNetworkResponse(response);
	}

}
