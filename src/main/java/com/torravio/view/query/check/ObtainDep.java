/*
 * Loads the province list for language "ES" and country "PE" into the detail's TPROVINCIAS table.
 * execute delegates to obtenDepartamentos, and executeReverse returns the detail untouched.
 * obtenDepartamentos runs a native SQL query on the shared session, scrolls forward through the
 * rows and rebuilds the table's records from them. On any exception the auxiliary session is
 * closed and the exception is rethrown.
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
 * Consulta de provincias
 * 
 */
public class ObtainDep extends QueryCommand {

	/**
	 * Both parameters are bound to fixed strings, and the rows are read by index, so CPROVINCIA
	 * must stay first and NOMBRE second.
	 */
	private static final String SQLDEPARTAMENTOS = "SELECT CPROVINCIA, NOMBRE FROM TPROVINCIAS  WHERE  CIDIOMA = :idioma  and CPAIS = :pais";
		

	public Detail execute(Detail pDetail) throws Exception {
		this.obtenDepartamentos(pDetail);
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}

	

	public Detail obtenDepartamentos(Detail detail) throws Exception {
				
		SQLQuery sql;
		ScrollableResults sr = null;
		try {
			sql = Helper.getSession().createSQLQuery(ObtainDep.SQLDEPARTAMENTOS);
						
			//Criterias: tprovincias
			sql.setString("idioma", "ES");			
			sql.setString("pais", "PE");
			sr = sql.scroll(ScrollMode.FORWARD_ONLY);
			Table table = detail.findTableByName("TPROVINCIAS");
			// Without a TPROVINCIAS table the query still runs, but no rows are copied.
			if (table != null) {
				// Clearing first means repeated calls replace the records instead of appending to
				// them.
				table.clearRecords();
				while (sr.next()) {
					Record record = new Record();
					Field field = new Field("CPROVINCIA");
					field.setValue(sr.get(0));
					// The value and the old value start out equal, so each loaded field begins as
					// unchanged.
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
