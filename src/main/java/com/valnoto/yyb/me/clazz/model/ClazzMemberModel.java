/*
 * Loads the members of a class and hands the parsed ClazzMemberBean to a ClazzMemberCallback.
 * Paging state lives in the instance. pageSize is Integer.MAX_VALUE, so one request asks for all
 * members in one page. pageNum is sent as the page to fetch, and totalPage is overwritten from
 * each response. reloadMembers resets pageNum to 1 before delegating to loadMembers.
 */
package com.valnoto.yyb.me.clazz.model;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.me.clazz.model.bean.ClazzMemberBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ClazzMemberModel extends CallbackFactory{
	public static interface ClazzMemberCallback extends MessageCallback{
		void onMembersLoaded(ClazzMemberBean student);
	}
	private int pageSize =Integer.MAX_VALUE;
    private int pageNum=1;
    private int totalPage=0;
    
    public void loadMembers(String classId, final ClazzMemberCallback callback){
    	RetrofitManager.getInstance().getApiService().getClazzMembers(classId, pageSize, pageNum).enqueue(new HttpCallback<JSONObject>() {
			@Override
			public void onSuccess(BaseCallModel model) throws JSONException {
				ClazzMemberBean clazzMemberBean=null;
				if(model!=null){
					clazzMemberBean=JSON.parseObject(model.obj.toString(), ClazzMemberBean.class);
					totalPage=clazzMemberBean.getTotalPage();
				}
				callback.onMembersLoaded(clazzMemberBean);
			}
			
			@Override
			public void showError(String errorDesc) {
				callback.onError(errorDesc);
			}
			
			@Override
			public void onBusinessError(BaseCallModel model) {
				callback.onError(model.msg);
			}
		});
    }
    
    public void reloadMembers(String classId, final ClazzMemberCallback callback){
    	// Reset first so the request that loadMembers sends asks for the first page.
    	pageNum=1;
    	loadMembers(classId, callback);
    }
}
