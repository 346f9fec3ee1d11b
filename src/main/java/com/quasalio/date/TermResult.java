/*
 * Mutable term lookup result: term, start in epoch milliseconds, year.
 */
package com.quasalio.date;

public class TermResult {
    public Term term;
    public long millis;
    public int year;
}
