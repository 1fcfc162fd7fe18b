/*
 * Small replacement for GalleryPhoto of the photoutil library, which no registry serves. It turns
 * the Uri of an image picked in the gallery into the image's file path: a file Uri gives its path,
 * a content Uri the MediaStore DATA column that the ContentResolver returns for it. Only the
 * members the app calls are here.
 */
package com.kosalgeek.android.photoutil;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class GalleryPhoto {

    private final Context context;
    private Uri photoUri;

    public GalleryPhoto(Context context) {
        this.context = context;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public String getPath() {
        if (ContentResolver.SCHEME_FILE.equals(photoUri.getScheme())) {
            return photoUri.getPath();
        }
        String[] columna = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(photoUri, columna, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return null;
    }
}
