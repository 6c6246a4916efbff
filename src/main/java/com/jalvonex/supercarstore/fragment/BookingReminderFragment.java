/*
 * Lets the user pick one of five reminder options for a booking and hands the choice back to the
 * hosting activity. On view creation the BookingSetting in the activity's intent is read, and its
 * timeUnitValue and timeUnit pair is mapped to a list position. The options are then shown with
 * that position checked. Tapping a row moves the check, and returnResult maps the checked position
 * back to a pair and sets it as the activity's OK result. The option order in buildReminderOptions
 * must stay aligned with the index tables in selectIndexFromSetting and returnResult.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BookingSetting;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class BookingReminderFragment extends BaseProgressFragment {
    private final static String TAG = BookingReminderFragment.class.getSimpleName();
    private Activity activity;
    private ListView listView;
    /**
     * Position of the checked option, shared by the row binder, the click handler and
     * returnResult. It starts at 0, the first option.
     */
    private int selectedIndex;
    private ViewHolderAdapter<String> adapter;
    /**
     * Raw reminder pair read from and written back to BookingSetting. It is boxed so that values
     * missing from the intent stay null.
     */
    private Integer timeUnitValue;
    private Integer timeUnit;

    private void bindViews(View fragmentView) {
        listView = (ListView) fragmentView.findViewById(R.id.listView);
    }

    /**
     * Labels come in the order the index tables expect: position 0 is the no-reminder entry, and
     * positions 1 to 4 match the pairs in selectIndexFromSetting.
     */
    private ArrayList<String> buildReminderOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("不提醒");
        options.add("30分钟前");
        options.add("1小时前");
        options.add("2小时前");
        options.add("1天前");
        return options;
    }

    /**
     * Maps the pair to a row; for example, value 1 with unit 4 gives index 2. A value of -1
     * selects index 0 whatever the unit is, and a null field or any unlisted pair also falls back
     * to 0.
     */
    private void selectIndexFromSetting() {
        if (timeUnitValue == null || timeUnit == null) {
            selectedIndex = 0;
            return;
        }
        if (-1 == timeUnitValue) {
            selectedIndex = 0;
        } else if (30 == timeUnitValue && 5 == timeUnit) {
            selectedIndex = 1;
        } else if (1 == timeUnitValue && 4 == timeUnit) {
            selectedIndex = 2;
        } else if (2 == timeUnitValue && 4 == timeUnit) {
            selectedIndex = 3;
        } else if (1 == timeUnitValue && 0 == timeUnit) {
            selectedIndex = 4;
        } else {
            selectedIndex = 0;
        }
    }

    public void showOptions(List<String> options) {
        adapter = new ViewHolderAdapter<String>(activity, options, R.layout.common_option_item) {
            @Override
            public void convert(final ViewHolder holder, String option, final int position) {
                LinearLayout itemLayout = holder.findView(R.id.itemLayout);
                TextView optionView = holder.findView(R.id.content);
                ImageView check = holder.findView(R.id.check);
                optionView.setText(option);
                // Only the row at selectedIndex shows the check. Every other row gets a
                // transparent image, so a recycled row never keeps an earlier check.
                if (selectedIndex == position) {
                    check.setImageResource(R.drawable.icon_list_item_select);
                } else {
                    check.setImageResource(android.R.color.transparent);
                }

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = position;
                        // Rebinding the rows clears the old check and draws the new one.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    private void setListener() {
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_booking_reminder;
    }

    @Override
    protected void initView(View fragmentView) {
        activity = getActivity();
        bindViews(fragmentView);
        setListener();
        init();
    }

    public void init() {
        Intent intent = activity.getIntent();
        BookingSetting bookingSetting = (BookingSetting) intent.getSerializableExtra("BookingSetting");
        // Without a setting in the intent, no options are built or shown and the list stays empty.
        if (bookingSetting != null) {
            timeUnitValue = bookingSetting.timeUnitValue;
            timeUnit = bookingSetting.timeUnit;
            selectIndexFromSetting();
            List<String> reminderOptions = buildReminderOptions();
            showOptions(reminderOptions);
        }
    }

    /**
     * Inverse of selectIndexFromSetting; for example, index 3 yields value 2 with unit 4. Index 0
     * writes value -1 with a null unit. The method only sets the result and does not finish the
     * activity.
     */
    public void returnResult() {
        if (0 == selectedIndex) {
            timeUnitValue = -1;
            timeUnit = null;
        } else if (1 == selectedIndex) {
            timeUnitValue = 30;
            timeUnit = 5;
        } else if (2 == selectedIndex) {
            timeUnitValue = 1;
            timeUnit = 4;
        } else if (3 == selectedIndex) {
            timeUnitValue = 2;
            timeUnit = 4;
        } else if (4 == selectedIndex) {
            timeUnitValue = 1;
            timeUnit = 0;
        }
        BookingSetting bookingSetting = new BookingSetting();
        bookingSetting.timeUnitValue = timeUnitValue;
        bookingSetting.timeUnit = timeUnit;
        Intent data = new Intent();
        data.putExtra("BookingSetting", bookingSetting);
        activity.setResult(Activity.RESULT_OK, data);
    }
}
