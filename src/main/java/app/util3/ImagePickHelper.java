/*
 * Lets the user pick or crop images through AndroidImagePicker and hands the resulting file paths
 * to an ImagesCallback. With compressEnabled set, decoded bitmaps collect in the shared bitmaps
 * list and a CompressThread writes each one to a file and registers it in the media store. A
 * Messenger then carries an empty message back to ResultHandler, which checks the counts, calls
 * back and resets the lists. With it cleared, picked paths go to ImageCompressUtils instead, and a
 * cropped bitmap is saved directly. The picker is released after each delivery.
 */
package app.util3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.jalvonex.supercarstore.R;

import java.util.ArrayList;
import java.util.List;

import org.android.tools.Toast.ToastUtils;

/**
 * 从相机拍摄或从图库中选择图片
 */

public class ImagePickHelper {
    private static final String TAG = "x";
    private Activity activity;
    private CompressThread worker;
    private int pickType;
    /**
     * The Handler binds to the Looper of the thread that builds the helper, so the helper must be
     * built on a thread that has one, normally the main thread, for results to arrive there.
     */
    private ResultHandler uiHandler = new ResultHandler();
    private Messenger messenger = new Messenger(uiHandler);
    private boolean compressEnabled = true; // 默认需要压缩
    /**
     * Written by the worker thread and read by ResultHandler; both lists are replaced with fresh
     * ones after each delivery.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public interface ImagesCallback {
        void onSelected(ArrayList<String> files);
    }

    private ImagesCallback callback;

    private AndroidImagePicker picker;

    public ImagePickHelper(Activity activity, int pickType, ImagesCallback callback) {
        new AndroidImagePicker();
        picker = AndroidImagePicker.getInstance();
        this.activity = activity;
        this.pickType = pickType;
        this.callback = callback;
    }

    public ImagePickHelper(Activity activity, int pickType, ImagesCallback callback, boolean compressEnabled) {
        new AndroidImagePicker();
        picker = AndroidImagePicker.getInstance();
        this.activity = activity;
        this.pickType = pickType;
        this.callback = callback;
        this.compressEnabled = compressEnabled;
    }

    public ImagePickHelper(Activity activity, int pickType, int selectLimit, ImagesCallback callback, boolean compressEnabled) {
        new AndroidImagePicker();
        picker = AndroidImagePicker.getInstance();
        // Unlike the other constructors, this one sets how many images the picker allows.
        picker.setSelectLimit(selectLimit);
        this.activity = activity;
        this.pickType = pickType;
        this.callback = callback;
        this.compressEnabled = compressEnabled;
    }

    private void compressAndUpload(List<ImageItem> imageItems) {
        DialogHelper.showProgress(activity);
        ArrayList<String> pathList = new ArrayList<>();
        for (ImageItem item : imageItems) {
            pathList.add(item.path);
        }
        ImageCompressUtils.compressImages(pathList, FileUtils.picTempDir, new ImageCompressUtils.ImageCompressCallback() {

            @Override
            public void onSuccess(ArrayList<String> compressImgPaths) {
                // When the activity is finishing, the callback is skipped and the progress dialog
                // is not dismissed here either.
                if (callback != null && activity != null && !activity.isFinishing()) {
                    DialogHelper.dismissProgress(activity);
                    callback.onSelected(compressImgPaths);
                }
            }

            @Override
            public void onFail(String error) {
                DialogHelper.dismissProgress(activity);
                Toast.makeText(activity, "选择图片失败,请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void recycleBitmap(Bitmap resultBitmap) {
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }
    }

    /**
     * Returns the media store result for a usable bitmap, null with a toast when the bitmap is
     * null or recycled, and an empty string when saving throws. CompressThread treats both null
     * and empty as failure. The temp directory is cleared only after the file is registered.
     */
    private String saveBitmapToFile(Bitmap resultBitmap, int pickType, int quality) {
        String chooseImageUrl;
        String fileName;
        String imageLocalPath;
        String dir;
        try {
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                fileName = System.currentTimeMillis() + ".jpg";
                dir = FileUtils.picTempDir;
                imageLocalPath = BitmapUtils.saveBitmap(dir, fileName, resultBitmap, quality);
                chooseImageUrl = MediaFileUtils.addToMediaStore(activity, pickType, imageLocalPath, fileName);
                FileUtils.clearDirectory(dir);
                return chooseImageUrl;
            } else {
                Toast.makeText(activity, R.string.operationToFailed, Toast.LENGTH_SHORT).show();
                return null;
            }
        } catch (Exception e) {
            return "";
        }
    }

    private void compressBitmaps(List<ImageItem> imageItems, int quality) {
        if (imageItems != null && imageItems.size() > 0) {
            for (ImageItem item : imageItems) {
                String dataToDisplay = item.path;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at a reduced size chosen by ImageCompressUtils, then rotates by the EXIF
                // angle so the bitmap is upright before it is saved.
                options.inSampleSize = ImageCompressUtils.getInSampleSize(dataToDisplay);
                Bitmap bitmap = BitmapFactory.decodeFile(dataToDisplay, options);
                // 图片图片出现角度问题
                int exifDegree = BitmapUtils.getExifRotation(dataToDisplay);
                if (exifDegree > 0) {
                    bitmap = BitmapUtils.rotateBitmap(exifDegree, bitmap);
                }
                bitmaps.add(bitmap);
            }
            // The thread starts only after every item is decoded, so it sees the full list; a null
            // or empty list starts nothing and shows no dialog.
            DialogHelper.showUploadProgress(activity);
            worker = new CompressThread(quality);
            worker.start();
        }
    }

    /**
     * 当最终使用完图片不再使用后，需要释放占用的内存，比如上传，
     * 释放占用的内存，方法onDestroy()
     */
    public void releasePicker() {
        picker.onDestroy();
    }

    public void pickImage() {
        // 1245 takes the crop path, 1247 multiple selection, and any other value single selection.
        if (pickType == 1245) {
            picker.pickAndCrop(activity, true, 120, new AndroidImagePicker.OnImageCropCompleteListener() {
                @Override
                public void onImageCropComplete(Bitmap bmp, float ratio) {
                    if (compressEnabled) {
                        // The cropped bitmap is saved by the worker at quality 100, the same way
                        // picked images are.
                        bitmaps.add(bmp);
                        DialogHelper.showUploadProgress(activity);
                        worker = new CompressThread(100);
                        worker.start();
                    } else {
                        String fileName = System.currentTimeMillis() + ".jpg";
                        String dir = FileUtils.picTempDir;
                        String imageLocalPath = BitmapUtils.saveBitmap(dir, fileName, bmp, 100);
                        ArrayList<String> pathList = new ArrayList<>();
                        pathList.add(imageLocalPath);
                        // This path delivers synchronously inside the crop callback, without a
                        // progress dialog or the worker thread.
                        callback.onSelected(pathList);
                        releasePicker();
                    }
                }
            });
        } else if (pickType == 1247) {
            picker.pickMulti(activity, true, new AndroidImagePicker.OnImagePickCompleteListener() {
                @Override
                public void onImagePickComplete(List<ImageItem> items) {
                    if (compressEnabled) {
                        compressBitmaps(items, 100);
                    } else {
                        if (items != null && items.size() > 0) {
                            compressAndUpload(items);
                            releasePicker();
                        }
                    }
                }
            });
        } else {
            picker.pickSingle(activity, true, new AndroidImagePicker.OnImagePickCompleteListener() {
                @Override
                public void onImagePickComplete(List<ImageItem> items) {
                    if (compressEnabled) {
                        compressBitmaps(items, 100);
                    } else {
                        if (items != null && items.size() > 0) {
                            compressAndUpload(items);
                            releasePicker();
                        }
                    }
                }
            });
        }
    }

    private class CompressThread extends Thread {

        private int quality;

        public CompressThread(int quality) {
            this.quality = quality;
        }

        @Override
        public void run() {
            for (Bitmap bitmap : bitmaps) {
                String imgLocalPath = saveBitmapToFile(bitmap, pickType, quality);
                if (TextUtils.isEmpty(imgLocalPath)) {
                    // Stops at the first failed save, leaving fewer paths than bitmaps, which
                    // ResultHandler reports as a failed upload.
                    break;
                }
                recycleBitmap(bitmap);
                selectedPaths.add(imgLocalPath);
            }
            // The message carries no data; the results travel through the shared lists.
            Message msg = Message.obtain();
            try {
                messenger.send(msg);
            } catch (RemoteException e) {
                Logger.debug(TAG, "@@..scs.... exception = " + e.getMessage());
            }
        }
    }

    private class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            DialogHelper.dismissProgress(activity);
            // Example: three bitmaps with the second failing to save leave one path, 1 != 3, so a
            // toast is shown and the callback is not called.
            if (bitmaps != null && selectedPaths != null && bitmaps.size() != selectedPaths.size()) {
                ToastUtils.showSampleToast(activity, "图片上传失败，请重新上传");
            } else {
                if (callback != null) {
                    callback.onSelected(selectedPaths);
                }
            }
            // The lists are replaced rather than cleared, so the next pick starts empty.
            bitmaps = new ArrayList<Bitmap>();
            selectedPaths = new ArrayList<>();
            releasePicker();
        }
    }
}
