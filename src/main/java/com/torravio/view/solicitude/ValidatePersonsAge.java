/*
 * Checks that the natural persons on a solicitude fall within the age limits of the requested
 * product, and fails the transaction when they do not. validateAgent walks the TSOLICITUDPERSONAS
 * records with principal holders first. For a natural-person principal it loads the product's age
 * rules and the person's birth date, then runs the minimum and maximum checks. A principal who is
 * under age, when the VALIDATE_AGENT parameter allows it, leaves the loop looking for a
 * natural-person agent (APD or APO) to check instead. The loop, getProductInformation,
 * getPersonAge and the compare methods all share their results through instance fields, with
 * isCorrectAge deciding the final error.
 */
package com.torravio.view.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.natural.Trequestnatural;
import com.torravio.hb.persistence.person.natural.TrequestnaturalKey;
import com.torravio.hb.persistence.soli.Tproductrelationshipid;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.solicitude.helper.SolicitudeHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class ValidatePersonsAge extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    private Table solicitudpersona = null;

    private Integer person = null;

    private String relation = null;

    private Integer company = null;

    private String principal = null;

    private String tipopersona = null;

    /**
     * Whole-year age limits taken from the product's natural-person requirements; they stay zero
     * until getProductInformation runs for a principal, and an agent check reuses whatever values
     * the principal set.
     */
    BigDecimal MinAge = BigDecimal.ZERO;

    BigDecimal MaxAge = BigDecimal.ZERO;

    /**
     * Set to 1 only when the product's permitemenoredad flag is "1"; for principals it makes
     * hasMaximumAge use MinAge as the upper bound.
     */
    int permiteMenordeEdad = 0;

    private Date today;

    private Date birthday;

    /**
     * Written by the JUR shortcut and by compareMin and compareMax; if it is still false after the
     * loop, the command ends with DVI259.
     */
    boolean isCorrectAge = false;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        validateAgent(pDetail);
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    /**
     * Filtering on the default expiry date picks the person's current basic-information row.
     */
    private final String HQL_PERSONAGE = "SELECT t.fnacimiento FROM com.torravio.hb.persistence.person.natural.Tbasicinformationnatural"
            + " t WHERE t.pk.cpersona=:person AND t.pk.fhasta=:fhasta";

    /**
     * Sets birthday from that row and today from the company's accounting date, so ages are
     * measured against the accounting date rather than the system clock.
     */
    private void getPersonAge(Integer companyPerson, Integer cpersona) throws Exception {
        UtilHB utilHB = new UtilHB(this.HQL_PERSONAGE);
        utilHB.setInteger("person", cpersona);
        utilHB.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
        this.birthday = (Date) utilHB.getObject();
        if (this.birthday == null) {
            throw new TorravioException("DVI280", "FALTA COMPLETAR DATOS PRINCIPALES DEL CLIENTE");
        }
        this.today = FinancialHelper.getInstance().getAccountingdate(companyPerson, 0).getFcontable();
    }

    private boolean isUnderMinimumAge(String pPrincipal) throws Exception {
        Dates birthdaytmp = new Dates(this.birthday, CalculationBase.B365365);
        birthdaytmp.addField(Calendar.YEAR, this.MinAge.intValue());
        // Adds MinAge years to the birth date and compares with today: with MinAge 18, a person
        // whose 18th birthday is tomorrow is under age, while on the birthday itself compareTo
        // returns 0 and the person passes.
        return this.today.compareTo(birthdaytmp.getDate()) < 0;
    }

    private boolean hasMaximumAge(String pPrincipal) throws Exception {
        Dates birthdaytmp = new Dates(this.birthday, CalculationBase.B365365);
        // A principal on a product that allows minors is bounded by MinAge; every other case is
        // bounded by MaxAge.
        BigDecimal tmpMaxAge = (pPrincipal.compareTo("1") == 0 && this.permiteMenordeEdad == 1) ? this.MinAge
                : this.MaxAge;
        birthdaytmp.addField(Calendar.YEAR, tmpMaxAge.intValue());
        // The limit is reached on the anniversary itself: with MaxAge 65, compareTo returns 0 on
        // the 65th birthday and the check fails, so the person must be strictly younger.
        return this.today.compareTo(birthdaytmp.getDate()) >= 0;
    }

    private void valPersonal(String pPrincipal) throws Exception {
        if (this.tipopersona.compareTo("NAT") == 0) {
            Tsystemparametercompany tp = SolicitudeHelper.getInstance().getParam(this.company, "VALIDATE_AGENT");
            compareMin(tp, pPrincipal);
            compareMax(tp, pPrincipal);
        }
    }

    private void compareMin(Tsystemparametercompany tp, String pPrincipal) throws Exception {
        if (isUnderMinimumAge(pPrincipal)) {
            this.isCorrectAge = false;
            // An under-age agent always fails here; an under-age principal fails only when
            // VALIDATE_AGENT is not "1", otherwise isCorrectAge stays false and validateAgent goes
            // on to look for an agent.
            if (pPrincipal.compareTo("1") != 0) {
                throw new TorravioException("DVI239", "EL APODERADO NO CUMPLE CON LA EDAD MINIMA REQUERIDA PARA EL PRODUCTO");
            } else if (tp.getValortexto().compareTo("1") != 0) {
                throw new TorravioException("DVI338", "EL TITULAR PRINCIPAL NO CUMPLE CON LA EDAD MINIMA REQUERIDA PARA EL PRODUCTO");
            }
        } else {
            this.isCorrectAge = true;
        }
    }

    private void compareMax(Tsystemparametercompany tp, String pPrincipal) throws Exception {
        if (hasMaximumAge(pPrincipal)) {
            this.isCorrectAge = false;
            if (pPrincipal.compareTo("1") == 0) {
                throw new TorravioException("DVI258", "EL TITULAR PRINCIPAL NO CUMPLE CON LA EDAD MAXIMA REQUERIDA PARA EL PRODUCTO");
            } else {
                throw new TorravioException("DVI111", "EL APODERADO NO CUMPLE CON LA EDAD MAXIMA REQUERIDA PARA EL PRODUCTO");
            }
        }
    }

    private void validateAgent(Detail pDetail) throws Exception {
        this.solicitudpersona = pDetail.findTableByName("TSOLICITUDPERSONAS");
        if (this.solicitudpersona == null) {
            return;
        }
        // Principals must come first because the agent branch relies on company and the age limits
        // that getProductInformation sets while handling a principal.
        for (Record rec : principalFirst(this.solicitudpersona)) {
            this.person = rec.findFieldByName("CPERSONA").getIntegerValue();
            this.relation = rec.findFieldByName("CRELACIONPRODUCTO").getStringValue();
            Tproductrelationshipid tproductrelationshipid = (Tproductrelationshipid) Helper.getSession().get(Tproductrelationshipid.class,
                    relation);
            this.principal = tproductrelationshipid.getEsprincipal();
            TpersonKey tpk = new TpersonKey(this.person, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tperson tp = (Tperson) Helper.getBean(Tperson.class, tpk);
            this.tipopersona = tp.getCtipopersona();
            // Legal persons ("JUR") acting as principal or agent pass the age rule outright.
            if (this.tipopersona.compareTo("JUR") == 0 && (this.principal.compareTo("1") == 0
                    || this.relation.compareTo("APD") == 0 || this.relation.compareTo("APO") == 0)) {
                this.isCorrectAge = true; // La edad no se valida para personas juridicas
            }
            if (this.principal.compareTo("1") == 0) {
                if (this.tipopersona.compareTo("NAT") == 0) {
                    // Loads the product limits and company, which getPersonAge below needs;
                    // getPersonAge also runs inside getProductInformation, so the birth date is
                    // read twice.
                    getProductInformation(pDetail);
                    getPersonAge(this.company, this.person);
                    valPersonal(this.principal);
                    // A principal allowed to be under age leaves isCorrectAge false, so the loop
                    // moves on to the agents; any other principal outcome stops the loop.
                    if (!this.isCorrectAge) {
                        continue;
                    }
                }
                break;
            } else if ((this.relation.compareTo("APD") == 0 || this.relation.compareTo("APO") == 0) && this.tipopersona.compareTo("NAT") == 0) {
                getPersonAge(this.company, this.person);
                valPersonal(this.principal);
                break;
            }
        }
        // Reached when no principal passed and no agent was found or checked, for example a
        // principal who is under age with no APD or APO record after it.
        if (!this.isCorrectAge) {
            throw new TorravioException("DVI259", "DEBE INGRESAR POR LO MENOS UN APODERADO PARA EL TITULAR DE LA CUENTA");
        }
    }

    /**
     * Returns the records with principal holders first, keeping the original order otherwise.
     */
    private List<Record> principalFirst(Table table) throws Exception {
        List<Record> first = new ArrayList<Record>();
        List<Record> rest = new ArrayList<Record>();
        for (Record rec : table.getRecords()) {
            Tproductrelationshipid rel = (Tproductrelationshipid) Helper.getSession().get(Tproductrelationshipid.class,
                    rec.findFieldByName("CRELACIONPRODUCTO").getStringValue());
            if (rel.getEsprincipal().compareTo("1") == 0) {
                first.add(rec);
            } else {
                rest.add(rec);
            }
        }
        // Principals and the rest keep their input order.
        first.addAll(rest);
        return first;
    }

    private void getProductInformation(Detail pDetail) throws Exception {
        Table tbl_solicitude = pDetail.findTableByName("TSOLICITUD");
        // Without a TSOLICITUD table, company and the limits keep their previous values.
        if (tbl_solicitude != null) {
            Iterator<Record> iterator = tbl_solicitude.getRecords().iterator();
            Record rec_solicitude = null;
            if (iterator.hasNext()) {
                rec_solicitude = iterator.next();
            }

            this.company = pDetail.getCompany();
            TrequestnaturalKey trequestnaturalKey = new TrequestnaturalKey(this.company,
                    rec_solicitude.findFieldByName("CSUBSISTEMA").getStringValue(),
                    rec_solicitude.findFieldByName("CGRUPOPRODUCTO").getStringValue(),
                    rec_solicitude.findFieldByName("CPRODUCTO").getStringValue(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Trequestnatural trequestnatural = (Trequestnatural) Helper.getSession().get(Trequestnatural.class, trequestnaturalKey);
            if (trequestnatural == null) {
                throw new TorravioException("DVI277",
                        "NO EXISTE REQUERIMIENTOS DEFINIDOS PARA EL PRODUCTO: SUBSISTEMA {0} GRUPO {1} PRODUCTO {2}",
                        new Object[]{rec_solicitude.findFieldByName("CSUBSISTEMA").getStringValue(),
                    rec_solicitude.findFieldByName("CGRUPOPRODUCTO").getStringValue(),
                    rec_solicitude.findFieldByName("CPRODUCTO").getStringValue()});
            } else {
                getPersonAge(this.company, this.person);
                this.permiteMenordeEdad = (trequestnatural.getPermitemenoredad() != null
                        && trequestnatural.getPermitemenoredad().compareTo("1") == 0) ? 1 : 0;
                // Converting through toString keeps the stored numbers exact; only their integer
                // part is used when adding years.
                this.MinAge = new BigDecimal(trequestnatural.getEdadminima().toString());
                this.MaxAge = new BigDecimal(trequestnatural.getEdadmaxima().toString());
            }
        }

    }

}
