/*
 * Rebuilds the detail's table list in a fixed order: tcuenta1 first, then the optional account
 * tables in the order written. Any table not named here is dropped. It works from a clone taken
 * before removeTables, so tables can still be fetched after the original is cleared.
 */
package com.torravio.view.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.util.Clonador;

public class ChangeOrderTableAccount extends MaintenanceCommand 
{
	private static final long serialVersionUID = 1L;

	public Detail executeNormal(Detail detail) throws Exception
	 { 
       
		// The clone must be taken before removeTables; after clearing, lookups on detail would
		// find nothing.
		Detail detailtrx =(Detail) Clonador.clonar(detail);
		detail.removeTables();
		detail.addTable(detailtrx.findTableByAlias("tcuenta1"));

		// Each optional alias is added only if present in the clone; absent ones are skipped
		// without error.
		if(detailtrx.findTableByAlias("tcuentasvista1")!=null)
		detail.addTable(detailtrx.findTableByAlias("tcuentasvista1"));
		
		if(detailtrx.findTableByAlias("tcuentacondicionesgiro1")!=null)
		detail.addTable(detailtrx.findTableByAlias("tcuentacondicionesgiro1"));
		
		if(detailtrx.findTableByAlias("tcuentafirmantes1")!=null)
		detail.addTable(detailtrx.findTableByAlias("tcuentafirmantes1"));
		
		if(detailtrx.findTableByAlias("tsubcuentaid1")!=null)
		detail.addTable(detailtrx.findTableByAlias("tsubcuentaid1"));
		
		if(detailtrx.findTableByAlias("tcuentaspersona1")!=null)
		detail.addTable(detailtrx.findTableByAlias("tcuentaspersona1"));
		return detail;
	 }
	
	 public Detail executeReverse(Detail detail) throws Exception
	 {
	        return detail;
	 }	
}
