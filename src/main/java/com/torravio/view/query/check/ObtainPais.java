/*
 * Loads country codes and descriptions into the detail's TPAISES table. Only rows whose FHASTA
 * equals the default expiry timestamp are taken. execute delegates to obtenPaises, and
 * executeReverse returns the detail unchanged. The native query runs on the shared session, and
 * each forward-only row becomes a record. A failure closes the auxiliary session and rethrows, and
 * the finally block closes the scroll either way.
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
 * Consulta de paises
 * 
 */
public class ObtainPais extends QueryCommand {

	private static final String SQLPAIS = "SELECT CPAIS, DESCRIPCION FROM TPAISES  WHERE FHASTA = :fhasta";
		

	public Detail execute(Detail pDetail) throws Exception {
		this.obtenPaises(pDetail);
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}

	

	public Detail obtenPaises(Detail detail) throws Exception {
				
		SQLQuery sql;
		ScrollableResults sr = null;
		try {
			sql = Helper.getSession().createSQLQuery(ObtainPais.SQLPAIS);
						
			//Criterias: tpaises
			sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			sr = sql.scroll(ScrollMode.FORWARD_ONLY);
			Table table = detail.findTableByName("TPAISES");
			// When the table is missing the rows are scrolled past unread, and the scroll is still
			// closed below.
			if (table != null) {
				// Earlier records are dropped, so the table holds only this query's rows.
				table.clearRecords();
				while (sr.next()) {
					Record record = new Record();
					Field field = new Field("CPAIS");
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
			// sr is null if creating or binding the query failed, so the close is guarded.
			if (sr != null) {
				sr.close();
			}
		}
		return detail;
	}

}
