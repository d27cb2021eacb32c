/*
 * Groups a unit's id and name with its downloadable resources; the presenter walks each unit's
 * resource list to mark local copies, purchase need and updates, then passes the whole list to the
 * view.
 */
package com.valnoto.yyb.book.download.model;

import java.io.Serializable;
import java.util.List;

public class UnitDownloadListItem implements Serializable {
    private String unitId;
    private String unitName;
    private List<DownLoadItem> resourceList;

    public List<DownLoadItem> getResourceList() {
        return resourceList;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setResourceList(List<DownLoadItem> resourceList) {
        this.resourceList = resourceList;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
