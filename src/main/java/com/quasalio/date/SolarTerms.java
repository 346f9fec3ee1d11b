package com.quasalio.date;

public class SolarTerms {

    private static final long[] termTimes = new long[]{};
    private static final int termCount = termTimes.length;
    public static final Term[] TERMS = Term.values();

    public static long termMillis(int year, int totalIndex) {
        int i = year - 1900;
        long termMillis;
        if (i < 0 || i >= termCount) {
            if (i < 0) {
                termMillis = i * 31556925974L + termTimes[0] * 1000;
            } else {
                termMillis = i * 31556925974L + termTimes[termCount - 1];
            }
        } else
            termMillis = termTimes[i] * 1000;
        return termMillis + TERMS[totalIndex].getPeriod() * 1000L;
    }

    public static TermResult dongZhiInfo(long millis) {
        TermResult t = termAt(millis);
        if (t.term == Term.DONG_ZHI) {
            return t;
        }
        t.year--;
        t.seconds = termMillis(t.year, Term.DONG_ZHI.getTotalIndex());
        t.term = Term.DONG_ZHI;
        return t;
    }

    public static TermResult findTerm(long millis, boolean isJie) {
        TermResult t = termAt(millis);
        if (t.term.isJie() != isJie)
            return t;
        return previousTerm(t);
    }

    public static TermResult previousTerm(TermResult t) {
        TermResult p = new TermResult();
        p.term = t.term.offset(-1);
        p.year = t.year;
        if (p.term == Term.DONG_ZHI) {
            p.year--;
            if (p.year > termCount + 1900 - 1 || p.year < 1900) {
                return p;
            }
            p.seconds = termTimes[p.year - 1900] + Term.DONG_ZHI.getPeriod();
            p.seconds *= 1000;
            return p;
        }
        p.seconds = t.seconds - (t.term.getPeriod() - p.term.getPeriod()) * 1000L;
        return p;
    }

    private static int[] searchIndex(long[] arr, long findKey) {
        int minIndex = 0, maxIndex = arr.length - 1;
        int result[] = new int[]{0, -1};
        int index = 0;
        while (minIndex <= maxIndex) {
            index = (minIndex + maxIndex) >>> 1;
            if (arr[index] < findKey) {
                minIndex = index + 1;
            } else if (arr[index] > findKey) {
                maxIndex = index - 1;
            } else {
                result[1] = index;
                result[0] = 1;
                return result;
            }
        }
        index = arr[index] < findKey ? index + 1 : index;
        result[1] = Math.min(arr.length, index);
        return result;
    }

    public static TermResult decodeTerm(long millis) {
        long seconds = millis / 1000;
        int[] r = searchIndex(termTimes, seconds);
        int i = r[1];

        TermResult t = new TermResult();
        if (r[0] != 0) {
            t.term = Term.DA_HAN;
            t.seconds = (seconds + Term.DA_HAN.getPeriod()) * 1000;
            t.year = i + 1900;
            return t;
        }

        Term[] terms = TERMS;
        if (seconds < termTimes[0]) {
            int year = (int) Math.ceil(((termTimes[0] - seconds) * 1000) / 3.15569259747E10);
            t.year = 1900 - year;
            long baseMillis = (long) (termTimes[0] - ((year * 3.15569259747E10) / 1000));
            long rest = seconds - baseMillis;
            for (Term term : terms) {
                if (rest < term.getPeriod()) {
                    t.term = term;
                    t.seconds = baseMillis + term.getPeriod();
                    t.seconds *= 1000;
                    return t;
                }
            }
            t.term = Term.XIAO_HAN;
            if (year == 1)
                t.seconds = termTimes[0];
            else
                t.seconds = (long) ((baseMillis * 1000) + 3.15569259747E10);
            t.year += 1;
            return t;
        }
        if (seconds > termTimes[termCount - 1]) {
            int year = (int) (((seconds - termTimes[termCount - 1]) * 1000) / 3.15569259747E10);
            long baseMillis = (long) (termTimes[termCount - 1] + ((year * 3.15569259747E10) / 1000));
            t.year = 1900 + termCount + year - 1;
            long rest = seconds - baseMillis;
            for (Term term : terms) {
                if (rest < term.getPeriod()) {
                    t.term = term;
                    t.seconds = baseMillis + term.getPeriod();
                    t.seconds *= 1000;
                    return t;
                }
            }
            t.term = Term.XIAO_HAN;
            t.seconds = (long) ((baseMillis * 1000) + 3.15569259747E10);
            t.year += 1;
            return t;
        }

        long baseMillis = termTimes[i - 1];
        t.year = i - 1 + 1900;
        long rest = seconds - baseMillis;
        for (Term term : terms) {
            if (rest < term.getPeriod()) {
                t.term = term;
                t.seconds = baseMillis + term.getPeriod();
                t.seconds *= 1000;
                return t;
            }
        }
        t.year += 1;
        t.term = Term.XIAO_HAN;
        if ((i - 1) == termCount - 1) {
            t.seconds = (long) (termTimes[termCount - 1] + 3.15569259747E10);
        } else {
            t.seconds = termTimes[i - 1 + 1];
        }
        t.seconds *= 1000;
        return t;
    }


    public static TermResult termAt(long millis) {
        return previousTerm(decodeTerm(millis));
    }


}
