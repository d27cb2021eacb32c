/*
 * Lets a view list the students who applied to a class and act on one application. The list comes
 * through ApplyStudentModel's callback. Approving or rejecting an application goes straight to the
 * API's approveJoinApply call. Both paths send every failure message to the view's onError2.
 */
package com.valnoto.yyb.me.clazz.presenter;

import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.me.clazz.model.ApplyStudentModel;
import com.valnoto.yyb.me.clazz.model.bean.ApplyStudentBean;
import com.valnoto.yyb.me.clazz.view.ApplyStudentView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setValues stores the new model as first and the given view as second. Every request below reads
 * those two fields.
 */
public class ApplyStudentPresenter extends ValueHolder<ApplyStudentModel, ApplyStudentView> {

    public ApplyStudentPresenter(ApplyStudentView applyStudentPresenter) {

        setValues(new ApplyStudentModel(), applyStudentPresenter);
    }

    /**
     * The view receives the whole list in one showApplyStudents call. Both onInfo and onError are
     * shown as errors through onError2.
     */
    public void loadApplyStudents(String classId) {
        first.loadApplyStudents(classId, new ApplyStudentModel.ApplyStudentCallback() {

            @Override
            public void onApplyStudentsLoaded(List<ApplyStudentBean> dataList) {
                second.showApplyStudents(dataList);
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
     * The state string is passed to approveJoinApply as it is, with no local check of its value.
     * Success calls onApplySuccess without looking at the reply. Any failure calls onError2.
     */
    public void handleApply(String classId, String studentId, String state) {
        RetrofitManager.getInstance().getApiService()
                .approveJoinApply(classId, studentId, state).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel data) throws JSONException {
                second.onApplySuccess();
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
