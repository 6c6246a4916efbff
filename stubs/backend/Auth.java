package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the stand-in for the app's backend server (stubs/backend): sign-in and sessions (SMS
 * codes, the trial log-in, registration, company switch, log-out, passwords), the users of a
 * store and their rights (roles), the features a store bought, and the workbench catalogue.
 * The SMS gateway is a stand-in: it prints the code instead of sending it. /user/loginMd5 posts
 * a body sealed for the backend's private key, which the project doesn't hold: it is refused.
 */
final class Auth {
    /** Every rights code the app checks lies below this. */
    static final int ACL_CODES = 444;
    private static final Random RANDOM = new Random();

    private Auth() {
    }

    static void register(final Backend b) {
        b.handlers.put("/smsCode/operator", c -> {
            JSONObject o = new JSONObject();
            o.put("operator", "1");
            o.put("templeteId", "");
            return o;
        });
        b.handlers.put("/sms/fetchSmsCodeV6_4_1", c -> {
            String phone = need(c, "phone");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            b.smsCodes.put(phone, code);
            System.out.println("backend stand-in: SMS code for " + phone + " is " + code);
            c.msg = "验证码已发送";
            return null;
        });
        b.handlers.put("/smsCode/verify", c -> {
            String phone = need(c, "phone");
            String code = Backend.first(c.req, "code", "smsCode");
            if (code == null || !code.equals(b.smsCodes.get(phone))) {
                throw new Backend.Fail("SMS.ESM00002", "验证码错误");
            }
            b.smsCodes.remove(phone);
            // the phone passed: kept in this session, or in a new one before any sign-in
            Backend.Session s = c.session != null ? c.session : newSession(c, null, null);
            s.phone = phone;
            return null;
        });
        b.handlers.put("/trial/queryTrialLog", c -> {
            JSONObject log = trialLog(c, false);
            return log == null ? new JSONObject() : log;
        });
        b.handlers.put("/trial/loginV5_2_0", c -> {
            JSONObject log = trialLog(c, true);
            Backend.merge(log, c.req);
            if (log.getString("companyName") == null || log.getString("realName") == null) {
                throw new Backend.Fail("TRIAL.ESM00001", "请填写店铺名称和姓名");
            }
            JSONObject user = userByPhone(b, c.session.phone);
            if (user == null) {
                user = newUser(b, c.session.phone, log.getString("realName"), null);
                JSONObject company = newCompany(c, user, log.getString("companyName"), null);
                company.put("isTrial", true);
            }
            return signIn(c, user);
        });
        b.handlers.put("/user/loginMd5", c -> {
            throw new Backend.Fail("USER.ESM00010", "此本机后台无法验证密码登录，请使用体验登录");
        });
        b.handlers.put("/user/queryRegisteredCompany", c -> {
            String phone = c.session != null && c.session.phone != null ? c.session.phone : c.headers.get("X-Raid");
            JSONObject user = userByPhone(b, phone);
            JSONObject o = new JSONObject();
            o.put("exist", user != null);
            o.put("registeredCompanies", user == null ? new JSONArray() : companiesOf(b, user));
            return o;
        });
        b.handlers.put("/user/checkPhoneRegisterV6_4_0", c -> {
            JSONObject user = userByPhone(b, need(c, "phone"));
            JSONObject o = new JSONObject();
            o.put("exist", user != null);
            // his id only if he is staff of this store: an account whose add form was left unsaved opens the form again
            o.put("accountUserId", user == null || c.session == null || !c.kind("employee").containsKey(user.getString("userId")) ? null : user.getString("userId"));
            return o;
        });
        b.handlers.put("/user/registerV8_16_0", c -> {
            String phone = need(c, "phone");
            verified(c, phone);
            if (userByPhone(b, phone) != null) {
                throw new Backend.Fail("USER.ESM00003", "该手机号已注册");
            }
            JSONObject user = newUser(b, phone, c.str("realName"), c.str("password"));
            JSONObject company = newCompany(c, user, need(c, "companyName"), c.req);
            c.session.userId = user.getString("userId");
            c.session.companyId = company.getString("companyId");
            return signIn(c, user);
        });
        b.handlers.put("/user/registerNewCompanyV8_16_0", c -> {
            JSONObject user = c.session == null ? null : c.session.userId != null ? b.users.get(c.session.userId)
                    : userByPhone(b, c.session.phone);
            if (user == null) {
                throw new Backend.Fail("403", "请先验证手机号");
            }
            // signed in to the store just registered, as the app takes it for the current one
            JSONObject company = newCompany(c, user, need(c, "companyName"), c.req);
            return signIn(c, user, company.getString("companyId"));
        });
        b.handlers.put("/user/switchCompany", c -> {
            JSONObject user = b.users.get(c.session.userId);
            String companyId = need(c, "companyId");
            if (user == null || !user.getJSONArray("companyIds").contains(companyId)) {
                throw new Backend.Fail("USER.ESM00004", "你不属于该店铺");
            }
            Backend.Session s = newSession(c, user.getString("userId"), companyId);
            s.phone = user.getString("phone");
            b.sessions.remove(c.headers.get("sid"));
            return userInfo(c, user, companyId);
        });
        b.handlers.put("/user/logout", c -> {
            b.sessions.remove(c.session.sid);
            return null;
        });
        b.handlers.put("/user/listUserCompany", c -> companiesOf(b, user(c)));
        b.handlers.put("/company/listCompanyV7_2_1", c -> b.list(c, companiesOf(b, user(c)), c.req));
        b.handlers.put("/chainControl/list", c -> {
            JSONArray out = new JSONArray();
            for (Object o : companiesOf(b, user(c))) {
                JSONObject company = (JSONObject) o;
                JSONObject row = new JSONObject();
                row.put("companyId", company.getString("companyId"));
                row.put("companyName", company.getString("companyName"));
                row.put("saleTotal", Backend.money(Ledger.paidTotal(b, company.getString("companyId"), c.str("startTime"), c.str("endTime"))));
                JSONObject target = b.kind(company.getString("companyId"), "saleTarget").get(targetMonth(c.str("startTime")));
                // a store with no target has none (the board shows it unset), not a target of 0
                row.put("saleTarget", target == null ? null : target.getString("saleTarget"));
                out.add(row);
            }
            // 排序: by what each store took, low to high (ASC) or high to low (DESC)
            if (c.str("orderBySaleTotal") != null) {
                out.sort((x, y) -> ("DESC".equals(c.str("orderBySaleTotal")) ? -1 : 1)
                        * Backend.num(((JSONObject) x).get("saleTotal")).compareTo(Backend.num(((JSONObject) y).get("saleTotal"))));
            }
            return out;
        });
        b.handlers.put("/chainControl/setSaleTarget", c -> {
            // the target screen sends one target a store
            if (c.req.getJSONArray("saleTargets") != null) {
                for (Object t : c.req.getJSONArray("saleTargets")) {
                    JSONObject target = (JSONObject) t;
                    b.kind(target.getString("companyId"), "saleTarget").put(targetMonth(target.getString("saleTargetDate")), Backend.copy(target, "saleTarget", "saleTargetDate"));
                }
                return null;
            }
            String companyId = c.str("companyId") == null ? c.company() : c.str("companyId");
            b.kind(companyId, "saleTarget").put(targetMonth(c.str("saleTargetDate")), c.req.clone());
            return null;
        });
        b.handlers.put("/user/queryDetailV5_0_0", c -> {
            String userId = c.str("userId");
            if (userId == null || userId.equals(c.session.userId)) {
                return userInfo(c, user(c), c.company());
            }
            c.find("employee", userId);
            return userInfo(c, b.users.get(userId), c.company());
        });
        b.handlers.put("/v2_0_12/user/editBasicInfo", c -> {
            JSONObject user = user(c);
            for (String k : new String[]{"realName", "nickName", "headicon", "gender", "birthDay", "qq", "description", "post"}) {
                if (c.req.get(k) != null) {
                    user.put(k, c.req.get(k));
                }
            }
            return userInfo(c, user, c.company());
        });
        b.handlers.put("/user/changePwd", c -> {
            JSONObject user = user(c);
            String old = user.getString("password");
            if (old != null && !old.equals(c.str("password"))) {
                throw new Backend.Fail("USER.ESM00005", "原密码错误");
            }
            setPassword(c, user);
            return null;
        });
        b.handlers.put("/user/restorePwdV4_2_0", c -> {
            String phone = need(c, "phone");
            verified(c, phone);
            JSONObject user = userByPhone(b, phone);
            if (user == null) {
                throw new Backend.Fail("USER.ESM00006", "该手机号未注册");
            }
            setPassword(c, user);
            return null;
        });
        b.handlers.put("/user/queryAuthMark", c -> authMark(c, c.session.userId));
        b.handlers.put("/company/queryDetail", c -> company(b, c.str("companyId") == null ? c.company() : c.str("companyId")));
        b.handlers.put("/user/editCompanyV6_3_0", c -> {
            JSONObject company = company(b, c.str("companyId") == null ? c.company() : c.str("companyId"));
            JSONObject changes = c.req.clone();
            changes.remove("companyId");
            changes.remove("createOwner");
            Backend.merge(company, changes);
            if (changes.getJSONArray("companyLabelTypes") != null) { // the main business picked, named as the screen reads it
                JSONArray labels = new JSONArray();
                for (Object label : b.seed.forPath("/user/listCompanyLabel")) {
                    if (changes.getJSONArray("companyLabelTypes").contains(((JSONObject) label).getString("value"))) {
                        labels.add(label);
                    }
                }
                company.put("companyLabelTypesOption", labels);
            }
            return company;
        });
        // the store's owner handed to one of its employees
        b.handlers.put("/company/changeCreateOwner", c -> {
            JSONObject company = company(b, c.str("companyId") == null ? c.company() : c.str("companyId"));
            String userId = need(c, "accountUserId");
            if (!b.kind(company.getString("companyId"), "employee").containsKey(userId)) {
                throw new Backend.Fail("USER.ESM00011", "该员工不在本店");
            }
            JSONObject owner = b.users.get(userId);
            for (String k : new String[]{"userId", "realName", "phone", "headicon"}) {
                company.getJSONObject("createOwner").put(k, owner.get(k));
            }
            // the name the store knows him by: his employee record's (an account made by phone has none)
            company.getJSONObject("createOwner").put("realName", b.kind(company.getString("companyId"), "employee").get(userId).getString("realName"));
            return null;
        });
        // departments, jobs and store groups: a tree by parentId; a parent is a top-level entry
        for (final String[] kind : new String[][]{{"/department/listParentDepartment", "department"},
                {"/job/listParentJob", "job"}, {"/companyGroup/listParentGroup", "companyGroup"}}) {
            b.handlers.put(kind[0], c -> {
                List<Object> parents = new ArrayList<Object>();
                for (JSONObject o : c.kind(kind[1]).values()) {
                    String parent = o.getString("parentId");
                    if ((parent == null || parent.isEmpty() || "0".equals(parent)) && !o.getString("id").equals(c.str("id"))) {
                        parents.add(o);
                    }
                }
                return parents;
            });
        }
        // the lists show each top-level entry with its children inside
        for (final String[] kind : new String[][]{{"/department/list", "department", "subDepartment"},
                {"/job/listV6_4_0", "job", "subJobs"}, {"/companyGroup/list", "companyGroup", "subGroups"}}) {
            b.handlers.put(kind[0], c -> {
                List<Object> tops = new ArrayList<Object>();
                for (JSONObject o : c.kind(kind[1]).values()) {
                    String parent = o.getString("parentId");
                    if (parent == null || parent.isEmpty() || "0".equals(parent)) {
                        JSONObject top = o.clone();
                        JSONArray children = new JSONArray();
                        for (JSONObject child : c.kind(kind[1]).values()) {
                            if (o.getString("id").equals(child.getString("parentId"))) {
                                children.add(child);
                            }
                        }
                        top.put(kind[2], children);
                        tops.add(top);
                    }
                }
                return b.list(c, tops, new JSONObject());
            });
        }
        // the store group picker takes its parents as a tree: a parent with groups inside opens (and is picked) on a tap
        b.handlers.put("/companyGroup/listParentGroup", b.handlers.get("/companyGroup/list"));
        // staff of the store: an employee is a user (found or made by phone) who belongs to it;
        // userState "0" is at work, "1" disabled, as the app's employee state filter has them
        b.handlers.put("/accountUser/add", c -> {
            String phone = need(c, "phone");
            JSONObject user = userByPhone(b, phone);
            if (user == null) {
                user = newUser(b, phone, c.str("realName"), null);
            }
            if (c.kind("employee").containsKey(user.getString("userId"))) {
                throw new Backend.Fail("USER.ESM00007", "该员工已在本店");
            }
            join(c, user, c.company(), named(c, c.req));
            // the owner added him himself: the request that his account's making left (/user/joinCompanyV6_4_0) is done
            c.kind("approval").remove(user.getString("userId"));
            return null;
        });
        // an employee with the names of the roles, jobs and departments that each of his stores gives
        // him, as the edit form reads them beside their ids (a deleted one is no longer held)
        // (and stored with them: the names follow the ids saved with him)
        b.handlers.put("/accountUser/queryDetail", c -> {
            JSONObject staff = JSON.parseObject(JSON.toJSONString(b.generic(c)));
            // his picture is kept on his user, where his profile saves it
            JSONObject user = b.users.get(staff.getString("userId"));
            if (user != null && staff.get("headicon") == null) {
                staff.put("headicon", user.get("headicon"));
            }
            return named(c, staff);
        });
        b.handlers.put("/accountUser/edit", c -> {
            named(c, c.req);
            // the form sends the state's word (在职, its userStateOption's text): kept as its code, as the list and detail ask
            for (Map.Entry<String, Object> e : b.seed.data.getJSONObject("options").getJSONObject("userStateOption").entrySet()) {
                if (e.getValue().equals(c.req.getString("userState"))) {
                    c.req.put("userState", e.getKey());
                }
            }
            return b.generic(c);
        });
        // a request to join the store (the account made by phone and password), pending (state "0")
        // until /user/approvalRegV2_2_0 approves it (state 1: the user becomes an employee) or turns it down (2)
        b.handlers.put("/user/joinCompanyV6_4_0", c -> {
            if (c.session == null || c.company() == null) {
                throw new Backend.Fail("403", "登录已失效，请重新登录");
            }
            String phone = need(c, "phone");
            JSONObject user = userByPhone(b, phone);
            if (user == null) {
                user = newUser(b, phone, c.str("realName"), c.str("password"));
            }
            JSONObject request = new JSONObject();
            request.put("pendingApprovalUserId", user.getString("userId"));
            request.put("realName", user.getString("realName"));
            request.put("phone", phone);
            request.put("requestTime", Backend.now());
            request.put("state", "0");
            c.kind("approval").put(user.getString("userId"), request);
            return null;
        });
        b.handlers.put("/user/approvalRegV2_2_0", c -> {
            JSONObject request = c.find("approval", c.str("pendingApprovalUserId"));
            JSONObject user = b.users.get(request.getString("pendingApprovalUserId"));
            request.put("state", need(c, "state"));
            request.put("approvalTime", Backend.now());
            request.put("approvalUserRealName", b.users.get(c.session.userId).getString("realName"));
            if ("1".equals(c.str("state"))) {
                join(c, user, c.company(), null);
            }
            return userInfo(c, user, c.company());
        });
        // the store's invite to staff: its code is the store's id, the text names the store and the code
        b.handlers.put("/user/generateInviteLink", c -> {
            String name = company(b, c.company()).getString("companyName");
            JSONObject invite = new JSONObject();
            invite.put("title", name + "邀请你加入");
            invite.put("content", name + "邀请你加入门店，邀请码：" + c.company() + "，下载APP后输入邀请码申请加入");
            invite.put("url", "http://" + c.headers.get("host") + "/invite?code=" + c.company());
            return invite;
        });
        b.handlers.put("/role/saveOrUpdate", c -> {
            // the app sends the ticked codes as one comma-joined string; a role keeps them as a list
            if (c.req.get("codes") instanceof String) {
                JSONArray codes = new JSONArray();
                for (String code : c.req.getString("codes").split(",")) {
                    if (!code.isEmpty()) {
                        codes.add(code);
                    }
                }
                c.req.put("codes", codes);
            }
            JSONObject role = b.save(c, "role", c.req);
            role.put("name", role.getString("roleName"));
            shared(c, role);
            return null;
        });
        for (final String kind : new String[]{"department", "job"}) {
            b.handlers.put("/" + kind + "/saveOrUpdate", c -> {
                shared(c, b.save(c, kind, c.req));
                return null;
            });
        }
        // the rights tree, each code ticked that the role asked about (id) holds
        b.handlers.put("/role/listAuthDefinition", c -> {
            JSONArray tree = b.seed.forPath(c.path);
            JSONObject role = c.str("id") == null ? null : c.kind("role").get(c.str("id"));
            tick(tree, role == null ? new JSONArray() : role.getJSONArray("codes"));
            return tree;
        });
        b.handlers.put("/role/addUser", c -> roleUsers(c, true));
        b.handlers.put("/role/removeUser", c -> roleUsers(c, false));
        b.handlers.put("/role/listUsers", c -> roleMembers(c, true));
        b.handlers.put("/role/listNUsers", c -> roleMembers(c, false));
        b.handlers.put("/user/invalidV6_4_0", c -> userState(c, "1"));
        b.handlers.put("/user/invalid", c -> userState(c, "1"));
        b.handlers.put("/user/activateV6_4_0", c -> userState(c, "0"));
        b.handlers.put("/user/activate", c -> userState(c, "0"));
        b.handlers.put("/user/resign", c -> {
            JSONObject staff = c.kind("employee").get(c.session.userId);
            if (staff != null) {
                staff.put("userState", "1");
            }
            return null;
        });
        // 连锁员工: the staff of the store that its filter picks (companyId), one of the user's; else of the current store
        b.handlers.put("/user/listChainEmployee", c -> {
            if (c.str("companyId") != null && !user(c).getJSONArray("companyIds").contains(c.str("companyId"))) {
                throw new Backend.Fail("USER.ESM00004", "你不属于该店铺");
            }
            return b.generic(c.at(c.str("companyId")));
        });
        b.handlers.put("/user/queryMyAllUnderLings", c -> b.list(c, c.kind("employee").values(), new JSONObject()));
        b.handlers.put("/dispatch/listTechnicians", c -> { // the staff in service: a deactivated one takes no work
            List<Object> out = b.list(c, c.kind("employee").values(), new JSONObject());
            out.removeIf(o -> "1".equals(((JSONObject) o).getString("userState")));
            return out;
        });
        // features and editions: unbought unless a test's own call marked them bought
        b.handlers.put("/feature/queryAllFeatureUsingStateV4_2_0", c -> {
            JSONObject o = new JSONObject();
            JSONArray list = new JSONArray();
            for (Object f : b.seed.list("features")) {
                list.add(feature(c, (JSONObject) f));
            }
            o.put("featureList", list);
            o.put("versionInfo", versionInfo(c));
            return o;
        });
        b.handlers.put("/feature/queryFeatureUsingState", c -> {
            for (Object f : b.seed.list("features")) {
                if (((JSONObject) f).getString("feature").equals(c.str("feature"))) {
                    return feature(c, (JSONObject) f);
                }
            }
            throw new Backend.Fail("FEATURE.ESM00001", "没有这个功能");
        });
        // the edition on sale and the store's own: one package of the seed's features, unbought
        // unless a test's own call marked the edition bought
        Backend.Handler edition = c -> {
            JSONObject pack = new JSONObject();
            pack.put("featurePackage", "VERSION");
            pack.put("name", "标准版");
            pack.put("usingState", versionInfo(c).getString("usingState"));
            JSONArray features = new JSONArray();
            JSONArray purchased = new JSONArray(); // the features the store bought apart from the edition
            for (Object f : b.seed.list("features")) {
                features.add(feature(c, (JSONObject) f));
                if (c.kind("boughtFeature").containsKey(((JSONObject) f).getString("feature"))) {
                    purchased.add(feature(c, (JSONObject) f));
                }
            }
            pack.put("features", features);
            pack.put("chargeTypesOption", JSONArray.parseArray("[{\"value\":\"0\",\"desc\":\"按单结算\"},{\"value\":\"1\",\"desc\":\"按年付费\"}]"));
            JSONObject o = new JSONObject();
            o.put("versionInfo", versionInfo(c));
            o.put("featurePackages", new JSONArray(java.util.Collections.<Object>singletonList(pack)));
            o.put("purchasedFeatures", purchased);
            return o;
        };
        b.handlers.put("/feature/queryFeaturePackageIntroduction", edition);
        b.handlers.put("/feature/queryCurrentFeaturePackageIntroduction", edition);
        b.handlers.put("/feature/bought", c -> {
            throw new Backend.Fail("FEATURE.ESM00002", "尚未收到付款，功能未开通");
        });
        // the value-added features that the store bought (only a test's own call marks one), each to its time
        b.handlers.put("/vipFeature/queryDetail", c -> {
            JSONArray out = new JSONArray();
            for (Object f : b.seed.list("features")) {
                JSONObject bought = c.kind("boughtFeature").get(((JSONObject) f).getString("feature"));
                if (bought != null) {
                    JSONObject d = new JSONObject();
                    d.put("vipFeature", bought.getString("feature"));
                    d.put("vipFeatureOption", new JSONObject().fluentPut("value", bought.getString("feature")).fluentPut("desc", ((JSONObject) f).getString("name")));
                    d.put("companyName", b.companies.get(c.company()).getString("companyName"));
                    d.put("expirationTime", bought.getString("expiredTime"));
                    out.add(d);
                }
            }
            return out;
        });
        // the VIP page's comparison: a row for each feature a package on sale holds; its first column is the
        // store as it stands (its edition, with what it bought), then one column a package, ticked where it holds it
        b.handlers.put("/vipFeature/table", c -> {
            JSONArray out = new JSONArray();
            for (Object f : b.seed.list("features")) {
                String feature = ((JSONObject) f).getString("feature");
                boolean sold = false;
                JSONArray columns = new JSONArray();
                columns.add(new JSONObject().fluentPut("packageName", versionInfo(c).getString("versionName")).fluentPut("selected", bought(b, c.company(), feature)));
                for (Object p : b.seed.forPath("/vipFeaturePackage/list")) {
                    JSONObject pack = (JSONObject) p;
                    boolean holds = pack.getJSONArray("featureCodes").contains(feature);
                    sold |= holds;
                    columns.add(Backend.copy(pack, "packageId", "packageName").fluentPut("selected", holds));
                }
                if (sold) {
                    out.add(new JSONObject().fluentPut("vipFeature", feature).fluentPut("packageInfo", columns)
                            .fluentPut("vipFeatureOption", new JSONObject().fluentPut("value", feature).fluentPut("desc", ((JSONObject) f).getString("name"))));
                }
            }
            return out;
        });
        // picture storage: uploads go to this server's own address, with local credentials
        b.handlers.put("/ossService/getAssetConf", c -> {
            JSONObject o = new JSONObject();
            o.put("endpoint", "http://" + c.headers.get("host"));
            o.put("bucket", "scs-pic");
            return o;
        });
        b.handlers.put("/ossService/getSts", c -> {
            JSONObject o = new JSONObject();
            o.put("accessKeyId", "local");
            o.put("accessKeySecret", "local");
            o.put("securityToken", "local");
            o.put("expiration", "2099-01-01T00:00:00Z");
            o.put("companyId", c.company());
            o.put("userId", c.session.userId);
            return o;
        });
        b.handlers.put("/ossService/getSourcePictureUrl", c -> {
            JSONArray urls = new JSONArray();
            JSONArray keys = c.req.getJSONArray("pictureUrls");
            String bucket = c.str("bucket") == null ? "scs-pic" : c.str("bucket");
            for (Object key : keys == null ? new JSONArray() : keys) {
                String k = String.valueOf(key);
                urls.add(k.startsWith("http") ? k : "http://" + c.headers.get("host") + "/" + bucket + "/" + k);
            }
            return urls;
        });
        // chat accounts: one per user, named after the user (the chat service itself is a stand-in)
        b.handlers.put("/neteasyim/getIMAccount", c -> imAccount(b, user(c)));
        b.handlers.put("/neteasyim/queryAccountDetail", c -> {
            String id = need(c, "netEasyAccountId");
            return imAccount(b, b.users.get(id.replace("im", "")));
        });
        b.handlers.put("/neteasyim/listIMAccounts", c -> {
            List<Object> out = new ArrayList<Object>();
            for (JSONObject staff : c.kind("employee").values()) {
                // the accounts one may add as friends: not one's own
                if (!staff.getString("userId").equals(c.session.userId)) {
                    out.add(imAccount(b, b.users.get(staff.getString("userId"))));
                }
            }
            return b.list(c, out, c.req);
        });
        b.handlers.put("/neteasyim/addIMFriends", c -> {
            // the two accounts become friends of each other (the contact screen sends the viewed one first)
            String friend = need(c, "friendNetEasyAccountId");
            String account = c.str("netEasyAccountId") != null ? c.str("netEasyAccountId") : "im" + c.session.userId;
            if (imAccount(b, b.users.get(friend.replace("im", ""))) == null || imAccount(b, b.users.get(account.replace("im", ""))) == null) {
                throw new Backend.Fail("IM.ESM00001", "没有这个账号");
            }
            for (String[] pair : new String[][]{{account.replace("im", ""), friend}, {friend.replace("im", ""), account}}) {
                b.kind("", "imFriend").put(pair[0] + ">" + pair[1], c.req.clone());
            }
            return null;
        });
        b.handlers.put("/neteasyim/listIMFriends", c -> {
            JSONArray friends = new JSONArray();
            for (String link : b.kind("", "imFriend").keySet()) {
                if (link.startsWith(c.session.userId + ">")) {
                    JSONObject account = imAccount(b, b.users.get(link.substring(link.indexOf('>') + 3)));
                    friends.add(Backend.copy(account, "netEasyAccountId", "name", "headicon", "phone"));
                }
            }
            List<Object> found = b.list(null, friends, c.req); // the key typed in the search: friends whose name or phone holds it
            JSONObject group = new JSONObject();
            group.put("num", String.valueOf(found.size()));
            group.put("friendTypeOption", b.seed.option("friendTypeOption", "0"));
            group.put("userImAccount", found);
            JSONArray out = new JSONArray();
            out.add(group);
            return out;
        });
        // what the app sends for readers outside it (the operator's feedback inbox, the web console
        // that shows a QR code to sign in, the push service): kept with the user and store it came from
        b.handlers.put("/statistic/feedback", c -> b.create(c, "feedback", c.req.fluentPut("userId", c.session.userId)));
        b.handlers.put("/user/scanLogin", c -> {
            JSONObject scan = Backend.copy(c.req, "uuid", "type").fluentPut("userId", c.session.userId).fluentPut("companyId", c.company());
            b.kind("", "scanLogin").put(need(c, "uuid"), scan.fluentPut("dateCreated", Backend.now()));
            return null;
        });
        b.handlers.put("/user/registerRegId", c -> {
            b.kind("", "pushRegId").put(c.session.userId, Backend.copy(c.req, "regId").fluentPut("companyId", c.company()));
            return null;
        });
        // the workbench: the seed catalogue, with the store's own choice of home functions
        b.handlers.put("/workBench/queryAllSelectMarkFunction", c -> {
            List<String> chosen = homeIds(c);
            JSONArray groups = b.seed.list("functions");
            for (Object g : groups) {
                for (Object f : ((JSONObject) g).getJSONArray("function")) {
                    ((JSONObject) f).put("hasSelected", chosen.contains(((JSONObject) f).getString("functionId")));
                }
            }
            return groups;
        });
        b.handlers.put("/workBench/queryHomePageFunction", c -> homeFunctions(c));
        b.handlers.put("/workBench/updateFunctionSetting", c -> {
            JSONObject setting = new JSONObject();
            JSONArray functions = c.req.getJSONArray("functions") == null ? new JSONArray() : c.req.getJSONArray("functions");
            // 更多 ("45") is left out of the grid the app edits: it stays at the end, where the seed holds it
            functions.remove("45");
            functions.add("45");
            setting.put("functions", functions);
            c.kind("function").put("home", setting);
            return homeFunctions(c);
        });
    }

    /** The month (yyyy-MM) a store's sales target is kept under: that of its date, or of the period asked for. */
    static String targetMonth(String date) {
        return date == null || date.length() < 7 ? Backend.now().substring(0, 7) : date.substring(0, 7);
    }

    // ---- sessions and users ----------------------------------------------------------------

    /** A role, department or job is shared with the stores its companyIds name, or else with the store that made it. */
    static void shared(Backend.Ctx c, JSONObject o) {
        if (o.getString("companyIds") == null || o.getString("companyIds").isEmpty()) {
            o.put("companyIds", c.company());
        }
        o.put("shareCompanyNum", String.valueOf(o.getString("companyIds").split(",").length));
        // shared with all: with every store that its form offers (the user's)
        boolean all = true;
        for (Object store : companiesOf(c.b, user(c))) {
            all &= java.util.Arrays.asList(o.getString("companyIds").split(",")).contains(((JSONObject) store).getString("companyId"));
        }
        o.put("isShareAll", all);
    }

    static String need(Backend.Ctx c, String key) {
        String v = c.str(key);
        if (v == null || v.trim().isEmpty()) {
            throw new Backend.Fail("ESM00002", "缺少" + key);
        }
        return v.trim();
    }

    static Backend.Session newSession(Backend.Ctx c, String userId, String companyId) {
        Backend.Session s = new Backend.Session();
        s.sid = UUID.randomUUID().toString().replace("-", "");
        s.userId = userId;
        s.companyId = companyId;
        c.b.sessions.put(s.sid, s);
        c.newSid = s.sid;
        c.session = s;
        return s;
    }

    /** The phone must have passed /smsCode/verify in this session. */
    static void verified(Backend.Ctx c, String phone) {
        if (c.session == null || !phone.equals(c.session.phone)) {
            throw new Backend.Fail("SMS.ESM00003", "请先验证手机号");
        }
    }

    private static JSONObject trialLog(Backend.Ctx c, boolean create) {
        if (c.session == null || c.session.phone == null) {
            throw new Backend.Fail("403", "请先验证手机号");
        }
        Map<String, JSONObject> logs = c.b.kind("", "trialLog");
        JSONObject log = logs.get(c.session.phone);
        if (log == null && create) {
            log = new JSONObject();
            logs.put(c.session.phone, log);
        }
        return log;
    }

    static JSONObject userByPhone(Backend b, String phone) {
        for (JSONObject u : b.users.values()) {
            if (u.getString("phone").equals(phone)) {
                return u;
            }
        }
        return null;
    }

    static JSONObject user(Backend.Ctx c) {
        JSONObject u = c.session.userId == null ? null : c.b.users.get(c.session.userId);
        if (u == null) {
            throw new Backend.Fail("403", "登录已失效，请重新登录");
        }
        return u;
    }

    static JSONObject newUser(Backend b, String phone, String realName, String password) {
        JSONObject u = new JSONObject();
        u.put("userId", b.newId());
        u.put("phone", phone);
        u.put("realName", realName);
        u.put("nickName", realName);
        u.put("password", password);
        u.put("companyIds", new JSONArray());
        b.users.put(u.getString("userId"), u);
        return u;
    }

    static JSONObject newCompany(Backend.Ctx c, JSONObject owner, String name, JSONObject fields) {
        JSONObject company = fields == null ? new JSONObject() : fields.clone();
        company.remove("phone");
        company.remove("password");
        company.put("companyId", c.b.newId());
        company.put("companyName", name);
        JSONObject createOwner = new JSONObject();
        for (String k : new String[]{"userId", "realName", "phone", "headicon"}) {
            createOwner.put(k, owner.get(k));
        }
        company.put("createOwner", createOwner);
        company.put("isChainCompany", false);
        company.put("isCentralCompany", false);
        company.put("dateCreated", Backend.now());
        Calendar trialEnd = Calendar.getInstance();
        trialEnd.add(Calendar.DAY_OF_MONTH, 15);
        company.put("trialExpiredTime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(trialEnd.getTime()));
        c.b.companies.put(company.getString("companyId"), company);
        join(c, owner, company.getString("companyId"), null);
        // the job grades a store starts with: the top one that every grade the store adds sits under
        for (Object o : c.b.seed.list("jobs")) {
            JSONObject job = ((JSONObject) o).fluentPut("id", c.b.newId()).fluentPut("dateCreated", Backend.now());
            c.b.kind(company.getString("companyId"), "job").put(job.getString("id"), job.fluentPut("jobId", job.getString("id")));
        }
        return company;
    }

    static void join(Backend.Ctx c, JSONObject user, String companyId, JSONObject fields) {
        JSONObject staff = fields == null ? new JSONObject() : fields.clone();
        staff.put("userId", user.getString("userId"));
        staff.put("accountUserId", user.getString("userId"));
        staff.put("phone", user.getString("phone"));
        if (staff.getString("realName") == null) {
            staff.put("realName", user.getString("realName"));
        }
        staff.put("userState", "0");
        staff.put("dateCreated", Backend.now());
        c.b.kind(companyId, "employee").put(user.getString("userId"), staff);
        if (!user.getJSONArray("companyIds").contains(companyId)) {
            user.getJSONArray("companyIds").add(companyId);
        }
    }

    static JSONObject company(Backend b, String companyId) {
        JSONObject company = b.companies.get(companyId);
        if (company == null) {
            throw new Backend.Fail("ESM00001", "店铺不存在");
        }
        return company;
    }

    static JSONArray companiesOf(Backend b, JSONObject user) {
        JSONArray out = new JSONArray();
        for (Object id : user.getJSONArray("companyIds")) {
            JSONObject staff = b.kind((String) id, "employee").get(user.getString("userId"));
            if (staff != null && !"1".equals(staff.getString("userState"))) {
                out.add(b.companies.get(id));
            }
        }
        return out;
    }

    /** Answers a sign-in: the user with their stores, and a new session in the sid header. */
    static JSONObject signIn(Backend.Ctx c, JSONObject user) {
        JSONArray companies = companiesOf(c.b, user);
        return signIn(c, user, companies.isEmpty() ? null : ((JSONObject) companies.get(0)).getString("companyId"));
    }

    static JSONObject signIn(Backend.Ctx c, JSONObject user, String companyId) {
        Backend.Session s = newSession(c, user.getString("userId"), companyId);
        s.phone = user.getString("phone");
        return userInfo(c, user, companyId);
    }

    static JSONObject userInfo(Backend.Ctx c, JSONObject user, String companyId) {
        JSONObject info = user.clone();
        info.remove("password");
        info.remove("companyIds");
        info.put("companyInfoList", companiesOf(c.b, user));
        // his place in each of his stores, the roles, job grades and departments it gives him named, as his profile lists them
        JSONArray places = new JSONArray();
        for (Object s : info.getJSONArray("companyInfoList")) {
            JSONObject place = Backend.copy((JSONObject) s, "companyId", "companyName");
            for (String ids : new String[]{"roleIds", "jobIds", "departmentIds"}) {
                place.put(ids, held(c.b, place.getString("companyId"), user.getString("userId"), ids));
            }
            places.add(place);
        }
        info.put("chainUserInfos", named(c, new JSONObject().fluentPut("chainUserInfos", places)).getJSONArray("chainUserInfos"));
        if (companyId != null) {
            JSONObject company = c.b.companies.get(companyId);
            info.put("companyId", companyId);
            info.put("curCompany", company);
            info.put("companyInfo", company);
            info.put("authMark", authMark(c, user.getString("userId"), companyId));
            info.put("roles", rolesOf(c.b, companyId, user.getString("userId")));
            // the job grades the employee form gave him in the store, as the staff detail reads them
            JSONArray jobs = new JSONArray();
            for (Object id : held(c.b, companyId, user.getString("userId"), "jobIds")) {
                JSONObject job = c.b.kind(companyId, "job").get(String.valueOf(id));
                if (job != null) {
                    jobs.add(Backend.copy(job, "jobId", "name"));
                }
            }
            info.put("jobs", jobs);
            info.put("versionInfo", versionInfo(c.b, companyId));
            JSONObject staff = c.b.kind(companyId, "employee").get(user.getString("userId"));
            // the state as the staff screens read it: its text, and its code in the option
            JSONObject state = staff == null ? null : c.b.seed.option("userStateOption", staff.getString("userState"));
            info.put("userStatus", state == null ? null : state.getString("desc"));
            info.put("userStatusOption", state);
        }
        return info;
    }

    /** Each store row of an employee with the ids of its roles, jobs and departments still held, and their names. */
    private static JSONObject named(Backend.Ctx c, JSONObject staff) {
        // the store groups he is put in (companyGroupIds) still held, and their names
        if (staff.getJSONArray("companyGroupIds") != null) {
            JSONArray groups = new JSONArray();
            List<String> groupNames = new ArrayList<String>();
            for (Object id : staff.getJSONArray("companyGroupIds")) {
                JSONObject group = c.kind("companyGroup").get(String.valueOf(id));
                if (group != null) {
                    groups.add(id);
                    groupNames.add(group.getString("name"));
                }
            }
            staff.put("companyGroupIds", groups);
            staff.put("companyGroupNames", String.join(",", groupNames));
        }
        JSONArray rows = staff.getJSONArray("chainUserInfos");
        for (Object r : rows == null ? new JSONArray() : rows) {
            JSONObject row = (JSONObject) r;
            String store = row.getString("companyId") == null ? c.company() : row.getString("companyId");
            for (String[] kind : new String[][]{{"role", "roleName"}, {"job", "name"}, {"department", "name"}}) {
                JSONArray ids = new JSONArray();
                List<String> names = new ArrayList<String>();
                for (Object id : row.getJSONArray(kind[0] + "Ids") == null ? new JSONArray() : row.getJSONArray(kind[0] + "Ids")) {
                    JSONObject held = c.b.kind(store, kind[0]).get(String.valueOf(id));
                    if (held != null) {
                        ids.add(id);
                        names.add(held.getString(kind[1]));
                    }
                }
                row.put(kind[0] + "Ids", ids);
                row.put(kind[0] + "Names", String.join(",", names));
            }
        }
        return staff;
    }

    static List<JSONObject> rolesOf(Backend b, String companyId, String userId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray given = held(b, companyId, userId, "roleIds");
        for (JSONObject role : b.kind(companyId, "role").values()) {
            JSONArray users = role.getJSONArray("userIds");
            if (users != null && users.contains(userId) || given.contains(role.getString("roleId"))) {
                out.add(role);
            }
        }
        return out;
    }

    /** The ids (roleIds, jobIds, departmentIds) that the employee form saved with him for the store. */
    static JSONArray held(Backend b, String companyId, String userId, String ids) {
        JSONObject staff = b.kind(companyId, "employee").get(userId);
        JSONArray out = new JSONArray();
        for (Object r : staff == null || staff.getJSONArray("chainUserInfos") == null ? new JSONArray() : staff.getJSONArray("chainUserInfos")) {
            JSONObject row = (JSONObject) r;
            if ((row.getString("companyId") == null || companyId.equals(row.getString("companyId"))) && row.getJSONArray(ids) != null) {
                out.addAll(row.getJSONArray(ids));
            }
        }
        return out;
    }

    static JSONObject authMark(Backend.Ctx c, String userId) {
        return authMark(c, userId, c.company());
    }

    /** The rights of a user in a store: all for its owner, else the codes of the user's roles. */
    static JSONObject authMark(Backend.Ctx c, String userId, String companyId) {
        JSONObject company = company(c.b, companyId);
        boolean owner = userId.equals(company.getJSONObject("createOwner").getString("userId"));
        Set<String> acl = new LinkedHashSet<String>();
        if (owner) {
            for (int i = 0; i < ACL_CODES; i++) {
                acl.add(String.valueOf(i));
            }
        }
        JSONArray roleNames = new JSONArray();
        for (JSONObject role : rolesOf(c.b, companyId, userId)) {
            roleNames.add(role.getString("roleName"));
            JSONArray codes = role.getJSONArray("codes");
            if (codes != null) {
                for (Object code : codes) {
                    acl.add(String.valueOf(code));
                }
            }
        }
        JSONObject mark = new JSONObject();
        mark.put("type", owner ? 1 : 0);
        mark.put("userType", owner ? "1" : "0");
        mark.put("acl", new JSONArray(new ArrayList<Object>(acl)));
        mark.put("roles", String.join(",", roleNames.toJavaList(String.class)));
        return mark;
    }

    private static void setPassword(Backend.Ctx c, JSONObject user) {
        String pwd = need(c, "newPwd");
        String confirm = c.str("confirmPwd");
        if (confirm != null && !confirm.equals(pwd)) {
            throw new Backend.Fail("USER.ESM00008", "两次输入的密码不一致");
        }
        user.put("password", pwd);
    }

    private static Object roleUsers(Backend.Ctx c, boolean add) {
        JSONObject role = c.find("role", need(c, "roleId"));
        JSONArray users = role.getJSONArray("userIds");
        if (users == null) {
            users = new JSONArray();
            role.put("userIds", users);
        }
        JSONArray given = c.req.getJSONArray("userIds");
        for (Object u : given == null ? new JSONArray() : given) {
            users.remove(String.valueOf(u));
            if (add) {
                users.add(String.valueOf(u));
            }
        }
        return null;
    }

    private static void tick(JSONArray nodes, JSONArray codes) {
        for (Object n : nodes == null ? new JSONArray() : nodes) {
            JSONObject node = (JSONObject) n;
            node.put("selected", codes != null && codes.contains(node.getString("code")));
            tick(node.getJSONArray("children"), codes);
        }
    }

    private static Object roleMembers(Backend.Ctx c, boolean in) {
        JSONObject role = c.find("role", need(c, "roleId"));
        JSONArray users = role.getJSONArray("userIds");
        List<Object> out = new ArrayList<Object>();
        for (JSONObject staff : c.kind("employee").values()) {
            if ((users != null && users.contains(staff.getString("userId"))) == in) {
                out.add(staff);
            }
        }
        return out;
    }

    private static Object userState(Backend.Ctx c, String state) {
        String id = Backend.first(c.req, "accountUserId", "userId");
        JSONObject staff = c.find("employee", id);
        JSONObject company = company(c.b, c.company());
        if ("1".equals(state) && id.equals(company.getJSONObject("createOwner").getString("userId"))) {
            throw new Backend.Fail("USER.ESM00009", "不能停用店铺创建人");
        }
        staff.put("userState", state);
        return null;
    }

    static JSONObject imAccount(Backend b, JSONObject user) {
        if (user == null) {
            return null;
        }
        JSONObject a = new JSONObject();
        a.put("userId", user.getString("userId"));
        a.put("accountId", "im" + user.getString("userId"));
        a.put("netEasyAccountId", "im" + user.getString("userId"));
        a.put("netEasyToken", "local");
        a.put("name", user.getString("realName"));
        a.put("phone", user.getString("phone"));
        a.put("headicon", user.getString("headicon"));
        a.put("companyInfoList", companiesOf(b, user));
        return a;
    }

    // ---- features ------------------------------------------------------------------------

    static boolean bought(Backend b, String companyId, String feature) {
        return b.kind(companyId, "boughtFeature").containsKey(feature);
    }

    private static JSONObject feature(Backend.Ctx c, JSONObject seedFeature) {
        JSONObject f = seedFeature.clone();
        JSONObject bought = c.kind("boughtFeature").get(f.getString("feature"));
        f.put("usingState", bought != null ? "BOUGHT" : "NOT_BOUGHT");
        f.put("canUseAtPresent", bought != null);
        f.put("validForever", false);
        f.put("boughtTime", bought == null ? null : bought.getString("boughtTime"));
        f.put("expiredTime", bought == null ? null : bought.getString("expiredTime"));
        return f;
    }

    static JSONObject versionInfo(Backend.Ctx c) {
        return versionInfo(c.b, c.company());
    }

    static JSONObject versionInfo(Backend b, String companyId) {
        JSONObject company = b.companies.get(companyId);
        JSONObject v = new JSONObject();
        v.put("companyId", companyId);
        v.put("companyName", company == null ? null : company.getString("companyName"));
        JSONObject bought = b.kind(companyId, "boughtFeature").get("VERSION"); // a bought edition is the one on sale, for its time
        v.put("versionName", bought != null ? "标准版" : "试用版");
        v.put("versionInfoType", bought != null ? "VERSION" : null);
        v.put("usingState", bought != null ? "BOUGHT" : "NOT_BOUGHT");
        v.put("expiredTime", bought != null ? bought.getString("expiredTime") : company == null ? null : company.getString("trialExpiredTime"));
        v.put("validForever", false);
        return v;
    }

    // ---- workbench -----------------------------------------------------------------------

    private static List<String> homeIds(Backend.Ctx c) {
        JSONObject setting = c.kind("function").get("home");
        JSONArray ids = setting != null ? setting.getJSONArray("functions") : c.b.seed.data.getJSONArray("homeFunctions");
        return ids.toJavaList(String.class);
    }

    private static JSONArray homeFunctions(Backend.Ctx c) {
        JSONArray out = new JSONArray();
        for (String id : homeIds(c)) {
            for (Object g : c.b.seed.list("functions")) {
                for (Object f : ((JSONObject) g).getJSONArray("function")) {
                    if (id.equals(((JSONObject) f).getString("functionId"))) {
                        ((JSONObject) f).put("hasSelected", true);
                        out.add(f);
                    }
                }
            }
        }
        return out;
    }
}
