/*
 * Connects a UiCallback view to PointModel for sign info and per-rule rewards. loadRules fetches
 * sign info and hands it to the view's onResult2. loadRule fetches a rule's point value for
 * showPointReward.
 */
package com.valnoto.yyb.point.model;

import com.valnoto.yyb.framework.base.UiCallback;
import com.valnoto.yyb.framework.base.ValueHolder;

import java.util.List;

public class PointRulePresenter extends ValueHolder<PointModel, UiCallback> {
    private String userId;
    private PointModel.PointCallback callback = new PointModel.PointCallback() {

        @Override
        public void onRecordsLoaded(int count, int totalPage, List<PointRecordItem> list) {
            second.hideLoading();
        }

        @Override
        public void onRuleLoaded(PointRuleEnum rule, int score) {
            second.hideLoading();
            second.showPointReward(rule, score);
        }

        @Override
        public void onSignInfoLoaded(SignPointInfo info) {
            // Passes sign info straight to the view without touching the loading state.
            second.onResult2(info);
        }

        @Override
        public void onInfo(String prompt) {
            second.hideLoading();
        }

        @Override
        public void onError(String errMsg) {
            second.showError(errMsg);
            second.hideLoading();
        }
    };

    public PointRulePresenter(String userId, UiCallback view) {
        this.userId = userId;
        setValues(new PointModel(), view);
    }

    /**
     * Despite the name, this queries sign info, and the reply goes to onSignInfoLoaded.
     */
    public void loadRules() {
        first.querySignInfo(userId, callback);
    }

    public void loadRule(PointRuleEnum rule) {
        // The rule goes with the request so the callback can report which rule the score belongs
        // to.
        first.queryPointRule(userId, rule, callback);
    }

}
