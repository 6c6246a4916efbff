/*
 * Shows a paged list of active goods for the sub-category passed in the host activity's intent,
 * narrowed by the search box text. Each request asks for 10 rows, and each page is appended to one
 * adapter as the user pulls from the end of the list. initView wires the views and listeners,
 * reads the intent, and then calls init, which resets the paging state and fetches the first page.
 * Clearing the search, changing its text and tapping retry all restart through init, while a pull
 * from the end calls fetchGoods directly to get the next page. The page and loading fields are
 * shared between the listeners and the task callbacks: loading blocks overlapping pulls, and page
 * only advances after a successful response.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.jalvonex.supercarstore.model.CommonFilterCloudGoodsInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.GoodsSubCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import app.task2.GoodsQueryTask;
import com.jalvonex.supercarstore.task.base.TaskListener;
import app.util3.TextFormatUtils;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshBase;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.RemoteImageView;

import java.text.DecimalFormat;
import java.util.List;

/**按商品子分类展示商品列表*/
public class CategoryGoodsFragment extends BaseProgressFragment implements View.OnClickListener {

    private final static String TAG = CategoryGoodsFragment.class.getSimpleName();
    private Activity activity;
    /**
     * Stays null until the first non-empty page arrives; resetState drops it so that the next
     * bindRows builds a fresh adapter and sets it on the list.
     */
    private ViewHolderAdapter adapter;
    private ClearEditTextForSearch searchEdit;
    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private TextView filterText;
    private LinearLayout contentLayout;
    private TextView countText;
    private PullToRefreshListView listView;
    private GoodsCategory goodsCategory;
    private GoodsSubCategory subCategory;
    /**
     * Taken from the sub-category extra; when that extra is missing it stays null and the request
     * carries no category filter.
     */
    private String categoryId;
    /**
     * Holds the most recent query task, so the clear and search listeners can cancel it while
     * loading is true.
     */
    private GoodsQueryTask loadTask;

    /**
     * Cancels a running query and clears the flag before restarting, because init does not cancel
     * on its own and the list is rebuilt from page 0.
     */
    private ClearEditTextForSearch.OnClearListener clearListener=new ClearEditTextForSearch.OnClearListener() {
        @Override
        public void onClear() {
             if(loading){
                 loadTask.cancel(true);
                 loading=false;
             }
             init();
        }
    };

    /**
     * Every text change throws away the current pages and reloads from page 0 with the new search
     * text, after first stopping any query still running.
     */
    private ClearEditTextForSearch.OnSearchTextChangedListener textListener=new ClearEditTextForSearch.OnSearchTextChangedListener() {
        @Override
        public void afterTextChanged(Editable s) {
            if(loading){
                loadTask.cancel(true);
                loading=false;
            }
            refreshForSearch();
        }
    };

    /**
     * A pull from the list end requests the page after the last one loaded; it is ignored while a
     * query runs, so the same page is never requested twice.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener=new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if(loading){
                return;
            }
            fetchGoods();
        }
    };

    /**
     * Opens the detail screen for the tapped row's goodsId; a row whose item is null is ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GoodsBillDetail detail =
                    (GoodsBillDetail) parent.getAdapter().getItem(position);
            if(detail==null){
                return;
            }
            ActivityNavigator.openGoodsDetail(activity,detail.goodsId);
        }
    };

    /**
     * Counts the pages loaded so far, and the next request starts at page * 10; for example, after
     * two pages page is 2 and start is 20.
     */
    private int page=0;
    /**
     * Set in onPreExecute and cleared in onPostExecute, or by a listener when it cancels the task.
     */
    private boolean loading=false;

    @Override
    protected int getContentView() {
        return R.layout.category_goods_activity;
    }

    private void findViews(View rootView){
        searchEdit = (ClearEditTextForSearch) rootView.findViewById(R.id.searchEdit);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingLayout);
        retryLayout = (LinearLayout) rootView.findViewById(R.id.retryLayout);
        filterText= (TextView) rootView.findViewById(R.id.filterText);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.contentLayout);
        countText = (TextView) rootView.findViewById(R.id.countText);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
    }

    /**
     * The activity must be captured first, because readArguments reads its intent, and
     * readArguments must run before init because fetchGoods uses categoryId.
     */
    @Override
    protected void initView(View rootView) {
        activity=getActivity();
        findViews(rootView);
        setListener();
        readArguments();
        init();
    }

    /**
     * The count text shows the server total, not the number of rows on screen; later pages are
     * appended to the existing adapter, and the first page creates one.
     */
    private void bindRows(CommonRowsResult<GoodsBillDetail> commonRowsResult){
        countText.setText("共"+commonRowsResult.total+"种");
        if(adapter!=null){
            adapter.addItems(commonRowsResult.rows);
        }else{
            adapter=new ViewHolderAdapter<GoodsBillDetail>(activity,commonRowsResult.rows,R.layout.goods_mgt_goods_list_item){
                @Override
                public void convert(ViewHolder helper, GoodsBillDetail item, int position) {
                    LinearLayout bottomLayout = helper.findView(R.id.bottomLayout);
                    RemoteImageView goodsImage=helper.findView(R.id.goodsImage);
                    ImageView cloudIcon=helper.findView(R.id.cloudIcon);
                    TextView goodsNameText = helper.findView(R.id.goodsNameText);
                    TextView goodsCodeText = helper.findView(R.id.goodsCodeText);
                    TextView priceText = helper.findView(R.id.priceText);

                    // The cloud icon appears only for goods that carry a cloudGoodsId.
                    if(!TextUtils.isEmpty(item.cloudGoodsId)){
                        cloudIcon.setVisibility(View.VISIBLE);
                    }else{
                        cloudIcon.setVisibility(View.GONE);
                    }

                    goodsImage.showResource(R.drawable.default_supplier);
                    goodsImage.loadUrl(item.thumbnail);
                    if(!TextUtils.isEmpty(item.goodsName)){
                        // Names that contain "</font>" hold highlight markup, which
                        // highlightRedText turns into styled text; when it returns null, the view
                        // is left unchanged.
                        if(item.goodsName.contains("</font>")){
                            SpannableString goodsNameClickable = TextFormatUtils.highlightRedText(item.goodsName);
                            if(goodsNameClickable != null)
                                goodsNameText.setText(goodsNameClickable);
                        }else{
                            goodsNameText.setText(item.goodsName);
                        }
                    }else{
                        goodsNameText.setText("");
                    }

                    if(!TextUtils.isEmpty(item.goodsCode)){
                        // Goods codes follow the same highlight rule as names.
                        if(item.goodsCode.contains("</font>")){
                            SpannableString goodsCodeClickable = TextFormatUtils.highlightRedText(item.goodsCode);
                            if(goodsCodeClickable != null)
                                goodsCodeText.setText(goodsCodeClickable);
                        }else{
                            goodsCodeText.setText(item.goodsCode);
                        }
                    }else{
                        goodsCodeText.setText("");
                    }
                    // The price must be numeric text, since Float.valueOf throws otherwise; it is
                    // shown with two decimals, so "12.5" becomes "¥12.50". An empty price clears
                    // the view.
                    if(!TextUtils.isEmpty(item.price)){
                        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                        priceText.setText("¥"+decimalFormat.format(Float.valueOf(item.price)));
                    }else{
                        priceText.setText("");
                    }
                }
            };
            // The adapter is attached only when it is created; later pages reach the list through
            // addItems.
            listView.setAdapter(adapter);
        }

        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Pull is allowed only from the end, so a pull loads more rows and never refreshes from the
     * top.
     */
    private void setListener(){
        searchEdit.setOnClearListener(clearListener);
        searchEdit.setOnSearchTextChangedListener(textListener);
        retryLayout.setOnClickListener(this);
        filterText.setOnClickListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(refreshListener);
    }

    /**
     * Only the sub-category's categoryId feeds the request; the hint set here tells the user that
     * names and codes are searched.
     */
    private void readArguments(){
        subCategory= (GoodsSubCategory) activity.getIntent().getSerializableExtra("subCategory");
        goodsCategory= (GoodsCategory) activity.getIntent().getSerializableExtra("goodsCategory");

        if(subCategory!=null){
            categoryId=subCategory.categoryId;
        }

        searchEdit.getEditText().setHint("搜索商品名称、编码");
    }


    /**
     * Builds a request from the current search text and page, keeps the category only when it is
     * non-empty, and asks for active goods only; for example, page 3 gives start 30 and max 10.
     */
    private void fetchGoods(){
        GoodsServiceRequest goodsServiceRequest=new GoodsServiceRequest();
        goodsServiceRequest.key=searchEdit.getSearchText();
        if(!TextUtils.isEmpty(categoryId)) {
            goodsServiceRequest.categoryId = categoryId;
        }
        goodsServiceRequest.brandId="";
        goodsServiceRequest.start = page * 10;
        goodsServiceRequest.max = 10;
        goodsServiceRequest.isActive=true;

        loadTask=new GoodsQueryTask(activity, new TaskListener<ResponseResult<CommonRowsResult<GoodsBillDetail>>>() {

            @Override
            public void onPreExecute() {
                // Only the first page shows the full loading view; later pages rely on the list's
                // own pull indicator.
                loading=true;
                if(page == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPostExecute(ResponseResult<CommonRowsResult<GoodsBillDetail>> result) {
                loadingLayout.setVisibility(View.GONE);
                loading=false;
                listView.onRefreshComplete();

                // The default error text is used only when result is null; otherwise the server's
                // msg is shown, whatever it holds.
                String errMsg = activity.getString(R.string.request_error);
                boolean isSuccess = false;
                if (result != null) {
                    errMsg = result.msg;
                    isSuccess = result.success;
                }
                if (isSuccess) {
                    // The page advances only on success, so a failed pull asks for the same page
                    // again.
                    page = page + 1;
                    // On success resultObject is dereferenced without a check, so a successful
                    // response must carry it.
                    List<GoodsBillDetail> details=result.resultObject.rows;
                    if (details != null&&details.size()>0) {
                        contentLayout.setVisibility(View.VISIBLE);
                        retryLayout.setVisibility(View.GONE);
                        filterText.setVisibility(View.GONE);
                        bindRows(result.resultObject);
                    } else {
                        // An empty later page counts as the end, as does one where the rows already
                        // loaded equal the server total, which Integer.valueOf parses. Otherwise
                        // nothing was found, and the retry view and the cloud-goods link are shown.
                        if ( adapter!=null&&(page>1||adapter.getCount()==Integer.valueOf(result.resultObject.total))) {//没有更多数据
                            Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                        } else {
                            // No goods matched, so the retry view replaces the list and the link
                            // to search cloud goods is shown.
                            retryLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                            filterText.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // show error
                    if (page == 0) {
                        retryLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        loadTask.setRequest(goodsServiceRequest);
        loadTask.execute();
    }


    /**
     * Puts the screen back into its first-load state; the old adapter stays on the list until
     * bindRows attaches a new one, but contentLayout is hidden until then.
     */
    private void resetState(){
        countText.setText("共0种");
        page=0;
        adapter=null;
        loadingLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
    }

    /**
     * Both branches call init, because fetchGoods reads the search text itself.
     */
    private void refreshForSearch(){
        String  keyword=searchEdit.getSearchText();
        if(TextUtils.isEmpty(keyword)){
            init();
        }else{
            init();
        }
    }

    /**
     * init does not cancel a running query; the clear and text listeners do that before they call
     * it, but the retry tap does not.
     */
    public void init(){
        resetState();
        fetchGoods();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.retryLayout:
                init();
                break;
            case R.id.filterText:
                // Opens the cloud goods list with the typed text used both as the name filter and
                // as the keyword.
                CommonFilterCloudGoodsInfo commonFilterCloudGoodsInfo=new CommonFilterCloudGoodsInfo();
                commonFilterCloudGoodsInfo.name=searchEdit.getEditText().getText().toString();
                ActivityNavigator.openAddCloudGoodsList(activity,commonFilterCloudGoodsInfo,false,0,searchEdit.getEditText().getText().toString());
                break;
            default:
                break;
        }
    }

}
