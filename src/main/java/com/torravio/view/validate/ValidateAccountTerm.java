/*
 * Decides whether the account in field CCUENTA should receive a credit, and if so posts it. It
 * loads the account's current Taccountforpayment rows with payment form 'CHE' and stops if there
 * are none. It then sums the amounts through calculateAmount and stops if the sum is zero.
 * Otherwise it finds the client's current product-group 91 account in the request currency,
 * creating one through four auxiliary tables and CreateNewAccount_Check when none exists. Finally
 * it posts a single item for the sum to that account. The public fields account, count and codigo
 * hold the state of the most recent call.
 */
package com.torravio.view.validate;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Taccountforpayment;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.maintenance.CreateNewAccount_Check;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Adiciona registros de cuentas a tablas auxiliares
 */

public class ValidateAccountTerm extends MaintenanceCommand {
    
    /**
     * Names of the auxiliary tables that createTableAuxiliar adds to the detail. executeNormal
     * removes them again once the account number is known.
     */
    private static final String TCUENTA = "TCUENTA";
    private static final String TCUENTAFIRMANTES = "TCUENTAFIRMANTES";
    private static final String TCUENTASPERSONA = "TCUENTASPERSONA";
    private static final String TCUENTASVISTA = "TCUENTASVISTA";
    private static final String CCUENTA = "CCUENTA";
    /**
     * Returns the number of the client's current account for a product group, currency and
     * company. getAccountPerson reads it as a single object.
     */
    private static final String HQLVALIDATECOUNT =
            "SELECT o.pk.ccuenta FROM com.torravio.hb.persistence.acco.Taccount o "
                    + "WHERE o.cgrupoproducto= :cgrupoproducto AND o.cpersona_cliente= :cpersona_cliente "
                    + "AND o.cmoneda= :cmoneda AND o.pk.fhasta = :v_timestamp AND o.pk.cpersona_compania =:vCompania ";
    /**
     * Selects the account's current 'CHE' rows for one company. executeNormal uses it only to
     * count them, and calculateAmount runs it again to read the amounts.
     */
    private static final String HQL_QUERY = 
            " FROM com.torravio.hb.persistence.acco.Taccountforpayment tcpp "
            + " WHERE tcpp.pk.ccuenta =:ccuenta"
            +" AND  tcpp.pk.cpersona_compania =:cia"
            +" AND  tcpp.pk.fhasta =:fhasta"
            +" AND  tcpp.cformapago in ('CHE') ";
    /**
     * Selects current person-account links by account and relation code. It has no company filter.
     */
    private static final String HQL_VALIDATECUENTA = 
            " SELECT o FROM  com.torravio.hb.persistence.acco.person.Tpersonaccount o "
            +" WHERE o.pk.ccuenta = :ccuenta "
            +" AND o.pk.fhasta = :fhasta "
            +" AND o.crelacionproducto = :crelacion ";
    
    /**
     * Set from CCUENTA by both executeNormal and calculateAmount, so it holds the account of the
     * last call.
     */
    public String account = "";
    /**
     * Number of 'CHE' rows found by the last executeNormal; zero ends the call early.
     */
    public int count = 0;
    /**
     * Assigned from TIPO inside executeNormal: "EXTERIOR" gives 11, "LOCAL" gives 7, and anything
     * else, including null, gives 9.
     */
    public int codigo = 0;
    
    /**
     * Returns pDetail unchanged when there are no 'CHE' rows or their counted sum is zero. Only in
     * the remaining case are the auxiliary tables built, an account found or created, and the
     * credit posted.
     */
    public Detail executeNormal(Detail pDetail) throws Exception {
        //buscamos la cuenta 
        account = (String)pDetail.findFieldByName(CCUENTA).getValue();
        UtilHB utilHB = new UtilHB(HQL_QUERY);
        utilHB.setString("ccuenta", account);
        utilHB.setInteger("cia", pDetail.getCompany());
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        count = utilHB.getResults().size();
        if(count == 0 ){
            return pDetail;
        }else{
            //obtenemos el monto a registrar en la cuenta
            BigDecimal amount = this.calculateAmount(pDetail);
            if (amount.compareTo(Constant.BD_ZERO) == 0) {
                return pDetail;
            }
            // The tables must exist before TCUENTA is read below and before CreateNewAccount_Check
            // runs.
            createTableAuxiliar(pDetail);
            // This is the CPERSONA value that createTableAuxiliar copied into TCUENTA record 0.
            Integer pPersonAco = (Integer) BeanManager.convertObject(pDetail
                    .findTableByName(TCUENTA).findRecordByNumber(0)
                    .findFieldByName("CPERSONA_CLIENTE").getValue(),
                    Integer.class);
            String pMonedaAco = pDetail.findFieldByName("MONEDA").getValue()
                    .toString();
            String CcuentaExist = getAccountPerson(pDetail.getCompany(),
                    pPersonAco, pMonedaAco);
            // A null result means the client has no current group-91 account in this currency and
            // company. After CreateNewAccount_Check runs, its number is read back from TCUENTA
            // record 0.
            if (CcuentaExist == null) {
                CreateNewAccount_Check cvc = new CreateNewAccount_Check();
                cvc.executeNormal(pDetail);
                CcuentaExist = (String) pDetail.findTableByName(TCUENTA).findRecordByNumber(0).findFieldByName(CCUENTA).getValue();
            }
            // The same account number is written into record 0 of all four auxiliary tables, and
            // then all four tables are removed from the detail.
            pDetail.findTableByName(TCUENTA).findRecordByNumber(0)
                    .findFieldByName(CCUENTA).setValue(CcuentaExist);
            pDetail.findTableByName(TCUENTAFIRMANTES).findRecordByNumber(0)
                    .findFieldByName(CCUENTA).setValue(CcuentaExist);
            pDetail.findTableByName(TCUENTASPERSONA).findRecordByNumber(0)
                    .findFieldByName(CCUENTA).setValue(CcuentaExist);
            pDetail.findTableByName(TCUENTASVISTA).findRecordByNumber(0)
                    .findFieldByName(CCUENTA).setValue(CcuentaExist);
            pDetail.removeTable(TCUENTA);
            pDetail.removeTable(TCUENTASPERSONA);
            pDetail.removeTable(TCUENTAFIRMANTES);
            pDetail.removeTable(TCUENTASVISTA);
            // Flushes the Hibernate session before TransactionHelper loads the account below.
            Helper.getSession().flush();
            
            //Generar el abono a la cuenta
            String tipo;
            tipo = (String) BeanManager.convertObject(pDetail
                    .findFieldByNameCreate("TIPO").getValue(), String.class);
            
            if ("EXTERIOR".equals(tipo))
                codigo = 11;
            else if ("LOCAL".equals(tipo))
                codigo = 7;
            else
                codigo = 9;
            
            // Works on a clone whose copied items are cleared. The request therefore carries
            // exactly one item: the transaction code from getParameter(), the account, the
            // constant subaccount, the summed amount and the account's own currency.
            FinancialRequest financialrequest = pDetail.toFinancialRequest()
                    .cloneMe();
            Taccount taccount = TransactionHelper.getTransactionData()
                    .getAccount(pDetail.getCompany(),
                            CcuentaExist);
            financialrequest.cleanItems();
            ItemRequest itemReq = new ItemRequest((Integer) BeanManager
                    .convertObject(getParameter(), Integer.class), pDetail
                    .getCompany(), taccount.getPk().getCcuenta(),
                    Constant.BD_SUBACCOUNT, amount, taccount.getCmoneda());
            financialrequest.addItem(itemReq);
            if (!financialrequest.getItems().isEmpty())
                new FinancialTransaction(financialrequest, TransactionHelper
                        .getTransactionData(), TransactionBalance
                        .getBalanceData());
        }
        return pDetail;
    }
    
    /**
     * The product group is fixed at "91", matching CGRUPOPRODUCTO in createTableAuxiliar. The
     * method returns null when no row matches.
     */
    private String getAccountPerson(Integer pCompania, Integer pPerson,
            String pCmoneda) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQLVALIDATECOUNT);
        utilHB.setString("cgrupoproducto", "91");
        utilHB.setInteger("cpersona_cliente", pPerson);
        utilHB.setString("cmoneda", pCmoneda);
        utilHB.setTimestamp("v_timestamp",
                ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setInteger("vCompania", pCompania);
        
        return (String) utilHB.getObject();
    }
    
    /**
     * Adds four tables with one record each. Each record's CCUENTA field is created without a
     * value so executeNormal can fill it later. If CPERSONA converts to null, unboxing it into the
     * int cpersona throws NullPointerException.
     */
    private Detail createTableAuxiliar(Detail pDetail) {
        int cpersona = (Integer) BeanManager.convertObject(pDetail
                .findFieldByNameCreate("CPERSONA").getValue(), Integer.class);
        Record record;
        // The account record uses fixed codes: subsystem 04, group 91, product 991 and status 002.
        // It also takes the currency from MONEDA and the user, office, branch and accounting date
        // from the detail.
        pDetail.addTable(new Table(TCUENTA, TCUENTA));
        record = new Record();
        record.addField(new Field(CCUENTA));
        record.addField(new Field("CPERSONA_CLIENTE", cpersona));
        record.addField(new Field("CSUBSISTEMA", "04"));
        record.addField(new Field("CGRUPOPRODUCTO", "91"));
        record.addField(new Field("CPRODUCTO", "991"));
        record.addField(new Field("CMONEDA", pDetail.findFieldByName("MONEDA")
                .getValue()));
        record.addField(new Field("CDESTINOFONDOS"));
        record.addField(new Field("CUSUARIO_INGRESO", pDetail.getUser()));
        record.addField(new Field("FAPERTURA", pDetail.getAccountingdate()));
        record.addField(new Field("CAGRUPACIONCONTABLE", "201"));
        record.addField(new Field("CCONDICIONOPERATIVA", "NOR"));
        record.addField(new Field("CCLASIFICACIONCONTABLE", "1"));
        record.addField(new Field("CTIPOBANCA", "9"));
        record.addField(new Field("CPERSONA_COMPANIA", pDetail.getCompany()));
        record.addField(new Field("COFICINA", pDetail.getOriginoffice()));
        record.addField(new Field("CESTATUSCUENTA", "002"));
        record.addField(new Field("CSUCURSAL", pDetail.getOriginbranch()));
        record.addField(new Field("CUSUARIO_OFICIALCUENTA", "ADMIN"));
        /* Datos de apertura */
        record.addField(new Field("CSUCURSAL_APERTURA", pDetail
                .getOriginbranch()));
        pDetail.findTableByName(TCUENTA).addRecord(record);
        
        // Links cpersona to the account with relation PRI.
        pDetail.addTable(new Table(TCUENTASPERSONA, TCUENTASPERSONA));
        record = new Record();
        record.addField(new Field("CPERSONA_COMPANIA", pDetail.getCompany()));
        record.addField(new Field(CCUENTA));
        record.addField(new Field("CRELACIONPRODUCTO", "PRI"));
        record.addField(new Field("CPERSONA", cpersona));
        pDetail.findTableByName(TCUENTASPERSONA).addRecord(record);
        
        pDetail.addTable(new Table(TCUENTAFIRMANTES, TCUENTAFIRMANTES));
        record = new Record();
        record.addField(new Field("CPERSONA", cpersona));
        record.addField(new Field(CCUENTA));
        pDetail.findTableByName(TCUENTAFIRMANTES).addRecord(record);
        
        // Record for TCUENTASVISTA with statement type NOR and an initial transfer deposit of 0.
        pDetail.addTable(new Table(TCUENTASVISTA, TCUENTASVISTA));
        record = new Record();
        record.addField(new Field("CTIPOESTADOCUENTA", "NOR"));
        record.addField(new Field(CCUENTA));
        record.addField(new Field("CUSUARIO_INGRESO", pDetail.getUser()));
        record.addField(new Field("RETENERESTADOCUENTA"));
        record.addField(new Field("CPERSONA_COMPANIA", pDetail.getCompany()));
        record.addField(new Field("DEPOSITOINICIALTRANSFERENCIAS", 0));
        pDetail.findTableByName(TCUENTASVISTA).addRecord(record);
        
        return pDetail;
    }
    
    /**
     * Sums Monto over the account's 'CHE' rows. A row with no debit account always counts. A row
     * with a debit account is skipped when any TIT person of this account is also a PRI person of
     * the debit account. Example: the account's TIT person is 100; row 50 has no debit account and
     * is added; row 30 debits an account whose PRI person is 100 and is skipped; row 20 debits an
     * account whose PRI person is 200 and is added; the result is 70.
     */
    public BigDecimal calculateAmount(Detail pDetail) throws Exception {
        BigDecimal amount = Constant.BD_ZERO;
        List<Taccountforpayment> listAccountforpayment = new ArrayList<Taccountforpayment>();
        account = (String)pDetail.findFieldByName(CCUENTA).getValue();
        UtilHB utilHB = new UtilHB(HQL_QUERY);
        utilHB.setString("ccuenta", account);
        utilHB.setInteger("cia", pDetail.getCompany());
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        listAccountforpayment = utilHB.getList();
        // A null list yields zero. An empty list also yields zero because the loop never runs.
        if (listAccountforpayment == null) {
            return amount;
        }
        // The holders of this account are fetched once and reused for every row.
        List<Tpersonaccount> listPersonAccountA = this.getPersonAccount(account, "TIT");
        for (Taccountforpayment taccountforpayment : listAccountforpayment)
        {
            if (taccountforpayment.getCcuenta_debito() == null)
                amount = amount.add(taccountforpayment.getMonto());
            else
            {
                List<Tpersonaccount> listPersonAccountB = this.getPersonAccount(taccountforpayment.getCcuenta_debito(), "PRI");
                if (validate(listPersonAccountA, listPersonAccountB)) {
                    continue;
                }
                else
                    amount = amount.add(taccountforpayment.getMonto());
            }
        }
        return amount;
    }

    /**
     * True only when the two lists share a person number. A null list on either side gives false,
     * and so does an empty list, because no pair is compared.
     */
    private boolean validate(List<Tpersonaccount> listPersonAccountA,
            List<Tpersonaccount> listPersonAccountB) throws Exception
    {
        if (listPersonAccountA == null || listPersonAccountB == null) {
            return false;
        }
        else
        {
            for (Tpersonaccount tempA : listPersonAccountA) {
                for (Tpersonaccount tempB : listPersonAccountB) {
                    if (tempA.getPk().getCpersona()
                            .compareTo((tempB.getPk().getCpersona())) == 0) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returns whatever getList yields, which validate accepts even when it is null.
     */
    private List<Tpersonaccount> getPersonAccount(String ccuenta, String crelacion)
            throws Exception
    { 
        List<Tpersonaccount> listPersonAccount = new ArrayList<Tpersonaccount>();
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_VALIDATECUENTA);
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setTimestamp("fhasta", ApplicationDates
                .getDefaultExpiryTimestamp());
        utilHB.setString("crelacion", crelacion);
        listPersonAccount = (List<Tpersonaccount>) utilHB.getList();
        return listPersonAccount;
    }

    /**
     * Reversal returns the detail without undoing the credit or the account creation.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        
        return pDetail;
    }
    
}
