/*
 * Requests one page of module themes and reports it as directory items through
 * ExpandDirectoryListener. The DataCallback parses count, totalPage and list from the data object,
 * and substitutes an empty first-page result when no data object arrives.
 */
package com.valnoto.yyb.expand.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valnoto.yyb.framework.base.CallbackFactory;
import com.valnoto.yyb.framework.server.BaseCallModel;
import com.valnoto.yyb.framework.server.RetrofitManager;

import java.util.ArrayList;
import java.util.List;

public class ExpandDirectoryManager extends CallbackFactory {

    public void loadDirectories(String uid, int page, int pageSize, ExpandDirectoryListener l) {
        CallbackFactory.DataCallback dataCallback = new DataCallback() {
            // Here the data object arrives as the first parameter, named info. With no data the
            // listener still gets count 0, one page and an empty list, so the presenter still
            // hides its loading state.
            @Override
            public void onDataReceived(JSONObject info, JSONObject error) {
                if (info != null) {
                    int count = info.getIntValue("count");
                    int totalPage = info.getIntValue("totalPage");
                    List<ExpandDirectoryItem> list = JSON.parseArray(info.getString("list"), ExpandDirectoryItem.class);
                    l.onDirectoriesLoaded(count, totalPage, list);
                } else {
                    // 如果info为null，返回空数据
                    l.onDirectoriesLoaded(0, 1, new ArrayList<>());
                }
            }

            @Override
            public void onModelReceived(BaseCallModel model) {
            }
        };
        // getModuleThemes takes pageSize before page.
        RetrofitManager.getInstance().getApiService()
                .getModuleThemes(uid, pageSize, page).enqueue(createCallback(true, l, dataCallback));
    }

    /** 获取目录列表的回调接口 */
    public interface ExpandDirectoryListener extends MessageCallback {
        /**
         * list can still be null when the data object has no list field.
         */
        void onDirectoriesLoaded(int count, int totalPage, List<ExpandDirectoryItem> list);
    }
}
