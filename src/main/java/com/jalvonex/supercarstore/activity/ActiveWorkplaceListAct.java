/*
 * Workplace list screen built on WorkStationFragment.newInstance(true). The title bar gets a
 * "more" button whose one-item menu opens the inactive-workplace list. A "new" button opening the
 * workplace editor is added only when the user's ACL set holds code "429". An EventBus event with
 * action "refresh_work_place_list" makes the fragment reload.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.WorkStationFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

import permission.LocalStore;

public class ActiveWorkplaceListAct extends TitleWithLeftIconFragAct {
	private static final String TAG = InventoryBaseSettingAct.class.getSimpleName();

	private static String titleText = "工位设置";
    private Activity activity;

	private WorkStationFragment workplaceFragment = WorkStationFragment.newInstance(true);

	@Override
	protected String getPageTitle() {
		return titleText;
	}

	/**
	 * The click listener is set on the inner TextView, not the inflated row. The button goes into
	 * slot 1, next to the "more" button in slot 0.
	 */
	private void addNewButton() {
        LinearLayout inflate = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ui_scs_action_view_text, null);
		TextView textView = (TextView) inflate.findViewById(R.id.text_view);
		textView.setText("新增");
		textView.setVisibility(View.VISIBLE);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing null opens the editor without an existing workplace. The activity field
				// used here is set in initView.
				ActivityNavigator.openEditWorkplace(activity, null);
			}
		});
		setSlotView(inflate, 1, true);

	}

	/**
	 * Static field, so it outlives the activity. onDestroy clears it only when it still belongs to
	 * the instance being destroyed.
	 */
	public static ImageButton addButton;
	private void addMoreButton() {
		addButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.ui_icon_action_view, null);
		addButton.setImageResource(R.drawable.ic_more);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(v);
			}
		});
		setSlotView(addButton, 0, true);
	}

	/**
	 * The menu has exactly one entry, code 1, which showPopup maps to the inactive-workplace list.
	 */
	private ArrayList<ActionSheetPopup.MenuItem> buildStatusList() {
		ArrayList<ActionSheetPopup.MenuItem> list = new ArrayList<ActionSheetPopup.MenuItem>();
		ActionSheetPopup.MenuItem saleRefund = new ActionSheetPopup.MenuItem();
		saleRefund.code = 1;
		saleRefund.title = "未启用工位";
		list.add(saleRefund);

		return list;
	}

	private void showPopup(View anchor) {
		ActionSheetPopup.show(activity, anchor, buildStatusList(), new ActionSheetPopup.OnItemSelectedListener() {
			@Override
			public void onItemSelected(ActionSheetPopup.MenuItem item) {
				// Only code 1 has an action; any other code is ignored.
				switch (item.code) {
				case 1:
					ActivityNavigator.openUnActiveWorkplaceList(activity);
					break;

				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        EventBus.getDefault().register(activity);

	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The context check stops a newer instance's button from being cleared when an older
        // instance is destroyed.
        if (addButton != null && addButton.getContext() == this) {
            addButton = null;
        }
    }

	@Subscribe
	public void onEventMainThread(EventMessage message) {
		if (message == null)
			return;
		//刷新工位列表
		if ("refresh_work_place_list".equals(message.getAction())) {
			workplaceFragment.init();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		// The activity is assigned before updateTitle, because the click handlers it installs use
		// this field.
		activity = this;
		updateTitle();

	}

	private void updateTitle() {
		addMoreButton();
		// The "new" button appears only when the stored ACL set contains "429"; the "more" button
		// is always added.
		if (LocalStore.getAclSet().contains("429")) {
			addNewButton();
		}
	}

	@Override
	protected Fragment getContentFragment() {
		return workplaceFragment;
	}

}
