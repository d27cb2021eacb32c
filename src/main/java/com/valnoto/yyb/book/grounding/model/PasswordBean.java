package com.valnoto.yyb.book.grounding.model;

/**
 * The management password the server returns after it is set.
 */
public class PasswordBean {
    private String pass;

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
