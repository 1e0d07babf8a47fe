/*
 * Re-submits a detail as a new maintenance request through the embedded request processor.
 * setDetailHeader gives the detail a fresh message id and copies session, terminal and user from
 * the current request. It also sets type MAN and clears result and authorization fields. execute
 * then processes the detail and returns the processor's result.
 */
package com.torravio.view.maintenance;

import com.torravio.common.MessageIdGenerator;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.RequestProcessorEmbedded;

public class ExecuteTransactionCancel {
    
    /**
     * Returns the detail produced by the processor, not the one passed in; errors are logged as
     * warnings and rethrown unchanged.
     */
    public Detail execute(Detail pDetail, String pSubsystem, String pTransaction, String pVersion) throws Exception {
        TorravioLogger.getLogger().debug("INICIA " + pDetail.toErrorXml());
        
        try {
            setDetailHeader(pDetail, pSubsystem, pTransaction, pVersion);
            
            RequestProcessorEmbedded rpe = new RequestProcessorEmbedded(pDetail);
            
            pDetail = rpe.process();
            
            TorravioLogger.getLogger().debug("FINALIZADO " + pDetail.toErrorXml());
            
            return pDetail;
        } catch (TorravioException e) {
            TorravioLogger.getLogger().warn(e, e);
            throw e;
        } catch (Exception e) {
            TorravioLogger.getLogger().warn(e, e);
            throw e;
        }
    }
    
    private void setDetailHeader(Detail pDetail, String pSubsystem, String pTransaction, String pVersion) throws Exception {
        // The id is generated for the channel already set on the detail, so the channel must be
        // filled before calling.
        pDetail.setMessageid(MessageIdGenerator.getInstance().generateId(pDetail.getChannel()));
        pDetail.setSubsystem(pSubsystem);
        pDetail.setTransaction(pTransaction);
        pDetail.setVersion(pVersion);
        // Session, terminal and user are taken from the request being served now, not from values
        // carried in the detail.
        pDetail.setSessionid(RequestData.getDetail().getSessionid());
        pDetail.setTerminal(RequestData.getDetail().getTerminal());
        pDetail.setUser(RequestData.getDetail().getUser());
        pDetail.setType("MAN");
        
        for (Field f : pDetail.getFields()) {
            // Clears RESPONSE, _AUT_ESTADO and every field whose name starts with _USER_, so the
            // new request does not start with them filled.
            if (f.getName().compareTo("RESPONSE") == 0 || f.getName().indexOf("_USER_") == 0 || f.getName().compareTo("_AUT_ESTADO") == 0) {
                f.setValue(null);
            }
        }
    }
    
}
