/*
 * Loads the classes for a user and, once they arrive, fetches the homework list. The view gets
 * both in one showClazzList call. Homework is filtered before display: items with status "1" are
 * dropped, and so are items not yet published or already closed at the server-supplied ntpTime.
 * Two other calls go through the same view: exitClazz goes straight through the API, and
 * loadClazzDetail loads a single class's info through the model. All failures end in onError2.
 */
package com.valnoto.yyb.me.clazz.presenter;

import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.book.homework.model.HomeworkListModel;
import com.valnoto.yyb.book.homework.model.item.HomeworkListItem;
import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;
import com.valnoto.yyb.me.clazz.model.ClazzListModel;
import com.valnoto.yyb.me.clazz.model.bean.ApplyStateBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzInfoBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzListBean;
import com.valnoto.yyb.me.clazz.view.ClazzListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * setValues stores the ClazzListModel as first and the view as second. All three public methods
 * depend on them.
 */
public class ClazzListPresenter extends ValueHolder<ClazzListModel, ClazzListView> {

    public ClazzListPresenter(ClazzListView clazzListPresenter) {

        setValues(new ClazzListModel(), clazzListPresenter);
    }

    /**
     * The class list is never shown on its own. showClazzList is called only after the homework
     * request finishes, whether it succeeds or fails. If the class list itself fails, only
     * onError2 fires.
     */
    public void loadClazzList(String uid) {
        first.loadClazzList(uid, new ClazzListModel.ClazzListCallback() {

            @Override
            public void onClazzListLoaded(List<ClazzListBean> dataList, ApplyStateBean applyState, String type) {
                // The homework request uses UserCache.getUid(), not the uid argument. The two can
                // differ if a caller passes another user's id.
                new HomeworkListModel().fetchHomeworkList(false, UserCache.getUid(), null, new HomeworkListModel.HomeworkListCallback() {
                    @Override
                    public void onError(String msg) {
                        // A homework failure still shows the classes. It passes null homeworks and
                        // ntpTime 0, so the view must handle a null list.
                        second.showClazzList(dataList, applyState, type, null, 0);
                    }

                    @Override
                    public void onHomeworkList(List<HomeworkListItem> homeworks, long ntpTime) {
                        // 移除状态为"1"、已关闭或尚未到发布时间的作业
                        for (int i = 0; i < homeworks.size(); i++) {
                            // The list is filtered in place, so the list handed to the view is the
                            // same object the callback received.
                            HomeworkListItem item = homeworks.get(i);
                            // Example with ntpTime 1000. Status "1" is removed. endTime 0 with
                            // publishTime 1500 is removed as not yet published. endTime 900 is
                            // removed as closed. endTime 1200 with publishTime 800 is kept.
                            if (item.getStatus().equals("1")) {
                                // After remove, the next element shifts into slot i. Stepping i
                                // back makes the loop read it instead of skipping it.
                                homeworks.remove(i--);
                            } else if (item.getEndTime() == 0 || item.getEndTime() >= ntpTime) {
                                // 未关闭的作业到发布时间后才显示
                                if (item.getPublishTime() > ntpTime) {
                                    // An open item whose publishTime is exactly ntpTime passes,
                                    // because only a publishTime strictly later than ntpTime is
                                    // removed.
                                    homeworks.remove(i--);
                                }
                            } else {
                                // 已关闭的作业不显示
                                homeworks.remove(i--);
                            }
                        }
                        // ntpTime is passed along so the view can judge time against the same
                        // clock the filter used.
                        second.showClazzList(dataList, applyState, type, homeworks, ntpTime);
                    }
                });
            }

            @Override
            public void onClazzInfoLoaded(ClazzInfoBean dataList) {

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
     * Sends clazzId and uid to cancelClazzApply. Success calls onExitSuccess without reading data.
     * Either kind of failure calls onError2.
     */
    public void exitClazz(String clazzId, String uid) {
        RetrofitManager.getInstance().getApiService()
                .cancelClazzApply(clazzId, uid).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel data) throws JSONException {
                second.onExitSuccess();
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

    public void loadClazzDetail(String classId) {
        // Reuses ClazzListCallback for a single-class load. Only onClazzInfoLoaded is wired to the
        // view, and the list callback below is empty.
        first.loadClazzInfo(classId, new ClazzListModel.ClazzListCallback() {

            @Override
            public void onClazzInfoLoaded(ClazzInfoBean dataList) {
                second.showClazzInfo(dataList);
            }

            @Override
            public void onClazzListLoaded(List<ClazzListBean> dataList, ApplyStateBean model, String type) {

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
}
