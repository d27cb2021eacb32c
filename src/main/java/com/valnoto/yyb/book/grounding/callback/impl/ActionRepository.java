/*
 * Runs the two ActionCallback operations as asynchronous calls through the shared Retrofit
 * service. Each result goes to a presenter of the separate callback2.ActionCallback type. collect
 * reports success through onPauseResult and failures through onPauseError. cancel reports success
 * through onPlayResult and failures through onError2. Both network errors and business errors pass
 * only a message string to the presenter.
 */
package com.valnoto.yyb.book.grounding.callback.impl;

import com.valnoto.yyb.book.grounding.callback.ActionCallback;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.HttpCallback;
import com.valnoto.yyb.framework.server.RetrofitManager;

import org.json.JSONObject;

public class ActionRepository implements ActionCallback {
    private com.valnoto.yyb.book.grounding.callback2.ActionCallback presenter;

    public ActionRepository(com.valnoto.yyb.book.grounding.callback2.ActionCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    public void collect(String moduleId, String unitId) {
        // Arguments go in the order unit id, empty string, module id. The cancel call below uses a
        // different order, with the module id second and the empty string last.
        RetrofitManager.getInstance().getApiService().changeManagePassword(unitId, "", moduleId)
                .enqueue(new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(BaseCallModel model) {
                        // enqueue returns at once; this runs later with the server's model.
                        presenter.onPauseResult(model);
                    }

                    @Override
                    public void showError(String errorMsg) {
                        presenter.onPauseError(errorMsg);

                    }

                    @Override
                    public void onBusinessError(BaseCallModel model) {
                        // Only the business error's msg text reaches the presenter, the same path
                        // a network error message takes.
                        presenter.onPauseError(model.msg);

                    }
                });
    }

    @Override
    public void cancel(String moduleId, String questionId) {
        // The question id goes first and the module id second, unlike collect.
        RetrofitManager.getInstance().getApiService().verifyManagePassword(questionId, moduleId, "")
                .enqueue(new HttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(BaseCallModel model) {
                        presenter.onPlayResult(model);
                    }

                    @Override
                    public void showError(String errorMsg) {
                        presenter.onError2(errorMsg);
                    }

                    @Override
                    public void onBusinessError(BaseCallModel model) {
                        // A business error is reduced to its msg and reported through onError2,
                        // like a network failure.
                        presenter.onError2(model.msg);
                    }
                });
    }
}
