/*
 * Starts the automatic rating process for the given detail and, right after start() returns,
 * answers with message DVI180 saying the rating is being processed. The reversal path returns null
 * rather than a detail.
 */
package com.torravio.view.maintenance;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.observable.AutomaticConsultantProcess;

/**
 * Ejecuta el Proceso Automático de Calificaciones
 */
public class ExecuteAutomaticConsultantProcess extends MaintenanceCommand {

  
  /**
   * @see
   * com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com.torravio
   * .dto.management.Detail)
   */
  @Override
  public Detail executeNormal(Detail pDetail) throws Exception {
    // The detail comes back with only its response set by process.
    process(pDetail);
    return pDetail;   
  }

  private void process(Detail pDetail) {
    AutomaticConsultantProcess proc = new AutomaticConsultantProcess(pDetail);
    proc.start();
    GeneralResponse generalResponse = new GeneralResponse(
        "DVI180",
        "PROCESANDO LA CALIFICACION AUTOMATICA...");
    // The response is set after start(), so it reports that the run has begun, not its outcome.
    pDetail.setResponse(generalResponse);
  }
  
  /**
   * @see
   * com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com.torravio
   * .dto.management.Detail)
   */
  @Override
  public Detail executeReverse(Detail pDetail) throws Exception {
 
    return null;
  }

}
