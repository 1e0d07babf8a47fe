package com.torravio.view.query.check;

import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.Iterator;

/**Query para obtener los dias de retencion del cheque segun su ruta de transito**/
public class ObtainCheckRetentionDays extends QueryCommand {

	private static final long serialVersionUID = 1L;

	private static final String HQL_ZONA_RUTA_TRANSITO = "SELECT o.zonarutatransito "+
														 "FROM com.torravio.hb.persistence.gene.Ttrafficroute o " +
														 "WHERE o.pk.rutatransito= :rutatran ";
	
	
	
	private static final String HQL_DIAS_RETENCION = "SELECT o.diasretencion "+
	 												 "FROM com.torravio.hb.persistence.gene.Ttrafficroutezone o "+
	 												 "WHERE o.pk.zonarutatransito= :zona ";
	



    /**
     * For each incoming cheque, this maps the transit route to its zone and the zone to retention
     * days. The days are written into that cheque's own record.
     */
    public Detail execute(Detail pDetail) throws Exception {
    	Table tbldata = null;   //Tabla en donde llegan los cheques
    	//Dependiendo del subsistema y transaccion se obtiene la tabla que viene en el detail
		if ((pDetail.getSubsystem().compareTo("04") == 0)&& (pDetail.getTransaction().compareTo("2026") == 0)) {
			tbldata = pDetail.findTableByName("TCUENTACHEQUESLOCALES");
		} else {
			tbldata = pDetail.findTableByName("TCUENTACHEQUESREMESAS");
		}
		
    	/** recorremos la tabla para ir colocando los parametros y obtener el valor **/
		Iterator<Record> iterator = tbldata.getRecords().iterator();
		Record r = new Record();
		while (iterator.hasNext()) {
			/** Obtenemos los parametros **/
			r = (Record) iterator.next();
			String rutatransito = (String) r.findFieldByName("RUTATRANSITO").getValue();
			 
			/** Obtenemos los dias de retencion segun la ruta de transito **/
			String zonaruta = getZonaRutaTransito(rutatransito);
			Integer diasretencion = getDiasRetencion(zonaruta); 

			
			// The result goes into the record's TCONSULTAREPORTEPARAMETROS+PARAMETRO1 field, so
			// that field must already exist in each record.
			r.findFieldByName("TCONSULTAREPORTEPARAMETROS+PARAMETRO1").setValue(diasretencion);
        }

        return pDetail;
    }
    
	public String getZonaRutaTransito(String ruta) throws Exception {
	    UtilHB utilHB = new UtilHB();
	    String zona = null;
	    utilHB.setSentence(ObtainCheckRetentionDays.HQL_ZONA_RUTA_TRANSITO);
	    utilHB.setString("rutatran", ruta);
	    utilHB.setReadonly(true);
	    Object resultado = utilHB.getObject();        
	    // The zone value is cast to String, so the mapped zonarutatransito property must be a
	    // String.
	    zona =  (String)resultado;
	    return zona;
	}
	
	
	public Integer getDiasRetencion(String zonarutatransito) throws Exception {
	    UtilHB utilHB = new UtilHB();
	    Integer dias = null;
	    utilHB.setSentence(ObtainCheckRetentionDays.HQL_DIAS_RETENCION);
	    utilHB.setString("zona", zonarutatransito);
	    utilHB.setReadonly(true);
	    Object resultado_dias = utilHB.getObject();        
	    // The retention days are cast to Integer, so the mapped diasretencion property must be an
	    // Integer.
	    dias =  (Integer) resultado_dias;
	    return dias;
	}
    
    
}
