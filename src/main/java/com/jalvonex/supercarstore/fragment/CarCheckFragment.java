/*
 * Runs a vehicle inspection screen. It loads either the existing inspection for a bill or the
 * configured check templates, shows each inspection category as a tab with its items in a list,
 * lets the user toggle pass or fail and attach remarks and photos, and posts the whole record
 * back. Selecting a tab copies that category's item references into currentItems, which
 * CheckItemAdapter renders and mutates in place, so every edit lands in the shared categories
 * list. submitRecord then builds one request from all categories and hands the saved result back
 * to the calling activity. detectionId is null for a new record and set for an existing one, and
 * that choice changes both the row display and the request ids.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CarCheckDetailRequest;
import com.jalvonex.supercarstore.model.CarCheckEditRequest;
import com.jalvonex.supercarstore.model.CarCheckItem;
import com.jalvonex.supercarstore.model.CarCheckRecordDetail;
import com.jalvonex.supercarstore.model.CarCheckRequest;
import com.jalvonex.supercarstore.model.CarDetectionResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CreateCheckRecordItem;
import com.jalvonex.supercarstore.model.DetectionCategoryItem;
import com.jalvonex.supercarstore.model.InitCheckItem;
import com.jalvonex.supercarstore.model.InitCheckItemResult;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.ValueAddBigImageBean;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyGridView;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.RemoteImageView;

import app.task2.CarCheckSaveTask;
import app.task2.CarDetectionTask;
import app.task2.CheckItemListTask;
import app.task2.PictureUploadInfoTask;
import app.util3.DateUtils;
import app.util3.DecimalUtils;
import app.util3.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class CarCheckFragment extends BaseProgressFragment implements View.OnClickListener, TabLayout.OnTabSelectedListener {
    private static final String TAG = CarCheckFragment.class.getSimpleName();
    /**
     * Host activity, captured in initView before any loading starts; all tasks, toasts, navigation
     * and the final result go through it.
     */
    private Activity activity;
    private TabLayout tabLayout;
    private MyListView listView;
    private EditText etResult;
    private EditText etMileage;
    private TextView tvLastMileage;
    private LinearLayout layout;
    /**
     * One entry per tab, in tab order; its item lists hold the objects the user edits and
     * buildEditRequest reads.
     */
    private List<DetectionCategoryItem> categories = new ArrayList<>();
    /**
     * Holds the same CarCheckItem objects as the selected category, not copies, so toggles and
     * remark edits made through this list also change categories.
     */
    private List<CarCheckItem> currentItems =new ArrayList<>();
    private String[] headNames;
    /**
     * Stays null until loadDetection gets an existing record; null means a new record, identified
     * by template ids.
     */
    private String detectionId;
    /**
     * Cached after the first successful query and passed to the full-screen image viewer; stays
     * null if every query fails.
     */
    private PictureUploadTypeResult pictureUploadTypeResult;
    private BillDetailResult billDetail;
    private ViewHolderAdapter adapter;
    /**
     * Index into currentItems of the row whose remark editor was opened last; onActivityResult
     * writes the edited values back to this row.
     */
    private int selectedPosition;

    private void findViews(View view) {
        listView = (MyListView) view.findViewById(R.id.listview);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        etMileage = (EditText) view.findViewById(R.id.et_mileage);
        etResult = (EditText) view.findViewById(R.id.et_result);
        tvLastMileage = (TextView) view.findViewById(R.id.tv_last_mileage);
    }

    /**
     * Builds a fresh detail from the typed result and mileage, plus the saved items from the
     * server when the response carried an object, and returns it to the caller under the key
     * "CarCheckRecordDetail" before closing the activity.
     */
    private void finishWithResult(CarCheckRecordDetail detail){
        CarCheckRecordDetail checkRecordDetail = new CarCheckRecordDetail();
        checkRecordDetail.result = etResult.getText().toString();
        if (detail != null ) {
            checkRecordDetail.detectionItems = detail.detectionItems;
        }
        checkRecordDetail.mileage =  etMileage.getText().toString();
        Intent intent = new Intent();
        intent.putExtra("CarCheckRecordDetail",checkRecordDetail);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Puts the cursor at the end of each edited field so typing appends; the previous mileage is
     * shown read-only with a "KM" suffix.
     */
    private void fillMileage(String mileage,String lastMileage,String result){
        etMileage.setText(DecimalUtils.stripTrailingZeros(mileage));
        etMileage.setSelection(etMileage.length());
        tvLastMileage.setText(DecimalUtils.stripTrailingZeros(lastMileage) + "KM");
        etResult.setText(result);
        etResult.setSelection(etResult.length());
    }

    private void setListener(){
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * Creates a new adapter over currentItems on every call instead of notifying the old one, so
     * the list always reflects the current tab's contents.
     */
    private void refreshAdapter(){
        adapter = new CheckItemAdapter(activity,currentItems, R.layout.item_car_check);
        listView.setAdapter(adapter);
    }

    /**
     * Wraps each URL as a remote image and opens the viewer at the tapped index; the 4 is the same
     * upload type that queryPictureUploadType asks for.
     */
    private void showImages(ArrayList<String> images,int position){
        ArrayList<ValueAddBigImageBean> list = new ArrayList<>();
        for (String image : images) {
            ValueAddBigImageBean image1 = new ValueAddBigImageBean();
            image1.isLocalImage = false;
            image1.url = image;
            list.add(image1);
        }
        ActivityNavigator.openValueAddBigImage(activity,list,position, pictureUploadTypeResult,4);
    }

    /**
     * Flattens every category into one detection item list. For example, two tabs with 3 and 4
     * items give 7 entries, carrying mileage, result and the bill and car ids when a bill is
     * known.
     */
    private CarCheckEditRequest buildEditRequest(){
        CarCheckEditRequest carCheckEditRequest = new CarCheckEditRequest();
        carCheckEditRequest.mileage = etMileage.getText().toString();
        carCheckEditRequest.detectionId = detectionId;
        if (billDetail != null) {
            carCheckEditRequest.billId = billDetail.billId;
            if (billDetail.car != null) {
                carCheckEditRequest.carId = billDetail.car.carId;
            }
        }

        carCheckEditRequest.result = etResult.getText().toString();
        // Walks every category, not just the visible tab, so edits made on tabs the user has left
        // are still sent.
        for (int j = 0;j < categories.size();j++){
            List<CarCheckItem> items = categories.get(j).defaultDetectionCategories;
            for (int i = 0; i < items.size(); i++) {
                CreateCheckRecordItem createCheckRecordItem = new CreateCheckRecordItem();
                String defaultDetectionCategoryId = items.get(i).defaultDetectionCategoryId;
                // A new record refers to the template by defaultDetectionCategoryId; an existing
                // record refers to its saved rows by detectionItemId.
                if (detectionId == null){
                    createCheckRecordItem.defaultDetectionCategoryId = defaultDetectionCategoryId;
                }else{
                    createCheckRecordItem.detectionItemId = items.get(i).detectionItemId;
                }
                createCheckRecordItem.isPass = items.get(i).isPass;
                createCheckRecordItem.remark = items.get(i).remark;
                createCheckRecordItem.images = items.get(i).images;
                carCheckEditRequest.detectionItems.add(createCheckRecordItem);
            }
        }
        return carCheckEditRequest;
    }

    /**
     * Renders one check item row. A passing item shows only its name, standard and a ticked image;
     * a failing item also shows its detection date, remark, photos and an entry point to the
     * remark editor.
     */
    class CheckItemAdapter extends ViewHolderAdapter<CarCheckItem> {

        CheckItemAdapter(Context context, List<CarCheckItem> items, int layoutId) {
            super(context, items, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, CarCheckItem obj, final int position) {
            TextView tvItemName = (TextView) holder.findView(R.id.tv_item_name);
            TextView tvStandard = (TextView) holder.findView(R.id.tv_standard);
            ImageView imgPass = (ImageView) holder.findView(R.id.img_pass);
            LinearLayout layoutBottom = (LinearLayout) holder.findView(R.id.layout_bottom);
            TextView tvDetectionDate = (TextView) holder.findView(R.id.tv_detection_date);
            TextView tvRemark = (TextView) holder.findView(R.id.tv_remark);
            ImageView imgEdit = (ImageView) holder.findView(R.id.img_edit);
            MyGridView gridView = (MyGridView) holder.findView(R.id.gridview);
            LinearLayout layoutRemark = (LinearLayout) holder.findView(R.id.layout_add_remark);

            final CarCheckItem carCheckItem = obj;
            tvItemName.setText(carCheckItem.itemName);
            tvStandard.setText(carCheckItem.standard);

            // Flips the pass flag on the shared item at this row index and redraws, which shows or
            // hides the bottom area accordingly.
            imgPass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentItems.get(position).isPass){
                        currentItems.get(position).isPass = false;
                    }else{
                        currentItems.get(position).isPass = true;
                    }
                    notifyDataSetChanged();
                }
            });
            // Passing items hide all remark details; they stay on the item and are still sent by
            // buildEditRequest.
            if (carCheckItem.isPass) {
                imgPass.setImageResource(R.drawable.image_selected);
                layoutBottom.setVisibility(View.GONE);
            } else {
                imgPass.setImageResource(R.drawable.image_unselected);
                layoutBottom.setVisibility(View.VISIBLE);
                boolean hasRemarkInfo = false;//有附加信息
                // The date comes from a previous unrepaired detection copied in by
                // buildCategoriesFromInit, so it is shown only while creating a new record.
                if (detectionId == null && carCheckItem.detectionDate != null) {
                    tvDetectionDate.setVisibility(View.VISIBLE);
                    tvDetectionDate.setText(DateUtils.formatMonthDotDayFromDateTime(carCheckItem.detectionDate) + "日检测");
                    hasRemarkInfo = true;
                } else {
                    tvDetectionDate.setVisibility(View.GONE);
                }

                if (carCheckItem.remark != null && carCheckItem.remark.length() > 0) {
                    tvRemark.setVisibility(View.VISIBLE);
                    tvRemark.setText(carCheckItem.remark);
                    hasRemarkInfo = true;
                } else {
                    tvRemark.setVisibility(View.GONE);
                }

                if (carCheckItem.images != null && carCheckItem.images.size() > 0) {
                    gridView.setVisibility(View.VISIBLE);
                    bindImages(gridView, carCheckItem.images);
                    hasRemarkInfo = true;
                } else {
                    gridView.setVisibility(View.GONE);
                }

                // With any date, remark or photo present, only the edit icon is offered; otherwise
                // the larger "add remark" area is shown. Both paths open the same editor.
                if (hasRemarkInfo){
                    layoutRemark.setVisibility(View.GONE);
                    imgEdit.setVisibility(View.VISIBLE);
                    imgEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openRemarkEditor(carCheckItem,position);
                        }
                    });
                }else{
                    imgEdit.setVisibility(View.GONE);
                    layoutRemark.setVisibility(View.VISIBLE);
                    layoutRemark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openRemarkEditor(carCheckItem,position);
                        }
                    });
                }

            }
        }

        /**
         * The photo URL list doubles as the adapter's items and as the list the viewer opens.
         */
        private void bindImages(MyGridView gridView,ArrayList<String> images){
            ImageGridAdapter imageGridAdapter = new ImageGridAdapter(activity,images, R.layout.image_grid_item, images);
            gridView.setAdapter(imageGridAdapter);
        }

        /**
         * Records the row before navigating so the editor's result can be matched back in
         * onActivityResult.
         */
        private void openRemarkEditor(CarCheckItem carCheckItem,int position){
            selectedPosition = position;
            ActivityNavigator.openEditCarCheckItemDetail(activity,carCheckItem);
        }
    }

    /**
     * Shows one thumbnail per photo URL; the images field is the same list as the items, so a
     * tapped position indexes both.
     */
    class ImageGridAdapter extends ViewHolderAdapter<String> {

        private ArrayList images;
        ImageGridAdapter(Context context, List<String> items, int layoutId,ArrayList<String> images) {
            super(context, items, layoutId);
            this.images = images;
        }

        @Override
        public void convert(ViewHolder holder, String obj, final int position) {
            FrameLayout image_grid_item_layout = (FrameLayout) holder.findView(R.id.image_grid_item_layout);
            RemoteImageView image_grid_icon = (RemoteImageView) holder
                    .findView(R.id.image_grid_icon);
            String url = obj;
            // Resets the placeholder before loading, because a recycled view may still show
            // another URL's image.
            image_grid_icon.showResource(R.drawable.default_icon);
            image_grid_icon.loadUrl(url);
            image_grid_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The upload type is fetched lazily on the first tap if the startup query has
                    // not filled it; the viewer opens once that query returns.
                    if (!ListUtils.isEmpty(images)) {
                        if (pictureUploadTypeResult == null) {
                            queryPictureUploadType(true,images, position);
                        } else {
                            showImages(images, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Adds one scrollable tab per category. The first addTab selects its tab, and because the
     * listener is registered in initView before any load, this fires onTabSelected and fills
     * currentItems for tab 0.
     */
    private void buildTabs(){
        if (categories != null && categories.size() > 0) {
            headNames = new String[categories.size()];
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < categories.size(); i++) {
            DetectionCategoryItem categoryItem = categories.get(i);
            headNames[i] = categoryItem.headName;
            tabLayout.addTab(tabLayout.newTab().setText(categoryItem.headName));
        }
        refreshAdapter();
    }

    /**
     * Fetches the check templates, with any unrepaired results for the bill's car when one is
     * known, and turns them into tabs.
     */
    private void loadInitCheckItems(){
        CarCheckRequest request = new CarCheckRequest();
        if (billDetail != null) {
            CarInfo car = billDetail.car;
            if (car != null) {
                request.carId =  car.carId;
            }
        }
        CheckItemListTask task = new CheckItemListTask(activity, new TaskListener<ResponseResult<List<InitCheckItemResult>>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<InitCheckItemResult>> result) {
                dismissProgressDialog();
                boolean success = false;
                String msg = activity.getString(R.string.operate_failure);
                // A null response keeps the generic failure text; otherwise the server message is
                // shown if the call did not succeed.
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            buildCategoriesFromInit(result.resultObject);
                        } else {
                            // A successful but empty list means no check items are configured, so
                            // the user is sent to the item list screen and no failure toast
                            // follows.
                            Toast.makeText(activity, "请先设置检测项目", Toast.LENGTH_SHORT).show();
                            ActivityNavigator.openCarCheckItemList(activity);
                        }
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Converts each template group into a category, creating a fresh CarCheckItem per entry that
     * copies the template's name, standard, consequence and lifespan.
     */
    private void buildCategoriesFromInit(List<InitCheckItemResult> initCheckItemResults){
        if (initCheckItemResults != null && initCheckItemResults.size() > 0) {
            headNames = new String[initCheckItemResults.size()];
        }
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < initCheckItemResults.size(); i++) {
            InitCheckItemResult checkItemResult = initCheckItemResults.get(i);
            headNames[i] = checkItemResult.headName;
            DetectionCategoryItem category = new DetectionCategoryItem();
            category.headName = checkItemResult.headName;
            category.defaultDetectionCategoryHeadId = checkItemResult.defaultDetectionCategoryHeadId;
            category.defaultDetectionCategories = new ArrayList<>();
            if (checkItemResult.defaultAndUnRepairedDetectionCategories != null && checkItemResult.defaultAndUnRepairedDetectionCategories.size() > 0) {
                for (int j = 0; j < checkItemResult.defaultAndUnRepairedDetectionCategories.size(); j++) {
                    CarCheckItem item = new CarCheckItem();
                    InitCheckItem initCheckItem = checkItemResult.defaultAndUnRepairedDetectionCategories.get(j);
                    CarCheckItem carCheckItem = initCheckItem.carDetectionCategory;
                    if (carCheckItem != null) {
                        item.defaultDetectionCategoryId = carCheckItem.defaultDetectionCategoryId;
                        item.consequence = carCheckItem.consequence;
                        item.itemName = carCheckItem.itemName;
                        item.standard = carCheckItem.standard;
                        item.lifespan = carCheckItem.lifespan;
                        CarCheckItem carDetectionItem = initCheckItem.carDetectionItem;
                        // An earlier detection for this item brings its remark, date, photos and
                        // the category's pass flag; items with no earlier detection default to
                        // passing.
                        if (carDetectionItem != null) {
                            item.remark = carDetectionItem.remark;
                            item.detectionDate = carDetectionItem.detectionDate;
                            item.images = carDetectionItem.images;
                            item.isPass = carCheckItem.isPass;
                        }else{
                            item.isPass = true;
                        }

                    }
                    category.defaultDetectionCategories.add(item);
                }
            }
            // The category is added before its tab, so the onTabSelected fired by the first addTab
            // can read it.
            categories.add(category);
            tabLayout.addTab(tabLayout.newTab().setText(checkItemResult.headName));
        }
        refreshAdapter();
    }

    /**
     * Loads the saved inspection for the bill and, when it has items, replaces the categories and
     * builds tabs from them.
     */
    private void loadDetection(){
        if (billDetail == null){
            return;
        }
        final CarCheckDetailRequest request = new CarCheckDetailRequest();
        request.billId = billDetail.billId;
        request.carId = billDetail.car.carId;

        CarDetectionTask task = new CarDetectionTask(activity, new TaskListener<ResponseResult<CarDetectionResult>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<CarDetectionResult> result) {
                dismissProgressDialog();
                boolean success = false;
                String msg = activity.getString(R.string.operate_failure);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        if (result.resultObject != null) {
                            // Setting this switches buildEditRequest to existing-record ids and
                            // hides detection dates in the rows.
                            detectionId = result.resultObject.detectionId;
                            fillMileage(result.resultObject.mileage,result.resultObject.lastMileage,result.resultObject.result);
                            if (result.resultObject.detectionItems != null && result.resultObject.detectionItems.size() > 0) {
                                // The server list replaces the field outright, so any templates
                                // loaded earlier are dropped.
                                categories = result.resultObject.detectionItems;
                                buildTabs();
                            }
                        }
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    /**
     * Fetches the picture upload type 4 and caches it. With showImage false it runs silently as a
     * prefetch; with true it shows progress and then opens the viewer.
     */
    private void queryPictureUploadType(final boolean showImage,final ArrayList<String> images, final int position){
        PictureUploadInfoTask task = new PictureUploadInfoTask(activity, new TaskListener<ResponseResult<PictureUploadTypeResult>>() {
            @Override
            public void onPreExecute() {
                if(showImage){
                    showProgressDialog();
                }
            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<PictureUploadTypeResult> result) {
                if(showImage){
                    dismissProgressDialog();
                }
                activity.getString(R.string.operate_failure);
                if (result != null) {
                    if (result.success) {
                        if (result.resultObject != null) {
                            pictureUploadTypeResult = result.resultObject;
                        }
                    }
                }
                // The viewer opens even when the query failed, in which case
                // pictureUploadTypeResult may still be null.
                if (showImage){
                    showImages(images, position);
                }

            }
        });
        QueryPictureUploadTypeRequest request = new QueryPictureUploadTypeRequest();
        request.pictureUploadType = 4;
        task.setRequest(request);
        task.execute();
    }

    /**
     * Saves the whole inspection; on success the activity closes with the saved details, and on
     * failure a toast is shown and the screen stays open.
     */
    public void submitRecord(){
        CarCheckSaveTask carCheckTask = new CarCheckSaveTask(activity, new TaskListener<ResponseResult<CarCheckRecordDetail>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... progress) {

            }

            @Override
            public void onPostExecute(ResponseResult<CarCheckRecordDetail> result) {
                dismissProgressDialog();
                boolean success = false;
                String msg = activity.getString(R.string.operate_failure);
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        success = true;
                        finishWithResult(result.resultObject);
                    }
                }
                if (!success) {
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The request is built here, so it captures the fields and items as they are at the moment
        // of submission.
        CarCheckEditRequest request =  buildEditRequest();
        carCheckTask.setRequest(request);
        carCheckTask.execute();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_car_check;
    }

    public void setLayout(LinearLayout layout){
        this.layout = layout;
    }

    /**
     * Refills the shared currentItems with the chosen category's item references and rebuilds the
     * adapter, so row positions now index this tab.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        currentItems.clear();
        currentItems.addAll(categories.get(position).defaultDetectionCategories);
        refreshAdapter();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Prefetches the upload type, then reads the bill from the activity intent. A bill with a
     * detection loads the saved record; a bill without one fills mileage from the bill and loads
     * templates; no bill loads templates only.
     */
    public void init(){
        queryPictureUploadType(false, null,-1);
        Intent intent = activity.getIntent();
        billDetail = (BillDetailResult) intent.getSerializableExtra("BillDetailResult");
        if (billDetail != null) {
            if (billDetail.hasDetection){
                loadDetection();
            }else{
                // New records for a bill start from the bill's mileage, last mileage and detection
                // result text.
                fillMileage(billDetail.mileage,billDetail.lastMileage,billDetail.detection.result);
                loadInitCheckItems();
            }
        }else{
            loadInitCheckItems();
        }
    }

    /**
     * Order matters: activity and views must be set and the tab listener registered before init
     * starts loads that add tabs.
     */
    @Override
    protected void initView(View view) {
        activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    /**
     * Only RESULT_OK responses with request code 10 are handled; they carry the edited item back
     * from the remark editor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (requestCode == 10) {
            CarCheckItem carCheckItem = (CarCheckItem) data.getSerializableExtra("CarCheckItem");
            if (carCheckItem != null) {
                // Only remark and images are copied onto the row at selectedPosition; its pass
                // flag is left as the list has it.
                currentItems.get(selectedPosition).remark = carCheckItem.remark;
                currentItems.get(selectedPosition).images = carCheckItem.images;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
