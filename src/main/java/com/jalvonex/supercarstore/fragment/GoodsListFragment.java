/*
 * Shows the mall page: a banner sized to the screen, then a vertical list of recommendation
 * sections followed by one two-column goods grid that loads ten items per page. Loading always
 * fetches recommendations first and passes their result to loadGoods, even when that result failed
 * or is empty, and the goods response builds the combined list. Pull-to-refresh resets pageIndex
 * to 0 and repeats that chain, while load-more raises pageIndex and fetches only goods, appending
 * them to the current grid. The callbacks share pageIndex, goodsAdapter and recommendAdapter, and
 * pageIndex is lowered again when a later page fails or comes back empty.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BasePagingRequest;
import com.jalvonex.supercarstore.model.BasePagingResult;
import com.jalvonex.supercarstore.model.MallGoods;
import com.jalvonex.supercarstore.model.MallRecommendGoods;
import com.jalvonex.supercarstore.model.MallRecommendGoodsList;
import com.jalvonex.supercarstore.model.WebDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.dictionaries.MallGoodsType;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.NiceImageView;
import com.jalvonex.supercarstore.view.RemoteImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import recycleradapter.CommonRecyclerAdapter;
import recycleradapter.ItemClickListener;
import recyclerholder.ItemViewHolder;
import permission.UserSession;
import app.task2.MallGoodsPagingTask;
import app.task2.RecommendGoodsTask;
import app.util3.CollectionUtils;
import app.util3.DensityUtils;
import org.android.tools.screen.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsListFragment extends BaseProgressFragment implements View.OnClickListener {

    private Activity activity;

    private ImageView bannerImage;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private RelativeLayout contentLayout;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Zero-based page of goods last requested; loadGoods turns it into the request offset, and the
     * callbacks decrement it to undo a load-more that brought nothing.
     */
    private int pageIndex = 0;


    /**
     * Outer list adapter; while null, the next first-page result builds a fresh adapter, otherwise
     * that result is swapped in with setData.
     */
    private CommonRecyclerAdapter<Object> recommendAdapter;
    /**
     * Adapter of the grid bound most recently by showGoodsGrid; load-more appends to its data, so
     * it must refer to the grid currently on screen.
     */
    private CommonRecyclerAdapter<MallGoods> goodsAdapter;

    private void findViews(View view) {
        loadingLayout = view.findViewById(R.id.ll_loading);
        emptyLayout = view.findViewById(R.id.ll_empty);
        contentLayout = view.findViewById(R.id.rl_content);
        recyclerView = view.findViewById(R.id.recyclerView);
        bannerImage = view.findViewById(R.id.img_banner);
        refreshLayout = view.findViewById(R.id.refreshLayout);
    }

    private void init() {
        int width = ScreenUtils.getScreenWidth(activity);
        // Keeps the banner at a 600:255 width-to-height ratio, e.g. a 1080 px wide screen gives
        // 1080 * 255 / 600 = 459 px.
        int height = ScreenUtils.getScreenWidth(activity) * 255 / 600;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        bannerImage.setLayoutParams(layoutParams);
        // Clearing the adapter and the page makes the coming response rebuild the list from
        // scratch as the first page.
        recommendAdapter = null;
        pageIndex = 0;
        loadRecommend();
    }

    private void showRecommendList(ArrayList<Object> objects) {
        // Reusing the adapter keeps the RecyclerView and its layout manager and replaces only the
        // data.
        if (recommendAdapter != null) {
            recommendAdapter.setData(objects);
            return;
        }
        // Each row is either a MallRecommendGoodsList section or, as the last row, a List of
        // MallGoods shown as a nested grid.
        recommendAdapter = new CommonRecyclerAdapter<Object>(activity, new int[]{com.jalvonex.supercarstore.R.layout.mall_recommend_list_item, com.jalvonex.supercarstore.R.layout.mall_goods_list_item}, objects) {
            @Override
            public void convert(ItemViewHolder holder, Object o) {
                if (o instanceof MallRecommendGoodsList) {
                    MallRecommendGoodsList listBean = (MallRecommendGoodsList) o;
                    LinearLayout llRoot = (LinearLayout) holder.getView(R.id.ll_root);
                    // A section with no components is hidden rather than removed, so row positions
                    // stay aligned with the data.
                    if (listBean != null && !CollectionUtils.isEmpty(listBean.getComponents())) {
                        llRoot.setVisibility(View.VISIBLE);
                        TextView tvTitle = holder.getView(R.id.tv_title);
                        RecyclerView rv = holder.getView(com.jalvonex.supercarstore.R.id.rv_recommend_goods);
                        tvTitle.setText(listBean.getTitle());
                        showRecommendBanner(listBean.getComponents(), rv);
                    } else {
                        llRoot.setVisibility(View.GONE);
                    }


                } else if (o instanceof List) {
                    // The unchecked cast relies on loadGoods putting only MallGoods into the
                    // trailing list.
                    List<MallGoods> goodsList = (List<MallGoods>) o;
                    RecyclerView rv = holder.getView(R.id.recyclerView_this);
                    showGoodsGrid(goodsList, rv);
                }
            }

            @Override
            public int getItemViewType(int position) {
                // Type 0 is for recommendation sections and type 1 for anything else, which here
                // is the trailing goods list row.
                Object o = getItem(position);
                if (o instanceof MallRecommendGoodsList) {
                    return 0;
                } else {
                    return 1;
                }
            }
        };
        recyclerView.setAdapter(recommendAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void showGoodsGrid(List<MallGoods> list, RecyclerView recyclerView) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        // Each call creates a new grid adapter and replaces goodsAdapter, so later pages are
        // appended to the grid that was bound last.
        goodsAdapter = new CommonRecyclerAdapter<MallGoods>(activity, com.jalvonex.supercarstore.R.layout.mall_goods_item, list) {
            @Override
            public void convert(ItemViewHolder holder, MallGoods item) {
                LinearLayout llRoot = (LinearLayout) holder.getView(R.id.ll_root);
                NiceImageView iv = (NiceImageView) holder.getView(R.id.iv);
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                TextView tvPrice = (TextView) holder.getView(R.id.tv_price);
                //重置图片大小
                ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
                // The square image side is one column's share of the grid width minus 15 dp, e.g.
                // width 1080 px, 2 spans and 15 dp = 45 px at density 3 give 540 - 45 = 495 px.
                int width = gridLayoutManager.getWidth();
                int size = gridLayoutManager.getSpanCount();
                int dippad = DensityUtils.dp2px(15, holder.itemView.getContext());
                layoutParams.height = layoutParams.width = (width / size) - dippad;
                iv.setLayoutParams(layoutParams);

                iv.loadUrl(item.getThumbnail());
                tvName.setText(item.getGoodsName());
                // The real price is shown only when the session's permissions contain "169";
                // otherwise it is masked.
                if (UserSession.getPermissions().contains("169")) {
                    tvPrice.setText("¥" + item.getPrice());
                } else {
                    tvPrice.setText("¥" + "**");
                }
            }
        };

        recyclerView.setAdapter(goodsAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);
        goodsAdapter.setOnItemClickListener(new ItemClickListener<MallGoods>() {
            @Override
            public boolean onItemLongClick(ViewGroup viewGroup, View view, MallGoods item, int position) {
                return false;
            }

            @Override
            public void onItemClick(ViewGroup viewGroup, View view, MallGoods item, int position) {
                ActivityNavigator.openMallGoodsDetail(activity, item.getStoreGoodsId());
            }
        });

    }

    private void setListener() {
        // Both gestures stay off until the first goods response: every response enables refresh,
        // and only a non-empty first page enables load-more.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        //上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request so loadGoods computes the next offset; a
                // failed or empty page decrements it again.
                pageIndex++;
                // Passing null fetches only goods and leaves the recommendation rows as they are.
                loadGoods(null);
            }
        });
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts the whole chain from the first page, recommendations first and
                // then goods.
                pageIndex = 0;
                loadRecommend();
            }
        });
    }


    private void showRecommendBanner(List<MallRecommendGoods> list, RecyclerView recyclerView) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        // Horizontal strip of recommendation pictures inside one section row; a default image
        // shows until the remote picture loads.
        CommonRecyclerAdapter<MallRecommendGoods> plateNumberAdapter = new CommonRecyclerAdapter<MallRecommendGoods>(activity, com.jalvonex.supercarstore.R.layout.mall_recommend_goods_item, list) {
            @Override
            public void convert(ItemViewHolder holder, final MallRecommendGoods item) {
                RemoteImageView rivCarBrand = (NiceImageView) holder.getView(R.id.iv);
                rivCarBrand.showResource(com.jalvonex.supercarstore.R.drawable.default_cache_image);
                rivCarBrand.loadUrl(item.getPicture());
            }
        };
        recyclerView.setAdapter(plateNumberAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        plateNumberAdapter.setOnItemClickListener(new ItemClickListener<MallRecommendGoods>() {
            @Override
            public boolean onItemLongClick(ViewGroup viewGroup, View view, MallRecommendGoods item, int position) {
                return false;
            }

            @Override
            public void onItemClick(ViewGroup viewGroup, View view, MallRecommendGoods item, int position) {
                // The item type picks the target: GOODS opens goods detail, LINK opens the link in
                // a web view with a fixed title and sharing off, and any other value only shows a
                // toast asking the user to upgrade.
                if (MallGoodsType.GOODS.getValue().equals(item.getType())) {
                    ActivityNavigator.openMallGoodsDetail(activity, item.getStoreGoodsId());
                } else if (MallGoodsType.LINK.getValue().equals(item.getType())) {
                    WebDetail detail = new WebDetail();
                    detail.isShare = false;
                    detail.isFromScheme = false;
                    detail.title = "超级车店";
                    detail.detailURL = item.getLink();
                    ActivityNavigator.openAdWebView(activity, detail, false);
                } else {
                    showToast("不支持的类型，请尝试升级APP");
                }

            }
        });
    }

    private void loadGoods(final List<MallRecommendGoodsList> recommendList) {
        @SuppressLint("StaticFieldLeak")
        MallGoodsPagingTask pagingTask = new MallGoodsPagingTask(activity, new TaskListener<ResponseResult<BasePagingResult<MallGoods>>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgressUpdate(String... values) {
            }

            @Override
            public void onPostExecute(ResponseResult<BasePagingResult<MallGoods>> result) {
                // Every response, success or not, enables refresh, hides the loading view and
                // stops both refresh indicators.
                refreshLayout.setEnableRefresh(true);
                String message = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                boolean isRequestSuccess = false;
                loadingLayout.setVisibility(View.GONE);
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (result != null) {
                    message = result.msg;
                    if (result.success && result.resultObject != null) {
                        isRequestSuccess = true;
                        List<MallGoods> goodsList = result.resultObject.getRows();
                        // On later pages recommendList is null, so this test reduces to an empty
                        // goods page.
                        if (CollectionUtils.isEmpty(goodsList) && CollectionUtils.isEmpty(recommendList)) {
                            // An empty first page shows the empty view; an empty later page undoes
                            // the pageIndex increment and tells the user there is no more.
                            if (pageIndex == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                                contentLayout.setVisibility(View.GONE);
                            } else {
                                pageIndex--;
                                Toast.makeText(activity, "没有更多了", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Recommendation sections go first and one goods list is always added
                            // last, which matches the outer adapter's view types.
                            ArrayList<Object> list = new ArrayList<>();
                            if (!CollectionUtils.isEmpty(recommendList)) {
                                list.addAll(recommendList);
                            }
                            List<MallGoods> allList = new ArrayList<>();
                            // The first page starts a new goods list and turns load-more on; later
                            // pages start from the current grid adapter's data and append the new
                            // rows to it.
                            if (pageIndex == 0) {
                                refreshLayout.setEnableLoadMore(true);
                            } else {
                                if (goodsAdapter != null && !CollectionUtils.isEmpty(goodsAdapter.getData())) {
                                    allList = goodsAdapter.getData();
                                }
                            }
                            if (!CollectionUtils.isEmpty(goodsList)) {
                                allList.addAll(goodsList);
                            }
                            list.add(allList);
                            // Only the first page rebuilds the outer list. Later pages skip it and
                            // only notify goodsAdapter, so the appended rows reach the grid only
                            // through the list taken from getData, and the list built here goes
                            // unused.
                            if (pageIndex == 0) {
                                showRecommendList(list);
                            } else {
                                if (goodsAdapter != null) {
                                    goodsAdapter.notifyDataSetChanged();
                                }
                            }
                            emptyLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                        }

                    }
                }
                // This covers a null result, success false or a null resultObject; the message is
                // result.msg when a result exists, else the generic request-failed string.
                if (!isRequestSuccess) {

                    // A failed later page undoes the increment from onLoadMore so a retry asks for
                    // the same page; a failed first page shows the empty view.
                    if (pageIndex > 0) {
                        pageIndex--;
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        BasePagingRequest request = new BasePagingRequest();
        // Ten items per page, offset by whole pages, e.g. pageIndex 2 gives start 20 and max 10.
        request.setStart(pageIndex * 10);
        request.setMax(10);
        pagingTask.setRequest(request);
        pagingTask.execute();
    }

    private void loadRecommend() {
        RecommendGoodsTask recommendGoodsTask = new RecommendGoodsTask(activity, new TaskListener<ResponseResult<List<MallRecommendGoodsList>>>() {
            @Override
            public void onPreExecute() {
                // The loading view replaces the content only when nothing is shown yet, so a
                // refresh over existing rows keeps them visible.
                if (recommendAdapter == null || recommendAdapter.getDataCount() == 0) {
                    contentLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }

            @Override
            public void onPostExecute(ResponseResult<List<MallRecommendGoodsList>> result) {
                boolean isRequestSuccess = false;
                List<MallRecommendGoodsList> list = new ArrayList<>();
                String message = activity.getString(com.jalvonex.supercarstore.R.string.common_request_failed);
                if (result != null) {
                    message = result.msg;
                    if (result.success) {
                        isRequestSuccess = true;
                        // resultObject may be null here; loadGoods treats null and an empty list
                        // alike.
                        list = result.resultObject;
                    }
                }
                if (!isRequestSuccess) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
                // Goods are loaded even when recommendations failed, so the grid can still appear.
                loadGoods(list);
            }
        });
        recommendGoodsTask.execute();
    }

    @Override
    protected void initView(View view) {
        // init must run after findViews and setListener, since it sizes bannerImage and starts the
        // loads whose callbacks use the views and activity.
        this.activity = getActivity();
        findViews(view);
        setListener();
        init();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getContentView() {
        return com.jalvonex.supercarstore.R.layout.mall_frag;
    }

}
