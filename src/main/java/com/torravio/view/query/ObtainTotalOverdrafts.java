/*
 * Computes a net amount for one account from native SQL over tmovimientos joined to
 * tgrupobalanceid on cgrupobalance. execute reads the account, debit/credit and category criteria
 * from the TMOVIMIENTOS table of the request, sums the matching rows with a sign that depends on
 * each row's suma, and stores the result in the TOTAL field of the same Detail. executeReverse
 * returns the request unchanged.
 */
package com.torravio.view.query;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.SQLQuery;

public class ObtainTotalOverdrafts extends QueryCommand 
{
	private static final String HQL;
    static{
    	// This is native SQL run through createSQLQuery, not HQL. It keeps only rows whose
    	// ctransaccion is in the fixed list and whose numeromensaje_reverso is null.
    	HQL="select a.valormonedacuenta, b.suma "
		 	+  "from tmovimientos a, tgrupobalanceid b "
		 	+  "where a.ccuenta=:ccuenta and a.debitocredito=:debitoc and a.categoria=:categoria "
		 	+  "and a.cgrupobalance=b.cgrupobalance "
		 	+  "and a.ctransaccion in ('2014','2015','2016','2044','2045','2046') "
		 	+  "and a.numeromensaje_reverso is null";
    }
	public Detail execute(Detail pDetail) throws Exception {
		BigDecimal total;
		
		Table tbl=pDetail.findTableByName("TMOVIMIENTOS");
		total=obtainTotal(tbl);
		
		pDetail.findFieldByNameCreate("TOTAL").setValue(total);
		return pDetail;
	}
	
	@SuppressWarnings("unchecked")
	private BigDecimal obtainTotal(Table pTbl) throws Exception{
		 BigDecimal total=BigDecimal.ZERO;
		 String debitoc,categoria,ccuenta;
		 
		 // Each criterion value is cast to String, so a value of another type fails here with
		 // ClassCastException.
		 debitoc=(String) pTbl.findCriterionByName("DEBITOCREDITO").getValue();
		 categoria=(String) pTbl.findCriterionByName("CATEGORIA").getValue();
		 ccuenta=(String) pTbl.findCriterionByName("CCUENTA").getValue();
			
		 SQLQuery sql = Helper.getSession().createSQLQuery(HQL);
		 sql.setString("debitoc",debitoc);
		 sql.setString("categoria",categoria);
		 sql.setString("ccuenta",ccuenta);
		 List<Object> l_total=sql.list();
		 
		 if(!l_total.isEmpty())
		 {
			 for(int i=0;i<l_total.size();i++)
			 {
				 // Each row is [valormonedacuenta, suma]. Rows whose suma is exactly "D" add the
				 // amount, and any other suma, null included, subtracts it. For example, rows
				 // (100, "D") and (30, "C") give 70. With no rows the total stays ZERO.
				 Object[] obj=(Object[]) l_total.get(i);
				 String suma=(String) obj[1];
				 
				 if("D".equals(suma))
					 total=total.add((BigDecimal)obj[0]);
				 else
					 total=total.subtract((BigDecimal)obj[0]);			 
			 }
		 }
		 
		return total;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
