/*
 * Image helpers: loading a Drawable asynchronously with Glide, rendering a Drawable into a Bitmap,
 * and saving a BitmapDrawable as a JPEG under DCIM/SCS or a given directory. They also configure
 * Universal Image Loader and recognise URLs. The methods are static and independent, except
 * saveDrawable, which delegates to saveDrawableTo with imageSavePath.
 */
package app.util3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.jalvonex.supercarstore.model.base.CommonCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils
{

    public static final String imageSavePath = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "SCS";

    public static void loadDrawable(String drawableUrl, Context mContext, final CommonCallback<Drawable> commonCallback){
        Glide.with(mContext).load(drawableUrl).into(new SimpleTarget<Drawable>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // A failed load calls back with null, so callers must handle a null Drawable.
                if(commonCallback != null) {
                    commonCallback.onCall(null);
                }
            }
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if(commonCallback != null) {
                    commonCallback.onCall(resource);
                }
            }
        });
    }

    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        // Needs positive intrinsic sizes; drawables that report -1, such as plain colour
        // drawables, make createBitmap throw.
        int h = drawable.getIntrinsicHeight();

        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the bitmap, or the drawable draws at whatever bounds it already
        // had.
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 把Drawable对象保存到默认的位置。
     * 默认位置:SdCard/DCIM/SCS
     * @param drawable Drawable对象
     * @param fileName 保存的文件名
     */
    public static File saveDrawable(Drawable drawable,String fileName)
    {
        return saveDrawableTo(drawable,fileName,imageSavePath);
    }

    public static File saveDrawableTo(Drawable drawable,String fileName,String directory)
    {
        // Missing directories are created; an existing file with the same name is overwritten by
        // the output stream.
        File file = new File(directory);
        if (!file.exists())
            file.mkdirs();
        String tmpFilePath = file.getPath() + File.separator + fileName;
        File sdcardTempFile = new File(tmpFilePath);
        FileOutputStream fos = null;
        try
        {
            sdcardTempFile.createNewFile();
            fos = new FileOutputStream(sdcardTempFile);
            // Only a BitmapDrawable works here; any other type throws ClassCastException, which
            // the catch turns into a null return after deleting the partial file.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Writes JPEG at quality 100; a false return from compress is turned into an exception
            // so it takes the same cleanup path.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos))
                throw new IOException("compress failed");
            fos.flush();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            sdcardTempFile.delete();
            return null;
        }
        finally
        {
            // The stream is closed on success and on failure alike; a close error is only logged.
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return sdcardTempFile;
    }

    public static void initImageLoader(Context context) {
        try {
            // Uses three loader threads, keeps one decoded size per image in memory, names cache
            // files by MD5 and bounds the memory cache at 5000000 bytes with first-in-first-out
            // eviction.
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .threadPoolSize(3)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .memoryCache(new FIFOLimitedMemoryCache(5000000))
                    .build();
            ImageLoader.getInstance().init(configuration);
        }
        catch (Exception e) {
            // Init failures are logged and swallowed, leaving the loader uninitialised.
            e.printStackTrace();
        }
    }
    public static boolean isUrl(String url){
        if(!TextUtils.isEmpty(url)){
            return url.contains("://");
        }
        return false;
    }
}
