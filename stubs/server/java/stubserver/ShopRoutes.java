package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the stub server (stubs/server): points (point/..., user/getSignInfo), the points mall
 * (product/...) and the book store (shopBook/getBooks). Seed data: pointRules (points and times a
 * day of each rule), points (each user's balance), productTypes, products, shopBooks. Point
 * records, sign-in days, exchanges and shipping addresses are kept as they are made.
 */
public class ShopRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("point/updatePoint", this::updatePoint);
        server.on("point/pointRecordlist", this::pointRecords);
        server.on("user/getSignInfo", this::signInfo);
        server.on("product/list", this::productList);
        server.on("product/listByType", this::productsByType);
        server.on("product/exchange", this::exchange);
        server.on("product/getExchangeContactInfo", this::contactInfo);
        server.on("product/exchangeLog", this::exchangeLog);
        server.on("shopBook/getBooks", this::books);
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
    }

    static JSONObject balance(Store s, String userId) {
        JSONObject b = s.find("points", "userId", userId);
        if (b == null) {
            b = new JSONObject(true);
            b.put("userId", userId);
            b.put("point", 0);
            s.list("points").add(b);
        }
        return b;
    }

    private void record(Store s, String userId, String ruleKey, String ruleName, int change) {
        JSONObject r = new JSONObject(true);
        r.put("userId", userId);
        r.put("rule", ruleKey);
        r.put("ruleName", ruleName);
        r.put("changePoint", change);
        r.put("recordDate", now());
        s.list("pointRecords").add(0, r);
        JSONObject b = balance(s, userId);
        b.put("point", b.getIntValue("point") + change);
    }

    /**
     * Applies a rule for the user: its points, as long as the user has had it fewer times today
     * than the rule allows (then 0). Signing in (sign_in_day) also counts the day as signed.
     */
    Reply updatePoint(Params p, Store s) {
        String userId = p.get("userId");
        JSONObject rule = s.find("pointRules", "key", p.get("rule"));
        if (rule == null || s.user(userId) == null) {
            return Reply.error("not_exists");
        }
        String today = LocalDate.now().toString();
        int times = 0;
        for (Object o : s.list("pointRecords")) {
            JSONObject r = (JSONObject) o;
            if (userId.equals(r.getString("userId")) && rule.getString("key").equals(r.getString("rule"))
                    && r.getString("recordDate").startsWith(today)) {
                times++;
            }
        }
        if (times >= rule.getIntValue("timesDay")) {
            return Reply.ok(0, null);
        }
        record(s, userId, rule.getString("key"), rule.getString("name"), rule.getIntValue("point"));
        if ("sign_in_day".equals(rule.getString("key"))) {
            JSONObject sign = new JSONObject(true);
            sign.put("userId", userId);
            sign.put("date", today);
            s.list("signIns").add(sign);
        }
        return Reply.ok(rule.getIntValue("point"), null);
    }

    Reply pointRecords(Params p, Store s) {
        List<Object> list = new ArrayList<>();
        for (Object o : s.list("pointRecords")) {
            if (((JSONObject) o).getString("userId").equals(p.get("userId"))) {
                list.add(o);
            }
        }
        return Reply.ok(MediaRoutes.page(list, p, "count", "list"), null);
    }

    Reply signInfo(Params p, Store s) {
        String userId = p.get("userId");
        if (s.user(userId) == null) {
            return Reply.error("noUser");
        }
        Set<String> days = new HashSet<>();
        int todayCount = 0;
        String today = LocalDate.now().toString();
        for (Object o : s.list("signIns")) {
            JSONObject sign = (JSONObject) o;
            if (sign.getString("userId").equals(userId)) {
                days.add(sign.getString("date"));
            }
            if (sign.getString("date").equals(today)) {
                todayCount++;
            }
        }
        // Days in a row up to today (or up to yesterday while today is not signed yet).
        LocalDate day = days.contains(today) ? LocalDate.now() : LocalDate.now().minusDays(1);
        int continuous = 0;
        while (days.contains(day.toString())) {
            continuous++;
            day = day.minusDays(1);
        }
        JSONObject info = new JSONObject(true);
        info.put("todaySign", days.contains(today));
        info.put("continuous", continuous);
        info.put("userSignCount", days.size());
        info.put("todaySignCount", todayCount);
        info.put("userPoint", balance(s, userId).getIntValue("point"));
        return Reply.ok(null, info);
    }

    private boolean exchanged(Store s, String userId, String productId) {
        for (Object o : s.list("exchanges")) {
            JSONObject e = (JSONObject) o;
            if (e.getString("userId").equals(userId) && e.getString("productId").equals(productId)) {
                return true;
            }
        }
        return false;
    }

    private List<Object> goodsOf(Store s, String typeId, String userId) {
        List<Object> goods = new ArrayList<>();
        for (Object o : s.list("products")) {
            JSONObject product = (JSONObject) o;
            if (product.getString("typeId").equals(typeId)) {
                JSONObject item = MediaRoutes.copy(product);
                item.put("dubbinghasBuy", product.getString("dubbingId") != null && exchanged(s, userId, product.getString("id")));
                goods.add(item);
            }
        }
        return goods;
    }

    Reply productList(Params p, Store s) {
        JSONArray types = new JSONArray();
        for (Object o : s.list("productTypes")) {
            JSONObject type = MediaRoutes.copy((JSONObject) o);
            List<Object> goods = goodsOf(s, type.getString("typeId"), p.get("userId"));
            type.put("dataList", goods.subList(0, Math.min(4, goods.size())));
            types.add(type);
        }
        return Reply.ok(types, null);
    }

    Reply productsByType(Params p, Store s) {
        return Reply.ok(MediaRoutes.page(goodsOf(s, p.get("typeId"), p.get("userId")), p, "count", "list"), null);
    }

    /**
     * Exchanges a product for its points. Goods are sent to the address given, which is kept as
     * the user's address; a virtual product (a picture book, dubbingId) needs none and is had once.
     */
    Reply exchange(Params p, Store s) {
        String userId = p.get("userId");
        JSONObject product = s.find("products", "id", p.get("productId"));
        if (product == null || s.user(userId) == null) {
            return Reply.error("not_exists");
        }
        boolean virtual = product.getString("dubbingId") != null;
        if (virtual && exchanged(s, userId, product.getString("id"))) {
            return Reply.error("exists");
        }
        if (!virtual && (empty(p.get("receiver")) || empty(p.get("address")) || empty(p.get("phone")))) {
            return Reply.error("notFullParams");
        }
        if (balance(s, userId).getIntValue("point") < product.getIntValue("point")) {
            return Reply.error("not_enough_point");
        }
        record(s, userId, "exchange", "兑换" + product.getString("name"), -product.getIntValue("point"));
        JSONObject e = new JSONObject(true);
        e.put("userId", userId);
        e.put("productId", product.getString("id"));
        e.put("productName", product.getString("name"));
        e.put("productPoint", product.getIntValue("point"));
        e.put("createDate", now());
        s.list("exchanges").add(0, e);
        if (virtual) {
            JSONObject book = s.find("dubbingBooks", "id", product.getString("dubbingId"));
            if (book != null) {
                if (book.getJSONArray("paidBy") == null) {
                    book.put("paidBy", new JSONArray());
                }
                book.getJSONArray("paidBy").add(userId);
            }
        } else {
            JSONObject contact = s.find("shippingInfos", "userId", userId);
            if (contact == null) {
                contact = new JSONObject(true);
                contact.put("userId", userId);
                s.list("shippingInfos").add(contact);
            }
            for (String key : new String[]{"receiver", "provinceCode", "provinceName", "cityCode", "cityName",
                    "districtCode", "districtName", "address", "phone", "note"}) {
                contact.put(key, p.get(key));
            }
        }
        return Reply.ok();
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    Reply contactInfo(Params p, Store s) {
        return Reply.ok(s.find("shippingInfos", "userId", p.get("userId")), null);
    }

    Reply exchangeLog(Params p, Store s) {
        List<Object> list = new ArrayList<>();
        for (Object o : s.list("exchanges")) {
            if (((JSONObject) o).getString("userId").equals(p.get("userId"))) {
                list.add(o);
            }
        }
        return Reply.ok(MediaRoutes.page(list, p, "count", "list"), null);
    }

    /** Books whose title contains title and that match each filter given. */
    Reply books(Params p, Store s) {
        List<Object> list = new ArrayList<>();
        for (Object o : s.list("shopBooks")) {
            JSONObject book = (JSONObject) o;
            if (matches(book.getString("title"), p.get("title"), true) && matches(book.getString("subject"), p.get("subject"), false)
                    && matches(book.getString("grade"), p.get("grade"), false) && matches(book.getString("version"), p.get("version"), false)
                    && matches(book.getString("type"), p.get("type"), false)) {
                list.add(book);
            }
        }
        return Reply.ok(MediaRoutes.page(list, p, "count", "list"), null);
    }

    private static boolean matches(String value, String filter, boolean contains) {
        if (empty(filter)) {
            return true;
        }
        return value != null && (contains ? value.contains(filter) : value.equals(filter));
    }
}
