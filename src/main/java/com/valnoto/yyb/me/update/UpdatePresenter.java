/*
 * Connects UpdateView to UpdateModel: it starts the version check and routes each outcome back to
 * the view. first holds the model and second the view, as passed to setValues.
 */
package com.valnoto.yyb.me.update;

import com.valnoto.yyb.App;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.ValueHolder;
import com.valnoto.yyb.framework.utils.CommonUtils;

public class UpdatePresenter extends ValueHolder<UpdateModel, UpdateView> {

    public UpdatePresenter(UpdateView updateView) {
        setValues(new UpdateModel(), updateView);
    }

    public void requestUpdate() {
        // A user who is not logged in sends an empty id instead of null.
        String userId = UserCache.getUid() != null ? UserCache.getUid() : "";
        first.checkUpdate(userId, CommonUtils.getVersionName(App.getAppContext()), new UpdateModel.UpdateCallback() {
            @Override
            public void onUpdateResult(UpdateItem updateItem) {
                // Each outcome hides the loading state; only a result reaches showUpdate and only
                // an error shows a message.
                second.hideLoading();
                second.showUpdate(updateItem);
            }

            @Override
            public void onInfo(String message) {
                second.hideLoading();
            }

            @Override
            public void onError(String message) {
                second.hideLoading();
                second.showError(message);
            }
        });
    }
}
