// Stand-in for the platform's frequencies of payments and transfers: a code and its days, the codes of Frecuency.
package com.torravio.general.control;

public enum Frequences {
    DIARIO(1, 1), SEMANAL(2, 7), QUINCENAL(3, 15), MENSUAL(4, 30), BIMESTRAL(5, 60), TRIMESTRAL(6, 90),
    CUATRIMESTRAL(7, 120), SEMESTRAL(8, 180), ANUAL(9, 360);

    private final Integer code;
    private final Integer frecuency;

    Frequences(Integer pCode, Integer pFrecuency) {
        this.code = pCode;
        this.frecuency = pFrecuency;
    }

    public Integer getCode() {
        return code;
    }

    /** The days of the frequency. */
    public Integer getFrecuency() {
        return frecuency;
    }

    /** The frequency of a code; null for an unknown code. */
    public static Frequences getFrequences(Integer pCode) {
        for (Frequences value : values()) {
            if (value.code.equals(pCode)) {
                return value;
            }
        }
        return null;
    }
}
