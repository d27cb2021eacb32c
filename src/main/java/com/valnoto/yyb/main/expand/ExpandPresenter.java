/*
 * Loads expand groups for the cached user and flattens them into one list for ExpandView,
 * recording the index of each group title.
 */
package com.valnoto.yyb.main.expand;

import com.valnoto.yyb.R;
import com.valnoto.yyb.UserCache;
import com.valnoto.yyb.framework.base.ValueHolder;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

/**
 * 扩展 Presenter
 */

public class ExpandPresenter extends ValueHolder<ExpandModel, ExpandView> {
    public ExpandPresenter(ExpandView uiCallback) {
        // Field initializers run before the constructor body, so iconMap already exists when
        // initIcons fills it.
        initIcons();
        setValues(new ExpandModel(), uiCallback);
    }

    private Dictionary<String, Integer> iconMap = new Hashtable<>();

    private void initIcons() {
        iconMap.put("01", R.drawable.module_05);
        iconMap.put("03", R.drawable.module_08);
    }

    /**
     * 加载分组数据
     */
    public void loadGroups() {
        ExpandModel.ExpandCallback groupCallback = new ExpandModel.ExpandCallback() {
            @Override
            public void onGroupsLoaded(List<ExpandGroupItem> groups) {
                // Each group adds a title item that holds only its name, followed by its modules.
                // Example: group A with two modules and group B with one give [A, a1, a2, B, b1]
                // and groupPositions [0, 3].
                List<Integer> groupPositions = new ArrayList<>();
                List<ExpandItem> itemList = new ArrayList<>();
                for (int i = 0; i < groups.size(); i++) {
                    ExpandGroupItem group = groups.get(i);
                    ExpandItem groupTitle = new ExpandItem();
                    groupTitle.setName(group.getName());
                    itemList.add(groupTitle);
                    groupPositions.add(itemList.size() - 1);
                    for (int index = 0; index < group.getModuleIist().size(); index++) {
                        itemList.add(group.getModuleIist().get(index));
                    }
                }
                second.showGroups(groupPositions, itemList);
            }

            @Override
            public void onInfo(String responseCode) {
            }

            @Override
            public void onError(String errorMsg) {

            }
        };
        // The info and error handlers above are empty, so when a request fails the view receives
        // no call.
        first.loadExpandGroups(UserCache.getUid(), groupCallback);
    }
}
