/*
 * Models a six-line hexagram as one int whose low six bits are the lines and whose next six bits
 * flag moving lines, and derives its chart from that mask. castHexagram draws the mask from
 * simulated coin tosses, while fromBits takes a given one. Both build the changed hexagram first
 * and then run fillChart, which sets the trigrams, date and line labels and primes the cached shi
 * and palace. Stems, branches, relatives and line descriptions are then computed on demand from
 * the two trigrams and the palace, with shi, palace, six gods and six relatives cached in fields
 * after first use. The text fields are filled only through the setters and are read back by
 * getMovingLines and toString.
 */
package com.quasalio.divination.cesuan.detail;

import android.text.TextUtils;

import com.quasalio.date.SolarDate;
import com.quasalio.divination.data.BaGua;
import com.quasalio.divination.data.DiZhi;
import com.quasalio.divination.data.DivinationTables;
import com.quasalio.divination.data.Shi;
import com.quasalio.divination.data.SixGod;
import com.quasalio.divination.data.SixRelative;
import com.quasalio.divination.data.TianGan;
import com.quasalio.divination.data.WuXing;
import com.quasalio.util.AppLogger;
import com.quasalio.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Date;

public class Hexagram {

    /**
     * Set to the current day by fillChart and shared by reference with the changed hexagram;
     * getSixGod derives the day's six gods from it.
     */
    private SolarDate date;
    /**
     * Cached by getShi on first use and never reset, so bits must be final before the first call.
     */
    private Shi shi;
    /**
     * Cached by getPalaceGua, or preset with setPalaceGua, which is how the changed hexagram
     * inherits the original palace.
     */
    private BaGua palaceGua; // 宫卦
    private BaGua upperGua; // 上卦
    private BaGua lowerGua; // 下卦
    /**
     * Cached day six gods for date; setDate clears it so the next getSixGod reloads.
     */
    private SixGod sixGods;
    /**
     * Null until the first getSixRelative call, then either empty or exactly six entries, where
     * only lines with an absent relative hold text and the rest are null.
     */
    private ArrayList<String> sixRelatives;
    // bits 0-5: the lines, bits 6-11: moving-line flags
    public int bits = -1;
    public long time;
    private String primaryName;
    /**
     * The hexagram the moving lines turn into; it holds only line bits 0-5 with no moving flags,
     * and it must be set before fillChart runs, because fillChart dereferences it.
     */
    public Hexagram changed;

    // Texts from the trigram table, each named after its column (main_e, first_x, yong_h, ...).
    private String mainE;
    private String mainH;
    private String mainX;
    private String mainJx;

    private int tag;

    private String line1Label;
    private String line1X;
    private String line1H;
    private String line1E;

    private String line2Label;
    private String line2X;
    private String line2H;
    private String line2E;

    private String line3Label;
    private String line3X;
    private String line3H;
    private String line3E;

    private String line4Label;
    private String line4X;
    private String line4H;
    private String line4E;

    private String line5Label;
    private String line5X;
    private String line5H;
    private String line5E;

    private String line6Label;
    private String line6X;
    private String line6H;
    private String line6E;

    private String yongX;
    private String yongH;
    private String yongE;


    /**
     * Bit 5 (0x20) gives the 初 line and bit 0 the 上 line, so the first toss in castHexagram,
     * stored at bit 5, is the bottom line; a clear bit gives the 六 label and a set bit the 九
     * label. For example bits 0x21 yields 初九 and 上九, with the four middle lines labelled 六.
     */
    public static void initLineLabels(Hexagram self) {
        self.line1Label = (self.bits & 0x20) == 0 ? "初六" : "初九";
        self.line2Label = (self.bits & 0x10) == 0 ? "六二" : "九二";
        self.line3Label = (self.bits & 0x08) == 0 ? "六三" : "九三";
        self.line4Label = (self.bits & 0x04) == 0 ? "六四" : "九四";
        self.line5Label = (self.bits & 0x02) == 0 ? "六五" : "九五";
        self.line6Label = (self.bits & 0x01) == 0 ? "上六" : "上九";
    }

    /**
     * Requires self.changed to be set. The line descriptions call getShi and getPalaceGua, so they
     * fill the shi and palace caches before the changed hexagram copies the palace; any exception
     * there is logged and swallowed, and the chart is still completed and returned.
     */
    private static void fillChart(Hexagram self) {
        self.date = new SolarDate(new Date());

        // top trigram,  upper 3 bits
        self.upperGua = DivinationTables.getBaGua((self.bits >> 3) & 0x7);
        // bottom trigram, lower 3 bits
        self.lowerGua = DivinationTables.getBaGua(self.bits & 0x7);

        StringBuilder builder = new StringBuilder();
        // fill labels like 初六，～，上九，etc.
        initLineLabels(self);

        // describe the original lines
        try {
            // Walks indices 5 down to 0; getStem and describeLine each reach getPalaceGua and the
            // trigrams, so upperGua and lowerGua must already be set above.
            builder.append(self.getStem(5)).append(":").append(self.describeLine(5)).append("\n")
                    .append(self.getStem(4)).append(":").append(self.describeLine(4)).append("\n")
                    .append(self.getStem(3)).append(":").append(self.describeLine(3)).append("\n")
                    .append(self.getStem(2)).append(":").append(self.describeLine(2)).append("\n")
                    .append(self.getStem(1)).append(":").append(self.describeLine(1)).append("\n")
                    .append(self.getStem(0)).append(":").append(self.describeLine(0)).append("\n");
        } catch (Throwable ex) {
            AppLogger.error(ex);
        }

        // the changed hexagram keeps the original palace
        self.changed.setPalaceGua(self.getPalaceGua());
        // The changed trigrams come from its own bits with the same split, bits 3-5 for upperGua
        // and bits 0-2 for lowerGua; for example changed bits 0b101001 give indices 5 and 1.
        self.changed.upperGua = DivinationTables.getBaGua((self.changed.bits >> 3) & 0x7);
        self.changed.lowerGua = DivinationTables.getBaGua(self.changed.bits & 0x7);
        // changed.date is pointed at this same object, so both hexagrams use one day for their six
        // gods.
        self.date = new SolarDate(new Date());
        self.changed.date = self.date;
    }

    public static Hexagram castHexagram() {
        StringBuilder symbol = new StringBuilder("\n");
        int orig = 0;
        int changed = 0;
        // Each toss maps to one line: 7 sets the line in both hexagrams, 8 sets it in neither, 9
        // sets it in the original plus its moving flag at ii+6 and leaves the changed line clear,
        // and 6 leaves the original line clear, sets the moving flag and sets the changed line.
        // For example tosses 9,8,8,8,8,7 from ii=5 down give orig 0x821 and changed 0x01.
        for (int ii = 5; ii >= 0; --ii) {
            int val = tossCoin();
            symbol.append(val).append(" ");
            if (val == 7) { // orig : 1, changed : 1
                orig |= 1 << ii;
                changed |= 1 << ii;
            } else if (val == 8) { // orig : 0, changed : 0
                // nothing to set
            } else if (val == 9) { // orig : 1, changed : 0, moving : 1
                orig |= (1 << ii) | (1 << (ii + 6));
            } else { // orig : 0, changed : 1, moving : 1
                orig |= (1 << (ii + 6));
                changed |= 1 << ii;
            }
        }
        // The debug string holds the toss values, the full mask and the six line bits, both in
        // binary without leading zeros.
        symbol.append("\n").append(Integer.toBinaryString(orig)).append("\n")
                .append("\t\t")
                .append(Integer.toBinaryString(orig & 0x3F)).append("\n");

        Hexagram self = new Hexagram();
        // orig can set no bit above 11, so masking with 0xFFF keeps all six lines and six flags
        // unchanged.
        self.bits = orig & 0xFFF;
        self.changed = new Hexagram();
        self.changed.bits = changed;

        AppLogger.debug("symbol: " + symbol);

        // initialize fields
        fillChart(self);

        return self;
    }

    // sum of three random 2/3 values: 6, 7, 8 or 9
    public static int tossCoin() {
        // Each of the three draws adds one with even odds, so 6 and 9 each come with chance 1/8
        // and 7 and 8 with 3/8 each.
        int val = 6;
        if (Math.random() >= 0.5) { ++val; }
        if (Math.random() >= 0.5) { ++val; }
        if (Math.random() >= 0.5) { ++val; }
        return val;
    }

    public static Hexagram fromBits(int bits) {
        Hexagram self =  new Hexagram();
        self.bits = bits;

        int changed = (bits & 0x040) != 0 ? ~bits & 0x01 : bits & 0x01;
        changed |= (bits & 0x080) == 0 ? bits & 0x02 : ~bits & 0x02;
        changed |= (bits & 0x100) == 0 ? bits & 0x04 : ~bits & 0x04;
        changed |= (bits & 0x200) == 0 ? bits & 0x08 : ~bits & 0x08;
        changed |= (bits & 0x400) == 0 ? bits & 0x10 : ~bits & 0x10;
        changed |= (bits & 0x800) == 0 ? bits & 0x20 : ~bits & 0x20;

        self.changed = new Hexagram();
        self.changed.bits = changed;

        fillChart(self);
        return self;
    }

    /**
     * Lists, for the lines of the doubled palace hexagram, the relatives this hexagram lacks; the
     * list stays empty when both trigrams are the same non-null gua or when no relative is absent.
     */
    private void computeSixRelatives() {
        sixRelatives = new ArrayList<>();

        if (upperGua == lowerGua && upperGua != null) {
            return;
        }

        // exclude existing six relatives
        ArrayList<SixRelative> absents = DivinationTables.excludeRelatives(
                getRelative(0), getRelative(1), getRelative(2),
                getRelative(3), getRelative(4), getRelative(5));
        if (CollectionUtils.isEmpty(absents)) {
            return;
        }

        // Six null slots let set(ii, ...) below address every line; lines whose relative is
        // present stay null.
        sixRelatives.add(null);
        sixRelatives.add(null);
        sixRelatives.add(null);
        sixRelatives.add(null);
        sixRelatives.add(null);
        sixRelatives.add(null);

        // hexagram built from the palace trigram doubled
        Hexagram backRow = new Hexagram();
        // With both halves equal, getShi on backRow yields SIX, so its own getPalaceGua returns
        // bits & 7, the same palace; for example palace index 3 gives bits 0b011011.
        backRow.bits = (getPalaceGua().getIndex() << 3) | getPalaceGua().getIndex();
        backRow.lowerGua = backRow.upperGua = getPalaceGua();

        for (int ii = 0; ii <= 5; ++ii) {
            if (absents.contains(backRow.getRelative(ii))) {
                // Passing false leaves out the 世 and 应 marks, so each entry is just the short
                // relative name, branch and element.
                sixRelatives.set(ii, backRow.describeRelativeWithBranch(ii, false));
            }
        }
    }

    /**
     * Compares each of bits 3-5 with the bit three places below: one checks bit 3 against bit 0,
     * two bit 4 against bit 1, three bit 5 against bit 2. Only the low six bits count, so moving
     * flags never change the result.
     */
    public Shi getShi() {
        if (shi == null) {
            // 0b ( high bit ~ lower bit 0-5 )
            int val = bits & 0x3F;
            boolean one = ((val >> 3) & 0x01) == (val & 0x01);
            boolean two = ((val >> 4) & 0x01) == ((val >> 1) & 0x01);
            boolean three = ((val >> 5) & 0x01) == ((val >> 2) & 0x01);

            // The nested ternary maps the eight outcomes; for example 0b000000 makes all three
            // true and gives SIX, while 0b000001 makes only one false and gives FIVE.
            shi =  one ? three ? two ? Shi.SIX : Shi.GUI_HUN : two ? Shi.ONE : Shi.TWO :
                    three ? two ? Shi.FIVE : Shi.FOUR : two ? Shi.YOU_HUN : Shi.CUO_YI;
        }
        return shi;
    }

    // start from Zero
    public TianGan getStem(int lineIndex) {
        BaGua baGua;
        boolean upper;
        // 0, 1, 2 use top trigram's first stem ;
        // 3, 4, 5 use bottom trigram's first stem
        if (lineIndex < 3) { upper = true; baGua = upperGua; }
        else { upper = false; baGua = lowerGua; }

        return baGua.getTianGan(upper);
    }

    /**
     * Relates the palace element to the line's branch element through the table, so it depends on
     * getPalaceGua, which in turn depends on getShi.
     */
    public SixRelative getRelative(int lineIndex) {
        BaGua palaceGua = getPalaceGua();
        WuXing branchElement = getElement(lineIndex);
        return DivinationTables.getSixRelative(palaceGua.getWuXing(), branchElement);
    }

    public DiZhi getBranch(int lineIndex) {
        DiZhi branch1st = upperGua.getFirstDiZhi();
        DiZhi branch2nd = lowerGua.getFirstDiZhi();

        switch (lineIndex) {
            case 0: return branch1st; // upper trigram's first branch
            case 1: return DivinationTables.getBranchByOffset(branch1st, 1);
            case 2: return DivinationTables.getBranchByOffset(branch1st, 2);
            case 3: return DivinationTables.getBranchByOffset(branch2nd, 3);
            case 4: return DivinationTables.getBranchByOffset(branch2nd, 4);
            case 5: return DivinationTables.getBranchByOffset(branch2nd, 5);
            default: return null;
        }
    }

    public WuXing getElement(int lineIndex) {
        return getBranch(lineIndex).getWuXing();
    }

    public String describeLine(int lineIndex) {
        return describeLineWithStem(lineIndex, true);
    }

    /**
     * Builds the relative name, stem, branch and branch element, then appends 世 when the line is
     * the shi line or 应 when it is the opposite one; with addDiShense false no mark is added. The
     * relative is worked out the same way as in getRelative.
     */
    public String describeLineWithStem(int lineIndex, boolean addDiShense) {
        TianGan gan = getStem(lineIndex);
        DiZhi branch = getBranch(lineIndex);
        SixRelative relative = DivinationTables.getSixRelative(
                getPalaceGua().getWuXing(), branch.getWuXing());

        StringBuilder sb = new StringBuilder();
        sb.append(relative.getName()).append(gan.getName()).append(branch.getName());
        sb.append(branch.getWuXing().getName());

        if (addDiShense) {
            final Shi shi = getShi();
            if (shi.getYao() == lineIndex) {// 世
                sb.append(" ").append("世");
            } else if (shi.getOpposite() == lineIndex) { // 应
                sb.append(" ").append("应");
            }}
        return sb.toString();
    }

    public String describeRelative(int lineIndex) {
        return describeRelativeWithBranch(lineIndex, true);
    }

    /**
     * Same as describeLineWithStem but with the relative's short name and without the stem.
     */
    public String describeRelativeWithBranch(int lineIndex, boolean addDiShense) {
        DiZhi branch = getBranch(lineIndex);
        SixRelative relative = DivinationTables.getSixRelative(
                getPalaceGua().getWuXing(), branch.getWuXing());

        StringBuilder sb = new StringBuilder();
        sb.append(relative.getShortName()).append(branch.getName());
        sb.append(branch.getWuXing().getName());

        if (addDiShense) {
            final Shi shi = getShi();
            if (shi.getYao() == lineIndex) {// 世
                sb.append(" ").append("世");
            } else if (shi.getOpposite() == lineIndex) { // 应
                sb.append(" ").append("应");
            }}
        return sb.toString();
    }

    /**
     * Picks the palace from the shi kind: ONE, TWO, THREE, SIX and CUO_YI take bits 0-2, FOUR,
     * FIVE and YOU_HUN take the complement of bits 3-5, and GUI_HUN takes bits 3-5 directly. For
     * example 0b000001 gives FIVE, so the index is ~0 & 7 = 7. Any other shi leaves palaceGua
     * null, so later calls compute it again.
     */
    public BaGua getPalaceGua() {
        if (palaceGua == null) {
            Shi shi = getShi();
            // The local copy keeps only the six line bits, so bits >> 3 in the GUI_HUN case stays
            // within 0-7.
            int bits = this.bits & 0x3F;
            int index;
            switch (shi) {
                case ONE:   // 一世
                case TWO:   // 二世
                case THREE: // 三世
                case SIX:   // 六世
                case CUO_YI: // 错一
                    index = bits & 7;
                    palaceGua = DivinationTables.getBaGua(index);
                    break;
                case FOUR:   // 四世
                case FIVE:   // 五世
                case YOU_HUN: // 游魂
                    index = (~(bits >> 3)) & 7;
                    palaceGua = DivinationTables.getBaGua(index);
                    break;
                case GUI_HUN: // 归魂
                    index = bits >> 3;
                    palaceGua = DivinationTables.getBaGua(index);
                    break;
                default:
                    break;
            }
        }
        return palaceGua;
    }

    /**
     * Overrides the cache; fillChart uses this so the changed hexagram keeps the original palace
     * instead of deriving its own.
     */
    public void setPalaceGua(BaGua gua) {
        this.palaceGua = gua;
    }

    /**
     * The day's six gods are loaded once per date and then offset by base; setDate clears the
     * cache.
     */
    public SixGod getSixGod(int base) {
        if (sixGods == null) {
            sixGods = DivinationTables.getDaySixGod(date);
        }
        return DivinationTables.getSixGodByOffset(sixGods, base + 0);
    }

    public String getMovingLines() {
        StringBuilder sb = new StringBuilder();
        // Only the highest set moving flag counts. Bit 11 moves the 初 line, whose text is
        // line1E. mainH is used only when no flag is set.
        if ((bits & 0x800) != 0) sb.append(line1E);
        else if ((bits & 0x400) != 0) sb.append(line2E);
        else if ((bits & 0x200) != 0) sb.append(line3E);
        else if ((bits & 0x100) != 0) sb.append(line4E);
        else if ((bits & 0x080) != 0) sb.append(line5E);
        else if ((bits & 0x040) != 0) sb.append(line6E);
        // TextUtils.isEmpty takes the builder as a CharSequence, so mainH is also used when the
        // chosen line text is an empty string.
        if (TextUtils.isEmpty(sb)) sb.append(mainH);
        return sb.toString().trim();
    }

    /**
     * Computes the relatives on the first call; returns "" when the list is empty or the index is
     * past its end, and null for a line whose relative is already present.
     */
    public String getSixRelative(int lineIndex) {
        if (sixRelatives == null) {
            computeSixRelatives();
        }
        return !CollectionUtils.isEmpty(sixRelatives) && lineIndex < sixRelatives.size()
                ? sixRelatives.get(lineIndex): "";
    }

    public void setDate(SolarDate date) {
        // Clearing sixGods makes getSixGod reload for the new date; the changed hexagram keeps its
        // own date reference and is not updated here.
        this.date = date;
        this.sixGods = null;
    }

    public void setPrimaryName(String name) {
        primaryName = name;
    }

    public String getPrimaryName() {
        return primaryName;
    }

    public SolarDate getDate() {
        return date;
    }

    public void setMainE(String val) {
        mainE = val;
    }

    public String getMainE() {
        return mainE;
    }

    /**
     * mainH also serves as the fallback text in getMovingLines.
     */
    public void setMainH(String val) {
        mainH = val;
    }

    public void setMainJx(String val) {
        mainJx = val;
    }

    public String getMainJx() {
        return mainJx;
    }

    public void setMainX(String val) {
        mainX = val;
    }

    public void setTag(int val) {
        tag = val;
    }

    // x column of each line
    public void setLine1X(String val) {
        line1X = val;
    }

    public void setLine2X(String val) {
        line2X = val;
    }

    public void setLine3X(String val) {
        line3X = val;
    }

    public void setLine4X(String val) {
        line4X = val;
    }

    public void setLine5X(String val) {
        line5X = val;
    }

    public void setLine6X(String val) {
        line6X = val;
    }

    // h column of each line
    public void setLine1H(String val) {
        line1H = val;
    }

    public void setLine2H(String val) {
        line2H = val;
    }

    public void setLine3H(String val) {
        line3H = val;
    }

    public void setLine4H(String val) {
        line4H = val;
    }

    public void setLine5H(String val) {
        line5H = val;
    }

    public void setLine6H(String val) {
        line6H = val;
    }

    // e column of each line
    public void setLine1E(String val) {
        line1E = val;
    }

    public void setLine2E(String val) {
        line2E = val;
    }

    public void setLine3E(String val) {
        line3E = val;
    }

    public void setLine4E(String val) {
        line4E = val;
    }

    public void setLine5E(String val) {
        line5E = val;
    }

    public void setLine6E(String val) {
        line6E = val;
    }

    public void setYongX(String val) {
        yongX = val;
    }

    public void setYongH(String val) {
        yongH = val;
    }

    public void setYongE(String val) {
        yongE = val;
    }

    /**
     * Prints the main texts, then the lines from line6 down to line1, so 上 comes first and 初 last.
     * The labels come from initLineLabels, which fillChart runs only for the original, so on the
     * changed hexagram they print as null unless initLineLabels is called on it.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(this.primaryName)
                .append(",e[").append(mainE).append("],h[").append(mainH)
                .append("],x[").append(mainX).append("],jx[").append(mainJx).append("]\n");
        builder.append(line6Label).append(":").append("e[").append(line6E).append("],")
                .append("h[").append(line6H).append("],x[").append(line6X).append("]\n");
        builder.append(line5Label).append(":").append("e[").append(line5E).append("],")
                .append("h[").append(line5H).append("],x[").append(line5X).append("]\n");
        builder.append(line4Label).append(":").append("e[").append(line4E).append("],")
                .append("h[").append(line4H).append("],x[").append(line4X).append("]\n");
        builder.append(line3Label).append(":").append("e[").append(line3E).append("],")
                .append("h[").append(line3H).append("],x[").append(line3X).append("]\n");
        builder.append(line2Label).append(":").append("e[").append(line2E).append("],")
                .append("h[").append(line2H).append("],x[").append(line2X).append("]\n");
        builder.append(line1Label).append(":").append("e[").append(line1E).append("],")
                .append("h[").append(line1H).append("],x[").append(line1X).append("]");
        return builder.toString();
    }
}
