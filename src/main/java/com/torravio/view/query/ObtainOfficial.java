/*
 * Lists the distinct users and aliases assigned as account officers for a subsystem, paged into
 * the TOFICIALESCUENTA table. execute finds the table, and getData builds the SQL through
 * QueryArm, binds its parameters and scrolls one page of results. ScrollToPage then maps the two
 * columns into the table. QueryArm and getData test the same conditions, because every named
 * parameter QueryArm appends must be bound in getData.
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

public class ObtainOfficial extends QueryCommand {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The base query joins users to officer assignments. Both sides must carry the default expiry
	 * date and the subsystem is mandatory, while QueryArm appends the optional filters.
	 */
	private String sqlofficial = "SELECT DISTINCT B.CUSUARIO, A.ALIAS "
        + "FROM TUSUARIOS A, TOFICIALESCUENTA B WHERE A.CUSUARIO = B.CUSUARIO AND " 
			+ "A.FHASTA = :expiredate AND B.FHASTA = :expiredate " 
			+ "AND B.CSUBSISTEMA = :subsystem ";
	
	private static final String user = "CUSUARIO";
	/**
	 * The alias column is addressed in the table as TUSUARIOS+ALIAS, and the same name is used to
	 * look up its criterion.
	 */
	private static final String alias = "TUSUARIOS+ALIAS";
	
	/**
	 * Set by execute and read by getData and QueryArm, so QueryArm depends on execute having
	 * assigned it first.
	 */
	private Table table;

	@Override
	public Detail execute(Detail pDetail) throws Exception{
		table = (Table) pDetail.findTableByName("TOFICIALESCUENTA");		
		// Without the table no query runs and the detail is returned as is.
		if (table != null) {		
			String[] pColumns = { user, alias }; 
			ScrollableResults rs = getData();
			new ScrollToPage(rs, table, pColumns);
		}
		
	   return pDetail;
	}
	
	private ScrollableResults getData() throws Exception {
		
		this.sqlofficial = QueryArm(this.sqlofficial);
		SQLQuery sql = Helper.getSession().createSQLQuery(this.sqlofficial);
		
		sql.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
		
		// CSUBSISTEMA must have a value, because toString is called on it directly, unlike the
		// optional criteria below.
		sql.setString("subsystem",table.findCriterionByName("CSUBSISTEMA").getValue().toString());
		
		if(table.findCriterionByName("CGRUPOPRODUCTO").getValue()!=null){
			// ConditionText turns the criterion text into the value list bound to :cgrupoproducto,
			// next to the operator QueryArm wrote for it.
			sql.setParameterList("cgrupoproducto", ConditionText.values(table.findCriterionByName("CGRUPOPRODUCTO").getValue().toString(), null));
		}
		
		if(table.findCriterionByName("CPRODUCTO").getValue()!=null){
			sql.setParameterList("cproducto", ConditionText.values(table.findCriterionByName("CPRODUCTO").getValue().toString(), null));
		}
		
		if((table.findCriterionByName(user)!=null)&&(table.findCriterionByName(user).getValue()!=null)){
			// User and alias filters are wrapped in % so LIKE matches the value anywhere, for
			// example "ana" becomes "%ana%".
			sql.setString("user", "%"+table.findCriterionByName(user).getValue().toString()+"%");
		}
		
		if((table.findCriterionByName(alias)!=null)&&(table.findCriterionByName(alias).getValue()!=null)){
			sql.setString("alias", "%"+table.findCriterionByName(alias).getValue().toString()+"%");
		}
		
		ScrollableResults rs = null;
		sql.setReadOnly(true);
				
		// For example, page 3 with 20 requested records skips 40 rows and fetches at most 21, one
		// beyond the page size.
		if (table.getPageNumber() > 1) {
			sql.setFirstResult((table.getPageNumber() - 1)
					* table.getRequestedRecords());
		}
		sql.setMaxResults(table.getRequestedRecords() + 1);
		rs = sql.scroll();
		
		return rs;
	}
	
	public String QueryArm(String query) {

		// The product group and product criteria are expected to exist, so only their values are
		// checked for null. User and alias are checked for presence as well.
		if(table.findCriterionByName("CGRUPOPRODUCTO").getValue()!=null){
			query+=" AND B.CGRUPOPRODUCTO ";
			query+=ConditionText.operator(table.findCriterionByName("CGRUPOPRODUCTO").getValue().toString()) + " (:cgrupoproducto)";
		}
		
		if(table.findCriterionByName("CPRODUCTO").getValue()!=null){
			query+=" AND B.CPRODUCTO ";
			query+=ConditionText.operator(table.findCriterionByName("CPRODUCTO").getValue().toString()) + " (:cproducto)";
		}
	
		if((table.findCriterionByName(user)!=null)&&(table.findCriterionByName(user).getValue()!=null)){
			query+=" AND B.CUSUARIO LIKE :user";
		}
		
		if((table.findCriterionByName(alias)!=null)&&(table.findCriterionByName(alias).getValue()!=null)){
			query+=" AND A.ALIAS LIKE :alias";
		}	
		
		return query;
	}
}
