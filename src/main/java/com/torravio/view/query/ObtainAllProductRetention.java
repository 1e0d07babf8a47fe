/*
 * Lists a person's fund retentions on accounts as records of the TPROVIDENCIASPRODUCTO table,
 * adding each account's product and concept descriptions. execute reads the person code and picks
 * a status clause from the transaction code. processProvidence reads the table's optional
 * criteria. obtainRetentionProductByDocument builds an HQL query from a fixed join, one clause per
 * criterion that is given and the status clause. It binds only the parameters whose clause was
 * added. processAccountRetention then turns each returned row into a record. Clauses and bindings
 * come from the same null tests, so they must change together.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.CriterionType;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.gene.Tconcept;
import com.torravio.hb.persistence.gene.TconceptKey;
import com.torravio.hb.persistence.prod.Tproduct;
import com.torravio.hb.persistence.prod.TproductKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.maintenance.ActionBlockedTypes;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.List;

public class ObtainAllProductRetention extends QueryCommand {


    /**
     * Joins person retention, legal ruling, account retention and ruling document rows on ruling
     * number and document number, all at the validity timestamp bound to vfhasta, for the person
     * bound to vcpersona. Columns by index: 0 account, 1 company, 2 concept, 3 ruling date, 4
     * ruling number, 5 document date, 6 document number, 7 status, 8 pending amount, 9 expiry date
     * from a correlated subquery on the term account. processAccountRetention reads them by these
     * indexes.
     */
    private static final String HQL_PRODUCTACCOUNTRETENTION = "select taccountr.pk.ccuenta,"
            + " taccountr.pk.cpersona_compania," + " taccountr.cconcepto,"
            + " tlegal.fprovidencia,"
            + " tlegal.pk.numeroprovidencia,"
            + " tlegaloficio.foficio,"
            + " tlegaloficio.pk.numerooficio,"
            + " taccountr.estatusretencion,"
            + " taccountr.montopendiente,"
            + " ( select termaccount.fvencimiento"
            + " from com.torravio.hb.persistence.acco.term.Ttermaccount termaccount "
            + " where termaccount.pk.fhasta = taccountr.pk.fhasta and termaccount.pk.ccuenta = taccountr.pk.ccuenta )"
            + " from com.torravio.hb.persistence.person.Tpersonfundsretention tpersonretention,"
            + " com.torravio.hb.persistence.person.juri.Tlegalruling tlegal,"
            + " com.torravio.hb.persistence.acco.Taccountfundsretention taccountr,"
            + " com.torravio.hb.persistence.person.juri.Tlegalrulingdocument tlegaloficio"
            + " where tlegal.pk.numeroprovidencia = tpersonretention.pk.numeroprovidencia"
            + " and taccountr.pk.numeroprovidencia = tlegal.pk.numeroprovidencia"
            + " and tpersonretention.pk.numerooficio = taccountr.pk.numerooficio"
            + " and tlegaloficio.pk.numeroprovidencia = tlegal.pk.numeroprovidencia"
            + " and tlegaloficio.pk.numeroprovidencia = taccountr.pk.numeroprovidencia"
            + " and tlegaloficio.pk.numerooficio = taccountr.pk.numerooficio"
            + " and tlegaloficio.pk.numeroprovidencia = tpersonretention.pk.numeroprovidencia"
            + " and tlegaloficio.pk.numerooficio = tpersonretention.pk.numerooficio"
            + " and taccountr.pk.fhasta=:vfhasta"
            + " and tlegal.pk.fhasta=:vfhasta and tlegaloficio.pk.fhasta=:vfhasta"
            + " and tpersonretention.pk.fhasta=:vfhasta"
            + " and tpersonretention.pk.cpersona=:vcpersona ";

    /**
     * Optional clauses, each appended only when its criterion is non-null. Each names a parameter
     * that setDate or setString binds under the same name. The date clauses apply trunc to both
     * sides, so the time of day is ignored.
     */
    private static final String HQL_CRITERIONFPRIVIDENCIA = " and trunc(tlegal.fprovidencia) = trunc(:vfprovidencia) ";
    private static final String HQL_CRITERIONNPROVIDENCIA = " and tlegal.pk.numeroprovidencia = :numeroprovidencia ";
    private static final String HQL_CRITERIONFOFICIO = " and trunc(tlegaloficio.foficio) = trunc(:vfoficio) ";
    private static final String HQL_CRITERIONOFICIO = " and taccountr.pk.numerooficio = :numerooficio ";
    private static final String HQL_CRITERIONNCCUENTA = " and taccountr.pk.ccuenta = :ccuenta ";

    /**
     * The status clauses are appended last, and the transaction code chooses between them. Both
     * also require status ING. Neither starts with a space, so they rely on the text before them
     * ending in one.
     */
    private static final String HQL_CRITERON_ESTATUSLEVAN = "and taccountr.estatusretencion not in ('LEV') and taccountr.estatusretencion='ING'";
    private static final String HQL_CRITERON_ESTATUSEMBAR = "and taccountr.estatusretencion not in ('LEV', 'TOT', 'CRE', 'DEB', 'BLQ', 'BLF') and taccountr.estatusretencion='ING' ";

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.torravio.processor.query.QueryCommand#execute(com.torravio.dto.management
     * .Detail)
     */
    public Detail execute(Detail detail) throws Exception
    {
        // The person code is bound as vcpersona for every query.
        Integer cpersona = detail.findFieldByNameCreate("CODIGOPERSONA").getIntegerValue();
        Table tprovidenciaproducto = detail.findTableByName("TPROVIDENCIASPRODUCTO");
        String estatuscriterio = obtainCriteroEstatus(detail.getTransaction());
        processProvidence(cpersona, tprovidenciaproducto, detail.getLanguage(),
                estatuscriterio);
        return detail;
    }

    private String obtainCriteroEstatus(String transaction)
    {
        // Transaction 6001 gets the shorter exclusion list, and every other transaction gets the
        // longer one. The transaction must be non-null.
        return transaction.compareTo("6001") == 0 ? HQL_CRITERON_ESTATUSLEVAN
                : HQL_CRITERON_ESTATUSEMBAR;
    }

    private void processProvidence(Integer cpersona, Table tprovidenciaproducto,
            String language, String estatuscriterio) throws Exception
    {

        // Each criterion is converted to the type its clause binds, and a null value leaves that
        // clause out. All five criteria must exist on the table, since getValue is called on each
        // lookup directly.
        Date cfprovidencia = (Date)BeanManager.convertObject(tprovidenciaproducto.findCriterionByName("FPROVIDENCIA",
                CriterionType.NORMAL).getValue(),Date.class);
        String cnumeroprovidencia = (String) BeanManager.convertObject(tprovidenciaproducto.findCriterionByName(
                "NUMEROPROVIDENCIA", CriterionType.NORMAL).getValue(),String.class);
        Date cfoficio = (Date)BeanManager.convertObject(
                tprovidenciaproducto.findCriterionByName("FOFICIO", CriterionType.NORMAL).getValue(),Date.class);
        String numerooficio = (String) BeanManager.convertObject(tprovidenciaproducto.findCriterionByName("NUMEROOFICIO",
                CriterionType.NORMAL).getValue(),String.class);
        String cccuenta = (String) BeanManager.convertObject(tprovidenciaproducto.findCriterionByName("CCUENTA",
                CriterionType.NORMAL).getValue(),String.class);

        List<Object[]> tlaccountsretention = obtainRetentionProductByDocument
                (
                        cpersona, cfprovidencia, cnumeroprovidencia, cfoficio, numerooficio,
                        cccuenta, estatuscriterio);
        processAccountRetention(tlaccountsretention, tprovidenciaproducto, language);
    }

    private void processAccountRetention(List<Object[]> tlaccountsretention,
            Table tprovidenciaproducto, String language) throws Exception
    {
        // Each row yields one record. The account is loaded by company and number to get its
        // subsystem, product group and product, which key the product description in the request
        // language.
        for (Object[] taccountretention : tlaccountsretention) {
            AccountHelper acch = new AccountHelper();
            String ccuenta = (String) taccountretention[0];
            // The account, product and concept must all exist, as their getters are called without
            // null checks.
            Taccount tccuenta = acch.getAccount((Integer) taccountretention[1], ccuenta);
            TproductKey tpkey = new TproductKey(language,
                    tccuenta.getPk().getCpersona_compania(), tccuenta.getCsubsistema(),
                    tccuenta.getCgrupoproducto(), tccuenta.getCproducto(),
                    ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tproduct tproduct = (Tproduct) Helper.getBean(Tproduct.class, tpkey);
            Record raccountretention = new Record();
            raccountretention.findFieldByNameCreate("CSUBSISTEMA").setValue(
                    tccuenta.getCsubsistema());
            raccountretention.findFieldByNameCreate("CGRUPOPRODUCTO").setValue(
                    tccuenta.getCgrupoproducto());
            raccountretention.findFieldByNameCreate("CPRODUCTO").setValue(
                    tccuenta.getCproducto());
            raccountretention.findFieldByNameCreate("CCONCEPTO").setValue(
                    taccountretention[2]);
            raccountretention.findFieldByNameCreate("FPROVIDENCIA").setValue(
                    BeanManager.convertObject(taccountretention[3], Date.class));
            raccountretention.findFieldByNameCreate("NUMEROPROVIDENCIA").setValue(
                    taccountretention[4]);
            raccountretention.findFieldByNameCreate("FOFICIO").setValue(
                    BeanManager.convertObject(taccountretention[5], Date.class));
            raccountretention.findFieldByNameCreate("NUMEROOFICIO").setValue(
                    taccountretention[6]);
            raccountretention.findFieldByNameCreate("CCUENTA").setValue(
                    tccuenta.getPk().getCcuenta());
            raccountretention.findFieldByNameCreate("CESTATUS").setValue(
                    taccountretention[7]);
            raccountretention.findFieldByNameCreate("DPRODUCTO").setValue(
                    tproduct.getDescripcion());
            // The action type is derived from the status in column 7.
            String actiontype = obtainActionType((String) taccountretention[7]);
            raccountretention.findFieldByNameCreate("ACTIONTYPE").setValue(actiontype);
            // The concept description is looked up by language and the concept code from column 2,
            // at the default expiry timestamp.
            TconceptKey tck = new TconceptKey(language,
                    (String) taccountretention[2],
                    ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tconcept tconcept = (Tconcept) Helper.getBean(Tconcept.class, tck);
            raccountretention.findFieldByNameCreate("DCONCEPTO").setValue(
                    tconcept.getDescripcion());
            raccountretention.findFieldByNameCreate("MONTOPENDIENTE").setValue(taccountretention[8]);
            tprovidenciaproducto.addRecord(raccountretention);
            raccountretention.findFieldByNameCreate("FVENCIMIENTO").setValue(taccountretention[9]);
        }
    }

    /**
     * Statuses of the entered and partial-lift kinds map to the funds-retention action type. Any
     * other status is returned as it is, so a status such as LEV comes back as LEV.
     */
    private String obtainActionType(String estatus) throws Exception
    {
        String actiontype = estatus;
        if (estatus.compareTo(BlockedStatusTypes.INGRESADA.getType()) == 0
                || estatus.compareTo(BlockedStatusTypes.LEVANTAMIENTO_PARCIAL.getType()) == 0)
            actiontype = ActionBlockedTypes.FUNDSRETENTION.getType();

        return actiontype;
    }

    /**
     * The sentence is built as base query, then optional clauses, then the status clause.
     * vcpersona and vfhasta are always bound. Each optional parameter is bound only when its value
     * is non-null, which mirrors the clauses obtainStringCriterion added.
     */
    private List<Object[]> obtainRetentionProductByDocument(Integer cpersona,
            Date fprovidencia, String numeroprividencia, Date foficio,
            String numerooficio, String cccuenta, String estatuscriterio) throws Exception
    {
        String criterios = obtainStringCriterion(fprovidencia, numeroprividencia,
                foficio, numerooficio, cccuenta);
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_PRODUCTACCOUNTRETENTION + criterios + estatuscriterio);
        utilhb.setInteger("vcpersona", cpersona);
        // The same default expiry timestamp filters all four joined entities through the single
        // vfhasta parameter.
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        // These null tests must match those in obtainStringCriterion, or a clause would be left
        // without its parameter.
        utilhb = setDate(utilhb, fprovidencia, "vfprovidencia");
        utilhb = setString(utilhb, numeroprividencia, "numeroprovidencia");
        utilhb = setDate(utilhb, foficio, "vfoficio");
        utilhb = setString(utilhb, numerooficio, "numerooficio");
        utilhb = setString(utilhb, cccuenta, "ccuenta");

        return utilhb.getList(false);
    }

    /**
     * Binds only a non-null value and returns the same UtilHB, so callers chain by reassignment.
     */
    private UtilHB setString(UtilHB utilhb, String data, String field)
    {
        if (data != null) {
            utilhb.setString(field, data);
        }
        return utilhb;
    }

    /**
     * Same rule as setString, binding a date instead.
     */
    private UtilHB setDate(UtilHB utilhb, Date vfecha, String field)
    {
        if (vfecha != null)
            utilhb.setDate(field, vfecha);

        return utilhb;
    }

    private String obtainStringCriterion(Date fprovidencia, String numeroprividencia,
            Date foficio, String numerooficio, String cccuenta)
    {

        // Joins the five optional clauses in a fixed order, and an absent criterion adds an empty
        // string. For example, if only numerooficio and cccuenta are given, the result is the
        // document-number clause followed by the account clause.
        return MessageFormat.format("{0}{1}{2}{3}{4}",
                evalNull(fprovidencia, HQL_CRITERIONFPRIVIDENCIA),
                evalNull(numeroprividencia, HQL_CRITERIONNPROVIDENCIA),
                evalNull(foficio, HQL_CRITERIONFOFICIO),
                evalNull(numerooficio, HQL_CRITERIONOFICIO),
                evalNull(cccuenta, HQL_CRITERIONNCCUENTA));
    }

    /**
     * Only null versus non-null matters here; the value's type and content are ignored.
     */
    private String evalNull(Object value, String criterio)
    {
        return value == null ? "" : criterio;
    }

}
