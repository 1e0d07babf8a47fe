/*
 * Lists product and currency combinations into the detail's TPRODUCTOMONEDA table, one page at a
 * time, with group, product and currency descriptions plus the subsystem. execute reads the
 * CSUBSISTEMA criterion into nropan and removes the tproductomoneda1 table. It then runs
 * QueryProcessor on the detail, executes the native join, and passes the scroll and column names
 * to ScrollToPage. Without a TPRODUCTOMONEDA table the detail is returned unchanged.
 */
package com.torravio.view.query.check;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;
import com.torravio.processor.query.QueryProcessor;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Lista de productos
 * 
 */
public class ObtainProductlist extends QueryCommand {

	/**
	 * Set in execute before getTransactions reads it. Calling getTransactions without that step
	 * would bind a stale or null prefix.
	 */
	private String nropan;

	/**
	 * One csubsistema pattern filters all three tables, and fhasta limits groups and products to
	 * their current rows.
	 */
	private static final String SQLPRODUCTOS = 
				" select distinct a.CGRUPOPRODUCTO, b.DESCRIPCION,a.CPRODUCTO , c.DESCRIPCION, a.CMONEDA, d.DESCRIPCION, a.CSUBSISTEMA "
			+ " from FIT.TPRODUCTOMONEDA a , FIT.TGRUPOSPRODUCTO  b, FIT.TPRODUCTO c ,FIT.TMONEDAS d "
			+ " where  a.CGRUPOPRODUCTO =b.CGRUPOPRODUCTO  and b.fhasta = :fhasta and b.csubsistema like :csubsistema "
			+ " and a.CPRODUCTO = c.CPRODUCTO and c.fhasta = :fhasta and c.csubsistema like :csubsistema "
			+ " and a.cmoneda = d.cmoneda "
			+ " and a.csubsistema like :csubsistema ";

	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table table = pDetail.findTableByName("TPRODUCTOMONEDA");
		if (table != null) {
			nropan = getsubsistem(table);
			pDetail.removeTable("tproductomoneda1");
			QueryProcessor query = new QueryProcessor();
			query.execute(pDetail);
			ScrollableResults rs = getTransactions(table, pDetail);
			String[] pColumns =// columnas del resultado, en el orden de la consulta
			{
					        "CGRUPOPRODUCTO",
							"TGRUPOSPRODUCTO+DESCRIPCION", 
							"CPRODUCTO", 
							"TPRODUCTO+DESCRIPCION",
							"CMONEDA",									
							"TMONEDAS+DESCRIPCION",
							"CSUBSISTEMA"
			
							};
			// ScrollToPage receives the results, the target table and the column names. The object
			// it creates is not kept.
			new ScrollToPage(rs, table, pColumns);
			pDetail.addTable(table); // add table to detail
		}
		return pDetail;
	}



	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}

	
	private String getsubsistem(Table table) {
		// A missing criterion, or an empty value, becomes % and so matches every subsystem.
		String nropan = "%";
		Criterion cri_nropan = table.findCriterionByName("CSUBSISTEMA");
		if (cri_nropan != null) {
			nropan = (String) cri_nropan.getValue();
			if (nropan.compareTo("") == 0) {
				nropan = "%";
			}
		}
		return nropan;
	}

	private ScrollableResults getTransactions(Table table, Detail pDetail) throws Exception {

		SQLQuery sql;
		sql = Helper.createSQLQuery(ObtainProductlist.SQLPRODUCTOS);

		// Criterias: tproductomoneda
		sql.setString("csubsistema", (String) BeanManager.convertObject(nropan + "%", String.class));
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

		sql.setReadOnly(true);
		// aqui esta la paginacion
		if (table.getPageNumber() > 1) {
			// Page 3 with 10 requested records skips (3-1)*10 = 20 rows. Page 1 starts at the
			// first row.
			sql.setFirstResult((table.getPageNumber() - 1) * table.getRequestedRecords());
		}
		// One row beyond the requested count is fetched, for example 11 rows for a page of 10.
		sql.setMaxResults(table.getRequestedRecords() + 1);
		return sql.scroll();
	}

}
