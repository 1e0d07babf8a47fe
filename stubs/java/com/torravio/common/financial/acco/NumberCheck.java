// Stand-in for the platform's verifier digit of a number: modulo 11, weights 2 to 7 from the right.
package com.torravio.common.financial.acco;

public class NumberCheck {

    private final String number;

    public NumberCheck(String pNumber) {
        this.number = pNumber;
    }

    /** 11 less the weighted sum's remainder of 11; 11 gives 0, and 10 stays 10 (no single digit). */
    public int getVerifierDigit() {
        int sum = 0;
        int weight = 2;
        for (int i = number.length() - 1; i >= 0; i--) {
            sum += Character.getNumericValue(number.charAt(i)) * weight;
            weight = weight == 7 ? 2 : weight + 1;
        }
        int digit = 11 - sum % 11;
        return digit == 11 ? 0 : digit;
    }
}
