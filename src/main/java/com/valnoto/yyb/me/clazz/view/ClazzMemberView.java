/*
 * Callbacks ClazzMemberPresenter calls after loading members or removing one.
 */
package com.valnoto.yyb.me.clazz.view;

import com.valnoto.yyb.me.clazz.model.bean.ClazzMemberBean;

public interface ClazzMemberView {

    void showClazzMember(ClazzMemberBean model);

    void onError2(String msg);

    void onRemoveSuccess();
}
