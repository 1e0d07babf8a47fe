/*
 * Rejects a new solicitude when a current one already uses the same account. Normal execution
 * reads CCUENTA from the first TSOLICITUD record and looks up a solicitude number with that
 * account and the default expiry timestamp. A result raises DVI256; reverse execution returns the
 * detail unchanged.
 */
package com.torravio.view.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

public class UniqueSolicitudeControl extends MaintenanceCommand{

	/**
	 * Returns solicitude numbers for the given account, limited to rows whose fhasta equals the
	 * timestamp bound at execution.
	 */
	private static String HQL_SOLICITUD = " select t.pk.csolicitud from " +
    " com.torravio.hb.persistence.soli.Tsolicitude t " +
    " where t.ccuenta = :cuenta " +  
	" and fhasta = :v_timestamp ";
	
	
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tabla = pDetail.findTableByName("TSOLICITUD");
		Iterator<Record>   iterator= tabla.getRecords().iterator();
		Record rc = new Record();
	    rc = iterator.next();
	    // Only the first record of TSOLICITUD is checked; concatenating with an empty string turns
	    // the account value into text for the string parameter.
	    String cuenta =""+rc.findFieldByName("CCUENTA").getValue();
		
		UtilHB utiHB =new  UtilHB();
    	utiHB.setSentence(UniqueSolicitudeControl.HQL_SOLICITUD);
    	utiHB.setString("cuenta",cuenta);
    	utiHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
    	Object solicitud = utiHB.getObject();
    	
    	// Any row found means the account is already taken by a current solicitude.
    	if (solicitud!=null){
    		throw new TorravioException("DVI256","NO SE PUEDE CREAR DOS SOLICITUDES CON LA MISMA CUENTA: {0}",new Object []{cuenta});
    	}	
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Nothing to undo, since the check writes no data.
		return pDetail;
	}

}
