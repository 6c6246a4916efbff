/*
 * Hosts AboutFragment under a fixed title. It also adds a "share" text button to the title bar,
 * which asks the same fragment instance to load its share information.
 */
package com.jalvonex.supercarstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.AboutFragment;

public class AboutAct extends TitleWithLeftIconFragAct {

	/**
	 * A single fragment instance is created with the activity, so the share button and
	 * getContentFragment refer to the same object.
	 */
	private AboutFragment fragment = new AboutFragment();

	@Override
	protected String getPageTitle() {
		return "关于";
	}

	private void addShareButton() {
        LinearLayout inflate = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ui_scs_action_view_text, null);
		TextView textView = (TextView) inflate.findViewById(R.id.text_view);
		textView.setText("分享");
		inflate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.loadShareInfo();
			}
		});
		setSlotView(inflate, 0, true);

	}

	private void finishPage() {
        finish();
    }
    
	@Override
	public void onBackPressed() {
		// Back closes the page directly, with nothing else to handle first.
		finishPage();
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	protected void initView() {
		super.initView();
		// The share button is added after super.initView, so the title-bar slots exist by the time
		// setSlotView is called.
		updateTitle();

	}

	private void updateTitle() {
        addShareButton();
	}

	@Override
	protected Fragment getContentFragment() {
		return fragment;
	}

}
