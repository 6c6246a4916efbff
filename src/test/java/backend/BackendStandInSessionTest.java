/*
 * Exercises a backend running inside the test through HTTP calls made with StandInClient: SMS-code
 * sign-in, sessions carried by the client's sid, role-based rights, staff, roles, departments and
 * store groups, and feature purchase state. Each test gets its own BackendServer from start, and
 * stop shuts it down. Tests sign in first, because later calls send the sid and an unknown or
 * ended one gets code 403. ok is used for calls expected to succeed, and its result is read as the
 * reply's data. post returns the whole envelope, whose success and code are checked.
 * server.backend is read directly for the last SMS code sent and to mark features bought.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static backend.StandInClient.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The stand-in's sign-in, sessions, rights and purchase state, over HTTP. */
public class BackendStandInSessionTest {
    /**
     * Replaced before every test; its backend field is how tests read sent codes and stored
     * records and mark features bought without going through HTTP.
     */
    private BackendServer server;
    private StandInClient app;

    @Before
    public void start() throws Exception {
        // Started anew before each test, so every test runs against its own server instance.
        server = BackendServer.start(0);
        app = new StandInClient(server);
    }

    @After
    public void stop() {
        // JUnit 4 runs this after a failing test too, so a failed assertion still shuts the server
        // down.
        server.stop();
    }

    @Test
    public void trialSignInOpensAStoreAndASession() throws Exception {
        JSONObject operator = (JSONObject) app.ok("/smsCode/operator", null);
        assertEquals("1", operator.getString("operator"));
        app.ok("/sms/fetchSmsCodeV6_4_1", obj("phone", "13900000001"));
        // A wrong code must come back as an envelope with success false rather than an error, so
        // post is used here, not ok.
        JSONObject wrong = app.post("/smsCode/verify", obj("phone", "13900000001", "code", "x"));
        assertFalse(wrong.getBooleanValue("success"));
        // The real code is read from the backend, so the test never needs an actual SMS to arrive.
        app.ok("/smsCode/verify", obj("phone", "13900000001", "code", server.backend.lastSmsCode("13900000001")));
        JSONObject log = (JSONObject) app.ok("/trial/queryTrialLog", null);
        // A null companyName is what sends the trial login below down the path that takes a store
        // name and a real name.
        assertNull("a new phone has no trial record, so the app asks for names", log.getString("companyName"));

        // Signing in with a store name on a verified phone creates that store, and the reply
        // carries a session header.
        JSONObject user = (JSONObject) app.ok("/trial/loginV5_2_0", obj("companyName", "好车店", "realName", "王"));
        assertNotNull(app.lastSidHeader);
        JSONArray companies = user.getJSONArray("companyInfoList");
        assertEquals(1, companies.size());
        assertEquals("好车店", companies.getJSONObject(0).getString("companyName"));

        // The first session is kept so it can be put back after the switch and shown to be dead.
        String before = app.sid;
        JSONObject switched = (JSONObject) app.ok("/user/switchCompany",
                obj("companyId", companies.getJSONObject(0).getString("companyId")));
        assertNotNull("the switch answers with a new session", app.lastSidHeader);
        assertEquals("好车店", switched.getJSONObject("curCompany").getString("companyName"));
        // With the pre-switch sid restored, a 403 shows that switchCompany replaced the old
        // session rather than adding a second one.
        app.sid = before;
        assertEquals("the replaced session is gone", "403", app.post("/client/query", obj()).getString("code"));
    }

    @Test
    public void unknownOrEndedSessionGets403() throws Exception {
        // A sid the server never issued must be refused with 403, not treated as anonymous.
        app.sid = "nobody";
        JSONObject env = app.post("/car/listV4_0_0", obj());
        assertFalse(env.getBooleanValue("success"));
        assertEquals("403", env.getString("code"));

        app.sid = null;
        app.signIn("13900000002", "A店");
        assertTrue(app.post("/car/listV4_0_0", obj()).getBooleanValue("success"));
        // After logout the very same sid that worked one call earlier gets 403.
        app.ok("/user/logout", null);
        assertEquals("403", app.post("/car/listV4_0_0", obj()).getString("code"));
    }

    @Test
    public void passwordSignInIsRefusedSoTheAppsFailurePathRuns() throws Exception {
        JSONObject env = app.post("/user/loginMd5", obj("phone", "13900000003", "password", "x"));
        assertFalse(env.getBooleanValue("success"));
        // No session header may be issued on the refused path.
        assertNull(app.lastSidHeader);
    }

    @Test
    public void ownerHoldsAllRightsAndStaffOnlyTheirRoles() throws Exception {
        JSONObject owner = app.signIn("13900000004", "B店");
        JSONArray acl = ((JSONObject) app.ok("/user/queryAuthMark", null)).getJSONArray("acl");
        // The owner's list is checked only for two of its codes, the values "0" and "443",
        // standing for the full set.
        assertTrue(acl.contains("0") && acl.contains("443"));

        app.ok("/accountUser/add", obj("phone", "13900000005", "realName", "技师"));
        // The role grants codes 3 and 4, which the staff member's rights must equal exactly
        // further down.
        app.ok("/role/saveOrUpdate", obj("roleName", "前台", "codes", JSONArray.parseArray("[\"3\",\"4\"]")));
        // Only one role exists in this store, so the first entry of the list is that role.
        String roleId = ((JSONArray) app.ok("/role/list", null)).getJSONObject(0).getString("roleId");
        // The staff member's userId is not returned by the add call, so it is found by phone among
        // the users listRole offers for the role.
        JSONObject staff = (JSONObject) ((JSONArray) app.ok("/role/listNUsers", obj("roleId", roleId))).stream()
                .filter(o -> "13900000005".equals(((JSONObject) o).getString("phone"))).findFirst().get();
        app.ok("/role/addUser", obj("roleId", roleId, "userIds", new JSONArray().fluentAdd(staff.getString("userId"))));

        // A second client keeps its own sid, so the owner's and the staff member's sessions run
        // side by side.
        StandInClient other = new StandInClient(server);
        other.ok("/sms/fetchSmsCodeV6_4_1", obj("phone", "13900000005"));
        other.ok("/smsCode/verify", obj("phone", "13900000005", "code", server.backend.lastSmsCode("13900000005")));
        // The store name passed here is ignored for an invited phone: the reply lists the owner's
        // store alone, not a new one.
        JSONObject user = (JSONObject) other.ok("/trial/loginV5_2_0", obj("companyName", "x", "realName", "技师"));
        assertEquals("the staff member signs into the owner's store", 1, user.getJSONArray("companyInfoList").size());
        // Rights are read for the current store, so the staff member first switches into the
        // owner's store.
        other.ok("/user/switchCompany", obj("companyId", owner.getString("companyId")));
        JSONArray staffAcl = ((JSONObject) other.ok("/user/queryAuthMark", null)).getJSONArray("acl");
        assertEquals(JSONArray.parseArray("[\"3\",\"4\"]"), staffAcl);

        // Invalidating the account leaves the staff member's session usable, since ok still
        // succeeds, but it then lists zero stores.
        app.ok("/user/invalidV6_4_0", obj("accountUserId", staff.getString("userId")));
        assertEquals(0, ((JSONArray) other.ok("/user/listUserCompany", obj())).size());
    }

    /** A role, department or job is shared with the stores it names (or the store that made it): it counts them, and they come picked when it is edited, as a store group's stores do. */
    @Test
    public void aSharedRoleOrDepartmentCountsItsStoresAndTheyOrAGroupsStoresComePickedOnEdit() throws Exception {
        JSONObject owner = app.signIn("13900000021", "D店");
        // The role names the owner's store explicitly, while the department names none.
        app.ok("/role/saveOrUpdate", obj("roleName", "前台", "codes", "3", "companyIds", owner.getString("companyId")));
        app.ok("/department/saveOrUpdate", obj("name", "机修部"));
        JSONObject role = ((JSONArray) app.ok("/role/listV6_4_0", obj())).getJSONObject(0);
        JSONObject department = ((JSONArray) app.ok("/department/list", obj())).getJSONObject(0);
        // Both count 1: the role through the store it names, the department through the store that
        // made it.
        assertEquals("1 1", role.getString("shareCompanyNum") + " " + department.getString("shareCompanyNum"));
        assertTrue(((JSONArray) app.ok("/role/listShareCompany", obj("id", role.getString("roleId")))).getJSONObject(0).getBooleanValue("selected"));
        assertTrue(((JSONArray) app.ok("/department/listShareCompany", obj("id", department.getString("id")))).getJSONObject(0).getBooleanValue("selected"));
        // Without an id, the call lists stores for a new role, so nothing comes picked.
        assertFalse(((JSONArray) app.ok("/role/listShareCompany", obj())).getJSONObject(0).getBooleanValue("selected"));
        app.ok("/companyGroup/saveOrUpdate", obj("name", "华东", "companyIds", new JSONArray().fluentAdd(owner.getString("companyId"))));
        String group = ((JSONArray) app.ok("/companyGroup/list", obj())).getJSONObject(0).getString("id");
        assertTrue(((JSONArray) app.ok("/companyGroup/listOptionalCompany", obj("id", group))).getJSONObject(0).getBooleanValue("selected"));
    }

    /** The owner's add flow: an account made by phone alone, then saved by the owner with a name and roles. */
    @Test
    public void anEmployeeTheOwnerAddsIsKnownByTheNameAndRolesTheStoreGivesHim() throws Exception {
        JSONObject owner = app.signIn("13900000031", "E店");
        app.ok("/user/joinCompanyV6_4_0", obj("phone", "13900000032", "password", "123456"));
        app.ok("/role/saveOrUpdate", obj("roleName", "前台", "codes", "3"));
        String roleId = ((JSONArray) app.ok("/role/list", null)).getJSONObject(0).getString("roleId");
        // Role id 9999 names no role, so the detail below must drop it and keep only the real one.
        JSONObject store = obj("companyId", owner.getString("companyId"), "roleIds", JSONArray.parseArray("[\"" + roleId + "\",\"9999\"]"));
        app.ok("/accountUser/add", obj("phone", "13900000032", "realName", "钱七", "chainUserInfos", new JSONArray().fluentAdd(store)));
        // Saving the add form settles the join request that joinCompanyV6_4_0 left, so none waits
        // for approval.
        assertEquals("no request of his waits", 0, ((JSONArray) app.ok("/user/queryApprovalListV2_2_0", obj("state", "0"))).size());
        String userId = ((JSONObject) app.ok("/user/checkPhoneRegisterV6_4_0", obj("phone", "13900000032"))).getString("accountUserId");

        JSONObject held = ((JSONObject) app.ok("/accountUser/queryDetail", obj("accountUserId", userId))).getJSONArray("chainUserInfos").getJSONObject(0);
        // Only the existing role's id survives, and roleNames carries just its name.
        assertEquals("the roles he holds, each named (a deleted one no longer)", "[\"" + roleId + "\"]", held.getJSONArray("roleIds").toJSONString());
        assertEquals("前台", held.getString("roleNames"));
        // The account that was added by phone alone can then be made the store's creating owner,
        // and the detail shows the name the store gave him.
        app.ok("/company/changeCreateOwner", obj("accountUserId", userId));
        assertEquals("钱七", ((JSONObject) app.ok("/company/queryDetail", null)).getJSONObject("createOwner").getString("realName"));
    }

    /** 我的好友's search: the friends whose name or phone holds the key typed, all for no key. */
    @Test
    public void chatFriendsAreListedByTheKeyTyped() throws Exception {
        app.signIn("13900000061", "H店");
        app.ok("/accountUser/add", obj("phone", "13900000062", "realName", "王师傅"));
        app.ok("/accountUser/add", obj("phone", "13900000063", "realName", "李师傅"));
        // Every listed IM account is added as a friend, so the search below has both new staff
        // members to match.
        for (Object account : (JSONArray) app.ok("/neteasyim/listIMAccounts", obj())) {
            app.ok("/neteasyim/addIMFriends", obj("friendNetEasyAccountId", ((JSONObject) account).getString("netEasyAccountId")));
        }
        JSONObject found = ((JSONArray) app.ok("/neteasyim/listIMFriends", obj("key", "李"))).getJSONObject(0);
        // The key matches one friend by name, so num is 1 and the single account returned is that
        // one.
        assertEquals("1 李师傅", found.getString("num") + " " + found.getJSONArray("userImAccount").getJSONObject(0).getString("name"));
        // An empty key filters nothing, so both friends are counted.
        assertEquals("2", ((JSONArray) app.ok("/neteasyim/listIMFriends", obj("key", ""))).getJSONObject(0).getString("num"));
    }

    @Test
    public void aStoresSalesTargetHoldsForTheMonthItWasSetFor() throws Exception {
        JSONObject owner = app.signIn("13900000061", "T店");
        // The target is set for one month only, given as that month's first moment.
        app.ok("/chainControl/setSaleTarget", obj("saleTargets", new JSONArray().fluentAdd(obj("companyId", owner.getString("companyId"),
                "saleTarget", "200", "saleTargetDate", "2026-11-01 00:00:00"))));
        // Listing from the same month returns the target as stored.
        assertEquals("200", ((JSONArray) app.ok("/chainControl/list", obj("startTime", "2026-11-01 00:00:00"))).getJSONObject(0).getString("saleTarget"));
        // The month before has no target, so the field is null rather than carried over.
        assertNull(((JSONArray) app.ok("/chainControl/list", obj("startTime", "2026-10-01 00:00:00"))).getJSONObject(0).getString("saleTarget"));
    }

    /** An employee's store groups are named on his detail; one deleted since drops out. */
    @Test
    public void anEmployeesStoreGroupsAreNamedOnHisDetail() throws Exception {
        app.signIn("13900000051", "G店");
        app.ok("/companyGroup/saveOrUpdate", obj("name", "华东"));
        app.ok("/companyGroup/saveOrUpdate", obj("name", "华南"));
        JSONArray groups = (JSONArray) app.ok("/companyGroup/list", obj());
        // The employee is put in both groups, and then the first group is deleted.
        app.ok("/accountUser/add", obj("phone", "13900000052", "realName", "孙七", "companyGroupIds", new JSONArray()
                .fluentAdd(groups.getJSONObject(0).getString("id")).fluentAdd(groups.getJSONObject(1).getString("id"))));
        app.ok("/companyGroup/deleteCompanyGroup", obj("id", groups.getJSONObject(0).getString("id")));
        String userId = ((JSONObject) app.ok("/user/checkPhoneRegisterV6_4_0", obj("phone", "13900000052"))).getString("accountUserId");
        JSONObject staff = (JSONObject) app.ok("/accountUser/queryDetail", obj("accountUserId", userId));
        // Only the surviving group is named, and its id is the only one left, so the expected text
        // is its name followed by 1.
        assertEquals(groups.getJSONObject(1).getString("name") + " 1", staff.getString("companyGroupNames") + " " + staff.getJSONArray("companyGroupIds").size());
    }

    /** 新增员工 of a phone whose account was made but whose add form was left unsaved: the app opens the add form again. */
    @Test
    public void anAccountWhoseAddFormWasLeftUnsavedIsStaffOnlyOnceTheFormIsSaved() throws Exception {
        app.signIn("13900000041", "F店");
        app.ok("/user/joinCompanyV6_4_0", obj("phone", "13900000042", "password", "123456"));
        JSONObject check = (JSONObject) app.ok("/user/checkPhoneRegisterV6_4_0", obj("phone", "13900000042"));
        // The phone already has an account from joinCompanyV6_4_0.
        assertTrue(check.getBooleanValue("exist"));
        // No accountUserId means he is not staff of this store yet, which is why the app reopens
        // the add form.
        assertNull("not of this store yet, so not 已加入", check.getString("accountUserId"));
        app.ok("/accountUser/add", obj("phone", "13900000042", "realName", "孙八"));
        // Saving the form gives him an accountUserId in this store, and he appears in the employee
        // rows.
        assertNotNull(((JSONObject) app.ok("/user/checkPhoneRegisterV6_4_0", obj("phone", "13900000042"))).getString("accountUserId"));
        assertTrue(((JSONObject) app.ok("/user/listChainEmployee", obj())).getJSONArray("rows").toJSONString().contains("孙八"));
        assertEquals("his 待审核 request is done", 0, ((JSONArray) app.ok("/user/queryApprovalListV2_2_0", obj("state", "0"))).size());
    }

    @Test
    public void registrationNeedsAVerifiedPhoneAndKeepsThePassword() throws Exception {
        JSONObject form = obj("phone", "13900000008", "companyName", "新店", "realName", "周", "password", "p1");
        // An unverified phone is refused with an SMS error code before any account is made.
        assertEquals("SMS.ESM00003", app.post("/user/registerV8_16_0", form).getString("code"));
        app.ok("/sms/fetchSmsCodeV6_4_1", obj("phone", "13900000008"));
        // codeType 0 is the verification that lets registerV8_16_0 go through with the same form.
        app.ok("/smsCode/verify", obj("phone", "13900000008", "code", server.backend.lastSmsCode("13900000008"), "codeType", "0"));
        JSONObject user = (JSONObject) app.ok("/user/registerV8_16_0", form);
        assertEquals("新店", user.getJSONObject("curCompany").getString("companyName"));
        // Registering the same form again is refused with a user error, since the phone now has an
        // account.
        assertEquals("USER.ESM00003", app.post("/user/registerV8_16_0", form).getString("code"));

        JSONObject wrongOld = app.post("/user/changePwd", obj("password", "nope", "newPwd", "p2", "confirmPwd", "p2"));
        assertEquals("USER.ESM00005", wrongOld.getString("code"));
        app.ok("/user/changePwd", obj("password", "p1", "newPwd", "p2", "confirmPwd", "p2"));
        // The password is now p2 and confirmPwd is missing, so p1 followed by p3 fails with the
        // same code as a wrong old password.
        assertEquals("USER.ESM00005", app.post("/user/changePwd", obj("password", "p1", "newPwd", "p3")).getString("code"));
    }

    @Test
    public void featuresStayUnboughtUntilATestMarksOne() throws Exception {
        JSONObject user = app.signIn("13900000006", "C店");
        // bought reports success false for a feature the store lacks, so post is used to read the
        // envelope.
        assertFalse(app.post("/feature/bought", obj("featurePackage", "BOOKING")).getBooleanValue("success"));
        JSONArray features = ((JSONObject) app.ok("/feature/queryAllFeatureUsingStateV4_2_0", null)).getJSONArray("featureList");
        for (Object f : features) {
            assertEquals("NOT_BOUGHT", ((JSONObject) f).getString("usingState"));
        }
        // Only this direct backend call changes purchase state; nothing done over HTTP here does.
        server.backend.markFeatureBought(user.getString("companyId"), "BOOKING");
        JSONObject booking = (JSONObject) app.ok("/feature/queryFeatureUsingState", obj("feature", "BOOKING"));
        assertEquals("BOUGHT", booking.getString("usingState"));
        JSONArray apart = ((JSONObject) app.ok("/feature/queryCurrentFeaturePackageIntroduction", null)).getJSONArray("purchasedFeatures");
        assertEquals("BOOKING BOUGHT", apart.getJSONObject(0).getString("feature") + " " + apart.getJSONObject(0).getString("usingState"));
        // The introduction lists only bought features, so there is exactly the one entry.
        assertEquals(1, apart.size());
        JSONArray vip = (JSONArray) app.ok("/vipFeature/queryDetail", null);
        assertEquals(1, vip.size());
        // The VIP detail names the feature by its display text and carries the same expiry that
        // queryFeatureUsingState reported.
        assertEquals("预约 " + booking.getString("expiredTime"), vip.getJSONObject(0).getJSONObject("vipFeatureOption").getString("desc")
                + " " + vip.getJSONObject(0).getString("expirationTime"));
    }

    /** The VIP table's first column is the store as it stands: it ticks what the store bought, beside the packages' columns. */
    @Test
    public void theVipTablesStoreColumnTicksWhatTheStoreBoughtAndListsOnlyFeaturesOnSale() throws Exception {
        JSONObject user = app.signIn("13900000026", "F店");
        server.backend.markFeatureBought(user.getString("companyId"), "BOOKING");
        // INVENTORY is bought too, so its absence from the table shows that rows come only from
        // features on sale.
        server.backend.markFeatureBought(user.getString("companyId"), "INVENTORY"); // in no package on sale
        StringBuilder table = new StringBuilder();
        for (Object row : (JSONArray) app.ok("/vipFeature/table", null)) {
            // The first packageInfo column is the store itself, and its selected flag is the tick.
            JSONObject store = ((JSONObject) row).getJSONArray("packageInfo").getJSONObject(0);
            table.append(((JSONObject) row).getString("vipFeature")).append(store.getBooleanValue("selected") ? "+ " : "- ");
        }
        // The rows come in this fixed order, and only BOOKING is ticked.
        assertEquals("BOOKING+ REMINDING- RESCUE- PERFORMANCE- DISPATCH_BILL- ", table.toString());
    }

    @Test
    public void aBoughtEditionIsTheEditionOnSaleForTheTimeBought() throws Exception {
        JSONObject user = app.signIn("13900000016", "E店");
        server.backend.markFeatureBought(user.getString("companyId"), "VERSION");
        JSONObject edition = (JSONObject) app.ok("/feature/queryCurrentFeaturePackageIntroduction", null);
        // The first package on sale is the edition expected for a store that bought VERSION.
        JSONObject sold = edition.getJSONArray("featurePackages").getJSONObject(0);
        JSONObject version = edition.getJSONObject("versionInfo");
        assertEquals(sold.getString("name") + " " + sold.getString("featurePackage"), version.getString("versionName") + " " + version.getString("versionInfoType"));
        // The expiry comes from the stored boughtFeature record, which is read straight from the
        // backend.
        assertEquals(server.backend.kind(user.getString("companyId"), "boughtFeature").get("VERSION").getString("expiredTime"), version.getString("expiredTime"));
    }

    @Test
    public void workbenchHomeFollowsTheStoresChoice() throws Exception {
        app.signIn("13900000007", "D店");
        JSONArray home = (JSONArray) app.ok("/workBench/queryHomePageFunction", null);
        // Before any setting is saved, the home page has default functions whose routes point into
        // the app's activity package.
        assertTrue(home.getJSONObject(0).getString("routingClass").startsWith("com.jalvonex.supercarstore.activity."));
        // Two function codes are saved, and the home page must then hold exactly those two.
        app.ok("/workBench/updateFunctionSetting", obj("functions", JSONArray.parseArray("[\"14\",\"45\"]")));
        home = (JSONArray) app.ok("/workBench/queryHomePageFunction", null);
        assertEquals(2, home.size());
        // Function 14 comes first, so the home page keeps the order the codes were given in.
        assertEquals("com.jalvonex.supercarstore.activity.BookingManagerAct", home.getJSONObject(0).getString("routingClass"));
    }
}
