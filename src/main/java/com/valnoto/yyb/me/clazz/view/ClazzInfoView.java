/*
 * Callbacks ClazzInfoPresenter calls for its info and notice loads and its two write requests.
 */
package com.valnoto.yyb.me.clazz.view;

import com.valnoto.yyb.me.clazz.model.bean.ClazzInfoBean;
import com.valnoto.yyb.me.clazz.model.bean.ClazzNoticeBean;

public interface ClazzInfoView {

    void showClazzInfo(ClazzInfoBean model);

    void showClazzNotice(ClazzNoticeBean model);

    void onError2(String msg);

    void onApplySuccess();

    void onNoticeRemoved();
}
