/*
 * Callbacks ClazzListPresenter calls for the class list with homework, one class's info, and
 * exiting.
 */
package com.valnoto.yyb.me.clazz.view;

import com.valnoto.yyb.book.homework.model.item.HomeworkListItem;
import com.valnoto.yyb.me.clazz.model.bean.ApplyStateBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzInfoBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzListBean;

import java.util.List;

public interface ClazzListView {

    void showClazzInfo(ClazzInfoBean model);

    /**
     * homeworks is null and ntpTime is 0 when the homework request fails. Otherwise homeworks is
     * already filtered against ntpTime.
     */
    void showClazzList(List<ClazzListBean> classList, ApplyStateBean applyState, String type, List<HomeworkListItem> homeworks, long ntpTime);

    void onError2(String msg);

    void onExitSuccess();
}
