/*
 * Loads one homework's report for a user: the response's obj becomes a list of HomeworkReportItem,
 * and its attributes give the homework name, finish time and first finisher, all handed together
 * to onReportLoaded. Transport and business errors both go to onError with their message.
 */
package com.valnoto.yyb.book.homework.student.model;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkReportModel extends CallbackFactory {


    public interface ReportCallback extends MessageCallback {

        void onReportLoaded(String homeworkName, String finishTime, ArrayList<HomeworkReportItem> datas,
                            FirstCompleteHomeworkItem homeworkDetailItem);
    }


    public void loadHomeworkReport(String userId, String homeworkId,
                                   final ReportCallback callback) {


        RetrofitManager.getInstance().getApiService().getHomeworkReport(homeworkId, userId).enqueue(new HttpCallback<JSONObject>() {

            @Override
            public void onSuccess(BaseCallModel t) throws JSONException {


                // Stays null when the response has no obj; the callback still fires.
                ArrayList<HomeworkReportItem> list = null;

                if (t.obj != null) {

                    list = (ArrayList<HomeworkReportItem>) JSON.parseArray(t.obj.toString(), HomeworkReportItem.class);
                }

                String homeworkName = "";
                String firstCompleteTime = "";

                FirstCompleteHomeworkItem firstItem = null;
                // Without attributes the name and time stay empty strings and the first finisher
                // null. With attributes, getString throws JSONException if homeworkName,
                // finishTime or firstFinishedUser is missing, so onSuccess leaves before
                // onReportLoaded runs.
                if (t.attributes != null) {

                    JSONObject jsonObject = new JSONObject(t.attributes.toString());

                    homeworkName = jsonObject.getString("homeworkName");

                    firstCompleteTime = jsonObject.getString("finishTime");

                    firstItem = JSON.parseObject(jsonObject.getString("firstFinishedUser"), FirstCompleteHomeworkItem.class);

                }


                callback.onReportLoaded(homeworkName, firstCompleteTime, list, firstItem);


            }

            @Override
            public void showError(String msg) {


                callback.onError(msg);
            }

            @Override
            public void onBusinessError(BaseCallModel model) {


                callback.onError(model.msg);
            }
        });

    }


}
