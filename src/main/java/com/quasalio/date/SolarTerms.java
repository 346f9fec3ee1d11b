/*
 * Finds the solar terms around an instant from one table of each year's XIAO_HAN time, adding each
 * Term's getPeriod seconds to reach the later terms of that year. Years outside the table are
 * extrapolated from its first or last entry by a fixed step per year. decodeTerm returns the next
 * term after an instant, termAt steps back one to the term in effect, and findTerm and dongZhiInfo
 * build on termAt. Results are TermResult objects whose millis are epoch milliseconds.
 */
package com.quasalio.date;

public class SolarTerms {

    // XIAO_HAN of each year from 1900, in epoch seconds
    private static final long[] termTimes = new long[]{
            -2208578015L, -2177020992L, -2145463930L, -2113906838L, -2082349730L, -2050792621L,
            -2019235526L, -1987678459L, -1956121429L, -1924564444L, -1893007505L, -1861450607L,
            -1829893742L, -1798336898L, -1766780060L, -1735223212L, -1703666340L, -1672109433L,
            -1640552483L, -1608995487L, -1577438448L, -1545881372L, -1514324272L, -1482767161L,
            -1451210055L, -1419652968L, -1388095913L, -1356538900L, -1324981931L, -1293425007L,
            -1261868122L, -1230311266L, -1198754424L, -1167197583L, -1135640726L, -1104083841L,
            -1072526917L, -1040969949L, -1009412935L, -977855880L, -946298794L, -914741687L,
            -883184577L, -851627477L, -820070401L, -788513362L, -756956366L, -725399416L,
            -693842508L, -662285636L, -630728788L, -599171949L, -567615104L, -536058239L,
            -504501340L, -472944400L, -441387414L, -409830384L, -378273316L, -346716220L,
            -315159111L, -283602002L, -252044910L, -220487848L, -188930825L, -157373847L,
            -125816914L, -94260022L, -62703162L, -31146319L, 410519L, 31967370L,
            63524246L, 95081159L, 126638116L, 158195118L, 189752163L, 221309243L,
            252866345L, 284423455L, 315980558L, 347537640L, 379094688L, 410651693L,
            442208653L, 473765569L, 505322448L, 536879300L, 568436140L, 599992982L,
            631549841L, 663106731L, 694663660L, 726220635L, 757777654L, 789334714L,
            820891804L, 852448911L, 884006021L, 915563117L, 947120187L, 978677220L,
            1010234209L, 1041791152L, 1073348053L, 1104904920L, 1136461765L, 1168018604L,
            1199575451L, 1231132320L, 1262689225L, 1294246172L, 1325803164L, 1357360200L,
            1388917273L, 1420474372L, 1452031482L, 1483588588L, 1515145676L, 1546702732L,
            1578259748L, 1609816718L, 1641373644L, 1672930530L, 1704487386L, 1736044227L,
            1767601067L, 1799157920L, 1830714802L, 1862271722L, 1893828686L, 1925385695L,
            1956942747L, 1988499830L, 2020056935L, 2051614045L, 2083171145L, 2114728222L,
            2146285263L, 2177842261L, 2209399213L, 2240956122L, 2272512996L, 2304069844L,
            2335626682L, 2367183525L, 2398740388L, 2430297283L, 2461854219L, 2493411200L,
            2524968226L, 2556525290L, 2588082382L, 2619639489L, 2651196595L, 2682753687L,
            2714310749L, 2745867773L, 2777424752L, 2808981685L, 2840538578L, 2872095439L,
            2903652280L, 2935209116L, 2966765964L, 2998322836L, 3029879745L, 3061436697L,
            3092993695L, 3124550735L, 3156107811L, 3187664910L, 3219222019L, 3250779121L,
            3282336202L, 3313893251L, 3345450257L, 3377007218L, 3408564135L, 3440121013L,
            3471677864L, 3503234702L, 3534791541L, 3566348396L, 3597905281L, 3629462205L,
            3661019175L, 3692576190L, 3724133245L, 3755690331L, 3787247435L, 3818804543L,
            3850361638L, 3881918708L, 3913475740L, 3945032729L, 3976589672L, 4008146573L,
            4039703439L, 4071260283L, 4102817119L
    };
    private static final int termCount = termTimes.length;
    /**
     * decodeTerm scans terms in this order and takes the first whose period exceeds the elapsed
     * time, which relies on periods rising along it.
     */
    public static final Term[] TERMS = Term.values();

    /**
     * Start of a term in epoch milliseconds: the year's XIAO_HAN entry plus the term's period.
     * Outside the table the year is stepped from the nearest end, so 1899 gives the first entry
     * minus one step, and the year after the last entry gives the last entry plus one step.
     */
    public static long termMillis(int year, int totalIndex) {
        int i = year - 1900;
        long termMillis;
        if (i < 0 || i >= termCount) {
            if (i < 0) {
                termMillis = i * 31556925974L + termTimes[0] * 1000;
            } else {
                termMillis = (i - termCount + 1) * 31556925974L + termTimes[termCount - 1] * 1000;
            }
        } else
            termMillis = termTimes[i] * 1000;
        return termMillis + TERMS[totalIndex].getPeriod() * 1000L;
    }

    /**
     * Returns the current term if it is DONG_ZHI, else DONG_ZHI of the year before the current
     * term's year; the TermResult from termAt is changed in place and returned.
     */
    public static TermResult dongZhiInfo(long millis) {
        TermResult t = termAt(millis);
        if (t.term == Term.DONG_ZHI) {
            return t;
        }
        t.year--;
        t.millis = termMillis(t.year, Term.DONG_ZHI.getTotalIndex());
        t.term = Term.DONG_ZHI;
        return t;
    }

    /**
     * Returns the term in effect if its isJie flag matches, otherwise the term one step earlier.
     */
    public static TermResult findTerm(long millis, boolean isJie) {
        TermResult t = termAt(millis);
        if (t.term.isJie() == isJie)
            return t;
        return previousTerm(t);
    }

    /**
     * Builds a new result for the term one step earlier. Within a year the start moves back by the
     * period difference; stepping onto DONG_ZHI crosses to the prior year, which is read from the
     * table, and outside the table the result is returned with millis left at 0.
     */
    public static TermResult previousTerm(TermResult t) {
        TermResult p = new TermResult();
        p.term = t.term.offset(-1);
        p.year = t.year;
        if (p.term == Term.DONG_ZHI) {
            p.year--;
            if (p.year > termCount + 1900 - 1 || p.year < 1900) {
                return p;
            }
            // Table entries are seconds, so the sum is scaled to milliseconds afterwards.
            p.millis = termTimes[p.year - 1900] + Term.DONG_ZHI.getPeriod();
            p.millis *= 1000;
            return p;
        }
        p.millis = t.millis - (t.term.getPeriod() - p.term.getPeriod()) * 1000L;
        return p;
    }

    /**
     * Binary search returning {1, index} on an exact match, otherwise {0, insertion point} capped
     * at the array length. With {10, 20, 30}, key 25 gives {0, 2} and key 35 gives {0, 3}.
     */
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
        // The last probe may sit just below the key, so step past it to reach the first element
        // greater than the key.
        index = arr[index] < findKey ? index + 1 : index;
        result[1] = Math.min(arr.length, index);
        return result;
    }

    /**
     * Returns the first term after millis, measured in elapsed seconds from the XIAO_HAN that
     * precedes it, or the next year's XIAO_HAN when no term of that year remains; millis below one
     * second are dropped.
     */
    public static TermResult decodeTerm(long millis) {
        long seconds = millis / 1000;
        int[] r = searchIndex(termTimes, seconds);
        int i = r[1];

        TermResult t = new TermResult();
        // seconds equals a XIAO_HAN exactly, so the next term is DA_HAN of that year.
        if (r[0] != 0) {
            t.term = Term.DA_HAN;
            t.millis = (seconds + Term.DA_HAN.getPeriod()) * 1000;
            t.year = i + 1900;
            return t;
        }

        Term[] terms = TERMS;
        if (seconds < termTimes[0]) {
            // Number of steps back, rounded up, so the base falls at or before seconds.
            int year = (int) Math.ceil(((termTimes[0] - seconds) * 1000) / 3.15569259747E10);
            t.year = 1900 - year;
            long baseSeconds = (long) (termTimes[0] - ((year * 3.15569259747E10) / 1000));
            long rest = seconds - baseSeconds;
            for (Term term : terms) {
                if (rest < term.getPeriod()) {
                    t.term = term;
                    t.millis = baseSeconds + term.getPeriod();
                    t.millis *= 1000;
                    return t;
                }
            }
            t.term = Term.XIAO_HAN;
            // A single step back means the next XIAO_HAN is the table's first entry itself.
            if (year == 1)
                t.millis = termTimes[0] * 1000;
            else
                t.millis = (long) ((baseSeconds * 1000) + 3.15569259747E10);
            t.year += 1;
            return t;
        }
        if (seconds > termTimes[termCount - 1]) {
            // Steps forward are rounded down, so the base is the last extrapolated XIAO_HAN not
            // after seconds.
            int year = (int) (((seconds - termTimes[termCount - 1]) * 1000) / 3.15569259747E10);
            long baseSeconds = (long) (termTimes[termCount - 1] + ((year * 3.15569259747E10) / 1000));
            t.year = 1900 + termCount + year - 1;
            long rest = seconds - baseSeconds;
            for (Term term : terms) {
                if (rest < term.getPeriod()) {
                    t.term = term;
                    t.millis = baseSeconds + term.getPeriod();
                    t.millis *= 1000;
                    return t;
                }
            }
            t.term = Term.XIAO_HAN;
            t.millis = (long) ((baseSeconds * 1000) + 3.15569259747E10);
            t.year += 1;
            return t;
        }

        // Here termTimes[i − 1] < seconds < termTimes[i], so the base is XIAO_HAN of year i − 1 +
        // 1900.
        long baseSeconds = termTimes[i - 1];
        t.year = i - 1 + 1900;
        long rest = seconds - baseSeconds;
        for (Term term : terms) {
            if (rest < term.getPeriod()) {
                t.term = term;
                t.millis = baseSeconds + term.getPeriod();
                t.millis *= 1000;
                return t;
            }
        }
        // seconds lies past every term of the base year, so the answer is the next year's
        // XIAO_HAN.
        t.year += 1;
        t.term = Term.XIAO_HAN;
        if ((i - 1) == termCount - 1) {
            t.millis = (long) (termTimes[termCount - 1] + 3.15569259747E7);
        } else {
            t.millis = termTimes[i - 1 + 1];
        }
        t.millis *= 1000;
        return t;
    }


    /**
     * decodeTerm yields the upcoming term; stepping back one gives the term whose start is at or
     * before millis.
     */
    public static TermResult termAt(long millis) {
        return previousTerm(decodeTerm(millis));
    }


}
