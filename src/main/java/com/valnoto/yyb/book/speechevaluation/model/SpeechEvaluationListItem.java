/*
 * Serializable model of one course entry in the speech-evaluation list, pairing an id and name
 * with its sub-units, as built by SpeechEvaluationRepository.parseListItems.
 */
package com.valnoto.yyb.book.speechevaluation.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpeechEvaluationListItem implements Serializable {

    private String id;
    private String name;
    /**
     * Starts as an empty list, so getListUnit returns null only after setListUnit is given null.
     */
    private List<SpeechEvaluationListUnitItem> listUnit = new ArrayList<>();

    public SpeechEvaluationListItem() {

    }

    public String getId() {
        return id;
    }

    public List<SpeechEvaluationListUnitItem> getListUnit() {
        return listUnit;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setListUnit(List<SpeechEvaluationListUnitItem> listUnit) {
        this.listUnit = listUnit;
    }

    public void setName(String name) {
        this.name = name;
    }
}
