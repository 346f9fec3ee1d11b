/*
 * Mutable holder for one 十神 entry's name, short text and detail. It is filled through setters and
 * read by ShiShenItemHolder.bind; unset fields stay null.
 */
package com.quasalio.divination.bazi.ui;

public class ShiShenModel {
    private String name;
    private String shortText;
    private String detail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
