/*
 * Shows a swipeable gallery of pictures handed in through the launching Intent, and allows a
 * picture's full-size original only within a count of views worked out from the upload-type
 * result. onCreate binds the views and wires the clicks, then initData reads the picture list,
 * start index, upload-type result and picture type. onUploadTypeLoaded then derives freeCount and
 * builds the pager. Each page is a BigImageFragment that reads the activity's freeCount and
 * uploadTypeResult to decide whether to fetch its original or to offer a purchase dialog. A
 * purchase event from the event bus re-queries the upload type and installs a fresh adapter, so
 * pages pick up the new limit; the toolbar action saves the current picture to the gallery.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.BaseProgressFragment;
import com.jalvonex.supercarstore.glide.ImageLoadingListener;
import com.jalvonex.supercarstore.glide.MyGlideUrl;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.OssUrlRequest;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.ValueAddBigImageBean;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ZoomImageView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.task2.OssSourcePictureUrlTask;
import app.task2.PictureUploadInfoTask;

import app.util3.FileUtils;
import app.util3.ImageUtils;
import app.util3.ListUtils;

/**
 * Description：大图查看
 */
public class ShowValueAddBigImageActivity extends BaseFragAct implements
        View.OnClickListener {
    private Activity activity;
    private ViewPager viewPager = null;
    private ArrayList<ValueAddBigImageBean> images;
    private int initialIndex;
    private TextView pageIndicator;
    private ImageView backView;
    /**
     * Stays -1 while the limits are unknown (no upload-type result); pages then hide the tip
     * layout and refuse to fetch originals.
     */
    private int freeCount = -1;////可看的大图数量
    /**
     * Defaults to -1 when the extra is absent; it is sent in the re-query request and turned into
     * text for the purchase dialog.
     */
    private int pictureUploadType;
    /**
     * Null when the Intent carries none; replaced by each successful re-query in fetchUploadType.
     */
    private PictureUploadTypeResult uploadTypeResult;
    private ImageView saveView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.valueadd_show_bigiamge_act);
        // Registration is needed for onEvent to receive purchase notices; onDestroy removes it.
        EventBus.getDefault().register(this);
        activity = this;

        // Order matters: views must be bound before listeners are set on them and before initData
        // builds the pager from them.
        initView();
        setClickListeners();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because the handler shows a progress dialog and later rebuilds
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessage message) {
        if ("vip_feature_bought_success".equals(message.getAction())) {
            fetchUploadType();
        }
    }

    /**
     * Page count follows the images list, and every page is built fresh with its bean and index as
     * arguments; FragmentStatePagerAdapter discards off-screen fragments and keeps only their
     * saved state.
     */
    class ValueAddPagerAdapter extends FragmentStatePagerAdapter {
        public ValueAddPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Fragment getItem(int i) {
            // The activity is handed over through the constructor and held weakly; when the system
            // recreates the fragment with the no-argument constructor, initView falls back to
            // getActivity().
            Fragment fragment = new BigImageFragment(ShowValueAddBigImageActivity.this);
            Bundle args = new Bundle();
            args.putSerializable("key_image", (Serializable) images.get(i));
            // The index is compared against freeCount: page i is within the free limit when i + 1
            // <= freeCount.
            args.putInt("index", i);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @SuppressLint("ValidFragment")
    public static class BigImageFragment extends BaseProgressFragment {
        private RelativeLayout vipTipLayout;
        private ImageView vipBadge;
        private ValueAddBigImageBean bean;
        private int position;//当前item的位置
        private LinearLayout loadingLayout;
        private TextView actionButton;
        private ZoomImageView zoomView;
        private ShowValueAddBigImageActivity activity;
        private WeakReference<ShowValueAddBigImageActivity> activityRef;
        public BigImageFragment(ShowValueAddBigImageActivity act) {
            activityRef = new WeakReference<>(act);
        }

        public BigImageFragment() {
        }

        private void init() {
            // With no limits known, the tip layout is hidden.
            if (activity.freeCount == -1 || activity.uploadTypeResult == null) {
                vipTipLayout.setVisibility(View.GONE);
            }
            Bundle arguments = getArguments();
            bean = (ValueAddBigImageBean) arguments.getSerializable("key_image");
            position = arguments.getInt("index");

            zoomView.setPlaceholder(R.drawable.default_image);
            if (bean.isLocalImage) {
                loadingLayout.setVisibility(View.GONE);
                zoomView.setVisibility(View.VISIBLE);
                zoomView.setLocalImage(bean.path);
            } else {
                loadImage();
            }
            if (activity.uploadTypeResult != null && activity.uploadTypeResult.vipFeature == -2) {//不需要增值服务
                vipBadge.setVisibility(View.GONE);
            } else {
                // Example: freeCount 3 leaves pages 0 to 2 without a badge, and page 3 (3 + 1 > 3)
                // shows it; with freeCount -1 every page shows it.
                vipBadge.setVisibility(position + 1 > activity.freeCount ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        protected void initView(View view) {
            // The weak reference is null after recreation through the no-argument constructor, so
            // the host activity is used instead; if neither is available, nothing is bound or
            // loaded.
            activity = activityRef != null ? activityRef.get() : (ShowValueAddBigImageActivity) getActivity();
            if (activity == null) {
                return;
            }
            // bindViews must come first because setListener and init dereference the bound views.
            bindViews(view);
            setListener();
            init();
        }

        @Override
        protected int getContentView() {
            return R.layout.big_image_item;
        }

        private void bindViews(View view) {
            loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
            actionButton = (TextView) view.findViewById(R.id.action_button);
            zoomView = (ZoomImageView) view.findViewById(R.id.zoomiv);
            vipTipLayout = (RelativeLayout) view.findViewById(R.id.vip_tip_layout);
            vipBadge = (ImageView) view.findViewById(R.id.vip_badge);
        }

        /**
         * 请求大图地址
         */
        private void requestBigImageUrl(String url) {
            OssUrlRequest request = new OssUrlRequest();
            ArrayList<String> urls = new ArrayList<>();
            urls.add(url);
            request.pictureUrls = urls;
            request.bucket = "scs-pic";
            OssSourcePictureUrlTask task = new OssSourcePictureUrlTask(activity, new TaskListener<ResponseResult<ArrayList<String>>>() {
                @Override
                public void onPreExecute() {
                    showProgressDialog();
                }

                @Override
                public void onProgressUpdate(String... values) {
                }

                @Override
                public void onPostExecute(ResponseResult<ArrayList<String>> result) {
                    dismissProgressDialog();
                    boolean flag = false;
                    // Fallback message used when no result arrives at all.
                    String msg = activity.getString(R.string.comm_net_exception);
                    if (result != null) {////网络请求成功
                        msg = result.msg;
                        if (result.success) {
                            // Exactly one address is expected, since exactly one was requested.
                            if (result.resultObject != null && result.resultObject.size() == 1) {
                                bean.bigImageUrl = result.resultObject.get(0);////大图原图地址
                                flag = true;
                                // isBigImageSelect was set to true by the click, so loadImage now
                                // picks bigImageUrl.
                                loadImage();//button已设置为不可见处理
                            }
                        }
                    }
                    if (!flag) {
                        actionButton.setVisibility(View.VISIBLE);
                        bean.isBigImageSelect = false;
                        // A successful reply with no usable address gets a fixed toast; a failed
                        // reply shows the server's message, or the network-exception string when
                        // the result is null.
                        if (result != null && result.success) {
                            showToast("获取原图失败，请重新获取");
                        } else {
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            task.setRequest(request);
            task.execute();
        }

        private void showBuyDialog() {
            MessageDialog buyDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
                @Override
                public void onConfirmClick() {
                    ActivityNavigator.openVipFeaturePackageList(activity);
                }

                @Override
                public void onCancelClick() {
                }
            });
            buyDialog.setTitleText("提示");
            // The extra-upload wording appears only when the page is not the first and freeNum is
            // positive; uploadTypeResult is non-null here because the click handler returns early
            // when it is null.
            buyDialog.setMessage("增值服务" + (position <= 0 || activity.uploadTypeResult.freeNum <= 0 ? "" : "额外") + "上传的" + QueryPictureUploadTypeRequest.getTypeText(activity.pictureUploadType) +
                    "图片，如需查看原图，请先购买该增值服务");

            buyDialog.setConfirmText("增值服务");
            buyDialog.setCancelText("取消");
            buyDialog.setCancelVisible(true);
            buyDialog.setConfirmVisible(true);
            buyDialog.show();
        }

        private void showExpireDialog() {
            MessageDialog buyDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
                @Override
                public void onConfirmClick() {
                    ActivityNavigator.openVipFeaturePackageList(activity);
                }

                @Override
                public void onCancelClick() {
                }
            });

            String time = activity.uploadTypeResult.expirationTime;
            // Longer values are cut to their first 10 characters, e.g. a 19-character timestamp
            // keeps only characters 0 to 9.
            if (!TextUtils.isEmpty(time) && time.length() > 10) {
                time = time.substring(0, 10);
            }
            buyDialog.setTitleText("提示");
            buyDialog.setMessage(activity.getResources().getString(R.string.not_support_query_photos_timeout, time));

            buyDialog.setConfirmText("增值服务");
            buyDialog.setCancelText("取消");
            buyDialog.setCancelVisible(true);
            buyDialog.setConfirmVisible(true);
            buyDialog.show();
        }

        private void loadImage() {
            // The original is used only when bigImageUrl is non-empty and isBigImageSelect is
            // true; after a failed fetch the flag is false, so the preview url is loaded even if
            // bigImageUrl is set.
            String url = TextUtils.isEmpty(bean.bigImageUrl) || !bean.isBigImageSelect ? bean.url : bean.bigImageUrl;
            zoomView.displayImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted() {
                    actionButton.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(Drawable drawable) {
                    loadingLayout.setVisibility(View.GONE);
                    zoomView.setVisibility(View.VISIBLE);
                    // After a preview load the button stays visible so the original can be
                    // requested; once the original is shown it is hidden.
                    actionButton.setVisibility((bean.isBigImageSelect) ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onLoadingFailed() {
                    actionButton.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                    zoomView.setVisibility(View.VISIBLE);
                    // Clearing the flag makes the next loadImage and the button's state fall back
                    // to the preview.
                    bean.isBigImageSelect = false;
                    Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
                }
            }, this);
        }


        private void setListener() {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without limits nothing can be decided, so the request is refused.
                    if (activity.freeCount == -1 || activity.uploadTypeResult == null) {
                        showToast("请求失败，无法查看原图");
                        return;
                    }
                    // A page needs the paid feature when its 1-based position exceeds freeCount,
                    // unless vipFeature is -2.
                    if ((position + 1 > activity.freeCount && activity.uploadTypeResult.vipFeature != -2)) {//需要增值服务
                        if (!activity.uploadTypeResult.hasVipFeature) {//尚未购买
                            showBuyDialog();
                        } else if (activity.uploadTypeResult.hasVipFeature && !activity.uploadTypeResult.unExpired) {//购买已过期
                            showExpireDialog();
                        }
                    } else {//可以查看原图
                        actionButton.setVisibility(View.GONE);
                        // Set before the request so that a successful reply's loadImage selects
                        // bigImageUrl.
                        bean.isBigImageSelect = true;
                        requestBigImageUrl(bean.url);
                    }
                }
            });

            zoomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the picture closes the whole viewer.
                    activity.finish();
                }
            });
        }


    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    private void setClickListeners() {
        backView.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    private void initData() {
        // A missing extra leaves images null, and onUploadTypeLoaded then finishes the activity.
        images = (ArrayList<ValueAddBigImageBean>) activity.getIntent().getSerializableExtra("allPic");
        // Defaults to the first page; an out-of-range value is ignored by initViewPager.
        initialIndex = activity.getIntent().getIntExtra("selection", 0);
        uploadTypeResult = (PictureUploadTypeResult) activity.getIntent().getSerializableExtra("uploadTypeResult");
        pictureUploadType = activity.getIntent().getIntExtra("pictureUploadType", -1);
        onUploadTypeLoaded();
    }

    private void initView() {
        viewPager = (ViewPager) this.findViewById(R.id.umvp);
        backView = (ImageView) findViewById(R.id.iv_back);
        pageIndicator = (TextView) findViewById(R.id.picturePosition);
        saveView = (ImageView) findViewById(R.id.iv_action);
    }

    private void onUploadTypeLoaded() {
        if (uploadTypeResult != null) {
            if (uploadTypeResult.hasVipFeature && uploadTypeResult.unExpired) {//购买且未过期
                // Example: freeNum 2 and payNum 5 give 7 viewable originals while the purchase is
                // active; an absent or expired purchase leaves 2.
                freeCount = uploadTypeResult.freeNum + uploadTypeResult.payNum;
            } else {
                freeCount = uploadTypeResult.freeNum;
            }
        } else {
            // The pager is still built with freeCount at -1, so previews stay viewable while
            // originals are refused.
            Toast.makeText(activity, "请求失败，无法查看原图", Toast.LENGTH_SHORT).show();
        }
        // A null or empty list leaves nothing to page through, so the activity closes.
        if (ListUtils.isEmpty(images)) {
            Toast.makeText(activity, "无法查看原图", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            initViewPager();
        }
    }

    private void initViewPager() {
        if (images != null && images.size() > 0) {
            saveView.setVisibility(View.VISIBLE);
            // Each call installs a new adapter, which is how a re-query after a purchase refreshes
            // the badges and limits on every page.
            viewPager.setAdapter(new ValueAddPagerAdapter(getSupportFragmentManager()));
            // Example: index 2 of 5 images shows "3/5"; an out-of-range index leaves the pager on
            // page 0 and the indicator unset.
            if (initialIndex >= 0 && initialIndex < images.size()) {
                pageIndicator.setText(initialIndex + 1 + "/" + images.size());
                viewPager.setCurrentItem(initialIndex, false);
            }
            viewPager
                    .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrollStateChanged(int arg0) {

                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1,
                                                   int arg2) {

                        }

                        @Override
                        public void onPageSelected(int arg0) {
                            // Converts the 0-based page position to the 1-based count shown to the
                            // user.
                            pageIndicator.setText(arg0 + 1 + "/"
                                    + images.size());
                        }
                    });
        }
    }

    private void closePage() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closePage();
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_action:
                // Storage permission is requested at run time only from Android M; earlier
                // versions grant it at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkStoragePermissionAndSave();
                } else {
                    saveImage();
                }
                break;
            default:
                break;
        }
    }

    private void checkStoragePermissionAndSave() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If the permission is granted, the picture is saved; if it is denied, a toast is
            // shown and nothing is written.
            Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).build(), new AcpListener() {
                @Override
                public void onGranted() {
                    saveImage();
                }

                @Override
                public void onDenied(List<String> permissions) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.permission_request_denied), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            saveImage();
        }
    }

    /**
     * Saves the current page's picture: a local file is copied into the save folder, and a remote
     * one is downloaded through Glide and written out; both paths register the result with the
     * gallery and report by toast.
     */
    private void saveImage() {
        int position = viewPager.getCurrentItem();
        if (position < 0 || position >= images.size()) {
            return;
        }

        ValueAddBigImageBean bean = images.get(position);
        if (bean.isLocalImage) {
            new File(ImageUtils.imageSavePath).mkdirs(); // the save folder, as saveDrawable makes it for a network picture
            // The current time in milliseconds names the copy.
            String path = ImageUtils.imageSavePath + File.separator + System.currentTimeMillis() + ".jpg";
            // A return of 0 is treated as a successful copy.
            if (FileUtils.copyFile(bean.path, path) == 0) {
                scanMediaFile(new File(path));
                Toast.makeText(activity, "保存图片成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // The original's address is preferred once it has been fetched; otherwise the preview is
        // saved.
        String url = TextUtils.isEmpty(bean.bigImageUrl) ? bean.url : bean.bigImageUrl;
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Glide.with(this)
                .load(new MyGlideUrl(url))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        super.onLoadFailed(placeholder);
                        Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // A null return is treated as a failed write.
                        File file = ImageUtils.saveDrawable(resource, System.currentTimeMillis() + ".jpg");
                        if (file != null) {
                            scanMediaFile(file);
                            Toast.makeText(activity, "保存图片成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Re-queries the upload-type result for pictureUploadType. On success with a non-null result
     * it replaces uploadTypeResult and reruns onUploadTypeLoaded, which recomputes freeCount and
     * rebuilds the pager. A null result object on success changes nothing and shows no toast; a
     * failure or a null result shows a toast.
     */
    private void fetchUploadType() {
        PictureUploadInfoTask task = new PictureUploadInfoTask(activity, new TaskListener<ResponseResult<PictureUploadTypeResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<PictureUploadTypeResult> result) {
                dismissProgressDialog();
                boolean flag = false;
                activity.getString(R.string.comm_net_exception);
                if (result != null) {////网络请求成功
                    if (result.success) {
                        // The flag marks only that the request succeeded, whether or not a result
                        // object came back.
                        flag = true;
                        if (result.resultObject != null) {
                            uploadTypeResult = result.resultObject;
                            onUploadTypeLoaded();
                        }
                    }
                }
                if (!flag) {

                    showToast("获取最新数据失败");
                }
            }
        });

        QueryPictureUploadTypeRequest request = new QueryPictureUploadTypeRequest();
        request.pictureUploadType = pictureUploadType;
        task.setRequest(request);
        task.execute();
    }

    /**
     * Makes a saved file visible in the gallery: a decoded bitmap of it is inserted into the media
     * store, and a scan broadcast is sent for the file's Uri.
     */
    private void scanMediaFile(File saveFile) {
//通知图库更新并刷新相册
        String fileName = saveFile.getName();
        MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeFile(saveFile.getAbsolutePath()), fileName, null);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(saveFile);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }
}
