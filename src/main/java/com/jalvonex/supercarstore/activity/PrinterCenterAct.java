/*
 * Checks whether Bluetooth printing is ready, reports the outcome with a numeric code to
 * PrinterManager.notifySelection, and then finishes. checkPrinter runs from onCreate and sets up
 * the adapter if needed. A missing adapter reports 4. Bluetooth turned off leads to an enable
 * prompt. With Bluetooth on, no saved printers leads to a connect prompt, and otherwise it reports
 * 3. The dialogs and onActivityResult carry the flow on, and every ending path calls
 * notifySelection before finish.
 */
package com.jalvonex.supercarstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.printer.PrinterConnection;
import com.jalvonex.supercarstore.printer.PrinterManager;
import com.jalvonex.supercarstore.view.dialog.ConfirmDialog;

public class PrinterCenterAct extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPrinter();
    }

    private void checkPrinter() {
        // initAdapter is attempted once, and the second check decides whether to give up with code
        // 4.
        if (!PrinterConnection.hasAdapter()) {
            PrinterConnection.initAdapter();
        }
        if (!PrinterConnection.hasAdapter()) {
            Toast.makeText(this, getResources().getString(R.string.printer_bluetooth_unavailable), Toast.LENGTH_SHORT).show();
            PrinterManager.notifySelection(4);
            finish();
            return;
        }
        if (!PrinterConnection.isBluetoothEnabled()) {
            showPrinterSetupDialog();
        } else {
            if (!PrinterManager.hasPrinters()) {
                showPrinterConnectDialog();
            } else {
                PrinterManager.notifySelection(3);
                finish();
            }
        }
    }

    private void showPrinterSetupDialog(){
        // Confirming asks PrinterManager to enable Bluetooth, and cancelling reports 1 and closes.
        ConfirmDialog<Void> dialog = new ConfirmDialog<>(this, new ConfirmDialog.ConfirmListener<Void>() {
            @Override
            public void onConfirm(Void... model) {
                PrinterManager.requestBluetoothEnable(PrinterCenterAct.this);
            }

            @Override
            public void onCancelClick() {
                PrinterManager.notifySelection(1);
                finish();
            }
        }, new Void[0]);
        // Back-press and outside-touch cancelling are switched off, so the flow ends through one
        // of the buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getResources().getString(R.string.printer_bluetooth_enable_prompt));
        if (!dialog.isShowing()){
            dialog.show();
        }
    }

    public void showPrinterConnectDialog() {
        // Confirming opens printer settings from model[0], which setOptions sets to this activity.
        // Cancelling reports 2 and closes.
        ConfirmDialog<Activity> dialog = new ConfirmDialog<>(this, getResources().getString(R.string.printer_connect_prompt), new ConfirmDialog.ConfirmListener<Activity>() {
            @Override
            public void onConfirm(Activity... model) {
                PrinterManager.openPrinterSettings(model[0]);
            }

            @Override
            public void onCancelClick() {
                PrinterManager.notifySelection(2);
                finish();
            }
        }, new Activity[0]);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOptions(new Activity[]{this});
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 2, RESULT_OK reruns the printer check: no printers reopens the connect
        // prompt, otherwise it reports 3. Any other result reports 1.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK){
                if (!PrinterManager.hasPrinters()) {
                    showPrinterConnectDialog();
                } else {
                    PrinterManager.notifySelection(3);
                    finish();
                }
            } else {
                PrinterManager.notifySelection(1);
                finish();
            }
        }

        // For request code 1, RESULT_OK reports 3 and any other result reports 2. Both paths
        // finish.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                PrinterManager.notifySelection(3);
                finish();
            } else {
                PrinterManager.notifySelection(2);
                finish();
            }
        }
    }
}
