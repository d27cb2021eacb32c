/*
 * Lets a view load the application state of one student in one class, and change that state.
 * Loading goes through ApplyStateModel's callback. Updating goes straight to the shared API
 * service's joinClazz call. On both paths every failure text ends up in the view's onError2, so
 * the view has one error channel.
 */
package com.valnoto.yyb.me.clazz.presenter;

import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.me.clazz.model.ApplyStateModel;
import com.valnoto.yyb.me.clazz.model.bean.ApplyStateBean;
import com.valnoto.yyb.me.clazz.view.ApplyStateView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * first holds the model and second the view. Both are set by the constructor through setValues,
 * and the methods below dereference them.
 */
public class ApplyStatePresenter extends ValueHolder<ApplyStateModel, ApplyStateView> {

    public ApplyStatePresenter(ApplyStateView applyStatePresenter) {

        setValues(new ApplyStateModel(), applyStatePresenter);
    }

    /**
     * onInfo and onError are handled the same way: both show msg through onError2 instead of the
     * result.
     */
    public void loadApplyState(String clazzId, String studentId) {
        first.loadApplyState(clazzId, studentId, new ApplyStateModel.ApplyStateCallback() {

            @Override
            public void onApplyStateLoaded(ApplyStateBean dataList) {
                second.showApplyState(dataList);
            }

            @Override
            public void onInfo(String msg) {
                second.onError2(msg);
            }

            @Override
            public void onError(String msg) {
                second.onError2(msg);
            }
        });
    }

    /**
     * Sends classId, studentId and state to joinClazz. A success reply calls onNoticeRemoved
     * without reading data. Transport errors pass their text, and business errors pass data.msg,
     * to onError2.
     */
    public void updateApplyState(String classId, String studentId, String state) {
        RetrofitManager.getInstance().getApiService()
                .joinClazz(classId, studentId, state).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel data) throws JSONException {
                second.onNoticeRemoved();
            }

            @Override
            public void showError(String error) {
                second.onError2(error);
            }

            @Override
            public void onBusinessError(BaseCallModel data) {
                second.onError2(data.msg);
            }
        });
    }
}
