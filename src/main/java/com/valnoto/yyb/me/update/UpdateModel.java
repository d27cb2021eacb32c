/*
 * Calls the check-version endpoint through Retrofit and turns its JSON data object into an
 * UpdateItem. It delivers the item to an UpdateCallback; messages and errors go through the
 * MessageCallback methods that callback inherits.
 */
package com.valnoto.yyb.me.update;

import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.RetrofitManager;

public class UpdateModel extends CallbackFactory {

    public interface UpdateCallback extends MessageCallback {
        void onUpdateResult(UpdateItem updateItem);
    }

    /**
     * Both strings go unchanged to checkVersion; UpdatePresenter passes the user id and the app
     * version name.
     */
    public void checkUpdate(String loginName, String password, final UpdateCallback update) {
        DataCallback dataCallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject header, JSONObject data) {
                // Null data produces a null item, which the callback still receives.
                UpdateItem updateItem = null;
                if (data != null) {
                    updateItem = new UpdateItem();
                    // Flags are "Y" for true and anything else for false; for example "N" gives
                    // false.
                    updateItem.setIsneedupdate(data.getString("isneedupdate").equals("Y"));
                    // When no update is needed the other fields keep their defaults: null strings
                    // and a false forced flag.
                    if (updateItem.isneedupdate()) {
                        updateItem.setIsmustupdate(data.getString("ismustupdate").equals("Y"));
                        updateItem.setRemoteurl(data.getString("remoteurl"));
                        updateItem.setVersion(data.getString("version"));
                        updateItem.setDesc(data.getString("desc"));
                        updateItem.setVersionNum(data.getString("versionNum"));
                    }
                }
                update.onUpdateResult(updateItem);
            }

            @Override
            public void onModelReceived(BaseCallModel model) {

            }
        };
        RetrofitManager.getInstance().getApiService().checkVersion(loginName, password)
                .enqueue(createCallback(true, update, dataCallback));
    }
}
