/*
 * Shows grouped function entries in a RecyclerView: one row per FunctionItem, each with a title
 * and a grid of its SubFunctionItem cells. getItemViewType marks the last row so
 * onCreateViewHolder inflates the end layout for it, and onBindViewHolder sets the divider and
 * bottom line by position. Each bind builds a fresh grid adapter whose cells work in one of two
 * modes. In edit mode a tap reports an add or a remove to the listener. In normal mode a tap opens
 * the function, and a count badge may show. The listener must be set before edit-mode cells are
 * tapped.
 */
package function.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.fragment.MoreFunctionFragment;
import com.jalvonex.supercarstore.model.FunctionItem;
import com.jalvonex.supercarstore.model.SubFunctionItem;
import com.jalvonex.supercarstore.view.MyGridView;
import com.jalvonex.supercarstore.view.RemoteImageView;

import java.util.List;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import permission.LocalStore;
import app.util3.CarFeatureHelper;

public class FunctionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for the grid adapters and, cast to FragmentActivity, to open a function, so it must be
     * a FragmentActivity when a normal-mode cell is tapped.
     */
    private Context context;
    /**
     * Held by reference, so getItemCount and the last-row checks follow the caller's list as it
     * changes.
     */
    private List<FunctionItem> items;

    public FunctionAdapter(Context context, List<FunctionItem> items) {
        this.context = context;
        this.items = items;
    }

    public FunctionItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Receives onItemAdd and onItemRemove from edit-mode cells. It is read only at tap time, so
     * setting it after binding still takes effect.
     */
    private MoreFunctionFragment.OnFunctionActionListener listener;

    public void setEventListener(MoreFunctionFragment.OnFunctionActionListener listener) {
        this.listener = listener;
    }

    private ItemSelectListener selectListener;

    public void setSelectListener(ItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position size-1 returns type 1 so the last group gets the end layout. With three groups,
     * positions 0 and 1 return 0 and position 2 returns 1; with a single group, position 0 returns
     * 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == items.size() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FunctionItem item = items.get(position);
        // Both view types create a GroupHolder, so this cast holds for every row.
        GroupHolder gh = (GroupHolder) holder;
        if (item != null) {
            if (item.groupName != null) {
                gh.groupTitle.setText(item.groupName);
            }
            if (item.function != null && item.function.size() > 0) {
                renderSubItems(gh.gridView, item.function);
            } else {
                // Clearing the adapter removes cells left from an earlier group when this recycled
                // row has no functions.
                gh.gridView.setAdapter(null);
            }
            // Only the last row hides its bottom line and only the first row shows the divider,
            // and both are set in every branch because holders are recycled. For three groups, row
            // 0 shows both, row 1 shows only the bottom line, and row 2 shows neither.
            if (position == items.size() - 1) {
                gh.bottomLine.setVisibility(View.GONE);
            } else {
                gh.bottomLine.setVisibility(View.VISIBLE);
            }
            if (position == 0) {
                gh.divider.setVisibility(View.VISIBLE);
            } else {
                gh.divider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_more_function_item, parent, false));
        } else {
            return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_more_function_item_end, parent, false));
        }
    }

    /**
     * Builds a new ViewHolderAdapter on every call, so each bind replaces the grid's cells.
     * convert therefore sets the state of every view on each call, since its views may have shown
     * another item.
     */
    private void renderSubItems(GridView gv, List<SubFunctionItem> function) {
        gv.setAdapter(new ViewHolderAdapter<SubFunctionItem>(context, function, R.layout.fragment_more_function_subitem) {
            @Override
            public void convert(ViewHolder holder, final SubFunctionItem item, int position) {
                FrameLayout ll_root = (FrameLayout) holder.findView(R.id.ll_root);
                RemoteImageView rimgv_icon = (RemoteImageView) holder.findView(R.id.rimgv_icon);
                TextView tv_function_name = (TextView) holder.findView(R.id.tv_function_name);
                ImageView imgv_choose = (ImageView) holder.findView(R.id.imgv_choose);
                ImageView imgv_choosed = (ImageView) holder.findView(R.id.imgv_choosed);
                ImageView moreFunctionItemLevel = (ImageView) holder.findView(R.id.iv_more_function_level);
                LinearLayout ll_more_function_red_point_num = (LinearLayout) holder.findView(R.id.ll_more_function_red_point_num);
                TextView mRedCount = (TextView) holder.findView(R.id.tv_more_function_red_point_num);

                // Resets to the default icon first, then requests item.icon.
                rimgv_icon.showResource(R.drawable.tips_default_icon);
                rimgv_icon.loadUrl(item.icon);
                tv_function_name.setText(item.name);
                // 设置是否显示高级功能
                moreFunctionItemLevel.setVisibility(item.showPayIcon ? View.VISIBLE : View.GONE);
                // Edit mode shows exactly one of the chosen and unchosen marks, picked by
                // hasSelected. It uses a flat grey background and hides the pay mark and the
                // badge, overriding the visibility set just above.
                if (item.isEdit) {
                    if (item.hasSelected) {
                        imgv_choosed.setVisibility(View.VISIBLE);
                        imgv_choose.setVisibility(View.GONE);
                    } else {
                        imgv_choosed.setVisibility(View.GONE);
                        imgv_choose.setVisibility(View.VISIBLE);
                    }
                    ll_root.setBackgroundColor(Color.parseColor("#f5f5f5"));
                    moreFunctionItemLevel.setVisibility(View.GONE);
                    ll_more_function_red_point_num.setVisibility(View.GONE);
                    // The handler itself changes no view. It reports a removal when hasSelected is
                    // true and an addition otherwise, and it needs the listener to be set.
                    ll_root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.hasSelected) {
                                listener.onItemRemove(item);
                            } else {
                                listener.onItemAdd(item);
                            }
                        }
                    });
                } else {
                    // Normal mode restores the item background, hides both selection marks and
                    // decides the badge below.
                    ll_root.setBackgroundResource(R.drawable.more_function_item_bg);
                    ll_root.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            ActivityNavigator.openFunctionItem((FragmentActivity) context, item);
                        }
                    });
                    imgv_choosed.setVisibility(View.GONE);
                    imgv_choose.setVisibility(View.GONE);
                    // For the three routing classes below, the badge shows only when the matching
                    // feature (REMINDING, BOOKING or RESCUE) is bought; any other class skips that
                    // check. In every case the badge also needs a non-empty num greater than zero
                    // and LocalStore.getShowRedPoint() to be true. A non-empty num must parse as
                    // an integer, or Integer.valueOf throws.
                    if ("com.jalvonex.supercarstore.activity.RemindingMainBoardAct".equals(item.routingClass)) {
                        if (CarFeatureHelper.hasBoughtFeature("REMINDING")) {
                            if (!TextUtils.isEmpty(item.num) && Integer.valueOf(item.num) > 0
                                    && LocalStore.getShowRedPoint()) {
                                ll_more_function_red_point_num.setVisibility(View.VISIBLE);
                                // Counts of 99 or more are capped: num "99" or "150" shows "99+",
                                // while "42" shows "42".
                                if (Integer.valueOf(item.num) >= 99) {
                                    mRedCount.setText("99+");
                                } else {
                                    mRedCount.setText(item.num);
                                }
                            } else {
                                ll_more_function_red_point_num.setVisibility(View.GONE);
                            }
                        } else {
                            ll_more_function_red_point_num.setVisibility(View.GONE);
                        }
                    } else if ("com.jalvonex.supercarstore.activity.BookingManagerAct".equals(item.routingClass)) {
                        if (CarFeatureHelper.hasBoughtFeature("BOOKING")) {
                            if (!TextUtils.isEmpty(item.num) && Integer.valueOf(item.num) > 0
                                    && LocalStore.getShowRedPoint()) {
                                ll_more_function_red_point_num.setVisibility(View.VISIBLE);
                                if (Integer.valueOf(item.num) >= 99) {
                                    mRedCount.setText("99+");
                                } else {
                                    mRedCount.setText(item.num);
                                }
                            } else {
                                ll_more_function_red_point_num.setVisibility(View.GONE);
                            }
                        } else {
                            ll_more_function_red_point_num.setVisibility(View.GONE);
                        }
                    } else if ("com.jalvonex.supercarstore.activity.RescueManagerListAct".equals(item.routingClass)) {
                        if (CarFeatureHelper.hasBoughtFeature("RESCUE")) {
                            if (!TextUtils.isEmpty(item.num) && Integer.valueOf(item.num) > 0
                                    && LocalStore.getShowRedPoint()) {
                                ll_more_function_red_point_num.setVisibility(View.VISIBLE);
                                if (Integer.valueOf(item.num) >= 99) {
                                    mRedCount.setText("99+");
                                } else {
                                    mRedCount.setText(item.num);
                                }
                            } else {
                                ll_more_function_red_point_num.setVisibility(View.GONE);
                            }
                        } else {
                            ll_more_function_red_point_num.setVisibility(View.GONE);
                        }
                    } else {
                        // Other routes use the same badge rule without a feature check.
                        if (!TextUtils.isEmpty(item.num) && Integer.valueOf(item.num) > 0
                                && LocalStore.getShowRedPoint()) {
                            ll_more_function_red_point_num.setVisibility(View.VISIBLE);
                            if (Integer.valueOf(item.num) >= 99) {
                                mRedCount.setText("99+");
                            } else {
                                mRedCount.setText(item.num);
                            }
                        } else {
                            ll_more_function_red_point_num.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    public interface ItemSelectListener {

    }

    /**
     * Looks up the row's views once per inflate. Both row layouts must contain these ids, since
     * the bind code uses the views without null checks.
     */
    class GroupHolder extends RecyclerView.ViewHolder {

        public View divider;
        public TextView groupTitle;
        private MyGridView gridView;
        public View bottomLine;

        public GroupHolder(View view) {
            super(view);
            divider = view.findViewById(R.id.divider);
            groupTitle = (TextView) view.findViewById(R.id.tv_group_name);
            gridView = (MyGridView) view.findViewById(R.id.gv);
            bottomLine = view.findViewById(R.id.bottom_line);
        }

    }

}
