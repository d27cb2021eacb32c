/*
 * Loads a homework list for an action and a parameter, then tags each item with a grouping title
 * before handing the list back. The server's current time is read from attributes and becomes the
 * reference point for the titles. For a teacher, items whose status is "0" are removed first. Each
 * remaining item's publish time is then compared with the server time in the GMT+8 zone: the same
 * year and week gives "本周", and anything else gives a year-and-month title. The list and the
 * server time are then passed together to HomeworkListCallback.
 */
package com.valnoto.yyb.book.homework.model;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.book.homework.model.item.HomeworkListItem;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkListModel extends CallbackFactory {

    public void fetchHomeworkList(final boolean isTeacher, final String action, String param, final HomeworkListCallback homeworkListCallback) {
        RetrofitManager.getInstance().getApiService().getHomeworkList(action, param).enqueue(new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(BaseCallModel model) throws JSONException {
                //服务器当前时间，时间戳
                long currentTime = 0;
                if (model.attributes != null) {
                    JSONObject attObj = new JSONObject(model.attributes.toString());
                    // getLong throws JSONException if "currentTime" is absent or not numeric.
                    // onSuccess declares that exception, so the callback is never reached in that
                    // case.
                    currentTime = attObj.getLong("currentTime");
                }

                // Remains null when obj is missing, and onHomeworkList then receives a null list.
                List<HomeworkListItem> items = null;
                if (model.obj != null) {
                    items = JSON.parseArray(model.obj.toString(), HomeworkListItem.class);
                    final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (isTeacher) {
                        //移除状态为0的作业
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getStatus().equals("0")) {
                                items.remove(i);
                                i--;
                            }
                        }
                    }
                    //设置时间标题
                    for (HomeworkListItem item : items) {
                        long publishTime = item.getPublishTime();
                        //获取发布时间的年份和当前日期比较
                        TimeZone gmt8TimeZone = TimeZone.getTimeZone("GMT+8");
                        Calendar mCalendar = Calendar.getInstance(gmt8TimeZone);
                        mCalendar.setTimeInMillis(publishTime);
                        int publishTimeYear = mCalendar.get(Calendar.YEAR);
                        int publishTimeMonth = mCalendar.get(Calendar.MONTH);
                        // Week-of-year numbers are only compared when the years match. Two times
                        // in the same week that fall on either side of a year change get a month
                        // title, because their years differ.
                        int publishTimeWeek = mCalendar.get(Calendar.WEEK_OF_YEAR);

                        mCalendar.setTimeInMillis(currentTime);
                        final int year = mCalendar.get(Calendar.YEAR);
                        final int week = mCalendar.get(Calendar.WEEK_OF_YEAR);
                        if (publishTimeYear == year) {
                            if (publishTimeWeek == week) {
                                item.setTimeTitle("本周");
                            } else {
                                // Calendar.MONTH counts from 0, hence the +1; a publish month
                                // index of 2 gives a title such as the year followed by "年3月".
                                item.setTimeTitle(publishTimeYear + "年" + (publishTimeMonth + 1) + "月");
                            }
                        } else {
                            item.setTimeTitle(publishTimeYear + "年" + (publishTimeMonth + 1) + "月");
                        }
                    }
                }

                // Reached even when obj was null; the time is passed along so the receiver can use
                // the server's clock.
                homeworkListCallback.onHomeworkList(items, currentTime);
            }

            @Override
            public void showError(String error) {
                homeworkListCallback.onError(error);
            }

            @Override
            public void onBusinessError(BaseCallModel model) {
                homeworkListCallback.onError(model.msg);
            }
        });
    }

    /**
     * Receives the filtered and titled list, which may be null, or the error text from a network
     * or business failure.
     */
    public interface HomeworkListCallback {
        void onHomeworkList(List<HomeworkListItem> data, long currentTime);

        void onError(String msg);
    }
}
