/*
 * When a TRANSFERENCE action is present, marks the request's batch action as BLOCK_FUNDS and runs
 * every subprocess command configured for that process for the account's company, subsystems,
 * transaction and version. execute stores the account's process date record in a field that
 * subprocess reads when the request is a batch, so subprocess relies on execute having run first.
 * Each subprocess row names a class that is created by reflection and run with the batch and
 * financial requests. All subprocesses share one financial request whose process and value dates
 * are set before the first runs.
 */
package com.torravio.view.batch.process.acco;

import com.torravio.batch.helper.BatchHelper;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.batch.helper.SubprocessAccountBatchCommand;
import com.torravio.common.BatchActionBean;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.gene.Tsubprocessubsystem;
import com.torravio.view.common.ProcessTypes;

import java.util.List;
import java.util.Map;

public class PlannedSavingsCommand implements ProcessorAccountBatchCommand {
    

    /**
     * Set in execute; supplies the cut date used as process date for batch requests.
     */
    private Tprocessdateaccount tprocessdateaccount;
    
    @Override
    public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception {
        BatchActionBean action = mProcess.get(ProcessTypes.TRANSFERENCE.getProcess());
        if (action == null) {
            return;
        }
        ((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.BLOCK_FUNDS.getProcess());
        BatchRequest batchRequest = ((Detail) pGeneralRequest).getBatchrequest();
        Taccount taccount = TransactionHelper.getTransactionData().getAccount(batchRequest.getCompany(), batchRequest.getAccount());
        tprocessdateaccount = 
                TransactionHelper.getTransactionData().getTprocessdateaccount(taccount.getPk().getCcuenta(), taccount.getPk().getCpersona_compania());
        subprocess(batchRequest, pGeneralRequest, ProcessTypes.BLOCK_FUNDS.getProcess());
    }
    
    
    
    @Override
    public void execute(GeneralRequest pGeneralRequest, String account) throws Exception {
    }
    
    
    

    public void subprocess(BatchRequest pBatchRequest,GeneralRequest pGeneralRequest, String pProcess) throws Exception {
        List<Tsubprocessubsystem> lsubprocess =
            BatchHelper.getInstance().getTsubprocessubsystem(pBatchRequest.getCompany(), pBatchRequest.getSubsystem(),
                    pGeneralRequest.getSubsystem(),pGeneralRequest.getTransaction(),pGeneralRequest.getVersion(), pProcess);
        // A null list means no subprocesses, so nothing runs.
        if (lsubprocess!=null){
            FinancialRequest financialRequest = ((Detail)pGeneralRequest).toFinancialRequest();
            if (financialRequest.isBatch()) {
                // Batch runs use the account's cut date, other runs use the accounting date; the
                // value date then copies whichever was chosen.
                financialRequest.setProcessdate(tprocessdateaccount.getFcorte());
            } else {
                financialRequest.setProcessdate(financialRequest.getAccountingDate());
            }
            financialRequest.setValuedate(financialRequest.getProcessdate());
            // Commands run in list order and share the same request, so changes one makes are seen
            // by those after it.
            for (Tsubprocessubsystem tsubprocessubsystem : lsubprocess) {
                execute(tsubprocessubsystem, pBatchRequest, financialRequest);
            }            
        }
    }
    
    private void execute(Tsubprocessubsystem pTsubprocessubsystem, BatchRequest pBatchRequest,FinancialRequest pFinancialRequest) throws Exception {
        SubprocessAccountBatchCommand command = this.getCommand(pTsubprocessubsystem.getPk().getComando(), pTsubprocessubsystem);
        command.execute(pBatchRequest, pFinancialRequest);
    }

    /**
     * The named class needs a no-argument constructor. A missing class raises FIN010 and a class
     * not implementing SubprocessAccountBatchCommand raises FIN019; other reflection errors pass
     * to the caller unchanged.
     */
    private SubprocessAccountBatchCommand getCommand(String pCommand, Tsubprocessubsystem pTsubprocessubsystem)
            throws Exception {
        try {
            SubprocessAccountBatchCommand command =
                (SubprocessAccountBatchCommand) Class.forName(pCommand).newInstance();
            return command;
        } catch (ClassNotFoundException e) {
            throw new TorravioException("FIN010",
                    "COMANDO {0} A EJECUTAR NO EXISTE SUBSISTEMA {1} TRANSACCION {2} VERSION {3}", e, new Object[] { pCommand,
                            pTsubprocessubsystem.getPk().getCsubsistema_transaccion(), pTsubprocessubsystem.getPk().getCtransaccion(),
                            pTsubprocessubsystem.getPk().getVersiontransaccion() });
        } catch (ClassCastException e) {
            throw new TorravioException("FIN019",
                    "COMANDO {0} A EJECUTAR NO EXISTE SUBSISTEMA {1} TRANSACCION {2} VERSION {3} NO IMPLEMENTA {4}'", e,
                    new Object[] { pCommand, pTsubprocessubsystem.getPk().getCsubsistema_transaccion(), pTsubprocessubsystem.getPk().getCtransaccion(),
                            pTsubprocessubsystem.getPk().getVersiontransaccion(), SubprocessAccountBatchCommand.class.getName() });
        }
    }

}
