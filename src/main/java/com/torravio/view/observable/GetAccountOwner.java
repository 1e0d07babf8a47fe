/*
 * Fills owner data into each row of the VCUENTASVISTAOBSERVADOS table of a query detail, keyed by
 * the row's debit account. execute walks the rows and calls getClientInformation, which loads the
 * owner through a read-only HQL query on the account number. For each owner found, ObtainRisk runs
 * a native SQL query keyed by the owner's identification and returns a net risk figure. A detail
 * without that table is returned untouched.
 */
package com.torravio.view.observable;

import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.person.Vpersonaccount;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.Iterator;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class GetAccountOwner extends QueryCommand {

	private static final String HQL_PERSONACCOUNT="FROM com.torravio.hb.persistence.acco.person.Vpersonaccount t WHERE t.pk.ccuenta = :account";


	public Detail execute(Detail pDetail) throws Exception {

		Table vtrans=pDetail.findTableByName("VCUENTASVISTAOBSERVADOS");
		if (vtrans==null)
			return pDetail;
		
		Iterable<Record> recordlist = vtrans.getRecords();
		Iterator it = recordlist.iterator();
		Record rec=null;
		while (it.hasNext()){
			rec=(Record)it.next();
			Vpersonaccount person=null;
			person=this.getClientInformation((String)rec.findFieldByName("CCUENTA_DEBITO").getValue());
			// A row whose account yields no owner is skipped, so its fields keep the values they
			// already held.
			if (person==null)
				continue;
			rec.findFieldByName("NOMBREOFICINA").setValue(person.getIdentificacion());
			rec.findFieldByName("NOMBRECUENTA").setValue(person.getNombrelegal());
			// The risk figure is computed per row, so one native query runs for every row that has
			// an owner.
			rec.findFieldByName("TCUENTASVISTAOBSERVADOS+SALDOAAUTORIZAR_DEBITO").setValue(ObtainRisk(person.getIdentificacion()));
			
		}
		   
		return pDetail;
	}
	
	
		/**
		 * Obtain person information with the account
		 * 
		 * @param pAccount
		 *            Account
		 * @return Person Account
		 * @throws Exception
		 */
		public Vpersonaccount getClientInformation(String pAccount)
				throws Exception {
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_PERSONACCOUNT);
			utilHB.setString("account", pAccount);
			utilHB.setReadonly(true);
			Vpersonaccount personaccount = (Vpersonaccount) utilHB.getObject();
			return personaccount;
		}
	private BigDecimal ObtainRisk(String ide)throws Exception{
		BigDecimal valor=Constant.BD_ZERO;
		BigDecimal creditos=Constant.BD_ZERO;
		BigDecimal inversiones=Constant.BD_ZERO;
				
        String SQL_RISK=" select * from mmja_vconsolidacionriesgo  where identificacion = :qid ";
		
		SQLQuery sql=Helper.getSession().createSQLQuery(SQL_RISK);
		sql.setString("qid",ide);
		
		ScrollableResults rsrisk=sql.scroll();
		
		
		try {
		while (rsrisk.next()){
			Object obj[]=rsrisk.get();
			// Column 1 holds credits and column 2 invested amounts, and a null in either counts as
			// zero. When several rows match, each overwrites the previous values, so the last row
			// wins.
			if (obj!=null){
				//obj[1] --> creditos
				//obj[2] --> montos invertidos
				inversiones=((BigDecimal)obj[2])==null?Constant.BD_ZERO:(BigDecimal)obj[2];
				creditos=((BigDecimal)obj[1])==null?Constant.BD_ZERO:(BigDecimal)obj[1];
			}		
		}
		} finally {
			// Closing in finally releases the cursor even when reading a row throws, for example
			// on a failed cast.
			rsrisk.close();
		}
		// The result is credits minus investments: 1000 in credits and 300 invested give 700. With
		// no matching row both stay zero and the result is zero.
		valor=valor.add(creditos);
		valor=valor.subtract(inversiones);
		return valor;
	}

}
