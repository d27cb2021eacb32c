/*
 * Loads the current user's class list and, separately, one class's info, reporting both to a
 * ClazzListCallback. The list request also reads the response's attributes. These yield either an
 * ApplyStateBean or a studentName, depending on the cached user's type and on whether any class
 * came back. At most one of the two is non-null when passed on. The info request matches
 * ClazzDetailModel.loadClazzInfo and turns a missing obj into an error.
 */
package com.valnoto.yyb.me.clazz.model;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.me.clazz.model.bean.ApplyStateBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzInfoBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzListBean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClazzListModel extends CallbackFactory{
	public static interface ClazzListCallback extends MessageCallback{
		void onClazzListLoaded(List<ClazzListBean> clazzList,ApplyStateBean applyState,String studentName);
		void onClazzInfoLoaded(ClazzInfoBean clazz);
	}
	
	public void loadClazzList(String userId, final ClazzListCallback callback){
		RetrofitManager.getInstance().getApiService().getMyClazzList(userId).enqueue(new HttpCallback<JSONObject>() {
			@Override
			public void onSuccess(BaseCallModel model) throws JSONException {
				List<ClazzListBean> clazzes=null;
				if(model.obj!=null){
					clazzes=JSON.parseArray(model.obj.toString(), ClazzListBean.class);
				}
				ApplyStateBean applyState=null;
				String studentName=null;
				// attributes hold either an apply state or the student name, depending on user type and list
				if(model.attributes!=null) {
					// When the cached user type is "2", attributes are always read as an apply
					// state. For other types, studentName is read only when at least one class is
					// listed. For example, two classes give studentName, while zero classes or a
					// null list fall back to the apply state.
					if (UserCache.getUser().getType().equals("2")) {
						applyState = JSON.parseObject(model.attributes.toString(), ApplyStateBean.class);
					} else {
						if(clazzes!=null&&clazzes.size()>0) {
							JSONObject attributes = new JSONObject(model.attributes.toString());
							// org.json's getString throws JSONException when the key is missing.
							// That exception propagates out of onSuccess, which declares it, and
							// the list callback is then not reached.
							studentName = attributes.getString("studentName");
						}else{
							applyState =  JSON.parseObject(model.attributes.toString(), ApplyStateBean.class);
						}
					}
				}
				callback.onClazzListLoaded(clazzes,applyState,studentName);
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

	public void loadClazzInfo(String userId, final ClazzListCallback callback){
		// The userId argument is sent unchanged as the id for getClazz.
		RetrofitManager.getInstance().getApiService().getClazz(userId).enqueue(new HttpCallback<JSONObject>() {
			@Override
			public void onSuccess(BaseCallModel model) throws JSONException {
				if(model.obj==null){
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
}
