package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's own backend server, which can't be had (stubs/backend). Holds what the
 * app stores, per company, and answers every path of routes.tsv: a generic store for the
 * entity kinds (create, edit, delete, state change, list with filters, key search and paging,
 * detail), the family rules in Auth, Ledger, Stock and Boards where the backend computes from
 * stored data, and the seed data in seed.json. Transport and sessions are in BackendServer.
 */
public final class Backend {

    /** A failed answer: success false with this code and message. */
    static final class Fail extends RuntimeException {
        final String code;
        /** What the failed answer carries, where the app reads it (the car a plate already names). */
        Object result;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Ctx c);
    }

    static final class Route {
        String path, op, mode, kind;
        List<String> ids = new ArrayList<String>();
        Type type;
        String typeName;
    }

    /** A request in its session. */
    static final class Ctx {
        Backend b;
        String path;
        Route route;
        JSONObject req;
        Map<String, String> headers;
        Session session;
        String newSid;
        /** The answer's message, which screens show: what was done where it says more than "ok". */
        String msg = "ok";

        String str(String key) {
            Object v = req.get(key);
            return v == null ? null : String.valueOf(v);
        }

        String company() {
            return session.companyId;
        }

        Map<String, JSONObject> kind(String kind) {
            return b.kind(session.companyId, kind);
        }

        /** This request as asked of another of the user's stores, where it names one (companyId). */
        Ctx at(String companyId) {
            if (companyId == null || companyId.isEmpty() || companyId.equals(session.companyId)) {
                return this;
            }
            Ctx other = new Ctx();
            other.b = b;
            other.path = path;
            other.route = route;
            other.req = req;
            other.headers = headers;
            other.session = new Session();
            other.session.sid = session.sid;
            other.session.userId = session.userId;
            other.session.phone = session.phone;
            other.session.companyId = companyId;
            return other;
        }

        JSONObject find(String kind, String id) {
            JSONObject o = id == null ? null : kind(kind).get(id);
            if (o == null) {
                throw new Fail("ESM00001", "记录不存在");
            }
            return o;
        }
    }

    static final class Session {
        String sid, userId, companyId, phone;
    }

    static final String PUBLIC_PATHS = " /smsCode/operator /sms/fetchSmsCodeV6_4_1 /smsCode/verify /sms/validateSmsCode "
            + "/user/loginMd5 /user/registerV8_16_0 /user/registerNewCompanyV8_16_0 /user/queryRegisteredCompany "
            + "/user/restorePwdV4_2_0 /user/checkPhoneRegisterV6_4_0 /version/checkV3_0_0 /trial/queryTrialLog "
            + "/trial/loginV5_2_0 /area/getArea /user/joinCompanyV6_4_0 /user/registerNewCompanyV8_16_0 ";
    /** What a store whose trial or edition ran out still reaches: sign-in/out, user info, the store switch, and buying. */
    static final String PAST_EXPIRY_PATHS = " /user/switchCompany /user/logout /user/queryDetailV5_0_0 /user/listUserCompany "
            + "/company/listCompanyV7_2_1 /feature/queryAllFeatureUsingStateV4_2_0 /feature/queryFeaturePackageIntroduction "
            + "/feature/queryCurrentFeaturePackageIntroduction /feature/bought /cloudStorage/charge /companyWallet/charge "
            + "/companyWallet/listIncomeAndExpenseDetail /onlinePaymentBill/notifyAndQueryDetail ";

    final Seed seed = new Seed();
    final Shape shape = new Shape(seed);
    final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    final Map<String, Handler> handlers = new HashMap<String, Handler>();
    /** Global: users by userId, companies by companyId, sessions by sid, SMS codes by phone. */
    final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    final Map<String, JSONObject> companies = new LinkedHashMap<String, JSONObject>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<String, String> smsCodes = new HashMap<String, String>();
    /** companyId -> kind -> id -> item, in the order stored. */
    private final Map<String, Map<String, Map<String, JSONObject>>> data =
            new HashMap<String, Map<String, Map<String, JSONObject>>>();
    private long nextId = 1000;

    public Backend() {
        for (String line : Seed.read("routes.tsv", "backend.routes").split("\n")) {
            String[] f = line.split("\t", -1);
            if (line.startsWith("#") || f.length < 6) {
                continue;
            }
            Route r = new Route();
            r.path = f[0];
            r.op = f[1];
            r.mode = f[2];
            r.kind = f[3];
            Matcher m = Pattern.compile("\\b([a-zA-Z]+Id|id)\\b").matcher(f[4]);
            while (m.find()) {
                r.ids.add(m.group(1));
            }
            r.typeName = f[5];
            r.type = Shape.parse(f[5]);
            if (!routes.containsKey(r.path)) {
                routes.put(r.path, r);
            }
        }
        Auth.register(this);
        Ledger.register(this);
        Stock.register(this);
        Boards.register(this);
        for (String path : seed.data.getJSONObject("lists").keySet()) {
            if (!handlers.containsKey(path)) {
                handlers.put(path, this::seeded);
            }
        }
    }

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    synchronized Map<String, JSONObject> kind(String companyId, String kind) {
        Map<String, Map<String, JSONObject>> company = data.get(companyId);
        if (company == null) {
            company = new HashMap<String, Map<String, JSONObject>>();
            data.put(companyId, company);
        }
        Map<String, JSONObject> items = company.get(kind);
        if (items == null) {
            items = new LinkedHashMap<String, JSONObject>();
            company.put(kind, items);
        }
        return items;
    }

    /** Answers one request: returns the envelope text, and a new session id in sidOut[0]. */
    public synchronized String handle(String path, String body, Map<String, String> headers, String[] sidOut) {
        path = normalise(path);
        Ctx c = new Ctx();
        c.b = this;
        c.path = path;
        c.headers = headers;
        c.route = routes.get(path);
        JSONObject env = new JSONObject(true);
        try {
            Object parsed;
            try {
                parsed = body == null || body.trim().isEmpty() ? null : JSON.parse(body.trim());
            } catch (RuntimeException notJson) {
                parsed = null;
            }
            c.req = parsed instanceof JSONObject ? (JSONObject) parsed : new JSONObject();
            // a day sent unpadded (2026-12-1 00:00:00) is read as the day it names, as a date parser reads it
            for (Map.Entry<String, Object> e : c.req.entrySet()) {
                if (e.getValue() instanceof String && ((String) e.getValue()).matches("\\d{4}-\\d{1,2}-\\d{1,2}( .*)?")) {
                    String[] d = ((String) e.getValue()).split("[- ]", 4);
                    e.setValue(String.format("%s-%02d-%02d", d[0], Integer.parseInt(d[1]), Integer.parseInt(d[2])) + (d.length > 3 ? " " + d[3] : ""));
                }
            }
            String sid = headers.get("sid");
            c.session = sid == null ? null : sessions.get(sid);
            boolean signedIn = c.session != null && c.session.userId != null;
            if (!signedIn && !PUBLIC_PATHS.contains(" " + path + " ")) {
                throw new Fail("403", "登录已失效，请重新登录");
            }
            // a bought edition's time (yyyy-MM-dd HH:mm:ss) or else the trial's last day (yyyy-MM-dd) has passed
            String end = signedIn && c.session.companyId != null ? Auth.versionInfo(this, c.session.companyId).getString("expiredTime") : null;
            if (end != null && end.compareTo(now().substring(0, Math.min(end.length(), 19))) < 0
                    && !(PUBLIC_PATHS + PAST_EXPIRY_PATHS).contains(" " + path + " ")) {
                throw new Fail("FEATURE.ESM00009", "本门店的试用期或所购版本已到期，请续费后使用，或切换到其他门店");
            }
            Handler h = handlers.get(path);
            Object result;
            if (h != null) {
                result = h.handle(c);
            } else if (c.route != null) {
                result = generic(c);
            } else {
                System.err.println("backend stand-in: unknown path " + path);
                result = null;
            }
            if (c.route != null && c.route.type != null) {
                result = answer(result, c.route.type);
            } else if (c.route != null && "void".equals(c.route.typeName)) {
                // the app reads no object from these (ResponseResult<Void>)
                result = null;
            }
            env.put("success", true);
            env.put("code", "0");
            env.put("msg", c.msg);
            env.put("resultObject", result);
        } catch (Fail f) {
            env.put("success", false);
            env.put("code", f.code);
            env.put("msg", f.getMessage());
            env.put("resultObject", f.result);
        } catch (RuntimeException e) {
            e.printStackTrace();
            env.put("success", false);
            env.put("code", "ESM99999");
            env.put("msg", "服务器处理失败: " + e);
        }
        if (sidOut != null) {
            sidOut[0] = c.newSid;
        }
        // the seed's pictures lie at this server's own address, as the app reached it
        return JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect).replace("http://{host}/", "http://" + headers.get("host") + "/");
    }

    static String normalise(String path) {
        path = path.trim().replaceAll("/+", "/");
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /** Wraps a list as a page where the type is a page model, then fills the model's shape. */
    Object answer(Object result, Type type) {
        if (result instanceof PageList) {
            result = ((PageList) result).page;
        }
        if (result instanceof List && !Shape.isList(type) && Shape.isPage(type)) {
            result = page((List<?>) result, null);
        }
        if (result == null && !Shape.isList(type) && !Shape.isPage(type)) {
            return null;
        }
        if (result == null) {
            result = Shape.isList(type) ? new JSONArray() : page(new JSONArray(), null);
        }
        // a copy: the shape's filled-in fields must not stick to what is stored
        return shape.fill(JSON.parse(JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect)), type);
    }

    static JSONObject page(List<?> rows, JSONObject req) {
        JSONObject page = new JSONObject();
        List<?> shown = rows;
        if (req != null) {
            int start = req.getIntValue("start");
            int max = req.containsKey("max") && req.getIntValue("max") > 0 ? req.getIntValue("max") : Integer.MAX_VALUE;
            start = Math.min(Math.max(start, 0), rows.size());
            shown = rows.subList(start, (int) Math.min((long) start + max, rows.size()));
        }
        page.put("rows", new JSONArray(new ArrayList<Object>(shown)));
        page.put("total", String.valueOf(rows.size()));
        return page;
    }

    // ---- the generic store --------------------------------------------------------------

    Object generic(Ctx c) {
        Route r = c.route;
        if (r.kind.isEmpty()) {
            return seeded(c);
        }
        String op = r.op;
        if ("C".equals(r.mode) && !"list".equals(op)) {
            return seeded(c);
        }
        if ("create".equals(op)) {
            return create(c, r.kind, c.req);
        }
        if ("update".equals(op) || "upsert".equals(op)) {
            return save(c, r.kind, c.req);
        }
        if ("delete".equals(op)) {
            String id = idOf(c, c.req);
            if (c.kind(r.kind).remove(id) == null) {
                throw new Fail("ESM00001", "记录不存在");
            }
            return null;
        }
        if ("detail".equals(op)) {
            String id = idOf(c, c.req);
            JSONObject o = id == null ? null : c.kind(r.kind).get(id);
            boolean ownKey = !r.ids.isEmpty() && r.ids.get(0).toLowerCase().startsWith(r.kind.toLowerCase());
            if (o == null && id != null && !isSingleton(r) && ownKey) {
                throw new Fail("ESM00001", "记录不存在");
            }
            if (o == null && !isSingleton(r)) {
                // looked up by other fields (a car's detection, a goods' brands): the latest match
                List<Object> found = list(null, c.kind(r.kind).values(), c.req);
                o = found.isEmpty() ? null : (JSONObject) found.get(0);
            }
            return o != null ? o : Shape.isModel(r.type) ? new JSONObject() : null;
        }
        if ("list".equals(op)) {
            return list(c, c.kind(r.kind).values(), c.req);
        }
        if ("action".equals(op)) {
            String id = idOf(c, c.req);
            JSONObject o = id == null ? null : c.kind(r.kind).get(id);
            if (o != null) {
                merge(o, c.req);
                return o;
            }
            return null;
        }
        return seeded(c);
    }

    /** A path with no stored kind: its seed list when the seed has one, else an empty answer. */
    Object seeded(Ctx c) {
        JSONArray a = seed.forPath(c.path);
        if (a != null) {
            Collections.reverse(a); // list() answers newest first; a seed list keeps its order
            return "list".equals(c.route.op) || Shape.isList(c.route.type) ? list(c, a, c.req) : a.get(0);
        }
        return Shape.isModel(c.route.type) ? new JSONObject() : null;
    }

    static boolean isSingleton(Route r) {
        return r.ids.isEmpty();
    }

    String idOf(Ctx c, JSONObject req) {
        if (isSingleton(c.route)) {
            return "singleton";
        }
        for (String f : c.route.ids) {
            String v = req.getString(f);
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        String v = req.getString("id");
        return v == null || v.isEmpty() ? null : v;
    }

    JSONObject create(Ctx c, String kind, JSONObject req) {
        JSONObject item = req.clone();
        String idField = c.route != null && kind.equals(c.route.kind) && !c.route.ids.isEmpty() ? c.route.ids.get(0) : kind + "Id";
        String given = c.route != null && "upsert".equals(c.route.op) ? req.getString(idField) : null;
        String id = isSingleton(c.route) && kind.equals(c.route.kind) ? "singleton"
                : given != null && !given.isEmpty() ? given : newId();
        item.put(idField, id);
        if ("id".equals(idField)) {
            item.put(kind + "Id", id);
        }
        item.put("dateCreated", now());
        item.put("dateCreate", item.getString("dateCreated"));
        c.kind(kind).put(id, item);
        return item;
    }

    JSONObject save(Ctx c, String kind, JSONObject req) {
        String id = idOf(c, req);
        JSONObject o = id == null ? null : c.kind(kind).get(id);
        if (o == null) {
            if ("update".equals(c.route.op) && !isSingleton(c.route)) {
                throw new Fail("ESM00001", "记录不存在");
            }
            o = create(c, kind, req);
            if (isSingleton(c.route)) {
                return o;
            }
            return o;
        }
        merge(o, req);
        o.put("lastUpdated", now());
        return o;
    }

    /** Sets a state and its option object, with the texts of the kind's own option list. */
    void state(JSONObject item, String field, String value, String texts) {
        item.put(field, value);
        item.put(field + "Option", seed.option(texts, value));
    }

    static void merge(JSONObject into, JSONObject from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            if (e.getValue() != null) {
                into.put(e.getKey(), e.getValue());
            }
        }
    }

    static final String NOT_FILTERS = " start max pageIndex pageSize companyId timestamp orderBy orderBySaleTotal "
            + "needHighlight isShowNullSupplier ";

    /**
     * The stored items that match the request, newest first, paged by start and max. A scalar
     * request field that the stored items hold (at their top or one level down) must be equal
     * where an item holds it, and an id field (xxxId) must be held and equal, and a name (xxxName) part of the item's; a list field named as
     * the plural of one (states), or as one (goodsId), must hold the item's value; key, keyword and any xxxKey must appear in the item; startTime/endTime bound
     * the item's date (bookingTime, remindTime or dateCreated), and xxxStartTime/xxxEndTime bound
     * its xxx date (createdStartTime: dateCreated, checkDateStartTime: checkDate).
     */
    List<Object> list(Ctx c, Iterable<?> items, JSONObject req) {
        List<Object> out = new ArrayList<Object>();
        java.util.Set<String> fields = new java.util.HashSet<String>();
        for (Object o : items) {
            if (o instanceof JSONObject) {
                for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                    fields.add(e.getKey());
                    if (e.getValue() instanceof JSONObject) {
                        fields.addAll(((JSONObject) e.getValue()).keySet());
                    }
                }
            }
        }
        for (Object o : items) {
            if (!(o instanceof JSONObject) || matches((JSONObject) o, req, fields)) {
                out.add(o);
            }
        }
        Collections.reverse(out);
        boolean paged = req.containsKey("start") || req.containsKey("max");
        if (paged && c != null && c.route != null && !Shape.isList(c.route.type)) {
            JSONObject page = page(out, req);
            return new PageList(page);
        }
        return out;
    }

    private static boolean matches(JSONObject item, JSONObject req, java.util.Set<String> fields) {
        for (Map.Entry<String, Object> e : req.entrySet()) {
            String name = e.getKey();
            Object v = e.getValue();
            if (v == null || v instanceof Map || NOT_FILTERS.contains(" " + name + " ")) {
                continue;
            }
            if (v instanceof List) {
                String one = name.endsWith("s") && fields.contains(name.substring(0, name.length() - 1)) ? name.substring(0, name.length() - 1) : name;
                if (!((List<?>) v).isEmpty() && fields.contains(one) && !(field(item, one) instanceof List)
                        && !((List<?>) v).contains(String.valueOf(field(item, one)))) {
                    return false;
                }
                continue;
            }
            String want = String.valueOf(v).trim();
            if (want.isEmpty() || "-1".equals(want) || v instanceof Boolean && !(Boolean) v) {
                continue;
            }
            if ("key".equals(name) || "keyword".equals(name) || name.endsWith("Key")) {
                if (!item.toJSONString().toUpperCase().contains(want.toUpperCase())) {
                    return false;
                }
            } else if (name.matches("(.*Start|.*End|start|end)Time")) {
                String base = name.replaceAll("([Ss]tart|[Ee]nd)Time$", "");
                String date = base.isEmpty() ? first(item, "bookingTime", "remindTime", "dateCreated")
                        : "created".equals(base) ? item.getString("dateCreated") : item.getString(base);
                if (date == null || want.length() < 8) {
                    continue;
                }
                if (name.endsWith("tartTime") ? date.compareTo(want) < 0
                        : date.substring(0, Math.min(want.length(), date.length())).compareTo(want) > 0) {
                    return false;
                }
            } else if (fields.contains(name)) {
                // an item without the field is kept, unless the field is an id it must belong to; a typed name is part of the item's
                Object have = field(item, name);
                if (have == null ? name.endsWith("Id") : name.endsWith("Name") ? !String.valueOf(have).toUpperCase().contains(want.toUpperCase())
                        : !want.equals(String.valueOf(have))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A page already cut from a list: answer() sends it as it is. */
    static final class PageList extends ArrayList<Object> {
        final JSONObject page;

        PageList(JSONObject page) {
            super(page.getJSONArray("rows"));
            this.page = page;
        }
    }

    static Object field(JSONObject item, String key) {
        Object v = item.get(key);
        if (v != null) {
            return v;
        }
        for (Object nested : item.values()) {
            if (nested instanceof JSONObject && ((JSONObject) nested).get(key) != null) {
                return ((JSONObject) nested).get(key);
            }
        }
        return null;
    }

    static JSONObject copy(JSONObject from, String... keys) {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, from.get(k));
        }
        return o;
    }

    static String first(JSONObject o, String... keys) {
        for (String k : keys) {
            String v = o.getString(k);
            if (v != null && !v.trim().isEmpty()) {
                return v.trim();
            }
        }
        return null;
    }

    // ---- numbers ----------------------------------------------------------------------

    static BigDecimal num(Object v) {
        if (v == null) {
            return BigDecimal.ZERO;
        }
        try {
            String s = String.valueOf(v).trim();
            return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    // ---- picture storage --------------------------------------------------------------

    private final Map<String, byte[]> objects = new HashMap<String, byte[]>();

    synchronized byte[] putObject(String path, byte[] bytes) {
        objects.put(normalise(path), bytes);
        return bytes;
    }

    /** A stored picture; the seed's own (under /seed/) are a plain grey square. */
    synchronized byte[] object(String path) {
        byte[] stored = objects.get(normalise(path));
        if (stored != null || !normalise(path).startsWith("/seed/")) {
            return stored;
        }
        java.awt.image.BufferedImage square = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            square.setRGB(i % 64, i / 64, 0xCCCCCC);
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(square, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    // ---- test-side calls --------------------------------------------------------------

    /** A test's own call: marks a feature (or the edition, "VERSION") bought for a company. */
    public synchronized void markFeatureBought(String companyId, String feature) {
        JSONObject f = new JSONObject();
        f.put("feature", feature);
        f.put("boughtTime", now());
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.add(java.util.Calendar.YEAR, 1);
        f.put("expiredTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime())); // a year's use
        kind(companyId, "boughtFeature").put(feature, f);
    }

    /** A test's own call: the store's trial ended yesterday. */
    public synchronized void endTrial(String companyId) {
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.add(java.util.Calendar.DAY_OF_MONTH, -1);
        companies.get(companyId).put("trialExpiredTime", new SimpleDateFormat("yyyy-MM-dd").format(end.getTime()));
    }

    /**
     * A test's own call for what reaches a store from outside this app (a customer's booking or rescue
     * call, a shop camera, the operator's notices): stored under the kind its lists read, with a new id
     * under idField.
     */
    public synchronized JSONObject fromOutside(String companyId, String kind, String idField, JSONObject item) {
        JSONObject stored = item.clone();
        String id = newId();
        stored.put(idField, id);
        stored.put("dateCreated", now());
        kind(companyId, kind).put(id, stored);
        return stored;
    }

    /** The last SMS code sent to a phone (the stand-in's SMS gateway only prints it). */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }
}
