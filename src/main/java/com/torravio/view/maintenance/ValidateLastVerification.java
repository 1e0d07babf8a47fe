/*
 * Resets ultimaverificacion to 0 on stored TPERSONAVERIFICACIONDATOS rows by running a native SQL
 * update for each request row of that table. The match uses the row's person, information level
 * and account. The detail is returned unchanged, and executeReverse does nothing.
 */
package com.torravio.view.maintenance;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;

public class ValidateLastVerification extends MaintenanceCommand{

	private static final long serialVersionUID = 1L;
	
	public Detail executeNormal(Detail pDetail) throws Exception {
	    
	    Integer cpersona=null;
	    Integer cnivelinformacion=null;
	    String ccuenta=null;
	    Table tbl = pDetail.findTableByName("TPERSONAVERIFICACIONDATOS");
	    if (tbl!=null){
	        for(Record rec:tbl.getRecords()) {
	        	cpersona = rec.findFieldByNameCreate("CPERSONA").getIntegerValue();
	        	cnivelinformacion = rec.findFieldByNameCreate("CNIVELINFORMACION").getIntegerValue();
	        	ccuenta = rec.findFieldByNameCreate("CCUENTA").getStringValue();
	        	// Rows without CPERSONA are skipped. A missing CNIVELINFORMACION is handled inside
	        	// actualizarultimaverificacion.
	        	if(cpersona!=null){
	        		//Update ULTIMAVERIFICACION en 0
	        		actualizarultimaverificacion(cpersona,cnivelinformacion,ccuenta);
	        	}
	        }
	    }

	    return pDetail;
	}
	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
	    return pDetail;
	}
	
	public void actualizarultimaverificacion(Integer cper, Integer cnivelinfo,String ccuenta) throws Exception{
		String sql = "update TPERSONAVERIFICACIONDATOS set ultimaverificacion=0 where cpersona=:cper and cnivelinformacion=:cnivelinfo and ccuenta=:ccuenta";
		
		if (cnivelinfo == null) {
			// "cnivelinformacion = NULL" matches no row, so there is nothing to update
			return;
		}
		SQLQuery qry = Helper.createSQLQuery(sql);
		qry.setInteger("cper", cper);
		qry.setInteger("cnivelinfo", cnivelinfo);
		qry.setString("ccuenta", ccuenta);
		// The number of updated rows is not checked, so matching zero rows passes silently.
		qry.executeUpdate();
	}
}
