package com.mibero.apps.discovery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.network.ServiceHandler;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

/**
 * Sends attachments to the portal as multipart form posts, over HttpURLConnection so that they
 * carry the login session and follow the proxy setting. The calls block: run them off the UI
 * thread.
 */
public class Upload_File {

    private static final String TAG = Upload_File.class.getSimpleName();
    private static final int TIMEOUT = 60000;
    private static final ContentType TEXT = ContentType.create("text/plain", Charset.forName("UTF-8"));

    private final Context context;

    public Upload_File(Context context) {
        this.context = context;
    }

    /**
     * Posts the picture with the form fields to {@link Config#UPLOAD_FILE}. Every pair is a text
     * part; the last pair's value names the file part (e.g. "alertFile").
     *
     * @param fileName the name the picture is sent under, e.g. "&lt;uuid&gt;.jpg"
     * @return the portal's reply (for a notice {"id":..}), "" on failure
     */
    public String uploadFileToServer(String fileName, Bitmap bitmap, List<NameValuePair> params) {
        MultipartEntity entity = formEntity(params);
        entity.addPart(fileField(params), pictureBody(bitmap, fileName));
        return NotesUpload(entity, Config.UPLOAD_FILE);
    }

    /**
     * Posts the document at the path with the form fields to {@link Config#UPLOAD_FILE}, as
     * {@link #uploadFileToServer} does.
     *
     * @return the portal's reply, "" on failure
     */
    public String uploadPdf(String path, List<NameValuePair> params) {
        if (path == null || !new File(path).canRead()) {
            Log.e(TAG, "Cannot read " + path);
            return "";
        }
        MultipartEntity entity = formEntity(params);
        entity.addPart(fileField(params), new FileBody(new File(path)));
        return NotesUpload(entity, Config.UPLOAD_FILE);
    }

    /**
     * Posts a ready multipart entity to the url.
     *
     * @return the reply body, "" on any failure or a non-2xx status
     */
    public String NotesUpload(MultipartEntity entity, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            long length = entity.getContentLength();
            if (length >= 0) {
                connection.setFixedLengthStreamingMode(length);
            } else {
                connection.setChunkedStreamingMode(0);
            }
            OutputStream out = connection.getOutputStream();
            try {
                entity.writeTo(out);
            } finally {
                out.close();
            }
            return ServiceHandler.readReply(connection);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Upload to " + url + " failed", e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** @return an entity holding every pair as a UTF-8 text part */
    static MultipartEntity formEntity(List<NameValuePair> params) {
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        for (NameValuePair pair : params) {
            entity.addPart(pair.getName(), new StringBody(pair.getValue() != null ? pair.getValue() : "", TEXT));
        }
        return entity;
    }

    /** @return the name of the file part: the last pair's value */
    static String fileField(List<NameValuePair> params) {
        return params.get(params.size() - 1).getValue();
    }

    /** @return a file part of the picture under the name: PNG when the name ends in .png, else JPEG */
    static ByteArrayBody pictureBody(Bitmap bitmap, String fileName) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        boolean png = fileName != null && fileName.toLowerCase(Locale.US).endsWith(".png");
        bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, bytes);
        return new ByteArrayBody(bytes.toByteArray(),
                ContentType.create(png ? "image/png" : "image/jpeg"), fileName);
    }
}
