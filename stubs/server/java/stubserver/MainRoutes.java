package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stub server (stubs/server): calls of the start and main screen: the
 * current textbook and the shelf (book/get, userFavorite/...), the news banner and list
 * (appNews/list), the expand groups (exp/getModules), the daily sentences, the pop-up message
 * (userActivity/addActivityInfo), location and crash reports, customer service (feedback/...),
 * the word look-up of the iciba dictionary (GET /api/dictionary.php on the dictionary host) and
 * Baidu's sentence translation (https).
 * Seed data: books, news, expandGroups, sentences, messages, dictionary, translateApps, translations.
 */
public class MainRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("book/get", this::book);
        server.on("userFavorite/list", this::bookList);
        server.on("userFavorite/addHits", this::addHits);
        server.on("appNews/list", this::newsList);
        server.on("exp/getModules", this::modules);
        server.on("sentence/getSentences", this::sentences);
        server.on("sentence/updateHits", this::sentenceHits);
        server.on("userActivity/addActivityInfo", this::message);
        server.on("appDistribution/update", this::location);
        server.onOpen("log/upload", this::log);
        server.on("feedback/getFeedbackList", this::feedbackList);
        server.on("feedback/add", this::addFeedback);
        server.onRaw("/api/dictionary.php", this::dictionary);
        server.onRaw("/api/trans/vip/translate", this::translate);
    }

    /**
     * A book as the shelf shows it: hasDay (days left of the purchase, "" = not bought) is filled
     * only when the book's paidBy lists the user; nothing here marks a book paid.
     */
    private static JSONObject shelfBook(JSONObject book, String uid) {
        JSONObject copy = book.clone();
        JSONArray paidBy = book.getJSONArray("paidBy");
        boolean paid = paidBy != null && paidBy.contains(uid);
        copy.remove("paidBy");
        copy.put("hasDay", paid ? "365" : "");
        copy.put("hasDayTrain", "");
        return copy;
    }

    Reply book(Params p, Store s) {
        JSONObject book = s.find("books", "id", p.get("id"));
        if (book == null) {
            return Reply.error("notFullParams");
        }
        JSONObject attributes = new JSONObject(true);
        attributes.put("book", shelfBook(book, p.get("puserId")));
        attributes.put("moduleStr", book.getString("moduleStr"));
        attributes.put("aliasStr", book.getString("aliasStr"));
        return Reply.ok(null, attributes);
    }

    Reply bookList(Params p, Store s) {
        JSONArray books = new JSONArray();
        for (int i = 0; i < s.list("books").size(); i++) {
            if (s.list("books").getJSONObject(i).getBooleanValue("favorite")) {
                books.add(shelfBook(s.list("books").getJSONObject(i), p.get("puserId")));
            }
        }
        JSONObject attributes = new JSONObject(true);
        attributes.put("bookList", books);
        return Reply.ok(null, attributes);
    }

    Reply addHits(Params p, Store s) {
        JSONObject book = s.find("books", "id", p.get("bookId"));
        if (book != null) {
            book.put("hits", book.getIntValue("hits") + 1);
        }
        return Reply.ok();
    }

    Reply newsList(Params p, Store s) {
        List<Object> news = new ArrayList<>();
        for (int i = 0; i < s.list("news").size(); i++) {
            JSONObject item = s.list("news").getJSONObject(i);
            if (item.getString("type") == null || item.getString("type").equals(p.get("type"))) {
                news.add(item);
            }
        }
        return Reply.ok(null, MediaRoutes.page(news, p, "total", "dataList"));
    }

    Reply modules(Params p, Store s) {
        return Reply.ok(s.list("expandGroups"), null);
    }

    Reply sentences(Params p, Store s) {
        String[] month = p.get("publishDate").split("-");
        List<Object> found = new ArrayList<>();
        for (int i = 0; i < s.list("sentences").size(); i++) {
            JSONObject item = s.list("sentences").getJSONObject(i);
            LocalDate date = LocalDate.parse(item.getString("publishDate"));
            if (date.getYear() == Integer.parseInt(month[0]) && date.getMonthValue() == Integer.parseInt(month[1])) {
                found.add(item);
            }
        }
        return Reply.ok(MediaRoutes.page(found, p, "count", "list"), null);
    }

    Reply sentenceHits(Params p, Store s) {
        JSONObject item = s.find("sentences", "id", p.get("sentenceId"));
        if (item == null) {
            return Reply.error("notFullParams");
        }
        item.put("scanCount", item.getIntValue("scanCount") + 1);
        return Reply.ok();
    }

    /** The first message the user has not been shown yet, once. */
    Reply message(Params p, Store s) {
        JSONObject attributes = new JSONObject(true);
        for (int i = 0; i < s.list("messages").size(); i++) {
            JSONObject item = s.list("messages").getJSONObject(i);
            JSONArray shown = item.getJSONArray("shownTo");
            if (shown == null) {
                shown = new JSONArray();
                item.put("shownTo", shown);
            }
            if (!shown.contains(p.get("userid"))) {
                shown.add(p.get("userid"));
                JSONObject message = item.clone();
                message.remove("shownTo");
                attributes.put("message", message);
                break;
            }
        }
        return Reply.ok(null, attributes);
    }

    Reply location(Params p, Store s) {
        JSONObject record = new JSONObject(true);
        for (String key : new String[]{"userId", "province", "city", "address", "appVersion", "phoneName", "platformName", "platformVersion"}) {
            record.put(key, p.get(key));
        }
        s.list("locations").add(record);
        return Reply.ok();
    }

    Reply log(Params p, Store s) {
        if (p.get("content") == null || p.get("content").isEmpty()) {
            return Reply.error("notFullParams");
        }
        JSONObject record = new JSONObject(true);
        record.put("type", p.get("type"));
        record.put("content", p.get("content"));
        s.list("logs").add(record);
        return Reply.ok();
    }

    Reply feedbackList(Params p, Store s) {
        JSONArray mine = new JSONArray();
        for (int i = 0; i < s.list("feedbacks").size(); i++) {
            JSONObject item = s.list("feedbacks").getJSONObject(i);
            if (item.getString("puserId").equals(p.get("puserId"))) {
                mine.add(item);
            }
        }
        return Reply.ok(mine, null);
    }

    Reply addFeedback(Params p, Store s) {
        if (p.get("content") == null || p.get("content").isEmpty()) {
            return Reply.error("notFullParams");
        }
        JSONObject item = new JSONObject(true);
        item.put("id", s.newId());
        item.put("puserId", p.get("puserId"));
        item.put("content", p.get("content"));
        item.put("contact", p.get("contact"));
        item.put("createDate", LocalDate.now().toString());
        item.put("reply", "");
        s.list("feedbacks").add(item);
        return Reply.ok();
    }

    /** iciba's answer: the word's entry, or just the word name for a word it does not know. */
    Object dictionary(Params p, Store s) {
        JSONObject entry = s.find("dictionary", "word_name", p.get("w"));
        if (entry == null) {
            entry = new JSONObject(true);
            entry.put("word_name", p.get("w"));
        }
        return entry;
    }

    /**
     * Baidu translate (stand-in, https on fanyi-api.baidu.com): the signature is checked with the
     * app's key (translateApps); a sentence of translations comes back in the other language, other
     * text word by word from the dictionary into Chinese (a word it does not know stays as it is).
     */
    Object translate(Params p, Store s) throws Exception {
        JSONObject app = s.find("translateApps", "appid", p.get("appid"));
        String q = p.get("q");
        JSONObject answer = new JSONObject(true);
        if (app == null || q == null || p.get("salt") == null) {
            answer.put("error_code", "54001");
            answer.put("error_msg", "Invalid Sign");
            return answer;
        }
        byte[] digest = java.security.MessageDigest.getInstance("MD5")
                .digest((p.get("appid") + q + p.get("salt") + app.getString("key")).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        if (!String.format("%032x", new java.math.BigInteger(1, digest)).equals(p.get("sign"))) {
            answer.put("error_code", "54001");
            answer.put("error_msg", "Invalid Sign");
            return answer;
        }
        String to = p.get("to");
        String from = "en".equals(to) ? "zh" : "en";
        JSONObject known = s.find("translations", from, q);
        StringBuilder dst = new StringBuilder();
        if (known != null) {
            dst.append(known.getString(to));
        } else if ("zh".equals(to)) {
            for (String word : q.split("\\s+")) {
                JSONObject entry = s.find("dictionary", "word_name", word.replaceAll("[^A-Za-z]", "").toLowerCase());
                dst.append(entry == null ? word : entry.getJSONArray("symbols").getJSONObject(0).getJSONArray("parts")
                        .getJSONObject(0).getJSONArray("means").getString(0));
            }
        } else {
            dst.append(q);
        }
        JSONObject result = new JSONObject(true);
        result.put("src", q);
        result.put("dst", dst.toString());
        answer.put("from", from);
        answer.put("to", to);
        answer.put("trans_result", new JSONArray(java.util.Collections.singletonList(result)));
        return answer;
    }
}
