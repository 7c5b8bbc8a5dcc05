/*
 * Produces album cover bitmaps and drawables: a scaled server thumbnail loaded through Glide when
 * the album has one, otherwise a ring drawn in a color derived from the album name. Each load
 * blocks on a Glide future and falls back to the generated ring on failure. A failed retry marks
 * the album as coverless and saves it through AlbumService. Results reach callers directly or
 * through consumeOnUiThread, which a subclass may redirect. init needs context set first, because
 * it measures the display to pick the requested thumbnail size.
 */
package com.garlerio.access.apps.musicplayer.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.android.volley.Request;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garlerio.access.apps.musicplayer.db.Album;
import com.garlerio.access.apps.musicplayer.db.AlbumService;

import de.sydevia.cloud.cache.BitmapDiskCache;
import de.sydevia.cloud.network.image.ImageService;
import de.sydevia.cloud.network.resources.ResourceRestService;
import de.sydevia.cloud.utilities.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AlbumCoverService {

    private static final String TAG = AlbumCoverService.class.getSimpleName();
    /**
     * Edge length requested for cover URIs handed to a cast device.
     */
    private static final int CAST_IMAGE_SIZE = 384;
    /**
     * Caps each display dimension before the thumbnail size is derived.
     */
    private static final int MAX_IMAGE_SIZE = 1920;
    /**
     * Filled with width and height; for 960 it becomes &cmd=scale&width=960&height=960.
     */
    private static final String URL_SIZE_SUFFIX = "&cmd=scale&width=%s&height=%s";

    private static final int COVER_VALIDITY_IN_H = 24; // covers are valid for 24h

    Context context;

    ResourceRestService resourceRestService;

    ImageService imageService;

    BitmapDiskCache localImageStore;

    AlbumService albumService;

    /**
     * Square edge requested from the server for every Glide cover load; set once by init.
     */
    private int imageSize;


    public static AlbumCoverService getInstance(Context context) {
        return AlbumCoverService_.getInstance_(context);
    }


    void init() {
        imageSize = getImageSize();
    }


    public Bitmap getCoverBitmap(Album album, int generatedSize) {
        return getCoverBitmapInternal(album, generatedSize, false);
    }


    private Bitmap getCoverBitmapInternal(Album album, int generatedSize, boolean marginForGeneratedCovers) {
        // A missing original-cover flag or a blank thumbnail URI skips the network and draws the
        // placeholder ring.
        if (!album.hasOriginalCover() || StringUtils.isBlank(album.getThumbnailURI())) {
            return createNoCoverBitmapInternal(album.getAlbumName(), generatedSize, marginForGeneratedCovers);
        } else {
            Log.d(TAG, "getCoverBitmap " + album.getAlbumName() + " feedSize: " + generatedSize);
            FutureTarget<Bitmap> future = createBitmapRequestBuilder(album)
                    .error(retryWithUpdatedUrl(album, generatedSize, marginForGeneratedCovers))
                    .into(generatedSize, generatedSize);
            return getFromFutureTarget(future, album, generatedSize, marginForGeneratedCovers);
        }
    }


    /**
     * Runs the URI refresh check and loads again; this time a load failure also marks the album as
     * coverless through LoadingErrorListener.
     */
    private Drawable retryWithUpdatedUrl(Album album, int generatedSize, boolean marginForGeneratedCovers) {
        checkThumbnailUriValidity(album);
        FutureTarget<Bitmap> future = createBitmapRequestBuilder(album)
                .error(createNoCoverDrawable(album.getAlbumName(), generatedSize))
                .listener(new LoadingErrorListener(album))
                .into(generatedSize, generatedSize);
        Bitmap noCoverBitmap = getFromFutureTarget(future, album, generatedSize, marginForGeneratedCovers);
        return new BitmapDrawable(context.getResources(), noCoverBitmap);
    }


    private BitmapRequestBuilder<String, Bitmap> createBitmapRequestBuilder(Album album) {
        // dontTransform keeps Glide from cropping or fitting the server image.
        return Glide
                .with(context)
                .load(album.getThumbnailURI() + String.format(URL_SIZE_SUFFIX, imageSize, imageSize))
                .asBitmap()
                .dontTransform();
    }


    /**
     * future.get blocks until Glide finishes, so callers must be on a background thread; any
     * exception, including interruption or a failed load, yields the generated ring instead.
     */
    private Bitmap getFromFutureTarget(FutureTarget<Bitmap> future, Album album, int generatedSize, boolean marginForGeneratedCovers) {
        Bitmap bitmap;
        try {
            bitmap = future.get();
        } catch (Exception e) {
            bitmap = createNoCoverBitmapInternal(album.getAlbumName(), generatedSize, marginForGeneratedCovers);
        }
        return bitmap;
    }


    public Bitmap getCoverWithMarginBitmap(Album album, int generatedSize) {
        return getCoverBitmapInternal(album, generatedSize, true);
    }


    public void loadCoverWithMarginBitmap(final Album album, final int generatedSize, final Consumer<Bitmap> target) {
        Bitmap bitmap = getCoverBitmapInternal(album, generatedSize, true);
        consumeOnUiThread(target, bitmap);
    }


    /**
     * Output keeps the input order, one drawable per album; an empty list delivers an empty list.
     */
    public void loadCovers(List<Album> albums, int generateSize, Consumer<List<Drawable>> target) {
        List<Drawable> bitmaps = new ArrayList<>(albums.size());
        for (Album a : albums) {
            bitmaps.add(new BitmapDrawable(context.getResources(), getCoverBitmapInternal(a, generateSize, false)));
        }
        consumeOnUiThread(target, bitmaps);
    }


    public void loadCoversSorted(List<Album> albums, int generateSize, Consumer<List<Drawable>> target) {
        // Sorts the caller's list in place, so the caller sees the new order too.
        Collections.sort(albums, (a1, a2) -> AlbumCoverService.this.compareCoverUrls(a1, a2));
        loadCovers(albums, generateSize, target);
    }


    public void loadCover(Album album, int generatedSize, Consumer<Drawable> target) {
        // The target is called twice: first with a flat name color as an instant placeholder, then
        // with the loaded cover.
        consumeOnUiThread(target, new ColorDrawable(calculateColorForName(album.getAlbumName())));

        consumeOnUiThread(target, new BitmapDrawable(context.getResources(), getCoverBitmapInternal(album, generatedSize, false)));
    }


    public void loadCoverWithMargin(Album album, int generatedSize, Consumer<Drawable> target) {
        consumeOnUiThread(target, new BitmapDrawable(context.getResources(), getCoverBitmapInternal(album, generatedSize, true)));
    }


    public int calculateColorForName(String name) {
        return NameColor.colorForName(name);
    }


    public Bitmap createNoCoverBitmap(String artistItem, int generatedSize) {
        return createNoCoverBitmapInternal(artistItem, generatedSize, false);
    }


    /**
     * Uses the fixed cast size rather than imageSize, after the same URI refresh check as the
     * retry path.
     */
    public String getAlbumCoverUriForCast(Album album) {
        checkThumbnailUriValidity(album);
        return album.getThumbnailURI() + String.format(URL_SIZE_SUFFIX, CAST_IMAGE_SIZE, CAST_IMAGE_SIZE);
    }


    // Placeholder cover: a ring in the color derived from the name
    private Bitmap createNoCoverBitmapInternal(String name, int generatedSize, boolean marginForGeneratedCovers) {
        Log.d(TAG, "createNoCover " + name + " feedSize: " + generatedSize + "marginForGeneratedCovers: " + marginForGeneratedCovers);
        int color = calculateColorForName(name);
        // The outer stroke edge always sits exactly margin pixels inside the bitmap. For 256 with
        // margin: half 128, margin 256/32 = 8 (integer division), border 128*0.72-8 = 84.16,
        // radius 128-42.08-8 = 77.92, so the stroke spans 35.84 to 120 from the centre.
        int half = generatedSize / 2;
        float margin = marginForGeneratedCovers ? generatedSize / 32 : 0;
        float borderWidth = half * 0.72f - margin;
        float radius = half - borderWidth / 2 - margin;

        Bitmap circleBitmap = Bitmap.createBitmap(generatedSize, generatedSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circleBitmap);
        // Turns on anti-aliasing and dithering for everything drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG));

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        canvas.drawCircle(half, half, radius, paint);

        return circleBitmap;
    }


    public Drawable createNoCoverDrawable(String name, int generatedSize) {
        return new BitmapDrawable(context.getResources(), createNoCoverBitmapInternal(name, generatedSize, false));
    }


    public void clearCache() {
        Glide glide = Glide.get(context);
        glide.clearMemory();
        glide.clearDiskCache();
    }


    <T> void consumeOnUiThread(final Consumer<T> target, final T bitmap) {
        target.consume(bitmap);
    }


    private void checkThumbnailUriValidity(Album album) {
        // Refreshes only when the URI is blank and the last update is outdated; an album with a
        // non-blank URI is left alone.
        if (StringUtils.isBlank(album.getThumbnailURI()) && isCoverUriOutdated(album.getUpdateTime())) {
            Long resourceId = albumService.getResourceId(album);
            // Without a resource id nothing is changed or saved.
            if (resourceId != null) {
                final String thumbnailUri = resourceRestService.getThumbnailUri(resourceId, Request.Priority.NORMAL);
                // Stamping the time restarts the validity window, so a blank answer is not fetched
                // again on every call.
                album.setUpdateTime(System.currentTimeMillis());
                album.setThumbnailURI(thumbnailUri);
                // The new URI counts as an original cover only when the returned URI is not blank.
                album.setOriginalCover(StringUtils.isNoneBlank(new CharSequence[]{thumbnailUri}));
                albumService.saveAlbum(album);
            }
        }
    }


    /**
     * Glide listener used only on the retry request; clearing the flag and URI makes later calls
     * draw the ring without a network request.
     */
    private class LoadingErrorListener implements RequestListener<String, Bitmap> {

        private final Album album;


        public LoadingErrorListener(Album album) {
            this.album = album;
        }


        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            album.setOriginalCover(false);
            album.setThumbnailURI(null);
            albumService.saveAlbum(album);
            // Returning false lets Glide continue its normal failure handling, so the future still
            // reports the error.
            return false;
        }


        @Override
        public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            return false;
        }
    }


    private int getImageSize() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        Point size = new Point(metrics.widthPixels, metrics.heightPixels);
        // Taking the larger side makes the result independent of orientation: a 1080 by 2400
        // display caps to 1080 by 1920, and half of 1920 gives 960.
        int width = size.x > MAX_IMAGE_SIZE ? MAX_IMAGE_SIZE : size.x;
        int height = size.y > MAX_IMAGE_SIZE ? MAX_IMAGE_SIZE : size.y;
        return (int) (Math.max(width, height) * 0.5);

    }


    private boolean isCoverUriOutdated(long updateTime) {
        // Integer division truncates to whole hours, so a URI counts as outdated only after 25
        // full hours: 24 h 59 min gives 24, which is not above 24. An update time of 0 is always
        // outdated.
        return COVER_VALIDITY_IN_H < (System.currentTimeMillis() - updateTime) / 1000 / 60 / 60;
    }


    /**
     * Albums with a thumbnail URI sort before those without, null albums go last, and two URIs
     * compare lexicographically.
     */
    int compareCoverUrls(Album a1, Album a2) {
        if (a1 == null && a2 == null) {
            return 0;
        } else if (a2 == null || a2.getThumbnailURI() == null) {
            return -1;
        } else if (a1 == null || a1.getThumbnailURI() == null) {
            return 1;
        } else {
            return a1.getThumbnailURI().compareTo(a2.getThumbnailURI());
        }
    }
}
