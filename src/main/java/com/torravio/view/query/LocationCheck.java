/*
 * Lists the transit routes of one route zone, together with that zone's retention days and
 * retention type for a given subsystem, paged into the TZONASRUTATRANSITO table. execute reads the
 * CSUBSISTEMA and ZONARUTATRANSITO criteria from that table. getData binds them and opens a
 * read-only scroll limited to the requested page, and ScrollToPage copies the rows into the table.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class LocationCheck extends QueryCommand {
	/**
	 * Joins route to zone on ZONARUTATRANSITO, and both sides must carry the same :fhasta validity
	 * date.
	 */
	private static final String SQL_LOCATION_CHECK = 
				  "select trt.rutatransito,trt.nombre,tzrt.diasretencion,tzrt.ctiporetencion,tzrt.zonarutatransito,tzrt.csubsistema "
				+ "from trutatransito trt,tzonasrutatransito tzrt "
				+ "where trt.fhasta=:fhasta and tzrt.fhasta=:fhasta and tzrt.csubsistema=:csubsistema "
				+ "and trt.zonarutatransito= tzrt.zonarutatransito "
				+ "and trt.zonarutatransito=:zonarutatransito";

	public Detail execute(Detail pDetail) throws Exception {
		Table table = pDetail.findTableByName("TZONASRUTATRANSITO");
		if(table!=null){
			String csubsistema=(String)table.findCriterionByName("CSUBSISTEMA").getValue();
			String zonarutatransito=(String)pDetail.findTableByName("TZONASRUTATRANSITO").findCriterionByName("ZONARUTATRANSITO").getValue();
			ScrollableResults rs = getData(table.getPageNumber(), table.getRequestedRecords(),csubsistema,zonarutatransito);
			// Six names, matched in order to the six selected columns.
			String[] pColumns = { "TRUTATRANSITO+RUTATRANSITO", "TRUTATRANSITO+NOMBRE", "DIASRETENCION",
					"CTIPORETENCION","ZONARUTATRANSITO", "CSUBSISTEMA" };
			new ScrollToPage(rs, table, pColumns);
		}
		return pDetail;
	}

	private ScrollableResults getData(Integer pPage, Integer pRequestRecords, String csubsistema, String zonarutatransito  )
			throws Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_LOCATION_CHECK);
		sql.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		sql.setString("csubsistema", csubsistema);
		sql.setString("zonarutatransito", zonarutatransito);
		ScrollableResults rs = null;
		sql.setReadOnly(true);
		// Page 2 with 15 requested records starts at row 15 and reads at most 16 rows.
		if (pPage > 1) {
			sql.setFirstResult((pPage - 1) * pRequestRecords);
		}
		sql.setMaxResults(pRequestRecords + 1);
		rs = sql.scroll();
		return rs;
	}
}
