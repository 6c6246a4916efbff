/*
 * Wraps a CompanyEditFragment and feeds it from three sources: the save tap, EventBus messages and
 * picker results. The activity registers on the default bus in onCreate and unregisters in
 * onDestroy; a refresh_company_info message makes the fragment run init again. onActivityResult
 * ignores non-OK results, hands request 66's label selection to setLabels and request 1001's
 * PoiInfo to onPoiSelected. goBack calls finish, with no confirmation step.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.CompanyEditFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.SelectCompanyLabelTypeResult;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import app.util3.ClickThrottle;

public class EditCompanyInfoAct extends TitleWithLeftIconFragAct{
	private Activity activity;
	private CompanyEditFragment fragment=new CompanyEditFragment();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// see EditCompanyInfoAct.onEventMainThread
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void initView() {
		super.initView();
		activity=this;
		// findViews and bindListeners have empty bodies, so updateTitle does all the work in this
		// method.
		findViews();
		bindListeners();
		updateTitle();
		
	}
	private void bindListeners() {
		
	}
	private void findViews() {
		
	}
	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}
	private void updateTitle(){
		// The save slot is installed first, then the title is set to getDefaultTitle.
		addSaveButton();
		setTitleText(getDefaultTitle());
	}
	
	private void addSaveButton() {
        LayoutInflater inflater = LayoutInflater.from(EditCompanyInfoAct.this);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.common_title_substitute, null);
        root.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Submits only when the fragment exists, is not already saving and ClickThrottle
				// does not flag a rapid click, so a tap during a save in progress is dropped.
				if(fragment!=null && !fragment.isSaving() && !ClickThrottle.isRapidClick())fragment.submitForm();
			}
		});
        TextView centerTextView = (TextView) root.findViewById(R.id.tv_click_text);
        centerTextView.setText("保存");
        setSlotView(root, 0, true);
	}
	@Override
	protected String getDefaultTitle() {
		return "门店信息";
	}
	@Override
	protected void goBack() {
		// Closes directly instead of calling the base goBack.
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so the bus drops its reference to this
		// activity.
		EventBus.getDefault().unregister(this);
	}
	/**
     * Handle event of {@link EventMessage}.
     */
    @Subscribe
    public void onEventMainThread(EventMessage msg) {
    	if (msg == null) {
            return;
        }
    	String action = msg.getAction();
    	if("refresh_company_info".equals(action)){
    		// Reloads the form from scratch; every other action is ignored.
    		fragment.init();
    	}
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any code but RESULT_OK is ignored.
    	if (RESULT_OK != resultCode) {
    		return;
    	}
    	if (requestCode == 66) {//门店标签
    		if (data == null) {
    			return;
    		}
    		SelectCompanyLabelTypeResult selectCompanyLabelTypeResult = (SelectCompanyLabelTypeResult) data.getSerializableExtra("SelectCompanyLabelTypeResult");

    		if (selectCompanyLabelTypeResult != null) {
    			// Only the selectCompanyLabel field of the result reaches the fragment.
    			fragment.setLabels(selectCompanyLabelTypeResult.selectCompanyLabel);
    		}
    	}else if (requestCode == 1001) {
			if (data == null) {
				return;
			}
			// Read with getParcelableExtra, unlike the Serializable extras elsewhere, and
			// forwarded as read.
			PoiInfo poi = data.getParcelableExtra("PoiInfo");
			fragment.onPoiSelected(poi);
		}
    }
}
