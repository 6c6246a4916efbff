/*
 * Displays the log entries of a Reminding object passed in the launching intent under "Reminding",
 * using a ViewHolderAdapter on a pull-to-refresh list. initView looks up the views and calls init.
 * init copies the car's type or model detail and its car number onto the first log, so only that
 * row carries car info, then binds the adapter whose convert fills each row. Nothing is fetched
 * from the network. With no reminding or an empty log list, no adapter is set.
 */
package com.jalvonex.supercarstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Reminding;
import com.jalvonex.supercarstore.model.RemindingLog;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import adapter2.ViewHolderAdapter;
import adapter2.ViewHolder;
import app.util3.DateUtils;

import java.util.List;

public class RemindingLogFragment extends BaseProgressFragment implements OnClickListener
{
	public static final String TAG=RemindingLogFragment.class.getSimpleName();
	private Activity activity;
	private PullToRefreshListView listView;
	private LinearLayout loadingLayout;
	private LinearLayout emptyLayout;
	private ViewHolderAdapter<RemindingLog> logAdapter;

	@Override
	protected int getContentView()
	{
		return R.layout.frag_reminding_detail;
	}

	private void findViews(View view)
	{
		listView=(PullToRefreshListView) view.findViewById(R.id.lv_list);
		loadingLayout=(LinearLayout) view.findViewById(R.id.ll_loading);
		emptyLayout=(LinearLayout) view.findViewById(R.id.ll_no_data);
	}

	private void init()
	{
		Intent intent=activity.getIntent();
		Reminding reminding=(Reminding) intent.getSerializableExtra("Reminding");
		// Without a Reminding extra the list is left with no adapter.
		if(reminding==null)return;
		if(reminding.logs!=null&&reminding.logs.size()>0){
			List<RemindingLog> logs= reminding.logs;
			if(null!=reminding.car){
				//set car type
				if(!TextUtils.isEmpty(reminding.car.type)){
					// A non-empty car type is copied in preference to the model detail;
					// modelDetail is copied only when type is empty.
					logs.get(0).type=reminding.car.type;
				}else if(null!=reminding.car.modelDetail){
					logs.get(0).modelDetail=reminding.car.modelDetail;
				}
				//set car number
				logs.get(0).carNumber=reminding.car.carNumber;
			}
			logAdapter=new ViewHolderAdapter<RemindingLog>(activity, logs, R.layout.item_reminding_detail_cell) {
				@Override
				public void convert(ViewHolder viewHolder, final RemindingLog item, int position) {
					TextView logDate=viewHolder.findView(R.id.txt_reminding_detail_cell_month_day);
					TextView logTime=viewHolder.findView(R.id.txt_reminding_detail_cell_year_time);
					TextView logCreator=viewHolder.findView(R.id.txt_reminding_detail_cell_operator);
					TextView logType=viewHolder.findView(R.id.txt_reminding_detail_cell_type);
					LinearLayout carTitle=viewHolder.findView(R.id.ll_reminding_detail_cell_car_title);
					TextView carNumber=viewHolder.findView(R.id.txt_reminding_detail_cell_car_number);
					TextView carType=viewHolder.findView(R.id.txt_reminding_detail_cell_car_type);
					TextView logDetail=viewHolder.findView(R.id.txt_reminding_detail_cell_detail);
					LinearLayout ll=viewHolder.findView(R.id.ll_title);
					// The title block appears only on the first row, which is the only log given
					// car data in init.
					if(position==0){
						ll.setVisibility(View.VISIBLE);
					}else{
						ll.setVisibility(View.GONE);
					}

					// The model detail's description wins over the type text; with neither, the
					// car type view is hidden.
					if(item.modelDetail!=null){
						carType.setVisibility(View.VISIBLE);
						carType.setText(item.modelDetail.description);
					}else if(!TextUtils.isEmpty(item.type)){
						carType.setVisibility(View.VISIBLE);
						carType.setText(item.type);
					}else{
						carType.setVisibility(View.GONE);
					}

					if(!TextUtils.isEmpty(item.carNumber)){
						carNumber.setVisibility(View.VISIBLE);
						carNumber.setText(item.carNumber);
					}else{
						carNumber.setVisibility(View.GONE);
					}

					// The formatted time is split on spaces: temp[0] fills the date view and
					// temp[1] the time view, so the formatted string must contain a space.
					String date=DateUtils.formatDotMinuteFromMinute(item.processTime);
					String[] temp=date.split(" ");
					logDate.setText(temp[0]);
					logTime.setText(temp[1]);
					// When the creator or type option is null, that view's text is cleared.
					if(item.createOwner!=null){
						logCreator.setText(item.createOwner.realName);
					}else{
						logCreator.setText("");
					}
					if(item.typeOption!=null){
						logType.setText(item.typeOption.getDesc());
					}else{
						logType.setText("");
					}
					logDetail.setText(item.detail);
				}
			};
			listView.setAdapter(logAdapter);
		}
	}

	@Override
	protected void initView(View view)
	{
		activity=getActivity();
		findViews(view);
		setListener();
		init();
	}
	
	private void setListener()
	{

	}

	@Override
	public void onClick(View view) {

	}

}
