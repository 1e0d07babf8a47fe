// Stand-in for the platform's register of a maintenance's financial transaction for its reversal: the transaction of the message, in the day's transactions.
package com.torravio.general.common;

import com.torravio.common.Helper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.uci.TTransactionsByDay;

import java.math.BigDecimal;

public class DetailSenderFinantial {

    /** Records the request's message with its transaction, branch, office and the total of its items. */
    public void process(Detail pDetail, FinancialRequest pRequest, String pAccount) throws Exception {
        TTransactionsByDay transaction = (TTransactionsByDay) Helper.getBean(TTransactionsByDay.class, pDetail.getMessageId());
        if (transaction == null) {
            transaction = new TTransactionsByDay();
            transaction.setNumeromensaje(pDetail.getMessageId());
        }
        transaction.setCsubsistema(pRequest.getSubsystem());
        transaction.setCtransaccion(pRequest.getTransaction());
        transaction.setVersiontransaccion(pRequest.getVersion());
        transaction.setCsucursal(pDetail.getOriginBranch());
        transaction.setCoficina(pDetail.getOriginOffice());
        BigDecimal total = BigDecimal.ZERO;
        for (ItemRequest item : pRequest.getItems()) {
            total = total.add(item.getAmount());
        }
        transaction.setValor(total);
        Helper.saveOrUpdate(transaction);
    }
}
