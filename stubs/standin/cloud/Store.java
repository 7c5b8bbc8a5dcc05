/*
 * Stand-in for the cloud's login, storage and update-config servers (not the real service): this part
 * is the storage server's file system, kept in a folder. Every answer is computed from that folder:
 * ids and eTags from the files' paths and bytes, music metadata from the files' own tags (mp3agic).
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Layout of the store folder: {@code fs/} is the user's file system root, {@code trash/} its trash,
 * {@code apps/} the files of the update-config host.
 */
final class Store {

    /** extension, mime type, mtype (M music, I image, V video; null: none). */
    private static final String[][] TYPES = {
            {"mp3", "audio/mpeg", "M"}, {"m4a", "audio/mp4", "M"}, {"ogg", "audio/ogg", "M"},
            {"flac", "audio/flac", "M"}, {"wav", "audio/wav", "M"}, {"jpg", "image/jpeg", "I"},
            {"jpeg", "image/jpeg", "I"}, {"png", "image/png", "I"}, {"gif", "image/gif", "I"},
            {"mp4", "video/mp4", "V"}, {"json", "application/json", null}, {"txt", "text/plain", null}};

    final File dir;
    final File root;
    final File trash;
    final File apps;
    private final Map<String, Info> infos = new HashMap<>();

    Store(File dir) {
        this.dir = dir.getAbsoluteFile();
        root = new File(this.dir, "fs");
        trash = new File(this.dir, "trash");
        apps = new File(this.dir, "apps");
        root.mkdirs();
        trash.mkdirs();
    }

    /** What the store knows of one file, computed from its bytes and tags. */
    static final class Info {
        long length;
        long modified;
        String md5;
        String album, artist, genre, title, track;
        long duration = -1;
        byte[] image;
    }

    // ---- ids and lookup ----

    String rel(File f) {
        return dir.toPath().relativize(f.getAbsoluteFile().toPath()).toString().replace(File.separatorChar, '/');
    }

    /** Stable id: taken from the file's path in the store, so it is the same at every start. */
    long id(File f) {
        byte[] h = digest("SHA-1", rel(f).getBytes(StandardCharsets.UTF_8));
        long id = ((h[0] & 0x7fL) << 24) | ((h[1] & 0xffL) << 16) | ((h[2] & 0xffL) << 8) | (h[3] & 0xffL);
        return id == 0 ? 1 : id;
    }

    synchronized File find(long id) {
        for (File base : new File[]{root, trash}) {
            if (id(base) == id) {
                return base;
            }
            for (File f : all(base)) {
                if (id(f) == id) {
                    return f;
                }
            }
        }
        return null;
    }

    List<File> children(File folder) {
        File[] files = folder.listFiles();
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort(Comparator.comparing(File::getName));
        return list;
    }

    /** Everything below the folder (not the folder itself), in path order. */
    List<File> all(File folder) {
        List<File> list = new ArrayList<>();
        for (File child : children(folder)) {
            list.add(child);
            if (child.isDirectory()) {
                list.addAll(all(child));
            }
        }
        return list;
    }

    File parent(File f) {
        return f.equals(root) || f.equals(trash) ? null : f.getParentFile();
    }

    /** A child path below the folder; null for a path that would leave it. */
    File resolve(File folder, String path) {
        File f = folder;
        for (String segment : path.split("/")) {
            if (segment.isEmpty() || segment.equals(".")) {
                continue;
            }
            if (segment.equals("..")) {
                return null;
            }
            f = new File(f, segment);
        }
        return f;
    }

    // ---- file info ----

    synchronized Info info(File f) throws IOException {
        Info info = infos.get(f.getPath());
        if (info != null && info.length == f.length() && info.modified == f.lastModified()) {
            return info;
        }
        info = new Info();
        info.length = f.length();
        info.modified = f.lastModified();
        info.md5 = hex(digest("MD5", Files.readAllBytes(f.toPath())));
        if ("mp3".equals(extension(f))) {
            try {
                Mp3File mp3 = new Mp3File(f);
                info.duration = mp3.getLengthInSeconds();
                ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.hasId3v1Tag() ? mp3.getId3v1Tag() : null;
                if (tag != null) {
                    info.album = tag.getAlbum();
                    info.artist = tag.getArtist();
                    info.genre = tag.getGenreDescription();
                    info.title = tag.getTitle();
                    info.track = tag.getTrack() == null ? null : tag.getTrack().replaceAll("/.*", "");
                }
                if (mp3.hasId3v2Tag()) {
                    info.image = mp3.getId3v2Tag().getAlbumImage();
                }
            } catch (Exception e) {
                // not a readable mp3: served as a plain file without music metadata
            }
        }
        infos.put(f.getPath(), info);
        return info;
    }

    String contentETag(File f) throws IOException {
        return info(f).md5;
    }

    /** Changes with the path and the content; for a folder with its children's metaETags. */
    String metaETag(File f) throws IOException {
        StringBuilder sb = new StringBuilder(rel(f));
        if (f.isDirectory()) {
            for (File child : children(f)) {
                sb.append('\n').append(child.getName()).append(':').append(metaETag(child));
            }
        } else {
            sb.append(':').append(contentETag(f));
        }
        return hex(digest("MD5", sb.toString().getBytes(StandardCharsets.UTF_8)));
    }

    static String extension(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static String[] type(File f) {
        String ext = extension(f);
        for (String[] type : TYPES) {
            if (type[0].equals(ext)) {
                return type;
            }
        }
        return new String[]{ext, "application/octet-stream", null};
    }

    // ---- JSON (UiFS) ----

    /**
     * The UiFS object of a file or folder: "ui:fs", the "ui:link" links the options ask for
     * (thumbnails only where there is an image), and the "ui:meta:*" of a file.
     */
    JsonObject uiFs(File f, String base, boolean thumbnails, boolean download) throws IOException {
        JsonObject fs = new JsonObject();
        boolean folder = f.isDirectory();
        BasicFileAttributes attributes = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
        fs.addProperty("name", f.equals(root) ? "" : f.equals(trash) ? "TRASH" : f.getName());
        fs.addProperty("resourceType", folder ? "container" : "file");
        fs.addProperty("resourceURI", "resource/" + id(f));
        fs.addProperty("size", folder ? 0 : f.length());
        fs.addProperty("version", 1);
        fs.addProperty("creationMillis", attributes.creationTime().toMillis());
        fs.addProperty("modificationMillis", f.lastModified());
        if (!folder) {
            fs.addProperty("contentETag", contentETag(f));
        }
        fs.addProperty("metaETag", metaETag(f));
        JsonObject json = new JsonObject();
        json.add("ui:fs", fs);
        if (folder) {
            return json;
        }
        Info info = info(f);
        String[] type = type(f);
        JsonObject link = new JsonObject();
        if (thumbnails && ("I".equals(type[2]) || info.image != null)) {
            link.addProperty("thumbnailURI", base + "/thumbnail/" + id(f) + "?v=" + info.md5);
        }
        if (download) {
            link.addProperty("downloadURI", base + "/download/" + id(f) + "/" + id(f) + "." + type[0]);
        }
        if (link.size() > 0) {
            json.add("ui:link", link);
        }
        JsonObject resource = new JsonObject();
        if (type[2] != null) {
            resource.addProperty("mtype", type[2]);
        }
        resource.addProperty("mimetype", type[1]);
        json.add("ui:meta:resource", resource);
        if (info.duration >= 0) {
            JsonObject audio = new JsonObject();
            audio.addProperty("album", info.album);
            audio.addProperty("artist", info.artist);
            audio.addProperty("genre", info.genre);
            audio.addProperty("title", info.title);
            audio.addProperty("track", info.track);
            json.add("ui:meta:audio", audio);
            JsonObject document = new JsonObject();
            document.addProperty("duration", String.valueOf(info.duration));
            json.add("ui:meta:document", document);
        }
        return json;
    }

    // ---- search ----

    /**
     * Whether a resource matches a query of the app: "and", "or", "exact_match" and "like_match"
     * ({namespace: {field: value}}, compared with the resource's own UiFS values; like_match is a
     * case-insensitive contains, with % and _ as wildcards), "ancestor" ({ref: {ui:fs: {resourceURI}},
     * onlyParent}).
     */
    boolean matches(JsonObject query, File f, JsonObject uiFs) {
        for (Map.Entry<String, JsonElement> entry : query.entrySet()) {
            String op = entry.getKey();
            JsonElement arg = entry.getValue();
            boolean result;
            if (op.equals("and") || op.equals("or")) {
                result = op.equals("and");
                for (JsonElement part : arg.getAsJsonArray()) {
                    if (matches(part.getAsJsonObject(), f, uiFs) != result) {
                        result = !result;
                        break;
                    }
                }
            } else if (op.equals("exact_match") || op.equals("like_match")) {
                result = true;
                for (Map.Entry<String, JsonElement> namespace : arg.getAsJsonObject().entrySet()) {
                    JsonObject values = uiFs.getAsJsonObject(namespace.getKey());
                    for (Map.Entry<String, JsonElement> field : namespace.getValue().getAsJsonObject().entrySet()) {
                        JsonElement value = values == null ? null : values.get(field.getKey());
                        String have = value == null || value.isJsonNull() ? null : value.getAsString();
                        String want = field.getValue().getAsString();
                        result &= have != null && (op.equals("exact_match") ? have.equals(want) : like(have, want));
                    }
                }
            } else if (op.equals("ancestor")) {
                JsonObject ref = arg.getAsJsonObject().getAsJsonObject("ref").getAsJsonObject("ui:fs");
                String uri = ref.get("resourceURI").getAsString();
                long ancestorId = Long.parseLong(uri.substring(uri.lastIndexOf('/') + 1));
                JsonElement onlyParent = arg.getAsJsonObject().get("onlyParent");
                boolean parentOnly = onlyParent != null && "true".equals(onlyParent.getAsString());
                result = false;
                for (File p = parent(f); p != null && !result; p = parentOnly ? null : parent(p)) {
                    result = id(p) == ancestorId;
                }
            } else {
                throw new IllegalArgumentException("unknown query operator " + op);
            }
            if (!result) {
                return false;
            }
        }
        return true;
    }

    private static boolean like(String have, String pattern) {
        if (pattern.indexOf('%') < 0 && pattern.indexOf('_') < 0) {
            return have.toLowerCase(Locale.ROOT).contains(pattern.toLowerCase(Locale.ROOT));
        }
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(have).matches();
    }

    /** The query's hits in the file system (trash excluded), in path order, paged. */
    JsonArray search(JsonObject query, String base, boolean thumbnails, boolean download, int offset, int length)
            throws IOException {
        JsonArray hits = new JsonArray();
        int skipped = 0;
        for (File f : all(root)) {
            JsonObject json = uiFs(f, base, thumbnails, download);
            if (hits.size() < length && matches(query, f, json) && skipped++ >= offset) {
                hits.add(json);
            }
        }
        return hits;
    }

    // ---- changes ----

    synchronized void write(File target, byte[] bytes) throws IOException {
        target.getParentFile().mkdirs();
        File temp = new File(target.getParentFile(), ".upload-" + System.nanoTime());
        Files.write(temp.toPath(), bytes);
        Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Moves into the folder; a name taken there gets a number. */
    synchronized File move(File f, File folder) throws IOException {
        File target = new File(folder, f.getName());
        for (int i = 2; target.exists(); i++) {
            target = new File(folder, i + " " + f.getName());
        }
        Files.move(f.toPath(), target.toPath());
        return target;
    }

    // ---- thumbnails ----

    /**
     * The file's picture (an image file, or the album art in its tags) at the asked size: "scale"
     * fits it into width x height, "crop" fills width x height and cuts the overhang. Null when the
     * file has no picture.
     */
    byte[] thumbnail(File f, String cmd, int width, int height) throws IOException {
        byte[] picture = "I".equals(type(f)[2]) ? Files.readAllBytes(f.toPath()) : info(f).image;
        BufferedImage source = picture == null ? null : ImageIO.read(new ByteArrayInputStream(picture));
        if (source == null) {
            return null;
        }
        int sw = source.getWidth();
        int sh = source.getHeight();
        width = width > 0 ? width : sw;
        height = height > 0 ? height : sh;
        boolean crop = "crop".equals(cmd);
        double factor = crop ? Math.max((double) width / sw, (double) height / sh)
                : Math.min((double) width / sw, (double) height / sh);
        int w = Math.max(1, (int) Math.round(sw * factor));
        int h = Math.max(1, (int) Math.round(sh * factor));
        BufferedImage target = new BufferedImage(crop ? width : w, crop ? height : h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = target.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, crop ? (width - w) / 2 : 0, crop ? (height - h) / 2 : 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(target, "jpg", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    static byte[] digest(String algorithm, byte[] bytes) {
        try {
            return MessageDigest.getInstance(algorithm).digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
