/*
 * Mutable pair of an integer code, which can be changed after construction, and an untyped public
 * payload.
 */
package com.quasalio.divination.model;

public class ValueHolder {
    public Object payload;
    protected int code;

    public ValueHolder(int code) {
        this.code = code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
