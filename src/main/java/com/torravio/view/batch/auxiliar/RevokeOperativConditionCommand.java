/*
 * Queues view accounts whose operative condition is not NOR and whose condition limit date falls
 * strictly between the previous and next accounting dates, under the revoke-operative-condition
 * process code. execute scrolls account/company pairs from current Taccount rows and saves one
 * process-view record per row through ProcessAccountHelper, using the request's accounting date
 * and transaction data. The cursor is kept in rSet and closed in finally. executeAction returns
 * null.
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

public class RevokeOperativConditionCommand implements TemporalBatchCommand {

    /*
     * Obtiene las cuentas de vista con condicion operativa distinta de NOR cuya
     * fecha tope esta entre la fecha contable anterior y la siguiente
     */
    

    private static final String HQL_REVOKE_CONDITION = " select acc.pk.ccuenta, acc.pk.cpersona_compania" +
        " from com.torravio.hb.persistence.acco.Taccount acc " +
        " where acc.pk.fhasta = :v_timestamp " +
        " and acc.csubsistema = '04' and acc.ccondicionoperativa <> 'NOR' " +
        " and acc.ftopecondicionoperativa is not null " +
        " and acc.ftopecondicionoperativa > :datefrom " +
        " and acc.ftopecondicionoperativa < :dateto ";	
        
  
    private ScrollableResults rSet;

    public void execute(BatchRequest pBatchRequest) throws Exception {
        try {
            getAccounts(pBatchRequest);
            if(rSet==null) {
                return;
            }
            
            // Rows are [account, company]; the query has no distinct, so each returned row
            // produces its own save.
            while(rSet.next()) {
                Object[] obj = (Object[])rSet.get();
                ProcessAccountHelper helper = new ProcessAccountHelper((Integer)obj[1],(String)obj[0]);
                helper.saveTprocessviewaccount(
                        pBatchRequest.getAccountingdate(),
                        ProcessTypes.REVOKE_OPERATIVE_CONDITION.getProcess(),null, SubsystemTypes.VIEW,
                        pBatchRequest.getTransactionSubsystem(), pBatchRequest.getTransactionCode(),
                        pBatchRequest.getTransactionversion());
            }
        } finally {
            if (rSet != null) {
                rSet.close();
            }
        }
    }

    /**
     * Both bounds are exclusive. With a previous accounting date P and a next one N, a limit date
     * equal to P or to N is not selected; only dates after P and before N are. A null limit date
     * is excluded explicitly.
     */
    private void getAccounts(BatchRequest pBatchRequest) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_REVOKE_CONDITION);
        utilHB.setDate("dateto", pBatchRequest.getNextaccountingdate());
        utilHB.setDate("datefrom", pBatchRequest.getPreviousaccountingdate());
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        this.rSet = utilHB.getScroll();
    }

    /**
     * Not used for work in this command; always returns null.
     */
    public String executeAction(BatchRequest pBatchRequest) throws Exception {
        return null;
    }

}
