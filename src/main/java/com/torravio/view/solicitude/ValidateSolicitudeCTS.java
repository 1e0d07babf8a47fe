/*
 * Blocks a service-compensation (CTS) account request when the client already holds an active
 * account tied to the same employer. executeNormal reads the product, currency and client from the
 * first TSOLICITUD record. The check runs only when the security property account.type.bank is set
 * and isCTS finds the product flagged. obtainData takes the employer from the first
 * solicitude-person record on transaction 2000. validatePersonAccount then counts the client's
 * account links to accounts where the employer holds the EMP relation. It rejects the request
 * either when more than one such link exists or when the one found has the requested currency.
 */
package com.torravio.view.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.hb.persistence.soli.Tpersonsolicitude;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

public class ValidateSolicitudeCTS extends MaintenanceCommand {

    private Integer person = null;

    private Integer empleador = null;

    private String cmoneda = null;

    private String subsistema = null;

    private String grupoproducto = null;

    private String producto = null;

    /**
     * Current person row with the EMP relation for a given solicitude.
     */
    private final String HQL_SOLICITUDEPERSON = "from " + Tpersonsolicitude.class.getName()
            + " T where T.crelacionproducto='EMP' and T.pk.csolicitud= :csolicitud and T.pk.fhasta = :fhasta";

    /**
     * Finds the client's current account-person rows on accounts where the employer holds the EMP
     * relation, matched by the subquery on the same table.
     */
    private final String HQL_ACCOUNTPERSON = "from " + Tpersonaccount.class.getName()
            + " V where V.pk.cpersona in (:cliente_empleado) and V.pk.ccuenta in (select T.pk.ccuenta from "
            + Tpersonaccount.class.getName()
            + " T where T.pk.cpersona in (:cliente_empleador) and T.crelacionproducto = 'EMP') and V.pk.fhasta=:fhasta";

    /**
     * Same filter as HQL_ACCOUNTPERSON but returning only the row count, which countPersonAccount
     * reads as a Long.
     */
    private final String HQL_COUNTACCOUNTPERSON = "select count (*) from " + Tpersonaccount.class.getName()
            + " V where V.pk.cpersona in (:cliente_empleado) and V.pk.ccuenta in (select T.pk.ccuenta from "
            + Tpersonaccount.class.getName()
            + " T where T.pk.cpersona in (:cliente_empleador) and T.crelacionproducto = 'EMP') and V.pk.fhasta=:fhasta";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        Table tbl_solicitude = pDetail.findTableByName("TSOLICITUD");
        Iterator<Record> iteratorSolicitude = tbl_solicitude.getRecords().iterator();
        Record rec_solicitude = iteratorSolicitude.next();
        this.subsistema = (String) rec_solicitude.findFieldByName("CSUBSISTEMA").getValue();
        this.grupoproducto = (String) rec_solicitude.findFieldByName("CGRUPOPRODUCTO").getValue();
        this.producto = (String) rec_solicitude.findFieldByName("CPRODUCTO").getValue();
        this.cmoneda = (String) rec_solicitude.findFieldByName("CMONEDA").getValue();
        // The client code arrives as text in the record and is parsed here, so a non-numeric value
        // throws NumberFormatException.
        this.person = Integer.parseInt((String) rec_solicitude.findFieldByName("CPERSONA_CLIENTE").getValue());

        PropertiesHandler properties = new PropertiesHandler("security");
        if (properties.getBooleanValue("account.type.bank") && this.isCTS(pDetail)) {
            this.obtainData(pDetail);
            this.validatePersonAccount(pDetail);
        }

        return pDetail;
    }

    public boolean isCTS(Detail pDetail) {

        TviewproductKey tvKey = new TviewproductKey(pDetail.getCompany(), this.subsistema, this.grupoproducto, this.producto,
                ApplicationDates.getDefaultExpiryTimestamp());

        Tviewproduct tviewproduct = (Tviewproduct) Helper.getSession().get(Tviewproduct.class, tvKey);

        // A product with no current view row or no compensation flag is treated as non-CTS, and
        // validation is skipped.
        if (tviewproduct == null || tviewproduct.getCompensacionservicio() == null) {
            return false;
        }

        return tviewproduct.getCompensacionservicio().compareTo("1") == 0;

    }

    public void obtainData(Detail pDetail) throws Exception {
        // Only transaction 2000 sets the employer, using record number 1 of TSOLICITUDPERSONAS;
        // otherwise empleador keeps its current value.
        if (pDetail.getTransaction().compareTo("2000") == 0) {
            Table tbl_personSolicitude = pDetail.findTableByName("TSOLICITUDPERSONAS");
            this.empleador = Integer.parseInt((String) tbl_personSolicitude.findRecordByNumber(1).findFieldByName("CPERSONA").getValue());
        }

    }

    /**
     * Looks up the solicitude's current EMP person row by solicitude code.
     */
    public Tpersonsolicitude getTpersonSolicitude(String solicitud) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(this.HQL_SOLICITUDEPERSON);
        utilHB.setString("csolicitud", solicitud);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

        return (Tpersonsolicitude) utilHB.getObject();
    }

    public void validatePersonAccount(Detail pdetail) throws Exception {

        // With two or more matching links the request is rejected whatever the currency; with
        // exactly one, the currency comparison below decides.
        if (countPersonAccount()) {
            throw new TorravioException("DPL091", "SE ENCUENTRA ACTIVA UNA CUENTA DEL CLIENTE TITULAR CON EL MISMO EMPLEADOR Y MONEDA");
        }

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(this.HQL_ACCOUNTPERSON);
        utilHB.setInteger("cliente_empleado", this.person);
        utilHB.setInteger("cliente_empleador", this.empleador);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

        // The matched row gives the account number, and that account's current record is loaded
        // for the company to read its currency.
        if (utilHB.getObject() != null) {

            TaccountKey taccountkey = new TaccountKey(((Tpersonaccount) utilHB.getObject()).getPk().getCcuenta(),
                    ApplicationDates.getDefaultExpiryTimestamp(), pdetail.getCompany());
            Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountkey);

            // Example: an existing account in the same currency as the request throws DPL091,
            // while an account in another currency lets the request through.
            if (taccount.getCmoneda().compareTo(this.cmoneda) == 0) {
                throw new TorravioException("DPL091", "SE ENCUENTRA ACTIVA UNA CUENTA DEL CLIENTE TITULAR CON EL MISMO EMPLEADOR Y MONEDA");
            }

        }

    }

    public boolean countPersonAccount() throws Exception {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(this.HQL_COUNTACCOUNTPERSON);
        utilHB.setInteger("cliente_empleado", this.person);
        utilHB.setInteger("cliente_empleador", this.empleador);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

        Long cantidadRegistros = (Long) utilHB.getObject();

        // Returns true only for a count above 1; a count of 1 or 0 falls through to the single-row
        // lookup.
        return cantidadRegistros > 1;

    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
