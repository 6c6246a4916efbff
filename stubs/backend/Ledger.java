package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend server (stubs/backend): the money rules. Bills
 * (work orders) get their totals from their goods and service lines and move through their
 * states (0 in progress, 2 waiting for settlement, 1 settled, 3 cancelled); settling records
 * the payments and spends member-card balance. Member cards are opened, recharged, adjusted
 * and closed with a card record each time. Deposits, other income and expenses, and the
 * statistics boards are summed from these stored records.
 */
final class Ledger {
    private Ledger() {
    }

    static void register(final Backend b) {
        Backend.Handler saveBill = c -> shown(c, saveBill(c, c.req));
        // the item list's 提交结账 saves a stored bill with the sum it asks (paid): a bill in progress then waits for settlement
        b.handlers.put("/bill/saveOrUpdateV7_1_0", c -> {
            boolean submit = c.str("billId") != null && c.req.get("paid") != null;
            JSONObject bill = saveBill(c, c.req);
            return shown(c, submit && "0".equals(bill.getString("state")) ? state(c, bill, "0", "2") : bill);
        });
        // the quotation's items saved: the log keeps an item edit (13) when the services changed
        // and a material edit (14) when the goods did; its lines are stored as sent (none sent, none kept)
        b.handlers.put("/bill/editItemAndMaterialV7_7_4", c -> {
            c.req.putIfAbsent("billGoods", new JSONArray());
            c.req.putIfAbsent("billServices", new JSONArray());
            JSONObject before = c.kind("bill").get(c.str("billId"));
            String[] was = before == null ? null : new String[]{items(before, false), items(before, true)};
            JSONObject bill = saveBill(c, c.req);
            for (int i = 0; was != null && i < 2; i++) {
                if (!was[i].equals(items(bill, i == 1))) {
                    log(c, bill, i == 0 ? "13" : "14");
                }
            }
            return shown(c, bill);
        });
        b.handlers.put("/bill/saveOrUpdateV7_3_3", saveBill);
        b.handlers.put("/bill/saveAndCheck", c -> {
            Object info = c.req.remove("checkInfo"); // the checkout's choices (pay lines, card, coupon, deposits) settle the bill
            JSONObject bill = saveBill(c, c.req);
            JSONObject check = info instanceof JSONObject ? (JSONObject) info : new JSONObject();
            check.put("billId", bill.getString("billId"));
            check.putIfAbsent("cardId", c.str("cardId"));
            if (c.req.get("paid") != null && check.get("billCheckDetails") == null) {
                JSONArray one = new JSONArray();
                JSONObject cash = new JSONObject();
                cash.put("price", c.str("paid"));
                cash.put("payType", "0");
                one.add(cash);
                check.put("billCheckDetails", one);
                bill.put("paid", bill.get("total")); // with no pay lines, paid is what came in cash towards the bill's total
            }
            settle(c, bill, check);
            return bill;
        });
        b.handlers.put("/bill/submitCheckV7_1_0", c -> state(c, bill(c), "0", "2"));
        b.handlers.put("/bill/cancelV7_11_0", c -> {
            // a bill whose material was picked is cancelled only once it is returned
            JSONObject material = Stock.materialOf(c, c.str("billId"));
            if (material != null && material.getBigDecimal("pickedNum").signum() > 0) {
                throw new Backend.Fail("RECEPTION.ESM00037", "工单已领料，请先退料再取消接待");
            }
            JSONObject cancelled = state(c, bill(c), "0,2", "3");
            takeCardItems(c, cardItemsUsed(cancelled), null); // what it took from a card goes back to it
            return cancelled;
        });
        b.handlers.put("/bill/back2IngV7_11_0", c -> state(c, bill(c), "2", "0"));
        b.handlers.put("/bill/checkV6_3_0", c -> {
            JSONObject bill = bill(c);
            if (!"2".equals(bill.getString("state")) && !"0".equals(bill.getString("state"))) {
                throw new Backend.Fail("RECEPTION.ESM00010", "该单据不能结算");
            }
            settle(c, bill, c.req);
            JSONObject o = new JSONObject();
            o.put("wechatMessageIsPush", new JSONObject());
            return o;
        });
        b.handlers.put("/bill/reverseSettlement", c -> {
            JSONObject bill = bill(c);
            if (!"1".equals(bill.getString("state"))) {
                throw new Backend.Fail("RECEPTION.ESM00011", "单据未结算");
            }
            JSONObject setting = c.kind("systemSetting").get("singleton"); // the bill settings' 反结算 switch, off until saved on
            if (setting == null || setting.getJSONObject("billSettingModel") == null || !setting.getJSONObject("billSettingModel").getBooleanValue("openReverseSettlement")) {
                throw new Backend.Fail("RECEPTION.ESM00014", "未开启反结算，请在票据设置中开启");
            }
            for (JSONObject p : new ArrayList<JSONObject>(c.kind("money").values())) {
                if (bill.getString("billId").equals(p.getString("billId"))) {
                    c.kind("money").remove(p.getString("paymentId"));
                    if (p.getString("cardId") != null) {
                        JSONObject card = c.find("memberCard", p.getString("cardId"));
                        card.put("balance", Backend.money(Backend.num(card.get("balance")).add(Backend.num(p.get("amount")))));
                        cardRecord(c, card, "8", Backend.num(p.get("amount")), BigDecimal.ZERO).fluentPut("billId", bill.getString("billId")).fluentPut("car", bill.get("car"))
                                .fluentPut("consumePrice", p.get("amount")).fluentPut("consumeItems", consumeItems(bill));
                    }
                }
            }
            for (Object o : bill.getJSONArray("depositPays") == null ? new JSONArray() : bill.getJSONArray("depositPays")) {
                JSONObject d = (JSONObject) o; // a deposit that paid has its part again
                JSONObject deposit = c.find("deposit", d.getString("depositBillId"));
                deposit.put("balance", Backend.money(Backend.num(deposit.get("balance")).add(Backend.num(d.get("price")))));
                deposit.put("deductionAmount", Backend.money(Backend.num(deposit.get("deductionAmount")).subtract(Backend.num(d.get("price")))));
            }
            bill.remove("depositPays");
            // what it took from a shareholder's dividend or share capital is his again, and the bill holds it no more
            c.kind("partnerAccountRecord").values().removeIf(r -> bill.getString("billId").equals(r.getString("billId")));
            bill.remove("bonusAmount");
            bill.remove("shareCapitalAmount");
            bill.remove("couponDeductionAmount");
            bill.remove("billCheckDetails"); // its pay lines go; it asks again what it asked before it was settled
            bill.put("paid", bill.get("askedPaid"));
            bill.put("unclearedDebt", "0");
            return state(c, bill, "1", "0");
        });
        b.handlers.put("/bill/detailV7_1_0", c -> {
            JSONObject bill = bill(c);
            return lastMileage(c, bill, shown(c, bill));
        });
        // a quotation pushed to the car's owner is kept, and counted per bill for the re-push warning
        b.handlers.put("/bill/pushBillItem", c -> {
            b.create(c, "billPush", Backend.copy(bill(c), "billId"));
            return null;
        });
        b.handlers.put("/bill/countPushBillItem", c -> obj("count", Stock.count(c, "billPush", "billId", bill(c).getString("billId"))));
        b.handlers.put("/bill/mainBoard", c -> {
            // the dispatch card: the bill's services wait until a dispatch bill names the bill
            JSONObject bill = bill(c);
            int services = bill.getJSONArray("billServices") == null ? 0 : bill.getJSONArray("billServices").size();
            JSONObject info = new JSONObject();
            info.put("waitDispatchNum", services);
            info.put("billServices", bill.getJSONArray("billServices")); // the services a dispatch is made of
            for (JSONObject d : c.kind("dispatch").values()) {
                if (bill.getString("billId").equals(d.getString("billId"))) {
                    info.put("dispatchBillId", d.getString("dispatchBillId"));
                    info.put("dispatchedNum", services - undispatched(bill, d).size()); // a service added since waits
                    info.put("waitDispatchNum", undispatched(bill, d).size());
                }
            }
            bill.put("dispatchInfo", info);
            JSONObject o = lastMileage(c, bill, shown(c, bill));
            if (o.getJSONObject("car") != null) {
                o.put("car", Boards.visited(c, o.getJSONObject("car"))); // 历史进店's badge: the car's visits
            }
            return o.fluentPut("reminding", Boards.waiting(c, bill.getString("carId"))); // 智能提醒's badge
        });
        b.handlers.put("/bill/difference", c -> {
            // each goods of the bill's material: the number quoted (billNum) against the number picked (materialNum)
            JSONObject material = Stock.materialOf(c, bill(c).getString("billId"));
            Map<String, JSONObject> byGoods = new LinkedHashMap<String, JSONObject>();
            for (Object l : material == null ? new JSONArray() : array(material, "materialGoods")) {
                JSONObject line = (JSONObject) l, goods = line.getJSONObject("goods");
                JSONObject d = byGoods.computeIfAbsent(String.valueOf(line.get("goodsId")), id -> new JSONObject().fluentPut("goodsId", id)
                        .fluentPut("goodsName", goods == null ? null : goods.getString("goodsName")).fluentPut("billNum", BigDecimal.ZERO).fluentPut("materialNum", BigDecimal.ZERO));
                d.put("billNum", d.getBigDecimal("billNum").add(Backend.num(line.get("num"))));
                d.put("materialNum", d.getBigDecimal("materialNum").add(Backend.num(line.get("pickedNum"))));
            }
            boolean differs = false;
            for (JSONObject d : byGoods.values()) {
                differs |= d.getBigDecimal("billNum").compareTo(d.getBigDecimal("materialNum")) != 0;
            }
            return new JSONObject().fluentPut("difference", new ArrayList<Object>(byGoods.values())).fluentPut("hasDifference", differs);
        });
        b.handlers.put("/bill/queryBillServicesInfo", c -> bill(c).getJSONArray("billServices"));
        b.handlers.put("/bill/cancelMemberCardFromBill", c -> {
            JSONObject bill = bill(c);
            bill.put("billMemberCards", new JSONArray());
            return null;
        });
        Backend.Handler history = c -> {
            // a car's bills (but those cancelled); the imported history holds the records imported for the car instead
            // (consumptionRecord, which no path of the app stores); a key typed in the search keeps the bills that hold it;
            // another of the user's stores picked (companyId), the car's bills there
            c = c.at(c.str("companyId"));
            List<Object> bills = b.list(c, "/bill/queryConsumptionRecordHistory".equals(c.path)
                    ? b.list(null, c.kind("consumptionRecord").values(), Backend.copy(c.req, "carId")) : byCar(c), Backend.copy(c.req, "key"));
            for (int i = 0; i < bills.size(); i++) {
                // a row names the bill's services and every item it held, at the store it was made in
                JSONObject bill = ((JSONObject) bills.get(i)).clone();
                StringBuilder services = new StringBuilder(), items = new StringBuilder();
                for (Object line : array(bill, "billServices")) {
                    services.append(services.length() == 0 ? "" : "、").append(((JSONObject) line).getString("name"));
                }
                JSONArray goods = nestedGoods(bill);
                goods.addAll(0, array(bill, "billGoods"));
                for (Object line : goods) {
                    items.append("、").append(((JSONObject) line).getString("goodsName"));
                }
                bill.put("serviceItemNames", services.toString());
                bill.put("items", bill.containsKey("consumptionRecordId") ? bill.getString("items") // an imported record names its own
                        : (services.toString() + items).replaceFirst("^、", ""));
                bill.putIfAbsent("companyInfo", c.b.companies.get(c.company()));
                bills.set(i, bill);
            }
            BigDecimal sum = BigDecimal.ZERO, year = BigDecimal.ZERO;
            int yearCount = 0;
            String thisYear = Backend.now().substring(0, 4);
            for (Object o : bills) {
                JSONObject bill = (JSONObject) o;
                sum = sum.add(Backend.num(Backend.first(bill, "paid", "total"))); // what its rows show: a bill's paid, an imported record's total
                if (bill.getString("dateCreated").startsWith(thisYear)) {
                    year = year.add(Backend.num(Backend.first(bill, "paid", "total")));
                    yearCount++;
                }
            }
            JSONObject r = new JSONObject();
            r.put("results", Backend.page(bills, c.req));
            r.put("total", String.valueOf(bills.size()));
            r.put("totalAmount", Backend.money(sum));
            r.put("yearTotalAmount", Backend.money(year));
            r.put("yearTotalCount", String.valueOf(yearCount));
            return r;
        };
        b.handlers.put("/bill/queryConsumeHistoryV4_2_0", history);
        b.handlers.put("/bill/queryConsumptionRecordHistory", history);
        // one imported record, at the store it was imported for unless it names its own
        b.handlers.put("/bill/queryConsumptionRecordDetail", c -> {
            JSONObject record = c.find("consumptionRecord", c.str("consumptionRecordId")).clone();
            record.putIfAbsent("companyInfo", c.b.companies.get(c.company()));
            return record;
        });
        b.handlers.put("/dispatch/listUndispatchedBills", c -> {
            JSONObject f = c.req.clone();
            f.remove("date");
            String day = c.str("date") == null ? "" : c.str("date").replace('/', '-'); // the day picked, sent as yyyy/MM/dd: the bills opened on it
            List<Object> out = new ArrayList<Object>();
            for (JSONObject bill : c.kind("bill").values()) {
                if ("0".equals(bill.getString("state")) && !bill.getBooleanValue("dispatched") && String.valueOf(bill.getString("dateCreated")).startsWith(day)) {
                    out.add(billRow(c, bill));
                }
            }
            return b.list(c, out, f);
        });
        // the reception bill search: by a part of the plate, the car type and the goods or services held,
        // and, asked by settlement date, the bills settled; a source picked, the bills opened with it;
        // each bill with its car as stored (with its owner) and its goods and service totals as the rows show them
        b.handlers.put("/bill/listV7_0_0", c -> {
            String key = c.str("carNumberKey") == null ? "" : c.str("carNumberKey").toUpperCase();
            String source = c.str("billSourceTypeId");
            boolean bySettlement = Backend.first(c.req, "checkDateStartTime", "checkDateEndTime") != null;
            List<Object> out = new ArrayList<Object>();
            for (JSONObject bill : c.kind("bill").values()) {
                if (String.valueOf(bill.getString("carNumber")).toUpperCase().contains(key) && ofType(c, bill) && holds(c, bill, true) && holds(c, bill, false) && ofCategory(c, bill)
                        && (!bySettlement || bill.getString("checkDate") != null) && (source == null || source.isEmpty() || source.equals(bill.getString("billSourceTypeId")))) {
                    out.add(billRow(c, bill).fluentPut("goodsTotal", bill.get("billGoodsTotal")).fluentPut("serviceItemTotal", bill.get("billServiceTotal")));
                }
            }
            return b.list(c, out, c.req);
        });
        b.handlers.put("/dispatch/list", c -> {
            JSONObject f = c.req.clone();
            f.remove("createTime");
            String day = c.str("createTime") == null ? "" : c.str("createTime").replace('/', '-'); // the day picked, sent as yyyy/MM/dd: the dispatches made on it
            List<Object> out = new ArrayList<Object>();
            for (JSONObject d : c.kind("dispatch").values()) {
                if (String.valueOf(d.getString("createTime")).startsWith(day)) {
                    out.add(dispatch(c, d));
                }
            }
            return b.list(c, out, f);
        });
        b.handlers.put("/dispatch/queryDetail", c -> dispatch(c, c.find("dispatch", c.str("dispatchBillId"))));
        // workstations by type, the active ones or the others, as the workstation screens list them
        b.handlers.put("/workStation/listWorkStationsForApp", c -> {
            List<Object> out = new ArrayList<Object>();
            for (Object t : b.seed.forPath("/workStation/listWorkStationTypes")) {
                JSONObject type = ((JSONObject) t).getJSONObject("workStationTypeOption");
                JSONArray stations = new JSONArray();
                for (JSONObject w : c.kind("workStation").values()) {
                    boolean active = !Boolean.FALSE.equals(w.getBoolean("active"));
                    if (type.getString("value").equals(w.getString("type")) && active == c.req.getBooleanValue("active")) {
                        stations.add(w.clone().fluentPut("typeOption", type).fluentPut("active", active));
                    }
                }
                if (!stations.isEmpty()) {
                    out.add(new JSONObject().fluentPut("typeOption", type).fluentPut("workStations", stations));
                }
            }
            return out;
        });
        b.handlers.put("/dispatch/add", c -> {
            JSONObject d = b.create(c, "dispatch", c.req);
            String billId = d.getString("billId") != null ? d.getString("billId")
                    : d.getJSONObject("bill") == null ? null : d.getJSONObject("bill").getString("billId");
            if (billId != null && c.kind("bill").get(billId) != null) {
                c.kind("bill").get(billId).put("dispatched", true);
            }
            d.put("dispatchBillState", "0");
            d.put("createTime", d.getString("dateCreated")); // the dispatch list reads when and by whom
            d.put("creator", Backend.copy(Auth.user(c), "userId", "realName", "headicon"));
            return d;
        });
        // a bill's car condition and its two reminders (maintenance, follow-up call): the
        // reminders asked for (needRemind) become the car's reminder records, updated when the
        // bill is sent again; the maintenance one falls on the 保养 setting's reminder period
        // before it is due
        b.handlers.put("/bill/updateCarDetectionAndRemindInfos", c -> {
            JSONObject bill = bill(c);
            bill.put("carDetection", c.req.get("carDetection"));
            for (String k : new String[]{"baoYangReminding", "huiFangReminding"}) {
                JSONObject given = c.req.getJSONObject(k);
                if (given == null || !given.getBooleanValue("needRemind")) {
                    continue;
                }
                String id = bill.getString(k + "Id");
                JSONObject r = id == null ? null : c.kind("reminding").get(id);
                if (r == null) {
                    r = b.create(c, "reminding", given);
                    b.state(r, "state", "0", "remindingStateOption");
                    bill.put(k + "Id", r.getString("remindingId"));
                } else {
                    Backend.merge(r, given);
                }
                r.put("carId", bill.getString("carId"));
                r.put("car", c.kind("car").get(bill.getString("carId")));
                r.put("billId", bill.getString("billId"));
                Boards.kind(b, r, k.startsWith("baoYang") ? "0" : "3"); // 保养到期提醒, 回访提醒
                if (k.startsWith("baoYang") && r.getString("endTime") != null) {
                    JSONObject setting = Boards.remindingSetting(c, "0");
                    r.put("remindTime", Boards.shift(r.getString("endTime"), -setting.getIntValue("remindPeriod"), setting.getIntValue("remindPeriodUnit")));
                }
            }
            return null;
        });
        // a bill's reminders as saved; one not saved yet is proposed by the store's setting of its
        // kind, when switched on: 保养 due its 距下次保养 period from today, at the car's mileage,
        // and 回访 its 离店后 period from today; a car condition not saved yet is the bill's latest
        // 检车, each item marked passed or failed (isPassResult) as it was checked (isPass)
        b.handlers.put("/bill/queryCarDetectionAndRemindingInfos", c -> {
            JSONObject bill = bill(c);
            JSONObject o = new JSONObject();
            o.put("billId", bill.getString("billId"));
            o.put("carDetection", bill.get("carDetection"));
            for (JSONObject check : bill.get("carDetection") == null ? c.kind("detection").values() : new ArrayList<JSONObject>()) {
                if (bill.getString("billId").equals(check.getString("billId"))) {
                    JSONArray items = new JSONArray();
                    for (Object i : check.getJSONArray("detectionItems") == null ? new JSONArray() : check.getJSONArray("detectionItems")) {
                        items.add(((JSONObject) i).clone().fluentPut("isPassResult", ((JSONObject) i).getBooleanValue("isPass")));
                    }
                    o.put("carDetection", check.clone().fluentPut("detectionItems", items));
                }
            }
            String today = Backend.now();
            for (String k : new String[]{"baoYangReminding", "huiFangReminding"}) {
                String id = bill.getString(k + "Id");
                JSONObject setting = Boards.remindingSetting(c, k.startsWith("baoYang") ? "0" : "3");
                JSONObject proposed = null;
                if (id == null && "1".equals(setting.getString("state"))) {
                    proposed = new JSONObject().fluentPut("needRemind", true);
                    if (k.startsWith("baoYang")) {
                        JSONObject car = shown(c, bill).getJSONObject("car");
                        proposed.put("endTime", Boards.shift(today, setting.getIntValue("endPeriod"), setting.getIntValue("endPeriodUnit")));
                        proposed.put("mileage", car == null ? null : car.getString("mileage"));
                    } else {
                        proposed.put("remindTime", Boards.shift(today, setting.getIntValue("remindPeriod"), setting.getIntValue("remindPeriodUnit")));
                    }
                }
                o.put(k, id == null ? proposed : c.kind("reminding").get(id));
            }
            return o;
        });
        b.handlers.put("/bill/listBillLog", c -> {
            JSONObject bill = bill(c);
            JSONObject o = new JSONObject();
            o.put("billLogDetails", bill.getJSONArray("logs") == null ? new JSONArray() : bill.getJSONArray("logs"));
            o.put("billStateOption", b.seed.option("stateOption", bill.getString("state")));
            return o;
        });
        b.handlers.put("/bill/queryBillLogDetail", c -> {
            for (JSONObject bill : c.kind("bill").values()) {
                JSONArray logs = bill.getJSONArray("logs");
                for (Object o : logs == null ? new JSONArray() : logs) {
                    if (((JSONObject) o).getString("billLogId").equals(c.str("billLogId"))) {
                        return o;
                    }
                }
            }
            throw new Backend.Fail("ESM00001", "记录不存在");
        });
        b.handlers.put("/item/queryLastBuyerPrice", c -> {
            List<JSONObject> bills = new ArrayList<JSONObject>(c.kind("bill").values());
            java.util.Collections.reverse(bills);
            for (JSONObject bill : bills) {
                if (!"1".equals(bill.getString("state")) || !String.valueOf(c.str("carId")).equals(bill.getString("carId"))) {
                    continue;
                }
                for (String k : new String[]{"billGoods", "billServices"}) {
                    JSONArray lines = bill.getJSONArray(k);
                    for (Object o : lines == null ? new JSONArray() : lines) {
                        JSONObject line = (JSONObject) o;
                        if (String.valueOf(c.str("itemId")).equals(Backend.first(line, "goodsId", "serviceItemId", "serviceId"))) {
                            JSONObject item = new JSONObject();
                            item.put("itemId", c.str("itemId"));
                            item.put("itemType", c.str("itemType"));
                            item.put("price", line.getString("price"));
                            item.put("lastBuyerPrice", line.getString("price"));
                            JSONObject o2 = new JSONObject();
                            o2.put("item", item);
                            o2.put("car", bill.get("car"));
                            return o2;
                        }
                    }
                }
            }
            return new JSONObject();
        });
        b.handlers.put("/bill/queryBillConditionV5_2_0", c -> {
            String today = Backend.now().substring(0, 10);
            JSONObject[] items = new JSONObject[4];
            String[] names = {"todayEnter", "toPay", "ing", "todayFinished"};
            for (int i = 0; i < 4; i++) {
                items[i] = new JSONObject();
                items[i].put("num", 0);
                items[i].put("total", BigDecimal.ZERO);
            }
            for (JSONObject bill : c.kind("bill").values()) {
                String state = bill.getString("state");
                boolean[] in = {bill.getString("dateCreated").startsWith(today), "2".equals(state), "0".equals(state),
                        "1".equals(state) && bill.getString("checkDate") != null && bill.getString("checkDate").startsWith(today)};
                for (int i = 0; i < 4; i++) {
                    if (in[i]) {
                        items[i].put("num", items[i].getIntValue("num") + 1);
                        items[i].put("total", items[i].getBigDecimal("total").add(Backend.num(bill.get("paid")))); // what each bill asks, as its row shows it
                    }
                }
            }
            JSONObject o = new JSONObject();
            for (int i = 0; i < 4; i++) {
                items[i].put("num", items[i].getString("num"));
                items[i].put("total", Backend.money(items[i].getBigDecimal("total")));
                o.put(names[i], items[i]);
            }
            return o;
        });
        // 启用设置 / 同行共享 / 删除 of the custom pay types: each entry's operationType (0 on, 1 off, 2 delete, 3 shared, 4 not shared) for its ids
        b.handlers.put("/customPayType/edit", c -> {
            JSONArray edits = c.req.getJSONArray("editList");
            // a pay type that a bill's pay lines, a card's record or a 记一笔 record name is not deleted: nothing is then
            java.util.Set<String> used = new java.util.HashSet<String>();
            for (JSONObject bill : c.kind("bill").values()) {
                for (Object d : bill.getJSONArray("billCheckDetails") == null ? new JSONArray() : bill.getJSONArray("billCheckDetails")) {
                    used.add(((JSONObject) d).getString("customPayTypeId"));
                }
            }
            for (String kind : new String[]{"memberCardBill", "revenue"}) {
                for (JSONObject r : c.kind(kind).values()) {
                    used.add(r.getString("customPayTypeId"));
                }
            }
            for (Object o : edits == null ? new JSONArray() : edits) {
                JSONArray ids = ((JSONObject) o).getJSONArray("customPayTypeIds");
                for (Object id : ids == null || !"2".equals(((JSONObject) o).getString("operationType")) ? new JSONArray() : ids) {
                    JSONObject type = c.kind("customPayType").get(String.valueOf(id));
                    if (type != null && used.contains(String.valueOf(id))) {
                        throw new Backend.Fail("PAYTYPE.ESM00001", "结账方式“" + type.getString("name") + "”已被使用，不能删除");
                    }
                }
            }
            for (Object o : edits == null ? new JSONArray() : edits) {
                JSONObject edit = (JSONObject) o;
                String op = edit.getString("operationType");
                JSONArray ids = edit.getJSONArray("customPayTypeIds");
                for (Object id : ids == null ? new JSONArray() : ids) {
                    JSONObject type = c.kind("customPayType").get(String.valueOf(id));
                    if (type == null) {
                        continue;
                    }
                    if ("2".equals(op)) {
                        c.kind("customPayType").remove(String.valueOf(id));
                    } else if ("0".equals(op) || "1".equals(op)) {
                        type.put("isActive", "0".equals(op));
                    } else {
                        c.b.state(type, "shareState", "3".equals(op) ? "0" : "1", "shareStateOption");
                    }
                }
                JSONArray system = edit.getJSONArray("systemPayTypes"); // 启用设置 switches the system pay types too
                for (Object value : system == null || !("0".equals(op) || "1".equals(op)) ? new JSONArray() : system) {
                    c.kind("systemPayType").put(String.valueOf(value), new JSONObject().fluentPut("payType", value).fluentPut("isActive", "0".equals(op)));
                }
            }
            return null;
        });
        b.handlers.put("/bill/listCouponAndPayTypeV7_4_0", c -> {
            String clientId = c.str("clientId");
            if (clientId == null && c.str("carId") != null && c.kind("car").get(c.str("carId")) != null) {
                clientId = c.kind("car").get(c.str("carId")).getString("clientId");
            }
            JSONArray cards = new JSONArray();
            for (JSONObject card : c.kind("memberCard").values()) {
                boolean lent = false; // borrowed for this bill
                for (JSONObject borrow : c.kind("cardBorrow").values()) {
                    lent |= card.getString("cardId").equals(borrow.getString("cardId")) && borrow.getString("billId").equals(c.str("billId"));
                }
                if ("1".equals(card.getString("state")) && (lent || clientId != null && clientId.equals(card.getString("clientId")))) {
                    JSONObject offered = card.clone();
                    JSONArray limit = card.getJSONArray("availableCars"); // a card limited to some cars pays for those alone, unless lent for the bill
                    JSONObject bill = c.str("billId") == null ? null : c.kind("bill").get(c.str("billId"));
                    String carId = bill != null ? bill.getString("carId") : c.str("carId");
                    offered.put("isAvailable", Backend.num(card.get("balance")).signum() > 0 // it can pay while it holds money
                            && (lent || limit == null || limit.isEmpty() || limit.contains(carId)));
                    cards.add(offered);
                }
            }
            JSONArray payTypes = new JSONArray();
            for (Object o : b.seed.list("payTypes")) {
                if (!systemPayTypeOn(c, ((JSONObject) o).getString("value"))) {
                    continue; // switched off in 启用设置
                }
                JSONObject type = new JSONObject();
                type.put("payType", ((JSONObject) o).getString("value"));
                type.put("payTypeOption", o);
                type.put("isCanCheck", true);
                if ("2".equals(type.getString("payType"))) { // the app's member-card pay type
                    type.put("memberCards", cards);
                }
                payTypes.add(type);
            }
            BigDecimal deposits = BigDecimal.ZERO;
            for (JSONObject d : c.kind("deposit").values()) {
                if ("1".equals(d.getString("depositBillState")) && clientId != null && clientId.equals(d.getString("clientId"))) {
                    deposits = deposits.add(Backend.num(d.get("balance")));
                }
            }
            JSONArray coupons = new JSONArray(); // the client's coupons (given from outside the app) not yet used
            for (JSONObject coupon : c.kind("clientCoupon").values()) {
                if (clientId != null && clientId.equals(coupon.getString("clientId")) && coupon.get("usedDate") == null) {
                    coupons.add(coupon);
                }
            }
            JSONObject o = new JSONObject();
            o.put("coupons", coupons);
            o.put("payTypes", payTypes);
            JSONArray active = new JSONArray(); // the custom pay types not turned off in 启用设置
            for (JSONObject t : c.kind("customPayType").values()) {
                if (!Boolean.FALSE.equals(t.getBoolean("isActive"))) {
                    active.add(t);
                }
            }
            o.put("customPayTypes", active);
            JSONArray split = new JSONArray(); // 组合支付's rows: the system pay types but the card (its own picker), then the custom ones
            for (Object t : payTypes) {
                if (!"2".equals(((JSONObject) t).getString("payType"))) {
                    split.add(new JSONObject().fluentPut("payTypeOption", ((JSONObject) t).get("payTypeOption")).fluentPut("isCanCheck", true));
                }
            }
            split.addAll(active);
            o.put("payTypeInfoList", split);
            o.put("depositBalance", Backend.money(deposits));
            o.put("totalDepositBalance", Backend.money(deposits));
            // a shareholder may pay with what his dividend and share-capital accounts hold
            JSONObject client = clientId == null ? null : c.kind("client").get(clientId);
            JSONObject type = client == null ? null : client.getJSONObject("partnerTypeOption");
            if ("0".equals(type != null ? type.getString("value") : client == null ? null : client.getString("partnerType"))) {
                JSONObject bonus = new JSONObject();
                bonus.put("partnerTypeOption", type);
                bonus.put("bonusBalance", Backend.money(partnerBalance(c, "0", clientId)));
                bonus.put("shareCapitalBalance", Backend.money(partnerBalance(c, "1", clientId)));
                o.put("bonus", bonus);
            }
            return o;
        });
        // member cards
        b.handlers.put("/member/addMemberCardV5_6_0", c -> {
            JSONObject card = c.req.clone();
            card.put("giftServiceListWithFreeItems", new JSONArray()); // recharge adds the gifts sent, as the counted items
            card.put("giftGoodsListWithFreeItems", new JSONArray());
            String sortId = c.str("cardSortId");
            JSONObject sort = sortId == null ? null : c.kind("cardSort").get(sortId);
            if (sort != null) {
                card.put("cardSort", sort);
                card.put("cardName", sort.getString("cardName"));
                card.put("discount", sort.get("discount"));
                sortDiscounts(card, sort);
            } else {
                card.put("cardName", "普通卡"); // a card of no sort is a general card (MemberDetail.type GeneralCard)
            }
            JSONObject holder = card.getJSONObject("cardHolder");
            if (holder != null) {
                card.put("clientName", holder.getString("clientName"));
                card.put("clientPhone", holder.getString("clientPhone"));
                card.put("clientId", holder.getString("clientId"));
            }
            if (card.getJSONObject("car") != null) {
                card.put("carNumber", card.getJSONObject("car").getString("carNumber"));
            }
            card.put("cardId", b.newId());
            card.put("cardCode", "HY" + card.getString("cardId"));
            card.put("balance", "0.00");
            c.b.state(card, "state", "1", "cardStateOption");
            card.put("dateCreated", Backend.now());
            c.kind("memberCard").put(card.getString("cardId"), card);
            return recharge(c, card, "0");
        });
        b.handlers.put("/member/rechargeV5_6_0", c -> {
            JSONObject card = card(c);
            if (!"1".equals(card.getString("state"))) {
                throw new Backend.Fail("MEMBER.ESM00002", "会员卡已作废");
            }
            return recharge(c, card, "7");
        });
        b.handlers.put("/member/renewV3_4_0", c -> {
            JSONObject card = card(c);
            for (String k : new String[]{"validTime", "validMonth", "validForEver", "cardSortId"}) {
                if (c.req.get(k) != null) {
                    card.put(k, c.req.get(k));
                }
            }
            // each counted or gift item sent (by its card item id) takes its new validity
            for (String k : new String[]{"countServiceList", "countGoodsList", "giftServiceListWithFreeItems", "giftGoodsListWithFreeItems"}) {
                String id = k.contains("Service") ? "cardServiceItemId" : "cardGoodsId";
                for (Object sent : c.req.getJSONArray(k) == null ? new JSONArray() : c.req.getJSONArray(k)) {
                    JSONArray held = card.getJSONArray(k.startsWith("gift") ? k : k.contains("Service") ? "cardCountServiceList" : "cardCountGoodsList");
                    for (Object i : held == null ? new JSONArray() : held) {
                        if (((JSONObject) i).getString(id) != null && ((JSONObject) i).getString(id).equals(((JSONObject) sent).getString(id))) {
                            ((JSONObject) i).put("validTime", ((JSONObject) sent).get("validTime"));
                            ((JSONObject) i).put("isValidForever", ((JSONObject) sent).getBooleanValue("isValidForever"));
                        }
                    }
                }
            }
            cardRecord(c, card, "2", BigDecimal.ZERO, Backend.num(c.req.get("paid")));
            income(c, Backend.num(c.req.get("paid")), c.str("payType"), "memberCard", card.getString("cardId"));
            return null;
        });
        b.handlers.put("/member/changeMemberCardBalance", c -> {
            JSONObject card = card(c);
            BigDecimal reduce = Backend.num(c.req.get("reduceAmount"));
            BigDecimal balance = Backend.num(card.get("balance"));
            if (reduce.compareTo(balance) > 0) {
                throw new Backend.Fail("MEMBER.ESM00003", "余额不足");
            }
            card.put("balance", Backend.money(balance.subtract(reduce)));
            JSONObject record = cardRecord(c, card, "1", reduce.negate(), Backend.num(c.req.get("returnAmount")).negate());
            record.putAll(obj("operationTypeDetail", "CHANGE_BALANCE", "preBalance", Backend.money(balance), "afterBalance", card.getString("balance"),
                    "consumePrice", Backend.money(reduce)));
            refunded(c, record);
            if (c.req.getBooleanValue("isRefund")) {
                income(c, Backend.num(c.req.get("returnAmount")).negate(), c.str("payType"), "memberCard", card.getString("cardId"));
            }
            return null;
        });
        // a package sells at its set price (paid), which the card screens read as its price
        b.handlers.put("/package/listV5_6_0", c -> {
            List<Object> packages = b.list(c, c.kind("package").values(), c.req);
            for (Object p : packages) {
                ((JSONObject) p).put("price", ((JSONObject) p).get("paid"));
            }
            return packages;
        });
        // a member list row shows the card's balance and the counted items left (restCardInfo); a
        // list asked for by a board row (rowName) holds the cards of that row; a search (key) also
        // finds a card by its holder's cars' plates
        b.handlers.put("/member/listV4_2_0", c -> {
            List<Object> cards = new ArrayList<Object>();
            for (JSONObject card : c.kind("memberCard").values()) {
                BigDecimal left = BigDecimal.ZERO;
                for (String k : new String[]{"cardCountServiceList", "cardCountGoodsList"}) {
                    for (Object i : card.getJSONArray(k) == null ? new JSONArray() : card.getJSONArray(k)) {
                        left = left.add(Backend.num(((JSONObject) i).get("num")));
                    }
                }
                card.put("restCardInfo", "余额¥" + Backend.money(Backend.num(card.get("balance")))
                        + (left.signum() > 0 ? "，剩余" + left.stripTrailingZeros().toPlainString() + "次" : ""));
                if (c.str("rowName") == null || c.str("rowName").equals(cardRow(card))) {
                    cards.add(cardDetail(c, card));
                }
            }
            return b.list(c, cards, c.req);
        });
        b.handlers.put("/member/changeMemberCardItems", c -> {
            JSONObject card = card(c);
            // only the changed items are sent, by their card item id: each takes its new count,
            // and one sent with 0 leaves the card; the record lists each count before and after
            JSONArray changes = new JSONArray();
            for (String k : new String[]{"cardCountServiceList", "cardCountGoodsList", "giftServiceListWithFreeItems", "giftGoodsListWithFreeItems"}) {
                String id = k.contains("Service") ? "cardServiceItemId" : "cardGoodsId";
                JSONArray held = card.getJSONArray(k); // the card holds them under the names sent
                for (Object sent : c.req.getJSONArray(k) == null ? new JSONArray() : c.req.getJSONArray(k)) {
                    for (Object i : held == null ? new JSONArray() : new ArrayList<Object>(held)) { // a copy, as a sent 0 removes from held
                        if (((JSONObject) i).getString(id) != null && ((JSONObject) i).getString(id).equals(((JSONObject) sent).getString(id))) {
                            changes.add(obj("itemName", Backend.first((JSONObject) sent, "name", "goodsName"),
                                    "preNum", Backend.num(((JSONObject) i).get("num")).stripTrailingZeros().toPlainString(),
                                    "isPreNumCountless", ((JSONObject) i).getBooleanValue("isNumCountless"),
                                    "afterNum", Backend.num(((JSONObject) sent).get("num")).stripTrailingZeros().toPlainString(),
                                    "isAfterNumCountless", ((JSONObject) sent).getBooleanValue("isNumCountless")));
                            ((JSONObject) i).put("num", ((JSONObject) sent).get("num"));
                            ((JSONObject) i).put("isNumCountless", ((JSONObject) sent).getBooleanValue("isNumCountless"));
                            if (Backend.num(((JSONObject) sent).get("num")).signum() == 0 && !((JSONObject) sent).getBooleanValue("isNumCountless")) {
                                held.remove(i);
                            }
                        }
                    }
                }
            }
            refunded(c, cardRecord(c, card, "1", BigDecimal.ZERO, Backend.num(c.req.get("returnAmount")).negate()).fluentPut("changeList", changes));
            if (c.req.getBooleanValue("isRefund")) {
                income(c, Backend.num(c.req.get("returnAmount")).negate(), c.str("payType"), "memberCard", card.getString("cardId"));
            }
            return null;
        });
        // a card's detail: its holder's cars, those it is limited to (availableCars) marked available, and
        // the clients it is lent to (sent as clients, read as borrower, each with his cars)
        b.handlers.put("/member/queryCardDetailV4_0_0", c -> cardDetail(c, card(c)));
        // the card's code, and either the cars it is limited to or the clients it is lent to: the one not sent is none
        b.handlers.put("/member/editMemberInfoV4_0_0", c -> {
            JSONObject card = card(c);
            card.remove("availableCars");
            card.remove("clients");
            return cardDetail(c, b.save(c, "memberCard", c.req));
        });
        b.handlers.put("/member/invalidV4_0_0", c -> {
            JSONObject card = card(c);
            BigDecimal balance = Backend.num(card.get("balance"));
            c.b.state(card, "state", "0", "cardStateOption");
            card.put("balance", "0.00");
            JSONObject record = cardRecord(c, card, "4", balance.negate(), Backend.num(c.req.get("returnAmount")).negate());
            refunded(c, record);
            if (c.req.getBooleanValue("isRefund")) {
                income(c, Backend.num(c.req.get("returnAmount")).negate(), c.str("payType"), "memberCard", card.getString("cardId"));
            }
            JSONObject o = new JSONObject();
            o.put("memberCardBillId", record.getString("memberCardBillId"));
            return o;
        });
        // a void, by its card record: the card as it was left (with its cars and whom it was lent to), what was given back and by whom
        b.handlers.put("/member/queryInvalidCardDetail", c -> {
            JSONObject record = c.find("memberCardBill", c.str("memberCardBillId"));
            JSONObject o = Backend.copy(record, "returnAmount", "isRefund", "payType", "remark", "operator");
            o.put("memberCard", cardDetail(c, c.find("memberCard", record.getString("cardId"))));
            o.put("customPayType", c.kind("customPayType").get(record.getString("customPayTypeId")));
            o.put("invalidTime", record.getString("dateCreated"));
            return o;
        });
        b.handlers.put("/member/changeMemberCardSort", c -> {
            JSONObject card = card(c);
            JSONObject sort = c.find("cardSort", c.str("cardSortId"));
            card.put("cardSortId", sort.getString("cardSortId"));
            card.put("cardSort", sort);
            String before = card.getString("cardName");
            card.put("cardName", sort.getString("cardName"));
            card.put("discount", sort.get("discount"));
            sortDiscounts(card, sort);
            cardRecord(c, card, "1", BigDecimal.ZERO, BigDecimal.ZERO).fluentPut("operationTypeDetail", "CHANGE_CARD_SORT")
                    .fluentPut("preCardName", before).fluentPut("afterCardName", card.getString("cardName"));
            return null;
        });
        b.handlers.put("/member/changeMemberCardHolder", c -> {
            JSONObject card = c.find("memberCard", Backend.first(c.req, "memberCardId", "cardId"));
            JSONObject client = c.find("client", c.str("afterClientId"));
            JSONObject record = new JSONObject().fluentPut("operationTypeDetail", "CHANGE_CARD_HOLDER")
                    .fluentPut("preClientName", card.getString("clientName")).fluentPut("preClientPhone", card.getString("clientPhone"))
                    .fluentPut("afterClientName", client.getString("clientName")).fluentPut("afterClientPhone", client.getString("clientPhone"));
            card.put("cardHolder", client);
            card.put("clientId", client.getString("clientId"));
            card.put("clientName", client.getString("clientName"));
            card.put("clientPhone", client.getString("clientPhone"));
            cardRecord(c, card, "1", BigDecimal.ZERO, BigDecimal.ZERO).putAll(record);
            return null;
        });
        b.handlers.put("/member/listStatisticInfo", c -> {
            int cards = 0;
            BigDecimal balance = BigDecimal.ZERO;
            for (JSONObject card : c.kind("memberCard").values()) {
                if ("1".equals(card.getString("state"))) {
                    cards++;
                    balance = balance.add(Backend.num(card.get("balance")));
                }
            }
            JSONObject o = new JSONObject();
            o.put("memberTotalNum", String.valueOf(cards));
            o.put("memberTotalBalance", Backend.money(balance));
            o.put("clientTotalNum", String.valueOf(c.kind("client").size()));
            // the board's rows: the cards in force, run out of time, and void
            JSONArray rows = new JSONArray();
            for (String row : new String[]{"0", "1", "2"}) {
                int n = 0;
                for (JSONObject card : c.kind("memberCard").values()) {
                    n += row.equals(cardRow(card)) ? 1 : 0;
                }
                rows.add(new JSONObject().fluentPut("rowNameOption", b.seed.option("rowNameOption", row)).fluentPut("count", String.valueOf(n)));
            }
            o.put("statisticInfoResults", rows);
            return o;
        });
        Backend.Handler records = c -> {
            // records carry the app's operation codes (0 open, 1 change, 2 renew, 4 invalid, 5 spend,
            // 7 recharge, 8 a spend given back), which the screens ask for as numbers
            if (c.req.getJSONArray("operationTypes") != null) {
                JSONArray codes = new JSONArray();
                for (Object code : c.req.getJSONArray("operationTypes")) {
                    codes.add(String.valueOf(code));
                }
                c.req.put("operationTypes", codes);
            }
            JSONObject r = new JSONObject();
            List<JSONObject> held = new ArrayList<JSONObject>(c.kind("memberCardBill").values());
            if (c.req.getBooleanValue("hasReturnAmount")) { // only the records that gave money back
                held.removeIf(record -> Backend.num(record.get("returnAmount")).signum() == 0);
            }
            List<Object> rows = b.list(c, held, c.req);
            JSONObject page = Backend.page(rows instanceof Backend.PageList ? ((Backend.PageList) rows).page.getJSONArray("rows") : rows, null);
            r.put("rows", page.get("rows"));
            r.put("total", rows instanceof Backend.PageList ? ((Backend.PageList) rows).page.get("total") : page.get("total"));
            return r;
        };
        b.handlers.put("/member/queryListHistory", records);
        b.handlers.put("/memberCardBill/list", records);
        b.handlers.put("/memberCardBill/listMemberIncome", records);
        b.handlers.put("/memberCardBill/listMoneyAdjustmentExpense", records);
        // a card lent for one bill: kept as a borrow of its own (with the bill's car and client),
        // the card itself unchanged
        b.handlers.put("/member/temporaryBorrow", c -> {
            JSONObject borrow = Backend.copy(bill(c), "billId", "carId", "carNumber", "clientId");
            borrow.put("cardId", card(c).getString("cardId"));
            b.create(c, "cardBorrow", borrow);
            return null;
        });
        // a record names the store's own pay type it was paid or refunded with (customPayType)
        Backend.Handler record = c -> {
            JSONObject r = c.find("memberCardBill", c.str("memberCardBillId")).clone();
            return r.fluentPut("customPayType", c.kind("customPayType").get(r.getString("customPayTypeId")));
        };
        b.handlers.put("/member/queryMemberCardBill", record);
        // the recharge's receipt names the holder of its card (cardHolder)
        b.handlers.put("/member/queryRechargeDetail", c -> {
            JSONObject r = (JSONObject) record.handle(c);
            return r.fluentPut("cardHolder", r.getJSONObject("memberCard") == null ? null : r.getJSONObject("memberCard").get("cardHolder"));
        });
        // a store that has saved no bill, stock or print settings has them all off
        b.handlers.put("/systemSetting/querySettingDetail", c -> {
            JSONObject saved = c.kind("systemSetting").get("singleton");
            JSONObject o = saved == null ? new JSONObject() : saved.clone();
            o.putIfAbsent("billSettingModel", new JSONObject());
            for (String k : new String[]{"goodsCategory", "serviceCategory"}) { // the cloud goods and services' categories, by name as the settings show them
                if (o.getJSONObject("billSettingModel").getJSONObject(k) != null) {
                    Stock.withCategories(c, k, o.getJSONObject("billSettingModel").getJSONObject(k));
                }
            }
            o.putIfAbsent("inventorySettingModel", new JSONObject()); // a new store's settings: all off
            o.putIfAbsent("receptionSettingModel", new JSONObject());
            return o;
        });
        // 车牌设置 and 打印设置 each save their own fields of the reception settings; the other fields stay as saved
        b.handlers.put("/systemSetting/saveOrUpdateReceptionSetting", c -> {
            JSONObject saved = c.kind("systemSetting").get("singleton");
            JSONObject model = saved == null ? null : saved.getJSONObject("receptionSettingModel");
            if (model != null && c.req.getJSONObject("receptionSettingModel") != null) {
                Backend.merge(model, c.req.getJSONObject("receptionSettingModel"));
                c.req.put("receptionSettingModel", model);
            }
            return b.save(c, "systemSetting", c.req);
        });
        // deposits
        b.handlers.put("/deposit/add", c -> {
            JSONObject d = b.create(c, "deposit", c.req);
            d.put("depositBillCode", "DJ" + d.getString("depositBillId"));
            d.put("customPayType", c.kind("customPayType").get(d.getString("customPayTypeId"))); // 支付方式 names a custom type by it
            JSONObject client = d.getString("clientId") == null ? null : c.kind("client").get(d.getString("clientId"));
            if (client != null) {
                d.put("clientName", client.getString("clientName"));
                d.put("clientPhone", client.getString("clientPhone"));
            }
            JSONObject bill = d.getString("billId") == null ? null : c.kind("bill").get(d.getString("billId"));
            d.put("billCode", bill == null ? null : bill.getString("billCode"));
            d.putIfAbsent("depositDate", d.getString("dateCreated")); // the 收款日期 picked on the form, else today
            d.put("companyName", Auth.company(b, c.company()).getString("companyName"));
            d.put("realName", Auth.user(c).getString("realName")); // 操作人: the user who took it
            d.put("isValidForever", d.getString("validTime") == null); // none given: it never lapses
            d.put("depositBillState", "1");
            d.put("isAvailable", true); // a bill may be paid with it (while it has a balance)
            d.put("balance", Backend.money(Backend.num(d.get("price"))));
            d.put("deductionAmount", Backend.money(BigDecimal.ZERO)); // 扣款金额: nothing paid from it yet
            if (Backend.num(d.get("price")).signum() != 0) { // the money taken in on its 收款日期
                payment(c, Backend.num(d.get("price")), d.getString("payType"), "deposit", d.getString("depositBillId")).put("dateCreated", d.getString("depositDate"));
            }
            return d;
        });
        b.handlers.put("/deposit/list", c -> {
            JSONObject filter = withoutPaging(c.req);
            filter.remove("billId"); // the bill 使用定金 pays: any of its client's deposits, whichever bill took it, may pay it
            if (!"1".equals(c.str("depositType")) && filter.get("startTime") != null) { // deposits by their 收款日期
                filter.put("depositDateStartTime", filter.remove("startTime"));
                filter.put("depositDateEndTime", filter.remove("endTime"));
            }
            List<Object> rows = b.list(c, c.kind("1".equals(c.str("depositType")) ? "depositReturn" : "deposit").values(), filter);
            if (Boolean.FALSE.equals(c.req.getBoolean("isShowZeroBalance"))) { // asked without deposits that have nothing left
                rows.removeIf(o -> Backend.num(((JSONObject) o).get("balance")).signum() == 0);
            }
            BigDecimal in = BigDecimal.ZERO, balance = BigDecimal.ZERO, returned = BigDecimal.ZERO, carried = BigDecimal.ZERO;
            for (Object o : rows) {
                JSONObject d = (JSONObject) o;
                boolean expired = d.getString("validTime") != null && d.getString("validTime").compareTo(Backend.now()) < 0;
                d.put("isExpired", expired); // past its 有效期: shown 已过期, not to pay a bill with
                d.put("isAvailable", !expired);
                in = in.add(Backend.num(d.get("price")));
                String state = d.getString("depositBillState");
                returned = returned.add(Backend.num(d.get("returned")));
                if ("1".equals(state)) {
                    balance = balance.add(Backend.num(d.get("balance")));
                } else if ("4".equals(state)) {
                    carried = carried.add(Backend.num(d.get("price")));
                }
            }
            JSONObject page = Backend.page(rows, c.req);
            page.put("totalIn", Backend.money(in));
            page.put("totalBalance", Backend.money(balance));
            page.put("totalReturn", Backend.money(returned));
            page.put("totalCarryOver", Backend.money(carried));
            page.put("totalDeduction", Backend.money(in.subtract(balance).subtract(returned).subtract(carried).max(BigDecimal.ZERO)));
            return page;
        });
        // a voided or carried-over deposit keeps nothing
        b.handlers.put("/deposit/invalid", c -> depositState(c, "2").fluentPut("balance", Backend.money(BigDecimal.ZERO)));
        // a refund takes what was deducted off the balance and pays back what was refunded; the
        // deposit closes once nothing is left
        b.handlers.put("/deposit/returnDeposit", c -> {
            JSONObject d = c.find("deposit", c.str("depositBillId"));
            BigDecimal balance = Backend.num(d.get("balance"));
            BigDecimal back = c.str("returnAmount") == null ? balance : Backend.num(c.str("returnAmount"));
            BigDecimal off = c.str("deductionAmount") == null ? back : Backend.num(c.str("deductionAmount"));
            if (back.compareTo(balance) > 0 || off.compareTo(balance) > 0) {
                throw new Backend.Fail("DEPOSIT.ESM00014", "退还金额超过订金余额");
            }
            depositState(c, off.compareTo(balance) == 0 ? "3" : "1");
            income(c, back.negate(), c.str("payType"), "deposit", d.getString("depositBillId"));
            d.put("balance", Backend.money(balance.subtract(off)));
            d.put("returned", Backend.money(Backend.num(d.get("returned")).add(off)));
            // the refund is kept as a row of 定金退款: what it paid back, on its day, with its remark, the
            // deposit it came from, the store that paid it back and who did
            b.create(c, "depositReturn", Backend.copy(d, "depositBillId", "depositBillCode", "clientId", "clientName", "clientPhone", "balance",
                    "billCode", "usage", "depositDate", "isValidForever", "validTime"))
                    .fluentPut("price", Backend.money(back)).fluentPut("remark", c.str("remark")).fluentPut("payType", c.str("payType"))
                    .fluentPut("customPayType", c.kind("customPayType").get(c.str("customPayTypeId")))
                    .fluentPut("sourceDepositBillCode", d.getString("depositBillCode")).fluentPut("realName", Auth.user(c).getString("realName"))
                    .fluentPut("companyName", Auth.company(b, c.company()).getString("companyName"));
            return null;
        });
        b.handlers.put("/deposit/carryOver", c -> depositState(c, "4").fluentPut("balance", Backend.money(BigDecimal.ZERO)));
        // other income and expenses
        Backend.Handler saveRevenue = c -> {
            JSONObject r = b.save(c, "revenue", c.req);
            // the record form sends its income/expense switch as 0/1; records keep the kind's name
            if ("0".equals(r.getString("revenueType")) || "1".equals(r.getString("revenueType"))) {
                r.put("revenueType", "0".equals(r.getString("revenueType")) ? "INCOME" : "OUTCOME");
            }
            r.put("revenueId", r.getString("id") == null ? r.getString("revenueId") : r.getString("id"));
            r.put("id", r.getString("revenueId"));
            // the board heads its rows with the record's day: the date picked, else the day it was written down
            r.put("date", (r.getString("revenueDate") != null ? r.getString("revenueDate") : r.getString("dateCreated")).substring(0, 10));
            // the form sends its subtype's id and its person's; a record holds the subtype and the
            // people (names), as its row, detail and edit form read them
            Object sub = r.get("revenueSubtype");
            if (sub instanceof String && c.kind("revenueSubtype").containsKey(sub)) {
                r.put("revenueSubtype", c.kind("revenueSubtype").get(sub).clone());
            }
            if (r.get("creator") == null) {
                r.put("creator", operator(c, null));
            }
            if (r.getString("responsiblePersonId") != null) {
                r.put("responsiblePerson", operator(c, r.getString("responsiblePersonId")));
            }
            // paid with the store's own pay type (53), a record holds that type, as its edit form reads
            // it; paid otherwise, it holds none
            if (!"53".equals(r.getString("payType"))) {
                r.remove("customPayTypeId");
            }
            r.put("customPayType", r.getString("customPayTypeId") == null ? null : c.kind("customPayType").get(r.getString("customPayTypeId")));
            return null;
        };
        b.handlers.put("/revenue/saveRevenue", saveRevenue);
        b.handlers.put("/revenue/updateRevenue", saveRevenue);
        // the 记一笔 board's rows: the records of the range, each on its own day, newest day first
        b.handlers.put("/revenue/findRevenueV5_2_0", c -> {
            JSONObject f = withoutPaging(c.req);
            f.remove("startTime");
            f.remove("endTime");
            List<Object> rows = b.list(null, records(c), f);
            rows.sort((x, y) -> ((JSONObject) y).getString("date").compareTo(((JSONObject) x).getString("date")));
            return Backend.page(rows, c.req);
        });
        // the subtype form sends the same switch, and the subtype's name as name
        Backend.Handler saveSubtype = c -> {
            if (c.req.getString("name") != null) {
                c.req.put("revenueSubtypeName", c.req.getString("name"));
            }
            JSONObject t = b.save(c, "revenueSubtype", c.req);
            if ("0".equals(t.getString("revenueType")) || "1".equals(t.getString("revenueType"))) {
                t.put("revenueType", "0".equals(t.getString("revenueType")) ? "INCOME" : "OUTCOME");
            }
            // the records written down under the subtype name it as it now stands
            for (JSONObject r : c.kind("revenue").values()) {
                if (r.get("revenueSubtype") instanceof JSONObject && t.getString("revenueSubtypeId").equals(r.getJSONObject("revenueSubtype").getString("revenueSubtypeId"))) {
                    r.put("revenueSubtype", t.clone());
                }
            }
            return t;
        };
        b.handlers.put("/revenue/saveRevenueSubtype", saveSubtype);
        b.handlers.put("/revenue/updateRevenueSubtype", saveSubtype);
        // statistics
        b.handlers.put("/statistic/mainBoard", c -> {
            JSONObject o = totals(c);
            BigDecimal output = Backend.num(o.get("outputValueTotal"));
            // 毛利 = 营业额 - 券抵扣金额 - 出库成本, as the board's tip says
            o.put("grossProfit", Backend.money(output.subtract(Backend.num(o.get("couponDeductionAmountTotal"))).subtract(Backend.num(o.get("inventoryOutCostTotal")))));
            return o;
        });
        b.handlers.put("/incomeAndExpense/mainBoard", c -> totals(c));
        // a shareholder account's records paid in or taken out (分红提现 and the others the totals open): his money spent on a bill moved no money, as the totals count it
        b.handlers.put("/incomeAndExpense/listPartnerAccountRecord", c -> {
            List<Object> out = new ArrayList<Object>();
            for (JSONObject r : c.kind("partnerAccountRecord").values()) {
                if (r.getString("billId") == null) {
                    out.add(r);
                }
            }
            return b.list(c, out, c.req);
        });
        // the 记一笔 board's totals: the records written down in the range, of the subtype picked when one is
        b.handlers.put("/incomeAndExpense/revenueTotal", c -> {
            BigDecimal in = BigDecimal.ZERO, out = BigDecimal.ZERO;
            for (JSONObject r : records(c)) {
                Object sub = r.get("revenueSubtype");
                if (c.str("revenueSubtypeId") == null || c.str("revenueSubtypeId").equals(sub instanceof JSONObject ? ((JSONObject) sub).getString("revenueSubtypeId") : sub)) {
                    boolean expense = "OUTCOME".equals(r.getString("revenueType"));
                    in = expense ? in : in.add(Backend.num(r.get("amount")));
                    out = expense ? out.add(Backend.num(r.get("amount"))) : out;
                }
            }
            return new JSONObject().fluentPut("incomeTotal", Backend.money(in)).fluentPut("expenseTotal", Backend.money(out))
                    .fluentPut("balanceTotal", Backend.money(in.subtract(out)));
        });
        b.handlers.put("/outputValue/mainBoard", c -> {
            c = c.at(c.str("companyId")); // the chain board opens a store's turnover by its companyId
            JSONObject o = totals(c);
            for (String part : new String[]{"goodsOutputValue", "serviceItemOutputValue"}) {
                boolean goods = "goodsOutputValue".equals(part);
                BigDecimal num = BigDecimal.ZERO;
                // the lines sold, summed by their first category and, inside it, by their second
                Map<String, JSONObject> firsts = new LinkedHashMap<String, JSONObject>();
                Map<String, Map<String, JSONObject>> seconds = new LinkedHashMap<String, Map<String, JSONObject>>();
                for (JSONObject bill : inRange(c, c.kind("bill").values())) {
                    for (Object l : "1".equals(bill.getString("state")) ? itemLines(bill, goods) : new JSONArray()) {
                        JSONObject line = (JSONObject) l;
                        num = num.add(Backend.num(line.get("num")));
                        JSONObject first = c.kind(goods ? "goodsCategory" : "serviceCategory").get(categoryOf(c, line, goods, "firstCategoryId"));
                        if (first == null) {
                            continue;
                        }
                        categorySum(firsts, first, line);
                        seconds.putIfAbsent(first.getString("categoryId"), new LinkedHashMap<String, JSONObject>());
                        for (Object sub : array(first, "subCategories")) {
                            if (((JSONObject) sub).getString("categoryId").equals(categoryOf(c, line, goods, "secondCategoryId"))) {
                                categorySum(seconds.get(first.getString("categoryId")), (JSONObject) sub, line);
                            }
                        }
                    }
                }
                for (JSONObject first : firsts.values()) {
                    first.put("nextLevelCategoryDetails", new ArrayList<Object>(seconds.get(first.getString("categoryId")).values()));
                }
                JSONObject value = new JSONObject();
                value.put("total", o.getString(part));
                value.put("num", num.stripTrailingZeros().toPlainString());
                value.put("firstCategoryDetails", new ArrayList<Object>(firsts.values()));
                o.put(part, value);
            }
            // the target of the store asked for; a store with none has none (the screen shows 未设置)
            JSONObject target = c.b.kind(c.str("companyId") == null ? c.company() : c.str("companyId"), "saleTarget").get(Auth.targetMonth(c.str("startTime")));
            o.put("saleTarget", target == null ? null : target.getString("saleTarget"));
            // the chart's points: each day of the month shown (timeUnit 0), or each month of its year (2)
            o.put("outputValueTrend", trend(c, c.str("trendStartTime"), c.str("trendEndTime"), "2".equals(c.str("timeUnit")), "outputValueTotal"));
            return o;
        });
        b.handlers.put("/statisticBalance/mainBoard", c -> {
            // money taken by the system pay types, and by the store's own pay types
            JSONObject all = totals(c);
            JSONObject normal = new JSONObject(), other = new JSONObject();
            JSONArray normalTypes = new JSONArray(), otherTypes = new JSONArray();
            BigDecimal normalSum = BigDecimal.ZERO, otherSum = BigDecimal.ZERO;
            for (Object o : all.getJSONArray("payTypeDetail")) {
                JSONObject row = (JSONObject) o;
                boolean custom = row.get("customPayType") != null;
                (custom ? otherTypes : normalTypes).add(row);
                if (custom) {
                    otherSum = otherSum.add(Backend.num(row.get("balance")));
                } else {
                    normalSum = normalSum.add(Backend.num(row.get("balance")));
                }
            }
            normal.put("total", Backend.money(normalSum));
            normal.put("payTypeDetail", normalTypes);
            other.put("total", Backend.money(otherSum));
            other.put("payTypeDetail", otherTypes);
            JSONObject o = new JSONObject();
            o.put("normal", normal);
            o.put("other", other);
            return o;
        });
        b.handlers.put("/outputValue/memberCardBillTotal", c -> {
            int[] n = new int[4];
            String[] types = {"0", "7", "5", "4"};
            for (JSONObject r : inRange(c, c.kind("memberCardBill").values())) {
                for (int i = 0; i < types.length; i++) {
                    if (types[i].equals(r.getString("operationType"))) {
                        n[i]++;
                    }
                }
            }
            JSONObject o = new JSONObject();
            o.put("newMemberCardNum", String.valueOf(n[0]));
            o.put("rechargeNum", String.valueOf(n[1]));
            o.put("consumeNum", String.valueOf(n[2]));
            o.put("invalidNum", String.valueOf(n[3]));
            return o;
        });
        // the settled bills still owed (or paid up), each with its car as stored and its services' categories, as the rows show them
        Backend.Handler debts = c -> {
            List<Object> rows = new ArrayList<Object>();
            for (JSONObject bill : inRange(c, c.kind("bill").values())) {
                BigDecimal debt = Backend.num(bill.get("unclearedDebt"));
                if ("1".equals(bill.getString("state")) && (debt.signum() > 0) == c.path.endsWith("listReceivableBills")) {
                    JSONObject row = new JSONObject();
                    row.put("bill", billRow(c, bill));
                    row.put("price", c.path.endsWith("listReceivableBills") ? bill.getString("unclearedDebt") : Backend.money(received(bill)));
                    rows.add(row);
                }
            }
            return b.list(c, rows, c.req);
        };
        // what is owed to suppliers: each purchase taken in and not paid, with what is left on it
        b.handlers.put("/companySupplierDebt/listWaitToPayOrderByInAndOutBill", c -> {
            List<Object> rows = new ArrayList<Object>();
            for (JSONObject p : inRange(c, c.kind("purchase").values())) {
                if ("3".equals(p.getString("purchaseBillState")) && !"1".equals(p.getString("billRepaymentState"))) {
                    JSONObject row = new JSONObject();
                    row.put("purchaseBill", p);
                    row.put("supplier", p.get("supplier"));
                    row.put("operator", operator(c, p.getString("purchaseUserId")));
                    row.put("paid", p.getString("total"));
                    row.put("alreadyPaid", "0.00");
                    row.put("thisTimePaid", p.getString("total"));
                    rows.add(row);
                }
            }
            return b.list(c, rows, c.req);
        });
        b.handlers.put("/companySupplierDebt/queryDetail", c -> c.find("supplierDebt", c.str("companySupplierDebtId")));
        b.handlers.put("/outputValue/listReceivableBills", debts);
        b.handlers.put("/outputValue/listRepaidBills", debts);
        b.handlers.put("/workBench/operationIndexV5_5_0", c -> {
            c = c.at(c.str("companyId")); // a store's turnover opens its 其他指标 by its companyId
            String day = Backend.now().substring(0, 10);
            int month = 0, monthDone = 0, today = 0, todayDone = 0;
            for (JSONObject bill : c.kind("bill").values()) {
                boolean done = "1".equals(bill.getString("state"));
                month += bill.getString("dateCreated").startsWith(day.substring(0, 7)) ? 1 : 0;
                monthDone += done && String.valueOf(bill.getString("checkDate")).startsWith(day.substring(0, 7)) ? 1 : 0;
                today += bill.getString("dateCreated").startsWith(day) ? 1 : 0;
                todayDone += done && String.valueOf(bill.getString("checkDate")).startsWith(day) ? 1 : 0;
            }
            java.util.Set<String> members = new java.util.HashSet<String>();
            BigDecimal spent = BigDecimal.ZERO, held = BigDecimal.ZERO, charged = BigDecimal.ZERO;
            for (JSONObject card : c.kind("memberCard").values()) {
                if ("1".equals(card.getString("state")) && card.getString("clientId") != null) {
                    members.add(card.getString("clientId"));
                }
                held = held.add("1".equals(card.getString("state")) ? Backend.num(card.get("balance")) : BigDecimal.ZERO);
            }
            for (JSONObject r : inRange(c, c.kind("memberCardBill").values())) {
                spent = spent.add("5".equals(r.getString("operationType")) ? Backend.num(r.get("amount")).negate() : BigDecimal.ZERO);
                // what the cards took in: opened (0) or recharged (7), with the gift
                charged = charged.add("0".equals(r.getString("operationType")) || "7".equals(r.getString("operationType")) ? Backend.num(r.get("amount")) : BigDecimal.ZERO);
            }
            BigDecimal depositBalance = BigDecimal.ZERO, depositIn = BigDecimal.ZERO;
            for (JSONObject d : c.kind("deposit").values()) {
                depositBalance = depositBalance.add("1".equals(d.getString("depositBillState")) ? Backend.num(d.get("balance")) : BigDecimal.ZERO);
            }
            for (JSONObject d : c.kind("deposit").values()) { // taken in on its 收款日期
                depositIn = depositIn.add(inRange(c, java.util.Collections.singletonList(new JSONObject().fluentPut("dateCreated", d.getString("depositDate")))).isEmpty()
                        ? BigDecimal.ZERO : Backend.num(d.get("price")));
            }
            int clients = c.kind("client").size();
            JSONObject o = new JSONObject();
            o.put("countVipClients", obj("memberTotalAmount", Backend.money(held), "memberConsumedAmount", Backend.money(spent),
                    "memberIncreasedAmount", Backend.money(charged)));
            o.put("countClients", obj("clientNums", clients, "increasedClientNums", inRange(c, c.kind("client").values()).size(),
                    "carTotalNums", c.kind("car").size(), "increasedCarNums", inRange(c, c.kind("car").values()).size(),
                    "memberTotalNums", members.size(), "memberPercent", clients == 0 ? "0" : String.valueOf(members.size() * 100 / clients)));
            o.put("countMonthBills", obj("monthBillsNums", month, "monthFinishNums", monthDone));
            o.put("countTodayBills", obj("todayBillNums", today, "todayFinishNums", todayDone));
            o.put("countDeposit", obj("depositBalance", Backend.money(depositBalance), "increasedAmount", Backend.money(depositIn),
                    "deductionAmount", Backend.money(depositIn.subtract(depositBalance).max(BigDecimal.ZERO))));
            o.put("countWeChat", obj("fansTotalNums", 0, "increasedFansNums", 0, "bindPhoneNums", 0, "increasedBindPhoneNums", 0));
            return o;
        });
        b.handlers.put("/performance/listByUser", c -> {
            String userId = c.str("userId") == null ? c.session.userId : c.str("userId");
            List<Object> rows = new ArrayList<Object>();
            BigDecimal all = BigDecimal.ZERO;
            for (JSONObject bill : inRange(c, c.kind("bill").values())) {
                if ("1".equals(bill.getString("state")) && userId.equals(bill.getString("creatorId"))) {
                    JSONObject row = new JSONObject();
                    row.put("billId", bill.getString("billId"));
                    row.put("carId", bill.getString("carId"));
                    row.put("carNumber", bill.getString("carNumber"));
                    JSONObject car = c.kind("car").get(bill.getString("carId")); // the row names the car's model as stored
                    row.put("modelDetail", car == null ? null : car.get("modelDetail"));
                    row.put("payment", bill.getString("total"));
                    row.put("dateCreated", bill.getString("dateCreated"));
                    rows.add(row);
                    all = all.add(Backend.num(bill.get("total")));
                }
            }
            JSONObject o = Backend.page(rows, c.req);
            o.put("payments", Backend.money(all));
            return o;
        });
        b.handlers.put("/performance/listByBill", c -> {
            JSONObject bill = bill(c);
            List<Object> rows = new ArrayList<Object>();
            for (boolean goods : new boolean[]{false, true}) { // its services, then its goods (those of its services too)
                for (Object o : itemLines(bill, goods)) {
                    JSONObject line = (JSONObject) o;
                    JSONObject row = new JSONObject();
                    row.put("itemId", Backend.first(line, "serviceItemId", "serviceId", "goodsId"));
                    row.put("name", Backend.first(line, "name", "goodsName"));
                    row.put("payment", line.getString("total"));
                    // a bill's lines are performance by car (paymentType 0; 1 is by VIP card)
                    row.put("paymentType", "0");
                    rows.add(row);
                }
            }
            JSONObject o = Backend.page(rows, null);
            o.put("payments", bill.getString("total"));
            return o;
        });
        b.handlers.put("/outputValue/listGoodsOrServiceStatisticsBySecondCategory", c -> {
            boolean goods = c.str("goodsSecondCategoryId") != null || c.str("serviceSecondCategoryId") == null;
            String category = goods ? c.str("goodsSecondCategoryId") : c.str("serviceSecondCategoryId");
            Map<String, JSONObject> items = new LinkedHashMap<String, JSONObject>();
            for (JSONObject bill : inRange(c, c.kind("bill").values())) {
                for (Object o : "1".equals(bill.getString("state")) ? itemLines(bill, goods) : new JSONArray()) {
                    JSONObject line = (JSONObject) o;
                    if (category != null && !category.equals(categoryOf(c, line, goods, "secondCategoryId"))) {
                        continue;
                    }
                    String id = goods ? line.getString("goodsId") : Backend.first(line, "serviceItemId", "serviceId");
                    JSONObject row = items.get(id);
                    if (row == null) {
                        row = new JSONObject();
                        row.put(goods ? "goodsId" : "serviceItemId", id);
                        row.put(goods ? "goodsName" : "serviceItemName", Backend.first(line, "goodsName", "name"));
                        row.put("num", "0");
                        row.put("total", "0.00");
                        row.put("memberCardPayTotalNum", "0");
                        items.put(id, row);
                    }
                    row.put("memberCardPayTotalNum", String.valueOf(row.getIntValue("memberCardPayTotalNum") + (Backend.first(line, "cardId") == null ? 0 : 1)));
                    row.put("num", Backend.num(row.get("num")).add(Backend.num(line.get("num"))).stripTrailingZeros().toPlainString());
                    row.put("total", Backend.money(Backend.num(row.get("total")).add(Backend.num(line.get("total")))));
                }
            }
            return new ArrayList<Object>(items.values());
        });
        b.handlers.put("/incomeAndExpense/trendAnalysis", c -> trend(c, c.str("startTime"), c.str("endTime"),
                "2".equals(c.str("timeUnit")) || "3".equals(c.str("timeUnit")), "OUTCOME".equals(c.str("revenueType")) ? "expenseTotal" : "incomeTotal"));
        b.handlers.put("/incomeAndExpense/queryPayTypeDetail", c -> {
            List<Object> rows = new ArrayList<Object>();
            for (JSONObject e : entries(c)) {
                boolean match = c.str("customPayTypeId") != null ? c.str("customPayTypeId").equals(e.getString("customPayTypeId"))
                        : c.str("payType") == null || c.str("payType").equals(e.getString("payType"));
                boolean in = e.getBooleanValue("income") && Backend.num(e.get("amount")).signum() >= 0;
                // needOtherRevenue false: the income of the business only (the bills'), no card recharges nor other income
                match = match && !(Boolean.FALSE.equals(c.req.getBoolean("needOtherRevenue")) && !"bill".equals(e.getString("source")));
                if (match && (c.str("revenueType") == null || "OUTCOME".equals(c.str("revenueType")) != in)) {
                    JSONObject row = Backend.copy(e, "billId", "memberCardBillId", "revenueId", "remark");
                    row.put("type", e.getString("source"));
                    row.put("paid", Backend.money(Backend.num(e.get("amount")).abs()));
                    row.put("paidTime", e.getString("dateCreated"));
                    row.put("payTypeOption", b.seed.option("payTypeOption", e.getString("payType")));
                    row.put("revenueTypeOption", b.seed.option("revenueTypeOption", in ? "INCOME" : "OUTCOME"));
                    // a bill's payment names the bill's car and its services' categories (营业收入 lists it by plate and model)
                    JSONObject bill = e.getString("billId") == null ? null : c.kind("bill").get(e.getString("billId"));
                    JSONObject car = bill == null ? null : c.kind("car").get(bill.getString("carId"));
                    if (bill != null) {
                        row.put("carNumber", bill.getString("carNumber"));
                        row.put("modelDetail", car == null ? null : car.get("modelDetail"));
                        row.put("serviceCategoryNames", categoryNames(c, bill));
                    }
                    rows.add(row);
                }
            }
            java.util.Collections.reverse(rows);
            return Backend.page(rows, c.req);
        });
        b.handlers.put("/statisticBalance/listByOtherPayTypes", c -> {
            List<Object> rows = new ArrayList<Object>();
            for (JSONObject e : entries(c)) {
                if (c.str("customPayTypeId") != null && c.str("customPayTypeId").equals(e.getString("customPayTypeId"))) {
                    JSONObject row = new JSONObject();
                    // the bill with its car as stored and its services' categories, as the row shows them
                    JSONObject bill = e.getString("billId") == null ? null : c.kind("bill").get(e.getString("billId"));
                    row.put("bill", bill == null ? null : billRow(c, bill));
                    row.put("price", Backend.money(Backend.num(e.get("amount"))));
                    rows.add(row);
                }
            }
            return Backend.page(rows, c.req);
        });
        b.handlers.put("/performance/listAllUser", c -> {
            List<Object> rows = new ArrayList<Object>();
            BigDecimal all = BigDecimal.ZERO;
            for (JSONObject staff : c.kind("employee").values()) {
                BigDecimal sum = BigDecimal.ZERO;
                for (JSONObject bill : inRange(c, c.kind("bill").values())) {
                    if ("1".equals(bill.getString("state")) && staff.getString("userId").equals(bill.getString("creatorId"))) {
                        sum = sum.add(Backend.num(bill.get("total")));
                    }
                }
                JSONObject row = new JSONObject();
                row.put("userId", staff.getString("userId"));
                row.put("userName", staff.getString("realName"));
                row.put("payment", Backend.money(sum));
                rows.add(row);
                all = all.add(sum);
            }
            JSONObject o = Backend.page(rows, null);
            o.put("payments", Backend.money(all));
            return o;
        });
    }

    // ---- bills ---------------------------------------------------------------------------

    /** An object of name, value pairs, every value as text. */
    static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return o;
    }

    /** A dispatch bill with its bill and the bill's car, as the dispatch list and detail show them. */
    static JSONObject dispatch(Backend.Ctx c, JSONObject d) {
        JSONObject row = d.clone();
        JSONObject bill = c.kind("bill").get(d.getString("billId"));
        if (bill != null) {
            JSONObject shown = bill.clone();
            shown.put("carInfo", bill.get("car"));
            row.put("bill", shown);
            // its work is done (已完工) once the bill has left 维修中: submitted for checkout or settled
            c.b.state(row, "dispatchBillState", "1".equals(bill.getString("state")) || "2".equals(bill.getString("state")) ? "1" : "0", "dispatchBillStateOption");
            if (c.req.getBooleanValue("showAllTaskBill")) { // the bill's services added since, each a task with no technician yet
                JSONArray tasks = row.getJSONArray("taskBills") == null ? new JSONArray() : (JSONArray) row.getJSONArray("taskBills").clone();
                for (Object line : undispatched(bill, d)) {
                    tasks.add(new JSONObject().fluentPut("billServiceItem", line).fluentPut("technicians", new JSONArray()));
                }
                row.put("taskBills", tasks);
            }
        }
        return row;
    }

    /** The bill's service lines that no task of the dispatch holds (by the service's name, a task a line). */
    static List<Object> undispatched(JSONObject bill, JSONObject d) {
        List<String> held = new ArrayList<String>();
        for (Object t : d.getJSONArray("taskBills") == null ? new JSONArray() : d.getJSONArray("taskBills")) {
            held.add(serviceName(((JSONObject) t).getJSONObject("billServiceItem")));
        }
        List<Object> out = new ArrayList<Object>();
        for (Object line : bill.getJSONArray("billServices") == null ? new JSONArray() : bill.getJSONArray("billServices")) {
            if (!held.remove(serviceName((JSONObject) line))) {
                out.add(line);
            }
        }
        return out;
    }

    private static String serviceName(JSONObject line) {
        JSONObject item = line == null ? null : line.getJSONObject("serviceItem");
        return item != null && item.getString("name") != null ? item.getString("name") : line == null ? null : line.getString("name");
    }

    static JSONObject withoutPaging(JSONObject req) {
        JSONObject f = req.clone();
        f.remove("start");
        f.remove("max");
        return f;
    }

    /** Whether the store has the system pay type (its payTypeOption value) switched on; each is until 启用设置 turns it off. */
    static boolean systemPayTypeOn(Backend.Ctx c, String value) {
        JSONObject state = c.kind("systemPayType").get(value);
        return state == null || state.getBooleanValue("isActive");
    }

    static JSONObject bill(Backend.Ctx c) {
        return c.find("bill", c.str("billId"));
    }

    /** Stores the bill and computes its totals: Σ price × num of lines not paid by a card. */
    static JSONObject saveBill(Backend.Ctx c, JSONObject req) {
        JSONObject material = (JSONObject) req.remove("materialBill");
        String id = req.getString("billId");
        JSONObject bill = id == null || id.isEmpty() ? null : c.kind("bill").get(id);
        Map<String, BigDecimal> cardItemsBefore = cardItemsUsed(bill);
        if (bill == null) {
            carAndClient(c, req); // a phone that is another client's refuses the bill before it is stored
            bill = c.b.create(c, "bill", req);
            bill.put("billCode", "GD" + bill.getString("billId"));
            bill.put("state", "0");
            bill.put("creatorId", c.session.userId);
            log(c, bill, "0");
            String bookingId = req.getString("bookingBillId");
            if (bookingId != null && c.kind("booking").containsKey(bookingId)) {
                c.kind("booking").get(bookingId).fluentPut("bookingBillState", "2").put("arrivalTime", Backend.now());
            }
        } else {
            if (!"0".equals(bill.getString("state")) && !"2".equals(bill.getString("state"))) {
                throw new Backend.Fail("RECEPTION.ESM00012", "单据已结算或已作废，不能修改");
            }
            Backend.merge(bill, req);
            bill.put("lastUpdated", Backend.now());
        }
        carAndClient(c, bill);
        takeCardItems(c, cardItemsBefore, bill);
        if (material != null) {
            Stock.billMaterial(c, bill.getString("billId"), material);
        }
        named(c, bill);
        BigDecimal goods = lines(bill.getJSONArray("billGoods")).add(lines(nestedGoods(bill)));
        BigDecimal services = lines(bill.getJSONArray("billServices"));
        BigDecimal total = goods.add(services).add(Backend.num(bill.get("otherTotal")));
        bill.put("billGoodsTotal", Backend.money(goods));
        bill.put("billServiceTotal", Backend.money(services));
        bill.put("originalTotal", Backend.money(total));
        bill.put("total", Backend.money(total));
        bill.put("receptionTotalPrice", Backend.money(total));
        // what the bill asks until it is settled: the total, unless the quotation gives its own
        bill.put("paid", Backend.money(req.get("paid") == null ? total : Backend.num(bill.get("paid"))));
        return bill;
    }

    /**
     * The bill's car as stored: found by its id or plate, else added with the bill. A client sent
     * with the bill of a car that has none is found by its id, else added (its phone must be
     * free), and bound to the car.
     */
    static void carAndClient(Backend.Ctx c, JSONObject bill) {
        JSONObject sent = bill.getJSONObject("car");
        String plate = sent == null ? null : Backend.first(sent, "carNumber");
        JSONObject car = sent == null || sent.getString("carId") == null ? null : c.kind("car").get(sent.getString("carId"));
        for (JSONObject known : c.kind("car").values()) {
            if (car == null && plate != null && plate.equalsIgnoreCase(known.getString("carNumber"))) {
                car = known;
            }
        }
        if (car == null && plate == null) {
            return;
        }
        JSONObject given = bill.getJSONObject("client");
        JSONObject client = null;
        if (given != null && (car == null || Backend.first(car, "clientId") == null)) {
            client = given.getString("clientId") == null ? null : c.kind("client").get(given.getString("clientId"));
            if (client == null && Backend.first(given, "clientName", "clientPhone") != null) {
                Boards.phoneFree(c, given.getString("clientPhone"));
                client = c.b.create(c, "client", given);
                client.putIfAbsent("type", "0"); // a person, reached on the mobile the bill asks
            }
        }
        if (car == null) {
            car = c.b.create(c, "car", sent);
        }
        if (client != null) {
            Boards.bind(c, car, client);
        }
        bill.put("carId", car.getString("carId"));
        bill.put("carNumber", car.getString("carNumber"));
        bill.put("clientId", Backend.first(car, "clientId"));
    }

    /** Each line keeps the name and code of the stored goods or service it names (saved lines come by id only). */
    static void named(Backend.Ctx c, JSONObject bill) {
        JSONArray goods = new JSONArray();
        goods.addAll(array(bill, "billGoods"));
        goods.addAll(nestedGoods(bill));
        for (Object o : goods) {
            keep((JSONObject) o, c.kind("goods").get(((JSONObject) o).getString("goodsId")), "goodsName", "goodsCode", "brandName", "unit");
        }
        for (Object o : array(bill, "billServices")) {
            keep((JSONObject) o, c.kind("service").get(Backend.first((JSONObject) o, "serviceId", "serviceItemId")), "name", "serviceItemCode");
        }
    }

    private static void keep(JSONObject line, JSONObject known, String... keys) {
        for (String k : keys) {
            if (known != null && line.get(k) == null) {
                line.put(k, known.get(k));
            }
        }
    }

    /** The goods lines under the bill's services (the parts of a service), as stored. */
    static JSONArray nestedGoods(JSONObject bill) {
        JSONArray out = new JSONArray();
        for (Object service : array(bill, "billServices")) {
            out.addAll(array((JSONObject) service, "billGoods"));
        }
        return out;
    }

    /** A bill's goods lines (those of its services too), or its service lines. */
    static JSONArray itemLines(JSONObject bill, boolean goods) {
        JSONArray lines = goods ? nestedGoods(bill) : array(bill, "billServices");
        if (goods) {
            lines.addAll(0, array(bill, "billGoods"));
        }
        return lines;
    }

    /** Whether the bill's car is of the type asked (modelDetail): the series picked, else the brand, else the logo. */
    static boolean ofType(Backend.Ctx c, JSONObject bill) {
        JSONObject asked = c.req.getJSONObject("modelDetail");
        JSONObject car = bill.getString("carId") == null ? null : c.kind("car").get(bill.getString("carId"));
        JSONObject held = car == null ? null : car.getJSONObject("modelDetail");
        for (String level : new String[]{"series", "brand", "logo"}) {
            String id = asked == null || asked.getJSONObject(level) == null ? null : asked.getJSONObject(level).getString("id");
            if (id != null) {
                return held != null && held.getJSONObject(level) != null && id.equals(held.getJSONObject(level).getString("id"));
            }
        }
        return true;
    }

    /** Whether a service of the bill is of the service category asked (category, its first or second category); any bill when none is asked. */
    static boolean ofCategory(Backend.Ctx c, JSONObject bill) {
        String id = c.req.getJSONObject("category") == null ? null : c.req.getJSONObject("category").getString("categoryId");
        boolean held = id == null || id.isEmpty();
        for (Object o : itemLines(bill, false)) {
            held = held || id.equals(categoryOf(c, (JSONObject) o, false, "firstCategoryId")) || id.equals(categoryOf(c, (JSONObject) o, false, "secondCategoryId"));
        }
        return held;
    }

    /** Whether the bill holds one of the goods (or services) the request names; any bill when it names none. */
    static boolean holds(Backend.Ctx c, JSONObject bill, boolean goods) {
        JSONArray ids = c.req.getJSONArray(goods ? "goodsIds" : "serviceIds");
        boolean held = ids == null || ids.isEmpty();
        for (Object o : itemLines(bill, goods)) {
            held = held || ids.contains(goods ? ((JSONObject) o).getString("goodsId") : Backend.first((JSONObject) o, "serviceItemId", "serviceId"));
        }
        return held;
    }

    /** A line's first or second category (key): its own, else that of the stored goods or service it names. */
    static String categoryOf(Backend.Ctx c, JSONObject line, boolean goods, String key) {
        JSONObject item = goods ? c.kind("goods").get(line.getString("goodsId")) : c.kind("service").get(Backend.first(line, "serviceItemId", "serviceId"));
        return Backend.first(line, key) != null || item == null ? Backend.first(line, key) : item.getString(key);
    }

    /** The categories of the bill's services (the first category of each, as stored), each once, joined by 、 as the bill rows split them. */
    static String categoryNames(Backend.Ctx c, JSONObject bill) {
        java.util.Set<String> names = new java.util.LinkedHashSet<String>();
        for (Object line : array(bill, "billServices")) {
            JSONObject category = c.kind("serviceCategory").get(categoryOf(c, (JSONObject) line, false, "firstCategoryId"));
            if (category != null) {
                names.add(category.getString("name"));
            }
        }
        return String.join("、", names);
    }

    /**
     * Adds a sold line to the row of its stored category, in rows by category id: its money, count,
     * cost (the line's cost price a piece), gross profit, and the lines paid by a member card.
     */
    static void categorySum(Map<String, JSONObject> rows, JSONObject category, JSONObject line) {
        JSONObject row = rows.get(category.getString("categoryId"));
        if (row == null) {
            row = obj("categoryId", category.getString("categoryId"), "categoryName", category.getString("name"), "total", "0.00",
                    "num", "0", "cost", "0.00", "memberCardPayNum", "0");
            rows.put(category.getString("categoryId"), row);
        }
        BigDecimal total = Backend.num(row.get("total")).add(Backend.num(line.get("total")));
        BigDecimal cost = Backend.num(row.get("cost")).add(Backend.num(line.get("costPrice")).multiply(Backend.num(line.get("num"))));
        row.put("total", Backend.money(total));
        row.put("num", Backend.num(row.get("num")).add(Backend.num(line.get("num"))).stripTrailingZeros().toPlainString());
        row.put("cost", Backend.money(cost));
        row.put("grossProfitTotal", Backend.money(total.subtract(cost)));
        row.put("memberCardPayNum", String.valueOf(row.getIntValue("memberCardPayNum") + (Backend.first(line, "cardId") == null ? 0 : 1)));
    }

    static JSONArray array(JSONObject o, String key) {
        return o.getJSONArray(key) == null ? new JSONArray() : o.getJSONArray(key);
    }

    /** A card record's 服务及商品: the bill's services and goods by name. */
    static String consumeItems(JSONObject bill) {
        java.util.List<String> items = new ArrayList<String>();
        for (String k : new String[]{"billServices", "billGoods"}) {
            for (Object line : array(bill, k)) {
                items.add(Backend.first((JSONObject) line, "name", "goodsName"));
            }
        }
        return String.join("、", items);
    }

    /** What a bill holds of services (or of goods, those of its services too): item, count and price a line. */
    static String items(JSONObject bill, boolean goods) {
        JSONArray lines = goods ? nestedGoods(bill) : array(bill, "billServices");
        if (goods) {
            lines.addAll(0, array(bill, "billGoods"));
        }
        StringBuilder s = new StringBuilder();
        for (Object o : lines) {
            JSONObject line = (JSONObject) o;
            s.append(Backend.first(line, "goodsId", "serviceId", "serviceItemId", "goodsName", "name")).append(' ')
                    .append(Backend.num(line.get("num")).stripTrailingZeros().toPlainString()).append(' ')
                    .append(Backend.num(line.get("price")).stripTrailingZeros().toPlainString()).append(';');
        }
        return s.toString();
    }

    /**
     * A bill as the bill screens read it: with its car as stored (at the bill's mileage), the
     * member card chosen for it, the deposits received on it, its material bill and its latest car
     * check (an empty one and hasDetection false while it has none).
     */
    static JSONObject shown(Backend.Ctx c, JSONObject bill) {
        JSONObject o = bill.clone();
        JSONObject car = bill.getString("carId") == null ? null : c.kind("car").get(bill.getString("carId"));
        if (car != null) {
            car = car.clone();
            if (Backend.first(bill, "mileage") != null) {
                car.put("mileage", bill.getString("mileage"));
            }
            o.put("car", car);
        }
        if (bill.getString("cardId") != null && c.kind("memberCard").get(bill.getString("cardId")) != null) {
            o.put("memberCard", c.kind("memberCard").get(bill.getString("cardId")));
        }
        BigDecimal deposited = BigDecimal.ZERO; // the deposits received on the bill, but those voided
        for (JSONObject d : c.kind("deposit").values()) {
            deposited = deposited.add(bill.getString("billId").equals(d.getString("billId")) && !"2".equals(d.getString("depositBillState"))
                    ? Backend.num(d.get("price")) : BigDecimal.ZERO);
        }
        o.put("depositedPrice", Backend.money(deposited));
        o.put("serviceCategoryNames", categoryNames(c, bill));
        o.put("sourceType", c.kind("billSourceType").get(bill.getString("billSourceTypeId"))); // 业务来源, as the bill keeps it by id
        o.put("creator", bill.getString("creatorId") == null ? null : operator(c, bill.getString("creatorId"))); // who received the car
        JSONObject check = null;
        for (JSONObject d : c.kind("detection").values()) {
            check = bill.getString("billId").equals(d.getString("billId")) ? d : check;
        }
        JSONObject material = Stock.materialOf(c, bill.getString("billId"));
        o.put("materialBill", material);
        o.put("materialBillId", material == null ? null : material.getString("materialBillId"));
        o.put("hasDetection", check != null);
        o.put("detection", check == null ? new JSONObject() : check);
        return o;
    }

    /** The bill as shown with its 上次里程 (lastMileage): the mileage on the car's bill before it. */
    static JSONObject lastMileage(Backend.Ctx c, JSONObject bill, JSONObject o) {
        for (JSONObject x : c.kind("bill").values()) {
            if (x == bill) {
                break;
            }
            if (String.valueOf(x.getString("carId")).equals(bill.getString("carId"))) {
                o.put("lastMileage", x.getString("mileage"));
            }
        }
        return o;
    }

    static BigDecimal lines(JSONArray lines) {
        BigDecimal sum = BigDecimal.ZERO;
        if (lines == null) {
            return sum;
        }
        for (Object o : lines) {
            JSONObject line = (JSONObject) o;
            if (line.getString("cardId") != null && !line.getString("cardId").isEmpty()) {
                line.put("total", "0.00");
                continue;
            }
            BigDecimal t = Backend.num(line.get("price")).multiply(Backend.num(line.get("num")));
            // a line at a card's discount (picked with the bill's card) is that part of its price; at the card's member price (type 2), as the app priced it
            t = "2".equals(line.getString("type")) && line.get("total") != null ? Backend.num(line.get("total"))
                    : Backend.num(line.get("discount")).signum() > 0 ? t.multiply(Backend.num(line.get("discount"))).divide(BigDecimal.TEN) : t;
            line.put("total", Backend.money(t));
            sum = sum.add(t);
        }
        return sum;
    }

    static JSONObject state(Backend.Ctx c, JSONObject bill, String from, String to) {
        if (!("," + from + ",").contains("," + bill.getString("state") + ",")) {
            throw new Backend.Fail("RECEPTION.ESM00013", "单据状态已变化，请刷新");
        }
        bill.put("state", to);
        log(c, bill, to);
        if ("1".equals(to)) {
            bill.put("checkDate", Backend.now());
        }
        return bill;
    }

    /**
     * Settles a bill: the payments given (check details, deposits) and the member-card part,
     * taken from the card's balance; what is left unpaid stays as the bill's debt.
     */
    static void settle(Backend.Ctx c, JSONObject bill, JSONObject check) {
        BigDecimal paid = BigDecimal.ZERO;
        // the bill's client pays from his dividend or share capital no more than his account holds
        JSONObject client = bill.getString("clientId") == null ? null : c.kind("client").get(bill.getString("clientId"));
        String[][] parts = {{"bonusBalancePrice", "0", "bonusAmount", "分红余额不足"}, {"shareCapitalPrice", "1", "shareCapitalAmount", "股本余额不足"}};
        for (String[] part : parts) {
            if (Backend.num(check.get(part[0])).compareTo(client == null ? BigDecimal.ZERO : partnerBalance(c, part[1], client.getString("clientId"))) > 0) {
                throw new Backend.Fail("PARTNER.ESM00001", part[3]);
            }
        }
        // a coupon of the client's pays its face value (up to the bill's total) of what is due: what
        // is paid by the pay type chosen, and then by the card, is less by it
        JSONObject coupon = check.getString("clientCouponId") == null ? null : c.find("clientCoupon", check.getString("clientCouponId"));
        BigDecimal couponPart = coupon == null ? BigDecimal.ZERO : Backend.num(coupon.get("token")).min(Backend.num(bill.get("total")));
        BigDecimal off = couponPart;
        JSONArray details = check.getJSONArray("billCheckDetails");
        for (int i = details == null ? -1 : details.size() - 1; i >= 0 && off.signum() > 0; i--) {
            BigDecimal price = Backend.num(details.getJSONObject(i).get("price"));
            details.getJSONObject(i).put("price", Backend.money(price.subtract(price.min(off))));
            if (price.compareTo(off) <= 0) {
                details.remove(i); // a line the coupon paid whole is no pay line
            }
            off = off.subtract(price.min(off));
        }
        String cardId = check.getString("cardId");
        BigDecimal cardPart = Backend.num(check.get("memberCardPrice")).subtract(off).max(BigDecimal.ZERO);
        JSONObject card = null;
        if (cardPart.signum() > 0) {
            card = c.find("memberCard", cardId);
            BigDecimal balance = Backend.num(card.get("balance"));
            if (!"1".equals(card.getString("state"))) {
                throw new Backend.Fail("MEMBER.ESM00002", "会员卡已作废");
            }
            if (cardPart.compareTo(balance) > 0) {
                throw new Backend.Fail("MEMBER.ESM00003", "会员卡余额不足");
            }
            card.put("balance", Backend.money(balance.subtract(cardPart)));
            JSONObject r = cardRecord(c, card, "5", cardPart.negate(), BigDecimal.ZERO);
            r.put("billId", bill.getString("billId"));
            r.put("consumePrice", Backend.money(cardPart));
            r.put("car", bill.get("car")); // the spend's row names the bill's car and what it paid for
            r.put("consumeItems", consumeItems(bill));
            JSONObject p = payment(c, cardPart, "memberCard", "bill", bill.getString("billId"));
            p.put("cardId", cardId);
            p.put("income", false);
            paid = paid.add(cardPart);
        }
        for (Object o : details == null ? new JSONArray() : details) {
            JSONObject d = (JSONObject) o;
            BigDecimal amount = Backend.num(d.get("price"));
            d.put("price", Backend.money(amount)); // kept as money, as typed at a split checkout or not
            d.putIfAbsent("sourceType", "0"); // a part paid at checkout (the app reads 1 as a part left in account)
            d.put("customPayType", c.kind("customPayType").get(d.getString("customPayTypeId"))); // 支付明细 names a custom type's line by it
            payment(c, amount, d.getString("payType"), "bill", bill.getString("billId")).put("customPayTypeId", d.getString("customPayTypeId"));
            paid = paid.add(amount);
        }
        // a shareholder's dividend or share capital taken to pay: taken out of his account
        for (String[] part : parts) {
            BigDecimal amount = Backend.num(check.get(part[0]));
            if (amount.signum() > 0) {
                partnerRecord(c, part[1], "2", amount, client).put("billId", bill.getString("billId"));
                bill.put(part[2], Backend.money(amount));
                paid = paid.add(amount);
            }
        }
        // each deposit chosen pays its part out of its balance: the deposit adds it to what it paid (扣款金额),
        // the bill what its deposits paid (its 定金 line)
        JSONArray deposits = check.getJSONArray("deposit");
        BigDecimal depositPart = BigDecimal.ZERO;
        for (Object o : deposits == null ? new JSONArray() : deposits) {
            JSONObject d = (JSONObject) o;
            JSONObject deposit = c.find("deposit", d.getString("depositBillId"));
            BigDecimal amount = Backend.num(d.get("price"));
            if (amount.compareTo(Backend.num(deposit.get("balance"))) > 0) {
                throw new Backend.Fail("DEPOSIT.ESM00012", "订金余额不足");
            }
            deposit.put("balance", Backend.money(Backend.num(deposit.get("balance")).subtract(amount)));
            deposit.put("deductionAmount", Backend.money(Backend.num(deposit.get("deductionAmount")).add(amount)));
            depositPart = depositPart.add(amount);
            paid = paid.add(amount);
        }
        bill.put("depositedAmount", depositPart.signum() > 0 ? Backend.money(depositPart) : null);
        bill.put("depositPays", deposits); // what each deposit paid, given back if the settlement is reversed
        if (card != null) { // the card's part is a line of the bill's payments (pay type 2), with the card it was paid by
            details = details == null ? new JSONArray() : details;
            details.add(obj("price", Backend.money(cardPart), "payType", "2", "sourceType", "0"));
        }
        bill.put("checkMemberCardInfo", card == null ? null : card.clone());
        if (coupon != null) {
            coupon.put("usedDate", Backend.now());
            coupon.put("billId", bill.getString("billId"));
        }
        bill.put("askedPaid", bill.get("paid")); // what the bill asked until it was settled, asked again if the settlement is reversed
        BigDecimal asked = Backend.num(bill.get("paid")).subtract(couponPart);
        bill.put("paid", Backend.money(asked)); // what it asked of its pay lines; what they paid counts from them
        bill.put("couponDeductionAmount", Backend.money(couponPart));
        bill.put("unclearedDebt", Backend.money(asked.subtract(paid).max(BigDecimal.ZERO))); // what they paid short of it
        bill.put("billCheckDetails", details);
        bill.put("payee", Backend.copy(Auth.user(c), "userId", "realName", "phone")); // 收款人: the user who settled it
        bill.put("state", "1");
        bill.put("checkDate", Backend.now());
        bill.put("billCheckRemark", check.getString("billCheckRemark")); // the checkout's 备注, shown on its check detail
        log(c, bill, "1");
    }

    /** What a settled bill received: its pay lines (the card's among them), its deposits' part and its shareholder's money. */
    static BigDecimal received(JSONObject bill) {
        BigDecimal sum = Backend.num(bill.get("depositedAmount")).add(Backend.num(bill.get("bonusAmount"))).add(Backend.num(bill.get("shareCapitalAmount")));
        for (Object o : bill.getJSONArray("billCheckDetails") == null ? new JSONArray() : bill.getJSONArray("billCheckDetails")) {
            sum = sum.add(Backend.num(((JSONObject) o).get("price")));
        }
        return sum;
    }

    /** A record of a shareholder's account: recordType 0 dividend, 1 share capital; operationType 2 taken out, 3 paid in. */
    static JSONObject partnerRecord(Backend.Ctx c, String recordType, String operationType, BigDecimal price, JSONObject client) {
        JSONObject r = new JSONObject();
        r.put("partnerAccountRecordId", c.b.newId());
        r.put("recordCode", ("0".equals(recordType) ? "FH" : "GB") + r.getString("partnerAccountRecordId"));
        r.put("recordType", recordType);
        r.put("operationType", operationType);
        r.put("price", Backend.money(price));
        r.put("partnerId", client == null ? null : client.getString("clientId"));
        r.put("name", client == null ? null : client.getString("clientName"));
        r.put("phone", client == null ? null : client.getString("clientPhone"));
        JSONObject operator = operator(c, null);
        r.put("operatorName", operator == null ? null : operator.getString("realName"));
        r.put("dateCreated", Backend.now());
        r.put("recordDate", r.getString("dateCreated"));
        c.kind("partnerAccountRecord").put(r.getString("partnerAccountRecordId"), r);
        return r;
    }

    /** What a shareholder's account (recordType 0 dividend, 1 share capital) holds: what was paid in less what was taken out. */
    static BigDecimal partnerBalance(Backend.Ctx c, String recordType, String partnerId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject r : c.kind("partnerAccountRecord").values()) {
            if (recordType.equals(r.getString("recordType")) && partnerId != null && partnerId.equals(r.getString("partnerId"))) {
                sum = "3".equals(r.getString("operationType")) ? sum.add(Backend.num(r.get("price")))
                        : "2".equals(r.getString("operationType")) ? sum.subtract(Backend.num(r.get("price"))) : sum;
            }
        }
        return sum;
    }

    /** A line of the bill's log: who changed it to which state, or edited its items (13) or goods (14), and when. */
    static void log(Backend.Ctx c, JSONObject bill, String state) {
        JSONArray logs = bill.getJSONArray("logs");
        if (logs == null) {
            logs = new JSONArray();
            bill.put("logs", logs);
        }
        JSONObject user = c.b.users.get(c.session.userId);
        JSONObject entry = new JSONObject();
        JSONObject type = c.b.seed.option(state.length() > 1 ? "billLogOption" : "stateOption", state);
        entry.put("billLogId", c.b.newId());
        entry.put("operator", user == null ? null : Backend.copy(user, "userId", "realName", "phone"));
        entry.put("operationTypeOption", type);
        entry.put("description", type.getString("desc"));
        entry.put("finishTime", Backend.now());
        entry.put("dateCreate", Backend.now());
        for (String k : new String[]{"billGoods", "billServices", "billMemberCards", "total", "paid", "discount"}) {
            entry.put(k, bill.get(k)); // what the bill held at this step, for the log's detail
        }
        if ("1".equals(state)) {
            entry.put("paid", Backend.money(received(bill))); // its settlement: what its pay lines received
        }
        logs.add(entry);
    }

    static List<Object> byCar(Backend.Ctx c) {
        List<Object> out = new ArrayList<Object>();
        for (JSONObject bill : c.kind("bill").values()) {
            if ((c.str("carId") == null || c.str("carId").equals(bill.getString("carId"))) && !"3".equals(bill.getString("state"))) {
                out.add(bill);
            }
        }
        return out;
    }

    // ---- member cards --------------------------------------------------------------------

    static JSONObject card(Backend.Ctx c) {
        return c.find("memberCard", c.str("cardId"));
    }

    /** A goods or service as the holder of the card asked for (cardId) buys it: at its special price or discount (type 2 member price, 1 discount), else at its category's discount. */
    static JSONObject carded(Backend.Ctx c, JSONObject item, boolean goods) {
        JSONObject card = c.str("cardId") == null ? null : c.kind("memberCard").get(c.str("cardId"));
        String id = goods ? Backend.first(item, "goodsId") : Backend.first(item, "serviceId", "serviceItemId");
        for (Object o : card == null ? new JSONArray() : array(card, goods ? "specialDiscountOrMemberPriceGoodsList" : "specialDiscountOrMemberPriceServiceList")) {
            JSONObject special = (JSONObject) o;
            if (id != null && id.equals(special.getString(goods ? "goodsId" : "serviceId"))) {
                return item.clone().fluentPut("type", special.get("type")).fluentPut("discount", special.get("discount")).fluentPut("memberPrice", special.get("memberPrice"));
            }
        }
        for (Object o : card == null ? new JSONArray() : array(card, goods ? "cardGoodsDiscountCategoryList" : "cardServiceDiscountCategoryList")) {
            String category = ((JSONObject) o).getString("categoryId");
            if (category != null && Backend.num(((JSONObject) o).get("discount")).signum() > 0
                    && (category.equals(item.getString("firstCategoryId")) || category.equals(item.getString("secondCategoryId")))) {
                BigDecimal discount = Backend.num(((JSONObject) o).get("discount")); // its price at that discount is the card's price (memberPrice, as 洗车开单's grid shows it)
                return item.clone().fluentPut("type", "1").fluentPut("discount", ((JSONObject) o).get("discount"))
                        .fluentPut("memberPrice", Backend.money(Backend.num(item.get("price")).multiply(discount).divide(BigDecimal.TEN)));
            }
        }
        return item;
    }

    static JSONObject cardDetail(Backend.Ctx c, JSONObject card) {
        JSONObject o = card.clone();
        JSONArray limit = card.getJSONArray("availableCars");
        JSONArray cars = new JSONArray();
        for (JSONObject car : c.kind("car").values()) {
            if (car.getString("clientId") != null && car.getString("clientId").equals(card.getString("clientId"))) {
                cars.add(car.clone().fluentPut("isAvailable", limit == null || limit.isEmpty() || limit.contains(car.getString("carId"))));
            }
        }
        o.put("cars", cars);
        o.put("isLimitCar", limit != null && !limit.isEmpty());
        JSONArray borrowers = new JSONArray(); // each with his own cars, as its row lists them
        for (Object lent : array(card, "clients")) {
            JSONObject borrower = ((JSONObject) lent).clone();
            JSONArray theirs = new JSONArray();
            for (JSONObject car : c.kind("car").values()) {
                if (car.getString("clientId") != null && car.getString("clientId").equals(borrower.getString("clientId"))) {
                    theirs.add(car);
                }
            }
            borrowers.add(borrower.getString("clientId") == null ? borrower : borrower.fluentPut("cars", theirs));
        }
        o.put("borrower", card.get("clients") == null ? null : borrowers);
        return o;
    }

    /** The member board's row of a card: 0 in force, 1 past its valid time, 2 void. */
    static String cardRow(JSONObject card) {
        String until = Backend.first(card, "validTime");
        boolean expired = !card.getBooleanValue("validForEver") && until != null && until.compareTo(Backend.now()) < 0;
        return !"1".equals(card.getString("state")) ? "2" : expired ? "1" : "0";
    }

    /** Adds the charge and the gift to the balance; the money taken is what was paid. */
    static JSONObject recharge(Backend.Ctx c, JSONObject card, String type) {
        BigDecimal charge = Backend.num(c.req.get("firstCharge"));
        BigDecimal gift = Backend.num(c.req.get("firstGift"));
        card.put("balance", Backend.money(Backend.num(card.get("balance")).add(charge).add(gift)));
        // counted items bought, and those of each package times its count, stay on the card under
        // the names a card's answers read (cardCountServiceList, cardCountGoodsList), with names;
        // the gift items (赠送项目) likewise, under the gift lists the card's answers read
        JSONArray packages = c.req.getJSONArray("packages") == null ? new JSONArray() : c.req.getJSONArray("packages");
        JSONObject given = new JSONObject(); // the items as given, under the names the receipt reads
        for (String k : new String[]{"countServiceList", "countGoodsList", "giftServiceListWithFreeItems", "giftGoodsListWithFreeItems"}) {
            boolean service = k.contains("Service");
            JSONArray items = new JSONArray();
            items.addAll(c.req.getJSONArray(k) == null ? new JSONArray() : c.req.getJSONArray(k));
            for (Object p : k.startsWith("gift") ? new JSONArray() : packages) {
                JSONObject pkg = c.kind("package").get(((JSONObject) p).getString("packageId"));
                for (Object i : pkg == null || pkg.getJSONArray("packageItems") == null ? new JSONArray() : pkg.getJSONArray("packageItems")) {
                    JSONObject item = (JSONObject) i;
                    if ((item.getIntValue("itemType") == 1) == service) {
                        JSONObject counted = new JSONObject();
                        counted.put(service ? "serviceId" : "goodsId", item.getString("itemId"));
                        counted.put("num", Backend.num(item.get("num")).multiply(Backend.num(((JSONObject) p).get("num"))));
                        counted.put("isNumCountless", item.getBooleanValue("isNumCountless"));
                        counted.put("timeSpan", pkg.get("timeSpan"));
                        items.add(counted);
                    }
                }
            }
            for (Object i : items) {
                JSONObject item = (JSONObject) i;
                JSONObject known = c.kind(service ? "service" : "goods").get(item.getString(service ? "serviceId" : "goodsId"));
                if (known != null) { // named, and in use (启用) as the catalogue's item is
                    item.put(service ? "name" : "goodsName", known.getString(service ? "name" : "goodsName"));
                    item.put("isActive", known.get("isActive"));
                }
                if (item.get(service ? "cardServiceItemId" : "cardGoodsId") == null) {
                    item.put(service ? "cardServiceItemId" : "cardGoodsId", c.b.newId());
                }
                // valid for the span it was sold with (a package's items, the package's span)
                JSONObject span = item.getJSONObject("timeSpan");
                if (span != null && item.get("validTime") == null && (span.getBooleanValue("isValidForever") || span.get("validTimeValue") != null)) {
                    item.put("isValidForever", span.getBooleanValue("isValidForever"));
                    item.put("validTime", span.getBooleanValue("isValidForever") ? null : validUntil(span));
                }
            }
            given.put(k, JSONArray.parseArray(items.toJSONString()));
            if (!items.isEmpty()) {
                String held = k.startsWith("gift") ? k : service ? "cardCountServiceList" : "cardCountGoodsList";
                JSONArray have = card.getJSONArray(held) == null ? new JSONArray() : card.getJSONArray(held);
                have.addAll(items);
                card.put(held, have);
            }
        }
        BigDecimal paid = c.req.get("paid") != null ? Backend.num(c.req.get("paid")) : charge;
        JSONObject record = cardRecord(c, card, type, charge.add(gift), paid);
        // the names the recharge receipt reads
        record.putAll(given);
        record.put("memberCardBillCode", "CZ" + record.getString("memberCardBillId"));
        record.put("firstCharge", Backend.money(charge));
        record.put("firstGift", Backend.money(gift));
        record.put("billPrice", Backend.money(c.req.get("totalAmount") != null ? Backend.num(c.req.get("totalAmount")) : paid)); // 合计: the total sent, before its discount
        record.put("consumePrice", Backend.money(paid));
        record.put("paidDate", record.getString("dateCreated"));
        income(c, paid, c.str("payType"), "memberCard", card.getString("cardId"));
        JSONObject o = new JSONObject();
        o.put("memberCardInfo", card);
        o.put("memberCardBillDetailInfo", record.clone().fluentPut("customPayType", c.kind("customPayType").get(record.getString("customPayTypeId")))); // 支付方式 names a custom type by it
        return o;
    }

    /**
     * A trend chart's points: one a day from..to, or a month when byMonth, in their order; lastTotal is that
     * of the same day a month before, or the same month a year before; each is the totals' field (the
     * income, expense or output value that the boards give) for that day or month.
     */
    static JSONArray trend(Backend.Ctx c, String from, String to, boolean byMonth, String total) {
        java.text.SimpleDateFormat key = new java.text.SimpleDateFormat(byMonth ? "yyyy-MM" : "yyyy-MM-dd");
        JSONObject asked = c.req;
        JSONArray out = new JSONArray();
        java.util.Calendar end = day(to);
        for (java.util.Calendar at = day(from); at != null && end != null && !at.after(end);
                at.add(byMonth ? java.util.Calendar.MONTH : java.util.Calendar.DATE, 1)) {
            java.util.Calendar last = (java.util.Calendar) at.clone();
            last.add(byMonth ? java.util.Calendar.YEAR : java.util.Calendar.MONTH, -1);
            JSONObject row = new JSONObject();
            row.put("dateCreated", key.format(at.getTime()));
            for (String[] point : new String[][]{{"total", key.format(at.getTime())}, {"lastTotal", key.format(last.getTime())}}) {
                c.req = new JSONObject().fluentPut("startTime", point[1]).fluentPut("endTime", point[1]);
                row.put(point[0], totals(c).getString(total));
            }
            out.add(row);
        }
        c.req = asked;
        return out;
    }

    /** The day that a request's date names, its month and day written with or without a leading 0; null when none. */
    static java.util.Calendar day(String text) {
        try {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTime(new java.text.SimpleDateFormat("yyyy-M-d").parse(text));
            return c;
        } catch (Exception none) {
            return null;
        }
    }

    /** The end of a validity span from now: its value in days (unit 0 or 4), months (2) or years (1 or 3), as the package screens set it. */
    static String validUntil(JSONObject span) {
        java.util.Calendar end = java.util.Calendar.getInstance();
        int unit = span.getIntValue("timeUnit");
        end.add(unit == 1 ? java.util.Calendar.WEEK_OF_YEAR : unit == 2 ? java.util.Calendar.MONTH : unit == 3 ? java.util.Calendar.YEAR : java.util.Calendar.DATE,
                Backend.num(span.get("validTimeValue")).intValue());
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime());
    }

    /** The counts of the card items (by card item id) that a bill's service and goods lines (its services' goods too) take from a card. */
    static Map<String, BigDecimal> cardItemsUsed(JSONObject bill) {
        Map<String, BigDecimal> used = new LinkedHashMap<String, BigDecimal>();
        for (boolean goods : new boolean[]{false, true}) {
            String id = goods ? "cardGoodsId" : "cardServiceItemId";
            for (Object o : bill == null ? new JSONArray() : itemLines(bill, goods)) {
                JSONObject line = (JSONObject) o;
                if (line.getString(id) != null) {
                    used.merge(line.getString(id), Backend.num(line.get("num")), BigDecimal::add);
                }
            }
        }
        return used;
    }

    /** A saved bill takes from the card each counted or gift item it uses beyond what it used before (and gives back what it uses no more). */
    static void takeCardItems(Backend.Ctx c, Map<String, BigDecimal> before, JSONObject bill) {
        Map<String, BigDecimal> now = cardItemsUsed(bill);
        for (JSONObject card : c.kind("memberCard").values()) {
            for (String k : new String[]{"cardCountServiceList", "cardCountGoodsList", "giftServiceListWithFreeItems", "giftGoodsListWithFreeItems"}) {
                String id = k.contains("Service") ? "cardServiceItemId" : "cardGoodsId";
                for (Object o : card.getJSONArray(k) == null ? new JSONArray() : card.getJSONArray(k)) {
                    JSONObject item = (JSONObject) o;
                    String key = item.getString(id);
                    BigDecimal taken = key == null ? BigDecimal.ZERO
                            : now.getOrDefault(key, BigDecimal.ZERO).subtract(before.getOrDefault(key, BigDecimal.ZERO));
                    if (taken.signum() != 0 && !item.getBooleanValue("isNumCountless")) {
                        item.put("num", Backend.num(item.get("num")).subtract(taken));
                    }
                }
            }
        }
    }

    static JSONObject cardRecord(Backend.Ctx c, JSONObject card, String type, BigDecimal change, BigDecimal paid) {
        JSONObject r = new JSONObject();
        r.put("memberCardBillId", c.b.newId());
        r.put("cardId", card.getString("cardId"));
        r.put("cardCode", card.getString("cardCode"));
        r.put("cardName", card.getString("cardName"));
        r.put("clientName", card.getString("clientName"));
        r.put("operationType", type);
        r.put("memberCard", card);
        r.put("amount", Backend.money(change));
        r.put("totalAmount", Backend.money(change));
        r.put("paid", Backend.money(paid));
        r.put("balance", card.getString("balance"));
        r.put("payType", c.str("payType"));
        r.put("customPayTypeId", c.str("customPayTypeId"));
        r.put("remark", c.str("remark"));
        r.put("dateCreated", Backend.now());
        r.put("paidDate", r.getString("dateCreated"));
        r.put("checkDate", r.getString("dateCreated")); // the card bills' lists show a record's time by it
        JSONObject user = c.b.users.get(c.session.userId);
        r.put("operator", user == null ? null : Backend.copy(user, "userId", "realName"));
        r.put("company", Backend.copy(Auth.company(c.b, c.company()), "companyId", "companyName")); // the store a card's record was made in
        c.kind("memberCardBill").put(r.getString("memberCardBillId"), r);
        return r;
    }

    /** A bill as the lists' rows show it: its car as stored (with its owner) and its services' categories. */
    static JSONObject billRow(Backend.Ctx c, JSONObject bill) {
        return bill.clone().fluentPut("carInfo", c.kind("car").getOrDefault(bill.getString("carId"), bill.getJSONObject("car")))
                .fluentPut("serviceCategoryNames", categoryNames(c, bill)).fluentPut("sourceType", c.kind("billSourceType").get(bill.getString("billSourceTypeId")))
                .fluentPut("creator", bill.getString("creatorId") == null ? null : operator(c, bill.getString("creatorId")));
    }

    /** A card of a sort takes the sort's discounts (saved as the sort screen posts them) as its own, which its 折扣明细 reads. */
    static void sortDiscounts(JSONObject card, JSONObject sort) {
        card.put("cardGoodsDiscountCategoryList", sort.get("goodsDiscountCategoryList"));
        card.put("cardServiceDiscountCategoryList", sort.get("serviceDiscountCategoryList"));
        card.put("specialDiscountOrMemberPriceGoodsList", sort.get("specialDiscountOrMemberPriceGoodsList"));
        card.put("specialDiscountOrMemberPriceServiceList", sort.get("specialDiscountOrMemberPriceServiceList"));
    }

    /** What a change or void of a card gave back to the holder, as its detail reads it. */
    static void refunded(Backend.Ctx c, JSONObject record) {
        record.put("isRefund", c.req.getBooleanValue("isRefund"));
        record.put("returnAmount", Backend.money(Backend.num(c.req.get("returnAmount"))));
    }

    private static JSONObject depositState(Backend.Ctx c, String state) {
        JSONObject d = c.find("deposit", c.str("depositBillId"));
        if (!"1".equals(d.getString("depositBillState"))) {
            throw new Backend.Fail("DEPOSIT.ESM00013", "订金单状态已变化");
        }
        d.put("depositBillState", state);
        return d;
    }

    /**
     * A purchase paid to its supplier: each payment given (the goods' and the shipping's) is money
     * out, the purchase expense, and the whole is kept as a payment of the supplier's debt. A
     * payment taken back (the purchase unpaid again) drops both.
     */
    static void supplierPaid(Backend.Ctx c, JSONObject purchase) {
        String id = purchase.getString("purchaseBillId");
        if (!"1".equals(purchase.getString("billRepaymentState"))) {
            c.kind("money").values().removeIf(m -> id.equals(m.getString("purchaseId")));
            c.kind("supplierDebt").values().removeIf(r -> id.equals(r.getJSONArray("debtDetail").getJSONObject(0).getJSONObject("purchaseBill").getString("purchaseBillId")));
            purchase.remove("checkDetails");
            purchase.remove("shippingPayTypeOption");
            return;
        }
        JSONArray details = new JSONArray();
        details.addAll(array(c.req, "purchaseCheckDetails"));
        for (Object o : details) { // the purchase's 付款方式 lists its goods' pay lines, a custom type's by its name
            ((JSONObject) o).put("customPayType", c.kind("customPayType").get(((JSONObject) o).getString("customPayTypeId")));
        }
        purchase.put("checkDetails", new JSONArray(new ArrayList<Object>(details)));
        JSONObject ship = c.req.getJSONObject("shippingCheckDetail");
        if (ship != null) { // its 运费 shows the pay type that paid it, a custom type by its name
            details.add(ship);
            JSONObject custom = c.kind("customPayType").get(ship.getString("customPayTypeId")), option = c.b.seed.option("payTypeOption", ship.getString("payType"));
            purchase.put("shippingPayTypeOption", custom == null ? option : option.fluentPut("desc", custom.getString("name")));
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (Object o : details) {
            JSONObject d = (JSONObject) o;
            payment(c, Backend.num(d.get("price")).negate(), d.getString("payType"), "purchase", purchase.getString("purchaseBillId"))
                    .put("customPayTypeId", d.getString("customPayTypeId"));
            sum = sum.add(Backend.num(d.get("price")));
        }
        JSONObject record = Backend.copy(purchase, "supplierId", "supplier");
        record.put("companySupplierDebtId", c.b.newId());
        record.put("paid", Backend.money(sum));
        record.put("datePay", Backend.now());
        record.put("dateCreated", record.getString("datePay"));
        record.put("payType", details.isEmpty() ? null : details.getJSONObject(0).getString("payType"));
        record.put("remark", details.isEmpty() ? null : details.getJSONObject(0).getString("remark"));
        record.put("operator", operator(c, c.str("operatorId")));
        record.put("debtDetail", new JSONArray().fluentAdd(new JSONObject().fluentPut("paid", record.getString("paid")).fluentPut("purchaseBill", purchase)));
        c.kind("supplierDebt").put(record.getString("companySupplierDebtId"), record);
    }

    /** A user of the store as a bill's operator (the user signed in when none is named). */
    static JSONObject operator(Backend.Ctx c, String userId) {
        JSONObject user = c.b.users.get(userId == null ? c.session.userId : userId);
        return user == null ? null : Backend.copy(user, "userId", "realName");
    }

    // ---- payments and statistics ---------------------------------------------------------

    static JSONObject payment(Backend.Ctx c, BigDecimal amount, String payType, String source, String sourceId) {
        JSONObject p = new JSONObject();
        p.put("paymentId", c.b.newId());
        p.put("amount", Backend.money(amount));
        p.put("payType", payType);
        p.put("source", source);
        p.put(source + "Id", sourceId);
        p.put("income", true);
        p.put("customPayTypeId", c.str("customPayTypeId"));
        p.put("dateCreated", Backend.now());
        c.kind("money").put(p.getString("paymentId"), p);
        return p;
    }

    /**
     * Every movement of money in the period, as {amount, income, payType, customPayTypeId,
     * source, dateCreated}: payments taken (bills, cards, deposits, returns) and the other
     * income and expenses written down. Card spending moves no money and is left out.
     */
    static List<JSONObject> entries(Backend.Ctx c) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject p : inRange(c, c.kind("money").values())) {
            if (p.getBooleanValue("income")) {
                out.add(p);
            }
        }
        for (JSONObject r : records(c)) {
            JSONObject e = Backend.copy(r, "payType", "customPayTypeId", "revenueId", "remark");
            e.put("dateCreated", written(r));
            e.put("amount", r.getString("amount"));
            e.put("income", !"OUTCOME".equals(r.getString("revenueType")));
            e.put("source", "revenue");
            Object sub = r.get("revenueSubtype");
            e.put("revenueSubtype", sub instanceof JSONObject ? ((JSONObject) sub).getString("revenueSubtypeId") : sub);
            out.add(e);
        }
        // a shareholder's account (recordType 0 dividend, 1 share capital): paid in (operationType
        // 3) or taken out (2); a dividend credited to him, or his money spent on a bill, moves no money
        for (JSONObject r : inRange(c, c.kind("partnerAccountRecord").values())) {
            if ("0".equals(r.getString("recordType")) && "3".equals(r.getString("operationType")) || r.getString("billId") != null) {
                continue;
            }
            JSONObject e = Backend.copy(r, "payType", "dateCreated", "remark");
            e.put("amount", r.getString("price"));
            e.put("income", "3".equals(r.getString("operationType")));
            e.put("source", "0".equals(r.getString("recordType")) ? "dividend" : "shareCapital");
            out.add(e);
        }
        // money of allocations between the chain's stores: received (type 1) or paid (0)
        for (JSONObject r : inRange(c, c.kind("allocateReceipt").values())) {
            JSONObject e = Backend.copy(r, "payType", "dateCreated", "remark");
            e.put("amount", r.getString("paid"));
            e.put("income", "1".equals(r.getString("type")));
            e.put("source", "allocate");
            out.add(e);
        }
        // paid out on in/out records: a stock-in's 运费 (采购运费) and a customer's return (顾客退货),
        // dated as the list behind their row shows them
        List<JSONObject> paidOut = new ArrayList<JSONObject>();
        for (JSONObject r : c.kind("inOutBill").values()) {
            boolean returned = r.getString("customerReturnBillId") != null;
            if (returned || r.getString("shipping") != null) {
                JSONObject e = Backend.copy(r, "payType", "remark");
                e.put("dateCreated", r.getString("checkDate") != null ? r.getString("checkDate") : r.getString("inventoryInAndOutBillDate"));
                e.put("amount", r.getString(returned ? "paid" : "shipping"));
                e.put("payType", returned || r.getJSONObject("shippingPayTypeOption") == null ? r.getString("payType") : r.getJSONObject("shippingPayTypeOption").getString("value"));
                e.put("income", false);
                e.put("source", returned ? "customerReturn" : "shipping");
                paidOut.add(e);
            }
        }
        out.addAll(inRange(c, paidOut));
        return out;
    }

    /** When a record written down (记一笔) counts: on its own day, the one picked on its form, at the time it was written. */
    static String written(JSONObject r) {
        return r.getString("date") + r.getString("dateCreated").substring(10);
    }

    /** The records written down (记一笔) in the period, each on its own day. */
    static List<JSONObject> records(Backend.Ctx c) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : c.kind("revenue").values()) {
            if (!inRange(c, java.util.Collections.singletonList(new JSONObject().fluentPut("dateCreated", written(r)))).isEmpty()) {
                out.add(r);
            }
        }
        return out;
    }

    static void income(Backend.Ctx c, BigDecimal amount, String payType, String source, String sourceId) {
        if (amount.signum() != 0) {
            payment(c, amount, payType, source, sourceId);
        }
    }

    static List<JSONObject> inRange(Backend.Ctx c, Iterable<JSONObject> items) {
        String from = Backend.first(c.req, "startTime", "beginDate", "itemStartTime");
        String to = Backend.first(c.req, "endTime", "endDate", "itemEndTime");
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : items) {
            String date = o.getString("dateCreated");
            if (date == null || (from == null || from.isEmpty() || date.compareTo(from) >= 0)
                    && (to == null || to.isEmpty() || date.substring(0, Math.min(date.length(), to.length())).compareTo(to) <= 0)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Money paid into the store in a period (bills, cards, deposits; not card spending). */
    static BigDecimal paidTotal(Backend b, String companyId, String from, String to) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject p : b.kind(companyId, "money").values()) {
            String date = p.getString("dateCreated");
            if (p.getBooleanValue("income") && (from == null || date.compareTo(from) >= 0)
                    && (to == null || date.substring(0, Math.min(date.length(), to.length())).compareTo(to) <= 0)) {
                sum = sum.add(Backend.num(p.get("amount")));
            }
        }
        return sum;
    }

    /**
     * The app's statistic type code of money in or out from a source: bills 0 / 18 (returned), cards
     * 1 / 4 (given back, 调账支出), other records 2 / 8, deposits 13 / 12, purchases 5, purchase
     * returns 17, stock-ins' shipping 6, customers' returns 7, shareholders' money 9 in and 10
     * (dividend) or 11 (share capital) out, allocations 14 / 15.
     */
    static String statisticType(String source, boolean in) {
        String[] codes = {"bill", "0", "18", "memberCard", "1", "4", "revenue", "2", "8", "deposit", "13", "12", "purchaseOut", "17", "17",
                "purchase", "5", "5", "dividend", "9", "10", "shareCapital", "9", "11", "allocate", "14", "15", "shipping", "6", "6", "customerReturn", "7", "7"};
        int i = java.util.Arrays.asList(codes).indexOf(source);
        return i < 0 ? "16" : codes[i + (in ? 1 : 2)];
    }

    /** The boards: income and expense, output value of settled bills, what is still owed. */
    static JSONObject totals(Backend.Ctx c) {
        BigDecimal income = BigDecimal.ZERO, expense = BigDecimal.ZERO;
        Map<String, BigDecimal[]> byPayType = new LinkedHashMap<String, BigDecimal[]>();
        Map<String, BigDecimal[]> bySource = new LinkedHashMap<String, BigDecimal[]>();
        for (JSONObject e : entries(c)) {
            // a pay type asked for (the balance of one pay type): its money only
            if (c.str("customPayTypeId") != null ? !c.str("customPayTypeId").equals(e.getString("customPayTypeId"))
                    : c.str("payType") != null && !c.str("payType").equals(e.getString("payType"))) {
                continue;
            }
            BigDecimal amount = Backend.num(e.get("amount"));
            // money going out: an expense, or a refund (a negative payment)
            boolean in = e.getBooleanValue("income") && amount.signum() >= 0;
            BigDecimal value = amount.abs();
            if (in) {
                income = income.add(value);
            } else {
                expense = expense.add(value);
            }
            String payType = e.getString("customPayTypeId") != null ? "custom:" + e.getString("customPayTypeId") : String.valueOf(e.getString("payType"));
            String type = statisticType(e.getString("source"), in) + (e.getString("revenueSubtype") == null ? "" : ":" + e.getString("revenueSubtype"));
            for (Object[] group : new Object[][]{{byPayType, payType}, {bySource, type}}) {
                @SuppressWarnings("unchecked")
                Map<String, BigDecimal[]> map = (Map<String, BigDecimal[]>) group[0];
                BigDecimal[] sums = map.get((String) group[1]);
                if (sums == null) {
                    sums = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO};
                    map.put((String) group[1], sums);
                }
                sums[in ? 0 : 1] = sums[in ? 0 : 1].add(value);
            }
        }
        BigDecimal goods = BigDecimal.ZERO, services = BigDecimal.ZERO, output = BigDecimal.ZERO, debt = BigDecimal.ZERO, coupons = BigDecimal.ZERO, discounts = BigDecimal.ZERO;
        int cars = 0;
        for (JSONObject bill : inRange(c, c.kind("bill").values())) {
            if ("1".equals(bill.getString("state"))) {
                goods = goods.add(Backend.num(bill.get("billGoodsTotal")));
                services = services.add(Backend.num(bill.get("billServiceTotal")));
                // 营业额 = 服务 + 商品 - 整单折扣 (a quick bill's discountAmount, its member-price saving)
                output = output.add(Backend.num(bill.get("total")).subtract(Backend.num(bill.get("discountAmount"))));
                discounts = discounts.add(Backend.num(bill.get("discountAmount")));
                debt = debt.add(Backend.num(bill.get("unclearedDebt")));
                coupons = coupons.add(Backend.num(bill.get("couponDeductionAmount")));
                cars++;
            }
        }
        JSONObject o = new JSONObject();
        o.put("incomeTotal", Backend.money(income));
        o.put("expenseTotal", Backend.money(expense));
        o.put("balanceTotal", Backend.money(income.subtract(expense)));
        o.put("outputValueTotal", Backend.money(output));
        o.put("couponDeductionAmountTotal", Backend.money(coupons)); // 营业额's part that coupons paid
        o.put("discountAmount", Backend.money(discounts)); // 营业额分析's 整单折扣
        o.put("goodsOutputValue", Backend.money(goods));
        o.put("serviceItemOutputValue", Backend.money(services));
        o.put("intoCarNum", String.valueOf(cars));
        o.put("carNum", String.valueOf(cars));
        o.put("perCarOutputValue", Backend.money(cars == 0 ? BigDecimal.ZERO : output.divide(new BigDecimal(cars), 2, BigDecimal.ROUND_HALF_UP)));
        o.put("receivableTotal", Backend.money(debt));
        o.put("payableTotal", Backend.money(Stock.payable(c)));
        // what is left on the allocations: out to other stores (10) owed to this one, in (9) owed by it
        BigDecimal[] allocated = {BigDecimal.ZERO, BigDecimal.ZERO};
        for (JSONObject a : inRange(c, c.kind("allocate").values())) {
            int i = "10".equals(a.getString("inventoryInAndOutType")) ? 0 : "9".equals(a.getString("inventoryInAndOutType")) ? 1 : -1;
            if (i >= 0) {
                allocated[i] = allocated[i].add(Backend.num(a.get("surplus")));
            }
        }
        o.put("allocateReceivableTotal", Backend.money(allocated[0]));
        o.put("allocatePayableTotal", Backend.money(allocated[1]));
        // 出库成本: the cost of the goods picked for bills (领料出库) and taken out otherwise (其他出库, and
        // back in when that bill is voided) in the period, less the picked goods returned (退料入库);
        // a voided in/out record and the record that voids it count for nothing
        BigDecimal outCost = BigDecimal.ZERO;
        for (JSONObject r : inRange(c, c.kind("inOutBill").values())) {
            if (java.util.Arrays.asList("3", "5", "6").contains(r.getString("inventoryInAndOutType"))
                    && !r.getBooleanValue("invalid") && !"invalid".equals(r.getString("source"))) {
                for (Object g : array(r, "goods")) {
                    BigDecimal cost = Backend.num(((JSONObject) g).get("costPrice")).multiply(Backend.num(((JSONObject) g).get("num")));
                    outCost = r.getIntValue("sign") < 0 ? outCost.add(cost) : outCost.subtract(cost);
                }
            }
        }
        o.put("inventoryOutCostTotal", Backend.money(outCost));
        JSONArray payTypes = new JSONArray();
        for (Map.Entry<String, BigDecimal[]> e : byPayType.entrySet()) {
            JSONObject row = new JSONObject();
            if (e.getKey().startsWith("custom:")) {
                row.put("customPayType", c.kind("customPayType").get(e.getKey().substring(7)));
            } else {
                row.put("payTypeOption", c.b.seed.option("payTypeOption", e.getKey()));
            }
            row.put("income", Backend.money(e.getValue()[0]));
            row.put("expense", Backend.money(e.getValue()[1]));
            row.put("balance", Backend.money(e.getValue()[0].subtract(e.getValue()[1])));
            payTypes.add(row);
        }
        o.put("payTypeDetail", payTypes);
        JSONArray incomes = new JSONArray(), expenses = new JSONArray();
        for (Map.Entry<String, BigDecimal[]> e : bySource.entrySet()) {
            for (int i = 0; i < 2; i++) {
                if (e.getValue()[i].signum() > 0) {
                    JSONObject row = new JSONObject();
                    String[] type = e.getKey().split(":", 2);
                    row.put("statisticTypeOption", c.b.seed.option("statisticTypeOption", type[0]));
                    if (type.length > 1) {
                        row.put("revenueSubtypeId", type[1]);
                        String held = null; // a subtype deleted since: the name that its records hold
                        for (JSONObject r : c.kind("revenue").values()) {
                            held = r.get("revenueSubtype") instanceof JSONObject && type[1].equals(r.getJSONObject("revenueSubtype").getString("revenueSubtypeId"))
                                    ? r.getJSONObject("revenueSubtype").getString("revenueSubtypeName") : held;
                        }
                        row.put("revenueSubtypeName", c.kind("revenueSubtype").containsKey(type[1]) ? c.kind("revenueSubtype").get(type[1]).getString("revenueSubtypeName") : held);
                    }
                    row.put("total", Backend.money(e.getValue()[i]));
                    BigDecimal all = i == 0 ? income : expense;
                    // the share is a fraction of the income (or expense) total
                    row.put("percent", all.signum() == 0 ? "0" : e.getValue()[i].divide(all, 4, BigDecimal.ROUND_HALF_UP).toPlainString());
                    (i == 0 ? incomes : expenses).add(row);
                }
            }
        }
        o.put("incomeDetail", incomes);
        o.put("expenseDetail", expenses);
        return o;
    }
}
