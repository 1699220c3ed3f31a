// Stand-in for the device's media provider (the "media" authority behind android.provider.MediaStore),
// which a phone has and the test host (Robolectric) lacks. It lists the real image, audio and video
// files under the device's external storage as MediaStore rows, keeps the rows the app inserts, and
// opens the files behind its uris. Tests and the start register it as the device would provide it:
// Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
package device.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaStoreStandIn extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList("images", "audio", "video");
    private static final Map<String, String> MIME_TYPES = new HashMap<>();
    /** One condition of a selection: column, operator, operand (?, 'text' or a number), then AND or the end. */
    private static final Pattern CONDITION = Pattern.compile(
            "\\s*(\\w+)\\s*(=|!=|(?i:like))\\s*(\\?|'(?:[^']|'')*'|-?\\d+(?:\\.\\d+)?)\\s*((?i:and)\\s|$)");
    private static final Pattern ORDER = Pattern.compile("\\s*(\\w+)(\\s+(?i:collate)\\s+(\\w+))?(\\s+(?i:asc|desc))?\\s*");

    static {
        for (String ext : new String[]{"jpg", "jpeg"}) {
            MIME_TYPES.put(ext, "image/jpeg");
        }
        for (String ext : new String[]{"png", "gif", "webp", "bmp"}) {
            MIME_TYPES.put(ext, "image/" + ext);
        }
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("aac", "audio/aac");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("flac", "audio/flac");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("webm", "video/webm");
    }

    /** One id per path, for as long as this provider lives, so an id handed out stays valid. */
    private final Map<String, Long> ids = new HashMap<>();
    private final Map<Long, String> paths = new HashMap<>();
    /** Rows the app inserted, by table and id. */
    private final Map<String, Map<Long, ContentValues>> inserted = new HashMap<>();
    /** The length ffprobe read of an audio or video file, by path and modification time. */
    private final Map<String, Long> durations = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        Long onlyId = uri.getPathSegments().size() > 3 ? ContentUris.parseId(uri) : null;
        // A null projection throws here, while a device's provider returns all columns.
        boolean timed = Arrays.asList(projection).contains("duration") || sortOrder != null && sortOrder.contains("duration");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : rows(table, onlyId, timed)) {
            if (matches(row, selection, selectionArgs)) {
                rows.add(row);
            }
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            rows.sort(order(sortOrder));
        }
        MatrixCursor cursor = new MatrixCursor(projection, rows.size());
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        String path = values.getAsString("_data");
        if (table == null || uri.getPathSegments().size() > 3 || path == null) {
            // A device's media store also inserts rows without _data; this one throws.
            throw new IllegalArgumentException("Cannot insert into " + uri + " without _data");
        }
        long id = idOf(path);
        inserted.computeIfAbsent(table, t -> new HashMap<>()).put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = table(uri) != null && uri.getPathSegments().size() > 3 ? paths.get(ContentUris.parseId(uri)) : null;
        if (path == null) {
            throw new FileNotFoundException("No media file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized String getType(Uri uri) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        if (uri.getPathSegments().size() <= 3) {
            // Gives vnd.android.cursor.dir/images for images, while
            // MediaStore.Images.Media.CONTENT_TYPE is vnd.android.cursor.dir/image.
            return "vnd.android.cursor.dir/" + table;
        }
        String path = paths.get(ContentUris.parseId(uri));
        return path != null ? MIME_TYPES.get(extension(new File(path))) : null;
    }

    /** The app never updates media rows. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A device's media provider supports update; this one always throws.
        throw new UnsupportedOperationException("update " + uri);
    }

    /** The app deletes its files, not media rows. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A device's media provider supports delete; this one always throws.
        throw new UnsupportedOperationException("delete " + uri);
    }

    /** "images", "audio" or "video" for content://media/VOLUME/TABLE/media[/ID], else null. */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !TABLES.contains(segments.get(1)) || !segments.get(2).equals("media")) {
            return null;
        }
        return segments.get(1);
    }

    private long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            // Ids count up from 1 in the order paths are first seen and start again with a new
            // provider; a device's store keeps them in its database.
            id = (long) ids.size() + 1;
            ids.put(path, id);
            paths.put(id, path);
        }
        return id;
    }

    /**
     * The table's rows (or the one row onlyId names): its files found in storage now, each with what
     * the app inserted for it, and the inserted rows whose files are gone (a real media store keeps
     * them until it rescans). Durations only when timed.
     */
    private List<Map<String, Object>> rows(String table, Long onlyId, boolean timed) {
        Map<Long, ContentValues> added = inserted.containsKey(table) ? inserted.get(table) : new HashMap<>();
        Map<Long, Map<String, Object>> rows = new LinkedHashMap<>();
        List<File> files = new ArrayList<>();
        if (onlyId == null) {
            // One folder on a device; two under Robolectric, whose public folders lie apart from it.
            Set<File> roots = new LinkedHashSet<>(Arrays.asList(Environment.getExternalStorageDirectory(),
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile()));
            for (File root : roots) {
                collect(root, table, files);
            }
        } else if (paths.containsKey(onlyId) && inTable(new File(paths.get(onlyId)), table)) {
            files.add(new File(paths.get(onlyId)));
        }
        for (File file : files) {
            Map<String, Object> row = describe(file, table, timed);
            rows.put((Long) row.get("_id"), row);
        }
        for (Map.Entry<Long, ContentValues> entry : added.entrySet()) {
            if (onlyId != null && !onlyId.equals(entry.getKey())) {
                continue;
            }
            Map<String, Object> row = rows.get(entry.getKey());
            if (row == null) {
                row = new HashMap<>();
                row.put("_id", entry.getKey());
                rows.put(entry.getKey(), row);
            }
            for (String key : entry.getValue().keySet()) {
                row.put(key, entry.getValue().get(key));
            }
        }
        return new ArrayList<>(rows.values());
    }

    /** The table's files under dir, leaving out hidden files and folders, apps' folders and folders marked .nomedia. */
    private static void collect(File dir, String table, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            // Hidden files, and apps' own folders (Android/data, Android/obb), are no device media.
            if (child.getName().startsWith(".") || child.getName().equals("Android") && child.isDirectory()) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, table, found);
            } else if (inTable(child, table)) {
                found.add(child);
            }
        }
    }

    /** A file of the table's kind: images, audio or video by its extension. */
    private static boolean inTable(File file, String table) {
        String mime = MIME_TYPES.get(extension(file));
        return file.isFile() && mime != null && mime.startsWith(table.equals("images") ? "image/" : table + "/");
    }

    private Map<String, Object> describe(File file, String table, boolean timed) {
        Map<String, Object> row = new HashMap<>();
        String name = file.getName();
        File folder = file.getParentFile();
        // Only these columns are filled; a device's rows also carry mime_type, size and dates.
        row.put("_id", idOf(file.getAbsolutePath()));
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        // The file's modification time; a device takes datetaken from EXIF or video metadata when
        // present.
        row.put("datetaken", file.lastModified());
        row.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        row.put("bucket_display_name", folder.getName());
        if (timed && !table.equals("images")) {
            row.put("duration", duration(file));
        }
        if (table.equals("audio")) {
            // Every audio file counts as music; a device's scanner leaves out ringtones, alarms
            // and notifications.
            row.put("is_music", 1);
        }
        return row;
    }

    /** The length in ms of an audio or video file, as the device's scanner reads it, or null. */
    private Long duration(File file) {
        String key = file.getAbsolutePath() + "@" + file.lastModified();
        if (!durations.containsKey(key)) {
            Long ms = null;
            try {
                Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                        "-of", "default=nw=1:nk=1", file.getAbsolutePath()).redirectErrorStream(true).start();
                String out = new String(process.getInputStream().readAllBytes()).trim();
                process.waitFor();
                ms = Math.round(Double.parseDouble(out) * 1000);
            } catch (Exception e) {
                // No ffprobe or not a media file: the row goes without a duration.
            }
            durations.put(key, ms);
        }
        return durations.get(key);
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
    }

    /** A selection of conditions joined by AND (=, !=, LIKE with % and _). */
    private static boolean matches(Map<String, Object> row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        Matcher m = CONDITION.matcher(selection);
        int argIndex = 0;
        int at = 0;
        boolean all = true;
        while (at < selection.length()) {
            m.region(at, selection.length());
            if (!m.lookingAt()) {
                throw new IllegalArgumentException("Selection not supported by the media stand-in: " + selection);
            }
            String operand = m.group(3);
            if (operand.equals("?")) {
                operand = args[argIndex++];
            } else if (operand.startsWith("'")) {
                operand = operand.substring(1, operand.length() - 1).replace("''", "'");
            }
            all &= holds(row.get(m.group(1)), m.group(2).toLowerCase(Locale.ROOT), operand);
            at = m.end();
        }
        return all;
    }

    private static boolean holds(Object value, String operator, String operand) {
        if (value == null) {
            return false;
        }
        if (operator.equals("like")) {
            StringBuilder regex = new StringBuilder();
            for (char c : operand.toCharArray()) {
                regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                    .matcher(value.toString()).matches();
        }
        return (compare(value, operand, false) == 0) == operator.equals("=");
    }

    /** Numbers compare as numbers, anything else as text; null sorts first, as in SQLite. */
    private static int compare(Object a, Object b, boolean noCase) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString()));
        } catch (NumberFormatException e) {
            return noCase ? a.toString().compareToIgnoreCase(b.toString()) : a.toString().compareTo(b.toString());
        }
    }

    /** A sort order of "column [COLLATE NOCASE] [ASC|DESC]" terms separated by commas. */
    private static Comparator<Map<String, Object>> order(String sortOrder) {
        Comparator<Map<String, Object>> order = (a, b) -> 0;
        for (String term : sortOrder.split(",")) {
            Matcher m = ORDER.matcher(term);
            if (!m.matches()) {
                throw new IllegalArgumentException("Sort order not supported by the media stand-in: " + sortOrder);
            }
            final String column = m.group(1);
            final boolean noCase = "nocase".equalsIgnoreCase(m.group(3));
            final boolean descending = m.group(4) != null && m.group(4).trim().equalsIgnoreCase("desc");
            Comparator<Map<String, Object>> byColumn = (a, b) -> compare(a.get(column), b.get(column), noCase);
            order = order.thenComparing(descending ? byColumn.reversed() : byColumn);
        }
        return order;
    }
}
