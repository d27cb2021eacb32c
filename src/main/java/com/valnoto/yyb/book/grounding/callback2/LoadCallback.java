/*
 * Receives the unit list, a result model or an error message once a load finishes.
 */
package com.valnoto.yyb.book.grounding.callback2;

import com.valnoto.yyb.book.grounding.model.UnitListBean;
import com.valnoto.yyb.framework.server.BaseCallModel;

import java.util.List;

public interface LoadCallback {
    void onUnitsLoaded(List<UnitListBean> units);
    void onError2(String error);
    void onModelResult(BaseCallModel model);
}
