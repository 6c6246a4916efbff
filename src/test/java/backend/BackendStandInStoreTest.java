/*
 * Drives the backend server over HTTP through StandInClient the way the app does, one test per
 * rule of its generic store. Before each test a server is started and a fresh phone is signed into
 * a new store, so every call carries that store's session; after it the server is stopped. The
 * tests save clients, cars, suppliers, inventory rows, bills and member cards, then read them back
 * through detail, list and query calls to check search, filters, paging, ordering, date bounds,
 * derived survey dates and the separation of stores.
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

/** The stand-in's generic store: what is saved comes back, filtered, searched and paged. */
public class BackendStandInStoreTest {
    private BackendServer server;
    private StandInClient app;

    @Before
    public void start() throws Exception {
        // The client builds every URL from server.url(), so no test names the port itself.
        server = BackendServer.start(0);
        app = new StandInClient(server);
        // Signing in must come before any other call: it leaves a session in the client that every
        // later request sends, and that session decides which store the data lands in.
        app.signIn("13700000001", "门店一");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void savedClientComesBackInListAndDetail() throws Exception {
        // ok unwraps resultObject; an add answers with the saved record, including the generated
        // clientId used by every later call.
        JSONObject saved = (JSONObject) app.ok("/client/addV9_1_0", obj("clientName", "李四", "clientPhone", "13600000001", "type", "0"));
        String id = saved.getString("clientId");
        assertNotNull(id);
        JSONObject detail = (JSONObject) app.ok("/client/queryDetailV6_5_0", obj("clientId", id));
        assertEquals("李四", detail.getString("clientName"));
        assertNotNull("option fields are built for the screens", detail.getJSONObject("typeOption"));
        // Totals come back as strings, so they are compared as "1" rather than 1.
        JSONObject page = (JSONObject) app.ok("/client/query", obj("key", "李", "start", 0, "max", 10));
        assertEquals("1", page.getString("total"));
        assertEquals(id, page.getJSONArray("rows").getJSONObject(0).getString("clientId"));

        app.ok("/client/editV9_1_0", obj("clientId", id, "clientName", "李四二"));
        assertEquals("李四二", ((JSONObject) app.ok("/client/queryDetailV6_5_0", obj("clientId", id))).getString("clientName"));
        app.ok("/client/deleteV6_5_0", obj("clientId", id));
        // post is used instead of ok because the detail of a deleted client is meant to fail, and
        // ok would throw AssertionError on it.
        assertFalse(app.post("/client/queryDetailV6_5_0", obj("clientId", id)).getBooleanValue("success"));
    }

    @Test
    public void clientSearchFindsAClientByPartOfHisCarsPlate() throws Exception {
        String clientId = ((JSONObject) app.ok("/client/addV9_1_0", obj("clientName", "周九", "clientPhone", "13300000001"))).getString("clientId");
        app.ok("/client/addV9_1_0", obj("clientName", "吴十", "clientPhone", "13300000002"));
        app.ok("/car/addV9_1_0", obj("carNumber", "沪B54321", "clientId", clientId));
        // The lower-case key still finds the plate, so the plate match is a substring match that
        // ignores case; only 周九 owns the car, giving a total of 1.
        JSONObject found = (JSONObject) app.ok("/client/listV4_0_0", obj("key", "b543", "start", 0, "max", 10));
        assertEquals("1", found.getString("total"));
        assertEquals(clientId, found.getJSONArray("rows").getJSONObject(0).getString("clientId"));
        // The same key on /client/query finds nothing, showing that query looks only at client
        // fields and not at the cars.
        assertEquals("the search of clients alone", "0",
                ((JSONObject) app.ok("/client/query", obj("key", "B543", "start", 0, "max", 10))).getString("total"));
    }

    @Test
    public void theNextAnnualSurveyIsTheFirstDueAfterTodayByTheCycleOfTheCarsType() throws Exception {
        // Each expected date is the register date moved on by the third number. For example {2,
        // 61, 66}: an operating passenger car registered 61 months ago is past its fifth year, so
        // it is half-yearly and the next survey falls at 66 months, five months from now.
        int[][] asked = { // {年检 type, months since registered, months from the register date to the answer}
                {0, 13, 24}, {0, 72, 84}, {0, 170, 180}, {0, 181, 186}, // small passenger: 2-yearly to 6 (today's due is past), yearly to 15, then half-yearly
                {1, 110, 120}, {1, 121, 126}, // trucks, mid/large passenger: yearly to 10, then half-yearly
                {2, 50, 60}, {2, 61, 66}, // operating passenger: yearly to 5, then half-yearly
                {3, 25, 48}, {3, 49, 60}, // motorcycles: 2-yearly to 4, then yearly
                {4, 200, 204}}; // tractors and others: yearly
        for (int[] a : asked) {
            // The row itself is the failure message. The expected and the sent dates share the
            // same register date, so only the cycle arithmetic is being compared.
            assertEquals(java.util.Arrays.toString(a), registered(a[1], a[2]), ((JSONObject) app.ok("/car/queryNextAnnualSurveyDate",
                    obj("registerDate", registered(a[1], 0), "annualSurveyCarType", String.valueOf(a[0])))).getString("nextAnnualSurveyDate"));
        }
        // An add derives the survey date and stores it on the car, as the detail call on the next
        // line shows.
        String carId = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "京N12345", "registerDate", registered(61, 0), "annualSurveyCarType", "2"))).getString("carId");
        assertEquals(registered(61, 66), ((JSONObject) app.ok("/car/queryDetailV4_0_0", obj("carId", carId))).getString("nextAnnualSurveyDate"));
        // Changing the type to 0 recomputes the date: a small passenger car at 61 months is
        // yearly, so its dues fall at 60 and 72 months, and 72 is the first after today.
        app.ok("/car/editV9_1_0", obj("carId", carId, "registerDate", registered(61, 0), "annualSurveyCarType", "0"));
        assertEquals(registered(61, 72), ((JSONObject) app.ok("/car/queryDetailV4_0_0", obj("carId", carId))).getString("nextAnnualSurveyDate"));
    }

    /** The date registered so many months ago, then so many months on, as the car forms write it. */
    private static String registered(int monthsAgo, int monthsOn) {
        java.util.Calendar day = java.util.Calendar.getInstance();
        // Going back first and then forward from the result keeps the expected date tied to the
        // register date the server gets, including a day that Calendar clamps when a month is
        // shorter, such as the 31st falling back to the 30th.
        day.add(java.util.Calendar.MONTH, -monthsAgo);
        day.add(java.util.Calendar.MONTH, monthsOn);
        return new java.text.SimpleDateFormat("yyyy/MM/dd").format(day.getTime());
    }

    @Test
    public void pagingAndFiltersHold() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Even indices are active, so 0, 2 and 4 give three active suppliers out of five.
            app.ok("/supplier/add", obj("supplierName", "供应商" + i, "isActive", i % 2 == 0 ? "1" : "0"));
        }
        JSONObject first = (JSONObject) app.ok("/supplier/listPage", obj("start", 0, "max", 2));
        // start is a row offset: with five rows, start 4 leaves only the fifth. Rows are newest
        // first, so that row is the oldest, 供应商0.
        JSONObject last = (JSONObject) app.ok("/supplier/listPage", obj("start", 4, "max", 2));
        assertEquals("5", first.getString("total"));
        assertEquals(2, first.getJSONArray("rows").size());
        assertEquals("newest first", "供应商4", first.getJSONArray("rows").getJSONObject(0).getString("supplierName"));
        assertEquals("供应商0", last.getJSONArray("rows").getJSONObject(0).getString("supplierName"));
        JSONObject active = (JSONObject) app.ok("/supplier/listPage", obj("isActive", "1", "start", 0, "max", 10));
        assertEquals("3", active.getString("total"));
    }

    @Test
    public void aPlainStartAndEndTimeBoundTheDayARowWasMade() throws Exception {
        // One row is saved now, so the day it was made is today.
        app.ok("/otherInventory/saveOrUpdate", obj("remark", "领用"));
        java.util.Calendar day = java.util.Calendar.getInstance();
        java.text.SimpleDateFormat dash = new java.text.SimpleDateFormat("yyyy-MM-dd");
        String today = dash.format(day.getTime());
        day.add(java.util.Calendar.DATE, 1);
        String tomorrow = dash.format(day.getTime());
        // Going back two days from tomorrow gives yesterday.
        day.add(java.util.Calendar.DATE, -2);
        String yesterday = dash.format(day.getTime());
        // Each row is {start day, end day, expected total}; an empty side is sent as null, meaning
        // no bound on that side. Only the range that covers today finds the row.
        String[][] asked = {{today, today, "1"}, {tomorrow, "", "0"}, {"", yesterday, "0"}};
        for (String[] a : asked) {
            // The plain dates are widened to whole days, from 00:00:00 to 23:59:59, so a row made
            // at any time today falls inside.
            assertEquals(a[0] + ".." + a[1], a[2], ((JSONObject) app.ok("/otherInventory/list", obj("startTime", a[0].isEmpty() ? null : a[0] + " 00:00:00",
                    "endTime", a[1].isEmpty() ? null : a[1] + " 23:59:59", "start", 0, "max", 10))).getString("total"));
        }
    }

    @Test
    public void storesKeepTheirOwnData() throws Exception {
        app.ok("/client/addV9_1_0", obj("clientName", "甲", "clientPhone", "13600000002"));
        // A second client on the same server with its own phone and company gets its own session,
        // and it sees none of the first store's clients.
        StandInClient other = new StandInClient(server);
        other.signIn("13700000002", "门店二");
        assertEquals("0", ((JSONObject) other.ok("/client/query", obj("start", 0, "max", 10))).getString("total"));
    }

    @Test
    public void clientsAnswerWhatTheirCarsSettledBillsCameToSortByItAndNarrowToCardHolders() throws Exception {
        // Each row is {client name, phone, plate, amount of one settled bill}.
        for (String[] c : new String[][]{{"甲", "13600000004", "京A20001", "300"}, {"乙", "13600000005", "京A20002", "80"}, {"丙", "13600000006", "京A20003", "120"}}) {
            // Adding a car with a nested client creates that client too; the car's answer carries
            // the new clientId.
            JSONObject car = (JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", c[2], "client", obj("clientName", c[0], "clientPhone", c[1])));
            // Paying the full price through saveAndCheck settles the bill, so each client's
            // consumption equals its amount.
            app.ok("/bill/saveAndCheck", obj("car", obj("carId", car.getString("carId")), "billServices", new JSONArray().fluentAdd(obj("name", "洗车", "price", c[3], "num", 1)), "paid", c[3]));
            if ("甲".equals(c[0])) {
                // Only 甲 gets a member card, so isVip true returns just 甲 and false returns the
                // other two.
                app.ok("/member/addMemberCardV5_6_0", obj("cardHolder", obj("clientId", car.getString("clientId")), "firstCharge", "100", "payType", "1"));
            }
        }
        JSONArray members = ((JSONObject) app.ok("/client/query", obj("isVip", true, "start", 0, "max", 10))).getJSONArray("rows");
        assertEquals("1 甲", members.size() + " " + members.getJSONObject(0).getString("clientName"));
        assertEquals("2", ((JSONObject) app.ok("/client/query", obj("isVip", false, "start", 0, "max", 10))).getString("total"));
        // This unsettled 500 bill for 乙 leaves its total at 80, which shows that only settled
        // bills are counted.
        app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "京A20002"), "billServices", new JSONArray().fluentAdd(obj("name", "洗车", "price", "500", "num", 1)))); // not settled
        // Order "1" sorts by consumption from high to low and "0" from low to high; the amounts
        // come back with two decimals.
        for (String[] order : new String[][]{{"1", "300.00 120.00 80.00"}, {"0", "80.00 120.00 300.00"}}) {
            JSONArray rows = ((JSONObject) app.ok("/client/query", obj("orderByConsumePrice", order[0], "start", 0, "max", 10))).getJSONArray("rows");
            assertEquals(order[1], rows.getJSONObject(0).getString("cumulativeConsumption") + " " + rows.getJSONObject(1).getString("cumulativeConsumption")
                    + " " + rows.getJSONObject(2).getString("cumulativeConsumption"));
        }
    }

    @Test
    public void duplicatePlateAndBindingFollowTheRules() throws Exception {
        JSONObject client = (JSONObject) app.ok("/client/addV9_1_0", obj("clientName", "张三", "clientPhone", "13600000003"));
        // A car is added without a client, so it can be bound afterwards.
        JSONObject car = (JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "京A12345"));
        // The same plate in lower case is refused with an error code, so duplicate plates are
        // compared without regard to case.
        assertEquals("CAR_INFO.ESM00009", app.post("/car/addV9_1_0", obj("carNumber", "京a12345")).getString("code"));
        app.ok("/client/bindCar", obj("clientId", client.getString("clientId"), "carId", car.getString("carId")));
        JSONObject cars = (JSONObject) app.ok("/car/listV4_0_0", obj("clientId", client.getString("clientId"), "start", 0, "max", 10));
        // A bound car is listed under its client and carries the client's name.
        assertEquals("张三", cars.getJSONArray("rows").getJSONObject(0).getString("clientName"));
        app.ok("/client/unbindCar", obj("clientId", client.getString("clientId"), "carId", car.getString("carId")));
        // After unbinding, listing by that clientId returns no rows.
        JSONArray rows = ((JSONObject) app.ok("/car/listV4_0_0", obj("clientId", client.getString("clientId"), "start", 0, "max", 10))).getJSONArray("rows");
        assertEquals(0, rows.size());
    }
}
