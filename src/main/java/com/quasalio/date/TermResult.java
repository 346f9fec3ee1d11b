package com.quasalio.date;

public class TermResult {
    public Term term;
    public long seconds;
    public int year;
}
