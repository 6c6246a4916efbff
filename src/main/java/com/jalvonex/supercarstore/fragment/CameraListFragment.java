/*
 * Loads the store's cameras grouped by installation site and shows them as a vertical list in
 * which each site has a header row, a row holding a nested two-column grid of its cameras, and a
 * separator row between sites. initView stores the host activity, registers with EventBus, binds
 * the views and starts the first load, so the activity is set before any adapter or task uses it.
 * A "set_camera_success" event reruns the same load, and onDestroy unregisters from EventBus.
 * Tapping a camera opens the edit screen only when the user's ACL set contains "431".
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BaseState;
import com.jalvonex.supercarstore.model.CompanyCamerasBean;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.LineBean;
import com.jalvonex.supercarstore.model.ListCompanyCamerasResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.model.dictionaries.CameraDirectionType;
import com.jalvonex.supercarstore.task.base.TaskCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import recyclerholder.ItemViewHolder;
import permission.UserSession;
import recycleradapter.CommonRecyclerAdapter;
import recycleradapter.ItemClickListener;
import app.task2.CompanyCamerasTask;
import app.util3.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 
* @ClassName: CameraListFragment
* @Description: 门店摄像头列表
 */
public class CameraListFragment extends BaseProgressFragment {
    /**
     * Set in initView and used as the context for both adapters, the task, resources and
     * navigation, so it must be set before loadCameras runs.
     */
    private Activity hostActivity;
    private RecyclerView recyclerView;
    /**
     * Outer adapter over the flattened site rows; each successful load replaces it with a new one.
     */
    private CommonRecyclerAdapter<Object> adapter;
    private LinearLayout loadingView;
    private LinearLayout emptyView;

    /**
     * Runs each time an outer camera-list row is bound, so a new adapter is built and attached to
     * that row's nested RecyclerView every time.
     */
    private void showCameras(List<CompanyCamerasBean> tmpList, RecyclerView cameraListView) {
        CommonRecyclerAdapter<CompanyCamerasBean> camerasAdapter = new CommonRecyclerAdapter<CompanyCamerasBean>(hostActivity,
                R.layout.item_camera_view, tmpList) {
            @Override
            public void convert(ItemViewHolder viewHolder, CompanyCamerasBean item) {
                TextView title = viewHolder.getView(R.id.tv_title);
                ImageView ivImage = viewHolder.getView(R.id.iv_image);
                TextView tvType = viewHolder.getView(R.id.tv_type);
                TextView tvName = viewHolder.getView(R.id.tv_name);
                TextView tvTitle = viewHolder.getView(R.id.tv_camera_title);
                // The header shows "type desc/name" only when a type option exists; otherwise it
                // is removed from the layout with GONE.
                if (item.getTypeOption() != null) {
                    title.setVisibility(View.VISIBLE);
                    title.setText(item.getTypeOption().desc + "/" + item.getName());
                } else {
                    title.setVisibility(View.GONE);
                }
                BaseState iteDirectionmOption = item.getDirectionOption();
                // With no direction, the frame, padding and drawable are cleared before the gray
                // background is set, so a recycled view that last showed a directional camera does
                // not keep its framed icon.
                if (iteDirectionmOption == null) {
                    tvTitle.setVisibility(View.VISIBLE);
                    ivImage.setBackground(null);
                    ivImage.setPadding(0, 0, 0, 0);
                    ivImage.setImageDrawable(null);
                    ivImage.setBackgroundColor(hostActivity.getResources().getColor(R.color.gray_color));
                } else {
                    // With a direction, the cell gets the rounded frame, a 1dp padding converted
                    // to pixels, and an icon picked by comparing the direction value with OUTSIDE
                    // and then INSIDE; a value matching neither sets no image resource here.
                    ivImage.setBackground(CameraListFragment.this.getResources().getDrawable(R.drawable.shape_round_redandblue));
                    int padding = DensityUtils.dipToPx(1.0f, hostActivity);
                    ivImage.setPadding(padding, padding, padding, padding);
                    tvTitle.setVisibility(View.GONE);
                    if (CameraDirectionType.OUTSIDE.getValue().equals(iteDirectionmOption.value)) {
                        ivImage.setImageResource(R.drawable.net_camera_out_icon_camera);
                    } else {
                        if (CameraDirectionType.INSIDE.getValue().equals(iteDirectionmOption.value)) {
                            ivImage.setImageResource(R.drawable.net_camera_in_icon_camera);
                        }
                    }
                }
                // A null or empty device name shows the placeholder "暂无" instead of a blank field.
                tvType.setText(TextUtils.isEmpty(item.getDeviceName()) ? "暂无" : item.getDeviceName());
                tvName.setText(item.getSerialNo());
            }
        };
        cameraListView.setAdapter(camerasAdapter);
        // The adapter and grid layout are attached before the permission check, so the cameras are
        // listed even when editing is not allowed.
        cameraListView.setLayoutManager(new GridLayoutManager(hostActivity, 2));

        //没有编辑权限不进入编辑页面
        Set<String> aclSet = UserSession.getAclSet();
        // The early return only skips attaching the click listener, so without "431" the cells
        // stay visible but do nothing when tapped.
        if (!aclSet.contains("431")) {
            return;
        }
        camerasAdapter.setItemClickListener(new ItemClickListener<CompanyCamerasBean>() {
            @Override
            public void onItemClick(ViewGroup parent, View view, CompanyCamerasBean itemData, int position) {
                // Passes the tapped camera bean to the edit screen.
                ActivityNavigator.openEditCamera(hostActivity, itemData);
            }

            @Override
            public boolean onItemLongClick(ViewGroup parent, View view, CompanyCamerasBean itemData, int position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }
    /**
     * Shared reload entry used by initView and by the event handler.
     */
    private void init() {
        loadCameras();
    }
    /**
     * Flattens the sites into rows of header, camera list, and separator. A site with no site
     * option gets an empty BaseState, so its header shows "未设置安装位置". Example: three sites give 3
     * headers + 3 lists + 2 separators = 8 rows, because no separator follows the last site.
     */
    private void showSites(ArrayList<ListCompanyCamerasResult> result) {
        List<Object> tmpList = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            BaseState siteOption = result.get(i).getSiteOption();
            if (siteOption == null) {
                tmpList.add(new BaseState());
            } else {
                tmpList.add(result.get(i).getSiteOption());
            }
            tmpList.add(result.get(i).getCompanyCameras());
            if (i < result.size() - 1) {
                tmpList.add(new LineBean());
            }
        }
        // The layouts are listed in the same order as the view types 0, 1 and 2 that
        // getItemViewType returns below.
        adapter = new CommonRecyclerAdapter<Object>(hostActivity, new int[]{R.layout.item_camera_top_view, R.layout.item_camera_content, R.layout.item_line_view}, tmpList) {
            @Override
            public void convert(ItemViewHolder viewHolder, Object item) {
                if (item instanceof BaseState) {
                    TextView tvSite = viewHolder.getView(R.id.tv_site);
                    TextView tvTitle = viewHolder.getView(R.id.tv_tip);
                    BaseState siteOption = (BaseState) item;
                    // An empty site description shows the fallback text and reveals the tip;
                    // otherwise the tip is made INVISIBLE, so it still takes up its space.
                    if (TextUtils.isEmpty(siteOption.desc)) {
                        tvSite.setText("未设置安装位置");
                        tvTitle.setVisibility(View.VISIBLE);
                    } else {
                        tvSite.setText(siteOption.desc);
                        tvTitle.setVisibility(View.INVISIBLE);
                    }
                } else if (item instanceof List) {
                    // The unchecked cast holds because showSites puts only getCompanyCameras
                    // results into List rows.
                    List<CompanyCamerasBean> tmpList = (List<CompanyCamerasBean>) item;
                    RecyclerView cameraListView = viewHolder.getView(R.id.rv_camera);
                    showCameras(tmpList, cameraListView);
                }
            }

            @Override
            public int getItemViewType(int position) {
                // The row type comes from the item's class: BaseState is 0, List is 1, and
                // anything else (the LineBean separators) is 2.
                if (getItem(position) instanceof BaseState) {
                    return 0;
                } else if (getItem(position) instanceof List) {
                    return 1;
                } else {
                    return 2;
                }
            }
        };
        // Setting a new adapter on each reload replaces the old rows instead of appending to them.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
    }

    private void bindViews(View contentView) {
        recyclerView = (RecyclerView) contentView.findViewById(R.id.camera_recyclerview);
        loadingView = (LinearLayout) contentView.findViewById(R.id.ll_loading_view);
        emptyView = (LinearLayout) contentView.findViewById(R.id.ll_empty_view);
    }

    @Override
    protected void initView(View contentView) {
        hostActivity = this.getActivity();
        EventBus.getDefault().register(this);
        bindViews(contentView);
        init();
    }

    /**
     * The task callback switches between the loading view, the empty view and the site list.
     */
    private void loadCameras() {
        CompanyCamerasTask cameraTask = new CompanyCamerasTask(hostActivity, new TaskCallback<ResponseResult<ArrayList<ListCompanyCamerasResult>>>() {
            @Override
            public void onPreExecute() {
                // Hides any empty state left by a previous load while the spinner shows.
                emptyView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(ResponseResult<ArrayList<ListCompanyCamerasResult>> result) {
                loadingView.setVisibility(View.GONE);
                // The message defaults to the network-unavailable text, which is what a null
                // result shows; a non-null result uses the server's msg.
                String msg = hostActivity.getString(R.string.network_not_available);
                boolean isSuccess = true;
                if (result != null) {
                    msg = result.msg;
                    if (result.success) {
                        // A success with a null or empty list shows the empty view without a
                        // toast.
                        if (result.resultObject != null && result.resultObject.size() > 0) {
                            showSites(result.resultObject);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        isSuccess = false;
                    }
                } else {
                    isSuccess = false;
                }
                // A null result or a failed one shows a toast with the message and the empty view.
                if (!isSuccess) {
                    Toast.makeText(hostActivity, msg, Toast.LENGTH_SHORT).show();
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onProgressUpdate(String... values) {

            }
        });
        cameraTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call made in initView.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventMessage message) {
        // Ignores null messages and reloads only for the "set_camera_success" action.
        if (message == null) return;
        if ("set_camera_success".equals(message.getAction())) {
            init();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_camera_list;
    }
}
