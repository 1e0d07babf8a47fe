/*
 * Pages through bank accounts that meet fixed subsystem, status, operating-condition and
 * product-group rules, optionally narrowed to one currency, into TCONSULTAREPORTEPARAMETROS.
 * execute reads the filters from the table criteria. getBankAccount then builds and runs the SQL
 * for the table's page number and record count. ScrollToPage copies account, name and currency
 * into PARAMETRO1 to PARAMETRO3. cmoneda and sqlCuentasBanco are instance state written by
 * obtainFilters and generateSQL before the query uses them.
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

public class QueryBankAccountByConcept extends QueryCommand {
		
	private String cresidencia;
	private String cmoneda;
	private String sqlCuentasBanco;
	
	@SuppressWarnings("unchecked")
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table table = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		if (table != null) {
		    this.obtainFilters(table);
		    
	                ScrollableResults rs=this.getBankAccount(table.getPageNumber(), table.getRequestedRecords());
	                
	                String[] pColumns={ "PARAMETRO1","PARAMETRO2","PARAMETRO3"};
	                 
	                new ScrollToPage(rs, table, pColumns);		    
		} 
		return pDetail;
	}
	
	private ScrollableResults getBankAccount(Integer pPage,Integer pRequestRecords)throws Exception {
		
		
	      SQLQuery sql;
	      // A currency of "NaN" means no currency filter and no cmoneda parameter. Any other
	      // value, null included, takes the other branch, which adds the filter and binds it.
	      if ("NaN".equals(cmoneda)){
	    	  this.generateSQL("");
	    	  sql = Helper.getSession().createSQLQuery(sqlCuentasBanco);	    	  
	      }else{
	    	  this.generateSQL("and b.cmoneda=:cmoneda ");
	    	  sql = Helper.getSession().createSQLQuery(sqlCuentasBanco);	    	  
		      sql.setString("cmoneda", this.cmoneda);	      
	      }
	     
	      

	      sql.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
	      
	      ScrollableResults rs = null;
	          
	      sql.setReadOnly(true);
	      // Pages are counted from 1: page 3 with 10 records skips 20 rows and fetches at most 11,
	      // one past the requested count.
	      if (pPage>1)
	      {
	       sql.setFirstResult((pPage-1)*pRequestRecords);
	      }
	      sql.setMaxResults(pRequestRecords+1);      
	      rs = sql.scroll(); 
	      return rs;
	  }
	
	/**
	 * The filter sits between the status condition and the operating-condition clause, so it must
	 * end with a space; an empty string leaves the query without a currency filter.
	 */
	public void generateSQL(String filter){
		
		sqlCuentasBanco = new StringBuilder().append(
		"select a.ccuenta,b.nombrecuenta,b.cmoneda from tcuentaspersona a, tcuenta b,tcuentasvista c ").append(
		"where b.csubsistema = '04' and b.cestatuscuenta = '002' ").append(
		filter).append(
		"and b.ccondicionoperativa in ('NOR','DEP') ").append(
		"and b.cgrupoproducto in ('90') ").append(
		"and a.cpersona_compania = b.cpersona_compania ").append(
		"and a.ccuenta = b.ccuenta ").append(
		"and c.ccuenta = b.ccuenta ").append(
		"and c.estadocuenta='1' ").append(
		"and c.cpersona_compania=b.cpersona_compania "). append(		
		"and a.fHasta = :fhasta ").append(
		"and b.fHasta = :fhasta ").append(
		"and c.fHasta = :fhasta ").append(
		"and a.cpersona in (select tp.cpersona from tpersona tp ").append(
		"where tp.fhasta=:fhasta )").toString();
	}
	
	
	public void obtainFilters(Table table) {
		
		//EL PARAMETRO6 CONTIENE EL VALOR DEL PAIS
		String fcresidencia = (String) table.findCriterionByName("PARAMETRO6").getValue();
		//EL PARAMETRO4 CONTIENE EL VALOR DE LA MONEDA
		this.cmoneda = (String) table.findCriterionByName("PARAMETRO4").getValue();			
		
		// Any country other than 3018, including none, is treated as LOC.
		if (fcresidencia!= null && fcresidencia.compareTo("3018")==0) {
		   this.cresidencia = "EXT";
		}else {
			this.cresidencia="LOC";
		}
	}
}
