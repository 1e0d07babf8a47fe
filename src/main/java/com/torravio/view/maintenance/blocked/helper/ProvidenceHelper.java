/*
 * Read-only lookups over funds-retention, item-definition, balance and rate-tariff records, plus
 * two string checks that classify a blocking action. One shared instance is reached through
 * getInstance, and every query method builds a fresh UtilHB, sets an HQL sentence and its named
 * parameters, and returns one object, a list or a boolean. Most queries pin the key's fhasta to
 * the default expiry date or timestamp from ApplicationDates, so they only see rows carrying that
 * expiry value. No state is kept between calls, so the methods can be called in any order.
 */
package com.torravio.view.maintenance.blocked.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.acco.Taccountfundsretention;
import com.torravio.hb.persistence.person.Tpersonfundsretention;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.view.acco.OperativeConditionsTypes;
import com.torravio.view.maintenance.ActionBlockedTypes;

import java.math.BigDecimal;
import java.util.List;

public class ProvidenceHelper {

    /**
     * Eagerly created singleton; the class has no instance fields, so callers sharing it carry no
     * state from one call to the next.
     */
    private static final ProvidenceHelper INSTANCE = new ProvidenceHelper();

    /**
     * Matches an item definition by the full subsystem, transaction and version key plus category
     * and concept, restricted to rows whose debitocredito is the literal 'D'.
     */
    private static final String HQL_ITEMDEFINITION =
            "from com.torravio.hb.persistence.trans.Titemdefinition tdef where tdef.pk.csubsistema=:subsystem and tdef.pk.ctransaccion=:transaction and tdef.pk.versiontransaccion=:version and tdef.categoria=:category and tdef.debitocredito='D' and tdef.cconcepto=:cconcepto ";

    public static ProvidenceHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The signature puts cconcepto before category, so callers must keep that order even though
     * both are plain Strings. The single match comes from getObject, cast to Titemdefinition.
     */
    public Titemdefinition obtainItemDefinition(String subsystem,
            String transaccion, String version, String cconcepto,
            String category) throws Exception {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_ITEMDEFINITION);
        utilhb.setString("subsystem", subsystem);
        utilhb.setString("transaction", transaccion);
        utilhb.setString("version", version);
        utilhb.setString("category", category);
        utilhb.setString("cconcepto", cconcepto);
        return (Titemdefinition) utilhb.getObject();
    }

    /**
     * The numerodocumento argument is bound to the key column numeroprovidencia, not to a column
     * of the same name.
     */
    private static final String HQL_PERSONFUNDSRETENTION = "from com.torravio.hb.persistence.person.Tpersonfundsretention tpf "
            + "where tpf.pk.cpersona=:vcpersona and tpf.pk.numeroprovidencia=:numerodocumento and tpf.pk.numerooficio=:vnumerooficio and tpf.pk.fhasta=:vfhasta ";

    /**
     * Looks up a person's retention by person code, providence number and office number, limited
     * to the row whose fhasta is DEFAULT_EXPIRY_TIMESTAMP.
     */
    public Tpersonfundsretention obtainPersonFundsRetention(Integer cpersona,
            String numerodocumento, String numerooficio) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_PERSONFUNDSRETENTION);
        utilhb.setInteger("vcpersona", cpersona);
        utilhb.setString("numerodocumento", numerodocumento);
        utilhb.setString("vnumerooficio", numerooficio);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Tpersonfundsretention) utilhb.getObject();
    }

    /**
     * max over subcuenta returns one value: the highest subaccount among the account's balances
     * for the company and category at the default expiry date. Example: balance rows with
     * subaccounts 1, 2 and 3 yield 3.
     */
    private static final String HQL_BALANCE = " select max(pk.subcuenta) "
            + "from  com.torravio.hb.persistence.fin.Tbalance t "
            + " where  t.pk.ccuenta = :account  "
            + "and t.pk.fhasta = :expiredate and  t.pk.cpersona_compania = :company   "
            + "and  t.pk.particion >= :partition  and t.pk.categoria = :category";

    /**
     * An aggregate with no matching rows yields null, which becomes TorravioException DPL079 with
     * the account number as message argument {0}, so a normal return always carries a non-null
     * Integer.
     */
    public Integer getCapitalQuota(String pAccount, Integer pCompany,
            String category) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_BALANCE);
        utilHB.setString("account", pAccount);
        utilHB.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
        utilHB.setInteger("company", pCompany);
        // Fixed lower bound for particion; rows whose partition compares below it never contribute
        // to the maximum.
        utilHB.setString("partition", "299912");
        utilHB.setString("category", category);
        // The query only reads an aggregate, so the read-only flag is set.
        utilHB.setReadonly(true);
        Object obj = utilHB.getObject();
        if (obj != null) {
            return (Integer) obj;
        } else {

            throw new TorravioException("DPL079",
                    "DEPOSITO A PLAZO {0} NO TIENE CUOTA PARA BLOQUEAR",
                    new Object[] { pAccount });
        }
    }

    private static final String HQL_PRODUCTBLOLINKG = "from com.torravio.hb.persistence.acco.Taccountfundsretention tab "
            + "where tab.pk.fhasta = :vfhasta and tab.pk.ccuenta = :vccuenta and tab.estatusretencion = :vestatus and tab.pk.cpersona_compania=:vcompany ";

    /**
     * Returns the company's retention rows for the account whose estatusretencion equals the
     * caller's status, at the default expiry timestamp, as delivered by getList(false).
     */
    public List<Taccountfundsretention> obtainLockProductByAccount(
            Integer company, String ccuenta, String estatus) throws Exception {

        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_PRODUCTBLOLINKG);
        utilhb.setString("vccuenta", ccuenta);
        utilhb.setInteger("vcompany", company);
        utilhb.setString("vestatus", estatus);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (List<Taccountfundsretention>) utilhb.getList(false);
    }

    /**
     * True only when accion is non-null and compareTo finds it identical to the status of
     * DEBITBLOCKED, CREDITBLOCKED or TOTALBLOCKED. A null accion gives false instead of an
     * exception, and the comparison is case-sensitive.
     */
    public boolean isLockAccount(String accion) throws Exception {
        return ((accion != null
                && (accion.compareTo(OperativeConditionsTypes.DEBITBLOCKED.getStatus()) == 0
                        || accion.compareTo(OperativeConditionsTypes.CREDITBLOCKED.getStatus()) == 0
                        || accion.compareTo(OperativeConditionsTypes.TOTALBLOCKED.getStatus()) == 0)) ? true
                : false);
    }

    /**
     * Same pattern as isLockAccount, but compares against getType() of FUNDSRETENTION and
     * BLOCKEDFUNDS from ActionBlockedTypes rather than operative-condition statuses.
     */
    public boolean isRetention(String accion) throws Exception {
        return ((accion != null
                && (accion.compareTo(ActionBlockedTypes.FUNDSRETENTION.getType()) == 0 || accion.compareTo(
                        ActionBlockedTypes.BLOCKEDFUNDS.getType()) == 0)) ? true : false);
    }

    /**
     * Both between tests are inclusive, so a tariff row matches when plazo and monto fall inside
     * its ranges. Example: plazo 90 matches a row with plazominimo 31 and plazomaximo 180, and
     * also a row whose plazomaximo is exactly 90.
     */
    private static final String HQL_PRODUCTOTASAS = "select tpr.margen from com.torravio.hb.persistence.tariff.Tproductratetariff tpr"
            + " where tpr.pk.cpersona_compania=:vcompany and"
            + " tpr.pk.csubsistema=:vsubsystem and"
            + " tpr.pk.cgrupoproducto=:vcgrupoproducto and"
            + " tpr.pk.cproducto=:vcproducto and"
            + " tpr.pk.cmoneda=:vcmoneda and"
            + " (:vplazo between tpr.plazominimo and tpr.plazomaximo) and"
            + " (:vmonto between tpr.montominimo and tpr.montomaximo) and"
            + " tpr.cfrecuencia=:vfrecuencia and"
            + " tpr.pk.fhasta=:vfhasta ";

    /**
     * Every argument is bound by name, so callers must follow the signature order, in which
     * producto comes before moneda. The margin is returned as the BigDecimal from getObject.
     */
    public BigDecimal obtainRate(Integer company, String subsystem,
            String grupoproducto, String producto, String moneda,
            Integer plazo, BigDecimal monto, Integer frecuencia) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_PRODUCTOTASAS);
        utilhb.setInteger("vcompany", company);
        utilhb.setString("vsubsystem", subsystem);
        utilhb.setString("vcgrupoproducto", grupoproducto);
        utilhb.setString("vcmoneda", moneda);
        utilhb.setString("vcproducto", producto);
        utilhb.setInteger("vplazo", plazo);
        utilhb.setBigDecimal("vmonto", monto);
        utilhb.setInteger("vfrecuencia", frecuencia);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (BigDecimal) utilhb.getObject();

    }

    /**
     * Matches the company's retention rows for the account whose status is the literal 'ING', at
     * the default expiry timestamp.
     */
    private static final String HQL_ACCOUNT_IN_RETENTION = "from com.torravio.hb.persistence.acco.Taccountfundsretention tab "
            + "where tab.pk.fhasta = :vfhasta and tab.pk.ccuenta = :vccuenta and tab.estatusretencion = 'ING' and tab.pk.cpersona_compania=:vcompany ";

    /**
     * True when the query returns at least one row; a null or empty list both give false.
     */
    public boolean existAccountInRetencion(String ccuenta, Integer company) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_ACCOUNT_IN_RETENTION);
        utilhb.setString("vccuenta", ccuenta);
        utilhb.setInteger("vcompany", company);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Taccountfundsretention> ltaccountfundsretention = (List<Taccountfundsretention>) utilhb.getList(false);
        return ltaccountfundsretention != null && ltaccountfundsretention.size() > 0;
    }

    /**
     * Same shape as HQL_ACCOUNT_IN_RETENTION, but accepts any of the four literal statuses TOT,
     * DEB, CRE or DEP.
     */
    private static final String HQL_ACCOUNT_IN_BLOCK = "from com.torravio.hb.persistence.acco.Taccountfundsretention tab "
            + "where tab.pk.fhasta = :vfhasta and tab.pk.ccuenta = :vccuenta and tab.estatusretencion in ('TOT', 'DEB', 'CRE', 'DEP') and tab.pk.cpersona_compania=:vcompany ";

    /**
     * True if the account has at least one row in any of those four statuses; a null or empty list
     * gives false.
     */
    @SuppressWarnings("unchecked")
    public boolean existAccountInBlock(String ccuenta, Integer company) {
        UtilHB utilhb = new UtilHB();
        utilhb.setSentence(HQL_ACCOUNT_IN_BLOCK);
        utilhb.setString("vccuenta", ccuenta);
        utilhb.setInteger("vcompany", company);
        utilhb.setTimestamp("vfhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Taccountfundsretention> ltaccountfundsretention = (List<Taccountfundsretention>) utilhb.getList(false);
        return ltaccountfundsretention != null && ltaccountfundsretention.size() > 0;
    }
}
