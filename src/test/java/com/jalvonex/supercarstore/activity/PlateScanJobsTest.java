package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.etop.plate.EtopPlateCaptureAct;
import com.jalvonex.supercarstore.etop.vin.EtopVinCaptureAct;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Area R: the scan screen's plate tab binds a scanned plate to a picked client; its VIN tab checks the VIN. */
@RunWith(RobolectricTestRunner.class)
public class PlateScanJobsTest {
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    @Test
    public void scannedPlateIsAddedAsACarOfThePickedClientThenOpensACard() throws Exception {
        final Activity scan = Robolectric.buildActivity(EtopPlateCaptureAct.class).setup().get();
        Finger.tap(scan.findViewById(R.id.btn_bind_client));
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        ((EditText) scan.findViewById(R.id.plate_input)).setText("粤A12345");
        Finger.tap(scan.findViewById(R.id.btn_bind_client));
        Intent pick = shadowOf(scan).getNextStartedActivity();
        assertEquals(ClientListAct.class.getName(), pick.getComponent().getClassName());

        Client client = JSON.parseObject(post("/client/addV9_1_0",
                JSON.parseObject("{\"clientName\":\"王五\",\"phone\":\"13900000001\"}")).toJSONString(), Client.class);
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Client", client));
        until(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertEquals(MemberAddAct2.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());

        JSONObject car = post("/car/listByKey", JSON.parseObject("{\"key\":\"粤A12345\",\"type\":\"0\"}")).getJSONArray("rows").getJSONObject(0);
        assertEquals(client.clientId, car.getString("clientId"));
    }
    @Test
    public void vinTabOpensTheCarModelThatTheVinBelongsTo() throws Exception {
        final Activity scan = Robolectric.buildActivity(EtopVinCaptureAct.class).setup().get();
        ((EditText) scan.findViewById(R.id.vin_input)).setText("LSVAL4182F2100001");
        Finger.tap(scan.findViewById(R.id.btn_query_model));
        until(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Activity model = Robolectric.buildActivity(CarModelDetailAct.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        java.util.ArrayList<android.view.View> shown = new java.util.ArrayList<android.view.View>();
        model.getWindow().getDecorView().findViewsWithText(shown, "大众 朗逸 2015款 1.6L 自动舒适版", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void vinTabRefusesAVinThatIsNotSeventeenCharacters() throws Exception {
        final Activity scan = Robolectric.buildActivity(EtopVinCaptureAct.class).setup().get();
        ((EditText) scan.findViewById(R.id.vin_input)).setText("LSVAA4182E212345");
        Finger.tap(scan.findViewById(R.id.btn_query_model));
        assertEquals("请输入正确的车架号", ShadowToast.getTextOfLatestToast());
    }
}
