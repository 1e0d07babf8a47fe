/*
 * Checks the query date FECHAHASTA against the accounting date of the company and origin branch,
 * then loads the account named by criterion CCUENTA. GetBalanceLiquidation is then asked for that
 * account's INDIRECT_OVERDRAFT balances as of the query date. Four amounts are written as text
 * into PARAMETRO1 to PARAMETRO4 of the first TCONSULTAREPORTEPARAMETROS record: the
 * INDIRECT_OVERDRAFT balance and the INTEREST_INDIRECT_OVERDRAFT, MOORISH_INT_INDIRECT_OVERDRAFT
 * and COMMISSION_INDIRECT_OVERDRAFT amounts. An unknown account ends the query early, with no
 * values written.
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

public class ObtainIndirectOverdraftLiquidation extends QueryCommand {

    @Override
    public Detail execute(Detail pDetail) throws Exception {

        // FECHAHASTA arrives as a string and is parsed through Dates; despite its name,
        // sfechadesde holds this upper date.
        String sfechadesde = (String) pDetail.findFieldByName("FECHAHASTA").getValue();
        Dates fecha = new Dates(sfechadesde);
        Date dateto = fecha.getDate();

        // The accounting date depends on both the company and the origin branch of the request.
        Date accountingdate = FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(),
                pDetail.getOriginbranch()).getFcontable();

        // A query date before the accounting date raises DVI079, while an equal date passes, since
        // compareTo then returns 0.
        if (dateto.compareTo(accountingdate) < 0) {

            throw new TorravioException("DVI079", "FECHA INCORRECTA. {0}",
                    new Object[] { "La fecha de consulta debe ser mayor o igual a la fecha contable" });
        }

        String cuenta = (String) pDetail.findTableByName("TSALDOS").findCriterionByName("CCUENTA").getValue();
        Integer cia = pDetail.getCompany();
        // The account is keyed by number, the default expiry timestamp and company.
        TaccountKey aKey = new TaccountKey(cuenta,ApplicationDates.getDefaultExpiryTimestamp(),cia);

        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
        
        // A missing account returns the request as it came, with no error and no PARAMETRO fields.
        if (taccount==null){
            return pDetail;
        }
        
        GetBalanceLiquidation baliq = new GetBalanceLiquidation();
        // Receives the account, query date, category and accounting date, and returns amounts
        // keyed by category code.
        Map<String, BigDecimal> lvalues = baliq.getBalanceLiquidation(taccount, dateto,
                BalanceTypes.INDIRECT_OVERDRAFT.getCategory(), accountingdate);

        Table tbldata = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        Record r = null;
        Iterator<Record> it = tbldata.getRecords().iterator();
        // The first record is reused; if the table is empty, a new record is created and attached
        // first so that the fields land in the table.
        if (it.hasNext()) {
            r = it.next();
        } else {
            r = new Record();
            tbldata.addRecord(r);
        }
        
        BigDecimal amount = Constant.BD_ZERO;

        // A category absent from the map becomes the zero constant, so all four PARAMETRO fields
        // always get a value.
        amount = (lvalues.get(BalanceTypes.INDIRECT_OVERDRAFT.getCategory()) == null ? Constant.BD_ZERO :
                 lvalues.get(BalanceTypes.INDIRECT_OVERDRAFT.getCategory()));
        
        // Amounts are stored through BigDecimal.toString with a String datatype, which keeps the
        // scale; for example, 12.50 stays "12.50".
        Field f1 = new Field("PARAMETRO1", amount.toString());
        f1.setDatatype(String.class.getName());
        r.addField(f1);
        
        // The second slot carries the INTEREST_INDIRECT_OVERDRAFT category, with the same zero
        // default as the first.
        amount = (lvalues.get(InterestTypes.INTEREST_INDIRECT_OVERDRAFT.getCategory()) == null ? Constant.BD_ZERO :
                 lvalues.get(InterestTypes.INTEREST_INDIRECT_OVERDRAFT.getCategory()));
        
        Field f2 = new Field("PARAMETRO2", amount.toString());
        f2.setDatatype(String.class.getName());
        r.addField(f2);
        
        // The third slot carries the MOORISH_INT_INDIRECT_OVERDRAFT category.
        amount = (lvalues.get(InterestTypes.MOORISH_INT_INDIRECT_OVERDRAFT.getCategory()) == null ? Constant.BD_ZERO :
                 lvalues.get(InterestTypes.MOORISH_INT_INDIRECT_OVERDRAFT.getCategory()));
        
        Field f3 = new Field("PARAMETRO3", amount.toString());
        f3.setDatatype(String.class.getName());
        r.addField(f3);
        
        // The fourth slot carries the COMMISSION_INDIRECT_OVERDRAFT category, read from the same
        // map.
        amount = (lvalues.get(InterestTypes.COMMISSION_INDIRECT_OVERDRAFT.getCategory()) == null ? Constant.BD_ZERO :
                 lvalues.get(InterestTypes.COMMISSION_INDIRECT_OVERDRAFT.getCategory()));
        
        Field f4 = new Field("PARAMETRO4", amount.toString());
        f4.setDatatype(String.class.getName());
        r.addField(f4);
        
        return pDetail;
    }
}
