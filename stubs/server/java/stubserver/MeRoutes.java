package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stub server (stubs/server): the account and class calls of me/: app
 * version, profile edits, password and login phone, and classes (create, join, approve, members,
 * notice, dissolve, leave).
 * Seed data: "appVersion" (the newest version), "clazzes" (id, clazzNo, clazzName, schoolName,
 * teacherName, remarks, userId of the teacher, notice) and "clazzApplies" (id, clazzId, userId,
 * studentName, state: 1 waiting, 2 removed or left, 3 refused, 4 member).
 */
public class MeRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        server.onOpen("systemCheck/checkVersion", this::checkVersion);
        server.on("user/headUpload", this::headUpload);
        server.on("user/changeName", (p, s) -> changeField(p, s, "mpassword", "name", "name"));
        server.on("user/changeSex", (p, s) -> changeField(p, s, "mpassword", "sex", "sex"));
        server.on("user/changeEmail", this::changeEmail);
        server.on("user/changePass", this::changePass);
        server.on("user/changeLoginPhone", this::changeLoginPhone);
        server.on("clazz/create", this::createClazz);
        server.on("clazz/myclazzList", this::myClazzList);
        server.on("clazz/get", this::getClazz);
        server.on("clazz/getStudentApplyStatus", this::applyStatus);
        server.on("clazz/joinClazz", this::joinClazz);
        server.on("clazz/cancelApply", this::cancelApply);
        server.on("clazz/getApplyMemberList", this::applyMemberList);
        server.on("clazz/approveJoinApply", this::approveJoinApply);
        server.on("clazz/clazzMemberList", this::memberList);
        server.on("clazz/deleteClazzMember", this::deleteMember);
        server.on("clazz/modifyClazzInfo", this::modifyClazzInfo);
        server.on("clazz/dismissClazz", this::dismissClazz);
        server.on("clazz/getClazzNotice", this::getNotice);
        server.on("clazz/publishClazzNotice", this::publishNotice);
    }

    /** "1.10.2" is newer than "1.9"; a missing version is older than any. */
    static boolean newer(String version, String than) {
        if (than == null || than.isEmpty()) {
            return true;
        }
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    Reply checkVersion(Params p, Store s) {
        JSONObject latest = s.list("appVersion").getJSONObject(0);
        JSONObject answer = new JSONObject(true);
        if (newer(latest.getString("version"), p.get("version"))) {
            answer.putAll(latest);
            answer.put("isneedupdate", "Y");
        } else {
            answer.put("isneedupdate", "N");
        }
        return Reply.ok(null, answer);
    }

    Reply headUpload(Params p, Store s) {
        JSONObject user = s.user(p.get("userId"));
        Params.Upload file = p.file("fileInput");
        if (user == null || file == null || file.bytes.length == 0) {
            return Reply.error("notFullParams");
        }
        String url = "/upload/head/" + user.getString("uid") + "_" + s.newId() + ".png";
        s.keep(url, file.bytes);
        user.put("photo", url);
        return Reply.ok(url, null);
    }

    /** The user of field userId when its password field equals the stored one, else null. */
    private static JSONObject checked(Params p, Store s, String idField, String passField) {
        JSONObject user = s.user(p.get(idField));
        return user != null && user.getString("pass").equals(p.get(passField)) ? user : null;
    }

    Reply changeField(Params p, Store s, String passField, String field, String key) {
        JSONObject user = checked(p, s, "userId", passField);
        if (user == null) {
            return Reply.error("password_error");
        }
        if (p.get(field) == null) {
            return Reply.error("notFullParams");
        }
        user.put(key, p.get(field));
        return Reply.ok();
    }

    Reply changeEmail(Params p, Store s) {
        JSONObject other = s.find("users", "email", p.get("email"));
        if (other != null && !other.getString("uid").equals(p.get("userId"))) {
            return Reply.error("email_exsits");
        }
        return changeField(p, s, "npassword", "email", "email");
    }

    Reply changePass(Params p, Store s) {
        JSONObject user = checked(p, s, "userId", "oldPass");
        if (user == null) {
            return Reply.error("oldPassError");
        }
        user.put("pass", p.get("password"));
        JSONObject attributes = new JSONObject();
        attributes.put("pass", p.get("password"));
        return Reply.ok(null, attributes);
    }

    Reply changeLoginPhone(Params p, Store s) {
        JSONObject user = checked(p, s, "puserId", "password");
        if (user == null) {
            return Reply.error("password_error");
        }
        String phone = p.get("newPhone");
        if (s.userByName(phone) != null) {
            return Reply.error("phone_has_register");
        }
        String error = s.useCode(phone, p.get("verifyCode"));
        if (error != null) {
            return Reply.error(error);
        }
        user.put("phone", phone);
        user.put("loginName", phone);
        JSONObject attributes = new JSONObject();
        attributes.put("phone", phone);
        return Reply.ok(null, attributes);
    }

    private static boolean isTeacher(JSONObject user) {
        return user != null && user.getIntValue("type") == 2;
    }

    private static List<JSONObject> applies(Store s, String key, String value) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray list = s.list("clazzApplies");
        for (int i = 0; i < list.size(); i++) {
            if (value != null && value.equals(list.getJSONObject(i).getString(key))) {
                found.add(list.getJSONObject(i));
            }
        }
        return found;
    }

    private static List<JSONObject> applies(Store s, String clazzId, String userId, String state) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject apply : applies(s, "clazzId", clazzId)) {
            if ((userId == null || userId.equals(apply.getString("userId"))) && state.equals(apply.getString("state"))) {
                found.add(apply);
            }
        }
        return found;
    }

    /** The user's apply of one state in any class, or null. */
    private static JSONObject applyOf(Store s, String userId, String state) {
        for (JSONObject apply : applies(s, "userId", userId)) {
            if (state.equals(apply.getString("state")) && s.find("clazzes", "id", apply.getString("clazzId")) != null) {
                return apply;
            }
        }
        return null;
    }

    private static JSONObject clazzInfo(Store s, JSONObject clazz) {
        JSONObject info = new JSONObject(true);
        for (String key : new String[]{"id", "clazzNo", "clazzName", "schoolName", "teacherName", "remarks", "userId"}) {
            info.put(key, clazz.get(key));
        }
        info.put("studentCount", applies(s, clazz.getString("id"), null, "4").size());
        info.put("studentApplyCount", applies(s, clazz.getString("id"), null, "1").size());
        return info;
    }

    Reply createClazz(Params p, Store s) {
        JSONObject user = s.user(p.get("userId"));
        if (!isTeacher(user)) {
            return Reply.error("not_sign_teacher");
        }
        if (p.get("clazzName") == null || p.get("teacherName") == null || p.get("schoolName") == null) {
            return Reply.error("notFullParams");
        }
        List<JSONObject> own = new ArrayList<>();
        JSONArray clazzes = s.list("clazzes");
        for (int i = 0; i < clazzes.size(); i++) {
            if (user.getString("uid").equals(clazzes.getJSONObject(i).getString("userId"))) {
                own.add(clazzes.getJSONObject(i));
            }
        }
        if (own.size() >= 10) {
            return Reply.error("max_clazzs");
        }
        JSONObject clazz = new JSONObject(true);
        String id = s.newId();
        clazz.put("id", "c" + id);
        clazz.put("clazzNo", "8" + id);
        clazz.put("clazzName", p.get("clazzName"));
        clazz.put("schoolName", p.get("schoolName"));
        clazz.put("teacherName", p.get("teacherName"));
        clazz.put("remarks", p.get("remarks"));
        clazz.put("userId", user.getString("uid"));
        clazzes.add(clazz);
        return Reply.ok(clazzInfo(s, clazz), null);
    }

    /**
     * A teacher gets the classes made, a student the class joined (with attributes studentName),
     * or no list and the state of the last application.
     */
    Reply myClazzList(Params p, Store s) {
        JSONObject user = s.user(p.get("userId"));
        if (user == null) {
            return Reply.error("noUser");
        }
        JSONArray list = new JSONArray();
        JSONObject attributes = null;
        if (isTeacher(user)) {
            JSONArray clazzes = s.list("clazzes");
            for (int i = 0; i < clazzes.size(); i++) {
                if (user.getString("uid").equals(clazzes.getJSONObject(i).getString("userId"))) {
                    list.add(clazzInfo(s, clazzes.getJSONObject(i)));
                }
            }
        } else {
            JSONObject member = applyOf(s, user.getString("uid"), "4");
            if (member != null) {
                list.add(clazzInfo(s, s.find("clazzes", "id", member.getString("clazzId"))));
                attributes = new JSONObject();
                attributes.put("studentName", member.getString("studentName"));
            } else {
                List<JSONObject> mine = applies(s, "userId", user.getString("uid"));
                if (!mine.isEmpty()) {
                    JSONObject last = mine.get(mine.size() - 1);
                    attributes = new JSONObject();
                    attributes.put("applyState", last.getString("state"));
                    attributes.put("clazzId", last.getString("clazzId"));
                }
            }
        }
        return Reply.ok(list.isEmpty() ? null : list, attributes);
    }

    Reply getClazz(Params p, Store s) {
        JSONObject clazz = s.find("clazzes", "clazzNo", p.get("clazzNo"));
        return clazz == null ? Reply.error("clazz_delete") : Reply.ok(clazzInfo(s, clazz), null);
    }

    /** 0 may apply, 1 waiting, 2 removed or left, 3 refused, 4 member of a class, 5 waiting on another class. */
    Reply applyStatus(Params p, Store s) {
        JSONObject clazz = s.find("clazzes", "clazzNo", p.get("clazzNo"));
        if (clazz == null) {
            return Reply.error("clazz_delete");
        }
        String uid = p.get("userId");
        String state = "0";
        JSONObject waiting = applyOf(s, uid, "1");
        if (applyOf(s, uid, "4") != null) {
            state = "4";
        } else if (waiting != null) {
            state = waiting.getString("clazzId").equals(clazz.getString("id")) ? "1" : "5";
        } else {
            for (JSONObject apply : applies(s, "userId", uid)) {
                if (apply.getString("clazzId").equals(clazz.getString("id"))) {
                    state = apply.getString("state");
                }
            }
        }
        JSONObject attributes = new JSONObject();
        attributes.put("applyState", state);
        attributes.put("clazzId", clazz.getString("id"));
        return Reply.ok(null, attributes);
    }

    Reply joinClazz(Params p, Store s) {
        JSONObject user = s.user(p.get("userId"));
        JSONObject clazz = s.find("clazzes", "clazzNo", p.get("clazzNo"));
        if (user == null || p.get("studentName") == null) {
            return Reply.error("notFullParams");
        }
        if (clazz == null) {
            return Reply.error("clazz_delete");
        }
        if (isTeacher(user)) {
            return Reply.error("teacher_user");
        }
        if (applyOf(s, user.getString("uid"), "4") != null || applyOf(s, user.getString("uid"), "1") != null) {
            return Reply.error("member_existed");
        }
        JSONObject apply = new JSONObject(true);
        apply.put("id", s.newId());
        apply.put("clazzId", clazz.getString("id"));
        apply.put("userId", user.getString("uid"));
        apply.put("studentName", p.get("studentName"));
        apply.put("state", "1");
        s.list("clazzApplies").add(apply);
        return Reply.ok();
    }

    Reply cancelApply(Params p, Store s) {
        List<JSONObject> waiting = applies(s, p.get("clazzId"), p.get("userId"), "1");
        if (waiting.isEmpty()) {
            return Reply.error("no_applys");
        }
        s.list("clazzApplies").removeAll(waiting);
        return Reply.ok();
    }

    private static JSONObject member(Store s, JSONObject apply) {
        JSONObject user = s.user(apply.getString("userId"));
        JSONObject bean = new JSONObject(true);
        bean.put("id", apply.getString("userId"));
        bean.put("studentName", apply.getString("studentName"));
        bean.put("loginName", user == null ? null : user.getString("loginName"));
        bean.put("photo", user == null ? null : user.getString("photo"));
        return bean;
    }

    Reply applyMemberList(Params p, Store s) {
        JSONArray list = new JSONArray();
        for (JSONObject apply : applies(s, p.get("clazzId"), null, "1")) {
            list.add(member(s, apply));
        }
        return Reply.ok(list.isEmpty() ? null : list, null);
    }

    /** type 2 approves, 3 refuses the waiting application of studentId. */
    Reply approveJoinApply(Params p, Store s) {
        JSONObject clazz = s.find("clazzes", "clazzNo", p.get("clazzNo"));
        if (clazz == null) {
            return Reply.error("clazz_delete");
        }
        List<JSONObject> waiting = applies(s, clazz.getString("id"), p.get("studentId"), "1");
        if (waiting.isEmpty()) {
            return Reply.error("no_applys");
        }
        if ("2".equals(p.get("type"))) {
            if (applyOf(s, p.get("studentId"), "4") != null) {
                return Reply.error("member_existed");
            }
            waiting.get(0).put("state", "4");
        } else if ("3".equals(p.get("type"))) {
            waiting.get(0).put("state", "3");
        } else {
            return Reply.error("notFullParams");
        }
        return Reply.ok();
    }

    Reply memberList(Params p, Store s) {
        JSONObject clazz = s.find("clazzes", "clazzNo", p.get("clazzNo"));
        if (clazz == null) {
            return Reply.error("clazz_delete");
        }
        JSONArray list = new JSONArray();
        for (JSONObject apply : applies(s, clazz.getString("id"), null, "4")) {
            list.add(member(s, apply));
        }
        JSONObject page = new JSONObject(true);
        page.put("list", list);
        page.put("count", list.size());
        page.put("totalPage", 1);
        return Reply.ok(page, null);
    }

    /** A teacher removes members, or a student leaves (userIds is the student's own id). */
    Reply deleteMember(Params p, Store s) {
        String ids = p.get("userIds");
        if (ids == null || ids.isEmpty()) {
            return Reply.error("notFullParams");
        }
        for (String id : ids.split(",")) {
            for (JSONObject apply : applies(s, p.get("clazzId"), id, "4")) {
                apply.put("state", "2");
            }
        }
        return Reply.ok();
    }

    /** The class of field clazzId (by id) when userId is its teacher, else null. */
    private static JSONObject ownClazz(Store s, String key, String value, String userId) {
        JSONObject clazz = s.find("clazzes", key, value);
        return clazz != null && clazz.getString("userId").equals(userId) ? clazz : null;
    }

    Reply modifyClazzInfo(Params p, Store s) {
        JSONObject clazz = ownClazz(s, "id", p.get("clazzId"), p.get("userId"));
        if (clazz == null) {
            return Reply.error("not_exists");
        }
        if (p.get("clazzName") != null) {
            clazz.put("clazzName", p.get("clazzName"));
        }
        clazz.put("remarks", p.get("clazzDesc"));
        return Reply.ok();
    }

    Reply dismissClazz(Params p, Store s) {
        JSONObject clazz = ownClazz(s, "clazzNo", p.get("clazzNo"), p.get("userId"));
        if (clazz == null) {
            return Reply.error("not_exists");
        }
        s.list("clazzes").remove(clazz);
        return Reply.ok();
    }

    Reply getNotice(Params p, Store s) {
        JSONObject clazz = s.find("clazzes", "id", p.get("clazzId"));
        if (clazz == null) {
            return Reply.error("clazz_delete");
        }
        if (clazz.getString("notice") == null) {
            return Reply.ok();
        }
        JSONObject notice = new JSONObject();
        notice.put("content", clazz.getString("notice"));
        return Reply.ok(notice, null);
    }

    Reply publishNotice(Params p, Store s) {
        JSONObject clazz = ownClazz(s, "id", p.get("clazzId"), p.get("userId"));
        if (clazz == null) {
            return Reply.error("not_exists");
        }
        clazz.put("notice", p.get("content"));
        return Reply.ok();
    }
}
