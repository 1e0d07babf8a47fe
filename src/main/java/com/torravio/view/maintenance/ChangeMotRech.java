/*
 * Sets a rejection reason code on one local check identified by NUMEROCHEQUE1, CUENTAGIRADA1 and
 * RUTATRANSITO1. executeNormal delegates to rechazoChecksCS, which finds the Tlocalcheckaccount by
 * its composite key and fails if it is absent. Otherwise it writes F7CodMotivo into
 * cmotivoestatuscheque and saves.
 */
package com.torravio.view.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ChangeMotRech extends MaintenanceCommand {
	 
	private static final long serialVersionUID = 1L;

	/**
	 * All three key parts are bound, so getObject expects at most one row.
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
		// toString is called on each value, so a field with a null value throws
		// NullPointerException before any query.
		String numerocheque = pDetail.findFieldByName("NUMEROCHEQUE1").getValue().toString();
	    String cuentagirada = pDetail.findFieldByName("CUENTAGIRADA1").getValue().toString();
		String rutransito   = pDetail.findFieldByName("RUTATRANSITO1").getValue().toString();
		
		UtilHB utilHB = new UtilHB();
		
		utilHB.setSentence(SELECT_UPDATE);
		utilHB.setString("cuentagirada", cuentagirada);
		// parseInt turns "00123" into 123; a non-numeric value throws NumberFormatException.
		utilHB.setInteger("numerocheque", 	Integer.parseInt(numerocheque));
		utilHB.setString("rutatransito", rutransito);
		
		Tlocalcheckaccount tl = (Tlocalcheckaccount) utilHB.getObject();
		// An unknown check aborts with its number, account and route in the message, unlike the
		// table-driven variant, which skips it.
		if (tl == null) {
			throw new Exception("Local check " + numerocheque + " not found for account " + cuentagirada + " and route " + rutransito);
		}
		
		       // The reason is read only after the lookup succeeds, so a missing check fails
		       // before F7CodMotivo is converted.
		       Integer nromotv= (Integer)  BeanManager.convertObject(pDetail.findFieldByName("F7CodMotivo").getValue(),Integer.class); 
		       tl.setCmotivoestatuscheque(nromotv);
		       
		       Helper.saveOrUpdate(tl);
		return pDetail;
	}
	
	
}
