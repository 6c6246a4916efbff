/*
 * Shows one client's details in a ClientDetailFragment and adds title-bar actions once the
 * fragment reports the loaded client. An edit button needs permission code "62", and a more-menu
 * leading to deletion needs codes "62" and "335". Deletion runs as a chain: the more button opens
 * an action sheet, its single item opens a confirm dialog, and confirming sends a DeleteClientTask
 * for the fragment's client id. Results from started screens and EventBus messages end in
 * reloading the fragment, and a recharge result can also be printed through the printer handle
 * that onDeviceReady obtains.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ClientDetailFragment;
import com.jalvonex.supercarstore.model.AddRechargeMemberResult;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.DeleteClientRequest;
import com.jalvonex.supercarstore.model.EventMessage;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.printer.MemberRechargePrinter;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.ActionSheetPopup;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Set;

import org.android.tools.Toast.ToastUtils;

import permission.LocalStore;
import app.task2.DeleteClientTask;

public class ClientDetailAct2 extends LakalaPrintBaseAct {
	private static String clientDetailTitle="客户详情";
	
	private Activity activity;
	private ClientDetailFragment clientFragment;
	/**
	 * Filled from LocalStore in initView and read by clientCallback to decide which title buttons
	 * to add.
	 */
	private Set<String> permissionCodes;
	/**
	 * Stays null until onDeviceReady binds it from the device service; the recharge receipt is
	 * printed with whatever value it holds at that moment.
	 */
	private AidlPrinter printer = null;
	
	@Override
	protected Fragment getContentFragment() {
		// The fragment is given clientCallback so it can report each loaded client back here.
		clientFragment=new ClientDetailFragment(clientCallback);
		return clientFragment;
	}
	
	@Override
	protected String getDefaultTitle() {
		return clientDetailTitle;
	}
	
	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than RESULT_OK returns here, so a cancelled child screen neither
		// prints, reloads nor binds a car.
		switch (resultCode) {
		case RESULT_OK:
			break;	
		default:
			return;
		}
		
		switch (requestCode) {
		// Request 1010 carries the recharge outcome; a receipt is printed only when
		// isNeedMemberCardPrint is true and a result object came back, and the client is reloaded
		// either way.
		case 1010:
			AddRechargeMemberResult rechargeResult = (AddRechargeMemberResult) data.getSerializableExtra("AddRechargeMemberResult");
			boolean isNeedPrint = data.getBooleanExtra("isNeedMemberCardPrint", false);
			if (isNeedPrint && rechargeResult != null) {
				MemberRechargePrinter.printRechargeReceipt(activity, printer, rechargeResult);
			}
			clientFragment.init();
			break;
		case 17:
			clientFragment.init();
			break;
		case 1024:
			// Request 1024 returns a chosen Client for the fragment to bind a car to; a missing
			// intent or extra is skipped silently.
			if (data != null) {
				Client client = (Client) data.getSerializableExtra("Client");
				if (client != null) {
					clientFragment.bindCarToClient(client);
				}
			}
			break;
		default:
			break;
		}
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
		// Both actions reload the fragment; deleteClient posts the first of them itself just
		// before this screen finishes.
		if ("refresh_client_info_action".equals(action)) {
			clientFragment.init();
		}
		else if ("refresh_member_data_action".equals(action)) {
			clientFragment.init();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the return from any screen started here.
		clientFragment.init();
	}

	@Override
	protected void initView() {
		super.initView();
		activity = this;
		permissionCodes = LocalStore.getAclSet();
		updateTitle();
	}
	
	private void updateTitle() {
	}
	
	private ClientLoadListener clientCallback=new ClientLoadListener() {
		
		@Override
		public void onClientLoaded(Client client) {
			// Edit needs "62" and a non-null client; the delete menu needs both "62" and "335"
			// plus a client id in the fragment, so "335" alone gives neither.
			if (permissionCodes.contains("62")) {
				if (client != null) {
					addEditButton(client);
				}
			}
			if (permissionCodes.contains("62")
					&& permissionCodes.contains("335")) {
				if (clientFragment != null && clientFragment.getClientId() != null) {	
					addDeleteButton();
				}
			}
		}
	};
	
	public interface ClientLoadListener {
		public void onClientLoaded(Client client);
	}
	
	
	private void addEditButton(final Client client) {
		LinearLayout buttonView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_context_menu, null);
		TextView tv_text = (TextView) buttonView.findViewById(R.id.tv_text);
		buttonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ActivityNavigator.openEditClientInfo(activity, "", null, client, false);
			}
		});
		tv_text.setText("编辑");
		// Edit takes slot 1, leaving slot 0 for the more button from addDeleteButton.
		setSlotView(buttonView, 1, true);
	}
	
	private ArrayList<ActionSheetPopup.MenuItem> buildMenuItems() {
		ArrayList<ActionSheetPopup.MenuItem> menuItems = new ArrayList<ActionSheetPopup.MenuItem>();

		ActionSheetPopup.MenuItem deleteMenuItem = new ActionSheetPopup.MenuItem();
		deleteMenuItem.code = 1;
		deleteMenuItem.title = "删除";
		menuItems.add(deleteMenuItem);

		return menuItems;
	}

	private void addDeleteButton() {
		ImageButton addButton = (ImageButton) LayoutInflater.from(this).inflate(R.layout.item_context_menu2, null);
		addButton.setImageResource(R.drawable.selector_more2);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu(v);
			}
		});
		setSlotView(addButton, 0, true);
	}
	
	private void showPopupMenu(View anchor) {
		ArrayList<ActionSheetPopup.MenuItem> menuItems = buildMenuItems();
		ActionSheetPopup.show(activity, anchor, menuItems, new ActionSheetPopup.OnItemSelectedListener() {
			@Override
			public void onItemSelected(ActionSheetPopup.MenuItem mi) {
				if (mi.code == 1) {
					showDeleteConfirm();
				}
			}
		});
	}

	@Override
	public void onDeviceReady(AidlDeviceService mService) {
		try {
			printer = AidlPrinter.Stub.asInterface(mService.getPrinter());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void showDeleteConfirm() {
		// A fresh dialog is built on each call; confirming runs deleteClient, cancelling does
		// nothing.
		ConfirmDialog<Void> confirmDialog = new ConfirmDialog<Void>(activity, deleteConfirmListener);
		confirmDialog.setMessage("您确认要删除该客户");
		if (!confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}
	
	ConfirmDialog.ConfirmListener<Void> deleteConfirmListener = new ConfirmDialog.ConfirmListener<Void>() {
		
		@Override
		public void onConfirm(Void... params) {
			deleteClient();
		}
		
		@Override
		public void onCancelClick() {
		}
	};
	
	private void deleteClient() {
		DeleteClientRequest deleteClientRequest = new DeleteClientRequest();
		// The id is read from the fragment at send time; addDeleteButton only ran when it was
		// non-null.
		deleteClientRequest.clientId = clientFragment.getClientId();
		DeleteClientTask deleteClientTask = new DeleteClientTask(activity, new TaskListener<ResponseResult<Void>>() {
			
			@Override
			public void onProgressUpdate(String... values) {
			}
			
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}
			
			@Override
			public void onPostExecute(ResponseResult<Void> result) {
				dismissProgressDialog();
				boolean result_b = false;
				// A null result keeps this default message; otherwise the server's msg is shown
				// when success is false.
				String result_s = activity.getString(R.string.requestfailpleaseagain);
				if (result != null) {
					result_s = result.msg;
					if (result.success) {
						result_b = true;
						ToastUtils.showSampleToast(activity, "删除成功");
						EventMessage event=new EventMessage();
						// The refresh event lets other listening screens, such as the client list,
						// reload before this one closes.
						event.setAction("refresh_client_info_action");
						EventBus.getDefault().post(event);
						activity.finish();
					}
				}
				if (!result_b) {
					ToastUtils.showSampleToast(activity, result_s);
				}
			}
		});
		deleteClientTask.setRequest(deleteClientRequest);
		deleteClientTask.execute();
	}
}
