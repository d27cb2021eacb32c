/*
 * Fetches a student's apply status for one user and school through the shared Retrofit API service
 * and passes the result to an ApplyStateCallback. The request is enqueued, so HttpCallback calls
 * back later. On success it parses the response's attributes (not obj) into an ApplyStateBean.
 * Transport errors go to onError with their description, and business errors go to onError with
 * the server's msg.
 */
package com.valnoto.yyb.me.clazz.model;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.me.clazz.model.bean.ApplyStateBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyStateModel extends CallbackFactory{
	public static interface ApplyStateCallback extends MessageCallback{
		void onApplyStateLoaded(ApplyStateBean applyState);
	}

	public void loadApplyState(String userId, String schoolId, final ApplyStateCallback callback){
		RetrofitManager.getInstance().getApiService().getStudentApplyStatus(userId, schoolId).enqueue(new HttpCallback<JSONObject>() {
			@Override
			public void onSuccess(BaseCallModel model) throws JSONException {
				// The bean comes from attributes, unlike the list loaders in this package, which
				// read obj.
				ApplyStateBean applyState=JSON.parseObject(model.attributes.toString(), ApplyStateBean.class);
				callback.onApplyStateLoaded(applyState);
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
