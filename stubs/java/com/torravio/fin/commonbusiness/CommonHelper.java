// Stand-in for the platform's common business helper: the value of a company's system parameter.
package com.torravio.fin.commonbusiness;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;

public class CommonHelper {

    /**
     * The value of the current row of the parameter in the company: its number, else its date,
     * else its text; null when the company lacks it.
     */
    public Object getSystemParameterCompany(Integer pCompany, String pParameter) throws Exception {
        Tsystemparametercompany parameter = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class,
                new TsystemparametercompanyKey(pCompany, pParameter, ApplicationDates.getDefaultExpiryTimestamp()));
        if (parameter == null) {
            return null;
        }
        if (parameter.getValornumerico() != null) {
            return parameter.getValornumerico();
        }
        return parameter.getValorfecha() != null ? parameter.getValorfecha() : parameter.getValortexto();
    }
}
