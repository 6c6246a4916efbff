/*
 * Shows RevenueDetailFragment with a footer row that filters by revenue subtype, a menu button
 * and, when the ACL set contains "155", a note button. initView starts FindRevenueSubTypeTask, and
 * its result is split into income and outcome lists. The filter row opens RevenueSubTypePicker
 * only after that load has finished. The chosen subtype is pushed into the fragment, which init()
 * then reloads. The fragment is also reloaded on a RESULT_OK result with request code 99 and on
 * the EventBus action "refresh_revenue_main_board_action", while the activity is registered
 * between onCreate and onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.RevenueDetailFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.FindRevenueSubTypeDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import popup.RevenueSubTypePicker;

import java.util.ArrayList;
import java.util.List;

import permission.LocalStore;

import app.task2.FindRevenueSubTypeTask;

public class RevenueMainBoardAct extends TitleWithLeftIconFragAct
{
	private static String otherTypeName = "其他收支";
	/**
	 * Created with the activity and returned by getContentFragment. Every setSubType and init call
	 * targets this same instance.
	 */
	private RevenueDetailFragment boardFragment = new RevenueDetailFragment();
	private Activity activity;
	private ArrayList<FindRevenueSubTypeDetail> incomeList = new ArrayList<FindRevenueSubTypeDetail>();
	private ArrayList<FindRevenueSubTypeDetail> outcomeList = new ArrayList<FindRevenueSubTypeDetail>();
	/**
	 * Null means no filter, shown as "全部". It is handed to the picker as the current selection.
	 */
	private FindRevenueSubTypeDetail selectedSubType;
	/**
	 * Set true once the load completes, even on failure, so the picker may then open with empty
	 * lists.
	 */
	private boolean dataLoaded = false;

	@Override
	protected Fragment getContentFragment() {
		return boardFragment;
	}

	@Override
	protected String getTitleText() {
		return otherTypeName;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode==99) {
			boardFragment.init();
		}
	}
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Paired with the unregister in onDestroy, so the bus stops delivering to this activity
		// once it is destroyed.
		EventBus.getDefault().register( this );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister( this );
	}

	@Subscribe
	public void onEventMainThread( EventMessage event )
	{
		if( event == null )
		{
			return;
		}
		String action = event.getAction();
		if( "refresh_revenue_main_board_action".equals( action ))
		{
			boardFragment.init();
		}
	}
	@Override
	protected void initView() {
		super.initView();
		activity=this;
		addSubTypeFilter();
		// The note button is added only for users whose ACL set contains "155".
		if(LocalStore.getAclSet().contains("155")){
			addNoteButton();
		}
		addMenuButton();
		loadSubTypes();
	}
	private void addNoteButton(){
		LinearLayout noteView=(LinearLayout) LayoutInflater.from(RevenueMainBoardAct.this).inflate(R.layout.m_simple_btn, null);
		TextView txtNote=(TextView) noteView.findViewById(R.id.txt_title);
		txtNote.setText("记一笔");
		txtNote.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				ActivityNavigator.openEditRevenue(activity, null);
			}});
		// The note button goes in slot 1; addMenuButton uses slot 0.
		this.setSlotView(noteView, 1, true);
	}

	private void addMenuButton(){
		ImageButton menuBtn=(ImageButton) LayoutInflater.from(RevenueMainBoardAct.this).inflate(R.layout.m_btn_more, null);
		menuBtn.setImageResource(R.drawable.i_menu);
		menuBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showMenu(v);
			}});
		this.setSlotView(menuBtn, 0, true);
	}
	private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems(){
		ArrayList<ActionSheetPopup.MenuItem> list=new ArrayList<ActionSheetPopup.MenuItem>();
		ActionSheetPopup.MenuItem item=new ActionSheetPopup.MenuItem();
		item.code=1;
		item.title="类别设置";
		list.add(item);
		return list;
	}

	private void showMenu(View anchor){
		ActionSheetPopup.show(activity, anchor, buildMenuItems(), new ActionSheetPopup.OnItemSelectedListener() {

			@Override
			public void onItemSelected(ActionSheetPopup.MenuItem item) {
				if(item.code==1){
					// Code 1 is the only item buildMenuItems creates, so this is the sole action.
					ActivityNavigator.openRevenueSubTypeList(activity);
				}
			}
		});
	}

	/**
	 * Appends to the shared lists and never clears them; initView calls loadSubTypes once. Entries
	 * whose revenueType is neither "INCOME" nor "OUTCOME" are left out.
	 */
	private final void splitRevenueTypes(List<FindRevenueSubTypeDetail> list){
		for(FindRevenueSubTypeDetail type:list){
			if(type.revenueType.equals("INCOME")){
				incomeList.add(type);
			}else if(type.revenueType.equals("OUTCOME")){
				outcomeList.add(type);
			}
		}
	}
	private void addSubTypeFilter(){
		final LinearLayout header=(LinearLayout) LayoutInflater.from(RevenueMainBoardAct.this).inflate(R.layout.m_line_item_with_clear, null);
		LinearLayout item_layout=(LinearLayout)header.findViewById(R.id.item_layout);
		final TextView name=(TextView) header.findViewById(R.id.txt_title);
		name.setText("全部");
		ImageView rightIcon=(ImageView) header.findViewById(R.id.img_del);
		rightIcon.setVisibility(View.VISIBLE);
		item_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored until loadSubTypes has finished, so the picker never sees
				// half-filled lists.
				if(dataLoaded){
					RevenueSubTypePicker.show(activity, header,selectedSubType, new RevenueSubTypePicker.OnSubTypeSelectedListener() {

						@Override
						public void onSubTypeSelected(
								FindRevenueSubTypeDetail type) {
							selectedSubType=type;
							// A null selection from the picker clears the filter and restores the
							// "全部" label.
							if(type!=null){
								boardFragment.setSubType(type);
								name.setText(type.revenueSubtypeName);
							}else{
								boardFragment.setSubType(null);
								name.setText("全部");
							}
							// Reloads the fragment after either branch, so it always reflects the
							// new filter.
							boardFragment.init();
						}
					}, incomeList, outcomeList);
				}
			}
		});
		this.setFooterView(header);
		this.setFooterVisible(true);
	}
	private void loadSubTypes(){
		new FindRevenueSubTypeTask(activity, new TaskListener<ResponseResult<List<FindRevenueSubTypeDetail>>>() {

			@Override
			public void onPreExecute() {

			}

			@Override
			public void onProgressUpdate(String... progress) {

			}

			@Override
			public void onPostExecute(
					ResponseResult<List<FindRevenueSubTypeDetail>> result) {
				String errorText = activity.getString(R.string.json_error);
				// Set before the result is checked, so a failed load still unlocks the filter row.
				dataLoaded=true;
				if (result != null && result.success) {
					// A null or empty list leaves both lists empty and shows no toast.
					if(result.resultObject!=null&&result.resultObject.size()>0){
						splitRevenueTypes(result.resultObject);
					}
				} else {
					Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show();
				}
			}
		}).execute();
	}
}
