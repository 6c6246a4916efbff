/*
 * Shows a titled, dimmed list of strings and reports the tapped string with its position. The
 * constructor stores the title and items, builds the views in initViews and then sizes the window
 * in setupWindow. show and dismiss also set and clear a window flag on the owning activity through
 * ActivityFlags, and show does nothing while that activity is finishing.
 */
package com.jalvonex.supercarstore.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

import java.util.ArrayList;

import app.compat.ActivityFlags;
import org.android.tools.screen.ScreenUtils;

/**
 * @description: 字符数组列表选择器
 */

public class StringPickerDialog extends Dialog {

    /**
     * The owning activity: used to inflate views, to check isFinishing in show and as the target
     * of the window flag.
     */
    private Activity activity;
    private LinearLayout container;
    private ArrayList<String> items;
    private ListView listView;
    /**
     * 标题
     */
    private TextView titleView;
    private String title;

    private OnItemPickListener listener;

    /**
     * Fields are assigned before initViews, which reads title and binds the adapter; the adapter
     * field itself is set before the constructor body runs.
     */
    public StringPickerDialog(Activity context, String title, ArrayList<String> items, OnItemPickListener listener) {
        super(context, R.style.common_full_screen_dialog_translate);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity = context;
        this.items = items;
        this.listener = listener;
        this.title = title;
        initViews();
        setupWindow();
    }

    /**
     * 56 dp per row against a 450 dp cap, compared before conversion: 8 items give 448 and the
     * dialog wraps its content, 9 give 504 and the height is fixed at 450 dp in pixels.
     */
    private void setupWindow() {
        int ItemHeight = 56;
        int maxHeight = 450;
        int w = ViewGroup.LayoutParams.WRAP_CONTENT;
        int h = items.size() * ItemHeight > maxHeight ? ScreenUtils.dpToPx(maxHeight) : ViewGroup.LayoutParams.WRAP_CONTENT;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
        setContentView(container, params);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.dimAmount = 0.6f;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        container = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_string_choose, null);
        listView = (ListView) container.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes before the listener runs; the listener is called without a
                // null check, so one must be given.
                dismiss();
                listener.onItemPicked((String) adapter.getItem(position), position);
            }
        });
        titleView = container.findViewById(R.id.dialog_title);
        titleView.setText(title);
    }

    private BaseAdapter adapter = new BaseAdapter() {
        final class ViewHolder {
            TextView headerLabel;
            TextView itemText;
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_picker, null);
                // Row height fixed at 56 dp, matching ItemHeight in setupWindow.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(56.0F)));
                holder.headerLabel = (TextView) convertView.findViewById(R.id.txt_header);
                holder.itemText = (TextView) convertView.findViewById(R.id.txt_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The header label is hidden on the first row and shown on all others; both branches
            // are needed because rows are recycled.
            if(position == 0){
                holder.headerLabel.setVisibility(View.GONE);
            } else{
                holder.headerLabel.setVisibility(View.VISIBLE);
            }


            holder.itemText.setText(items.get(position));
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    };

    public interface OnItemPickListener {
        void onItemPicked(String value, int position);
    }

    @Override
    public void dismiss() {
        // The flag is cleared before the dialog is dismissed, on every dismiss including a tap
        // outside.
        ActivityFlags.setWindowFlag(activity, false);
        super.dismiss();
    }

    @Override
    public void show() {
        // Exceptions from showing are caught and ignored; if super.show throws, the flag is not
        // set.
        try {
            // A finishing activity gets neither the dialog nor the flag.
            if (!activity.isFinishing()) {
                super.show();
                ActivityFlags.setWindowFlag(activity, true);
            }
        } catch (Exception e) {
        }

    }
}
