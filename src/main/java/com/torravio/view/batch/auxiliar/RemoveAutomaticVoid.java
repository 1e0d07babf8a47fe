/*
 * Queues accounts holding checks under a void-payment order whose status limit date is the
 * request's accounting date and that have no return date. execute logs the request and scrolls
 * distinct account/company pairs for the request's company from current Tcheck rows. For each pair
 * it saves a process-view record under the RAISE_ONP_CHECKS process code with the request's
 * accounting date and transaction data. The cursor is kept in rSet and closed in finally.
 * executeAction returns null.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.ProcessAccountHelper;
import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.check.CheckStatusTypes;
import com.torravio.view.common.ProcessTypes;

import org.hibernate.ScrollableResults;

public class RemoveAutomaticVoid implements TemporalBatchCommand {
    
    private ScrollableResults rSet;
	
    public void execute(BatchRequest pBatchRequest) throws Exception {
        try {
        	// Logs the whole request through its string form at warn level on every run.
        	TorravioLogger.getLogger().warn("<>BATCHREQUEST<>" + pBatchRequest);
            getTchecks(pBatchRequest);
            
            if(rSet==null){
                return;
            }
            
            while(rSet.next()){
                Object[] obj = (Object[])rSet.get();
                // This ProcessAccountHelper is imported from com.torravio.batch.helper, not the
                // view batch helper package used by the sibling commands. It takes company first,
                // while the row holds the account at index 0.
                ProcessAccountHelper helper = new ProcessAccountHelper((Integer)obj[1],(String)obj[0]);
                // One record per account even when it has several matching checks, because the
                // query selects distinct pairs.
                helper.saveTprocessviewaccount(
                        pBatchRequest.getAccountingdate(),
                        ProcessTypes.RAISE_ONP_CHECKS.getProcess(),null, SubsystemTypes.VIEW,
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
     * Cuentas con cheques en orden de no pago cuya fecha tope es la fecha contable
     */
    private static final String HQL_CHECK = " select distinct chq.pk.ccuenta,chq.pk.cpersona_compania" +
            " from com.torravio.hb.persistence.acco.view.Tcheck chq " +
            " where chq.pk.fhasta = :v_timestamp " +
            " and chq.pk.cpersona_compania = :company " +
            " and chq.ftopeestatus = :dateto " + 
            " and chq.fdevolucionestatus is null " + 
            " and chq.cestatuscheque = :type";
    
    /**
     * The match on ftopeestatus is an equality: a check whose limit date is the day after the
     * accounting date is not queued on this run. Only the request's company is searched, and a
     * check with fdevolucionestatus set is excluded.
     */
    private void getTchecks(BatchRequest pBatchRequest) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CHECK);
        utilHB.setInteger("company", pBatchRequest.getCompany());
        utilHB.setDate("dateto", pBatchRequest.getAccountingdate());
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setString("type", CheckStatusTypes.VOIDPAYMENTORDER.getStatus());
        this.rSet = utilHB.getScroll();
    }

    
    public String executeAction(BatchRequest pBatchRequest) throws Exception {
        return null;
    }
    
}
