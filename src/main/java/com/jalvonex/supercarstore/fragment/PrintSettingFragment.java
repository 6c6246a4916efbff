/*
 * Drives a settings screen for receipt printing: four on/off switches stored on the server and a
 * list of Bluetooth printers. loadSettings fetches the switch state at start. Each tap sends all
 * four flags through saveSettings, and the local flags and icons change only after a successful
 * reply. Printers live in two SortedKeyedCache instances: savedDevices, loaded from
 * PrinterDatabase and shown in printerGrid by PrinterListAdapter, and discoveredDevices, filled by
 * a scan and shown in savedList by SavedDeviceAdapter. Choosing a discovered device opens
 * PrintTestDialog, whose onSave moves the device into savedDevices and switches to edit mode;
 * saved edits reach the database only when edit mode is left.
 */
package com.jalvonex.supercarstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.udesk.R;

import com.jalvonex.supercarstore.model.ReceptionSettingModel;
import com.jalvonex.supercarstore.model.SettingDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.printer.BluetoothPrinter;
import com.jalvonex.supercarstore.printer.PrintTestDialog;
import com.jalvonex.supercarstore.printer.PrinterDevice;
import com.jalvonex.supercarstore.task.base.TaskListener;
import com.jalvonex.supercarstore.view.MyGridView;
import com.jalvonex.supercarstore.view.MyListView;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;
import com.jalvonex.supercarstore.view.dialog.InputDialog;
import com.jalvonex.supercarstore.view.widget.EvenCheckBox;

import app.data.SortedKeyedCache;
import permission.PrinterDatabase;
import app.task2.ReceptionSettingSaveTask;
import app.task2.SettingDetailTask;
import app.util3.Logger;
import app.util3.SoftKeyboardUtils;
import app.util3.TextFormatUtils;

import java.util.Set;

import org.android.tools.Toast.ToastUtils;

/**
 * 设置 打印设置 fragment
 */
@SuppressLint("UseSparseArrays")
public class PrintSettingFragment extends BaseProgressFragment {
	private static final String TAG = PrintSettingFragment.class.getSimpleName();
	private Activity activity;
	private LinearLayout printLayout;
	private LinearLayout printBillLayout;
	private LinearLayout memberCardLayout;
	private LinearLayout depositLayout;
	private ImageView printIcon;
	private ImageView printBillIcon;
	private ImageView memberCardIcon;
	private ImageView depositIcon;
	private Button editButton;
	private LinearLayout emptyLayout;
	private LinearLayout scanningLayout;
	private LinearLayout scanDoneLayout;
	private PrinterListAdapter printerAdapter;
	private SavedDeviceAdapter savedAdapter;
	private MyGridView printerGrid;
	private MyListView savedList;
	private BluetoothPrinter printerManager;
	/**
	 * NORMAL shows read-only grid rows, while EDIT shows the rename, delete, enable and copy-count
	 * controls in each row. init sets it before the grid adapter binds any row.
	 */
	private PrinterMode mode;
	private TextView scanButton;
	private PrintTestDialog printerDialog;
	/**
	 * Loaded from PrinterDatabase in loadSavedDevices and null until init runs, which is why
	 * setActivityResult checks for null.
	 */
	private SortedKeyedCache<String, PrinterDevice> savedDevices;
	/**
	 * Devices from the current scan that are not saved yet; held in memory only and listed by
	 * SavedDeviceAdapter.
	 */
	private SortedKeyedCache<String, PrinterDevice> discoveredDevices = new SortedKeyedCache<>();


	private enum PrinterMode {
		NORMAL, EDIT
	}

	/**
	 * 开始蓝牙设备搜索
	 */
	private void startDiscovery() {
		// The callback's onReady shows the scanning state, disables the scan button and adds
		// bonded devices; unbonded devices found later arrive through bluetoothReceiver.
		printerManager.scan(discoveryCallback);
	}

	/**
	 * Registered in initAdapters for both ACTION_FOUND and ACTION_DISCOVERY_FINISHED, and
	 * unregistered once in onDestroy, which drops both filters.
	 */
	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				PrinterDevice printer = new PrinterDevice(device.getName(), device.getAddress());
				// Bonded devices are skipped here because onReady already adds the bonded ones
				// that are not in savedDevices.
				if(device.getBondState() != BluetoothDevice.BOND_BONDED) {
					//新增
					discoveredDevices.put(printer);
					savedAdapter.notifyDataSetChanged();
				}
			}else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				//蓝牙设备扫描完成
				scanningLayout.setVisibility(View.GONE);
				scanDoneLayout.setVisibility(View.VISIBLE);
				// Passing true restores the scan button's look and makes it clickable, so another
				// scan can be started.
				setScanning(true);
				discoveredDevices.size();
			}
		}
	};

	private void bindViews(View view) {
		printLayout = view.findViewById(R.id.printLayout);
		printIcon = view.findViewById(R.id.printIcon);
		printBillLayout = view.findViewById(R.id.printBillLayout);
		printBillIcon = view.findViewById(R.id.printBillIcon);
		memberCardLayout = view.findViewById(R.id.memberCardLayout);
		memberCardIcon = view.findViewById(R.id.memberCardIcon);
		depositLayout = view.findViewById(R.id.depositLayout);
		depositIcon = view.findViewById(R.id.depositIcon);
		editButton = view.findViewById(R.id.editButton);
		printerGrid = view.findViewById(R.id.printerGrid);
		emptyLayout = view.findViewById(R.id.emptyLayout);
		scanningLayout = view.findViewById(R.id.scanningLayout);
		savedList = view.findViewById(R.id.savedList);
		scanDoneLayout = view.findViewById(R.id.scanDoneLayout);
		scanButton = view.findViewById(R.id.scanButton);
	}

	private void initAdapters() {
		scanningLayout.setVisibility(View.GONE);
		scanDoneLayout.setVisibility(View.GONE);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		activity.registerReceiver(bluetoothReceiver, filter);
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		activity.registerReceiver(bluetoothReceiver, filter);

		// Must run before the size check below and before the grid adapter counts rows, since both
		// read savedDevices.
		loadSavedDevices();

		printerAdapter = new PrinterListAdapter();
		printerGrid.setAdapter(printerAdapter);
		// The empty placeholder replaces the grid when no printer is saved; refreshEmptyState
		// repeats this check after later changes.
		if(savedDevices.size() == 0) {
			// 未有设备可供操作
			printerGrid.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			printerGrid.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}

		savedAdapter = new SavedDeviceAdapter();
		savedList.setAdapter(savedAdapter);
	}

	/**
	 * 扫描到的蓝牙设备列表
	 */
	private class SavedDeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return discoveredDevices.size();
		}

		@Override
		public Object getItem(int position) {
			return discoveredDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SavedDeviceViewHolder holder;
			if(convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.pr_device_item, null);
				holder = new SavedDeviceViewHolder();
				holder.nameText = convertView.findViewById(R.id.nameText);
				holder.addressText = convertView.findViewById(R.id.addressText);
				holder.selectButton = convertView.findViewById(R.id.selectButton);
				convertView.setTag(holder);
			} else {
				holder = (SavedDeviceViewHolder) convertView.getTag();
			}

			// Looked up by position on every bind, so the click listener below captures the device
			// this recycled row currently shows.
			final PrinterDevice device = discoveredDevices.get(position);
			holder.nameText.setText(device.getLabel());
			holder.addressText.setText(device.getSerial());
			holder.selectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is created on first use and reused for every later device;
					// bindPrinter swaps in the device, with false here versus true for saved
					// printers opened from the grid.
					if(printerDialog == null) {
						printerDialog = new PrintTestDialog(activity, printerManager, printerDialogListener);
					}
					printerDialog.bindPrinter(device, false);
					printerDialog.show();
				}
			});

			return convertView;
		}

		private class SavedDeviceViewHolder {
			TextView nameText;
			TextView addressText;
			Button selectButton;
		}
	}

	/**
	 * 加载记录
	 */
	private void loadSavedDevices() {
		savedDevices = PrinterDatabase.queryPrinters();
	}

	/**
	 * 保存开关状态
	 */
	private boolean needPrint = false;
	private boolean needMemberCardPrint = false;
	private boolean needPrintBill = false;
	private boolean needPrintDeposit = false;
	private void saveSettings(){
		// The listener below captures this model, so the reply handler applies exactly the values
		// that were sent rather than the flags as they stand when the reply arrives.
		ReceptionSettingModel receptionSettingModel = new ReceptionSettingModel();
		receptionSettingModel.isNeedPrint = needPrint;
		receptionSettingModel.isNeedMemberCardPrint = needMemberCardPrint;
		receptionSettingModel.isNeedPrintBill = needPrintBill;
		receptionSettingModel.isNeedPrintDeposit = needPrintDeposit;
		SettingDetailResult settingDetailResult = new SettingDetailResult();
		settingDetailResult.receptionSettingModel = receptionSettingModel;
		ReceptionSettingSaveTask receptionSettingSaveTask = new ReceptionSettingSaveTask(activity,new TaskListener<ResponseResult<Void>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<Void> stringResponseResult) {
				dismissProgressDialog();
				// Default message for when no response object arrives; a non-null response
				// replaces it with the server's msg.
				String info = activity.getString(R.string.server_connection_error);
				boolean success = false;
				if (stringResponseResult != null){
					info = stringResponseResult.msg;
					success = stringResponseResult.success;
					if (success){
						needPrint = receptionSettingModel.isNeedPrint;
						printIcon.setImageResource(needPrint ? R.drawable.ic_choose : R.drawable.ic_cancel);
						needPrintBill = receptionSettingModel.isNeedPrintBill;
						printBillIcon.setImageResource(needPrintBill ? R.drawable.ic_choose : R.drawable.ic_cancel);
						needMemberCardPrint = receptionSettingModel.isNeedMemberCardPrint;
						memberCardIcon.setImageResource(needMemberCardPrint ? R.drawable.ic_choose : R.drawable.ic_cancel);
						needPrintDeposit = receptionSettingModel.isNeedPrintDeposit;
						depositIcon.setImageResource(needPrintDeposit ? R.drawable.ic_choose : R.drawable.ic_cancel);
					}
				}
				// A toast appears only on failure; on success the changed icon is the only
				// feedback.
				if (!success){
					Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
				}
			}

		});
		receptionSettingSaveTask.setRequest(settingDetailResult);
		receptionSettingSaveTask.execute();
	}

	/**
	 * 已保存的打印机列表
	 */
	private class PrinterListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Backed by savedDevices, so grid positions follow that cache's order.
			return savedDevices.size();
		}

		@Override
		public PrinterDevice getItem(int position) {
			return savedDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PrinterViewHolder holder;
			if(convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.printer_item, null);
				holder = new PrinterViewHolder();
				holder.statusIcon = convertView.findViewById(R.id.statusIcon);
				holder.deleteButton = convertView.findViewById(R.id.deleteButton);
				holder.nameButton = convertView.findViewById(R.id.nameButton);
				holder.copiesHint = convertView.findViewById(R.id.copiesHint);
				holder.actionLayout = convertView.findViewById(R.id.actionLayout);
				holder.minusButton = convertView.findViewById(R.id.minusButton);
				holder.copiesText = convertView.findViewById(R.id.copiesText);
				holder.plusButton = convertView.findViewById(R.id.plusButton);
				holder.checkLayout = convertView.findViewById(R.id.checkLayout);
				holder.statusText = convertView.findViewById(R.id.statusText);
				holder.enableCheckBox = convertView.findViewById(R.id.checkBox);
				// One listener per row view, created with the holder; its device field is
				// repointed on every bind, so a recycled row toggles the device it now shows.
				holder.checkListener = new DeviceCheckListener();
				holder.enableCheckBox.setListener(holder.checkListener);
				convertView.setTag(holder);
			} else {
				holder = (PrinterViewHolder) convertView.getTag();
			}

			final PrinterDevice device = getItem(position);
			if(device.isEnabled()) {
				holder.statusText.setText("已启用");
				holder.statusIcon.setImageResource(R.drawable.printer_on);
			} else {
				holder.statusText.setText("已禁用");
				holder.statusIcon.setImageResource(R.drawable.printer_off);
			}
			holder.enableCheckBox.setSelected(device.isEnabled());
			holder.checkListener.device = device;
			// The label comes from getAddress, the same field showRenameDialog reads and writes.
			holder.nameButton.setText(device.getAddress());

			// Both branches set every visibility and clickability, because row views are recycled
			// across mode changes.
			if(mode == PrinterMode.NORMAL) {
				holder.deleteButton.setVisibility(View.GONE);
				holder.actionLayout.setVisibility(View.GONE);
				holder.copiesHint.setVisibility(View.VISIBLE);
				holder.copiesHint.setText("打" + device.getCopies() + "份");
				holder.enableCheckBox.setVisibility(View.GONE);
				holder.nameButton.setClickable(false);
				holder.nameButton.setBackgroundResource(R.color.transparent);
				holder.checkLayout.setVisibility(View.GONE);
			} else {
				holder.nameButton.setBackgroundResource(R.drawable.button_selector);
				holder.nameButton.setClickable(true);
				holder.checkLayout.setVisibility(View.VISIBLE);
				holder.enableCheckBox.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.actionLayout.setVisibility(View.VISIBLE);
				holder.copiesHint.setVisibility(View.GONE);
				holder.copiesText.setText(device.getCopies() + "");
			}
			// Click handlers are attached only in EDIT mode; in NORMAL mode the delete, copy and
			// check controls are hidden.
			if(mode != PrinterMode.NORMAL) {
				holder.nameButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showRenameDialog(device);
					}
				});
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removal happens in memory only; PrinterDatabase is updated when tapping
						// 完成 calls saveDevices. If this was the last printer, refreshEmptyState
						// swaps in the empty placeholder.
						savedDevices.remove(device.getKey());
						PrinterListAdapter.this.refreshEmptyState();
					}
				});
				holder.statusIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(printerDialog == null) {
							printerDialog = new PrintTestDialog(activity, printerManager, printerDialogListener);
						}
						printerDialog.bindPrinter(device, true);
						printerDialog.show();
					}
				});
				holder.minusButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The new count appears after refreshEmptyState redraws the grid, and it
						// is persisted with the rest of the list when edit mode ends.
						device.setCopies(device.getCopies() - 1);
						refreshEmptyState();
					}
				});
				holder.plusButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						device.setCopies(device.getCopies() + 1);
						refreshEmptyState();
					}
				});
			}
			holder.checkListener.device = device;

			return convertView;
		}

		private class PrinterViewHolder {
			ImageView statusIcon;
			Button nameButton;
			TextView statusText;
			EvenCheckBox enableCheckBox;
			LinearLayout checkLayout;
			ImageButton deleteButton;
			TextView copiesHint;
			LinearLayout actionLayout;
			Button minusButton;
			TextView copiesText;    //打小票份数
			Button plusButton;
			DeviceCheckListener checkListener;
		}

		/**
		 * Enabling or disabling changes only the PrinterDevice in memory; the grid redraw then
		 * updates the status text and icon.
		 */
		private class DeviceCheckListener implements EvenCheckBox.Listener {
			private PrinterDevice device;

			@Override
			public void onStateChange(boolean checked) {
				device.setEnabled(checked);
				printerAdapter.refreshEmptyState();
			}
		}

		private InputDialog<Void> renameDialog;

		/**
		 * Prefills the current label, or 未命名 when the label is blank; confirming an empty input
		 * shows a toast and leaves the dialog open.
		 */
		private void showRenameDialog(final PrinterDevice device) {
			String text = device.getAddress();
			if(TextFormatUtils.isBlankString(text)) {
				text = "未命名";
			}
			// A new dialog is built on each call and kept in renameDialog, so the listener can
			// read its input and dismiss it.
			renameDialog = new InputDialog<>(activity, new InputDialog.OnInputListener<Void>() {
				@Override
				public void onConfirm(Void... voids) {
					String text = renameDialog.getInputText();
					if(TextUtils.isEmpty(text)) {
						ToastUtils.showSampleToast(activity, "请输入打印机名称");
						return;
					}
					device.setAddress(text);
					printerAdapter.refreshEmptyState();
					// The keyboard is hidden before dismissing, on both confirm and cancel, since
					// showRenameDialog opened it for the input field.
					SoftKeyboardUtils.hideKeyboard(renameDialog.getInputEdit(), activity);
					renameDialog.dismiss();
				}

				@Override
				public void onCancelClick() {
					SoftKeyboardUtils.hideKeyboard(renameDialog.getInputEdit(), activity);
					renameDialog.dismiss();
				}
			});
			renameDialog.setTitleText("编辑设备名称");
			renameDialog.setHintText("请输入打印机名称");
			renameDialog.setInputType(InputType.TYPE_CLASS_TEXT);
			renameDialog.setInputText(text);
			renameDialog.show();
			SoftKeyboardUtils.showKeyboard(renameDialog.getInputEdit(), activity);
		}

		/**
		 * Shared redraw entry point. It shows the placeholder when savedDevices is empty;
		 * otherwise it shows the grid and calls notifyDataSetChanged so getView rebinds every row.
		 * Called after changes to saved devices, mode, copies or enabled state.
		 */
		private void refreshEmptyState() {
			if(savedDevices.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				printerGrid.setVisibility(View.GONE);
			} else {
				emptyLayout.setVisibility(View.GONE);
				printerGrid.setVisibility(View.VISIBLE);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Passed to printerManager.scan by startDiscovery.
	 */
	private final BluetoothPrinter.ScanCallback discoveryCallback = new BluetoothPrinter.ScanCallback() {
		@Override
		public void onReady() {
			scanningLayout.setVisibility(View.VISIBLE);
			scanDoneLayout.setVisibility(View.GONE);
			setScanning(false);

			// Bonded devices are offered next to scan results unless their address is already a
			// key in savedDevices.
			Set<BluetoothDevice> bondedDevices = printerManager.getBondedDevices();
			if (bondedDevices != null) {
				for (BluetoothDevice device : bondedDevices) {
					if (!savedDevices.containsKey(device.getAddress())) {
						discoveredDevices.put(new PrinterDevice(device.getName(), device.getAddress()));
					}
				}
			}
			savedAdapter.notifyDataSetChanged();
		}

		@Override
		public void onError() {
		}
	};

	private void setListener() {
		printLayout.setOnClickListener(clickListener);
		printIcon.setOnClickListener(clickListener);
		printBillLayout.setOnClickListener(clickListener);
		printBillIcon.setOnClickListener(clickListener);
		memberCardLayout.setOnClickListener(clickListener);
		memberCardIcon.setOnClickListener(clickListener);
		depositLayout.setOnClickListener(clickListener);
		depositIcon.setOnClickListener(clickListener);
		editButton.setOnClickListener(clickListener);
		scanButton.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Entering EDIT needs at least one saved printer, and leaving it writes
				// savedDevices to PrinterDatabase before switching back.
				case R.id.editButton:
					if(mode == PrinterMode.NORMAL) {
						if(savedDevices.size() == 0) {
							ToastUtils.showSampleToast(activity, "未有设备可供操作");
							return;
						}
						mode = PrinterMode.EDIT;
						editButton.setText("完成");
					} else {
						saveDevices();
						mode = PrinterMode.NORMAL;
						editButton.setText("编辑");
					}
					// Redraws every row so each one picks up the controls of the new mode.
					printerAdapter.refreshEmptyState();
					break;
				case R.id.scanButton:
					startDiscovery();
					break;
				case R.id.printLayout:
				case R.id.printIcon:
					// The flag is flipped only while the request is built. The flag and icon
					// change only when the server reports success.
					needPrint = !needPrint;
					saveSettings();
					needPrint = !needPrint;
					break;
				case R.id.printBillLayout:
				case R.id.printBillIcon:
					needPrintBill = !needPrintBill;
					saveSettings();
					needPrintBill = !needPrintBill;
					break;
				case R.id.memberCardLayout:
				case R.id.memberCardIcon:
					needMemberCardPrint = !needMemberCardPrint;
					saveSettings();
					needMemberCardPrint = !needMemberCardPrint;
					break;
				case R.id.depositLayout:
				case R.id.depositIcon:
					needPrintDeposit = !needPrintDeposit;
					saveSettings();
					needPrintDeposit = !needPrintDeposit;
					break;
			}
		}
	};

	private PrintTestDialog.PrinterChoiceListener printerDialogListener = new PrintTestDialog.PrinterChoiceListener() {
		@Override
		public void onSaveAndPrint(PrinterDevice device) {
			// Only redraws the grid; savedDevices is not changed here.
			printerAdapter.refreshEmptyState();
		}

		// Moves the device from the scan list to the saved list and forces EDIT mode, so it is
		// written to PrinterDatabase when the user taps 完成.
		@Override
		public void onSave(final PrinterDevice device) {
			discoveredDevices.remove(device.getKey());
			savedDevices.put(device);
			if(mode != PrinterMode.EDIT) {
				mode = PrinterMode.EDIT;
				editButton.setText("完成");
			}
			printerAdapter.refreshEmptyState();
			savedAdapter.notifyDataSetChanged();
		}
	};

	private ConfirmDialog.ConfirmListener<Void> exitCallback = new ConfirmDialog.ConfirmListener<Void>() {
		@Override
		public void onConfirm(Void... params) {
			activity.finish();
		}

		@Override
		public void onCancelClick() {
		}
	};

	/**
	 * Sets RESULT_OK when savedDevices holds at least one printer, and RESULT_CANCELED when it is
	 * empty or not loaded yet.
	 */
	public void setActivityResult() {
		if(savedDevices != null && savedDevices.size() > 0) {
			activity.setResult(Activity.RESULT_OK);
		} else {
			activity.setResult(Activity.RESULT_CANCELED);
		}
	}

	private void saveDevices() {
		Logger.debug("打印设置界面", "saveRecords");
		// Writes the whole saved list; this runs only when edit mode is left.
		PrinterDatabase.savePrinters(savedDevices.getList());
	}

	/**
	 * false greys out and disables the scan button while a scan runs; true restores its normal
	 * look and makes it clickable again.
	 */
	private void setScanning(boolean scanning) {
		if(scanning) {
			scanButton.setBackgroundResource(R.drawable.btn);
			scanButton.setTextColor(Color.parseColor("#ffffff"));
			scanButton.setClickable(true);
		} else {
			scanButton.setBackgroundResource(R.drawable.btn_pr_next_step);
			scanButton.setTextColor(Color.parseColor("#888C90"));
			scanButton.setClickable(false);
		}
	}

	/**
	 * printerManager must exist before anything can start a scan or open a dialog, and mode must
	 * be set before initAdapters attaches the grid adapter. loadSettings starts the network fetch
	 * last.
	 */
	private void init(){
		printerManager = new BluetoothPrinter(activity);

		mode = PrinterMode.NORMAL;
		initAdapters();
		loadSettings();
	}


	/**
	 * 网络获取开关状态
	 */
	private void loadSettings(){
		// On success with a non-null result and model, copies all four flags and sets their icons;
		// on any failure the flags keep their false defaults and no message is shown.
		SettingDetailTask settingDetailTask = new SettingDetailTask(activity,new TaskListener<ResponseResult<SettingDetailResult>>() {
			@Override
			public void onPreExecute() {
				showProgressDialog();
			}

			@Override
			public void onProgressUpdate(String... values) {

			}

			@Override
			public void onPostExecute(ResponseResult<SettingDetailResult> settingDetailResultResponseResult) {
				dismissProgressDialog();
				activity.getString(R.string.server_connection_error);
				boolean success = false;
				if (settingDetailResultResponseResult != null){
					success = settingDetailResultResponseResult.success;
					if (success){
						SettingDetailResult settingDetailResult = settingDetailResultResponseResult.resultObject;
						if ( settingDetailResult != null ){
							ReceptionSettingModel receptionSettingModel = settingDetailResult.receptionSettingModel;
							if (receptionSettingModel != null){
								needPrint = receptionSettingModel.isNeedPrint;
								printIcon.setImageResource(needPrint? R.drawable.ic_choose: R.drawable.ic_cancel);
								needPrintBill = receptionSettingModel.isNeedPrintBill;
								printBillIcon.setImageResource(needPrintBill? R.drawable.ic_choose: R.drawable.ic_cancel);
								needMemberCardPrint = receptionSettingModel.isNeedMemberCardPrint;
								memberCardIcon.setImageResource(needMemberCardPrint? R.drawable.ic_choose: R.drawable.ic_cancel);
								needPrintDeposit = receptionSettingModel.isNeedPrintDeposit;
								depositIcon.setImageResource(needPrintDeposit? R.drawable.ic_choose: R.drawable.ic_cancel);
							}
						}
					}
				}
			}
		});
		settingDetailTask.execute();
	}

	@Override
	protected int getContentView() {
		return R.layout.f_pr_print_setting;
	}

	@Override
	protected void initView(View view) {
		// activity is cached here for the adapters, dialogs and callbacks. bindViews must precede
		// setListener and init, which both use the bound views.
		activity = getActivity();
		bindViews(view);
		setListener();
		init();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is forwarded to printerManager without checking the request code.
		printerManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver that initAdapters registered twice, then releases the Bluetooth
		// helper before the base teardown.
		activity.unregisterReceiver(bluetoothReceiver);
		printerManager.release();
		super.onDestroy();
	}
}
