/*
 * Wraps the remote file-system REST API for the signed-in user. It creates folders, moves, copies,
 * trashes and renames resources, sets flags, lists the root, the trash and directories, resolves
 * download, upload, update and thumbnail URIs, and runs JSON searches for music, media and names.
 * Most public methods are asynchronous: they build a URL from URLS and the user id, send it
 * through the inherited post, get, patch or delete helpers or a request added to requestQueue, and
 * turn the response into a Result for the caller's Consumer. Concurrent metadata requests share
 * state through remoteDirectoryRequestMap, rootConsumer and trashConsumer, which hold
 * CompositeConsumers that group or drop callers; their cleanup callbacks lock the map's monitor.
 * Media folders live under the hidden .config folder, which performOnConfigDir finds or creates,
 * and a 409 name clash with a shadow entity is resolved by moving that entity to trash and
 * retrying.
 */
package de.sydevia.cloud.network.resources;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.google.common.base.Function;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import de.sydevia.cloud.network.BaseRestService;
import de.sydevia.cloud.network.DefaultRequest;
import de.sydevia.cloud.network.PagedResult;
import de.sydevia.cloud.network.RequestHolder;
import de.sydevia.cloud.network.RequestPager;
import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.Result.State;
import de.sydevia.cloud.network.SessionRequest;
import de.sydevia.cloud.network.URLS;
import de.sydevia.cloud.network.resources.data.MediaResource;
import de.sydevia.cloud.network.resources.data.MusicResource;
import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.network.resources.data.ResourceType;
import de.sydevia.cloud.network.resources.data.RootResult;
import de.sydevia.cloud.network.resources.data.SpecialFolder;
import de.sydevia.cloud.network.resources.json.JsonResultUtil;
import de.sydevia.cloud.network.resources.json.ResourceJson;
import de.sydevia.cloud.network.resources.json.ResourcePath;
import de.sydevia.cloud.network.resources.json.UiFS;
import de.sydevia.cloud.utilities.CompositeConsumer;
import de.sydevia.cloud.utilities.Consumer;
import de.sydevia.cloud.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network call here goes through members inherited from BaseRestService, such as
 * performIfLoggedIn, post, get, patch, delete, errorListener, isMetadataActionAllowed,
 * sessionHandling, requestQueue and sessionRequestFactory. The instance also keeps mutable state
 * for in-flight requests.
 */
public class ResourceRestService extends BaseRestService {

  private static final String TAG = ResourceRestService.class.getSimpleName();

  /**
   * These names are hidden by hasFilterConstant. CONFIG_NAME is also the root child that
   * performOnConfigDir looks up and creates when it is missing, and the media folders are created
   * beneath it.
   */
  public static final String CONFIG_NAME = ".config";
  public static final String PLAYLISTS_NAME = ".playlists";
  /**
   * getOrCreateMediaDirId passes this name, plus a path suffix, to createNewFolder under the
   * config folder, so the year and day folders are requested as names that start with it.
   */
  public static final String MEDIA_DIR = ".cloud_app_data-f986d74546c7ea5d.photo";
  public static final String ALBUM_INDEX = ".cloud_app_data-f986d74546c7ea5d.album_index.json";
  public static final String ALBUM_PREFIX = ".cloud_app_data-f986d74546c7ea5d.album_";
  /**
   * This prefix is prepended to uploaded photo and video names and to the year and day folder
   * names. hasFilterConstant hides any name that starts with it, and getPhotoAndVideoBody uses it
   * as the like_match name pattern.
   */
  public static final String PHOTO_AND_VIDEO_PREFIX = ".cloud_app_data-f986d74546c7ea5d.";
  public static final String JSON_SUFFIX = ".json";

  /**
   * Passed to URLS.search as its length argument in getSearchQueryResults, with offset 0.
   */
  public static final int MAXIMUM_SEARCH_REQUEST = 3000;
  /**
   * filterResourcesWithConstants applies this cap after hidden names are removed, so up to 3000
   * raw hits shrink to at most 100.
   */
  public static final int DESIRED_AMOUNT_OF_SEARCH_REQUEST = 100;

  /**
   * These are the patch bodies for changeSecretProperty and changeFavoriteProperty. An update
   * object sets the flag to true under ui:photoalbum, while a remove object lists the key to drop,
   * so clearing a flag removes the key instead of writing false.
   */
  private static final String ADD_SECRET_PROPERTY_JSON = "{\n" +
      "  \"update\" : {\n" +
      "    \"ui:photoalbum\" : {\n" +
      "      \"isPrivate\": true\n" +
      "    }\n" +
      "  }\n" +
      "}";

  private static final String DELETE_SECRET_PROPERTY_JSON = "{\n" +
      "  \"remove\" : {\n" +
      "    \"ui:photoalbum\" : [\n" +
      "      \"isPrivate\"\n" +
      "    ]\n" +
      "  }\n" +
      "}";

  private static final String ADD_FAVORITE_PROPERTY_JSON = "{\n" +
      "  \"update\" : {\n" +
      "    \"ui:photoalbum\" : {\n" +
      "      \"isFavorite\": true\n" +
      "    }\n" +
      "  }\n" +
      "}";

  private static final String DELETE_FAVORITE_PROPERTY_JSON = "{\n" +
      "  \"remove\" : {\n" +
      "    \"ui:photoalbum\" : [\n" +
      "      \"isFavorite\"\n" +
      "    ]\n" +
      "  }\n" +
      "}";

  /**
   * provideBaseFolderFiles compares each root child's resourceURI with this value to recognize the
   * trash folder.
   */
  private static final String TRASH_RESOURCE_URI = "TRASH";
  /**
   * getETag reads this response header. CONTENT_MD5 names the header that getMD5FromDownloadURI
   * takes from its HEAD response.
   */
  private static final String E_TAG = "ETag";
  private static final String CONTENT_MD5 = "Content-MD5";
  /**
   * Maps a resource id to the CompositeConsumer of its in-flight directory metadata request. Its
   * monitor also guards rootConsumer and trashConsumer in getBaseMetadataConsumer and in the
   * cleanup callbacks.
   */
  private final HashMap<Long, CompositeConsumer<Result<ReSTFSResource>>> remoteDirectoryRequestMap = new HashMap<>();
  /**
   * A non-null value marks a root listing as pending. The callback handed to its CompositeConsumer
   * sets it back to null, and trashConsumer plays the same role for the trash.
   */
  private CompositeConsumer<RootResult> rootConsumer;
  private CompositeConsumer<RootResult> trashConsumer;
  /**
   * getPhotoAndVideoBody fills this template. The first %s becomes the name pattern and the second
   * the media folder id, so it matches files with that name pattern anywhere below resource/<id>,
   * because onlyParent is false.
   */
  private static final String PHOTO_AND_VIDEO_BODY_TEMPLATE = "{\"and\":[{\"like_match\":{\"ui:fs\":{\"name\": \"%s\"}}},{\"exact_match\":{\"ui:fs\":{\"resourceType\":\"file\"}}},{\"ancestor\": {\"ref\": {\"ui:fs\": {\"resourceURI\": \"resource/%s\"}},\"onlyParent\": \"false\"}}]}";
  /**
   * getFile uses this factory to build GET requests that carry an ETag and a modification time. It
   * must be assigned before any eTag-based metadata call runs.
   */
  protected ResourceRequestFactory resourceRequestFactory;

  public ResourceRestService() {
  }

  /**
   * Sends a batch child-creation POST holding one ResourcePath of type Container. The response is
   * a JSON object keyed by folder name, and each entry carries its own statusCode and headers. A
   * null parent sends a null id to URLS.getResourceChildren.
   */
  public void createNewFolder(final String folderName, final ReSTFSResource parentResoure,
      final Consumer<Result<String>> consumer, Request.Priority priority) {
    performIfLoggedIn(consumer, () -> {
      post(URLS.getResourceChildren(getUserId(),
          parentResoure != null ? parentResoure.getId() : null), String.class,
          toFolderPathArray(folderName, ResourceType.Container), result -> {
            if (State.Success == result.state && result.data != null) {
              try {
                // The entry for the requested name is checked even after an HTTP success, because
                // the outer call can succeed while this one creation fails.
                final JSONObject obj = new JSONObject(result.data).getJSONObject(folderName);
                final int mkDirResult = obj.getInt("statusCode");
                // Only 200 and 201 count as created. Any other entry status, such as 409, becomes
                // the error code with the whole response body as the message, and
                // getOrCreateMediaDirId parses that body for the clashing entity.
                if (mkDirResult == 200 || mkDirResult == 201) {
                  final String location = obj.getJSONObject("headers").getString("Location");
                  // The new id is the last path segment of Location, so a header ending in
                  // /resource/4711 yields "4711".
                  final String folderId = location
                      .substring(location.lastIndexOf("/") + 1, location.length());
                  consumer.consume(Result.success(folderId));
                } else {
                  consumer.consume(Result.failure(mkDirResult, result.data));
                }

              } catch (JSONException e) {
                // A body without the expected keys is reported with the outer result's error code
                // and message.
                Log.e(TAG, "", e);
                consumer.consume(Result.failure(result.errorCode, result.errorMsg));
              }
            } else {
              consumer.consume(Result.failure(result.errorCode, result.errorMsg));
            }
          }, errorListener(consumer), priority);
    });
  }

  /**
   * Follows the same flow as createNewFolder, but posts to the user's trash URI, so the folder is
   * created inside the trash instead of under a parent.
   */
  public void createTrashAlbumFolder(final String folderName,
      final Consumer<Result<String>> consumer, Request.Priority priority) {
    performIfLoggedIn(consumer, () -> {
      post(URLS.getTrashUri(sessionHandling.getUserId()), String.class,
          toFolderPathArray(folderName, ResourceType.Container), result -> {
            if (State.Success == result.state && result.data != null) {
              try {
                final JSONObject obj = new JSONObject(result.data).getJSONObject(folderName);
                final int mkDirResult = obj.getInt("statusCode");
                if (mkDirResult == 200 || mkDirResult == 201) {
                  final String location = obj.getJSONObject("headers").getString("Location");
                  final String folderId = location
                      .substring(location.lastIndexOf("/") + 1, location.length());
                  consumer.consume(Result.success(folderId));
                } else {
                  consumer.consume(Result.failure(mkDirResult, result.data));
                }

              } catch (JSONException e) {
                Log.e(TAG, "", e);
                consumer.consume(Result.failure(result.errorCode, result.errorMsg));
              }
            } else {
              consumer.consume(Result.failure(result.errorCode, result.errorMsg));
            }
          }, errorListener(consumer), priority);
    });
  }

  /**
   * Empties the trash with one POST, and the Void result goes straight to the consumer.
   */
  public void emptyTrash(final Consumer<Result<Void>> consumer, Request.Priority priority) {
    performIfLoggedIn(consumer, () -> {
      post(URLS.getEmptyTrash(getUserId()), Void.class, consumer, errorListener(consumer),
          priority);
    });
  }

  /**
   * Id-based variant of moveToTrash: toResourcesWithIds turns the ids into resource paths before
   * the shared batch POST.
   */
  public void moveToTrashWithIds(final Collection<Long> resourceIds,
      final Consumer<Result<Map<Long, Result<Void>>>> consumer, Request.Priority priority) {
    performMultiResultResourcePostWithIds(resourceIds, consumer, priority,
        URLS.getMoveToTrash(getUserId()));
  }

  /**
   * The shadow-resource recovery in getUploadUri and getOrCreateMediaDirId also uses this method.
   * When the map is present, it holds a Result for each resource, keyed by id.
   */
  public void moveToTrash(final Collection<ReSTFSResource> resources,
      final Consumer<Result<Map<Long, Result<Void>>>> consumer, Request.Priority priority) {
    performMultiResultResourcePost(resources, consumer, priority, URLS.getMoveToTrash(getUserId()));
  }

  /**
   * A null destination sends a null id to URLS.getCopyTo, just as moveTo does with URLS.getMoveTo.
   */
  public void copyTo(final Collection<ReSTFSResource> resources,
      final ReSTFSResource destinationResource,
      final Consumer<Result<Map<Long, Result<Void>>>> consumer, Request.Priority priority) {
    performMultiResultResourcePost(resources, consumer, priority,
        URLS.getCopyTo(getUserId(),
            destinationResource != null ? destinationResource.getId() : null));
  }

  public void moveTo(final Collection<ReSTFSResource> resources,
      final ReSTFSResource destinationResource,
      final Consumer<Result<Map<Long, Result<Void>>>> consumer, Request.Priority priority) {
    performMultiResultResourcePost(resources, consumer, priority,
        URLS.getMoveTo(getUserId(),
            destinationResource != null ? destinationResource.getId() : null));
  }

  public void rename(final ReSTFSResource resource, final String newName,
      final Consumer<Result<Void>> consumer, Request.Priority priority) {
    performIfLoggedIn(consumer, () -> {
      // JSONObject.quote wraps the new name in quotes and escapes it, so a name that contains a
      // quote or backslash cannot break the update body.
      patch(URLS.getPlainResourceURI(getUserId(), resource.getId()), Void.class,
          "{\"update\" : { \"ui:fs\" : { \"name\" : " + JSONObject.quote(newName) + "}}}", consumer,
          errorListener(consumer), priority);

    });
  }

  /**
   * Picks the update or the remove patch body, and sends either one to the plain resource URI
   * built from the user id and resourceId.
   */
  public void changeFavoriteProperty(final Long resourceId, final boolean addFavoriteProperty,
      final Consumer<Result<Void>> consumer, Request.Priority priority) {
    performIfLoggedIn(consumer, () -> {
      final String url = URLS.getPlainResourceURI(getUserId(), resourceId);
      if (addFavoriteProperty) {
        addFavoriteProperty(url, consumer, priority);
      } else {
        deleteFavoriteProperty(url, consumer, priority);
      }
    });
  }

  private void addFavoriteProperty(String url, final Consumer<Result<Void>> consumer,
      Request.Priority priority) {
    patch(url, Void.class, ADD_FAVORITE_PROPERTY_JSON, consumer, errorListener(consumer),
        priority);
  }

  private void deleteFavoriteProperty(String url, final Consumer<Result<Void>> consumer,
      Request.Priority priority) {
    patch(url, Void.class, DELETE_FAVORITE_PROPERTY_JSON, consumer, errorListener(consumer),
        priority);
  }

  /**
   * Same shape as changeFavoriteProperty, but it toggles isPrivate instead of isFavorite.
   */
  public void changeSecretProperty(final Long resourceId, final boolean addSecretProperty,
      final Consumer<Result<Void>> consumer, Request.Priority priority) {
    performIfLoggedIn(consumer, () -> {
      final String url = URLS.getPlainResourceURI(getUserId(), resourceId);
      if (addSecretProperty) {
        addSecretProperty(url, consumer, priority);
      } else {
        deleteSecretProperty(url, consumer, priority);
      }
    });
  }

  private void addSecretProperty(String url, final Consumer<Result<Void>> consumer,
      Request.Priority priority) {
    patch(url, Void.class, ADD_SECRET_PROPERTY_JSON, consumer, errorListener(consumer), priority);
  }

  private void deleteSecretProperty(String url, final Consumer<Result<Void>> consumer,
      Request.Priority priority) {
    patch(url, Void.class, DELETE_SECRET_PROPERTY_JSON, consumer, errorListener(consumer),
        priority);
  }

  /**
   * Issues an HTTP DELETE on the resource URL built from the id. deleteFromTrash does the same,
   * taking the id from a resource object.
   */
  public void deleteFromTrashWithId(final Long resourceId, final Consumer<Result<Void>> consumer,
      Request.Priority priority) {
    performIfLoggedIn(consumer, () -> {
      delete(URLS.getResource(getUserId(), resourceId), Void.class, consumer, errorListener(consumer),
          priority);
    });
  }

  public void deleteFromTrash(final ReSTFSResource resource, final Consumer<Result<Void>> consumer,
      Request.Priority priority) {
    performIfLoggedIn(consumer, () -> {
      delete(URLS.getResource(getUserId(), resource.getId()), Void.class, consumer,
          errorListener(consumer), priority);
    });
  }

  /**
   * Conditional listing of the root or the trash: getFile sends the given ETag and modification
   * time with the request. If another call of the same kind is in flight, getBaseMetadataConsumer
   * returns null, no request is sent, and this consumer is never called. The children are always
   * filtered.
   */
  public void getBaseFolder(final boolean trash, final String eTag, final long modifiedAt,
      final Consumer<RootResult> consumer, Request.Priority priority) {
    final CompositeConsumer<RootResult> baseConsumer = getBaseMetadataConsumer(trash, consumer);
    if (baseConsumer != null) {
      performIfLoggedIn(errorConsumer(consumer),
          () -> getFile(URLS.getResourceRoot(getUserId(), trash),
              rootConsumer(baseConsumer, trash, true), rootResultErrorListener(baseConsumer),
              priority, eTag, modifiedAt));
    }
  }

  /**
   * Filtered listing of the root or the trash, sent without cache validators.
   */
  public void getBaseFolder(final boolean trash, final Consumer<RootResult> consumer,
      Request.Priority priority) {
    getBaseFolderInternal(trash, consumer, priority, true);
  }

  /**
   * performOnConfigDir calls this with performFiltering false, because filtering would drop
   * .config from the children it searches. Pending-request grouping works as in the conditional
   * overload.
   */
  private void getBaseFolderInternal(final boolean trash, final Consumer<RootResult> consumer,
      Request.Priority priority, final boolean performFiltering) {
    final CompositeConsumer<RootResult> baseConsumer = getBaseMetadataConsumer(trash, consumer);
    if (baseConsumer != null) {
      performIfLoggedIn(errorConsumer(consumer),
          () -> get(URLS.getResourceRoot(sessionHandling.getUserId(), trash), UiFS.class,
              rootConsumer(baseConsumer, trash, performFiltering),
              rootResultErrorListener(baseConsumer), priority, false));
    }
  }

  /**
   * Unlike getBaseFolderInternal, this takes a fresh root composite on every call, so an earlier
   * pending root request never causes it to be dropped. The trash flag still selects the URL.
   */
  private void getBaseFolderInternalParallel(final boolean trash, final Consumer<RootResult> consumer,
      Request.Priority priority, final boolean performFiltering) {
    final CompositeConsumer<RootResult> baseConsumer = getBaseMetadataConsumer(trash, consumer, true);
    if (baseConsumer != null) {
      performIfLoggedIn(errorConsumer(consumer),
          () -> get(URLS.getResourceRoot(sessionHandling.getUserId(), trash), UiFS.class,
              rootConsumer(baseConsumer, trash, performFiltering),
              rootResultErrorListener(baseConsumer), priority, false));
    }
  }

  /**
   * Directory metadata with cache validators. Concurrent calls for the same id share one
   * CompositeConsumer from getDirectoryMetadataConsumer, and the children are always filtered.
   */
  public void getRemoteDirectoryMetadata(final Long resourceId, final String eTag,
      final long modifiedAt, final Consumer<Result<ReSTFSResource>> consumer, Request.Priority priority) {
    final CompositeConsumer<Result<ReSTFSResource>> compositeConsumer =
        getDirectoryMetadataConsumer(resourceId, consumer);
    if (compositeConsumer != null) {
      performIfLoggedIn(consumer, () -> getFile(URLS.getResource(sessionHandling.getUserId(), resourceId),
          result -> provideFile(compositeConsumer, result, true), errorListener(compositeConsumer),
          priority, eTag, modifiedAt));
    }
  }

  /**
   * File variant with no request sharing: the caller's consumer receives the converted resource
   * directly.
   */
  public void getRemoteFileMetadata(final Long resourceId, final String eTag,
      final long modifiedAt, final Consumer<Result<ReSTFSResource>> consumer, Request.Priority priority) {
    performIfLoggedIn(consumer, () -> getFile(URLS.getResource(sessionHandling.getUserId(), resourceId),
        result -> provideFile(consumer, result, true), errorListener(consumer), priority, eTag,
        modifiedAt));
  }

  /**
   * Filtered directory listing. The unfiltered variant below keeps hidden names such as .config
   * among the children.
   */
  public void getRemoteDirectoryMetadata(final Long resourceId,
      final Consumer<Result<ReSTFSResource>> consumer, Request.Priority priority) {
    getRemoteDirectoryMetadataInternal(resourceId, consumer, priority, true);
  }

  public void getRemoteDirectoryMetadataUnfiltered(final Long resourceId,
      final Consumer<Result<ReSTFSResource>> consumer, Request.Priority priority) {
    getRemoteDirectoryMetadataInternal(resourceId, consumer, priority, false);
  }

  /**
   * Fetches metadata from the resource's download URL, and provideDownloadUri extracts the
   * download link from it.
   */
  public void getDownloadUri(final Long resourceId, final Consumer<Result<String>> consumer,
      Request.Priority priority) {
    Log.d(TAG, "getDownloadUri");
    performIfLoggedIn(consumer, () -> {
      get(URLS.getResourceDownload(sessionHandling.getUserId(), resourceId), UiFS.class,
          result -> provideDownloadUri(consumer, result), errorListener(consumer), priority,
          true);
    });
  }

  /**
   * Synchronous wrapper: the asynchronous request completes a Volley RequestFuture, and the caller
   * blocks for up to 30 seconds. On failure, timeout or interruption it returns an empty string,
   * so callers should test for empty rather than null.
   */
  public String getThumbnailUri(final Long resourceId, Request.Priority priority) {
    final RequestFuture future = RequestFuture.newFuture();
    // Adapts the callback style to the future: a success completes it with the URI, and any
    // failure completes it with a VolleyError.
    final Consumer<Result<String>> consumer = result -> {
      if (State.Success == result.state) {
        future.onResponse(result.data);
      } else {
        future.onErrorResponse(new VolleyError(result.errorMsg));
      }
    };
    final String url = URLS.getResourceImage(sessionHandling.getUserId(), resourceId);
    performIfLoggedIn(consumer, () -> {
      get(url, UiFS.class, result -> {
        // A missing body or missing link block is reported as a failure instead of a null URI.
        if (State.Success == result.state && result.data != null &&
            result.data.getUriLinks() != null) {
          consumer.consume(Result
              .success(result.data.getUriLinks().getThumbnailURI()));
        } else {
          consumer.consume(Result.failure(result.errorCode, result.errorMsg));
        }
      }, errorListener(consumer), priority, true);
    });
    String uri = "";
    try {
      uri = (String) future.get(30, TimeUnit.SECONDS);
    } catch (Exception ignored) {
    }
    return uri;
  }

  /**
   * Sends a HEAD request straight to the download URI and returns its Content-MD5 header. If the
   * header is absent, the consumer gets a success with null data.
   */
  public void getMD5FromDownloadURI(final String downloadURI,
      final Consumer<Result<String>> consumer, Request.Priority priority) {
    performIfLoggedIn(consumer, () -> {
      if (isMetadataActionAllowed(consumer)) {
        final DefaultRequest<String> defaultRequest =
            new DefaultRequest<String>(sessionHandling, Request.Method.HEAD, downloadURI,
                errorListener(consumer)) {
              @Override
              protected Response<String> parseNetworkResponse(
                  NetworkResponse response) {
                return Response
                    .success(response.headers.get(CONTENT_MD5),
                        HttpHeaderParser.parseCacheHeaders(response));
              }

              @Override
              public Request.Priority getPriority() {
                return priority;
              }

              @Override
              protected void deliverResponse(String result) {
                consumer.consume(Result.success(result));
              }
            };
        // Caching is turned off so each call reaches the server and reflects the current content.
        defaultRequest.setShouldCache(false);
        requestQueue.add(defaultRequest);
      }
    });
  }

  /**
   * Wraps the id string in a placeholder resource. Long.valueOf throws NumberFormatException for a
   * non-numeric id.
   */
  public void getUploadUri(final String directoryId, final String uploadResourceName,
      final Consumer<Result<String>> consumer, Request.Priority priority) {
    final ReSTFSResource resource = new ReSTFSResource();
    resource.setId(Long.valueOf(directoryId));
    getUploadUri(resource, uploadResourceName, consumer, priority);
  }

  /**
   * Asks the server to create a child file entry named uploadResourceName, and
   * JsonResultUtil.toUploadUriResult returns its upload URI. If that helper reports a shadow
   * resource blocking the name, the resource is moved to trash at high priority and the whole call
   * repeats. If the move fails, the consumer gets 409.
   */
  public void getUploadUri(final ReSTFSResource resource, final String uploadResourceName,
      final Consumer<Result<String>> consumer, Request.Priority priority) {
    Log.d(TAG, "getUploadUri for " + uploadResourceName);
    performIfLoggedIn(consumer, () -> {
      post(URLS.getResourceChildren(getUserId(), resource != null ? resource.getId() : null),
          String.class, toFolderPathArray(uploadResourceName, ResourceType.File), result -> {
            if (State.Success == result.state && result.data != null) {
              JsonResultUtil.toUploadUriResult(result.data, uploadResult -> {
                Log.d(TAG, "getUploadUri for " + uploadResourceName + " uploadUri: " +  uploadResult.data);
                consumer.consume(uploadResult);
              }, shadowResource -> {
                Log.d(TAG,
                    "getUploadUri for " + uploadResourceName + " found shadow resource: "
                        + shadowResource);
                //try to deal with shadow resources
                moveToTrash(Collections.singleton(shadowResource), moveToTrashResult -> {
                  if (State.Success == moveToTrashResult.state) {
                    Log.d(TAG, "getUploadUri for " + uploadResourceName
                        + " moved shadow resource to trash: " + shadowResource + " -> retry");
                    // Retries with the same arguments, so only the retried call answers the
                    // consumer.
                    getUploadUri(resource, uploadResourceName, consumer, priority);
                  } else {
                    consumer.consume(Result.failure(409, "could not move shadow resource to trash"));
                  }
                }, Request.Priority.HIGH);
              });
            } else {
              consumer.consume(Result.failure(result.errorCode, result.errorMsg));
            }
          }, errorListener(consumer), priority);
    });
  }

  /**
   * Wraps the id in a placeholder resource, like the string overload of getUploadUri.
   */
  public void getUpdateUri(final Long resourceId, final Consumer<Result<String>> consumer,
      Request.Priority priority) {
    Log.d(TAG, "getUpdateUri");
    final ReSTFSResource rest = new ReSTFSResource();
    rest.setId(resourceId);
    getUpdateUri(rest, consumer, priority);
  }

  /**
   * POSTs to the resource's own URI with no body, and JsonResultUtil.toUploadUri turns the
   * response text into the update URI.
   */
  public void getUpdateUri(final ReSTFSResource resource, final Consumer<Result<String>> consumer,
      Request.Priority priority) {
    performIfLoggedIn(consumer, () -> {
      post(URLS.getPlainResourceURI(getUserId(), resource.getId()), String.class, result -> {
        if (State.Success == result.state && result.data != null) {
          consumer.consume(Result.success(JsonResultUtil.toUploadUri(result.data)));
        } else {
          consumer.consume(Result.failure(result.errorCode, result.errorMsg));
        }
      }, errorListener(consumer), priority);
    });
  }

  /**
   * Pages through all music with RequestPager, passing 1000 and a lambda that fetches one page by
   * pageSize and offset into the pager's per-page consumer.
   */
  public void getAllRemoteMusic(final Consumer<PagedResult<Collection<MusicResource>>> consumer,
      Request.Priority priority) {
    RequestPager.start(consumer, 1000,
        (pageSize, offset, nextPageConsumer) -> {
          getRemoteMusic(nextPageConsumer, pageSize, offset, priority);
        });
  }

  /**
   * Uses the same paging for photos and videos under the media folder. Each page repeats the
   * config and media folder lookup in getImages.
   */
  public void getImagesInSpecialFolder(
      final Consumer<PagedResult<Collection<MediaResource>>> pagedResultConsumer,
      Request.Priority priority) {
    RequestPager.start(pagedResultConsumer, 1000,
        (pageSize, offset, nextPageConsumer) -> {
          getImages(nextPageConsumer, pageSize, offset, priority);
        });
  }

  /**
   * Finds the .config folder among the root children and hands it to the consumer. If the listing
   * succeeds without such a child, the folder is created and the lookup runs again. If the listing
   * fails, the consumer gets null. If a root listing is already pending, this consumer is not
   * called at all.
   */
  public void performOnConfigDir(final Consumer<ReSTFSResource> consumer) {
    getBaseFolderInternal(false, result -> {
      checkResultAndExecute(result,
          rootResult -> convert((Collection<ReSTFSResource>) ((Pair) rootResult.data).second,
              resource -> CONFIG_NAME.equals(resource.getName())),
          (ReSTFSResource s) -> consumer.consume(s),
          () -> createConfigDir(consumer),
          () -> consumer.consume(null));
    }, Request.Priority.NORMAL, false);
  }

    /**
     * Same lookup through getBaseFolderInternalParallel, so another pending root request does not
     * cause it to be dropped. The media folder chain used for uploads relies on it.
     */
    public void performOnConfigDirParallel(final Consumer<ReSTFSResource> consumer) {
        getBaseFolderInternalParallel(false, result -> {
            checkResultAndExecute(result,
                    rootResult -> convert((Collection<ReSTFSResource>) ((Pair) rootResult.data).second,
                            resource -> CONFIG_NAME.equals(resource.getName())),
                    (ReSTFSResource s) -> consumer.consume(s),
                    () -> createConfigDir(consumer),
                    () -> consumer.consume(null));
        }, Request.Priority.NORMAL, false);
    }

  /**
   * Shared by the two public directory getters. performFiltering decides whether provideFile
   * strips hidden names from the children.
   */
  private void getRemoteDirectoryMetadataInternal(final Long resourceId,
      final Consumer<Result<ReSTFSResource>> consumer, Request.Priority priority, final boolean performFiltering) {
    final CompositeConsumer<Result<ReSTFSResource>> compositeConsumer =
        getDirectoryMetadataConsumer(resourceId, consumer);
    if (compositeConsumer != null) {
      performIfLoggedIn(consumer, () -> {
        get(URLS.getResource(sessionHandling.getUserId(), resourceId), UiFS.class,
            result -> provideFile(compositeConsumer, result, performFiltering),
            errorListener(compositeConsumer), priority, false);
      });
    }
  }

  /**
   * Creates .config at the root with a null parent, then repeats the lookup to get the full
   * resource, since createNewFolder returns only an id. If creation fails, the consumer gets null.
   */
  private void createConfigDir(Consumer<ReSTFSResource> consumer) {
    createNewFolder(CONFIG_NAME, null, result -> {
      if (State.Success == result.state) {
        performOnConfigDir(consumer);
      } else {
        consumer.consume(null);
      }
    }, Request.Priority.NORMAL);
  }

  /**
   * Three-way dispatch: a success with a non-null transformed value goes to onResult, a success
   * with null goes to onGone, and any other state goes to onError. For performOnConfigDir this
   * maps to found, create and give up.
   */
  private <T,R> void checkResultAndExecute(Result<T> pairResult, Function<Result<T>, R> transformer,
      Consumer<R> onResult,
      Runnable onGone, Runnable onError) {
    if (pairResult.state == State.Success) {
      R result = transformer.apply(pairResult);
      if (result != null) {
        onResult.consume(result);
      } else {
        onGone.run();
      }
    } else {
      onError.run();
    }
  }

  /**
   * Linear search that returns the first match in iteration order, or null for an empty collection
   * or no match.
   */
  private ReSTFSResource convert(final Collection<ReSTFSResource> resources,
      final Predicate<ReSTFSResource> predicate) {
    for (final ReSTFSResource resource : resources) {
      if (predicate.apply(resource)) {
        return resource;
      }
    }
    return null;
  }

  /**
   * Fetches one page of music by searching for an exact match on mtype M under ui:meta:resource,
   * with pageSize as the length and offset as the start.
   */
  private void getRemoteMusic(final Consumer<Result<Collection<MusicResource>>> consumer,
      int pageSize, final int offset, Request.Priority priority) {
    performIfLoggedIn(consumer, () -> {
      final String url = URLS.search(sessionHandling.getUserId(), pageSize, offset);
      // isMetadataActionAllowed receives the consumer, and when it returns false no request is
      // queued here.
      if (ResourceRestService.this.isMetadataActionAllowed(consumer)) {
        final SessionRequest request = sessionRequestFactory
            .createRequest(Request.Method.POST, url, String.class,
                "{ \"exact_match\": {\"ui:meta:resource\": {\"mtype\": \"M\"}}}", result -> {
                  Log.d(TAG, " result " + result.data);
                  if (State.Success == result.state) {
                    consumer.consume(Result.success(ReSTFSResourceConverter
                        .toMusicResources(convertToUiFSCollection(result.data))));
                  } else {
                    consumer.consume(Result.failure(result.errorCode, result.errorMsg));
                  }
                }, errorListener(consumer), priority);
        request.setShouldCache(false);
        requestQueue.add(request);
      }
    });
  }

  /**
   * Parses a JSON array of resources, converting each element separately through JsonParser and
   * Gson so that a bad element is only logged and skipped. For example, three elements with one
   * malformed give two entries. Text that is not a JSON array yields an empty list.
   */
  private Collection<UiFS> convertToUiFSCollection(String data) {
    Collection<UiFS> uiFSES;
    try {
      final Gson gson = new Gson();
      final JsonParser parser = new JsonParser();
      final JSONArray resources = new JSONArray(data);
      final ArrayList<UiFS> uiFSCollection = new ArrayList<>(resources.length());
      for (int i = 0; i < resources.length(); i++) {
        try {
          uiFSCollection.add(gson.fromJson(parser.parse(resources.getJSONObject(i).toString()), UiFS.class));
        } catch (Exception parsingException) {
          Log.e(TAG, "parsing error: " + parsingException.getMessage());
        }
      }
      // trimToSize drops the spare capacity left by skipped elements.
      uiFSCollection.trimToSize();
      uiFSES = uiFSCollection;
    } catch (JSONException e) {
      Log.e(TAG, "Error parsing UiFS", e);
      uiFSES = Collections.emptyList();
    }
    return uiFSES;
  }

  /**
   * Fetches one page of photos and videos. It first resolves the config folder, then the media
   * folder id through getOrCreateMediaDirId with an empty suffix, and then searches below that
   * folder.
   */
  private void getImages(final Consumer<Result<Collection<MediaResource>>> consumer, int pageSize,
      final int offset, Request.Priority priority) {
    performIfLoggedIn(consumer, () -> {
      performOnConfigDir(result -> {
        getOrCreateMediaDirId("", mediaDirId -> {
          // An empty id is how getOrCreateMediaDirId signals failure, and it is reported here as a
          // 500 failure.
          if (mediaDirId.length() > 0) {
            final String url =
                URLS.searchWithMetaAndProps(sessionHandling.getUserId(), pageSize, offset);
            final String jsonBodyForSearch = getPhotoAndVideoBody(mediaDirId);
            if (ResourceRestService.this.isMetadataActionAllowed(consumer)) {
              final SessionRequest request = sessionRequestFactory
                  .createRequest(Request.Method.POST, url, String.class, jsonBodyForSearch, searchResult -> {
                    if (State.Success == searchResult.state) {
                      consumer.consume(Result.success(ReSTFSResourceConverter
                          .toMediaResources(convertToUiFSCollection(searchResult.data))));
                    } else {
                      consumer.consume(Result.failure(searchResult.errorCode, searchResult.errorMsg));
                    }
                  }, errorListener(consumer), priority);
              request.setShouldCache(false);
              requestQueue.add(request);
            }
          } else {
            consumer.consume(Result.failure(500, "Can't find the media dir"));
          }
        });
      });
    });
  }

  /**
   * Resolves the media folder, or a nested path below it given by pathSuffix, by asking
   * createNewFolder to create it under the config folder, and a success returns the folder id. A
   * 409 is treated as a shadow entity: its entry is read from the error body, moved to trash, and
   * the call repeats. Any other failure gives an empty string.
   */
  public void getOrCreateMediaDirId(final String pathSuffix, final Consumer<String> resourceIdConsumer) {
    Log.d(TAG, "getOrCreateMediaDirId");
    performOnConfigDir(configDir -> createNewFolder(MEDIA_DIR+pathSuffix, configDir, result -> {
      if (State.Success == result.state) {
        resourceIdConsumer.consume(result.data);
      } else {
        if (result.errorCode == 409) {
          //try to deal with shadow resources
          ReSTFSResource entity = JsonResultUtil.parseShadowEntity(new JsonParser().parse(result.errorMsg).getAsJsonObject().getAsJsonObject(MEDIA_DIR+pathSuffix).get("entity"));
          moveToTrash(Collections.singletonList(entity), moveToTrashResult -> {
            if (State.Success == moveToTrashResult.state) {
              getOrCreateMediaDirId(pathSuffix, resourceIdConsumer);
            } else {
              resourceIdConsumer.consume("");
            }
          }, Request.Priority.NORMAL);
        } else {
          resourceIdConsumer.consume("");
        }
      }
    }, Request.Priority.NORMAL));
  }

  /**
   * Same as getOrCreateMediaDirId, but built on performOnConfigDirParallel, and its retry calls
   * this variant so the parallel path is kept.
   */
  public void getOrCreateMediaDirIdParallel(final String pathSuffix, final Consumer<String> resourceIdConsumer) {
    Log.d(TAG, "getOrCreateMediaDirId");
    performOnConfigDirParallel(configDir -> createNewFolder(MEDIA_DIR+pathSuffix, configDir, result -> {
      if (State.Success == result.state) {
        resourceIdConsumer.consume(result.data);
      } else {
        if (result.errorCode == 409) {
          //try to deal with shadow resources
          ReSTFSResource entity = JsonResultUtil.parseShadowEntity(new JsonParser().parse(result.errorMsg).getAsJsonObject().getAsJsonObject(MEDIA_DIR+pathSuffix).get("entity"));
          moveToTrash(Collections.singletonList(entity), moveToTrashResult -> {
            if (State.Success == moveToTrashResult.state) {
              getOrCreateMediaDirIdParallel(pathSuffix, resourceIdConsumer);
            } else {
              resourceIdConsumer.consume("");
            }
          }, Request.Priority.NORMAL);
        } else {
          resourceIdConsumer.consume("");
        }
      }
    }, Request.Priority.NORMAL));
  }

  /**
   * Returns an upload URI for a photo or video only if no file with the prefixed name exists yet.
   * It resolves today's folder, checks the name by search, then requests the upload URI there. The
   * failure codes are local markers: 2 when the folder could not be resolved, 1 when the file
   * exists or the check failed, and 3 from getImageUploadUri for a null folder id.
   */
  public void getImageUploadUriIfMediaIsntAlreadyInTheCloud(final String uploadResourceName,
      final Consumer<Result<String>> consumer, Request.Priority priority) {
    performIfLoggedIn(consumer, () -> {
      getOrCreateImageFolderId(s -> {
        if (s != null) {
          isMediaAlreadyInTheCloud(uploadResourceName, result -> {
            if (result != null && result.state == State.Success) {
              // result.data false means there was no match. Both true and null fall to the
              // already-present branch.
              if (result.data != null && !result.data) {
                getImageUploadUri(s, uploadResourceName, consumer, priority);
              } else {
                consumer.consume(Result.failure(1, ""));
              }
            } else {
              consumer.consume(Result.failure(1, ""));
            }
          });
        } else {
          consumer.consume(Result.failure(2, ""));
        }
      });
    });
  }

  /**
   * Prefixes the file name so hasFilterConstant hides the upload and isMediaAlreadyInTheCloud and
   * getPhotoAndVideoBody can find it.
   */
  public void getImageUploadUri(final String directoryId, final String uploadResourceName,
      final Consumer<Result<String>> consumer, Request.Priority priority) {
    if (directoryId != null) {
      final ReSTFSResource resource = new ReSTFSResource();
      resource.setId(Long.valueOf(directoryId));
      getUploadUri(resource, PHOTO_AND_VIDEO_PREFIX + uploadResourceName, consumer, priority);
    } else {
      consumer.consume(Result.failure(3, ""));
    }
  }

  /**
   * Passes on the id of today's media folder, or null on failure.
   */
  public void getOrCreateImageFolderId(final Consumer<String> consumer) {
    getOrCreateImageTodayFolderId(s -> {
        consumer.consume(s);
    });
  }

  /**
   * Builds a two-level path below the media folder. With year Y and date D, the year suffix is "/"
   * + prefix + Y and the day suffix adds "/" + prefix + D, so the day folder is requested as one
   * name, MEDIA_DIR + "/" + prefix + Y + "/" + prefix + D. The year folder is ensured first, and
   * the day folder only after it succeeds.
   */
  private void getOrCreateImageTodayFolderId(final Consumer<String> consumer) {
    final String yearFolderId = "/" + PHOTO_AND_VIDEO_PREFIX + DateUtil.currentYear();
    final String todayFolderId = yearFolderId + "/" + PHOTO_AND_VIDEO_PREFIX + DateUtil.currentDate();
    getOrCreateImageYearFolder(yearFolderId, result -> {
      if (result) {
        getOrCreateMediaDirIdParallel(todayFolderId, s -> {
          if (s.length() > 0) {
            consumer.consume(s);
          } else {
            consumer.consume(null);
            Log.d(TAG, "getOrCreateImageTodayFolderId failed");
          }
        });
      } else {
        consumer.consume(null);
        Log.d(TAG, "getOrCreateImageYearFolder failed");
      }
    });
  }

  /**
   * Reports whether the year folder exists or was created, mapping the empty-string failure to
   * false.
   */
  private void getOrCreateImageYearFolder(String yearFolderId,
      final Consumer<Boolean> resultConsumer) {
    getOrCreateMediaDirIdParallel(yearFolderId, s -> {
      if (s.length() > 0) {
        resultConsumer.consume(true);
      } else {
        resultConsumer.consume(false);
      }
    });
  }

  /**
   * With mediaDirId "42", the ancestor clause points at resource/42 and the name clause at the
   * prefix.
   */
  private String getPhotoAndVideoBody(String mediaDirId) {
    return String.format(PHOTO_AND_VIDEO_BODY_TEMPLATE, PHOTO_AND_VIDEO_PREFIX, mediaDirId);
  }

  /**
   * Searches for file names like the query, up to MAXIMUM_SEARCH_REQUEST hits from offset 0,
   * optionally only below parentResource. Hidden names are then removed and the list is capped at
   * DESIRED_AMOUNT_OF_SEARCH_REQUEST.
   */
  @SuppressLint("unused")
  public void getSearchQueryResults(final String searchQuery,
      final ReSTFSResource parentResource,
      final Consumer<Result<Collection<ReSTFSResource>>> consumer, Request.Priority priority) {
    performIfLoggedIn(consumer, () -> {
      final String url = URLS.search(sessionHandling.getUserId(), MAXIMUM_SEARCH_REQUEST, 0);
      final String searchBody;
      if (parentResource != null) {
        //restrict search to parent folder
        searchBody = "{ \"and\":[{ \"exact_match\": {\"ui:fs\": {\"resourceType\": \"file\"}}},"
            + "{ \"like_match\": {\"ui:fs\": {\"name\": "
            + JSONObject.quote(searchQuery)
            + "}}},{ \"ancestor\": {\"ref\":{\"ui:fs\": {\"resourceURI\": \"resource/"
            + parentResource.getId() + "\"}}}}]}";
      } else {
        //search everywhere
        searchBody = "{ \"and\":[{ \"exact_match\": {\"ui:fs\": {\"resourceType\": \"file\"}}},"
            + "{ \"like_match\": {\"ui:fs\": {\"name\": "
            + JSONObject.quote(searchQuery)
            + "}}}]}";
      }
      if (ResourceRestService.this.isMetadataActionAllowed(consumer)) {
        final SessionRequest request = sessionRequestFactory
            .createRequest(Request.Method.POST, url, String.class, searchBody, result -> {
              Log.i(TAG, " result " + result.data);
              if (State.Success == result.state) {
                consumer.consume(Result.success(filterResourcesWithConstants(
                    ReSTFSResourceConverter.convertResources(convertToUiFSCollection(result.data)))));
              } else {
                consumer.consume(Result.failure(result.errorCode, result.errorMsg));
              }
            }, errorListener(consumer), priority);
        request.setShouldCache(false);
        requestQueue.add(request);
      }
    });
  }

  /**
   * Asks the search for at most one hit with the exact prefixed name, and an empty array means the
   * file is not present. A body that is not a JSON array gives a failure with no code.
   */
  public void isMediaAlreadyInTheCloud(final String uploadResourceName, final Consumer<Result<Boolean>> consumer) {
    performIfLoggedIn(consumer, () -> {
      final String url = URLS.search(sessionHandling.getUserId(), 1, 0);
      final String jsonString =
          "{ \"exact_match\":{ \"ui:fs\":{ \"name\":" + JSONObject.quote(ResourceRestService.PHOTO_AND_VIDEO_PREFIX
              + uploadResourceName) + "}}}";
      post(url, String.class, jsonString, result -> {
        if (State.Success == result.state) {
          try {
            final JSONArray resources = new JSONArray(result.data);
            if (resources.length() == 0) {
              consumer.consume(Result.success(false));
            } else {
              consumer.consume(Result.success(true));
            }
          } catch (JSONException e) {
            consumer.consume(Result.failure());
          }
        } else {
          consumer.consume(Result.failure(result.errorCode, result.errorMsg));
        }
      }, errorListener(consumer), Request.Priority.NORMAL);
    });
  }

  /**
   * Looks up the resource named albumId among the direct children of albumIndexId.
   */
  public void getAlbum(String albumIndexId, String albumId,
      final Consumer<Result<ReSTFSResource>> consumer) {
    Log.d(TAG, "getAlbum");
    searchFirstResourceInDirectory(albumIndexId, albumId, consumer);
  }

  /**
   * The search is limited by onlyParent true to the direct children of directoryId. The first
   * result is converted, and an empty result set becomes a 404 failure.
   */
  private void searchFirstResourceInDirectory(String directoryId, String expectedResourceName,
      Consumer<Result<ReSTFSResource>> consumer) {
    Log.d(TAG, "searchFirstResourceInDirectory");
    performIfLoggedIn(consumer, () -> {
      post(URLS.getSearchWithDownloadOption(sessionHandling.getUserId()), String.class,
          "{ \"and\":[{ \"exact_match\": {\"ui:fs\": {\"name\": \"" + expectedResourceName
              + "\"}}},{ \"ancestor\": {\"ref\":{\"ui:fs\": {\"resourceURI\": \"../resource/"
              + directoryId + "\"}}, \"onlyParent\":\"true\"}}]}", result -> {
            if (State.Success == result.state) {
              final Collection<UiFS> resourcesInDirectory = convertToUiFSCollection(result.data);
              Log.d(TAG, result.data);
              if (resourcesInDirectory.iterator().hasNext()) {
                consumer.consume(Result.success(
                    ReSTFSResourceConverter.convert(resourcesInDirectory.iterator().next())));
              } else {
                consumer.consume(Result.failure(404, "No resource found"));
              }
            } else {
              consumer.consume(Result.failure(result.errorCode, result.errorMsg));
            }
          }, errorListener(consumer), Request.Priority.NORMAL);
    });
  }

  /**
   * Removes hidden names and keeps at most DESIRED_AMOUNT_OF_SEARCH_REQUEST entries. For example,
   * 250 hits with 10 hidden names give the first 100 of the remaining 240.
   */
  private Collection<ReSTFSResource> filterResourcesWithConstants(
      Collection<ReSTFSResource> resources) {
    return StreamSupport.stream(
        Collections2.filter(resources, input -> !(hasFilterConstant(input.getName())))).limit(
        DESIRED_AMOUNT_OF_SEARCH_REQUEST).collect(Collectors.toList());
  }

  /**
   * Turns a Result failure into a RootResult failure for base-folder callers.
   */
  private Consumer<Result<Object>> errorConsumer(final Consumer<RootResult> consumer) {
    return result -> consumer.consume(RootResult.failure(result.errorCode, result.errorMsg));
  }

  /**
   * Builds the response callback for root and trash listings. It shares its name with the
   * rootConsumer field but creates a new lambda on each call.
   */
  private Consumer<Result<UiFS>> rootConsumer(final Consumer<RootResult> consumer,
      final boolean trash, final boolean performFiltering) {
    return result -> provideBaseFolderFiles(consumer, result, trash, performFiltering);
  }

  /**
   * A failure is passed on unchanged. A success without a download link, as with a folder, becomes
   * error -1.
   */
  private void provideDownloadUri(final Consumer<Result<String>> consumer,
      final Result<UiFS> fileMeta) {
    if (State.Failure == fileMeta.state) {
      consumer.consume(Result.failure(fileMeta.errorCode, fileMeta.errorMsg));
    } else {
      if (fileMeta.data != null && fileMeta.data.getUriLinks() != null &&
          fileMeta.data.getUriLinks().getDownloadURI() != null) {
        consumer.consume(Result.success(fileMeta.data.getUriLinks().getDownloadURI()));
      } else {
        consumer.consume(Result.failure(-1,
            "no download uri available, make sure you do not request folders"));
      }
    }
  }

  /**
   * Turns a root listing into a RootResult. A success without a body gives an empty success.
   * Otherwise the root's ETag and modification time form regularBase, and the children are
   * converted, with hidden names dropped when filtering is on. When the trash itself was
   * requested, the same SpecialFolder also serves as trashFolder.
   */
  private void provideBaseFolderFiles(final Consumer<RootResult> consumer,
      final Result<UiFS> result, final boolean trash, final boolean performFiltering) {
    if (State.Failure == result.state) {
      consumer.consume(RootResult.failure(result.errorCode, result.errorMsg));
    } else if (State.Success == result.state && result.data == null) {
      consumer.consume(RootResult.success());
    } else {
      final ResourceJson rootDir = result.data.getRoot();
      SpecialFolder regularBase = toSpecialFolder(result, rootDir);
      SpecialFolder trashFolder = null;
      if (trash) {
        trashFolder = regularBase;
      }
      final Collection<UiFS> files = rootDir.getChildren();
      final Collection<ReSTFSResource> baseFolderFiles = new ArrayList<>();
      for (final UiFS child : files) {
        final ResourceJson childDir = child.getRoot();
        if (TRASH_RESOURCE_URI.equals(childDir.getResourceURI())) {
          //the trash is recognized by its resource URI and is not listed as a regular child
          trashFolder = toSpecialFolder(result, rootDir);
          continue;
        } else if (performFiltering && hasFilterConstant(childDir.getName())) {
          continue;
        }
        // Children the converter cannot map come back null and are left out.
        final ReSTFSResource root = ReSTFSResourceConverter.convert(child);
        if (root != null) {
          baseFolderFiles.add(root);
        }
      }
      consumer.consume(RootResult.success(regularBase, trashFolder, baseFolderFiles));
    }
  }

  private void performMultiResultResourcePostWithIds(final Collection<Long> resourceIds,
      final Consumer<Result<Map<Long, Result<Void>>>> consumer, Request.Priority priority, String url) {
    performMultiResultResourcePostInternal(toResourcesWithIds(resourceIds), consumer, priority, url);
  }

  private void performMultiResultResourcePost(final Collection<ReSTFSResource> resources,
      final Consumer<Result<Map<Long, Result<Void>>>> consumer, Request.Priority priority, String url) {
    performMultiResultResourcePostInternal(toResources(resources), consumer, priority, url);
  }

  /**
   * Sends the resource paths as one batch POST. A blank body gives a success with a null map, so
   * consumers must allow null data. Otherwise JsonResultUtil.toMultiResult parses the per-item
   * results.
   */
  private void performMultiResultResourcePostInternal(final String[] resources,
      final Consumer<Result<Map<Long, Result<Void>>>> consumer, Request.Priority priority, String url) {
    performIfLoggedIn(consumer, () -> {
      post(url, String.class,
          resources,
          result -> {
            if (State.Success == result.state && StringUtils.isBlank(result.data)) {
              consumer.consume(Result.success(null));
            } else if (State.Success == result.state && result.data != null) {
              consumer.consume(Result.success(JsonResultUtil.toMultiResult(result.data)));
            } else {
              consumer.consume(Result.failure(result.errorCode, result.errorMsg));
            }
          }, errorListener(consumer), priority);
    });
  }

  /**
   * A null payload is passed on as a success with null data. Otherwise the response's ETag is
   * attached to the converted resource, after filterChildrenAndCopy optionally drops hidden
   * children.
   */
  private void provideFile(final Consumer<Result<ReSTFSResource>> consumer,
      final Result<UiFS> result, final boolean performFiltering) {
    if (result.data == null) {
      consumer.consume(Result.success(null));
    } else {
      final String etag = getETag(result);
      ReSTFSResource resource = ReSTFSResourceConverter.convert(result.data);
      if (performFiltering) {
        resource = resource.filterChildrenAndCopy(object -> !hasFilterConstant(object.getName()));
      }
      resource.setETag(etag);
      consumer.consume(Result.success(resource));
    }
  }

  /**
   * A name is hidden if it is exactly .config or .playlists, or starts with
   * PHOTO_AND_VIDEO_PREFIX. The name must be non-null, since startsWith is called on it.
   */
  private boolean hasFilterConstant(String resourceName) {
    return CONFIG_NAME.equals(resourceName) || PLAYLISTS_NAME.equals(resourceName)
        || resourceName.startsWith(PHOTO_AND_VIDEO_PREFIX);
  }

  /**
   * Pairs the response ETag with the root entry's modification time. The ETag is null when the
   * response carried no headers.
   */
  private SpecialFolder toSpecialFolder(final Result<UiFS> result, final ResourceJson rootDir) {
    return new SpecialFolder(getETag(result), rootDir.getModificationMillis());
  }

  /**
   * Groups directory requests by id. The first caller creates a CompositeConsumer whose callback
   * removes the map entry, and later callers are added to the existing one. Both cases return the
   * composite, so every caller still issues a request, and its result goes to the shared
   * composite.
   */
  private CompositeConsumer<Result<ReSTFSResource>> getDirectoryMetadataConsumer(
      final Long resourceId, final Consumer<Result<ReSTFSResource>> consumer) {
    synchronized (remoteDirectoryRequestMap) {
      CompositeConsumer<Result<ReSTFSResource>> compositeConsumer =
          remoteDirectoryRequestMap.get(resourceId);
      if (compositeConsumer == null) {
        Log.d(TAG, "getDirectoryMetadataConsumer " + resourceId + " no parallel request");
        compositeConsumer = new CompositeConsumer<>(object -> {
          synchronized (remoteDirectoryRequestMap) {
            remoteDirectoryRequestMap.remove(resourceId);
          }
        });
        remoteDirectoryRequestMap.put(resourceId, compositeConsumer);
        compositeConsumer.addConsumer(consumer);
      } else {
        Log.d(TAG,
            "getDirectoryMetadataConsumer " + resourceId + " parallel request, request discarded ");
        compositeConsumer.addConsumer(consumer);
      }
      return compositeConsumer;
    }
  }

  /**
   * With parallel true, this creates a new root composite on every call, stores it in rootConsumer
   * and does not consult the trash flag. Otherwise it defers to the grouping overload.
   */
  private CompositeConsumer<RootResult> getBaseMetadataConsumer(final boolean trash,
                                                                final Consumer<RootResult> consumer, boolean parallel) {
    if (parallel) {
      Log.d(TAG, "get root no parallel request");
      rootConsumer = new CompositeConsumer<>(object -> {
        synchronized (remoteDirectoryRequestMap) {
          rootConsumer = null;
        }
      });
      rootConsumer.addConsumer(consumer);
      return rootConsumer;
    } else {
      return getBaseMetadataConsumer(trash, consumer);
    }
  }

  /**
   * Allows one pending request each for the root and the trash. If the slot is taken, it returns
   * null and the new consumer is dropped, so the caller sends no request and never hears back.
   * Otherwise it stores a composite whose callback clears the slot under the same lock.
   */
  private CompositeConsumer<RootResult> getBaseMetadataConsumer(final boolean trash,
                                                                final Consumer<RootResult> consumer) {
    synchronized (remoteDirectoryRequestMap) {
      CompositeConsumer<RootResult> compositeConsumer = null;
      if (trash) {
        if (trashConsumer != null) {
          Log.d(TAG, "get trash parallel request, consumer and request discarded ");
          //discard the request
        } else {
          Log.d(TAG, "get trash no parallel request");
          trashConsumer = new CompositeConsumer<>(object -> {
            synchronized (remoteDirectoryRequestMap) {
              trashConsumer = null;
            }
          });
          trashConsumer.addConsumer(consumer);
          compositeConsumer = trashConsumer;
        }
      } else {
        if (rootConsumer != null) {
          Log.d(TAG, "get root parallel request, consumer and request discarded ");
          //discard the request
        } else {
          Log.d(TAG, "get root no parallel request");
          rootConsumer = new CompositeConsumer<>(object -> {
            synchronized (remoteDirectoryRequestMap) {
              rootConsumer = null;
            }
          });
          rootConsumer.addConsumer(consumer);
          compositeConsumer = rootConsumer;
        }
      }
      return compositeConsumer;
    }
  }

  private String[] toResourcesWithIds(final Collection<Long> resourceIds) {
    // A HashSet removes duplicate paths, so ids 5, 5 and 7 yield two paths, and the array order
    // need not match the input order.
    final Collection<String> resources = new HashSet<>();
    for (final Long id : resourceIds) {
      final String resource = toResourceWithId(id);
      resources.add(resource);
    }
    return resources.toArray(new String[resources.size()]);
  }

  private String[] toResources(final Collection<ReSTFSResource> fsResources) {
    final Collection<String> resources = new HashSet<>();
    for (final ReSTFSResource resource : fsResources) {
      resources.add(toResource(resource));
    }
    return resources.toArray(new String[resources.size()]);
  }

  private String toResourceWithId(final Long resourceId) {
    // The path format is fs/<userId>/resource/<id>, the same one toResource builds.
    return "fs/" + getUserId() + "/resource/" + resourceId;
  }

  private String toResource(final ReSTFSResource resource) {
    return "fs/" + getUserId() + "/resource/" + resource.getId();
  }

  /**
   * Queues an uncached conditional GET built by resourceRequestFactory with the ETag and
   * modification time. It returns the queue's holder, or null when isMetadataActionAllowed
   * refused.
   */
  private RequestHolder getFile(final String url, final Consumer<Result<UiFS>> resultConsumer,
      final Response.ErrorListener errorListener, Request.Priority priority, String eTag, long modifiedAt) {
    RequestHolder requestHolder = null;
    if (isMetadataActionAllowed(resultConsumer)) {
      final ResourceRequest defaultRequest =
          resourceRequestFactory
              .createRequest(Request.Method.GET, url, eTag, modifiedAt, resultConsumer,
                  errorListener, priority);
      defaultRequest.setShouldCache(false);
      requestHolder = requestQueue.add(defaultRequest);
    }
    return requestHolder;
  }

  /**
   * Wraps one name and type into the single-element array that createNewFolder,
   * createTrashAlbumFolder and getUploadUri post.
   */
  private ResourcePath[] toFolderPathArray(final String folderName,
      final ResourceType resourceType) {
    return new ResourcePath[] { new ResourcePath(folderName, resourceType) };
  }

  /**
   * Turns a Volley error into a RootResult failure for root and trash requests.
   */
  protected final Response.ErrorListener rootResultErrorListener(
      final Consumer<RootResult> consumer) {
    return error -> consumer.consume(RootResult.failure(error));
  }

  /**
   * Reads the ETag response header, returning null when the result or its headers are missing.
   */
  private String getETag(final Result<?> result) {
    return result != null && result.responseHeaders != null ? result.responseHeaders.get(E_TAG) : null;
  }
}
