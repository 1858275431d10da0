package com.mibero.apps.discovery.util;

import android.app.Activity;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.util.List;

/**
 * Posts form fields and documents to a portal upload url as one multipart request, as
 * {@link ImageFileUpload} does with pictures: each readable file at the paths goes as it is
 * under the file part named by the last pair's value. Opens the main screen when done only if
 * the reload flag is set.
 */
public class NotesDocumentUpload extends ImageFileUpload {

    public NotesDocumentUpload(Activity activity, List<NameValuePair> params, List<String> paths, String url) {
        super(activity, params, null, paths, url);
        reloadFlag = false;
    }

    /** @param reloadFlag true to open the main screen when the upload is done */
    public void setReloadFlag(boolean reloadFlag) {
        this.reloadFlag = reloadFlag;
    }

    @Override
    protected void addFile(MultipartEntity entity, String fileField, int index) {
        File file = new File(paths.get(index));
        if (file.canRead()) {
            entity.addPart(fileField, new FileBody(file));
        }
    }
}
