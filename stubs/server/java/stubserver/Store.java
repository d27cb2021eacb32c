package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Part of the stub server (stubs/server): the state it keeps in memory, seeded from data.json.
 * Each top-level name of data.json (users, books...) is a list of records; handlers read and change
 * them through list(name) and find(...). Also keeps the SMS codes the server issued and the files
 * uploaded to it (served by the path they are kept at).
 */
public class Store {

    private final JSONObject data;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private int lastId = 1000;

    private Store(JSONObject data) {
        this.data = data;
    }

    static Store load(File file) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return new Store(JSON.parseObject(text, Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException("stubserver: cannot read " + file.getAbsolutePath(), e);
        }
    }

    /** The records under name in data.json (an empty list, kept, if there are none). */
    public synchronized JSONArray list(String name) {
        JSONArray list = data.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            data.put(name, list);
        }
        return list;
    }

    /** The first record of list name whose key equals value, or null. */
    public synchronized JSONObject find(String name, String key, String value) {
        if (value == null) {
            return null;
        }
        for (int i = 0; i < list(name).size(); i++) {
            JSONObject item = list(name).getJSONObject(i);
            if (value.equals(item.getString(key))) {
                return item;
            }
        }
        return null;
    }

    /** A new id, unused by the seed data (whose ids stay below 1000). */
    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    public JSONObject user(String uid) {
        return find("users", "uid", uid);
    }

    public JSONObject userByName(String loginName) {
        return find("users", "loginName", loginName);
    }

    /** Issues a new six-digit SMS code for phone (what sendMsgCode "sends"). */
    public synchronized String issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    /** The last SMS code issued for phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** Null when code is the one issued for phone (it is then used up), else the eError name. */
    public synchronized String useCode(String phone, String code) {
        String issued = codes.get(phone);
        if (issued == null) {
            return "verify_code_invaild";
        }
        if (!issued.equals(code)) {
            return "verify_code_error";
        }
        codes.remove(phone);
        return null;
    }

    /** Keeps an uploaded file, to be served at path. */
    public synchronized void keep(String path, byte[] bytes) {
        uploads.put(path, bytes);
    }

    /** The file uploaded to path, or null. */
    public synchronized byte[] uploaded(String path) {
        return uploads.get(path);
    }

    /** True when user uid last signed in from another device than deviceId. */
    public synchronized boolean otherDevice(String uid, String deviceId) {
        JSONObject user = user(uid);
        String signedIn = user == null ? null : user.getString("deviceId");
        return signedIn != null && deviceId != null && !signedIn.equals(deviceId);
    }
}
