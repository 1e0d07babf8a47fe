// Stand-in for the platform's number in words: a whole number written in Spanish capitals.
package com.torravio.common;

public class ConvertNumberToLetter {

    private static final String[] UNITS = {"", "UNO", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE", "OCHO", "NUEVE",
        "DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE", "DIECISEIS", "DIECISIETE", "DIECIOCHO", "DIECINUEVE",
        "VEINTE", "VEINTIUNO", "VEINTIDOS", "VEINTITRES", "VEINTICUATRO", "VEINTICINCO", "VEINTISEIS", "VEINTISIETE",
        "VEINTIOCHO", "VEINTINUEVE"};

    private static final String[] TENS = {"", "", "", "TREINTA", "CUARENTA", "CINCUENTA", "SESENTA", "SETENTA", "OCHENTA",
        "NOVENTA"};

    private static final String[] HUNDREDS = {"", "CIENTO", "DOSCIENTOS", "TRESCIENTOS", "CUATROCIENTOS", "QUINIENTOS",
        "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS", "NOVECIENTOS"};

    /** The number in words: 1234 is "MIL DOSCIENTOS TREINTA Y CUATRO", 0 is "CERO". */
    public String toLetras(long pNumber) {
        if (pNumber == 0) {
            return "CERO";
        }
        if (pNumber < 0) {
            return "MENOS " + toLetras(-pNumber);
        }
        return words(pNumber).trim();
    }

    private String words(long pNumber) {
        if (pNumber >= 1000000000000L) {
            long billions = pNumber / 1000000000000L;
            return (billions == 1 ? "UN BILLON" : apocope(words(billions)) + " BILLONES") + " " + words(pNumber % 1000000000000L);
        }
        if (pNumber >= 1000000) {
            long millions = pNumber / 1000000;
            return (millions == 1 ? "UN MILLON" : apocope(words(millions)) + " MILLONES") + " " + words(pNumber % 1000000);
        }
        if (pNumber >= 1000) {
            long thousands = pNumber / 1000;
            return (thousands == 1 ? "MIL" : apocope(words(thousands)) + " MIL") + " " + words(pNumber % 1000);
        }
        if (pNumber >= 100) {
            return (pNumber == 100 ? "CIEN" : HUNDREDS[(int) (pNumber / 100)]) + " " + words(pNumber % 100);
        }
        if (pNumber >= 30) {
            return TENS[(int) (pNumber / 10)] + (pNumber % 10 == 0 ? "" : " Y " + UNITS[(int) (pNumber % 10)]);
        }
        return UNITS[(int) pNumber];
    }

    /** "UNO" before a noun is "UN": twenty-one thousand is "VEINTIUN MIL". */
    private String apocope(String pWords) {
        String words = pWords.trim();
        if (words.endsWith("VEINTIUNO")) {
            return words.substring(0, words.length() - 1);
        }
        return words.endsWith("UNO") ? words.substring(0, words.length() - 1) : words;
    }
}
