/*
 * Redirects cloud URLs by swapping their scheme and host for a configured base while keeping the
 * path.
 */
package de.sydevia.cloud.network;

/**
 * The one setting that points the cloud URLs at another host: the system property cloud.url (for
 * example the local cloud stand-in's address). It is read at each use; when it is set, it replaces
 * the scheme and host of the given URL, when it is unset the given URL stays.
 */
public final class CloudUrl {

    public static final String PROPERTY = "cloud.url";

    private CloudUrl() {
    }

    /**
     * Example: with cloud.url "http://127.0.0.1:8080", "https://storage.example/restfs-1/fs" gives
     * "http://127.0.0.1:8080/restfs-1/fs".
     */
    public static String of(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        // indexOf returns -1 when the URL has no "://", so hostStart becomes 2 and the search for
        // the path's slash starts at index 2.
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        String rest = pathStart < 0 ? "" : url.substring(pathStart);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
    }
}
