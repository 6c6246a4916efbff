/*
 * Hosts a ClientAnalysisFragment chart and lets horizontal flings anywhere on the screen step the
 * chart to its next or previous level. initView builds a title button that opens a fixed web page
 * in the common web view, places it only with permission code "54", and then creates the gesture
 * detector. Every touch passes through dispatchTouchEvent to that detector before normal dispatch.
 * A refresh_client_info_action event on the bus reloads the chart.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ClientAnalysisFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.WebDetail;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Set;

import permission.LocalStore;

public class ClientManagerAct extends TitleWithLeftIconFragAct implements View.OnClickListener {
	public static final String TAG = ClientManagerAct.class.getSimpleName();
	private static String titleText = "客户管理";

	private Activity activity;
	private ClientAnalysisFragment chartFragment = new ClientAnalysisFragment();

	@Override
	protected Fragment getContentFragment() {
		return chartFragment;
	}

	@Override
	protected String getDefaultTitle() {
		return titleText;
	}

	public GestureDetector gestureDetector;

	private void setupGestureDetector() {
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Distances use raw screen x: a leftward fling of more than 120 pixels advances
				// and a rightward one goes back. For example, moving from x 300 to x 150 is 150 px
				// left and calls nextLevel, while a 100 px swipe either way falls through to the
				// default handler.
				if (e1.getRawX() - e2.getRawX() > 120.0F) {
					chartFragment.nextLevel();
					return true;
				} else if (e2.getRawX() - e1.getRawX() > 120.0F) {
					chartFragment.previousLevel();
					return true;
				}
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// The detector is created only in updateTitle, so touches before initView skip it; its
		// result is ignored and the event is always dispatched normally too.
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(e);
		}
		return super.dispatchTouchEvent(e);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(activity);
	}

	@Subscribe
	public void onEventMainThread(EventMessage msg) {
		if (msg == null) {
			return;
		}
		String action = msg.getAction();
		if ("refresh_client_info_action".equals(action)) {
			chartFragment.init();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private LinearLayout chartButton;

	private void findViews() {
		chartButton = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_context_menu, null);
		TextView tv_text = (TextView) chartButton.findViewById(R.id.tv_text);
		tv_text.setText("建议数据模型");
	}

	private void bindListeners() {
		chartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WebDetail detail = new WebDetail();
				detail.title = "建议数据模型";
				detail.detailURL = "http://www.vendor.example/App/250/chart-total.html";
				ActivityNavigator.openCommonWebView(activity, detail);
			}
		});
	}

	private void updateTitle() {
		Set<String> permissionCodes = LocalStore.getAclSet();
		if (permissionCodes.contains("54")) {
			// Without code "54" the button is built and wired but never placed.
			setSlotView(chartButton, 0, true);
		}
		setupGestureDetector();
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		findViews();
		bindListeners();
		updateTitle();
	}

	@Override
	public void onClick(View v) {
	}
}
