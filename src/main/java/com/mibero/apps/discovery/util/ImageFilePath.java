package com.mibero.apps.discovery.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Reads what a picked attachment is (its file extension) and where its bytes are (a local path),
 * and tells pictures and documents apart by extension.
 */
public final class ImageFilePath {

    private static final String TAG = ImageFilePath.class.getSimpleName();
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> DOC_EXTENSIONS = Arrays.asList("pdf", "doc", "docx");

    private ImageFilePath() {
    }

    /**
     * @return true if the extension (without the dot, any case) is a picture's: jpg, jpeg, png,
     * gif, bmp or webp; false for null
     */
    public static boolean isImageValid(String extension) {
        return extension != null && IMAGE_EXTENSIONS.contains(extension.toLowerCase(Locale.US));
    }

    /**
     * @return true if the extension (without the dot, any case) is a document's: pdf, doc or
     * docx; false for null
     */
    public static boolean isDocValid(String extension) {
        return extension != null && DOC_EXTENSIONS.contains(extension.toLowerCase(Locale.US));
    }

    /**
     * @return the lower-case file extension of the picked item, without the dot (e.g. "jpg",
     * "pdf"): from its MIME type, else from its name; null if neither tells
     */
    public static String getFileExtension(Context context, Uri uri) {
        String extension = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String type = context.getContentResolver().getType(uri);
            if (type != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            }
        }
        if (extension == null) {
            String name = displayName(context, uri);
            int dot = name != null ? name.lastIndexOf('.') : -1;
            extension = dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
        }
        return extension != null ? extension.toLowerCase(Locale.US) : null;
    }

    /**
     * @return the absolute path of a local file holding the picked item: the file itself for a
     * file uri or a media item with a path, otherwise a copy in the app's cache; null if it
     * cannot be read
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String data = column(context, uri, MediaStore.MediaColumns.DATA);
        if (data != null && new File(data).canRead()) {
            return data;
        }
        String name = displayName(context, uri);
        File copy = new File(context.getCacheDir(), System.currentTimeMillis() + "_"
                + (name != null ? name.replaceAll("[^A-Za-z0-9_.-]", "_") : "attachment"));
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            return copy.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Cannot read " + uri, e);
            return null;
        }
    }

    /** @return the item's file name: the provider's display name, else the uri's last segment */
    private static String displayName(Context context, Uri uri) {
        String name = ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                ? column(context, uri, OpenableColumns.DISPLAY_NAME) : null;
        return name != null ? name : uri.getLastPathSegment();
    }

    /** @return the text of one column of the item, or null */
    private static String column(Context context, Uri uri, String column) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            // the provider has no such column
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
