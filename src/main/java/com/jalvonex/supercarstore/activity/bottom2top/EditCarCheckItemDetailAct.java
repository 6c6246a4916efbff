/*
 * Edits one car check item's remark and photos and returns them to the caller as a new
 * CarCheckItem result. On start it reads the incoming item, fills in the remark, turns its image
 * strings into picture beans and asks the server for the picture upload limits. The picture grid
 * and its adapter exist only once that query succeeds, and a failed query offers a retry dialog
 * that repeats it. Saving needs either a remark or a picture, uploads any pictures that have no
 * URL yet, puts the new URLs after the already uploaded ones and finishes with RESULT_OK. A
 * purchased-feature event re-runs the limit query with the current pictures so the grid is rebuilt
 * with the new limits.
 */
package com.jalvonex.supercarstore.activity.bottom2top;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CarCheckItem;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.PicBean;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.dialog.MessageDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import adapter2.PictureUploadAdapter;

import org.android.tools.Toast.ToastUtils;

import app.task2.PictureUploadInfoTask;
import app.task2.ImageUploader;

import app.util3.SoftKeyboardUtils;
import app.util3.ListUtils;
import app.util3.ClickThrottle;

/**
 * 车辆检查详细信息
 */
public class EditCarCheckItemDetailAct extends BaseBottom2TopWindowAct implements View.OnClickListener {
    public static final String TAG = EditCarCheckItemDetailAct.class.getSimpleName();

    private ImageView backButton;
    private TextView titleText;
    private TextView saveButton;
    private Activity activity;
    private EditText remarkEdit;
    /**
     * Incoming item from the "CarCheckItem" extra, used only to prefill the form; the result is
     * always a new object.
     */
    private CarCheckItem carCheckItem;
//保存图片信息的集合
    private PictureUploadAdapter pictureAdapter;
    private RecyclerView recyclerView;
    private TextView countText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_edit_car_check_item_detail);
        // The layout is set before super.onCreate, so the views already exist when the base
        // class's onCreate runs.
        super.onCreate(savedInstanceState);
        activity = EditCarCheckItemDetailAct.this;
        findViews();
        bindListeners();
        initData();
    }

    private void findViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        saveButton = (TextView) findViewById(R.id.tv_save);
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        saveButton = (TextView) findViewById(R.id.tv_save);
        countText = (TextView) findViewById(R.id.tv_tip);
        recyclerView = (RecyclerView) this.findViewById(R.id.gv_pic);
    }

    private void initData() {
        // Registered here and unregistered in onDestroy only if still registered, so the event
        // subscription lasts for the screen's lifetime.
        EventBus.getDefault().register(this);
        carCheckItem = (CarCheckItem) activity.getIntent().getSerializableExtra("CarCheckItem");
        if (carCheckItem != null) {
            remarkEdit.setText(carCheckItem.remark);
            remarkEdit.setSelection(remarkEdit.length());
        }
        titleText.setText("检查说明");
        remarkEdit.requestFocus();
        SoftKeyboardUtils.showKeyboard(remarkEdit, activity);

        // With no incoming item or no images the list stays empty; the grid is still set up after
        // the limit query and then holds only the add placeholder.
        List<PicBean> pictures = new ArrayList<>();
        if (carCheckItem != null) {
            if (carCheckItem.images != null && carCheckItem.images.size() > 0) {
                for (String image : carCheckItem.images) {
                    PicBean pictureBean = new PicBean();
                    pictureBean.picture = image;
                    pictures.add(pictureBean);
                }
            }
        }
        queryUploadType(pictures);
    }

    private void showConfirmDialog(final List<PicBean> listPictureVM) {
        MessageDialog dialog = new MessageDialog(activity, new MessageDialog.OnActionListener() {
            @Override
            public void onConfirmClick() {
                // Retrying passes the same picture list, so the grid that is finally built still
                // holds the pictures known before the failure.
                queryUploadType(listPictureVM);
            }

            @Override
            public void onCancelClick() {

            }
        });
        dialog.setTitleText("提示");
        dialog.setMessage(activity.getResources().getString(R.string.str_pic_query_error_retry));
        dialog.setConfirmText("重新加载");
        dialog.setCancelText("取消");
        dialog.show();
    }

    private void uploadImages(ArrayList<String> unuploadedPaths) {
        ImageUploader uploadImagesHelper = new ImageUploader(this, unuploadedPaths, new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(ArrayList<String> uploadedUrls) {
                // Already uploaded URLs come first and the newly uploaded ones follow, so two
                // stored URLs plus one new upload give a result of three URLs in that order.
                ArrayList<String> totalUrls = pictureAdapter.getUploadedUrls();
                totalUrls.addAll(uploadedUrls);
                returnResult(totalUrls);
            }

            @Override
            public void onFail() {
                // On failure the screen stays open with its pictures, so saving can be tried
                // again.
                dismissProgressDialog();
                Toast.makeText(activity, activity.getResources().getString(R.string.str_upload_pic_failed), Toast.LENGTH_SHORT).show();
            }
        });
        uploadImagesHelper.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker and camera results are handed to the picture adapter, which exists only after the
        // limit query has succeeded.
        pictureAdapter.onActivityResult(requestCode, resultCode, data);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                SoftKeyboardUtils.hideKeyboard(remarkEdit, activity);
                finish();
                break;
            case R.id.tv_save:
                // Rapid repeated taps on save are ignored, so a second upload or result is not
                // started.
                if (!ClickThrottle.isRapidClick()) {
                    onSave();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEvent(EventMessage event) {
        if ("vip_feature_bought_success".equals(event.getAction())) {
            List<PicBean> pictures = new ArrayList<PicBean>();
            // Keeps only the picture beans and drops the add placeholder string, since
            // setupPictureGrid adds the placeholder again when there is room.
            List objs = pictureAdapter.getItems();
            for (Object obj : objs) {
                if (obj instanceof PicBean) {
                    pictures.add((PicBean) obj);
                }
            }
            queryUploadType(pictures);
        }
    }

    private void setupPictureGrid(List<PicBean> listPicture, final PictureUploadTypeResult result) {
        List objs = new ArrayList<>();
        if (!ListUtils.isEmpty(listPicture)) {
            objs.addAll(listPicture);
        }

        // Worked example: freeNum 3 and payNum 6 give a total of 3, or 9 when the paid feature is
        // owned and not expired.
        int total = result.freeNum;
        if (result.hasVipFeature && result.unExpired) {
            total = result.payNum + result.freeNum;
        }
        // The add placeholder is appended while there are fewer pictures than payNum plus freeNum,
        // or when there are none; with those numbers, five pictures get a placeholder and nine do
        // not.
        if (objs.size() < result.payNum + result.freeNum || objs.size() == 0) {
            objs.add("str_item_add_pic");
        }
        // The pay tip, showing payNum and the full limit, appears when the feature is not owned
        // and vipFeature is not -2, or when it is owned but expired; otherwise the free tip shows
        // total, so an unowned feature with vipFeature -2 shows freeNum.
        if ((result.hasVipFeature == false && result.vipFeature != -2)
                || (result.hasVipFeature == true && result.unExpired == false)) {
            countText.setText(getResources().getString(R.string.str_payupload_vip_tip, result.payNum, result.payNum + result.freeNum));
        } else {
            countText.setText(getResources().getString(R.string.str_free_upload_vip_tip, total));
        }

        int spanCount = 4;
        GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        // A new adapter and layout manager replace any previous grid each time the limits are
        // loaded.
        pictureAdapter = new PictureUploadAdapter(objs, activity, result, manager, spanCount);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(pictureAdapter);
    }

    public void onSave() {
        String remark = remarkEdit.getText().toString();
        // No adapter means the limit query never succeeded, so the form cannot be saved yet.
        if (pictureAdapter == null) {
            ToastUtils.showSampleToast(activity, activity.getString(R.string.net_work_error));
            return;
        }
        // An empty grid still holds the add placeholder, so one item or fewer counts as having no
        // pictures, and saving then needs a remark.
        if (TextUtils.isEmpty(remark) && pictureAdapter.getItemCount() <= 1) {
            ToastUtils.showSampleToast(activity, "请补充检查说明");
            return;
        }

        //如果getUnuploadedPaths没有地址。则直接调用returnResult
        ArrayList<String> unuploadedPaths = pictureAdapter.getUnuploadedPaths();
        if (ListUtils.isEmpty(unuploadedPaths)) {   // 若一张图片都不用上传，直接返回Result
            returnResult(pictureAdapter.getUploadedUrls());
        } else {
            uploadImages(unuploadedPaths);
        }

    }

    private void returnResult(ArrayList<String> urls) {
        // The result carries only the remark and the URLs, not any other field of the incoming
        // item.
        CarCheckItem car = new CarCheckItem();
        car.remark = remarkEdit.getText().toString();
        car.images = urls;
        Intent intent = new Intent();
        intent.putExtra("CarCheckItem", car);
        activity.setResult(Activity.RESULT_OK, intent);
        SoftKeyboardUtils.hideKeyboard(remarkEdit, activity);
        activity.finish();
    }


    private void queryUploadType(final List<PicBean> list) {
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
                String error = activity.getString(R.string.net_work_error);
                boolean needRetry = false;
                // A null or unsuccessful response opens the retry dialog; a successful response
                // with no result object neither builds the grid nor retries, which leaves save
                // blocked.
                if ((result == null) || !result.success) {
                    needRetry = true;
                } else if (result.resultObject != null) {
                    setupPictureGrid(list, result.resultObject);
                }
                if (needRetry) {
                    showConfirmDialog(list);
                }
            }
        });
        QueryPictureUploadTypeRequest req = new QueryPictureUploadTypeRequest();
        // The request always uses upload type 4, passed unchanged to the task.
        req.pictureUploadType = 4;
        task.setRequest(req);
        task.execute();

    }

}
