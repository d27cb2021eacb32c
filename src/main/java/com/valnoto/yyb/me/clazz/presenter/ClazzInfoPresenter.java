/*
 * Serves a class detail view with two independent loads: class info and class notice. Both go
 * through ClazzDetailModel with the same callback type. Each load fills in only the callback
 * method it expects and leaves the other one empty. Two write calls, dismissClazz and
 * deleteClazzMember, go straight through the shared API service. Every failure from the model or
 * the API is reported through the view's onError2.
 */
package com.valnoto.yyb.me.clazz.presenter;

import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.me.clazz.model.ClazzDetailModel;
import com.valnoto.yyb.me.clazz.model.bean.ClazzInfoBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzNoticeBean;
import com.valnoto.yyb.me.clazz.view.ClazzInfoView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * first is the ClazzDetailModel and second the ClazzInfoView. The constructor sets both through
 * setValues before any load can run.
 */
public class ClazzInfoPresenter extends ValueHolder<ClazzDetailModel, ClazzInfoView> {

    public ClazzInfoPresenter(ClazzInfoView clazzInfoPresenter) {

        setValues(new ClazzDetailModel(), clazzInfoPresenter);
    }

    /**
     * Only onClazzInfoLoaded reaches the view on this path. onInfo and onError both show msg
     * through onError2.
     */
    public void loadClazzInfo(String clazzId) {
        first.loadClazzInfo(clazzId, new ClazzDetailModel.ClazzDetailCallback() {

            @Override
            public void onClazzInfoLoaded(ClazzInfoBean dataList) {
                second.showClazzInfo(dataList);
            }

            // Left empty, so a notice delivered through this callback is dropped. Notices reach
            // the view only through loadClazzNotice.
            @Override
            public void onClazzNoticeLoaded(ClazzNoticeBean model) {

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
     * Sends clazzId and info to the API's dismissClazz call. Success is reported as onApplySuccess
     * without reading data. Transport errors and business errors (data.msg) go to onError2.
     */
    public void modifyClazzInfo(String clazzId, String info) {
        RetrofitManager.getInstance().getApiService()
                .dismissClazz(clazzId, info).enqueue(new HttpCallback<JSONObject>() {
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

    /**
     * Uses a separate callback instance from loadClazzInfo, so the two loads can run in any order
     * without their results being mixed.
     */
    public void loadClazzNotice(String clazzId) {
        first.loadClazzNotice(clazzId, new ClazzDetailModel.ClazzDetailCallback() {

            // Empty on this path, so any class info passed to this callback is ignored.
            @Override
            public void onClazzInfoLoaded(ClazzInfoBean dataList) {

            }

            @Override
            public void onClazzNoticeLoaded(ClazzNoticeBean noticeBean) {
                second.showClazzNotice(noticeBean);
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
     * Sent through the API's deleteClazzMember call with clazzId and noticeId; success calls
     * onNoticeRemoved and either failure path calls onError2.
     */
    public void removeNotice(String clazzId, String noticeId) {
        RetrofitManager.getInstance().getApiService()
                .deleteClazzMember(clazzId, noticeId).enqueue(new HttpCallback<JSONObject>() {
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
