/*
 * Fetches units through the same getTrainUnitList call that DownloadRepository.loadList uses. The
 * parsed list goes to the presenter as it is, with no filtering of empty units and no check of
 * local files. Success goes to onUnitsLoaded, network errors go to onError2 as text, and business
 * errors go to onModelResult with the full model.
 */
package com.valnoto.yyb.book.grounding.callback.impl;

import com.alibaba.fastjson.JSON;
import com.valnoto.yyb.book.grounding.callback.LoadCallback;
import com.valnoto.yyb.book.grounding.model.UnitListBean;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.json.JSONObject;

import java.util.List;

public class ListLoader implements LoadCallback {
    private static final String TAG = ListLoader.class.getSimpleName();
    private com.valnoto.yyb.book.grounding.callback2.LoadCallback presenter;

    public ListLoader(com.valnoto.yyb.book.grounding.callback2.LoadCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void load(String unitId) {
        // The id given here is passed as the only argument, the same slot that loadList fills with
        // a module id.
        RetrofitManager.getInstance().getApiService().getTrainUnitList(unitId)
                .enqueue(new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(BaseCallModel model) {
                        List<UnitListBean> units = JSON.parseArray(model.obj.toString(), UnitListBean.class);
                        presenter.onUnitsLoaded(units);
                    }

                    @Override
                    public void showError(String errorMsg) {
                        presenter.onError2(errorMsg);
                    }

                    @Override
                    public void onBusinessError(BaseCallModel model) {
                        // The whole model is forwarded, so the presenter can read more than the
                        // message.
                        presenter.onModelResult(model);
                    }
                });
    }
}
