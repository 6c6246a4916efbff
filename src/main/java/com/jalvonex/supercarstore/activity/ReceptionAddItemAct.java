/*
 * Lets the user build a reception bill from goods and services and hands the selection back
 * through EventBus. initView reads the type and cardId extras and builds the title bar, with a
 * finish button in slot 1 and an add button in slot 0. A ReceptionQuickItemFragment holds the
 * selection. Its TotalChangeListener and UPDATE_ADD_ITEM_ACTION events both refresh the finish
 * label with the summed quantity. Finishing posts add_item_action with the selection and type,
 * then closes the screen; items from the quick-add screens opened through the add menu come back
 * through onActivityResult into the fragment.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ReceptionQuickItemFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.GoodServiceItem;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.SelectGoodsOrServicesResult;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.view.ActionSheetPopup;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

import app.util3.DecimalUtils;

public class ReceptionAddItemAct extends TitleWithLeftIconFragAct {

	/**
	 * Action names matched in onEventMainThread; code that posts them on the default EventBus can
	 * replace this screen's selection or close the screen.
	 */
	public static String RECEPTION_FINISH_ACTION = "reception_finish_action";
	public static String UPDATE_ADD_ITEM_ACTION = "update_add_item";
	/**
	 * Request code checked in onActivityResult for a quick-added GoodServiceItem that is returned
	 * with its list position.
	 */
	public static int REQUEST_QUICK_ADD_ITEM = 1004;

	/**
	 * Set to this in initView; used as the context for the menu, navigation, finishing and
	 * EventBus registration.
	 */
	private Activity activity;
	private String cardId;

	private ReceptionQuickItemFragment fragment;
	/**
	 * This field is static, so it points at the finish label of the most recently built instance
	 * until that instance is destroyed.
	 */
	public static TextView finishText;
	private String finishLabel = "完成";
	/**
	 * Intent extra read in updateTitle; sent back with the finish event and passed on to the
	 * service edit screen.
	 */
	private int type;

	public float totalNum;

	/**
	 * Set on the first finish tap and never cleared, so extra taps before the activity closes
	 * cannot post a second add_item_action.
	 */
	private boolean submitting;

	@Override
	protected String getTitleText() {
		return "添加项目";
	}

	public interface TotalChangeListener {
		void onTotalChanged(float total);
	}

	/**
	 * Keeps the label's TextView in the static finishText so updateTotalText can rewrite it later,
	 * then places the done layout in title slot 1.
	 */
	private void addFinishButton() {
		LinearLayout titleRight = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.title_btn_done, null);
		finishText = (TextView) titleRight.findViewById(R.id.tv_done);
		finishText.setText(finishLabel);
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!submitting) {
					submitting = true;
					EventMessage m = new EventMessage();
					m.setAction("add_item_action");
					m.putObject("SelectGoodsOrServicesResult", fragment.getSelectedResult());
					m.putObject("type", type);
					EventBus.getDefault().post(m);
					activity.finish();
				}
			}
		});
		setSlotView(titleRight, 1, true);
	}

	private void addAddButton() {
		ImageButton btnRight = (ImageButton) LayoutInflater.from(this).inflate(R.layout.image_btn_other, null);
		btnRight.setImageResource(R.drawable.ic_btn_add);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddMenu(v);
			}
		});
		setSlotView(btnRight, 0, true);
	}

	/**
	 * Shows the two entries from buildQuickAddItems: code 1 opens quick goods editing and code 2
	 * opens service editing, both with cardId, and any other code does nothing.
	 */
	private void showAddMenu(View anchor) {
		ArrayList<ActionSheetPopup.MenuItem> menus = buildQuickAddItems();
		ActionSheetPopup.show(activity, anchor, menus, new ActionSheetPopup.OnItemSelectedListener() {
			@Override
			public void onItemSelected(ActionSheetPopup.MenuItem item) {
				switch (item.code) {
				case 1:
					ActivityNavigator.openGoodsEditQuick(activity, true, cardId, null);
					break;
				case 2:
					ActivityNavigator.openServiceEdit(activity, type, "", cardId);
					break;
				}
			}
		});
	}

	private java.util.ArrayList<ActionSheetPopup.MenuItem> buildQuickAddItems() {
		ArrayList<ActionSheetPopup.MenuItem> items = new ArrayList<>();
		ActionSheetPopup.MenuItem g = new ActionSheetPopup.MenuItem();
		g.code = 1;
		g.title = "快速加商品";
		items.add(g);

		ActionSheetPopup.MenuItem s = new ActionSheetPopup.MenuItem();
		s.code = 2;
		s.title = "快速加服务";
		items.add(s);

		return items;

	}

	/**
	 * Reads the extras through activity, so it must run after initView sets that field; the
	 * buttons are built afterwards so their handlers see type and cardId.
	 */
	private void updateTitle() {
		type = activity.getIntent().getIntExtra("type", 0);
		cardId = activity.getIntent().getStringExtra("cardId");

		addFinishButton();
		addAddButton();
	}

	/**
	 * Shows the label alone when the summed quantity is 0 or less, and otherwise appends the
	 * formatted total in parentheses; a total of 4 gives the label followed by a formatted 4 in
	 * parentheses.
	 */
	private void updateTotalText(SelectGoodsOrServicesResult result) {
		float total = 0;
		if (result != null) {
			float goodsTotal = countItems(result);
			total = goodsTotal;
		}
		if (total > 0) {
			finishText.setText(finishLabel + "(" + DecimalUtils.formatFloat(total) + ")");
		} else {
			finishText.setText(finishLabel);
		}
	}

	/**
	 * Sums the num field of every goods and service line rather than counting lines, so two goods
	 * with num 2 and 1 plus a service with num 1 give 4. A null result or a null list adds
	 * nothing.
	 */
	private float countItems(SelectGoodsOrServicesResult result) {
		float num = 0f;
		if (result != null) {
			// 商品
			if (result.goods != null && result.goods.size() > 0) {
				for (GoodsBillDetail goods : result.goods) {
					num += goods.num;
				}
			}
			// 服务
			if (result.services != null && result.services.size() > 0) {
				for (ServiceBillDetail service : result.services) {
					num += service.num;
				}
			}
		}
		return num;
	}

	@Override
	protected Fragment getContentFragment() {
		// The listener ignores the count it receives and recomputes the total from the fragment's
		// current selection.
		fragment = new ReceptionQuickItemFragment(new TotalChangeListener() {
			@Override
			public void onTotalChanged(float count) {
				SelectGoodsOrServicesResult result = fragment.getSelectedResult();
				updateTotalText(result);
			}
		});
		return fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result that is not RESULT_OK is ignored for every request code.
		if (RESULT_OK != resultCode) {
			return;
		}
		if (requestCode == REQUEST_QUICK_ADD_ITEM) {
			if (null == data) {
				return;
			}
			GoodServiceItem item = (GoodServiceItem) data.getSerializableExtra("GoodServiceItem");
			int quickAddItemPps = data.getIntExtra("quickAddItemPos", 0);
			fragment.addQuickAddItem(item, quickAddItemPps);
		} else if (requestCode == 1009) {
			if (null == data) {
				return;
			}
			GoodsBillDetail goodsBillDetail = (GoodsBillDetail) data.getSerializableExtra("GoodsBillDetail");
			if (goodsBillDetail != null) {
				fragment.addGoodsDetail(goodsBillDetail, true);
			}
		} else if (requestCode == 88) {
			if (null == data) {
				return;
			}
			ServiceBillDetail serviceBillDetail = (ServiceBillDetail) data.getSerializableExtra("ServiceBillDetail");
			if (serviceBillDetail != null) {
				fragment.addServiceDetail(serviceBillDetail, true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleBarClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});
		// Registers the same activity reference that onDestroy unregisters, so activity must
		// already be set by initView when this line runs.
		EventBus.getDefault().register(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		totalNum = 0;
		// Clears the shared static label only when this instance built it, so destroying an older
		// screen does not drop a newer screen's label.
		if (finishText != null && finishText.getContext() == this) {
			finishText = null;
		}

		EventBus.getDefault().unregister(activity);
	}

	@Subscribe
	public void onEventMainThread(EventMessage msg) {
		if (msg == null) {
			return;
		}
		String action = msg.getAction();
		// Replaces the fragment's selection with the posted one and refreshes the label; a missing
		// result leaves both unchanged.
		if (UPDATE_ADD_ITEM_ACTION.equals(action)) {
			SelectGoodsOrServicesResult selectedResult = (SelectGoodsOrServicesResult) msg.getObject("SelectGoodsOrServicesResult");
			if (selectedResult != null) {
				fragment.setSelectedResult(selectedResult);
				updateTotalText(selectedResult);
			}
		} else if (RECEPTION_FINISH_ACTION.equals(action)) {
			activity.finish();
		}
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
		this.activity = this;
		updateTitle();
	}
}
