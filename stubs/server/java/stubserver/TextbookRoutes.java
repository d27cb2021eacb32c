package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stub server (stubs/server): textbook content and practice. The download centre's
 * lists (moduleListen/..., moduleResmat/..., moduleVideo/...) and the click-read page layout
 * (getRectInfo), word dictation (moduleWord/...), speech evaluation units and their uploaded
 * recordings (moduleOralunit/...), listening exercises (moduleExerciseEn/...) and book orders
 * (currencyChange/...). Seed data: listenResources (each with its rect, the rectInfo.json of its
 * package under files/book/), unitResources, wordUnits, oralUnits, exercises. Orders, uploaded
 * recordings and emailed resources are kept as they are made. An order stays unpaid: nothing here
 * pays it.
 */
public class TextbookRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("moduleListen/list", this::listenList);
        server.on("moduleListen/getRectInfo", this::rectInfo);
        server.on("moduleResmat/sendSingleAttch", this::sendSingle);
        server.on("moduleResmat/sendAllToEmail", this::sendAll);
        server.on("moduleResmat/listQw", (p, s) -> units(p, s, "25"));
        server.on("moduleVideo/list", (p, s) -> units(p, s, "13"));
        server.on("moduleVideo/listByMicro", (p, s) -> units(p, s, "29"));
        server.on("moduleWord/wordUnitList", this::wordUnits);
        server.on("moduleWord/wordDetailList", this::words);
        server.on("moduleOralunit/oralunitList", this::oralUnits);
        server.on("moduleOralunit/detailList", this::oralDetails);
        server.on("moduleOralunit/uploadRecord", this::uploadRecord);
        server.on("moduleExerciseEn/exerciseList", this::exerciseList);
        server.on("moduleExerciseEn/quesitonList", this::questions);
        server.on("currencyChange/alipayAdd", (p, s) -> order(p, s, "alipay"));
        server.on("currencyChange/wxpayAdd", (p, s) -> order(p, s, "wxpay"));
    }

    /** The records of list whose key equals value, each without the fields named in drop. */
    static JSONArray where(Store s, String list, String key, String value, String... drop) {
        JSONArray found = new JSONArray();
        JSONArray all = s.list(list);
        for (int i = 0; i < all.size(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (value != null && value.equals(item.getString(key))) {
                JSONObject copy = item.clone();
                for (String name : drop) {
                    copy.remove(name);
                }
                found.add(copy);
            }
        }
        return found;
    }

    Reply listenList(Params p, Store s) {
        JSONObject attributes = new JSONObject(true);
        attributes.put("listenList", where(s, "listenResources", "bookId", p.get("bookId"), "rect"));
        return Reply.ok(null, attributes);
    }

    Reply rectInfo(Params p, Store s) {
        JSONObject resource = s.find("listenResources", "id", p.get("resourceId"));
        return resource == null ? Reply.error("not_exists") : Reply.ok(resource.getJSONObject("rect"), null);
    }

    Reply sendSingle(Params p, Store s) {
        return email(p, s, "resourceId", p.get("resourceId"));
    }

    Reply sendAll(Params p, Store s) {
        return email(p, s, "moduleId", p.get("moduleId"));
    }

    /** Records the mail the server would send to the user's address. */
    Reply email(Params p, Store s, String what, String value) {
        JSONObject user = s.user(p.get("puserId"));
        if (user == null || user.getString("email") == null || user.getString("email").isEmpty()) {
            return Reply.error("noEmail");
        }
        JSONObject mail = new JSONObject(true);
        mail.put("to", user.getString("email"));
        mail.put("bookId", p.get("bookId"));
        mail.put(what, value);
        s.list("emailsSent").add(mail);
        return Reply.ok();
    }

    Reply units(Params p, Store s, String moduleId) {
        JSONArray units = new JSONArray();
        for (Object o : where(s, "unitResources", "bookId", p.get("bookId"))) {
            if (moduleId.equals(((JSONObject) o).getString("moduleId"))) {
                units.add(o);
            }
        }
        return Reply.ok(units, null);
    }

    Reply wordUnits(Params p, Store s) {
        JSONArray units = new JSONArray();
        for (Object o : where(s, "wordUnits", "bookId", p.get("bookId"), "words")) {
            if (((JSONObject) o).getString("moduleId").equals(p.get("moduleId"))) {
                units.add(o);
            }
        }
        return Reply.ok(units, null);
    }

    Reply words(Params p, Store s) {
        JSONObject unit = s.find("wordUnits", "id", p.get("unitId"));
        return unit == null ? Reply.error("not_exists") : Reply.ok(unit.getJSONArray("words"), null);
    }

    Reply oralUnits(Params p, Store s) {
        JSONArray groups = where(s, "oralUnits", "bookId", p.get("bookId"));
        for (Object group : groups) {
            JSONArray subUnits = new JSONArray();
            for (Object unit : ((JSONObject) group).getJSONArray("subUnit")) {
                JSONObject copy = ((JSONObject) unit).clone();
                copy.remove("details");
                subUnits.add(copy);
            }
            ((JSONObject) group).put("subUnit", subUnits);
        }
        return Reply.ok(groups, null);
    }

    Reply oralDetails(Params p, Store s) {
        for (Object group : s.list("oralUnits")) {
            for (Object unit : ((JSONObject) group).getJSONArray("subUnit")) {
                if (((JSONObject) unit).getString("oralunitId").equals(p.get("oralunitId"))) {
                    return Reply.ok(((JSONObject) unit).getJSONArray("details"), null);
                }
            }
        }
        return Reply.error("not_exists");
    }

    /**
     * Keeps the uploaded recordings of a challenge, each served at the path that the record's files
     * lists (in the order sent); the answer is the record's id.
     */
    Reply uploadRecord(Params p, Store s) {
        if (p.files().isEmpty()) {
            return Reply.error("notFullParams");
        }
        JSONObject record = new JSONObject(true);
        record.put("id", s.newId());
        record.put("unitId", p.get("unitId"));
        record.put("puserId", p.get("puserId"));
        record.put("unitDetailIds", p.get("unitDetailIds"));
        JSONArray files = new JSONArray();
        for (Params.Upload upload : p.files()) {
            String name = upload.fileName;
            String url = "/upload/oral/" + record.getString("id") + "_" + (files.size() + 1)
                    + (name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')));
            s.keep(url, upload.bytes);
            files.add(url);
        }
        record.put("files", files);
        s.list("oralRecords").add(record);
        return Reply.ok(record.getString("id"), null);
    }

    Reply exerciseList(Params p, Store s) {
        return Reply.ok(where(s, "exercises", "bookId", p.get("bookId"), "questions", "bookId"), null);
    }

    Reply questions(Params p, Store s) {
        JSONObject exercise = s.find("exercises", "id", p.get("exerciseId"));
        return exercise == null ? Reply.error("not_exists") : Reply.ok(exercise.getJSONArray("questions"), null);
    }

    /**
     * Makes an unpaid order for what params names ({puserId, bookId} or another id), its amount
     * (totalFee) the item's price, or answers have_buy_books when the user has it already and
     * notFullParams for an item the server does not hold: Alipay gets
     * the signed order string, WeChat Pay the fields of its pay request.
     */
    Reply order(Params p, Store s, String channel) {
        JSONObject params = JSON.parseObject(p.get("params"));
        if (params == null || s.user(params.getString("puserId")) == null) {
            return Reply.error("notFullParams");
        }
        Double price = price(s, params);
        if (price == null) {
            return Reply.error("notFullParams");
        }
        // what the user has already (a book or picture book whose paidBy lists the user) is not sold twice
        JSONObject bought = params.containsKey("bookId") ? s.find("books", "id", params.getString("bookId"))
                : s.find("dubbingBooks", "id", params.getString("dubbingId"));
        if (bought != null && bought.getJSONArray("paidBy") != null && bought.getJSONArray("paidBy").contains(params.getString("puserId"))) {
            return Reply.error("have_buy_books");
        }
        JSONObject order = new JSONObject(true);
        order.put("id", s.newId());
        order.put("puserId", params.getString("puserId"));
        order.put("body", params.toJSONString());
        order.put("outTradeNo", "T" + order.getString("id"));
        order.put("subject", "yyb");
        order.put("totalFee", price);
        order.put("createDate", MediaRoutes.today());
        order.put("paid", false);
        if ("alipay".equals(channel)) {
            order.put("orderSignInfo", "out_trade_no=" + order.getString("outTradeNo") + "&total_fee=" + price + "&sign=stub");
        } else {
            order.put("appid", "wx-stub");
            order.put("partnerid", "p1");
            order.put("prepayid", "wx" + order.getString("id"));
            order.put("package", "Sign=WXPay");
            order.put("noncestr", "n" + order.getString("id"));
            order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            order.put("sign", "stub");
        }
        s.list("payOrders").add(order);
        return Reply.ok(order, null);
    }

    /**
     * The price of what params names: bookId a textbook's payMoney or a book store's priceYuan,
     * dubbingId a picture book's payMoney, trainId the textbook's training price (payMoneyTrain);
     * null when the server holds no such item or it has no price.
     */
    static Double price(Store s, JSONObject params) {
        JSONObject item;
        String field;
        if (params.containsKey("bookId")) {
            item = s.find("books", "id", params.getString("bookId"));
            field = "payMoney";
            if (item == null) {
                item = s.find("shopBooks", "id", params.getString("bookId"));
                field = "priceYuan";
            }
        } else if (params.containsKey("dubbingId")) {
            item = s.find("dubbingBooks", "id", params.getString("dubbingId"));
            field = "payMoney";
        } else {
            item = s.find("books", "id", params.getString("trainId"));
            field = "payMoneyTrain";
        }
        return item == null ? null : item.getDouble(field);
    }
}
