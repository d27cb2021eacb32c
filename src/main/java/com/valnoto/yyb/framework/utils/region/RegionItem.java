package com.valnoto.yyb.framework.utils.region;

/**
 * One province, city or county row of the region database; parentId is the code of the area it
 * lies in.
 */
public class RegionItem {
    private String code;
    private String name;
    private String parentId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
