/*
 * Queues receivable accounts that still have an amount pending, under the recovery-of-receivables
 * process code. execute scrolls distinct account/company pairs from current Treceiveaccount rows
 * in the literal partition '299912' whose montopendiente is above zero. For each pair it builds a
 * ProcessAccountHelper and saves one process-view record with the request's accounting date and
 * transaction data. The cursor passes from getAccounts to execute through rSet and is closed in
 * finally. executeAction returns null.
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

public class RecoveryReceiveAccountCommand implements TemporalBatchCommand {

    
    private ScrollableResults rSet;
    
    public void execute(BatchRequest pBatchRequest) throws Exception {
        try {
            getAccounts();
            
            if(rSet==null){
                return;
            }
            
            // Each row is [account, company]; the helper gets the company from index 1 first and
            // the account from index 0 second.
            while(rSet.next()){
                Object[] obj = (Object[])rSet.get();
                ProcessAccountHelper helper = new ProcessAccountHelper((Integer)obj[1],(String)obj[0]);
                helper.saveTprocessviewaccount(
                        pBatchRequest.getAccountingdate(),
                        ProcessTypes.RECOVERY_RECEIVE_ACCOUNT.getProcess(),null, SubsystemTypes.VIEW,
                        pBatchRequest.getTransactionSubsystem(),pBatchRequest.getTransactionCode(),
                        pBatchRequest.getTransactionversion());
            }
        } finally {
            if (rSet != null) {
                rSet.close();
            }
        }
    }
    
    /*
     * Cuentas por cobrar pendientes de pago
     */
    private static final String HQL_EXPIRE = " select distinct acco.pk.ccuenta,acco.pk.cpersona_compania from com.torravio.hb.persistence.acco.receive.Treceiveaccount acco " +
            " where acco.pk.fhasta = :v_timestamp " +
            " and acco.pk.fparticion = :partition " +
            " and acco.montopendiente > 0 ";
    
    /**
     * Uses no request values: the choice depends only on the fixed partition, the default expiry
     * timestamp and a pending amount above zero. A zero or negative amount leaves the account out.
     */
    private void getAccounts() throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_EXPIRE);
        utilHB.setString("partition", "299912");
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        this.rSet = utilHB.getScroll();
    }

    public String executeAction(BatchRequest pBatchRequest) throws Exception {
        return null;
    }

}
