/*
 * Shows the details of one cloud goods item. On view setup it reads a goods object from the host
 * activity's intent, asks the server for the full record by its cloudGoodsId, and fills the text
 * views, image gallery and download button from the reply. The goodsInfo field holds the intent
 * copy until a successful reply replaces it, and a download click passes whichever copy is current
 * to the goods edit screen. Views must be found before init runs, because the reply callback
 * writes straight into them.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.CloudCategory;
import com.jalvonex.supercarstore.model.CloudGoodsDetailRequest;
import com.jalvonex.supercarstore.model.CloudGoodsInfo;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.SubCloudCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import app.task2.CloudGoodsDetailTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ImageGallery;

import java.util.List;

/**
 * 云商品详情
 */
public class CloudGoodsDetailFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = CloudGoodsDetailFragment.class.getSimpleName();

    private Activity activity;

    private ImageView placeholderImage;
    private ImageGallery imageGallery;
    private TextView nameText;
    private TextView priceText;
    private TextView brandText;
    private TextView matchCarTypeText;
    private TextView codeText;
    private TextView goodsTypeText;
    private TextView categoryText;
    private LinearLayout bottomLayout;
    private TextView unusedText;
    private LinearLayout downloadLayout;
    private TextView downloadText;

    /**
     * Starts as the object read from the intent and is replaced by the server's copy once the
     * detail request succeeds; onClick reads it.
     */
    private CloudGoodsInfo goodsInfo;

    @Override
    protected int getContentView() {
        return R.layout.fragment_cloud_goods_detail;
    }

    @Override
    protected void initView(View contentView) {
        // Steps run in this order: activity first, because init and the task both use it;
        // findViews before setListener and init, because both touch the view fields.
        activity = getActivity();
        findViews(contentView);
        setListener();
        init();
    }

    public void init() {
        // With no "CloudGoodsInfo" extra the cast yields null, so no request is sent and the views
        // keep their layout defaults.
        goodsInfo = (CloudGoodsInfo) activity.getIntent().getSerializableExtra(
                "CloudGoodsInfo");
        if (null != goodsInfo) {
            loadGoodsDetail(goodsInfo.cloudGoodsId);
        }
    }

    private void loadGoodsDetail(String cloudGoodsId) {
        CloudGoodsDetailRequest request = new CloudGoodsDetailRequest();
        request.cloudGoodsId = cloudGoodsId;
        CloudGoodsDetailTask task = new CloudGoodsDetailTask(activity, new TaskListener<ResponseResult<CloudGoodsInfo>>() {
            @Override
            public void onPreExecute() {
                showProgressDialog();
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<CloudGoodsInfo> responseResult) {
                // The dialog opened in onPreExecute is closed before anything else, so it goes
                // away on every outcome.
                dismissProgressDialog();
                // The data_error text is only the fallback for a null response, because any
                // non-null response supplies its own msg. A success with a null resultObject
                // neither binds nor shows a toast.
                String errorMsg = activity.getString(R.string.data_error);
                boolean success = false;
                if (null != responseResult) {
                    errorMsg = responseResult.msg;
                    success = responseResult.success;
                    if (success && null != responseResult.resultObject) {
                        goodsInfo = responseResult.resultObject;
                        bindGoodsInfo(responseResult.resultObject);
                    }
                }
                if (!success) {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.setRequest(request);
        task.execute();
    }

    private void setListener() {
        downloadLayout.setOnClickListener(this);
    }

    private void bindGoodsInfo(CloudGoodsInfo goodsInfo) {
        List<String> urls = goodsInfo.images;
        // Only one of gallery and placeholder is visible at a time: a null or empty image list
        // hides the gallery and shows the placeholder instead.
        if (null != urls && urls.size() > 0) {
            imageGallery.setVisibility(View.VISIBLE);
            imageGallery.setImageUrls(urls);
            placeholderImage.setVisibility(View.GONE);
        } else {
            imageGallery.setVisibility(View.GONE);
            placeholderImage.setVisibility(View.VISIBLE);
        }
        nameText.setText(goodsInfo.name);
        // Shows the price as "¥" plus its string form, so 120 gives "¥120"; a null price shows "无"
        // (none).
        if (null != goodsInfo.price) {
            priceText.setText("¥" + goodsInfo.price);
        } else {
            priceText.setText("无");
        }
        brandText.setText(goodsInfo.brand);
        matchCarTypeText.setText(goodsInfo.matchCarType);
        codeText.setText(goodsInfo.cloudGoodsCode);
        State goodsType = goodsInfo.cloudGoodsTypeOption;
        // A null type option leaves whatever text the view already had.
        if (null != goodsType) {
            goodsTypeText.setText(goodsType.getDesc());
        }
        // A downloaded item shows "已下载" (downloaded) and disables the download layout, so clicks
        // no longer reach onClick. Otherwise it shows "下载" (download) and the layout is enabled
        // again.
        if (goodsInfo.hasDownload) {
            downloadText.setText("已下载");
            downloadLayout.setEnabled(false);
        } else {
            downloadText.setText("下载");
            downloadLayout.setEnabled(true);
        }
        CloudCategory firstCategory = goodsInfo.firstCloudCategory;
        SubCloudCategory secondCategory = goodsInfo.secondCloudCategory;
        showCategory(firstCategory, secondCategory);
    }

    private void findViews(View parentView) {
        placeholderImage = (ImageView) parentView.findViewById(R.id.placeholder_image);
        imageGallery = (ImageGallery) parentView.findViewById(R.id.image_gallery);
        nameText = (TextView) parentView.findViewById(R.id.name_text);
        priceText = (TextView) parentView.findViewById(R.id.price_text);
        brandText = (TextView) parentView.findViewById(R.id.brand_text);
        matchCarTypeText = (TextView) parentView.findViewById(R.id.match_car_type_text);
        codeText = (TextView) parentView.findViewById(R.id.code_text);
        goodsTypeText = (TextView) parentView.findViewById(R.id.goods_type_text);
        categoryText = (TextView) parentView.findViewById(R.id.category_text);
        bottomLayout = (LinearLayout) parentView.findViewById(R.id.bottom_layout);
        unusedText = (TextView) parentView.findViewById(R.id.unused_text);
        downloadLayout = (LinearLayout) parentView.findViewById(R.id.download_layout);
        downloadText = (TextView) parentView.findViewById(R.id.download_text);
    }

    /**
     * Joins the names with a dash. Both null gives "", first only gives "Engine", second only
     * gives "-Filter", and both give "Engine-Filter".
     */
    public void showCategory(CloudCategory firstCategory, SubCloudCategory secondCategory) {
        if (null == firstCategory && null == secondCategory) {
            categoryText.setText("");
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (null != firstCategory) {
            builder.append(firstCategory.name);
        }
        if (null != secondCategory) {
            builder.append("-");
            builder.append(secondCategory.name);
        }
        categoryText.setText(builder.toString());
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Passes the current goodsInfo, which is still the intent copy if the detail request has
        // not succeeded; the other arguments are fixed.
        if (vId == R.id.download_layout) {
            ActivityNavigator.openGoodsEditFromList(activity, "", goodsInfo,
                    false, 0);
        }
    }
}
