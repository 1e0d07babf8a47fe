// Stand-in for the platform's system parameters of a company: the current row of TCOMPANIAPARAMETROSSISTEMA.
package com.torravio.general;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;

public final class ParameterHelper {

    private static final ParameterHelper INSTANCE = new ParameterHelper();

    private ParameterHelper() {
    }

    public static ParameterHelper getInstance() {
        return INSTANCE;
    }

    /** The text value of a parameter of the company, or null when the company lacks it. */
    public String obtainParameterText(String pParameter, Integer pCompany) {
        Tsystemparametercompany parameter = parameter(pParameter, pCompany);
        return parameter == null ? null : parameter.getValortexto();
    }

    /** The numeric value of a parameter of the company, or null when the company lacks it. */
    public Integer obtainParameterNumber(String pParameter, Integer pCompany) {
        Tsystemparametercompany parameter = parameter(pParameter, pCompany);
        return parameter == null || parameter.getValornumerico() == null ? null : parameter.getValornumerico().intValue();
    }

    private static Tsystemparametercompany parameter(String pParameter, Integer pCompany) {
        return (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class,
                new TsystemparametercompanyKey(pCompany, pParameter, ApplicationDates.getDefaultExpiryTimestamp()));
    }
}
