/*
 * Starts the mass statement generation on a ThreadReport built from a copy of the request detail
 * and returns at once. The response carries code "0" and a message that the process is running;
 * the caller neither waits for nor receives the result. Reversal does nothing.
 */
package com.torravio.view.print;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.ThreadReport;

/**
 * 
 * Lanza en segundo plano la generacion masiva de estados de cuenta
 * 
 */
public class GenerateStateAccount extends MaintenanceCommand {
    
    public Detail executeNormal(Detail pDetail) throws Exception {
        
        executeThead(pDetail);
        return pDetail;
    }
    
    private void executeThead(Detail pDetail) throws Exception  {
        
        // The copy is taken before setResponse below, so the thread's detail is made without this
        // response.
        ThreadReport threadReport = new ThreadReport(pDetail.cloneMe());
        threadReport.start();                    
        GeneralResponse generalResponse = new GeneralResponse("0");
        generalResponse.setUserMessage("LA GENERACION DEL ESTADO DE CUENTA MASIVO SE ENCUENTRA EN PROCESO");
        pDetail.setResponse(generalResponse);
        
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
