/*
 * Loads the applicants for one class and delivers them as a list of ApplyStudentBean through
 * ApplyStudentCallback. The call runs asynchronously through the shared Retrofit service, and obj
 * is parsed as a JSON array. Network failures and server-side business errors both end up in
 * onError with a message.
 */
package com.valnoto.yyb.me.clazz.model;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.me.clazz.model.bean.ApplyStudentBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyStudentModel extends CallbackFactory{
	public static interface ApplyStudentCallback extends MessageCallback{
		void onApplyStudentsLoaded(List<ApplyStudentBean> clazzList);
	}
	
	public void loadApplyStudents(String clazzId, final ApplyStudentCallback callback){
		RetrofitManager.getInstance().getApiService().getApplyMemberList(clazzId).enqueue(new HttpCallback<JSONObject>() {
			@Override
			public void onSuccess(BaseCallModel model) throws JSONException {
				// Stays null when obj is absent, so the callback must accept a null list as well
				// as an empty one.
				List<ApplyStudentBean> applyStudents=null;
				if(model.obj!=null){
					applyStudents=JSON.parseArray(model.obj.toString(), ApplyStudentBean.class);
				}
				callback.onApplyStudentsLoaded(applyStudents);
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
}
