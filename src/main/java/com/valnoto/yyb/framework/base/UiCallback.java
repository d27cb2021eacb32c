/*
 * Hooks that both base fragments implement so shared code can show loading, errors, results and
 * point rewards.
 */
package com.valnoto.yyb.framework.base;

import com.valnoto.yyb.point.model.PointRuleEnum;

public interface UiCallback {
    void showLoading();

    void hideLoading();

    void showError(String error);

    void onResult2(Object object);

    void showPointReward(PointRuleEnum pointRuleEnum, int pointsCount);
}
