/*
 * Computes the check overdraft liquidation of one account at a requested date and returns it as
 * four string parameters on the report table TCONSULTAREPORTEPARAMETROS. The date is first
 * validated against the accounting date, and then the current account row is loaded.
 * GetBalanceLiquidation supplies a map of amounts keyed by balance or interest category, from
 * which the capital, interest, moratorium interest and commission are copied. When the account is
 * not found, the Detail is returned untouched.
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

public class ObtainCheckOverdraftLiquidation extends QueryCommand {

	@Override
	public Detail execute(Detail pDetail) throws Exception {
        // The date comes from the FECHAHASTA field and is parsed by Dates into a SQL date.
        String sfechadesde = (String) pDetail.findFieldByName("FECHAHASTA").getValue();
        Dates fecha = new Dates(sfechadesde);
        Date dateto   = fecha.getDate();
        
        Date accountingdate = FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(), pDetail.getOriginbranch()).getFcontable();
        
        // A date earlier than the accounting date of the company and origin branch is rejected;
        // the same date or any later one is accepted.
        if (dateto.compareTo(accountingdate) < 0)
         throw new TorravioException("DVI079", "FECHA INCORRECTA. {0}", new Object[] {"La fecha de consulta debe ser mayor o igual a la fecha contable"});
        
        String cuenta= (String)pDetail.findTableByName("TSALDOS").findCriterionByName("CCUENTA").getValue();

        Integer cia          = pDetail.getCompany();
		// The key pairs the account with the default expiry timestamp and the company, so only the
		// current version of the account is read.
		TaccountKey aKey     = new TaccountKey(cuenta, ApplicationDates.getDefaultExpiryTimestamp(), cia);
		Taccount taccount    = (Taccount) Helper.getSession().get(Taccount.class, aKey);
        
 		if (taccount == null) {
 			return pDetail;
 		}
 		
        GetBalanceLiquidation baliq = new GetBalanceLiquidation();
        
        Map<String,BigDecimal> lvalues =  baliq.getBalanceLiquidation(taccount, dateto, BalanceTypes.CHECK_OVERDRAFT.getCategory(), accountingdate); 
        
		Table tbldata = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		
        // Values go into the first existing record of the table, or into a new record that is
        // added when the table is empty.
        Record r = null;
        Iterator<Record> it = tbldata.getRecords().iterator();
        if (it.hasNext()){
        	r = it.next();
        } 
        else{
        	r = new Record();
        	tbldata.addRecord(r);
        }
        
        BigDecimal amount= Constant.BD_ZERO;

        //TOTAL CAPITAL
        amount = lvalues.get(BalanceTypes.CHECK_OVERDRAFT.getCategory())==null ? Constant.BD_ZERO : lvalues.get(BalanceTypes.CHECK_OVERDRAFT.getCategory());
        // A category absent from the map is reported as zero, so all four parameters are always
        // present.
        Field f1 = new Field("PARAMETRO1", amount.toString());
        f1.setDatatype("java.lang.String");
        r.addField(f1);
        
    	//TOTAL INTERES
        amount = lvalues.get(InterestTypes.INTEREST_CHECK_OVERDRAFT.getCategory())==null ? Constant.BD_ZERO : lvalues.get(InterestTypes.INTEREST_CHECK_OVERDRAFT.getCategory());
        Field f2 = new Field("PARAMETRO2", amount.toString());
        f2.setDatatype("java.lang.String");
        r.addField(f2);
        
    	//TOTAL INTERES MORATORIO
        amount = lvalues.get(InterestTypes.MOORISH_INT_CHECK_OVERDRAFT.getCategory())==null ? Constant.BD_ZERO : lvalues.get(InterestTypes.MOORISH_INT_CHECK_OVERDRAFT.getCategory());
        Field f3 = new Field("PARAMETRO3", amount.toString());
        f3.setDatatype("java.lang.String");
        r.addField(f3);
        
    	//COMISION
        amount = lvalues.get(InterestTypes.COMMISSION_CHECK_OVERDRAFT.getCategory())==null ? Constant.BD_ZERO : lvalues.get(InterestTypes.COMMISSION_CHECK_OVERDRAFT.getCategory());
        Field f4 = new Field("PARAMETRO4", amount.toString());
        f4.setDatatype("java.lang.String");
        r.addField(f4);
        
    	return pDetail;
	}
}
