/*
 * Declares a single request to load units for a given id.
 */
package com.valnoto.yyb.book.grounding.callback;

public interface LoadCallback {
    void load(String unitId);
}
