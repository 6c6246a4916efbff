/*
 * Exercises the stock side of a running backend through its HTTP endpoints: purchases and
 * stock-ins, picking and other stock-outs, material returns, stocktaking, stock warnings,
 * categories, suppliers and cloud goods. Before each test, start() brings up a server, signs in,
 * and creates one goods and one store room. The tests use that goods id, room id and user id, and
 * most of them build their bill lines from these. Most calls go through app.ok and read fields
 * from the JSON it returns. Calls that should be refused go through app.post and compare the
 * reply's "code". The expected counts assume a test starts from nothing but what start() creates,
 * since stock() and several lists read their first row or total.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static backend.StandInClient.obj;
import static org.junit.Assert.assertEquals;

/** The stand-in's stock: purchases in, picking and other bills out, returned material, stocktaking. */
public class BackendStandInStockTest {
    /**
     * Server started in start() and stopped in stop(), one per test.
     */
    private BackendServer server;
    /**
     * Client bound to the server above; every request in the tests goes through it.
     */
    private StandInClient app;
    /**
     * Id of the one goods created in start(); goods(), stock() and most bill lines refer to it.
     */
    private String goodsId;
    /**
     * Id of the room created in start(); goods() puts every line into this room unless a test adds
     * its own line.
     */
    private String roomId;
    /**
     * User id from sign-in, posted as operator, buyer or picker where a test checks who is named
     * on a bill.
     */
    private String me;

    /**
     * Runs before each test, so every test gets a fresh server with one goods and one room.
     */
    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
        app = new StandInClient(server);
        // The reply's "userId" is kept as the acting user; the tests later expect bills to name
        // this user's real name.
        me = app.signIn("13400000001", "库存店").getString("userId");
        // The goods is added with price 80, but bill lines use 50, so the stock and cost figures
        // the tests check come from the bill prices and not from this one.
        goodsId = ((JSONObject) app.ok("/goods/addV5_0_0", obj("goodsName", "机油", "price", "80"))).getString("goodsId");
        app.ok("/storeRoom/add", obj("storeRoomName", "一号库"));
        // Takes the first room listed; this works because start() has added only one room.
        roomId = ((JSONArray) app.ok("/storeRoom/listV7_4_1", obj())).getJSONObject(0).getString("storeRoomId");
    }

    /**
     * Stops the server after each test so the next test starts with a new one.
     */
    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds a single bill line for the set-up goods and room at price 50. The caller names the
     * field that holds the count, and tests append more lines to the returned array where they
     * need them.
     */
    private JSONArray goods(String numField, Object num) {
        return new JSONArray().fluentAdd(obj("goodsId", goodsId, "storeRoomId", roomId, numField, num, "price", "50"));
    }

    /**
     * Reads the on-hand count of the first goods in the inventory list, as a string. With only the
     * set-up goods present, that row is its stock.
     */
    private String stock() throws Exception {
        JSONObject page = (JSONObject) app.ok("/inventory/listGoodsInventory", obj("start", 0, "max", 10));
        // Row 0 is assumed to be the set-up goods; a test that adds more goods and stocks them
        // would need another way to find its row.
        return page.getJSONArray("rows").getJSONObject(0).getString("inventoryNum");
    }

    /**
     * Follows one goods through a purchase and its stock-in, an other stock-out and a picking, and
     * then a void. It checks the count and the movement log after each step.
     */
    @Test
    public void stockAfterInAndOut() throws Exception {
        // 10 units at 50 make the bill total 500.00.
        JSONObject purchase = (JSONObject) app.ok("/purchase/add", obj("purchaseBillGoods", goods("num", 10), "purchaseUserId", me));
        assertEquals("500.00", purchase.getString("total"));
        // Creator and buyer are both the signed-in user, and purchaseDateCreated must equal the
        // bill's own dateCreated.
        assertEquals("the list and detail name who made and who bought it", "店长 店长 " + purchase.getString("dateCreated"),
                purchase.getJSONObject("creator").getString("realName") + " " + purchase.getJSONObject("purchaseUser").getString("realName")
                        + " " + purchase.getString("purchaseDateCreated"));
        // Adding a purchase alone does not change stock; stock rises only after the stock-in
        // below.
        assertEquals("0", stock());
        JSONObject in = (JSONObject) app.ok("/purchase/inventoryIn", obj("purchaseBillId", purchase.getString("purchaseBillId"), "operatorId", me));
        assertEquals("店长", in.getJSONObject("inventoryInUser").getString("realName"));
        // The bill reports the same value under two names, inventoryInDate and inventoryInTime.
        assertEquals(in.getString("inventoryInDate"), in.getString("inventoryInTime"));
        JSONObject paid = (JSONObject) app.ok("/purchase/pay", obj("purchaseBillId", purchase.getString("purchaseBillId"), "operatorId", me));
        assertEquals("店长", paid.getJSONObject("payUser").getString("realName"));
        // After the stock-in and payment, the 10 bought are on hand.
        assertEquals("10", stock());
        // A second stock-in of the same purchase is refused with this code, so the bill cannot add
        // stock twice.
        assertEquals("INVENTORY.ESM00011", app.post("/purchase/inventoryIn",
                obj("purchaseBillId", purchase.getString("purchaseBillId"))).getString("code"));

        // An other stock-out of 3 is first saved as a bill and then posted on the next line; the
        // stock check below needs both steps.
        JSONObject out = (JSONObject) app.ok("/otherInventory/saveOrUpdate", obj("inventoryOutGoods", goods("num", 3)));
        app.ok("/otherInventory/inventoryOut", obj("otherInventoryOutBillId", out.getString("otherInventoryOutBillId")));
        app.ok("/inventoryOut/add", obj("pickingBillGoods", goods("num", 2)));
        // 10 in, minus 3 on the other stock-out and 2 on the picking, leaves 5.
        assertEquals("5", stock());
        JSONObject withStock = (JSONObject) app.ok("/goods/queryDetailV7_6_0", obj("goodsId", goodsId));
        assertEquals(5f, withStock.getFloatValue("inventoryNum"), 0f);

        // Voiding the other stock-out records the reason given and the user who voided it.
        JSONObject voided = (JSONObject) app.ok("/otherInventory/invalidInventoryOut", obj("otherInventoryOutBillId", out.getString("otherInventoryOutBillId"), "cancelReason", "领错"));
        assertEquals("领错 店长", voided.getString("cancelReason") + " " + voided.getString("cancelUserName"));
        // The void puts the 3 back: 5 + 3 = 8.
        assertEquals("8", stock());
        JSONObject records = (JSONObject) app.ok("/inventory/listInAndOutBillsV5_2_0", obj("start", 0, "max", 10));
        // Four rows: the stock-in, the other stock-out, the picking and the void. The void adds a
        // row of its own instead of removing the stock-out's row.
        assertEquals("each movement is kept", "4", records.getString("total"));
        String kinds = "";
        for (Object r : records.getJSONArray("rows")) {
            kinds += ((JSONObject) r).getJSONObject("inventoryInAndOutTypeOption").getString("value") + ((JSONObject) r).getJSONObject("inventoryInAndOutTypeOption").getString("desc") + " ";
        }
        // Rows come newest first: the void (type 6), the picking (5), the other stock-out (6), and
        // the purchase stock-in (1). So a void is logged with the type of the bill it reverses.
        assertEquals("with the code of the bill that made it", "6其他出库 5领料出库 6其他出库 1采购入库 ", kinds);
        assertEquals("and names who made it", "店长 店长", records.getJSONArray("rows").getJSONObject(0).getJSONObject("creator").getString("realName")
                + " " + records.getJSONArray("rows").getJSONObject(0).getJSONObject("operator").getString("realName"));
    }

    /**
     * Stocks in both lines of one purchase at once, through /inventoryIn/add with each line's
     * purchaseGoodsId, rather than through /purchase/inventoryIn.
     */
    @Test
    public void aStockInOfAPurchasesTwoLinesOfOneGoodsAddsBothAndTakesThePurchaseOutOfTheWaitingOnes() throws Exception {
        JSONArray lines = goods("num", 1);
        lines.add(obj("goodsId", goodsId, "storeRoomId", roomId, "num", 3, "price", "50"));
        String id = ((JSONObject) app.ok("/purchase/add", obj("purchaseBillGoods", lines))).getString("purchaseBillId");
        JSONArray bought = ((JSONObject) app.ok("/purchase/queryDetail", obj("purchaseBillId", id))).getJSONArray("purchaseBillGoods");
        assertEquals("机油 一号库", bought.getJSONObject(0).getJSONObject("goods").getString("goodsName") + " "
                + bought.getJSONObject(0).getJSONObject("storeRoom").getString("storeRoomName"));
        JSONArray in = new JSONArray();
        for (Object line : bought) {
            in.add(obj("purchaseGoodsId", ((JSONObject) line).getString("purchaseGoodsId"), "goodsId", goodsId, "storeRoomId", roomId,
                    "num", ((JSONObject) line).get("num"), "price", "50"));
        }
        app.ok("/inventoryIn/add", obj("purchaseBillGoods", in));

        // Both lines of the same goods count: 1 + 3 = 4.
        assertEquals("4", stock());
        // The purchase moves to state 3 once every line is in, and the waiting-to-stock-in list
        // below is then empty.
        assertEquals("3", ((JSONObject) app.ok("/purchase/queryDetail", obj("purchaseBillId", id))).getString("purchaseBillState"));
        assertEquals("0", ((JSONObject) app.ok("/inventoryIn/listWaitInventoryInBillV7_1_0", obj("start", 0, "max", 10))).getString("total"));
        // Posting the same lines again is refused with the same code as a repeated purchase
        // stock-in, and the stock stays at 4.
        assertEquals("INVENTORY.ESM00011", app.post("/inventoryIn/add", obj("purchaseBillGoods", in)).getString("code"));
        assertEquals("4", stock());
    }

    /**
     * Stocks in one line at a time and checks what the waiting list shows in between.
     */
    @Test
    public void aPurchaseTakenInLineByLineWaitsWithWhatIsStillToComeAndOnceInNamesWhoTookItInAndWhen() throws Exception {
        JSONArray lines = goods("num", 1);
        lines.add(obj("goodsId", goodsId, "storeRoomId", roomId, "num", 3, "price", "20"));
        String id = ((JSONObject) app.ok("/purchase/add", obj("purchaseBillGoods", lines))).getString("purchaseBillId");
        JSONArray bought = ((JSONObject) app.ok("/purchase/queryDetail", obj("purchaseBillId", id))).getJSONArray("purchaseBillGoods");
        // Each pass posts one line of the purchase, carrying its purchaseGoodsId, its count and
        // its price.
        for (int i = 0; i < 2; i++) {
            JSONObject line = bought.getJSONObject(i);
            app.ok("/inventoryIn/add", obj("purchaseBillGoods", new JSONArray().fluentAdd(obj("purchaseGoodsId", line.getString("purchaseGoodsId"),
                    "goodsId", goodsId, "storeRoomId", roomId, "num", line.get("num"), "price", line.get("price")))));
            if (i == 0) {
                JSONObject waiting = ((JSONObject) app.ok("/inventoryIn/listWaitInventoryInBillV7_1_0", obj("start", 0, "max", 10))).getJSONArray("rows").getJSONObject(0);
                // After the first line, 1 at 50, is in, the waiting row totals only what is left:
                // 3 × 20 = 60.00. The purchase keeps its full 1 × 50 + 3 × 20 = 110.00.
                assertEquals("the 3 at 20 still to come, of 110.00", "60.00 110.00", waiting.getString("total") + " "
                        + ((JSONObject) app.ok("/purchase/queryDetail", obj("purchaseBillId", id))).getString("total"));
            }
        }
        JSONObject in = (JSONObject) app.ok("/purchase/queryDetail", obj("purchaseBillId", id));
        // Once both lines are in, the bill is in state 3, names the user, and has a date string of
        // 19 characters, the length of yyyy-MM-dd HH:mm:ss.
        assertEquals("taken in, by the user, at a yyyy-MM-dd HH:mm:ss time", "3 店长 19", in.getString("purchaseBillState") + " "
                + in.getJSONObject("inventoryInUser").getString("realName") + " " + in.getString("inventoryInDate").length());
    }

    /**
     * With two rooms and stock only in the first, suggest lists only the room that holds the
     * goods, while storeRooms lists both.
     */
    @Test
    public void theStockInLocationsSuggestTheRoomsHoldingTheGoodsAndListEveryRoom() throws Exception {
        app.ok("/storeRoom/add", obj("storeRoomName", "二号库"));
        app.ok("/inventoryIn/add", obj("purchaseBillGoods", goods("num", 2)));
        JSONObject where = (JSONObject) app.ok("/inventoryIn/listInventoryInLocation", obj("goodsId", goodsId));
        assertEquals(1, where.getJSONArray("suggest").size());
        assertEquals("一号库", where.getJSONArray("suggest").getJSONObject(0).getJSONObject("storeRoom").getString("storeRoomName"));
        assertEquals(2, where.getJSONArray("storeRooms").size());
    }

    /**
     * Takes stock out from one named stock-in entry, then returns to the supplier from that same
     * entry, and checks which names and rooms the details report.
     */
    @Test
    public void stockOutDetailsNameTheirCreatorGoodsAndTheRoomOfEachEntryTaken() throws Exception {
        app.ok("/inventoryIn/add", obj("purchaseBillGoods", goods("num", 5)));
        // The first entry of the goods' stock is the batch of 5 just stocked in; its
        // inventoryInDetailId lets the later lines take from that batch.
        String entry = ((JSONArray) app.ok("/inventory/queryAndCreateGoodsInventory", obj("goodsId", goodsId))).getJSONObject(0).getString("inventoryInDetailId");
        // The line names its entry through inventoryInDetails and gives no room; the detail below
        // is expected to report the entry's room and price.
        String id = ((JSONObject) app.ok("/otherInventory/saveOrUpdate", obj("inventoryOutGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId,
                "inventoryInDetails", new JSONArray().fluentAdd(obj("inventoryInDetailId", entry, "num", 2)))), "pickingUserId", me))).getString("otherInventoryOutBillId");
        JSONObject other = (JSONObject) app.ok("/otherInventory/queryDetail", obj("otherInventoryOutBillId", id));
        assertEquals("the user who saved it, and the picker posted", "店长 店长", other.getString("creatorName") + " " + other.getString("pickingUserName"));
        JSONObject line = other.getJSONArray("inventoryOutGoods").getJSONObject(0);
        assertEquals("机油", line.getString("goodsName"));
        JSONObject taken = line.getJSONArray("inventoryInDetails").getJSONObject(0);
        // The entry's room and its stock-in price of 50 are reported on the taken line.
        assertEquals("一号库 50", taken.getString("storeRoomName") + " " + taken.getString("price"));

        // a purchase return's line: the room of the entry it is returned from (the app posts the entry's id only)
        String back = ((JSONObject) app.ok("/purchaseOutBill/add", obj("purchaseOutBillGoods", new JSONArray().fluentAdd(
                obj("goodsId", goodsId, "inventoryInDetailId", entry, "returnNum", 1, "returnPrice", "50")), "purchaseOutUserId", me))).getString("purchaseOutBillId");
        // Only the entry id was posted for the return line, so the room checked below must be
        // worked out from that entry.
        JSONObject bill = (JSONObject) app.ok("/purchaseOutBill/queryDetail", obj("purchaseOutBillId", back));
        JSONObject returned = bill.getJSONArray("purchaseOutBillGoods").getJSONObject(0);
        assertEquals("一号库", returned.getJSONObject("storeRoom").getString("storeRoomName"));
        // A new return bill has repayment state 0.
        assertEquals("its creator, who returns it, and not yet paid back", "店长 店长 0", bill.getJSONObject("creator").getString("realName") + " "
                + bill.getJSONObject("purchaseOutUser").getString("realName") + " " + bill.getString("billRepaymentState"));
        // Receiving 50 as one payment detail names the payee and moves the repayment state from 0
        // to 1.
        JSONObject paidBack = (JSONObject) app.ok("/purchaseOutBill/receiveMoney", obj("purchaseOutBillId", back, "operatorId", me,
                "checkDetails", new JSONArray().fluentAdd(obj("price", "50", "payType", "0"))));
        assertEquals("店长 1", paidBack.getJSONObject("payee").getString("realName") + " " + paidBack.getString("billRepaymentState"));
        assertEquals("its 付款方式", "50", ((JSONObject) app.ok("/purchaseOutBill/queryDetail", obj("purchaseOutBillId", back)))
                .getJSONArray("checkDetails").getJSONObject(0).getString("price"));
    }

    /**
     * Adds one active and one inactive location to the room, then queries the room once with each
     * isActive value.
     */
    @Test
    public void aRoomsLocationsAreListedAsSwitchedOnOrOffAsAsked() throws Exception {
        app.ok("/storeRoom/addLocation", obj("storeRoomId", roomId, "locationName", "货架A", "isActive", true));
        app.ok("/storeRoom/addLocation", obj("storeRoomId", roomId, "locationName", "货架B", "isActive", false));
        // Each pair is the isActive flag to ask with and the single location name expected back.
        for (Object[] asked : new Object[][] {{true, "货架A"}, {false, "货架B"}}) {
            JSONArray listed = ((JSONObject) app.ok("/storeRoom/queryDetailV7_4_1", obj("storeRoomId", roomId, "isActive", asked[0]))).getJSONArray("locations");
            assertEquals("1 " + asked[1], listed.size() + " " + listed.getJSONObject(0).getString("locationName"));
        }
    }

    /**
     * Repurchasing an old bill voids it and creates a new current purchase. That new purchase is
     * the one that waits for stock-in and is then stocked in.
     */
    @Test
    public void purchasingAnOldBillAfreshVoidsItAndMakesACurrentPurchaseThatIsTakenIn() throws Exception {
        String old = ((JSONObject) app.ok("/purchase/add", obj("purchaseBillGoods", goods("num", 10), "isOldPurchaseBill", true))).getString("purchaseBillId");
        JSONObject bill = (JSONObject) app.ok("/purchase/queryDetail", obj("purchaseBillId", old));
        JSONObject fresh = (JSONObject) app.ok("/purchase/afreshPurchase", obj("purchaseBillId", old, "total", bill.get("total"),
                "purchaseBillGoods", bill.getJSONArray("purchaseBillGoods")));

        JSONObject voided = (JSONObject) app.ok("/purchase/queryDetail", obj("purchaseBillId", old));
        // The old bill is in state 2, has the cancel reason the server sets, names the user as
        // canceller, and has a cancel time.
        assertEquals("2 重新采购 店长 true", voided.getString("purchaseBillState") + " " + voided.getString("cancelReason") + " "
                + voided.getJSONObject("cancelUser").getString("realName") + " " + (voided.getString("cancelTime") != null));
        // The new bill is in state 0, is not marked old, and keeps the 10 × 50 = 500.00 total.
        assertEquals("0 false 500.00", fresh.getString("purchaseBillState") + " " + fresh.getBooleanValue("isOldPurchaseBill") + " " + fresh.getString("total"));
        // Only the new bill waits for stock-in, so the one row must be its id.
        JSONArray waiting = ((JSONObject) app.ok("/inventoryIn/listWaitInventoryInBillV7_1_0", obj("start", 0, "max", 10))).getJSONArray("rows");
        assertEquals(1, waiting.size());
        assertEquals(fresh.getString("purchaseBillId"), waiting.getJSONObject(0).getString("purchaseBillId"));

        JSONObject line = fresh.getJSONArray("purchaseBillGoods").getJSONObject(0);
        app.ok("/inventoryIn/add", obj("purchaseBillGoods", new JSONArray().fluentAdd(obj("purchaseGoodsId", line.getString("purchaseGoodsId"),
                "goodsId", goodsId, "storeRoomId", roomId, "num", 10, "price", "50"))));
        // Stocking in the new bill's line adds the 10, and its state becomes 3 like any fully
        // stocked-in purchase.
        assertEquals("10", stock());
        assertEquals("3", ((JSONObject) app.ok("/purchase/queryDetail", obj("purchaseBillId", fresh.getString("purchaseBillId")))).getString("purchaseBillState"));
    }

    /**
     * Two lines of 3 each ask for 6 from a stock of 4; the whole picking must be refused.
     */
    @Test
    public void takingMoreThanHeldIsRefusedWhole() throws Exception {
        app.ok("/inventoryIn/add", obj("purchaseBillGoods", goods("num", 4)));
        JSONArray two = goods("num", 3);
        // The second line has no price, unlike the lines goods() builds.
        two.add(obj("goodsId", goodsId, "storeRoomId", roomId, "num", 3));
        // The first line alone (3 of 4) would fit, so an unchanged stock of 4 after the refusal
        // shows that no line was applied.
        assertEquals("INVENTORY.ESM00069", app.post("/inventoryOut/add", obj("pickingBillGoods", two)).getString("code"));
        assertEquals("4", stock());
    }

    /**
     * Picks against a material line on a repair bill, returns part of it, and checks the counts on
     * the line, on the picking record and on the repair bill.
     */
    @Test
    public void pickedMaterialCountsOnItsLineAndReturningItGivesTheStockBackUpToWhatWasPicked() throws Exception {
        app.ok("/inventoryIn/add", obj("purchaseBillGoods", goods("num", 5)));
        String repair = ((JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪B9")))).getString("billId");
        JSONObject bill = (JSONObject) app.ok("/material/addV7_1_0", obj("billId", repair, "materialGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 3))));
        String line = bill.getJSONArray("materialGoods").getJSONObject(0).getString("materialGoodsId");
        JSONArray picking = goods("num", 3);
        // Linking the picking line to the material line by materialGoodsId is what makes the
        // picked count below rise.
        picking.getJSONObject(0).put("materialGoodsId", line);
        app.ok("/inventoryOut/add", obj("materialBillId", bill.getString("materialBillId"), "pickingBillGoods", picking));
        // 5 in, 3 picked, 2 left.
        assertEquals("2", stock());
        JSONObject picked = ((JSONObject) app.ok("/material/queryDetailV7_1_0", obj("materialBillId", bill.getString("materialBillId")))).getJSONArray("materialGoods").getJSONObject(0);
        assertEquals("3", picked.getString("pickedNum"));
        // Picking all 3 of the line's 3 puts it in state 4.
        assertEquals("4", picked.getJSONObject("materialGoodsStateOption").getString("value"));
        JSONObject record = ((JSONArray) app.ok("/material/listPickingRecord", obj("materialGoodsId", line))).getJSONObject(0);
        assertEquals("一号库", record.getJSONObject("storeRoom").getString("storeRoomName"));
        assertEquals("3", record.getString("returnableNum"));

        String id = record.getString("inventoryInAndOutGoodsId");
        // Returning 4 when only 3 are returnable is refused with this code.
        assertEquals("INVENTORY.ESM00025", app.post("/inventoryIn/returnMaterialV6_3_0", obj("returnMaterialGoods",
                new JSONArray().fluentAdd(obj("inventoryInAndOutGoodsId", id, "returnNum", 4)))).getString("code"));
        // A return of 1 with a reason; stock goes 2 + 1 = 3.
        app.ok("/inventoryIn/returnMaterialV6_3_0", obj("userId", "1", "returnReason", "多领", "returnMaterialGoods",
                new JSONArray().fluentAdd(obj("inventoryInAndOutGoodsId", id, "returnNum", 1))));
        assertEquals("3", stock());
        picked = ((JSONObject) app.ok("/material/queryDetailV7_1_0", obj("materialBillId", bill.getString("materialBillId")))).getJSONArray("materialGoods").getJSONObject(0);
        assertEquals("2", picked.getString("pickedNum"));
        // After the return, 2 of 3 are picked and the line is back in state 1.
        assertEquals("1", picked.getJSONObject("materialGoodsStateOption").getString("value"));
        assertEquals("2", ((JSONArray) app.ok("/material/listPickingRecord", obj("materialGoodsId", line))).getJSONObject(0).getString("returnableNum"));
        JSONObject onTheBill = ((JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", repair))).getJSONObject("materialBill");
        // The repair bill's detail shows the same split: 2 picked and 1 still to pick.
        assertEquals("the repair bill's material: 2 picked, 1 to pick", "2 1", onTheBill.getString("pickedNum") + " " + onTheBill.getString("waitPickNum"));

        // while some is picked the bill can't be cancelled; its pickings and returns are listed by its material bill
        assertEquals("RECEPTION.ESM00037", app.post("/bill/cancelV7_11_0", obj("billId", repair)).getString("code"));
        JSONArray records = ((JSONObject) app.ok("/inventory/listInAndOutBillsV5_2_0", obj("start", 0, "max", 10,
                "materialBillId", bill.getString("materialBillId")))).getJSONArray("rows");
        // Filtered by the material bill, the return (type 3) is listed before the picking (type
        // 5), newest first.
        assertEquals("3 5", records.getJSONObject(0).getString("inventoryInAndOutType") + " " + records.getJSONObject(1).getString("inventoryInAndOutType"));
        app.ok("/inventoryIn/returnMaterialV6_3_0", obj("returnMaterialGoods", new JSONArray().fluentAdd(obj("inventoryInAndOutGoodsId", id, "returnNum", 2))));
        // Once the last 2 are returned, nothing is picked and the cancel that was refused above
        // now succeeds.
        app.ok("/bill/cancelV7_11_0", obj("billId", repair));
    }

    /**
     * Saves a repair bill with its material bill inside, picks part of it, then lowers the line to
     * what was picked. The waiting counts should then clear.
     */
    @Test
    public void aBillSavesItsMaterialBillWhichIsPickedAndNoLongerWaitingOnlyOnceAllOfItIs() throws Exception {
        app.ok("/inventoryIn/add", obj("purchaseBillGoods", goods("num", 5)));
        String repair = ((JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪B8"),
                "materialBill", obj("materialGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 3)))))).getString("billId");
        JSONObject bill = (JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", repair));
        String materialBillId = bill.getString("materialBillId");
        String line = bill.getJSONObject("materialBill").getJSONArray("materialGoods").getJSONObject(0).getString("materialGoodsId");
        JSONArray picking = goods("num", 2);
        picking.getJSONObject(0).put("materialGoodsId", line);
        app.ok("/inventoryOut/add", obj("materialBillId", materialBillId, "pickingBillGoods", picking));
        // Two of 3 picked: material state 1, the board counts 1 bill waiting, and its row shows 1
        // to pick.
        assertEquals("2 of 3 picked: the bill still waits, counted with 1 to pick", "1 1 1", waiting(materialBillId));

        // saved again as the bill sends it, its one line lowered to 2: picked whole, no longer waiting
        app.ok("/bill/editItemAndMaterialV7_7_4", obj("billId", repair, "materialBill", obj("materialBillId", materialBillId,
                "materialGoods", new JSONArray().fluentAdd(obj("materialGoodsId", line, "goodsId", goodsId, "num", 2, "pickedNum", 0)))));
        // With the line lowered to the 2 already picked, the state is 4, the board counts 0 and no
        // waiting row is left.
        assertEquals("4 0 -", waiting(materialBillId));
        // The posted pickedNum of 0 does not replace the picked count, which stays 2.
        assertEquals("2", ((JSONObject) app.ok("/material/queryDetailV7_1_0", obj("billId", repair))).getJSONArray("materialGoods").getJSONObject(0).getString("pickedNum"));
    }

    /**
     * Saving a material bill and then editing it leaves two log entries, each with the goods as
     * they were at that save.
     */
    @Test
    public void aMaterialBillsLogListsEachSaveNewestFirstWithWhoSavedItAndItsGoodsThen() throws Exception {
        JSONObject bill = (JSONObject) app.ok("/material/addV7_1_0", obj("materialGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 3))));
        app.ok("/material/editV7_1_0", obj("materialBillId", bill.getString("materialBillId"), "materialGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 1))));
        JSONArray log = (JSONArray) app.ok("/material/listLogByMaterialBillId", obj("materialBillId", bill.getString("materialBillId")));
        // Newest first: the edit, with count 1, comes before the first save, with count 3. Both
        // entries name the signed-in user.
        assertEquals("2 店长 机油 1 3", log.size() + " " + log.getJSONObject(0).getString("operatorName") + " "
                + log.getJSONObject(0).getJSONArray("materialBillLogDetail").getJSONObject(0).getString("goodsName") + " "
                + log.getJSONObject(0).getJSONArray("materialBillLogDetail").getJSONObject(0).getString("num") + " "
                + log.getJSONObject(1).getJSONArray("materialBillLogDetail").getJSONObject(0).getString("num"));
    }

    /**
     * Voids a whole picking from the movement list and checks that the material line drops back.
     */
    @Test
    public void aVoidedPickingComesOffItsMaterialLineWhichShowsTheGoodsStock() throws Exception {
        app.ok("/inventoryIn/add", obj("purchaseBillGoods", goods("num", 5)));
        JSONObject bill = (JSONObject) app.ok("/material/addV7_1_0", obj("materialGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 3))));
        JSONArray picking = goods("num", 3);
        picking.getJSONObject(0).put("materialGoodsId", bill.getJSONArray("materialGoods").getJSONObject(0).getString("materialGoodsId"));
        app.ok("/inventoryOut/add", obj("materialBillId", bill.getString("materialBillId"), "pickingBillGoods", picking));
        // Row 0 is the picking, the newest movement after the stock-in.
        String record = ((JSONObject) app.ok("/inventory/listInAndOutBillsV5_2_0", obj("start", 0, "max", 10))).getJSONArray("rows").getJSONObject(0).getString("inventoryInAndOutBillId");
        app.ok("/inventory/invalidInAndOutBill", obj("inventoryInAndOutBillId", record));

        JSONObject line = ((JSONObject) app.ok("/material/queryDetailV7_1_0", obj("materialBillId", bill.getString("materialBillId")))).getJSONArray("materialGoods").getJSONObject(0);
        // After the void nothing is picked, the line is back in state 1, and it shows the goods'
        // full stock of 5 again.
        assertEquals("0 1 5", line.getString("pickedNum") + " " + line.getJSONObject("materialGoodsStateOption").getString("value") + " " + line.getString("inventoryTotalNum"));
    }

    /**
     * Lists material bills by picking state, together with the count and cost of what has been
     * picked. The list is also narrowed by the state of the repair bill behind it.
     */
    @Test
    public void pickedBillsAreListedWithWhatTheirPickedGoodsCostAndNarrowedByTheirRepairBillsState() throws Exception {
        app.ok("/inventoryIn/add", obj("purchaseBillGoods", goods("num", 5)));
        String repair = ((JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪B7")))).getString("billId");
        JSONObject bill = (JSONObject) app.ok("/material/addV7_1_0", obj("billId", repair, "materialGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 3))));
        // A second material bill, with no repair bill, that is never picked; it shows up only in
        // the to-pick list.
        app.ok("/material/addV7_1_0", obj("materialGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 1))));
        JSONArray picking = goods("num", 2);
        picking.getJSONObject(0).put("materialGoodsId", bill.getJSONArray("materialGoods").getJSONObject(0).getString("materialGoodsId"));
        app.ok("/inventoryOut/add", obj("materialBillId", bill.getString("materialBillId"), "pickingBillGoods", picking));

        JSONObject page = (JSONObject) app.ok("/pickingBill/listWaitPickingBillV7_2_0", obj("materialBillState", "1", "start", 0, "max", 10));
        JSONArray picked = page.getJSONArray("rows");
        // State 1 lists the one bill that has a picking: its car, 2 picked, and a cost of 2 × 50 =
        // 100.00.
        assertEquals("已领: the one bill with 2 picked at 50", "1 沪B7 2 100.00", picked.size() + " " + picked.getJSONObject(0).getString("carNumber") + " "
                + picked.getJSONObject(0).getString("pickedNum") + " " + picked.getJSONObject(0).getString("pickedCostPrice"));
        assertEquals("the header's 已领总数 and 成本总额 sum the rows listed", "2 100.00", page.getString("pickedTotal") + " " + page.getString("costPriceTotal"));
        // State 0 lists both bills, since the first still has 1 of 3 to pick and the second all 3.
        assertEquals("待领: both still have some to pick", 2, pickingBills(obj("materialBillState", "0")).size());
        // billState 0 keeps the one bill, whose repair bill was only saved; billState 1 leaves
        // none.
        assertEquals("服务中 (0) lists the bill in service, 已提车 (1) none", "1 0",
                pickingBills(obj("materialBillState", "1", "billState", "0")).size() + " " + pickingBills(obj("materialBillState", "1", "billState", "1")).size());
    }

    /**
     * Adds paging of 0 and 10 to the caller's filter and returns the rows. fluentPut writes into
     * the filter passed in.
     */
    private JSONArray pickingBills(JSONObject filter) throws Exception {
        return ((JSONObject) app.ok("/pickingBill/listWaitPickingBillV7_2_0", filter.fluentPut("start", 0).fluentPut("max", 10))).getJSONArray("rows");
    }

    /** The material bill's state, the inventory board's 待领料 count and what the 待领工单 list shows left to pick (- for no row). */
    private String waiting(String materialBillId) throws Exception {
        // The material bill's own state, read from its option value.
        JSONObject m = (JSONObject) app.ok("/material/queryDetailV7_1_0", obj("materialBillId", materialBillId));
        // Only the first row of the to-pick list is read, so this assumes the tested bill is the
        // only one waiting.
        JSONArray rows = ((JSONObject) app.ok("/pickingBill/listWaitPickingBillV7_2_0", obj("materialBillState", "0", "start", 0, "max", 10))).getJSONArray("rows");
        return m.getJSONObject("materialBillStateOption").getString("value") + " "
                + ((JSONObject) app.ok("/inventory/mainBoardForApp", obj())).getJSONObject("waitPicking").getString("num") + " "
                + (rows.isEmpty() ? "-" : rows.getJSONObject(0).getString("waitPickNum"));
    }

    /**
     * A count of 4 against 6 on hand sets the stock to 4. A saved draft can also be voided with a
     * reason.
     */
    @Test
    public void stocktakingSetsTheCountedNumber() throws Exception {
        app.ok("/inventoryIn/add", obj("purchaseBillGoods", goods("num", 6)));
        JSONObject taken = (JSONObject) app.ok("/stocktakingBill/stocktaking", obj("stocktakingBillGoods",
                new JSONArray().fluentAdd(obj("goods", obj("goodsId", goodsId), "storeRoom", obj("storeRoomId", roomId), "stocktakingNum", 4)), "operatorId", me));
        // The loss is the difference: 6 − 4 = 2.
        assertEquals("2", taken.getString("inventoriesLoss"));
        assertEquals("4", stock());
        // A bill counted at once has a code of PD followed by its own id, and it names the
        // signed-in user as creator and as counter.
        assertEquals("counted at once, it has its code, creator and counter", "PD" + taken.getString("inventoryStocktakingBillId") + " 店长 店长",
                taken.getString("inventoryStocktakingBillCode") + " " + taken.getJSONObject("creator").getString("realName")
                        + " " + taken.getJSONObject("operator").getString("realName"));
        // A draft with no goods lines is enough to test voiding.
        String draft = ((JSONObject) app.ok("/stocktakingBill/saveOrUpdate", obj("stocktakingBillGoods", new JSONArray()))).getString("inventoryStocktakingBillId");
        app.ok("/stocktakingBill/invalid", obj("inventoryStocktakingBillId", draft, "invalidReason", "重盘"));
        JSONObject voided = (JSONObject) app.ok("/stocktakingBill/queryDetail", obj("inventoryStocktakingBillId", draft));
        assertEquals("重盘 店长", voided.getString("invalidReason") + " " + voided.getJSONObject("invalidUser").getString("realName"));
    }

    /**
     * Material lines that need more than the stock are listed as waiting to purchase, grouped by
     * car. They drop out once marked as not to be bought.
     */
    @Test
    public void waitingToPurchaseListsTheMaterialLinesThatNeedMoreThanTheStock() throws Exception {
        app.ok("/inventoryIn/add", obj("purchaseBillGoods", goods("num", 4)));
        JSONObject bill = (JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "苏E12345")));
        app.ok("/material/addV7_1_0", obj("billId", bill.getString("billId"), "materialGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 6))));
        // This bill needs 3 against a stock of 4, so by default it is not waiting to purchase.
        app.ok("/material/addV7_1_0", obj("materialGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 3))));

        JSONArray rows = ((JSONObject) app.ok("/purchase/listWaitPurchaseBillGroupByCarNumberV7_1_0", obj("start", 0, "max", 10))).getJSONArray("rows");
        assertEquals(1, rows.size());
        JSONObject row = rows.getJSONObject(0);
        // The one row is the need of 6 on the car's bill, shown next to the 4 on hand.
        assertEquals("6", row.getString("num"));
        assertEquals("4", row.getString("inventoryTotalNum"));
        assertEquals("苏E12345", row.getJSONObject("car").getString("carNumber"));
        assertEquals("机油", row.getJSONObject("goods").getString("goodsName"));
        // With isQueryAllWaitPicking set, both lines still waiting to be picked are listed,
        // including the one that stock covers.
        assertEquals(2, ((JSONObject) app.ok("/purchase/listWaitPurchaseBillGroupByCarLogoV7_1_0",
                obj("isQueryAllWaitPicking", true, "start", 0, "max", 10))).getJSONArray("rows").size());

        // After the 6-line is marked as not to be bought, the default list by car logo has no rows
        // left.
        app.ok("/purchase/doNotPurchase", obj("materialGoodsIds", new JSONArray().fluentAdd(row.getString("materialGoodsId"))));
        assertEquals(0, ((JSONObject) app.ok("/purchase/listWaitPurchaseBillGroupByCarLogoV7_1_0", obj("start", 0, "max", 10))).getJSONArray("rows").size());
    }

    /**
     * Goods below their alarm number are listed under filter type 2, and the board counts them as
     * alarms.
     */
    @Test
    public void stockWarningListsOnlyTheGoodsBelowTheirAlarmNumber() throws Exception {
        app.ok("/goods/editV5_0_0", obj("goodsId", goodsId, "alarmNum", "5"));
        String enough = ((JSONObject) app.ok("/goods/addV5_0_0", obj("goodsName", "机滤", "alarmNum", "3"))).getString("goodsId");
        // A goods with an empty alarm number and no stock must not be counted as below its alarm.
        app.ok("/goods/addV5_0_0", obj("goodsName", "雨刮", "alarmNum", ""));
        JSONArray lines = goods("num", 4);
        lines.add(obj("goodsId", enough, "storeRoomId", roomId, "num", 4, "price", "20"));
        app.ok("/inventoryIn/add", obj("purchaseBillGoods", lines));

        // The oil, with 4 below its alarm of 5, is listed; the filter, with 4 against an alarm of
        // 3, is not.
        JSONObject page = (JSONObject) app.ok("/inventory/listGoodsInventory", obj("inventoryFilterType", "2", "start", 0, "max", 10));
        assertEquals("1", page.getString("total"));
        JSONObject row = page.getJSONArray("rows").getJSONObject(0);
        assertEquals("机油", row.getJSONObject("goods").getString("goodsName"));
        assertEquals("50", row.getJSONObject("goods").getString("costPrice"));
        JSONObject all = (JSONObject) app.ok("/inventory/listGoodsInventory", obj("start", 0, "max", 10));
        // All three goods are listed, and the total on hand is 4 + 4 = 8.
        assertEquals("3 kinds, 8 in stock", "3 8", all.getString("total") + " " + all.getString("inventoryCount"));
        assertEquals(1, ((JSONObject) app.ok("/inventory/mainBoardForApp", obj())).getJSONObject("alarm").getIntValue("num"));
    }

    /**
     * A goods filed under a category and its subcategory is found when filtering by either one.
     */
    @Test
    public void theGoodsStockAskedForACategoryListsTheGoodsOfItAsTheirFirstOrSecondCategory() throws Exception {
        app.ok("/category/saveOrUpdate", obj("name", "滤清器", "subCategories", new JSONArray().fluentAdd(obj("name", "机滤"))));
        JSONObject top = ((JSONArray) app.ok("/goods/listTopDirectory", obj())).getJSONObject(0);
        String sub = top.getJSONArray("subCategories").getJSONObject(0).getString("categoryId");
        app.ok("/goods/addV5_0_0", obj("goodsName", "机滤", "firstCategoryId", top.getString("categoryId"), "secondCategoryId", sub));
        // The same single result is expected for the top category id and for the sub id.
        for (String category : new String[]{top.getString("categoryId"), sub}) {
            JSONObject page = (JSONObject) app.ok("/inventory/listGoodsInventory", obj("categoryId", category, "start", 0, "max", 10));
            assertEquals("1 机滤", page.getString("total") + " " + page.getJSONArray("rows").getJSONObject(0).getString("goodsName"));
        }
    }

    /**
     * Saving a subcategory without an id adds it next to the existing ones. Saving one with an id
     * renames that one, and the others are kept.
     */
    @Test
    public void aSubCategorySavedAloneJoinsThoseKeptAndOneSentWithItsIdIsRenamed() throws Exception {
        app.ok("/category/saveOrUpdate", obj("name", "机油", "subCategories", new JSONArray().fluentAdd(obj("name", "全合成"))));
        String id = ((JSONArray) app.ok("/goods/listTopDirectory", obj())).getJSONObject(0).getString("categoryId");
        app.ok("/category/saveOrUpdate", obj("categoryId", id, "name", "机油", "subCategories", new JSONArray().fluentAdd(obj("name", "半合成"))));
        JSONArray subs = ((JSONArray) app.ok("/goods/listTopDirectory", obj())).getJSONObject(0).getJSONArray("subCategories");
        assertEquals(2, subs.size());
        String first = subs.getJSONObject(0).getString("categoryId");
        // Only the renamed subcategory is sent, yet the list afterwards still has both.
        app.ok("/category/saveOrUpdate", obj("categoryId", id, "name", "机油", "subCategories", new JSONArray().fluentAdd(obj("categoryId", first, "name", "全合成机油"))));

        subs = ((JSONArray) app.ok("/goods/listTopDirectory", obj())).getJSONObject(0).getJSONArray("subCategories");
        assertEquals(2, subs.size());
        // The renamed subcategory keeps its place first, ahead of the one added later.
        assertEquals("全合成机油", subs.getJSONObject(0).getString("name"));
        assertEquals("半合成", subs.getJSONObject(1).getString("name"));
    }

    /**
     * Queries cloud goods for two car types and compares the names listed for each, in order.
     */
    @Test
    public void cloudGoodsForAPickedCarTypeAreThoseForAnyCarAndThoseNamingItsBrandOrSeries() throws Exception {
        String[] shown = new String[2];
        JSONObject[] types = {obj("logoId", "3", "brandId", "3", "seriesId", "302"), obj("logoId", "1", "brandId", "1")}; // 本田 雅阁, 大众
        for (int i = 0; i < 2; i++) {
            shown[i] = "";
            for (Object g : ((JSONObject) app.ok("/cloudGoods/list", obj("modelDetail", types[i], "start", 0, "max", 10))).getJSONArray("rows")) {
                shown[i] += ((JSONObject) g).getString("name") + " ";
            }
        }
        // The first type gets one item fewer than the second; both lists keep the same order.
        assertEquals("全合成机油 5W-30 4L 雨刮片 ", shown[0]);
        assertEquals("全合成机油 5W-30 4L 机油滤清器 雨刮片 ", shown[1]);
    }

    /**
     * Each stock-in makes its own batch, and a take larger than one batch empties the oldest batch
     * first.
     */
    @Test
    public void eachStockInIsABatchAndATakeLargerThanOneComesOutOfTheOldestFirst() throws Exception {
        app.ok("/inventoryIn/add", obj("purchaseBillGoods", goods("num", 3)));
        app.ok("/inventoryIn/add", obj("purchaseBillGoods", goods("num", 2)));
        // A take of 4 from batches of 3 and 2 empties the first batch and takes 1 from the second,
        // which leaves it 1.
        app.ok("/otherInventory/inventoryOut", obj("inventoryOutGoods", goods("num", 4)));
        JSONArray rows = ((JSONObject) app.ok("/inventory/listGoodsInventoryInDetail", obj("goodsId", new JSONArray().fluentAdd(goodsId)))).getJSONArray("rows");
        // Batches are listed newest first, so 1 is shown before 0.
        assertEquals("newest batch first", "1 0", rows.getJSONObject(0).getString("inventoryNum") + " " + rows.getJSONObject(1).getString("inventoryNum"));
    }

    /**
     * Deleting by the id that the add returned leaves the service list empty.
     */
    @Test
    public void aServiceIsDeletedByTheServiceIdItsDetailSends() throws Exception {
        String id = ((JSONObject) app.ok("/service/add", obj("name", "打蜡", "price", "80"))).getString("serviceId");
        app.ok("/service/delete", obj("serviceId", id));
        assertEquals("0", ((JSONObject) app.ok("/service/queryV3_4_0", obj("start", 0, "max", 10))).getString("total"));
    }

    /**
     * Only suppliers of purchases that were not voided are listed, with their latest price and
     * date. The goods' stock row is valued at count times price.
     */
    @Test
    public void aGoodsSuppliersAreThoseOfItsPurchasesNotVoidWithTheLatestPriceAndItsStockRowsTheirWorth() throws Exception {
        String[] suppliers = new String[2];
        for (int i = 0; i < 2; i++) {
            suppliers[i] = ((JSONObject) app.ok("/supplier/add", obj("supplierName", i == 0 ? "华通汽配" : "远大汽配"))).getString("supplierId");
        }
        // A purchase from the second supplier that is voided next, so that supplier must not be
        // listed.
        String voided = ((JSONObject) app.ok("/purchase/add", obj("supplierId", suppliers[1], "purchaseBillGoods", goods("num", 1)))).getString("purchaseBillId");
        app.ok("/purchase/invalid", obj("purchaseBillId", voided, "reason", "买错"));
        app.ok("/purchase/add", obj("supplierId", suppliers[0], "purchaseBillGoods", goods("num", 2)));
        JSONObject later = (JSONObject) app.ok("/purchase/add", obj("supplierId", suppliers[0], "purchaseBillGoods",
                new JSONArray().fluentAdd(obj("goodsId", goodsId, "storeRoomId", roomId, "num", 4, "price", "45"))));
        // Only this later purchase is stocked in, so the one stock row is its 4 at 45.
        app.ok("/purchase/inventoryIn", obj("purchaseBillId", later.getString("purchaseBillId")));

        JSONArray infos = ((JSONObject) app.ok("/goods/queryGoodsSupplierInfo", obj("goodsId", goodsId))).getJSONArray("supplierInfos");
        assertEquals(1, infos.size());
        // The one supplier shows the later bill's price, 45, and its creation date, not those of
        // the earlier purchase at 50.
        assertEquals("华通汽配 45 " + later.getString("dateCreated"), infos.getJSONObject(0).getJSONObject("supplier").getString("supplierName")
                + " " + infos.getJSONObject(0).getString("lastPurchasePrice") + " " + infos.getJSONObject(0).getString("lastPurchaseDate"));
        JSONObject row = ((JSONObject) app.ok("/inventory/listGoodsInventoryInDetail", obj("goodsId", new JSONArray().fluentAdd(goodsId)))).getJSONArray("rows").getJSONObject(0);
        // The row's worth is 4 × 45 = 180.00.
        assertEquals("4 x 45", "180.00", row.getString("inventoryPrice"));
    }

    /**
     * A goods downloaded from the cloud shows its cloud record on its detail; the store's own
     * goods has none.
     */
    @Test
    public void aGoodsTakenFromTheCloudShowsItsCloudGoodsOnItsDetailAndOneOfTheStoresOwnNone() throws Exception {
        String taken = ((JSONArray) app.ok("/goods/downloadToLocalGoods", obj("cloudDatas", new JSONArray().fluentAdd(obj("cloudGoodsId", "c1"))))).getJSONObject(0).getString("goodsId");
        JSONObject cloud = ((JSONObject) app.ok("/goods/queryDetailV7_6_0", obj("goodsId", taken))).getJSONObject("cloudGoods");
        assertEquals("c1 JY-5W30 true", cloud.getString("cloudGoodsId") + " " + cloud.getString("cloudGoodsCode") + " " + cloud.getBoolean("hasDownload"));
        // The goods created in start() was not downloaded, so its detail has no cloudGoods.
        assertEquals(null, ((JSONObject) app.ok("/goods/queryDetailV7_6_0", obj("goodsId", goodsId))).getJSONObject("cloudGoods"));
    }

    /**
     * A service downloaded from the cloud shows the cloud item's id and the service's cloud code
     * on its detail.
     */
    @Test
    public void aServiceTakenFromTheCloudShowsItsCloudServiceAndCodeOnItsDetail() throws Exception {
        String taken = ((JSONArray) app.ok("/service/downloadToLocalService", obj("cloudDatas", new JSONArray().fluentAdd(obj("cloudServiceItemId", "s1"))))).getJSONObject(0).getString("serviceId");
        JSONObject detail = (JSONObject) app.ok("/service/queryDetailV6_0_0", obj("serviceId", taken));
        assertEquals("s1 FW-JY", detail.getJSONObject("cloudServiceItem").getString("cloudServiceItemId") + " " + detail.getString("cloudServiceItemCode"));
    }
}
