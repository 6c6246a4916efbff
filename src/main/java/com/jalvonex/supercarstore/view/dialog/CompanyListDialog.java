/*
 * Shows a titled, centered list of companies and reports the one the user taps. The constructor
 * stores its arguments, builds the views around the anonymous adapter, then sizes the window from
 * the item count. Tapping a row closes the dialog and then calls the listener with the company and
 * its position. show and dismiss also switch a window flag on the owning activity through
 * ActivityFlags.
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

import app.compat.ActivityFlags;
import app.util3.ScreenSizeUtils;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CompanyListDetailInfo;

import java.util.List;

public class CompanyListDialog extends Dialog {

    private OnCompanySelectListener listener;
    private List<CompanyListDetailInfo> companies;
    private LinearLayout contentLayout;
    private ListView listView;
    private Activity activity;
    private String title;
    private TextView titleView;

    /**
     * companies and listener must be non-null: the list size is read while sizing the window, and
     * the listener is called on every tap without a null check.
     */
    public CompanyListDialog(Activity activity, String title, List<CompanyListDetailInfo> companies, OnCompanySelectListener listener) {
        super(activity, R.style.dialog_fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.activity = activity;
        this.companies = companies;
        this.listener = listener;
        this.title = title;

        initViews();
        setupWindow();
    }

    private void setupWindow() {
        // cap the dialog height once the list grows beyond 450dp
        int height;
        // Each row is 56dp tall, so the count times 56 estimates the list height in dp. Eight rows
        // give 448 and the window wraps its content; nine rows give 504, so the content is pinned
        // at 450dp and the list scrolls.
        if (companies.size() * 56 > 450) {
            height = ScreenSizeUtils.dpToPx(450.0f);
        } else {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        setContentView(contentLayout, params);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        lp.dimAmount = 0.6f;
        window.setAttributes(lp);

        this.setCanceledOnTouchOutside(true);
    }

    @SuppressLint("InflateParams")
	private void initViews() {
        contentLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_companylist, null);

        listView = (ListView) contentLayout.findViewById(R.id.lv_content);
        // adapter is set by a field initializer, so it already exists here even though it is
        // declared further down; Java runs field initializers before the constructor body.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the dialog before reporting, so the listener runs after this dialog has
                // already been dismissed.
                dismiss();
                listener.onCompanySelected((CompanyListDetailInfo) adapter.getItem(position), position);
            }
        });
        titleView = (TextView) contentLayout.findViewById(R.id.tv_title);
        titleView.setText(title);
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public CompanyListDetailInfo getItem(int position) {
            return companies.get(position);
        }

        @Override
        public int getCount() {
            return companies.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams") @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CompanyViewHolder holder;

            if (convertView == null) {
                holder = new CompanyViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_company, null);
                // Fixes each row at 56dp, the same height the window sizing assumes.
                convertView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, ScreenSizeUtils.dpToPx(56.0f)));

                holder.letterView = (TextView) convertView.findViewById(R.id.tv_letter);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_company_name);

                convertView.setTag(holder);
            } else {
                holder = (CompanyViewHolder) convertView.getTag();
            }

            // Both branches set the visibility because rows are recycled; otherwise a view that
            // once showed row 0 would keep its letter hidden when reused for another row.
            if (position == 0) {
                holder.letterView.setVisibility(View.GONE);
            } else {
                holder.letterView.setVisibility(View.VISIBLE);
            }

            holder.nameView.setText(companies.get(position).companyName);

            return convertView;
        }

        final class CompanyViewHolder {
            TextView letterView;
            TextView nameView;
        }
    };
    
    

    @Override
    public void dismiss() {
        ActivityFlags.setWindowFlag(activity, false);
        super.dismiss();
    }
    
    @Override
	public void show() {
    	// Shows the dialog only while the activity is alive, and sets the flag only after the
    	// dialog has been shown; any exception thrown here is caught and ignored.
    	try {
			if(!activity.isFinishing()){
				super.show();
				ActivityFlags.setWindowFlag(activity, true);
			}
        } catch (Exception e) {

        }
	}
    

    public interface OnCompanySelectListener {
        void onCompanySelected(CompanyListDetailInfo company, int position);
    }
}
