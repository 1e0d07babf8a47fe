/*
 * Converts the FECHAVALOR text in the first TGIROSTRANSFERENCIAS record from dd/MM/yy to a
 * java.sql.Date; reversal changes nothing.
 */
package com.torravio.view.query.hb;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatDate extends MaintenanceCommand {

    @Override
	public Detail executeNormal(Detail pDetail) throws Exception {
    	    	
    	Record r	= pDetail.findTableByName("TGIROSTRANSFERENCIAS").findRecordByNumber(0);    	
    	String fecha 	= (String) r.findFieldByName("FECHAVALOR").getValue();
    	SimpleDateFormat sd1 = new SimpleDateFormat("dd/MM/yy");
    	SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
    	// Parsing is lenient, so an out-of-range day rolls forward into later months, and yy
    	// resolves within 80 years before and 20 after now; bad text throws ParseException.
    	Date date=  sd1.parse(fecha);
    	r.findFieldByName("FECHAVALOR").setValue(java.sql.Date.valueOf(sd.format(date)));
        
         return pDetail;
    }
    @Override
	public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

}
