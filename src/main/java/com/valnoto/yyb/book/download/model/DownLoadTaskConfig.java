/*
 * Collects the settings for one download task: which book, unit and resource, which request
 * address and target file name, where to save it, and flags for auto start, Wi-Fi only and silent
 * mode. Values are set field by field or all at once through the full constructor.
 */
package com.valnoto.yyb.book.download.model;

import com.valnoto.yyb.Constants;
import com.valnoto.yyb.framework.model.DownLoadFileDefine;
import com.valnoto.yyb.framework.model.RequestDefine;

public class DownLoadTaskConfig {
    private Constants.FILE_TYPE fileType;
    private DownLoadFileDefine.eDownLoadFileName fileName;
    private RequestDefine.eRequestURL requestUrl;
    private String bookId;
    /**
     * With the no-argument constructor all three flags default to false and extension to empty.
     */
    private boolean autoStart = false;
    private String unitId;
    private String resourceId;
    private boolean wifiOnly = false;
    private boolean silent = false;
    private String subDirectory;
    private String extension = "";


    public DownLoadTaskConfig() {
    }

    /**
     * Routes every argument through its setter, so both ways of building a config store values the
     * same way. The argument order differs from the field order: ids, request address, the three
     * flags, file name, subdirectory, extension, file type. Swapping the three adjacent booleans
     * still compiles, so check call sites against this order.
     */
    public DownLoadTaskConfig(String bookId, String unitId,String resourceId,RequestDefine.eRequestURL requestUrl, boolean autoStart, boolean wifiOnly, boolean silent, DownLoadFileDefine.eDownLoadFileName fileName, String subDirectory, String extension, Constants.FILE_TYPE fileType) {
        setBookId(bookId);
        setUnitId(unitId);
        setResourceId(resourceId);
        setRequestUrl(requestUrl);
        setAutoStart(autoStart);
        setWifiOnly(wifiOnly);
        setSilent(silent);
        setDownLoadFileName(fileName);
        setSubDirectory(subDirectory);
        setExtension(extension);
        setFileType(fileType);
    }

    public void setFileType(Constants.FILE_TYPE fileType) {
        this.fileType = fileType;
    }

    public void setDownLoadFileName(DownLoadFileDefine.eDownLoadFileName eDownloadFileName) {
        this.fileName = eDownloadFileName;
    }

    public void setRequestUrl(RequestDefine.eRequestURL requestUrl) {
        this.requestUrl = requestUrl;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }


    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setSubDirectory(String subDirectory) {
        this.subDirectory = subDirectory;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
