/*
 * Builds a breakdown of an account's occasional overdraft balance as of a query date. It first
 * checks the date against the accounting date of the company and origin branch, then loads the
 * account and asks GetBalanceLiquidation for amounts keyed by category. Four of those amounts are
 * written as string fields PARAMETRO1 to PARAMETRO4 on the first record of
 * TCONSULTAREPORTEPARAMETROS. Categories missing from the result are written as Constant.BD_ZERO,
 * and an unknown account returns the detail unchanged.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.acco.InterestTypes;
import com.torravio.view.query.balance.GetBalanceLiquidation;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Obtiene el desglose del saldo de sobregiros ocasionales.
 *
 */
public class ObtainOccasionalOverdraftLiquidation extends QueryCommand{
	
	public Detail execute(Detail pDetail) throws Exception {
		
		 // The query date is read as text from the FECHAHASTA field and parsed with Dates.
		 String  sfechadesde= (String) pDetail.findFieldByName("FECHAHASTA").getValue();
         Dates fecha= new Dates(sfechadesde);
         Date dateto = fecha.getDate();
         Date accountingdate = FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(),pDetail.getOriginbranch()).getFcontable();
         // A date before the accounting date is rejected with DVI079. The accounting date itself
         // passes, since only a negative comparison throws.
         if( dateto.compareTo(accountingdate) < 0 )
 		    throw new TorravioException("DVI079", "FECHA INCORRECTA. {0}",
 		    new Object[] {"La fecha de consulta debe ser mayor o igual a la fecha contable"});   
         	
		    String  cuenta=  (String) pDetail.findTableByName("TSALDOS").findCriterionByName("CCUENTA").getValue();        
	        Integer cia = pDetail.getCompany();
	        // The key pairs the account number from the TSALDOS criterion with the default expiry
	        // timestamp and the company, so only the row at that expiry value is fetched.
	        TaccountKey aKey = new TaccountKey(cuenta, ApplicationDates.getDefaultExpiryTimestamp(),cia); 
	        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
	        // With no account there is nothing to break down, so the detail comes back with no
	        // parameter fields added and no error.
	        if(taccount==null)
	        	return pDetail;
	        GetBalanceLiquidation baliq = new GetBalanceLiquidation();
	        // The occasional overdraft category is passed as the balance type. Amounts are
	        // computed with both the query date and the accounting date, and the returned map is
	        // keyed by category code.
	        Map<String, BigDecimal> lvalues = baliq.getBalanceLiquidation(taccount, dateto, BalanceTypes.OCCASIONAL_OVERDRAFT.getCategory(), accountingdate); 
	        
	        Table tbldata = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
	        Record r= null;        
	        // Values go on the first existing record. If the table has none, an empty record is
	        // created and attached first so the fields below have somewhere to go.
	        Iterator<Record> it = tbldata.getRecords().iterator();
	        if(it.hasNext())
	        	r = it.next();	        
	        else
	        {
	        	r= new Record();
	        	tbldata.addRecord(r);
	        }
	        
	        BigDecimal amount;
	        // Each lookup falls back to Constant.BD_ZERO when its category is absent from the map,
	        // so all four fields are always added. Amounts are stored as BigDecimal.toString()
	        // text, for example 125.50 becomes "125.50".
	        amount = lvalues.get(BalanceTypes.OCCASIONAL_OVERDRAFT.getCategory())==null?Constant.BD_ZERO:lvalues.get(BalanceTypes.OCCASIONAL_OVERDRAFT.getCategory());
	        Field f1 = new Field("PARAMETRO1", amount.toString());
	        f1.setDatatype("java.lang.String");
	        r.addField(f1);
	        
	        // PARAMETRO2 to PARAMETRO4 carry the INTEREST, MOORISH_INT and COMMISSION categories
	        // of the occasional overdraft, in that order.
	        amount = lvalues.get(InterestTypes.INTEREST_OCCASIONAL_OVERDRAFT.getCategory())==null?Constant.BD_ZERO:lvalues.get(InterestTypes.INTEREST_OCCASIONAL_OVERDRAFT.getCategory());
	        Field f2 = new Field("PARAMETRO2", amount.toString());
	        f2.setDatatype("java.lang.String");
	        r.addField(f2);
	        
	        amount = lvalues.get(InterestTypes.MOORISH_INT_OCCASIONAL_OVERDRAFT.getCategory())==null?Constant.BD_ZERO:lvalues.get(InterestTypes.MOORISH_INT_OCCASIONAL_OVERDRAFT.getCategory());
	        Field f3 = new Field("PARAMETRO3", amount.toString());
	        f3.setDatatype("java.lang.String");
	        r.addField(f3);
	        
	        amount = lvalues.get(InterestTypes.COMMISSION_OCCASIONAL_OVERDRAFT.getCategory())==null?Constant.BD_ZERO:lvalues.get(InterestTypes.COMMISSION_OCCASIONAL_OVERDRAFT.getCategory());
	        Field f4 = new Field("PARAMETRO4", amount.toString());
	        f4.setDatatype("java.lang.String");
	        r.addField(f4);
			
			
		
		return pDetail;
	}
	
}
