/*
 * Full-screen pager for the pictures passed in the "allPic" extra, which may mix local file paths
 * and network URLs; it opens at the "selection" extra. If the list is missing or empty, initData
 * shows a toast and finishes. If any entry is a URL, the URLs are first sent to
 * OssSourcePictureUrlTask, and the addresses it returns replace the URL entries in order before
 * the pager is built. Otherwise the pager is built at once. Each page is a PageFragment that loads
 * its path into a ZoomImageView and puts each remote drawable into a static cache keyed by path.
 * The save button reads that cache, or copies a local file, then registers the result with the
 * media store.
 */
package com.jalvonex.supercarstore.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.glide.ImageLoadingListener;
import com.jalvonex.supercarstore.model.OssUrlRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ZoomImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.task2.OssSourcePictureUrlTask;

import app.util3.FileUtils;
import app.util3.ImageUtils;
import app.util3.ListUtils;

/**
 * 查看大图
 */
public class ShowMultiBigImageActivity extends BaseFragAct implements View.OnClickListener {
    private static final String TAG = ShowMultiBigImageActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this screen. Entries are added only when a
     * remote load completes, removed when that page's fragment is destroyed, and cleared entirely
     * in onDestroy. Keys are paths after URL substitution.
     */
    private static HashMap<String, Drawable> bitmapCache = new HashMap<>();
    private ViewPager viewPager = null;
    private Activity activity;
    private ImageView closeButton;
    private ImageView saveButton;
    private TextView pageIndicator;
    /**
     * The list taken straight from the intent. uploadPictures overwrites URL entries in place, and
     * the adapter, the indicator and saveCurrentImage all read it live.
     */
    private ArrayList<String> picturePaths;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class runs with it in place.
        setContentView(R.layout.show_multi_big_image_layout);
        super.onCreate(savedInstanceState);
        activity = this;
        // Order matters: views must be found before listeners are bound, and before initData can
        // build the pager synchronously.
        initView();
        bindClickListeners();
        initData();
    }

    private void initData() {
        picturePaths = activity.getIntent().getStringArrayListExtra("allPic");
        //过滤出网络图片
        ArrayList<String> urls = new ArrayList<>();
        if (picturePaths != null) {
            for (String url : picturePaths) {
                if (ImageUtils.isUrl(url)) {
                    urls.add(url);
                }
            }
        }
        // Emptiness is checked on the whole list, not on urls, so a list of only local paths opens
        // straight into the pager without a network call.
        if (ListUtils.isEmpty(picturePaths)) {
            Toast.makeText(activity, "无法查看大图", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (!ListUtils.isEmpty(urls)) {
                //网络图片需先获取访问地址
                uploadPictures(urls);
            } else {
                //没有网络图片
                initViewPager();
            }
        }
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.show_multi_big_image_layout_viewpager);
        closeButton = (ImageView) findViewById(R.id.close);
        pageIndicator = (TextView) findViewById(R.id.current_page_indicator);
        saveButton = (ImageView) findViewById(R.id.save);
    }

    /**
     * Also reveals the save button, so the save action becomes visible only once a pager exists.
     */
    private void initViewPager() {
        if (picturePaths != null && picturePaths.size() > 0) {
            saveButton.setVisibility(View.VISIBLE);
            viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
            // An out-of-range selection leaves the pager on page 0 and the indicator unset until
            // the first page change. For 3 pictures and a selection of 1, the indicator reads
            // "2/3" and the pager jumps to the second page without animation.
            int selection = activity.getIntent().getIntExtra("selection", 0);
            if (selection >= 0 && selection < picturePaths.size()) {
                pageIndicator.setText(((selection + 1) + "/" + picturePaths.size()));
                viewPager.setCurrentItem(selection, false);
            }
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Positions are zero-based, so 1 is added for display.
                    pageIndicator.setText(((position + 1) + "/" + picturePaths.size()));
                }
            });
        }
    }

    /**
     * A network picture can be saved only after its page has finished loading into bitmapCache;
     * otherwise the user is asked to wait. A local picture is copied into imageSavePath. Here
     * copyFile returning 0 is treated as success.
     */
    private void saveCurrentImage() {
        int position = viewPager.getCurrentItem();
        if (position >= 0 && position < picturePaths.size()) {
            String currentPath = picturePaths.get(position);
            if (ImageUtils.isUrl(currentPath)) {
                //网络图片从缓存中取出后保存
                if (bitmapCache.containsKey(currentPath)) {
                    Drawable drawable = bitmapCache.get(currentPath);
                    File saveFile = ImageUtils.saveDrawable(drawable, System.currentTimeMillis() + ".jpg");
                    if (saveFile != null) {
                        insertIntoGallery(saveFile);
                        Toast.makeText(activity, "保存图片成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //提示用户等图片加载完成后再进行保存操作
                    Toast.makeText(activity, "请等待图片加载完成", Toast.LENGTH_SHORT).show();
                }
            } else {
                //本地图片，直接复制到保存目录
                new File(ImageUtils.imageSavePath).mkdirs(); // the save folder, as saveDrawable makes it for a network picture
                // The name is the current time in milliseconds, so two saves in the same
                // millisecond would target the same name.
                String newPath = ImageUtils.imageSavePath + File.separator + System.currentTimeMillis() + ".jpg";
                if (FileUtils.copyFile(currentPath, newPath) == 0) {
                    insertIntoGallery(new File(newPath));
                    Toast.makeText(activity, "保存图片成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void finishPage() {
        finish();
    }

    /**
     * Decodes the saved file into a bitmap and inserts it into MediaStore under the file's name,
     * then broadcasts a media scan of the file itself so the gallery indexes it.
     */
    private void insertIntoGallery(File saveFile) {
        MediaStore.Images.Media.insertImage(this.getContentResolver(), BitmapFactory.decodeFile(saveFile.getAbsolutePath()), saveFile.getName(), null);

        // 最后通知图库更新

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(saveFile);

        intent.setData(uri);

        this.sendBroadcast(intent);
    }

    /**
     * 获取网络图片的OSS地址
     */
    private void uploadPictures(ArrayList<String> list) {
        // The bucket is chosen from the first URL alone, and all URLs in the request share it. The
        // caller only passes a non-empty list, so get(0) has an element.
        OssUrlRequest request = new OssUrlRequest();
        request.pictureUrls = list;
        //配置图片的存储桶
        if (!TextUtils.isEmpty(list.get(0)) && list.get(0).contains("store-asset.jalvonex.com")) {
            request.bucket = "jalvonex-store-goods";
        } else {
            request.bucket = "scs-pic";
        }
        OssSourcePictureUrlTask task = new OssSourcePictureUrlTask(activity,
                new TaskListener<ResponseResult<ArrayList<String>>>() {
                    @Override
                    public void onPostExecute(ResponseResult<ArrayList<String>> result) {
                        // Returned addresses fill URL slots in list order, consumed from the
                        // front. Local paths are kept as they are. If fewer addresses come back,
                        // the remaining URLs keep their original value. The pager is built only on
                        // success; after a failure, a toast is shown and no pager is built.
                        dismissProgressDialog();
                        String emsg = activity.getString(R.string.loadDataError);
                        boolean success = false;
                        if (result != null) {
                            emsg = result.msg;
                            if (result.success) {
                                success = true;
                                //返回的地址不为空
                                if (result.resultObject != null && result.resultObject.size() > 0) {
                                    // Example: [local A, url B, url C] with the result [b', c']
                                    // becomes [A, b', c']. A is skipped, B takes b', and C takes
                                    // c'.
                                    for (int i = 0; i < picturePaths.size(); i++) {
                                        if (ImageUtils.isUrl(picturePaths.get(i))) {
                                            if (result.resultObject.size() > 0) {
                                                picturePaths.set(i, result.resultObject.get(0));
                                                result.resultObject.remove(0);
                                            }
                                        }
                                    }
                                }
                                /**
                                 * 刷新adapter
                                 */
                                initViewPager();
                            }
                        }

                        if (!success) {
                            Toast.makeText(activity, emsg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onPreExecute() {
                        showProgressDialog();
                    }

                    @Override
                    public void onProgressUpdate(String... params) {
                    }
                });
        task.setRequest(request);
        task.execute();
    }

    /**
     * When the storage permission is already granted, the image is saved immediately. Otherwise
     * Acp asks for it, saves once it is granted, and shows permissionNotify2 if it is denied.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(ShowMultiBigImageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //缺少权限，进行权限申请
            Acp.getInstance(activity).request(new AcpOptions.Builder()
                            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .build(),
                    new AcpListener() {
                        @Override
                        public void onGranted() {
                            saveCurrentImage();
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            Toast.makeText(activity, activity.getResources().getString(R.string.permissionNotify2), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            //拥有权限直接进行存储操作
            saveCurrentImage();
        }

    }

    /**
     * Each page gets a new PageFragment whose path travels in its arguments under "key_image". The
     * count is read live from picturePaths.
     */
    class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return picturePaths.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The host is held only weakly. When the system recreates a fragment, it uses the
            // no-argument constructor, which leaves hostRef null, and onStart then falls back to
            // getActivity().
            PageFragment fragment = new PageFragment(ShowMultiBigImageActivity.this);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key_image", picturePaths.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

    }

    /**
     * Views are looked up and the image loaded in onStart, not in onCreateView, so each start of
     * the page triggers a new load.
     */
    @SuppressLint("ValidFragment")
    public static class PageFragment extends Fragment {
        private String imageKey;
        private LinearLayout container;
        private ZoomImageView imageView;
        private View rootView;
        private WeakReference<ShowMultiBigImageActivity> hostRef;
        private ShowMultiBigImageActivity host;

        public PageFragment() {
        }

        public PageFragment(ShowMultiBigImageActivity activity) {
            this.hostRef = new WeakReference<>(activity);
        }

        private void loadImage() {
            imageKey = (String) getArguments().getSerializable("key_image");
            container = (LinearLayout) rootView.findViewById(R.id.ll_pb);
            imageView = (ZoomImageView) rootView.findViewById(R.id.image);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the picture closes the whole viewer.
                    getHostActivity().finish();
                }
            });
            imageView.setPlaceholder(R.drawable.empty_photo);
            // Local paths load directly, with the progress container hidden. URLs go through
            // loadUrlInFragment, which also receives this fragment.
            if (!ImageUtils.isUrl(imageKey)) {
                container.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                //本地图片
                imageView.loadLocalImage(imageKey);
            } else {
                //网络图片，加载数据
                imageView.loadUrlInFragment(imageKey, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted() {
                        container.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed() {
                        container.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        Toast.makeText(getHostActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    }

                    // The completed drawable is cached under imageKey so saveCurrentImage can
                    // write it without reloading.
                    @Override
                    public void onLoadingComplete(Drawable drawable) {
                        container.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                        //将图片缓存保存起来
                        bitmapCache.put(imageKey, drawable);
                    }
                }, this);
            }

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflated with a null root, so the item's root layout attributes are not applied
            // here.
            rootView = inflater.inflate(R.layout.show_multi_big_image_recycle_item, null);
            return rootView;
        }

        /**
         * Only this page's cache entry is removed, so once the pager destroys a page's fragment,
         * that picture must load again before it can be saved.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            //将相关缓存清空
            bitmapCache.remove(imageKey);
        }

        @Override
        public void onStart() {
            super.onStart();
            // Prefers the weakly held host and falls back to getActivity(). If neither is
            // available, nothing is loaded.
            host = hostRef != null ? hostRef.get() : (ShowMultiBigImageActivity) getActivity();
            if (host == null) {
                return;
            }
            loadImage();
        }

        private ShowMultiBigImageActivity getHostActivity() {
            return host;
        }
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.save:
                // From API 23 onward, storage permission is granted at runtime and must be checked
                // first. On older versions it is granted at install, so the image is saved
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    //如果是6.0以上先进行权限判断
                    checkStoragePermission();
                } else {
                    saveCurrentImage();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the whole static map, including entries that other live instances may still rely
        // on.
        bitmapCache.clear();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishPage();
                break;
        }
        // Every key, back included, returns false, so no key event is reported as consumed.
        return false;
    }
}
