/*
 * Holds one Alipay order as returned by the server. PayApi.requestAliOrder fills it by parsing the
 * response object with fastjson, and PayActivity's AliPayTask reads only its signed order string
 * to start the payment; the other fields are carried along through plain getters and setters.
 */
package com.valnoto.yyb.pay;

import java.io.Serializable;

public class BookPayItem implements Serializable {

    private String id;
    private String puserId;
    private String body;
    private String outTradeNo;
    /**
     * Signed order string passed unchanged to Alipay's PayTask.payV2; it is the only field the
     * payment flow reads.
     */
    private String orderSignInfo;
    private String subject;
    private double totalFee;
    private String createDate;

    public String getBody() {
        return body;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getId() {
        return id;
    }

    public String getOrderSignInfo() {
        return orderSignInfo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public String getPuserId() {
        return puserId;
    }

    public String getSubject() {
        return subject;
    }

    public double getTotalFee() {
        return totalFee;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderSignInfo(String orderSignInfo) {
        this.orderSignInfo = orderSignInfo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public void setPuserId(String puserId) {
        this.puserId = puserId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTotalFee(double totalFee) {
        this.totalFee = totalFee;
    }
}
