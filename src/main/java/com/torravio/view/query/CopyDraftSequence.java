/*
 * Writes the value of the NUEVONUMERO field into NUMERODOCUMENTO of every TPERSONADOCUMENTOS
 * record, so all records share one number; executeReverse changes nothing.
 */
package com.torravio.view.query;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class CopyDraftSequence extends MaintenanceCommand
{
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception 
	{
		// The value is cast to String, so the field must hold a String or null.
		String numerosec =(String) pDetail.findFieldByName("NUEVONUMERO").getValue();
		Table tabla = pDetail.findTableByName("TPERSONADOCUMENTOS");
	    for (Record rec : tabla.getRecords())
	    {
	    	rec.findFieldByName("NUMERODOCUMENTO").setValue(numerosec);
	    }
		return pDetail;
	}
	
	 

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		
		return pDetail;
	}

}
