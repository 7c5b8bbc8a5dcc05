/*
 * Assembles REST endpoint strings for a cloud file system. Constants join into printf-style
 * templates whose %s slots take a user or file system id and, where present, a resource id or
 * paging values. Each public getter formats one template and passes the result through
 * CloudUrl.of. The copy, move and children helpers instead add a path suffix to the result of
 * getPlainResourceURI.
 */
package de.sydevia.cloud.network;

public class URLS {

    public static final String BASE_URL = "https://storage.example";

    public static final String REST_FS_BASE = BASE_URL + "/restfs-1/fs";

    public static final String RESOURCE = "/%s/resource/%s";

    public static final String RESOURCE_ALIAS_TRASH = "/%s/resourceAlias/TRASH";

    public static final String RESOURCE_ALIAS_ROOT = "/%s/resourceAlias/ROOT";

    public static final String EMPTY = "/empty";

    public static final String CHILDREN = "/children";

    public static final String COPY = CHILDREN +"/copy";

    public static final String MOVE = CHILDREN + "/move";

    /**
     * OPTIONS opens the query string, and AND joins each further parameter after it.
     */
    public static final String OPTIONS = "?";

    public static final String AND = "&";

    public static final String OPTION_THUMBNAIL = "option=thumbnails";

    public static final String OPTION_DOWNLOAD = "option=download";

    private static final String OPTION_META = "option=metadata";

    private static final String OPTION_PROPS = "option=props";

    /**
     * Sent as the length parameter on the listing templates; search takes its length from the
     * caller instead.
     */
    public static final int PAGE_SIZE = 1000;

    public static final String OPTION_PAGE_SIZE = "length=" + PAGE_SIZE;

    public static final String RESOURCE_TEMPLATE = REST_FS_BASE + "/%s/resource/%s"
            + OPTIONS + OPTION_PAGE_SIZE + AND + OPTION_THUMBNAIL;

    public static final String RESOURCE_ROOT_TEMPLATE =
            REST_FS_BASE + RESOURCE_ALIAS_ROOT + OPTIONS + OPTION_PAGE_SIZE + AND
            + OPTION_THUMBNAIL;

    /**
     * No query string here, unlike the listing templates.
     */
    public static final String EMPTY_TRASH_TEMPLATE =
            REST_FS_BASE + RESOURCE_ALIAS_TRASH + EMPTY;

    public static final String RESOURCE_TRASH_TEMPLATE =
            REST_FS_BASE + RESOURCE_ALIAS_TRASH + OPTIONS + OPTION_PAGE_SIZE
            + AND + OPTION_THUMBNAIL;

    public static final String RESOURCE_THUMB_TEMPLATE =
            REST_FS_BASE + RESOURCE + OPTIONS + OPTION_THUMBNAIL;

    public static final String RESOURCE_DOWNLOAD_TEMPLATE =
            REST_FS_BASE + RESOURCE + OPTIONS + OPTION_DOWNLOAD;

    public static final String USER_INFO_TEMPLATE = REST_FS_BASE + "/%s/userinfo";

    public static final String MOVE_TO_TRASH_TEMPLATE = REST_FS_BASE + RESOURCE_ALIAS_TRASH + MOVE;

    /**
     * Three slots in order: user id, length and offset. The ints are formatted through %s as
     * decimal text.
     */
    private static final String SEARCH = REST_FS_BASE + "/%s/search"
            + OPTIONS + "length=%s" + AND + "offset=%s" + AND + OPTION_DOWNLOAD
            + AND + OPTION_THUMBNAIL;

    private static final String SEARCH_WITH_META_AND_PROPS =
            REST_FS_BASE + "/%s/search" + OPTIONS + "length=%s" + AND
                    + "offset=%s" + AND + OPTION_DOWNLOAD + AND
                    + OPTION_THUMBNAIL + AND + OPTION_META + AND + OPTION_PROPS;

    private static final String SEARCH_WITH_DOWNLOAD_OPTION =
            REST_FS_BASE + "/%s/search/?" + OPTION_DOWNLOAD;

    /**
     * forTrash picks the trash alias listing instead of the root alias; both carry the page size
     * and thumbnail options.
     */
    public static String getResourceRoot(String userId, boolean forTrash) {
        return CloudUrl.of(forTrash ?
                String.format(RESOURCE_TRASH_TEMPLATE, userId) :
                String.format(RESOURCE_ROOT_TEMPLATE, userId));
    }

    public static String getUserInfo(String userId) {
        return CloudUrl.of(String.format(USER_INFO_TEMPLATE, userId));
    }

    public static String getEmptyTrash(String userId) {
        return CloudUrl.of(String.format(EMPTY_TRASH_TEMPLATE, userId));
    }

    public static String getResourceImage(String userId, Long resourceId) {
        return CloudUrl.of(String.format(RESOURCE_THUMB_TEMPLATE, userId, resourceId));
    }

    public static String getResource(String userId, Long resourceId) {
        return CloudUrl.of(String.format(RESOURCE_TEMPLATE, userId, resourceId));
    }

    public static String getResourceDownload(String userId, Long resourceId) {
        return CloudUrl.of(String.format(RESOURCE_DOWNLOAD_TEMPLATE, userId, resourceId));
    }

    public static String getMoveToTrash(String userId) {
        return CloudUrl.of(String.format(MOVE_TO_TRASH_TEMPLATE, userId));
    }

    /**
     * The suffix is added after CloudUrl.of has run, so it does not pass through it. A null
     * targetId uses the root alias path. Example: "u1" and 7 give the plain URI of resource 7
     * followed by /children/copy.
     */
    public static String getCopyTo(String userId,Long targetId) {
        return getPlainResourceURI(userId, targetId) + COPY;
    }

    public static String getMoveTo(String userId, Long targetId) {
        return getPlainResourceURI(userId, targetId) + MOVE;
    }

    public static String getResourceChildren(String userId, Long resourceId) {
        return getPlainResourceURI(userId, resourceId) + CHILDREN;
    }

    public static String getTrashUri(String userId) {
        return CloudUrl.of(String.format(REST_FS_BASE + RESOURCE_ALIAS_TRASH + CHILDREN, userId));
    }

    /**
     * A null resourceId falls back to the root alias, so callers may pass null to mean the top
     * folder; the result carries no query options.
     */
    public static String getPlainResourceURI(String userId, Long resourceId) {
        return CloudUrl.of(resourceId != null ?
                String.format(REST_FS_BASE + RESOURCE, userId, resourceId) :
                String.format(REST_FS_BASE + RESOURCE_ALIAS_ROOT, userId));
    }

    public static String getSearchWithDownloadOption(String id) {
        return CloudUrl.of(String.format(SEARCH_WITH_DOWNLOAD_OPTION, id));
    }

    /**
     * length and offset fill the second and third slots. For example, 50 and 100 yield
     * length=50&offset=100.
     */
    public static String search(String userId, int length, int offset) {
        return CloudUrl.of(String.format(SEARCH, userId, length, offset));
    }

    public static String searchWithMetaAndProps(
            String fileSystemId,
            int length,
            int offset) {
        return CloudUrl.of(String
                .format(SEARCH_WITH_META_AND_PROPS,
                        fileSystemId, length, offset));
    }

}
