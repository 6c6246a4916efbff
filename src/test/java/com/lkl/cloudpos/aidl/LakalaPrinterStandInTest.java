/*
 * Binds DeviceService and wraps its binder into AidlDeviceService, then wraps getPrinter's binder
 * into AidlPrinter, both through asInterface as an app client would. It then prints three text
 * items and checks both the lines the service records and the listener callbacks. clearPrinted
 * empties the service's static record first, so lines printed earlier cannot leak into the check.
 */
package com.lkl.cloudpos.aidl;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device stand-in's printer, reached as the app reaches it: service binder, getPrinter, printText. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LakalaPrinterStandInTest {

    @Test
    public void printTextRecordsTheLinesInOrderAndReportsTheEnd() throws Exception {
        DeviceService.clearPrinted();
        DeviceService service = Robolectric.setupService(DeviceService.class);
        // onBind with the service's own ACTION intent returns the binder, and asInterface wraps it
        // so calls go through the AIDL interface.
        AidlDeviceService device = AidlDeviceService.Stub.asInterface(service.onBind(new Intent(DeviceService.ACTION)));
        AidlPrinter printer = AidlPrinter.Stub.asInterface(device.getPrinter());

        ArrayList<PrintItemObj> lines = new ArrayList<PrintItemObj>();
        lines.add(new PrintItemObj("Store", 12));
        lines.add(new PrintItemObj("Total 35.00"));
        // An item of blank lines is recorded verbatim as its own entry.
        lines.add(new PrintItemObj("\n\n"));
        final List<String> events = new ArrayList<String>();
        printer.printText(lines, new AidlPrinterListener.Stub() {
            @Override
            public void onError(int code) {
                events.add("error " + code);
            }

            @Override
            public void onPrintFinish() {
                events.add("finish");
            }
        });

        // The record keeps item text in print order; the size given to the first item does not
        // appear in it.
        assertEquals(Arrays.asList("Store", "Total 35.00", "\n\n"), DeviceService.printedLines());
        // A single finish and no error show that printText reported completion once, before it
        // returned.
        assertEquals(Arrays.asList("finish"), events);
    }
}
