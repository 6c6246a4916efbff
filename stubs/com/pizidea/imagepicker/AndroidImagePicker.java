/*
 * Stand-in for the pizidea image picker (com.pizidea.imagepicker.AndroidImagePicker; not served
 * here). There is no gallery or camera on this machine, so the pictures come from a folder of it:
 * the system property "imagepicker.dir", else the device's public Pictures folder. Its image files
 * (jpg, jpeg, png, gif, webp, bmp), in name order, are what the user picks: pickSingle hands back
 * the first, pickMulti the first ones up to the select limit, pickAndCrop the first cut to a
 * centred square of the given size. An empty folder is a user who cancels: no callback. Results
 * arrive on the main thread after the call returns, as from the picker's screen.
 */
package com.pizidea.imagepicker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.pizidea.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndroidImagePicker {

    /** The setting that names the folder the pictures are picked from. */
    public static final String DIR_PROPERTY = "imagepicker.dir";

    private static AndroidImagePicker instance;

    private int selectLimit = 9;
    private Handler mainHandler;

    public interface OnImagePickCompleteListener {
        void onImagePickComplete(List<ImageItem> items);
    }

    public interface OnImageCropCompleteListener {
        void onImageCropComplete(Bitmap bmp, float ratio);
    }

    public AndroidImagePicker() {
    }

    public static synchronized AndroidImagePicker getInstance() {
        if (instance == null) {
            instance = new AndroidImagePicker();
        }
        return instance;
    }

    public void setSelectLimit(int limit) {
        selectLimit = limit;
    }

    /** Drops what the picker still holds: the next pick starts from the default limit. */
    public void onDestroy() {
        selectLimit = 9;
        main().removeCallbacksAndMessages(null);
    }

    /** A handler of the current main looper (the picker outlives an application's looper in tests). */
    private Handler main() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    static File folder() {
        String dir = System.getProperty(DIR_PROPERTY);
        return dir != null && dir.length() > 0 ? new File(dir)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /** The folder's image files in name order, at most limit of them. */
    static List<ImageItem> images(int limit) {
        List<ImageItem> items = new ArrayList<ImageItem>();
        File[] files = folder().listFiles();
        if (files == null) return items;
        Arrays.sort(files);
        for (File f : files) {
            if (items.size() >= limit) break;
            String name = f.getName().toLowerCase();
            if (f.isFile() && name.matches(".*\\.(jpg|jpeg|png|gif|webp|bmp)")) {
                items.add(new ImageItem(f.getAbsolutePath()));
            }
        }
        return items;
    }

    public void pickSingle(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
        deliver(images(1), listener);
    }

    public void pickMulti(Activity activity, boolean showCamera, OnImagePickCompleteListener listener) {
        deliver(images(Math.max(1, selectLimit)), listener);
    }

    private void deliver(final List<ImageItem> items, final OnImagePickCompleteListener listener) {
        if (items.isEmpty() || listener == null) return;
        main().post(new Runnable() {
            @Override
            public void run() {
                listener.onImagePickComplete(items);
            }
        });
    }

    /** The first picture, cut to its centred square and scaled to cropSize px; ratio = cropSize / side. */
    public void pickAndCrop(Activity activity, boolean showCamera, final int cropSize, final OnImageCropCompleteListener listener) {
        List<ImageItem> items = images(1);
        if (items.isEmpty() || listener == null) return;
        Bitmap picture = BitmapFactory.decodeFile(items.get(0).path);
        if (picture == null) return;
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
        final Bitmap cropped = Bitmap.createScaledBitmap(square, cropSize, cropSize, true);
        final float ratio = side == 0 ? 1f : (float) cropSize / side;
        main().post(new Runnable() {
            @Override
            public void run() {
                listener.onImageCropComplete(cropped, ratio);
            }
        });
    }
}
