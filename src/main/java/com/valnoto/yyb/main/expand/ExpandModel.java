/*
 * Fetches the user's expand groups through the API service's getModules call and delivers them
 * parsed into a list of ExpandGroupItem.
 */
package com.valnoto.yyb.main.expand;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.RetrofitManager;

import java.util.List;

/**
 * 扩展模块 Model
 */
public class ExpandModel extends CallbackFactory {
    public interface ExpandCallback extends MessageCallback {
        /**
         * 加载分组数据
         * @param groups
         */
        void onGroupsLoaded(List<ExpandGroupItem> groups);
    }

    /**
     * 获取扩展分组以及分组中的项目
     * @param userId 用户id
     * @param callback 回调
     */
    public void loadExpandGroups(String userId, final ExpandCallback callback) {
        // Only onModelReceived does any work: model.obj is turned into JSON text and parsed by
        // fastjson into groups. onDataReceived is left empty.
        DataCallback datacallback = new DataCallback() {
            @Override
            public void onDataReceived(JSONObject array, JSONObject attribute) {

            }

            @Override
            public void onModelReceived(BaseCallModel model) {
                List<ExpandGroupItem> groups = JSON.parseArray(model.obj.toString(), ExpandGroupItem.class);
                callback.onGroupsLoaded(groups);
            }
        };
        // createCallback wraps the ExpandCallback and the DataCallback into the callback for the
        // request.
        RetrofitManager.getInstance()
                .getApiService().getModules(userId).enqueue(createCallback(false, callback, datacallback));
    }
}
