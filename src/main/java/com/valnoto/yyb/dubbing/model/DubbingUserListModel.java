/*
 * Parses one page of the participant list returned by the server into KanTuPeiYinUserItem objects.
 * As a side effect it stores the page count, the total and the current user's own entry in public
 * fields, so callers read totalPage, total and self after calling parseUserList. The same field
 * mapping is applied to the "self" object and to each "dataList" element.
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

public class DubbingUserListModel extends HelpUrls {
	private Context context;
	/**
	 * Set only when the response has a non-null "self" object and never cleared, so it keeps the
	 * previous call's entry when a later response omits it.
	 */
	public KanTuPeiYinUserItem self;
	/**
	 * Overwritten on every parse of non-empty input. For empty input both counts keep their last
	 * values.
	 */
	public int totalPage = 0;
	public int total = 0;
	private int pageSize = 10;
	
	public DubbingUserListModel(Context context) {
		this.context = context;
	}
	
	/**
	 * 解析参赛人列表
	 * @param result 返回的参数
	 * @return 参赛人列表
	 * @throws JSONException
	 */
	public List<KanTuPeiYinUserItem> parseUserList(String result) throws JSONException {
		// Returns an empty list, never null, for null or empty input.
		List<KanTuPeiYinUserItem> items = new ArrayList<KanTuPeiYinUserItem>();
		if (!TextUtils.isEmpty(result)) {
			JSONObject jsonObject = new JSONObject(result);
			totalPage = jsonObject.getInt("totalPage"); 
			total = jsonObject.getInt("total");
			// isNull is true for a missing key and for a JSON null, so either case skips building
			// self.
			if (!jsonObject.isNull("self")) {
				JSONObject selfObject = jsonObject.getJSONObject("self");

		    	self = new KanTuPeiYinUserItem();
				self.setUserId(selfObject.getString("userId"));
		    	self.setUserName(selfObject.getString("userName"));
		    	self.setUserPhoto(selfObject.getString("userPhoto"));
				self.setShareTimes(selfObject.getInt("shareTimes"));
		    	self.setResourceId(selfObject.getString("resourceId"));
		    	self.setHitTimes(selfObject.getInt("hitTimes"));
		    	self.setLikesTimes(selfObject.getInt("likesTimes"));
		    	self.setEvaluateTimes(selfObject.getInt("evaluateTimes"));
		    	self.setEvaluateAvgStar(selfObject.getDouble("evaluateAvgStar"));
		    	// Only the value 1 becomes true. Any other integer, such as 0 or 2, becomes false.
		    	self.setLike(selfObject.getInt("isLike") == 1 ? true : false);
		    	self.setEvaluate(selfObject.getInt("isEvaluate") == 1 ? true : false);
		    	self.setUpdateDate(selfObject.getString("updateDate"));
			}
			// getJSONArray throws if "dataList" is missing, so the key must be present even when a
			// page has no entries. Items keep the server's order.
			JSONArray jsonArray = jsonObject.getJSONArray("dataList");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonItem = jsonArray.getJSONObject(i);
			    KanTuPeiYinUserItem item = new KanTuPeiYinUserItem();
				item.setUserId(jsonItem.getString("userId"));
			    item.setUserName(jsonItem.getString("userName"));
			    item.setUserPhoto(jsonItem.getString("userPhoto"));
			    item.setResourceId(jsonItem.getString("resourceId"));
				item.setShareTimes(jsonItem.getInt("shareTimes"));
			    item.setHitTimes(jsonItem.getInt("hitTimes"));
			    item.setLikesTimes(jsonItem.getInt("likesTimes"));
			    item.setEvaluateTimes(jsonItem.getInt("evaluateTimes"));
			    item.setEvaluateAvgStar(jsonItem.getDouble("evaluateAvgStar"));
			    item.setLike(jsonItem.getInt("isLike") == 1 ? true : false);
			    item.setEvaluate(jsonItem.getInt("isEvaluate") == 1 ? true : false);
			    item.setUpdateDate(jsonItem.getString("updateDate"));
			    items.add(item);
			}
		}
		return items;
	}
	
}
