/*
 * Backs a grid of picture tiles for an upload form, whose data holds PicBean entries and a
 * "str_item_add_pic" add tile. A tap on the add tile or on an empty fixed-type slot runs
 * canAddPicture's quota checks, then a storage-permission step, then openImagePicker, whose
 * callback fills slots and appends beans. A tap on a filled tile opens a preview. applyUploadType
 * sets freeLimit, maxCount and uploadType, which the checks and bindItem's lock icons read. Hosts
 * forward onActivityResult to resume a pick after the settings screen, upload getUnuploadedPaths,
 * and pass the resulting URLs back to setUploadedUrls in the same order.
 */
package adapter2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lljjcoder.style.citylist.Toast.ToastUtils;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.PicBean;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.ValueAddBigImageBean;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.List;

import recyclerholder.RecyclerViewHolder;
import recycleradapter.ItemClickListener;
import recycleradapter.RecyclerAdapter;
import app.util3.DensityUtils;
import app.util3.ImagePickHelper;

/**
 * 描述：图片上传Adapter
 */
public class PictureUploadAdapter extends RecyclerAdapter {
    private Activity activity;
    private GridLayoutManager layoutManager;
    private PictureUploadTypeResult uploadType;
    private int maxCount;   //最大图片个数，包括免费和付费的
    /**
     * Passed to QueryPictureUploadTypeRequest.getTypeText for dialog and toast text, and handed on
     * to the preview screen.
     */
    private int uploadTypeCode;
    /**
     * Copy of freeNum; once the picture count reaches it, adding triggers the service checks, and
     * tiles at or past it can show a lock.
     */
    private int freeLimit;
    private ImagePickHelper imagePicker;
    /**
     * Request code sent with the all-files-access settings intent; onActivityResult matches on it.
     */
    private final int settingsRequestCode = 12;

    private MessageDialog confirmDialog;
    /**
     * Tile position waiting on the settings screen; -1 means nothing is pending.
     */
    private int pendingPosition = -1;

    /**
     * Caps how many images one picker session may return, even when more slots remain.
     */
    private int pickBatchSize = 10;

    /**
     * applyUploadType runs here, so maxCount and freeLimit are set before any click reaches
     * canAddPicture or openImagePicker.
     */
    public PictureUploadAdapter(List data, Activity activity, PictureUploadTypeResult uploadType, GridLayoutManager layoutManager, int uploadTypeCode) {
        super(activity.getApplicationContext(), R.layout.item_picture_selector, data);
        this.activity = activity;
        this.layoutManager = layoutManager;
        applyUploadType(uploadType);
        this.uploadTypeCode = uploadTypeCode;
        setupItemClick();
    }

    private void setupItemClick() {
        setOnItemClickListener(new ItemClickListener<Object>() {
            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, Object data, int position) {
                return true;
            }

            @Override
            public void onItemClick(ViewGroup parent, View view, final Object data, final int position) {
                // Because of short-circuiting, canAddPicture runs only for the add tile, and it
                // may show a dialog as it returns false. Below API 23 the picker opens without a
                // runtime permission step.
                if ("str_item_add_pic".equals(data) && canAddPicture()) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestPickPermission(position);
                    } else {
                        openImagePicker(position);
                    }
                } else if (data instanceof PicBean) {
                    PicBean item = (PicBean) data;
                    // An empty fixed-type slot, with no local path and no remote picture, is
                    // filled like the add tile; any bean holding an image opens the preview
                    // instead.
                    if (TextUtils.isEmpty(item.path) && TextUtils.isEmpty(item.picture) && canAddPicture() && PicBean.isConstantType(item.type)) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            requestPickPermission(position);
                        } else {
                            openImagePicker(position);
                        }
                    } else if (!TextUtils.isEmpty(item.path) || !TextUtils.isEmpty(item.picture)) {
                        // 点击预览
                        openPreview(position);
                    }
                }
            }
        });
    }

    /**
     * From API 30 the check is all-files access; below that, both read and write storage
     * permissions must be held. When either is missing, an explanation dialog comes first, and the
     * real request happens only from its confirm button.
     */
    private void requestPickPermission(int position) {
        if (Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                openImagePicker(position);
            } else {
                showPermissionRationale(position);
            }
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openImagePicker(position);
            } else {
                showPermissionRationale(position);
            }
        }
    }

    /**
     * Returns whether one more picture may be added and shows a dialog when it refuses. Once
     * pictures exist and reach freeLimit, an unexpired service allows it, an expired one shows the
     * expiry dialog, and with no service only vipFeature == -2 allows it. Example: freeLimit 3,
     * three pictures, no service and vipFeature 0 give the service dialog and false.
     */
    private boolean canAddPicture() {
        if (getPictureCount() > 0 && getPictureCount() >= freeLimit) {
            if (uploadType.hasVipFeature) {
                if (!uploadType.unExpired) {
                    showVipExpiredDialog();
                    return false;
                }
                return true;
            } else if (-2 != uploadType.vipFeature) {
                showVipRequiredDialog();
                return false;
            } else {
                return true;
            }
        }
        // For an empty grid the first branch never runs, because it needs a count above zero. So
        // with zero free slots this repeats the check for the very first picture, and vipFeature
        // == -2 again skips it.
        if (getPictureCount() == 0 && 0 == freeLimit && -2 != uploadType.vipFeature) {
            if (uploadType.hasVipFeature) {
                if (!uploadType.unExpired) {
                    showVipExpiredDialog();
                    return false;
                }
            } else {
                showVipRequiredDialog();
                return false;
            }
        }
        return true;
    }

    private void showPermissionRationale(int position) {
        // Held in a field so its own listener can dismiss it.
        confirmDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {

            @Override
            public void onCancelClick() {
                confirmDialog.dismiss();
            }

            @Override
            public void onConfirmClick() {
                // Confirm only starts the request; the picker opens later, from the Acp grant
                // callback or from onActivityResult.
                requestStoragePermission(position);
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setFinishOnBack(true);
        confirmDialog.setTitleText("访问相册权限使用说明");
        confirmDialog.setMessage("访问手机相册，手动选择图片上传");
        confirmDialog.setConfirmText("去设置");
        confirmDialog.setCancelVisible(true);
        confirmDialog.setConfirmEnabled(true);
        confirmDialog.show();
    }

    private void requestStoragePermission(int position) {
        // Saved so onActivityResult can resume at this tile after the settings screen returns.
        pendingPosition = position;
        if (Build.VERSION.SDK_INT >= 30) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, settingsRequestCode);
        } else {
            // Below API 30 the runtime request goes through Acp; a grant opens the picker at once,
            // and a denial only shows a toast.
            Acp.getInstance(activity).request(new AcpOptions.Builder()
                    .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .build(), new AcpListener() {
                @Override
                public void onGranted() {
                    openImagePicker(position);
                }

                @Override
                public void onDenied(List<String> permissions) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.app_no_permission_storage), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showVipExpiredDialog() {
        MessageDialog messageDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                // 跳转到增值服务页面
                ActivityNavigator.openVipFeaturePackageList(activity);
            }

            @Override
            public void onCancelClick() {

            }
        });
        // Only the first 10 characters of expirationTime go into the message; shorter or empty
        // values pass through unchanged.
        String date = uploadType.expirationTime;
        if (!TextUtils.isEmpty(date) && date.length() > 10) {
            date = date.substring(0, 10);
        }
        messageDialog.setTitleText("提示");
        messageDialog.setMessage(activity.getResources().getString(R.string.vip_time_expired, date));
        messageDialog.setConfirmText("增值服务");
        messageDialog.setCancelText("取消");
        messageDialog.setCancelVisible(true);
        messageDialog.setConfirmVisible(true);
        messageDialog.show();
    }

    private void showVipRequiredDialog() {
        MessageDialog messageDialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                // 跳转到增值服务页面
                ActivityNavigator.openVipFeaturePackageList(activity);
            }

            @Override
            public void onCancelClick() {

            }
        });
        messageDialog.setTitleText("提示");
        // 已有免费图片时，提示的是额外的图片数量
        messageDialog.setMessage((getPictureCount() > 0 && uploadType.freeNum > 0 ? "额外" : "")
                + activity.getResources().getString(R.string.picture_upload_needs_value_added_service, QueryPictureUploadTypeRequest.getTypeText(uploadTypeCode)));
        messageDialog.setConfirmText("增值服务");
        messageDialog.setCancelText("取消");
        messageDialog.setCancelVisible(true);
        messageDialog.setConfirmVisible(true);
        messageDialog.show();
    }

    private void openImagePicker(int position) {
        // 计算可选择的个数
        int pickCount;
        // Slots left, capped at pickBatchSize. Example: maxCount 9 with 4 pictures gives 5,
        // maxCount 30 with 2 gives 10, and maxCount 3 with 3 gives 0, which shows a toast instead
        // of the picker.
        int leftCount = maxCount - getPictureCount();
        pickCount = leftCount > pickBatchSize ? pickBatchSize : leftCount;
        if (pickCount < 1) {
            Toast.makeText(activity, activity.getResources().getString(R.string.pickphotoerror, QueryPictureUploadTypeRequest.getTypeText(uploadTypeCode), maxCount), Toast.LENGTH_SHORT).show();
            return;
        }
        PictureUploadAdapter adapter = PictureUploadAdapter.this;
        imagePicker = new ImagePickHelper(activity, 1247, pickCount, new ImagePickHelper.ImagesCallback() {
            @Override
            public void onSelected(ArrayList<String> paths) {
                // Paths first fill empty fixed-type slots, scanning from the tapped position
                // onward and consuming paths in order; empty slots before the tapped one stay
                // empty.
                if (paths.size() > 0 && adapter.getItemCount() > 0) {
                    for (int i = position; i < dataList.size(); i++) {
                        Object object = dataList.get(i);
                        if (object instanceof PicBean && paths.size() > 0) {
                            PicBean picBean = (PicBean) object;
                            if (PicBean.isConstantType(picBean.type) && TextUtils.isEmpty(picBean.picture) && TextUtils.isEmpty(picBean.path)) {
                                picBean.path = paths.get(0);
                                paths.remove(0);
                            }
                        }
                    }
                    // Leftover paths become new beans inserted just ahead of the last item. When
                    // none are left, the beans changed in place and only a redraw is needed.
                    if (paths.size() > 0) {
                        List<PicBean> data = new ArrayList<PicBean>();
                        for (String path : paths) {
                            PicBean picBean = new PicBean();
                            picBean.path = path;
                            data.add(picBean);
                        }
                        PictureUploadAdapter.this.addAll(PictureUploadAdapter.this.getItemCount() - 1, data);
                    } else {
                        notifyDataSetChanged();
                    }
                    // Once the picture count reaches freeNum + payNum, the last item is removed,
                    // for example on the ninth picture with freeNum 3 and payNum 6.
                    if (getPictureCount() >= uploadType.freeNum + uploadType.payNum) {
                        PictureUploadAdapter.this.removeAt(PictureUploadAdapter.this.getItemCount() - 1);
                    }
                }
            }
        }, false);
        imagePicker.pickImage();
    }

    private void openPreview(int position) {
        // Only beans with an image enter the preview list, and a local path takes precedence over
        // a remote URL. i ends as the tapped bean's preview index: for [empty slot, A, B] and
        // position 2 the list is [A, B] and i is 1.
        ArrayList<ValueAddBigImageBean> datas = new ArrayList<>();
        int i = 0;
        for (Object object : getData()) {
            if (object instanceof PicBean) {
                PicBean data = (PicBean) object;
                ValueAddBigImageBean data2 = new ValueAddBigImageBean();
                if (!TextUtils.isEmpty(data.path)) {
                    data2.isLocalImage = true;
                    data2.path = data.path;
                    datas.add(data2);
                } else if (!TextUtils.isEmpty(data.picture)) {
                    data2.isLocalImage = false;
                    data2.url = data.picture;
                    datas.add(data2);
                }
                if (object.equals(dataList.get(position))) {
                    i = datas.size() - 1;
                }
            }
        }
        ActivityNavigator.openValueAddBigImage(activity, datas, i, uploadType, uploadTypeCode);
    }

    /**
     * Beans picked locally that have no remote URL yet; setUploadedUrls writes into these in this
     * same order.
     */
    public ArrayList<PicBean> getUnuploadedBeans() {
        ArrayList<PicBean> picBeans = new ArrayList<>();
        for (Object object : getData()) {
            if (object instanceof PicBean) {
                PicBean data = (PicBean) object;
                if (!TextUtils.isEmpty(data.path) && TextUtils.isEmpty(data.picture)) {
                    picBeans.add(data);
                }
            }
        }
        return picBeans;
    }

    /**
     * Same filter and order as getUnuploadedBeans, so upload results can be matched back by index.
     */
    public ArrayList<String> getUnuploadedPaths() {
        ArrayList<String> strings = new ArrayList<>();
        for (Object object : getData()) {
            if (object instanceof PicBean) {
                PicBean data = (PicBean) object;
                if (!TextUtils.isEmpty(data.path) && TextUtils.isEmpty(data.picture)) {
                    strings.add(data.path);
                }
            }
        }
        return strings;
    }

    /**
     * Counts beans holding a local path or a remote URL; empty fixed-type slots and non-PicBean
     * items are not counted.
     */
    public ArrayList<PicBean> getPictureBeans() {
        ArrayList<PicBean> picBeans = new ArrayList<>();
        for (Object object : dataList) {
            if (object instanceof PicBean) {
                PicBean data = (PicBean) object;
                if (!TextUtils.isEmpty(data.path) || !TextUtils.isEmpty(data.picture)) {
                    picBeans.add(data);
                }
            }
        }
        return picBeans;
    }

    public int getPictureCount() {
        return this.getPictureBeans().size();
    }

    /**
     * Beans that already have a remote URL, whether or not they still hold a local path.
     */
    public ArrayList<PicBean> getUploadedBeans() {
        ArrayList<PicBean> picBeans = new ArrayList<>();
        for (Object object : getData()) {
            if (object instanceof PicBean) {
                PicBean data = (PicBean) object;
                if (!TextUtils.isEmpty(data.picture)) {
                    picBeans.add(data);
                }
            }
        }
        return picBeans;
    }

    public ArrayList<String> getUploadedUrls() {
        ArrayList<String> strings = new ArrayList<>();
        for (Object object : getData()) {
            if (object instanceof PicBean) {
                PicBean data = (PicBean) object;
                if (!TextUtils.isEmpty(data.picture)) {
                    strings.add(data.picture);
                }
            }
        }
        return strings;
    }

    /**
     * Only the settings request code is handled. Its result code is not checked, as that screen
     * may report a cancelled result after the grant.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode && requestCode != settingsRequestCode) {
            return;
        }

        // Only the adapter that sent the request handles it, as a host may forward to two adapters.
        if (requestCode == settingsRequestCode && pendingPosition >= 0) {
            // Cleared before the check, so a later forwarded result finds nothing pending and does
            // not reopen the picker.
            int position = pendingPosition;
            pendingPosition = -1;
            // 用户从设置页返回，检查权限是否已获取
            if (Build.VERSION.SDK_INT >= 30 ? Environment.isExternalStorageManager() :
                (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                openImagePicker(position);
            } else {
                ToastUtils.showLongToast(activity, "存储权限获取失败");
            }
        }
    }

    /**
     * 设置已上传图片的地址
     */
    public void setUploadedUrls(List<String> urls) {
        // URLs are assigned by index, so they must come in getUnuploadedPaths order. When the
        // counts differ, nothing is written and no refresh happens.
        ArrayList<PicBean> beans = getUnuploadedBeans();
        if (beans.size() == urls.size()) {
            for (int i = 0; i < beans.size(); i++) {
                beans.get(i).picture = urls.get(i);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 应用图片上传类型到适配器
     */
    public void applyUploadType(PictureUploadTypeResult uploadType) {
        // Only an unexpired service raises the ceiling to freeNum + payNum. Example: freeNum 3 and
        // payNum 6 give maxCount 9 with the service and 3 without it.
        this.freeLimit = uploadType.freeNum;
        if (uploadType.hasVipFeature && uploadType.unExpired) {
            this.maxCount = uploadType.freeNum + uploadType.payNum;
        } else {
            this.maxCount = uploadType.freeNum;
        }
        this.uploadType = uploadType;
    }

    /**
     * The refresh lets bindItem redraw the lock icons against the new limits.
     */
    public void updateUploadType(PictureUploadTypeResult uploadType) {
        applyUploadType(uploadType);
        notifyDataSetChanged();
    }

    @Override
    public void bindItem(RecyclerViewHolder helper, final Object item) {
        RemoteImageView iv_img = (RemoteImageView) helper.getView(R.id.iv_img);
        ImageView iv_img_del = (ImageView) helper.getView(R.id.iv_img_del);
        TextView tv_pic_type = (TextView) helper.getView(R.id.tv_pic_type);
        ImageView iv_img_lock = (ImageView) helper.getView(R.id.iv_img_lock);
        // Each bind first resets the delete, lock and placeholder state, because a recycled view
        // keeps whatever the previous binding set.
        iv_img_del.setVisibility(View.VISIBLE);
        iv_img_lock.setVisibility(View.GONE);
        iv_img.setImageResource(R.drawable.icon_add);
        ViewGroup.LayoutParams params = iv_img.getLayoutParams();
        int spacingSide = 15; //两边空隙
        // Width and height both get the grid width / span count less 15dp converted to pixels, so
        // the tile stays square.
        params.height = params.width = layoutManager.getWidth() / layoutManager.getSpanCount() - DensityUtils.dip2px(spacingSide, helper.itemView.getContext());
        iv_img.setLayoutParams(params);
        if (item instanceof PicBean) {
            PicBean pic = (PicBean) item;
            // A local path wins over a remote URL, so a picked image that is not uploaded yet
            // shows its file. A bean with neither keeps the add placeholder and hides the delete
            // button.
            if (!TextUtils.isEmpty(pic.path)) {
                iv_img.showResource(R.drawable.vector_transparent_bg_2px_radius);
                iv_img.decodeFileBitmap(pic.path, 2);
            } else if (!TextUtils.isEmpty(pic.picture)) {
                iv_img.showResource(R.drawable.vector_transparent_bg_2px_radius);
                iv_img.loadUrl(((PicBean) item).picture);
            } else {
                iv_img_del.setVisibility(View.INVISIBLE);
            }
            if (PicBean.isConstantType(pic.type)) {
                tv_pic_type.setText(PicBean.getTypeText(pic.type));
                tv_pic_type.setVisibility(View.VISIBLE);
            } else {
                tv_pic_type.setVisibility(View.GONE);
            }
            // 删除图片
            iv_img_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PicBean picBean = (PicBean) item;
                    // Fixed-type slots keep their place and are only emptied; other beans are
                    // removed outright.
                    if (PicBean.isConstantType(picBean.type)) {
                        picBean.picture = null;
                        picBean.path = null;
                        notifyDataSetChanged();
                    } else {
                        PictureUploadAdapter.this.removeItem(item);
                    }
                    // addPlusItem runs when the list is empty, or when it ends with a bean while
                    // the count is below freeNum + payNum.
                    if (PictureUploadAdapter.this.getDataCount() == 0 || (PictureUploadAdapter.this.getItem(PictureUploadAdapter.this.getDataCount() - 1) instanceof PicBean && PictureUploadAdapter.this.getPictureCount() < uploadType.freeNum + uploadType.payNum)) {
                        PictureUploadAdapter.this.addPlusItem("str_item_add_pic");
                    }
                }
            });
        } else {
            iv_img_del.setVisibility(View.INVISIBLE);
        }
        // 只有添加项和未填图片的固定类型项才可能显示锁图标
        if (!"str_item_add_pic".equals(item) && (!PicBean.isConstantType(((PicBean) item).type) || !TextUtils.isEmpty(((PicBean) item).picture))) {
            int[] location = new int[2];
            iv_img.getLocationOnScreen(location);
            return;
        }
        // Such a tile at or past freeLimit shows the lock unless the service is active and
        // unexpired. Example: with freeLimit 3 and no service, position 3 is locked and position 2
        // is not.
        if (getPosition(helper) >= freeLimit) {
            if (uploadType.hasVipFeature && uploadType.unExpired) {
                iv_img_lock.setVisibility(View.GONE);
            } else {
                iv_img_lock.setVisibility(View.VISIBLE);
            }
        } else {
            iv_img_lock.setVisibility(View.GONE);
        }
        int[] location = new int[2];
        iv_img.getLocationOnScreen(location);
    }
}
