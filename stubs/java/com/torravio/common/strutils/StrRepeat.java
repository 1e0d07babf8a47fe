// Stand-in for the platform's text helper: a character repeated.
package com.torravio.common.strutils;

public final class StrRepeat {

    private StrRepeat() {
    }

    /** The character repeated the times given (none when not above zero). */
    public static String repeat(char pCharacter, int pTimes) {
        return pTimes > 0 ? String.valueOf(pCharacter).repeat(pTimes) : "";
    }
}
