/*
 * Supports a class detail view with two independent asynchronous requests, one for the class info
 * and one for its notice, both reporting to the same ClazzDetailCallback. Each request parses the
 * response's obj with fastjson, but they handle a missing obj differently: info treats it as an
 * error, while notice passes null through. The two methods share no state, so they can be called
 * in either order, and their callbacks may arrive in either order.
 */
package com.valnoto.yyb.me.clazz.model;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.me.clazz.model.bean.ClazzInfoBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzNoticeBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ClazzDetailModel extends CallbackFactory{
	public static interface ClazzDetailCallback extends MessageCallback{
		void onClazzInfoLoaded(ClazzInfoBean clazz);
		void onClazzNoticeLoaded(ClazzNoticeBean clazz);
	}
	
	/**
	 * A null obj is reported through onError.
	 */
	public void loadClazzInfo(String clazzId, final ClazzDetailCallback callback){
		RetrofitManager.getInstance().getApiService().getClazz(clazzId).enqueue(new HttpCallback<JSONObject>() {
			@Override
			public void onSuccess(BaseCallModel model) throws JSONException {
				if(model.obj==null){
					// A fixed message takes the place of a server text, so onClazzInfoLoaded is
					// not called when obj is missing.
					callback.onError("解析错误");
					return;
				}
				ClazzInfoBean clazz=JSON.parseObject(model.obj.toString(), ClazzInfoBean.class);
				callback.onClazzInfoLoaded(clazz);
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
	
	/**
	 * A null obj reaches onClazzNoticeLoaded as null.
	 */
	public void loadClazzNotice(String classId, final ClazzDetailCallback callback){
		RetrofitManager.getInstance().getApiService().getClazzNotice(classId).enqueue(new HttpCallback<JSONObject>() {
			@Override
			public void onSuccess(BaseCallModel model) throws JSONException {
				ClazzNoticeBean clazz=null;
				if(model.obj!=null){
					clazz=JSON.parseObject(model.obj.toString(), ClazzNoticeBean.class);
				}
				callback.onClazzNoticeLoaded(clazz);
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
