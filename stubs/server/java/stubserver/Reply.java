package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Part of the stub server (stubs/server): the envelope that the app's HttpCallback reads,
 * {success, msg, obj, attributes}. An error's msg is the name of an HttpCallback.eError constant
 * (e.g. "password_error"), which the app turns into its text.
 */
public class Reply {

    private final JSONObject json = new JSONObject(true);

    private Reply(boolean success, String msg, Object obj, Object attributes) {
        json.put("success", success);
        json.put("msg", msg);
        json.put("obj", obj);
        json.put("attributes", attributes);
    }

    public static Reply ok() {
        return new Reply(true, "", null, null);
    }

    public static Reply ok(Object obj, Object attributes) {
        return new Reply(true, "", obj, attributes);
    }

    public static Reply error(String code) {
        return new Reply(false, code, null, null);
    }

    public String toJson() {
        return JSON.toJSONString(json);
    }
}
