/*
 * Shows one vehicle inspection record and lets the user send its report. When the view is set up,
 * init first prefetches picture upload types without a preview. It then builds the detail request
 * from a record or bill carried in the activity intent and runs CarCheckDetailTask, whose result
 * goes to bindRecord. bindRecord fills the header fields and inflates one row, with an image grid,
 * per failed detection item. Tapping an image previews that item's images, loading upload types
 * first if uploadTypeResult is still empty; the send button posts the bound recordDetail's
 * detectionId and does nothing until a record has been bound.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CarCheckDetailRequest;
import com.jalvonex.supercarstore.model.CarCheckItem;
import com.jalvonex.supercarstore.model.CarCheckRecordDetail;
import com.jalvonex.supercarstore.model.CarCheckRecordResult;
import com.jalvonex.supercarstore.model.CarCheckRequest;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.ModelDetail;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.ValueAddBigImageBean;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import permission.LocalStore;
import app.task2.CarCheckDetailTask;
import app.task2.CarDetectionReportTask;
import app.task2.PictureUploadInfoTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.util3.ListUtils;
import com.jalvonex.supercarstore.view.MyGridView;
import com.jalvonex.supercarstore.view.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The bound record and the fetched upload types are kept in fields because the image click and
 * send handlers run later, after the tasks that fill them have finished.
 */
@SuppressLint("ValidFragment")
public class CarCheckDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    private final static String TAG = CarCheckDetailFragment.class.getSimpleName();
    private Activity activity;
    private LinearLayout emptyLayout;
    /**
     * Set only by bindRecord with a non-null record, so it stays null while the load is pending or
     * after it fails; sendCarCheck returns early while it is null.
     */
    public CarCheckRecordDetail recordDetail;
    private TextView plateNumberText;
    private TextView modelText;
    private TextView dateText;
    private TextView mileageText;
    private TextView resultText;
    private TextView problemCountText;
    private LinearLayout problemsLayout;
    private LinearLayout passLayout;
    private LinearLayout emergencyLayout;
    private TextView sendButton;
    private LinearLayout loadingLayout;
    private ScrollView scrollView;
    /**
     * Written only when an upload type load succeeds with a non-null object; image taps read it to
     * decide whether another load is needed, and it is handed to the preview screen.
     */
    private PictureUploadTypeResult uploadTypeResult;


    @Override
    protected int getContentView() {
        return R.layout.fragment_car_check_detail;
    }

    @Override
    protected void initView(View rootView) {
        // The activity is captured first because the intent, inflater, string lookups and tasks
        // all use it; findViews must run before setListener and init, which dereference the views.
        activity=getActivity();
        findViews(rootView);
        setListener();
        init();
    }

    private void findViews(View rootView){
        emptyLayout=rootView.findViewById(R.id.ll_empty);
        loadingLayout=rootView.findViewById(R.id.ll_loading);
        scrollView=rootView.findViewById(R.id.scrollView);
        plateNumberText=rootView.findViewById(R.id.tv_plateNumber);
        modelText=rootView.findViewById(R.id.tv_model);
        dateText=rootView.findViewById(R.id.tv_date);
        mileageText=rootView.findViewById(R.id.tv_mileage);
        resultText=rootView.findViewById(R.id.tv_result);
        problemCountText=rootView.findViewById(R.id.tv_problemCount);
        problemsLayout=rootView.findViewById(R.id.ll_problems);
        passLayout=rootView.findViewById(R.id.ll_pass);
        emergencyLayout=rootView.findViewById(R.id.ll_emergency);
        sendButton=rootView.findViewById(R.id.tv_send);
    }

    private void setListener(){
        sendButton.setOnClickListener(this);
    }

    public void init() {
        // Prefetch with needPreview false: no progress dialog and no preview, it only stores
        // uploadTypeResult so a later image tap can open the preview at once.
        loadUploadTypes(false, null, -1);
        CarCheckRecordResult carCheckRecordResult = (CarCheckRecordResult) activity.getIntent().getSerializableExtra("carCheckRecordResult");
        BillDetailResult billDetailResult = (BillDetailResult) activity.getIntent().getSerializableExtra("BillDetailResult");
        CarCheckDetailRequest carCheckDetailRequest = new CarCheckDetailRequest();
        // The record extra wins over the bill extra; if neither is present the request goes out
        // with billId and carId left at their defaults, and a bill whose car is null sets only
        // billId.
        if (carCheckRecordResult != null) {
            carCheckDetailRequest.billId = carCheckRecordResult.billId;
            carCheckDetailRequest.carId = carCheckRecordResult.carId;
        } else if (billDetailResult != null) {
            carCheckDetailRequest.billId = billDetailResult.billId;
            CarInfo car = billDetailResult.car;
            if (car != null) {
                carCheckDetailRequest.carId = car.carId;
            }
        }

        CarCheckDetailTask task = new CarCheckDetailTask(activity, new TaskListener<ResponseResult<CarCheckRecordDetail>>() {
            @Override
            public void onPreExecute() {
                // While the request runs only the loading layout is shown; content, empty and
                // emergency sections are hidden until onPostExecute decides which to reveal.
                loadingLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                emergencyLayout.setVisibility(View.GONE);
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<CarCheckRecordDetail> result) {
                loadingLayout.setVisibility(View.GONE);
                boolean success = false;
                // msg starts as the system error string and is replaced by the server message
                // whenever a result arrives, so a failure toast shows server text when there is
                // any.
                String msg = CarCheckDetailFragment.this.activity.getString(R.string.system_error);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        // A successful response with no object still counts as success, so it
                        // shows the empty layout without a toast.
                        if (result.resultObject != null) {
                            scrollView.setVisibility(View.VISIBLE);
                            // The emergency section is shown only when the locally stored ACL set
                            // contains the code "119".
                            if (LocalStore.getAclSet().contains("119")) {
                                emergencyLayout.setVisibility(View.VISIBLE);
                            } else {
                                emergencyLayout.setVisibility(View.GONE);
                            }
                            bindRecord(result.resultObject);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Covers both a null result and result.success false: the empty layout is shown
                // and the message is toasted.
                if (!success) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(CarCheckDetailFragment.this.activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(carCheckDetailRequest);
        task.execute();
    }

    private void bindRecord(CarCheckRecordDetail carCheckRecordDetail) {
        if (carCheckRecordDetail == null) {
            return;
        }
        recordDetail = carCheckRecordDetail;
        plateNumberText.setText(carCheckRecordDetail.carNumber);
        ModelDetail modelDetail = carCheckRecordDetail.modelDetail;
        if (modelDetail != null) {
            modelText.setText(modelDetail.description);
        } else {
            // Model text falls back from modelDetail's description to type, then to an empty
            // string; a non-null modelDetail is used even when its description is empty.
            if (!TextUtils.isEmpty(carCheckRecordDetail.type)) {
                modelText.setText(carCheckRecordDetail.type);
            } else {
                modelText.setText("");
            }
        }
        String dateCreated = carCheckRecordDetail.dateCreated;
        if (!TextUtils.isEmpty(dateCreated)) {
            // Slashes become dots for display, so "a/b/c" shows as "a.b.c"; a null or empty date
            // clears the field.
            dateText.setText(dateCreated.replace("/", "."));
        } else {
            dateText.setText("");
        }
        mileageText.setText(carCheckRecordDetail.mileage);
        String result = carCheckRecordDetail.result;
        if (!TextUtils.isEmpty(result)) {
            resultText.setText(result);
        } else {
            // A null or empty result shows a fixed placeholder text instead of leaving the field
            // blank.
            resultText.setText("无");
        }
        // Old problem rows are cleared first so a rebind does not duplicate them; if
        // detectionItems is null, the filtering and visibility switch below are skipped and the
        // problem and pass layouts keep their previous state.
        problemsLayout.removeAllViewsInLayout();
        List<CarCheckItem> detectionItems = carCheckRecordDetail.detectionItems;
        if (detectionItems != null) {
            List<CarCheckItem> problemList = new ArrayList<CarCheckItem>();
            for (CarCheckItem carCheckItem : detectionItems) {
                if (!carCheckItem.isPass) {
                    //不合格
                    problemList.add(carCheckItem);
                }
            }
            // For example, 3 failed items out of 10 put 3 into the count text, show the three
            // problem rows and hide the pass layout; with no failed items the pass layout is shown
            // instead.
            if (problemList.size() > 0) {
                problemCountText.setText("共发现" + problemList.size() + "项问题");
                problemsLayout.setVisibility(View.VISIBLE);
                addProblemItems(problemList);
                passLayout.setVisibility(View.GONE);
            } else {
                problemCountText.setText("");
                problemsLayout.setVisibility(View.GONE);
                passLayout.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Inflates one row per item with no parent and appends it to problemsLayout in list order.
     */
    private void addProblemItems(List<CarCheckItem> carCheckItems) {
        int i = 0;
        while (i < carCheckItems.size()) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.item_car_check_problem, null);
            final CarCheckItem carCheckItem = carCheckItems.get(i);
            TextView nameText = (TextView) itemView.findViewById(R.id.tv_name);
            LinearLayout remarkLayout = (LinearLayout) itemView.findViewById(R.id.ll_remark);
            TextView remarkText = (TextView) itemView.findViewById(R.id.tv_remark);
            MyGridView imageGrid = (MyGridView) itemView.findViewById(R.id.ml_images);
            // i is incremented before the label is built, so numbering starts at 1: the first item
            // reads "1." followed by its name.
            i++;
            nameText.setText(i + "." + carCheckItem.itemName);
            if (!TextUtils.isEmpty(carCheckItem.remark)) {
                remarkLayout.setVisibility(View.VISIBLE);
                remarkText.setText(carCheckItem.remark);
            } else {
                remarkLayout.setVisibility(View.GONE);
                remarkText.setText("");
            }
            ArrayList<String> images = carCheckItem.images;
            // The grid is shown only for a non-null, non-empty image list; otherwise it is hidden
            // and gets no adapter.
            if (images != null && images.size() > 0) {
                imageGrid.setVisibility(View.VISIBLE);
                showImages(imageGrid, carCheckItem.images);
            } else {
                imageGrid.setVisibility(View.GONE);
            }
            problemsLayout.addView(itemView);
        }
    }

    private void showImages(MyGridView imageGrid, ArrayList<String> images) {
        // The same list is passed as the adapter data and as the click list, so the tapped
        // position indexes straight into the images being previewed.
        imageGrid.setAdapter(new ImageGridAdapter(activity, images, R.layout.item_image, images));
    }

    private class ImageGridAdapter extends ViewHolderAdapter<String> {
        /**
         * The list the click listener previews; it is the same object as the adapter data.
         */
        ArrayList images;

        public ImageGridAdapter(Context context, List<String> data, int layoutRes, ArrayList images) {
            super(context, data, layoutRes);
            this.images = images;
        }

        @Override
        public void convert(ViewHolder helper, final String item, int position) {
            FrameLayout layout_image = (FrameLayout) helper.getView(R.id.layout_image);
            RemoteImageView image = (RemoteImageView) helper.getView(R.id.image);
            // A default drawable is shown first so the cell is not blank while the remote image
            // loads.
            image.showResource(R.drawable.default_bg2);
            image.loadUrl(item);
            // Each convert call attaches a new listener bound to this cell's position, so a
            // recycled view always previews from its current position.
            image.setOnClickListener(new ImageClickListener(position));
        }

        private class ImageClickListener implements View.OnClickListener {
            int position;

            ImageClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                if (!ListUtils.isEmpty(images)) {
                    // If the prefetch has not finished or did not store a result, load again with
                    // a progress dialog and preview once it returns; otherwise preview
                    // immediately.
                    if (uploadTypeResult == null) {
                        loadUploadTypes(true, images, position);
                    } else {
                        previewImages(images, position);
                    }
                }
            }
        }
    }

    /**
     * needPreview controls both the progress dialog and the preview after loading; images and
     * position are used only when it is true, so the prefetch passes null and -1.
     */
    private void loadUploadTypes(final boolean needPreview, final ArrayList<String> images, final int position) {
        PictureUploadInfoTask task = new PictureUploadInfoTask(activity, new TaskListener<ResponseResult<PictureUploadTypeResult>>() {
            @Override
            public void onPreExecute() {
                if (needPreview) {
                    showProgressDialog();
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<PictureUploadTypeResult> result) {
                if (needPreview) {
                    dismissProgressDialog();
                }
                activity.getString(R.string.system_error);
                if (result != null && result.success) {
                    // Only a non-null object overwrites the field, so a failed reload keeps any
                    // value stored earlier.
                    PictureUploadTypeResult carPhotoTypeResult = result.resultObject;
                    if (carPhotoTypeResult != null) {
                        uploadTypeResult = carPhotoTypeResult;
                    }
                }
                // The preview runs after the dialog closes whether or not the load succeeded, so
                // it may receive uploadTypeResult still null.
                if (needPreview) {
                    previewImages(images, position);
                }
            }
        });
        QueryPictureUploadTypeRequest queryPictureUploadTypeRequest = new QueryPictureUploadTypeRequest();
        // The same type value 4 is also passed to openValueAddBigImage in previewImages.
        queryPictureUploadTypeRequest.pictureUploadType = 4;
        task.setRequest(queryPictureUploadTypeRequest);
        task.execute();
    }

    private void previewImages(ArrayList<String> images, int position) {
        // Each URL is wrapped as a remote, non-local image bean in the same order, so position
        // still points at the tapped image.
        ArrayList<ValueAddBigImageBean> bigImages = new ArrayList<ValueAddBigImageBean>();
        for (String imageItem : images) {
            ValueAddBigImageBean bigImage = new ValueAddBigImageBean();
            bigImage.isLocalImage = false;
            bigImage.url = imageItem;
            bigImages.add(bigImage);
        }
        ActivityNavigator.openValueAddBigImage(activity, bigImages, position, uploadTypeResult, 4);
    }

    private void sendCarCheck() {
        // A tap before any record is bound does nothing, since there is no detectionId to send.
        if (recordDetail == null) {
            return;
        }
        CarCheckRequest carCheckRequest = new CarCheckRequest();
        carCheckRequest.detectionId = recordDetail.detectionId;
        CarDetectionReportTask task = new CarDetectionReportTask(activity, new TaskListener<ResponseResult<Void>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<Void> result) {
                // Same pattern as the detail load: success shows a fixed confirmation toast,
                // otherwise the server message or the system error string.
                dismissProgressDialog();
                boolean success = false;
                String msg = activity.getString(R.string.system_error);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setCarCheckRequest(carCheckRequest);
        task.execute();
    }

    @Override
    public void onClick(View v) {
        // Only the send button is registered with this listener, so tv_send is the only id
        // handled.
        int id = v.getId();
        switch (id) {
            case R.id.tv_send:
                sendCarCheck();
                break;
        }
    }
}
