package com.torravio.view.common;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.processor.report.ReportProcessor;

/**
 * Genera en segundo plano el reporte del estado de cuenta masivo: corre el reporte de la
 * transaccion del detalle (sus comandos preparan las cuentas y las fechas del mes) en su propia
 * sesion y transaccion.
 */
public class ThreadReport extends Thread {

    private final Detail detail;

    /**
     * The detail should be a clone of the request, as the caller answers its own at once.
     */
    public ThreadReport(Detail pDetail) {
        this.detail = pDetail;
    }

    @Override
    public void run() {
        try {
            RequestData.setDetail(this.detail);
            Helper.setSession(HbSession.getInstance().openSession());
            Helper.beginTransaction();
            this.detail.setType("REP");
            new ReportProcessor().process(this.detail);
            Helper.commitTransaction();
        } catch (Exception e) {
            // Nobody waits for the thread, so a failure is only logged and its work undone.
            TorravioLogger.getLogger().error("No se pudo generar el estado de cuenta masivo", e);
            Helper.rollbackTransaction();
        } finally {
            Helper.closeSession();
            RequestData.setDetail(null);
        }
    }
}
