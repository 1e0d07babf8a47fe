/*
 * Fills the detail's TBARRIOS table with the neighbourhoods of one city. The filter uses the
 * CPROVINCIA and CCIUDAD criteria already set on that table, plus language "ES" and country "PE".
 * execute delegates to obtenDistritos, and executeReverse is a no-op. The query runs on the shared
 * session, and each row becomes a record with CBARRIO and NOMBRE fields. On failure the auxiliary
 * session is closed before the exception is rethrown.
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
 * Consulta de barrios de una ciudad
 * 
 */
public class ObtainDist extends QueryCommand {

	private static final String SQLDISTRITOS = " SELECT CBARRIO, NOMBRE FROM TBARRIOS  WHERE  CIDIOMA = :idioma  and CPAIS = :pais  and CPROVINCIA = :provincia  and CCIUDAD = :ciudad ";	

	public Detail execute(Detail pDetail) throws Exception {
		this.obtenDistritos(pDetail);
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}

	public Detail obtenDistritos(Detail detail) throws Exception {
								
		SQLQuery sql;
		ScrollableResults sr = null;
		try {
			Table table = detail.findTableByName("TBARRIOS");
			// Both criteria must exist and hold non-null values. toString turns a numeric code
			// such as 15 into "15" so it can be bound as a string parameter.
			String mprovincia = table.findCriterionByName("CPROVINCIA").getValue().toString();
			String mciudad = table.findCriterionByName("CCIUDAD").getValue().toString();
			
			sql = Helper.getSession().createSQLQuery(ObtainDist.SQLDISTRITOS);
						
			//Criterias: tbarrios
			sql.setString("idioma", "ES");			
			sql.setString("pais", "PE");
			sql.setString("provincia", mprovincia);
			sql.setString("ciudad", mciudad);
			sr = sql.scroll(ScrollMode.FORWARD_ONLY);
			if (table != null) {
				// Clearing first leaves the table holding only the rows of this query.
				table.clearRecords();
				while (sr.next()) {
					Record record = new Record();
					Field field = new Field("CBARRIO");
					field.setValue(sr.get(0));
					// Setting the old value to the loaded value marks the field as unmodified.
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
		}
		return detail;
	}

}
