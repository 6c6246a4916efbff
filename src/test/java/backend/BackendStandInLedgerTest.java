package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static backend.StandInClient.obj;
import static org.junit.Assert.assertEquals;

/** The stand-in's money rules: bill totals and states, member-card balances, the boards. */
public class BackendStandInLedgerTest {
    private BackendServer server;
    private StandInClient app;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0);
        app = new StandInClient(server);
        app.signIn("13500000001", "结算店");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static JSONArray lines(Object... priceNum) {
        JSONArray a = new JSONArray();
        for (int i = 0; i < priceNum.length; i += 2) {
            a.add(obj("price", priceNum[i], "num", priceNum[i + 1]));
        }
        return a;
    }

    private JSONObject openBill() throws Exception {
        JSONArray goods = lines("35.5", 2);
        goods.add(obj("price", "99", "num", 1, "cardId", "paid-by-card"));
        return (JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪B1"),
                "billGoods", goods, "billServices", lines("120", 1, "30", "1.5")));
    }

    @Test
    public void billTotalIsTheSumOfItsLines() throws Exception {
        JSONObject bill = openBill();
        assertEquals("71.00", bill.getString("billGoodsTotal"));
        assertEquals("165.00", bill.getString("billServiceTotal"));
        assertEquals("236.00", bill.getString("total"));
        assertEquals("0", bill.getJSONObject("stateOption").getString("value"));
        JSONObject edited = (JSONObject) app.ok("/bill/saveOrUpdateV7_1_0",
                obj("billId", bill.getString("billId"), "billServices", lines("200", 1)));
        assertEquals("271.00", edited.getString("total"));
    }

    @Test
    public void memberCardBalanceAfterRechargeAndSpend() throws Exception {
        JSONObject opened = (JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "500", "firstGift", "50",
                "paid", "500", "cardHolder", obj("clientName", "赵", "clientPhone", "13600000009")));
        String cardId = opened.getJSONObject("memberCardInfo").getString("cardId");
        app.ok("/member/rechargeV5_6_0", obj("cardId", cardId, "firstCharge", "100", "paid", "100"));
        JSONObject bill = openBill();
        app.ok("/bill/submitCheckV7_1_0", obj("billId", bill.getString("billId")));
        app.ok("/bill/checkV6_3_0", obj("billId", bill.getString("billId"), "cardId", cardId, "memberCardPrice", "200",
                "billCheckDetails", JSONArray.parseArray("[{\"price\":\"36\",\"payType\":\"0\"}]")));

        JSONObject card = (JSONObject) app.ok("/member/queryCardDetailV4_0_0", obj("cardId", cardId));
        assertEquals("450.00", card.getString("balance"));
        JSONObject settled = (JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", bill.getString("billId")));
        assertEquals("1", settled.getJSONObject("stateOption").getString("value"));
        assertEquals("236.00", settled.getString("paid"));
        JSONObject records = (JSONObject) app.ok("/memberCardBill/list", obj("cardId", cardId, "start", 0, "max", 10));
        assertEquals("3", records.getString("total"));

        JSONObject board = (JSONObject) app.ok("/statistic/mainBoard", obj());
        assertEquals("money taken in: card sale 500 + recharge 100 + cash 36", "636.00", board.getString("incomeTotal"));
        assertEquals("236.00", board.getString("outputValueTotal"));
    }

    @Test
    public void cardCannotPayMoreThanItHolds() throws Exception {
        JSONObject opened = (JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "100"));
        String cardId = opened.getJSONObject("memberCardInfo").getString("cardId");
        JSONObject bill = openBill();
        JSONObject env = app.post("/bill/checkV6_3_0", obj("billId", bill.getString("billId"), "cardId", cardId, "memberCardPrice", "150"));
        assertEquals("MEMBER.ESM00003", env.getString("code"));
        assertEquals("100.00", ((JSONObject) app.ok("/member/queryCardDetailV4_0_0", obj("cardId", cardId))).getString("balance"));
        assertEquals("0", ((JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", bill.getString("billId"))))
                .getJSONObject("stateOption").getString("value"));
    }

    @Test
    public void settledBillIsClosedToEditsUntilReversed() throws Exception {
        JSONObject bill = openBill();
        app.ok("/bill/checkV6_3_0", obj("billId", bill.getString("billId"),
                "billCheckDetails", JSONArray.parseArray("[{\"price\":\"200\",\"payType\":\"0\"}]")));
        assertEquals("36.00", ((JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", bill.getString("billId")))).getString("unclearedDebt"));
        assertEquals("RECEPTION.ESM00012", app.post("/bill/saveOrUpdateV7_1_0", obj("billId", bill.getString("billId"))).getString("code"));
        app.ok("/bill/reverseSettlement", obj("billId", bill.getString("billId")));
        app.ok("/bill/saveOrUpdateV7_1_0", obj("billId", bill.getString("billId"), "remark", "改"));
    }
}
