/*
 * Tests the WeChat Pay result screen against a signed-in store backend that is started and stopped
 * around each test. Each test sets the static bill code the screen reads, then answer builds
 * WXPayEntryActivity and hands it a PayResp with the given error code. A success answer makes the
 * screen look the bill up, and the result arrives asynchronously, so waitFor polls the screen
 * while draining the main looper. A failure answer is checked straight away.
 */
package com.jalvonex.supercarstore.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.StoreGoodsWebViewFragment;
import com.jalvonex.supercarstore.model.PayVoucherRequest;
import com.jalvonex.supercarstore.model.PayVoucherResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import app.net.ApiClient;

/** WeChat Pay's answer: the bill shown is the one the backend holds, and a bill it doesn't hold shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryJobsTest {
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        // Each test starts its own signed-in store; the After method stops it.
        store = SignedInStore.start();
        // payType is static and shared by every screen, so it is set again before each test.
        WXPayEntryActivity.payType = 1;
    }

    @After
    public void stop() {
        store.stop();
    }

    @Test
    public void aPaidAnswerShowsTheBillAsTheBackendHoldsIt() throws Exception {
        PayVoucherRequest order = new PayVoucherRequest();
        order.payType = "1";
        // A bill is first created on the backend so that there is a bill code the backend holds.
        ResponseResult<PayVoucherResult> voucher = ApiClient.post(RuntimeEnvironment.getApplication(),
                "/onlinePaymentBill/createBillAndGetPayVoucher", order,
                new TypeToken<ResponseResult<PayVoucherResult>>() {
                }.getType());
        // The payment screen reads the bill code from this static field, so it must be set before
        // answer builds the screen.
        StoreGoodsWebViewFragment.billCode = voucher.resultObject.billCode;

        final WXPayEntryActivity screen = answer(0);
        // Waiting until the bill code is shown means the lookup has finished before the amount is
        // read.
        waitFor(() -> voucher.resultObject.billCode.equals(text(screen, R.id.bill_code)));
        // nothing was paid outside: the backend still holds the order unpaid
        assertEquals("¥0.00", text(screen, R.id.amount));
    }

    @Test
    public void aPaidAnswerForABillTheBackendDoesNotHoldShowsNoBill() throws Exception {
        // A bill code the backend holds no bill for.
        StoreGoodsWebViewFragment.billCode = "ZF999999";
        final WXPayEntryActivity screen = answer(0);
        waitFor(() -> "未查到付款".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(screen, R.id.bill_code));
        // The not-found path keeps the screen open, unlike a failed payment.
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void aFailedAnswerClosesTheScreen() throws Exception {
        // errCode -1 takes the failure path; its toast and finishing happen during onResp, so no
        // waiting is needed.
        WXPayEntryActivity screen = answer(-1);
        assertEquals("支付失败，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    private static WXPayEntryActivity answer(int errCode) {
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        screen.onResp(resp);
        return screen;
    }

    private static String text(WXPayEntryActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 3000 times, 20 ms apart (about 60 seconds in all), idling the main looper
        // each round so posted UI updates land.
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a timeout fails with a message
        // instead of passing silently.
        assertTrue("timed out", condition.call());
    }
}
