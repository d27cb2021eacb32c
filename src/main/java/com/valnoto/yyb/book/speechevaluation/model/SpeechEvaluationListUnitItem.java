/*
 * Serializable model of one sub-unit inside a course entry, filled field by field from the subUnit
 * JSON objects in SpeechEvaluationRepository.parseListItems.
 */
package com.valnoto.yyb.book.speechevaluation.model;

import java.io.Serializable;

public class SpeechEvaluationListUnitItem implements Serializable {


    private String oralunitId;
    private String name;
    private String language;
    /**
     * Kept as the string read from JSON, with no numeric parsing.
     */
    private String quantity;
    /**
     * True only when the JSON hasTalk value is 1; any other number gives false.
     */
    private boolean hasTalk;


    public SpeechEvaluationListUnitItem() {

    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public String getOralunitId() {
        return oralunitId;
    }

    public String getQuantity() {
        return quantity;
    }

    public boolean isHasTalk() {
        return hasTalk;
    }

    public void setHasTalk(boolean hasTalk) {
        this.hasTalk = hasTalk;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOralunitId(String oralunitId) {
        this.oralunitId = oralunitId;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }
}
