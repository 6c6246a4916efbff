package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in for the app's backend server (stubs/backend): the rules of clients and
 * cars (binding, duplicate plates and phones), bookings (0 to confirm, 1 confirmed, 2 arrived,
 * 3 cancelled) and reminders (0 open, 1 closed) with their day boards and counts, clock-in
 * records, rescue requests and the other small state changes, all read from what is stored.
 */
final class Boards {
    private Boards() {
    }

    /** The car with its visits (reachedTimes): its bills not cancelled; what its settled bills asked, their paid (consumedTotal) and still owe (unclearedDebt); its latest bill's mileage (lastMileage, 上次里程). */
    static JSONObject visited(Backend.Ctx c, JSONObject car) {
        int reached = 0;
        String last = null;
        java.math.BigDecimal consumed = java.math.BigDecimal.ZERO, debt = java.math.BigDecimal.ZERO;
        for (JSONObject bill : c.kind("bill").values()) {
            boolean own = car.getString("carId").equals(bill.getString("carId"));
            reached += own && !"3".equals(bill.getString("state")) ? 1 : 0;
            last = own ? bill.getString("mileage") : last;
            if (own && "1".equals(bill.getString("state"))) {
                consumed = consumed.add(Backend.num(bill.get("paid")));
                debt = debt.add(Backend.num(bill.get("unclearedDebt")));
            }
        }
        return car.clone().fluentPut("reachedTimes", reached).fluentPut("lastMileage", last)
                .fluentPut("consumedTotal", Backend.money(consumed)).fluentPut("unclearedDebt", Backend.money(debt));
    }

    /** A work station type's text, as the seed lists the types. */
    static String workStationType(Backend b, String value) {
        for (Object t : b.seed.forPath("/workStation/listWorkStationTypes")) {
            JSONObject type = ((JSONObject) t).getJSONObject("workStationTypeOption");
            if (type.getString("value").equals(value)) {
                return type.getString("desc");
            }
        }
        return null;
    }

    static void register(final Backend b) {
        // clients and cars
        b.handlers.put("/client/addV9_1_0", c -> {
            phoneFree(c, c.str("clientPhone"));
            return b.create(c, "client", c.req);
        });
        b.handlers.put("/client/editV9_1_0", c -> { // his cars name him as now saved
            JSONObject client = b.save(c, "client", c.req);
            for (JSONObject car : c.kind("car").values()) {
                if (client.getString("clientId").equals(car.getString("clientId"))) {
                    bind(c, car, client);
                }
            }
            for (JSONObject card : c.kind("memberCard").values()) { // and his cards their holder
                if (client.getString("clientId").equals(card.getString("clientId"))) {
                    for (JSONObject held : new JSONObject[]{card, card.getJSONObject("cardHolder")}) {
                        if (held != null) {
                            held.put("clientName", client.getString("clientName"));
                            held.put("clientPhone", client.getString("clientPhone"));
                        }
                    }
                }
            }
            return client;
        });
        b.handlers.put("/car/addV9_1_0", c -> {
            String plate = c.str("carNumber");
            for (JSONObject car : c.kind("car").values()) {
                if (plate != null && !plate.isEmpty() && plate.equalsIgnoreCase(car.getString("carNumber"))) {
                    Backend.Fail taken = new Backend.Fail("CAR_INFO.ESM00009", "该车牌已存在");
                    taken.result = car; // the car of that plate, which 绑定车辆 binds
                    throw taken;
                }
            }
            String clientId = c.str("clientId");
            JSONObject owner = c.req.getJSONObject("client");
            if (owner != null) { // the owner sent with the car: a stored client, else a new one
                clientId = owner.getString("clientId");
                if (clientId == null || clientId.isEmpty()) {
                    phoneFree(c, owner.getString("clientPhone"));
                    clientId = b.create(c, "client", owner).getString("clientId");
                }
            }
            JSONObject car = annualSurvey(describeModel(b, b.create(c, "car", c.req)));
            if (clientId != null && c.kind("client").containsKey(clientId)) {
                bind(c, car, c.kind("client").get(clientId));
            }
            return car;
        });
        b.handlers.put("/car/editV9_1_0", c -> annualSurvey(describeModel(b, b.save(c, "car", c.req))));
        b.handlers.put("/car/queryNextAnnualSurveyDate", c -> new JSONObject().fluentPut("nextAnnualSurveyDate",
                nextAnnualSurvey(c.str("registerDate"), c.str("annualSurveyCarType"))));
        // the car-type picker's letter tree: each logo holds the seed's brands of its id, with their series
        b.handlers.put("/car/queryBrandV4_0_0", c -> {
            JSONObject tree = b.seed.forPath(c.path).getJSONObject(0);
            for (Object letter : tree.getJSONArray("letterList")) {
                for (Object logo : ((JSONObject) letter).getJSONArray("carLogoList")) {
                    JSONArray brands = new JSONArray();
                    for (Object brand : b.seed.forPath("/car/queryBrand")) {
                        if (((JSONObject) logo).getString("id").equals(((JSONObject) brand).getString("id"))) {
                            brands.add(brand);
                        }
                    }
                    ((JSONObject) logo).put("carBrandList", brands);
                }
            }
            return tree;
        });
        // the car-type search: the seed's brands and series whose name holds the key, each with its
        // brand and logo, named with the key's first place marked as the rows highlight it
        b.handlers.put("/car/queryBrandV7_4_0", c -> {
            String key = c.str("key") == null ? "" : c.str("key").trim();
            List<Object> out = new ArrayList<Object>();
            for (Object o : b.seed.forPath("/car/queryBrand")) {
                JSONObject brand = (JSONObject) o;
                JSONObject row = new JSONObject().fluentPut("brand", Backend.copy(brand, "id", "name"));
                for (Object letter : b.seed.forPath("/car/queryBrandV4_0_0").getJSONObject(0).getJSONArray("letterList")) {
                    for (Object logo : ((JSONObject) letter).getJSONArray("carLogoList")) {
                        if (brand.getString("id").equals(((JSONObject) logo).getString("id"))) {
                            row.put("logo", logo);
                        }
                    }
                }
                if (brand.getString("name").contains(key)) {
                    out.add(row.clone().fluentPut("markedRedName", marked(brand.getString("name"), key)));
                }
                for (Object s : brand.getJSONArray("carSeriesList")) {
                    String name = ((JSONObject) s).getString("name");
                    if (name.contains(key)) {
                        out.add(row.clone().fluentPut("series", s).fluentPut("markedRedName", brand.getString("name") + " " + marked(name, key)));
                    }
                }
            }
            return out;
        });
        // the client search: the key found in the client or in the plate of one of his cars
        b.handlers.put("/client/listV4_0_0", c -> {
            String key = c.str("key") == null ? "" : c.str("key").toUpperCase();
            List<Object> out = new ArrayList<Object>();
            for (JSONObject client : c.kind("client").values()) {
                boolean found = client.toJSONString().toUpperCase().contains(key);
                for (JSONObject car : c.kind("car").values()) {
                    found |= client.getString("clientId").equals(car.getString("clientId"))
                            && String.valueOf(car.getString("carNumber")).toUpperCase().contains(key);
                }
                if (found) {
                    out.add(leveled(c, client));
                }
            }
            JSONObject query = c.req.clone();
            query.remove("key");
            return b.list(c, out, query);
        });
        // the clients of the level asked for (-3 all clients, -1 those of no level), whose last visit (his cars' latest bill
        // not cancelled) falls on the days of the filter's period (流失客户: 30天内到店 or N天未到店),
        // each with what his cars' settled bills came to (cumulativeConsumption), sorted by it when asked
        // (orderByConsumePrice 1 the most first, 0 the least; list() answers them in reverse); isVip asks for
        // the clients holding a card in use, or (false) those holding none; isBindWechatOpenId those bound to WeChat, or (false) not
        b.handlers.put("/client/query", c -> {
            String level = c.str("clientLevel");
            Boolean vip = (Boolean) c.req.remove("isVip"), wechat = (Boolean) c.req.remove("isBindWechatOpenId");
            List<Object> out = new ArrayList<Object>();
            String from = c.str("startTime"), to = c.str("endTime");
            from = from == null || from.length() < 10 ? null : from;
            to = to == null || to.length() < 10 ? null : to;
            c.req.remove("startTime");
            c.req.remove("endTime");
            for (JSONObject client : c.kind("client").values()) {
                String held = client.getString("clientLevel"), last = null;
                for (JSONObject bill : c.kind("bill").values()) {
                    JSONObject car = c.kind("car").get(String.valueOf(bill.getString("carId")));
                    if (car != null && client.getString("clientId").equals(car.getString("clientId")) && !"3".equals(bill.getString("state"))
                            && (last == null || bill.getString("dateCreated").compareTo(last) > 0)) {
                        last = bill.getString("dateCreated");
                    }
                }
                if ((from != null || to != null) && (last == null || from != null && last.substring(0, 10).compareTo(from.substring(0, 10)) < 0
                        || to != null && last.substring(0, 10).compareTo(to.substring(0, 10)) > 0)) {
                    continue;
                }
                boolean carded = false;
                for (JSONObject card : c.kind("memberCard").values()) {
                    carded |= client.getString("clientId").equals(card.getString("clientId")) && "1".equals(card.getString("state"));
                }
                if ((level == null || level.isEmpty() || "-3".equals(level) || level.equals(held == null || held.isEmpty() ? "-1" : held)) && (vip == null || vip == carded)
                        && (wechat == null || wechat == client.getBooleanValue("isBindWechatOpenId"))) {
                    java.math.BigDecimal spent = java.math.BigDecimal.ZERO;
                    for (JSONObject car : c.kind("car").values()) {
                        spent = spent.add(client.getString("clientId").equals(car.getString("clientId")) ? Backend.num(visited(c, car).get("consumedTotal")) : java.math.BigDecimal.ZERO);
                    }
                    out.add(leveled(c, client).fluentPut("cumulativeConsumption", Backend.money(spent)));
                }
            }
            if (c.str("orderByConsumePrice") != null) {
                out.sort(java.util.Comparator.comparing(o -> Backend.num(((JSONObject) o).get("cumulativeConsumption"))));
                if ("0".equals(c.str("orderByConsumePrice"))) {
                    java.util.Collections.reverse(out);
                }
            }
            JSONObject query = c.req.clone();
            query.remove("clientLevel");
            return b.list(c, out, query);
        });
        b.handlers.put("/client/bindCar", c -> {
            JSONObject client = c.find("client", c.str("clientId"));
            for (Object id : carIds(c)) {
                bind(c, c.find("car", String.valueOf(id)), client);
            }
            return null;
        });
        b.handlers.put("/client/unbindCar", c -> {
            for (Object id : carIds(c)) {
                JSONObject car = c.find("car", String.valueOf(id));
                car.remove("client");
                for (String k : new String[]{"clientId", "clientName", "clientPhone"}) {
                    car.put(k, ""); // a car of no client
                }
            }
            return null;
        });
        b.handlers.put("/client/deleteV6_5_0", c -> {
            String id = c.str("clientId");
            c.find("client", id);
            for (JSONObject card : c.kind("memberCard").values()) {
                if (id.equals(card.getString("clientId")) && "1".equals(card.getString("state"))) {
                    throw new Backend.Fail("CLIENT.ESM00010", "该客户有会员卡，不能删除");
                }
            }
            c.kind("client").remove(id);
            for (JSONObject car : c.kind("car").values()) {
                if (id.equals(car.getString("clientId"))) { // his cars are left with no client, as unbound
                    car.remove("client");
                    for (String k : new String[]{"clientId", "clientName", "clientPhone"}) {
                        car.put(k, "");
                    }
                }
            }
            return null;
        });
        b.handlers.put("/client/queryDetailV6_5_0", c -> {
            String asked = Backend.first(c.req, "clientId", "id");
            // a chat friend is handed on by his chat account (im + user id): the store's client of his phone
            JSONObject friend = asked == null || !asked.startsWith("im") ? null : b.users.get(asked.substring(2));
            for (JSONObject known : friend == null ? new ArrayList<JSONObject>() : c.kind("client").values()) {
                asked = friend.getString("phone").equals(known.getString("clientPhone")) ? known.getString("clientId") : asked;
            }
            JSONObject client = leveled(c, c.find("client", asked));
            String id = client.getString("clientId");
            JSONArray cars = new JSONArray(), cards = new JSONArray();
            java.math.BigDecimal debt = java.math.BigDecimal.ZERO, deposits = java.math.BigDecimal.ZERO;
            for (JSONObject car : c.kind("car").values()) {
                if (id.equals(car.getString("clientId"))) {
                    for (JSONObject bill : c.kind("bill").values()) {
                        if (car.getString("carId").equals(bill.getString("carId"))) {
                            debt = debt.add(Backend.num(bill.get("unclearedDebt")));
                        }
                    }
                    cars.add(visited(c, car));
                }
            }
            for (JSONObject card : c.kind("memberCard").values()) {
                if (id.equals(card.getString("clientId")) && "1".equals(card.getString("state"))) {
                    // with the counted services and goods left on it
                    JSONObject shown = card.clone();
                    int left = 0;
                    for (String k : new String[]{"cardCountServiceList", "cardCountGoodsList"}) {
                        for (Object i : card.getJSONArray(k) == null ? new JSONArray() : card.getJSONArray(k)) {
                            left += Backend.num(((JSONObject) i).get("num")).intValue();
                        }
                    }
                    shown.put("restTotalCount", left);
                    cards.add(shown);
                }
            }
            for (JSONObject d : c.kind("deposit").values()) {
                if (id.equals(d.getString("clientId")) && "1".equals(d.getString("depositBillState"))) {
                    deposits = deposits.add(Backend.num(d.get("balance")));
                }
            }
            JSONArray coupons = new JSONArray(); // given to the client from outside the app (marketing), those not yet used
            for (JSONObject coupon : c.kind("clientCoupon").values()) {
                if (id.equals(coupon.getString("clientId")) && coupon.get("usedDate") == null) {
                    coupons.add(coupon);
                }
            }
            JSONObject couponInfos = new JSONObject();
            couponInfos.put("total", String.valueOf(coupons.size()));
            couponInfos.put("clientCoupon", coupons);
            client.put("clientCouponInfos", couponInfos);
            // the shareholder, distributor or promoter who brought the client: its type and name
            String sourceId = Backend.first(client, "promoterId", "partnerId");
            JSONObject source = sourceId == null ? null : c.kind("client").get(sourceId);
            if (source != null && source.get("partnerTypeOption") != null) {
                String as = client.getString("promoterId") != null ? "promoter" : "partner";
                client.put("partnerTypeOption", source.get("partnerTypeOption"));
                client.put(as, Ledger.obj(as + "Id", sourceId, as + "Name", source.getString("clientName"), as + "Phone", source.getString("clientPhone")));
            }
            client.put("cars", cars);
            client.put("memberCards", cards);
            client.put("unclearedDebt", Backend.money(debt));
            client.put("depositBalance", Backend.money(deposits));
            return client;
        });
        b.handlers.put("/client/queryDetailByPhone", c -> { // the caller's client with its cars
            for (JSONObject client : c.kind("client").values()) {
                if (c.str("phone") != null && c.str("phone").equals(client.getString("clientPhone"))) {
                    JSONObject found = leveled(c, client);
                    JSONArray cars = new JSONArray();
                    for (JSONObject car : c.kind("car").values()) {
                        if (client.getString("clientId").equals(car.getString("clientId"))) {
                            cars.add(car);
                        }
                    }
                    found.put("cars", cars);
                    return found;
                }
            }
            return null;
        });
        b.handlers.put("/bill/previewWechatTemplateMessage", c -> {
            // the WeChat messages the store would push for a bill: its car's owner and the bill's
            // figures; no WeChat official account can be connected here, so the store has none
            JSONObject bill = c.str("billId") == null ? null : c.kind("bill").get(c.str("billId"));
            String carId = bill != null && bill.getString("carId") != null ? bill.getString("carId") : c.str("carId");
            JSONObject car = carId == null ? null : c.kind("car").get(carId);
            JSONObject client = car == null ? null : c.kind("client").get(car.getString("clientId"));
            JSONObject company = c.b.companies.get(c.company());
            StringBuilder items = new StringBuilder();
            JSONArray services = bill == null ? null : bill.getJSONArray("billServices");
            for (Object service : services == null ? new JSONArray() : services) {
                items.append(items.length() == 0 ? "" : "、").append(((JSONObject) service).getString("name"));
            }
            JSONArray messages = new JSONArray();
            JSONArray asked = c.req.getJSONArray("wechatTemplateMessages");
            for (Object p : asked == null ? new JSONArray() : asked) {
                JSONObject content = new JSONObject();
                content.put("companyNameAndPhone", company == null ? "" : company.getString("companyName"));
                content.put("carNumber", car == null ? "" : car.getString("carNumber"));
                content.put("clientName", client == null ? "" : client.getString("clientName"));
                content.put("consumePrice", bill != null ? Backend.money(Backend.num(bill.get("total"))) : ((JSONObject) p).getString("consumePrice"));
                content.put("consumeDate", c.str("checkDate") != null ? c.str("checkDate") : bill != null ? bill.getString("dateCreated") : Backend.now());
                content.put("consumeContent", items.toString());
                JSONObject card = ((JSONObject) p).getString("cardId") == null ? null : c.kind("memberCard").get(((JSONObject) p).getString("cardId"));
                if (card != null) { // a card's message: its code, and what it holds once this spend is taken
                    content.put("memberCardCode", card.getString("cardCode"));
                    content.put("balance", Backend.money(Backend.num(card.get("balance")).subtract(Backend.num(((JSONObject) p).get("consumePrice")))));
                }
                JSONObject message = Backend.copy((JSONObject) p, "templateType", "partnerType", "cardId");
                message.put("templateMessageContent", content);
                message.put("templateTypeOption", Ledger.obj("value", message.getString("templateType"), "desc", // the title the message is sent under
                        Ledger.obj("0", "服务完成通知", "2", "消费提醒", "4", "会员消费通知", "8", "账户资金变动提醒").getString(message.getString("templateType"))));
                messages.add(message);
            }
            JSONObject o = new JSONObject();
            o.put("hasOfficialAccounts", false);
            o.put("isBindingClient", client != null);
            o.put("isBindingWechat", client != null && client.getBooleanValue("isBindWechatOpenId"));
            o.put("carId", carId);
            o.put("client", client);
            o.put("wechatTemplateMessages", messages);
            return o;
        });
        b.handlers.put("/client/sumPartnerTotal", c -> {
            JSONObject o = new JSONObject();
            o.put("shareHolderNum", String.valueOf(partners(c, "0").size()));
            o.put("distributorNum", String.valueOf(partners(c, "1").size()));
            o.put("promoterNum", String.valueOf(partners(c, "2").size()));
            return o;
        });
        b.handlers.put("/shareholder/listShareholder", c -> b.list(c, partners(c, "0"), partnerQuery(c)));
        b.handlers.put("/distributor/listDistributor", c -> b.list(c, partners(c, "1"), partnerQuery(c)));
        b.handlers.put("/client/analysis", c -> {
            // the period's settled bills: those of a client's car (registered) or of a car of no
            // client (drifting); the clients by level with the amounts of their cars' bills
            Map<String, java.math.BigDecimal> byClient = new java.util.HashMap<String, java.math.BigDecimal>();
            java.math.BigDecimal registered = java.math.BigDecimal.ZERO, drifting = java.math.BigDecimal.ZERO;
            for (String[] end : new String[][]{{"start", "startTime"}, {"end", "endTime"}}) { // the board's period, sent as yyyy/MM/dd
                c.req.put(end[1], c.str(end[0]) == null ? null : c.str(end[0]).replace('/', '-'));
            }
            for (JSONObject bill : Ledger.inRange(c, c.kind("bill").values())) {
                if ("1".equals(bill.getString("state"))) {
                    java.math.BigDecimal total = Backend.num(bill.get("total"));
                    JSONObject car = c.kind("car").get(bill.getString("carId"));
                    String clientId = car == null ? null : car.getString("clientId");
                    if (clientId == null || clientId.isEmpty()) {
                        drifting = drifting.add(total);
                    } else {
                        registered = registered.add(total);
                        byClient.put(clientId, total.add(byClient.containsKey(clientId) ? byClient.get(clientId) : java.math.BigDecimal.ZERO));
                    }
                }
            }
            Map<String, JSONObject> levels = new java.util.LinkedHashMap<String, JSONObject>();
            int clients = c.kind("client").size();
            for (JSONObject client : c.kind("client").values()) {
                JSONObject level = c.kind("clientLevel").get(client.getString("clientLevel"));
                if (level == null) {
                    continue;
                }
                JSONObject info = levels.get(level.getString("clientLevelId"));
                if (info == null) {
                    info = new JSONObject();
                    JSONObject option = new JSONObject();
                    option.put("value", level.getString("clientLevelId"));
                    option.put("desc", level.getString("clientLevelName"));
                    info.put("clientLevelOption", option);
                    info.put("n", 0);
                    info.put("sum", java.math.BigDecimal.ZERO);
                    levels.put(level.getString("clientLevelId"), info);
                }
                String id = client.getString("clientId");
                info.put("n", info.getIntValue("n") + 1);
                info.put("sum", info.getBigDecimal("sum").add(byClient.containsKey(id) ? byClient.get(id) : java.math.BigDecimal.ZERO));
            }
            JSONArray infos = new JSONArray();
            for (JSONObject info : levels.values()) {
                int n = info.getIntValue("n");
                java.math.BigDecimal sum = info.getBigDecimal("sum");
                JSONObject row = Backend.copy(info, "clientLevelOption");
                row.put("clientNum", String.valueOf(n));
                row.put("clientPercentage", (float) n / clients);
                row.put("amount", Backend.money(sum));
                row.put("amountPercentage", registered.signum() == 0 ? 0f : sum.floatValue() / registered.floatValue());
                row.put("averagePrice", Backend.money(sum.divide(new java.math.BigDecimal(n), 2, java.math.BigDecimal.ROUND_HALF_UP)));
                infos.add(row);
            }
            JSONObject o = new JSONObject();
            o.put("registeredAmount", Backend.money(registered));
            o.put("unregisteredAmount", Backend.money(drifting));
            o.put("totalSaleAmount", Backend.money(registered.add(drifting)));
            o.put("clientLevelInfos", infos);
            return o;
        });
        b.handlers.put("/member/listAvailableCar", c -> {
            JSONObject card = c.find("memberCard", c.str("cardId"));
            JSONArray limit = c.req.getBooleanValue("isListAll") ? null : card.getJSONArray("availableCars"); // the cars it is limited to, unless all are asked
            List<Object> cars = new ArrayList<Object>();
            for (JSONObject car : c.kind("car").values()) {
                if (car.getString("clientId") != null && car.getString("clientId").equals(card.getString("clientId"))
                        && (limit == null || limit.isEmpty() || limit.contains(car.getString("carId")))) {
                    cars.add(car);
                }
            }
            return cars;
        });
        // a card sort's discounts, saved as posted (goods/serviceDiscountCategoryList), read as the sort's;
        // an edited sort answers so too (its detail screen shows the answer)
        b.handlers.put("/member/queryCardSortDetailV6_4_0", c -> cardSortDetail(c.find("cardSort", c.str("cardSortId"))));
        b.handlers.put("/member/editCardSortV3_4_0", c -> cardSortDetail(b.save(c, "cardSort", c.req)));
        // bookings
        b.handlers.put("/booking/add", c -> {
            JSONObject booking = b.create(c, "booking", c.req);
            booking.put("bookingBillState", "1");
            bookingLog(booking, "新建预约");
            // the booking shows its car (the app posts only carId)
            JSONObject car = booking.getString("carId") == null ? null : c.kind("car").get(booking.getString("carId"));
            if (car != null) {
                booking.put("carNumber", car.getString("carNumber"));
                booking.put("car", car);
            }
            bookingServices(b, booking);
            // a booking made from a reminder books that reminder (the 已预约 reminders)
            JSONObject reminding = booking.getString("remindingId") == null ? null : c.kind("reminding").get(booking.getString("remindingId"));
            if (reminding != null) {
                b.state(reminding, "state", "2", "remindingStateOption");
                reminding.put("booking", booking);
            }
            return null;
        });
        // the search screen's keys type a plate's letters and digits: the bookings whose plate holds them;
        // the lists' service filter (bookingServiceType): the bookings asking for that service
        b.handlers.put("/booking/list", c -> {
            String plate = c.str("carNumber");
            List<Object> found = new ArrayList<Object>();
            for (JSONObject booking : c.kind("booking").values()) {
                if ((plate == null || String.valueOf(booking.getString("carNumber")).toUpperCase().contains(plate.toUpperCase())) && ofService(c, booking)) {
                    found.add(booking);
                }
            }
            c.req.remove("carNumber");
            return b.list(c, found, c.req);
        });
        // the booking with its car as stored now, with its visits (reachedTimes) and its model (modelDetail)
        b.handlers.put("/booking/queryDetail", c -> {
            JSONObject booking = c.find("booking", c.str("bookingBillId")).clone();
            JSONObject car = booking.getString("carId") == null ? null : c.kind("car").get(booking.getString("carId"));
            return car == null ? booking : booking.fluentPut("car", visited(c, car)).fluentPut("modelDetail", car.get("modelDetail"));
        });
        b.handlers.put("/booking/edit", c -> {
            JSONObject booking = c.find("booking", c.str("bookingBillId"));
            Backend.merge(booking, c.req);
            bookingServices(b, booking);
            bookingLog(booking, "修改预约");
            return null;
        });
        b.handlers.put("/booking/confirm", c -> {
            // the store confirms the booking as its screen holds it (services, time, phone, remarks)
            bookingState(c, "0", "1");
            JSONObject booking = c.find("booking", c.str("bookingBillId"));
            Backend.merge(booking, c.req);
            bookingServices(b, booking);
            bookingLog(booking, "确认预约");
            return null;
        });
        b.handlers.put("/booking/querySwitchSetting", c -> {
            // a day's switch of each service that has an alarm number in the booking setting: the
            // switch saved for that day, else open (closed once the day's bookings of the service reach
            // its alarm number under 自动关闭), with that day's bookings of the service
            String day = c.str("switchSettingDate") == null ? "" : c.str("switchSettingDate").substring(0, 10);
            JSONObject setting = c.kind("bookingSetting").get("singleton");
            JSONArray services = setting == null ? null : setting.getJSONArray("bookingSettingServices");
            List<Object> rows = new ArrayList<Object>();
            for (int i = 0; services != null && i < services.size(); i++) {
                String type = services.getJSONObject(i).getString("bookingServiceType");
                JSONObject row = new JSONObject();
                row.put("isOpen", switchedOn(c, setting, day, type));
                for (JSONObject saved : c.kind("bookingSwitch").values()) {
                    if (String.valueOf(saved.getString("switchSettingDate")).startsWith(day) && String.valueOf(type).equals(saved.getString("bookingServiceType"))) {
                        row = saved.clone();
                    }
                }
                row.put("bookingServiceType", type);
                row.put("switchSettingDate", day + " 00:00:00");
                row.put("alarmNum", services.getJSONObject(i).getString("alarmNum"));
                for (Object option : b.seed.forPath("/booking/listBookingServiceTypes")) {
                    if (((JSONObject) option).getString("value").equals(type)) {
                        row.put("bookingServiceTypeOption", option);
                    }
                }
                row.put("bookingNum", String.valueOf(bookingsOf(c, day, type)));
                rows.add(row);
            }
            return rows;
        });
        // the service types; those the store takes bookings for (in its setting) when selected is asked
        b.handlers.put("/booking/listBookingServiceTypes", c -> {
            JSONObject setting = c.kind("bookingSetting").get("singleton");
            JSONArray services = setting == null ? null : setting.getJSONArray("bookingSettingServices");
            List<Object> types = new ArrayList<Object>();
            for (Object option : b.seed.forPath(c.path)) {
                boolean taken = false;
                for (int i = 0; services != null && i < services.size(); i++) {
                    taken |= ((JSONObject) option).getString("value").equals(services.getJSONObject(i).getString("bookingServiceType"));
                }
                if (taken || !Boolean.TRUE.equals(c.req.getBoolean("selected"))) {
                    types.add(option);
                }
            }
            return types;
        });
        // the saved setting; a store that saved one has its setting (isSetting)
        b.handlers.put("/booking/querySetting", c -> {
            JSONObject setting = c.kind("bookingSetting").get("singleton");
            return setting == null ? new JSONObject() : setting.clone().fluentPut("isSetting", true);
        });
        // a day is flagged when a service with an alarm number in the setting has that many bookings
        b.handlers.put("/booking/isAlarm", c -> {
            JSONObject setting = c.kind("bookingSetting").get("singleton");
            JSONArray services = setting == null ? null : setting.getJSONArray("bookingSettingServices");
            Map<String, JSONObject> days = new TreeMap<String, JSONObject>();
            for (Object d : c.req.getJSONArray("dates") == null ? new JSONArray() : c.req.getJSONArray("dates")) {
                String day = String.valueOf(d).substring(0, Math.min(10, String.valueOf(d).length()));
                boolean alarm = false;
                for (int i = 0; services != null && i < services.size(); i++) {
                    int alarmNum = Backend.num(services.getJSONObject(i).get("alarmNum")).intValue();
                    alarm |= alarmNum > 0 && bookingsOf(c, day, services.getJSONObject(i).getString("bookingServiceType")) >= alarmNum;
                }
                days.put(day, new JSONObject().fluentPut("date", day + " 00:00:00").fluentPut("isAlarm", alarm));
            }
            return new ArrayList<Object>(days.values());
        });
        b.handlers.put("/booking/cancel", c -> {
            bookingState(c, "0,1", "3");
            c.find("booking", c.str("bookingBillId")).put("cancelReason", c.str("cancelReason"));
            bookingLog(c.find("booking", c.str("bookingBillId")), "取消预约：" + c.str("cancelReason"));
            return null;
        });
        b.handlers.put("/booking/queryBookingTime", c -> {
            // the day's time slots from the store's booking setting (08:00-18:00 hourly unless set)
            JSONObject setting = c.kind("bookingSetting").get("singleton");
            String from = setting == null || setting.getString("startTime") == null ? "08:00" : setting.getString("startTime");
            String to = setting == null || setting.getString("endTime") == null ? "18:00" : setting.getString("endTime");
            String date = c.str("date") == null ? Backend.now().substring(0, 10) : c.str("date").substring(0, 10);
            // a day off the booking cycle (1 Monday .. 7 Sunday), or a service asked for switched off that day, takes none
            JSONArray cycle = setting == null ? null : setting.getJSONArray("bookingCycle");
            boolean open = cycle == null || cycle.contains(java.time.LocalDate.parse(date).getDayOfWeek().getValue());
            JSONArray asked = c.req.getJSONArray("bookingServices");
            for (int i = 0; asked != null && i < asked.size(); i++) {
                open &= switchedOn(c, setting, date, asked.getString(i));
            }
            JSONArray slots = new JSONArray();
            for (int m = minutes(from); m <= minutes(to); m += 60) {
                JSONObject slot = new JSONObject();
                slot.put("bookingTime", String.format("%s %02d:%02d:00", date, m / 60, m % 60));
                slot.put("canBooking", open && slot.getString("bookingTime").compareTo(Backend.now()) > 0);
                slots.add(slot);
            }
            return slots;
        });
        b.handlers.put("/booking/listTodayBookingCar", c -> {
            List<Object> cars = new ArrayList<Object>();
            String today = Backend.now().substring(0, 10);
            for (JSONObject booking : c.kind("booking").values()) {
                String time = booking.getString("bookingTime");
                if (time != null && time.startsWith(today) && "1".equals(booking.getString("bookingBillState"))) {
                    JSONObject car = booking.getString("carId") == null ? null : c.kind("car").get(booking.getString("carId"));
                    JSONObject row = car == null ? new JSONObject() : car.clone();
                    row.put("carNumber", booking.getString("carNumber"));
                    row.put("bookingBillId", booking.getString("bookingBillId"));
                    cars.add(row);
                }
            }
            return cars;
        });
        // the car search: each car with its open booking (bookingBillId), a booking of today only when asked (isTodayBookingOnly);
        // a vehicle type asked for leaves out the cars of another type or of none; another of the user's stores asked for (companyId), its cars
        b.handlers.put("/car/listV4_0_0", c -> {
            c = c.at(c.str("companyId"));
            String day = Boolean.TRUE.equals(c.req.getBoolean("isTodayBookingOnly")) ? Backend.now().substring(0, 10) : "";
            String type = c.req.getString("vehicleType");
            List<Object> cars = new ArrayList<Object>();
            for (JSONObject car : c.kind("car").values()) {
                if (type != null && !type.isEmpty() && !type.equals(car.getString("vehicleType"))) {
                    continue;
                }
                JSONObject row = car.clone();
                for (JSONObject booking : c.kind("booking").values()) {
                    String state = booking.getString("bookingBillState");
                    if (row.getString("carId").equals(booking.getString("carId")) && ("0".equals(state) || "1".equals(state))
                            && String.valueOf(booking.getString("bookingTime")).startsWith(day)) {
                        row.put("bookingBillId", booking.getString("bookingBillId"));
                    }
                }
                cars.add(row);
            }
            return b.list(c, cars, c.req);
        });
        b.handlers.put("/booking/mainBoard", c -> {
            int[] n = bookingCounts(c);
            JSONArray confirmed = new JSONArray(), finished = new JSONArray();
            for (JSONObject booking : inPeriod(c, c.kind("booking").values(), "bookingTime")) {
                if ("1".equals(booking.getString("bookingBillState"))) {
                    confirmed.add(booking);
                } else if ("2".equals(booking.getString("bookingBillState"))) {
                    finished.add(booking);
                }
            }
            JSONObject o = new JSONObject();
            o.put("toBeConfirmedCount", String.valueOf(n[0]));
            o.put("hasToBeConfirmed", n[0] > 0);
            o.put("confirmed", confirmed);
            o.put("finished", finished);
            return o;
        });
        b.handlers.put("/booking/listTotalNum", c -> {
            int[] n = bookingCounts(c);
            JSONObject o = new JSONObject();
            o.put("toBeConfirmedNum", String.valueOf(n[0]));
            o.put("confirmedNum", String.valueOf(n[1]));
            o.put("finishedNum", String.valueOf(n[2]));
            o.put("canceledNum", String.valueOf(n[3]));
            return o;
        });
        b.handlers.put("/booking/schedule", c -> {
            Map<String, int[]> days = new TreeMap<String, int[]>();
            for (JSONObject booking : inPeriod(c, c.kind("booking").values(), "bookingTime")) {
                String day = booking.getString("bookingTime").substring(0, 10);
                int[] n = days.get(day);
                if (n == null) {
                    n = new int[2];
                    days.put(day, n);
                }
                n[0] += "1".equals(booking.getString("bookingBillState")) ? 1 : 0;
                n[1] += "2".equals(booking.getString("bookingBillState")) ? 1 : 0;
            }
            JSONArray out = new JSONArray();
            for (Map.Entry<String, int[]> e : days.entrySet()) {
                JSONObject row = new JSONObject();
                row.put("dateCreated", e.getKey());
                row.put("confirmedNum", String.valueOf(e.getValue()[0]));
                row.put("hasFinishedNum", e.getValue()[1] > 0);
                out.add(row);
            }
            return out;
        });
        // reminders
        b.handlers.put("/reminding/createV5_4_0", c -> {
            JSONObject r = b.create(c, "reminding", c.req);
            b.state(r, "state", "0", "remindingStateOption");
            if (r.getString("type") == null) {
                // a reminder written by hand (car, date, detail): its own kind, titled by its detail
                r.put("type", "5");
                r.put("title", r.getString("detail"));
            }
            kind(b, r, r.getString("type"));
            JSONObject car = r.getString("carId") == null ? null : c.kind("car").get(r.getString("carId"));
            if (car != null) {
                r.put("car", car);
            }
            return r;
        });
        // a reminder with its car's visits (reachedTimes); one a bill set came the day of that bill (lastComeDay),
        // with the bill: who brought the car and the kinds of service done (a 回访 calls him back on them)
        b.handlers.put("/reminding/queryDetailV5_4_0", c -> {
            JSONObject r = c.find("reminding", c.str("remindingId")).clone();
            JSONObject bill = r.getString("billId") == null ? null : c.kind("bill").get(r.getString("billId"));
            if (bill != null) {
                r.put("lastComeDay", bill.getString("dateCreated").substring(0, 10));
                r.put("bill", Ledger.obj("billId", bill.getString("billId"), "serviceFirstCategoryNames", Ledger.categoryNames(c, bill)).fluentPut("customer", bill.get("customer")));
            }
            return r.getJSONObject("car") == null ? r : r.fluentPut("car", visited(c, r.getJSONObject("car")));
        });
        b.handlers.put("/reminding/closeV5_4_0", c -> {
            JSONObject r = c.find("reminding", c.str("remindingId"));
            if (!"0".equals(r.getString("state"))) {
                throw new Backend.Fail("REMINDING.ESM00001", "提醒已关闭");
            }
            b.state(r, "state", "1", "remindingStateOption");
            r.put("closeReason", c.str("reason"));
            r.put("closeTime", Backend.now());
            log(c, r, "关闭");
            return r;
        });
        b.handlers.put("/reminding/delayV5_4_0", c -> {
            JSONObject r = c.find("reminding", c.str("remindingId"));
            r.put("remindTime", Auth.need(c, "remindTime"));
            log(c, r, "延期");
            return r;
        });
        b.handlers.put("/reminding/querySettingV5_4_0", c -> remindingSettings(c));
        b.handlers.put("/reminding/updateSettingV5_4_0", c -> {
            remindingSettings(c);
            JSONObject setting = c.find("remindingSetting", c.str("settingId"));
            Backend.merge(setting, c.req);
            c.b.state(setting, "state", setting.getString("state"), "switchStateOption");
            return remindingSettings(c);
        });
        b.handlers.put("/reminding/queryRemindingLogs", c -> {
            JSONArray logs = c.find("reminding", c.str("remindingId")).getJSONArray("logs");
            return logs == null ? new JSONArray() : logs;
        });
        b.handlers.put("/reminding/queryRemindInfoByCar", c -> {
            JSONObject filter = new JSONObject();
            filter.put("carId", c.str("carId"));
            filter.put("state", "0");
            return b.list(c, c.kind("reminding").values(), filter);
        });
        // a client's cars, each with its reminders of the state asked, in the period sent
        b.handlers.put("/reminding/listMoreV5_4_0", c -> {
            JSONObject f = byType(withoutPaging(c.req));
            Map<String, JSONObject> cars = new java.util.LinkedHashMap<String, JSONObject>();
            for (Object o : b.list(c, days(c, f) ? inPeriod(c, c.kind("reminding").values(), "remindTime") : c.kind("reminding").values(), f)) {
                String carId = ((JSONObject) o).getString("carId");
                if (carId != null && c.kind("car").containsKey(carId)) {
                    if (!cars.containsKey(carId)) {
                        cars.put(carId, c.kind("car").get(carId).clone().fluentPut("remindings", new JSONArray()));
                    }
                    cars.get(carId).getJSONArray("remindings").add(o);
                }
            }
            return new ArrayList<Object>(cars.values());
        });
        // the board's filter: remindingType asks the reminder's type, startTime/endTime bound its
        // remindTime; each row says how many of those listed its car's client has (isMulti when more
        // than one: the board's 更多提醒); a booked one says when it is booked for (bookingTime)
        b.handlers.put("/reminding/listV5_4_0", c -> {
            JSONObject f = byType(c.req);
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject r : days(c, f) ? inPeriod(c, c.kind("reminding").values(), "remindTime") : c.kind("reminding").values()) {
                if (atLevel(c, r)) {
                    rows.add(r.clone().fluentPut("bookingTime", r.getJSONObject("booking") == null ? null : r.getJSONObject("booking").getString("bookingTime")));
                }
            }
            Map<String, Integer> perClient = new java.util.HashMap<String, Integer>();
            List<Object> listed = b.list(c, rows, withoutPaging(f));
            for (Object o : listed) {
                perClient.merge(String.valueOf(Backend.field((JSONObject) o, "clientId")), 1, Integer::sum);
            }
            for (Object o : listed) {
                Object clientId = Backend.field((JSONObject) o, "clientId");
                int n = clientId == null ? 1 : perClient.get(String.valueOf(clientId));
                ((JSONObject) o).fluentPut("isMulti", n > 1).put("multiNum", String.valueOf(n));
            }
            return b.list(c, rows, f);
        });
        // the search (keyword, state) as the generic list; a booked one says when it is booked for (bookingTime)
        b.handlers.put("/reminding/searchV5_4_0", c -> {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject r : c.kind("reminding").values()) {
                rows.add(r.clone().fluentPut("bookingTime", r.getJSONObject("booking") == null ? null : r.getJSONObject("booking").getString("bookingTime")));
            }
            return b.list(c, rows, c.req);
        });
        b.handlers.put("/reminding/schedule", c -> {
            Map<String, Integer> days = new TreeMap<String, Integer>();
            String type = byType(c.req).getString("type");
            for (JSONObject r : inPeriod(c, c.kind("reminding").values(), "remindTime")) {
                if ((c.str("state") == null || c.str("state").equals(r.getString("state"))) && (type == null || type.equals(r.getString("type"))) && atLevel(c, r)) {
                    String day = r.getString("remindTime").substring(0, 10);
                    days.put(day, days.containsKey(day) ? days.get(day) + 1 : 1);
                }
            }
            JSONArray out = new JSONArray();
            for (Map.Entry<String, Integer> e : days.entrySet()) {
                JSONObject row = new JSONObject();
                row.put("dateCreated", e.getKey());
                row.put("remindingNum", String.valueOf(e.getValue()));
                out.add(row);
            }
            return out;
        });
        b.handlers.put("/reminding/queryAllRemindingTypesAndClientLevels", c -> {
            JSONObject o = new JSONObject();
            JSONObject all = new JSONObject().fluentPut("value", "-3").fluentPut("desc", "全部"); // the board's 全部, in each list
            o.put("remindingTypes", new JSONArray().fluentAdd(all).fluentAddAll(b.seed.list("remindingTypes")));
            JSONArray levels = new JSONArray().fluentAdd(all.clone());
            for (JSONObject level : c.kind("clientLevel").values()) {
                levels.add(b.seed.option("clientLevelOption", level.getString("clientLevelId"))
                        .fluentPut("desc", level.containsKey("clientLevelName") ? level.getString("clientLevelName") : level.getString("name")));
            }
            o.put("clientLevels", levels);
            return o;
        });
        // clock-in
        b.handlers.put("/v2_0_12/attendance/attend", c -> {
            JSONObject a = b.create(c, "attendance", c.req);
            a.put("userId", c.session.userId);
            return null;
        });
        // the store's position and radius, and its shifts: each kept by its id (a new one gets one,
        // with its staff), those named in deleteWorkDayIds taken off
        b.handlers.put("/attendance/config", c -> {
            JSONObject config = c.kind("attendanceConfig").get("singleton");
            if (config == null) {
                config = new JSONObject().fluentPut("workDays", new JSONArray());
                c.kind("attendanceConfig").put("singleton", config);
            }
            if (c.req.get("companyPosition") != null) {
                config.put("companyPosition", c.req.get("companyPosition"));
                config.put("deltaDistance", c.str("deltaDistance"));
            }
            JSONArray shifts = config.getJSONArray("workDays");
            for (Object o : c.req.getJSONArray("workDays") == null ? new JSONArray() : c.req.getJSONArray("workDays")) {
                JSONObject shift = ((JSONObject) o).clone();
                if (shift.getString("workDayId") == null || shift.getString("workDayId").isEmpty()) {
                    shift.put("workDayId", b.newId());
                }
                JSONArray users = new JSONArray();
                for (Object id : shift.getJSONArray("userIds") == null ? new JSONArray() : shift.getJSONArray("userIds")) {
                    if (c.kind("employee").containsKey(String.valueOf(id))) {
                        users.add(c.kind("employee").get(String.valueOf(id)));
                    }
                }
                shift.put("users", users);
                shifts.removeIf(kept -> ((JSONObject) kept).getString("workDayId").equals(shift.getString("workDayId")));
                shifts.add(shift);
            }
            for (String id : String.valueOf(c.str("deleteWorkDayIds")).split(",")) {
                shifts.removeIf(kept -> ((JSONObject) kept).getString("workDayId").equals(id.trim()));
            }
            return null;
        });
        // a day's office clock-ins (type 0) count where made within deltaDistance metres of the store's
        // position (anywhere when it has none, or 0); the first and last of them are judged against the
        // shift that holds the user: late after its start, leaving early before its end
        b.handlers.put("/attendance/queryByMonth", c -> {
            Map<String, List<JSONObject>> days = clockIns(c);
            JSONObject config = c.kind("attendanceConfig").get("singleton");
            String userId = c.str("userId") == null ? c.session.userId : c.str("userId");
            JSONObject shift = null;
            for (Object o : config == null ? new JSONArray() : config.getJSONArray("workDays")) {
                JSONArray users = ((JSONObject) o).getJSONArray("userIds");
                shift = users != null && users.contains(userId) ? (JSONObject) o : shift;
            }
            JSONArray details = new JSONArray();
            Map<String, JSONObject> judged = new TreeMap<String, JSONObject>();
            // the month's figures from the days judged: office days normal or not, late and early
            // (times, hours); field (1) and business-trip (2) days and their clock-ins
            double[] office = new double[6];
            int[][] other = new int[3][2];
            for (Map.Entry<String, List<JSONObject>> day : days.entrySet()) {
                List<JSONObject> times = day.getValue();
                String type = times.get(0).getString("type");
                List<JSONObject> counted = new ArrayList<JSONObject>();
                for (JSONObject a : times) {
                    if (!"0".equals(type) || inRange(config, a.getJSONObject("position"))) {
                        counted.add(a);
                    }
                }
                String first = counted.isEmpty() ? null : counted.get(0).getString("dateCreated").substring(11, 16);
                String last = counted.size() > 1 ? counted.get(counted.size() - 1).getString("dateCreated").substring(11, 16) : null;
                JSONObject d = new JSONObject();
                d.put("workDay", day.getKey());
                d.put("attendanceId", day.getKey());
                d.put("attendTimes", String.valueOf(times.size()));
                d.put("type", type);
                d.put("startWorkTime", first);
                d.put("endWorkTime", last);
                if ("0".equals(type) && shift != null && first != null) {
                    d.put("lateHour", Math.max(0, minutes(first) - minutes(shift.getString("startWorkTime"))) / 60.0);
                    d.put("leaveEarlyHour", last == null ? 0.0 : Math.max(0, minutes(shift.getString("endWorkTime")) - minutes(last)) / 60.0);
                    double late = d.getDoubleValue("lateHour"), early = d.getDoubleValue("leaveEarlyHour");
                    office[late > 0 || early > 0 ? 1 : 0]++;
                    office[2] += late > 0 ? 1 : 0;
                    office[3] += late;
                    office[4] += early > 0 ? 1 : 0;
                    office[5] += early;
                } else if ("1".equals(type) || "2".equals(type)) {
                    other[Integer.parseInt(type)][0]++;
                    other[Integer.parseInt(type)][1] += times.size();
                }
                d.put("state", shift == null ? "2" : "1");
                judged.put(day.getKey(), d);
            }
            // a row for each day of the month asked, newest first, a day without clock-ins with none
            // (no times, no record to open); without a month asked, the days with clock-ins
            List<String> workDays = new ArrayList<String>(judged.keySet());
            if (c.str("year") != null) {
                java.time.YearMonth asked = java.time.YearMonth.of(Integer.parseInt(c.str("year")), Integer.parseInt(c.str("month") == null ? "1" : c.str("month")));
                workDays.clear();
                for (int n = asked.lengthOfMonth(); n >= 1; n--) {
                    workDays.add(asked.atDay(n).toString());
                }
            }
            for (String w : workDays) {
                details.add(judged.containsKey(w) ? judged.get(w) : new JSONObject().fluentPut("workDay", w).fluentPut("type", "0")
                        .fluentPut("attendTimes", "0").fluentPut("state", shift == null ? "2" : "1"));
            }
            JSONObject o = new JSONObject();
            o.put("details", details);
            JSONObject month = new JSONObject();
            String[] names = {"normalDays", "exceptionDays", "lateTimes", "totalLateHours", "earlyLeave", "totalEarlyLeaveHours"};
            JSONObject zuoban = new JSONObject();
            for (int i = 0; i < names.length; i++) {
                zuoban.put(names[i], java.math.BigDecimal.valueOf(office[i]).setScale(2, java.math.BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
            }
            month.put("zuoban", zuoban);
            month.put("waiqin", new JSONObject().fluentPut("days", String.valueOf(other[1][0])).fluentPut("attendTimes", String.valueOf(other[1][1])));
            month.put("chuchai", new JSONObject().fluentPut("days", String.valueOf(other[2][0])).fluentPut("attendTimes", String.valueOf(other[2][1])));
            o.put("monthInfo", month);
            return o;
        });
        b.handlers.put("/attendance/queryDetails", c -> {
            List<JSONObject> times = c.str("attendanceId") == null ? null : clockIns(c).get(c.str("attendanceId"));
            JSONObject o = new JSONObject();
            o.put("details", times == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(times)));
            return o;
        });
        // rescue requests and other state changes
        b.handlers.put("/rescue/list", c -> {
            // the calls still to handle, or with listHistory those rescued or found unnecessary
            List<Object> calls = new ArrayList<Object>();
            for (JSONObject r : c.kind("rescue").values()) {
                boolean open = r.getString("rescueState") == null || "0".equals(r.getString("rescueState"));
                if (open != c.req.getBooleanValue("listHistory")) {
                    calls.add(r);
                }
            }
            return b.list(c, calls, c.req);
        });
        b.handlers.put("/rescue/finish", c -> {
            JSONObject rescue = c.find("rescue", c.str("rescueId"));
            rescue.put("rescueState", "1");
            rescue.put("rescueTime", Backend.now());
            rescue.put("operator", Backend.copy(Auth.user(c), "userId", "realName", "phone"));
            return null;
        });
        b.handlers.put("/rescue/unnecessary", c -> {
            c.find("rescue", c.str("rescueId")).put("rescueState", "2");
            return null;
        });
        b.handlers.put("/customPayType/list", c -> { // the pay types whose name holds the part typed in the search
            String name = c.str("name") == null ? "" : c.str("name").trim();
            JSONObject filter = c.req.clone();
            filter.remove("name");
            JSONObject o = new JSONObject();
            List<Object> custom = b.list(c, c.kind("customPayType").values(), filter);
            o.put("payTypeList", custom);
            o.put("customPayType", custom);
            JSONArray system = new JSONArray();
            for (Object t : b.seed.list("payTypes")) {
                JSONObject info = new JSONObject();
                info.put("name", ((JSONObject) t).getString("desc"));
                info.put("payTypeOption", t);
                info.put("isActive", Ledger.systemPayTypeOn(c, ((JSONObject) t).getString("value")));
                system.add(info);
            }
            if (c.req.get("isActive") != null) { // 已启用 or 未启用 pay types, as the request asks; all when it doesn't
                custom.removeIf(t -> Boolean.FALSE.equals(((JSONObject) t).getBoolean("isActive")) == c.req.getBooleanValue("isActive"));
                system.removeIf(t -> ((JSONObject) t).getBooleanValue("isActive") != c.req.getBooleanValue("isActive"));
            }
            custom.removeIf(t -> !String.valueOf(((JSONObject) t).getString("name")).contains(name));
            system.removeIf(t -> !String.valueOf(((JSONObject) t).getString("name")).contains(name));
            o.put("systemPayType", system);
            return o;
        });
        b.handlers.put("/bill/listSourceType", c -> { // the business sources switched on, or off (未启用业务来源), as the request asks, whose name holds the part typed
            String name = c.str("name") == null ? "" : c.str("name").trim();
            List<Object> sources = new ArrayList<Object>();
            for (JSONObject t : c.kind("billSourceType").values()) {
                if ((c.req.get("isActive") == null || Boolean.FALSE.equals(t.getBoolean("isActive")) != c.req.getBooleanValue("isActive"))
                        && String.valueOf(t.getString("name")).contains(name)) {
                    sources.add(t);
                }
            }
            JSONObject filter = c.req.clone();
            filter.remove("name");
            return b.list(c, sources, filter);
        });
        b.handlers.put("/client/editClientLevel", c -> { // the level by its id, sent as clientLevel
            JSONObject level = c.find("clientLevel", c.str("clientLevel"));
            level.put("clientLevelName", c.str("clientLevelName"));
            return level;
        });
        b.handlers.put("/client/deleteClientLevel", c -> {
            c.find("clientLevel", c.str("clientLevel"));
            c.kind("clientLevel").remove(c.str("clientLevel"));
            return null;
        });
        b.handlers.put("/client/listClientLevel", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject level : c.kind("clientLevel").values()) {
                JSONObject s = new JSONObject();
                s.put("value", level.getString("clientLevelId"));
                s.put("desc", level.containsKey("clientLevelName") ? level.getString("clientLevelName") : level.getString("name"));
                out.add(s);
            }
            return out;
        });
        // partner rules: one setting for distributors and one for shareholders
        Backend.Handler partnerRule = c -> {
            String type = c.path.substring(1, c.path.indexOf('/', 1));
            JSONObject rule = c.kind("partnerRule").get(type);
            if (rule == null) {
                rule = new JSONObject();
                rule.put("partnerRuleSettingId", type);
                c.kind("partnerRule").put(type, rule);
            }
            if (c.path.contains("/edit")) {
                Backend.merge(rule, c.req);
                rule.put("partnerRuleSettingId", type);
            }
            return rule;
        };
        for (String type : new String[]{"/distributor", "/shareholder"}) {
            b.handlers.put(type + "/queryPartnerRuleSetting", partnerRule);
            b.handlers.put(type + "/editPartnerRuleSetting", partnerRule);
        }
        // voice prompts: the switches the store saved, else the seed's prompts (those of the app's VoiceSettingModel)
        b.handlers.put("/voiceSetting/query", c -> c.kind("voiceSetting").containsKey("singleton")
                ? c.kind("voiceSetting").get("singleton").getJSONArray("voiceSettingDetails") : b.seed.forPath(c.path));
        b.handlers.put("/receiverAddress/defaultReceiverAddress", c -> {
            JSONObject latest = null;
            for (JSONObject a : c.kind("receiverAddress").values()) {
                if (latest == null || a.getBooleanValue("isDefault")) {
                    latest = a;
                }
            }
            return latest;
        });
        // online payments: the order is kept unpaid; no outside payment service is reached here
        Backend.Handler order = c -> {
            JSONObject o = c.str("paymentBillId") != null ? c.find("payment", c.str("paymentBillId")) : b.create(c, "payment", c.req);
            if (c.str("storeGoodsId") != null) {
                JSONObject goods = mallGoods(c, c.str("storeGoodsId"));
                int n = Math.max(c.req.getIntValue("purchaseNum"), 1);
                if (n < goods.getIntValue("purchaseMinimum") || n % Math.max(goods.getIntValue("purchaseMinimumMultiple"), 1) != 0) {
                    throw new Backend.Fail("STORE_GOODS.ESM00001", "购买数量不符合起订要求");
                }
                o.put("billType", "3"); // a parts-mall order (商城单), the kind that My orders lists
                o.put("goodsName", goods.getString("goodsName"));
                o.put("thumbnail", goods.getString("thumbnail")); // the order's list row and detail show its goods' picture
                o.put("price", goods.getString("price"));
                o.put("goodsAmount", Backend.money(Backend.num(goods.get("price")).multiply(new java.math.BigDecimal(n))));
                o.put("ship", goods.getString("ship")); // its shipping, paid beside the goods
                o.put("payment", Backend.money(Backend.num(o.get("goodsAmount")).add(Backend.num(goods.get("ship")))));
            }
            for (Object p : c.str("packageId") == null ? new JSONArray() : b.seed.forPath("/vipFeaturePackage/list")) {
                if (c.str("packageId").equals(((JSONObject) p).getString("packageId"))) { // a VIP package: as the operator sells it
                    o.put("goodsName", ((JSONObject) p).getString("packageName"));
                    o.put("price", ((JSONObject) p).getString("price"));
                }
            }
            o.put("billCode", "ZF" + o.getString("paymentBillId"));
            o.put("billStatus", "0");
            o.put("paidAmount", Backend.money(Backend.num(o.get("payment") != null ? o.get("payment") : o.get("price")))); // the amount it pays
            JSONObject address = c.str("paymentBillId") == null && c.str("receiverAddressId") != null ? c.kind("receiverAddress").get(c.str("receiverAddressId")) : null;
            if (address != null) { // the order keeps where it goes, as it was when placed
                o.put("receiverName", address.getString("receiverName"));
                o.put("receiverPhone", address.getString("receiverPhone"));
                StringBuilder where = new StringBuilder();
                for (String part : new String[]{"provinceAreaName", "cityAreaName", "countryAreaName", "detailAddress"}) {
                    where.append(address.getString(part) == null ? "" : address.getString(part));
                }
                o.put("receiverAddress", where.toString());
            }
            if (o.getString("closeTime") == null) { // an unpaid order closes a day after it was placed
                java.util.Calendar close = java.util.Calendar.getInstance();
                close.add(java.util.Calendar.DAY_OF_MONTH, 1);
                o.put("closeTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(close.getTime()));
            }
            JSONObject voucher = new JSONObject();
            voucher.put("billCode", o.getString("billCode"));
            voucher.put("paymentBillId", o.getString("paymentBillId"));
            voucher.put("billType", o.getString("billType"));
            voucher.put("payType", c.str("payType"));
            if ("5".equals(c.str("payType"))) { // the order string that the Alipay app is handed (no payment is made here)
                voucher.put("payVoucher", "out_trade_no=" + o.getString("billCode") + "&total_amount="
                        + o.getString("paidAmount") + "&subject=" + o.getString("goodsName"));
            }
            return voucher;
        };
        for (String path : new String[]{"/onlinePaymentBill/createBillAndGetPayVoucher", "/onlinePaymentBill/createStoreGoodsBillAndGetPayVoucher",
                "/storeGoodsPayment/createBillV9_0_0", "/storeGoodsPayment/continuePay", "/cloudStorage/charge", "/companyWallet/charge"}) {
            b.handlers.put(path, order);
        }
        b.handlers.put("/onlinePaymentBill/detail", c -> {
            payments(c); // an unpaid order past its closeTime answers closed
            return c.find("payment", c.str("paymentBillId"));
        });
        b.handlers.put("/onlinePaymentBill/list", c -> { // a bill type asked for: the bills of that type only
            List<JSONObject> typed = new ArrayList<JSONObject>();
            for (JSONObject o : payments(c).values()) {
                if (c.str("billType") == null || c.str("billType").equals(o.getString("billType"))) {
                    typed.add(o);
                }
            }
            return b.list(c, typed, c.req);
        });
        // the kinds of online bill that the order screens are split by: the parts mall's orders
        b.handlers.put("/onlinePaymentBill/listOnlinePaymentBillType", c -> JSONArray.parseArray(
                "[{\"onlinePaymentBillType\":\"APPSTORE_SHOPORDER\",\"onlinePaymentBillTypeOption\":{\"value\":\"3\",\"desc\":\"商城单\"}}]"));
        // the parts mall: its catalogue is the seed's; an order is priced here from it
        b.handlers.put("/store/goods/listStoreGoods", c -> b.list(c, b.seed.list("mallGoods"), c.req));
        b.handlers.put("/store/goods/storeGoodsDetail", c -> mallGoods(c, c.str("storeGoodsId")));
        b.handlers.put("/store/recommend/listRecommend", c -> b.seed.list("mallRecommend"));
        b.handlers.put("/onlinePaymentBill/notifyAndQueryDetail", c -> {
            for (JSONObject o : c.kind("payment").values()) {
                if (o.getString("billCode").equals(c.str("billCode"))) {
                    JSONObject detail = o.clone();
                    detail.put("onlinePaymentBillId", o.getString("paymentBillId"));
                    return detail;
                }
            }
            throw new Backend.Fail("ONLINE_PAYMENT_MESSAGE.ESM00001", "未查到付款");
        });
        Backend.Handler noPos = c -> {
            throw new Backend.Fail("SHOUQIANBA.ESM00001", "收款服务不可用，未收款");
        };
        b.handlers.put("/bill/shouQianBaPay", noPos);
        b.handlers.put("/member/shouQianBaPay", noPos);
        // the workbench notice bar: the latest announcement marked to show now, none when there is none
        b.handlers.put("/notification/getCurrentSystemNotification", c -> {
            JSONObject current = null;
            for (JSONObject notice : c.kind("notification").values()) {
                current = "1".equals(notice.getString("isNoticeNow")) ? notice : current;
            }
            return current;
        });
        // workbench badges: what waits in each function (bookings to confirm, reminders due, rescues)
        Backend.Handler redPoints = c -> {
            String today = Backend.now().substring(0, 10);
            int bookings = 0, reminders = 0, rescues = 0;
            for (JSONObject booking : c.kind("booking").values()) {
                bookings += "0".equals(booking.getString("bookingBillState")) ? 1 : 0;
            }
            for (JSONObject r : c.kind("reminding").values()) {
                String time = r.getString("remindTime");
                reminders += "0".equals(r.getString("state")) && time != null && time.compareTo(today + "~") < 0 ? 1 : 0;
            }
            for (JSONObject r : c.kind("rescue").values()) {
                rescues += r.getString("rescueState") == null || "0".equals(r.getString("rescueState")) ? 1 : 0;
            }
            JSONArray out = new JSONArray();
            String[][] counts = {{"14", String.valueOf(bookings)}, {"15", String.valueOf(reminders)}, {"16", String.valueOf(rescues)}};
            for (String[] n : counts) {
                JSONObject item = new JSONObject();
                item.put("functionId", n[0]);
                item.put("num", n[1]);
                out.add(item);
            }
            return out;
        };
        b.handlers.put("/workBench/redPointCombine", redPoints);
        b.handlers.put("/workBench/redPointRemindV7_2_0", redPoints);
        b.handlers.put("/workBench/mainBoardForAppV7_2_0", redPoints);
        // the user's stores, wherever a screen picks among them; those that the role, department, job or store group (id) holds come picked
        Backend.Handler stores = c -> {
            JSONObject sharing = c.path.matches(".*/list(Share|Optional)Company") && c.str("id") != null ? c.kind(c.path.split("/")[1]).get(c.str("id")) : null;
            Object held = sharing == null ? null : sharing.get("companyIds");
            List<?> ids = held instanceof List ? (List<?>) held : java.util.Arrays.asList(String.valueOf(held).split(","));
            List<Object> out = new ArrayList<Object>();
            for (Object company : Auth.companiesOf(b, Auth.user(c))) {
                JSONObject one = ((JSONObject) company).clone();
                one.put("selected", ids.contains(one.getString("companyId")));
                out.add(one);
            }
            return b.list(c, out, c.req);
        };
        for (String path : new String[]{"/company/getChildren", "/company/querySupplier", "/companyGroup/listOptionalCompany",
                "/department/listShareCompany", "/job/listShareCompany", "/role/listShareCompany", "/company/listSimpleInfo"}) {
            b.handlers.put(path, stores);
        }
        // edit locks: one user at a time edits a bill, a work station or a camera
        b.handlers.put("/concurrency/lock", c -> lock(c, false));
        b.handlers.put("/concurrency/forceLock", c -> lock(c, true));
        b.handlers.put("/concurrency/isLostLock", c -> {
            JSONObject held = c.kind("lock").get(Auth.need(c, "id"));
            if (held == null || !c.session.userId.equals(held.getString("userId"))) {
                throw new Backend.Fail("CONCURRENCY.ESM00002", "编辑权已被他人取得");
            }
            return null;
        });
        Backend.Handler unlock = c -> {
            JSONObject held = c.kind("lock").get(Auth.need(c, "id"));
            if (held != null && (c.path.endsWith("forceUnlock") || c.session.userId.equals(held.getString("userId")))) {
                c.kind("lock").remove(c.str("id"));
            }
            return held;
        };
        b.handlers.put("/concurrency/unlock", unlock);
        b.handlers.put("/concurrency/forceUnlock", unlock);
        b.handlers.put("/concurrency/getLockInfo", c -> {
            JSONObject held = c.kind("lock").get(Auth.need(c, "id"));
            if (held == null || c.session.userId.equals(held.getString("userId"))) {
                return new JSONObject();
            }
            JSONObject info = held.clone();
            info.put("desc", held.getString("realName") + "正在编辑");
            return info;
        });
        // goods and services together, for the item pickers of a bill (itemType as the app reads it: 0 goods, 1 service), priced for the bill's card if one is asked for
        b.handlers.put("/item/listAllV3_4_0", c -> {
            List<Object> items = new ArrayList<Object>();
            String type = c.str("itemType");
            if (type == null || type.isEmpty() || "goods".equals(type)) {
                for (JSONObject g : c.kind("goods").values()) {
                    items.add(item(b, Ledger.carded(c, g, true), "0", g.getString("goodsId"), g.getString("goodsName"), g.getString("goodsCode")));
                }
            }
            if (type == null || type.isEmpty() || "service".equals(type)) {
                for (JSONObject sv : c.kind("service").values()) {
                    items.add(item(b, Ledger.carded(c, sv, false), "1", sv.getString("serviceItemId"), sv.getString("name"), sv.getString("serviceItemCode")));
                }
            }
            JSONObject filter = c.req.clone();
            filter.remove("itemType");
            filter.remove("cardId");
            return b.list(c, items, filter);
        });
        // a quick-add slot shows its goods (itemType 0) or service: name, price and whether it is active
        b.handlers.put("/item/addQuickAddV8_2_0", c -> {
            boolean goods = "0".equals(c.str("itemType"));
            JSONObject from = c.str("itemId") == null ? null : c.kind(goods ? "goods" : "service").get(c.str("itemId"));
            JSONObject slot = c.req.clone();
            if (from != null) {
                slot.putIfAbsent("itemName", from.getString(goods ? "goodsName" : "name"));
                slot.putIfAbsent("price", from.getString("price"));
                slot.putIfAbsent("isActive", from.get("isActive"));
            }
            return b.create(c, "quickAdd", slot);
        });
        // the 常用 grid's slots, priced for the bill's card if one is asked for (type, discount, memberPrice, as a slot tapped puts them on its line)
        b.handlers.put("/item/listQuickAdd", c -> {
            List<Object> slots = new ArrayList<Object>();
            for (Object o : b.list(c, c.kind("quickAdd").values(), c.req)) {
                JSONObject slot = (JSONObject) o;
                boolean goods = "0".equals(slot.getString("itemType"));
                JSONObject from = slot.getString("itemId") == null ? null : c.kind(goods ? "goods" : "service").get(slot.getString("itemId"));
                JSONObject priced = from == null ? null : Ledger.carded(c, from, goods);
                slots.add(priced == from ? slot : slot.clone().fluentPut("type", priced.get("type"))
                        .fluentPut("discount", priced.get("discount")).fluentPut("memberPrice", priced.get("memberPrice")));
            }
            return slots;
        });
        b.handlers.put("/item/listQuickAddV8_2_0", b.handlers.get("/item/listQuickAdd")); // the same slots, asked by the 洗车开单 and 添加服务 grids
        b.handlers.put("/car/queryCarConditionV3_2_0", c -> { // the car's last check, with its bill (when) and the items it failed
            List<Object> found = b.list(null, c.kind("detection").values(), Backend.copy(c.req, "carId"));
            if (found.isEmpty()) {
                return new JSONObject();
            }
            JSONObject check = ((JSONObject) found.get(0)).clone();
            JSONArray failed = new JSONArray();
            for (Object o : check.getJSONArray("detectionItems") == null ? new JSONArray() : check.getJSONArray("detectionItems")) {
                if (!((JSONObject) o).getBooleanValue("isPass")) {
                    failed.add(o);
                }
            }
            return check.fluentPut("bill", c.kind("bill").get(check.getString("billId"))).fluentPut("detectionItemsResult", failed);
        });
        b.handlers.put("/car/queryDetailV4_0_0", c -> { // the car with how many of its reminders wait (its 提醒 badge)
            JSONObject car = ((JSONObject) b.generic(c)).clone();
            return car.fluentPut("untreatedRemindingNum", waiting(c, car.getString("carId")).size());
        });
        b.handlers.put("/car/queryV7_0_0", c -> {
            JSONObject car = null;
            for (JSONObject x : c.kind("car").values()) {
                String key = Backend.first(c.req, "key", "carNumber");
                if (x.getString("carId").equals(c.str("carId")) || key != null && key.equalsIgnoreCase(x.getString("carNumber"))) {
                    car = x;
                }
            }
            JSONObject o = new JSONObject();
            if (car != null) {
                o.put("car", visited(c, car));
                o.put("client", car.getString("clientId") == null ? null : c.kind("client").get(car.getString("clientId")));
                // the owner's member cards that a bill of the car may take: available while valid, and for
                // a card limited to some of the owner's cars (availableCars), only for those
                List<Object> cards = new ArrayList<Object>();
                for (JSONObject card : c.kind("memberCard").values()) {
                    JSONArray limit = card.getJSONArray("availableCars");
                    if (car.getString("clientId") != null && car.getString("clientId").equals(card.getString("clientId"))) {
                        cards.add(card.clone().fluentPut("isAvailable", "1".equals(card.getString("state"))
                                && (limit == null || limit.isEmpty() || limit.contains(car.getString("carId")))));
                    }
                }
                o.put("memberCardInfo", cards);
                List<Object> open = new ArrayList<Object>();
                for (JSONObject bill : c.kind("bill").values()) {
                    if (car.getString("carId").equals(bill.getString("carId")) && "0".equals(bill.getString("state"))) {
                        open.add(bill);
                    }
                }
                o.put("receptions", open);
                o.put("reminding", waiting(c, car.getString("carId"))); // 提醒事项
                JSONObject booking = c.str("bookingBillId") == null ? null : c.kind("booking").get(c.str("bookingBillId"));
                if (booking != null && "1".equals(booking.getString("bookingBillState"))) {
                    o.put("booking", booking); // the car's booking it was picked by (今日预约车辆), which its bill closes as 已到店
                }
            }
            return o;
        });
        b.handlers.put("/pickingBill/listWaitPickingBillV7_2_0", c -> {
            List<Object> waiting = new ArrayList<Object>();
            // materialBillState 1 (已领工单) asks for the material bills with something picked, else (0, 待领工单) those with something left to pick
            String counted = "1".equals(c.str("materialBillState")) ? "pickedNum" : "waitPickNum";
            String plate = c.str("carNumber") == null ? "" : c.str("carNumber").trim().toUpperCase(); // the plate searched, typed in part as it is typed
            for (JSONObject m : c.kind("materialBill").values()) {
                // with what is picked, what it cost and what waits
                JSONObject row = Stock.counted(m);
                if (row.getBigDecimal(counted).signum() > 0) {
                    row.put("materialBillStateOption", b.seed.option("materialBillStateOption", m.getString("materialBillState") == null ? "1" : m.getString("materialBillState")));
                    // the car and state (billState, the 状态 filter's; stateOption, the row's) of the repair bill
                    JSONObject bill = m.getString("billId") == null ? null : c.kind("bill").get(m.getString("billId"));
                    row.put("carNumber", bill == null ? null : bill.getString("carNumber"));
                    row.put("billState", bill == null ? null : bill.getString("state"));
                    row.put("stateOption", bill == null ? null : b.seed.option("stateOption", bill.getString("state")));
                    if (String.valueOf(row.getString("carNumber")).toUpperCase().contains(plate)) {
                        waiting.add(row);
                    }
                }
            }
            c.req.remove("materialBillState");
            c.req.remove("carNumber");
            // the header's 已领总数 and 成本总额: the sums of the rows listed
            List<Object> listed = b.list(null, waiting, c.req);
            java.math.BigDecimal picked = java.math.BigDecimal.ZERO, cost = java.math.BigDecimal.ZERO;
            for (Object o : listed) {
                picked = picked.add(Backend.num(((JSONObject) o).get("pickedNum")));
                cost = cost.add(Backend.num(((JSONObject) o).get("pickedCostPrice")));
            }
            return Backend.page(listed, c.req).fluentPut("pickedTotal", picked.stripTrailingZeros().toPlainString()).fluentPut("costPriceTotal", Backend.money(cost));
        });
        b.handlers.put("/promoter/list", c -> {
            List<Object> rows = partners(c, "2"); // a promoter's row as the promoter list reads it
            for (Object o : rows) {
                JSONObject r = (JSONObject) o;
                r.put("promoterId", r.get("partnerId"));
                r.put("promoterName", r.get("partnerName"));
                r.put("promoterPhone", r.get("partnerPhone"));
            }
            return b.list(c, rows, c.req);
        });
        b.handlers.put("/systemSetting/queryRedPointSetting", c -> redPointSetting(c));
        b.handlers.put("/systemSetting/changeRedPointSetting", c -> {
            JSONObject setting = redPointSetting(c);
            setting.put("canShowRedPoint", !setting.getBooleanValue("canShowRedPoint"));
            return setting;
        });
        b.handlers.put("/picture/pictureUploadInfo", c -> {
            JSONObject o = b.seed.forPath(c.path).getJSONObject(0); // the pictures a store may upload free, and more with VIP
            o.put("hasVipFeature", Auth.bought(b, c.company(), "VIP"));
            o.put("unExpired", Auth.bought(b, c.company(), "VIP"));
            return o;
        });
        // the car check catalogue: the seed's check items plus those the store added, each shown unless the store hid it
        b.handlers.put("/car/listDefaultDetectionCategoryV5_4_0", c -> checkCatalogue(c));
        b.handlers.put("/car/updateDetectionCategorySetting", c -> {
            // which check items the store shows: kept per item, all shown until set
            JSONArray items = c.req.getJSONArray("carDetectionCategories");
            for (Object o : items == null ? new JSONArray() : items) {
                JSONObject item = (JSONObject) o;
                JSONObject shown = new JSONObject();
                shown.put("isShow", item.getBooleanValue("isShow"));
                c.kind("checkItemShown").put(item.getString("defaultDetectionCategoryId"), shown);
            }
            return items;
        });
        b.handlers.put("/car/applyForDefaultCarDetectionCategory", c -> {
            JSONObject item = c.req.clone();
            item.put("defaultDetectionCategoryId", b.newId());
            c.kind("checkItem").put(item.getString("defaultDetectionCategoryId"), item);
            JSONArray all = new JSONArray();
            for (Object head : checkCatalogue(c)) {
                all.addAll(((JSONObject) head).getJSONArray("defaultDetectionCategories"));
            }
            return all;
        });
        b.handlers.put("/car/addDetectionV4_1_0", c -> {
            // a car check: each item named from the catalogue entry it was checked against, and the store that checked it
            JSONObject check = b.create(c, "detection", c.req.fluentPut("company", Backend.copy(Auth.company(b, c.company()), "companyId", "companyName")));
            Map<String, JSONObject> entries = new java.util.HashMap<String, JSONObject>();
            for (Object head : checkCatalogue(c)) {
                for (Object o : ((JSONObject) head).getJSONArray("defaultDetectionCategories")) {
                    entries.put(((JSONObject) o).getString("defaultDetectionCategoryId"), (JSONObject) o);
                }
            }
            JSONArray items = check.getJSONArray("detectionItems");
            for (Object o : items == null ? new JSONArray() : items) {
                JSONObject item = (JSONObject) o;
                JSONObject entry = entries.get(item.getString("defaultDetectionCategoryId"));
                if (entry != null) {
                    item.put("itemName", entry.getString("itemName"));
                    item.put("standard", entry.getString("standard"));
                }
                item.put("detectionItemId", b.newId());
            }
            return check;
        });
        // a saved check names its car's plate and model as the car holds them now
        b.handlers.put("/car/queryDetection", c -> {
            JSONObject check = (JSONObject) b.generic(c);
            JSONObject car = check == null || check.getString("carId") == null ? null : c.kind("car").get(check.getString("carId"));
            return car == null ? check : check.clone().fluentPut("carNumber", car.getString("carNumber")).fluentPut("modelDetail", car.get("modelDetail"));
        });
        // a saved check to edit: its items under the catalogue heads they belong to, and the car's mileage at its check before
        b.handlers.put("/car/queryDetectionV5_4_0", c -> {
            List<Object> checks = b.list(null, c.kind("detection").values(), Backend.copy(c.req, "billId", "carId"));
            JSONObject check = checks.isEmpty() ? null : ((JSONObject) checks.get(0)).clone();
            if (check == null) {
                return null;
            }
            List<Object> ofCar = b.list(null, c.kind("detection").values(), Backend.copy(check, "carId"));
            int at = ofCar.indexOf(checks.get(0));
            check.put("lastMileage", at + 1 < ofCar.size() ? ((JSONObject) ofCar.get(at + 1)).getString("mileage") : null);
            JSONArray heads = new JSONArray();
            for (Object h : checkCatalogue(c)) {
                JSONArray items = new JSONArray();
                for (Object entry : ((JSONObject) h).getJSONArray("defaultDetectionCategories")) {
                    for (Object o : check.getJSONArray("detectionItems") == null ? new JSONArray() : check.getJSONArray("detectionItems")) {
                        if (((JSONObject) entry).getString("defaultDetectionCategoryId").equals(((JSONObject) o).getString("defaultDetectionCategoryId"))) {
                            items.add(o);
                        }
                    }
                }
                if (!items.isEmpty()) {
                    heads.add(Backend.copy((JSONObject) h, "defaultDetectionCategoryHeadId", "headName").fluentPut("defaultDetectionCategories", items));
                }
            }
            return check.fluentPut("detectionItems", heads);
        });
        // an edit names each item by its detectionItemId only: what it sends changes that stored item
        b.handlers.put("/car/editDetectionV4_1_0", c -> {
            JSONObject check = c.find("detection", c.str("detectionId"));
            JSONArray sent = (JSONArray) c.req.remove("detectionItems");
            Backend.merge(check, c.req);
            for (Object o : check.getJSONArray("detectionItems") == null ? new JSONArray() : check.getJSONArray("detectionItems")) {
                for (Object e : sent == null ? new JSONArray() : sent) {
                    if (((JSONObject) o).getString("detectionItemId").equals(((JSONObject) e).getString("detectionItemId"))) {
                        Backend.merge((JSONObject) o, (JSONObject) e);
                    }
                }
            }
            return check;
        });
        b.handlers.put("/car/listDefaultAndUnrepairedDetectionCategoryV5_4_0", c -> {
            // each check item, with the car's last result for it where that check failed, on the day of that check (detectionDate)
            Map<String, JSONObject> failed = new java.util.HashMap<String, JSONObject>();
            List<Object> checks = b.list(null, c.kind("detection").values(), Backend.copy(c.req, "carId"));
            JSONArray lastItems = checks.isEmpty() ? null : ((JSONObject) checks.get(0)).getJSONArray("detectionItems");
            for (Object o : lastItems == null ? new JSONArray() : lastItems) {
                JSONObject item = (JSONObject) o;
                if (!item.getBooleanValue("isPass")) {
                    failed.put(item.getString("defaultDetectionCategoryId"), item.clone().fluentPut("detectionDate", ((JSONObject) checks.get(0)).getString("dateCreated")));
                }
            }
            JSONArray out = new JSONArray();
            for (Object h : checkCatalogue(c)) {
                JSONObject head = (JSONObject) h;
                JSONArray items = new JSONArray();
                for (Object o : head.getJSONArray("defaultDetectionCategories")) {
                    if (!((JSONObject) o).getBooleanValue("isShow")) {
                        continue;
                    }
                    JSONObject pair = new JSONObject();
                    pair.put("carDetectionCategory", o);
                    pair.put("carDetectionItem", failed.get(((JSONObject) o).getString("defaultDetectionCategoryId")));
                    items.add(pair);
                }
                JSONObject row = Backend.copy(head, "defaultDetectionCategoryHeadId", "headName");
                row.put("defaultAndUnRepairedDetectionCategories", items);
                out.add(row);
            }
            return out;
        });
        b.handlers.put("/area/getArea", c -> b.seed.list("areas"));
        // a delivery address keeps the names of the areas that its ids pick
        b.handlers.put("/receiverAddress/saveOrUpdateReceiverAddress", c -> {
            for (String level : new String[]{"province", "city", "country"}) {
                JSONObject area = area(b.seed.list("areas"), c.str(level + "AreaId"));
                if (area != null) {
                    c.req.put(level + "AreaName", area.getString("name"));
                }
            }
            return b.generic(c);
        });
        // a located city and district: the areas of those names, with their province (none for a city not among the areas)
        b.handlers.put("/receiverAddress/getLocationReceiverAddress", c -> {
            for (Object p : b.seed.list("areas")) {
                for (Object city : ((JSONObject) p).getJSONArray("children")) {
                    if (((JSONObject) city).getString("name").equals(c.str("cityAreaName"))) {
                        JSONObject o = Ledger.obj("provinceAreaId", ((JSONObject) p).getString("id"), "provinceAreaName", ((JSONObject) p).getString("name"),
                                "cityAreaId", ((JSONObject) city).getString("id"), "cityAreaName", ((JSONObject) city).getString("name"));
                        for (Object d : ((JSONObject) city).getJSONArray("children")) {
                            if (((JSONObject) d).getString("name").equals(c.str("countryAreaName"))) {
                                o.put("countryAreaId", ((JSONObject) d).getString("id"));
                                o.put("countryAreaName", ((JSONObject) d).getString("name"));
                            }
                        }
                        return o;
                    }
                }
            }
            return null;
        });
        // a VIN's car models: the rows of the seed's VIN table whose prefix (maker and model code) it starts with
        b.handlers.put("/car/listCarModelDetailByVIN", c -> {
            JSONArray models = vinModels(b, c.str("vinCode"));
            if (models.isEmpty()) {
                c.msg = "未查询到该车架号的车型";
            }
            return new JSONObject().fluentPut("vehicleList", models);
        });
        // a VIN's car model bound to a car by its levelId: the car takes that model (its modelDetail and cloudCarModelId)
        b.handlers.put("/car/bindingCloudCarModel", c -> {
            JSONObject car = c.find("car", c.str("carId"));
            for (Object m : b.seed.list("vinModels")) {
                if (((JSONObject) m).getString("levelId").equals(c.str("levelId"))) {
                    car.put("levelId", c.str("levelId"));
                    car.put("cloudCarModelId", ((JSONObject) m).getString("cloudCarModelId"));
                    car.put("modelDetail", ((JSONObject) m).getJSONObject("modelDetail"));
                }
            }
            return null;
        });
        // the latest version is the one the stand-in is given (-Dbackend.version=NAME, none by default),
        // its package (-Dbackend.version.apk=FILE) served at this address for the app's download
        b.handlers.put("/version/checkV3_0_0", c -> {
            String name = System.getProperty("backend.version");
            if (name == null || name.trim().isEmpty()) {
                return null;
            }
            JSONObject v = new JSONObject();
            v.put("versionNumber", name.trim());
            v.put("versionDesc", name.trim());
            v.put("updateInfo", System.getProperty("backend.version.info"));
            v.put("forceUpdate", false);
            String apk = System.getProperty("backend.version.apk");
            if (apk != null) {
                try {
                    byte[] bytes = java.nio.file.Files.readAllBytes(new java.io.File(apk).toPath());
                    String path = "/version/" + name.trim() + "/superCarStore.apk";
                    b.putObject(path, bytes);
                    v.put("file", "http://" + c.headers.get("host") + path);
                    v.put("fileSize", String.valueOf(bytes.length));
                } catch (java.io.IOException e) {
                    throw new Backend.Fail("VERSION.ESM00001", "安装包不可用: " + e.getMessage());
                }
            }
            return v;
        });
        // shop cameras (reported by the store's camera installation): listed by where each is set up
        b.handlers.put("/camera/listCompanyCameras", c -> {
            Map<String, JSONObject> sites = new TreeMap<String, JSONObject>();
            for (JSONObject cam : c.kind("camera").values()) {
                for (String f : new String[]{"site", "direction"}) {
                    if (cam.getString(f) != null) {
                        b.state(cam, f, cam.getString(f), f + "Option");
                    }
                }
                String site = String.valueOf(cam.getString("site"));
                if (!sites.containsKey(site)) {
                    sites.put(site, new JSONObject());
                    sites.get(site).put("siteOption", cam.get("siteOption"));
                    sites.get(site).put("companyCameras", new JSONArray());
                }
                // a camera at a work station: that station's type and name
                JSONObject station = c.kind("workStation").get(String.valueOf(cam.getString("workStationId")));
                sites.get(site).getJSONArray("companyCameras").add(station == null ? cam : cam.clone()
                        .fluentPut("typeOption", Ledger.obj("value", station.getString("type"), "desc", workStationType(b, station.getString("type"))))
                        .fluentPut("name", station.getString("name")));
            }
            return new ArrayList<Object>(sites.values());
        });
        b.handlers.put("/camera/setCompanyCamera", c -> { // set up where the request says: one sent with no work station (at the gate) is at none
            JSONObject cam = b.save(c, "camera", c.req);
            if (c.str("workStationId") == null) {
                cam.remove("workStationId");
            }
            return cam;
        });
        // plate sightings of the cameras, one stored item each: a row for each car seen, its latest sighting;
        // the cars (total) and sightings (count) of the list, a sighting of a stored car with its owner's name
        Backend.Handler sightings = c -> {
            String today = Backend.now().substring(0, 10);
            List<Object> rows = new ArrayList<Object>();
            java.util.Set<String> cars = new java.util.HashSet<String>();
            int count = 0;
            List<Object> all = new ArrayList<Object>(); // each with its car's owner, whose name or phone a search may type
            for (JSONObject o : c.kind("identification").values()) {
                JSONObject car = c.kind("car").get(o.getString("carId")); // a car of the store names its owner
                all.add(car == null || car.getString("clientName") == null ? o
                        : o.clone().fluentPut("clientName", car.getString("clientName")).fluentPut("clientPhone", car.getString("clientPhone")));
            }
            for (Object o : b.list(null, all, c.req)) {
                JSONObject seen = ((JSONObject) o).getJSONObject("identificationDetail");
                String when = seen == null ? "" : String.valueOf(seen.getString("dateCreated")); // the filter's kind and dates
                JSONObject kind = seen == null ? null : seen.getJSONObject("typeOption");
                if (c.str("type") != null && (kind == null || !c.str("type").equals(kind.getString("value")))
                        || c.str("startTime") != null && when.compareTo(c.str("startTime")) < 0
                        || c.str("endTime") != null && when.compareTo(c.str("endTime")) > 0) {
                    continue;
                }
                if (!c.path.contains("Today") || seen != null && String.valueOf(seen.getString("dateCreated")).startsWith(today)) {
                    count++;
                    if (cars.add(((JSONObject) o).getString("carNumber"))) {
                        rows.add(o);
                    }
                }
            }
            JSONObject page = Backend.page(rows, c.req);
            page.put("total", String.valueOf(cars.size()));
            page.put("count", count);
            return page;
        };
        b.handlers.put("/camera/listTodayIdentificationRecord", sightings);
        b.handlers.put("/camera/listIdentificationRecord", sightings);
        // a recognised car: all sightings of its plate, today's apart
        b.handlers.put("/camera/identificationRecordDetail", c -> {
            String plate = c.find("identification", c.str("identificationCarId")).getString("carNumber");
            List<Object> history = new ArrayList<Object>();
            JSONArray today = new JSONArray();
            for (Object o : b.list(null, c.kind("identification").values(), new JSONObject())) {
                JSONObject seen = ((JSONObject) o).getJSONObject("identificationDetail");
                if (seen != null && plate != null && plate.equals(((JSONObject) o).getString("carNumber"))) {
                    history.add(seen);
                    if (String.valueOf(seen.getString("dateCreated")).startsWith(Backend.now().substring(0, 10))) {
                        today.add(seen);
                    }
                }
            }
            JSONObject r = new JSONObject();
            r.put("companyId", c.company());
            r.put("identificationHistory", Backend.page(history, c.req).getJSONArray("rows"));
            r.put("identificationHistoryCount", history.size());
            r.put("todayIdentifications", today);
            return r;
        });
        // 品牌设置's maintenance items, each to keep a goods brand for: the labour item takes none
        // (it is the plan's labour slot)
        b.handlers.put("/maintenance/list", c -> {
            JSONArray items = new JSONArray();
            for (Object item : b.seed.forPath(c.path)) {
                if (!((JSONObject) item).getBooleanValue("labour")) {
                    items.add(item);
                }
            }
            return items;
        });
        // a car model's maintenance schedule, as the cloud catalogue holds it (kind maintenanceInstructions)
        b.handlers.put("/maintenance/queryMaintenanceInstructions", c -> {
            JSONObject model = new JSONObject();
            model.put("cloudCarModelId", c.str("cloudCarModelId"));
            List<Object> found = b.list(null, c.kind("maintenanceInstructions").values(), model);
            return found.isEmpty() ? new JSONObject() : found.get(0);
        });
        // a car's maintenance plan at its mileage: its model's schedule, and as recommended goods the
        // items due at the schedule's next mileage from the car's, each with a stored goods kept for
        // that maintenance item; its labour slot is the labour maintenance item, with the stored
        // service kept for it where there is one
        b.handlers.put("/maintenance/queryMaintenanceInstructionsAndRecommendItemsV8_12_0", c -> {
            JSONObject plan = ((JSONObject) b.handlers.get("/maintenance/queryMaintenanceInstructions").handle(c)).clone();
            java.math.BigDecimal mileage = Backend.num(c.str("mileage")), next = null;
            for (Object[] due : maintenanceDue(plan)) {
                java.math.BigDecimal at = Backend.num(((JSONObject) due[1]).get("mileage"));
                next = at.compareTo(mileage) >= 0 && (next == null || at.compareTo(next) < 0) ? at : next;
            }
            JSONArray goods = new JSONArray();
            for (Object[] due : maintenanceDue(plan)) {
                if (next != null && next.compareTo(Backend.num(((JSONObject) due[1]).get("mileage"))) == 0) {
                    JSONObject line = new JSONObject().fluentPut("maintenanceItemName", due[0]).fluentPut("num", 1).fluentPut("needMaintenance", true);
                    for (Object item : b.seed.forPath("/maintenance/list")) {
                        if (String.valueOf(due[0]).contains(((JSONObject) item).getString("maintenanceItemName"))) {
                            line.put("maintenanceItemId", ((JSONObject) item).getString("maintenanceItemId"));
                        }
                    }
                    for (JSONObject stored : c.kind("goods").values()) {
                        if (line.getString("maintenanceItemId") != null && line.getString("maintenanceItemId").equals(stored.getString("maintenanceItemId"))) {
                            line.putAll(Backend.copy(stored, "goodsId", "goodsName", "goodsCode", "price", "unit"));
                        }
                    }
                    goods.add(line);
                }
            }
            JSONObject labour = new JSONObject().fluentPut("num", 1);
            for (Object item : b.seed.forPath("/maintenance/list")) {
                if (((JSONObject) item).getBooleanValue("labour")) {
                    labour.putAll(Backend.copy((JSONObject) item, "maintenanceItemId", "maintenanceItemName"));
                }
            }
            for (JSONObject stored : c.kind("service").values()) {
                if (String.valueOf(labour.getString("maintenanceItemId")).equals(stored.getString("maintenanceItemId"))) {
                    labour.putAll(Backend.copy(stored, "serviceItemId", "name", "serviceItemCode", "price"));
                    labour.put("serviceId", stored.getString("serviceItemId"));
                }
            }
            plan.put("recommendMaintenanceInfo", new JSONObject().fluentPut("recommendGoods", goods).fluentPut("recommendServiceItem", labour));
            return plan;
        });
    }

    /** The schedule's entries that need maintenance: {item name, entry} pairs. */
    private static List<Object[]> maintenanceDue(JSONObject plan) {
        List<Object[]> out = new ArrayList<Object[]>();
        JSONArray items = plan.getJSONArray("maintenanceInstructions");
        for (Object o : items == null ? new JSONArray() : items) {
            JSONArray datas = ((JSONObject) o).getJSONArray("maintenanceDatas");
            for (Object d : datas == null ? new JSONArray() : datas) {
                if (((JSONObject) d).getBooleanValue("needMaintenance")) {
                    out.add(new Object[]{((JSONObject) o).getString("maintenanceItemName"), d});
                }
            }
        }
        return out;
    }

    /** A card sort as its detail reads it: its saved discounts under the names the detail reads. */
    private static JSONObject cardSortDetail(JSONObject stored) {
        JSONObject sort = stored.clone();
        sort.put("cardGoodsDiscountCategoryList", sort.get("goodsDiscountCategoryList"));
        return sort.fluentPut("cardServiceDiscountCategoryList", sort.get("serviceDiscountCategoryList"));
    }

    /** A partner list's filters: state 0, as the pickers send it, is the default (all in force). */
    private static JSONObject partnerQuery(Backend.Ctx c) {
        JSONObject query = c.req.clone();
        if ("0".equals(query.getString("state"))) {
            query.remove("state");
        }
        return query;
    }

    /** Clients of one partner type (0 shareholder, 1 distributor, 2 promoter) as partner rows. */
    private static List<Object> partners(Backend.Ctx c, String type) {
        List<Object> out = new ArrayList<Object>();
        for (JSONObject client : c.kind("client").values()) {
            JSONObject option = client.getJSONObject("partnerTypeOption");
            String t = option != null ? option.getString("value") : client.getString("partnerType");
            if (type.equals(t)) {
                JSONObject row = new JSONObject();
                row.put("partnerId", client.getString("clientId"));
                row.put("partnerName", client.getString("clientName"));
                row.put("partnerPhone", client.getString("clientPhone"));
                row.put("joinDate", client.getString("dateCreated"));
                row.put("isBindWechatOpenId", client.getBooleanValue("isBindWechatOpenId"));
                row.put("shareCapitalBalance", Backend.money(Ledger.partnerBalance(c, "1", client.getString("clientId"))));
                row.put("state", "1");
                out.add(row);
            }
        }
        return out;
    }

    /** A user's clock-ins of a month (year, month) or of all time, by day, in time order. */
    private static Map<String, List<JSONObject>> clockIns(Backend.Ctx c) {
        String userId = c.str("userId") == null ? c.session.userId : c.str("userId");
        String prefix = c.str("year") == null ? "" : c.str("year") + "-" + String.format("%02d", Integer.parseInt(c.str("month") == null ? "1" : c.str("month")));
        Map<String, List<JSONObject>> days = new TreeMap<String, List<JSONObject>>();
        for (JSONObject a : c.kind("attendance").values()) {
            String time = a.getString("dateCreated");
            if (userId.equals(a.getString("userId")) && time.startsWith(prefix)) {
                String day = time.substring(0, 10);
                if (!days.containsKey(day)) {
                    days.put(day, new ArrayList<JSONObject>());
                }
                days.get(day).add(a);
            }
        }
        return days;
    }

    private static Object lock(Backend.Ctx c, boolean force) {
        String id = Auth.need(c, "id");
        JSONObject held = c.kind("lock").get(id);
        if (held != null && !force && !c.session.userId.equals(held.getString("userId"))) {
            throw new Backend.Fail("CONCURRENCY.ESM00001", held.getString("realName") + "正在编辑");
        }
        JSONObject user = Auth.user(c);
        JSONObject lock = Backend.copy(user, "userId", "realName");
        lock.put("netEasyAccountId", "im" + user.getString("userId"));
        lock.put("openingTime", Backend.now());
        lock.put("platform", "android");
        c.kind("lock").put(id, lock);
        return null;
    }

    /** The store's online bills; an unpaid one past its closeTime is closed (the order detail says it closes itself then). */
    private static Map<String, JSONObject> payments(Backend.Ctx c) {
        for (JSONObject o : c.kind("payment").values()) {
            if ("0".equals(o.getString("billStatus")) && o.getString("closeTime") != null && o.getString("closeTime").compareTo(Backend.now()) < 0) {
                o.put("billStatus", "2");
            }
        }
        return c.kind("payment");
    }

    private static JSONObject mallGoods(Backend.Ctx c, String id) {
        for (Object g : c.b.seed.list("mallGoods")) {
            if (((JSONObject) g).getString("storeGoodsId").equals(id)) {
                return (JSONObject) g;
            }
        }
        throw new Backend.Fail("STORE_GOODS.ESM00002", "商品不存在");
    }

    private static JSONArray checkCatalogue(Backend.Ctx c) {
        JSONArray heads = c.b.seed.list("detectionCategories");
        JSONObject own = new JSONObject();
        own.put("defaultDetectionCategoryHeadId", "0");
        own.put("headName", "自定义");
        own.put("defaultDetectionCategories", new JSONArray(new ArrayList<Object>(c.kind("checkItem").values())));
        if (!c.kind("checkItem").isEmpty()) {
            heads.add(own);
        }
        heads = JSONArray.parseArray(heads.toJSONString());
        for (Object head : heads) {
            for (Object o : ((JSONObject) head).getJSONArray("defaultDetectionCategories")) {
                JSONObject item = (JSONObject) o;
                JSONObject shown = c.kind("checkItemShown").get(item.getString("defaultDetectionCategoryId"));
                item.put("isShow", shown == null || shown.getBooleanValue("isShow"));
            }
        }
        return heads;
    }

    private static JSONObject item(Backend b, JSONObject from, String type, String id, String name, String code) {
        JSONObject row = new JSONObject();
        row.put("id", id);
        row.put("itemId", id);
        row.put("itemType", type);
        row.put("itemTypeOption", b.seed.option("itemTypeOption", type));
        row.put("itemName", name);
        row.put("itemCode", code);
        row.put("price", from.getString("price"));
        row.put("memberPrice", from.getString("memberPrice"));
        row.put("type", from.getString("type")); // a card's pricing: its discount or its member price
        row.put("discount", from.get("discount"));
        row.put("thumbnail", from.getString("thumbnail"));
        row.put("categoryId", from.getString("categoryId"));
        row.put("dateCreated", from.getString("dateCreated"));
        return row;
    }

    private static JSONObject redPointSetting(Backend.Ctx c) {
        JSONObject setting = c.kind("redPointSetting").get(c.session.userId);
        if (setting == null) {
            setting = new JSONObject();
            setting.put("canShowRedPoint", true);
            c.kind("redPointSetting").put(c.session.userId, setting);
        }
        return setting;
    }

    /** The cars a bind or unbind names: carIds, the cars sent as objects, or one carId. */
    private static JSONArray carIds(Backend.Ctx c) {
        JSONArray ids = c.req.getJSONArray("carIds");
        if (ids == null) {
            ids = new JSONArray();
            JSONArray cars = c.req.getJSONArray("cars");
            for (Object car : cars == null ? new JSONArray() : cars) {
                ids.add(((JSONObject) car).getString("carId"));
            }
            if (cars == null) {
                ids.add(c.str("carId"));
            }
        }
        return ids;
    }

    /** A copy of the client with his level named as the store's level settings name it. */
    static JSONObject leveled(Backend.Ctx c, JSONObject stored) {
        JSONObject client = stored.clone();
        JSONObject level = client.getString("clientLevel") == null ? null : c.kind("clientLevel").get(client.getString("clientLevel"));
        if (level != null) {
            client.put("clientLevelOption", Ledger.obj("value", level.getString("clientLevelId"), "desc", Backend.first(level, "clientLevelName", "name")));
        }
        return client;
    }

    /** A phone is one client's: CLIENT.ESM00008 when a stored client has it. */
    static void phoneFree(Backend.Ctx c, String phone) {
        for (JSONObject client : c.kind("client").values()) {
            if (phone != null && !phone.isEmpty() && phone.equals(client.getString("clientPhone"))) {
                throw new Backend.Fail("CLIENT.ESM00008", "该手机号的客户已存在");
            }
        }
    }

    static void bind(Backend.Ctx c, JSONObject car, JSONObject client) {
        car.put("clientId", client.getString("clientId"));
        car.put("client", client);
        car.put("clientName", client.getString("clientName"));
        car.put("clientPhone", client.getString("clientPhone"));
    }

    /**
     * The store's reminder settings, one per reminder type, made on first use: on, with periods the
     * 提醒设置 screen offers (units 0 day, 1 week, 2 month): due 1 month on, reminded and sent 10 days
     * before; a 回访 1 week after leaving; 其他 sent (wxPeriod 0).
     */
    private static List<Object> remindingSettings(Backend.Ctx c) {
        Map<String, JSONObject> settings = c.kind("remindingSetting");
        if (settings.isEmpty()) {
            for (Object t : c.b.seed.list("remindingTypes")) {
                JSONObject type = (JSONObject) t;
                JSONObject setting = new JSONObject();
                setting.put("settingId", type.getString("value"));
                setting.put("type", type.getIntValue("value"));
                setting.put("typeOption", type);
                setting.put("title", type.getString("desc"));
                c.b.state(setting, "state", "1", "switchStateOption");
                boolean visit = "3".equals(type.getString("value"));
                setting.put("remindPeriod", visit ? 1 : 10);
                setting.put("remindPeriodUnit", visit ? 1 : 0);
                setting.put("endPeriod", 1);
                setting.put("endPeriodUnit", 2);
                setting.put("wxPeriod", "5".equals(type.getString("value")) ? 0 : 10);
                setting.put("wxPeriodUnit", 0);
                settings.put(setting.getString("settingId"), setting);
            }
        }
        return new ArrayList<Object>(settings.values());
    }

    /** The store's setting of a reminder type (its value, as ReminderType codes it). */
    static JSONObject remindingSetting(Backend.Ctx c, String type) {
        remindingSettings(c);
        return c.kind("remindingSetting").get(type);
    }

    /** A day moved by a setting's period in its unit (0 day, 1 week, 2 month), at midnight. */
    static String shift(String time, int period, int unit) {
        java.time.LocalDate day = java.time.LocalDate.parse(time.substring(0, 10));
        return (unit == 2 ? day.plusMonths(period) : day.plusDays(unit == 1 ? 7L * period : period)) + " 00:00:00";
    }

    /** Within the store's clock-in radius: no position or radius (0) set, or no closer than deltaDistance metres. */
    private static boolean inRange(JSONObject config, JSONObject at) {
        JSONObject store = config == null ? null : config.getJSONObject("companyPosition");
        double radius = config == null ? 0 : Backend.num(config.get("deltaDistance")).doubleValue();
        if (store == null || radius <= 0) {
            return true;
        }
        if (at == null) {
            return false;
        }
        double lat1 = Math.toRadians(Backend.num(store.get("latitude")).doubleValue()), lat2 = Math.toRadians(Backend.num(at.get("latitude")).doubleValue());
        double dLng = Math.toRadians(Backend.num(at.get("longitude")).doubleValue() - Backend.num(store.get("longitude")).doubleValue());
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h)) <= radius;
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.trim().replaceAll("^.* ", "").split(":");
        return Integer.parseInt(p[0]) * 60 + (p.length > 1 ? Integer.parseInt(p[1]) : 0);
    }

    /** A car's reminders still waiting (open, state 0). */
    static List<Object> waiting(Backend.Ctx c, String carId) {
        List<Object> open = new ArrayList<Object>();
        for (JSONObject r : c.kind("reminding").values()) {
            if (String.valueOf(carId).equals(r.getString("carId")) && "0".equals(r.getString("state"))) {
                open.add(r);
            }
        }
        return open;
    }

    /** The booking's services as the options the app offered (it posts their values). */
    private static void bookingServices(Backend b, JSONObject booking) {
        JSONArray values = booking.getJSONArray("bookingServices");
        JSONArray options = new JSONArray();
        List<String> names = new ArrayList<String>();
        for (Object type : b.seed.forPath("/booking/listBookingServiceTypes")) {
            if (values != null && values.contains(((JSONObject) type).getString("value"))) {
                options.add(type);
                names.add(((JSONObject) type).getString("desc"));
            }
        }
        booking.put("bookingServiceTypeOptions", options);
        booking.put("bookingServiceTypes", String.join(",", names));
    }

    /** A booking's log (BookingLog: what was done, when), as its 操作记录 lists it. */
    private static void bookingLog(JSONObject booking, String content) {
        JSONArray logs = booking.getJSONArray("logs") == null ? new JSONArray() : booking.getJSONArray("logs");
        booking.put("logs", logs.fluentAdd(new JSONObject().fluentPut("dateCreated", Backend.now()).fluentPut("content", content)));
    }

    /**
     * A service's switch on a day (预约开关): the switch saved for that day, else open unless the day's bookings of the
     * service reach its number in the booking setting under 自动关闭.
     */
    private static boolean switchedOn(Backend.Ctx c, JSONObject setting, String day, String type) {
        boolean open = true;
        JSONArray services = setting == null ? null : setting.getJSONArray("bookingSettingServices");
        for (int i = 0; services != null && i < services.size(); i++) {
            int alarmNum = Backend.num(services.getJSONObject(i).get("alarmNum")).intValue();
            open &= !(String.valueOf(type).equals(services.getJSONObject(i).getString("bookingServiceType"))
                    && setting.getBooleanValue("autoClose") && alarmNum > 0 && bookingsOf(c, day, type) >= alarmNum);
        }
        for (JSONObject saved : c.kind("bookingSwitch").values()) {
            if (String.valueOf(saved.getString("switchSettingDate")).startsWith(day) && String.valueOf(type).equals(saved.getString("bookingServiceType"))) {
                open = saved.getBooleanValue("isOpen");
            }
        }
        return open;
    }

    /** The bookings of a day that ask for a service type, the cancelled (state 3) aside. */
    private static int bookingsOf(Backend.Ctx c, String day, String type) {
        int n = 0;
        for (JSONObject booking : c.kind("booking").values()) {
            JSONArray types = booking.getJSONArray("bookingServices");
            n += String.valueOf(booking.getString("bookingTime")).startsWith(day) && types != null && types.contains(type)
                    && !"3".equals(booking.getString("bookingBillState")) ? 1 : 0;
        }
        return n;
    }

    private static Object bookingState(Backend.Ctx c, String from, String to) {
        JSONObject booking = c.find("booking", c.str("bookingBillId"));
        if (!("," + from + ",").contains("," + booking.getString("bookingBillState") + ",")) {
            throw new Backend.Fail("BOOKING.ESM00001", "预约状态已变化");
        }
        booking.put("bookingBillState", to);
        return null;
    }

    /** A booking asks for the service the request names (bookingServiceType), or none is named. */
    private static boolean ofService(Backend.Ctx c, JSONObject booking) {
        JSONArray types = booking.getJSONArray("bookingServices");
        return c.str("bookingServiceType") == null || types != null && types.contains(c.str("bookingServiceType"));
    }

    private static int[] bookingCounts(Backend.Ctx c) {
        int[] n = new int[4];
        for (JSONObject booking : inPeriod(c, c.kind("booking").values(), "bookingTime")) {
            int state = Integer.parseInt(booking.getString("bookingBillState"));
            if (state >= 0 && state < 4 && ofService(c, booking)) {
                n[state]++;
            }
        }
        return n;
    }

    static List<JSONObject> inPeriod(Backend.Ctx c, Iterable<JSONObject> items, String field) {
        String from = c.str("startTime");
        String to = c.str("endTime");
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : items) {
            String t = o.getString(field);
            if (t != null && t.length() >= 10 && (from == null || from.isEmpty() || t.compareTo(from) >= 0)
                    && (to == null || to.isEmpty() || t.substring(0, Math.min(t.length(), to.length())).compareTo(to) <= 0)) {
                out.add(o);
            }
        }
        return out;
    }

    /** The VIN table's rows whose prefix the VIN starts with. */
    private static JSONArray vinModels(Backend b, String vin) {
        JSONArray models = new JSONArray();
        for (Object m : b.seed.list("vinModels")) {
            if (String.valueOf(vin).trim().toUpperCase().startsWith(((JSONObject) m).getString("vinPrefix"))) {
                models.add(m);
            }
        }
        return models;
    }

    /** The name with the key's first place in the red font tags that the search rows highlight. */
    private static String marked(String name, String key) {
        int at = name.indexOf(key);
        return name.substring(0, at) + "<font color='red'>" + key + "</font>" + name.substring(at + key.length());
    }

    /**
     * A car whose VIN the VIN table decodes, and which holds no other model, gets that model's description
     * and cloud model id; a car that holds no model and no description holds no modelDetail (未有车型).
     */
    private static JSONObject describeModel(Backend b, JSONObject car) {
        JSONObject detail = car.getJSONObject("modelDetail");
        String held = detail == null || detail.getJSONObject("model") == null ? null : detail.getJSONObject("model").getString("id");
        for (Object m : detail == null ? new JSONArray() : vinModels(b, car.getString("uniqueId"))) {
            JSONObject model = ((JSONObject) m).getJSONObject("modelDetail");
            if (held == null || held.equals(model.getJSONObject("model").getString("id"))) {
                detail.put("description", model.getString("description"));
                car.put("cloudCarModelId", ((JSONObject) m).getString("cloudCarModelId"));
            }
        }
        if (detail != null && held == null && detail.getJSONObject("brand") == null && (detail.getString("description") == null || detail.getString("description").isEmpty())) {
            car.remove("modelDetail");
        }
        return car;
    }

    /** The 年检 cycles by type (the seed's annualSurveyCarTypeOption): {age in months below which, months to the next}. */
    private static final int[][][] SURVEY_CYCLES = {
            {{72, 24}, {180, 12}, {Integer.MAX_VALUE, 6}}, // 0 非营运微/小型载客车辆: every 2 years for 6 years, yearly to 15, then half-yearly
            {{120, 12}, {Integer.MAX_VALUE, 6}}, // 1 载货车辆、非营运中/大型载客车辆: yearly for 10 years, then half-yearly
            {{60, 12}, {Integer.MAX_VALUE, 6}}, // 2 营运载客车辆: yearly for 5 years, then half-yearly
            {{48, 24}, {Integer.MAX_VALUE, 12}}, // 3 摩托车: every 2 years for 4 years, then yearly
            {{Integer.MAX_VALUE, 12}}}; // 4 拖拉机和其他机动车: yearly

    /** 下次年审日期: the first due date after today; none without a date or a known type. */
    private static String nextAnnualSurvey(String registerDate, String type) {
        if (registerDate == null || type == null || !type.matches("[0-4]")) {
            return null;
        }
        java.text.SimpleDateFormat form = new java.text.SimpleDateFormat("yyyy/MM/dd"); // as the car forms write it
        form.setLenient(false);
        java.util.Calendar registered = java.util.Calendar.getInstance(), due;
        try {
            registered.setTime(form.parse(registerDate));
        } catch (java.text.ParseException e) {
            return null;
        }
        int[][] cycle = SURVEY_CYCLES[Integer.parseInt(type)];
        int months = 0;
        do {
            int i = 0;
            while (months >= cycle[i][0]) {
                i++;
            }
            months += cycle[i][1];
            due = (java.util.Calendar) registered.clone();
            due.add(java.util.Calendar.MONTH, months);
        } while (!due.getTime().after(new java.util.Date()));
        return form.format(due.getTime());
    }

    /** The car keeps the 下次年审日期 of its register date and 年检 type as saved. */
    private static JSONObject annualSurvey(JSONObject car) {
        car.put("nextAnnualSurveyDate", nextAnnualSurvey(car.getString("registerDate"), car.getString("annualSurveyCarType")));
        return car;
    }

    private static void log(Backend.Ctx c, JSONObject r, String what) {
        JSONArray logs = r.getJSONArray("logs");
        if (logs == null) {
            logs = new JSONArray();
            r.put("logs", logs);
        }
        JSONObject entry = new JSONObject();
        // the fields of the app's RemindingLog: what was done, why, and when
        entry.put("typeOption", new JSONObject().fluentPut("desc", what));
        entry.put("detail", c.str("reason"));
        entry.put("processTime", Backend.now());
        entry.put("remindingStateOption", Backend.copy(r.getJSONObject("stateOption"), "value", "desc")); // the reminder's state then
        // and who did it
        JSONObject operator = Auth.user(c);
        entry.put("operatorName", operator.getString("realName"));
        entry.put("createOwner", Backend.copy(operator, "userId", "realName"));
        logs.add(entry);
    }

    /** A reminder's kind and its name as the reminder types give it (0 保养到期提醒 … 5 其他提醒). */
    static void kind(Backend b, JSONObject r, String type) {
        r.put("type", type);
        for (Object t : b.seed.list("remindingTypes")) {
            if (((JSONObject) t).getString("value").equals(type)) {
                r.put("typeOption", t);
                r.putIfAbsent("title", ((JSONObject) t).getString("desc")); // one a bill set is titled by its kind
            }
        }
    }

    /** A reminder filter as the board sends it: remindingType is the reminder's type; "-3" (全部) asks for none. */
    private static JSONObject byType(JSONObject req) {
        JSONObject f = req.clone();
        f.put("type", f.remove("remindingType"));
        for (String k : new String[]{"type", "clientLevel"}) {
            if ("-3".equals(f.getString(k))) {
                f.remove(k);
            }
        }
        return f;
    }

    /** Whether the reminder's car belongs to a client at the level asked (clientLevel; none, or 全部 -3, asks for any). */
    private static boolean atLevel(Backend.Ctx c, JSONObject r) {
        String level = c.str("clientLevel");
        JSONObject client = c.kind("client").get(String.valueOf(Backend.field(r, "clientId")));
        return level == null || level.isEmpty() || "-3".equals(level) || client != null && level.equals(client.getString("clientLevel"));
    }

    /** Takes startTime/endTime out of the filter, padding the days the board sends unpadded (2027-1-7); true when one was sent. */
    private static boolean days(Backend.Ctx c, JSONObject f) {
        boolean bounded = false;
        for (String k : new String[]{"startTime", "endTime"}) {
            if (f.remove(k) != null) {
                bounded = true;
                c.req.put(k, c.str(k).replaceAll("-(\\d)(?=\\D|$)", "-0$1"));
            }
        }
        return bounded;
    }

    private static JSONObject withoutPaging(JSONObject req) {
        JSONObject f = req.clone();
        f.remove("start");
        f.remove("max");
        return f;
    }

    static JSONObject area(JSONArray areas, String id) {
        for (int i = 0; areas != null && i < areas.size(); i++) {
            JSONObject a = areas.getJSONObject(i);
            JSONObject found = a.getString("id").equals(id) ? a : area(a.getJSONArray("children"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
