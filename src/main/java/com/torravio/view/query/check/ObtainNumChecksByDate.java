/*
 * Counts pending checks for one release date and writes the count into the detail's NumeroCheques
 * field. execute reads TIPO_CHEQUES to choose between the local and remitted check queries, and
 * takes FechaActual as the date. getNumChecks binds that date to faliberar and runs a read-only
 * count through UtilHB.
 */
package com.torravio.view.query.check;

import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;

public class ObtainNumChecksByDate extends QueryCommand {

	/**
	 * Counts only checks that are neither returned nor confirmed, have no return date, and are due
	 * for release on faliberar.
	 */
	private static final String HQL_TOTAL_LOCALCHECK = "SELECT count(*) FROM com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o " +
													   "WHERE o.faliberar=:faliberar AND o.devuelto=0 AND o.confirmado=0 AND o.fdevolucion is null";
	private static final String HQL_TOTAL_REMITCHECK = "SELECT count(*) FROM com.torravio.hb.persistence.acco.view.Tremitcheckaccount o " +
													   "WHERE o.faliberar=:faliberar AND o.devuelto=0 AND o.confirmado=0 AND o.fdevolucion is null";
	
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		// TIPO_CHEQUES must exist. Its value is compared exactly, so letter case matters.
		String typeChecks = (String) pDetail.findFieldByName("TIPO_CHEQUES").getValue();
		// FechaActual is converted to java.sql.Date whatever type it arrives as.
		Date fechaActual =  (Date) BeanManager.convertObject(pDetail.findFieldByName("FechaActual").getValue(), Date.class);
		Integer numChecks = 0;
		// A type other than LOCALCHECK or REMITCHECK runs no query and leaves the count at 0.
		if(typeChecks.compareTo("LOCALCHECK")==0) {
			numChecks = this.getNumChecks(HQL_TOTAL_LOCALCHECK,fechaActual);
		}else if (typeChecks.compareTo("REMITCHECK")==0){
			numChecks = this.getNumChecks(HQL_TOTAL_REMITCHECK,fechaActual);
		}
		
		// findFieldByNameCreate also covers a detail that does not yet have the result field.
		pDetail.findFieldByNameCreate("NumeroCheques").setValue(numChecks);
		return pDetail;
	}
	
	public Integer getNumChecks(String sql, Date fechaActual) {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(sql);
		utilHB.setDate("faliberar",fechaActual);
		utilHB.setReadonly(true);
		// The count result goes through BeanManager to become an Integer instead of being cast
		// directly.
		Integer total = (Integer) BeanManager.convertObject(utilHB.getObject(),Integer.class);
		return total;
	}

}
