/*
 * Drives PrinterManager.print() on a plain Activity at two states of the shadowed default
 * Bluetooth adapter. With Bluetooth off, it asks to enable Bluetooth through a for-result start
 * with request code 2. With Bluetooth on and no printer set up, it starts nothing directly.
 * Instead it shows a dialog whose confirm button opens PrinterSettingAct for result with request
 * code 1.
 */
package com.jalvonex.supercarstore.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.PrinterSettingAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A Bluetooth print first asks for Bluetooth, then for a printer, before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintReadinessTest {

    @Test
    public void aPrintWithBluetoothOffAsksToTurnItOnAndWithNoPrinterOffersThePrinterSettings() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        PrinterManager.print(screen, "小票", null);
        // Reading the recorded start also consumes it, so the later null check sees only starts
        // made by the second print.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        assertEquals(2, asked.requestCode);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PrinterManager.print(screen, "小票", null);
        // Null shows that the second print, with Bluetooth on, launched nothing before the dialog.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        // The dialog shown last belongs to the second print, and tapping its confirm button is
        // what starts the settings screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PrinterSettingAct.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(1, settings.requestCode);
    }
}
