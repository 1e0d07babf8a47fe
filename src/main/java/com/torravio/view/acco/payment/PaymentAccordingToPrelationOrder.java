/*
 * Finds extra debit accounts to pay a loan account when its configured payment accounts fall
 * short. getOtherAccountsForPayment builds rule parameters from the loan's product, status,
 * operation state and overdue days, evaluates rule RULE_NUMBER, and passes each result row to
 * getAccountForPayment. Each row names a product group, a product and a relation type, and the
 * account is taken from the person linked to the loan under that relation. For CODIGO_CODEUDOR and
 * CODIGO_COGARANTE rows with no such person, the account comes instead from a
 * CTIPOVINCULACION_CONYUGE link of the client or guarantor. Accounts whose number is already a
 * debit account in the caller's list are skipped, and the loan account and accounting date fixed
 * at construction feed every lookup.
 */
package com.torravio.view.acco.payment;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountforpayment;
import com.torravio.hb.persistence.acco.TaccountforpaymentKey;
import com.torravio.hb.persistence.acco.loan.Tloanaccount;
import com.torravio.hb.persistence.acco.loan.TloanaccountKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.person.Tlinkingperson;
import com.torravio.rules.FitRulesUtils;
import com.torravio.view.common.ViewHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Payment according to customer's relationship order
 *
 */
public class PaymentAccordingToPrelationOrder {

    /**
     * Parsed with Integer.valueOf when the rule is evaluated, so it must stay a numeric string.
     */
    private static final String RULE_NUMBER = "8"; 
    /**
     * Relation codes compared both with the TIPO_RELACION column of rule results and with
     * Tpersonaccount.getCrelacionproducto.
     */
    private static final String CODIGO_CODEUDOR = "COD";
    private static final String CODIGO_COGARANTE = "CGA";
    private static final String CODIGO_GARANTE = "GAR";
    /**
     * Link type passed to getLinkedPersonCpersona in both alternative lookups.
     */
    private static final String CTIPOVINCULACION_CONYUGE = "31";
    
    
    
    /**
     * The loan account being paid; its number, company, client and currency feed the queries and
     * every payment record built here.
     */
    private Taccount taccount;
    private Date accountingDate;
    
    /**
     * Matches one current link (fhasta at the default expiry timestamp) of a given type for a
     * person; the other party is read from pk.cpersona_vinculada.
     */
    private static final String HQL_LINKED_PERSON = "FROM com.torravio.hb.persistence.person.Tlinkingperson t "
                    + "WHERE t.pk.ctipovinculacion = :ctipovinculacion "
                    + "and t.pk.cpersona=:cpersona "
                    + "and t.pk.fhasta=:fhasta";
    
    
    public PaymentAccordingToPrelationOrder(Taccount taccount, Date accountingDate){
        this.taccount = taccount;
        this.accountingDate = accountingDate;
    }
    
    /**
     * Current person-to-account relations for one account; getTpersonaccountList runs it against
     * the loan account.
     */
    public static String HQL_TPERSONACCOUNT = "from com.torravio.hb.persistence.acco.person.Tpersonaccount tcp "
        + " where tcp.pk.ccuenta=:ccuenta AND tcp.pk.fhasta=:fhasta ";
    
    /**
     * Placeholder {0} receives the quoted status list inserted by getAccountByPerson through
     * MessageFormat; every named parameter is bound there too.
     */
    private static final String HQL_CHECKING_ACCOUNT_BY_PERSON_PRODUCT =
        " from Taccount t "
            + " where t.cpersona_cliente=:cpersona_cliente  and t.cestatuscuenta not in ({0}) "
            + " and t.pk.fhasta=:fhasta  and t.pk.cpersona_compania=:cpersona_compania "
            + " and t.cgrupoproducto=:cgrupoproducto  and t.cproducto=:cproducto  and t.csubsistema=:csubsistema";
    
    private Taccount getAccountByPerson(Integer cpersonacliente, String cgrupoproducto, String cproducto, Integer company)
    {
        // Returns the person's current account in subsystem "04" for the given product group and
        // product, excluding statuses '004' and '005'; callers treat a null result as no account
        // for that row.
        UtilHB uhb =
            new UtilHB(MessageFormat.format(HQL_CHECKING_ACCOUNT_BY_PERSON_PRODUCT, "'004','005'"));
        uhb.setInteger("cpersona_cliente", cpersonacliente);
        uhb.setString("cgrupoproducto", cgrupoproducto);
        uhb.setString("cproducto", cproducto);
        uhb.setString("csubsistema", "04");
        uhb.setInteger("cpersona_compania", company);
        uhb.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
        return (Taccount) uhb.getObject();
    }
    
    @SuppressWarnings("unchecked")
    public List<Taccountforpayment> getOtherAccountsForPayment(List<Taccountforpayment> alreadyUsedAccounts) throws Exception{
        Map<String, Object[]> parametersMap = getParametersForRuleEvaluation(this.accountingDate);
        List<Map<String, Object>> resultsMap = FitRulesUtils.getInstance().getAllResults(Integer.valueOf(RULE_NUMBER), parametersMap);
        List<Taccountforpayment> returnList = new ArrayList<Taccountforpayment>();
        // The person-account relations are loaded only when the rule yields rows, and once for all
        // rows.
        if(!resultsMap.isEmpty()){
            List<Tpersonaccount> listTpersonaccount = getTpersonaccountList();
            for(Map<String,Object> map: resultsMap){
                // Rows are resolved in the order the rule returns them; a row that resolves to no
                // account is dropped, so the list may be shorter than the results.
                Taccountforpayment taccountforpayment = getAccountForPayment(map, listTpersonaccount, alreadyUsedAccounts);
                if(taccountforpayment != null){
                    returnList.add(taccountforpayment);
                }
            }
        }
        // Never null: an empty rule result gives an empty list.
        return returnList;
    }

    /**
     * This method validate if the current account for payment ccuenta is not returned by the rule, because is already
     * used in previous payments of the current account for payment
     * 
     * @param alreadyUsedAccounts accounts for payment already processed
     * @param ccuenta account number to check
     * @return true if the account is already used as debit account
     */
    private boolean accountsAlreadyUsed(List<Taccountforpayment> alreadyUsedAccounts, String ccuenta){
        // Scans the whole list without stopping at the first match, using exact string equality on
        // the debit account number.
        boolean alreadyUsed = false;
        for (Taccountforpayment taccountforpayment : alreadyUsedAccounts) {
            if(taccountforpayment.getCcuenta_debito().equals(ccuenta)){
                alreadyUsed = true; 
            }
        }
        return alreadyUsed;
    }
    
    private Taccountforpayment getAccountForPayment(Map<String,Object> map, List<Tpersonaccount> listTpersonaccount, List<Taccountforpayment> alreadyUsedAcccounts){
        String productGroupView = map.get("GRUPO_PRODUCTO_VISTA").toString();
        String productView = map.get("PRODUCTO_VISTA").toString();
        String relationType = map.get("TIPO_RELACION").toString();
        // This check must come first because getTaccountpersonByRelationType returns an empty
        // Tpersonaccount rather than null when nothing matches.
        if(taccountpersonIsDefined(listTpersonaccount, relationType)){
            Tpersonaccount tpersonaccount = getTaccountpersonByRelationType(listTpersonaccount, relationType);
            // Uses the company on the person relation, while the two alternative lookups below use
            // the loan account's company.
            Taccount taccount = getAccountByPerson(
                    tpersonaccount.getPk().getCpersona(), productGroupView, productView, tpersonaccount.getPk().getCpersona_compania());
            // When the related person has no usable account, the row yields null without trying
            // the alternative lookups.
            if(taccount != null && !accountsAlreadyUsed(alreadyUsedAcccounts, taccount.getPk().getCcuenta())){
                return fillTaccountForPayment(taccount);
            }
        }
        else{
            //if alternative payer person is not defined
            if(relationType.equals(CODIGO_CODEUDOR)){
                Tlinkingperson linkedPerson = getLinkedPersonCpersona(
                        this.taccount.getCpersona_cliente(), CTIPOVINCULACION_CONYUGE);
                if(linkedPerson != null &&( "0".equals(linkedPerson.getSeparacionbienes())
                    || linkedPerson.getSeparacionbienes() == null) ){
                    Taccount taccount = getAccountByPerson(
                            linkedPerson.getPk().getCpersona_vinculada(), productGroupView, 
                            productView, this.taccount.getPk().getCpersona_compania());
                    if(taccount != null && !accountsAlreadyUsed(alreadyUsedAcccounts, taccount.getPk().getCcuenta())){
                        return fillTaccountForPayment(taccount);
                    }
                }
            }
            
            // Applies to CODIGO_COGARANTE rows: requires a CODIGO_GARANTE relation on the loan,
            // then follows that guarantor's CTIPOVINCULACION_CONYUGE link under the same
            // separacionbienes condition.
            if(relationType.equals(CODIGO_COGARANTE)){
                if(taccountpersonIsDefined(listTpersonaccount, CODIGO_GARANTE)){
                    Tlinkingperson linkedPerson = null;
                    // The -1 start value is always replaced, since this branch runs only when a
                    // CODIGO_GARANTE relation exists.
                    Integer guarantorCpersona = -1;
                    guarantorCpersona = getTaccountpersonByRelationType(listTpersonaccount, CODIGO_GARANTE)
                            .getPk().getCpersona();
                    linkedPerson = getLinkedPersonCpersona(guarantorCpersona, CTIPOVINCULACION_CONYUGE);
                    if(linkedPerson != null && ("0".equals(linkedPerson.getSeparacionbienes())
                            || linkedPerson.getSeparacionbienes() == null) ){
                        Taccount taccount = getAccountByPerson(
                                linkedPerson.getPk().getCpersona_vinculada(), productGroupView, 
                                productView, this.taccount.getPk().getCpersona_compania());
                        if(taccount != null && !accountsAlreadyUsed(alreadyUsedAcccounts, taccount.getPk().getCcuenta())){
                            return fillTaccountForPayment(taccount);
                        }
                    }
                }
            }
        }
        // Reached for other relation types without a matching relation, or when a lookup finds no
        // link, no account or an already used one.
        return null;
    }

    /**
     * Read-only lookup of a single current link; callers check the result for null.
     */
    private Tlinkingperson getLinkedPersonCpersona(Integer cpersona, String ctipovinculacion){
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_LINKED_PERSON);
        utilHB.setString("ctipovinculacion", ctipovinculacion);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        return (Tlinkingperson) utilHB.getObject();
    }
    
    /**
     * Keys the record by the loan account number, default expiry timestamp, loan company and
     * sequence 1, with the loan's currency, so PaymentForAccount.getAvailable converts when the
     * debit account's currency differs; payment form "DEB", renewal event "N" and concept "1" are
     * fixed.
     */
    private Taccountforpayment fillTaccountForPayment(Taccount taccount){
        TaccountforpaymentKey taccountforpaymentKey = new TaccountforpaymentKey(
                            this.taccount.getPk().getCcuenta(),
                            ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                            this.taccount.getPk().getCpersona_compania(), 1);
        Taccountforpayment taccountforpayment = new Taccountforpayment();
        taccountforpayment.setPk(taccountforpaymentKey);
        taccountforpayment.setCformapago("DEB");
        taccountforpayment.setCmoneda(this.taccount.getCmoneda());
        taccountforpayment.setEventorenovacion("N");
        taccountforpayment.setCcuenta_debito(taccount.getPk().getCcuenta());
        taccountforpayment.setCconcepto("1");
        return taccountforpayment;
    }
    
    /**
     * True when any relation in the list carries the given code; scans every entry.
     */
    private boolean taccountpersonIsDefined(List<Tpersonaccount> listTpersonaccount, String relationType){
        boolean returnValue = false;
        for (Tpersonaccount tpersonaccount : listTpersonaccount) {
            if( tpersonaccount.getCrelacionproducto().equals(relationType) ){
                returnValue = true;
            }
        }
        return returnValue;
    }
    
    /**
     * Returns the last entry whose code matches, or a new empty Tpersonaccount when none does.
     */
    private Tpersonaccount getTaccountpersonByRelationType(List<Tpersonaccount> listTpersonaccount, String relationType){
        Tpersonaccount tpersonaccountReturn = new Tpersonaccount();
        for (Tpersonaccount tpersonaccount : listTpersonaccount) {
            if( tpersonaccount.getCrelacionproducto().equals(relationType) ){
                tpersonaccountReturn = tpersonaccount;
            }
        }
        return tpersonaccountReturn;
    }
    
    @SuppressWarnings("unchecked")
    private List<Tpersonaccount> getTpersonaccountList(){
        // Relations of the loan account that are current at the default expiry timestamp.
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_TPERSONACCOUNT);
        utilHB.setString("ccuenta", this.taccount.getPk().getCcuenta());
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return utilHB.getList(false);
    }
    
    /**
     * Get parameters for rule evaluation
     * 
     * @return map that contains the rule parameters
     * @throws Exception
     */
    private Map<String,Object[]> getParametersForRuleEvaluation(Date accountingDate) throws Exception {
        // LinkedHashMap keeps insertion order; each value pairs the loan's figure with the
        // comparison operator used by the rule.
        Map<String,Object[]> parameters = new LinkedHashMap<String,Object[]>();
        parameters.put("GRUPO_PRODUCTO_CREDITO", new Object[]{taccount.getCgrupoproducto(), "="});
        parameters.put("PRODUCTO_CREDITO", new Object[]{taccount.getCproducto(), "="});
        // Loan data is read by key (account number, default expiry timestamp, company) only to
        // supply the operation state.
        Tloanaccount tloanaccount = (Tloanaccount) Helper.getBean(Tloanaccount.class,
                new TloanaccountKey(taccount.getPk().getCcuenta(),
                        ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, taccount.getPk().getCpersona_compania()));

        parameters.put("ESTATUS_CREDITO", new Object[]{taccount.getCestatuscuenta(), "="});
        parameters.put("ESTADO_OPERACION", new Object[]{tloanaccount.getCestadooperacion(), "="});
        // Overdue days are computed at the given accounting date; e.g. 45 days gives
        // DIAS_MORA_DESDE as [45, ">="] and DIAS_MORA_HASTA as [45, "<="].
        Integer overdueDays = ViewHelper.getInstance().getLoanOverdueDays(taccount.getPk().getCcuenta(), taccount.getPk().getCpersona_compania(), accountingDate);
        parameters.put("DIAS_MORA_DESDE", new Object[]{overdueDays, ">="});
        parameters.put("DIAS_MORA_HASTA", new Object[]{overdueDays, "<="});
        return parameters;
    }
}
