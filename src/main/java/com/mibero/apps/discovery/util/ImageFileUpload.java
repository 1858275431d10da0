package com.mibero.apps.discovery.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.File;
import java.util.List;

/**
 * Posts form fields and pictures to a portal upload url as one multipart request, off the UI
 * thread, behind a progress dialog. Every pair is a text part; the last pair's value names the
 * file part (e.g. "notesFile[]") that each picture goes under. When done it reports a failure and
 * opens the main screen.
 */
public class ImageFileUpload extends AsyncTask<Void, Void, String> {

    protected final Activity activity;
    protected final List<String> paths;
    private final List<NameValuePair> params;
    private final List<Bitmap> bitmaps;
    private final String url;
    /** Whether the main screen opens when the upload is done. */
    protected boolean reloadFlag = true;
    private ProgressDialog progressDialog;

    /**
     * @param bitmaps the pictures, in the order of paths; where it is null or has no picture for
     *                a path, the picture is read from that path
     * @param paths   the pictures' file paths (or names); each is sent under its file name
     */
    public ImageFileUpload(Activity activity, List<NameValuePair> params, List<Bitmap> bitmaps,
                           List<String> paths, String url) {
        this.activity = activity;
        this.params = params;
        this.bitmaps = bitmaps;
        this.paths = paths;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.uploading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... voids) {
        MultipartEntity entity = Upload_File.formEntity(params);
        String fileField = Upload_File.fileField(params);
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                addFile(entity, fileField, i);
            }
        }
        return new Upload_File(activity).NotesUpload(entity, url);
    }

    /** Adds the picture of paths[index] under the file part's name. */
    protected void addFile(MultipartEntity entity, String fileField, int index) {
        String path = paths.get(index);
        Bitmap bitmap = bitmaps != null && index < bitmaps.size() ? bitmaps.get(index) : null;
        if (bitmap == null) {
            bitmap = ImageCompression.scaleBitmap(BitmapFactory.decodeFile(path));
        }
        if (bitmap != null) {
            entity.addPart(fileField, Upload_File.pictureBody(bitmap, new File(path).getName()));
        }
    }

    @Override
    protected void onPostExecute(String reply) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (!Util.isResponseValidJSON(reply)) {
            Toast.makeText(activity.getApplicationContext(), R.string.upload_failed, Toast.LENGTH_LONG).show();
        }
        if (reloadFlag) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
    }
}
