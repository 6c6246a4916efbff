/*
 * Binds booking bills to rows of a RecyclerView list. allBookingBill supplies every row, while
 * confirmedBookingBill and reachedBookingBill are read only for their sizes. Those sizes decide
 * whether a row shows the confirmed header, the reached header or neither, and which type icon and
 * divider it gets. Each bill's viewType chooses between a no-setting panel, a no-data panel and
 * the detail row. The counts passed to showNumber appear in each row's headers. Entries in the
 * local ACL set control whether the add button and the settings button are shown.
 */
package com.jalvonex.supercarstore.newcalendar;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nim.uikit.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.BookingBill;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import permission.LocalStore;

import app.util3.DateUtils;

public class DoListAdapter extends RecyclerView.Adapter<DoListAdapter.ViewHolder> {
    public static final String TAG = "DoListAdapter";
    private final LayoutInflater layoutInflater;
    private Activity context;
    /**
     * Row source for getItemCount and onBindViewHolder. The reached header is placed at position
     * confirmedBookingBill.size(), which is the first reached row only when this list holds the
     * confirmed bills first.
     */
    private List<BookingBill> allBookingBill = new ArrayList<>();
    /**
     * Only its size is read, in onBindViewHolder. The bills inside are never displayed from here.
     */
    private List<BookingBill> confirmedBookingBill = new ArrayList<>();
    private List<BookingBill> reachedBookingBill = new ArrayList<>();
    /**
     * Both counts are shown as-is inside full-width parentheses in every row's header views.
     */
    private String confirmedNumber;//已确认数量
    private String reachedNumber;//已到店数量

    public DoListAdapter(Activity context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Appends to the current lists and redraws the whole list. After setBookingBills the fields
     * are the caller's own lists, so this appends into those lists.
     */
    public void addBookingBills(List<BookingBill> bookingBillList1, List<BookingBill> bookingBillList2, List<BookingBill> bookingBillList3) {
        allBookingBill.addAll(bookingBillList1);
        confirmedBookingBill.addAll(bookingBillList2);
        reachedBookingBill.addAll(bookingBillList3);
        notifyDataSetChanged();
    }

    /**
     * Swaps in the given lists by reference, with no copy and no notify. The caller must call
     * notifyDataSetChanged afterwards, and later changes to these lists appear on the next bind. A
     * null first list makes getItemCount return 0.
     */
    public void setBookingBills(List<BookingBill> bookingBillList1, List<BookingBill> bookingBillList2, List<BookingBill> bookingBillList3){
        allBookingBill = bookingBillList1;
        confirmedBookingBill = bookingBillList2;
        reachedBookingBill = bookingBillList3;
    }

    /**
     * Only stores the counts. Rows that are already bound keep the old text until they are
     * rebound.
     */
    public void showNumber(String confirmedNumber,String reachedNumber){
        this.confirmedNumber = confirmedNumber;
        this.reachedNumber = reachedNumber;
    }

    @Override
    public DoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = layoutInflater.inflate(R.layout.bk_adapter_booking_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final BookingBill bookingBill = allBookingBill.get(position);
        // Only the last row shows the bottom divider block.
        if (position == allBookingBill.size()-1){
            holder.ll_divider.setVisibility(View.VISIBLE);
        }else {
            holder.ll_divider.setVisibility(View.GONE);
        }
        // A state value of "1" shows the booking time. Any other value, or a missing state, shows
        // the arrival time.
        if (bookingBill.bookingBillStateOption != null && "1".equals(bookingBill.bookingBillStateOption.getValue())) {
            holder.tv_time.setText(DateUtils.formatHourMinute(bookingBill.bookingTime));
        } else {
            holder.tv_time.setText(DateUtils.formatHourMinute(bookingBill.arrivalTime));
        }
        // Joins the two remarks with a space. Contact "A" and company "B" give "A B", and a
        // company remark alone gives " B" with a leading space.
        StringBuffer buffer = new StringBuffer();
        if (!TextUtils.isEmpty(bookingBill.contactRemark)){
            buffer.append(bookingBill.contactRemark);
        }
        if (!TextUtils.isEmpty(bookingBill.companyRemark)){
            buffer.append(" "+bookingBill.companyRemark);
        }
        holder.tv_remark.setText(buffer.toString());
        holder.iv_logo.setDefaultImage(R.drawable.bill_logo_default_drawable);
        holder.iv_logo.loadImage(bookingBill.imagePath);
        // Name and level are reset first because holders are reused, so a bill without a car or
        // client does not keep the previous row's name or badge.
        holder.tv_name.setText("");
        holder.iv_level.setVisibility(View.GONE);
        if (bookingBill.car != null) {
            holder.tv_car_number.setText(bookingBill.carNumber);
            Client client = bookingBill.car.client;
            if (client != null) {
                holder.tv_name.setText(client.clientName);
                if (client.clientLevelOption != null) {
                    holder.iv_level.setVisibility(View.VISIBLE);
                    // Level values "0", "1" and "2" each map to their own icon. Any other value
                    // hides the badge.
                    if (client.clientLevelOption.getValue().equals("0")) {
                        holder.iv_level.setImageResource(R.drawable.icon_center_o);
                    } else if (client.clientLevelOption.getValue().equals("1")) {
                        holder.iv_level.setImageResource(R.drawable.icon_center_s);
                    } else if (client.clientLevelOption.getValue().equals("2")) {
                        holder.iv_level.setImageResource(R.drawable.icon_center_v);
                    } else {
                        holder.iv_level.setVisibility(View.GONE);
                    }
                }else {
                    holder.iv_level.setVisibility(View.GONE);
                }
            }
        }
        // Every row sets both header counts, even though each header is visible on at most one
        // row.
        holder.tv_confirmed_number.setText("（"+confirmedNumber+"）");
        holder.tv_reached_number.setText("（"+reachedNumber+"）");

        // viewType "1" shows only the no-setting panel and "2" only the no-data panel. Both hide
        // the headers and the detail row. Any other value shows the detail row.
        if ("1".equals(bookingBill.viewType)){
            holder.ll_no_setting.setVisibility(View.VISIBLE);
            holder.ll_confirm_title.setVisibility(View.GONE);
            holder.ll_reached_title.setVisibility(View.GONE);
            holder.ll_no_data.setVisibility(View.GONE);
            holder.ll_item_detail.setVisibility(View.GONE);
        }else if ("2".equals(bookingBill.viewType)){
            holder.ll_no_setting.setVisibility(View.GONE);
            holder.ll_confirm_title.setVisibility(View.GONE);
            holder.ll_reached_title.setVisibility(View.GONE);
            holder.ll_no_data.setVisibility(View.VISIBLE);
            holder.ll_item_detail.setVisibility(View.GONE);
        }else {
            holder.ll_no_setting.setVisibility(View.GONE);
            holder.ll_no_data.setVisibility(View.GONE);
            holder.ll_item_detail.setVisibility(View.VISIBLE);
            // Set again here so detail rows show the car number even when bookingBill.car is null.
            holder.tv_car_number.setText(bookingBill.carNumber);
            holder.tv_title.setText(bookingBill.bookingServiceTypes);
            // 设置标题和类型图标，之后仍需绑定新增按钮和点击事件
            typeIcon: {
                // Case 1: confirmed bills exist and reached bills do not. Every detail row gets
                // the confirmed icon, and only row 0 shows the confirmed header.
                if (confirmedBookingBill != null && confirmedBookingBill.size() > 0) {
                    if (reachedBookingBill == null || reachedBookingBill.size() == 0) {
                        if (position == 0) {
                            holder.ll_confirm_title.setVisibility(View.VISIBLE);
                        } else {
                            holder.ll_confirm_title.setVisibility(View.GONE);
                        }
                        holder.ll_reached_title.setVisibility(View.GONE);
                        holder.iv_type.setImageResource(R.drawable.icon_predetermine_yes);
                        holder.divider.setImageResource(R.drawable.lay_right_middle_drawable);
                        break typeIcon;
                    }
                }
                // Case 2: the confirmed list is non-null and empty, and reached bills exist. Every
                // row gets the reached icon, and row 0 shows the reached header. A null confirmed
                // list skips this case.
                if (confirmedBookingBill != null && confirmedBookingBill.size() == 0) {
                    if (reachedBookingBill != null && reachedBookingBill.size() > 0) {
                        if (position == 0) {
                            holder.ll_reached_title.setVisibility(View.VISIBLE);
                        } else {
                            holder.ll_reached_title.setVisibility(View.GONE);
                        }
                        holder.ll_confirm_title.setVisibility(View.GONE);
                        holder.iv_type.setImageResource(R.drawable.icon_arrive_yes);
                        holder.divider.setImageResource(R.drawable.lay_right_ovecls_drawable);
                        break typeIcon;
                    }
                }

                // Case 3 is used when both lists are non-empty, both are empty, or the confirmed
                // list is null. The choice is then made per row from the bill's own state value.
                if (bookingBill.bookingBillStateOption != null && "1".equals(bookingBill.bookingBillStateOption.getValue()) && confirmedBookingBill != null && confirmedBookingBill.size() > 0) {
                    if (position == 0) {
                        holder.ll_confirm_title.setVisibility(View.VISIBLE);
                    } else {
                        holder.ll_confirm_title.setVisibility(View.GONE);
                    }
                    holder.ll_reached_title.setVisibility(View.GONE);
                    holder.iv_type.setImageResource(R.drawable.icon_predetermine_yes);
                    holder.divider.setImageResource(R.drawable.lay_right_middle_drawable);
                } else if (bookingBill.bookingBillStateOption != null && "2".equals(bookingBill.bookingBillStateOption.getValue()) && reachedBookingBill != null && reachedBookingBill.size() > 0) {
                    holder.ll_confirm_title.setVisibility(View.GONE);
                    // With 3 confirmed bills, the reached header appears on row 3, the row right
                    // after rows 0 to 2.
                    if (confirmedBookingBill != null && confirmedBookingBill.size() > 0 && position == confirmedBookingBill.size()) {
                        holder.ll_reached_title.setVisibility(View.VISIBLE);
                    } else {
                        holder.ll_reached_title.setVisibility(View.GONE);
                    }
                    holder.iv_type.setImageResource(R.drawable.icon_arrive_yes);
                    holder.divider.setImageResource(R.drawable.lay_right_ovecls_drawable);
                } else {
                    // Fallback for other states, or a state whose matching list is empty: no
                    // header, and the confirmed-style icon and divider.
                    holder.ll_confirm_title.setVisibility(View.GONE);
                    holder.ll_reached_title.setVisibility(View.GONE);
                    holder.iv_type.setImageResource(R.drawable.icon_predetermine_yes);
                    holder.divider.setImageResource(R.drawable.lay_right_middle_drawable);
                }
            }
        }

        // The add button appears only on row 0, only when that row is not a no-setting row, and
        // only when the ACL set contains "173". Every other row hides it, so a reused holder does
        // not carry the button along.
        if (position == 0 && !"1".equals(allBookingBill.get(position).viewType)) {
            if (LocalStore.getAclSet().contains("173")) {
                holder.ll_add.setVisibility(View.VISIBLE);
            }else {
                holder.ll_add.setVisibility(View.GONE);
            }
        }else {
            holder.ll_add.setVisibility(View.GONE);
        }

        // Set again on every bind so that a reused holder opens the bill now bound to it, not an
        // earlier one.
        holder.ll_item_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.bookingDetailWithCallback(context, bookingBill.bookingBillId, new ActivityNavigator.RequestCallback2() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        // Handles a null list, which setBookingBills can put in place, by reporting no rows.
        return allBookingBill == null ? 0 : allBookingBill.size();
    }

    /**
     * A non-static inner class, so its click listeners can use the adapter's Activity.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_root;
        TextView tv_car_number;
        TextView tv_time;
        RoundedImageView iv_logo;
        TextView tv_title;
        ImageView iv_type;
        ImageView divider;
        ImageView iv_level;
        TextView tv_name;
        TextView tv_remark;
        LinearLayout ll_item_detail;
        LinearLayout ll_no_data;
        LinearLayout ll_no_setting;
        LinearLayout ll_add;
        LinearLayout ll_confirm_title;
        LinearLayout ll_reached_title;
        LinearLayout ll_divider;
        TextView tv_confirmed_number;
        TextView tv_reached_number;
        Button btn_setting;

        ViewHolder(View view) {
            super(view);
            ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
            ll_add = (LinearLayout) view.findViewById(R.id.ll_add);
            ll_confirm_title = (LinearLayout) view.findViewById(R.id.ll_confirm_title);
            ll_reached_title = (LinearLayout) view.findViewById(R.id.ll_reached_title);
            tv_confirmed_number = (TextView) view.findViewById(R.id.tv_confirmed_number);
            tv_reached_number = (TextView) view.findViewById(R.id.tv_reached_number);
            ll_item_detail = (LinearLayout) view.findViewById(R.id.ll_item_detail);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_car_number = (TextView) view.findViewById(R.id.tv_car_number);
            iv_logo = (RoundedImageView) view.findViewById(R.id.iv_logo);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            iv_type = (ImageView) view.findViewById(R.id.iv_type);
            iv_level = (ImageView) view.findViewById(R.id.iv_level);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_remark = (TextView) view.findViewById(R.id.tv_remark);
            divider = (ImageView) view.findViewById(R.id.divider);
            ll_divider = (LinearLayout) view.findViewById(R.id.ll_divider);
            ll_no_data = (LinearLayout) view.findViewById(R.id.ll_no_data);
            ll_no_setting = (LinearLayout) view.findViewById(R.id.ll_no_setting);
            btn_setting = (Button) view.findViewById(R.id.btn_setting);
            // Added once per holder because neither button depends on row data.
            ll_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openReceptionCarListFromBooking(context);
                }
            });
            // The ACL set is read when the holder is created, so a later change to it only affects
            // holders created after that change.
            if (LocalStore.getAclSet().contains("174")) {
                btn_setting.setVisibility(View.VISIBLE);
                btn_setting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.openBookingSetting(context);
                    }
                });
            }else {
                btn_setting.setVisibility(View.GONE);
            }
        }
    }
}
