/*
 * Mutable pair of two typed values, set together through setValues or through the public fields.
 */
package com.valnoto.yyb.framework.base;

public class ValueHolder<M, V> {
    public M first;
    public V second;

    public void setValues(M m, V v) {
        this.first = m;
        this.second = v;
    }
}
