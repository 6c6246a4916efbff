/*
 * Keeps the set of Bluetooth printer connections and routes print jobs to them. initialize must
 * run first: it stores the Context used by later calls, prepares the Bluetooth adapter and builds
 * connections from the saved printers. print checks that Bluetooth is available, enabled and has
 * printers, and asks the user to fix whichever step fails. It then converts the content to bytes
 * for every connection and reports through one shared callback. All state is static, so the latest
 * job, callback and selection listener replace earlier ones.
 */
package com.jalvonex.supercarstore.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.PrinterCenterAct;
import com.jalvonex.supercarstore.activity.PrinterSettingAct;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import app.data.SortedKeyedCache;

import permission.PrinterDatabase;

import app.util3.Logger;

public class PrinterManager {

	/**
	 * Set by initialize; openPrinterCenter and the "Bluetooth unavailable" toast need it set
	 * first.
	 */
	private static Context context;
	private static SelectionListener selectionListener;
	private static PrintCallback callback;
	private static Object pendingObject;
	/**
	 * -1 means no particular printer, and print passes it as the default.
	 */
	private static int pendingIndex = -1;
	/**
	 * Holds only enabled printers, in the order the saved list returns them, and is rebuilt by
	 * refreshPrinters.
	 */
	public static List<PrinterConnection> printers = new ArrayList<>();
    private static String printerName = "蓝牙打印机中心";
    private static ConfirmDialog<Activity> dialog;

    public interface SelectionListener {
        public void onSelect(int index);
    }

    public interface PrintCallback {
        public void onError(String error);
        public void onFinish();
    }

    public static void openPrinterCenter(SelectionListener listener) {
        selectionListener = listener;
        Intent intent = new Intent(context, PrinterCenterAct.class);
		// The stored context need not be an Activity, and Android requires a new task when
		// starting an activity from a non-Activity context.
		intent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openPrinterSettings(Activity activity) {
        activity.startActivityForResult(new Intent(activity, PrinterSettingAct.class), 1);
    }

    public static void initialize(Context context) {
        PrinterManager.context = context;
        PrinterDatabase.setContext(context);
        PrinterConnection.initAdapter();
        refreshPrinters(PrinterDatabase.queryPrinters());
    }

    public static boolean hasPrinters() {
        return printers.size() != 0;
    }

    /**
     * The listener fires at most once. It is cleared after use, so a later selection without a new
     * openPrinterCenter call is ignored.
     */
    public static void notifySelection(int index) {
        if (selectionListener != null) {
            selectionListener.onSelect(index);
            selectionListener = null;
        }
    }

    public static void requestBluetoothEnable(Activity activity) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 2);
    }

    /**
     * Checks run in order and stop at the first failure. No adapter after one retry shows a toast,
     * Bluetooth switched off opens the system enable request, and an empty printer list offers to
     * open settings. Only when all three pass does it return true.
     */
    public static synchronized boolean checkPrinterReady(Activity activity) {
        if (!PrinterConnection.hasAdapter()) {
            PrinterConnection.initAdapter();
        }
        if (!PrinterConnection.hasAdapter()) {
            Toast.makeText(context, "蓝牙不可用", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!PrinterConnection.isBluetoothEnabled()) {
            requestBluetoothEnable(activity);
            return false;
        }
        if(!hasPrinters()) {
            showPrinterChooser(activity);
            return false;
        }
        return true;
    }

    public static void print(Activity activity, Object pendingObject, PrintCallback callback) {
        printWithIndex(activity, pendingObject, callback, -1);
    }
    /**
     * The job and callback are kept in static fields before the check. The pending object is
     * cleared only after a send, so it stays stored when the check fails.
     */
    public static void printWithIndex(Activity activity, Object pendingObject, PrintCallback callback, int index) {
        PrinterManager.pendingObject = pendingObject;
        PrinterManager.callback = callback;
        pendingIndex = index;
        if (checkPrinterReady(activity)) {
            sendToAll(pendingObject, index);
            PrinterManager.pendingObject = null;
        }
    }

    // Sends the content to every enabled printer; the index is not used here.
    private static void sendToAll(Object pendingObject, int index) {
        byte[] data;
        // One batch callback is shared by every connection and counts against the number of
        // printers at this moment.
        PrintBatchCallback batchCallback = new PrintBatchCallback(printers.size(), callback);
        for (PrinterConnection connection : printers) {
            // Bytes are built per connection because each one passes its own status listener to
            // the conversion.
            data = ContentPrinter.toBytes(pendingObject, connection.getStatusListener());
			connection.printData(data, batchCallback);
        }
    }

    private static class PrintBatchCallback implements PrinterConnection.ProgressCallback {
        int finishedCount = 0;
        PrintCallback callback;
        int total;

        PrintBatchCallback(int total, PrintCallback printCallback) {
            this.callback = printCallback;
            this.total = total;
        }

        /**
         * onFinish runs once successes reach total; with three printers, for example, it runs on
         * the third successful finish. Failed finishes are not counted, and errors arrive through
         * onStateChanged instead.
         */
        @Override
        public void onFinished(boolean success) {
            if (success) {
				finishedCount++;
				if (finishedCount >= total) {
					Logger.debug("打印中心啊啊啊 ", "onFinish success=" + success);
					callback.onFinish();
				}
            }
        }

        @Override
        public void onStateChanged(PrinterConnection.ConnectionState state, String description) {
            if (state == PrinterConnection.ConnectionState.CONNECTION_LOST ||
                    state == PrinterConnection.ConnectionState.CONNECT_ERROR) {
                callback.onError(description);
            }
        }

        @Override
        public void onProgress(double progress) {
        }
    }

    /**
     * Existing connections are closed before the list is cleared. Then one connection is built per
     * enabled device from its label, name, serial, copies and paper width, and disabled devices
     * are left out.
     */
    public synchronized static void refreshPrinters(SortedKeyedCache<String, PrinterDevice> printerDeviceSortedKeyedCache) {
	    for (PrinterConnection connection: printers) {
	    	connection.close2();
		}
		printers.clear();
		List<PrinterDevice> printerDeviceList = printerDeviceSortedKeyedCache.getList();
		for (PrinterDevice printerDevice: printerDeviceList) {
			if (printerDevice.isEnabled()) {
				PrinterConnection connection = new PrinterConnection(printerDevice.getLabel(), printerDevice.getName(), printerDevice.getSerial(), printerDevice.getCopies(), printerDevice.getType());
				printers.add(connection);
			}
		}
    }

    private static void showPrinterChooser(Activity activity) {
        // The dialog is kept in a static field so the confirm listener can dismiss it after
        // opening printer settings on the first activity it receives.
        dialog = new ConfirmDialog<Activity>(activity, activity.getResources().getString(R.string.change_printer_confirm), new ConfirmDialog.ConfirmListener<Activity>() {
            @Override
            public void onConfirm(Activity... activities) {
                openPrinterSettings(activities[0]);
                getDialog().dismiss();
            }

            @Override
            public void onCancelClick() {
            }
        }, new Activity[0]);
        dialog.setOptions(activity);
        dialog.show();
    }

	/**
	 * Resets every connection but keeps them in the list, whereas refreshPrinters closes and
	 * rebuilds them.
	 */
	public static void disconnectAll() {
		for (PrinterConnection connection: printers) {
			connection.reset();
		}
	}

	static ConfirmDialog getDialog(){
        return dialog;
    }
}
