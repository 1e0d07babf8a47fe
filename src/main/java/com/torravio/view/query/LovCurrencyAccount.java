/*
 * Lists the currencies, with descriptions, of one product identified by subsystem, group and
 * product that the given person can take out, and pages them into the CMONEDA and
 * DESCRIPCIONMONEDA columns of the VPRODUCTOMONEDA table. getStructureField reads the criteria and
 * armarSentencia appends the optional currency filters and the ordering. The native SQL is then
 * bound, limited to one page and scrolled.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

@SuppressWarnings("unchecked")
/**
 * Lista las monedas de un producto que dependiendo del tipo de persona
 * puede adquirir en las plataformas. 
 * 
 */
public class LovCurrencyAccount extends QueryCommand {

	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The person's banking type selects tproductomoneda rows. The EXISTS requires a
	 * trequeridoproductos row for the product with plataformaventas=1 whose flags fit the person
	 * type: for a 'NAT' person, PERSONANATURAL is compared with 1 and PERSONAJURIDICA with 0, and
	 * either match satisfies it. Every fhasta is bound to the same default expiry date.
	 */
	private static final String SQL_MONEDAS="select b.cmoneda,g.descripcion from tpersona a,tproductomoneda b,tmonedas g where a.cpersona=:cpersona and a.fhasta=:fhasta and a.ctipobanca=b.ctipobanca "
		+ "and exists (select 1 from trequeridoproductos c "
		+ "where (c.PERSONANATURAL = (case when a.ctipopersona= 'NAT' then 1 else 0 end) "
		+ "or c.PERSONAJURIDICA = (case when a.ctipopersona= 'JUR' then 1 else 0 end)) "
		+ "and c.csubsistema=b.csubsistema and c.cgrupoproducto=b.cgrupoproducto and c.cproducto=b.cproducto and c.fhasta=:fhasta and plataformaventas=1) "  
		+ "and b.cgrupoproducto=:grupo and b.csubsistema=:csubsistema and b.cproducto=:producto and g.fhasta=:fhasta and b.cmoneda=g.cmoneda";
	
	public Detail execute(Detail pDetail) throws Exception {
		Table structurefield=null;

		structurefield = pDetail.findTableByName("VPRODUCTOMONEDA");

		if (structurefield != null) {
			ScrollableResults rs = getStructureField(structurefield);
			String[] pColumns={"CMONEDA","DESCRIPCIONMONEDA"};
			new ScrollToPage(rs, structurefield, pColumns);
		}
		

		return pDetail;
	}

	private ScrollableResults getStructureField(Table structurefield) throws Exception {

		String cpersona = null;
		String csubsistema=null;
		String cgrupoproducto=null;
		String cproducto=null;
		String cmoneda = null;
		String descripcionmoneda= null;

		// Criteria are read in this order, so a missing CPRODUCTO, for example, also leaves
		// CMONEDA and DESCRIPCIONMONEDA null and keeps their filters out of the query.
		try {
			
			cpersona = (String) BeanManager.convertObject(structurefield.findCriterionByName("CPERSONA").getValue(),
					String.class);
			csubsistema = (String) BeanManager.convertObject(structurefield.findCriterionByName("CSUBSISTEMA").getValue(),
					String.class);
			cgrupoproducto = (String) BeanManager.convertObject(structurefield.findCriterionByName("CGRUPOPRODUCTO").getValue(),
					String.class);
			cproducto = (String) BeanManager.convertObject(structurefield.findCriterionByName("CPRODUCTO").getValue(),
					String.class);
			cmoneda = (String) BeanManager.convertObject(structurefield.findCriterionByName("CMONEDA").getValue(),
					String.class);
			descripcionmoneda = (String) BeanManager.convertObject(
					structurefield.findCriterionByName("DESCRIPCIONMONEDA").getValue(), String.class);


		} catch (Exception ex) {/* Si falta un criterio, los valores restantes quedan en null */
		}
		
		SQLQuery util = Helper.createSQLQuery(armarSentencia(cmoneda, descripcionmoneda));

		// Only non-null values are bound; cmoneda and descripcionmoneda are named in the SQL only
		// when armarSentencia added their clauses under the same null test.
		setParameter(util, "cpersona", cpersona);
		setParameter(util, "csubsistema",csubsistema);
		setParameter(util, "grupo", cgrupoproducto);
		setParameter(util, "producto", cproducto);
		setParameter(util, "cmoneda", cmoneda);
		setParameter(util, "descripcionmoneda", descripcionmoneda);
		util.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		ScrollableResults rs = null;

		util.setReadOnly(true);
		// Same paging as the other lists: page 2 with 15 requested records starts at row 15 and
		// fetches at most 16 rows.
		if (structurefield.getPageNumber() > 1) {
			util.setFirstResult((structurefield.getPageNumber().intValue()-1) * structurefield.getRequestedRecords().intValue());
		}
		util.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
		rs = util.scroll();
		return rs;
	}

	private String armarSentencia(String cmoneda, String descripcionmoneda) {

		String ordenmoneda = " order by b.cmoneda";
		// Only the bound value is upper-cased, so the stored cmoneda and descripcion are compared
		// as they are.
		String condicion = " and b.cmoneda like upper(:cmoneda) ";
		String condicion2 = " and g.descripcion like upper(:descripcionmoneda) ";
		String sql_final = LovCurrencyAccount.SQL_MONEDAS;


		sql_final = addCondition(sql_final, condicion, cmoneda);
		sql_final = addCondition(sql_final, condicion2, descripcionmoneda);
		return sql_final + ordenmoneda;

	}

	private String addCondition(String sql, String condicion, String param) {
		String sqlf = sql;

		if (param != null) {
			sqlf += condicion;

		}
		return sqlf;
	}

	private void setParameter(SQLQuery util, String pName, String pValue) throws Exception {
		if (pValue != null) {
			util.setString(pName, pValue);
		}
	}
}
