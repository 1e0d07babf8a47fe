/*
 * Fills the detail's TCIUDADES table with the cities of one province. The filter uses the
 * CPROVINCIA criterion already set on that table, plus language "ES" and country "PE". execute
 * delegates to obtenProvincias, and executeReverse is a no-op. The native query runs on the shared
 * session, and each row becomes a record with CCIUDAD and NOMBRE fields. A failure closes the
 * auxiliary session and rethrows, and the finally block closes the scroll in every case.
 */
package com.torravio.view.query.check;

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
 * Consulta de ciudades de una provincia
 * 
 */
public class ObtainProv extends QueryCommand {

	private static final String SQLPROVINCIAS = "SELECT CCIUDAD, NOMBRE FROM TCIUDADES   WHERE  CIDIOMA = :idioma  and CPAIS = :pais  and CPROVINCIA = :provincia ";		

	public Detail execute(Detail pDetail) throws Exception {
		this.obtenProvincias(pDetail);
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}

	

	public Detail obtenProvincias(Detail detail) throws Exception {
								
		SQLQuery sql;
		ScrollableResults sr = null;
		try {
			Table table = detail.findTableByName("TCIUDADES");
			// The CPROVINCIA criterion must exist with a non-null value. toString lets a numeric
			// code such as 15 bind as "15".
			String mprovincia = table.findCriterionByName("CPROVINCIA").getValue().toString();
			sql = Helper.getSession().createSQLQuery(ObtainProv.SQLPROVINCIAS);
						
			//Criterias: tciudades
			sql.setString("idioma", "ES");			
			sql.setString("pais", "PE");
			sql.setString("provincia", mprovincia);
			
			sr = sql.scroll(ScrollMode.FORWARD_ONLY);
			if (table != null) {
				// Clearing first leaves only this province's cities in the table.
				table.clearRecords();
				while (sr.next()) {
					Record record = new Record();
					Field field = new Field("CCIUDAD");
					field.setValue(sr.get(0));
					// The old value is set equal to the value, so the field starts as unchanged.
					field.setOldValue(sr.get(0));
					Field field2 = new Field("NOMBRE");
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
			// sr is null when the failure happened before scrolling, so the guard avoids closing
			// an unopened result.
			if (sr != null) {
				sr.close();
			}
		}
		return detail;
	}

}
