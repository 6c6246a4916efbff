/*
 * Stand-in for the Lakala cloud-POS device (a device: not rebuilt). A plain Service that answers
 * the action "lkl_cloudpos_mid_service" with an AidlDeviceService whose printer prints nothing on
 * paper: it records the text of each line it is asked to print, in order, and reports the print
 * finished. printedLines() reads the record, clearPrinted() empties it.
 */
package com.lkl.cloudpos.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;

import java.util.ArrayList;
import java.util.List;

public class DeviceService extends Service {

    /** The action the app binds the device service with. */
    public static final String ACTION = "lkl_cloudpos_mid_service";

    private static final List<String> printed = new ArrayList<String>();

    private final AidlPrinter.Stub printer = new AidlPrinter.Stub() {
        @Override
        public void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException {
            synchronized (printed) {
                for (PrintItemObj item : items) {
                    printed.add(item.getText());
                }
            }
            if (listener != null) listener.onPrintFinish();
        }
    };

    private final AidlDeviceService.Stub device = new AidlDeviceService.Stub() {
        @Override
        public IBinder getPrinter() {
            return printer;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return device;
    }

    /** The lines printed so far, in order. */
    public static List<String> printedLines() {
        synchronized (printed) {
            return new ArrayList<String>(printed);
        }
    }

    public static void clearPrinted() {
        synchronized (printed) {
            printed.clear();
        }
    }
}
