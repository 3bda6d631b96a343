/*
 * Extracts an episode number from a name. It scans from the end for the last run of digits and
 * parses at most its final nine. Only when the name has no digit at all does parseChinese read
 * Chinese numerals instead.
 */
package com.qihoo.video.utils;

/**
 * Reads the episode number at the end of a video name: "ep01" gives 1, "第十二集" gives 12.
 */
public class NumberFilter {

    private static final String DIGITS = "零一二三四五六七八九";
    private static final String DIGITS_UPPER = "○壹贰叁肆伍陆柒捌玖";

    /**
     * The last run of Arabic digits, else the trailing Chinese numeral; -1 when the name has
     * neither.
     */
    public static int getVideoNumber(String name) {
        if (name == null) {
            return -1;
        }
        int end = name.length();
        // Walks back past trailing non-digits, so "ep12v2" stops at the "2" of "v2" and yields 2,
        // not 12.
        while (end > 0 && !Character.isDigit(name.charAt(end - 1))) {
            end--;
        }
        if (end > 0) {
            int start = end;
            while (start > 0 && Character.isDigit(name.charAt(start - 1))) {
                start--;
            }
            try {
                // Keeping only the last nine digits keeps the value within int range: "1234567890"
                // parses "234567890".
                return Integer.parseInt(name.substring(Math.max(start, end - 9), end));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return parseChinese(name);
    }

    /**
     * Reads numerals the way they are spoken. A digit waits in digit. A unit multiplies the
     * waiting digit, or 1 when there is none, into section. 万 or 亿 folds section and the waiting
     * digit into total. "三百零五" runs 3, then 300, then digit 0, then digit 5, giving 305.
     */
    private static int parseChinese(String name) {
        int total = 0;
        int section = 0;
        int digit = -1;
        boolean found = false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Math.max of the two indexOf results picks whichever table holds c, and is -1 when
            // neither does.
            int d = Math.max(DIGITS.indexOf(c), DIGITS_UPPER.indexOf(c));
            // The fullwidth letter Ｏ is read as zero too.
            if (c == 'Ｏ') {
                d = 0;
            }
            int unit = c == '十' || c == '拾' ? 10 : c == '百' || c == '佰' ? 100 : c == '千' || c == '仟' ? 1000 : 0;
            if (d >= 0) {
                digit = d;
                found = true;
            } else if (unit > 0) {
                // A unit with no digit before it counts once, so 十 alone is 10 and "十二" is 10 + 2.
                section += (digit < 0 ? 1 : digit) * unit;
                digit = -1;
                found = true;
            } else if (c == '万' || c == '亿') {
                // For "三万五千", 万 moves 3 × 10000 into total, 千 puts 5000 into section, and the
                // result is 35000.
                total += (section + Math.max(digit, 0)) * (c == '万' ? 10000 : 100000000);
                section = 0;
                digit = -1;
                found = true;
            } else if (found && c != '第' && c != '集') {
                total = 0;
                section = 0;
                digit = -1;
                found = false;
            }
        }
        // A trailing character other than 第 or 集 also clears it, so "第三季" gives -1.
        return found ? total + section + Math.max(digit, 0) : -1;
    }
}
