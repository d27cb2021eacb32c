/*
 * Plain serializable holder for an apply state string and the related class id. fastjson fills it
 * through its setters from the response attributes in ApplyStateModel and ClazzListModel.
 */
package com.valnoto.yyb.me.clazz.model.bean;

import java.io.Serializable;

public class ApplyStateBean implements Serializable {
    private String applyState;
    private String clazzId;

    public String getApplyState() {
        return applyState;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setApplyState(String applyState) {
        this.applyState = applyState;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }
}
