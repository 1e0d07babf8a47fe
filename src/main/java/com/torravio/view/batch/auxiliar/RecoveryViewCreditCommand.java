/*
 * Queues view-credit accounts whose next payment falls due by the next accounting date, under the
 * recovery-of-view-credit process code. execute scrolls distinct account/company pairs from
 * current Tbalanceviewcredit rows in partition '299912' whose next payment value is above zero.
 * For each pair it saves a process-view record through ProcessAccountHelper, dated at the
 * request's accounting date with its transaction subsystem, code and version. The cursor lives in
 * rSet and is closed in finally. executeAction returns null.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.batch.helper.ProcessAccountHelper;
import com.torravio.view.common.ProcessTypes;

import org.hibernate.ScrollableResults;

public class RecoveryViewCreditCommand implements TemporalBatchCommand {

    /*
     * Cuentas con creditos de vista cuyo proximo pago vence hasta la siguiente fecha contable
     */

    private static final String HQL_BALANCE = " select  distinct bal.pk.ccuenta,bal.pk.cpersona_compania " +
            " from com.torravio.hb.persistence.acco.view.Tbalanceviewcredit bal " +
            " where bal.pk.fcontablehasta = :v_timestamp " +
            " and bal.pk.particion = :partition " +
            " and bal.fproximopago <= :dateto " + 
            " and bal.valorproximopago > 0 ";

    
    private ScrollableResults rSet;

    public void execute(BatchRequest pBatchRequest) throws Exception {
        try {
            
        	getAccounts(pBatchRequest);
            
            if(rSet==null){
                return;
            }
            
            // Each row is [account, company]; the helper receives the company first and the
            // account second.
            while(rSet.next()){
                Object[] obj = (Object[])rSet.get();
                ProcessAccountHelper helper = new ProcessAccountHelper((Integer)obj[1],(String)obj[0]);
                helper.saveTprocessviewaccount(
                        pBatchRequest.getAccountingdate(),
                        ProcessTypes.RECOVERY_VIEW_CREDIT.getProcess(),null, SubsystemTypes.VIEW,
                        pBatchRequest.getTransactionSubsystem(),pBatchRequest.getTransactionCode(),
                        pBatchRequest.getTransactionversion());
            }
        } finally {
            if (rSet != null) {
                rSet.close();
            }
        }

    }

    /**
     * The bound is inclusive: a payment due exactly on the next accounting date is selected, one
     * due a day later is not, and an overdue one is also selected. A next payment value of zero
     * excludes the account even when its date qualifies.
     */
    private void getAccounts(BatchRequest pBatchRequest) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_BALANCE);
        utilHB.setString("partition", "299912");
        utilHB.setDate("dateto", pBatchRequest.getNextaccountingdate());
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        this.rSet = utilHB.getScroll();
    }

    public String executeAction(BatchRequest pBatchRequest) throws Exception {
        return null;
    }

}
