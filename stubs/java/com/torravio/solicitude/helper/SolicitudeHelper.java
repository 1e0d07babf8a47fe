// Stand-in for the platform's helper of account-opening requests: a company's system parameters, a person.
package com.torravio.solicitude.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;

public class SolicitudeHelper {

    private static final SolicitudeHelper INSTANCE = new SolicitudeHelper();

    public static SolicitudeHelper getInstance() {
        return INSTANCE;
    }

    /** The company's current parameter of that name, null when it has none. */
    public Tsystemparametercompany getParam(Integer pCompany, String pName) throws Exception {
        return (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class,
                new TsystemparametercompanyKey(pCompany, pName, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
    }

    /** The person's current row, null when there is none. */
    public Tperson getPerson(Integer pCpersona) throws Exception {
        return (Tperson) Helper.getBean(Tperson.class, new TpersonKey(pCpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
    }
}
