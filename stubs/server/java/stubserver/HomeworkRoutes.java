package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Part of the stub server (stubs/server): training (the book's training units, the management
 * password) and homework (publish, lists, details, submissions, completion and reports).
 * Homework is kept in "homeworks" with its details; what each student did is kept in
 * "homeworkDone", one record per student and detail. Class members are the "clazzApplies" records
 * in state 4 (see MeRoutes).
 */
public class HomeworkRoutes implements StubServer.Routes {

    private static final String[][] MODULES = {
            {"8", "图书点读"}, {"13", "配套影音"}, {"20", "口语评测"}, {"23", "单词听写"},
            {"25", "趣味练习"}, {"26", "听力训练"}, {"32", "听课文"}};

    @Override
    public void register(StubServer server) {
        server.on("moduleTrain/unitList", this::trainUnits);
        server.on("user/changeManagePass", this::changeManagePass);
        server.on("user/verifyManagePassword", this::verifyManagePassword);
        server.on("homework/publishHomework", this::publish);
        server.on("homework/getHomeworkList", this::list);
        server.on("homework/getHomeworkDetail", this::detail);
        server.on("homework/getHomeworkFinishInfo", this::finishInfo);
        server.on("homework/deleteHomework", this::delete);
        server.on("homework/submitHomework", this::submit);
        server.on("homework/getHomeworkReport", this::report);
    }

    Reply trainUnits(Params p, Store s) {
        JSONArray units = new JSONArray();
        JSONArray all = s.list("trainUnits");
        for (int i = 0; i < all.size(); i++) {
            JSONObject unit = all.getJSONObject(i);
            if (unit.getString("bookId").equals(p.get("bookId"))) {
                JSONObject copy = unit.clone();
                copy.put("quantity", unit.getJSONArray("questionList").size());
                units.add(copy);
            }
        }
        return Reply.ok(units, null);
    }

    /** Sets the management password; a password already set must be given as oldPass. */
    Reply changeManagePass(Params p, Store s) {
        JSONObject user = s.user(p.get("userId"));
        if (user == null) {
            return Reply.error("noUser");
        }
        String password = p.get("password");
        if (password == null || password.isEmpty()) {
            return Reply.error("notFullParams");
        }
        String old = user.getString("managePassword");
        if (old != null && !old.isEmpty() && !old.equals(p.get("oldPass"))) {
            return Reply.error("oldPassError");
        }
        user.put("managePassword", password);
        JSONObject obj = new JSONObject();
        obj.put("pass", password);
        return Reply.ok(obj, null);
    }

    Reply verifyManagePassword(Params p, Store s) {
        JSONObject user = s.user(p.get("userId"));
        if (user == null) {
            return Reply.error("noUser");
        }
        String pass = user.getString("managePassword");
        if (pass == null || pass.isEmpty() || !pass.equals(p.get("password"))) {
            return Reply.error("password_error");
        }
        return Reply.ok();
    }

    Reply publish(Params p, Store s) throws ParseException {
        JSONObject user = s.user(p.get("userId"));
        if (user == null || user.getIntValue("type") != 2) {
            return Reply.error("not_sign_teacher");
        }
        if (p.get("name") == null || p.get("clazzIds") == null || p.get("clazzIds").isEmpty() || p.get("publishTime") == null) {
            return Reply.error("notFullParams");
        }
        JSONObject homework = new JSONObject(true);
        homework.put("id", "h" + s.newId());
        homework.put("userId", user.getString("uid"));
        homework.put("name", p.get("name"));
        homework.put("bookId", p.get("bookId"));
        homework.put("publishTime", time(p.get("publishTime")));
        homework.put("endTime", time(p.get("endTime")));
        homework.put("subjectCount", p.get("subjectCount"));
        homework.put("createDate", now());
        JSONArray clazzIds = new JSONArray();
        for (String id : p.get("clazzIds").split(",")) {
            if (s.find("clazzes", "id", id) == null) {
                return Reply.error("clazz_not_exist");
            }
            clazzIds.add(id);
        }
        homework.put("clazzIds", clazzIds);
        JSONArray details = new JSONArray();
        String[] fields = {"resourceId", "moduleId", "listenTimes", "chapterPage", "chapterNo", "voicetestTimes", "challengeTimes", "subjectCount"};
        for (int i = 0; p.get("detailList[" + i + "].moduleId") != null; i++) {
            JSONObject detail = new JSONObject(true);
            detail.put("detailId", homework.getString("id") + "_" + i);
            for (String field : fields) {
                detail.put(field, p.get("detailList[" + i + "]." + field));
            }
            details.add(detail);
        }
        homework.put("details", details);
        s.list("homeworks").add(homework);
        return Reply.ok(homework.getString("id"), null);
    }

    /**
     * A teacher gets one row per published homework and class (of one class when clazzId is given);
     * a student gets the homework of the class joined, status "1" once all of it is done.
     */
    Reply list(Params p, Store s) {
        JSONObject user = s.user(p.get("userId"));
        if (user == null) {
            return Reply.error("noUser");
        }
        JSONArray rows = new JSONArray();
        JSONArray homeworks = s.list("homeworks");
        if (user.getIntValue("type") == 2) {
            for (int i = 0; i < homeworks.size(); i++) {
                JSONObject homework = homeworks.getJSONObject(i);
                if (!user.getString("uid").equals(homework.getString("userId"))) {
                    continue;
                }
                for (Object clazzId : homework.getJSONArray("clazzIds")) {
                    if (p.get("clazzId") == null || p.get("clazzId").equals(clazzId)) {
                        rows.add(row(s, homework, (String) clazzId, null));
                    }
                }
            }
        } else {
            JSONObject member = memberOf(s, user.getString("uid"));
            if (member == null) {
                return Reply.error("no_clazz");
            }
            for (int i = 0; i < homeworks.size(); i++) {
                JSONObject homework = homeworks.getJSONObject(i);
                if (homework.getJSONArray("clazzIds").contains(member.getString("clazzId"))) {
                    rows.add(row(s, homework, member.getString("clazzId"), user.getString("uid")));
                }
            }
        }
        JSONObject attributes = new JSONObject();
        attributes.put("currentTime", System.currentTimeMillis());
        return Reply.ok(rows, attributes);
    }

    /** The details of a homework, each with status "1" when userId has done it. */
    Reply detail(Params p, Store s) {
        JSONObject homework = s.find("homeworks", "id", p.get("homeworkId"));
        if (homework == null) {
            return Reply.error("homework_is_deleted");
        }
        JSONArray list = new JSONArray();
        JSONObject book = s.find("books", "id", homework.getString("bookId"));
        JSONArray details = homework.getJSONArray("details");
        for (int i = 0; i < details.size(); i++) {
            JSONObject detail = details.getJSONObject(i);
            JSONObject item = new JSONObject(true);
            item.putAll(detail);
            item.put("homeworkId", homework.getString("id"));
            item.put("bookId", homework.getString("bookId"));
            item.put("bookName", book == null ? "" : book.getString("name"));
            item.put("moduleName", moduleName(detail.getString("moduleId")));
            item.put("unitName", unitName(s, detail.getString("resourceId")));
            item.put("status", done(s, p.get("userId"), detail) == null ? "0" : "1");
            item.put("questionList", "26".equals(detail.getString("moduleId")) ? questions(s, detail) : new JSONArray());
            content(s, homework.getString("bookId"), detail, item);
            list.add(item);
        }
        return Reply.ok(list, null);
    }

    /** The questions of a listening exercise that the detail names in chapterNo. */
    private static JSONArray questions(Store s, JSONObject detail) {
        JSONArray questions = new JSONArray();
        JSONObject exercise = s.find("exercises", "id", detail.getString("resourceId"));
        String chapterNo = "," + detail.getString("chapterNo") + ",";
        for (Object question : exercise == null ? new JSONArray() : exercise.getJSONArray("questions")) {
            if (chapterNo.contains("," + ((JSONObject) question).getString("id") + ",")) {
                questions.add(question);
            }
        }
        return questions;
    }

    /**
     * What the student's screen needs to open a detail's content, from the textbook and practice
     * seed lists: the package of a text (8, 32), the chosen resources of a unit (13, 25), a word unit's size (23), a speech unit (20).
     */
    private static void content(Store s, String bookId, JSONObject detail, JSONObject item) {
        String moduleId = detail.getString("moduleId");
        String resourceId = detail.getString("resourceId");
        JSONObject text = s.find("listenResources", "id", resourceId);
        if (("8".equals(moduleId) || "32".equals(moduleId)) && text != null) {
            item.put("unitName", text.getString("name"));
            item.put("filePath", text.getString("filePath"));
            item.put("updateDate", text.getString("updateTime"));
            item.put("isHScreen", text.getBooleanValue("hscreen") ? 1 : 0);
        }
        JSONArray resources = new JSONArray();
        for (Object o : s.list("unitResources")) {
            JSONObject unit = (JSONObject) o;
            if (unit.getString("bookId").equals(bookId) && unit.getString("moduleId").equals(moduleId) && unit.getString("unitId").equals(resourceId)) {
                item.put("unitName", unit.getString("unitName"));
                for (Object r : unit.getJSONArray("resourceList")) {
                    if (((JSONObject) r).getString("id").equals(detail.getString("chapterNo"))) {
                        resources.add(r);
                    }
                }
            }
        }
        item.put("resourceList", resources);
        JSONObject words = s.find("wordUnits", "id", resourceId);
        if ("23".equals(moduleId) && words != null) {
            item.put("unitName", words.getString("name"));
            item.put("quantity", words.getString("quantity"));
        }
        for (Object group : "20".equals(moduleId) ? s.list("oralUnits") : new JSONArray()) {
            for (Object o : ((JSONObject) group).getJSONArray("subUnit")) {
                JSONObject unit = (JSONObject) o;
                if (unit.getString("oralunitId").equals(resourceId)) {
                    item.put("unitName", ((JSONObject) group).getString("name"));
                    item.put("unitSubName", unit.getString("name"));
                    item.put("hasTalk", unit.getIntValue("hasTalk"));
                    item.put("language", unit.getIntValue("language"));
                    item.put("quantity", unit.getString("quantity"));
                }
            }
        }
    }

    /** The members of the class, each with status "1" when the whole homework is done. */
    Reply finishInfo(Params p, Store s) {
        JSONObject homework = s.find("homeworks", "id", p.get("homeworkId"));
        if (homework == null) {
            return Reply.error("homework_is_deleted");
        }
        JSONArray list = new JSONArray();
        for (JSONObject member : members(s, p.get("clazzId"))) {
            JSONObject user = s.user(member.getString("userId"));
            JSONObject item = new JSONObject(true);
            item.put("userId", member.getString("userId"));
            item.put("studentName", member.getString("studentName"));
            item.put("photo", user == null ? null : user.getString("photo"));
            item.put("status", finished(s, homework, member.getString("userId")) ? "1" : "0");
            list.add(item);
        }
        return Reply.ok(list, null);
    }

    /** Takes the homework from one class; the homework goes when no class is left. */
    Reply delete(Params p, Store s) {
        JSONObject homework = s.find("homeworks", "id", p.get("homeworkId"));
        if (homework == null || !homework.getJSONArray("clazzIds").contains(p.get("clazzId"))) {
            return Reply.error("homework_is_deleted");
        }
        if (!homework.getString("userId").equals(p.get("userId"))) {
            return Reply.error("not_exists");
        }
        homework.getJSONArray("clazzIds").remove(p.get("clazzId"));
        if (homework.getJSONArray("clazzIds").isEmpty()) {
            s.list("homeworks").remove(homework);
        }
        return Reply.ok();
    }

    /**
     * Records what the student did for one detail (found by detailId, else by resourceId);
     * attributes.isComplete is 1 once every detail of the homework is done.
     */
    Reply submit(Params p, Store s) {
        JSONObject homework = s.find("homeworks", "id", p.get("homeworkId"));
        if (homework == null) {
            return Reply.error("homework_is_deleted");
        }
        String uid = p.get("userId");
        JSONObject member = memberOf(s, uid);
        if (member == null || !homework.getJSONArray("clazzIds").contains(member.getString("clazzId"))) {
            return Reply.error("no_homework");
        }
        JSONObject detail = null;
        JSONArray details = homework.getJSONArray("details");
        for (int i = 0; i < details.size() && detail == null; i++) {
            JSONObject d = details.getJSONObject(i);
            if (p.get("detailId") != null ? p.get("detailId").equals(d.getString("detailId"))
                    : d.getString("resourceId").equals(p.get("resourceId"))) {
                detail = d;
            }
        }
        if (detail == null) {
            return Reply.error("not_exists");
        }
        JSONObject record = done(s, uid, detail);
        if (record == null) {
            record = new JSONObject(true);
            record.put("userId", uid);
            record.put("homeworkId", homework.getString("id"));
            record.put("detailId", detail.getString("detailId"));
            s.list("homeworkDone").add(record);
        }
        record.put("finishedListenTimes", number(p.get("listenTimes")));
        record.put("finishedVoicetestTimes", number(p.get("voicetestTimes")));
        record.put("finishedChallengeTimes", number(p.get("challengeTimes")));
        record.put("updateDate", now());
        record.put("time", System.currentTimeMillis());
        JSONObject attributes = new JSONObject();
        attributes.put("isComplete", finished(s, homework, uid) ? 1 : 0);
        return Reply.ok(null, attributes);
    }

    /** What userId did for each detail, with the homework's name, the finish time and the first finisher. */
    Reply report(Params p, Store s) {
        JSONObject homework = s.find("homeworks", "id", p.get("homeworkId"));
        if (homework == null) {
            return Reply.error("homework_is_deleted");
        }
        String uid = p.get("userId");
        JSONObject book = s.find("books", "id", homework.getString("bookId"));
        JSONArray list = new JSONArray();
        long finishTime = 0;
        JSONArray details = homework.getJSONArray("details");
        for (int i = 0; i < details.size(); i++) {
            JSONObject detail = details.getJSONObject(i);
            JSONObject record = done(s, uid, detail);
            JSONObject item = new JSONObject(true);
            item.put("moduleId", detail.getString("moduleId"));
            item.put("moduleName", moduleName(detail.getString("moduleId")));
            item.put("resourceId", detail.getString("resourceId"));
            item.put("unitName", unitName(s, detail.getString("resourceId")));
            item.put("bookName", book == null ? "" : book.getString("name"));
            item.put("chapterPage", detail.getString("chapterPage") == null ? "" : detail.getString("chapterPage"));
            item.put("listenTimes", number(detail.getString("listenTimes")));
            item.put("voicetestTimes", number(detail.getString("voicetestTimes")));
            item.put("challengeTimes", number(detail.getString("challengeTimes")));
            String chapterNo = detail.getString("chapterNo");
            item.put("questionCount", chapterNo == null || chapterNo.isEmpty() ? 0 : chapterNo.split(",").length);
            item.put("status", record == null ? "0" : "1");
            if (record != null) {
                item.put("finishedListenTimes", record.getIntValue("finishedListenTimes"));
                item.put("finishedVoicetestTimes", record.getIntValue("finishedVoicetestTimes"));
                item.put("finishedChallengeTimes", record.getIntValue("finishedChallengeTimes"));
                finishTime = Math.max(finishTime, record.getLongValue("time"));
            }
            list.add(item);
        }
        JSONObject attributes = new JSONObject(true);
        attributes.put("homeworkName", homework.getString("name"));
        attributes.put("finishTime", finished(s, homework, uid) ? format(finishTime) : "");
        attributes.put("firstFinishedUser", firstFinisher(s, homework));
        return Reply.ok(list, attributes);
    }

    private JSONObject row(Store s, JSONObject homework, String clazzId, String uid) {
        JSONObject clazz = s.find("clazzes", "id", clazzId);
        List<JSONObject> members = members(s, clazzId);
        int finishedCount = 0;
        for (JSONObject member : members) {
            if (finished(s, homework, member.getString("userId"))) {
                finishedCount++;
            }
        }
        JSONObject row = new JSONObject(true);
        row.put("id", homework.getString("id"));
        row.put("name", homework.getString("name"));
        row.put("createDate", homework.getString("createDate"));
        row.put("clazzId", clazzId);
        row.put("clazzName", clazz == null ? "" : clazz.getString("clazzName"));
        row.put("publishTime", homework.getLongValue("publishTime"));
        row.put("endTime", homework.getLongValue("endTime"));
        row.put("subjectCount", homework.getJSONArray("details").size());
        row.put("studentCount", members.size());
        row.put("finishedCount", finishedCount);
        row.put("isPublish", homework.getLongValue("publishTime") <= System.currentTimeMillis() ? 1 : 0);
        row.put("isClosed", homework.getLongValue("endTime") != 0 && homework.getLongValue("endTime") < System.currentTimeMillis() ? 1 : 0);
        row.put("status", uid == null ? "1" : finished(s, homework, uid) ? "1" : "0");
        return row;
    }

    private static JSONObject memberOf(Store s, String uid) {
        JSONArray applies = s.list("clazzApplies");
        for (int i = 0; i < applies.size(); i++) {
            JSONObject apply = applies.getJSONObject(i);
            if ("4".equals(apply.getString("state")) && apply.getString("userId").equals(uid)) {
                return apply;
            }
        }
        return null;
    }

    private static List<JSONObject> members(Store s, String clazzId) {
        List<JSONObject> members = new ArrayList<>();
        JSONArray applies = s.list("clazzApplies");
        for (int i = 0; i < applies.size(); i++) {
            JSONObject apply = applies.getJSONObject(i);
            if ("4".equals(apply.getString("state")) && apply.getString("clazzId").equals(clazzId)) {
                members.add(apply);
            }
        }
        return members;
    }

    private static JSONObject done(Store s, String uid, JSONObject detail) {
        JSONArray records = s.list("homeworkDone");
        for (int i = 0; i < records.size(); i++) {
            JSONObject record = records.getJSONObject(i);
            if (record.getString("userId").equals(uid) && record.getString("detailId").equals(detail.getString("detailId"))) {
                return record;
            }
        }
        return null;
    }

    private static boolean finished(Store s, JSONObject homework, String uid) {
        JSONArray details = homework.getJSONArray("details");
        for (int i = 0; i < details.size(); i++) {
            if (done(s, uid, details.getJSONObject(i)) == null) {
                return false;
            }
        }
        return !details.isEmpty();
    }

    /** The member who finished the whole homework first, or null. */
    private static JSONObject firstFinisher(Store s, JSONObject homework) {
        JSONObject first = null;
        long firstTime = Long.MAX_VALUE;
        for (Object clazzId : homework.getJSONArray("clazzIds")) {
            for (JSONObject member : members(s, (String) clazzId)) {
                String uid = member.getString("userId");
                if (!finished(s, homework, uid)) {
                    continue;
                }
                long last = 0;
                JSONArray details = homework.getJSONArray("details");
                for (int i = 0; i < details.size(); i++) {
                    last = Math.max(last, done(s, uid, details.getJSONObject(i)).getLongValue("time"));
                }
                if (last < firstTime) {
                    JSONObject user = s.user(uid);
                    firstTime = last;
                    first = new JSONObject(true);
                    first.put("name", member.getString("studentName"));
                    first.put("photo", user == null ? null : user.getString("photo"));
                    first.put("updateDate", format(last));
                }
            }
        }
        return first;
    }

    private static String moduleName(String moduleId) {
        for (String[] module : MODULES) {
            if (module[0].equals(moduleId)) {
                return module[1];
            }
        }
        return "";
    }

    /** The name of the text, word unit, exercise or unit that a homework part was picked from, else its id. */
    private static String unitName(Store s, String resourceId) {
        for (String list : new String[]{"listenResources", "wordUnits", "exercises"}) {
            if (s.find(list, "id", resourceId) != null) {
                return s.find(list, "id", resourceId).getString("name");
            }
        }
        JSONObject unit = s.find("unitResources", "unitId", resourceId);
        return unit == null ? resourceId : unit.getString("unitName");
    }

    /** "yyyy-M-d H:m" as the app sends it, in ms; empty is 0 (no end). */
    private static long time(String text) throws ParseException {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        return new SimpleDateFormat("yyyy-M-d H:m").parse(text).getTime();
    }

    private static int number(String text) {
        return text == null || text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    private static String now() {
        return format(System.currentTimeMillis());
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }
}
