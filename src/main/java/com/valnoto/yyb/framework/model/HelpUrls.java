package com.valnoto.yyb.framework.model;

/**
 * Holds only fixed page addresses in static getters. Moving the host means editing every getter,
 * because none are read from configuration.
 */
public class HelpUrls {

    /**
     * 常见问题
     */
    public static String getProblemsUrl() {
        return "http://www.help-site.example:8088/problems.html";
    }

    public static String getUserDescUrl() {
        return "http://www.help-site.example:8088/userDesc.html";
    }
    /**
     * 免责声明
     */
    public static String getDisclaimerUrl() {
        return "http://www.help-site.example:8088/disclaimerDesc.html";
    }
    /**
     * 购买须知
     */
    public static String getPayDescUrl() {
        return "http://www.help-site.example:8088/payDesc.html";
    }
    /**
     * 使用帮助
     */
    public static String getUseDescUrl() {
        return "http://www.help-site.example:8088/useDesc.html";
    }
    /**
     * 友情连接
     */
    public static String getFriendlyLinkUrl() {
        return "http://www.help-site.example:8088/friendlyLink.html";
    }
    /**
     * 积分规则
     */
    public static String getPointRuleUrl() {
        return "http://www.help-site.example:8088/pointRule.html";
    }

}
