/*
 * Drives the account screens under Robolectric against a store that SignedInStore.start signs in
 * before each test and stops after it, so every test begins signed in with store.user and
 * store.server ready. Each test builds an activity, works it with Finger taps and typed text, then
 * follows the Intent it starts through nextStarted or DispatchJobsTest.follow and checks toasts,
 * views and what LocalStore keeps. Helpers from LoginTrialFlowTest, DispatchJobsTest and
 * MemberCardJobsTest open the verification popup, pick a place and poll until a condition holds.
 * Some tests also call the backend straight through ApiClient.post, to add a second store or to
 * read the user back.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.LoginTrialFlowTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.Company;
import com.jalvonex.supercarstore.model.SwitchCompanyRequest;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.net.ApiClient;
import permission.LocalStore;

/**
 * The account: log-out, a new or reset password, an extra store, switching stores, a profile
 * field, and a session the server no longer knows.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Set fresh by signIn before each test and stopped after it; its user holds the signed-in
     * account and current company the assertions compare against, and its server is handed to the
     * verification popups.
     */
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        // JUnit runs this after every test, failed or not, so one test's server and session do not
        // carry into the next.
        store.stop();
    }

    @Test
    public void logOutFromTheSettingsOpensLogin() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are tapped.
        SettingAct settings = Robolectric.buildActivity(SettingAct.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingAct.class)).setup().get();
        Finger.tap(settings.findViewById(R.id.btn_logout));
        // Log-out asks for confirmation first, so the latest dialog's confirm_yes must be tapped
        // before any screen starts.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        assertEquals(LoginAct.class.getName(), nextStarted(settings).getComponent().getClassName());
        // Log-out clears the stored user, so LocalStore.getUserInfo reads null afterwards.
        assertNull(LocalStore.getUserInfo());
    }

    @Test
    public void leavingTheStoreFromTheSettingsMenuSaysWhichStoreAndOpensLogin() throws Exception {
        SettingAct settings = Robolectric.buildActivity(SettingAct.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingAct.class)).setup().get();
        Finger.tap(settings.findViewById(R.id.layout_share));
        // The share layout opens a popup window rather than a dialog; the application's
        // Robolectric shadow returns the latest one, and its txt_leave item starts the leave step.
        Finger.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_leave));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        assertEquals(LoginAct.class.getName(), nextStarted(settings).getComponent().getClassName());
        // The toast names the store being left from the signed-in user's current company: a store
        // named 城东店 would give 已注销门店[城东店].
        assertEquals("已注销门店[" + store.user.curCompany.companyName + "]", ShadowToast.getTextOfLatestToast());
        assertNull(LocalStore.getUserInfo());
    }

    @Test
    public void changingThePasswordLogsOutToLogin() throws Exception {
        AccountSecurityAct security = Robolectric.buildActivity(AccountSecurityAct.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountSecurityAct.class)).setup().get();
        // This row opens the change-password dialog, which is then the latest dialog.
        Finger.tap(security.findViewById(R.id.lay_personal_setting_two));
        Dialog change = ShadowDialog.getLatestDialog();
        // Fields and typed values pair by index: the old password goes first, then the new one
        // twice so the confirmation matches.
        int[] fields = {R.id.edit_old_password, R.id.edit_new_password, R.id.edit_confirm_password};
        String[] typed = {"123456", "abc12345", "abc12345"};
        for (int i = 0; i < fields.length; i++) {
            // Each field is tapped before its text is set, as a user focuses a field before
            // typing.
            Finger.tap(change.findViewById(fields[i]));
            ((EditText) change.findViewById(fields[i])).setText(typed[i]);
        }
        Finger.tap(change.findViewById(R.id.confirmButton));
        // A successful change ends the session, so the next screen started is log-in and the
        // security screen is left behind.
        assertEquals(LoginAct.class.getName(), nextStarted(security).getComponent().getClassName());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForgottenPasswordIsResetForTheVerifiedPhone() throws Exception {
        // The controller is kept so the log-in screen can be paused, stopped and destroyed at the
        // end.
        ActivityController<LoginAct> screen = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct login = screen.get();
        // The shared helper gets the reset-password entry, the signed-in phone and the server, and
        // returns the popup view whose nextButton moves on.
        View popup = LoginTrialFlowTest.verifyPopup(login, R.id.tv_reset_password, SignedInStore.PHONE, store.server);
        Finger.tap(popup.findViewById(R.id.nextButton));
        Intent form = nextStarted(login);
        // The reset form learns which phone to reset only from the phone extra, so the verified
        // phone must reach it unchanged.
        assertEquals(SignedInStore.PHONE, form.getStringExtra("phone"));
        // The started Intent itself builds RestorePwdAct, so the form reads exactly the extras
        // log-in gave it.
        RestorePwdAct restore = Robolectric.buildActivity(RestorePwdAct.class, form).setup().get();
        ((ClearEditTextForSearch) restore.findViewById(R.id.et_newpwd)).setInputText("abc12345");
        ((ClearEditTextForSearch) restore.findViewById(R.id.et_confirmpwd)).setInputText("abc12345");
        Finger.tap(restore.findViewById(R.id.btn_ok));
        // The toast is checked only once waitFor has seen the reset screen finishing.
        LoginTrialFlowTest.waitFor(restore::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // Ends the log-in screen's lifecycle before stop tears the store down.
        screen.pause().stop().destroy();
    }

    @Test
    public void aKnownPhoneRegistersAnExtraStoreAndWorksInIt() throws Exception {
        ActivityController<LoginAct> screen = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct login = screen.get();
        // Verifying a phone that already has an account from register_text leads to the
        // extra-store form.
        Finger.tap(LoginTrialFlowTest.verifyPopup(login, R.id.register_text, SignedInStore.PHONE, store.server)
                .findViewById(R.id.nextButton));
        Intent form = nextStarted(login);
        // The form is RegisterCompanyAct, the screen for adding a store to an existing account.
        assertEquals(RegisterCompanyAct.class.getName(), form.getComponent().getClassName());
        RegisterCompanyAct register = Robolectric.buildActivity(RegisterCompanyAct.class, form).setup().get();
        ((EditText) register.findViewById(R.id.et_companyName)).setText("第二家车店");
        // The location is filled before register is tapped, alongside the store name set above.
        LoginTrialFlowTest.pickPlace(register);
        Finger.tap(register.findViewById(R.id.button_register));
        // Registering switches the session into the new store: it becomes the current company and
        // the list holds the first store plus this one, two in all.
        assertEquals(IndexAct.class.getName(), nextStarted(register).getComponent().getClassName());
        assertEquals("第二家车店", LocalStore.getUserInfo().curCompany.companyName);
        assertEquals(2, LocalStore.getUserInfo().companyInfoList.size());
        screen.pause().stop().destroy();
    }

    @Test
    public void aPlaceWithoutAnAddressStillFillsTheExtraStoresRegion() throws Exception {
        ActivityController<LoginAct> screen = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct login = screen.get();
        Finger.tap(LoginTrialFlowTest.verifyPopup(login, R.id.register_text, SignedInStore.PHONE, store.server)
                .findViewById(R.id.nextButton));
        RegisterCompanyAct register = Robolectric.buildActivity(RegisterCompanyAct.class, nextStarted(login)).setup().get();
        // Fine location is granted first so the ll_location tap goes on to start the picker.
        shadowOf(register.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Finger.tap(register.findViewById(R.id.ll_location));
        // The picker's Intent is kept so the result can be delivered back against it.
        Intent picker = shadowOf(register).getNextStartedActivity();
        PoiInfo place = new PoiInfo(); // a spot the map gives no street address
        place.province = "广东省";
        place.city = "广州市";
        place.area = "天河区";
        // The place goes back under the PoiInfo extra with RESULT_OK, as a finished pick would
        // return it.
        shadowOf(register).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("PoiInfo", place));
        // With no street address the region is still joined from province, city and area with
        // single spaces: 广东省, 广州市 and 天河区 give 广东省 广州市 天河区.
        assertEquals("广东省 广州市 天河区", ((TextView) register.findViewById(R.id.tv_region)).getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void aDoubleTapOnAnotherStoreSwitchesToIt() throws Exception {
        Company second = new Company();
        second.companyName = "第二家车店";
        second.address = "天河路1号";
        // The second store is added straight through the backend call, not through the screens, so
        // the switch list has it to show.
        ResponseResult<UserInfo> added = ApiClient.post(RuntimeEnvironment.getApplication(), "/user/registerNewCompanyV8_16_0",
                second, new TypeToken<ResponseResult<UserInfo>>() {
                }.getType());
        assertEquals(true, added.success);
        ActivityController<SwitchCompanyAct> screen = Robolectric.buildActivity(SwitchCompanyAct.class,
                new Intent(RuntimeEnvironment.getApplication(), SwitchCompanyAct.class)).setup();
        SwitchCompanyAct switcher = screen.get();
        ListView list = ((PullToRefreshListView) switcher.findViewById(R.id.list_view)).getRefreshableView();
        // The list fills only after its request answers, so waitFor polls until the adapter is set
        // and holds more than two entries.
        LoginTrialFlowTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // a device has been up longer than the double tap's 500 ms when the list shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View store = DispatchJobsTest.withText(list, R.id.tv_item_company_choose_switch, "第二家车店");
        // The two taps on the same row make the double tap that switches stores.
        Finger.tap(store);
        Finger.tap(store);
        LoginTrialFlowTest.waitFor(switcher::isFinishing);
        assertEquals("切换门店成功", ShadowToast.getTextOfLatestToast());
        // After the switch LocalStore holds the new store as the current company.
        assertEquals("第二家车店", LocalStore.getUserInfo().curCompany.companyName);
        screen.pause().stop().destroy();
    }

    @Test
    public void aRealNameEditedFromTheProfileShowsThereAndIsKept() throws Exception {
        PersonalSettingAct profile = Robolectric.buildActivity(PersonalSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openPersonalSetting)).setup().get();
        TextView realName = profile.findViewById(2131299345);
        // The profile fills after loading, so the test waits for the name 张三 before editing it.
        DispatchJobsTest.until(() -> "张三".equals(realName.getText().toString()));
        Finger.tap(profile.findViewById(2131297835));
        // peekNextStartedActivity leaves the Intent queued, so follow can still take it and build
        // ModifyInfoAct from it.
        Intent edit = shadowOf(profile).peekNextStartedActivity();
        ModifyInfoAct screen = DispatchJobsTest.follow(profile, ModifyInfoAct.class);
        ((EditText) screen.findViewById(R.id.et_input)).setText("张大三");
        Finger.tap(screen.findViewById(R.id.menuButton));
        LoginTrialFlowTest.waitFor(screen::isFinishing);
        // Robolectric does not carry a result between separately built activities, so the editor's
        // result code and Intent are handed to the profile by hand against the Intent that started
        // it.
        shadowOf(profile).receiveResult(edit, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        // Both the shown name and LocalStore's copy of the user change.
        assertEquals("张大三", realName.getText().toString());
        assertEquals("张大三", LocalStore.getUserInfo().realName);
    }

    @Test
    public void aGenderPickedOnTheProfileIsShownWhenItOpensAgain() throws Exception {
        PersonalSettingAct profile = Robolectric.buildActivity(PersonalSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openPersonalSetting)).setup().get();
        // The view is waited on until shown, since the profile fills after loading.
        DispatchJobsTest.until(() -> profile.findViewById(2131297423).isShown());
        Finger.tap(profile.findViewById(2131297423));
        Dialog picker = ShadowDialog.getLatestDialog();
        // laidOut gives the picker list's row at position 1 once laid out; choosing it and
        // confirming sets the gender to 女.
        Finger.tap(MemberCardJobsTest.laidOut(picker.findViewById(R.id.lv_content), 1).findViewById(R.id.rl_root));
        Finger.tap(picker.findViewById(R.id.tv_confirm));
        assertEquals("女", ((TextView) profile.findViewById(2131298748)).getText().toString());
        // The save is awaited so the second profile loads the kept value, not one from before the
        // save.
        DispatchJobsTest.until(SignedInStore::tasksSettled);

        // A fresh profile reads the gender back, proving it was kept and not only shown.
        PersonalSettingAct again = Robolectric.buildActivity(PersonalSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openPersonalSetting)).setup().get();
        TextView gender = again.findViewById(2131298748);
        DispatchJobsTest.until(() -> gender.isShown());
        assertEquals("女", gender.getText().toString());
    }

    @Test
    public void anEditedNicknameIsKeptByTheServer() throws Exception {
        // The editor is opened straight with modifyType 1 and the current text in initContent.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), ModifyInfoAct.class)
                .putExtra("modifyType", 1).putExtra("initContent", "张三");
        ModifyInfoAct screen = Robolectric.buildActivity(ModifyInfoAct.class, edit).setup().get();
        ((EditText) screen.findViewById(R.id.et_input)).setText("三哥");
        Finger.tap(screen.findViewById(R.id.menuButton));
        LoginTrialFlowTest.waitFor(screen::isFinishing);
        // The edited text comes back to the caller in the result's modifyContent extra.
        assertEquals("三哥", shadowOf(screen).getResultIntent().getStringExtra("modifyContent"));
        // Switching to the store already current answers with the user as the server keeps it, a
        // way to read the nickname back without changing stores.
        SwitchCompanyRequest same = new SwitchCompanyRequest();
        same.companyId = store.user.curCompany.companyId;
        ResponseResult<UserInfo> me = ApiClient.post(RuntimeEnvironment.getApplication(), "/user/switchCompany", same,
                new TypeToken<ResponseResult<UserInfo>>() {
                }.getType());
        assertEquals("三哥", me.resultObject.nickName);
    }

    @Test
    public void aReturningTrialUserSkipsTheFormAndAnyWithTwoStoresChoosesOne() throws Exception {
        ActivityController<LoginAct> screen = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct login = screen.get();
        Finger.tap(LoginTrialFlowTest.verifyPopup(login, R.id.trial_button, SignedInStore.PHONE, store.server)
                .findViewById(R.id.nextButton));
        // With one store the trial button leads straight to the workbench.
        assertEquals(IndexAct.class.getName(), nextStarted(login).getComponent().getClassName());

        Company second = new Company();
        second.companyName = "第二家车店";
        // The second store is added so the next trial log-in finds two.
        ResponseResult<UserInfo> added = ApiClient.post(RuntimeEnvironment.getApplication(), "/user/registerNewCompanyV8_16_0",
                second, new TypeToken<ResponseResult<UserInfo>>() {
                }.getType());
        // The first log-in screen is torn down and a new one built, so the second flow starts from
        // scratch.
        screen.pause().stop().destroy();
        screen = Robolectric.buildActivity(LoginAct.class).setup();
        login = screen.get();
        Finger.tap(LoginTrialFlowTest.verifyPopup(login, R.id.trial_button, SignedInStore.PHONE, store.server)
                .findViewById(R.id.nextButton));
        // With two stores log-in starts the store chooser instead of the workbench.
        Intent chooser = nextStarted(login);
        assertEquals(SwitchCompanyAct.class.getName(), chooser.getComponent().getClassName());
        Company chosen = added.resultObject.companyInfoList.get(1);
        // The chooser's result is delivered by hand, carrying the chosen company under the Company
        // extra.
        shadowOf(login).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("Company", chosen));
        assertEquals(IndexAct.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(chosen.companyName, LocalStore.getUserInfo().curCompany.companyName);
        screen.pause().stop().destroy();
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLeadsBackToLogin() throws Exception {
        // An unknown session id is stored before the workbench opens, so its requests carry it.
        LocalStore.setSid("ended-session");
        IndexAct home = Robolectric.buildActivity(IndexAct.class,
                new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup().get();
        // The check looks at the message and the confirm button, so any other dialog shown
        // meanwhile does not pass.
        DispatchJobsTest.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton) != null
                && "登录已失效，请重新登录".contentEquals(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText()));
        Dialog relogin = ShadowDialog.getLatestDialog();
        Finger.tap(relogin.findViewById(R.id.confirmButton));
        assertEquals(LoginAct.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void aStoreWhoseTrialRanOutSaysSoOnTheWorkbenchAndOffersTheStoreSwitch() throws Exception {
        Company second = new Company();
        second.companyName = "第二家车店";
        ResponseResult<UserInfo> added = ApiClient.post(RuntimeEnvironment.getApplication(), "/user/registerNewCompanyV8_16_0",
                second, new TypeToken<ResponseResult<UserInfo>>() {
                }.getType());
        LocalStore.setUserInfo(added.resultObject); // as the app keeps it on registering the store
        // The backend ends the new store's trial, so opening the workbench in it meets the expiry
        // dialog.
        store.server.backend.endTrial(added.resultObject.curCompany.companyId);
        IndexAct home = Robolectric.buildActivity(IndexAct.class,
                new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup().get();
        DispatchJobsTest.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton) != null
                && "本门店的试用期或所购版本已到期，请续费后使用，或切换到其他门店".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText()));
        Dialog expired = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) expired.findViewById(R.id.title)).getText().toString());
        // In this dialog cancelButton is the one that leads to the store switch.
        Finger.tap(expired.findViewById(R.id.cancelButton));
        assertEquals(SwitchCompanyAct.class.getName(), nextStarted(home).getComponent().getClassName());
        expired.dismiss();
    }

    @Test
    public void theProfileNamesTheUsersStoreAndTheRoleItGivesHim() throws Exception {
        // A role named 店长 is saved with codes 3, then its id is read back as the first entry of
        // the role list.
        DispatchJobsTest.post("/role/saveOrUpdate", com.alibaba.fastjson.JSONObject.parseObject("{\"roleName\":\"店长\",\"codes\":\"3\"}"));
        String roleId = EmployeeRoleJobsTest.list("/role/listV6_4_0", new com.alibaba.fastjson.JSONObject()).getJSONObject(0).getString("roleId");
        // The user gets that role in the current store; the JSON nests the company id and role ids
        // under chainUserInfos.
        DispatchJobsTest.post("/accountUser/edit", com.alibaba.fastjson.JSONObject.parseObject("{\"accountUserId\":\"" + store.user.userId
                + "\",\"chainUserInfos\":[{\"companyId\":\"" + store.user.curCompany.companyId + "\",\"roleIds\":[\"" + roleId + "\"]}]}"));
        PersonalSettingAct profile = Robolectric.buildActivity(PersonalSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openPersonalSetting)).setup().get();
        // The chain-user rows appear only after the profile loads, so the test waits for the role
        // view to exist.
        DispatchJobsTest.until(() -> profile.findViewById(R.id.adapter_chain_user_info_tv_role) != null);
        TextView storeName = profile.findViewById(R.id.adapter_chain_user_info_tv_companyname);
        TextView role = profile.findViewById(R.id.adapter_chain_user_info_tv_role);
        assertEquals(store.user.curCompany.companyName, storeName.getText().toString());
        assertEquals("店长", role.getText().toString());
        assertEquals(true, role.isShown());
    }
}
