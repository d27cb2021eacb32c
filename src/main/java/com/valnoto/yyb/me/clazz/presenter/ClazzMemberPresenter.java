/*
 * Loads a class's member data and removes a member from it. Loading goes through
 * ClazzMemberModel's reloadMembers. Removal calls the shared API's deleteClazzMember directly.
 * Each outcome maps to one view method, and every failure message goes to onError2.
 */
package com.valnoto.yyb.me.clazz.presenter;

import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.me.clazz.model.ClazzMemberModel;
import com.valnoto.yyb.me.clazz.model.bean.ClazzMemberBean;
import com.valnoto.yyb.me.clazz.view.ClazzMemberView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * first is the ClazzMemberModel and second the ClazzMemberView, both assigned in the constructor
 * by setValues.
 */
public class ClazzMemberPresenter extends ValueHolder<ClazzMemberModel, ClazzMemberView> {

    public ClazzMemberPresenter(ClazzMemberView clazzMemberPresenter) {

        setValues(new ClazzMemberModel(), clazzMemberPresenter);
    }

    /**
     * Calls the model's reloadMembers. The single ClazzMemberBean it returns goes to
     * showClazzMember, while onInfo and onError both show their text through onError2.
     */
    public void loadClazzMembers(String classId) {
        first.reloadMembers(classId, new ClazzMemberModel.ClazzMemberCallback() {

            @Override
            public void onMembersLoaded(ClazzMemberBean dataList) {
                second.showClazzMember(dataList);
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
     * Passes classId and studentId to deleteClazzMember. Success calls onRemoveSuccess without
     * looking at data. Business errors show data.msg, and transport errors show their own text.
     */
    public void removeMember(String classId, String studentId) {
        RetrofitManager.getInstance().getApiService()
                .deleteClazzMember(classId, studentId).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel data) throws JSONException {
                second.onRemoveSuccess();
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
