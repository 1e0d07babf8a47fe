/*
 * Lists accounts, code and name, for a check-account lookup. execute reads a retention-type
 * criterion on the VCUENTASPERSONAPRINCIPAL table and uses it to pick one of three native SQL
 * statements. executeQuery binds and runs the chosen statement through getData, and ScrollToPage
 * pages the resulting cursor back into the same table. All three statements keep only rows at the
 * default expiry date and in the subsystem taken from the CSUBSISTEMA criterion, and getData may
 * narrow them further by account code or name.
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

public class ObtainCheckAccount extends QueryCommand{

	/**
	 * Accounts found in either the local-check or the remittance-check table. DISTINCT keeps an
	 * account listed in both from appearing twice, and the parentheses make later appended AND
	 * filters apply to the whole OR.
	 */
	private static String sqlaccount="SELECT DISTINCT C.CCUENTA, C.NOMBRECUENTA "
									+"FROM TCUENTA C WHERE (C.CCUENTA IN"
									+"(SELECT A.CCUENTA FROM TCUENTACHEQUESLOCALES A) "
									+"OR C.CCUENTA IN"
									+"(SELECT B.CCUENTA FROM TCUENTACHEQUESREMESAS B)) "
									+"AND C.FHASTA = :expiredate "
									+"AND C.CSUBSISTEMA = :subsystem";

	
	private static String sqlaccountlocal="SELECT C.CCUENTA, C.NOMBRECUENTA "
										+"FROM TCUENTA C WHERE C.CCUENTA IN "
										+"(SELECT A.CCUENTA FROM TCUENTACHEQUESLOCALES A) "
										+"AND C.FHASTA = :expiredate "
										+"AND C.CSUBSISTEMA = :subsystem";
	

	private static String sqlaccountext="SELECT C.CCUENTA, C.NOMBRECUENTA "
										+"FROM TCUENTA C WHERE C.CCUENTA IN "
										+"(SELECT B.CCUENTA FROM TCUENTACHEQUESREMESAS B) "
										+"AND C.FHASTA = :expiredate "
										+"AND C.CSUBSISTEMA = :subsystem";

	public Detail execute(Detail pDetail) throws Exception {
		Table table = pDetail.findTableByName("VCUENTASPERSONAPRINCIPAL");
		String tiporet=null;
		tiporet="TZONASRUTATRANSITO+CTIPORETENCION";
		if (table!=null && table.findCriterionByName(tiporet)!=null
			){
			if (table.findCriterionByName(tiporet).getValue()!=null){
				// Only the exact value "LOC" selects local-check accounts; any other non-null
				// value selects remittance-check accounts, while a null value or a missing
				// criterion falls back to the combined query.
				if (table.findCriterionByName(tiporet).getValue().toString().compareTo("LOC")==0)
					executeQuery(table, sqlaccountlocal);
				else
					executeQuery(table, sqlaccountext);
					
			}	
			else
				executeQuery(table, sqlaccount);
			
		} else
			executeQuery(table, sqlaccount);
		
		
		return pDetail;
	}	

	private void executeQuery(Table table,String query) throws Exception{
		// With no table nothing is queried and the detail is returned unchanged; otherwise the
		// CSUBSISTEMA criterion must exist and hold a value.
		if (table!=null){
			ScrollableResults rs = this.getData(query,table.findCriterionByName("CSUBSISTEMA").getValue().toString(),table);


			// Names match the two SELECT columns in the same order.
			String[] pColumns = { "CCUENTA","NOMBRECUENTA"};
			new ScrollToPage(rs, table, pColumns) ;
		}
	}
	private ScrollableResults getData(String query, String subsystem,Table tabla) throws Exception{

		String criterioc=null;
		String cuentaValue=null;
		String nombreValue=null;
		// Optional filters are appended after the fixed conditions, so each begins with AND; their
		// parameters are bound below only when the matching value was found.
		if (tabla.findCriterionByName("CCUENTA") != null && tabla.findCriterionByName("CCUENTA").getValue() != null){			
			criterioc = " AND C.CCUENTA = :ccuenta";
			cuentaValue = tabla.findCriterionByName("CCUENTA").getValue().toString();
			query=query+criterioc;
		}
		if (tabla.findCriterionByName("NOMBRECUENTA") != null && tabla.findCriterionByName("NOMBRECUENTA").getValue() != null){
			// The name is bound exactly as given, so any LIKE wildcards must already be part of
			// the criterion value.
			criterioc = " AND C.NOMBRECUENTA LIKE :nombrecuenta";
			nombreValue = tabla.findCriterionByName("NOMBRECUENTA").getValue().toString();
			query=query+criterioc;
		}
		
		final SQLQuery sql = Helper.getSession().createSQLQuery(query);
		sql.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
		sql.setString("subsystem", subsystem);
		if (cuentaValue != null)
			sql.setString("ccuenta", cuentaValue);
		if (nombreValue != null)
			sql.setString("nombrecuenta", nombreValue);
		ScrollableResults rs = null;
		// Read-only cursor; rows are consumed through ScrollToPage rather than loaded as a list.
		sql.setReadOnly(true);
		rs = sql.scroll();
	        
		return rs;

	}
	
}
