/*
 * Applies one rejection reason to every local check listed in the TCUENTACHEQUESLOCALES table of
 * the detail. For each record it looks up the check by number, drawn account and route. It then
 * sets the MOTIVO value from the detail on the check and saves it. Checks that are not found are
 * skipped silently, and a missing table means nothing is done.
 */
package com.torravio.view.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ChangeMotRechAus  extends MaintenanceCommand { 


	private static final long serialVersionUID = 1L;

	/**
	 * The same composite-key query as the single-check command; at most one row is expected per
	 * record.
	 */
	public static final  String SELECT_UPDATE = " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount "+
	" where pk.cuentagirada=:cuentagirada and pk.numerocheque=:numerocheque and  pk.rutatransito=:rutatransito" ;


	public Detail executeNormal(Detail pDetail) throws Exception {
	  pDetail = rechazoChecksCS(pDetail);
		return pDetail;
	}
	public Detail executeReverse(Detail pDetail) throws Exception 
	{
		return pDetail;	}
	
	public Detail rechazoChecksCS(Detail pDetail) throws Exception {
		
		Table tabla = pDetail.findTableByName("TCUENTACHEQUESLOCALES");
		
		
		// Without the table, the detail is returned unchanged.
		if(tabla!=null) {
			for(Record rec : tabla.getRecords()) {
		        String numerocheque = rec.findFieldByName("NUMEROCHEQUE").getValue().toString();
			    String cuentagirada = rec.findFieldByName("CUENTAGIRADA").getValue().toString();
				String rutransito   = rec.findFieldByName("RUTATRANSITO").getValue().toString();
				
				// A fresh UtilHB per record keeps bound parameters from carrying over between
				// iterations.
				UtilHB utilHB = new UtilHB();
				
				utilHB.setSentence(SELECT_UPDATE);
				utilHB.setString("cuentagirada", cuentagirada);
				// A non-numeric NUMEROCHEQUE throws NumberFormatException and stops the loop;
				// records already saved stay saved.
				utilHB.setInteger("numerocheque", 	Integer.parseInt(numerocheque));
				utilHB.setString("rutatransito", rutransito);
				
				Tlocalcheckaccount tl = (Tlocalcheckaccount) utilHB.getObject();
				
				   // MOTIVO comes from the detail, not the record, so every check in the table
				   // receives the same code.
				   Integer nromotv= (Integer)  BeanManager.convertObject(pDetail.findFieldByName("MOTIVO").getValue(),Integer.class); 
				    // Unmatched records are skipped without error.
				    if(tl!=null) {
				       tl.setCmotivoestatuscheque(nromotv);
				       Helper.saveOrUpdate(tl);
				    } 
			 }
		}
		   return pDetail;
	}	

}
