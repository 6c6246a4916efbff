/*
 * Shows a titled, centred list of TitleProvider items, reports the tapped item and its index to an
 * OnItemPickListener, then dismisses. The constructor inflates the views and binds an inner
 * adapter before setupWindow sizes the window from the item count, so items must be non-null.
 * Every dismiss clears the activity window flag via ActivityFlags and calls the listener's
 * onDismiss, so a pick delivers onItemPicked first and onDismiss second.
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
import app.ui.widget.TitleProvider;
import app.util3.Logger;
import org.android.tools.screen.ScreenUtils;

/**
 * 自定义Dialog 选择文本的dialog
 *
 * @param <T>
 */
public class ListPickerDialog<T extends TitleProvider> extends Dialog {

    private LinearLayout layoutRoot;
    private ListView listView;

    private TextView tvTitle;
    private ArrayList<T> items;
    private OnItemPickListener<T> listener;
    private String title;
    private Activity activity;

    public ListPickerDialog(Activity activity, String title, ArrayList<T> items, OnItemPickListener<T> listener) {
        super(activity, R.style.app_Theme_dialog_transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.title = title;
        // initViews must run before setupWindow, which hands layoutRoot to setContentView. The
        // adapter field is already set here because field initializers run before the constructor
        // body.
        initViews();
        setupWindow();
    }

    private void setupWindow() {
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Rows are 56dp high, so the list box is capped at 450dp once the rows exceed that height:
        // 8 items give 448 and wrap their content, while 9 give 504 and get the fixed height.
        if (items.size() * 56 > 450) { // 大于450dp
            height = ScreenUtils.dpToPx(450.0F);
        }
        ViewGroup.LayoutParams listBoxLayout = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                height);
        setContentView(layoutRoot, listBoxLayout);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.dimAmount = 0.6f;
        window.setAttributes(lp);

        this.setCanceledOnTouchOutside(true); // 点击窗口外可关闭
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        layoutRoot = (LinearLayout) layoutInflater.inflate(
                R.layout.dialog_list_picker, null);
        listView = (ListView) layoutRoot.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is called here with no null check, so one must be supplied. The
                // dismiss that follows then triggers its onDismiss.
                listener.onItemPicked((T) adapter.getItem(position), position);
                ListPickerDialog.this.dismiss();
            }
        });
        tvTitle = (TextView) layoutRoot.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // New rows are inflated at a fixed 56dp height and keep their child views in a holder
            // stored as the tag; recycled rows reuse that holder instead of looking the views up
            // again.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.layout_pick_item, null);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dpToPx(56.0F)));
                holder.tvDivider = (TextView) convertView.findViewById(R.id.tvDivider);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
                convertView.setTag(holder);

            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            // The divider is hidden on the first row, so lines appear only between items.
            if (position == 0) {
                holder.tvDivider.setVisibility(View.GONE);
            } else {
                holder.tvDivider.setVisibility(View.VISIBLE);
            }
            holder.tvContent.setText(items.get(position).getLabel());

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        final class ItemViewHolder {
            TextView tvDivider;
            TextView tvContent;
        }
    };

    @Override
    public void dismiss() {
        // Here the listener is null-checked, and it is notified before the window closes. An
        // outside tap cancels the dialog, which also ends up here.
        ActivityFlags.setWindowFlag(activity, false);
        if (listener != null) {
            listener.onDismiss();
        }
        super.dismiss();
    }

    @Override
    public void show() {
        try {
            // Nothing is shown once the activity is finishing. Failures from showing are logged by
            // their message rather than thrown.
            if (!activity.isFinishing()) {
                super.show();
            }
        } catch (Exception e) {
            Logger.info("", e.getMessage());
        }
    }

    public interface OnItemPickListener<T> {
        void onDismiss();

        void onItemPicked(T item, int position);
    }
}
