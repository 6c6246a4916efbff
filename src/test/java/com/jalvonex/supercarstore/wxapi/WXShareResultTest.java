/*
 * Hands the WeChat entry screen a cancelled share response, then checks that the cancel text is
 * shown as a toast and that the screen finishes.
 */
package com.jalvonex.supercarstore.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvonex.supercarstore.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WeChat's answer to a share is told in a toast and the entry screen closes. */
@RunWith(RobolectricTestRunner.class)
public class WXShareResultTest {

    @Test
    public void aCancelledShareIsToldAndTheScreenCloses() {
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // ERR_USER_CANCEL picks the cancel branch; the expected toast is read from the same string
        // resource, so the check holds whatever that text says.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        screen.onResp(resp);
        assertEquals(screen.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
