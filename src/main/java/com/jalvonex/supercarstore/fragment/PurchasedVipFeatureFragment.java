/*
 * Loads the purchased value-added features once, when the view is built, and lists each one with
 * its expiry date. initView fetches the views and calls init, which runs VipFeatureDetailTask with
 * the loading layout shown. The result either fills a count header and the list through
 * bindFeatureAdapter, or shows a zero count and the empty layout. Each row is coloured green or
 * red by how far off its expiry is.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import adapter2.ViewHolder;
import adapter2.ViewHolderAdapter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.VipFeatureDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;

import java.util.List;

import org.android.tools.Toast.ToastUtils;

import app.task2.VipFeatureDetailTask;
import app.util3.DateUtils;

/**
 * 
 * 已购增值服务界面
 * 
 */
public class PurchasedVipFeatureFragment extends BaseProgressFragment implements View.OnClickListener {
	public static final String TAG = PurchasedVipFeatureFragment.class.getSimpleName();
	private Activity activity;
	private TextView purchasedCountView;
	private LinearLayout loadingLayout,emptyLayout;
	private ListView listView;
	/**
	 * Replaced by a new adapter each time bindFeatureAdapter runs; it is only set after a
	 * successful, non-empty load.
	 */
	private ViewHolderAdapter<VipFeatureDetail> adapter;

	private void findViews(View root) {
		listView = (ListView)root.findViewById(R.id.lv_customs);
		emptyLayout = (LinearLayout)root.findViewById(R.id.ll_empty);
		loadingLayout = (LinearLayout)root.findViewById(R.id.ll_progress_bar);
		purchasedCountView = (TextView)root.findViewById(R.id.tv_purchased_count);
	}
	/**
	 * 绑定数据
	 */
	private void bindFeatureAdapter(List<VipFeatureDetail> list) {
		// Wraps the given list in a row adapter and installs it on the list view; rows have no
		// click action and a transparent background.
		adapter = new ViewHolderAdapter<VipFeatureDetail>(activity, list, R.layout.purchased_vip_feature_item) {

			@Override
			public void convert(ViewHolder holder, VipFeatureDetail vipFeatureDetail, int position) {
				// 获取控件
				LinearLayout rootView = (LinearLayout) holder.findView(com.netease.nim.uikit.R.id.ll_root);
				TextView desView = (TextView) holder.findView(R.id.tv_service_name);
				TextView expirationTimeView = (TextView) holder.findView(R.id.tv_expiration_time);

				// 设置控件
				rootView.setOnClickListener(null);
				rootView.setBackgroundColor(activity.getResources().getColor(cn.udesk.R.color.transparent));
				// VIP增值详情
				State vipFeatureOption = vipFeatureDetail.vipFeatureOption;
				// A feature without an option shows an empty description instead of keeping old
				// text.
				if(vipFeatureOption != null){
					desView.setText(vipFeatureOption.getDesc());
				}else{
					desView.setText("");
				}
				// 到期时间
				if (!TextUtils.isEmpty(vipFeatureDetail.expirationTime)) {
					// The expiry string goes through DateUtils for display, with the "到期" suffix
					// added after the date.
					expirationTimeView.setText(DateUtils.formatDotDateFromDateTime(vipFeatureDetail.expirationTime) + "到期");
				} else {
					expirationTimeView.setText("");
				}
				// 如果到期时间距离当前时间的天数大于30，显示绿色字体，否则显示红色字体
				if (DateUtils.isDateAfterAlt(vipFeatureDetail.expirationTime, DateUtils.todayDash())
						&& DateUtils.daysUntil(vipFeatureDetail.expirationTime) > 30) {
					expirationTimeView.setTextColor(activity.getResources().getColor(R.color.green));
				} else {
					expirationTimeView.setTextColor(activity.getResources().getColor(R.color.red_indicator));
				}
			}
		};
		listView.setAdapter(adapter);
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The task is built and started inline with no reference kept, so it is never cancelled
		// from here.
		new VipFeatureDetailTask(activity, new TaskListener<ResponseResult<List<VipFeatureDetail>>>() {
			@Override
			public void onPreExecute() {
				loadingLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<List<VipFeatureDetail>> result) {
				// The loading layout is hidden first on every outcome, including a null result.
				loadingLayout.setVisibility(View.GONE);
				boolean success = false;
				String msg = activity.getString(R.string.network_exception);
				if (result != null) {
					msg = result.msg;
					if (result.success) {
						success = true;
						List<VipFeatureDetail> vipFeatures = result.resultObject;
						// The header shows the list size, so three features read "已购买（3）". A
						// successful but empty list goes to the else branch with a zero count.
						if (vipFeatures != null && vipFeatures.size() > 0) {
							purchasedCountView.setText("已购买（" + result.resultObject.size() + "）");
							// 展示已购买的增值详情
							bindFeatureAdapter(result.resultObject);
						}else{
							purchasedCountView.setText("已购买（0）");
							emptyLayout.setVisibility(View.VISIBLE);
						}
					}
				}
				// Failures, including a null result, also show the zero count and the empty
				// layout, plus a toast with the server message or the network_exception text.
				if (!success) {
					purchasedCountView.setText("已购买（0）");
					emptyLayout.setVisibility(View.VISIBLE);
					ToastUtils.showSampleToast(activity, msg);
				}
			}
		}).execute();
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_vip_feature_purchased;
	}

	@Override
	protected void initView(View rootView) {
		activity = getActivity();
		findViews(rootView);
		setListener();
		init();
	}

	private void setListener() {

	}
	@Override
	public void onClick(View view) {

	}
}
