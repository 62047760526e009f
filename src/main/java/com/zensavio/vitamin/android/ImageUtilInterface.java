/*
 * Copies an image from app storage into the public Pictures directory and makes it visible to the
 * gallery, returning the new Uri as a string or an empty string on any failure.
 * saveToExternalStorage picks a path by API level, saveImageToExternalDirectory builds the
 * destination with the source's last path segment as its name, and one of two copyFile overloads
 * moves the bytes. From API 24 files are addressed through the FileProvider whose authority is the
 * package name; below it, plain file paths are used.
 */
package com.zensavio.vitamin.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.cpp.AppActivity;

public class ImageUtilInterface {
    static final String TAG = "ImageUtilInterface";

    public static String saveToExternalStorage(String imagePath) {
        // From API 29 no scan broadcast is sent; copyFile's MediaStore insert is the only
        // registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!imagePath.equals("")) {
                try {
                    Context context = (Context) AppActivity.getActivity();
                    File imageFile = new File(imagePath);
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), imageFile);
                    // A failed copy returns null, whose toString throws inside the try, so the
                    // method returns the empty string.
                    return saveImageToExternalDirectory(uri).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!imagePath.equals("")) {
                try {
                    Context context = (Context) AppActivity.getActivity();
                    File imageFile = new File(imagePath);
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), imageFile);
                    uri = saveImageToExternalDirectory(uri);
                    //メディア情報をセット
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    // The read grant lets the media scanner open the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ((Activity) AppActivity.getActivity()).sendBroadcast(intent);

                    return uri.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
        } else {
            if (!imagePath.equals("")) {
                try {
                    // Below API 24 the path is parsed as a Uri so its path and last segment feed
                    // the file-based copy.
                    Uri uri = Uri.parse(imagePath);
                    uri = saveImageToExternalDirectory(uri);

                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    ((Activity) AppActivity.getActivity()).sendBroadcast(intent);

                    return uri.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
            }
        }
        // Reached when imagePath is empty, on every API level.
        return "";
    }

    /**
     * 画像を外部ギャラリーに保存する
     */
    private static Uri saveImageToExternalDirectory(Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = (Context) AppActivity.getActivity();
            File defPicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // Keeps the source's file name, e.g. photo3.jpg becomes Pictures/photo3.jpg,
            // overwriting an earlier copy of the same name.
            File defPicFile = new File(String.format("%s/%s", defPicDir.getPath(), getFilename(uri)));
            // getUriForFile runs outside the try, so a destination the provider cannot map throws
            // to the caller, which returns an empty string.
            Uri saveUri = FileProvider.getUriForFile(context, context.getPackageName(), defPicFile);

            try {

                // The result of mkdirs is not checked; a missing directory shows up as a failed
                // copy.
                defPicDir.mkdirs();
                copyFile(uri, saveUri, defPicDir.getPath(), getFilename(uri));
            } catch(Exception e) {
                // Any copy failure maps to null, which the caller turns into an empty string.
                return null;
            }
            return saveUri;
        }
        else {
            File defPicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File defPicFile = new File(defPicDir, getFilename(uri));
            File picFile = new File(uri.getPath());

            try {

                defPicDir.mkdirs();
                copyFile(picFile, defPicFile);
            } catch(Exception e) {
                return null;
            }
            // Returns a file Uri, which the scan broadcast below API 24 takes as is.
            return Uri.fromFile(defPicFile);
        }
    }

    private static void copyFile(File in, File out) throws Exception {
        FileInputStream fis  = new FileInputStream(in);
        FileOutputStream fos = new FileOutputStream(out);
        // Copies in 1 KB chunks until read returns -1 at end of file.
        byte[] buf = new byte[1024];
        int len;

        while ((len = fis.read(buf)) > 0) {
            fos.write(buf, 0, len);
        }

        fos.flush();
        // sync forces the copy to disk before the gallery is asked to scan it.
        fos.getFD().sync();
        fis.close();
        fos.close();
    }
    /**
     * Copies the bytes, then registers the copy in MediaStore. A failed copy is thrown to the
     * caller, which then returns null. A failed registration is only printed, as the copy is
     * already saved, so the caller still returns saveUri.
     */
    private static void copyFile(Uri sourceuri, Uri desturi, String destdir, String filename) throws Exception {
        Context context = (Context) AppActivity.getActivity();
        InputStream inputStream = context.getContentResolver().openInputStream(sourceuri);
        boolean copied = false;

        try {
            OutputStream outputStream = context.getContentResolver().openOutputStream(desturi);
            byte[] buf = new byte[1024];
            int len;

            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }

            inputStream.close();
            outputStream.close();
            copied = true;


            //メディアライブラリに登録
            String path = String.format("%s/%s", destdir, filename);
            Uri contentUri;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            } else {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }

            ContentValues contentValues = new ContentValues();
            ContentResolver contentResolver = context.getContentResolver();

            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.ImageColumns.TITLE, filename);
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
            contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            contentValues.put(MediaStore.MediaColumns.DATA, path);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From API 30 the row is inserted as pending and released after the insert, so the
                // gallery does not list it half-registered.
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
            }

            Uri item = contentResolver.insert(contentUri, contentValues);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                contentValues.clear();

                // IS_PENDING 状態の保存をクリア
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
                contentResolver.update(item, contentValues, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!copied) {
                throw e;
            }
        }
    }

    private static String getFilename(Uri uri) {
        // For both FileProvider and file Uris the last segment is the file name, e.g. photo3.jpg.
        return uri.getLastPathSegment();
    }

}
