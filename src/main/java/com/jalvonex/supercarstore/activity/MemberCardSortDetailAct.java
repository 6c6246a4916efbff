/*
 * Shows one card type's detail in a titled fragment host and lets a permitted user edit or delete
 * it from a title-bar "more" menu. initView builds the menu from the ACL set and adds the menu
 * button only when at least one item is allowed. Edit opens the editor with the fragment's loaded
 * cardSortDetail; delete asks for confirmation and then runs DeleteCardSortTask. A successful
 * delete posts a "member_card_sort_edit" EventBus message and closes the screen, and the same
 * action received here replaces the fragment's detail. The activity is subscribed to the EventBus
 * from onCreate until onDestroy.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.MemberCardSortDetailFragment;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.MemberCardSortDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ActionSheetPopup;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import app.task2.DeleteCardSortTask;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import permission.LocalStore;

/** 卡种详情 */

public class MemberCardSortDetailAct extends TitleWithLeftIconFragAct{
	/**
	 * Created with the activity and given to the base class as the content. The menu actions read
	 * its cardSortDetail, which stays null until the fragment has loaded it.
	 */
	private MemberCardSortDetailFragment detailFragment=new MemberCardSortDetailFragment();
	/**
	 * Assigned in initView and then used as the context for the task, the dialog, navigation and
	 * the EventBus subscription.
	 */
	private Activity activity;
	/**
	 * Only assigned when createRightButton runs, so it stays null for a user who has neither menu
	 * permission.
	 */
	protected ImageButton rightButton;

	@Override
	protected String getTitleText() {
		return "卡种详情";
	}

	@Override
	protected Fragment getContentFragment() {
		return detailFragment;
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration passes the activity field, so initView must already have assigned it by the
		// time this line runs.
		EventBus.getDefault().register(activity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the same reference that onCreate registered, so no events reach this screen
		// after it is destroyed.
		EventBus.getDefault().unregister(activity);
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
	protected void goBack() {
		super.goBack();
	}

	// ////////////////////////////////////////////////////////////////////
	// 私有方法
	private void findViews() {

	}

	private void bindListeners() {

	}

	private void createRightButton() {
		// Inflated without a parent; setSlotView then places it in title slot 0.
		rightButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.title_menu_button_imagebutton_layout, null);
		rightButton.setImageResource(R.drawable.more);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptionsMenu(v);
			}
		});
		setSlotView(rightButton, 0, true);
	}

	/**
	 * 删除卡种
	 */
	private void requestDeleteCardSort(final String vaule) {
		// msg starts as the network-error string and isSuccess as false. A null result therefore
		// shows that string, while a non-null result supplies both the server's message and its
		// success flag.
		DeleteCardSortTask deleteCardSortTask = new DeleteCardSortTask(activity, new TaskListener<ResponseResult<Void>>() {

			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				String msg = activity.getString(R.string.net_error_link);
				boolean isSuccess = false;

				if (result != null) {
					msg = result.msg;
					isSuccess = result.success;
				}

				if (isSuccess) {
					// On success, subscribers to this action are notified before the screen
					// closes. MemberCardSortListAct, for example, reloads its list on this action.
					EventMessage message = new EventMessage();
					message.setAction("member_card_sort_edit");
					EventBus.getDefault().post(message);
					activity.finish();
				} else {
					Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPreExecute() {
				showProgressDialog();
			}
		});
		// The card type id is the task's only execution argument.
		deleteCardSortTask.execute(vaule);
	}

	// /////////////////////////////////////////////////////////////////////////////
	// 对话框
	  private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
	        // Edit (code 1) and delete (code 2) are each added only if their permission code is in
	        // the ACL set. The list can therefore be empty, hold one item or hold both.
	        // showOptionsMenu dispatches on these codes.
	        Set<String> aclSet = LocalStore.getAclSet();
	        ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<>();
	        if (aclSet.contains("44")) {
	            ActionSheetPopup.MenuItem editItem = new ActionSheetPopup.MenuItem();
	            editItem.code = 1;
	            editItem.title = "编辑";
	            menuItems.add(editItem);
	        }
	        if (aclSet.contains("45")) {
	            ActionSheetPopup.MenuItem deleteItem = new ActionSheetPopup.MenuItem();
	            deleteItem.code = 2;
	            deleteItem.title = "删除";
	            menuItems.add(deleteItem);
	        }
	        return menuItems;
	    }

	    private void showOptionsMenu(View anchor) {
	        ArrayList<ActionSheetPopup.MenuItem> menuItems = buildMenuItems();

	        ActionSheetPopup.show(activity, anchor, menuItems, new ActionSheetPopup.OnItemSelectedListener() {
	            @Override
	            public void onItemSelected(ActionSheetPopup.MenuItem item) {
	                // Edit silently does nothing while the fragment has no detail loaded. Delete
	                // always opens the confirmation dialog, and the detail is checked only when
	                // the user confirms.
	                switch (item.code) {
	                    case 1: {
	                        if (detailFragment == null || detailFragment.cardSortDetail == null) break;
	                        ActivityNavigator.openMemberCardSortEdit(activity, detailFragment.cardSortDetail);
	                        break;
	                    }
	                    case 2: {
	                        showDeleteDialog();
	                        break;
	                    }
	                }
	            }
	        });
	    }

	private void showDeleteDialog() {
		// ConfirmDialog is used as a raw type here, which is why the warnings are suppressed. The
		// request is sent only if a detail exists at confirm time, and its cardSortId becomes the
		// task argument.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		final ConfirmDialog editDialog = new ConfirmDialog<Void>(activity, null, new ConfirmDialog.ConfirmListener<Void>() {

			@Override
			public void onConfirm(Void... params) {
				if (detailFragment != null && detailFragment.cardSortDetail != null) {
					requestDeleteCardSort(detailFragment.cardSortDetail.cardSortId);
				}
			}

			@Override
			public void onCancelClick() {
			}
		}, new Void[0]);

		editDialog.setMessage("确认删除 ?");

		// Only calls show() if the dialog is not already showing.
		if (!editDialog.isShowing()) {
			editDialog.show();
		}
	}

	private void updateTitle() {

		// The menu is built here only to decide whether the button is needed. showOptionsMenu
		// rebuilds it on every tap, so the items follow the current ACL set, but whether the
		// button exists is decided once.
		ArrayList<ActionSheetPopup.MenuItem> menuItems = buildMenuItems();

		if (menuItems != null && menuItems.size() > 0) {
			createRightButton();
		}
	}

	@Subscribe
	public void onEventMainThread(EventMessage result) {
		// Ignores null messages.
		if (result == null) {
			return;
		}

		String action = result.getAction();
		// For this action, the detail stored under "MemberCardSortDetail" replaces the fragment's
		// copy. Later edit and delete actions then work on the updated data.
		if ("member_card_sort_edit".equals(action)) {
			MemberCardSortDetail cardSortDetail = (MemberCardSortDetail) result.getObject("MemberCardSortDetail");
			if (detailFragment != null) {
				detailFragment.setCardSortDetail(cardSortDetail);
			}
		}
	}
}
