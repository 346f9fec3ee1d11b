/*
 * Holds one scan line's text and its progress state (0 idle, 1 running, 2 done), which the
 * controller sets and the view holder renders.
 */
package com.quasalio.divination.scan;

/**
 * 扫描在滚动的消息
 */

public class ScanItem {
    private String text;
    //输出的状态：未处理，运行、已完成
    private int state;

    public ScanItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
