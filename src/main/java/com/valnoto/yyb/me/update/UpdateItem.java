/*
 * Holds one update-check result, as parsed by UpdateModel and passed between screens. It is
 * Serializable so UpdateDialog can put it in its argument Bundle.
 */
package com.valnoto.yyb.me.update;

import java.io.Serializable;

public class UpdateItem implements Serializable {
    private String remoteurl;//版本地址
    private String version;//版本号
    private String desc;//更新说明
    /**
     * Build identifier compared with the stored ignored version and put into the APK file name;
     * getVersion supplies the label shown to the user.
     */
    private String versionNum;
    /**
     * Both flags default to false; UpdateModel fills every field except this flag only when this
     * flag is true.
     */
    private boolean isneedupdate = false;//需要后台更新
    private boolean ismustupdate = false;//强制更新

    public UpdateItem() {

    }

    public String getDesc() {
        return desc;
    }

    public String getRemoteurl() {
        return remoteurl;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public boolean ismustupdate() {
        return ismustupdate;
    }

    public boolean isneedupdate() {
        return isneedupdate;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


    public void setIsmustupdate(boolean ismustupdate) {
        this.ismustupdate = ismustupdate;
    }

    public void setIsneedupdate(boolean isneedupdate) {
        this.isneedupdate = isneedupdate;
    }

    public void setRemoteurl(String remoteurl) {
        this.remoteurl = remoteurl;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionNum(String versionNum ) {
        this.versionNum = versionNum;
    }
}
