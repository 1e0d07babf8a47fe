/*
 * Checks that a balance-period parameter was sent and, when the request carries a TCUENTA table,
 * adds notification and average-balance data. In that case it puts the account officer's user in
 * _USER_NOTIFY and resolves the parameter to a period text stored in _PERIODO. obtenerPromedio
 * then adds an E-SALDOS table, runs ObtainAccountAverages and copies the chosen period's average
 * into _MONTO. Without TCUENTA, only the parameter check and a log line run.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.query.ObtainAccountAverages;

public class ValidateAccountActivate extends MaintenanceCommand{
    public String eSaldos = "E-SALDOS";
    
    public Detail executeNormal(Detail pDetail) throws Exception {
        // A missing parameter fails with CON010 even when no TCUENTA table is sent.
        Object parametro = getParameter();
        if (parametro==null) {
            throw new TorravioException("CON010",
                                       "PARÁMETRO {0} NO ENVIADO O ENVIADO CON FORMATO ERRÓNEO",
                                       new Object[] { "PERIODO DE SALDOS" });
        }
        
        
        // solo si se envia la tabla TCUENTA
        if(pDetail.findTableByName("TCUENTA")!=null)
        {
            pDetail.findFieldByNameCreate("_USER_NOTIFY").setValue(obtenerOficial(pDetail.findFieldByNameCreate("CUENTA").getStringValue(), pDetail.getCompany()));
            // The parameter is converted to a string and upper-cased, then used as the name of a
            // company parameter whose text is the period.
            String periodo = ParameterHelper.getInstance().obtainParameterText((((String)BeanManager.convertObject(parametro, String.class)).toUpperCase()), pDetail.getCompany());
            pDetail.findFieldByNameCreate("_PERIODO").setValue(periodo);
             // The returned detail is not used here.
             obtenerPromedio(periodo,pDetail);
        }
        TorravioLogger.getLogger().info("LA TABLA TCUENTA ESTA EN VALOR: "+pDetail.findTableByName("TCUENTA"));
        return pDetail;
    }
    
    /**
     * The E-SALDOS table gets one record holding a PACTUAL field before the averages run. The
     * value read is field "P" plus the period, so period "3" reads P3. With several records the
     * last one wins, and with none _MONTO is set to null.
     */
    public Detail obtenerPromedio(String periodo,Detail detail) throws Exception{
        Object valor=null;
        Table tSaldos = new Table(eSaldos,eSaldos);
        Record pactual = new Record();
        pactual.findFieldByNameCreate("PACTUAL");
        tSaldos.addRecord(pactual);
        detail.addTable(tSaldos);
        ObtainAccountAverages saldos = new ObtainAccountAverages();
        Detail detailPromedios = saldos.execute(detail);
        periodo="P"+periodo;
        Table tPromedios = detailPromedios.findTableByName(eSaldos);
        for(Record rec:tPromedios.getRecords()){
            valor= rec.findFieldByNameCreate(periodo).getValue();
        }
        detailPromedios.findTableByName(eSaldos).setSpecial(true);
        detailPromedios.findFieldByNameCreate("_MONTO").setValue(valor);
        return detailPromedios;
    }
    
    /**
     * Loads the account keyed by code, DEFAULT_EXPIRY_TIMESTAMP and company, and returns its
     * officer's user code.
     */
    public String obtenerOficial(String cuenta, Integer cia) {
        TaccountKey beanPK = new TaccountKey(cuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cia);
        Taccount bean = (Taccount) Helper.getBean(Taccount.class, beanPK);

        return bean.getCusuario_oficialcuenta();
    }
    
  public Detail executeReverse(Detail pDetail) throws Exception {
         return pDetail;
  }
    
}
