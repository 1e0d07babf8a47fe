/*
 * Recomputes the amount of a financial movement for a check protested on the current accounting
 * date. executeNormal adds up the commissions in the detail and takes the account of the first
 * financial item. processAccountAmmount then looks up the check and, when it qualifies, replaces
 * VALOR in the first FINANCIERO record with the account's effective balance minus those
 * commissions. Both steps share the detail and comission fields, so executeNormal must set them
 * first; executeReverse returns the detail unchanged.
 */
package com.torravio.view.maintenance.check;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tcheck;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.check.CheckStatusTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;

public class ProcessTodayProtestedCheckOpnOrn extends MaintenanceCommand {

    private BigDecimal comission;
    private Detail detail;

    public Detail executeNormal(Detail pDetail) throws Exception {
        detail = pDetail;
        FinancialRequest financialRequest = detail.toFinancialRequest();
        // A missing COMISION or COMISION_PUBLICACION value counts as zero, so the sum is never
        // null; for example, 20 with no publication fee gives 20.
        comission = detail.findFieldByName("COMISION").getBigDecimalValue() != null ? detail.findFieldByName("COMISION").getBigDecimalValue() : BigDecimal.ZERO;
        comission = comission.add((detail.findFieldByName("COMISION_PUBLICACION").getBigDecimalValue() != null ? detail.findFieldByName("COMISION_PUBLICACION").getBigDecimalValue() : BigDecimal.ZERO));
        String account = null;
        // solo se toma la cuenta del primer item
        for (ItemRequest item : financialRequest.getItems()) {
            account = item.getAccount();
            break;
        }

        // When the request has no items the account stays null and the detail is returned
        // untouched.
        if (account != null) {
            processAccountAmmount(account);
        }

        return detail;
    }

    private void processAccountAmmount(String pAccount) throws Exception {

        FinancialRequest pFinancialRequest = detail.toFinancialRequest();
        Integer company = detail.getCompany();
        // The request document is parsed as the check number; a non-numeric document makes
        // Integer.valueOf throw NumberFormatException.
        Integer document = Integer.valueOf(pFinancialRequest.getDocument());
        Tcheck tcheck = ViewHelper.getInstance().getCheck(company, pAccount, document);

        // The only check adjusted is one that exists, is PROTESTED with a reason other than 6 or
        // 7, and has an accounting date equal to the request's accounting date.
        if (tcheck != null && tcheck.getCestatuscheque().equals(CheckStatusTypes.PROTESTED.getStatus()) && tcheck.getCmotivoestatuscheque().intValue() != 6 && tcheck.getCmotivoestatuscheque().intValue() != 7 && tcheck.getFcontable().compareTo(pFinancialRequest.getAccountingDate()) == 0) {
            Taccount taccount = new AccountHelper().getAccount(company, pAccount);
            TransactionHelper.setTransactionData(new TransactionData());
            TransactionBalance.setBalanceData(new BalanceData());

            AccountBalances balances = new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
            BigDecimal effective = balances.getEffective().subtract(comission);
            // Only the first FINANCIERO record is changed; an empty table makes next() throw
            // NoSuchElementException.
            Record rec = detail.findTableByName("FINANCIERO").getRecords().iterator().next();

            // VALOR takes the remaining balance only when it is positive: an effective balance of
            // 500 with commissions of 25 gives 475, while 10 gives -15, so the original VALOR is
            // kept.
            rec.findFieldByName("VALOR").setValue(((effective.compareTo(BigDecimal.ZERO) > 0) ? effective : rec.findFieldByName("VALOR").getBigDecimalValue()));
        }
    }

    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }
}
