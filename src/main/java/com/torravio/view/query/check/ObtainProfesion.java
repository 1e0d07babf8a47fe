/*
 * Loads profession codes and descriptions into the detail's TPROFESIONES table. Only rows whose
 * FHASTA equals the default expiry timestamp are taken. execute delegates to obtenProfesiones, and
 * executeReverse returns the detail untouched. The native query runs on the shared session and its
 * forward-only rows are copied into new records. A failure closes the auxiliary session and
 * rethrows, and the finally block closes the scroll whether or not an error occurred.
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
 * Consulta de profesiones
 * 
 */
public class ObtainProfesion extends QueryCommand {

	/**
	 * Rows are read by position, so CPROFESION must stay first and DESCRIPCION second.
	 */
	private static final String SQLPROFESION = "SELECT CPROFESION, DESCRIPCION FROM TPROFESIONES  WHERE FHASTA = :fhasta";
		

	public Detail execute(Detail pDetail) throws Exception {
		this.obtenProfesiones(pDetail);
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}

	

	public Detail obtenProfesiones(Detail detail) throws Exception {
				
		SQLQuery sql;
		ScrollableResults sr = null;
		try {
			sql = Helper.getSession().createSQLQuery(ObtainProfesion.SQLPROFESION);
						
			//Criterias: tprofesiones
			sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			sr = sql.scroll(ScrollMode.FORWARD_ONLY);
			Table table = detail.findTableByName("TPROFESIONES");
			if (table != null) {
				// Clearing first keeps repeated calls from accumulating duplicate records.
				table.clearRecords();
				while (sr.next()) {
					Record record = new Record();
					Field field = new Field("CPROFESION");
					field.setValue(sr.get(0));
					field.setOldValue(sr.get(0));
					Field field2 = new Field("DESCRIPCION");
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
			// sr remains null when the exception comes before scroll, so it is closed only when it
			// was opened.
			if (sr != null) {
				sr.close();
			}
		}
		return detail;
	}

}
