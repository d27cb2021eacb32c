package com.valnoto.yyb.me.clazz.model.bean;

import java.io.Serializable;

/**
 * Filled by fastjson from the obj of getClazzNotice.
 */
public class ClazzNoticeBean implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
