/*
 * Parses one page of an evaluation-list JSON response into KanTuPeiYinEvaluateListItem objects and
 * keeps that response's paging summary in public fields. parseEvaluateList sets total, pageCount
 * and isEvaluated as side effects before it builds the list, so callers read those fields after
 * each call. pageSize is only the divisor for pageCount and is not sent anywhere by this code.
 */
package com.valnoto.yyb.dubbing.model;

import android.content.Context;
import android.text.TextUtils;

import com.valnoto.yyb.framework.model.HelpUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KanTuPeiYinEvaluateModel extends HelpUrls {
    private Context context;
    public boolean isEvaluated = false;
    public int pageCount = 0;
    public int pageSize = 10;
    public int total = 0;

    public KanTuPeiYinEvaluateModel(Context context) {
        this.context = context;
    }

    public List<KanTuPeiYinEvaluateListItem> parseEvaluateList(String str) throws JSONException {
        List<KanTuPeiYinEvaluateListItem> list = new ArrayList<>();
        // An empty or null string returns an empty list and leaves total, pageCount and
        // isEvaluated as the previous call left them.
        if (!TextUtils.isEmpty(str)) {
            JSONObject jSONObject = new JSONObject(str);
            this.total = jSONObject.getInt("total");
            // Rounds up so that a partial last page counts: total 23 with pageSize 10 gives
            // ceil(2.3) = 3 pages, and total 0 gives 0.
            this.pageCount = (int) Math.ceil(jSONObject.getDouble("total") / ((double) this.pageSize));
            this.isEvaluated = jSONObject.getInt("userIsEvaluated") == 1;
            JSONArray jSONArray = jSONObject.getJSONArray("evaluateList");
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject evaluateObject = jSONArray.getJSONObject(i);
                KanTuPeiYinEvaluateListItem kanTuPeiYinEvaluateListItem = new KanTuPeiYinEvaluateListItem();
                // The org.json getters throw JSONException when a key is missing, so one
                // incomplete element ends the whole parse with no list returned, although total,
                // pageCount and isEvaluated are already updated.
                kanTuPeiYinEvaluateListItem.setId(evaluateObject.getString("id"));
                kanTuPeiYinEvaluateListItem.setStar(evaluateObject.getInt("star"));
                kanTuPeiYinEvaluateListItem.setContent(evaluateObject.getString("content"));
                kanTuPeiYinEvaluateListItem.setUserPhoto(evaluateObject.getString("userPhoto"));
                kanTuPeiYinEvaluateListItem.setUserName(evaluateObject.getString("userName"));
                kanTuPeiYinEvaluateListItem.setCreateDate(evaluateObject.getString("createDate"));
                list.add(kanTuPeiYinEvaluateListItem);
            }
        }
        return list;
    }
}
