/*
 * Loads country codes and their nationality names into the detail's TPAISES table. Only rows whose
 * FHASTA equals the default expiry timestamp are taken. execute delegates to obtenNacionalidad,
 * and executeReverse returns the detail as it is. The native query runs on the shared session and
 * its forward-only rows are copied one by one. A failure closes the auxiliary session and
 * rethrows, and the finally block closes the scroll in every case.
 */
package com.torravio.view.query.check;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Consulta de nacionalidades
 * 
 */
public class ObtainNacionalidad extends QueryCommand {

	private static final String SQLPAIS = "SELECT CPAIS, NACIONALIDAD FROM TPAISES  WHERE FHASTA = :fhasta";
		

	public Detail execute(Detail pDetail) throws Exception {
		this.obtenNacionalidad(pDetail);
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}

	

	public Detail obtenNacionalidad(Detail detail) throws Exception {
				
		SQLQuery sql;
		ScrollableResults sr = null;
		try {
			sql = Helper.getSession().createSQLQuery(ObtainNacionalidad.SQLPAIS);
						
			//Criterias: tpaises
			sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			sr = sql.scroll(ScrollMode.FORWARD_ONLY);
			Table table = detail.findTableByName("TPAISES");
			if (table != null) {
				// Clearing first keeps repeated calls from duplicating the records.
				table.clearRecords();
				while (sr.next()) {
					Record record = new Record();
					Field field = new Field("CPAIS");
					field.setValue(sr.get(0));
					field.setOldValue(sr.get(0));
					// The second column is stored under NACIONALIDAD, matching the select list.
					Field field2 = new Field("NACIONALIDAD");
					field2.setValue(sr.get(1));
					field2.setOldValue(sr.get(1));
					record.addField(field);
					record.addField(field2);
					table.addRecord(record);
				}
			}
		} catch (Exception e) {
			Helper.closeAuxiliarSession();
			throw e;
		} finally {
			// sr is still null when the failure happens before scrolling starts, and the guard
			// skips the close in that case.
			if (sr != null) {
				sr.close();
			}
		}
		return detail;
	}

}
