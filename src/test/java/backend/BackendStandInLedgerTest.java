/*
 * Drives a freshly started BackendServer through StandInClient and checks the money rules behind
 * bills, deposits, member cards, supplier payments and the statistics boards. Each test gets its
 * own server and one signed-in store from start(), and stop() shuts that server down, so no
 * records pass from one test to the next. Most tests build their records through the same JSON
 * endpoints the app calls. A few write records straight into server.backend with fromOutside,
 * under the first company key. Assertions often join several response fields into one string, so a
 * single comparison shows the whole expected row, and most money fields come back as two-decimal
 * strings.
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
import static org.junit.Assert.assertTrue;

/** The stand-in's money rules: bill totals and states, member-card balances, the boards. */
public class BackendStandInLedgerTest {
    /**
     * Created anew for every test by start() and stopped by stop(). Some tests also read its
     * backend field to reach the company map and to seed records that no endpoint here creates.
     */
    private BackendServer server;
    /**
     * Talks to this test's server. post() gives back a JSONObject whose code the refusal tests
     * compare. ok() gives a value that each test casts to the JSONObject or JSONArray it expects.
     */
    private StandInClient app;

    /**
     * Runs before every test, so each test works against a server of its own and never sees
     * another test's bills, cards or deposits.
     */
    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
        app = new StandInClient(server);
        // Every endpoint call below runs as this signed-in store. Tests that seed through
        // fromOutside write under the first key of server.backend.companies.
        app.signIn("13500000001", "结算店");
    }

    /**
     * Runs after every test, pass or fail, so the server started for that test does not outlive
     * it.
     */
    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds bill lines from alternating price and num arguments. For example, lines("120", 1,
     * "30", "1.5") gives two lines, 120 × 1 and 30 × 1.5. Values go in exactly as given, so a
     * price stays a string and a count stays whatever type was passed. An odd number of arguments
     * fails at priceNum[i + 1].
     */
    private static JSONArray lines(Object... priceNum) {
        JSONArray a = new JSONArray();
        // Steps two at a time, because each line consumes one price and the num that follows it.
        for (int i = 0; i < priceNum.length; i += 2) {
            a.add(obj("price", priceNum[i], "num", priceNum[i + 1]));
        }
        return a;
    }

    /**
     * Saves an unsettled bill for plate 沪B1. It holds goods 35.5 × 2 = 71, one goods line of 99
     * tagged with a cardId, and services 120 × 1 + 30 × 1.5 = 165. billTotalIsTheSumOfItsLines
     * shows that the card-tagged line counts toward neither the goods total nor the 236 total.
     * Callers that settle this bill therefore pay against 236.
     */
    private JSONObject openBill() throws Exception {
        JSONArray goods = lines("35.5", 2);
        // The cardId here is the literal shown, not a card opened by any test.
        goods.add(obj("price", "99", "num", 1, "cardId", "paid-by-card"));
        // Returns the saved bill as the endpoint answers it, with its billId and the totals the
        // backend worked out.
        return (JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪B1"),
                "billGoods", goods, "billServices", lines("120", 1, "30", "1.5")));
    }

    @Test
    public void aBillsDifferenceSetsEachGoodsQuotedAgainstWhatWasPickedForItNotItsDiscount() throws Exception {
        // A 120 service paid at 108. The first difference check shows that a paid amount below the
        // price does not count as a difference by itself.
        String bill = ((JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪B1"),
                "billServices", lines("120", 1), "paid", "108"))).getString("billId");
        assertEquals(false, ((JSONObject) app.ok("/bill/difference", obj("billId", bill))).getBooleanValue("hasDifference"));
        // A stored goods item is added so that material can be recorded against the bill by
        // goodsId.
        String goodsId = ((JSONObject) app.ok("/goods/addV5_0_0", obj("goodsName", "机滤", "price", "30"))).getString("goodsId");
        // Recording two of that goods as material is what makes the bill and its material disagree
        // in the next check.
        app.ok("/material/addV7_1_0", obj("billId", bill, "materialGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 2))));
        JSONObject difference = (JSONObject) app.ok("/bill/difference", obj("billId", bill));
        assertEquals(true, difference.getBooleanValue("hasDifference"));
        // The first difference line names the goods.
        JSONObject line = difference.getJSONArray("difference").getJSONObject(0);
        // Joining name, billNum and materialNum into one string pins all three fields, which must
        // read "机滤 2 0".
        assertEquals("机滤 2 0", line.getString("goodsName") + " " + line.getString("billNum") + " " + line.getString("materialNum"));
    }

    @Test
    public void billTotalIsTheSumOfItsLines() throws Exception {
        // openBill supplies the three lines traced in its own comment.
        JSONObject bill = openBill();
        // 35.5 × 2 = 71.00. The 99 line carrying a cardId is left out of the goods total.
        assertEquals("71.00", bill.getString("billGoodsTotal"));
        // 120 × 1 + 30 × 1.5 = 120 + 45 = 165.00.
        assertEquals("165.00", bill.getString("billServiceTotal"));
        // The total is goods plus services: 71 + 165 = 236.00.
        assertEquals("236.00", bill.getString("total"));
        // A bill that is only saved reports stateOption value "0".
        // memberCardBalanceAfterRechargeAndSpend shows a settled bill reporting "1".
        assertEquals("0", bill.getJSONObject("stateOption").getString("value"));
        // The edit sends the billId and new services but no goods. The goods are kept and the
        // services are replaced, so the new total is 71 + 200 = 271.00.
        JSONObject edited = (JSONObject) app.ok("/bill/saveOrUpdateV7_1_0",
                obj("billId", bill.getString("billId"), "billServices", lines("200", 1)));
        assertEquals("271.00", edited.getString("total"));
    }

    @Test
    public void billCountsTheGoodsUnderItsServicesAndNamesLinesSentById() throws Exception {
        // A goods item and a service are stored with codes, so bill lines that name them only by
        // id can be filled in from the stored records.
        String goodsId = ((JSONObject) app.ok("/goods/addV5_0_0", obj("goodsName", "机油", "goodsCode", "JY01", "price", "80"))).getString("goodsId");
        String serviceId = ((JSONObject) app.ok("/service/add", obj("name", "换机油", "serviceItemCode", "FW01", "price", "100"))).getString("serviceId");
        JSONArray parts = new JSONArray();
        parts.add(obj("goodsId", goodsId, "price", "80", "num", 1));
        JSONArray services = new JSONArray();
        // The first service is sent by serviceId and carries a goods line, also sent by id, under
        // it. The second service has no id and carries a plain 45 goods line.
        services.add(obj("serviceId", serviceId, "price", "100", "num", 1, "billGoods", parts));
        services.add(obj("name", "洗车", "price", "120", "num", 1, "billGoods", lines("45", 1)));
        // Top-level goods are 60 × 2 + 70 = 190, and the two services are 100 + 120 = 220.
        JSONObject bill = (JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪B2"),
                "billServices", services, "billGoods", lines("60", 2, "70", 1)));
        // 220 for the services plus a goods total of 315 gives 535.00. The goods total of 315 is
        // 190 for the top-level goods plus 80 + 45 for the goods under the services.
        assertEquals("535.00", bill.getString("total"));
        assertEquals("goods 120 + 70, and 80 + 45 under the services", "315.00", bill.getString("billGoodsTotal"));
        // The service sent with only serviceId, price and num comes back with the stored name and
        // code.
        JSONObject service = bill.getJSONArray("billServices").getJSONObject(0);
        assertEquals("换机油 FW01", service.getString("name") + " " + service.getString("serviceItemCode"));
        // The goods line under that service is filled the same way from the stored goods, with its
        // name and code.
        JSONObject part = service.getJSONArray("billGoods").getJSONObject(0);
        assertEquals("机油 JY01", part.getString("goodsName") + " " + part.getString("goodsCode"));
    }

    @Test
    public void turnoverSumsGoodsByTheirStoredCategoriesWithTheGoodsUnderServicesAndTheirCost() throws Exception {
        // Creates one category with one subcategory. queryCategory then supplies the two ids that
        // the goods must carry.
        app.ok("/category/saveOrUpdate", obj("name", "油品", "subCategories", new JSONArray().fluentAdd(obj("name", "机油"))));
        JSONObject oils = ((JSONArray) app.ok("/goods/queryCategory", obj())).getJSONObject(0);
        String sub = oils.getJSONArray("subCategories").getJSONObject(0).getString("categoryId");
        String goodsId = ((JSONObject) app.ok("/goods/addV5_0_0", obj("goodsName", "全合成机油", "price", "80",
                "firstCategoryId", oils.getString("categoryId"), "secondCategoryId", sub))).getString("goodsId");
        // One more unit of the same goods, at the same 50 cost, sits under a service priced 0. The
        // board can only count it by looking inside the service.
        JSONArray parts = new JSONArray().fluentAdd(obj("goodsId", goodsId, "price", "80", "num", 1, "costPrice", "50"));
        // saveAndCheck saves and settles in one call. paid 240 matches the 3 × 80 the goods are
        // worth.
        app.ok("/bill/saveAndCheck", obj("car", obj("carNumber", "沪B3"), "paid", "240",
                "billGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "price", "80", "num", 2, "costPrice", "50")),
                "billServices", new JSONArray().fluentAdd(obj("name", "换机油", "price", "0", "num", 1, "billGoods", parts))));
        // The first-category row joins five fields. total 240 = 2 × 80 + 1 × 80. num is 3. cost
        // 150 = 3 × 50. Gross profit 90 = 240 − 150.
        JSONObject first = ((JSONObject) app.ok("/outputValue/mainBoard", obj())).getJSONObject("goodsOutputValue")
                .getJSONArray("firstCategoryDetails").getJSONObject(0);
        assertEquals("油品 240.00 3 150.00 90.00", first.getString("categoryName") + " " + first.getString("total") + " "
                + first.getString("num") + " " + first.getString("cost") + " " + first.getString("grossProfitTotal"));
        // The subcategory row repeats 240 and 3, so the unit under the service is counted at this
        // level as well.
        JSONObject second = first.getJSONArray("nextLevelCategoryDetails").getJSONObject(0);
        assertEquals("机油 240.00 3", second.getString("categoryName") + " " + second.getString("total") + " " + second.getString("num"));
        // The per-goods list for that subcategory again shows 240.00 and 3.
        JSONObject goods = ((JSONArray) app.ok("/outputValue/listGoodsOrServiceStatisticsBySecondCategory", obj("goodsSecondCategoryId", sub))).getJSONObject(0);
        assertEquals("全合成机油 240.00 3", goods.getString("goodsName") + " " + goods.getString("total") + " " + goods.getString("num"));
    }

    @Test
    public void aSettledBillOwesWhatItsPayLinesLeftShortOfWhatItAskedNotItsDiscount() throws Exception {
        // An 80 wash. Every pass below settles it with paid 70, which is 10 below its price.
        JSONArray wash = new JSONArray().fluentAdd(obj("name", "洗车", "price", "80", "num", 1));
        // Each case gives a plate, a cash amount and the expected "paid unclearedDebt". With 70
        // cash the debt is 0.00. With 50 cash it is 70 − 50 = 20.00, not 80 − 50, because the 10
        // the bill did not ask for is not debt.
        for (String[] c : new String[][]{{"沪B71", "70", "70.00 0.00"}, {"沪B72", "50", "70.00 20.00"}}) {
            JSONObject bill = (JSONObject) app.ok("/bill/saveAndCheck", obj("car", obj("carNumber", c[0]), "paid", "70", "billServices", wash,
                    "checkInfo", obj("billCheckDetails", new JSONArray().fluentAdd(obj("price", c[1], "payType", "0")))));
            // paid reports the 70.00 the bill asked in both cases, however much the pay lines
            // covered.
            assertEquals(c[2], bill.getString("paid") + " " + bill.getString("unclearedDebt"));
        }
    }

    @Test
    public void aCarsHistorySearchedForAServiceAnswersTheBillsThatHoldIt() throws Exception {
        // The car is stored first, and both bills below name it by carId rather than by plate.
        String carId = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "沪F1"))).getString("carId");
        // Two settled bills for the same car, each with a single service.
        for (String service : new String[] {"换机油", "洗车"}) {
            app.ok("/bill/saveAndCheck", obj("car", obj("carId", carId), "paid", "50",
                    "billServices", new JSONArray().fluentAdd(obj("name", service, "price", "50", "num", 1))));
        }
        // The key "洗车" matches only the second bill. total counts the matching bills.
        JSONObject history = (JSONObject) app.ok("/bill/queryConsumeHistoryV4_2_0", obj("carId", carId, "key", "洗车", "start", 0, "max", 10));
        assertEquals("1", history.getString("total"));
        // For this one-service bill, the row's items string is that service's name.
        assertEquals("洗车", history.getJSONObject("results").getJSONArray("rows").getJSONObject(0).getString("items"));
    }

    @Test
    public void aBillForANewPlateStoresItsCarAndClientOnce() throws Exception {
        // Neither this plate nor this client is stored yet, and saving the bill creates both.
        JSONObject bill = (JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪D12345"),
                "client", obj("clientName", "赵六", "clientPhone", "13900000002")));
        // The car list's only row is the car the bill created.
        JSONObject car = ((JSONObject) app.ok("/car/listV4_0_0", obj("start", 0, "max", 10))).getJSONArray("rows").getJSONObject(0);
        // The bill points at that stored car and at the client stored as its owner.
        assertEquals(car.getString("carId"), bill.getString("carId"));
        assertEquals("赵六", car.getString("clientName"));
        assertEquals(car.getString("clientId"), bill.getString("clientId"));
        // The bill list row carries the stored car with its owner nested under it.
        assertEquals("赵六", ((JSONObject) app.ok("/bill/listV7_0_0", obj("start", 0, "max", 10))).getJSONArray("rows").getJSONObject(0)
                .getJSONObject("carInfo").getJSONObject("client").getString("clientName")); // the row's car as stored, with its owner
        // Saving another bill with the same plate reuses the stored car instead of adding a second
        // one.
        JSONObject again = (JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪D12345")));
        assertEquals(car.getString("carId"), again.getString("carId"));
        // A new plate with a stored client's phone but a different name is refused with this code.
        assertEquals("CLIENT.ESM00008", app.post("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪E1"),
                "client", obj("clientName", "钱七", "clientPhone", "13900000002"))).getString("code"));
        // Still one car, so the refused save left no car behind.
        assertEquals("1", ((JSONObject) app.ok("/car/listV4_0_0", obj("start", 0, "max", 10))).getString("total"));
        // The two bills are the first two saves. The refused third save kept nothing.
        assertEquals("the refused bill is not kept", "2", ((JSONObject) app.ok("/bill/listV7_0_0", obj("start", 0, "max", 10))).getString("total"));
    }

    @Test
    public void theBillListNarrowsToTheBillsWithAServiceOfTheCategoryAsked() throws Exception {
        // A service category with one subcategory. listAll supplies the subcategory id.
        app.ok("/serviceCategory/saveOrUpdate", obj("name", "轮胎", "subCategories", new JSONArray().fluentAdd(obj("name", "补胎"))));
        JSONObject tyres = ((JSONArray) app.ok("/serviceCategory/listAll", obj())).getJSONObject(0);
        String sub = tyres.getJSONArray("subCategories").getJSONObject(0).getString("categoryId");
        // A service stored under that subcategory, used by only the first bill below.
        String patch = ((JSONObject) app.ok("/service/add", obj("name", "补胎", "price", "70", "secondCategoryId", sub))).getString("serviceId");
        app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪D1"), "billServices", new JSONArray().fluentAdd(obj("serviceId", patch, "price", "70", "num", 1))));
        app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪D2"), "billServices", lines("120", 1)));
        // The category filter takes the subcategory's id with itemType "1". Only the bill holding
        // the service of that subcategory matches.
        JSONObject list = (JSONObject) app.ok("/bill/listV7_0_0", obj("start", 0, "max", 10, "category", obj("categoryId", sub, "itemType", "1")));
        assertEquals("1", list.getString("total"));
        assertEquals("沪D1", list.getJSONArray("rows").getJSONObject(0).getString("carNumber"));
        // An empty category object filters nothing, so both bills are counted.
        assertEquals("2", ((JSONObject) app.ok("/bill/listV7_0_0", obj("start", 0, "max", 10, "category", obj()))).getString("total"));
    }

    @Test
    public void aReceivableRowCarriesItsStoredCarAndItsServicesCategories() throws Exception {
        // The car is stored with its model first, so the bill made later by plate alone must take
        // up the stored car.
        app.ok("/car/addV9_1_0", obj("carNumber", "沪D54321", "modelDetail", obj("description", "大众 朗逸")));
        app.ok("/serviceCategory/saveOrUpdate", obj("name", "轮胎"));
        String tyres = ((JSONArray) app.ok("/serviceCategory/listAll", obj())).getJSONObject(0).getString("categoryId");
        // The service belongs to a first-level category only.
        String patch = ((JSONObject) app.ok("/service/add", obj("name", "补胎", "price", "70", "firstCategoryId", tyres))).getString("serviceId");
        JSONArray services = new JSONArray().fluentAdd(obj("serviceId", patch, "price", "70", "num", 1));
        // saveAndCheck with paid 50 and no pay lines. By the rule in
        // aSettledBillOwesWhatItsPayLinesLeftShortOf…, the bill still owes the 50 it asked, and it
        // appears among the receivables.
        app.ok("/bill/saveAndCheck", obj("car", obj("carNumber", "沪D54321"), "paid", "50", "billServices", services));
        JSONObject bill = ((JSONObject) app.ok("/outputValue/listReceivableBills", obj("start", 0, "max", 10))).getJSONArray("rows").getJSONObject(0).getJSONObject("bill");
        // The row's bill carries the stored car's model description and the name of its service's
        // category.
        assertEquals("大众 朗逸 轮胎", bill.getJSONObject("carInfo").getJSONObject("modelDetail").getString("description") + " " + bill.getString("serviceCategoryNames"));
    }

    @Test
    public void theBusinessIncomeListHoldsTheBillsPaymentsAloneWithTheirServicesCategories() throws Exception {
        // A card sale paid by payType "0" comes first. The income list below must leave that money
        // out and keep only the bill's payment.
        app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "500", "payType", "0", "cardHolder", obj("clientName", "王五", "clientPhone", "13700137001")));
        app.ok("/serviceCategory/saveOrUpdate", obj("name", "轮胎"));
        String tyres = ((JSONArray) app.ok("/serviceCategory/listAll", obj())).getJSONObject(0).getString("categoryId");
        String patch = ((JSONObject) app.ok("/service/add", obj("name", "补胎", "price", "70", "firstCategoryId", tyres))).getString("serviceId");
        // A 70 service settled with paid 70 for a new plate.
        app.ok("/bill/saveAndCheck", obj("car", obj("carNumber", "沪D54322"), "paid", "70", "billServices", new JSONArray().fluentAdd(obj("serviceId", patch, "price", "70", "num", 1))));
        // revenueType "0" with needOtherRevenue false gives exactly one row: the bill.
        JSONArray rows = ((JSONObject) app.ok("/incomeAndExpense/queryPayTypeDetail", obj("revenueType", "0", "needOtherRevenue", false, "start", 0, "max", 10))).getJSONArray("rows");
        assertEquals(1, rows.size());
        // The row carries the plate, the 70.00 paid and the category name of the bill's service.
        assertEquals("沪D54322 70.00 轮胎", rows.getJSONObject(0).getString("carNumber") + " " + rows.getJSONObject(0).getString("paid") + " " + rows.getJSONObject(0).getString("serviceCategoryNames"));
    }

    @Test
    public void aStaffMembersPerformanceRowNamesTheModelOfTheCarAsStored() throws Exception {
        // The car is stored with its model, and the bill below names it by plate only.
        app.ok("/car/addV9_1_0", obj("carNumber", "沪D54323", "modelDetail", obj("description", "大众 朗逸")));
        app.ok("/bill/saveAndCheck", obj("car", obj("carNumber", "沪D54323"), "paid", "80", "billServices", lines("80", 1)));
        // The staff performance row for that bill must show the stored car's model description.
        JSONObject row = ((JSONObject) app.ok("/performance/listByUser", obj("start", 0, "max", 10))).getJSONArray("rows").getJSONObject(0);
        assertEquals("沪D54323 大众 朗逸", row.getString("carNumber") + " " + row.getJSONObject("modelDetail").getString("description"));
    }

    @Test
    public void aDepositRefundTakesOffWhatWasDeductedAndClosesItOnlyWhenNothingIsLeft() throws Exception {
        // A client for the deposit. The deposit row reports that client's name and phone.
        String clientId = ((JSONObject) app.ok("/client/addV9_1_0", obj("clientName", "王五", "clientPhone", "13900000001"))).getString("clientId");
        JSONObject deposit = (JSONObject) app.ok("/deposit/add", obj("clientId", clientId, "price", "500", "payType", "0"));
        assertEquals("王五 13900000001", deposit.getString("clientName") + " " + deposit.getString("clientPhone"));
        // The deposit's code is "DJ" followed by its own id.
        assertEquals("DJ" + deposit.getString("depositBillId"), deposit.getString("depositBillCode"));
        String id = deposit.getString("depositBillId");
        // The refund deducts 120 from the deposit but pays back only 100. The balance falls by the
        // amount deducted, 500 − 120 = 380, and the state becomes "1" while something is left.
        app.ok("/deposit/returnDeposit", obj("depositBillId", id, "deductionAmount", "120", "returnAmount", "100", "payType", "0"));
        JSONObject held = ((JSONObject) app.ok("/deposit/list", obj())).getJSONArray("rows").getJSONObject(0);
        assertEquals("380.00", held.getString("balance"));
        assertEquals("1", held.getString("depositBillState"));
        // Deducting 400 from the 380 left is refused with this code, and the balance stays at 380.
        assertEquals("DEPOSIT.ESM00014", app.post("/deposit/returnDeposit", obj("depositBillId", id, "deductionAmount", "400",
                "returnAmount", "400")).getString("code"));
        // Deducting exactly the 380 left empties the deposit, and its state becomes "3".
        app.ok("/deposit/returnDeposit", obj("depositBillId", id, "deductionAmount", "380", "returnAmount", "380", "payType", "0"));
        JSONObject list = (JSONObject) app.ok("/deposit/list", obj());
        assertEquals("3", list.getJSONArray("rows").getJSONObject(0).getString("depositBillState"));
        // totalReturn sums what was deducted, 120 + 380 = 500.00. The money actually paid out, 100
        // + 380 = 480.00, shows on the board below.
        assertEquals("500.00", list.getString("totalReturn"));
        assertEquals("money out: the 100 and the 380 paid back", "480.00",
                ((JSONObject) app.ok("/statistic/mainBoard", obj())).getString("expenseTotal"));
    }

    @Test
    public void theRefundListHoldsEachRefundWithWhatItPaidBackAndItsRemark() throws Exception {
        // An earlier 200 deposit, so that the deposit list holds two deposits.
        app.ok("/deposit/add", obj("price", "200", "payType", "0"));
        String id = ((JSONObject) app.ok("/deposit/add", obj("price", "500", "payType", "0"))).getString("depositBillId");
        // Deducts 120 and pays back 100, with a remark.
        app.ok("/deposit/returnDeposit", obj("depositBillId", id, "deductionAmount", "120", "returnAmount", "100", "payType", "0", "remark", "少退"));
        // No deductionAmount is sent. The balance trace shows the 50 paid back is deducted as
        // well: 500 − 120 − 50 = 330.
        app.ok("/deposit/returnDeposit", obj("depositBillId", id, "returnAmount", "50", "payType", "0", "remark", "再退"));
        // depositType "1" lists the refunds, newest first, so row 0 is the 50 refund.
        JSONArray refunds = ((JSONObject) app.ok("/deposit/list", obj("depositType", "1", "start", 0, "max", 10))).getJSONArray("rows");
        assertEquals(2, refunds.size());
        assertEquals("50.00 再退 330.00", refunds.getJSONObject(0).getString("price") + " " + refunds.getJSONObject(0).getString("remark")
                + " " + refunds.getJSONObject(0).getString("balance"));
        // depositType "0" lists the two deposits themselves.
        assertEquals("2", ((JSONObject) app.ok("/deposit/list", obj("depositType", "0"))).getString("total"));
    }

    @Test
    public void aVoidedOrCarriedOverDepositKeepsNothingAndAListWithoutZeroBalancesLeavesItOut() throws Exception {
        String clientId = ((JSONObject) app.ok("/client/addV9_1_0", obj("clientName", "王五", "clientPhone", "13900000001"))).getString("clientId");
        // Three deposits of 300, 120 and 50 for one client, added in that order.
        String[] ids = new String[3];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((JSONObject) app.ok("/deposit/add", obj("clientId", clientId, "price", new String[]{"300", "120", "50"}[i], "payType", "0"))).getString("depositBillId");
        }
        // The 300 is voided with a reason.
        app.ok("/deposit/invalid", obj("depositBillId", ids[0], "depositType", "0", "cancelReason", "客户取消"));
        // The 120 is carried over. Both operations leave a balance of 0.00.
        app.ok("/deposit/carryOver", obj("depositBillId", ids[1], "remark", "转入收入"));
        // With zero balances shown, all three rows come back, newest first: the 50 still held,
        // then the carried-over and voided deposits at 0.00.
        JSONArray all = ((JSONObject) app.ok("/deposit/list", obj("clientId", clientId, "isShowZeroBalance", true))).getJSONArray("rows");
        assertEquals("newest first", "50.00 0.00 0.00", all.getJSONObject(0).getString("balance") + " "
                + all.getJSONObject(1).getString("balance") + " " + all.getJSONObject(2).getString("balance"));
        // isShowZeroBalance false keeps only the deposit with money left.
        JSONArray left = ((JSONObject) app.ok("/deposit/list", obj("clientId", clientId, "isShowZeroBalance", false))).getJSONArray("rows");
        assertEquals(1, left.size());
        assertEquals(ids[2], left.getJSONObject(0).getString("depositBillId"));
    }

    @Test
    public void aCardsDetailListsItsHoldersCarsThoseItIsLimitedToAvailableAndTheClientsItIsLentTo() throws Exception {
        String holder = ((JSONObject) app.ok("/client/addV9_1_0", obj("clientName", "赵", "clientPhone", "13600000011"))).getString("clientId");
        // The holder gets two cars. The card opened for the holder lists both.
        String first = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "沪C1", "client", obj("clientId", holder)))).getString("carId");
        app.ok("/car/addV9_1_0", obj("carNumber", "沪C2", "client", obj("clientId", holder)));
        // The card is opened for the stored holder by clientId.
        String cardId = ((JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "100", "cardHolder", obj("clientId", holder, "clientName", "赵"))))
                .getJSONObject("memberCardInfo").getString("cardId");
        // Limits the card to the first car.
        app.ok("/member/editMemberInfoV4_0_0", obj("cardId", cardId, "availableCars", new JSONArray().fluentAdd(first)));
        JSONObject card = (JSONObject) app.ok("/member/queryCardDetailV4_0_0", obj("cardId", cardId));
        assertTrue(card.getBooleanValue("isLimitCar"));
        // Both cars are listed in the order they were added. isAvailable is true only for the car
        // named in availableCars.
        assertEquals("沪C1 true 沪C2 false", card.getJSONArray("cars").getJSONObject(0).getString("carNumber") + " " + card.getJSONArray("cars").getJSONObject(0).getBooleanValue("isAvailable")
                + " " + card.getJSONArray("cars").getJSONObject(1).getString("carNumber") + " " + card.getJSONArray("cars").getJSONObject(1).getBooleanValue("isAvailable"));
        // lent to a client instead: the limit sent no more is gone
        app.ok("/member/editMemberInfoV4_0_0", obj("cardId", cardId, "clients", new JSONArray().fluentAdd(obj("clientId", "9", "clientName", "孙"))));
        // Read after the edit that sent only clients.
        card = (JSONObject) app.ok("/member/queryCardDetailV4_0_0", obj("cardId", cardId));
        assertFalse(card.getBooleanValue("isLimitCar"));
        // The client named in the edit shows as the card's borrower.
        assertEquals("孙", card.getJSONArray("borrower").getJSONObject(0).getString("clientName"));
        // Voiding answers with the void record's memberCardBillId, which queryInvalidCardDetail
        // needs.
        String voidId = ((JSONObject) app.ok("/member/invalidV4_0_0", obj("cardId", cardId))).getString("memberCardBillId");
        JSONObject voided = ((JSONObject) app.ok("/member/queryInvalidCardDetail", obj("memberCardBillId", voidId))).getJSONObject("memberCard");
        // The void's detail keeps the card as it was left, borrower included.
        assertEquals("the void's card as left, lent to 孙", "孙", voided.getJSONArray("borrower").getJSONObject(0).getString("clientName"));
    }

    @Test
    public void cardRecordsCarryTheAppsOperationCodesAndTheChangesOfSortAndHolder() throws Exception {
        // A second card sort, for the card to be moved into below.
        String sortId = ((JSONObject) app.ok("/member/addNewCardSortV3_4_0", obj("cardName", "金卡"))).getString("cardSortId");
        JSONObject opened = (JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "100",
                "cardHolder", obj("clientName", "赵", "clientPhone", "13600000009")));
        JSONObject card = opened.getJSONObject("memberCardInfo");
        // Opened without a cardSortId, the card takes the sort named 普通卡.
        assertEquals("普通卡", card.getString("cardName"));
        String cardId = card.getString("cardId");
        String holder = ((JSONObject) app.ok("/client/addV9_1_0", obj("clientName", "孙", "clientPhone", "13600000010"))).getString("clientId");
        // Each of these three calls writes a card record: the sort change, the holder change, and
        // the void that pays 100 back.
        app.ok("/member/changeMemberCardSort", obj("cardId", cardId, "cardSortId", sortId));
        app.ok("/member/changeMemberCardHolder", obj("cardId", cardId, "afterClientId", holder));
        app.ok("/member/invalidV4_0_0", obj("cardId", cardId, "isRefund", true, "returnAmount", "100", "payType", "0"));

        JSONArray rows = ((JSONObject) app.ok("/memberCardBill/list", obj("cardId", cardId, "start", 0, "max", 10))).getJSONArray("rows");
        // The sort change and the holder change share operationType 1. Only operationTypeDetail
        // and their pre/after fields tell them apart.
        assertEquals("void, holder, sort, open (newest first)", "4 1 1 0", rows.getJSONObject(0).getString("operationType") + " "
                + rows.getJSONObject(1).getString("operationType") + " " + rows.getJSONObject(2).getString("operationType") + " "
                + rows.getJSONObject(3).getString("operationType"));
        // Row 1 is the holder change, with the new holder's name.
        assertEquals("CHANGE_CARD_HOLDER 孙", rows.getJSONObject(1).getString("operationTypeDetail") + " " + rows.getJSONObject(1).getString("afterClientName"));
        // Row 2 is the sort change, with the names before and after.
        assertEquals("普通卡 金卡", rows.getJSONObject(2).getString("preCardName") + " " + rows.getJSONObject(2).getString("afterCardName"));
        // operationTypes [1] keeps just the two change records.
        JSONObject changes = (JSONObject) app.ok("/memberCardBill/list", obj("cardId", cardId, "operationTypes", JSONArray.parseArray("[1]")));
        assertEquals("2", changes.getString("total"));

        // Row 0, the void, leads back to the card and to the 100 paid back.
        JSONObject voided = (JSONObject) app.ok("/member/queryInvalidCardDetail", obj("memberCardBillId", rows.getJSONObject(0).getString("memberCardBillId")));
        assertEquals(cardId, voided.getJSONObject("memberCard").getString("cardId"));
        assertEquals("100.00", voided.getString("returnAmount"));
        // listStatisticInfo is called with a null body.
        JSONObject board = (JSONObject) app.ok("/member/listStatisticInfo", null);
        // The row at index 2 counts voided cards, and this store has one.
        JSONObject voidRow = board.getJSONArray("statisticInfoResults").getJSONObject(2);
        assertEquals("已作废 1", voidRow.getJSONObject("rowNameOption").getString("desc") + " " + voidRow.getString("count"));
        // The card list filtered by rowName "2" finds the one card, and rowName "0" finds none.
        assertEquals("1", ((JSONObject) app.ok("/member/listV4_2_0", obj("rowName", "2", "start", 0, "max", 10))).getString("total"));
        assertEquals("0", ((JSONObject) app.ok("/member/listV4_2_0", obj("rowName", "0", "start", 0, "max", 10))).getString("total"));
    }

    @Test
    public void payingASupplierLeavesThePayablesAndWritesTheExpenseAndAPayRecord() throws Exception {
        String supplierId = ((JSONObject) app.ok("/supplier/add", obj("supplierName", "华东配件"))).getString("supplierId");
        JSONArray goods = new JSONArray();
        // goodsId "g1" is a literal, not a stored goods item. The purchase is worth 4 × 80 = 320.
        goods.add(obj("goodsId", "g1", "num", 4, "price", "80"));
        String purchaseId = ((JSONObject) app.ok("/purchase/add", obj("supplierId", supplierId, "purchaseBillGoods", goods))).getString("purchaseBillId");
        // Takes the purchase into stock. The payables row then shows 320.00 with the supplier's
        // name.
        app.ok("/purchase/inventoryIn", obj("purchaseBillId", purchaseId));
        JSONObject owed = ((JSONObject) app.ok("/companySupplierDebt/listWaitToPayOrderByInAndOutBill", obj("start", 0, "max", 10)))
                .getJSONArray("rows").getJSONObject(0);
        assertEquals("320.00 华东配件", owed.getString("thisTimePaid") + " " + owed.getJSONObject("supplier").getString("supplierName"));

        // Paid in full with one payType "0" line of 320.
        app.ok("/purchase/pay", obj("purchaseBillId", purchaseId, "purchaseCheckDetails", JSONArray.parseArray("[{\"price\":\"320\",\"payType\":\"0\"}]")));
        // Paid in full, so nothing is left in the payables.
        assertEquals("0", ((JSONObject) app.ok("/companySupplierDebt/listWaitToPayOrderByInAndOutBill", obj("start", 0, "max", 10))).getString("total"));
        // Pay records with state "0" hold the payment, and its detail leads back to the purchase.
        JSONObject record = ((JSONObject) app.ok("/companySupplierDebt/payRecord", obj("start", 0, "max", 10, "state", "0"))).getJSONArray("rows").getJSONObject(0);
        assertEquals("320.00", record.getString("paid"));
        assertEquals(purchaseId, ((JSONObject) app.ok("/companySupplierDebt/queryDetail", obj("companySupplierDebtId",
                record.getString("companySupplierDebtId")))).getJSONArray("debtDetail").getJSONObject(0).getJSONObject("purchaseBill").getString("purchaseBillId"));
        // The first expense row of the income and expense board has statisticTypeOption value "5"
        // and the 320.
        JSONObject expense = ((JSONObject) app.ok("/incomeAndExpense/mainBoard", obj())).getJSONArray("expenseDetail").getJSONObject(0);
        assertEquals("5 320.00", expense.getJSONObject("statisticTypeOption").getString("value") + " " + expense.getString("total"));

        // revertPay undoes the whole payment. The expense goes, the pay lines and payer fields
        // clear, the pay record goes, and the purchase is owed again.
        app.ok("/purchase/revertPay", obj("purchaseBillId", purchaseId));
        assertEquals("0.00", ((JSONObject) app.ok("/incomeAndExpense/mainBoard", obj())).getString("expenseTotal"));
        JSONObject unpaid = (JSONObject) app.ok("/purchase/queryDetail", obj("purchaseBillId", purchaseId));
        // get returns null for the cleared fields, and string concatenation prints each one as
        // "null".
        assertEquals("its pay lines, 付款人 and 付款时间 go", "0 null null", unpaid.getJSONArray("checkDetails").size() + " " + unpaid.get("payUser") + " " + unpaid.get("payTime"));
        assertEquals("0", ((JSONObject) app.ok("/companySupplierDebt/payRecord", obj("start", 0, "max", 10))).getString("total"));
        assertEquals("owed again", "1", ((JSONObject) app.ok("/companySupplierDebt/listWaitToPayOrderByInAndOutBill", obj("start", 0, "max", 10))).getString("total"));
    }

    @Test
    public void allocationsAndShareholderRecordsHaveTheirRowsAndTotals() throws Exception {
        // The company that the seeded records are written under.
        String company = server.backend.companies.keySet().iterator().next();
        // Two allocation records, of types "10" and "9", with surplus 40 and 25. The board reads
        // them as receivable and payable respectively.
        server.backend.fromOutside(company, "allocate", "inventoryAllocateBillId", obj("inventoryInAndOutType", "10", "surplus", "40"));
        server.backend.fromOutside(company, "allocate", "inventoryAllocateBillId", obj("inventoryInAndOutType", "9", "surplus", "25"));
        // An allocation receipt of 40, which becomes the first income row.
        server.backend.fromOutside(company, "allocateReceipt", "inventoryAllocateReceiptAndPaymentId", obj("type", "1", "paid", "40"));
        // A partner account record of 1500, which becomes the first expense row.
        server.backend.fromOutside(company, "partnerAccountRecord", "partnerAccountRecordId", obj("recordType", "0", "operationType", "2", "price", "1500"));
        JSONObject board = (JSONObject) app.ok("/statistic/mainBoard", obj());
        assertEquals("40.00 25.00", board.getString("allocateReceivableTotal") + " " + board.getString("allocatePayableTotal"));
        JSONObject analysis = (JSONObject) app.ok("/incomeAndExpense/mainBoard", obj());
        assertEquals("14", analysis.getJSONArray("incomeDetail").getJSONObject(0).getJSONObject("statisticTypeOption").getString("value"));
        assertEquals("10 1500.00", analysis.getJSONArray("expenseDetail").getJSONObject(0).getJSONObject("statisticTypeOption").getString("value")
                + " " + analysis.getJSONArray("expenseDetail").getJSONObject(0).getString("total"));
    }

    /** As the analysis screens ask: the days of a month (timeUnit 0) or the months of a year (2), dates unpadded. */
    @Test
    public void theTrendHasAPointForEachDayOfTheMonthOrMonthOfTheYearAskedForInOrder() throws Exception {
        // A 30 record with revenueType "1" and no revenueDate, so the dateCreated read back below
        // decides its day. It shows under OUTCOME in the trend.
        app.ok("/revenue/saveRevenue", obj("revenueType", "1", "amount", "30", "payType", "0"));
        String written = ((JSONObject) app.ok("/revenue/findRevenueV5_2_0", obj())).getJSONArray("rows").getJSONObject(0).getString("dateCreated");
        java.util.Calendar day = java.util.Calendar.getInstance();
        // Only the yyyy-MM-dd part of dateCreated is parsed.
        day.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd").parse(written));
        // Calendar.MONTH counts from 0, hence the + 1. String concatenation adds no leading zero,
        // so month index 2 becomes "-3-", as the screens send it.
        String month = day.get(java.util.Calendar.YEAR) + "-" + (day.get(java.util.Calendar.MONTH) + 1) + "-";
        // Asks for day points from the 1st to the month's last day, which getActualMaximum gives.
        JSONArray days = (JSONArray) app.ok("/incomeAndExpense/trendAnalysis", obj("revenueType", "OUTCOME", "timeUnit", "0",
                "startTime", month + "1 00:00:00", "endTime", month + day.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) + " 23:59:59"));
        // One point for every day of the month, including days with nothing recorded.
        assertEquals(day.getActualMaximum(java.util.Calendar.DAY_OF_MONTH), days.size());
        // Points run in day order, so the record's day sits at index day − 1.
        assertEquals("30.00", days.getJSONObject(day.get(java.util.Calendar.DAY_OF_MONTH) - 1).getString("total"));
        // The whole year of the record, asked by month.
        JSONArray months = (JSONArray) app.ok("/incomeAndExpense/trendAnalysis", obj("revenueType", "OUTCOME", "timeUnit", "2",
                "startTime", day.get(java.util.Calendar.YEAR) + "-1-1 00:00:00", "endTime", day.get(java.util.Calendar.YEAR) + "-12-31 23:59:59"));
        assertEquals(12, months.size());
        // The zero-based Calendar.MONTH is also the index of that month's point.
        JSONObject thisMonth = months.getJSONObject(day.get(java.util.Calendar.MONTH));
        // lastTotal stays 0.00 because the test recorded nothing else.
        assertEquals("30.00 0.00", thisMonth.getString("total") + " " + thisMonth.getString("lastTotal"));
    }

    /** A record dated on its form counts on that day: the day's totals, and the 记一笔 board's rows newest day first. */
    @Test
    public void aBackDatedRecordCountsOnItsOwnDay() throws Exception {
        // LocalDate.toString writes yyyy-MM-dd with zero padding.
        String today = java.time.LocalDate.now().toString(), yesterday = java.time.LocalDate.now().minusDays(1).toString();
        // Two records dated on their forms: 12 today and 30 yesterday, both at midnight.
        app.ok("/revenue/saveRevenue", obj("revenueType", "1", "amount", "12", "payType", "0", "revenueDate", today + " 00:00:00"));
        app.ok("/revenue/saveRevenue", obj("revenueType", "1", "amount", "30", "payType", "0", "revenueDate", yesterday + " 00:00:00"));
        // Each day's board counts only the record dated on that day: 30.00 yesterday and 12.00
        // today.
        for (String[] day : new String[][]{{yesterday, "30.00"}, {today, "12.00"}}) {
            assertEquals(day[1], ((JSONObject) app.ok("/incomeAndExpense/mainBoard", obj("startTime", day[0] + " 00:00:00",
                    "endTime", day[0] + " 23:59:59"))).getString("expenseTotal"));
        }
        JSONArray rows = ((JSONObject) app.ok("/revenue/findRevenueV5_2_0", obj("startTime", yesterday + " 00:00:00",
                "endTime", today + " 23:59:59", "start", 0, "max", 10))).getJSONArray("rows");
        // The record list gives back the newest day first.
        assertEquals(today + " " + yesterday, rows.getJSONObject(0).getString("date") + " " + rows.getJSONObject(1).getString("date"));
    }

    /** The statistics board sends its day unpadded (2026-3-5 on the 5th of March): it is that day all the same. */
    @Test
    public void aDaySentUnpaddedIsTheDayItNames() throws Exception {
        // Saved with a zero-padded month and day.
        app.ok("/revenue/saveRevenue", obj("revenueType", "1", "amount", "30", "payType", "0", "revenueDate", "2026-03-05 00:00:00"));
        // Asked for with the same day written without padding, and the 30 is still found.
        assertEquals("30.00", ((JSONObject) app.ok("/incomeAndExpense/mainBoard", obj("startTime", "2026-3-5 00:00:00",
                "endTime", "2026-3-5 23:59:59"))).getString("expenseTotal"));
    }

    /** Each point of the 支出 trend is what 支出分析 gives for its day: the money a card gave back too. */
    @Test
    public void theExpenseTrendsPointIsTheDaysExpenseTotalWithWhatACardGaveBack() throws Exception {
        String today = java.time.LocalDate.now().toString(), yesterday = java.time.LocalDate.now().minusDays(1).toString();
        // 30 of expense, dated yesterday.
        app.ok("/revenue/saveRevenue", obj("revenueType", "1", "amount", "30", "payType", "0", "revenueDate", yesterday + " 00:00:00"));
        // A card sale of 100 paid in cash, which is income and not expense.
        String cardId = ((JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "100", "paid", "100", "payType", "0",
                "cardHolder", obj("clientName", "赵", "clientPhone", "13600000009")))).getJSONObject("memberCardInfo").getString("cardId");
        // Takes 50 off the card and pays it back in cash. That refund is today's expense.
        app.ok("/member/changeMemberCardBalance", obj("cardId", cardId, "reduceAmount", "50", "isRefund", true, "returnAmount", "50", "payType", "0"));
        JSONArray days = (JSONArray) app.ok("/incomeAndExpense/trendAnalysis", obj("revenueType", "OUTCOME", "timeUnit", "0",
                "startTime", yesterday + " 00:00:00", "endTime", today + " 23:59:59"));
        // The points run in day order: yesterday's 30.00, then today's 50.00.
        assertEquals("30.00 50.00", days.getJSONObject(0).getString("total") + " " + days.getJSONObject(1).getString("total"));
        // The same 50.00 that the board gives for today.
        assertEquals("50.00", ((JSONObject) app.ok("/incomeAndExpense/mainBoard", obj("startTime", today + " 00:00:00",
                "endTime", today + " 23:59:59"))).getString("expenseTotal"));
    }

    @Test
    public void theBoardsOutCostIsWhatWasPickedOrTakenOutAtItsStockCostLessThePickedReturnedAndNotWhatWentBackToTheSupplier() throws Exception {
        String goodsId = ((JSONObject) app.ok("/goods/addV5_0_0", obj("goodsName", "机油", "price", "80"))).getString("goodsId");
        // Ten units in at 20 each, so every later unit out costs 20.
        app.ok("/inventoryIn/add", obj("purchaseBillGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 10, "price", "20"))));
        // Three units picked.
        app.ok("/inventoryOut/add", obj("pickingBillGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 3))));
        // The newest in-and-out row is that picking. Its goods line id is what a material return
        // needs.
        JSONObject picking = ((JSONObject) app.ok("/inventory/listInAndOutBillsV5_2_0", obj("start", 0, "max", 10))).getJSONArray("rows").getJSONObject(0);
        // One of the three picked units comes back.
        app.ok("/inventoryIn/returnMaterialV6_3_0", obj("returnMaterialGoods", new JSONArray().fluentAdd(obj("inventoryInAndOutGoodsId",
                picking.getJSONArray("inventoryInAndOutGoods").getJSONObject(0).getString("inventoryInAndOutGoodsId"), "returnNum", 1))));
        // Two units go out by another route.
        app.ok("/otherInventory/inventoryOut", obj("inventoryOutGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 2))));
        // One more goes out the same way and is voided at once.
        String voided = ((JSONObject) app.ok("/otherInventory/inventoryOut", obj("inventoryOutGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 1)))))
                .getString("otherInventoryOutBillId");
        app.ok("/otherInventory/invalidInventoryOut", obj("otherInventoryOutBillId", voided));
        // One unit goes back through returnStoreRoomInventory, which adds nothing to the out cost.
        app.ok("/inventoryOut/returnStoreRoomInventory", obj("returnGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 1))));
        // One more unit picked, and that picking, again the newest row, is voided.
        app.ok("/inventoryOut/add", obj("pickingBillGoods", new JSONArray().fluentAdd(obj("goodsId", goodsId, "num", 1))));
        app.ok("/inventory/invalidInAndOutBill", obj("inventoryInAndOutBillId",
                ((JSONObject) app.ok("/inventory/listInAndOutBillsV5_2_0", obj("start", 0, "max", 10))).getJSONArray("rows").getJSONObject(0).getString("inventoryInAndOutBillId")));
        JSONObject board = (JSONObject) app.ok("/statistic/mainBoard", obj());
        // (3 − 1 + 2) × 20 = 80.00. Nothing was sold, so gross profit is −80.00.
        assertEquals("3 picked less 1 returned, 2 other out, at 20: the voided outs and the 1 sent back count nothing", "80.00 -80.00",
                board.getString("inventoryOutCostTotal") + " " + board.getString("grossProfit"));
    }

    @Test
    public void memberCardBalanceAfterRechargeAndSpend() throws Exception {
        // 500 charged plus a 50 gift puts 550 on the card.
        JSONObject opened = (JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "500", "firstGift", "50",
                "paid", "500", "cardHolder", obj("clientName", "赵", "clientPhone", "13600000009")));
        String cardId = opened.getJSONObject("memberCardInfo").getString("cardId");
        // A 100 recharge brings the card to 650.
        app.ok("/member/rechargeV5_6_0", obj("cardId", cardId, "firstCharge", "100", "paid", "100"));
        JSONObject bill = openBill();
        // The 236 bill from openBill is submitted for checking before it is settled.
        app.ok("/bill/submitCheckV7_1_0", obj("billId", bill.getString("billId")));
        // 200 from the card plus 36 in cash covers the 236.
        app.ok("/bill/checkV6_3_0", obj("billId", bill.getString("billId"), "cardId", cardId, "memberCardPrice", "200",
                "billCheckDetails", JSONArray.parseArray("[{\"price\":\"36\",\"payType\":\"0\"}]")));

        JSONObject card = (JSONObject) app.ok("/member/queryCardDetailV4_0_0", obj("cardId", cardId));
        // 650 − 200 = 450.00.
        assertEquals("450.00", card.getString("balance"));
        JSONObject settled = (JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", bill.getString("billId")));
        assertEquals("1", settled.getJSONObject("stateOption").getString("value"));
        // Paid 236.00 = 200 by card + 36 in cash, and the state is now "1".
        assertEquals("236.00", settled.getString("paid"));
        JSONObject records = (JSONObject) app.ok("/memberCardBill/list", obj("cardId", cardId, "start", 0, "max", 10));
        // Three card records: the opening, the recharge, and the bill's spend.
        assertEquals("3", records.getString("total"));

        JSONObject board = (JSONObject) app.ok("/statistic/mainBoard", obj());
        assertEquals("money taken in: card sale 500 + recharge 100 + cash 36", "636.00", board.getString("incomeTotal"));
        // The output value is the settled bill's 236. The card money is left out of it.
        assertEquals("236.00", board.getString("outputValueTotal"));
    }

    @Test
    public void aBillTakesTheCardItemsItUsesOnceAndGivesBackThoseItDropsOrAllOnceCancelled() throws Exception {
        // A card with five of a count service and no money charged.
        JSONObject opened = (JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "0",
                "cardHolder", obj("clientName", "赵", "clientPhone", "13600000009"),
                "countServiceList", new JSONArray().fluentAdd(obj("name", "精洗", "num", 5))));
        String washes = opened.getJSONObject("memberCardInfo").getJSONArray("cardCountServiceList").getJSONObject(0).getString("cardServiceItemId");
        String cardId = opened.getJSONObject("memberCardInfo").getString("cardId");
        // A line that uses two of that card item.
        JSONArray used = new JSONArray().fluentAdd(obj("name", "精洗", "price", "0", "num", 2, "cardId", cardId, "cardServiceItemId", washes));
        JSONObject bill = (JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪B1"), "billServices", used));
        app.ok("/bill/saveOrUpdateV7_1_0", obj("billId", bill.getString("billId"), "billServices", used)); // saved again as it is
        // After two saves, 3 are left (5 − 2). The repeated line is counted once.
        assertEquals(3, left(cardId), 0.001);
        // Replacing the line with one that does not use the card gives the two back.
        app.ok("/bill/saveOrUpdateV7_1_0", obj("billId", bill.getString("billId"), "billServices", lines("120", 1)));
        assertEquals(5, left(cardId), 0.001);
        // Takes two again, and cancelling then gives them back.
        app.ok("/bill/saveOrUpdateV7_1_0", obj("billId", bill.getString("billId"), "billServices", used));
        app.ok("/bill/cancelV7_11_0", obj("billId", bill.getString("billId")));
        assertEquals("a cancelled bill gives back what it took", 5, left(cardId), 0.001);
    }

    @Test
    public void theItemEditorsSaveKeepsTheLinesAsSentNoneSentNoneKeptAndGivesBackTheCardItemsLeftOut() throws Exception {
        JSONObject card = ((JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "0",
                "cardHolder", obj("clientName", "赵", "clientPhone", "13600000009"),
                "countServiceList", new JSONArray().fluentAdd(obj("name", "精洗", "num", 5))))).getJSONObject("memberCardInfo");
        // One wash from the card, saved alongside a 60 goods line.
        JSONArray used = new JSONArray().fluentAdd(obj("name", "精洗", "price", "0", "num", 1, "cardId", card.getString("cardId"),
                "cardServiceItemId", card.getJSONArray("cardCountServiceList").getJSONObject(0).getString("cardServiceItemId")));
        String billId = ((JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪B1"),
                "billServices", used, "billGoods", lines("60", 1)))).getString("billId");
        // Sending only billGoods drops every service, so the total is the 60.
        JSONObject saved = (JSONObject) app.ok("/bill/editItemAndMaterialV7_7_4", obj("billId", billId, "billGoods", lines("60", 1)));
        assertEquals("0 60.00", saved.getJSONArray("billServices").size() + " " + saved.getString("total"));
        assertEquals("the dropped wash is back on the card", 5, left(card.getString("cardId")), 0.001);
        // Sending neither list empties the goods too, and the total becomes 0.00.
        saved = (JSONObject) app.ok("/bill/editItemAndMaterialV7_7_4", obj("billId", billId));
        assertEquals("0 0.00", saved.getJSONArray("billGoods").size() + " " + saved.getString("total"));
    }

    /**
     * Reads the remaining count of the card's first count item. Callers compare it as a double
     * within 0.001.
     */
    private double left(String cardId) throws Exception {
        JSONObject card = (JSONObject) app.ok("/member/queryCardDetailV4_0_0", obj("cardId", cardId));
        return card.getJSONArray("cardCountServiceList").getJSONObject(0).getDoubleValue("num");
    }

    @Test
    public void aCouponPaysItsValueOffThePayTypesPartThenTheCardsAndTheCardsPartIsAPayLine() throws Exception {
        String company = server.backend.companies.keySet().iterator().next();
        String clientId = ((JSONObject) app.ok("/client/addV9_1_0", obj("clientName", "赵", "clientPhone", "13600000009"))).getString("clientId");
        String cardId = ((JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "500", "cardHolder", obj("clientId", clientId))))
                .getJSONObject("memberCardInfo").getString("cardId");
        // A coupon worth 50, held in its token field and written straight in for the client.
        String couponId = server.backend.fromOutside(company, "clientCoupon", "clientCouponId", obj("couponName", "抵用券", "token", "50", "clientId", clientId))
                .getString("clientCouponId");
        // Before use, the coupon is offered for that client.
        assertEquals(couponId, ((JSONObject) app.ok("/bill/listCouponAndPayTypeV7_4_0", obj("clientId", clientId)))
                .getJSONArray("coupons").getJSONObject(0).getString("clientCouponId"));
        String billId = ((JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪B8"), "client", obj("clientId", clientId),
                "billServices", lines("120", 1)))).getString("billId");
        // The bill is 120, with a coupon of 50, a card amount of 100 and a cash line of 20. The
        // coupon is taken from the pay-type part first, which is the whole 20 cash line, and then
        // from 30 of the card's 100. The card pays 70, and 50 + 70 = 120 leaves no debt.
        app.ok("/bill/checkV6_3_0", obj("billId", billId, "clientCouponId", couponId, "cardId", cardId, "memberCardPrice", "100",
                "billCheckDetails", JSONArray.parseArray("[{\"price\":\"20\",\"payType\":\"0\"}]")));

        JSONObject settled = (JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", billId));
        assertEquals("coupon 50: the cash 20, then 30 of the card's 100", "50.00 70.00 0.00",
                settled.getString("couponDeductionAmount") + " " + settled.getString("paid") + " " + settled.getString("unclearedDebt"));
        // Only one pay line is left: the card's 70 under payType "2". The cash line that the
        // coupon covered in full is dropped.
        JSONArray paid = settled.getJSONArray("billCheckDetails");
        assertEquals("the cash line the coupon paid whole is gone", "1: 70.00 2 会员卡", paid.size() + ": " + paid.getJSONObject(0).getString("price") + " "
                + paid.getJSONObject(0).getString("payType") + " " + paid.getJSONObject(0).getJSONObject("payTypeOption").getString("desc"));
        assertEquals(cardId, settled.getJSONObject("checkMemberCardInfo").getString("cardId"));
        // 500 − 70 = 430.00.
        assertEquals("430.00", ((JSONObject) app.ok("/member/queryCardDetailV4_0_0", obj("cardId", cardId))).getString("balance"));
        JSONObject spend = ((JSONObject) app.ok("/memberCardBill/list", obj("cardId", cardId, "start", 0, "max", 10))).getJSONArray("rows").getJSONObject(0);
        // The card's newest record is a spend of type "5" for 70.00.
        assertEquals("5 70.00", spend.getString("operationType") + " " + spend.getString("consumePrice"));
        assertEquals("used: offered no more", 0, ((JSONObject) app.ok("/bill/listCouponAndPayTypeV7_4_0", obj("clientId", clientId))).getJSONArray("coupons").size());
        assertEquals("0", ((JSONObject) app.ok("/client/queryDetailV6_5_0", obj("clientId", clientId))).getJSONObject("clientCouponInfos").getString("total"));

        // Reverse settlement must first be turned on in the bill settings.
        app.ok("/systemSetting/saveOrUpdateBillSetting", obj("billSettingModel", obj("openReverseSettlement", true)));
        app.ok("/bill/reverseSettlement", obj("billId", billId));
        assertEquals("reversed: the coupon used is not given back (如有使用券将不返还)", 0, ((JSONObject) app.ok("/bill/listCouponAndPayTypeV7_4_0", obj("clientId", clientId)))
                .getJSONArray("coupons").size());
        // After reversal the coupon deduction reads "0", with no decimals.
        assertEquals("0", ((JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", billId))).getString("couponDeductionAmount"));
    }

    @Test
    public void aLinePaidByACustomPayTypeCarriesThatTypeWhoseNameThePayDetailsPrint() throws Exception {
        app.ok("/customPayType/add", obj("name", "挂账月结"));
        // The custom pay type's id is read from the coupon and pay type list.
        String typeId = ((JSONObject) app.ok("/bill/listCouponAndPayTypeV7_4_0", obj())).getJSONArray("customPayTypes").getJSONObject(0).getString("customPayTypeId");
        String billId = ((JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪B9"), "billServices", lines("95", 1)))).getString("billId");
        // payType "53" together with customPayTypeId marks the 95 line as paid by the custom type.
        app.ok("/bill/checkV6_3_0", obj("billId", billId, "billCheckDetails", new JSONArray().fluentAdd(obj("price", "95.00", "payType", "53", "customPayTypeId", typeId))));
        JSONObject line = ((JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", billId))).getJSONArray("billCheckDetails").getJSONObject(0);
        assertEquals("挂账月结 95.00", line.getJSONObject("customPayType").getString("name") + " " + line.getString("price"));
        // a purchase paid off (还款) by it: the purchase's 付款方式 line carries it too
        String purchaseId = ((JSONObject) app.ok("/purchase/add", obj("purchaseBillGoods", new JSONArray().fluentAdd(obj("goodsId", "g1", "num", 4, "price", "80"))))).getString("purchaseBillId");
        // The same custom type pays both the goods line and the shipping line.
        app.ok("/purchase/pay", obj("purchaseBillId", purchaseId, "purchaseCheckDetails", new JSONArray().fluentAdd(obj("price", "320", "payType", "53", "customPayTypeId", typeId)),
                "shippingCheckDetail", obj("price", "8", "payType", "53", "customPayTypeId", typeId)));
        JSONObject paid = (JSONObject) app.ok("/purchase/queryDetail", obj("purchaseBillId", purchaseId));
        line = paid.getJSONArray("checkDetails").getJSONObject(0);
        // The purchase line's price echoes the "320" exactly as it was sent, without decimals.
        assertEquals("挂账月结 320", line.getJSONObject("customPayType").getString("name") + " " + line.getString("price"));
        assertEquals("its 运费's too", "53 挂账月结", paid.getJSONObject("shippingPayTypeOption").getString("value") + " " + paid.getJSONObject("shippingPayTypeOption").getString("desc"));
        app.ok("/purchase/revertPay", obj("purchaseBillId", purchaseId)); // 撤销付款: the 运费's pay type goes with the payment
        // After revertPay the shipping option still comes back, but its desc is null.
        assertEquals(null, ((JSONObject) app.ok("/purchase/queryDetail", obj("purchaseBillId", purchaseId))).getJSONObject("shippingPayTypeOption").getString("desc"));
    }

    @Test
    public void aBillPaidByAStoresOwnPayTypeIsListedUnderItWithItsStoredCar() throws Exception {
        app.ok("/customPayType/add", obj("name", "挂账月结"));
        String typeId = ((JSONObject) app.ok("/bill/listCouponAndPayTypeV7_4_0", obj())).getJSONArray("customPayTypes").getJSONObject(0).getString("customPayTypeId");
        // A stored car with its model. The bill below names it by plate only.
        app.ok("/car/addV9_1_0", obj("carNumber", "沪B10", "modelDetail", obj("description", "大众 朗逸")));
        String billId = ((JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪B10"), "billServices", lines("95", 1)))).getString("billId");
        app.ok("/bill/checkV6_3_0", obj("billId", billId, "billCheckDetails", new JSONArray().fluentAdd(obj("price", "95.00", "payType", "53", "customPayTypeId", typeId))));
        // The list filtered by the custom type holds the bill, with its stored car.
        JSONObject row = ((JSONObject) app.ok("/statisticBalance/listByOtherPayTypes", obj("customPayTypeId", typeId, "start", 0, "max", 10))).getJSONArray("rows").getJSONObject(0);
        JSONObject car = row.getJSONObject("bill").getJSONObject("carInfo");
        assertEquals("沪B10 大众 朗逸 95.00", car.getString("carNumber") + " " + car.getJSONObject("modelDetail").getString("description") + " " + row.getString("price"));
    }

    @Test
    public void printSwitchesAreOffInANewStoreAndKeepWhatWasSaved() throws Exception {
        JSONObject fresh = ((JSONObject) app.ok("/systemSetting/querySettingDetail", obj())).getJSONObject("receptionSettingModel");
        // A new store has every print flag off.
        assertFalse(fresh.getBooleanValue("isNeedPrint") || fresh.getBooleanValue("isNeedPrintBill")
                || fresh.getBooleanValue("isNeedMemberCardPrint") || fresh.getBooleanValue("isNeedPrintDeposit"));
        // Saves two flags. Only isNeedPrintBill is true.
        app.ok("/systemSetting/saveOrUpdateReceptionSetting", obj("receptionSettingModel", obj("isNeedPrint", false, "isNeedPrintBill", true)));
        // The saved isNeedPrintBill reads back as "true".
        assertEquals("true", ((JSONObject) app.ok("/systemSetting/querySettingDetail", obj())).getJSONObject("receptionSettingModel").getString("isNeedPrintBill"));
    }

    @Test
    public void aBillAnswersTheDepositsReceivedOnItButThoseVoided() throws Exception {
        String clientId = ((JSONObject) app.ok("/client/addV9_1_0", obj("clientName", "赵", "clientPhone", "13600000009"))).getString("clientId");
        // Two bills from openBill, both for the same plate.
        String billId = openBill().getString("billId");
        String other = openBill().getString("billId");
        // Deposits of 200, 50.5 and 300 on the first bill, and 80 on the other.
        for (String[] d : new String[][]{{billId, "200"}, {billId, "50.5"}, {billId, "300"}, {other, "80"}}) {
            app.ok("/deposit/add", obj("billId", d[0], "clientId", clientId, "price", d[1], "payType", "0"));
        }
        // The list runs newest first: 80, 300, 50.5, 200. Index 1 is the 300.
        String voided = ((JSONObject) app.ok("/deposit/list", obj())).getJSONArray("rows").getJSONObject(1).getString("depositBillId"); // the 300
        app.ok("/deposit/invalid", obj("depositBillId", voided));
        // 200 + 50.5 = 250.50. The voided 300 and the other bill's 80 are left out, and the bill
        // board gives the same figure.
        assertEquals("250.50", ((JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", billId))).getString("depositedPrice"));
        assertEquals("250.50", ((JSONObject) app.ok("/bill/mainBoard", obj("billId", billId))).getString("depositedPrice"));
    }

    @Test
    public void aBillsBoardAnswersItsCarsWaitingReminders() throws Exception {
        JSONObject bill = openBill();
        // Reminders are attached to the car that the bill created.
        String carId = bill.getJSONObject("car").getString("carId");
        app.ok("/reminding/createV5_4_0", obj("carId", carId, "detail", "补胎", "remindTime", "2026-01-02 00:00:00"));
        String closed = ((JSONObject) app.ok("/reminding/createV5_4_0", obj("carId", carId, "detail", "洗车", "remindTime", "2026-01-02 00:00:00"))).getString("remindingId");
        // Closing the second reminder leaves only the first one waiting.
        app.ok("/reminding/closeV5_4_0", obj("remindingId", closed, "reason", "已处理"));
        JSONArray waiting = ((JSONObject) app.ok("/bill/mainBoard", obj("billId", bill.getString("billId")))).getJSONArray("reminding");
        // The bill board lists that one reminder, and its title is the detail text.
        assertEquals("1 补胎", waiting.size() + " " + waiting.getJSONObject(0).getString("title"));
    }

    @Test
    public void aReversedSettlementGivesADepositBackWhatItPaid() throws Exception {
        String billId = openBill().getString("billId");
        String depositId = ((JSONObject) app.ok("/deposit/add", obj("billId", billId, "price", "100", "payType", "0"))).getString("depositBillId");
        // 60 of the 100 deposit plus 140 in cash pays 200 of the bill.
        app.ok("/bill/checkV6_3_0", obj("billId", billId, "deposit", JSONArray.parseArray("[{\"depositBillId\":\"" + depositId + "\",\"price\":\"60\"}]"),
                "billCheckDetails", JSONArray.parseArray("[{\"price\":\"140\",\"payType\":\"0\"}]")));
        JSONObject deposit = ((JSONObject) app.ok("/deposit/list", obj())).getJSONArray("rows").getJSONObject(0);
        // 100 − 60 = 40.00 left, with 60.00 deducted.
        assertEquals("40.00 60.00", deposit.getString("balance") + " " + deposit.getString("deductionAmount"));
        app.ok("/systemSetting/saveOrUpdateBillSetting", obj("billSettingModel", obj("openReverseSettlement", true)));
        app.ok("/bill/reverseSettlement", obj("billId", billId));
        deposit = ((JSONObject) app.ok("/deposit/list", obj())).getJSONArray("rows").getJSONObject(0);
        // Reversal restores the whole 100 and clears the deduction.
        assertEquals("100.00 0.00", deposit.getString("balance") + " " + deposit.getString("deductionAmount"));
    }

    @Test
    public void theIndicatorsSumTheCardsMoneyAndTheRefundListHoldsOnlyRecordsThatGaveMoneyBack() throws Exception {
        // 1000 charged plus a 100 gift puts 1100 on this card.
        String kept = ((JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "1000", "firstGift", "100",
                "cardHolder", obj("clientName", "赵", "clientPhone", "13600000009")))).getJSONObject("memberCardInfo").getString("cardId");
        String voided = ((JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "200",
                "cardHolder", obj("clientName", "孙", "clientPhone", "13600000010")))).getJSONObject("memberCardInfo").getString("cardId");
        // Takes 100 off the kept card without paying anything back.
        app.ok("/member/changeMemberCardBalance", obj("cardId", kept, "reduceAmount", "100"));
        // Voids the 200 card and pays 150 back.
        app.ok("/member/invalidV4_0_0", obj("cardId", voided, "isRefund", true, "returnAmount", "150", "payType", "0"));

        JSONObject cards = ((JSONObject) app.ok("/workBench/operationIndexV5_5_0", obj())).getJSONObject("countVipClients");
        // The card in force holds 1100 − 100 = 1000. Money taken in is 1100 + 200 = 1300,
        // including the voided card's charge.
        assertEquals("held by the card in force; taken in by both", "1000.00 1300.00",
                cards.getString("memberTotalAmount") + " " + cards.getString("memberIncreasedAmount"));
        // The kept card's newest record is the balance change of 100.
        JSONObject deducted = ((JSONObject) app.ok("/memberCardBill/list", obj("cardId", kept, "start", 0, "max", 10))).getJSONArray("rows").getJSONObject(0);
        assertEquals("CHANGE_BALANCE 100.00", deducted.getString("operationTypeDetail") + " " + deducted.getString("consumePrice"));
        // hasReturnAmount true keeps only the void, the one record that paid money back.
        JSONObject refunds = (JSONObject) app.ok("/memberCardBill/listMoneyAdjustmentExpense", obj("hasReturnAmount", true, "start", 0, "max", 10));
        assertEquals("1 150.00", refunds.getString("total") + " " + refunds.getJSONArray("rows").getJSONObject(0).getString("returnAmount"));
        // Without that filter the list counts 4.
        assertEquals("4", ((JSONObject) app.ok("/memberCardBill/listMoneyAdjustmentExpense", obj("start", 0, "max", 10))).getString("total"));
    }

    @Test
    public void aCardsItemChangeIsRecordedWithEachCountBeforeAndAfterAndWhatWasGivenBack() throws Exception {
        String serviceId = ((JSONObject) app.ok("/service/add", obj("name", "精洗", "price", "50"))).getString("serviceId");
        // A card with five of a stored service, named by serviceId only.
        String cardId = ((JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "100", "payType", "0",
                "countServiceList", new JSONArray().fluentAdd(obj("serviceId", serviceId, "num", 5))))).getJSONObject("memberCardInfo").getString("cardId");
        // The card item's id is needed to change its count.
        String itemId = ((JSONObject) app.ok("/member/queryCardDetailV4_0_0", obj("cardId", cardId))).getJSONArray("cardCountServiceList")
                .getJSONObject(0).getString("cardServiceItemId");
        // Sets the item to 3 and pays 60 back in cash.
        app.ok("/member/changeMemberCardItems", obj("cardId", cardId, "isRefund", true, "returnAmount", "60", "payType", "0",
                "cardCountServiceList", new JSONArray().fluentAdd(obj("cardServiceItemId", itemId, "name", "精洗", "num", 3.0))));
        // The card history's newest row is this change.
        JSONObject changed = ((JSONObject) app.ok("/member/queryListHistory", obj("cardId", cardId, "start", 0, "max", 10))).getJSONArray("rows").getJSONObject(0);
        JSONObject item = ((JSONObject) app.ok("/member/queryMemberCardBill", obj("memberCardBillId", changed.getString("memberCardBillId"))))
                .getJSONArray("changeList").getJSONObject(0);
        // Its change list shows 5 before and 3 after. The 3.0 sent reads back as "3", together
        // with the refund flag and the 60.00 paid back.
        assertEquals("精洗 5 3 true 60.00", item.getString("itemName") + " " + item.getString("preNum") + " " + item.getString("afterNum")
                + " " + changed.getBoolean("isRefund") + " " + changed.getString("returnAmount"));
        String today = java.time.LocalDate.now().toString();
        // The 60 paid back is today's expense.
        assertEquals("given back", "60.00", ((JSONObject) app.ok("/incomeAndExpense/mainBoard", obj("startTime", today + " 00:00:00",
                "endTime", today + " 23:59:59"))).getString("expenseTotal"));
    }

    @Test
    public void aCardOpenedInASortOrMovedToItTakesTheSortsDiscounts() throws Exception {
        // The sort holds a goods discount of 9 for a category and a service discount of 8.
        String sortId = ((JSONObject) app.ok("/member/addNewCardSortV3_4_0", obj("cardName", "银卡",
                "goodsDiscountCategoryList", new JSONArray().fluentAdd(obj("name", "轮胎", "discount", 9)),
                "specialDiscountOrMemberPriceServiceList", new JSONArray().fluentAdd(obj("name", "精洗", "discount", 8))))).getString("cardSortId");
        // One card is opened in the sort.
        String opened = ((JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "100", "cardSortId", sortId)))
                .getJSONObject("memberCardInfo").getString("cardId");
        // The other is opened without a sort and moved into it afterwards.
        String moved = ((JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "100"))).getJSONObject("memberCardInfo").getString("cardId");
        app.ok("/member/changeMemberCardSort", obj("cardId", moved, "cardSortId", sortId));
        // Both cards must report the sort's two discounts.
        for (String cardId : new String[]{opened, moved}) {
            JSONObject card = (JSONObject) app.ok("/member/queryMemberCardDiscountDetail", obj("cardId", cardId));
            assertEquals("轮胎 9 精洗 8", card.getJSONArray("cardGoodsDiscountCategoryList").getJSONObject(0).getString("name") + " "
                    + card.getJSONArray("cardGoodsDiscountCategoryList").getJSONObject(0).getString("discount") + " "
                    + card.getJSONArray("specialDiscountOrMemberPriceServiceList").getJSONObject(0).getString("name") + " "
                    + card.getJSONArray("specialDiscountOrMemberPriceServiceList").getJSONObject(0).getString("discount"));
        }
    }

    @Test
    public void cardCannotPayMoreThanItHolds() throws Exception {
        // A card holding 100.
        JSONObject opened = (JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "100"));
        String cardId = opened.getJSONObject("memberCardInfo").getString("cardId");
        JSONObject bill = openBill();
        // Asking 150 from a card that holds 100 is refused with this code. The balance and the
        // bill state stay as they were.
        JSONObject env = app.post("/bill/checkV6_3_0", obj("billId", bill.getString("billId"), "cardId", cardId, "memberCardPrice", "150"));
        assertEquals("MEMBER.ESM00003", env.getString("code"));
        assertEquals("100.00", ((JSONObject) app.ok("/member/queryCardDetailV4_0_0", obj("cardId", cardId))).getString("balance"));
        assertEquals("0", ((JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", bill.getString("billId"))))
                .getJSONObject("stateOption").getString("value"));
    }

    @Test
    public void aShareholderPaysFromWhatHisDividendAccountHoldsAndNoMore() throws Exception {
        String company = server.backend.companies.keySet().iterator().next();
        // A client created with partnerTypeOption value "0", and a second client without it.
        String holder = ((JSONObject) app.ok("/client/addV9_1_0", obj("clientName", "钱股东", "clientPhone", "13600000011",
                "partnerTypeOption", obj("value", "0")))).getString("clientId");
        String plain = ((JSONObject) app.ok("/client/addV9_1_0", obj("clientName", "孙", "clientPhone", "13600000012"))).getString("clientId");
        // recordType "0" feeds the dividend balance (100 − 30 = 70) and recordType "1" feeds share
        // capital (500).
        for (String[] r : new String[][]{{"0", "3", "100"}, {"0", "2", "30"}, {"1", "3", "500"}}) { // dividend in 100, out 30; share capital in 500
            server.backend.fromOutside(company, "partnerAccountRecord", "partnerAccountRecordId", obj("recordType", r[0], "operationType", r[1], "price", r[2], "partnerId", holder));
        }
        JSONObject bonus = ((JSONObject) app.ok("/bill/listCouponAndPayTypeV7_4_0", obj("clientId", holder))).getJSONObject("bonus");
        assertEquals("70.00 500.00", bonus.getString("bonusBalance") + " " + bonus.getString("shareCapitalBalance"));
        // The client with no partner records gets no bonus field at all.
        assertEquals(null, ((JSONObject) app.ok("/bill/listCouponAndPayTypeV7_4_0", obj("clientId", plain))).get("bonus"));

        String billId = ((JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪B7"), "client", obj("clientId", holder),
                "billServices", lines("120", 1)))).getString("billId");
        JSONArray cash = JSONArray.parseArray("[{\"price\":\"40\",\"payType\":\"0\"}]");
        // Asking 80 from a dividend balance of 70 is refused, and the bill stays in state "0".
        assertEquals("PARTNER.ESM00001", app.post("/bill/checkV6_3_0", obj("billId", billId, "bonusBalancePrice", "80", "billCheckDetails", cash)).getString("code"));
        assertEquals("0", ((JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", billId))).getString("state"));
        // 50 dividend + 30 share capital + 40 cash = 120.
        app.ok("/bill/checkV6_3_0", obj("billId", billId, "bonusBalancePrice", "50", "shareCapitalPrice", "30", "billCheckDetails", cash));
        JSONObject settled = (JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", billId));
        assertEquals("120.00 50.00 30.00", settled.getString("paid") + " " + settled.getString("bonusAmount") + " " + settled.getString("shareCapitalAmount"));
        bonus = ((JSONObject) app.ok("/bill/listCouponAndPayTypeV7_4_0", obj("clientId", holder))).getJSONObject("bonus");
        // 70 − 50 = 20.00 and 500 − 30 = 470.00.
        assertEquals("20.00 470.00", bonus.getString("bonusBalance") + " " + bonus.getString("shareCapitalBalance"));
        assertEquals("the shareholder list the same", "470.00", ((JSONObject) app.ok("/shareholder/listShareholder", obj("start", 0, "max", 10)))
                .getJSONArray("rows").getJSONObject(0).getString("shareCapitalBalance"));
    }

    @Test
    public void settledBillIsClosedToEditsUntilReversedWhereTheBillSettingsAllowIt() throws Exception {
        JSONObject bill = openBill();
        // 200 cash against the 236 bill.
        app.ok("/bill/checkV6_3_0", obj("billId", bill.getString("billId"),
                "billCheckDetails", JSONArray.parseArray("[{\"price\":\"200\",\"payType\":\"0\"}]")));
        // 236 − 200 = 36.00 still owed.
        assertEquals("36.00", ((JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", bill.getString("billId")))).getString("unclearedDebt"));
        // A settled bill refuses edits with this code.
        assertEquals("RECEPTION.ESM00012", app.post("/bill/saveOrUpdateV7_1_0", obj("billId", bill.getString("billId"))).getString("code"));
        assertEquals("反结算 off until the bill settings turn it on", "RECEPTION.ESM00014",
                app.post("/bill/reverseSettlement", obj("billId", bill.getString("billId"))).getString("code"));
        // Once reverse settlement is turned on, the reversal goes through and the bill accepts an
        // edit again.
        app.ok("/systemSetting/saveOrUpdateBillSetting", obj("billSettingModel", obj("openReverseSettlement", true)));
        app.ok("/bill/reverseSettlement", obj("billId", bill.getString("billId")));
        app.ok("/bill/saveOrUpdateV7_1_0", obj("billId", bill.getString("billId"), "remark", "改"));
    }
}
