package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static backend.StandInClient.obj;
import static org.junit.Assert.assertEquals;

/** The stand-in's bookings and reminders: their states and the day boards counted from them; car checks; a car's maintenance plan. */
public class BackendStandInBoardsTest {
    /**
     * Today's date in the default time zone, used to place bookings and reminders on the current
     * day's boards.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private BackendServer server;
    private StandInClient app;

    @Before
    public void start() throws Exception {
        // Each test has its own server, so counts and list positions below start from nothing but
        // what the test itself adds.
        server = BackendServer.start(0);
        app = new StandInClient(server);
        // A new store signed in with this phone and name; every request after this acts as that
        // store.
        app.signIn("13300000001", "预约店");
    }

    @After
    public void stop() {
        server.stop();
    }

    private String bookingId(int row) throws Exception {
        // Reads the row-th id from the first page of ten; the tests rely on the newest booking
        // coming first, so row 0 is the one added last.
        return ((JSONObject) app.ok("/booking/list", obj("start", 0, "max", 10))).getJSONArray("rows").getJSONObject(row).getString("bookingBillId");
    }

    @Test
    public void bookingArrivesWithItsBillAndCancelledOnesLeaveTheBoard() throws Exception {
        // Two bookings for today, at 09:00 and 10:00.
        app.ok("/booking/add", obj("carNumber", "浙A1", "bookingTime", today + " 09:00:00"));
        app.ok("/booking/add", obj("carNumber", "浙A2", "bookingTime", today + " 10:00:00"));
        // Added second, listed first.
        String second = bookingId(0);
        String first = bookingId(1);
        app.ok("/booking/cancel", obj("bookingBillId", second, "cancelReason", "改期"));
        // A second cancel of the same booking is refused with BOOKING.ESM00001; post is used
        // because this answer is an error.
        assertEquals("BOOKING.ESM00001", app.post("/booking/cancel", obj("bookingBillId", second)).getString("code"));
        // Opening a bill that carries the booking's id marks the booking arrived, which is what
        // finishedNum counts.
        app.ok("/bill/saveOrUpdateV7_1_0", obj("bookingBillId", first, "car", obj("carNumber", "浙A1")));

        JSONObject counts = (JSONObject) app.ok("/booking/listTotalNum", obj("startTime", today, "endTime", today));
        // Neither booking is still merely confirmed: one arrived, one was cancelled.
        assertEquals("0", counts.getString("confirmedNum"));
        assertEquals("1", counts.getString("finishedNum"));
        assertEquals("1", counts.getString("canceledNum"));
        // The finished column of the day board holds the arrived car.
        JSONArray arrived = ((JSONObject) app.ok("/booking/mainBoard", obj("startTime", today, "endTime", today))).getJSONArray("finished");
        assertEquals("浙A1", arrived.getJSONObject(0).getString("carNumber"));
    }

    @Test
    public void aCarAnswersWhatItsSettledBillsCameToAndStillOwe() throws Exception {
        // The car's id is taken from the add answer and used for both bills.
        String carId = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "沪A10004"))).getString("carId");
        JSONArray line = new JSONArray().fluentAdd(obj("name", "洗车", "price", "80", "num", 1));
        app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carId", carId), "billServices", line)); // in progress: not yet consumed
        // Settled with 50 paid on an 80 total, so 30 stays owed; the in-progress bill's 80 adds
        // nothing to consumedTotal.
        app.ok("/bill/saveAndCheck", obj("car", obj("carId", carId), "billServices", line, "paid", "50"));
        JSONObject car = ((JSONObject) app.ok("/car/queryV7_0_0", obj("carId", carId))).getJSONObject("car");
        assertEquals("80.00 30.00", car.getString("consumedTotal") + " " + car.getString("unclearedDebt"));
    }

    @Test
    public void aCarAnswersItsOpenRemindersOnlyAndCountsThem() throws Exception {
        String carId = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "沪A10005"))).getString("carId");
        String other = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "沪A10006"))).getString("carId");
        // Three reminders for today: two on this car, one of which is closed next, and one on the
        // other car.
        app.ok("/reminding/createV5_4_0", obj("carId", carId, "detail", "换胎", "remindTime", today + " 00:00:00"));
        String closed = ((JSONObject) app.ok("/reminding/createV5_4_0", obj("carId", carId, "detail", "洗车", "remindTime", today + " 00:00:00"))).getString("remindingId");
        app.ok("/reminding/closeV5_4_0", obj("remindingId", closed, "reason", "已处理"));
        app.ok("/reminding/createV5_4_0", obj("carId", other, "detail", "年检", "remindTime", today + " 00:00:00"));
        JSONArray open = ((JSONObject) app.ok("/car/queryV7_0_0", obj("carId", carId))).getJSONArray("reminding");
        // Of the three reminders only one is both open and on this car, so the car's list holds
        // just 换胎.
        assertEquals("1 换胎", open.size() + " " + open.getJSONObject(0).getString("title"));
        // The detail's untreated count agrees with the open list.
        assertEquals(1, ((JSONObject) app.ok("/car/queryDetailV4_0_0", obj("carId", carId))).getIntValue("untreatedRemindingNum"));
    }

    @Test
    public void aCameraSetAtAWorkStationIsListedWithThatStationsTypeAndName() throws Exception {
        // Station type 1 is what the camera listing later shows as 维修工位.
        app.ok("/workStation/saveOrUpdate", obj("name", "2号维修位", "type", "1", "active", true));
        String station = ((JSONArray) app.ok("/workStation/listWorkStationsForApp", obj("active", true))).getJSONObject(0).getJSONArray("workStations").getJSONObject(0).getString("workStationId");
        // Cameras are made outside the app: fromOutside takes the company key, the record kind,
        // the id field name and the fields, and returns the record with its id. The first company
        // key is taken to be the signed-in store's.
        String camera = server.backend.fromOutside(server.backend.companies.keySet().iterator().next(), "camera", "companyCameraId", obj("serialNo", "SN8")).getString("companyCameraId");
        // Setting the camera at the station ties it to that station's type and name.
        app.ok("/camera/setCompanyCamera", obj("companyCameraId", camera, "site", "1", "direction", "0", "workStationId", station));
        JSONObject listed = ((JSONArray) app.ok("/camera/listCompanyCameras", obj())).getJSONObject(0).getJSONArray("companyCameras").getJSONObject(0);
        assertEquals("维修工位/2号维修位", listed.getJSONObject("typeOption").getString("desc") + "/" + listed.getString("name"));
    }

    @Test
    public void cameraSightingsAreSearchedByTheirCarsOwnersNameOrPhoneToo() throws Exception {
        // The car is added with a client, whose name and phone the search must also reach.
        String carId = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "沪E5", "client", obj("clientName", "赵六", "clientPhone", "13900000006")))).getString("carId");
        String company = server.backend.companies.keySet().iterator().next();
        // One sighting is linked to the car by carId and one has a plate only; each key below must
        // find just the linked one, with the client's name on the row.
        server.backend.fromOutside(company, "identification", "identificationCarId", obj("carNumber", "沪E5", "carId", carId));
        server.backend.fromOutside(company, "identification", "identificationCarId", obj("carNumber", "沪F6"));
        for (String key : new String[]{"赵六", "13900000006", "沪E5"}) {
            JSONArray found = ((JSONObject) app.ok("/camera/listIdentificationRecord", obj("key", key, "start", 0, "max", 10))).getJSONArray("rows");
            assertEquals(key, "1 沪E5 赵六", found.size() + " " + found.getJSONObject(0).getString("carNumber") + " " + found.getJSONObject(0).getString("clientName"));
        }
    }

    @Test
    public void theBookingCountsOfAServicePickedCountItsBookingsOnly() throws Exception {
        // Each booking asks for one service type, "1" and "0".
        app.ok("/booking/add", obj("carNumber", "浙A1", "bookingTime", today + " 09:00:00", "bookingServices", new JSONArray().fluentAdd("1")));
        app.ok("/booking/add", obj("carNumber", "浙A2", "bookingTime", today + " 10:00:00", "bookingServices", new JSONArray().fluentAdd("0")));

        // Filtering on service type 0 counts only the booking asking for 0; without the filter
        // both count.
        assertEquals("1", ((JSONObject) app.ok("/booking/listTotalNum", obj("startTime", today, "endTime", today, "bookingServiceType", "0"))).getString("confirmedNum"));
        assertEquals("2", ((JSONObject) app.ok("/booking/listTotalNum", obj("startTime", today, "endTime", today))).getString("confirmedNum"));
    }

    @Test
    public void aServiceSwitchedOffForADayLeavesItsSlotsThatDayUnbookable() throws Exception {
        // Opening hours 09:00 to 10:00 offering service type 1.
        app.ok("/booking/saveOrUpdateSetting", obj("startTime", "09:00", "endTime", "10:00", "bookingSettingServices", new JSONArray().fluentAdd(obj("bookingServiceType", "1"))));
        // Type 1 is switched off for that one day; the 2099 date keeps every slot in the future.
        app.ok("/booking/saveOrUpdateSwitchSetting", obj("switchSettingDate", "2099-01-02 00:00:00", "bookingServiceType", "1", "isOpen", false));

        JSONArray repair = (JSONArray) app.ok("/booking/queryBookingTime", obj("date", "2099-01-02 00:00:00", "bookingServices", new JSONArray().fluentAdd("1")));
        JSONArray upkeep = (JSONArray) app.ok("/booking/queryBookingTime", obj("date", "2099-01-02 00:00:00", "bookingServices", new JSONArray().fluentAdd("0")));
        JSONArray nextDay = (JSONArray) app.ok("/booking/queryBookingTime", obj("date", "2099-01-03 00:00:00", "bookingServices", new JSONArray().fluentAdd("1")));
        // Expected: the switched-off service cannot be booked that day, the other service can, and
        // the same service can the day after.
        assertEquals("false true true", repair.getJSONObject(0).getBooleanValue("canBooking") + " " + upkeep.getJSONObject(0).getBooleanValue("canBooking")
                + " " + nextDay.getJSONObject(0).getBooleanValue("canBooking"));
    }

    @Test
    public void theCarListMarksACarsOpenBookingAndOnlyATodaysOneWhenAskedForTodays() throws Exception {
        String[] times = {"2099-01-02 09:00:00", today + " 23:59:00", today + " 23:59:00"}; // 浙C1 later, 浙C2 today, 浙C3 today but cancelled
        for (int i = 0; i < times.length; i++) {
            // Each car gets one booking at the matching entry of times.
            String carId = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "浙C" + (i + 1)))).getString("carId");
            app.ok("/booking/add", obj("carId", carId, "bookingTime", times[i]));
        }
        // Bookings list newest first, so row 0 is 浙C3's, which is cancelled.
        app.ok("/booking/cancel", obj("bookingBillId", bookingId(0), "cancelReason", "改期"));

        String marked = "";
        // Two passes, all open bookings and then today's only; each appends the plates of rows
        // carrying a bookingBillId, then a bar.
        for (boolean todays : new boolean[] {false, true}) {
            for (Object car : ((JSONObject) app.ok("/car/listV4_0_0", obj("isTodayBookingOnly", todays, "start", 0, "max", 10))).getJSONArray("rows")) {
                marked += ((JSONObject) car).getString("bookingBillId") == null ? "" : ((JSONObject) car).getString("carNumber") + " ";
            }
            marked += "| ";
        }
        // 浙C3 is marked in neither pass and 浙C1's later booking only in the first; the text also
        // fixes the list order, 浙C2 before 浙C1.
        assertEquals("浙C2 浙C1 | 浙C2 | ", marked);
    }

    @Test
    public void theCarListAskedForAVehicleTypeAnswersOnlyTheCarsOfThatType() throws Exception {
        app.ok("/car/addV9_1_0", obj("carNumber", "浙D1", "vehicleType", "大型汽车"));
        app.ok("/car/addV9_1_0", obj("carNumber", "浙D2", "vehicleType", "小型汽车"));
        app.ok("/car/addV9_1_0", obj("carNumber", "浙D3"));
        // The car saved without a type does not match the type asked for.
        JSONArray rows = ((JSONObject) app.ok("/car/listV4_0_0", obj("vehicleType", "大型汽车", "start", 0, "max", 10))).getJSONArray("rows");
        assertEquals(1, rows.size());
        assertEquals("浙D1", rows.getJSONObject(0).getString("carNumber"));
    }

    @Test
    public void aSavedCarCheckIsAnsweredByCategoryWithTheCarsMileageBeforeAndItsEditKeepsItsItems() throws Exception {
        // A bill for a new plate answers with the carId it made, so the car needs no separate add.
        JSONObject bill = (JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "浙B1")));
        String carId = bill.getString("carId");
        // A first check, with no bill, at mileage 8000.
        app.ok("/car/addDetectionV4_1_0", obj("carId", carId, "mileage", "8000",
                "detectionItems", new JSONArray().fluentAdd(obj("defaultDetectionCategoryId", "101", "isPass", true))));
        JSONObject query = obj("billId", bill.getString("billId"), "carId", carId);
        // The second check is tied to the bill, at 12000, with two items sent in the order 201
        // then 102.
        app.ok("/car/addDetectionV4_1_0", obj("carId", carId, "billId", bill.getString("billId"), "mileage", "12000", "detectionItems",
                new JSONArray().fluentAdd(obj("defaultDetectionCategoryId", "201", "isPass", true)).fluentAdd(obj("defaultDetectionCategoryId", "102", "isPass", false))));
        // The query names both the bill and the car, so it finds the second check.
        JSONObject check = (JSONObject) app.ok("/car/queryDetectionV5_4_0", query);
        // lastMileage is the earlier check's reading, not this check's 12000.
        assertEquals("8000", check.getString("lastMileage"));
        JSONArray heads = check.getJSONArray("detectionItems");
        // Items come back grouped under their heads, one item per head here, in the order the
        // expected text gives rather than the order sent.
        assertEquals("外观:灯光 发动机舱:机油", heads.getJSONObject(0).getString("headName") + ":" + item(heads, 0).getString("itemName")
                + " " + heads.getJSONObject(1).getString("headName") + ":" + item(heads, 1).getString("itemName"));

        // the edit names each item by its own id only
        app.ok("/car/editDetectionV4_1_0", obj("detectionId", check.getString("detectionId"), "result", "机油偏黑", "detectionItems", new JSONArray()
                .fluentAdd(obj("detectionItemId", item(heads, 0).getString("detectionItemId"), "isPass", true))
                .fluentAdd(obj("detectionItemId", item(heads, 1).getString("detectionItemId"), "isPass", false, "remark", "偏黑"))));
        // After the edit, which named each item only by its detectionItemId, the items keep their
        // names and take the new pass flags and remark.
        heads = ((JSONObject) app.ok("/car/queryDetectionV5_4_0", query)).getJSONArray("detectionItems");
        assertEquals("灯光 true, 机油 false 偏黑", item(heads, 0).getString("itemName") + " " + item(heads, 0).getBooleanValue("isPass") + ", "
                + item(heads, 1).getString("itemName") + " " + item(heads, 1).getBooleanValue("isPass") + " " + item(heads, 1).getString("remark"));
    }

    @Test
    public void aMaintenancePlansLabourSlotNamesTheLabourItemAndHoldsTheServiceKeptForIt() throws Exception {
        // The car's model and mileage select the maintenance plan the queries below return.
        JSONObject car = obj("cloudCarModelId", "10101", "mileage", "4000");
        app.ok("/service/add", obj("name", "洗车", "price", "30", "isActive", true));
        JSONObject slot = ((JSONObject) app.ok("/maintenance/queryMaintenanceInstructionsAndRecommendItemsV8_12_0", car))
                .getJSONObject("recommendMaintenanceInfo").getJSONObject("recommendServiceItem");
        // With only a service not tied to any maintenance item, the labour slot names item m4 and
        // holds no service.
        assertEquals("m4 保养工时 null", slot.getString("maintenanceItemId") + " " + slot.getString("maintenanceItemName") + " " + slot.getString("serviceId"));
        // A service tied to m4 is then the one the slot holds, with its own name and price.
        String kept = ((JSONObject) app.ok("/service/add", obj("name", "小保养", "price", "80", "maintenanceItemId", "m4", "isActive", true))).getString("serviceId");
        slot = ((JSONObject) app.ok("/maintenance/queryMaintenanceInstructionsAndRecommendItemsV8_12_0", car))
                .getJSONObject("recommendMaintenanceInfo").getJSONObject("recommendServiceItem");
        assertEquals(kept + " 小保养 80 保养工时", slot.getString("serviceId") + " " + slot.getString("name") + " " + slot.getString("price") + " " + slot.getString("maintenanceItemName"));
    }

    /** 品牌设置 keeps a goods brand for each item it lists: the labour item is no goods. */
    @Test
    public void theMaintenanceItemsForBrandsLeaveOutTheLabourItem() throws Exception {
        // Sent with no body.
        JSONArray items = (JSONArray) app.ok("/maintenance/list", null);
        // Only the three goods items are listed; the labour item 保养工时 is not.
        assertEquals("[机油, 机油滤清器, 空气滤清器]", items.stream().map(i -> ((JSONObject) i).getString("maintenanceItemName")).collect(java.util.stream.Collectors.toList()).toString());
    }

    @Test
    public void aSentSmsCodeIsSaidToBeSent() throws Exception {
        // The answer's msg is read, so post is used rather than ok.
        assertEquals("验证码已发送", app.post("/sms/fetchSmsCodeV6_4_1", obj("phone", "13300000002", "phoneCodeType", "TrialRequest")).getString("msg"));
    }

    @Test
    public void aNewStoresBookingSlotsStepByTheHourFromItsOpening() throws Exception {
        // Open 09:00 to 11:00 with a step of one unit 4, which the test's name reads as an hour.
        app.ok("/booking/saveOrUpdateSetting", obj("startTime", "09:00", "endTime", "11:00", "timeUnitValue", 1, "timeUnit", 4));
        JSONArray slots = (JSONArray) app.ok("/booking/queryBookingTime", obj("date", today + " 00:00:00"));
        // Both ends are included: 09:00, 10:00 and 11:00 make 3 slots, and index 1 is 10:00.
        assertEquals(3, slots.size());
        assertEquals(today + " 10:00:00", slots.getJSONObject(1).getString("bookingTime"));
    }

    /**
     * The first category under the head at index head.
     */
    private static JSONObject item(JSONArray heads, int head) {
        return heads.getJSONObject(head).getJSONArray("defaultDetectionCategories").getJSONObject(0);
    }

    @Test
    public void closedReminderLeavesTheScheduleAndCannotCloseTwice() throws Exception {
        JSONObject r = (JSONObject) app.ok("/reminding/createV5_4_0", obj("title", "保养", "remindTime", today + " 08:00:00"));
        app.ok("/reminding/createV5_4_0", obj("title", "年检", "remindTime", today + " 09:00:00"));
        // State 0 asks for open reminders; both made today count in today's cell.
        JSONArray open = (JSONArray) app.ok("/reminding/schedule", obj("state", "0", "startTime", today, "endTime", today));
        assertEquals("2", open.getJSONObject(0).getString("remindingNum"));
        app.ok("/reminding/closeV5_4_0", obj("remindingId", r.getString("remindingId"), "reason", "已保养"));
        // Closing the same reminder again is refused with REMINDING.ESM00001.
        assertEquals("REMINDING.ESM00001", app.post("/reminding/closeV5_4_0", obj("remindingId", r.getString("remindingId"))).getString("code"));
        open = (JSONArray) app.ok("/reminding/schedule", obj("state", "0", "startTime", today, "endTime", today));
        // The closed reminder has left today's open count.
        assertEquals("1", open.getJSONObject(0).getString("remindingNum"));
        JSONObject closed = (JSONObject) app.ok("/reminding/queryDetailV5_4_0", obj("remindingId", r.getString("remindingId")));
        // The detail still answers for the closed reminder, now under the 已关闭 state.
        assertEquals("已关闭", closed.getJSONObject("stateOption").getString("desc"));
    }

    @Test
    public void aRemindersDetailCountsItsCarsBillsButACancelledOne() throws Exception {
        String carId = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "沪A10009"))).getString("carId");
        String r = ((JSONObject) app.ok("/reminding/createV5_4_0", obj("carId", carId, "detail", "打蜡", "remindTime", today + " 08:00:00"))).getString("remindingId");
        app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carId", carId, "carNumber", "沪A10009")));
        // The inner call saves a second bill and that bill is cancelled at once, so of the car's
        // two bills only one counts toward reachedTimes.
        app.ok("/bill/cancelV7_11_0", obj("billId", ((JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carId", carId, "carNumber", "沪A10009")))).getString("billId")));
        assertEquals(1, ((JSONObject) app.ok("/reminding/queryDetailV5_4_0", obj("remindingId", r))).getJSONObject("car").getIntValue("reachedTimes"));
    }

    @Test
    public void aBillsUpkeepReminderIsTitledByItsKindAndCameTheDayOfTheBill() throws Exception {
        String billId = ((JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪A10010")))).getString("billId");
        // Asking for an upkeep reminder on the bill creates one, whose id the bill detail then
        // carries.
        app.ok("/bill/updateCarDetectionAndRemindInfos", obj("billId", billId, "baoYangReminding", obj("needRemind", true, "endTime", "2099-01-01 00:00:00")));
        String id = ((JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", billId))).getString("baoYangRemindingId");
        JSONObject r = (JSONObject) app.ok("/reminding/queryDetailV5_4_0", obj("remindingId", id));
        // lastComeDay is the day the bill was made, today, not the 2099 end time.
        assertEquals("保养到期提醒 " + today, r.getString("title") + " " + r.getString("lastComeDay"));
    }

    @Test
    public void aBookedReminderIsListedWithItsBookingsTime() throws Exception {
        String carId = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "沪A10011"))).getString("carId");
        String r = ((JSONObject) app.ok("/reminding/createV5_4_0", obj("carId", carId, "detail", "打蜡", "remindTime", today + " 08:00:00"))).getString("remindingId");
        // The booking carries the reminder's id; the state 2 list below then shows that reminder
        // with the booking's time.
        app.ok("/booking/add", obj("carId", carId, "remindingId", r, "bookingTime", "2099-01-02 09:00:00"));
        JSONObject booked = ((JSONObject) app.ok("/reminding/listV5_4_0", obj("state", "2", "start", 0, "max", 10))).getJSONArray("rows").getJSONObject(0);
        assertEquals(r + " 2099-01-02 09:00:00", booked.getString("remindingId") + " " + booked.getString("bookingTime"));
    }

    /** Reminders fall under the app's kinds: a bill's two under 保养到期提醒 (0) and 回访提醒 (3), one written by hand under 其他提醒 (5); the lists filter on the kind. */
    @Test
    public void remindersFallUnderTheirKindsAndTheListsFilterOnThem() throws Exception {
        JSONObject bill = (JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "浙C1")));
        // The bill asks for both an upkeep and a follow-up reminder, both dated today.
        app.ok("/bill/updateCarDetectionAndRemindInfos", obj("billId", bill.getString("billId"),
                "baoYangReminding", obj("needRemind", true, "endTime", today + " 00:00:00"),
                "huiFangReminding", obj("needRemind", true, "remindTime", today + " 00:00:00")));
        String other = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "浙C2"))).getString("carId");
        app.ok("/reminding/createV5_4_0", obj("carId", other, "detail", "洗车", "remindTime", today + " 00:00:00"));
        // Each pair is a kind code and the desc expected on its single row; null means the kind
        // must list nothing.
        for (String[] kind : new String[][]{{"0", "保养到期提醒"}, {"3", "回访提醒"}, {"5", "其他提醒"}, {"1", null}}) {
            JSONArray rows = ((JSONObject) app.ok("/reminding/listV5_4_0", obj("remindingType", kind[0], "start", 0, "max", 10))).getJSONArray("rows");
            assertEquals(kind[0], kind[1] == null ? 0 : 1, rows.size());
            assertEquals(kind[1], rows.isEmpty() ? null : rows.getJSONObject(0).getJSONObject("typeOption").getString("desc"));
        }
        // listMore groups by car: kind 5 gives only the car with the hand-written reminder.
        JSONArray cars = (JSONArray) app.ok("/reminding/listMoreV5_4_0", obj("remindingType", "5", "start", 0, "max", 10));
        assertEquals(1, cars.size());
        assertEquals("浙C2", cars.getJSONObject(0).getString("carNumber"));
    }

    /** A client's cars come with their reminders of the day asked (sent unpadded, as the board sends it); another day's stay out. */
    @Test
    public void aClientsCarsComeWithTheirRemindersOfTheDayAsked() throws Exception {
        JSONObject car = (JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "浙D1", "client", obj("clientName", "周九", "clientPhone", "13300000009")));
        app.ok("/reminding/createV5_4_0", obj("carId", car.getString("carId"), "detail", "洗车", "remindTime", "2031-03-05 00:00:00"));
        app.ok("/reminding/createV5_4_0", obj("carId", car.getString("carId"), "detail", "补胎", "remindTime", "2031-03-06 00:00:00"));
        // The range is sent unpadded, 2031-3-5, yet must match reminders stored as 2031-03-05; the
        // one on the 6th stays out.
        JSONArray cars = (JSONArray) app.ok("/reminding/listMoreV5_4_0", obj("clientId", car.getString("clientId"), "state", "0",
                "startTime", "2031-3-5 00:00:00", "endTime", "2031-3-5 23:59:59"));
        assertEquals(1, cars.size());
        JSONArray remindings = cars.getJSONObject(0).getJSONArray("remindings");
        assertEquals(1, remindings.size());
        assertEquals("洗车", remindings.getJSONObject(0).getString("title"));
    }

    /** The board's 客户等级 filter offers the store's levels by their names and keeps the reminders of clients at the level picked. */
    @Test
    public void aClientsDetailCountsTheItemsLeftOnEachOfHisCards() throws Exception {
        String clientId = ((JSONObject) app.ok("/client/addV9_1_0", obj("clientName", "赵", "clientPhone", "13600000009"))).getString("clientId");
        // A card opened with no charge for the client, holding 5 精洗 and 2 机油.
        JSONObject opened = (JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("firstCharge", "0", "cardHolder", obj("clientId", clientId),
                "countServiceList", new JSONArray().fluentAdd(obj("name", "精洗", "num", 5)), "countGoodsList", new JSONArray().fluentAdd(obj("name", "机油", "num", 2))));
        JSONObject card = opened.getJSONObject("memberCardInfo");
        // A bill uses 2 精洗 drawn from that card through its cardId and cardServiceItemId.
        app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪B1"), "billServices", new JSONArray().fluentAdd(obj("name", "精洗", "price", "0", "num", 2,
                "cardId", card.getString("cardId"), "cardServiceItemId", card.getJSONArray("cardCountServiceList").getJSONObject(0).getString("cardServiceItemId")))));
        JSONObject client = (JSONObject) app.ok("/client/queryDetailV6_5_0", obj("clientId", clientId));
        // restTotalCount is read per card from the client's detail and must come to 5.
        assertEquals(5, client.getJSONArray("memberCards").getJSONObject(0).getIntValue("restTotalCount"));
    }

    @Test
    public void theBusinessSourcesListedAreThoseWhoseNameHoldsThePartTyped() throws Exception {
        app.ok("/bill/addSourceType", obj("name", "美团", "isActive", true));
        app.ok("/bill/addSourceType", obj("name", "抖音", "isActive", true));
        // The name filter is a substring match: 美 finds 美团 only, and an empty name lists both.
        JSONObject found = (JSONObject) app.ok("/bill/listSourceType", obj("name", "美", "isActive", true, "start", 0, "max", 10));
        assertEquals("1 美团", found.getString("total") + " " + found.getJSONArray("rows").getJSONObject(0).getString("name"));
        assertEquals("2", ((JSONObject) app.ok("/bill/listSourceType", obj("name", "", "isActive", true, "start", 0, "max", 10))).getString("total"));
    }

    @Test
    public void thePayTypesListedAreThoseWhoseNameHoldsThePartTyped() throws Exception {
        app.ok("/customPayType/add", obj("name", "挂账", "isActive", true));
        app.ok("/customPayType/add", obj("name", "月结", "isActive", true));
        // 挂 finds 挂账 only, and the systemPayType list comes back empty here.
        JSONObject found = (JSONObject) app.ok("/customPayType/list", obj("name", "挂", "needLaKaLa", true));
        assertEquals("1 挂账 0", found.getJSONArray("customPayType").size() + " " + found.getJSONArray("customPayType").getJSONObject(0).getString("name")
                + " " + found.getJSONArray("systemPayType").size());
        assertEquals(2, ((JSONObject) app.ok("/customPayType/list", obj("name", ""))).getJSONArray("customPayType").size());
    }

    @Test
    public void theReminderFilterNamesTheClientLevelsAndKeepsThoseOfTheLevelPicked() throws Exception {
        // A store level is made, then a client at that level with a car and a reminder, plus a car
        // with no client and its own reminder.
        String vip = ((JSONObject) app.ok("/client/addClientLevel", obj("clientLevelName", "VIP客户"))).getString("clientLevelId");
        String client = ((JSONObject) app.ok("/client/addV9_1_0", obj("clientName", "周九", "clientPhone", "13300000009", "clientLevel", vip))).getString("clientId");
        String car = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "浙E1", "clientId", client))).getString("carId");
        app.ok("/reminding/createV5_4_0", obj("carId", car, "detail", "洗车", "remindTime", today + " 00:00:00"));
        String other = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "浙E2"))).getString("carId");
        app.ok("/reminding/createV5_4_0", obj("carId", other, "detail", "补胎", "remindTime", today + " 00:00:00"));

        JSONArray levels = ((JSONObject) app.ok("/reminding/queryAllRemindingTypesAndClientLevels", obj())).getJSONArray("clientLevels");
        // The level just made sits at index 1 of the levels answered.
        assertEquals("VIP客户", levels.getJSONObject(1).getString("desc"));
        // The list filters by the level's value as the board sends it; the schedule below filters
        // by the level id itself.
        JSONArray rows = ((JSONObject) app.ok("/reminding/listV5_4_0", obj("clientLevel", levels.getJSONObject(1).getString("value"),
                "state", "0", "start", 0, "max", 10))).getJSONArray("rows");
        assertEquals(1, rows.size());
        assertEquals("洗车", rows.getJSONObject(0).getString("title"));
        JSONArray days = (JSONArray) app.ok("/reminding/schedule", obj("clientLevel", vip, "state", "0", "startTime", today, "endTime", today));
        assertEquals("1", days.getJSONObject(0).getString("remindingNum"));
    }

    /** A bill's reminders not saved yet are proposed by the store's 提醒设置: a kind switched off (here 回访) proposes none. */
    @Test
    public void aBillProposesNoReminderOfAKindSwitchedOff() throws Exception {
        // Turns setting 3 off with state 0 before the bill is made.
        app.ok("/reminding/updateSettingV5_4_0", obj("settingId", "3", "state", 0));
        JSONObject bill = (JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "浙C3")));
        JSONObject infos = (JSONObject) app.ok("/bill/queryCarDetectionAndRemindingInfos", obj("billId", bill.getString("billId")));
        // No follow-up reminder is proposed, while the upkeep one still is.
        assertEquals(null, infos.get("huiFangReminding"));
        assertEquals(true, infos.getJSONObject("baoYangReminding").getBooleanValue("needRemind"));
    }

    @Test
    public void officeClockInsAreJudgedByDistanceToTheStoreAndByTheUsersShift() throws Exception {
        JSONObject me = (JSONObject) app.ok("/user/queryDetailV5_0_0", obj());
        // The store position and an allowed distance of 200 for clock-ins.
        app.ok("/attendance/config", obj("companyPosition", obj("latitude", "31.22", "longitude", "121.42"), "deltaDistance", "200.0"));
        // Each config call adds a shift: the morning one holds this user, the afternoon one
        // nobody, and queryConfig then lists both.
        app.ok("/attendance/config", obj("workDays", new JSONArray().fluentAdd(obj("name", "早班", "startWorkTime", "08:30", "endWorkTime", "17:30",
                "userIds", new JSONArray().fluentAdd(me.getString("userId"))))));
        app.ok("/attendance/config", obj("workDays", new JSONArray().fluentAdd(obj("name", "晚班", "startWorkTime", "13:00", "endWorkTime", "22:00",
                "userIds", new JSONArray()))));
        assertEquals(2, ((JSONObject) app.ok("/attendance/queryConfig", obj())).getJSONArray("workDays").size());
        // Latitude and time of each office clock-in; 0.01° of latitude is about 1.1 km, so the
        // second lies well outside the allowance.
        String[][] clockIns = {{"31.2201", "09:15"}, {"31.23", "18:00"}, {"31.2199", "17:00"}}; // the second about 1 km away
        for (String[] clockIn : clockIns) {
            app.ok("/v2_0_12/attendance/attend", obj("type", 0, "position", obj("latitude", clockIn[0], "longitude", "121.42")));
        }
        // Two business-trip clock-ins (type 2), which take no position.
        app.ok("/v2_0_12/attendance/attend", obj("type", 2, "remark", "出差"));
        app.ok("/v2_0_12/attendance/attend", obj("type", 2, "remark", "出差"));
        int i = 0;
        // Same month, other day: the 1st, or the 2nd when today is the 1st; for 2024-03-05 it
        // gives 2024-03-01.
        String otherDay = today.substring(0, 8) + (today.endsWith("-01") ? "02" : "01"); // the business trip's day, in the same month
        // Rewrites stored times: the first three records, in the map's iteration order, get
        // today's clock-in times and the rest the trip day at 10:00.
        for (JSONObject kept : server.backend.kind(me.getString("companyId"), "attendance").values()) {
            kept.put("dateCreated", i < 3 ? today + " " + clockIns[i++][1] + ":00" : otherDay + " 10:00:00");
        }

        // Year and month are cut from today, as yyyy and MM.
        JSONObject month = (JSONObject) app.ok("/attendance/queryByMonth", obj("year", today.substring(0, 4), "month", today.substring(5, 7)));
        JSONObject office = month.getJSONObject("monthInfo").getJSONObject("zuoban");
        // One exception day and no normal ones: 09:15 against the 08:30 start is 45 minutes, 0.75
        // h late, and 17:00 against 17:30 is 0.5 h early.
        assertEquals("0 1 1 0.75 1 0.5", office.getString("normalDays") + " " + office.getString("exceptionDays") + " " + office.getString("lateTimes")
                + " " + office.getString("totalLateHours") + " " + office.getString("earlyLeave") + " " + office.getString("totalEarlyLeaveHours"));
        JSONObject trips = month.getJSONObject("monthInfo").getJSONObject("chuchai");
        // Both trip clock-ins fall on one day.
        assertEquals("1 2", trips.getString("days") + " " + trips.getString("attendTimes"));
        JSONArray days = month.getJSONArray("details");
        // details runs from the month's last day down, so today sits at lengthOfMonth − day; the
        // 5th of a 31-day month is index 26.
        JSONObject day = days.getJSONObject(java.time.YearMonth.parse(today.substring(0, 7)).lengthOfMonth() - Integer.parseInt(today.substring(8, 10))); // each day, newest first
        // All three clock-ins count for the day, the far one included.
        assertEquals("3", day.getString("attendTimes"));
        assertEquals("09:15", day.getString("startWorkTime"));
        // The 18:00 clock-in from outside the allowance does not become the day's end, which stays
        // at 17:00.
        assertEquals("17:00", day.getString("endWorkTime"));
        assertEquals(0.75, day.getDoubleValue("lateHour"), 0.001);
        assertEquals(0.5, day.getDoubleValue("leaveEarlyHour"), 0.001);
    }

    /** The names the screens print, from what was stored and the seed: a car's insurers, 年检 type and model, a bill's oil meter, a card sort's discounts, an employee's roles, the mall goods' pictures. */
    @Test
    public void aMallOrderKeepsItsShippingApartFromWhatItsGoodsCome() throws Exception {
        // Goods 9003 bought twice, pay type 5.
        String order = ((JSONObject) app.ok("/storeGoodsPayment/createBillV9_0_0", obj("storeGoodsId", "9003", "purchaseNum", "2", "payType", "5"))).getString("paymentBillId");
        JSONObject held = (JSONObject) app.ok("/onlinePaymentBill/detail", obj("paymentBillId", order));
        // 360.00 for the goods plus 10.00 shipping makes the 370.00 paid.
        assertEquals("360.00 10.00 370.00", held.getString("goodsAmount") + " " + held.getString("ship") + " " + held.getString("paidAmount"));
    }

    @Test
    public void theNamesTheScreensPrintComeFromWhatWasStoredAndTheSeed() throws Exception {
        // Insurer codes 2 and 3 and 年检 type 2 are saved as codes; the detail names them from the
        // seed.
        String known = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "沪A10001", "uniqueId", "LSVAL4182F2100001", "modelDetail", obj(),
                "insuranceCompany", "2", "tcInsuranceCompany", "3", "annualSurveyCarType", "2"))).getString("carId");
        JSONObject car = (JSONObject) app.ok("/car/queryDetailV4_0_0", obj("carId", known));
        assertEquals("平安产险 太平洋产险 营运载客车辆", car.getJSONObject("insuranceCompanyOption").getString("desc") + " "
                + car.getJSONObject("tcInsuranceCompanyOption").getString("desc") + " " + car.getJSONObject("annualSurveyCarTypeOption").getString("desc"));
        // A car saved with a uniqueId comes back with model 10101 and its description filled in;
        // the one without, in the next lines, has neither key.
        assertEquals("10101 大众 朗逸 2015款 1.6L 自动舒适版", car.getString("cloudCarModelId") + " " + car.getJSONObject("modelDetail").getString("description"));
        String bare = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "沪A10002", "modelDetail", obj()))).getString("carId");
        JSONObject none = (JSONObject) app.ok("/car/queryDetailV4_0_0", obj("carId", bare));
        assertEquals("no model: 未有车型", "false false", none.containsKey("modelDetail") + " " + none.containsKey("cloudCarModelId"));

        String unread = ((JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪A10002")))).getString("billId");
        // A bill saved with no oil meter has no oilMeterOption at all.
        assertEquals(false, ((JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", unread))).containsKey("oilMeterOption"));
        String read = ((JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carNumber", "沪A10001"), "oilMeter", "2"))).getString("billId");
        assertEquals("2", ((JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", read))).getJSONObject("oilMeterOption").getString("value"));
        // The stored code 2 is answered with desc 1/4.
        assertEquals("1/4", ((JSONObject) app.ok("/bill/detailV7_1_0", obj("billId", read))).getJSONObject("oilMeterOption").getString("desc"));

        String sortId = ((JSONObject) app.ok("/member/addNewCardSortV3_4_0", obj("cardName", "金卡",
                "goodsDiscountCategoryList", new JSONArray().fluentAdd(obj("categoryId", "g1", "name", "机油", "discount", 9)),
                "serviceDiscountCategoryList", new JSONArray().fluentAdd(obj("categoryId", "s1", "name", "洗车", "discount", 8))))).getString("cardSortId");
        JSONObject sort = (JSONObject) app.ok("/member/queryCardSortDetailV6_4_0", obj("cardSortId", sortId));
        // Each discount category sent with the sort comes back under the card-prefixed list names,
        // with its name and discount.
        assertEquals("机油 9 洗车 8", sort.getJSONArray("cardGoodsDiscountCategoryList").getJSONObject(0).getString("name") + " "
                + sort.getJSONArray("cardGoodsDiscountCategoryList").getJSONObject(0).getString("discount") + " "
                + sort.getJSONArray("cardServiceDiscountCategoryList").getJSONObject(0).getString("name") + " "
                + sort.getJSONArray("cardServiceDiscountCategoryList").getJSONObject(0).getString("discount"));

        // an employee saved with roles, his row still naming those he held before (as the edit form sends it)
        JSONObject me = (JSONObject) app.ok("/user/queryDetailV5_0_0", obj());

        // a car check names the store that made it; a client's car counts its visits (its bills not cancelled); a card of no sort has none
        String carId = ((JSONObject) app.ok("/car/addV9_1_0", obj("carNumber", "沪A10003", "client", obj("clientName", "周九", "clientPhone", "13300000003")))).getString("carId");
        // The client made with the car is found through the car's detail.
        String clientId = ((JSONObject) app.ok("/car/queryDetailV4_0_0", obj("carId", carId))).getJSONObject("client").getString("clientId");
        app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carId", carId, "carNumber", "沪A10003")));
        // Of three bills the middle one is cancelled, which is why reachedTimes below is 2 in both
        // the client's and the car's views.
        app.ok("/bill/cancelV7_11_0", obj("billId", ((JSONObject) app.ok("/bill/saveOrUpdateV7_1_0", obj("car", obj("carId", carId, "carNumber", "沪A10003")))).getString("billId")));
        app.ok("/bill/saveAndCheck", obj("car", obj("carId", carId, "carNumber", "沪A10003"), "paid", "50"));
        app.ok("/car/addDetectionV4_1_0", obj("carId", carId, "mileage", "100"));
        // The check's row names the store, compared against the company record the backend keeps
        // for the signed-in user's companyId.
        assertEquals(server.backend.companies.get(me.getString("companyId")).getString("companyName"), ((JSONObject) app.ok("/car/listDetection", obj("carId", carId)))
                .getJSONArray("rows").getJSONObject(0).getJSONObject("company").getString("companyName"));
        assertEquals("2 2", ((JSONObject) app.ok("/client/queryDetailV6_5_0", obj("clientId", clientId))).getJSONArray("cars").getJSONObject(0).getIntValue("reachedTimes")
                + " " + ((JSONObject) app.ok("/car/queryV7_0_0", obj("carId", carId))).getJSONObject("car").getIntValue("reachedTimes"));
        String cardId = ((JSONObject) app.ok("/member/addMemberCardV5_6_0", obj("cardHolder", obj("clientId", clientId, "clientName", "周九"), "firstCharge", "100", "payType", "1")))
                .getJSONObject("memberCardInfo").getString("cardId");
        JSONObject card = (JSONObject) app.ok("/member/queryCardDetailV4_0_0", obj("cardId", cardId));
        // A card opened without a sort is named 普通卡 and has no cardSort key.
        assertEquals("普通卡 false", card.getString("cardName") + " " + card.containsKey("cardSort"));
        app.ok("/role/saveOrUpdate", obj("roleName", "前台", "codes", "3"));
        app.ok("/role/saveOrUpdate", obj("roleName", "技师", "codes", "4"));
        JSONArray roles = (JSONArray) app.ok("/role/list", null);
        // Added with one role id and empty roleNames.
        app.ok("/accountUser/add", obj("phone", "13300000002", "realName", "孙八", "chainUserInfos", new JSONArray().fluentAdd(
                obj("roleIds", new JSONArray().fluentAdd(roles.getJSONObject(0).getString("roleId")), "roleNames", ""))));
        // The employee's id is looked up by phone, then read straight from the backend's stored
        // records.
        String staffId = ((JSONObject) app.ok("/user/checkPhoneRegisterV6_4_0", obj("phone", "13300000002"))).getString("accountUserId");
        JSONObject kept = server.backend.kind(me.getString("companyId"), "employee").get(staffId);
        // The stored record gets roleNames filled in from the role id.
        assertEquals(roles.getJSONObject(0).getString("roleName"), kept.getJSONArray("chainUserInfos").getJSONObject(0).getString("roleNames"));
        String topJob = ((JSONArray) app.ok("/job/listV6_4_0", obj())).getJSONObject(0).getString("jobId");
        // The edit sends both role ids but only the old role's name, plus the first job listed.
        app.ok("/accountUser/edit", obj("accountUserId", staffId, "chainUserInfos", new JSONArray().fluentAdd(
                obj("roleIds", new JSONArray().fluentAdd(roles.getJSONObject(0).getString("roleId")).fluentAdd(roles.getJSONObject(1).getString("roleId")),
                        "roleNames", roles.getJSONObject(0).getString("roleName"), "jobIds", new JSONArray().fluentAdd(topJob)))));
        kept = server.backend.kind(me.getString("companyId"), "employee").get(staffId);
        // Stored roleNames are rebuilt from the ids, joined by a comma.
        assertEquals(roles.getJSONObject(0).getString("roleName") + "," + roles.getJSONObject(1).getString("roleName"),
                kept.getJSONArray("chainUserInfos").getJSONObject(0).getString("roleNames"));
        // and his staff detail names the roles and the job grade saved with him
        JSONObject staff = (JSONObject) app.ok("/user/queryDetailV5_0_0", obj("userId", staffId));
        // The staff detail lists both roles by name and the job; 店长 is the name of the first job
        // listed.
        assertEquals("前台 技师 店长", staff.getJSONArray("roles").getJSONObject(0).getString("name") + " "
                + staff.getJSONArray("roles").getJSONObject(1).getString("name") + " " + staff.getJSONArray("jobs").getJSONObject(0).getString("name"));

        // the mall goods' pictures: each served, as their loop pictures are, and so are the recommended goods' and an order's, its goods' own
        java.util.List<String> pictures = new java.util.ArrayList<>();
        // Collects goods thumbnails from the list, the first recommendation's component pictures,
        // and an order's thumbnail.
        for (Object g : ((JSONObject) app.ok("/store/goods/listStoreGoods", obj("start", 0, "max", 10))).getJSONArray("rows")) {
            pictures.add(((JSONObject) g).getString("thumbnail"));
        }
        for (Object g : ((JSONArray) app.ok("/store/recommend/listRecommend", obj())).getJSONObject(0).getJSONArray("components")) {
            pictures.add(((JSONObject) g).getString("picture"));
        }
        String order = ((JSONObject) app.ok("/storeGoodsPayment/createBillV9_0_0", obj("storeGoodsId", "9001", "purchaseNum", "1", "payType", "5"))).getString("paymentBillId");
        String thumbnail = ((JSONObject) app.ok("/onlinePaymentBill/detail", obj("paymentBillId", order))).getString("thumbnail");
        // The order's thumbnail must equal its goods' own, read from the goods detail.
        assertEquals(((JSONObject) app.ok("/store/goods/storeGoodsDetail", obj("storeGoodsId", "9001"))).getString("thumbnail"), thumbnail);
        pictures.add(thumbnail);
        for (String url : pictures) {
            // Each picture URL is fetched with a plain GET; it must answer 200 and decode as an
            // image.
            java.net.HttpURLConnection picture = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            assertEquals(200, picture.getResponseCode());
            assertEquals(true, javax.imageio.ImageIO.read(picture.getInputStream()) != null);
        }
    }
}
