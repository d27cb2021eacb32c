package com.valnoto.yyb.main.expand;

import com.valnoto.yyb.framework.base.UiCallback;

import java.util.List;

/**
 * 扩展视图接口
 */
public interface ExpandView extends UiCallback {

    /**
     * 显示扩展分组
     * @param groupPositions 分组标题位置
     * @param itemList 项目列表
     */
    void showGroups(List<Integer> groupPositions, List<ExpandItem> itemList);
}
