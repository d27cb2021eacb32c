package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stub server (stubs/server): extension videos (exp/...), picture books and dubbing
 * (bookDubbing/...) and news (appNews/...). Seed data: expandThemes, expandEntries, dubbingBooks
 * (with their pictures), dubbingWorks (users' submitted dubbings and their audio), news (with
 * replies). Play history, collections, likes, comments and uploads are kept as they are made.
 * A picture book is bought only when its paidBy lists the user (nothing here marks it).
 */
public class MediaRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.on("exp/getModuleThemes", this::moduleThemes);
        server.on("exp/getModuleEntrys", this::moduleEntries);
        server.on("exp/savePlayAction", this::savePlayAction);
        server.on("exp/getPlayHis", this::playHistory);
        server.on("exp/collectResourceAction", this::collect);
        server.on("exp/cancelUserCollection", this::cancelCollection);
        server.on("exp/getUserCollectResource", this::collected);
        server.on("bookDubbing/getAllDubbingList", this::dubbingList);
        // a textbook's module 27 (课外阅读) lists the picture books too
        server.on("bookDubbing/list", this::dubbingList);
        server.on("bookDubbing/pictureList", this::pictureList);
        server.on("bookDubbing/getUserDubbingAudio", this::userAudio);
        server.on("bookDubbing/audioUpload", this::audioUpload);
        server.on("bookDubbing/addDubbingUser", this::submitDubbing);
        server.on("bookDubbing/addLikes", this::addLikes);
        server.on("bookDubbing/userList", this::userList);
        server.on("bookDubbing/evaluateList", this::evaluateList);
        server.on("bookDubbing/addComment", this::addComment);
        server.on("bookDubbing/sendCompetitionTable", this::sendCompetitionTable);
        server.on("appNews/get", this::news);
        server.on("appNews/getReplyList", this::replyList);
        server.on("appNews/addNewsReply", this::addReply);
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static int num(Params p, String name, int otherwise) {
        String value = p.get(name);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    /** One page of list as {count, totalPage, list} (pages from 1). */
    static JSONObject page(List<?> list, Params p, String countKey, String listKey) {
        int size = Math.max(1, num(p, "pageSize", 20));
        int index = Math.max(1, num(p, "pageIndex", 1));
        JSONObject page = new JSONObject(true);
        page.put(countKey, list.size());
        page.put("totalPage", (list.size() + size - 1) / size);
        page.put(listKey, new ArrayList<>(list.subList(Math.min(list.size(), (index - 1) * size), Math.min(list.size(), index * size))));
        return page;
    }

    /** The value, or "" for none: the org.json readers of the app refuse a missing string. */
    static String str(String value) {
        return value == null ? "" : value;
    }

    static JSONObject copy(JSONObject record) {
        return record.clone();
    }

    // ---- extension videos

    Reply moduleThemes(Params p, Store s) {
        List<Object> themes = new ArrayList<>();
        for (Object o : s.list("expandThemes")) {
            JSONObject theme = (JSONObject) o;
            if (theme.getString("moduleId").equals(p.get("moduleId"))) {
                JSONObject item = copy(theme);
                item.put("entryNum", entriesOf(s, theme.getString("id")).size());
                themes.add(item);
            }
        }
        return Reply.ok(page(themes, p, "count", "list"), null);
    }

    private List<JSONObject> entriesOf(Store s, String themeId) {
        List<JSONObject> entries = new ArrayList<>();
        for (Object o : s.list("expandEntries")) {
            if (((JSONObject) o).getString("themeId").equals(themeId)) {
                entries.add((JSONObject) o);
            }
        }
        return entries;
    }

    private boolean collectedBy(Store s, String uid, String entryId) {
        for (Object o : s.list("expandCollect")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("puserId").equals(uid) && c.getString("entryId").equals(entryId)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject entryFor(Store s, String uid, JSONObject entry) {
        JSONObject item = copy(entry);
        item.put("collectStatus", collectedBy(s, uid, entry.getString("id")));
        return item;
    }

    Reply moduleEntries(Params p, Store s) {
        if (s.find("expandThemes", "id", p.get("themeId")) == null) {
            return Reply.error("not_exists");
        }
        List<Object> entries = new ArrayList<>();
        for (JSONObject entry : entriesOf(s, p.get("themeId"))) {
            entries.add(entryFor(s, p.get("puserId"), entry));
        }
        return Reply.ok(page(entries, p, "count", "list"), null);
    }

    Reply savePlayAction(Params p, Store s) {
        JSONObject entry = s.find("expandEntries", "id", p.get("entryId"));
        if (entry == null) {
            return Reply.error("not_exists");
        }
        entry.put("playTimes", entry.getIntValue("playTimes") + 1);
        JSONArray history = s.list("expandHistory");
        for (int i = history.size() - 1; i >= 0; i--) {
            JSONObject h = history.getJSONObject(i);
            if (h.getString("puserId").equals(p.get("puserId")) && h.getString("entryId").equals(p.get("entryId"))) {
                history.remove(i);
            }
        }
        JSONObject h = new JSONObject(true);
        h.put("puserId", p.get("puserId"));
        h.put("entryId", p.get("entryId"));
        h.put("date", System.currentTimeMillis());
        history.add(0, h);
        return Reply.ok();
    }

    /** The entries of list (history or collections) made by puserId, newest first. */
    private List<Object> userEntries(Store s, String list, String uid) {
        List<Object> entries = new ArrayList<>();
        for (Object o : s.list(list)) {
            JSONObject h = (JSONObject) o;
            JSONObject entry = s.find("expandEntries", "id", h.getString("entryId"));
            if (h.getString("puserId").equals(uid) && entry != null) {
                JSONObject item = entryFor(s, uid, entry);
                item.put("createDate", h.getLongValue("date"));
                entries.add(item);
            }
        }
        return entries;
    }

    Reply playHistory(Params p, Store s) {
        return Reply.ok(page(userEntries(s, "expandHistory", p.get("puserId")), p, "count", "list"), null);
    }

    Reply collected(Params p, Store s) {
        return Reply.ok(page(userEntries(s, "expandCollect", p.get("puserId")), p, "count", "list"), null);
    }

    Reply collect(Params p, Store s) {
        if (s.find("expandEntries", "id", p.get("entryId")) == null) {
            return Reply.error("not_exists");
        }
        if (collectedBy(s, p.get("puserId"), p.get("entryId"))) {
            return Reply.error("exists");
        }
        JSONObject c = new JSONObject(true);
        c.put("puserId", p.get("puserId"));
        c.put("entryId", p.get("entryId"));
        c.put("date", System.currentTimeMillis());
        s.list("expandCollect").add(0, c);
        return Reply.ok();
    }

    Reply cancelCollection(Params p, Store s) {
        JSONArray list = s.list("expandCollect");
        for (int i = 0; i < list.size(); i++) {
            JSONObject c = list.getJSONObject(i);
            if (c.getString("puserId").equals(p.get("puserId")) && c.getString("entryId").equals(p.get("entryId"))) {
                list.remove(i);
                return Reply.ok();
            }
        }
        return Reply.error("not_exists");
    }

    // ---- picture books and dubbing

    static boolean paid(JSONObject book, String uid) {
        JSONArray paidBy = book.getJSONArray("paidBy");
        return paidBy != null && paidBy.contains(uid);
    }

    Reply dubbingList(Params p, Store s) {
        JSONArray books = new JSONArray();
        for (Object o : s.list("dubbingBooks")) {
            JSONObject book = copy((JSONObject) o);
            book.put("buy", paid((JSONObject) o, p.get("puserId")));
            book.put("userCount", works(s, book.getString("id"), "").size());
            book.remove("pictures");
            book.remove("paidBy");
            books.add(book);
        }
        return Reply.ok(books, null);
    }

    /** The book, when the user may open it (free or bought). */
    private JSONObject openBook(Store s, String bookId, String uid) {
        JSONObject book = s.find("dubbingBooks", "id", bookId);
        if (book == null || !(book.getBooleanValue("free") || paid(book, uid))) {
            return null;
        }
        return book;
    }

    Reply pictureList(Params p, Store s) {
        JSONObject book = openBook(s, p.get("resourceId"), p.get("puserId"));
        if (book == null) {
            return Reply.error("not_exists");
        }
        JSONObject obj = new JSONObject(true);
        obj.put("isShowSysAudio", book.getBooleanValue("showSysAudio"));
        obj.put("pictureList", book.getJSONArray("pictures"));
        return Reply.ok(obj, null);
    }

    private JSONObject work(Store s, String bookId, String userId) {
        for (Object o : s.list("dubbingWorks")) {
            JSONObject w = (JSONObject) o;
            if (w.getString("resourceId").equals(bookId) && w.getString("userId").equals(userId)) {
                return w;
            }
        }
        return null;
    }

    private JSONObject workOf(Store s, String bookId, String userId) {
        JSONObject w = work(s, bookId, userId);
        if (w == null) {
            JSONObject user = s.user(userId);
            w = new JSONObject(true);
            w.put("resourceId", bookId);
            w.put("userId", userId);
            w.put("userName", user == null ? userId : user.getString("nickName"));
            w.put("submitted", false);
            w.put("audios", new JSONArray());
            s.list("dubbingWorks").add(w);
        }
        return w;
    }

    /** Submitted works of a book whose user name or login contains searchKey, most liked first. */
    private List<JSONObject> works(Store s, String bookId, String searchKey) {
        List<JSONObject> works = new ArrayList<>();
        for (Object o : s.list("dubbingWorks")) {
            JSONObject w = (JSONObject) o;
            JSONObject user = s.user(w.getString("userId"));
            String login = user == null ? "" : user.getString("loginName");
            if (w.getString("resourceId").equals(bookId) && w.getBooleanValue("submitted")
                    && (searchKey == null || w.getString("userName").contains(searchKey) || login.contains(searchKey))) {
                works.add(w);
            }
        }
        works.sort((a, b) -> likes(b).size() - likes(a).size());
        return works;
    }

    private static JSONArray likes(JSONObject work) {
        JSONArray likes = work.getJSONArray("likes");
        if (likes == null) {
            likes = new JSONArray();
            work.put("likes", likes);
        }
        return likes;
    }

    private JSONObject userItem(Store s, JSONObject work, String uid) {
        JSONObject item = new JSONObject(true);
        item.put("userId", work.getString("userId"));
        item.put("userName", work.getString("userName"));
        item.put("userPhoto", work.getString("userPhoto"));
        item.put("resourceId", work.getString("resourceId"));
        item.put("likesTimes", likes(work).size());
        item.put("like", likes(work).contains(uid));
        item.put("shareTimes", work.getIntValue("shareTimes"));
        item.put("updateDate", work.getString("updateDate"));
        List<JSONObject> comments = comments(s, work.getString("resourceId"), work.getString("userId"));
        double stars = 0;
        boolean evaluated = false;
        for (JSONObject c : comments) {
            stars += c.getIntValue("star");
            evaluated |= c.getString("puserId").equals(uid);
        }
        item.put("evaluateTimes", comments.size());
        item.put("evaluateAvgStar", comments.isEmpty() ? 0 : stars / comments.size());
        item.put("evaluate", evaluated);
        return item;
    }

    Reply userList(Params p, Store s) {
        String uid = p.get("puserId");
        List<Object> items = new ArrayList<>();
        JSONObject self = null;
        for (JSONObject w : works(s, p.get("resourceId"), p.get("searchKey"))) {
            items.add(userItem(s, w, uid));
            if (w.getString("userId").equals(uid)) {
                self = userItem(s, w, uid);
            }
        }
        JSONObject attributes = page(items, p, "total", "dataList");
        attributes.put("self", self);
        return Reply.ok(null, attributes);
    }

    Reply userAudio(Params p, Store s) {
        if (openBook(s, p.get("resourceId"), p.get("puserId")) == null) {
            return Reply.error("not_exists");
        }
        JSONObject w = work(s, p.get("resourceId"), p.get("userId"));
        if (w == null) {
            return Reply.ok(null, null);
        }
        JSONObject obj = new JSONObject(true);
        obj.put("isSubmit", w.getBooleanValue("submitted"));
        obj.put("userAudioList", w.getJSONArray("audios"));
        return Reply.ok(obj, null);
    }

    private JSONObject bookOfPicture(Store s, String pictureId) {
        for (Object o : s.list("dubbingBooks")) {
            JSONObject book = (JSONObject) o;
            for (Object pic : book.getJSONArray("pictures")) {
                if (((JSONObject) pic).getString("pictureId").equals(pictureId)) {
                    return book;
                }
            }
        }
        return null;
    }

    Reply audioUpload(Params p, Store s) {
        Params.Upload upload = p.file("fileInput");
        String uid = p.get("puserId");
        JSONObject book = bookOfPicture(s, p.get("pictureId"));
        if (upload == null || upload.bytes.length == 0) {
            return Reply.error("noFile");
        }
        if (book == null || openBook(s, book.getString("id"), uid) == null) {
            return Reply.error("not_exists");
        }
        JSONArray audios = workOf(s, book.getString("id"), uid).getJSONArray("audios");
        for (int i = audios.size() - 1; i >= 0; i--) {
            if (audios.getJSONObject(i).getString("pictureId").equals(p.get("pictureId"))) {
                audios.remove(i);
            }
        }
        JSONObject audio = new JSONObject(true);
        audio.put("pictureId", p.get("pictureId"));
        audio.put("mp3File", "/files/dubbing/upload/" + uid + "_" + p.get("pictureId") + ".mp3");
        audio.put("size", upload.bytes.length);
        s.keep(audio.getString("mp3File"), upload.bytes);
        audios.add(audio);
        return Reply.ok(audio, null);
    }

    Reply submitDubbing(Params p, Store s) {
        String uid = p.get("puserId");
        if (openBook(s, p.get("resourceId"), uid) == null) {
            return Reply.error("not_exists");
        }
        JSONObject w = work(s, p.get("resourceId"), uid);
        if (w == null || w.getJSONArray("audios").isEmpty()) {
            return Reply.error("noFile");
        }
        w.put("submitted", true);
        w.put("updateDate", today());
        return Reply.ok();
    }

    Reply addLikes(Params p, Store s) {
        JSONObject w = work(s, p.get("resourceId"), p.get("userId"));
        if (w == null || !w.getBooleanValue("submitted")) {
            return Reply.error("not_exists");
        }
        if (likes(w).contains(p.get("puserId"))) {
            return Reply.error("hasParise");
        }
        likes(w).add(p.get("puserId"));
        return Reply.ok();
    }

    private List<JSONObject> comments(Store s, String bookId, String userId) {
        List<JSONObject> comments = new ArrayList<>();
        for (Object o : s.list("dubbingComments")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("resourceId").equals(bookId) && c.getString("userId").equals(userId)) {
                comments.add(c);
            }
        }
        return comments;
    }

    Reply evaluateList(Params p, Store s) {
        List<Object> list = new ArrayList<>();
        boolean evaluated = false;
        for (JSONObject c : comments(s, p.get("resourceId"), p.get("userId"))) {
            JSONObject author = s.user(c.getString("puserId"));
            JSONObject item = new JSONObject(true);
            item.put("id", c.getString("id"));
            item.put("star", c.getIntValue("star"));
            item.put("content", str(c.getString("content")));
            item.put("userPhoto", author == null ? "" : str(author.getString("photo")));
            item.put("userName", author == null ? "" : str(author.getString("nickName")));
            item.put("createDate", str(c.getString("createDate")));
            list.add(item);
            evaluated |= c.getString("puserId").equals(p.get("puserId"));
        }
        JSONObject page = page(list, p, "total", "evaluateList");
        page.put("userIsEvaluated", evaluated ? 1 : 0);
        return Reply.ok(page, null);
    }

    Reply addComment(Params p, Store s) {
        if (p.get("content") == null || p.get("content").isEmpty()) {
            return Reply.error("notFullParams");
        }
        JSONObject w = work(s, p.get("resourceId"), p.get("userId"));
        if (w == null || !w.getBooleanValue("submitted")) {
            return Reply.error("not_exists");
        }
        for (JSONObject c : comments(s, p.get("resourceId"), p.get("userId"))) {
            if (c.getString("puserId").equals(p.get("puserId"))) {
                return Reply.error("already_evaluate");
            }
        }
        JSONObject c = new JSONObject(true);
        c.put("id", s.newId());
        c.put("resourceId", p.get("resourceId"));
        c.put("userId", p.get("userId"));
        c.put("puserId", p.get("puserId"));
        c.put("star", num(p, "star", 0));
        c.put("content", p.get("content"));
        c.put("createDate", today());
        s.list("dubbingComments").add(c);
        return Reply.ok();
    }

    Reply sendCompetitionTable(Params p, Store s) {
        String email = p.get("email");
        if (email == null || email.isEmpty()) {
            return Reply.error("noEmail");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Reply.error("email_error");
        }
        JSONObject sent = new JSONObject(true);
        sent.put("userId", p.get("userId"));
        sent.put("email", email);
        s.list("competitionMails").add(sent);
        return Reply.ok();
    }

    // ---- news

    Reply news(Params p, Store s) {
        JSONObject news = s.find("news", "id", p.get("id"));
        if (news == null) {
            return Reply.error("not_exists");
        }
        JSONObject obj = copy(news);
        obj.remove("replies");
        return Reply.ok(obj, null);
    }

    private static JSONArray replies(JSONObject news) {
        JSONArray replies = news.getJSONArray("replies");
        if (replies == null) {
            replies = new JSONArray();
            news.put("replies", replies);
        }
        return replies;
    }

    Reply replyList(Params p, Store s) {
        JSONObject news = s.find("news", "id", p.get("id"));
        if (news == null) {
            return Reply.error("not_exists");
        }
        List<Object> list = new ArrayList<>();
        for (Object o : replies(news)) {
            JSONObject r = (JSONObject) o;
            JSONObject author = s.user(r.getString("puserId"));
            JSONObject item = copy(r);
            item.put("pname", author == null ? "" : author.getString("nickName"));
            item.put("photoUrl", author == null ? "" : author.getString("photo"));
            list.add(item);
        }
        return Reply.ok(page(list, p, "total", "dataList"), null);
    }

    Reply addReply(Params p, Store s) {
        JSONObject news = s.find("news", "id", p.get("newsId"));
        if (news == null) {
            return Reply.error("not_exists");
        }
        if (p.get("content") == null || p.get("content").trim().isEmpty()) {
            return Reply.error("notFullParams");
        }
        JSONObject r = new JSONObject(true);
        r.put("puserId", p.get("puserId"));
        r.put("content", p.get("content"));
        r.put("date", today());
        replies(news).add(0, r);
        return Reply.ok();
    }
}
