/*
 * Holds one file for a multipart form upload, either as a File on disk or as an in-memory byte
 * array, together with a form field name and a MIME type. getPart turns it into an OkHttp
 * multipart part. Each constructor fills only one of the two sources, and a null MIME type keeps
 * the octet-stream default.
 */
package com.pellatec.utils.rest.bean;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileParam {

    private String paramName;
    private File file;
    private String fileName;
    private String mimeType = "application/octet-stream";
    private byte[] byteArray;

    public FileParam(String paramName, File file, String mimeType) {
        this.paramName = paramName;
        this.file = file;
        if (mimeType != null) {
            this.mimeType = mimeType;
        }
    }

    public FileParam(String paramName, byte[] byteArray, String fileName, String mimeType) {
        this.paramName = paramName;
        this.fileName = fileName;
        this.byteArray = byteArray;
        if (mimeType != null) {
            this.mimeType = mimeType;
        }
    }

    public String getParamName() {
        return paramName;
    }

    public String getFileName() {
        // A File's own name wins over the fileName field, so the field is used only for byte-array
        // params.
        return file == null ? fileName : file.getName();
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public File getFile() {
        return file;
    }

    public MultipartBody.Part getPart() {
        RequestBody body;
        // The byte array is checked before the file, so it is the one sent if both are set; with
        // neither set, null is returned instead of a part.
        if (byteArray != null) {
            body = RequestBody.create(MediaType.parse(mimeType), byteArray);
        } else if (file != null) {
            body = RequestBody.create(MediaType.parse(mimeType), file);
        } else {
            return null;
        }
        String aFileName = getFileName();
        // If neither source gives a name, the field name is used, e.g. paramName "avatar" with a
        // null fileName sends filename "avatar".
        if(aFileName == null) {
            aFileName = paramName;
        }

        return MultipartBody.Part.createFormData(paramName, aFileName, body);
    }
}
