// Stand-in for the platform's helper of account-opening requests: a company's system parameters, a person, a request's rate categories, draw conditions and insurances.
package com.torravio.solicitude.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.soli.Tcategoryratesolicitude;
import com.torravio.hb.persistence.soli.Tturnconditionsolicitude;
import com.torravio.hb.persistence.soli.loan.Tsafesolicitude;

import java.util.List;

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

    /** The current rate categories of one sequence of a request of the company. */
    @SuppressWarnings("unchecked")
    public List<Tcategoryratesolicitude> getCategoryRatesSolicitude(Integer pCompany, Long pSolicitude, Integer pSequence)
            throws Exception {
        return current("Tcategoryratesolicitude", pCompany, pSolicitude, pSequence);
    }

    /** The current draw conditions of one sequence of a request of the company. */
    @SuppressWarnings("unchecked")
    public List<Tturnconditionsolicitude> getDraftCondition(Integer pCompany, Long pSolicitude, Integer pSequence) throws Exception {
        return current("Tturnconditionsolicitude", pCompany, pSolicitude, pSequence);
    }

    /** The current insurances of one sequence of a request of the company. */
    @SuppressWarnings("unchecked")
    public List<Tsafesolicitude> getSafesSolicitude(Integer pCompany, Long pSolicitude, Integer pSequence) throws Exception {
        return current("Tsafesolicitude", pCompany, pSolicitude, pSequence);
    }

    @SuppressWarnings("rawtypes")
    private List current(String pEntity, Integer pCompany, Long pSolicitude, Integer pSequence) {
        return Helper.getSession().createQuery("from " + pEntity + " t where t.pk.cpersona_compania = :company"
                + " and t.pk.csolicitud = :solicitude and t.pk.secuencia = :sequence and t.pk.fhasta = :fhasta")
                .setParameter("company", pCompany).setParameter("solicitude", pSolicitude).setParameter("sequence", pSequence)
                .setParameter("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP).list();
    }
}
