/*
 * Carries one order request: the user id plus a single key/value pair naming the item, which
 * PayApi writes into the JSON body as a field of that name.
 */
package com.valnoto.yyb.pay;

import java.io.Serializable;

public class PayParamsItem implements Serializable{

    private String key;
    private String value;
    private String puserId;

    public String getKey() {
        return key;
    }

    public String getPuserId() {
        return puserId;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPuserId(String puserId) {
        this.puserId = puserId;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
