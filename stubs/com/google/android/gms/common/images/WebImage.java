/*
 * Stand-in for Google Play services' WebImage (not served): the URL of an image for a receiver.
 */
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {

    final Uri url;

    public WebImage(Uri url) {
        // A null URL is kept here, whereas Google Play services' WebImage throws
        // IllegalArgumentException for it.
        this.url = url;
    }
}
