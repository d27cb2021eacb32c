/*
 * Callbacks ApplyStatePresenter calls for loading and updating one application state.
 */
package com.valnoto.yyb.me.clazz.view;

import com.valnoto.yyb.me.clazz.model.bean.ApplyStateBean;

public interface ApplyStateView {

    void showApplyState(ApplyStateBean model);

    void onError2(String msg);

    void onNoticeRemoved();
}
