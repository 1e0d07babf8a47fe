/*
 * Lists the funds retentions tied to a person's providences into the TPROVIDENCIASPRODUCTO table.
 * execute reads CODIGOPERSONA, loads that person's providence rows whose fhasta is the default
 * expiry timestamp, and clears the table. For each providence it then queries retention rows by
 * its number, narrowed by the optional FDESDE, NUMEROPROVIDENCIA and CCUENTA criteria of the
 * table. Each retention found becomes one record that joins account, product and concept data
 * looked up in the request language. Optional query text and its parameter bindings are both
 * driven by the same null test, so they always agree.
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
import com.torravio.hb.persistence.acco.Taccountfundsretention;
import com.torravio.hb.persistence.gene.Tconcept;
import com.torravio.hb.persistence.gene.TconceptKey;
import com.torravio.hb.persistence.person.Tpersonfundsretention;
import com.torravio.hb.persistence.prod.Tproduct;
import com.torravio.hb.persistence.prod.TproductKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.BlockedStatusTypes;
import com.torravio.view.maintenance.ActionBlockedTypes;
import com.torravio.view.maintenance.ProvidenceTypes;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.List;

public class ObtainViewProductBlocked extends QueryCommand {

    private static final String HQL_PROVIDENCEBYPERSON = "from com.torravio.hb.persistence.person.Tpersonprovidence tpro "
        + "where tpro.pk.cpersona=:cpersona and tpro.pk.fhasta=:vfhasta ";

    /**
     * Base query. vdocumento, vestatus and vfhasta are always bound, and optional clauses are
     * appended after it.
     */
    private static final String HQL_PRODUCTBLOLINKG = "from com.torravio.hb.persistence.acco.Taccountbloking tab "
        + "where tab.pk.fhasta = :vfhasta and tab.pk.numerodocumento = :vdocumento "
        + "and tab.estatusbloqueo != :vestatus ";

    /**
     * trunc on both sides compares only the date part, so a time of day on either value does not
     * prevent a match.
     */
    private static final String HQL_CRITERIONFDESDE = " and trunc(tab.fdesde) = " + "trunc(:vfdesde) ";

    /**
     * The base query already requires numerodocumento = :vdocumento. When this clause is added, a
     * row matches only if the requested NUMEROPROVIDENCIA equals the providence number being
     * processed; otherwise that providence yields nothing.
     */
    private static final String HQL_CRITERIONNPROVIDENCIA = " and tab.pk.numerodocumento = :numerodocumento ";

    private static final String HQL_CRITERIONNCCUENTA = " and tab.pk.ccuenta = :ccuenta ";

    private void processProvidence(List<Tpersonfundsretention> tprovidenceByPerson,
            Table tprovidenciaproducto, String language) throws Exception {
        // All three filters are read as NORMAL criteria of the target table. A null value drops
        // its clause and its binding in obtainLockProductByDocument.
        Date cfdesde = (Date) BeanManager.convertObject(tprovidenciaproducto
                .findCriterionByName("FDESDE", CriterionType.NORMAL).getValue(), Date.class);
        String cnumerodocumento = (String) BeanManager.convertObject(tprovidenciaproducto
                .findCriterionByName("NUMEROPROVIDENCIA", CriterionType.NORMAL).getValue(), String.class);
        String cccuenta = (String) BeanManager.convertObject(tprovidenciaproducto
                .findCriterionByName("CCUENTA", CriterionType.NORMAL).getValue(), String.class);
        // Each providence is queried separately, and its retentions are appended in the order the
        // lists return them.
        for (Tpersonfundsretention tpersonpro : tprovidenceByPerson) {

            List<Taccountfundsretention> tlaccountsbloking = obtainLockProductByDocument(tpersonpro.getPk()
                    .getNumeroprovidencia(), cfdesde, cnumerodocumento, cccuenta);
            // FDESDE of every produced record comes from the providence's fcontable, not from the
            // retention row.
            processAccountBloking(tlaccountsbloking, tpersonpro.getFcontable(), tprovidenciaproducto,
                    language);

        }
    }

    private void processAccountBloking(List<Taccountfundsretention> tlaccountsbloking, Date fprovidencia,
            Table tprovidenciaproducto, String language) throws Exception {
        for (Taccountfundsretention taccountbloking : tlaccountsbloking) {
            AccountHelper acch = new AccountHelper();

            String ccuenta = taccountbloking.getPk()
                    .getCcuenta();
            // The account is fetched by the retention's company and account code. Its subsystem,
            // product group and product then key the product lookup below.
            Taccount tccuenta = acch.getAccount(taccountbloking.getPk()
                    .getCpersona_compania(), ccuenta);
            TproductKey tpkey = new TproductKey(language, tccuenta.getPk()
                    .getCpersona_compania(), tccuenta.getCsubsistema(), tccuenta.getCgrupoproducto(),
                tccuenta.getCproducto(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

            Tproduct tproduct = (Tproduct) Helper.getBean(Tproduct.class, tpkey);
            Record raccountbloking = new Record();
            raccountbloking.findFieldByNameCreate("CSUBSISTEMA").setValue(tccuenta.getCsubsistema());
            raccountbloking.findFieldByNameCreate("CGRUPOPRODUCTO").setValue(tccuenta.getCgrupoproducto());
            raccountbloking.findFieldByNameCreate("CPRODUCTO").setValue(tccuenta.getCproducto());
            raccountbloking.findFieldByNameCreate("CCONCEPTO").setValue(
                taccountbloking.getCconcepto());
            raccountbloking.findFieldByNameCreate("FDESDE").setValue(fprovidencia);
            raccountbloking.findFieldByNameCreate("NUMEROPROVIDENCIA").setValue(
                taccountbloking.getPk()
                        .getNumeroprovidencia());
            raccountbloking.findFieldByNameCreate("CCUENTA").setValue(tccuenta.getPk()
                    .getCcuenta());
            raccountbloking.findFieldByNameCreate("CESTATUS").setValue(
                taccountbloking.getEstatusretencion());
            raccountbloking.findFieldByNameCreate("DPRODUCTO").setValue(tproduct.getDescripcion());
            // A retention whose estatusretencion equals the BLOKINGFUNDSING type is shown with the
            // BLOCKEDFUNDS action type. Any other status is copied through unchanged. compareTo
            // requires estatusretencion to be non-null.
            raccountbloking.findFieldByNameCreate("ACTIONTYPE").setValue(
                    taccountbloking
                            .getEstatusretencion()
                            .compareTo(
                                    ProvidenceTypes.BLOKINGFUNDSING.getType()) == 0 ? ActionBlockedTypes.BLOCKEDFUNDS
                            .getType() : taccountbloking.getEstatusretencion());
            // The concept description is looked up by language, concept code and the default
            // expiry timestamp, in the same way as the product.
            TconceptKey tck = new TconceptKey(language, taccountbloking.getCconcepto(),
                    ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tconcept tconcept = (Tconcept) Helper.getBean(Tconcept.class, tck);
            raccountbloking.findFieldByNameCreate("DCONCEPTO").setValue(tconcept.getDescripcion());
            raccountbloking.findFieldByNameCreate("MONTOPENDIENTE").setValue(
					taccountbloking.getMontopendiente());
            tprovidenciaproducto.addRecord(raccountbloking);
        }
    }

    private List<Taccountfundsretention> obtainLockProductByDocument(String numerodocumento, Date cfdesde,
            String cnumerodocumento, String cccuenta) throws Exception {
        // Builds the optional clauses first, so the sentence text is complete before any parameter
        // is bound.
        String criterios = obtainStringCriterion(cfdesde, cnumerodocumento, cccuenta);
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(ObtainViewProductBlocked.HQL_PRODUCTBLOLINKG + criterios);
        utilhb.setString("vdocumento", numerodocumento);
        // Rows whose estatusbloqueo equals the LEVANTAMIENTO_TOTAL type are excluded.
        utilhb.setString("vestatus", BlockedStatusTypes.LEVANTAMIENTO_TOTAL.getType());
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilhb = setDate(utilhb, cfdesde, "vfdesde");
        utilhb = setString(utilhb, cnumerodocumento, "numerodocumento");
        utilhb = setString(utilhb, cccuenta, "ccuenta");

        return utilhb.getList(false);
    }

    /**
     * Binds only non-null values, matching evalNull, so each parameter is set only when
     * obtainStringCriterion appended its clause.
     */
    private UtilHB setString(UtilHB utilhb, String data, String field) {
        if (data != null) {
            utilhb.setString(field, data);
        }
        return utilhb;
    }

    private UtilHB setDate(UtilHB utilhb, Date vfecha, String field) {
        if (vfecha != null) {
            utilhb.setDate(field, vfecha);
        }
        return utilhb;
    }

    /**
     * Concatenates the selected clauses in a fixed order. For example, with only an account given,
     * the result is just the CCUENTA clause; with nothing given, it is the empty string.
     */
    private String obtainStringCriterion(Date cfdesde, String cnumerodocumento, String cccuenta) {
        return MessageFormat.format("{0}{1}{2}", evalNull(cfdesde, ObtainViewProductBlocked.HQL_CRITERIONFDESDE),
            evalNull(cnumerodocumento, ObtainViewProductBlocked.HQL_CRITERIONNPROVIDENCIA), evalNull(
                cccuenta, ObtainViewProductBlocked.HQL_CRITERIONNCCUENTA));
    }

    private String evalNull(Object value, String criterio) {
        return value == null ? "" : criterio;
    }

    /**
     * Loads the person's providence rows whose fhasta is the default expiry timestamp. The result
     * is typed as Tpersonfundsretention for the loops above.
     */
    private List<Tpersonfundsretention> obtainPersonProvidence(Integer cpersona) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(ObtainViewProductBlocked.HQL_PROVIDENCEBYPERSON);
        utilhb.setInteger("cpersona", cpersona);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return utilhb.getList(false);
    }

    public Detail execute(Detail detail) throws Exception {
        Integer cpersona = detail.findFieldByNameCreate("CODIGOPERSONA").getIntegerValue();
        List<Tpersonfundsretention> tprovidenceByPerson = obtainPersonProvidence(cpersona);
        Table tprovidenciaproducto = detail.findTableByName("TPROVIDENCIASPRODUCTO");
        // Clearing first means each call shows only this person's results. When no providence is
        // found, the table is left empty.
        tprovidenciaproducto.clearRecords();
        if (!tprovidenceByPerson.isEmpty()) {
            processProvidence(tprovidenceByPerson, tprovidenciaproducto, detail.getLanguage());
        }
        return detail;
    }
}
