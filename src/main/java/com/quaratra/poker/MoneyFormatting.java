package com.quaratra.poker;

import java.text.NumberFormat;

public class MoneyFormatting {
    /**
     * Example: 1500000 with maxLength 3 has 7 digits, so the leading group is 1 digit. Trailing
     * zeros are cut to "15", giving "1.5M".
     */
    public static String abbreviatedNumberString(long num, int maxLength) {
        // Abbreviate a number to at most maxLength digits plus a magnitude letter
        StringBuffer s = new StringBuffer(Long.toString(num));
        int magnitude = s.length();
        int minLength = magnitude % 3;

        minLength = minLength == 0?3:minLength;
        for (int i = s.length() - 1; i >= 1 && i >= minLength && (s.charAt(i) == '0' || s.length() > maxLength); i--)
            s.deleteCharAt(i);

        // Decimal point if digits remain after the leading group
        if (s.length() > minLength) s.insert(minLength, ".");

        // Add appropriate letter

        String[] abbreviations = { "", "K", "M", "B", "T", "Q", "Q", "S", "S", "O"};
        int abbrevIndex = (magnitude - 1) / 3;
        if (abbrevIndex < abbreviations.length) s.append(abbreviations[abbrevIndex]);

        return s.toString();
    }

    // Currency format without fraction digits
    public static String formatMoney(long chips) {
        // The currency symbol and grouping come from the default locale. In a US locale 1234567
        // becomes "$1,234,567".
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setGroupingUsed(true);
        nf.setMaximumFractionDigits(0);
        nf.setMinimumIntegerDigits(1);
        return nf.format(chips);
    }
}
