/*
 * Robolectric tests that drive the client screens of the app against a signed-in store's server,
 * from search and pick, add, edit and delete through levels, coupons, partners, the client board
 * and WeChat previews. Each test first stores its data over HTTP with the post helpers of the
 * other job tests, then starts a screen through ActivityNavigator and reads the started intent
 * back with open(). It checks what the views show, the latest toast or dialog, result intents, or
 * the server's own copy. The field host is the state the tests share with open(): it must be the
 * activity that starts the next screen, so tests reassign it before each tap that opens one.
 * signIn runs before every test and stop after it.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.CarJobsTest.addCar;
import static com.jalvonex.supercarstore.activity.CarJobsTest.click;
import static com.jalvonex.supercarstore.activity.CarJobsTest.clientDetail;
import static com.jalvonex.supercarstore.activity.CarJobsTest.find;
import static com.jalvonex.supercarstore.activity.CarJobsTest.post;
import static com.jalvonex.supercarstore.activity.CarJobsTest.texts;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalvonex.supercarstore.activity.rightslide.SelectClientConditionAct;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.ClientLevel;
import com.jalvonex.supercarstore.model.ClientLevelRequest;
import com.jalvonex.supercarstore.model.CompanyClientResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.WXPushPreviewsPagerParam;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.receiver.PhoneStateReceiver;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** Area F jobs (clients): search and pick, add and edit, detail and delete, on a signed-in trial store. */
@RunWith(RobolectricTestRunner.class)
public class ClientJobsTest {
    /**
     * A store started afresh for each test; tests reach its server and backend to store records
     * directly and to repoint the app, and its user for the current company id.
     */
    private SignedInStore store;
    /**
     * The activity whose next started intent open() reads, at first a bare Activity built in
     * signIn; a test sets it to whichever screen it is about to tap so the new screen's intent is
     * found there.
     */
    private Activity host;

    @Before
    public void signIn() throws Exception {
        // Starting the store comes first, because every test posts to its server before any screen
        // opens.
        store = SignedInStore.start();
        // setup() takes the bare launcher through create, start and resume, so it can start
        // activities the way a shown screen does.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        // Each test's store is stopped here even when the test fails, so the next test starts its
        // own.
        store.stop();
    }

    <T extends Activity> T open(Class<T> screen) throws Exception {
        // A one-slot array, because the lambda below can't assign a local; getNextStartedActivity
        // takes the intent off the host's queue, so a second open() from the same host needs a
        // second start.
        Intent[] next = new Intent[1];
        // This waits on the host's queue; if nothing was started the assert below fails with "a
        // screen opens".
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertNotNull("a screen opens", next[0]);
        // A screen of another class fails here, naming both classes, before anything is built from
        // the wrong intent.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        // The screen is built from the very intent it was started with, so its extras reach
        // onCreate as in the app; setup() runs it through create, start and resume.
        T activity = Robolectric.buildActivity(screen, next[0]).setup().get();
        // Waiting until the store's tasks settle lets the screen's first load answer before the
        // caller reads its views.
        waitFor(SignedInStore::tasksSettled);
        return activity;
    }

    /** Taps the laid-out list row that shows this text, as the list's item listener hears it. */
    static void clickRow(View root, String text) {
        // Only the first list found depth-first is searched, and only its laid-out children, so a
        // row scrolled out of view is not found and throws the AssertionError below.
        AbsListView list = findList(root);
        assertNotNull("a list", list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // find looks through the whole row, so the tap lands on the view holding the text,
            // which may sit deep inside the row.
            View found = find(list.getChildAt(i), text);
            if (found != null) {
                // It returns after the first match, so of two rows showing the same text only the
                // upper one is tapped.
                Finger.tap(found);
                return;
            }
        }
        throw new AssertionError("listed: " + text);
    }

    /**
     * Depth-first, in child order: the root itself counts, the first AbsListView met is returned
     * without looking inside it or at later siblings, and null comes back when the tree holds
     * none.
     */
    private static AbsListView findList(View v) {
        if (v instanceof AbsListView) {
            return (AbsListView) v;
        }
        // Only a ViewGroup has children to walk; any other view that is not a list ends here with
        // null.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                AbsListView found = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Two clients stored with their cars; the list is filtered first by part of a plate, then by
     * part of a name, and picking a row ends the list with that client as its result.
     */
    @Test
    public void clientListSearchesByPlateAndNameAndPicksTheClient() throws Exception {
        addCar("粤A10001", "王五", "13712345678");
        addCar("粤A10002", "李四", "13912345678");
        ActivityNavigator.openClientListDefault(host);
        ClientListAct list = open(ClientListAct.class);
        waitFor(() -> texts(list).contains("李四"));

        ((ClearEditTextForSearch) list.findViewById(R.id.searchEditText)).getEditText().setText("A10002"); // a part of his car's plate
        // The search text is part of the second car's plate and matches neither name, so the list
        // also matches clients by their cars' plates; it waits until the first owner drops out.
        waitFor(() -> !texts(list).contains("王五"));
        // The failing message is the list's whole text, so a failure shows what was listed.
        assertTrue(texts(list), texts(list).contains("李四"));
        ((ClearEditTextForSearch) list.findViewById(R.id.searchEditText)).getEditText().setText("王");
        // Both parts are needed: right after the new text the list can still hold the old rows, or
        // none at all, before the new answer lays out.
        waitFor(() -> !texts(list).contains("李四") && texts(list).contains("王五"));
        assertTrue(texts(list), texts(list).contains("王五"));
        // The row is tapped in the list's own window; the pick is then put to a dialog rather than
        // finishing at once.
        clickRow(list.getWindow().getDecorView(), "王五");
        // 确定 in that latest dialog confirms the pick, and only then does the list finish.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");

        assertTrue(list.isFinishing());
        // The picked client travels back serialized under the extra "Client", and its name is that
        // of the tapped row.
        assertEquals("王五", ((Client) shadowOf(list).getResultIntent().getSerializableExtra("Client")).clientName);
    }

    /** A list answer that can't be read (an empty reply) is told as a network fault and leaves 新增 to tap, not a blank screen. */
    @Test
    public void aClientListThatGetsNoReadableAnswerSaysSoAndOffersToAdd() throws Exception {
        // Port 0 lets the system pick a free port; the server binds only to the loopback address
        // the app is pointed at below.
        com.sun.net.httpserver.HttpServer blank = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        blank.createContext("/", exchange -> {
            // A length of -1 sends status 200 with no body at all, the unreadable answer this test
            // needs, for every path under "/".
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        blank.start();
        // From here the app's requests go to the blank server instead of the store's.
        permission.LocalStore.setTrialUrl("http://127.0.0.1:" + blank.getAddress().getPort());
        try {
            ActivityNavigator.openClientListDefault(host);
            ClientListAct list = open(ClientListAct.class);

            // The failure comes out as the app's network_fail_tip string, read from resources so
            // it follows the string's current wording.
            assertEquals(list.getString(R.string.network_fail_tip), ShadowToast.getTextOfLatestToast());
            // The add button stays shown even though the list never loaded.
            assertTrue(list.findViewById(R.id.addClientButton).isShown());
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges.
            blank.stop(0);
            // Repointing the app at the store's server sits in finally, so it happens whether or
            // not the asserts above passed.
            store.server.pointApp();
        }
    }

    /**
     * A name no client has is searched, 新增 adds him with that name and a phone, and the stored
     * client is then edited from his detail: remark and 护照 as certificate type.
     */
    @Test
    public void aClientIsAddedFromAnEmptySearchAndEditedFromItsDetail() throws Exception {
        ActivityNavigator.openClientListDefault(host);
        ClientListAct list = open(ClientListAct.class);
        ((ClearEditTextForSearch) list.findViewById(R.id.searchEditText)).getEditText().setText("吴十");
        // With no match the list shows the add button; the test waits for it rather than for the
        // list to empty.
        waitFor(() -> list.findViewById(R.id.addClientButton).isShown());
        // The add button starts the form from the list, so the list becomes host for open().
        host = list;
        Finger.tap(list.findViewById(R.id.addClientButton));
        EditClientInfoAct add = open(EditClientInfoAct.class);
        until(() -> ((android.support.v7.widget.RecyclerView) add.findViewById(R.id.recycler_pic_upload)).getAdapter() != null); // save needs the picture types
        // The form opens with the search text as the client's name.
        assertEquals("吴十", ((EditText) add.findViewById(R.id.et_username)).getText().toString());
        ((EditText) add.findViewById(R.id.et_phone)).setText("13212345678");
        Thread.sleep(1000); // the save button drops taps under a second after the last one
        click(add.getWindow().getDecorView(), "保存");
        // The form finishing is taken as the save having been answered by the server.
        waitFor(add::isFinishing);
        assertTrue(add.isFinishing());

        // The server is asked directly; a request with an empty Client lists all, and the store
        // holds only the new client, so row 0 is him.
        CompanyClientResult found = post("/client/listV4_0_0", new Client(), new TypeToken<ResponseResult<CompanyClientResult>>() {
        }.getType());
        Client stored = found.rows.get(0);
        assertEquals("13212345678", stored.clientPhone);
        // host is still the list here, so the detail is started from it.
        ActivityNavigator.openClientDetailById(host, stored.clientId);
        ClientDetailAct2 detail = open(ClientDetailAct2.class);
        until(() -> texts(detail).contains("吴十"));
        // 编辑 starts the form from the detail, so the detail becomes host.
        host = detail;
        click(detail.getWindow().getDecorView(), "编辑");
        EditClientInfoAct edit = open(EditClientInfoAct.class);
        until(() -> ((android.support.v7.widget.RecyclerView) edit.findViewById(R.id.recycler_pic_upload)).getAdapter() != null); // save needs the picture types
        ((EditText) edit.findViewById(R.id.et_remark)).setText("老客户");
        // The card-type row opens a dialog of types; it is read back as the latest dialog.
        Finger.tap(edit.findViewById(R.id.tv_card_type));
        android.app.Dialog types = ShadowDialog.getLatestDialog();
        View passport = DispatchJobsTest.row((AbsListView) types.findViewById(R.id.lv_content), 5); // below 请选择证件类型 and 驾驶证 … 士兵证
        // The name is checked before tapping so that a reordered list of types fails here, not
        // with a wrong type saved.
        assertEquals("护照", ((TextView) passport.findViewById(R.id.tv_name)).getText().toString());
        Finger.tap(passport);
        // The type is taken only once the dialog's confirm is tapped.
        Finger.tap(types.findViewById(R.id.tv_confirm));
        ((EditText) edit.findViewById(R.id.et_other_card)).setText("E12345678");
        // The same one-second wait as before the first save.
        Thread.sleep(1000);
        click(edit.getWindow().getDecorView(), "保存");
        waitFor(edit::isFinishing);
        // The detail stays open under the form and is read again after the save, without reopening
        // it.
        TextView credential = detail.findViewById(R.id.credential_text);
        until(() -> "护照 (E12345678)".equals(credential.getText().toString())); // the certificate's type named on the detail

        // The server's copy holds the remark, and the name is unchanged by the edit.
        assertEquals("老客户", clientDetail(stored.clientId).clientRemark);
        assertEquals("吴十", clientDetail(stored.clientId).clientName);
    }

    /**
     * A client with one car: his detail lists the car with his name and phone, and deleting him
     * from the detail leaves the store with no clients.
     */
    @Test
    public void clientDetailShowsTheClientsCarsAndDeleteRemovesTheClient() throws Exception {
        CarInfo car = addCar("粤A20001", "郑十一", "13112345678");
        ActivityNavigator.openClientDetailById(host, car.client.clientId);
        ClientDetailAct2 detail = open(ClientDetailAct2.class);
        waitFor(() -> texts(detail).contains("粤A20001"));
        // The message on failure is the detail's whole text.
        assertTrue(texts(detail), texts(detail).contains("郑十一") && texts(detail).contains("13112345678"));

        // The first child of the fl_slot_first slot is the view that opens the detail's menu.
        Finger.tap(((android.view.ViewGroup) detail.findViewById(R.id.fl_slot_first)).getChildAt(0));
        // The menu is a popup window, read from the application shadow's latest popup, and 删除 is
        // tapped in it.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");
        // Deleting asks to confirm; confirm_yes of the latest dialog is the yes.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(detail::isFinishing);

        assertTrue(detail.isFinishing());
        // The server is asked again, as in the add test, with an empty Client.
        CompanyClientResult left = post("/client/listV4_0_0", new Client(), new TypeToken<ResponseResult<CompanyClientResult>>() {
        }.getType());
        // Both a missing rows field and an empty one count as no clients left.
        assertTrue(left.rows == null || left.rows.isEmpty());
    }

    /**
     * The list stays created while a client is deleted from a detail started over it, and must
     * drop him without being reopened.
     */
    @Test
    public void theClientListBehindADeletedClientsDetailNoLongerListsHim() throws Exception {
        addCar("粤A10001", "王五", "13712345678");
        CarInfo car = addCar("粤A10002", "李四", "13912345678");
        ActivityNavigator.openClientListDefault(host);
        ClientListAct list = open(ClientListAct.class);
        waitFor(() -> texts(list).contains("李四"));
        // host is still the bare launcher, so the detail is started from it and the list is left
        // as it was.
        ActivityNavigator.openClientDetailById(host, car.client.clientId);
        ClientDetailAct2 detail = open(ClientDetailAct2.class);
        waitFor(() -> texts(detail).contains("粤A10002"));
        Finger.tap(((android.view.ViewGroup) detail.findViewById(R.id.fl_slot_first)).getChildAt(0));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(detail::isFinishing);

        // No reload is triggered by the test; the list must refresh on its own after the delete.
        waitFor(() -> !texts(list).contains("李四"));
        // The other client is still listed, so the list did not just empty.
        assertTrue(texts(list), texts(list).contains("王五") && !texts(list).contains("李四"));
    }

    /**
     * After a client is deleted, his car's detail no longer names him and offers to bind one.
     */
    @Test
    public void aClientDeletedFromHisDetailIsNoLongerNamedOnHisCar() throws Exception {
        CarInfo car = addCar("粤A20002", "郑十二", "13112345670");
        ActivityNavigator.openClientDetailById(host, car.client.clientId);
        ClientDetailAct2 detail = open(ClientDetailAct2.class);
        waitFor(() -> texts(detail).contains("粤A20002"));
        Finger.tap(((android.view.ViewGroup) detail.findViewById(R.id.fl_slot_first)).getChildAt(0));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(detail::isFinishing);

        // A fresh launcher, since the detail it deletes from is finishing.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openCarDetailCheck(host, car.carId, car.carNumber, true);
        CarDetailCheckAct carDetail = open(CarDetailCheckAct.class);
        waitFor(() -> texts(carDetail).contains("粤A20002"));
        // The car is still found by its plate; it shows 绑定 and the deleted owner's name nowhere.
        assertTrue(texts(carDetail), texts(carDetail).contains("绑定") && !texts(carDetail).contains("郑十二"));
    }

    /**
     * A card holder's name changed on the client form shows under the new name on the member
     * card's detail.
     */
    @Test
    public void aCardHolderRenamedOnHisClientFormIsNamedSoOnHisCard() throws Exception {
        CarInfo car = addCar("粤A20003", "郑十三", "13112345671");
        // The card is opened for the client by id, with 100 as its first charge; the reply's
        // memberCardInfo gives the cardId the card screen opens by.
        String cardId = DispatchJobsTest.post("/member/addMemberCardV5_6_0", JSON.parseObject("{\"firstCharge\":\"100\",\"payType\":\"1\"}")
                .fluentPut("cardHolder", JSON.parseObject("{\"clientName\":\"郑十三\",\"clientPhone\":\"13112345671\"}").fluentPut("clientId", car.client.clientId)))
                .getJSONObject("memberCardInfo").getString("cardId");
        ActivityNavigator.openClientDetailById(host, car.client.clientId);
        ClientDetailAct2 detail = open(ClientDetailAct2.class);
        waitFor(() -> texts(detail).contains("郑十三"));
        host = detail;
        click(detail.getWindow().getDecorView(), "编辑");
        EditClientInfoAct edit = open(EditClientInfoAct.class);
        until(() -> ((android.support.v7.widget.RecyclerView) edit.findViewById(R.id.recycler_pic_upload)).getAdapter() != null);
        final android.support.v7.widget.RecyclerView slots = edit.findViewById(R.id.recycler_pic_upload);
        // All the picture slots must be laid out as children, not only counted by the adapter: the
        // adapter's count must equal the recycler's child count.
        assertEquals("every picture slot is laid out", slots.getAdapter().getItemCount(), slots.getChildCount());
        ((EditText) edit.findViewById(R.id.et_username)).setText("郑大三");
        Thread.sleep(1000);
        click(edit.getWindow().getDecorView(), "保存");
        waitFor(edit::isFinishing);

        // A fresh launcher for the card, since the detail and the form are not where it is opened
        // from.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openMemberDetail(host, cardId, false);
        MemberDetailAct card = open(MemberDetailAct.class);
        // The name field is waited on until it holds text, which shows the card's detail has
        // answered.
        waitFor(() -> ((TextView) card.findViewById(R.id.tv_clientName)).length() > 0);
        assertEquals("郑大三", ((TextView) card.findViewById(R.id.tv_clientName)).getText().toString());
    }

    /**
     * A level stored through the server is picked on the client form, saved, then shown when the
     * form opens again and beside the client's name on the list.
     */
    @Test
    public void aLevelPickedOnTheClientFormIsShownWhenTheFormOpensAgainAndOnTheClientList() throws Exception {
        // The level exists before the form opens, so the form's level dialog lists it.
        DispatchJobsTest.post("/client/addClientLevel", JSON.parseObject("{\"clientLevelName\":\"金卡客户\"}"));
        CarInfo car = addCar("粤A20004", "郑十四", "13112345672");
        ActivityNavigator.openClientDetailById(host, car.client.clientId);
        ClientDetailAct2 detail = open(ClientDetailAct2.class);
        waitFor(() -> texts(detail).contains("郑十四"));
        host = detail;
        click(detail.getWindow().getDecorView(), "编辑");
        EditClientInfoAct edit = open(EditClientInfoAct.class);
        until(() -> ((android.support.v7.widget.RecyclerView) edit.findViewById(R.id.recycler_pic_upload)).getAdapter() != null);
        Finger.tap(edit.findViewById(R.id.ll_level));
        android.app.Dialog levels = ShadowDialog.getLatestDialog();
        Finger.tap(DispatchJobsTest.row((AbsListView) levels.findViewById(R.id.lv_content), 1)); // below 选择客户级别
        Finger.tap(levels.findViewById(R.id.tv_confirm));
        // The level must show in the tv_level of the ll_level row before saving, not only in the
        // dialog.
        org.junit.Assert.assertNotNull("shown in its 等级 row", LayoutRowsJobsTest.shown(edit.findViewById(R.id.ll_level), R.id.tv_level, "金卡客户"));
        Thread.sleep(1000);
        click(edit.getWindow().getDecorView(), "保存");
        waitFor(edit::isFinishing);

        // host is still the detail, so the second 编辑 opens the form from it again.
        click(detail.getWindow().getDecorView(), "编辑");
        EditClientInfoAct again = open(EditClientInfoAct.class);
        // The name being filled shows the form has loaded the client, and only then is the level
        // read.
        until(() -> ((TextView) again.findViewById(R.id.et_username)).length() > 0);
        assertEquals("金卡客户", ((TextView) again.findViewById(R.id.tv_level)).getText().toString());
        // The list is started from the detail, which is still host.
        ActivityNavigator.openClientListDefault(host);
        ClientListAct list = open(ClientListAct.class);
        waitFor(() -> texts(list).contains("郑十四"));
        // The name and then the level come as adjacent texts of the client's row, as texts()
        // reports them.
        assertTrue(texts(list), texts(list).contains("郑十四|金卡客户|"));
    }

    /**
     * A card with a balance and counted services and goods shows both on the client's detail.
     */
    @Test
    public void theClientDetailShowsHisCardsBalanceAndTheCountedItemsLeftOnIt() throws Exception {
        CarInfo car = addCar("粤A20002", "钱十二", "13112345679");
        // First charge 100, with 5 of a counted service and 2 of counted goods on the card.
        DispatchJobsTest.post("/member/addMemberCardV5_6_0", JSON.parseObject("{\"firstCharge\":\"100\",\"payType\":\"1\",\"cardHolder\":{\"clientId\":\""
                + car.client.clientId + "\"},\"countServiceList\":[{\"name\":\"精洗\",\"num\":5}],\"countGoodsList\":[{\"name\":\"机油\",\"num\":2}]}"));
        ActivityNavigator.openClientDetailById(host, car.client.clientId);
        ClientDetailAct2 detail = open(ClientDetailAct2.class);
        waitFor(() -> texts(detail).contains("余额"));
        // The balance is the 100 charged, shown with two decimals; the count left is 5 + 2 = 7,
        // summed over services and goods.
        assertEquals("余额 ¥100.00，余次：7", ((TextView) detail.findViewById(R.id.card_balance_text)).getText().toString());
    }

    /**
     * A coupon given to the client outside the app shows on his detail and opens the coupon's own
     * screen.
     */
    @Test
    public void aCouponTappedOnTheClientDetailOpensTheCoupon() throws Exception {
        CarInfo car = addCar("粤A50005", "周十五", "13212345678");
        com.alibaba.fastjson.JSONObject coupon = JSON.parseObject("{\"couponName\":\"洗车券\",\"token\":\"20\",\"expiredDate\":\"2030-12-31\"}");
        coupon.put("clientId", car.client.clientId);
        // fromOutside stores the record straight in the backend under the company, as the app
        // would see it arrive, and returns it with the clientCouponId it was given.
        String id = store.server.backend.fromOutside(store.user.curCompany.companyId, "clientCoupon", "clientCouponId", coupon)
                .getString("clientCouponId");
        ActivityNavigator.openClientDetailById(host, car.client.clientId);
        ClientDetailAct2 detail = open(ClientDetailAct2.class);
        waitFor(() -> find(detail.getWindow().getDecorView(), "洗车券") != null);

        // The coupon is tapped by its face value text, which carries the token 20 stored above.
        Finger.tap(find(detail.getWindow().getDecorView(), "券面值：¥20"));
        // The coupon is started from the detail, not from host, so it is read off the detail's
        // queue here instead of through open().
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertNotNull("the coupon opens", next);
        assertEquals(ClientCouponDetailAct.class.getName(), next.getComponent().getClassName());
        // Built from the same intent, so the screen loads the coupon the intent names.
        Activity shown = Robolectric.buildActivity(ClientCouponDetailAct.class, next).setup().get();
        waitFor(() -> texts(shown).contains("洗车券"));
        assertTrue(texts(shown), texts(shown).contains("洗车券"));
        // The intent carries the coupon's id under "clientCouponId", the same one the backend
        // gave.
        assertEquals(id, next.getStringExtra("clientCouponId"));
    }

    /**
     * A level is added in the level settings, shows on a reloaded list, and is then renamed from
     * its row, the old name gone.
     */
    @Test
    public void aCustomerLevelIsAddedAndRenamedInTheLevelSettings() throws Exception {
        ActivityNavigator.openQueryCustomerLevel(host);
        QueryCustomerLevelAct levels = open(QueryCustomerLevelAct.class);
        host = levels;
        // The add screen is started from the settings, which are host.
        click(levels.getWindow().getDecorView(), "新增客户级别");
        EditClientLevelAct add = open(EditClientLevelAct.class);
        ((EditText) add.findViewById(R.id.et_level_name)).setText("VIP客户");
        click(add.getWindow().getDecorView(), "保存");
        waitFor(add::isFinishing);
        // A new settings screen is built directly, so what it shows is loaded anew from the
        // server, not kept from before the add.
        QueryCustomerLevelAct again = Robolectric.buildActivity(QueryCustomerLevelAct.class).setup().get();
        waitFor(() -> texts(again).contains("VIP客户"));
        assertTrue(texts(again), texts(again).contains("VIP客户"));

        host = again;
        // The level's row is tapped on the reloaded settings, which become host for the edit
        // screen.
        clickRow(again.getWindow().getDecorView(), "VIP客户");
        EditClientLevelAct edit = open(EditClientLevelAct.class);
        // The same screen opens titled for editing once a level is passed to it.
        assertTrue(texts(edit), texts(edit).contains("编辑客户级别"));
        ((EditText) edit.findViewById(R.id.et_level_name)).setText("金卡客户");
        click(edit.getWindow().getDecorView(), "保存");
        waitFor(edit::isFinishing);
        // Built again to read the renamed level from the server.
        QueryCustomerLevelAct renamed = Robolectric.buildActivity(QueryCustomerLevelAct.class).setup().get();
        until(() -> texts(renamed).contains("金卡客户"));
        // The old name is gone, so the level was renamed, not added a second time.
        assertFalse(texts(renamed), texts(renamed).contains("VIP客户"));
    }

    /**
     * Of two levels, the one long-pressed is asked about by name and, once confirmed, is gone both
     * from the open list and from a reloaded one.
     */
    @Test
    public void aCustomerLevelLongPressedIsDeletedOnceConfirmed() throws Exception {
        addLevel("VIP客户");
        addLevel("普通客户");
        ActivityNavigator.openQueryCustomerLevel(host);
        QueryCustomerLevelAct levels = open(QueryCustomerLevelAct.class);
        waitFor(() -> texts(levels).contains("VIP客户"));
        // A long press, not a tap, is what asks to delete.
        Finger.longPress(find(levels.getWindow().getDecorView(), "VIP客户"));
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // The question names the level, so the right row was pressed.
        assertTrue(texts(confirm.getWindow().getDecorView()), texts(confirm.getWindow().getDecorView()).contains("确定删除? VIP客户"));
        click(confirm.getWindow().getDecorView(), "确定");
        until(() -> !texts(levels).contains("VIP客户"));

        // Only the pressed level went; the other one is still listed.
        assertTrue(texts(levels), texts(levels).contains("普通客户"));
        // A list built anew shows what the server kept.
        QueryCustomerLevelAct again = Robolectric.buildActivity(QueryCustomerLevelAct.class).setup().get();
        until(() -> texts(again).contains("普通客户"));
        assertFalse(texts(again), texts(again).contains("VIP客户"));
    }

    /**
     * A coupon valid at two stores shows the first one and the count on its detail, and 可用门店 opens
     * the full list of stores.
     */
    @Test
    public void aCouponsStoresOpenFromItsDetail() throws Exception {
        CarInfo car = addCar("粤A60006", "周十六", "13212345600");
        // This expiry date is written with slashes, another format from the earlier coupon's.
        com.alibaba.fastjson.JSONObject coupon = JSON.parseObject("{\"couponName\":\"保养券\",\"token\":\"50\",\"expiredDate\":\"2030/12/31\","
                + "\"validCompanyInfo\":[{\"companyName\":\"一号店\",\"address\":\"甲路1号\"},{\"companyName\":\"二号店\",\"address\":\"乙路2号\"}]}");
        coupon.put("clientId", car.client.clientId); // given to the client from outside the app, valid at two stores
        String id = store.server.backend.fromOutside(store.user.curCompany.companyId, "clientCoupon", "clientCouponId", coupon)
                .getString("clientCouponId");
        // The coupon's screen is opened directly by its id, without the client's detail.
        ActivityNavigator.openClientCouponDetail(host, id);
        ClientCouponDetailAct detail = open(ClientCouponDetailAct.class);
        waitFor(() -> texts(detail).contains("保养券"));
        // The count in brackets is 2, the number of stores, followed by the first store's name and
        // address.
        assertTrue(texts(detail), texts(detail).contains("（2）|可用门店|一号店|甲路1号"));
        // 可用门店 starts the store list from the coupon, so the coupon becomes host.
        host = detail;
        click(detail.getWindow().getDecorView(), "可用门店");
        Activity stores = open(com.jalvonex.supercarstore.activity.rightslide.ShowValidCompanyInfoListAct.class);
        // Both stores, each by name and then address, in the order they were stored.
        assertTrue(texts(stores), texts(stores).contains("全部可用门店（2）|一号店|甲路1号|二号店|乙路2号"));
    }

    /**
     * 绑定微信 on the client's detail opens the QR screen titled for binding, with the client's name
     * and phone.
     */
    @Test
    public void theClientDetailOpensTheClientsWeChatBinding() throws Exception {
        CarInfo car = addCar("粤A70007", "韩十七", "13112340000");
        ActivityNavigator.openClientDetailById(host, car.client.clientId);
        ClientDetailAct2 detail = open(ClientDetailAct2.class);
        waitFor(() -> texts(detail).contains("韩十七"));
        host = detail;
        click(detail.getWindow().getDecorView(), "绑定微信");
        QrCodeBitmapAct binding = open(QrCodeBitmapAct.class);
        // The empty place between the title and the name is a text with nothing in it, as texts()
        // reports it.
        assertTrue(texts(binding), texts(binding).contains("绑定微信||韩十七|13112340000"));
    }

    /** A client at a level, stored as the client form stores one. */
    private static void addClient(String name, String phone, String level) {
        // level is a clientLevelId as addLevel returns it, or null for a client of no level; the
        // server's reply is dropped.
        Client client = new Client();
        client.clientName = name;
        client.clientPhone = phone;
        client.clientLevel = level;
        post("/client/addV9_1_0", client, new TypeToken<ResponseResult<Client>>() {
        }.getType());
    }

    /**
     * Stores a level by name and returns the clientLevelId the server gave, which addClient takes
     * as a client's level.
     */
    private static String addLevel(String name) {
        ClientLevelRequest level = new ClientLevelRequest();
        level.clientLevelName = name;
        ClientLevel saved = post("/client/addClientLevel", level, new TypeToken<ResponseResult<ClientLevel>>() {
        }.getType());
        return saved.clientLevelId;
    }

    /**
     * Three clients, one at the first level and two at the second, give the board's share per
     * level; the board's 详情 lists one level's clients.
     */
    @Test
    public void theClientBoardShowsTheShareOfEachLevel() throws Exception {
        String vip = addLevel("VIP客户");
        String plain = addLevel("普通客户");
        addClient("甲", "13000000001", vip);
        addClient("乙", "13000000002", plain);
        addClient("丙", "13000000003", plain);
        // The board is built directly, not started from host, so it loads as soon as it is set up.
        ClientManagerAct board = Robolectric.buildActivity(ClientManagerAct.class).setup().get();
        // One client of three at a level is 1 / 3 = 33.3%, shown to one decimal.
        waitFor(() -> texts(board).contains("33.3%"));
        // tv_clientNum shows 1, the one client at the first level.
        assertEquals("1", ((TextView) board.findViewById(R.id.tv_clientNum)).getText().toString());

        // Added after the board has loaded, so the board has already counted without him.
        addClient("丁", "13000000004", null); // a client of no level is of none

        // 详情 starts the list from the board, so the board becomes host.
        host = board;
        click(board.getWindow().getDecorView(), "详情");
        ClientAnalysisListAct list = open(ClientAnalysisListAct.class);
        until(() -> texts(list).contains("甲"));
        // The list from 详情 holds the first level's client and neither a client of the second level
        // nor the one of no level.
        assertFalse(texts(list), texts(list).contains("乙") || texts(list).contains("丁"));
    }

    /** The client board counts the settled bills of the period it names, the last year up to yesterday: one settled today is not in it yet. */
    @Test
    public void theClientBoardLeavesOutABillSettledAfterItsPeriod() throws Exception {
        // A bill of 300 settled today, which the board's period, ending yesterday, does not yet
        // hold.
        CarInfo car = addCar("粤A20009", "庚", "13000000029");
        DispatchJobsTest.post("/bill/saveAndCheck", JSON.parseObject("{\"billServices\":[{\"name\":\"洗车\",\"num\":1,\"price\":\"300\"}],\"paid\":\"300\"}")
                .fluentPut("car", JSON.parseObject("{}").fluentPut("carId", car.carId)));
        ClientManagerAct board = Robolectric.buildActivity(ClientManagerAct.class).setup().get();
        TextView total = board.findViewById(R.id.tv_totalRevenue);
        until(() -> total.length() > 0);
        // Yesterday is now less 86400000 ms, 24 hours, written yyyy.MM.dd as the board writes its
        // range.
        String yesterday = new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date(System.currentTimeMillis() - 86400000L));
        // The range shown ends with a dash, yesterday's date and a closing full-width bracket.
        assertTrue(texts(board), ((TextView) board.findViewById(R.id.tv_dateRange)).getText().toString().endsWith("-" + yesterday + "）"));
        // Both the total and the part for that kind of car are ¥0.0, since the one bill is
        // today's.
        assertEquals("本期总营业收入¥0.0，¥0.0 为流离车辆创造", total.getText().toString());
        // Nothing is counted as registered either.
        assertEquals("¥0.0", ((TextView) board.findViewById(R.id.tv_registeredAmount)).getText().toString());
    }

    /** The client board's list shows what each client's cars' settled bills came to, and sorts the clients by it. */
    @Test
    public void theBoardsClientListShowsWhatEachClientSpentAndSortsByIt() throws Exception {
        // Two clients, each with one car and one settled bill: 300 for the first, 80 for the
        // second.
        for (String[] spent : new String[][]{{"粤A20001", "甲", "13000000021", "300"}, {"粤A20002", "乙", "13000000022", "80"}}) {
            CarInfo car = addCar(spent[0], spent[1], spent[2]);
            DispatchJobsTest.post("/bill/saveAndCheck", JSON.parseObject("{\"billServices\":[{\"name\":\"洗车\",\"num\":1,\"price\":\"" + spent[3]
                    + "\"}],\"paid\":\"" + spent[3] + "\"}").fluentPut("car", JSON.parseObject("{}").fluentPut("carId", car.carId)));
        }
        ClientManagerAct board = Robolectric.buildActivity(ClientManagerAct.class).setup().get();
        // The board is built directly and left to load before 详情 is tapped.
        waitFor(SignedInStore::tasksSettled);
        host = board;
        click(board.getWindow().getDecorView(), "详情");
        ClientAnalysisListAct list = open(ClientAnalysisListAct.class);
        until(() -> texts(list).contains("甲"));
        // As first shown, the client who spent 80.00 comes before the one who spent 300.00; each
        // shows name, amount, an empty text and phone.
        assertTrue(texts(list), texts(list).contains("乙|¥80.00||13000000022|甲|¥300.00"));
        // The sort row opens a popup of orders.
        Finger.tap(list.findViewById(R.id.ll_client_sort));
        // clickText returns whether the text was found and tapped, so a missing choice fails here.
        assertTrue(MemberCardJobsTest.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "消费额由高到低"));
        waitFor(SignedInStore::tasksSettled);
        // Highest first puts 300.00 before 80.00.
        assertTrue(texts(list), texts(list).contains("甲|¥300.00||13000000021|乙|¥80.00"));
    }

    /** 会员 picked as 是 under 选择客户 keeps on the board's client list the clients holding a card. */
    @Test
    public void theBoardsClientListFilteredToMembersKeepsTheCardHolders() throws Exception {
        // Of two clients with cars, only the first gets a member card.
        CarInfo car = addCar("粤A20003", "丙", "13000000023");
        addCar("粤A20004", "丁", "13000000024");
        DispatchJobsTest.post("/member/addMemberCardV5_6_0", JSON.parseObject("{\"firstCharge\":\"100\",\"payType\":\"1\"}")
                .fluentPut("cardHolder", JSON.parseObject("{}").fluentPut("clientId", car.client.clientId)));
        ClientManagerAct board = Robolectric.buildActivity(ClientManagerAct.class).setup().get();
        waitFor(SignedInStore::tasksSettled);
        host = board;
        click(board.getWindow().getDecorView(), "详情");
        ClientAnalysisListAct list = open(ClientAnalysisListAct.class);
        // The list first holds the client without a card, so the filter has something to leave
        // out.
        until(() -> texts(list).contains("丁"));

        host = list;
        click(list.getWindow().getDecorView(), "选择客户");
        // peek leaves the intent queued for open() to take, and keeps it to match the result
        // handed back below.
        Intent ask = shadowOf(list).peekNextStartedActivity();
        // The filter screen is built from the list's own request.
        SelectClientConditionAct filter = open(SelectClientConditionAct.class);
        // 是 for 会员 is the radio_button_vip_yes button.
        Finger.tap(filter.findViewById(R.id.radio_button_vip_yes));
        click(filter.getWindow().getDecorView(), "筛选确定");
        // The filter's result is handed to the list by hand with the peeked request, as an
        // activity built on its own gets no result delivered.
        shadowOf(list).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Once the filtered answer has come, the card holder is left and the other client gone.
        waitFor(() -> SignedInStore.tasksSettled() && texts(list).contains("丙") && !texts(list).contains("丁"));
        assertTrue(texts(list), texts(list).contains("丙") && !texts(list).contains("丁"));
    }

    /**
     * A shareholder stored first is picked on a new client's form as where he came from, and the
     * saved client points at him.
     */
    @Test
    public void aNewClientsSourceIsPickedFromTheShareholders() throws Exception {
        Client holder = new Client();
        holder.clientName = "股东甲";
        holder.clientPhone = "13000000009";
        // Type "0" with its name makes the client a shareholder.
        holder.partnerTypeOption = new State("0", "分红股东");
        // The explicit type argument makes post return a Client, whose clientId is kept.
        String holderId = CarJobsTest.<Client>post("/client/addV9_1_0", holder, new TypeToken<ResponseResult<Client>>() {
        }.getType()).clientId;
        // The form is opened for a new client, with an empty name and no client given.
        ActivityNavigator.openEditClientInfo(host, "", null, null, false);
        EditClientInfoAct add = open(EditClientInfoAct.class);
        until(() -> ((android.support.v7.widget.RecyclerView) add.findViewById(R.id.recycler_pic_upload)).getAdapter() != null); // save needs the picture types
        ((EditText) add.findViewById(R.id.et_username)).setText("冯十二");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13000000010");

        // The source row starts the source list from the form, so the form becomes host.
        host = add;
        Finger.tap(add.findViewById(R.id.ll_partner_choice));
        PromotersChannelListAct sources = open(PromotersChannelListAct.class);
        // The bracketed one is the count of the single partner stored above.
        waitFor(() -> texts(sources).contains("（1）"));
        // The shareholder row starts the shareholder list from the source list.
        host = sources;
        Finger.tap(sources.findViewById(R.id.shareholderLayout));
        ShareHolderListAct holders = open(ShareHolderListAct.class);
        until(() -> texts(holders).contains("股东甲"));
        // Tapping the shareholder's name finishes the list at once; the form shows his type.
        click(holders.getWindow().getDecorView(), "股东甲");
        assertTrue(holders.isFinishing());
        assertTrue(texts(add), texts(add).contains("分红股东"));

        click(add.getWindow().getDecorView(), "保存");
        waitFor(add::isFinishing);
        // The new client is the only one stored besides the shareholder; the server puts him first
        // in rows.
        CompanyClientResult found = post("/client/listV4_0_0", new Client(), new TypeToken<ResponseResult<CompanyClientResult>>() {
        }.getType());
        assertEquals("冯十二", found.rows.get(0).clientName);
        // partnerId on the stored client is the shareholder's clientId.
        assertEquals(holderId, found.rows.get(0).partnerId);
    }

    /**
     * Eleven shareholders, a page of ten and one more: pulled at its end the list holds 10 + 1 =
     * 11 rows.
     */
    @Test
    public void theShareholdersListPulledAtItsEndAddsTheNextPageOnce() throws Exception {
        partners("0", "股东");
        ActivityNavigator.openShareHolderList(host);
        ShareHolderListAct holders = open(ShareHolderListAct.class);
        // The list's id here is pulltorefreshlistview.
        assertEquals(11, pullAtEnd(holders.findViewById(R.id.pulltorefreshlistview)));
    }

    /**
     * Eleven distributors: one pull at the end gives 10 + 1 = 11, and a second pull past the last
     * page adds nothing, leaving the list shown.
     */
    @Test
    public void theDistributorsListPulledAtItsEndAddsTheNextPageOnce() throws Exception {
        partners("1", "经销商");
        ActivityNavigator.openDistributorList(host);
        DistributorListAct distributors = open(DistributorListAct.class);
        // The distributors' list has the id list_view_2.
        assertEquals(11, pullAtEnd(distributors.findViewById(R.id.list_view_2)));
        // Still 11 after pulling past the last page, so no row is added twice.
        assertEquals(11, pullAtEnd(distributors.findViewById(R.id.list_view_2))); // past the last page
        assertTrue(distributors.findViewById(R.id.list_view_2).isShown());
    }

    /** Eleven clients who are partners of a type (0 shareholder, 1 distributor): a page of ten and one more. */
    private static void partners(String type, String name) {
        // Eleven, i from 0 to 10, so the list needs a second page after the first ten.
        for (int i = 0; i < 11; i++) {
            Client partner = new Client();
            partner.clientName = name + i;
            // Nine digits and then 10 + i give distinct eleven-digit phones, from 13000000210 to
            // 13000000220.
            partner.clientPhone = "130000002" + (10 + i);
            // The type code with its name marks each client as that kind of partner.
            partner.partnerTypeOption = new State(type, name);
            CarJobsTest.<Client>post("/client/addV9_1_0", partner, new TypeToken<ResponseResult<Client>>() {
            }.getType());
        }
    }

    /** A finger pushes the list to its end and pulls it up once more; the rows it then holds. */
    private static int pullAtEnd(PullToRefreshListView pull) throws Exception {
        // The rows live in the ListView wrapped by the pull view; the pull itself is dispatched to
        // the pull view's window.
        ListView rows = pull.getRefreshableView();
        // The first page has to be laid out before scrolling.
        until(() -> SignedInStore.tasksSettled() && rows.getChildCount() > 0);
        // canScrollList(1) is true while more rows lie below; each pass scrolls by half the list's
        // height.
        while (rows.canScrollList(1)) {
            rows.scrollListBy(rows.getHeight() / 2);
            // Idling the main looper lets the list lay out the scrolled rows before it is asked
            // again.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The list's place in its window gives the touch point in window coordinates.
        int[] at = new int[2];
        pull.getLocationInWindow(at);
        // x is the middle of the list and y 90% of the way down; up is y / 10, so ten steps of up
        // bring the finger from y to 0, for example from 900 to 0 in steps of 90.
        float x = at[0] + pull.getWidth() / 2f, y = at[1] + pull.getHeight() * 0.9f, up = y / 10;
        long t = android.os.SystemClock.uptimeMillis();
        // Twelve events, 10 ms apart: DOWN at i = 0, MOVE for i = 1 to 10, and UP at i = 11, at
        // the same place as the last move since min(i, 10) stops at 10.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // Sent to the root view, so the event reaches the pull view down through the window's
            // views as a finger's would.
            pull.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, action, x, y - Math.min(i, 10) * up, 0));
        }
        // The count is read only once the refresh has ended and the store's tasks have settled.
        until(() -> SignedInStore.tasksSettled() && !pull.isRefreshing());
        // The adapter counts headers and footers too, so they are taken off to leave the data
        // rows.
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /**
     * An outside promoter stored first is picked on a new client's form, and the saved client's
     * detail shows the promoter's type and name.
     */
    @Test
    public void aNewClientsPromoterPickedFromThePromotersShowsOnTheClientsDetail() throws Exception {
        Client promoter = new Client();
        promoter.clientName = "推广员乙";
        promoter.clientPhone = "13000000019";
        // Type "2" with its name makes the client an outside promoter.
        promoter.partnerTypeOption = new State("2", "外部推广员");
        CarJobsTest.<Client>post("/client/addV9_1_0", promoter, new TypeToken<ResponseResult<Client>>() {
        }.getType());
        ActivityNavigator.openEditClientInfo(host, "", null, null, false);
        EditClientInfoAct add = open(EditClientInfoAct.class);
        until(() -> ((android.support.v7.widget.RecyclerView) add.findViewById(R.id.recycler_pic_upload)).getAdapter() != null);
        ((EditText) add.findViewById(R.id.et_username)).setText("卫十四");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13000000020");

        host = add;
        Finger.tap(add.findViewById(R.id.ll_partner_choice));
        PromotersChannelListAct sources = open(PromotersChannelListAct.class);
        // The bracketed one again is the count of the one partner stored.
        waitFor(() -> texts(sources).contains("（1）"));
        host = sources;
        // This time the promoter row is tapped rather than the shareholder row.
        Finger.tap(sources.findViewById(R.id.promoterLayout));
        PromotersListAct promoters = open(PromotersListAct.class);
        // The promoter list is waited on until it shows the promoter's phone.
        until(() -> texts(promoters).contains("13000000019"));
        clickRow(promoters.getWindow().getDecorView(), "推广员乙");
        // Back on the form, the promoter's type and name both show.
        assertTrue(texts(add), texts(add).contains("外部推广员") && texts(add).contains("推广员乙"));
        click(add.getWindow().getDecorView(), "保存");
        waitFor(add::isFinishing);

        // The new client is the first row the server lists.
        CompanyClientResult found = post("/client/listV4_0_0", new Client(), new TypeToken<ResponseResult<CompanyClientResult>>() {
        }.getType());
        // A fresh launcher for the detail, since the form is finishing.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openClientDetailById(host, found.rows.get(0).clientId);
        ClientDetailAct2 detail = open(ClientDetailAct2.class);
        waitFor(() -> texts(detail).contains("卫十四"));
        // Type and then name, as adjacent texts.
        assertTrue(texts(detail), texts(detail).contains("外部推广员|推广员乙"));
    }

    /** 编辑客户 of a client brought by no source picks his 推荐渠道; once he has one, the row is greyed and opens nothing. */
    @Test
    public void aClientOfNoSourceIsGivenAPromoterOnHisClientForm() throws Exception {
        // A promoter to pick, and a client stored with no source.
        Client promoter = new Client();
        promoter.clientName = "推广员丙";
        promoter.clientPhone = "13000000031";
        promoter.partnerTypeOption = new State("2", "外部推广员");
        CarJobsTest.<Client>post("/client/addV9_1_0", promoter, new TypeToken<ResponseResult<Client>>() {
        }.getType());
        Client client = new Client();
        client.clientName = "褚十五";
        client.clientPhone = "13000000032";
        String clientId = CarJobsTest.<Client>post("/client/addV9_1_0", client, new TypeToken<ResponseResult<Client>>() {
        }.getType()).clientId;
        ActivityNavigator.openClientDetailById(host, clientId);
        ClientDetailAct2 detail = open(ClientDetailAct2.class);
        waitFor(() -> texts(detail).contains("褚十五"));
        host = detail;
        // The form is opened from the client's detail, so the client already exists.
        click(detail.getWindow().getDecorView(), "编辑");
        EditClientInfoAct edit = open(EditClientInfoAct.class);
        until(() -> ((android.support.v7.widget.RecyclerView) edit.findViewById(R.id.recycler_pic_upload)).getAdapter() != null);

        host = edit;
        Finger.tap(edit.findViewById(R.id.ll_partner_choice));
        PromotersChannelListAct sources = open(PromotersChannelListAct.class);
        waitFor(() -> texts(sources).contains("（1）"));
        host = sources;
        Finger.tap(sources.findViewById(R.id.promoterLayout));
        PromotersListAct promoters = open(PromotersListAct.class);
        until(() -> texts(promoters).contains("13000000031"));
        clickRow(promoters.getWindow().getDecorView(), "推广员丙");
        // The same one-second wait as before the other saves.
        Thread.sleep(1000);
        click(edit.getWindow().getDecorView(), "保存");
        waitFor(edit::isFinishing);
        // The detail shows the picked source after the save without being reopened.
        until(() -> texts(detail).contains("外部推广员|推广员丙"));

        host = detail;
        click(detail.getWindow().getDecorView(), "编辑");
        EditClientInfoAct again = open(EditClientInfoAct.class);
        // The partner's name is waited on to be filled, which shows the form has loaded the
        // client.
        until(() -> ((TextView) again.findViewById(R.id.tv_partner_name)).length() > 0);
        assertEquals("推广员丙", ((TextView) again.findViewById(R.id.tv_partner_name)).getText().toString());
        Finger.tap(again.findViewById(R.id.ll_partner_choice));
        assertEquals(null, shadowOf(again).getNextStartedActivity()); // greyed: his source is not changed here
    }

    /**
     * With overlays allowed, a ringing call from a client's phone makes the overlay service add a
     * panel naming the client, his car and his level.
     */
    @Test
    public void aRingingCallFromAClientShowsTheClientAndCarsOverTheCallScreen() throws Exception {
        // The level's id comes back from the server for the edit below.
        String level = DispatchJobsTest.post("/client/addClientLevel", JSON.parseObject("{\"clientLevelName\":\"金卡客户\"}")).getString("clientLevelId");
        // The client is stored with his car, then edited to give him the level.
        DispatchJobsTest.post("/client/editV9_1_0", JSON.parseObject("{\"clientName\":\"陈十三\",\"clientPhone\":\"13612340000\"}")
                .fluentPut("clientId", addCar("粤A30003", "陈十三", "13612340000").client.clientId).fluentPut("clientLevel", level)); // his level, as 编辑客户 saves it
        // Overlays are allowed, so the service may add its panel to the window.
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        // The receiver gets a PHONE_STATE broadcast with the application as context before the
        // call state changes.
        new PhoneStateReceiver().onReceive(app, new Intent("android.intent.action.PHONE_STATE"));
        // The shadow telephony manager reports the call as ringing from the client's phone.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "13612340000");

        // the receiver starts the overlay service for each state it hears: idle when it starts to
        // listen (hide), then ringing (look the caller up)
        ServiceController<FloatPhoneViewService> overlay = Robolectric.buildService(FloatPhoneViewService.class).create();
        // Every started service intent is taken off the application's queue; each must be for the
        // overlay service and is fed to the one controller in turn, in the order started.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(FloatPhoneViewService.class.getName(), started.getComponent().getClassName());
            // startCommand with flags 0 and start id 1 runs the service's start for that intent.
            overlay.withIntent(started).startCommand(0, 1);
        }
        // The window manager's shadow lists the views added to windows.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // More than one view is waited for, since the panel is added over what is there already.
        waitFor(() -> windows.getViews().size() > 1);
        // The last added view is read as the panel.
        String panel = texts(windows.getViews().get(windows.getViews().size() - 1));
        assertTrue(panel, panel.contains("陈十三") && panel.contains("粤A30003") && panel.contains("金卡客户"));
    }

    /**
     * A bill's WeChat preview addresses the owner and shows the amount and service, and says the
     * store is not linked to an official account.
     */
    @Test
    public void theWeChatPreviewOfABillShowsTheOwnersMessageAndWhyItCannotBePushed() throws Exception {
        CarInfo car = addCar("粤A40004", "林十四", "13512340000");
        // A settled bill of 80 for one 洗车 on the client's car; its billId and the carId are what
        // the preview is opened with.
        BillDetailResult bill = post("/bill/saveAndCheck", JSON.parseObject("{\"car\":{\"carId\":\"" + car.carId + "\",\"carNumber\":\"粤A40004\"},"
                + "\"paid\":\"80\",\"billServices\":[{\"name\":\"洗车\",\"serviceItem\":{\"name\":\"洗车\"},\"price\":\"80\",\"num\":1}]}"),
                new TypeToken<ResponseResult<BillDetailResult>>() {
                }.getType());
        WXPushPreviewsPagerParam param = new WXPushPreviewsPagerParam();
        param.billId = bill.billId;
        param.carId = car.carId;
        // The preview is opened in TYPE_PREVIEW mode, taking the bill and car from the param.
        ActivityNavigator.openWXPushPreview(host, WXPushPreviewAct.TYPE_PREVIEW, param);
        WXPushPreviewAct preview = open(WXPushPreviewAct.class);
        waitFor(() -> texts(preview).contains("粤A40004"));
        String shown = texts(preview);
        // The owner is addressed by name, and the amount shows with two decimals, 80 as 80.00.
        assertTrue(shown, shown.contains("尊敬的林十四") && shown.contains("消费金额：80.00") && shown.contains("洗车"));
        // The reason it cannot be pushed shows beside the message.
        assertTrue(shown, shown.contains("该店未对接公众号"));
    }

    /**
     * The client form refuses a seven-digit mobile with a format toast, and a phone another client
     * already has with a duplicate toast, staying open.
     */
    @Test
    public void theClientFormRefusesABadMobileAndAPhoneAnotherClientHas() throws Exception {
        // A client holding the phone tried second below.
        addClient("甲", "13000000001", null);
        // The name comes in through the navigator, so only the phone is typed.
        ActivityNavigator.openEditClientInfo(host, "乙", null, null, false);
        EditClientInfoAct add = open(EditClientInfoAct.class);
        until(() -> ((android.support.v7.widget.RecyclerView) add.findViewById(R.id.recycler_pic_upload)).getAdapter() != null); // save needs the picture types
        ((EditText) add.findViewById(R.id.et_phone)).setText("1300000");
        // The format check runs on the form before any request, so its toast is read at once
        // without waiting.
        click(add.getWindow().getDecorView(), "保存");
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.et_phone)).setText("13000000001");
        Thread.sleep(1000); // the save button drops taps under a second apart
        // This save needs the server, which answers that the phone is taken.
        click(add.getWindow().getDecorView(), "保存");
        waitFor(() -> "该手机号的客户已存在".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("该手机号的客户已存在", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the form open.
        assertFalse(add.isFinishing());
    }

    /** The checkout's 微信消息 preview names the picked card and its balance, and opened again shows the messages as they were ticked on it: one unticked stays unticked. */
    @Test
    public void aWeChatMessageUntickedOnTheCheckoutsPreviewStaysUntickedWhenItOpensAgain() throws Exception {
        // The client's reply is passed whole as the card's holder.
        com.alibaba.fastjson.JSONObject client = DispatchJobsTest.post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        // A card with 200 as first charge; cardCode is what the preview shows as the card number.
        String code = DispatchJobsTest.post("/member/addMemberCardV5_6_0", JSON.parseObject("{\"firstCharge\":\"200\",\"payType\":\"1\"}").fluentPut("cardHolder", client))
                .getJSONObject("memberCardInfo").getString("cardCode");
        // A bill for a car with that client, opened at checkout.
        Activity checkout = ReceptionBillJobsTest.checkout(DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0", JSON.parseObject(
                "{\"car\":{\"carNumber\":\"沪C11111\"},\"billServices\":[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1}]}").fluentPut("client", client)).getString("billId"));
        until(() -> checkout.findViewById(1) != null); // the pay types have answered
        // The member card row starts the card list for a result.
        assertTrue(MemberCardJobsTest.clickText(checkout.getWindow().getDecorView(), "会员卡  >"));
        // The for-result intent is the one the card list is built from and the one matched when
        // its result is handed back.
        Intent pick = shadowOf(checkout).getNextStartedActivityForResult().intent;
        Activity cards = Robolectric.buildActivity(CheckMemberListAct.class, pick).setup().get();
        // The use button of the first laid-out card.
        Finger.tap(MemberCardJobsTest.laidOut(cards.findViewById(R.id.card_list), 0).findViewById(R.id.ll_use_card));
        assertTrue(MemberCardJobsTest.clickText(cards.getWindow().getDecorView(), "确定"));
        // The card's result is handed back by hand, as the card list was built on its own.
        shadowOf(checkout).receiveResult(pick, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());

        // The 微信消息 row is found by its text, with no id.
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "微信消息  >"));
        Intent ask = shadowOf(checkout).getNextStartedActivity();
        Activity preview = Robolectric.buildActivity(WXPushPreviewAct.class, ask).setup().get();
        android.view.ViewGroup messages = preview.findViewById(R.id.messageList);
        until(() -> messages.getChildCount() == 2); // the card's 会员消费通知 and the bill's 消费提醒
        assertEquals("会员消费通知", ((TextView) messages.getChildAt(0).findViewById(R.id.messageTitle)).getText().toString());
        // The card's code and its balance, 200.00 from the first charge, since the bill has not
        // been paid yet.
        assertEquals("会员卡号：" + code + " 账户余额：200.00", ((TextView) messages.getChildAt(0).findViewById(R.id.item2)).getText()
                + " " + ((TextView) messages.getChildAt(0).findViewById(R.id.item5)).getText()); // the card's, as it holds
        // The card's message, the first of the two, is unticked.
        Finger.tap(messages.getChildAt(0).findViewById(R.id.checkBox));
        Finger.tap(preview.findViewById(R.id.confirmButton));
        shadowOf(checkout).receiveResult(ask, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // withText is used to find the row reading that one message is pushed, one of the two left
        // ticked.
        DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "推送微信消息 1 条");

        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "微信消息  >"));
        // A second preview, built from the intent the checkout starts this time.
        Activity again = Robolectric.buildActivity(WXPushPreviewAct.class, shadowOf(checkout).getNextStartedActivity()).setup().get();
        android.view.ViewGroup shown = again.findViewById(R.id.messageList);
        until(() -> shown.getChildCount() == 2);
        // The message unticked before is still unticked.
        assertFalse("会员消费通知 unticked", ((android.widget.CheckBox) shown.getChildAt(0).findViewById(R.id.checkBox)).isChecked());
        // The other message kept its tick.
        assertTrue("消费提醒 ticked", ((android.widget.CheckBox) shown.getChildAt(1).findViewById(R.id.checkBox)).isChecked());
    }

    /** The checkout's one 微信消息 unticked reads 不推送微信消息, and its preview opened again shows it unticked. */
    @Test
    public void theCheckoutsOnlyWeChatMessageUntickedIsShownUntickedWhenThePreviewOpensAgain() throws Exception {
        // A bill with a client and no card, so the preview has only the bill's message.
        Activity checkout = ReceptionBillJobsTest.checkout(DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0", JSON.parseObject(
                "{\"car\":{\"carNumber\":\"沪C11111\"},\"billServices\":[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1}]}")
                .fluentPut("client", DispatchJobsTest.post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}")))).getString("billId"));
        until(() -> checkout.findViewById(1) != null); // the pay types have answered
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "微信消息  >"));
        Intent ask = shadowOf(checkout).getNextStartedActivity();
        Activity preview = Robolectric.buildActivity(WXPushPreviewAct.class, ask).setup().get();
        android.view.ViewGroup messages = preview.findViewById(R.id.messageList);
        until(() -> messages.getChildCount() > 0); // the bill's 消费提醒
        // The only message is unticked.
        Finger.tap(messages.getChildAt(0).findViewById(R.id.checkBox));
        Finger.tap(preview.findViewById(R.id.confirmButton));
        shadowOf(checkout).receiveResult(ask, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // With nothing ticked the row reads 不推送微信消息 instead of a count.
        DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "不推送微信消息");

        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "微信消息  >"));
        Activity again = Robolectric.buildActivity(WXPushPreviewAct.class, shadowOf(checkout).getNextStartedActivity()).setup().get();
        android.view.ViewGroup shown = again.findViewById(R.id.messageList);
        until(() -> shown.getChildCount() > 0);
        // Opened again, the one message is still unticked.
        assertFalse(((android.widget.CheckBox) shown.getChildAt(0).findViewById(R.id.checkBox)).isChecked());
    }

    /** 客户回访: a bill's 回访提醒 names who brought the car, and its 服务 row opens the bill. */
    @Test
    public void aBillsCallBackReminderNamesWhoBroughtTheCarAndOpensTheBill() throws Exception {
        // The bill's customer is given by name and phone, with no client stored for him.
        String billId = DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0", JSON.parseObject("{\"car\":{\"carNumber\":\"沪E11227\"},"
                + "\"customer\":{\"customerName\":\"王五\",\"customerPhone\":\"13900000001\"},\"billServices\":[{\"name\":\"洗车\",\"price\":\"30\",\"num\":1}]}")).getString("billId");
        // The reminder is due a week from today; LocalDate prints as year-month-day, with midnight
        // added.
        DispatchJobsTest.post("/bill/updateCarDetectionAndRemindInfos", JSON.parseObject("{\"huiFangReminding\":{\"needRemind\":true,\"remindTime\":\""
                + java.time.LocalDate.now().plusWeeks(1) + " 00:00:00\"}}").fluentPut("billId", billId)); // 回访 on, as 提交结账 saves it
        // The bill's detail answers with the huiFangRemindingId the reminder screen opens by.
        ActivityNavigator.openRemindingDetail(host, DispatchJobsTest.post("/bill/detailV7_1_0", JSON.parseObject("{}").fluentPut("billId", billId)).getString("huiFangRemindingId"));
        RemindingDetailAct detail = open(RemindingDetailAct.class);
        until(() -> texts(detail).contains("回访提醒"));
        // The customer's name and phone are read from their own views.
        assertEquals("王五 13900000001", ((TextView) detail.findViewById(R.id.revisit_customer_name_text)).getText() + " "
                + ((TextView) detail.findViewById(R.id.revisit_customer_phone_text)).getText());
        // The customer's block is visible, not only filled.
        assertTrue(detail.findViewById(R.id.revisit_customer_layout).isShown());

        host = detail;
        // The service row starts the bill from the reminder, which is host.
        Finger.tap(detail.findViewById(R.id.service_layout));
        Intent bill = shadowOf(detail).getNextStartedActivity();
        assertNotNull("the bill opens", bill);
        // The bill travels serialized under "BillDetailResult", and its billId is the one stored.
        assertEquals(billId, ((BillDetailResult) bill.getSerializableExtra("BillDetailResult")).billId);
    }

    /** A new car owner added with his bill at reception is a person reached on his mobile: 编辑客户 opens on 手机号, not 电话. */
    @Test
    public void aClientAddedWithABillAtReceptionIsEditedOnHisMobile() throws Exception {
        // navigate gives the intent the navigator starts, and the reception form is built from it.
        Activity create = Robolectric.buildActivity(ReceptionCreateCarOwnerAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openReceptionCreateCarOwner(a, "沪D12346", null))).setup().get();
        ((EditText) create.findViewById(R.id.new_client_name_edit)).setText("赵七");
        ((EditText) create.findViewById(R.id.new_client_phone_edit)).setText("13900000007");
        until(SignedInStore::tasksSettled); // the bill settings' answer shows the plate keyboard, which moves the form
        Finger.tap(create.findViewById(R.id.ok));
        // follow goes on to the reception record the form opens.
        DispatchJobsTest.follow(create, ReceptionRecordDetailAct2.class);

        // The owner added there is the first client the server lists.
        CompanyClientResult found = post("/client/listV4_0_0", new Client(), new TypeToken<ResponseResult<CompanyClientResult>>() {
        }.getType());
        ActivityNavigator.openClientDetailById(host, found.rows.get(0).clientId);
        ClientDetailAct2 detail = open(ClientDetailAct2.class);
        waitFor(() -> texts(detail).contains("赵七"));
        host = detail;
        // 编辑 on his detail, which is host.
        click(detail.getWindow().getDecorView(), "编辑");
        EditClientInfoAct edit = open(EditClientInfoAct.class);
        until(() -> ((TextView) edit.findViewById(R.id.et_username)).length() > 0);
        // 手机号 is the ticked kind of phone.
        assertTrue("手机号", ((android.widget.RadioButton) edit.findViewById(R.id.rb_phone)).isChecked());
        // and 电话 is not.
        assertFalse("电话", ((android.widget.RadioButton) edit.findViewById(R.id.rb_tel)).isChecked());
    }

    /** 提交结账's 推送结算单: its 预览 shows the owner's 服务完成通知; unticked there, the box is unticked and the bill is submitted to push none. */
    @Test
    public void aBillsServiceDoneMessageUntickedOnItsPreviewIsSubmittedUnpushed() throws Exception {
        // The bill's reply is read back into BillDetailResult, which is what the reception record
        // is opened with.
        BillDetailResult bill = JSON.parseObject(DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0", JSON.parseObject("{\"car\":{\"carNumber\":\"沪G13579\"},"
                + "\"client\":{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"},\"billServices\":[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1}]}")).toJSONString(), BillDetailResult.class);
        // The record screen is built from the navigator's own intent.
        Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null);
        // The action text is matched within tv_widget_reception_status_action.
        Finger.tap(DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "提交结账"));
        // follow builds the submit screen from the record's started intent.
        Activity condition = DispatchJobsTest.follow(hub, UpdateCommitCheckAct.class);
        android.widget.CheckBox push = condition.findViewById(R.id.cb_caiFuBao);
        assertEquals("推送结算单", push.getText().toString());
        // 推送结算单 is ticked by default.
        assertTrue(push.isChecked());

        Finger.tap(condition.findViewById(R.id.ll_push_preview)); // 预览
        // The preview is started from the submit screen.
        Intent ask = shadowOf(condition).getNextStartedActivity();
        Activity preview = Robolectric.buildActivity(WXPushPreviewAct.class, ask).setup().get();
        android.view.ViewGroup messages = preview.findViewById(R.id.messageList);
        until(() -> messages.getChildCount() > 0);
        // Title, greeting and plate from the message's views, joined by spaces.
        assertEquals("服务完成通知 尊敬的王五（先生/女士） 车牌号码：沪G13579", ((TextView) messages.getChildAt(0).findViewById(R.id.messageTitle)).getText() + " "
                + ((TextView) messages.getChildAt(0).findViewById(R.id.contentHint)).getText() + " " + ((TextView) messages.getChildAt(0).findViewById(R.id.item1)).getText());
        // Unticking the only message in the preview.
        Finger.tap(messages.getChildAt(0).findViewById(R.id.checkBox));
        Finger.tap(preview.findViewById(R.id.confirmButton));
        // The result is handed back by hand to the submit screen.
        shadowOf(condition).receiveResult(ask, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // The push box follows the preview and is now unticked.
        assertFalse(push.isChecked());
        ((EditText) condition.findViewById(R.id.et_recommend_mileage)).setText("5000"); // the 保养 reminder proposed asks its mileage
        // Submitting with the push box unticked.
        Finger.tap(condition.findViewById(R.id.btn_submit));
        until(condition::isFinishing);
        // The default true makes a missing isPush extra fail the test, so it must be present and
        // false.
        assertFalse(shadowOf(condition).getResultIntent().getBooleanExtra("isPush", true));
    }
    /** 绑定车辆 on a client's detail with the plate of a car the store already has: that car is bound to him and listed among his cars. */
    @Test
    public void aCarTheStoreHasIsBoundToTheClientFromHisDetailByItsPlate() throws Exception {
        // A client with a car, and a car with no owner yet to bind to him.
        CarInfo car = addCar("粤A20006", "郑十六", "13112345676");
        com.jalvonex.supercarstore.model.AddCarRequest plate = new com.jalvonex.supercarstore.model.AddCarRequest();
        plate.carNumber = "粤B30006"; // a car of no owner yet
        // The car is stored with only its plate, so it has no owner.
        post("/car/addV9_1_0", plate, new TypeToken<ResponseResult<CarInfo>>() {
        }.getType());
        ActivityNavigator.openClientDetailById(host, car.client.clientId);
        ClientDetailAct2 detail = open(ClientDetailAct2.class);
        waitFor(() -> texts(detail).contains("粤A20006"));
        host = detail;
        click(detail.getWindow().getDecorView(), "绑定车辆");
        // peek leaves the intent for open() to take and keeps it to match the result handed back.
        Intent asked = shadowOf(detail).peekNextStartedActivity();
        BindCarAct bind = open(BindCarAct.class);
        ((com.jalvonex.supercarstore.view.keyboard.CarNumberView) bind.findViewById(R.id.view_car_number)).setPlateNumber("粤B30006");
        // 确定 binds the plate typed into the plate view.
        click(bind.getWindow().getDecorView(), "确定");
        waitFor(bind::isFinishing);

        assertTrue(bind.isFinishing());
        // The bind screen's result is handed back by hand to the detail.
        shadowOf(detail).receiveResult(asked, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        waitFor(() -> texts(detail).contains("粤B30006"));
        // The car list counts 2, the first car and the bound one, and the bound plate shows as its
        // own text.
        assertTrue(texts(detail), texts(detail).contains("|车辆清单 (2)|") && texts(detail).contains("|粤B30006|"));
    }
    /** 流失客户 picked as 30天内到店 under 选择客户 keeps on the board's client list the clients who came in the last 30 days (by their bills), not one who never came. */
    @Test
    public void theBoardsClientListFilteredToThoseWhoCameInThirtyDaysKeepsTheClientsWhoCame() throws Exception {
        // One client with a bill settled today, the other with none.
        CarInfo came = addCar("粤A20007", "戊", "13000000027");
        addCar("粤A20008", "己", "13000000028");
        // The bill of 30 is settled on the first client's car, so he came today.
        DispatchJobsTest.post("/bill/saveAndCheck", JSON.parseObject("{\"billServices\":[{\"name\":\"洗车\",\"num\":1,\"price\":\"30\"}],\"paid\":\"30\"}")
                .fluentPut("car", JSON.parseObject("{}").fluentPut("carId", came.carId)));
        ClientManagerAct board = Robolectric.buildActivity(ClientManagerAct.class).setup().get();
        waitFor(SignedInStore::tasksSettled);
        host = board;
        click(board.getWindow().getDecorView(), "详情");
        ClientAnalysisListAct list = open(ClientAnalysisListAct.class);
        // The list first holds both clients, so the filter has one to leave out.
        until(() -> texts(list).contains("己"));

        host = list;
        click(list.getWindow().getDecorView(), "选择客户");
        // peek for the filter screen, kept to match its result.
        Intent ask = shadowOf(list).peekNextStartedActivity();
        SelectClientConditionAct filter = open(SelectClientConditionAct.class);
        host = filter;
        Finger.tap(filter.findViewById(R.id.layout_select_flow_time)); // 流失客户
        // peek for the day list the 流失客户 row starts from the filter.
        Intent askDays = shadowOf(filter).peekNextStartedActivity();
        com.jalvonex.supercarstore.activity.rightslide.CommonSelectStateListAct days = open(com.jalvonex.supercarstore.activity.rightslide.CommonSelectStateListAct.class);
        // The row is picked by its text, then confirmed.
        clickRow(days.getWindow().getDecorView(), "30天内到店");
        Finger.tap(days.findViewById(R.id.confirm_button));
        // The days are handed back by hand to the filter, which stays open.
        shadowOf(filter).receiveResult(askDays, shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());
        click(filter.getWindow().getDecorView(), "筛选确定");
        // The filter's own result is handed back by hand to the list.
        shadowOf(list).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> SignedInStore.tasksSettled() && texts(list).contains("戊") && !texts(list).contains("己"));
        // The client who came shows as a whole text, and the one who never came is gone.
        assertTrue(texts(list), texts(list).contains("|戊|") && !texts(list).contains("己"));
    }
    /** 是否绑定微信 picked as 否 under 选择客户 leaves off the board's client list the clients bound to the store's WeChat. */
    @Test
    public void theBoardsClientListFilteredToThoseNotBoundToWeChatLeavesOutTheBound() throws Exception {
        // a customer who followed the store's WeChat and bound his phone there (from outside the app)
        store.server.backend.fromOutside(store.user.curCompany.companyId, "client", "clientId",
                JSON.parseObject("{\"clientName\":\"庚\",\"clientPhone\":\"13000000029\",\"isBindWechatOpenId\":true}"));
        // A client stored with his car, not bound to WeChat.
        addCar("粤A20010", "辛", "13000000030");
        ClientManagerAct board = Robolectric.buildActivity(ClientManagerAct.class).setup().get();
        waitFor(SignedInStore::tasksSettled);
        host = board;
        click(board.getWindow().getDecorView(), "详情");
        ClientAnalysisListAct list = open(ClientAnalysisListAct.class);
        // The list first holds both clients.
        until(() -> texts(list).contains("庚") && texts(list).contains("辛"));

        host = list;
        click(list.getWindow().getDecorView(), "选择客户");
        // peek for the filter screen, kept to match its result.
        Intent ask = shadowOf(list).peekNextStartedActivity();
        SelectClientConditionAct filter = open(SelectClientConditionAct.class);
        // 否 for 是否绑定微信 is the radio_button_wechat_no button.
        Finger.tap(filter.findViewById(R.id.radio_button_wechat_no));
        click(filter.getWindow().getDecorView(), "筛选确定");
        // The filter's result is handed back by hand to the list.
        shadowOf(list).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> SignedInStore.tasksSettled() && !texts(list).contains("庚"));
        // The unbound client is kept and the bound one left out.
        assertTrue(texts(list), texts(list).contains("辛") && !texts(list).contains("庚"));
    }
}
