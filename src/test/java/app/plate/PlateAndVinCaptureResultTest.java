/*
 * Starts each capture activity through Robolectric, types into its input, clicks confirm, and then
 * reads the result the activity set. A plate entry comes back trimmed and upper-cased as
 * "carNumber", and a 17-character VIN comes back upper-cased as "vin". A 16-character VIN is
 * refused with a toast and the activity stays open.
 */
package app.plate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.etop.plate.EtopPlateCarNumberCaptureAct;
import com.jalvonex.supercarstore.etop.vin.EtopPlateVinCaptureAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A form's plate or VIN capture hands the entry back to the screen that opened it. */
@RunWith(RobolectricTestRunner.class)
public class PlateAndVinCaptureResultTest {

    private Activity start(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Runs work posted during setup so the views are ready before the test touches them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void plateGoesBackAsCarNumber() {
        Activity activity = start(EtopPlateCarNumberCaptureAct.class);
        ((EditText) activity.findViewById(R.id.plate_input)).setText(" 粤a12345 ");
        // The input has surrounding spaces and a lower-case letter, so this checks trimming and
        // upper-casing together.
        activity.findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("粤A12345", shadowOf(activity).getResultIntent().getStringExtra("carNumber"));
    }

    @Test
    public void vinMustHaveSeventeenCharacters() {
        Activity activity = start(EtopPlateVinCaptureAct.class);
        EditText vin = (EditText) activity.findViewById(R.id.vin_input);
        vin.setText("lsvnv2182e2100001");
        activity.findViewById(R.id.btn_confirm).performClick();
        // Lower case is accepted and upper-cased; this case checks only the returned extra.
        assertEquals("LSVNV2182E2100001", shadowOf(activity).getResultIntent().getStringExtra("vin"));

        // A fresh activity is started so the second case does not read the first one's result; its
        // VIN is one character short of 17.
        Activity second = start(EtopPlateVinCaptureAct.class);
        ((EditText) second.findViewById(R.id.vin_input)).setText("LSVNV2182E210000");
        second.findViewById(R.id.btn_confirm).performClick();
        assertFalse(second.isFinishing());
        // The refusal is shown as a toast, not a result, so the activity's own error text is
        // checked.
        assertEquals("请输入正确的车架号", ShadowToast.getTextOfLatestToast());
    }
}
