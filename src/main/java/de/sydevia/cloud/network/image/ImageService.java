/*
 * Loads thumbnail bitmaps for file resources, first from a local bitmap store and otherwise over a
 * Volley queue. The store key is built from the content ETag, command, size and gravity.
 * loadImageForFile checks the session and the resource id, then loadImage tries the store and
 * falls back to the resource's known thumbnail URI. A wrapping consumer catches a failed download
 * and, except for status 415, fetches fresh metadata to get a new URI and tries once more. The
 * caller's RequestHolder is pointed at each network request as it is issued, and downloaded
 * bitmaps are stored under the same key before success is reported.
 */
package de.sydevia.cloud.network.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.RequestFuture;

import de.sydevia.cloud.cache.BitmapDiskCache;
import de.sydevia.cloud.network.RequestHolder;
import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.SessionHandlingAccess;
import de.sydevia.cloud.network.SessionRequest;
import de.sydevia.cloud.network.SessionRequestFactory;
import de.sydevia.cloud.network.URLS;
import de.sydevia.cloud.network.VolleyRequestQueue;
import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.network.resources.json.UiFS;
import de.sydevia.cloud.network.resources.json.UriLinks;
import de.sydevia.cloud.utilities.Consumer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class ImageService {
	/**
	 * Appended to a thumbnail URI as extra query parameters; for example "scale", 100 and 80 give
	 * "&cmd=scale&width=100&height=80".
	 */
	private static final String SCALE_OPTION_TEMPLATE = "&cmd=%s&width=%s&height=%s";
	
	/**
	 * The four collaborators are package-private and not set in this class; ImageService_ assigns
	 * them in init_.
	 */
	VolleyRequestQueue requestQueue;
	
	SessionRequestFactory sessionRequestFactory;
	
	BitmapDiskCache localImageStore;
	
	SessionHandlingAccess sessionHandling;
	
	public RequestHolder loadImageForFile(ReSTFSResource resource, boolean scale,
			int width, int height, Consumer<Result<Bitmap>> imageConsumer,
			Consumer<String> thumbnailURIConsumer) {
		// A missing login is reported as 401 and a missing resource id as 404, and no request is
		// made in either case.
		if (!sessionHandling.isUserDataPresent()) {
			notifyError(imageConsumer,
					Result.<Bitmap> failure(401, "No login data present"));
		} else if (resource.getId() == null) {
			notifyError(imageConsumer,
					Result.<Bitmap> failure(404, "No resource id found"));
		} else {
			// Gravity is always null from this entry point, so keys built from it never carry a
			// gravity part.
			String command = scale ? "scale" : "crop";
			RequestHolder requestHolder = new RequestHolder();
			// The holder is returned at once, and its request is set later, when loadThumbnail or
			// the metadata fetch runs.
			loadImage(resource, command, null, width, height, imageConsumer, thumbnailURIConsumer, requestHolder);
			return requestHolder;
		}
		
		// The error paths still return a new, empty holder, so callers never receive null.
		return new RequestHolder();
	}
	
	/**
	 * Blocks the calling thread for up to 30 seconds and returns null on timeout, interruption or
	 * any request error, because every exception is swallowed; it bypasses the local store and the
	 * session checks.
	 */
	public Bitmap getScaledImage(String thumbnailURI, int width, int height) {
		String option = String.format(SCALE_OPTION_TEMPLATE, "scale", width, height);
		RequestFuture<Bitmap> scaledImageFuture = RequestFuture.newFuture();
		// The future serves as both the success and the error listener; unlike loadThumbnail, this
		// request decodes to ARGB_8888.
		ImageRequest request = new ImageRequest(thumbnailURI + option, scaledImageFuture, width, height,
				ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, scaledImageFuture);
		requestQueue.getQueue().add(request);
		
		Bitmap bitmap = null;
		try {
			bitmap = scaledImageFuture.get(30, TimeUnit.SECONDS);
		} catch (Exception e) {
		}
		
		return bitmap;
	}
	
	void loadImage(final ReSTFSResource resource, final String command, final String gravity, final int width, final int height,
			final Consumer<Result<Bitmap>> imageConsumer, final Consumer<String> thumbnailURIConsumer, final RequestHolder requestHolder) {
		// A store hit reports success without any network request and leaves the holder untouched.
		final String thumbnailKey = makeKey(resource, command, gravity, width, height);
		final Bitmap thumbnail = localImageStore.loadBitmap(thumbnailKey);
		if (thumbnail != null)
			notifySuccess(imageConsumer, thumbnail);
		else {
			final String thumbnailURI = resource.getThumbnailURI();
			// Only this first download is wrapped, so its failure may trigger one metadata refresh
			// and a second attempt.
			loadThumbnail(wrap(resource, command, gravity, width, height, imageConsumer,
					thumbnailURIConsumer, requestHolder), resource, command, gravity, width, height, requestHolder, thumbnailURI);
		}
	}
	
	// On failure (other than 415) the resource metadata is fetched again to obtain a fresh thumbnail URI.
	private Consumer<Result<Bitmap>> wrap(final ReSTFSResource resource, final String command, final String gravity, final int width, final int height,
			final Consumer<Result<Bitmap>> imageConsumer, final Consumer<String> thumbnailURIConsumer, final RequestHolder requestHolder) {
		return new Consumer<Result<Bitmap>>() {
			@Override
			public void consume(Result<Bitmap> value) {
				// Results arrive here after notifySuccess or notifyError have already run, so
				// success goes to the caller directly.
				if (value.state == Result.State.Success)
					imageConsumer.consume(value);
				else if (value.errorCode == 415)
					notifyError(imageConsumer, value);
				else {
					// handleMetadataResponse receives the unwrapped consumer, so a failure of the
					// second download goes straight to the caller and no further refresh happens.
					String connectionUri = URLS.getResourceImage(
							sessionHandling.getUserId(), resource.getId());
					SessionRequest request = sessionRequestFactory.createRequest(Request.Method.GET,
							connectionUri, UiFS.class,
							new Consumer<Result<UiFS>>() {
								@Override
								public void consume(Result<UiFS> value) {
									handleMetadataResponse(resource, imageConsumer, thumbnailURIConsumer, command, gravity, width, height, value, requestHolder);
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									notifyError(imageConsumer, Result.<Bitmap> failure(error));
								}
							},
							Request.Priority.NORMAL);
					
					// When metadata actions are not allowed, the helper has already reported code
					// 0, and the built request is never queued.
					if (isMetadataActionAllowed(imageConsumer)) {
						// Disables Volley's response cache for this request, so the metadata comes
						// from the server and the thumbnail URI is current.
						request.setShouldCache(false);
						requestHolder.changeRequest(request);
						requestQueue.add(request);
					}
				}
			}
		};
	}

	private void handleMetadataResponse(ReSTFSResource resource,
			final Consumer<Result<Bitmap>> imageConsumer,
			Consumer<String> thumbnailURIConsumer, String command, String gravity, int width, int height,
			Result<UiFS> value, RequestHolder requestHolder) {
		// A failed result, missing data or missing links are reported to the consumer as an
		// error.
		if (value.state == Result.State.Success) {
			if (value.data != null) {
				UriLinks links = value.data.getUriLinks();
				if (links != null && links.getThumbnailURI() != null) {
					String thumbnailURI = links.getThumbnailURI();
					// The fresh URI is handed to the caller before the reload, and only on this
					// path.
					thumbnailURIConsumer.consume(thumbnailURI);
					loadThumbnail(imageConsumer, resource, command, gravity, width, height, requestHolder, thumbnailURI);
					return;
				}
			}
		}
		// Reached when the result failed, or when it has no data or no thumbnail link; the
		// metadata result's error code is reused.
		notifyError(imageConsumer, Result.<Bitmap> failure(value.errorCode, "No thumbnail URI found"));
	}

	protected void loadThumbnail(
			final Consumer<Result<Bitmap>> imageConsumer, final ReSTFSResource resource,
			final String command, final String gravity, final int width, final int height, final RequestHolder requestHolder,
			String thumbnailURI) {
		String thumbnailCommand = String.format(SCALE_OPTION_TEMPLATE, command, width, height);
		// Width and height also cap the decoded size, and RGB_565 uses two bytes per pixel.
		ImageRequest request = new ImageRequest(thumbnailURI + thumbnailCommand,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						handleImage(imageConsumer, resource, command, gravity, width, height, response);
					}
				},
				width, height, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Status 0 stands for errors without an HTTP response, such as a timeout or no
				// connection.
				notifyError(imageConsumer,
						Result.<Bitmap> failure(error.networkResponse != null ? error.networkResponse.statusCode : 0, ""));
			}
		});
		// A 415 response is final and is not retried.
		request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 3, 1f) {
			@Override
			public void retry(VolleyError error) throws VolleyError {
				// Throwing skips super.retry, so Volley stops, and the error listener passes the
				// 415 to wrap, which reports it without a metadata refresh.
				if (error.networkResponse != null && error.networkResponse.statusCode == 415)
					throw error;
				// Other errors follow the default policy: a 60-second timeout, up to 3 retries and
				// a backoff multiplier of 1, so every attempt keeps the 60-second timeout.
				super.retry(error);
			}
		});
		requestQueue.getQueue().add(request);
		requestHolder.changeRequest(request);
	}
	
	void handleImage(Consumer<Result<Bitmap>> imageConsumer, ReSTFSResource resource,
			String command, String gravity, int width, int height, Bitmap response) {
		// Uses the same key as the lookup in loadImage, so a later call with the same ETag,
		// command and size is served from the store.
		String key = makeKey(resource, command, gravity, width, height);
		localImageStore.storeBitmap(key, response);
		notifySuccess(imageConsumer, response);
	}
	
	private <T> boolean isMetadataActionAllowed(Consumer<Result<T>> imageConsumer) {
		boolean allowed = true;
		
		if (!sessionHandling.isMetadataActionAllowed()) {
			allowed = false;
			// Calls the consumer directly rather than through notifyError.
			imageConsumer.consume(Result.<T> failure(0, "Network not available"));
		}
		
		return allowed;
	}
	
	/**
	 * Hook overridden in ImageService_ to post delivery to the UI thread; notifyError below is
	 * overridden the same way.
	 */
	void notifySuccess(Consumer<Result<Bitmap>> imageConsumer, Bitmap image) {
		imageConsumer.consume(Result.success(image));
	}
	
	void notifyError(Consumer<Result<Bitmap>> imageConsumer, Result<Bitmap> error) {
		imageConsumer.consume(error);
	}
	
	/**
	 * Example: ETag "A.b", command "scale", width 100, height 80 and no gravity give
	 * "a_b-scale-100-80"; blank command or gravity parts are left out.
	 */
	private String makeKey(ReSTFSResource resource, String command, String gravity, int width, int height) {
		if (resource == null)
			return null;
		
		StringBuilder builder = new StringBuilder();
		builder.append(getEscapedContentETag(resource).toLowerCase(Locale.getDefault()));
		
		if (StringUtils.isNotBlank(command))
			builder.append('-').append(command.toLowerCase(Locale.getDefault()));
		
		builder.append('-').append(width).append('-').append(height);
		
		if (StringUtils.isNotBlank(gravity))
			builder.append('-').append(gravity.toLowerCase(Locale.getDefault()));
		
		return builder.toString();
	}
	
	private String getEscapedContentETag(ReSTFSResource resource) {
		return resource.getContentETag().replace('.', '_');
	}
}
