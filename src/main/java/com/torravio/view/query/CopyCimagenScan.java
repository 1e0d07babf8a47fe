/*
 * Copies the CIMAGEN value of the last record in TPERSONADOCUMENTOS into the NUM field; with no
 * records NUM gets 0, and executeReverse leaves the detail unchanged.
 */
package com.torravio.view.query;

import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class CopyCimagenScan extends MaintenanceCommand
{
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception 
	{
		Integer cimagen=0;
		Table tabla = pDetail.findTableByName("TPERSONADOCUMENTOS");
	    // Each pass overwrites cimagen, so only the last record's value survives.
	    for (Record rec : tabla.getRecords())
	    {
	    	cimagen=(Integer) BeanManager.convertObject(rec.findFieldByName("CIMAGEN").getValue(),Integer.class); 
	    }
	    pDetail.findFieldByName("NUM").setValue(cimagen);
		return pDetail;
	}
	
	 

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		
		return pDetail;
	}

}
