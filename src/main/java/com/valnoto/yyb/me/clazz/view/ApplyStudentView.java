/*
 * Callbacks ApplyStudentPresenter calls after listing applicants and after handling one
 * application.
 */
package com.valnoto.yyb.me.clazz.view;

import com.valnoto.yyb.me.clazz.model.bean.ApplyStudentBean;

import java.util.List;

public interface ApplyStudentView {

    void showApplyStudents(List<ApplyStudentBean> applyStudents);

    void onError2(String msg);

    void onApplySuccess();
}
