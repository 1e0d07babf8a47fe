/*
 * Reactivates an account named in the TCUENTA table of the request. fillParameters copies the
 * account, company, reason and previous status into instance fields, which executeNormal and the
 * helpers then read. If the account has balances whose category allows a status change, a
 * financial request takes out each such balance and posts it back with the account status active,
 * and it runs with the reason attached. If there are no such balances, the account row itself is
 * set to active and updated directly.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.BalanceList;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tbalancegroupid;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.acco.BalanceTypes;

import java.sql.Date;

public class ReopenAccount extends MaintenanceCommand {

    /**
     * Finds the current account row by number and company; used only when no balance posting is
     * made.
     */
    private static String HQL_findAccount = "FROM com.torravio.hb.persistence.acco.Taccount t WHERE t.pk.ccuenta=:vCuenta AND t.pk.cpersona_compania=:vCompany AND t.pk.fhasta = :v_timestamp ";

    /**
     * Filled by fillParameters; like the other fields, it keeps its earlier value (null on a new
     * instance) when the field or its value is missing.
     */
    private Integer company;

    private String account;

    /**
     * Reason code set both on the financial request and on the account row.
     */
    private Integer motivo;

    /**
     * Old value of CESTATUSCUENTA, read only when the current value is not null.
     */
    private String statusAnterior;

    public Detail executeNormal(Detail pDetail) throws Exception {
        fillParameters(pDetail);
        FinancialRequest freq = fillRequest(pDetail, company, account);
        // A null request (no balance list) and a request without items both fall through to
        // updating the account row directly.
        if (freq != null && freq.getItems().size() > 0) {
            freq.setReasonaccount(motivo);
            new FinancialTransaction(freq);
           
        } else {
            fillAccount(company, account);
        }

        return pDetail;
    }

    private void fillAccount(Integer pCia, String pAccount)
            throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_findAccount);
        utilHB.setString("vCuenta", pAccount);
        utilHB.setInteger("vCompany", pCia);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        Taccount taccount = (Taccount)utilHB.getObject();
        // DVI141 is raised when no current row exists for the account and company.
        if (taccount == null) {
            throw new TorravioException("DVI141", "CUENTA {0} NO REGISTRADA.", new Object[] { pAccount });
        } else {
            taccount.setCestatuscuenta(AccountStatusTypes.ACTIVE.getStatus());
            taccount.setCmotivoestatuscuenta(motivo);
            Helper.update(taccount);
        }
    }

    /**
     * Reversal does nothing and returns null.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return null;
    }

    private FinancialRequest fillRequest(Detail pDetail, Integer pCia,String pAccount) throws Exception {
        FinancialRequest freq = null;
        // Balances are read at the default expiry date; a null list returns null, so executeNormal
        // updates the account row instead.
        BalanceList<Tbalance> balances = getBalances(pCia, pAccount);
        if (balances == null) {
            return freq;
        }
        freq = pDetail.toFinancialRequest();
        freq.setMode("N");
        String debitcredit = "";
        for (Tbalance tbalance : balances) {
            if (tbalance == null) {
                continue;
            }
            BalanceTypes bt = BalanceTypes.getBalanceTypes(tbalance.getPk().getCategoria());
            // Balances with no known category type, or whose type does not allow a status change,
            // add no items.
            if (bt == null || !bt.isChangeaccountstatus()) {
                continue;
            }
            // Reverse the balance and post it again with the account marked active
            ItemRequest itemreq = new ItemRequest(Integer.valueOf(1), pCia, pAccount, Integer.valueOf(0),tbalance.getSaldomonedacuenta(),tbalance.getPk().getCmoneda_cuenta());
            // Example: for a balance of 100 in a group whose suma is D, item 1 credits 100 and
            // item 2 debits 100 with the account status active; for any other group the two sides
            // are swapped.
            if (isDebtor(tbalance.getPk().getCgrupobalance()) ) {
                itemreq.setDebitcredit("C");
                debitcredit = "D";
            } else {
                itemreq.setDebitcredit("D");
                debitcredit = "C";
            }
            itemreq.setCategory(tbalance.getPk().getCategoria());
            itemreq.setBalancegroup(tbalance.getPk().getCgrupobalance());
            itemreq.setRepeating(true);
            freq.addItem(itemreq);

            ItemRequest itemrq = new ItemRequest(Integer.valueOf(2), pCia, pAccount, Integer.valueOf(0),tbalance.getSaldomonedacuenta(),tbalance.getPk().getCmoneda_cuenta());
            itemrq.setDebitcredit(debitcredit);
            itemrq.setCategory(tbalance.getPk().getCategoria());
            itemrq.setBalancegroup(tbalance.getPk().getCgrupobalance()); 
            itemrq.setAccountstatus(AccountStatusTypes.ACTIVE.getStatus());
            itemrq.setRepeating(true);
            freq.addItem(itemrq);
        }
        return freq;
    }

    private boolean isDebtor(String pBalancegroup) throws Exception{
        Tbalancegroupid tblancegroup = FinancialHelper.getInstance().getBalancegroup(pBalancegroup);
        // Only the exact value D counts as a debtor group.
        if (tblancegroup.getSuma().compareTo("D") == 0){
            return true;
        }
        return false;
    }

    private BalanceList<Tbalance> getBalances(Integer pCompany, String pAccount) throws Exception {
        BalanceHelper bh = new BalanceHelper();
        Date date =  ApplicationDates.getDefaultExpiryDate();
        BalanceList<Tbalance> balances = bh.getBalance(pCompany, pAccount, date);
        return balances;
    }

    private void fillParameters(Detail pDetail) throws TorravioException {
        Table tblCuenta = pDetail.findTableByName("TCUENTA");
        if (tblCuenta != null) {
            // next() on an empty table throws NoSuchElementException, so the Registro 0 error is
            // raised only for a null first record.
            Record recCuenta = (Record) tblCuenta.getRecords().iterator().next();
            if (recCuenta != null) {
                Field accountfile = recCuenta.findFieldByName("CCUENTA");
                // Values are cast to String, so a value of another type throws ClassCastException;
                // reason and company must be numeric text, or new Integer throws
                // NumberFormatException.
                if (accountfile != null && (String) accountfile.getValue() != null) {
                    this.account = (String) accountfile.getValue();
                }
                Field motivoFile = recCuenta.findFieldByName("CMOTIVOESTATUSCUENTA");
                if (motivoFile != null && (String) motivoFile.getValue() != null) {
                    this.motivo = new Integer((String) motivoFile.getValue());
                }
                Field companyfile = recCuenta.findFieldByName("CPERSONA_COMPANIA");
                if (companyfile != null && (String) companyfile.getValue() != null) {
                    this.company = new Integer((String) companyfile.getValue());
                }
                Field statusAnteriorField = recCuenta.findFieldByName("CESTATUSCUENTA");
                if (statusAnteriorField != null && (String) statusAnteriorField.getValue() != null) {
                    this.statusAnterior = (String) statusAnteriorField.getOldValue(); 
                }              
           } else {
                throw new TorravioException("DVI099", "DATO REQUERIDO PARA VALIDACION O CONSULTA NO RECIBIDO: {0}.",
                        new Object[] { "Registro 0" });
            }
        } else {
            throw new TorravioException("DVI099", "DATO REQUERIDO PARA VALIDACION O CONSULTA NO RECIBIDO: {0}.",
                    new Object[] { "Tabla TCUENTA" });
        }
    }

}
