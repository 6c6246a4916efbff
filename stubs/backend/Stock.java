package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend server (stubs/backend): stock. The stock of a store
 * is one entry (batch) per goods, store room and stock-in: each purchase coming in and inventory-in
 * bill brings its own, with its bill code and supplier; returned material adds to the entry it was
 * taken from; picking, other outbound bills and returns to the supplier take from the entry named,
 * else from the oldest batches (never below zero), and stocktaking brings a goods' stock in its room to the count. Every movement is kept as
 * an in/out bill, and the stock lists are read from the entries.
 */
final class Stock {
    private Stock() {
    }

    /** The app's in/out bill codes by what moves the stock: 0 其他入库, 1 采购入库, 3 退料入库, 5 领料出库, 6 其他出库, 7 采购退货. */
    private static final JSONObject TYPES = JSONObject.parseObject("{\"inventoryIn\":\"0\",\"purchase\":\"1\",\"returnMaterial\":\"3\","
            + "\"picking\":\"5\",\"otherOut\":\"6\",\"returnSupplier\":\"7\",\"purchaseOut\":\"7\"}");

    static void register(final Backend b) {
        b.handlers.put("/purchase/add", c -> purchase(c, b.create(c, "purchase", c.req)));
        b.handlers.put("/purchase/edit", c -> {
            JSONObject p = c.find("purchase", c.str("purchaseBillId"));
            if (!"0".equals(p.getString("purchaseBillState"))) {
                throw new Backend.Fail("INVENTORY.ESM00010", "采购单已入库或作废，不能修改");
            }
            Backend.merge(p, c.req);
            return purchase(c, p);
        });
        b.handlers.put("/purchase/inventoryIn", c -> {
            JSONObject p = c.find("purchase", c.str("purchaseBillId"));
            if (!"0".equals(p.getString("purchaseBillState"))) {
                throw new Backend.Fail("INVENTORY.ESM00011", "采购单状态已变化");
            }
            move(c, toCome(p), 1, "num", "price", "purchase", p.getString("purchaseBillId"));
            // the app's purchase states: 0 to take in, 3 taken in and to pay, 4 paid, 2 void
            p.put("purchaseBillState", "3");
            p.put("inventoryInTime", Backend.now());
            p.put("inventoryInDate", p.getString("inventoryInTime"));
            p.put("inventoryInUser", Ledger.operator(c, c.str("operatorId")));
            return p;
        });
        b.handlers.put("/purchase/revertInventoryIn", c -> {
            JSONObject p = c.find("purchase", c.str("purchaseBillId"));
            if (!"3".equals(p.getString("purchaseBillState"))) {
                throw new Backend.Fail("INVENTORY.ESM00011", "采购单未入库");
            }
            move(c, p.getJSONArray("purchaseBillGoods"), -1, "num", "price", "purchase", p.getString("purchaseBillId"));
            for (Object line : Ledger.array(p, "purchaseBillGoods")) {
                ((JSONObject) line).remove("inventoryInBillCode");
                ((JSONObject) line).remove("inventoryId");
            }
            p.put("purchaseBillState", "0");
            return p;
        });
        b.handlers.put("/purchase/invalid", c -> {
            JSONObject p = c.find("purchase", c.str("purchaseBillId"));
            if ("3".equals(p.getString("purchaseBillState")) || "4".equals(p.getString("purchaseBillState"))) {
                throw new Backend.Fail("INVENTORY.ESM00012", "已入库的采购单请先撤销入库");
            }
            return cancel(c, p, c.str("reason"));
        });
        b.handlers.put("/purchase/pay", c -> {
            JSONObject p = c.find("purchase", c.str("purchaseBillId"));
            if ("1".equals(p.getString("billRepaymentState"))) {
                throw new Backend.Fail("INVENTORY.ESM00013", "采购单已付款");
            }
            p.put("billRepaymentState", "1");
            p.put("purchaseBillState", "4");
            p.put("payTime", Backend.now());
            p.put("payUser", Ledger.operator(c, c.str("operatorId")));
            Ledger.supplierPaid(c, p);
            return p;
        });
        b.handlers.put("/purchase/revertPay", c -> {
            JSONObject p = c.find("purchase", c.str("purchaseBillId"));
            p.put("billRepaymentState", "0");
            p.put("purchaseBillState", "3");
            p.remove("payTime"); // 付款人 and 付款时间 go with the payment
            p.remove("payUser");
            Ledger.supplierPaid(c, p);
            return p;
        });
        // the purchase lines named (purchaseGoodsId) come in on this bill; a purchase leaves 待入库 once all its lines have
        b.handlers.put("/inventoryIn/add", c -> {
            List<JSONObject> bought = new ArrayList<JSONObject>(), came = new ArrayList<JSONObject>();
            for (Object o : Ledger.array(c.req, "purchaseBillGoods")) {
                JSONObject named = null, line = null;
                String id = ((JSONObject) o).getString("purchaseGoodsId");
                for (JSONObject p : c.kind("purchase").values()) {
                    for (Object l : Ledger.array(p, "purchaseBillGoods")) {
                        if (id != null && id.equals(((JSONObject) l).getString("purchaseGoodsId"))) {
                            named = p;
                            line = (JSONObject) l;
                        }
                    }
                }
                if (named != null && (!"0".equals(named.getString("purchaseBillState")) || line.getString("inventoryInBillCode") != null)) {
                    throw new Backend.Fail("INVENTORY.ESM00011", "采购单状态已变化");
                }
                if (named != null) {
                    came.add(line);
                }
                if (named != null && !bought.contains(named)) {
                    bought.add(named);
                }
            }
            JSONObject record = move(c, c.req.getJSONArray("purchaseBillGoods"), 1, "num", "price", "inventoryIn", null);
            String code = record.getString("inventoryInAndOutBillCode");
            if (c.str("payType") != null) { // the pay type that pays its goods
                record.put("payTypeOption", c.b.seed.option("payTypeOption", c.str("payType")));
            }
            if (c.str("shippingPayType") != null) { // its 运费 and the pay type that pays it
                record.put("shipping", Backend.money(Backend.num(c.req.get("shipping"))));
                record.put("shippingPayTypeOption", c.b.seed.option("payTypeOption", c.str("shippingPayType")));
            }
            for (JSONObject line : came) {
                line.put("inventoryInBillCode", code);
            }
            for (JSONObject p : bought) {
                if (toCome(p).isEmpty()) {
                    p.put("purchaseBillState", "3");
                    p.put("inventoryInTime", Backend.now());
                    p.put("inventoryInDate", p.getString("inventoryInTime"));
                    p.put("inventoryInUser", Ledger.operator(c, null));
                }
            }
            return null;
        });
        b.handlers.put("/inventory/purchaseAndPicking", c -> {
            JSONObject p = purchase(c, b.create(c, "purchase", c.req));
            move(c, p.getJSONArray("purchaseBillGoods"), 1, "num", "price", "purchase", p.getString("purchaseBillId"));
            picked(c, move(c, p.getJSONArray("purchaseBillGoods"), -1, "num", "price", "picking", p.getString("purchaseBillId")));
            p.put("purchaseBillState", "3");
            return p;
        });
        // returned material: each picking line named goes back into the stock entry it was taken
        // from, at its cost, and comes off its material line's picked count (never more than is left)
        b.handlers.put("/inventoryIn/returnMaterialV6_3_0", c -> {
            JSONArray back = new JSONArray();
            List<JSONObject> picks = new ArrayList<JSONObject>();
            for (Object o : c.req.getJSONArray("returnMaterialGoods") == null ? new JSONArray() : c.req.getJSONArray("returnMaterialGoods")) {
                JSONObject r = (JSONObject) o;
                List<JSONObject> found = pickingLines(c, "inventoryInAndOutGoodsId", r.getString("inventoryInAndOutGoodsId"));
                BigDecimal num = Backend.num(r.get("returnNum"));
                if (found.isEmpty()) {
                    throw new Backend.Fail("ESM00001", "记录不存在");
                }
                JSONObject g = found.get(0);
                if (num.signum() <= 0 || num.compareTo(returnable(g)) > 0) {
                    throw new Backend.Fail("INVENTORY.ESM00025", "退料数量不能多于可退数量");
                }
                back.add(Backend.copy(g, "inventoryId", "goodsId", "materialGoodsId").fluentPut("num", num).fluentPut("price", g.get("costPrice")));
                picks.add(g);
            }
            move(c, back, 1, "num", "price", "returnMaterial", picks.isEmpty() ? null : picks.get(0).getString("materialGoodsId"))
                    .put("materialBillId", picks.isEmpty() ? null : picks.get(0).get("materialBillId"));
            for (int i = 0; i < picks.size(); i++) {
                BigDecimal num = back.getJSONObject(i).getBigDecimal("num");
                picks.get(i).put("returnedNum", Backend.num(picks.get(i).get("returnedNum")).add(num));
                pick(c, picks.get(i).getString("materialGoodsId"), num.negate(), Backend.num(picks.get(i).get("costPrice")));
            }
            return null;
        });
        // the picking lines of a material line that still have some to return
        b.handlers.put("/material/listPickingRecord", c -> {
            List<Object> out = new ArrayList<Object>();
            for (JSONObject g : pickingLines(c, "materialGoodsId", c.str("materialGoodsId"))) {
                if (returnable(g).signum() > 0) {
                    out.add(g.clone().fluentPut("returnableNum", returnable(g)));
                }
            }
            return out;
        });
        // 领料's suggestion: what is left to pick of each goods line, out of its batches oldest first (inventoryOutNum each)
        b.handlers.put("/inventoryIn/querySuggestInventoryInDetail", c -> {
            List<Object> out = new ArrayList<Object>();
            for (Object o : Ledger.array(c.req, "suggestInventoryInDetails")) {
                JSONObject g = (JSONObject) o;
                BigDecimal left = Backend.num(g.get("num")).subtract(Backend.num(g.get("pickedNum")));
                JSONObject wanted = new JSONObject().fluentPut("goodsId", goodsId(g)).fluentPut("num", left.max(BigDecimal.ZERO));
                JSONArray shown = new JSONArray();
                for (Object d : fromBatches(c, new JSONArray().fluentAdd(wanted), "num")) {
                    JSONObject e = c.kind("inventory").get(((JSONObject) d).getString("inventoryId"));
                    if (e != null) {
                        shown.add(view(c, e).fluentPut("inventoryOutNum", ((JSONObject) d).get("num")));
                    }
                }
                out.add(new JSONObject().fluentPut("goodsId", goodsId(g)).fluentPut("inventoryInDetail", shown));
            }
            return out;
        });
        b.handlers.put("/inventoryOut/add", c -> {
            picked(c, move(c, c.req.getJSONArray("pickingBillGoods"), -1, "num", "price", "picking", c.str("materialBillId"))
                    .fluentPut("materialBillId", c.str("materialBillId")));
            return null;
        });
        b.handlers.put("/material/addV7_1_0", c -> {
            JSONObject m = materialLines(c, b.create(c, "materialBill", c.req));
            c.b.state(m, "materialBillState", "1", "materialBillStateOption");
            m.put("materialState", "1");
            return logged(c, m);
        });
        b.handlers.put("/material/editV7_1_0", c -> logged(c, materialLines(c, (JSONObject) b.generic(c))));
        // a material bill's 操作记录: who saved it when, with its goods then, newest first
        b.handlers.put("/material/listLogByMaterialBillId", c -> {
            List<Object> log = new ArrayList<Object>(Ledger.array(c.find("materialBill", c.str("materialBillId")), "materialBillLog"));
            Collections.reverse(log);
            return log;
        });
        // the material-bill lines that need more than the stock holds (待采购), by car or by car logo
        b.handlers.put("/purchase/listWaitPurchaseBillGroupByCarNumberV7_1_0", c -> waitPurchase(c, "billId"));
        b.handlers.put("/purchase/listWaitPurchaseBillGroupByCarLogoV7_1_0", c -> waitPurchase(c, "logo"));
        b.handlers.put("/purchase/doNotPurchase", c -> {
            JSONArray ids = c.req.getJSONArray("materialGoodsIds");
            for (JSONObject m : c.kind("materialBill").values()) {
                for (Object line : m.getJSONArray("materialGoods") == null ? new JSONArray() : m.getJSONArray("materialGoods")) {
                    if (ids != null && ids.contains(((JSONObject) line).getString("materialGoodsId"))) {
                        ((JSONObject) line).put("doNotPurchase", true);
                    }
                }
            }
            return null;
        });
        b.handlers.put("/material/queryDetailV7_1_0", c -> {
            // by its own id, or the material bill of a repair bill: none while the bill has none yet;
            // each line with its goods' stock, and a line still to pick that purchases waiting to be taken in
            // were made for (车单采购) waits for them (3), with their ids and how many come
            JSONObject m = c.str("materialBillId") != null ? c.find("materialBill", c.str("materialBillId")) : materialOf(c, c.str("billId"));
            for (Object o : m == null ? new JSONArray() : Ledger.array(m, "materialGoods")) {
                JSONObject line = (JSONObject) o;
                line.put("inventoryTotalNum", stockOf(c, goodsId(line)));
                JSONArray ids = new JSONArray();
                BigDecimal coming = BigDecimal.ZERO;
                for (Map.Entry<JSONObject, BigDecimal> w : waitingFor(c, line.getString("materialGoodsId")).entrySet()) {
                    ids.add(w.getKey().getString("purchaseBillId"));
                    coming = coming.add(w.getValue());
                }
                line.put("purchaseBillIds", ids);
                line.put("purchaseBillGoodsWaitInventoryInNum", coming.stripTrailingZeros().toPlainString());
                if (!"4".equals(line.getString("materialGoodsState"))) {
                    c.b.state(line, "materialGoodsState", ids.isEmpty() ? "1" : "3", "materialGoodsStateOption");
                }
            }
            return m;
        });
        // the batches a material line waits on: each purchase waiting to be taken in with lines for it, how many they bring
        b.handlers.put("/purchase/queryByMaterialGoods", c -> {
            List<Object> out = new ArrayList<Object>();
            for (Map.Entry<JSONObject, BigDecimal> w : waitingFor(c, c.str("materialGoodsId")).entrySet()) {
                JSONObject p = w.getKey(), supplier = p.getJSONObject("supplier");
                out.add(Backend.copy(p, "purchaseBillId", "purchaseBillCode", "purchaseTime", "dateCreated", "total", "supplier")
                        .fluentPut("purchaseNum", w.getValue().stripTrailingZeros().toPlainString())
                        .fluentPut("supplierName", supplier == null ? null : supplier.getString("supplierName")));
            }
            return out;
        });
        b.handlers.put("/inventory/saveOrUpdateSettingV5_0_0", c -> {
            // read back as the system settings' inventorySettingModel, with the default room's name
            JSONObject model = c.req.clone();
            JSONObject room = c.str("storeRoomId") == null ? null : c.kind("storeRoom").get(c.str("storeRoomId"));
            model.put("storeRoomName", room == null ? null : room.getString("storeRoomName"));
            if (c.kind("systemSetting").get("singleton") == null) {
                c.kind("systemSetting").put("singleton", new JSONObject());
            }
            c.kind("systemSetting").get("singleton").put("inventorySettingModel", model);
            return null;
        });
        b.handlers.put("/inventoryOut/returnStoreRoomInventory", c -> {
            move(c, c.req.getJSONArray("returnGoods"), -1, "num", "price", "returnSupplier", c.str("supplierId"));
            return null;
        });
        b.handlers.put("/otherInventory/saveOrUpdate", c -> {
            JSONObject o = b.save(c, "otherInventoryOut", c.req);
            if (o.getString("state") == null) {
                c.b.state(o, "state", "0", "otherOutStateOption");
                o.put("otherInventoryOutBillCode", "QT" + o.getString("otherInventoryOutBillId"));
                o.put("creatorName", Auth.user(c).getString("realName"));
            }
            pickedBy(c, o);
            return o;
        });
        b.handlers.put("/otherInventory/inventoryOut", c -> {
            JSONObject o = c.str("otherInventoryOutBillId") == null ? b.save(c, "otherInventoryOut", c.req)
                    : c.find("otherInventoryOut", c.str("otherInventoryOutBillId"));
            Backend.merge(o, c.req);
            if ("1".equals(o.getString("state"))) {
                throw new Backend.Fail("INVENTORY.ESM00014", "已出库");
            }
            if (o.getString("creatorName") == null) { // saved here first: its creator is the user who takes it out, its code given here
                o.put("creatorName", Auth.user(c).getString("realName"));
                o.put("otherInventoryOutBillCode", "QT" + o.getString("otherInventoryOutBillId"));
            }
            pickedBy(c, o);
            move(c, detailLines(o.getJSONArray("inventoryOutGoods")), -1, "num", "price", "otherOut", o.getString("otherInventoryOutBillId"));
            c.b.state(o, "state", "1", "otherOutStateOption");
            o.put("inventoryOutTime", Backend.now());
            return o;
        });
        b.handlers.put("/otherInventory/invalidInventoryOut", c -> {
            JSONObject o = c.find("otherInventoryOut", c.str("otherInventoryOutBillId"));
            if (!"1".equals(o.getString("state"))) {
                throw new Backend.Fail("INVENTORY.ESM00015", "未出库");
            }
            move(c, detailLines(o.getJSONArray("inventoryOutGoods")), 1, "num", "price", "otherOut", o.getString("otherInventoryOutBillId"));
            c.b.state(o, "state", "2", "otherOutStateOption");
            o.put("cancelReason", c.str("cancelReason"));
            o.put("cancelTime", Backend.now());
            o.put("cancelUserName", Auth.user(c).getString("realName"));
            return o;
        });
        b.handlers.put("/otherInventory/invalid", c -> {
            JSONObject o = c.find("otherInventoryOut", c.str("otherInventoryOutBillId"));
            if ("1".equals(o.getString("state"))) {
                throw new Backend.Fail("INVENTORY.ESM00016", "已出库的单据请先作废出库");
            }
            c.b.state(o, "state", "2", "otherOutStateOption");
            o.put("cancelReason", c.str("cancelReason"));
            o.put("cancelTime", Backend.now());
            o.put("cancelUserName", Auth.user(c).getString("realName"));
            return o;
        });
        b.handlers.put("/purchaseOutBill/add", c -> purchaseOut(c, b.create(c, "purchaseOut", c.req)));
        b.handlers.put("/purchaseOutBill/edit", c -> {
            JSONObject o = c.find("purchaseOut", c.str("purchaseOutBillId"));
            Backend.merge(o, c.req);
            return purchaseOut(c, o);
        });
        b.handlers.put("/purchaseOutBill/inventoryOut", c -> {
            JSONObject o = c.find("purchaseOut", c.str("purchaseOutBillId"));
            if (!"0".equals(o.getString("purchaseOutBillState"))) {
                throw new Backend.Fail("INVENTORY.ESM00017", "退货单状态已变化");
            }
            move(c, o.getJSONArray("purchaseOutBillGoods"), -1, "returnNum", "returnPrice", "purchaseOut", o.getString("purchaseOutBillId"));
            o.put("purchaseOutBillState", "1");
            return o;
        });
        b.handlers.put("/purchaseOutBill/revertInventoryOut", c -> {
            JSONObject o = c.find("purchaseOut", c.str("purchaseOutBillId"));
            if (!"1".equals(o.getString("purchaseOutBillState"))) {
                throw new Backend.Fail("INVENTORY.ESM00017", "退货单未出库");
            }
            move(c, o.getJSONArray("purchaseOutBillGoods"), 1, "returnNum", "returnPrice", "purchaseOut", o.getString("purchaseOutBillId"));
            o.put("purchaseOutBillState", "0");
            return o;
        });
        b.handlers.put("/purchaseOutBill/invalid", c -> {
            JSONObject o = c.find("purchaseOut", c.str("purchaseOutBillId"));
            if ("1".equals(o.getString("purchaseOutBillState"))) {
                throw new Backend.Fail("INVENTORY.ESM00018", "已出库的退货单请先撤销出库");
            }
            o.put("purchaseOutBillState", "3");
            o.put("cancelReason", c.str("reason"));
            o.put("cancelTime", Backend.now());
            o.put("cancelUser", Ledger.operator(c, null));
            return o;
        });
        b.handlers.put("/purchaseOutBill/receiveMoney", c -> {
            JSONObject o = c.find("purchaseOut", c.str("purchaseOutBillId"));
            o.put("billRepaymentState", "1");
            o.put("purchaseOutBillState", "2");
            o.put("alreadyPaid", o.getString("total"));
            o.put("payee", Ledger.operator(c, c.str("operatorId")));
            o.put("receiveMoneyTime", Backend.now());
            for (Object l : Ledger.array(c.req, "checkDetails")) { // the return's 付款方式, a custom type's by its name
                ((JSONObject) l).put("customPayType", c.kind("customPayType").get(((JSONObject) l).getString("customPayTypeId")));
            }
            o.put("checkDetails", Ledger.array(c.req, "checkDetails"));
            Ledger.income(c, Backend.num(o.get("total")), null, "purchaseOut", o.getString("purchaseOutBillId"));
            return o;
        });
        b.handlers.put("/purchaseOutBill/refund", c -> {
            JSONObject o = c.find("purchaseOut", c.str("purchaseOutBillId"));
            o.put("billRepaymentState", "0");
            o.put("purchaseOutBillState", "1");
            o.remove("checkDetails");
            c.kind("money").values().removeIf(m -> o.getString("purchaseOutBillId").equals(m.getString("purchaseOutId"))); // the money taken goes back
            return o;
        });
        b.handlers.put("/stocktakingBill/saveOrUpdate", c -> {
            JSONObject s = b.save(c, "stocktaking", c.req);
            if (s.getString("state") == null) {
                c.b.state(s, "state", "0", "stocktakingStateOption");
            }
            return namedStocktaking(c, s);
        });
        b.handlers.put("/stocktakingBill/stocktaking", c -> {
            JSONObject s = c.str("inventoryStocktakingBillId") == null ? b.save(c, "stocktaking", c.req)
                    : c.find("stocktaking", c.str("inventoryStocktakingBillId"));
            Backend.merge(s, c.req);
            if ("1".equals(s.getString("state"))) {
                throw new Backend.Fail("INVENTORY.ESM00019", "已盘点");
            }
            namedStocktaking(c, s);
            BigDecimal profit = BigDecimal.ZERO, loss = BigDecimal.ZERO;
            JSONArray lines = s.getJSONArray("stocktakingBillGoods");
            for (Object o : lines == null ? new JSONArray() : lines) {
                JSONObject line = (JSONObject) o;
                JSONObject entry = entry(c, line, true);
                BigDecimal counted = Backend.num(line.get("stocktakingNum")), book = BigDecimal.ZERO;
                List<JSONObject> batches = new ArrayList<JSONObject>(); // the goods' batches in the entry's room, oldest first
                for (JSONObject e : c.kind("inventory").values()) {
                    if (e.getString("goodsId").equals(entry.getString("goodsId")) && e.getString("storeRoomId").equals(entry.getString("storeRoomId"))) {
                        batches.add(e);
                        book = book.add(Backend.num(e.get("inventoryNum")));
                    }
                }
                BigDecimal diff = counted.subtract(book), take = diff.negate();
                line.put("inventoryNum", book);
                line.put("inventoryDifference", diff);
                for (JSONObject e : batches) { // a loss comes off the oldest batches first, a gain onto the counted entry
                    BigDecimal part = take.min(Backend.num(e.get("inventoryNum"))).max(BigDecimal.ZERO);
                    e.put("inventoryNum", Backend.num(e.get("inventoryNum")).subtract(part));
                    take = take.subtract(part);
                }
                entry.put("inventoryNum", Backend.num(entry.get("inventoryNum")).add(diff.max(BigDecimal.ZERO)).subtract(take.max(BigDecimal.ZERO)));
                entry.put("lastStocktakingTime", Backend.now());
                if (diff.signum() > 0) {
                    profit = profit.add(diff);
                } else {
                    loss = loss.add(diff.negate());
                }
            }
            s.put("inventoryProfit", profit.toPlainString());
            s.put("inventoriesLoss", loss.toPlainString());
            c.b.state(s, "state", "1", "stocktakingStateOption");
            s.put("inventoryStocktakingBillDate", Backend.now());
            return s;
        });
        b.handlers.put("/stocktakingBill/invalid", c -> stocktakingState(c, "0", "2"));
        b.handlers.put("/stocktakingBill/revoke", c -> { // a counted bill is voided and its lines' stock goes back by what the count changed
            stocktakingState(c, "1", "2");
            for (Object o : Ledger.array(c.find("stocktaking", c.str("inventoryStocktakingBillId")), "stocktakingBillGoods")) {
                JSONObject entry = entry(c, (JSONObject) o, true);
                entry.put("inventoryNum", Backend.num(entry.get("inventoryNum")).subtract(Backend.num(((JSONObject) o).get("inventoryDifference"))).max(BigDecimal.ZERO));
            }
            return null;
        });
        // the stock lists
        b.handlers.put("/inventory/listGoodsInventory", c -> goodsStock(c));
        b.handlers.put("/goods/listGoodsInventoryWithCloudData", c -> goodsStock(c));
        b.handlers.put("/inventory/listStoreRoomInventory", c -> { // 有库存 or 无库存 picked (inventoryFilterType) keeps the goods of that stock in their room
            List<Object> rows = new ArrayList<Object>();
            for (Object o : roomStock(c)) {
                if (stockFilter(c.str("inventoryFilterType"), Backend.num(((JSONObject) o).get("inventoryNum")), ((JSONObject) o).getJSONObject("goods"))) {
                    rows.add(o);
                }
            }
            return c.b.list(c, rows, c.req);
        });
        // the in/out records (出入库记录); a goods name or code typed (goodsName, goodsCode) keeps those with a line of a goods whose name or code holds it,
        // an operator picked (operatorId) those he made, a plate typed (carNumber) those of a repair bill for a car whose plate holds it
        b.handlers.put("/inventory/listInAndOutBillsV5_2_0", c -> {
            String name = c.str("goodsName") == null ? "" : c.str("goodsName").trim();
            String code = c.str("goodsCode") == null ? "" : c.str("goodsCode").trim();
            String by = c.str("operatorId") == null ? "" : c.str("operatorId");
            String plate = c.str("carNumber") == null ? "" : c.str("carNumber").trim().toUpperCase();
            List<Object> found = new ArrayList<Object>();
            for (JSONObject r : c.kind("inOutBill").values()) {
                boolean has = name.isEmpty(), coded = code.isEmpty();
                for (Object g : Ledger.array(r, "goods")) {
                    JSONObject goods = ((JSONObject) g).getJSONObject("goods");
                    has |= goods != null && String.valueOf(goods.getString("goodsName")).contains(name);
                    coded |= goods != null && String.valueOf(goods.getString("goodsCode")).contains(code);
                }
                has &= coded;
                JSONObject operator = r.getJSONObject("operator");
                has &= by.isEmpty() || operator != null && by.equals(operator.getString("userId"));
                has &= plate.isEmpty() || r.getString("carNumber") != null && r.getString("carNumber").toUpperCase().contains(plate);
                if (has) {
                    found.add(r);
                }
            }
            c.req.remove("goodsName");
            c.req.remove("goodsCode");
            c.req.remove("operatorId");
            c.req.remove("carNumber");
            return b.list(c, found, c.req);
        });
        // a goods' in/out records (收发流水): a row for each line of the goods asked, under its record's code, type and date
        b.handlers.put("/inventory/listInAndOutBillGoods", c -> {
            List<Object> rows = new ArrayList<Object>();
            for (JSONObject r : c.kind("inOutBill").values()) {
                for (Object g : Ledger.array(r, "goods")) {
                    JSONObject row = Backend.copy(r, "inventoryInAndOutBillId", "inventoryInAndOutBillCode", "inventoryInAndOutType", "dateCreated", "inventoryInAndOutBillDate");
                    row.put("goodsId", ((JSONObject) g).getString("goodsId"));
                    rows.add(row.fluentPut("inventoryInAndOutGoods", ((JSONObject) g).clone()));
                }
            }
            return b.list(c, rows, c.req);
        });
        // the purchase records (采购记录), returns (采购退货) and counts (盘点); a goods name or code typed (goodsName, goodsCode) keeps those with a line of a goods whose name or code holds it, a plate (carNumber) those with a line for a car whose plate holds it
        b.handlers.put("/purchase/list", c -> b.list(c, withGoodsNamed(c, "purchase", "purchaseBillGoods"), c.req));
        b.handlers.put("/purchaseOutBill/list", c -> b.list(c, withGoodsNamed(c, "purchaseOut", "purchaseOutBillGoods"), c.req));
        b.handlers.put("/stocktakingBill/list", c -> b.list(c, withGoodsNamed(c, "stocktaking", "stocktakingBillGoods"), c.req));
        // the suppliers: those switched off (未启用供应商) when the request asks for isActive false, which the plain list skips
        b.handlers.put("/supplier/listPage", c -> {
            List<Object> found = new ArrayList<Object>();
            for (JSONObject s : c.kind("supplier").values()) {
                if (!inactiveAsked(c) || Boolean.FALSE.equals(s.getBoolean("isActive"))) {
                    found.add(s);
                }
            }
            return b.list(c, found, c.req);
        });
        b.handlers.put("/inventory/listInventoryInDetail", c -> entries(c, c.req));
        b.handlers.put("/inventory/listGoodsInventoryInDetail", c -> entries(c, c.req));
        b.handlers.put("/inventory/queryAndCreateGoodsInventory", c -> entries(c, c.req));
        b.handlers.put("/inventory/compareGoodsInventory", c -> {
            List<Object> out = new ArrayList<Object>();
            JSONArray goods = c.req.getJSONArray("compareGoods");
            // the entries whose book stock is no longer the number the count started from
            for (Object o : goods == null ? new JSONArray() : goods) {
                JSONObject line = (JSONObject) o;
                JSONObject filter = new JSONObject();
                filter.put("goodsId", goodsId(line));
                for (Object e : c.b.list(c, roomStock(c), filter)) {
                    JSONObject row = (JSONObject) e;
                    if ((line.getString("inventoryId") == null || line.getString("inventoryId").equals(row.getString("inventoryId")))
                            && Backend.num(row.get("inventoryNum")).compareTo(Backend.num(line.get("inventoryNum"))) != 0) {
                        out.add(row);
                    }
                }
            }
            return out;
        });
        b.handlers.put("/goods/queryV3_4_0", c -> {
            // a category asked for is the goods' first or second category ("" asks for all)
            String category = c.str("categoryId");
            List<Object> inCategory = new ArrayList<Object>();
            for (JSONObject g : c.kind("goods").values()) {
                if ((category == null || category.isEmpty() || category.equals(g.getString("firstCategoryId")) || category.equals(g.getString("secondCategoryId")))
                        && (!inactiveAsked(c) || !g.getBooleanValue("isActive"))) {
                    inCategory.add(Ledger.carded(c, g, true)); // priced for the bill's card, if one is asked for
                }
            }
            JSONObject filter = c.req.clone();
            filter.remove("categoryId");
            List<Object> goods = b.list(c, inCategory, filter);
            for (Object g : goods) {
                withStock(c, (JSONObject) g);
            }
            return goods;
        });
        b.handlers.put("/service/queryV3_4_0", c -> {
            List<Object> services = new ArrayList<Object>();
            // a category asked for is the service's first or second category ("" asks for all)
            String category = c.str("categoryId");
            for (JSONObject service : c.kind("service").values()) {
                if ((category == null || category.isEmpty() || category.equals(service.getString("firstCategoryId")) || category.equals(service.getString("secondCategoryId")))
                        && (!inactiveAsked(c) || !service.getBooleanValue("isActive"))) {
                    services.add(Ledger.carded(c, service, false)); // priced for the bill's card, if one is asked for
                }
            }
            JSONObject filter = c.req.clone();
            filter.remove("categoryId");
            return b.list(c, services, filter);
        });
        b.handlers.put("/service/queryV7_1_0", b.handlers.get("/service/queryV3_4_0")); // the bill's service pickers ask it so
        // service categories count their services in use (num), and each subcategory its own
        Backend.Handler serviceCategories = c -> {
            List<Object> out = new ArrayList<Object>();
            for (JSONObject category : c.kind("serviceCategory").values()) {
                JSONObject row = category.clone();
                row.put("num", count(c, "service", "firstCategoryId", category.getString("categoryId")));
                for (Object sub : row.getJSONArray("subCategories") == null ? new JSONArray() : row.getJSONArray("subCategories")) {
                    ((JSONObject) sub).put("num", count(c, "service", "secondCategoryId", ((JSONObject) sub).getString("categoryId")));
                }
                out.add(row);
            }
            Collections.reverse(out);
            return out;
        };
        b.handlers.put("/serviceCategory/listAll", serviceCategories);
        b.handlers.put("/serviceCategory/listTopDirectory", serviceCategories);
        // the optional stock alert (alarmNum) left empty is none, not "": the goods has no alert
        for (String path : new String[]{"/goods/addV5_0_0", "/goods/editV5_0_0"}) {
            b.handlers.put(path, c -> {
                boolean none = "".equals(c.str("alarmNum"));
                if (none) {
                    c.req.remove("alarmNum");
                }
                JSONObject goods = (JSONObject) b.generic(c);
                if (none) {
                    goods.remove("alarmNum");
                }
                return goods;
            });
        }
        // a goods taken from the cloud shows its cloud goods (its code, and the way to its cloud detail)
        b.handlers.put("/goods/queryDetailV7_6_0", c -> {
            JSONObject goods = withCategories(c, "goodsCategory", withStock(c, c.find("goods", c.str("goodsId"))));
            String cloudId = goods.getString("cloudGoodsId");
            return cloudId == null || cloudId.isEmpty() ? goods : goods.clone()
                    .fluentPut("cloudGoods", downloaded(c, "goods", "cloudGoodsId", cloudItem(b, "/cloudGoods/list", "cloudGoodsId", cloudId)));
        });
        // the goods' suppliers (its detail's 供应商), each with the day and price of its latest purchase of the goods that isn't void
        b.handlers.put("/goods/queryGoodsSupplierInfo", c -> {
            Map<String, JSONObject> infos = new java.util.LinkedHashMap<String, JSONObject>();
            for (JSONObject p : c.kind("purchase").values()) {
                JSONObject supplier = c.kind("supplier").get(p.getString("supplierId"));
                for (Object o : supplier == null || "2".equals(p.getString("purchaseBillState")) ? new JSONArray() : Ledger.array(p, "purchaseBillGoods")) {
                    if (c.str("goodsId") != null && c.str("goodsId").equals(goodsId((JSONObject) o))) {
                        infos.put(supplier.getString("supplierId"), new JSONObject().fluentPut("supplier", supplier)
                                .fluentPut("lastPurchaseDate", p.getString("dateCreated")).fluentPut("lastPurchasePrice", ((JSONObject) o).getString("price")));
                    }
                }
            }
            return new JSONObject().fluentPut("supplierInfos", new JSONArray(new ArrayList<Object>(infos.values())));
        });
        b.handlers.put("/service/queryDetailV6_0_0", c -> { // one taken from the cloud shows its cloud service and that one's code
            JSONObject service = withCategories(c, "serviceCategory", (JSONObject) b.generic(c));
            if (service.getString("description") != null) { // the form's 备注, sent as description, is read back as remark
                service = service.clone().fluentPut("remark", service.getString("description"));
            }
            String cloudId = service.getString("cloudServiceItemId");
            JSONObject cloud = cloudId == null || cloudId.isEmpty() ? null : cloudItem(b, "/cloudServiceItem/list", "cloudServiceItemId", cloudId);
            return cloud == null ? service : service.clone().fluentPut("cloudServiceItem", cloud)
                    .fluentPut("cloudServiceItemCode", cloud.get("cloudServiceItemCode"));
        });
        // a service is known by both its ids: the lists, cards and bills read serviceId
        b.handlers.put("/service/add", c -> {
            JSONObject service = b.create(c, "service", c.req);
            return service.fluentPut("serviceId", service.getString("serviceItemId"));
        });
        // the cloud catalogue (seed.json): a detail by its id; added to the shop as its own goods or service
        // the cloud goods for the car type picked (modelDetail): those 通用 and those whose matchCarType names its brand or series; of the 商品类型 picked, if one is
        b.handlers.put("/cloudGoods/list", c -> {
            JSONObject type = c.req.getJSONObject("modelDetail");
            List<String> names = new ArrayList<String>();
            for (Object brand : type == null ? new JSONArray() : b.seed.forPath("/car/queryBrand")) {
                if (((JSONObject) brand).getString("id").equals(type.getString("brandId"))) {
                    names.add(((JSONObject) brand).getString("name"));
                }
                for (Object series : ((JSONObject) brand).getJSONArray("carSeriesList")) {
                    if (((JSONObject) series).getString("id").equals(type.getString("seriesId"))) {
                        names.add(((JSONObject) series).getString("name"));
                    }
                }
            }
            List<Object> goods = new ArrayList<Object>();
            for (Object o : b.seed.forPath(c.path)) {
                String match = String.valueOf(((JSONObject) o).getString("matchCarType"));
                boolean kept = type == null || "通用".equals(match);
                for (String name : names) {
                    kept |= match.contains(name);
                }
                String goodsType = c.str("cloudGoodsType"); // 商品类型 picked: its value
                kept &= goodsType == null || "-1".equals(goodsType) || goodsType.equals(((JSONObject) o).getJSONObject("cloudGoodsTypeOption").getString("value"));
                kept &= c.str("name") == null || ((JSONObject) o).getString("name").contains(c.str("name")); // 搜索云商品名称: a part of it
                kept &= inCloudCategory(c, ((JSONObject) o).getJSONObject("firstCloudCategory"), ((JSONObject) o).getJSONObject("secondCloudCategory"));
                if (kept) {
                    goods.add(o);
                }
            }
            Collections.reverse(goods); // list() answers newest first; the seed keeps its order
            JSONObject filter = c.req.clone();
            filter.remove("name");
            filter.remove("cloudCategoryId");
            return downloaded(c, "goods", "cloudGoodsId", b.list(c, goods, filter));
        });
        b.handlers.put("/cloudGoods/queryDetail", c -> downloaded(c, "goods", "cloudGoodsId", cloudItem(b, "/cloudGoods/list", "cloudGoodsId", c.str("cloudGoodsId"))));
        b.handlers.put("/cloudServiceItem/list", c -> {
            List<Object> services = new ArrayList<Object>();
            for (Object o : b.seed.forPath(c.path)) {
                if (inCloudCategory(c, ((JSONObject) o).getJSONObject("firstCloudCategory"), ((JSONObject) o).getJSONObject("secondCloudCategory"))) {
                    services.add(o);
                }
            }
            Collections.reverse(services);
            JSONObject filter = c.req.clone();
            filter.remove("cloudCategoryId");
            return downloaded(c, "service", "cloudServiceItemId", b.list(c, services, filter));
        });
        b.handlers.put("/cloudServiceItem/queryDetail", c -> downloaded(c, "service", "cloudServiceItemId", cloudItem(b, "/cloudServiceItem/list", "cloudServiceItemId", c.str("cloudServiceItemId"))));
        b.handlers.put("/goods/downloadToLocalGoods", c -> {
            List<Object> out = new ArrayList<Object>();
            for (Object o : c.req.getJSONArray("cloudDatas")) {
                JSONObject cloud = cloudItem(b, "/cloudGoods/list", "cloudGoodsId", ((JSONObject) o).getString("cloudGoodsId"));
                out.add(b.create(c, "goods", new JSONObject().fluentPut("cloudGoodsId", cloud.get("cloudGoodsId")).fluentPut("goodsName", cloud.get("name"))
                        .fluentPut("brandName", cloud.get("brand")).fluentPut("goodsCode", cloud.get("cloudGoodsCode")).fluentPut("price", cloud.get("price"))
                        .fluentPut("unit", cloud.get("unit")).fluentPut("matchCarType", cloud.get("matchCarType")).fluentPut("isActive", true)));
            }
            return out;
        });
        b.handlers.put("/service/downloadToLocalService", c -> {
            List<Object> out = new ArrayList<Object>();
            for (Object o : c.req.getJSONArray("cloudDatas")) {
                JSONObject cloud = cloudItem(b, "/cloudServiceItem/list", "cloudServiceItemId", ((JSONObject) o).getString("cloudServiceItemId"));
                JSONObject service = b.create(c, "service", new JSONObject().fluentPut("cloudServiceItemId", cloud.get("cloudServiceItemId")).fluentPut("name", cloud.get("name"))
                        .fluentPut("serviceItemCode", cloud.get("cloudServiceItemCode")).fluentPut("price", cloud.get("price")).fluentPut("isActive", true));
                out.add(service.fluentPut("serviceId", service.getString("serviceItemId")));
            }
            return out;
        });
        // cloud categories of one type (0 goods, 1 services), a sub-category marked once the store has taken it;
        // taken, it is kept under the store's category taken from its cloud parent (made the first time)
        b.handlers.put("/cloudCategory/list", c -> {
            List<String> taken = new ArrayList<String>();
            for (JSONObject own : c.kind("0".equals(c.str("cloudCategoryType")) ? "goodsCategory" : "serviceCategory").values()) {
                for (Object sub : own.getJSONArray("subCategories") == null ? new JSONArray() : own.getJSONArray("subCategories")) {
                    taken.add(((JSONObject) sub).getString("cloudCategoryId"));
                }
            }
            List<?> out = (List<?>) b.seeded(c);
            for (Object o : out) {
                for (Object sub : ((JSONObject) o).getJSONArray("subCloudCategories")) {
                    ((JSONObject) sub).put("hasDownload", taken.contains(((JSONObject) sub).getString("cloudCategoryId")));
                }
            }
            return out;
        });
        b.handlers.put("/cloudCategory/downloadCategory", c -> {
            JSONObject parent = cloudItem(b, "/cloudCategory/list", "cloudCategoryId", c.str("parentId")), cloudSub = null;
            for (Object sub : parent.getJSONArray("subCloudCategories")) {
                cloudSub = ((JSONObject) sub).getString("cloudCategoryId").equals(c.str("cloudCategoryId")) ? (JSONObject) sub : cloudSub;
            }
            String kind = "0".equals(c.str("cloudCategoryType")) ? "goodsCategory" : "serviceCategory";
            JSONObject category = null;
            for (JSONObject own : c.kind(kind).values()) {
                category = parent.getString("cloudCategoryId").equals(own.getString("cloudCategoryId")) ? own : category;
            }
            if (category == null) {
                String id = b.newId();
                category = new JSONObject().fluentPut("categoryId", id).fluentPut("name", parent.get("name")).fluentPut("cloudCategoryId", parent.get("cloudCategoryId"))
                        .fluentPut("subCategories", new JSONArray()).fluentPut("dateCreated", Backend.now());
                c.kind(kind).put(id, category);
            }
            category.getJSONArray("subCategories").add(new JSONObject().fluentPut("categoryId", b.newId()).fluentPut("name", cloudSub.get("name"))
                    .fluentPut("cloudCategoryId", cloudSub.get("cloudCategoryId")));
            return null;
        });
        // store rooms with their locations; a room that holds stock stays
        b.handlers.put("/storeRoom/listV7_4_1", c -> {
            List<Object> rooms = new ArrayList<Object>();
            for (Object room : b.list(c, c.kind("storeRoom").values(), c.req)) {
                rooms.add(withLocations(c, (JSONObject) room));
            }
            return rooms;
        });
        b.handlers.put("/storeRoom/queryDetailV7_4_1", c -> withLocations(c, c.find("storeRoom", c.str("storeRoomId"))));
        b.handlers.put("/storeRoom/delete", c -> {
            String id = c.find("storeRoom", c.str("storeRoomId")).getString("storeRoomId");
            for (JSONObject e : c.kind("inventory").values()) {
                if (id.equals(e.getString("storeRoomId")) && Backend.num(e.get("inventoryNum")).signum() > 0) {
                    throw new Backend.Fail("INVENTORY.ESM00024", "仓库中还有库存，不能删除");
                }
            }
            c.kind("storeRoom").remove(id);
            return null;
        });
        // the in/out records behind an expense row: 顾客退货 (7) those of customers' returns, 采购运费 (6) the stock-ins that paid shipping
        b.handlers.put("/inventory/listInventoryInAndOutRelatedBillInfo", c -> {
            List<Object> related = new ArrayList<Object>();
            for (JSONObject r : c.kind("inOutBill").values()) {
                if ("7".equals(c.str("statisticType")) ? r.getString("customerReturnBillId") != null : r.getString("shipping") != null) {
                    // dated (checkDate) when its money was paid, a stock-in's shipping with the stock-in
                    related.add(r.getString("checkDate") != null ? r : r.clone().fluentPut("checkDate", r.getString("inventoryInAndOutBillDate")));
                }
            }
            return b.list(c, related, c.req);
        });
        // the old bill is voided; the new one is a current purchase, its lines its own
        b.handlers.put("/purchase/afreshPurchase", c -> {
            JSONObject old = c.find("purchase", c.str("purchaseBillId"));
            JSONObject copy = old.clone();
            for (String k : new String[]{"purchaseBillId", "purchaseBillState", "billRepaymentState", "purchaseBillCode", "inventoryInTime", "inventoryInDate", "inventoryInUser", "payTime", "payUser", "isOldPurchaseBill"}) {
                copy.remove(k);
            }
            JSONArray lines = new JSONArray();
            for (Object line : Ledger.array(old, "purchaseBillGoods")) {
                JSONObject own = ((JSONObject) line).clone();
                own.remove("purchaseGoodsId");
                lines.add(own);
            }
            copy.put("purchaseBillGoods", lines);
            cancel(c, old, "重新采购");
            if (c.str("supplierId") != null) {
                copy.put("supplierId", c.str("supplierId"));
            }
            return purchase(c, b.create(c, "purchase", copy));
        });
        b.handlers.put("/purchase/cancelInventoryInBill", c -> {
            JSONObject p = c.find("purchase", c.str("purchaseBillId"));
            if (!"0".equals(p.getString("purchaseBillState"))) {
                throw new Backend.Fail("INVENTORY.ESM00011", "采购单状态已变化");
            }
            p.put("purchaseBillState", "2");
            return null;
        });
        b.handlers.put("/inventory/invalidInAndOutBill", c -> {
            JSONObject record = c.find("inOutBill", c.str("inventoryInAndOutBillId"));
            if (record.getBooleanValue("invalid")) {
                throw new Backend.Fail("INVENTORY.ESM00023", "单据已作废");
            }
            int sign = -record.getIntValue("sign");
            move(c, record.getJSONArray("goods"), sign, "num", "price", "invalid", record.getString("inventoryInAndOutBillId"));
            // a voided picking comes off the picked count of its material lines
            for (Object o : "picking".equals(record.getString("source")) ? record.getJSONArray("goods") : new JSONArray()) {
                JSONObject g = (JSONObject) o;
                pick(c, g.getString("materialGoodsId"), Backend.num(g.get("num")).negate(), Backend.num(g.get("costPrice")));
            }
            record.put("invalid", true);
            return null;
        });
        // where goods may go in: the rooms that hold it (suggested, with their stock) and every store room with its locations
        b.handlers.put("/inventoryIn/listInventoryInLocation", c -> {
            JSONArray suggest = new JSONArray(), rooms = new JSONArray();
            for (Object e : entries(c, new JSONObject().fluentPut("goodsId", c.str("goodsId")))) {
                if (c.kind("storeRoom").containsKey(((JSONObject) e).getString("storeRoomId"))) {
                    suggest.add(e);
                }
            }
            for (JSONObject room : c.kind("storeRoom").values()) {
                rooms.add(withLocations(c, room));
            }
            return new JSONObject().fluentPut("suggest", suggest).fluentPut("storeRooms", rooms);
        });
        // an other stock-out names its goods, and each stock entry taken its room and cost price
        b.handlers.put("/otherInventory/queryDetail", c -> {
            JSONObject o = c.find("otherInventoryOut", c.str("otherInventoryOutBillId")).clone();
            JSONArray lines = new JSONArray();
            for (Object x : Ledger.array(o, "inventoryOutGoods")) {
                JSONObject line = ((JSONObject) x).clone(), goods = c.kind("goods").get(goodsId(line));
                if (goods != null) {
                    line.put("goodsName", goods.getString("goodsName"));
                    line.put("goodsCode", goods.getString("goodsCode"));
                }
                JSONArray details = new JSONArray();
                for (Object d : Ledger.array(line, "inventoryInDetails")) {
                    JSONObject e = entry(c, (JSONObject) d, false), shown = e == null ? new JSONObject() : view(c, e);
                    details.add(((JSONObject) d).clone().fluentPut("storeRoomName", shown.get("storeRoomName")).fluentPut("price", shown.get("costPrice")));
                }
                lines.add(line.fluentPut("inventoryInDetails", details));
            }
            return o.fluentPut("inventoryOutGoods", lines);
        });
        // each waiting purchase with the lines still to come, and what they come to
        b.handlers.put("/inventoryIn/listWaitInventoryInBillV7_1_0", c -> {
            List<Object> waiting = new ArrayList<Object>();
            for (JSONObject p : c.kind("purchase").values()) {
                if ("0".equals(p.getString("purchaseBillState"))) {
                    BigDecimal total = BigDecimal.ZERO;
                    for (Object line : toCome(p)) {
                        total = total.add(Backend.num(((JSONObject) line).get("price")).multiply(Backend.num(((JSONObject) line).get("num"))));
                    }
                    waiting.add(p.clone().fluentPut("purchaseBillGoods", toCome(p)).fluentPut("total", Backend.money(total)));
                }
            }
            return b.list(c, waiting, c.req);
        });
        b.handlers.put("/commonUseBrand/findByItemId", c -> {
            JSONObject brand = c.kind("commonUseBrand").get(c.str("maintenanceItemId"));
            return brand == null ? null : brand.getString("commonUseBrand");
        });
        // goods and service categories: two levels, the second kept inside the first; the screens
        // send the sub-categories they change, merged by id into those kept (one with no id is new)
        for (final String kind : new String[]{"goodsCategory", "serviceCategory"}) {
            b.handlers.put("goodsCategory".equals(kind) ? "/category/saveOrUpdate" : "/serviceCategory/saveOrUpdate", c -> {
                JSONObject kept = c.str("categoryId") == null ? null : c.kind(kind).get(c.str("categoryId"));
                JSONArray subs = kept == null || kept.getJSONArray("subCategories") == null ? new JSONArray() : kept.getJSONArray("subCategories");
                JSONObject category = b.save(c, kind, c.req);
                for (Object o : c.req.getJSONArray("subCategories") == null ? new JSONArray() : c.req.getJSONArray("subCategories")) {
                    JSONObject sub = (JSONObject) o, same = null;
                    for (Object k : subs) {
                        same = sub.getString("categoryId") != null && sub.getString("categoryId").equals(((JSONObject) k).getString("categoryId")) ? (JSONObject) k : same;
                    }
                    if (same != null) {
                        Backend.merge(same, sub);
                    } else {
                        subs.add(sub.getString("categoryId") == null ? sub.fluentPut("categoryId", b.newId()) : sub);
                    }
                }
                category.put("subCategories", subs);
                return null;
            });
            // a sub-category deleted is taken out of the category that keeps it
            b.handlers.put("goodsCategory".equals(kind) ? "/category/deleteV5_0_0" : "/serviceCategory/delete", c -> {
                for (JSONObject top : c.kind(kind).values()) {
                    JSONArray subs = top.getJSONArray("subCategories");
                    if (subs != null && subs.removeIf(sub -> ((JSONObject) sub).getString("categoryId").equals(c.str("categoryId")))) {
                        return null;
                    }
                }
                return b.generic(c);
            });
        }
        Backend.Handler goodsCategories = c -> {
            List<Object> out = new ArrayList<Object>();
            for (JSONObject category : c.kind("goodsCategory").values()) {
                JSONObject row = category.clone();
                row.put("goodsNum", count(c, "goods", "firstCategoryId", category.getString("categoryId")));
                for (Object sub : row.getJSONArray("subCategories") == null ? new JSONArray() : row.getJSONArray("subCategories")) {
                    ((JSONObject) sub).put("goodsNum", count(c, "goods", "secondCategoryId", ((JSONObject) sub).getString("categoryId")));
                }
                out.add(row);
            }
            Collections.reverse(out);
            return out;
        };
        b.handlers.put("/goods/queryCategory", goodsCategories);
        b.handlers.put("/goods/listTopDirectory", goodsCategories);
        b.handlers.put("/inventory/mainBoardForApp", c -> {
            // each tile: how many, and their money (purchases, returns, bills, outbound bills)
            String today = Backend.now().substring(0, 10);
            JSONObject o = new JSONObject();
            for (String name : new String[]{"purchaseWaitCheckOut", "waitPurchase", "toPay", "waitInventoryIn", "alarm",
                    "purchaseOutWaitCheckOut", "purchaseOutReturn", "todayBills", "serving", "todayFinish", "waitPicking", "otherOutInfo"}) {
                JSONObject none = new JSONObject();
                none.put("num", 0);
                none.put("total", "0.00");
                o.put(name, none);
            }
            for (JSONObject p : c.kind("purchase").values()) {
                if ("0".equals(p.getString("purchaseBillState"))) {
                    tile(o, "waitInventoryIn", p.get("total"));
                }
                if ("3".equals(p.getString("purchaseBillState")) && !"1".equals(p.getString("billRepaymentState"))) {
                    tile(o, "toPay", p.get("total"));
                    tile(o, "purchaseWaitCheckOut", p.get("total"));
                }
            }
            for (JSONObject r : c.kind("purchaseOut").values()) {
                tile(o, "0".equals(r.getString("purchaseOutBillState")) ? "purchaseOutWaitCheckOut" : "purchaseOutReturn", r.get("total"));
            }
            for (JSONObject g : c.kind("goods").values()) {
                if (stockFilter("2", stockOf(c, g.getString("goodsId")), g)) {
                    tile(o, "alarm", null);
                }
            }
            for (JSONObject bill : c.kind("bill").values()) {
                if (bill.getString("dateCreated").startsWith(today)) {
                    tile(o, "todayBills", bill.get("total"));
                }
                if ("0".equals(bill.getString("state"))) {
                    tile(o, "serving", bill.get("total"));
                }
                if ("1".equals(bill.getString("state")) && String.valueOf(bill.getString("checkDate")).startsWith(today)) {
                    tile(o, "todayFinish", bill.get("total"));
                }
            }
            for (JSONObject m : c.kind("materialBill").values()) {
                if (counted(m).getBigDecimal("waitPickNum").signum() > 0) {
                    tile(o, "waitPicking", null);
                }
            }
            for (JSONObject out : c.kind("otherInventoryOut").values()) {
                if ("0".equals(out.getString("state"))) {
                    tile(o, "otherOutInfo", null);
                }
            }
            return o;
        });
    }

    private static void tile(JSONObject board, String name, Object money) {
        JSONObject item = board.getJSONObject(name);
        item.put("num", item.getIntValue("num") + 1);
        item.put("total", Backend.money(Backend.num(item.get("total")).add(Backend.num(money))));
    }

    /** Cloud rows the store already holds as its own goods or services are marked so (hasDownload). */
    private static Object downloaded(Backend.Ctx c, String kind, String idField, Object rows) {
        List<String> own = new ArrayList<String>();
        for (JSONObject o : c.kind(kind).values()) {
            own.add(o.getString(idField));
        }
        for (Object o : rows instanceof List ? (List<?>) rows : Collections.singletonList(rows)) {
            ((JSONObject) o).put("hasDownload", own.contains(((JSONObject) o).getString(idField)));
        }
        return rows;
    }

    /** True when no cloud category is picked (cloudCategoryId), or the item's category or sub-category is the one picked. */
    private static boolean inCloudCategory(Backend.Ctx c, JSONObject first, JSONObject second) {
        String picked = c.str("cloudCategoryId");
        return picked == null || picked.isEmpty() || first != null && picked.equals(first.getString("cloudCategoryId"))
                || second != null && picked.equals(second.getString("cloudCategoryId"));
    }

    /** A cloud catalogue item of the seed list at path, by its id field. */
    private static JSONObject cloudItem(Backend b, String path, String idField, String id) {
        for (Object o : b.seed.forPath(path)) {
            if (((JSONObject) o).getString(idField).equals(id)) {
                return (JSONObject) o;
            }
        }
        throw new Backend.Fail("ESM00001", "记录不存在");
    }

    private static JSONObject withLocations(Backend.Ctx c, JSONObject room) {
        JSONObject row = room.clone();
        JSONArray locations = new JSONArray();
        for (JSONObject l : c.kind("location").values()) {
            // the locations switched on (已启用库位) or off (未启用库位), as the request asks; all when it doesn't
            if (room.getString("storeRoomId").equals(l.getString("storeRoomId"))
                    && (c.req.get("isActive") == null || c.req.getBooleanValue("isActive") == l.getBooleanValue("isActive"))) {
                locations.add(l);
            }
        }
        row.put("locations", locations);
        return row;
    }

    /** An other stock-out names its picker (the app posts pickingUserId, its detail reads pickingUserName). */
    private static void pickedBy(Backend.Ctx c, JSONObject o) {
        JSONObject user = o.getString("pickingUserId") == null ? null : Ledger.operator(c, o.getString("pickingUserId"));
        o.put("pickingUserName", user == null ? null : user.getString("realName"));
    }

    /** Voids a purchase: who, when and why, as its detail's 作废人, 作废时间 and 作废原因 show them. */
    private static JSONObject cancel(Backend.Ctx c, JSONObject p, String reason) {
        p.put("purchaseBillState", "2");
        p.put("cancelReason", reason);
        p.put("cancelTime", Backend.now());
        p.put("cancelUser", Ledger.operator(c, null));
        return p;
    }

    /** The lines of a purchase still to come in: those on no stock-in bill yet. */
    private static JSONArray toCome(JSONObject p) {
        JSONArray lines = new JSONArray();
        for (Object line : Ledger.array(p, "purchaseBillGoods")) {
            if (((JSONObject) line).getString("inventoryInBillCode") == null) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static JSONObject purchase(Backend.Ctx c, JSONObject p) {
        if (p.getString("purchaseBillState") == null) {
            p.put("purchaseBillState", "0");
            p.put("billRepaymentState", "0");
            p.put("purchaseBillCode", "CG" + p.getString("purchaseBillId"));
            p.put("creator", Ledger.operator(c, null));
            p.put("purchaseDateCreated", p.getString("dateCreated"));
        }
        p.put("purchaseUser", p.getString("purchaseUserId") == null ? null : Ledger.operator(c, p.getString("purchaseUserId")));
        BigDecimal total = BigDecimal.ZERO;
        JSONArray lines = p.getJSONArray("purchaseBillGoods");
        for (Object o : lines == null ? new JSONArray() : lines) {
            JSONObject line = (JSONObject) o;
            total = total.add(Backend.num(line.get("price")).multiply(Backend.num(line.get("num"))));
            // each line has its own id and shows its goods and store room (the app posts their ids)
            if (line.getString("purchaseGoodsId") == null) {
                line.put("purchaseGoodsId", c.b.newId());
            }
            JSONObject goods = c.kind("goods").get(goodsId(line)), room = c.kind("storeRoom").get(roomId(line));
            JSONObject car = line.getString("carId") == null ? null : c.kind("car").get(line.getString("carId"));
            if (goods != null) {
                line.put("goods", goods);
            }
            if (car != null) { // a purchase for a bill's goods (车单采购) names the bill's car on each line
                line.put("car", Backend.copy(car, "carId", "carNumber"));
            }
            if (room != null) {
                line.put("storeRoom", room);
            }
        }
        p.put("total", Backend.money(total)); // what its goods came to, as the form sends it; its 运费 is apart (paid with its own pay type)
        // the bill shows its supplier (the app posts only supplierId)
        JSONObject supplier = p.getString("supplierId") == null ? null : c.kind("supplier").get(p.getString("supplierId"));
        if (supplier != null) {
            p.put("supplier", supplier);
        }
        return p;
    }

    private static JSONObject purchaseOut(Backend.Ctx c, JSONObject o) {
        if (o.getString("purchaseOutBillState") == null) {
            o.put("purchaseOutBillState", "0");
            o.put("purchaseOutBillCode", "TH" + o.getString("purchaseOutBillId"));
            o.put("billRepaymentState", "0");
            o.put("creator", Ledger.operator(c, null));
        }
        o.put("purchaseOutUser", o.getString("purchaseOutUserId") == null ? null : Ledger.operator(c, o.getString("purchaseOutUserId")));
        BigDecimal total = BigDecimal.ZERO, num = BigDecimal.ZERO;
        JSONArray lines = o.getJSONArray("purchaseOutBillGoods");
        for (Object x : lines == null ? new JSONArray() : lines) {
            JSONObject line = (JSONObject) x;
            total = total.add(Backend.num(line.get("returnPrice")).multiply(Backend.num(line.get("returnNum"))));
            num = num.add(Backend.num(line.get("returnNum")));
            JSONObject goods = c.kind("goods").get(goodsId(line));
            if (goods != null) {
                line.put("goods", goods);
            }
            // and the room of the stock entry it is returned from
            JSONObject e = entry(c, line, false), room = e == null ? null : c.kind("storeRoom").get(e.getString("storeRoomId"));
            if (room != null) {
                line.put("storeRoom", room);
            }
        }
        o.put("total", Backend.money(total));
        o.put("goodsTotalNum", num.toPlainString());
        // the bill shows its supplier (the app posts only supplierId)
        JSONObject supplier = o.getString("supplierId") == null ? null : c.kind("supplier").get(o.getString("supplierId"));
        if (supplier != null) {
            o.put("supplier", supplier);
        }
        return o;
    }

    private static JSONObject stocktakingState(Backend.Ctx c, String from, String to) {
        JSONObject s = c.find("stocktaking", c.str("inventoryStocktakingBillId"));
        if (!from.equals(s.getString("state"))) {
            throw new Backend.Fail("INVENTORY.ESM00020", "盘点单状态已变化");
        }
        c.b.state(s, "state", to, "stocktakingStateOption");
        s.put("invalidUser", Ledger.operator(c, null));
        s.put("invalidDate", Backend.now());
        s.put("invalidReason", c.str("invalidReason"));
        return null;
    }

    /** A stocktaking bill (saved first or counted at once) has its code and creator, and names who counted (operatorId). */
    private static JSONObject namedStocktaking(Backend.Ctx c, JSONObject s) {
        if (s.getString("inventoryStocktakingBillCode") == null) {
            s.put("inventoryStocktakingBillCode", "PD" + s.getString("inventoryStocktakingBillId"));
            s.put("creator", Ledger.operator(c, null));
        }
        if (s.getString("operatorId") != null) {
            s.put("operator", Ledger.operator(c, s.getString("operatorId")));
        }
        return s;
    }

    /** The lines of an outbound bill: each goods' picked stock entries (inventoryInDetails), else the goods line itself. */
    static JSONArray detailLines(JSONArray goods) {
        JSONArray lines = new JSONArray();
        for (Object o : goods == null ? new JSONArray() : goods) {
            JSONObject g = (JSONObject) o;
            JSONArray details = g.getJSONArray("inventoryInDetails");
            for (Object d : details == null || details.isEmpty() ? Collections.singletonList(g) : details) {
                JSONObject line = ((JSONObject) d).clone();
                line.put("goodsId", goodsId(g));
                lines.add(line);
            }
        }
        return lines;
    }

    static String goodsId(JSONObject line) {
        String id = line.getString("goodsId");
        if ((id == null || id.isEmpty()) && line.getJSONObject("goods") != null) {
            id = line.getJSONObject("goods").getString("goodsId");
        }
        return id;
    }

    static String roomId(JSONObject line) {
        String id = line.getString("storeRoomId");
        if ((id == null || id.isEmpty()) && line.getJSONObject("storeRoom") != null) {
            id = line.getJSONObject("storeRoom").getString("storeRoomId");
        }
        return id == null ? "" : id;
    }

    /** The stock entry of a line: by its inventoryId, else by goods and store room. */
    static JSONObject entry(Backend.Ctx c, JSONObject line, boolean create) {
        Map<String, JSONObject> stock = c.kind("inventory");
        String inventoryId = Backend.first(line, "inventoryId", "inventoryInDetailId");
        if (inventoryId != null && stock.containsKey(inventoryId)) {
            return stock.get(inventoryId);
        }
        String goodsId = goodsId(line);
        String roomId = roomId(line);
        JSONObject found = null;
        for (JSONObject e : stock.values()) {
            if (e.getString("goodsId").equals(goodsId) && (roomId.isEmpty() || roomId.equals(e.getString("storeRoomId")))) {
                if (found == null || Backend.num(e.get("inventoryNum")).compareTo(Backend.num(found.get("inventoryNum"))) > 0) {
                    found = e;
                }
            }
        }
        if (found != null || !create) {
            return found;
        }
        return newEntry(c, goodsId, roomId);
    }

    private static JSONObject newEntry(Backend.Ctx c, String goodsId, String roomId) {
        Map<String, JSONObject> stock = c.kind("inventory");
        if (goodsId == null) {
            throw new Backend.Fail("INVENTORY.ESM00021", "缺少货品");
        }
        JSONObject e = new JSONObject();
        e.put("inventoryId", c.b.newId());
        e.put("inventoryInDetailId", e.getString("inventoryId"));
        e.put("goodsId", goodsId);
        e.put("storeRoomId", roomId);
        e.put("inventoryNum", BigDecimal.ZERO);
        e.put("costPrice", "0");
        e.put("dateCreated", Backend.now());
        stock.put(e.getString("inventoryId"), e);
        return e;
    }

    /** Adds (sign 1) or takes (sign -1) each line's number; taking more than is held fails. The in/out bill kept. */
    static JSONObject move(Backend.Ctx c, JSONArray lines, int sign, String numField, String priceField, String source, String sourceId) {
        if (lines == null || lines.isEmpty()) {
            throw new Backend.Fail("INVENTORY.ESM00022", "没有货品");
        }
        List<Object[]> plan = new ArrayList<Object[]>();
        // by the entry itself: its content (and so its hash) changes below
        Map<JSONObject, BigDecimal> after = new IdentityHashMap<JSONObject, BigDecimal>();
        JSONObject record = new JSONObject();
        record.put("inventoryInAndOutBillId", c.b.newId());
        record.put("inventoryInAndOutBillCode", (sign > 0 ? "RK" : "CK") + record.getString("inventoryInAndOutBillId"));
        // a stock-in (purchase or inventory-in bill) brings each line in as a batch of its own: its bill code and supplier
        boolean batch = sign > 0 && ("purchase".equals(source) || "inventoryIn".equals(source));
        JSONObject bought = "purchase".equals(source) && sourceId != null ? c.kind("purchase").get(sourceId) : null;
        String supplierId = bought != null ? bought.getString("supplierId") : c.str("supplierId");
        record.put("supplierId", supplierId); // the records filtered by a supplier: what came from it or went back to it
        for (Object o : sign < 0 ? fromBatches(c, lines, numField) : lines) {
            JSONObject line = (JSONObject) o;
            JSONObject e = batch ? newEntry(c, goodsId(line), roomId(line)) : entry(c, line, sign > 0);
            if (batch) {
                e.put("inventoryInBillCode", record.getString("inventoryInAndOutBillCode"));
                e.put("inventoryInAndOutBillCode", e.getString("inventoryInBillCode"));
                e.put("supplierId", supplierId);
                e.put("locationId", line.getString("locationId")); // the 库位 the line was put in
                line.put("inventoryId", e.getString("inventoryId")); // a purchase's revert takes its line back out of this batch
                JSONObject goods = c.kind("goods").get(e.getString("goodsId"));
                if (goods != null && line.get(priceField) != null) { // what the next purchase of the goods starts at
                    goods.put("lastPurchasePrice", line.getString(priceField));
                }
            }
            BigDecimal num = Backend.num(line.get(numField));
            BigDecimal have = after.containsKey(e) ? after.get(e) : e == null ? BigDecimal.ZERO : Backend.num(e.get("inventoryNum"));
            if (sign < 0 && (e == null || have.compareTo(num) < 0)) {
                throw new Backend.Fail("INVENTORY.ESM00069", "库存不足");
            }
            after.put(e, sign > 0 ? have.add(num) : have.subtract(num));
            plan.add(new Object[]{e, line, num});
        }
        // the code of the bill kind that made it (a stock-in posts its own, a void keeps the voided record's)
        record.put("inventoryInAndOutType", "invalid".equals(source) ? c.kind("inOutBill").get(sourceId).getString("inventoryInAndOutType")
                : "inventoryIn".equals(source) && c.str("inventoryInAndOutType") != null ? c.str("inventoryInAndOutType") : TYPES.getString(source));
        record.put("sign", sign);
        record.put("source", source);
        record.put(source + "Id", sourceId);
        for (String kind : new String[]{"purchase", "otherInventoryOut", "purchaseOut"}) { // its 来源单号 and 入库/出库对象: the bill that made it, and its supplier
            JSONObject made = sourceId == null ? null : c.kind(kind).get(sourceId);
            if (made != null) {
                record.put("sourceBillCode", Backend.first(made, "purchaseBillCode", "otherInventoryOutBillCode", "purchaseOutBillCode"));
                record.put("inventoryInAndOutBillTarget", made.getJSONObject("supplier") == null ? null : made.getJSONObject("supplier").getString("supplierName"));
                record.put("supplierId", made.getString("supplierId"));
            }
        }
        JSONObject repair = "picking".equals(source) || "returnMaterial".equals(source) ? repairBill(c, lines) : null;
        if (repair != null) { // a picking or a return of a repair bill's material: that bill's plate, and a picking's 来源单号 and 出库对象
            record.put("carNumber", repair.getString("carNumber"));
            if ("picking".equals(source)) {
                record.put("sourceBillCode", repair.getString("billCode"));
                record.put("inventoryInAndOutBillTarget", repair.getString("carNumber"));
            }
        }
        record.put("dateCreated", Backend.now());
        record.put("inventoryInAndOutBillDate", record.getString("dateCreated")); // the date the record lists show
        record.put("creator", Ledger.operator(c, null)); // its detail's 创建人 and 入库员/领料员 (the operatorId posted, else the user)
        record.put("operator", Ledger.operator(c, c.str("operatorId")));
        JSONArray goods = new JSONArray();
        BigDecimal total = BigDecimal.ZERO, totalNum = BigDecimal.ZERO;
        for (Object[] step : plan) {
            JSONObject e = (JSONObject) step[0];
            JSONObject line = (JSONObject) step[1];
            e.put("inventoryNum", after.get(e));
            if (sign > 0 && line.get(priceField) != null) {
                e.put("costPrice", line.getString(priceField));
            }
            JSONObject g = new JSONObject();
            g.put("inventoryInAndOutGoodsId", c.b.newId());
            g.put("goodsId", e.getString("goodsId"));
            g.put("inventoryId", e.getString("inventoryId"));
            g.put("materialGoodsId", line.get("materialGoodsId"));
            g.put("num", step[2]);
            g.put("price", line.get(priceField) != null ? line.get(priceField) : e.get("costPrice")); // a line sent with no price goes at its cost, as the total counts it
            g.put("costPrice", e.get("costPrice"));
            // each line shows its goods and store room (the record keeps only their ids)
            g.put("goods", c.kind("goods").get(e.getString("goodsId")));
            g.put("storeRoom", c.kind("storeRoom").get(e.getString("storeRoomId")));
            goods.add(g);
            total = total.add(Backend.num(line.get(priceField) != null ? line.get(priceField) : e.get("costPrice")).multiply((BigDecimal) step[2]));
            totalNum = totalNum.add((BigDecimal) step[2]);
        }
        record.put("total", Backend.money(total));
        record.put("paid", record.get("total")); // its amount: its detail strikes the total through only beside a paid that differs
        record.put("totalNum", totalNum.toPlainString());
        record.put("goods", goods);
        // the app's record detail reads its lines under this name
        record.put("inventoryInAndOutGoods", goods);
        c.kind("inOutBill").put(record.getString("inventoryInAndOutBillId"), record);
        return record;
    }

    /** The repair bill of the material bill posted (materialBillId), else of the one holding a line's material line; null when none. */
    private static JSONObject repairBill(Backend.Ctx c, JSONArray lines) {
        for (JSONObject m : c.kind("materialBill").values()) {
            boolean of = c.str("materialBillId") != null && c.str("materialBillId").equals(m.getString("materialBillId"));
            for (Object o : Ledger.array(m, "materialGoods")) {
                for (Object line : lines) {
                    of |= ((JSONObject) line).getString("materialGoodsId") != null
                            && ((JSONObject) line).getString("materialGoodsId").equals(((JSONObject) o).getString("materialGoodsId"));
                }
            }
            if (of && m.getString("billId") != null) {
                return c.kind("bill").get(m.getString("billId"));
            }
        }
        return null;
    }

    /** A take that names no stock entry comes out of its goods' batches in its room, oldest first. */
    private static JSONArray fromBatches(Backend.Ctx c, JSONArray lines, String numField) {
        JSONArray out = new JSONArray();
        Map<JSONObject, BigDecimal> left = new IdentityHashMap<JSONObject, BigDecimal>();
        for (Object o : lines) {
            JSONObject line = (JSONObject) o;
            String id = Backend.first(line, "inventoryId", "inventoryInDetailId");
            if (id != null && c.kind("inventory").containsKey(id)) {
                out.add(line);
                continue;
            }
            BigDecimal need = Backend.num(line.get(numField));
            int before = out.size();
            for (JSONObject e : c.kind("inventory").values()) {
                BigDecimal have = left.containsKey(e) ? left.get(e) : Backend.num(e.get("inventoryNum"));
                if (need.signum() > 0 && have.signum() > 0 && e.getString("goodsId").equals(goodsId(line))
                        && (roomId(line).isEmpty() || roomId(line).equals(e.getString("storeRoomId")))) {
                    BigDecimal part = need.min(have);
                    left.put(e, have.subtract(part));
                    out.add(line.clone().fluentPut("inventoryId", e.getString("inventoryId")).fluentPut(numField, part));
                    need = need.subtract(part);
                }
            }
            if (need.signum() > 0 || out.size() == before) { // what no batch holds fails as 库存不足
                out.add(line.clone().fluentPut(numField, need));
            }
        }
        return out;
    }

    /** Each line of a picking that names a material line counts as picked on that line. */
    private static void picked(Backend.Ctx c, JSONObject record) {
        for (Object o : record.getJSONArray("goods")) {
            JSONObject g = (JSONObject) o;
            pick(c, g.getString("materialGoodsId"), Backend.num(g.get("num")), Backend.num(g.get("costPrice")));
        }
    }

    /** A material line's picked count and cost change by num. */
    private static void pick(Backend.Ctx c, String materialGoodsId, BigDecimal num, BigDecimal cost) {
        for (JSONObject m : c.kind("materialBill").values()) {
            for (Object o : m.getJSONArray("materialGoods") == null ? new JSONArray() : m.getJSONArray("materialGoods")) {
                JSONObject line = (JSONObject) o;
                if (materialGoodsId != null && materialGoodsId.equals(line.getString("materialGoodsId"))) {
                    BigDecimal picked = Backend.num(line.get("pickedNum")).add(num);
                    line.put("pickedNum", picked);
                    line.put("totalCostPrice", Backend.money(Backend.num(line.get("totalCostPrice")).add(num.multiply(cost))));
                    pickState(c, m);
                }
            }
        }
    }

    /** A line is picked (4) once all of it is, and its material bill once each of its lines is; else they wait (1). */
    private static void pickState(Backend.Ctx c, JSONObject m) {
        String whole = "4";
        for (Object o : Ledger.array(m, "materialGoods")) {
            JSONObject line = (JSONObject) o;
            String state = Backend.num(line.get("pickedNum")).compareTo(Backend.num(line.get("num"))) >= 0 ? "4" : "1";
            c.b.state(line, "materialGoodsState", state, "materialGoodsStateOption");
            whole = "4".equals(state) ? whole : "1";
        }
        m.put("materialState", whole);
        c.b.state(m, "materialBillState", whole, "materialBillStateOption");
    }

    /** A repair bill's material bill with how much of it is picked and how much waits, or null while it has none. */
    static JSONObject materialOf(Backend.Ctx c, String billId) {
        for (JSONObject m : c.kind("materialBill").values()) {
            if (billId != null && billId.equals(m.getString("billId"))) {
                return counted(m);
            }
        }
        return null;
    }

    /** A material bill with how much of it is picked (and at what cost) and how much waits. */
    static JSONObject counted(JSONObject m) {
        BigDecimal picked = BigDecimal.ZERO, waiting = BigDecimal.ZERO, cost = BigDecimal.ZERO;
        for (Object o : m.getJSONArray("materialGoods") == null ? new JSONArray() : m.getJSONArray("materialGoods")) {
            BigDecimal done = Backend.num(((JSONObject) o).get("pickedNum"));
            picked = picked.add(done);
            waiting = waiting.add(Backend.num(((JSONObject) o).get("num")).subtract(done).max(BigDecimal.ZERO));
            cost = cost.add(Backend.num(((JSONObject) o).get("totalCostPrice")));
        }
        return m.clone().fluentPut("pickedNum", picked).fluentPut("waitPickNum", waiting).fluentPut("pickedCostPrice", Backend.money(cost));
    }

    /** A repair bill's material as the bill saves it (each line's id, goods and number): a line it had keeps what was picked of it. */
    static void billMaterial(Backend.Ctx c, String billId, JSONObject sent) {
        JSONObject m = null;
        for (JSONObject known : c.kind("materialBill").values()) {
            m = billId.equals(known.getString("billId")) ? known : m;
        }
        m = m != null ? m : c.b.create(c, "materialBill", new JSONObject().fluentPut("billId", billId));
        JSONArray lines = new JSONArray();
        for (Object o : Ledger.array(sent, "materialGoods")) {
            JSONObject line = Backend.copy((JSONObject) o, "materialGoodsId", "goodsId", "num");
            for (Object k : Ledger.array(m, "materialGoods")) {
                line = String.valueOf(line.get("materialGoodsId")).equals(((JSONObject) k).getString("materialGoodsId"))
                        ? ((JSONObject) k).clone().fluentPut("num", line.get("num")) : line;
            }
            lines.add(line);
        }
        pickState(c, logged(c, materialLines(c, m.fluentPut("materialGoods", lines))));
    }

    /** The lines of the pickings not voided whose field has the value, each with its bill's date and material bill. */
    private static List<JSONObject> pickingLines(Backend.Ctx c, String field, String value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject record : c.kind("inOutBill").values()) {
            for (Object o : "picking".equals(record.getString("source")) && !record.getBooleanValue("invalid") ? record.getJSONArray("goods") : new JSONArray()) {
                JSONObject g = (JSONObject) o;
                if (value != null && value.equals(g.getString(field))) {
                    out.add(g.fluentPut("inAndOutBillDate", record.getString("dateCreated")).fluentPut("materialBillId", record.get("materialBillId")));
                }
            }
        }
        return out;
    }

    private static BigDecimal returnable(JSONObject pickingLine) {
        return Backend.num(pickingLine.get("num")).subtract(Backend.num(pickingLine.get("returnedNum")));
    }

    /**
     * A goods' stock against the app's stock filter (inventoryFilterType): 1 in stock, 2 below its
     * alarm number (a goods with one), 3 and 4 none held, 5 at or above its alarm number; else all.
     */
    static boolean stockFilter(String type, BigDecimal stock, JSONObject goods) {
        BigDecimal alarmNum = Backend.num(goods.get("alarmNum"));
        if ("1".equals(type) || "3".equals(type) || "4".equals(type)) {
            return stock.signum() > 0 == "1".equals(type);
        }
        if ("2".equals(type) || "5".equals(type)) {
            return alarmNum.signum() > 0 && stock.compareTo(alarmNum) < 0 == "2".equals(type);
        }
        return true;
    }

    /** Keeps on the material bill who saved it when, with its goods then (its 操作记录). */
    private static JSONObject logged(Backend.Ctx c, JSONObject m) {
        JSONArray lines = new JSONArray();
        for (Object o : Ledger.array(m, "materialGoods")) {
            JSONObject goods = ((JSONObject) o).getJSONObject("goods");
            lines.add(new JSONObject().fluentPut("goodsName", goods == null ? null : goods.getString("goodsName"))
                    .fluentPut("goodsCode", goods == null ? null : goods.getString("goodsCode")).fluentPut("num", ((JSONObject) o).get("num")));
        }
        JSONArray log = Ledger.array(m, "materialBillLog");
        log.add(new JSONObject().fluentPut("dateCreated", Backend.now()).fluentPut("operatorName", Auth.user(c).getString("realName"))
                .fluentPut("materialBillLogDetail", lines));
        m.put("materialBillLog", log);
        return m;
    }

    /** Each material line gets its own id, a state (1, to pick) and shows its goods (the app posts only goodsId). */
    private static JSONObject materialLines(Backend.Ctx c, JSONObject m) {
        for (Object o : m.getJSONArray("materialGoods") == null ? new JSONArray() : m.getJSONArray("materialGoods")) {
            JSONObject line = (JSONObject) o;
            JSONObject goods = c.kind("goods").get(goodsId(line));
            if (goods != null) {
                line.put("goods", goods);
            }
            if (line.getString("materialGoodsId") == null) {
                line.put("materialGoodsId", c.b.newId());
            }
            if (line.get("materialGoodsStateOption") == null) {
                c.b.state(line, "materialGoodsState", "1", "materialGoodsStateOption");
            }
        }
        return m;
    }

    /**
     * The lines of the material bills still to pick that need more than the stock holds (all
     * lines still to pick with isQueryAllWaitPicking), but those taken off by doNotPurchase: each
     * with its repair bill's car, its goods and the stock, hasPurchase once a purchase names it;
     * kept together by the field the screen groups on (billId, or the car's logo).
     */
    private static Object waitPurchase(Backend.Ctx c, String groupBy) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        String plate = c.str("carNumber");
        for (JSONObject m : c.kind("materialBill").values()) {
            JSONObject bill = m.getString("billId") == null ? null : c.kind("bill").get(m.getString("billId"));
            JSONObject car = bill == null ? null : bill.getString("carId") != null && c.kind("car").containsKey(bill.getString("carId"))
                    ? c.kind("car").get(bill.getString("carId")) : bill.getJSONObject("car");
            for (Object o : "4".equals(m.getString("materialBillState")) || m.getJSONArray("materialGoods") == null ? new JSONArray() : m.getJSONArray("materialGoods")) {
                JSONObject line = (JSONObject) o;
                JSONObject goods = c.kind("goods").get(goodsId(line));
                BigDecimal stock = stockOf(c, goodsId(line));
                if (goods == null || line.getBooleanValue("doNotPurchase") || !stockFilter(c.str("inventoryFilterType"), stock, goods)
                        || !c.req.getBooleanValue("isQueryAllWaitPicking") && stock.compareTo(Backend.num(line.get("num"))) >= 0
                        || plate != null && !plate.isEmpty() && (car == null || !String.valueOf(car.getString("carNumber")).toUpperCase().contains(plate.toUpperCase()))) {
                    continue;
                }
                JSONObject row = new JSONObject();
                row.put("materialGoodsId", line.getString("materialGoodsId"));
                row.put("billId", m.getString("billId"));
                row.put("billCode", bill == null ? null : bill.getString("billCode"));
                row.put("billDateCreated", bill == null ? null : bill.getString("dateCreated"));
                row.put("car", car);
                row.put("goods", goods);
                row.put("num", line.get("num"));
                row.put("inventoryTotalNum", stock);
                boolean bought = false;
                for (JSONObject p : c.kind("purchase").values()) {
                    bought |= p.toJSONString().contains("\"materialGoodsId\":\"" + line.getString("materialGoodsId") + "\"");
                }
                row.put("hasPurchase", bought);
                JSONObject logo = car == null || car.getJSONObject("modelDetail") == null ? null : car.getJSONObject("modelDetail").getJSONObject("logo");
                row.put("group", "billId".equals(groupBy) ? String.valueOf(m.getString("billId")) : logo == null ? "" : String.valueOf(logo.getString("id")));
                rows.add(row);
            }
        }
        Collections.sort(rows, (x, y) -> x.getString("group").compareTo(y.getString("group")));
        for (JSONObject row : rows) {
            row.remove("group");
        }
        JSONObject filter = c.req.clone();
        filter.remove("carNumber");
        filter.remove("inventoryFilterType");
        return c.b.list(c, new ArrayList<Object>(rows), filter);
    }

    static BigDecimal stockOf(Backend.Ctx c, String goodsId) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject e : c.kind("inventory").values()) {
            if (e.getString("goodsId").equals(goodsId)) {
                sum = sum.add(Backend.num(e.get("inventoryNum")));
            }
        }
        return sum;
    }

    /** How many records hold the value, those switched off (isActive false) left out, as the lists that ask for those in use leave them. */
    static int count(Backend.Ctx c, String kind, String field, String value) {
        int n = 0;
        for (JSONObject o : c.kind(kind).values()) {
            n += value != null && value.equals(o.getString(field)) && !Boolean.FALSE.equals(o.getBoolean("isActive")) ? 1 : 0;
        }
        return n;
    }

    private static List<Object> withGoodsNamed(Backend.Ctx c, String kind, String lines) {
        String name = c.str("goodsName") == null ? "" : c.str("goodsName").trim();
        String code = c.str("goodsCode") == null ? "" : c.str("goodsCode").trim();
        String plate = c.str("carNumber") == null ? "" : c.str("carNumber").trim().toUpperCase();
        List<Object> found = new ArrayList<Object>();
        for (JSONObject p : c.kind(kind).values()) {
            boolean has = name.isEmpty(), coded = code.isEmpty(), forCar = plate.isEmpty();
            for (Object l : Ledger.array(p, lines)) {
                JSONObject goods = ((JSONObject) l).getJSONObject("goods"), car = ((JSONObject) l).getJSONObject("car");
                has |= goods != null && String.valueOf(goods.getString("goodsName")).contains(name);
                coded |= goods != null && String.valueOf(goods.getString("goodsCode")).contains(code);
                forCar |= car != null && String.valueOf(car.getString("carNumber")).toUpperCase().contains(plate);
            }
            if (has && coded && forCar) {
                found.add(p);
            }
        }
        c.req.remove("goodsName");
        c.req.remove("goodsCode");
        c.req.remove("carNumber");
        return found;
    }

    /** A goods or service list asked for with isActive false is the inactive one (the 未启用 screens). */
    static boolean inactiveAsked(Backend.Ctx c) {
        return Boolean.FALSE.equals(c.req.getBoolean("isActive"));
    }

    /** A goods or service item with its first and second category (kept inside the first) by name. */
    static JSONObject withCategories(Backend.Ctx c, String kind, JSONObject item) {
        JSONObject first = item == null ? null : c.kind(kind).get(item.getString("firstCategoryId"));
        if (first != null) {
            item.put("firstCategory", Backend.copy(first, "categoryId", "name"));
            item.put("firstCategoryName", first.getString("name"));
            for (Object sub : first.getJSONArray("subCategories") == null ? new JSONArray() : first.getJSONArray("subCategories")) {
                if (((JSONObject) sub).getString("categoryId").equals(item.getString("secondCategoryId"))) {
                    item.put("secondCategory", Backend.copy((JSONObject) sub, "categoryId", "name"));
                    item.put("secondCategoryName", ((JSONObject) sub).getString("name"));
                }
            }
        }
        return item;
    }

    static JSONObject withStock(Backend.Ctx c, JSONObject goods) {
        BigDecimal n = stockOf(c, goods.getString("goodsId"));
        goods.put("inventoryNum", n);
        goods.put("inventoryTotalNum", n);
        return goods;
    }

    /** The stock entries (one per goods and store room) with their goods and room, filtered. */
    /** The purchases waiting to be taken in (state 0) with lines made for a material line (车单采购), each with how many they bring. */
    static Map<JSONObject, BigDecimal> waitingFor(Backend.Ctx c, String materialGoodsId) {
        Map<JSONObject, BigDecimal> waiting = new java.util.LinkedHashMap<JSONObject, BigDecimal>();
        for (JSONObject p : c.kind("purchase").values()) {
            for (Object g : "0".equals(p.getString("purchaseBillState")) ? Ledger.array(p, "purchaseBillGoods") : new JSONArray()) {
                if (String.valueOf(materialGoodsId).equals(((JSONObject) g).getString("materialGoodsId"))) {
                    waiting.merge(p, Backend.num(((JSONObject) g).get("num")), BigDecimal::add);
                }
            }
        }
        return waiting;
    }

    static List<Object> entries(Backend.Ctx c, JSONObject req) {
        List<Object> out = new ArrayList<Object>();
        for (JSONObject e : c.kind("inventory").values()) {
            JSONObject row = view(c, e);
            if (stockFilter(req.getString("inventoryFilterType"), Backend.num(e.get("inventoryNum")), row.getJSONObject("goods"))) { // 有库存 or 无库存 picked
                out.add(row);
            }
        }
        JSONObject filter = req.clone();
        if (req.getBooleanValue("isShowNullSupplier") && filter.remove("supplierId") != null) { // a return's picker: the supplier's batches and those of none
            out.removeIf(r -> ((JSONObject) r).getString("supplierId") != null && !((JSONObject) r).getString("supplierId").equals(req.getString("supplierId")));
        }
        return c.b.list(c, out, filter);
    }

    /** A goods' stock in each room, as 库存盘点 counts it: a row each, under its oldest batch, its batches summed. */
    private static List<Object> roomStock(Backend.Ctx c) {
        Map<String, JSONObject> rows = new java.util.LinkedHashMap<String, JSONObject>();
        for (JSONObject e : c.kind("inventory").values()) {
            JSONObject row = rows.get(e.getString("goodsId") + "/" + e.getString("storeRoomId"));
            if (row == null) {
                rows.put(e.getString("goodsId") + "/" + e.getString("storeRoomId"), view(c, e));
            } else {
                row.put("inventoryNum", Backend.num(row.get("inventoryNum")).add(Backend.num(e.get("inventoryNum"))));
            }
        }
        return new ArrayList<Object>(rows.values());
    }

    private static JSONObject view(Backend.Ctx c, JSONObject e) {
        JSONObject row = e.clone();
        JSONObject goods = c.kind("goods").get(e.getString("goodsId"));
        JSONObject room = c.kind("storeRoom").get(e.getString("storeRoomId"));
        // the goods at this entry's cost (what a return or stock-out of it is priced at)
        row.put("goods", goods == null ? new JSONObject() : goods.clone().fluentPut("costPrice", e.get("costPrice")));
        row.put("goodsName", goods == null ? null : goods.getString("goodsName"));
        row.put("goodsCode", goods == null ? null : goods.getString("goodsCode"));
        row.put("storeRoom", room == null ? new JSONObject() : room);
        row.put("storeRoomName", room == null ? null : room.getString("storeRoomName"));
        JSONObject location = e.getString("locationId") == null ? null : c.kind("location").get(e.getString("locationId"));
        row.put("location", location); // the batch's 库位
        row.put("locationName", location == null ? null : location.getString("locationName"));
        JSONObject supplier = e.getString("supplierId") == null ? null : c.kind("supplier").get(e.getString("supplierId"));
        row.put("supplier", supplier); // the batch's supplier
        row.put("supplierName", supplier == null ? null : supplier.getString("supplierName"));
        row.put("inventoryTotalNum", e.get("inventoryNum"));
        row.put("num", e.get("inventoryNum"));
        BigDecimal value = Backend.num(e.get("inventoryNum")).multiply(Backend.num(e.get("costPrice")));
        row.put("inventoryTotalPrice", Backend.money(value));
        row.put("inventoryPrice", row.get("inventoryTotalPrice")); // a goods detail's stock row shows its worth, summed to 库存合计
        return row;
    }

    /** One row per goods: its stock over all rooms, with the sums of the whole list. */
    static Object goodsStock(Backend.Ctx c) {
        List<Object> rows = new ArrayList<Object>();
        BigDecimal count = BigDecimal.ZERO, value = BigDecimal.ZERO;
        for (JSONObject g : c.kind("goods").values()) {
            JSONObject row = new JSONObject();
            BigDecimal n = BigDecimal.ZERO, v = BigDecimal.ZERO;
            Object cost = null;
            for (JSONObject e : c.kind("inventory").values()) {
                if (e.getString("goodsId").equals(g.getString("goodsId"))
                        && (c.str("storeRoomId") == null || c.str("storeRoomId").isEmpty() || c.str("storeRoomId").equals(e.getString("storeRoomId")))
                        && (c.str("supplierId") == null || c.str("supplierId").isEmpty() || c.str("supplierId").equals(e.getString("supplierId")))
                        && (c.str("locationId") == null || c.str("locationId").isEmpty() || c.str("locationId").equals(e.getString("locationId")))) {
                    n = n.add(Backend.num(e.get("inventoryNum")));
                    v = v.add(Backend.num(e.get("inventoryNum")).multiply(Backend.num(e.get("costPrice"))));
                    row.put("inventoryId", e.getString("inventoryId"));
                    cost = e.get("costPrice");
                }
            }
            String category = c.str("categoryId"); // a category asked for is the goods' first or second category
            if (!stockFilter(c.str("inventoryFilterType"), n, g) || (c.str("supplierId") != null && !c.str("supplierId").isEmpty() || c.str("locationId") != null && !c.str("locationId").isEmpty()) && row.get("inventoryId") == null // a supplier or 库位 asked for: the goods of its batches
                    || category != null && !category.isEmpty()
                    && !category.equals(g.getString("firstCategoryId")) && !category.equals(g.getString("secondCategoryId"))) {
                continue;
            }
            row.put("goods", g.clone().fluentPut("costPrice", cost));
            row.put("goodsId", g.getString("goodsId"));
            row.put("goodsName", g.getString("goodsName"));
            row.put("categoryId", g.getString("categoryId"));
            row.put("inventoryNum", n);
            row.put("inventoryTotalNum", n);
            row.put("inventoryTotalPrice", Backend.money(v));
            rows.add(row);
        }
        JSONObject filter = c.req.clone();
        filter.remove("storeRoomId");
        filter.remove("categoryId");
        filter.remove("supplierId");
        List<Object> shown = c.b.list(c, rows, filter);
        JSONObject page = shown instanceof Backend.PageList ? ((Backend.PageList) shown).page : Backend.page(shown, null);
        List<Object> all = c.b.list(null, rows, withoutPaging(filter));
        for (Object o : all) {
            count = count.add(Backend.num(((JSONObject) o).get("inventoryNum")));
            value = value.add(Backend.num(((JSONObject) o).get("inventoryTotalPrice")));
        }
        page.put("inventoryCount", count.stripTrailingZeros().toPlainString());
        page.put("inventoryTotalNum", count.toPlainString());
        page.put("inventoryPriceTotal", Backend.money(value));
        return page;
    }

    private static JSONObject withoutPaging(JSONObject req) {
        JSONObject f = req.clone();
        f.remove("start");
        f.remove("max");
        return f;
    }

    /** What the store owes its suppliers: purchases taken in and not paid. */
    static BigDecimal payable(Backend.Ctx c) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JSONObject p : c.kind("purchase").values()) {
            if ("3".equals(p.getString("purchaseBillState")) && !"1".equals(p.getString("billRepaymentState"))) {
                sum = sum.add(Backend.num(p.get("total")));
            }
        }
        return sum;
    }
}
