/*
 * Maps the JSON resource model (a UiFS with its root, audio, document, EXIF, link and property
 * parts) onto the app's MusicResource, MediaResource and ReSTFSResource objects. Each collection
 * method wraps a single-item converter in a Guava transform view, so conversion runs lazily on
 * each iteration rather than once. Ids for every target type come from the last path segment of
 * the resource URI through getResourceId. Media creation time prefers EXIF timestamps over the
 * server's creation millis. The generic tree converter recurses through children, links each one
 * back to its parent and drops entries whose resource type is not recognised.
 */
package de.sydevia.cloud.network.resources;

import android.util.Log;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import de.sydevia.cloud.network.resources.data.MediaResource;
import de.sydevia.cloud.network.resources.data.MusicResource;
import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.network.resources.data.ResourceType;
import de.sydevia.cloud.network.resources.json.AudioData;
import de.sydevia.cloud.network.resources.json.DocumentData;
import de.sydevia.cloud.network.resources.json.ExifData;
import de.sydevia.cloud.network.resources.json.Properties;
import de.sydevia.cloud.network.resources.json.ResourceData;
import de.sydevia.cloud.network.resources.json.ResourceJson;
import de.sydevia.cloud.network.resources.json.UiFS;
import de.sydevia.cloud.network.resources.json.UriLinks;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

class ReSTFSResourceConverter {

	/**
	 * Returns null for a null input, otherwise a live view over the input. Each iteration calls
	 * toMusicResource again and yields new objects, and later changes to the source collection
	 * show through.
	 */
	static Collection<MusicResource> toMusicResources(Collection<UiFS> musiclets) {
		return musiclets == null ? null : Collections2.transform(musiclets, new Function<UiFS, MusicResource>() {

			@Override
			public MusicResource apply(UiFS musiclet) {
				return toMusicResource(musiclet);
			}
		});
	}

	static MusicResource toMusicResource(UiFS musiclet) {
		if (musiclet == null) {
			return null;
		}

		MusicResource musicResource = new MusicResource();

		ResourceJson musicletResourceJson = musiclet.getRoot();
		String resourceURI = musicletResourceJson.getResourceURI();
		// A non-numeric last URI segment makes Long.parseLong throw out of this method instead of
		// producing an id.
		musicResource.setId(getResourceId(resourceURI));
		musicResource.setResourceURI(resourceURI);
		musicResource.setSize(musicletResourceJson.getSize());
		musicResource.setContentETag(musicletResourceJson.getContentETag());
		musicResource.setMetaETag(musicletResourceJson.getMetaETag());
		musicResource.setResourceName(musicletResourceJson.getName());

		AudioData audiodata = musiclet.getAudiodata();
		if (audiodata != null) {
			musicResource.setAlbum(audiodata.getAlbum());
			musicResource.setArtist(audiodata.getArtist());
			musicResource.setGenre(audiodata.getGenre());
			musicResource.setTitle(audiodata.getTitle());
		}

		// When audiodata is null this call throws and the catch sets 0. A missing audio block and
		// a track string that is not a plain integer, such as "3/12", therefore both give track 0.
		try {
			musicResource.setTrack(Integer.parseInt(audiodata.getTrack()));
		} catch (Exception e) {
			musicResource.setTrack(0);
		}

		DocumentData documentData = musiclet.getDocumentData();

		// Duration is read as a whole number here. A missing documentData or a value like "12.5"
		// fails the parse and falls back to 0, whereas toMediaResource accepts decimals.
		try {
			musicResource.setDuration(Long.parseLong(documentData.getDuration()));
		} catch (Exception e) {
			musicResource.setDuration(0);
		}

		UriLinks uriLinks = musiclet.getUriLinks();
		musicResource.setThumbnailURI(uriLinks.getThumbnailURI());
		musicResource.setDownloadURI(uriLinks.getDownloadURI());

		return musicResource;
	}

	/**
	 * Uses the same lazy-view pattern as toMusicResources, with each element going through
	 * toMediaResource.
	 */
	static Collection<MediaResource> toMediaResources(Collection<UiFS> mediaLets) {
		return mediaLets == null ? null : Collections2.transform(mediaLets, new Function<UiFS, MediaResource>() {

			@Override
			public MediaResource apply(UiFS mediaLet) {
				return toMediaResource(mediaLet);
			}
		});
	}

	static MediaResource toMediaResource(UiFS mediaLet) {
		if (mediaLet == null) {
			return null;
		}

		MediaResource mediaResource = new MediaResource();

		ResourceJson mediaLetResourceJson = mediaLet.getRoot();
		mediaResource.setId(getResourceId(mediaLetResourceJson.getResourceURI()));
		mediaResource.setResourceURI(mediaLetResourceJson.getResourceURI());
		mediaResource.setSize(mediaLetResourceJson.getSize());
		mediaResource.setContentETag(mediaLetResourceJson.getContentETag());
		mediaResource.setMetaETag(mediaLetResourceJson.getMetaETag());
		mediaResource.setResourceName(mediaLetResourceJson.getName());
		// Creation time prefers EXIF data, while modification time comes straight from the root.
		mediaResource.setCreationTimestamp(getCreationTimestamp(mediaLet));
		mediaResource.setModificationTimestamp(mediaLetResourceJson.getModificationMillis());

		UriLinks uriLinks = mediaLet.getUriLinks();
		mediaResource.setDownloadURI(uriLinks.getDownloadURI());
		mediaResource.setThumbnailURI(uriLinks.getThumbnailURI());

		DocumentData documentData = mediaLet.getDocumentData();
		if (documentData != null) {
			mediaResource.setThumbnailWidth(documentData.getTw());
			mediaResource.setThumbnailHeight(documentData.getTh());

			mediaResource.setWidth(documentData.getWidth());
			mediaResource.setHeight(documentData.getHeight());

			// Decimal durations are rounded to the nearest whole unit, so "12.6" becomes 13 and
			// "12.4" becomes 12. An unparsable string leaves the value at 0.
			String durationString = documentData.getDuration();
			if (durationString != null && durationString.length() != 0) {
				// parseDouble throws NPE
				double duration = 0;
				try {
					duration = Double.parseDouble(durationString);
				} catch (NumberFormatException e) {
				}
				mediaResource.setDuration(Math.round(duration));
			} else {
				mediaResource.setDuration(0);
			}
			String longitudeString = documentData.getLongitude();
			String latitudeString = documentData.getLatitude();

			// Coordinates are parsed only when both strings are present and non-empty. Otherwise
			// both are set to 0.
			if (longitudeString != null && latitudeString != null && longitudeString.length() != 0 && latitudeString.length() != 0) {
				// parseDouble throws NPE
				double longitude = 0;
				double latitude = 0;
				try {
					longitude = Double.parseDouble(longitudeString);
					latitude = Double.parseDouble(latitudeString);
				} catch (NumberFormatException e) {
					mediaResource.setLongitude(0);
					mediaResource.setLatitude(0);
				}

				mediaResource.setLatitude(latitude);
				mediaResource.setLongitude(longitude);
			} else {
				mediaResource.setLongitude(0);
				mediaResource.setLatitude(0);
			}
		}

		ResourceData rsDataJson = mediaLet.getResourceData();
		if (rsDataJson != null) {
			mediaResource.setMimeType(rsDataJson.getMimetype());
			mediaResource.setType(convert(rsDataJson.getMType()));
		}

		Properties mediaLetPropertiesJson = mediaLet.getProperties();
		if (mediaLetPropertiesJson != null) {
			mediaResource.setIsFavorite(mediaLetPropertiesJson.isFavorite());
			mediaResource.setIsPrivate(mediaLetPropertiesJson.isPrivate());
		}

		return mediaResource;
	}

	/**
	 * Tries the EXIF original, plain and digitized timestamps in that order and takes the first
	 * that parses. It falls back to the root's creation millis when there is no EXIF block or when
	 * none of the three parse.
	 */
	private static long getCreationTimestamp(UiFS mediaLet) {
		Long creationTimestamp = null;
		ExifData exifData = mediaLet.getExifData();
		if (exifData != null) {
			creationTimestamp = parseExifTimestamp(exifData.getDateTimeOriginal());
			if (creationTimestamp == null) {
				creationTimestamp = parseExifTimestamp(exifData.getDateTime());
			}
			if (creationTimestamp == null) {
				creationTimestamp = parseExifTimestamp(exifData.getDateTimeDigitized());
			}
		}

		return creationTimestamp == null ? mediaLet.getRoot().getCreationMillis() : creationTimestamp;
	}

	private static Long parseExifTimestamp(String dateString) {
		Long timeMillis = null;
		if (!StringUtils.isBlank(dateString)) {
			// The pattern reads EXIF's colon-separated date with a 1-24 hour field. No time zone
			// is set, so the text is interpreted in the device's default zone. A new formatter is
			// built on each call, so no SimpleDateFormat instance is shared between threads.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd kk:mm:ss", Locale.US);
			try {
				Date extract = formatter.parse(dateString);
				if (extract != null) {
					timeMillis = extract.getTime();
				}
			} catch (ParseException e) {
				// A parse failure is logged and yields null, so the caller moves on to the next
				// candidate field.
				Log.i(ReSTFSResourceConverter.class.getSimpleName(), " failed to parse exit timestamp " + dateString, e);
			}
		}
		return timeMillis;
	}

	/**
	 * Returns Video for "V", Photo for "I", and Unknown for anything else, including null.
	 */
	private static MediaResource.MediaType convert(String mediaType) {
		return "V".equals(mediaType) ? MediaResource.MediaType.Video : ("I".equals(mediaType) ? MediaResource.MediaType.Photo : MediaResource.MediaType.Unknown);
	}

	/* Class specific converting methods */

	static Collection<ReSTFSResource> convertResources(Collection<UiFS> dataSource) {
		// Returns a lazy view in which each item goes through convert(UiFS), so entries with an
		// unknown resource type appear as null elements rather than being removed.
		return dataSource == null ? null : Collections2.transform(dataSource, new Function<UiFS, ReSTFSResource>() {

			@Override
			public ReSTFSResource apply(UiFS input) {
				return convert(input);
			}
		});
	}

	/**
	 * Only this top-level resource gets both the thumbnail and the download URI. A null root or an
	 * unrecognised type yields null.
	 */
	static ReSTFSResource convert(UiFS dataSource) {
		ReSTFSResource resource = convert(dataSource.getRoot());
		if (dataSource.getUriLinks() != null && resource != null) {
			resource.setThumbnailURI(dataSource.getUriLinks().getThumbnailURI());
			resource.setDownloadURI(dataSource.getUriLinks().getDownloadURI());
		}

		return resource;
	}

	private static ReSTFSResource convert(ResourceJson resourceData) {
		if (resourceData == null) {
			return null;
		}

		ReSTFSResource rsResource = new ReSTFSResource();
		rsResource.setName(resourceData.getName());
		rsResource.setContentETag(resourceData.getContentETag());
		rsResource.setCreationMillis(resourceData.getCreationMillis());
		rsResource.setMetaETag(resourceData.getMetaETag());
		rsResource.setModificationMillis(resourceData.getModificationMillis());

		// An unrecognised type stops the conversion of this node. When the node is a child, this
		// drops it from its parent's list.
		ResourceType resourceType = ResourceType.forName(resourceData.getResourceType());
		if (resourceType == null) {
			return null;
		}
		rsResource.setResourceType(resourceType);

		String resourceURI = resourceData.getResourceURI();
		rsResource.setResourceURI(resourceURI);
		rsResource.setId(getResourceId(resourceURI));

		rsResource.setSize(resourceData.getSize());

		// Children are converted recursively through this method, so grandchildren are built too.
		// Each child gets only the thumbnail URI, not the download URI.
		ArrayList<ReSTFSResource> arrayList = new ArrayList<ReSTFSResource>();
		Collection<UiFS> resources = resourceData.getChildren();
		if (resources != null) {
			for (UiFS uiFS : resources) {
				ReSTFSResource child = convert(uiFS.getRoot());
				if (child == null) {
					continue;
				}
				if (uiFS.getUriLinks() != null) {
					child.setThumbnailURI(uiFS.getUriLinks().getThumbnailURI());
				}

				arrayList.add(child);
				// The back-reference lets a child reach its parent. Children are set only when the
				// JSON has a children collection, so an empty collection gives an empty list,
				// while a missing one leaves children unset.
				child.setParent(rsResource);
			}
			rsResource.setChildren(arrayList);
		}

		return rsResource;
	}

	/**
	 * Takes the text after the last slash, so "folder/123" gives 123. A URI without a slash, such
	 * as "77", is parsed whole, and null or empty gives 0. Non-numeric text makes Long.parseLong
	 * throw NumberFormatException.
	 */
	private static long getResourceId(String resourceUri) {
		long id = 0;
		if (resourceUri != null) {
			int lastIndexOf = resourceUri.lastIndexOf("/");
			if (lastIndexOf > 0) {
				id = Long.parseLong(resourceUri.substring(lastIndexOf + 1, resourceUri.length()));
			} else if (resourceUri.length() > 0) {
				id = Long.parseLong(resourceUri);
			}
		}
		return id;
	}

}
