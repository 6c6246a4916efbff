/*
 * Runs a device scan and a test print from an Activity, using static adapter calls on
 * PrinterConnection and one PrinterConnection instance for printing. When Bluetooth is off, scan()
 * and print() ask the system to turn it on and return at once. The host activity must then pass
 * its result to onActivityResult, which finishes the waiting scan or print from the fields saved
 * earlier. helperListener turns the helper's state and finish events into PrintTestCallback
 * results.
 */
package com.jalvonex.supercarstore.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.Toast;

import java.util.Set;

public class BluetoothPrinter {
    private Activity activity;
    private PrintTestCallback testCallback;
    /**
     * Waiting scan listener; it is kept across the enable-Bluetooth prompt and cleared once the
     * SCAN result is handled.
     */
    private ScanCallback scanCallback;
    /**
     * Saved by print() so onActivityResult can send the same test print after the user turns
     * Bluetooth on.
     */
    private PrinterDevice printer;
    private String deviceAddress;

    public interface ScanCallback {
        void onReady();

        void onError();
    }

    /**
     * Tags the enable prompt so onActivityResult knows whether a scan (1) or a print (2) was
     * waiting; the host activity's own request codes must differ.
     */
    private enum RequestCode {
        SCAN(1), PRINT(2);
        int code;

        RequestCode(int code) {
            this.code = code;
        }
    }

    public BluetoothPrinter(Activity activity) {
        this.activity = activity;
        PrinterConnection.initAdapter();
        bluetoothHelper = new PrinterConnection();
    }

    /**
     * This null initializer runs before the constructor body, so the instance created in the
     * constructor is the one kept.
     */
    private PrinterConnection bluetoothHelper = null;

    /**
     * Returns true only when an adapter exists and is on. It retries initAdapter once when no
     * adapter is found and shows a Toast if there is still none. When Bluetooth is off it launches
     * the system enable prompt with reqCode, and the caller's work then goes on in
     * onActivityResult.
     */
    private boolean ensureBluetoothReady(RequestCode reqCode) {
        if (!PrinterConnection.hasAdapter()) {
            PrinterConnection.initAdapter();
        }
        if (!PrinterConnection.hasAdapter()) {
            Toast.makeText(activity, "蓝牙不可用", Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        if (!PrinterConnection.isBluetoothEnabled()) {
            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, reqCode.code);
            return false;
        }
        return true;
    }

    /**
     * Cancels any discovery already running and then starts a new one, so each call restarts
     * discovery.
     */
    private void stopDiscovery() {
        if (PrinterConnection.isDiscovering()) {
            PrinterConnection.cancelDiscovery2();
        }
        PrinterConnection.startDiscovery();
    }

    public void scan(ScanCallback sc) {
        scanCallback = sc;
        if (ensureBluetoothReady(RequestCode.SCAN)) {
            sc.onReady();
            stopDiscovery();
        }
    }

    /**
     * Returns null, not an empty set, when there is no adapter or Bluetooth is off.
     */
    public Set<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> pairedDevices = null;
        if (PrinterConnection.hasAdapter() && PrinterConnection.isBluetoothEnabled()) {
            pairedDevices = PrinterConnection.getBondedDevices();
        }
        return pairedDevices;
    }

    /**
     * The host activity must call this from its own onActivityResult; results with other request
     * codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCode.SCAN.code) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(activity, "蓝牙成功打开。", Toast.LENGTH_LONG)
                        .show();
                scanCallback.onReady();
                stopDiscovery();
            } else {
                Toast.makeText(activity, "用户不允许打开蓝牙",
                        Toast.LENGTH_LONG).show();
                scanCallback.onError();
            }
            scanCallback = null;
        } else if (requestCode == RequestCode.PRINT.code) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(activity, "蓝牙成功打开。", Toast.LENGTH_LONG)
                        .show();
                bluetoothHelper.printText(printer.getLabel(), deviceAddress, printer.getSerial(), "恭喜阁下，看到这句话证明该打印机可以正常使用。\n\n\n", 1, helperListener, true);
            } else {
                Toast.makeText(activity, "用户不允许打开蓝牙",
                        Toast.LENGTH_LONG).show();
            }
            deviceAddress = null;
        }
    }

    private PrinterConnection.ProgressCallback helperListener = new PrinterConnection.ProgressCallback() {
        @Override
        public void onProgress(double progress) {
        }

        @Override
        public void onStateChanged(PrinterConnection.ConnectionState state, String message) {
            if (state == PrinterConnection.ConnectionState.CONNECT_ERROR ||
                    state == PrinterConnection.ConnectionState.CONNECTION_LOST) {
                testCallback.onResult(false, message);
            }
        }

        @Override
        public void onFinished(boolean success) {
            if (success) {
                testCallback.onResult(true, "请观察打印机是否有正常打印内容，如果有则代表测试成功！");
            } else {
                testCallback.onResult(false, "打印测试终止。");
            }
            bluetoothHelper.reset();
        }
    };

    public interface PrintTestCallback {
        void onResult(boolean result, String message);
    }

    /**
     * Saves its arguments first so the print can be replayed after the enable prompt; serial is
     * used as the connection address, and item.getSerial() is passed separately.
     */
    public void print(PrinterDevice item, PrintTestCallback listener, String serial) {
        this.printer = item;
        this.testCallback = listener;
        deviceAddress = serial;
        if (ensureBluetoothReady(RequestCode.PRINT)) {
            bluetoothHelper.printText(item.getLabel(), serial, item.getSerial(), "恭喜阁下，看到这句话证明该打印机可以正常使用。\n\n\n", 1, helperListener, true);
        }
    }

    /**
     * Drops the Activity, cancels discovery and closes the helper, whereas stop() only cancels
     * discovery and resets the helper.
     */
    public void release() {
        activity = null;
        PrinterConnection.cancelDiscovery2();
        bluetoothHelper.close2();
    }

    public void stop() {
        PrinterConnection.cancelDiscovery2();
        bluetoothHelper.reset();
    }
}
