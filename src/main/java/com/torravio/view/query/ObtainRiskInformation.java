/*
 * Fills report parameters with a client's risk totals. execute builds a ClientRisk from the
 * PERSONA field and the accounting date, takes the first record of TCONSULTAREPORTEPARAMETROS or
 * adds a new empty one, and adds the credits, investments and guarantees as string fields
 * PARAMETRO15, PARAMETRO16 and PARAMETRO17.
 */
package com.torravio.view.query;

import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.observable.ClientRisk;

import java.math.BigDecimal;
import java.util.Iterator;

public class ObtainRiskInformation extends QueryCommand {

	public Detail execute(Detail detail) throws Exception {
		
			// PERSONA must hold numeric text, since Integer.valueOf throws NumberFormatException
			// otherwise.
			Integer persona = Integer.valueOf(  (String)detail.findFieldByName("PERSONA").getValue());
		
			
			ClientRisk cr = new ClientRisk (persona,detail.getAccountingdate());
			
			Table tbldata = (Table) detail.findTableByName("TCONSULTAREPORTEPARAMETROS");
			
			Record r = null;
			Iterator<Record> it = tbldata.getRecords().iterator();
			if (it.hasNext()) {
				r =  it.next();
			} else {
				r = new Record();
				tbldata.addRecord(r);
			}
			
			// A null total is written as zero, so each of the three fields is always added.
			BigDecimal tValue = Constant.BD_ZERO;
			
			tValue = cr.getCreditos() == null ? Constant.BD_ZERO : cr.getCreditos();
			Field f1 = new  Field("PARAMETRO15", tValue.toString());
			f1.setDatatype("java.lang.String");
			r.addField(f1);
			
			tValue = cr.getInversiones() == null ? Constant.BD_ZERO : cr.getInversiones();
			Field f2 = new  Field("PARAMETRO16", tValue.toString());
			f2.setDatatype("java.lang.String");
			r.addField(f2);
			
			tValue = cr.getGarantias() == null ? Constant.BD_ZERO : cr.getGarantias();
			Field f3 = new  Field("PARAMETRO17", tValue.toString());
			f3.setDatatype("java.lang.String");
			r.addField(f3);
					
		return detail;
	}

}
