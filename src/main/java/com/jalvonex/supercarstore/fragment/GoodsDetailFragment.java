/*
 * Builds a goods detail screen for the goodsId passed in the host activity's intent. Four
 * independent async tasks run: a picture upload type query, the goods detail, the inventory rows
 * and the supplier rows, and each onPostExecute fills its own section. Only the goods detail task
 * switches between the loading, error and content views. The inventory and supplier sections
 * appear only when their task returns rows. Callbacks and click handlers share goodsDetail,
 * cloudGoodsInfo, uploadTypeResult and permissions, so a click reads whatever has arrived by then,
 * and tapping the error view re-runs every load.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CloudGoodsInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsDetailSupplierInfo;
import com.jalvonex.supercarstore.model.GoodsDetailSupplierInfoResult;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.GoodsInventoryDetailRequest;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.GoodsSupplierInfoRequest;
import com.jalvonex.supercarstore.model.PictureUploadTypeResult;
import com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest;
import com.jalvonex.supercarstore.model.Specification;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.ValueAddBigImageBean;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ImageGallery;
import com.jalvonex.supercarstore.view.SpecificationPopup;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

import permission.LocalStore;
import app.task2.GoodsDetailTask;
import app.task2.GoodsInventoryDetailTask;
import app.task2.GoodsSupplierInfoTask;
import app.task2.PictureUploadInfoTask;
import app.util3.DecimalUtils;
import app.util3.ListUtils;

/**
 * 商品详情页
 */
public class GoodsDetailFragment extends BaseProgressFragment implements View.OnClickListener {
    private static final String TAG = GoodsDetailFragment.class.getSimpleName();
    /**
     * Host activity, captured in initView. Every task, inflater, toast and navigation call below
     * uses it, so none of them may run before initView.
     */
    private Activity activity;
    /**
     * The goods detail callbacks keep exactly one of loadingLayout, errorLayout and contentScroll
     * visible.
     */
    private LinearLayout loadingLayout;// 加载页
    private LinearLayout errorLayout;// 错误页
    private ScrollView contentScroll;// 主体内容
    /**
     * Visible only when the loaded detail has images. Its auto-scroll is started in onResume and
     * stopped in onPause.
     */
    private ImageGallery imageGallery;
    private ImageView noImageView;

    /**
     * Made visible only when the detail carries cloud goods with a non-empty cloudGoodsId.
     * Clicking it opens the cloud goods detail.
     */
    private LinearLayout cloudGoodsLayout;
    private ImageView cloudIcon;
    private TextView cloudGoodsCode;
    private TextView goodsName;
    private TextView price;
    private TextView brandName;
    private TextView matchCarType;
    private TextView remark;
    private TextView alias;
    private TextView alarmNum;
    private LinearLayout specificationLayout;
    private LinearLayout supplierSection;
    private LinearLayout supplierContainer;
    private LinearLayout inventorySection;
    private LinearLayout inventoryContainer;
    private TextView inventoryTitle;
    private TextView inventoryTotal;
    private TextView goodsCode;//商品编码

    /**
     * Hidden by init when the ACL set lacks "129". No later init call makes it visible again.
     */
    private Button editButton;

    private String goodsId;//商品id
    /**
     * Set only when a loaded detail has non-null cloudGoods. It stays null before that and keeps
     * its old value if a later detail has none.
     */
    private CloudGoodsInfo cloudGoodsInfo;
    /**
     * Null until the goods detail task succeeds. The gallery click, the specification popup, the
     * edit button and getGoodsBillDetail all read it.
     */
    private GoodsBillDetail goodsDetail;
    /**
     * ACL set read by init. It is checked for "129" (edit button) and "169" (supplier prices).
     */
    private Set<String> permissions;
    /**
     * Cached result of the picture upload type query. A gallery click fetches it first if it is
     * still null.
     */
    private PictureUploadTypeResult uploadTypeResult;

    @Override
    protected int getContentView() {
        // Layout resource for this fragment, handed to the base class.
        return R.layout.fragment_goods_detail;
    }

    @Override
    protected void initView(View view) {
        // Captured before init, because init reads the activity's intent.
        activity = getActivity();
        // bindViews must run before setListener and init, since both dereference the bound view
        // fields.
        bindViews(view);
        setListener();

        init();
    }

    public void init() {
        // Re-read on each init call, so a retry from the error view also picks up permission
        // changes.
        permissions = LocalStore.getAclSet();

        if (!this.permissions.contains("129"))
            editButton.setVisibility(View.GONE);

        Intent intent = activity.getIntent();
        // If the extra is missing, goodsId is null and is placed into all three requests
        // unchanged.
        goodsId = intent.getStringExtra("goodsId");
        // Silent prefetch: no progress dialog and no viewer, only the cached uploadTypeResult is
        // updated.
        loadUploadType(false, null, -1);
        // The three loads run independently, and their callbacks may finish in any order.
        loadGoodsDetail();
        loadInventory();
        loadSuppliers();
    }

    private void bindViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        contentScroll = (ScrollView) view.findViewById(R.id.content_scroll);
        noImageView = (ImageView) view.findViewById(R.id.no_img_id);
        imageGallery = (ImageGallery) view.findViewById(R.id.image_gallery);
        cloudIcon = (ImageView) view.findViewById(R.id.cloud_icon);
        cloudGoodsCode = (TextView) view.findViewById(R.id.cloud_goods_code);
        cloudGoodsLayout = (LinearLayout) view.findViewById(R.id.cloud_goods_layout);
        goodsName = (TextView) view.findViewById(R.id.goods_name);
        price = (TextView) view.findViewById(R.id.price);
        brandName = (TextView) view.findViewById(R.id.brand_name);
        matchCarType = (TextView) view.findViewById(R.id.match_car_type);
        remark = (TextView) view.findViewById(R.id.remark);
        alarmNum = (TextView) view.findViewById(R.id.alarm_num);
        specificationLayout = (LinearLayout) view.findViewById(R.id.specification_layout);
        supplierSection = (LinearLayout) view.findViewById(R.id.supplier_section);
        supplierContainer = (LinearLayout) view.findViewById(R.id.supplier_container);
        inventorySection = (LinearLayout) view.findViewById(R.id.inventory_section);
        inventoryContainer = (LinearLayout) view.findViewById(R.id.inventory_container);
        inventoryTitle = (TextView) view.findViewById(R.id.inventory_title);
        inventoryTotal = (TextView) view.findViewById(R.id.inventory_total);
        editButton = (Button) view.findViewById(R.id.edit_btn);
        alias = (TextView) view.findViewById(R.id.alias);
        goodsCode = (TextView) view.findViewById(R.id.goodsCode);
    }

    private void setListener() {
        errorLayout.setOnClickListener(this);
        specificationLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
        cloudGoodsLayout.setOnClickListener(this);
        imageGallery.setOnItemClickListener(imageItemClickListener);
    }

    /**
     * Ignores taps until a detail with images has loaded. If the upload type is not cached yet, it
     * is fetched with a progress dialog and the viewer opens afterwards; otherwise the viewer
     * opens at once. position indexes goodsDetail.images.
     */
    private AdapterView.OnItemClickListener imageItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (goodsDetail != null && !ListUtils.isEmpty(goodsDetail.images)) {
                if (uploadTypeResult == null) {
                    loadUploadType(true, goodsDetail.images, position);
                } else {
                    openImageViewer(goodsDetail.images, position);
                }
            }
        }
    };

    /**
     * Returns the last successfully loaded detail, or null before the first success.
     */
    public GoodsBillDetail getGoodsBillDetail() {
        return goodsDetail;
    }

    /**
     * isOpenImageViewer chooses between a silent prefetch and a user-triggered load. images and
     * position are used only when it is true.
     */
    private void loadUploadType(final boolean isOpenImageViewer, final ArrayList<String> images, final int position) {
        PictureUploadInfoTask uploadInfoTask = new PictureUploadInfoTask(activity, new TaskListener<ResponseResult<PictureUploadTypeResult>>() {
            @Override
            public void onPreExecute() {
                if (isOpenImageViewer)
                    showProgressDialog();
            }

            @Override
            public void onPostExecute(ResponseResult<PictureUploadTypeResult> result) {
                if (isOpenImageViewer)
                    dismissProgressDialog();
                activity.getString(R.string.toast_serviceerror);
                // The cache is replaced only on success with a non-null resultObject. A failure
                // keeps the previous value, which may be null.
                if (result != null) {
                    if (result.success) {
                        PictureUploadTypeResult data = result.resultObject;
                        if (data != null) {
                            uploadTypeResult = data;
                        }
                    }
                }

                // The viewer opens even when the query failed, receiving whatever uploadTypeResult
                // holds. For example, tapping image 2 before the prefetch returns shows the
                // dialog, runs the query, then opens the viewer at index 2.
                if (isOpenImageViewer)
                    openImageViewer(images, position);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });

        QueryPictureUploadTypeRequest request = new QueryPictureUploadTypeRequest();
        // Request type 2 matches the 2 passed to openValueAddBigImage in openImageViewer.
        request.pictureUploadType = 2;
        uploadInfoTask.setRequest(request);
        uploadInfoTask.execute();
    }

    /**
     * Wraps each URL in a bean marked as remote. Order is kept, so position still points at the
     * same image.
     */
    private void openImageViewer(ArrayList<String> images, int position) {
        ArrayList<ValueAddBigImageBean> temp = new ArrayList<>();
        for (String image : images) {
            ValueAddBigImageBean bean = new ValueAddBigImageBean();
            bean.isLocalImage = false;
            bean.url = image;
            temp.add(bean);
        }

        ActivityNavigator.openValueAddBigImage(activity, temp, position, uploadTypeResult, 2);
    }

    /**
     * Builds six rows in fixed order: category, unit, manufacturer type, origin, barcode and match
     * car type. If goodsDetail is still null, the popup receives an empty list.
     */
    private void showSpecifications() {
        ArrayList<Specification> infos = new ArrayList<>();
        if (goodsDetail != null) {
            Specification info = new Specification();
            info.name = "分类";
            // Joins first and second category with "-". For example, "Engine" and "Filter" give
            // "Engine-Filter".
            info.value = goodsDetail.firstCategoryName + "-" + goodsDetail.secondCategoryName;
            infos.add(info);
            info = new Specification();
            info.name = "单位";
            info.value = goodsDetail.unit;
            infos.add(info);
            info = new Specification();
            info.name = "厂商类型";
            // Codes "0" to "5" each map to one fixed label. An empty or unlisted code leaves value
            // null, but the row is still added.
            if (!TextUtils.isEmpty(goodsDetail.manufactoryType)) {
                if ("0".equals(goodsDetail.manufactoryType))
                    info.value = "原厂原装";
                else if ("1".equals(goodsDetail.manufactoryType))
                    info.value = "国内品牌";
                else if ("2".equals(goodsDetail.manufactoryType))
                    info.value = "国外品牌";
                else if ("3".equals(goodsDetail.manufactoryType))
                    info.value = "副厂";
                else if ("4".equals(goodsDetail.manufactoryType))
                    info.value = "拆车";
                else if ("5".equals(goodsDetail.manufactoryType))
                    info.value = "外包加工";
            }
            infos.add(info);
            info = new Specification();
            info.name = "产地";
            info.value = goodsDetail.origin;
            infos.add(info);
            info = new Specification();
            info.name = "条形码";
            info.value = goodsDetail.barCode;
            infos.add(info);
            info = new Specification();
            info.name = "适用车型";
            info.value = goodsDetail.matchCarType;
            infos.add(info);
        }

        // The popup is anchored on contentScroll.
        SpecificationPopup.show(activity, contentScroll, infos);
    }

    @Override
    public void onClick(View v) {
        // Retry re-runs the whole of init: permissions, the upload type prefetch and all three
        // data loads.
        switch (v.getId()) {
            case R.id.error_layout:
                init();
                break;
            case R.id.specification_layout:
                showSpecifications();
                break;
            case R.id.edit_btn:
                // goodsDetail is passed as it is, so it is null if the detail has not loaded yet.
                ActivityNavigator.openInventoryAddOtherPurchaseBill(activity, goodsDetail);
                break;
            case R.id.cloud_goods_layout:
                // bindGoodsDetail sets cloudGoodsInfo before it makes this layout visible.
                ActivityNavigator.openCloudGoodsDetail(activity, cloudGoodsInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing for a null detail. Fields that are not overwritten keep their previous text.
     */
    private void bindGoodsDetail(GoodsBillDetail detail) {
        if (detail != null) {
            List<String> images = detail.images;
            // Either the gallery or the no-image placeholder is shown, never both.
            if (images != null && images.size() > 0) {
                imageGallery.setVisibility(View.VISIBLE);
                imageGallery.setImageUrls(images);
                noImageView.setVisibility(View.GONE);
            } else {
                imageGallery.setVisibility(View.GONE);
                noImageView.setVisibility(View.VISIBLE);
            }

            CloudGoodsInfo cloudGoodsInfo = detail.cloudGoods;
            if (cloudGoodsInfo != null) {
                this.cloudGoodsInfo = cloudGoodsInfo;
                if (!TextUtils.isEmpty(cloudGoodsInfo.cloudGoodsId)) {
                    cloudIcon.setVisibility(View.VISIBLE);
                    // The icon shows the downloaded or not-downloaded drawable depending on
                    // hasDownload.
                    if (detail.cloudGoods.hasDownload) {
                        cloudIcon.setImageResource(R.drawable.valueadd_already_download_icon);
                    } else {
                        cloudIcon.setImageResource(R.drawable.valueadd_not_download_icon);
                    }
                    cloudGoodsLayout.setVisibility(View.VISIBLE);
                    cloudGoodsCode.setText(detail.cloudGoods.cloudGoodsCode);
                } else {
                    cloudIcon.setVisibility(View.GONE);
                    cloudGoodsLayout.setVisibility(View.GONE);
                }
            } else {
                cloudIcon.setVisibility(View.GONE);
                cloudGoodsLayout.setVisibility(View.GONE);
            }

            goodsName.setText(detail.goodsName);
            // A null price is shown as "¥0". Otherwise trailing zeros are stripped by
            // DecimalUtils.
            if (detail.price != null) {
                price.setText("¥" + DecimalUtils.stripTrailingZeros(detail.price));
            } else {
                price.setText("¥0");
            }
            alias.setText(detail.alias);
            brandName.setText(detail.brandName);
            matchCarType.setText(detail.matchCarType);
            remark.setText(detail.remark);
            // A numeric alarm value is parsed and reformatted, a non-numeric one falls back to the
            // raw text, and null leaves the view as it was.
            if (detail.alarmNum != null) {
                try {
                    alarmNum.setText(DecimalUtils.formatFloat(Float.parseFloat(detail.alarmNum)));
                } catch (NumberFormatException e) {
                    alarmNum.setText(detail.alarmNum);
                }
            }
            goodsCode.setText(detail.goodsCode);
        }
    }

    /**
     * 商品详情
     */
    private void loadGoodsDetail() {
        GoodsServiceRequest request = new GoodsServiceRequest();
        request.goodsId = goodsId;
        GoodsDetailTask goodsDetailTask = new GoodsDetailTask(activity, new TaskListener<ResponseResult<GoodsBillDetail>>() {
            @Override
            public void onPreExecute() {
                // Before the request only the loading view shows.
                contentScroll.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(ResponseResult<GoodsBillDetail> result) {
                boolean isSuccess = false;
                // The default message is kept only when result is null. Otherwise the server msg
                // replaces it, even if resultObject then turns out to be null.
                String error = activity.getString(R.string.toast_serviceerror);
                if (result != null) {
                    error = result.msg;
                    if (result.success) {
                        GoodsBillDetail goodsBillDetail = result.resultObject;
                        if (goodsBillDetail != null) {
                            isSuccess = true;
                            // Stored before binding so that click handlers that run later see the
                            // same detail.
                            goodsDetail = goodsBillDetail;
                            contentScroll.setVisibility(View.VISIBLE);
                            errorLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);

                            bindGoodsDetail(goodsBillDetail);
                        }
                    }
                }
                // Failure means a null result, success false, or a null resultObject. Each case
                // shows a toast and the error view, which the user can tap to retry.
                if (!isSuccess) {
                    ToastUtils.showSampleToast(activity, error);
                    contentScroll.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        goodsDetailTask.setRequest(request);
        goodsDetailTask.execute();
    }

    private void showInventory(List<GoodsInventoryDetail> details) {
        // Clears the previous rows first, so a reload does not duplicate them.
        inventoryContainer.removeAllViews();
        if (details != null && details.size() > 0) {
            inventorySection.setVisibility(View.VISIBLE);
            // Quantities are summed as floats for the title. For example, rows of 2.5 and 1 give
            // 3.5 before formatting.
            float totalNum = 0;
            for (GoodsInventoryDetail detail : details) {
                totalNum += detail.inventoryNum;
            }
            inventoryTitle.setText("库存明细（" + DecimalUtils.formatFloat(totalNum) + "）");

            // The price total is kept as a string, starting from "0" and accumulated with add2.
            // Rows with an empty price are skipped in the sum but still get a row view.
            String totalPrice = "0";
            for (GoodsInventoryDetail detail : details) {
                addInventoryItem(detail);
                if (!TextUtils.isEmpty(detail.inventoryPrice))
                    totalPrice = DecimalUtils.add2(totalPrice, detail.inventoryPrice);
            }

            // Reads the ACL from LocalStore again rather than from the permissions field. Without
            // "169" the amount is masked.
            if (LocalStore.getAclSet().contains("169")) {
                inventoryTotal.setText("¥" + DecimalUtils.stripTrailingZeros(totalPrice));
            } else {
                inventoryTotal.setText("¥***");
            }
        }
    }

    /**
     * The row text is the store room, then "-location" if present, then the formatted quantity in
     * parentheses. For example, room "A", location "B" and quantity 3 give "A-B(" plus the
     * formatted 3 plus ")".
     */
    private void addInventoryItem(GoodsInventoryDetail detail) {
        // Inflated with no parent, then appended to inventoryContainer at the end of this method.
        View rowView = LayoutInflater.from(activity).inflate(R.layout.adapter_inventory_item, null);
        TextView storeRoomNameText = (TextView) rowView.findViewById(R.id.store_room_name_text);
        TextView supplierNameText = (TextView) rowView.findViewById(R.id.supplier_name_text);
        TextView inventoryInAndOutBillCode = (TextView) rowView.findViewById(R.id.inventoryInAndOutBillCode);
        TextView priceText = (TextView) rowView.findViewById(R.id.price_text);

        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(detail.storeRoomName))
            stringBuilder.append(detail.storeRoomName);

        if (!TextUtils.isEmpty(detail.locationName))
            stringBuilder.append("-" + detail.locationName);

        stringBuilder.append("(" + DecimalUtils.formatFloat(detail.inventoryNum) + ")");

        storeRoomNameText.setText(stringBuilder.toString());

        // When the supplier name or the price is empty, that view keeps its layout default text.
        if (!TextUtils.isEmpty(detail.supplierName)) {
            supplierNameText.setText(detail.supplierName);
        }

        // The batch label is always written, followed by the bill code when there is one.
        if (!TextUtils.isEmpty(detail.inventoryInAndOutBillCode)) {
            inventoryInAndOutBillCode.setText("入库批次：" + detail.inventoryInAndOutBillCode);
        } else {
            inventoryInAndOutBillCode.setText("入库批次：");
        }

        if (!TextUtils.isEmpty(detail.inventoryPrice))
            priceText.setText("¥" + DecimalUtils.stripTrailingZeros(detail.inventoryPrice));
        inventoryContainer.addView(rowView);
    }

    /**
     * 库存明细
     */
    private void loadInventory() {
        // The request takes lists even for one goods id. companyIds stays empty when the user has
        // no current company.
        GoodsInventoryDetailRequest goodsInventoryDetailRequest = new GoodsInventoryDetailRequest();
        goodsInventoryDetailRequest.goodsId = new ArrayList<>();
        goodsInventoryDetailRequest.companyIds = new ArrayList<>();
        goodsInventoryDetailRequest.goodsId.add(goodsId);
        Company company = LocalStore.getUserInfo().curCompany;
        if (company != null)
            goodsInventoryDetailRequest.companyIds.add(company.companyId);

        // Filter type "3" with start 0 and max 1000 asks for a single page of at most 1000 rows.
        goodsInventoryDetailRequest.storeRoomInDetailFilterType = "3";
        goodsInventoryDetailRequest.start = 0;
        goodsInventoryDetailRequest.max = 1000;
        GoodsInventoryDetailTask inventoryTask = new GoodsInventoryDetailTask(activity, new TaskListener<ResponseResult<CommonRowsResult<GoodsInventoryDetail>>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<GoodsInventoryDetail>> result) {
                boolean isSuccess = false;
                String error = activity.getString(R.string.toast_serviceerror);
                if (result != null) {
                    error = result.msg;
                    if (result.success) {
                        // Success with no rows still counts as success: there is no toast and the
                        // inventory section is left as it was.
                        isSuccess = true;
                        CommonRowsResult<GoodsInventoryDetail> data = result.resultObject;
                        if (data != null && data.rows != null && data.rows.size() > 0) {
                            List<GoodsInventoryDetail> list = result.resultObject.rows;
                            showInventory(list);
                        }
                    }
                }
                if (!isSuccess)
                    ToastUtils.showSampleToast(activity, error);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        inventoryTask.setRequest(goodsInventoryDetailRequest);
        inventoryTask.execute();
    }

    /**
     * Called only with a non-empty list. It shows the section and rebuilds all rows from scratch.
     */
    private void showSuppliers(List<GoodsDetailSupplierInfo> infos) {
        supplierSection.setVisibility(View.VISIBLE);
        supplierContainer.removeAllViews();
        for (GoodsDetailSupplierInfo info : infos) {
            addSupplierItem(info);
        }
    }

    private void addSupplierItem(GoodsDetailSupplierInfo info) {
        View rowView = LayoutInflater.from(activity).inflate(R.layout.adapter_supplier_item, null);
        TextView supperName = (TextView) rowView.findViewById(R.id.supply_name_text);
        TextView priceText = (TextView) rowView.findViewById(R.id.price_text);
        TextView dateText = (TextView) rowView.findViewById(R.id.date_text);

        // A null supplier leaves the name view at its layout default.
        SupplierDetail supplier = info.supplier;
        if (supplier != null)
            supperName.setText(supplier.supplierName);

        // Uses the permissions field from init. Without "169" the price is masked; with it, a null
        // price shows as blank.
        if (this.permissions.contains("169")) {
            if (info.lastPurchasePrice != null)
                priceText.setText("¥" + DecimalUtils.stripTrailingZeros(info.lastPurchasePrice));
            else
                priceText.setText("");
        } else {
            priceText.setText("¥***");
        }

        // Keeps only the text before the first space. For example, "D T" becomes "D", and a value
        // with no space is kept whole.
        if (!TextUtils.isEmpty(info.lastPurchaseDate)) {
            String[] date = info.lastPurchaseDate.split(" ");
            dateText.setText(date[0]);
        }
        supplierContainer.addView(rowView);
    }

    /**
     * 供应商信息
     */
    private void loadSuppliers() {
        GoodsSupplierInfoRequest goodsSupplierInfoRequest = new GoodsSupplierInfoRequest();
        goodsSupplierInfoRequest.goodsId = goodsId;
        Company company = LocalStore.getUserInfo().curCompany;
        // companyId stays unset when the user has no current company.
        if (company != null)
            goodsSupplierInfoRequest.companyId = company.companyId;

        GoodsSupplierInfoTask goodsSupplierInfoTask = new GoodsSupplierInfoTask(activity, new TaskListener<ResponseResult<GoodsDetailSupplierInfoResult>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(ResponseResult<GoodsDetailSupplierInfoResult> result) {
                boolean isSuccess = false;
                String error = activity.getString(R.string.toast_serviceerror);
                if (result != null) {
                    error = result.msg;
                    if (result.success) {
                        // As for inventory, a success with no supplier rows shows no toast and
                        // leaves the section unchanged.
                        isSuccess = true;
                        GoodsDetailSupplierInfoResult data = result.resultObject;
                        if (data != null && data.supplierInfos != null && data.supplierInfos.size() > 0) {
                            List<GoodsDetailSupplierInfo> list = result.resultObject.supplierInfos;
                            showSuppliers(list);
                        }
                    }
                }
                if (!isSuccess)
                    ToastUtils.showSampleToast(activity, error);
            }

            @Override
            public void onProgressUpdate(String... values) {
            }
        });
        goodsSupplierInfoTask.setGoodsSupplierInfoRequest(goodsSupplierInfoRequest);
        goodsSupplierInfoTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll stops while the fragment is paused and is restarted by onResume.
        imageGallery.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        imageGallery.startAutoScroll();
    }
}
