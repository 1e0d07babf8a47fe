// Stand-in for the platform's text formatting helper: a value fitted to a fixed width.
package com.torravio.common.strutils;

public final class StrFormat {

    private StrFormat() {
    }

    /**
     * The text of the value (empty when null) filled with the character up to the length, on the
     * left ("left") or on the right ("right"), and cut to the length when longer.
     */
    public static String StrFill(Object pValue, int pLength, char pFill, String pSide) {
        String text = pValue == null ? "" : pValue.toString();
        if (text.length() >= pLength) {
            return text.substring(0, pLength);
        }
        String fill = StrRepeat.repeat(pFill, pLength - text.length());
        return "left".equals(pSide) ? fill + text : text + fill;
    }
}
