/*
 * Declares two module-scoped actions: collect by unit id and cancel by question id.
 */
package com.valnoto.yyb.book.grounding.callback;

public interface ActionCallback {
    void collect(String moduleId, String unitId);
    void cancel(String moduleId, String questionId);
}
