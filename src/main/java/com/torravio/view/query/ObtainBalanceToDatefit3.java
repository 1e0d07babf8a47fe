/*
 * Computes a running balance for the transaction rows of a paged account query, taking the balance
 * before the start date from AccountBalances. execute collects each row's debit and credit by
 * position, and beginingBalance derives the opening balance and stores the process type in fit3.
 * execute then uses fit3 to choose where the opening balance and page number are written. Each row
 * gets its running total in SUMACOMPONENTES, which subtracts debits and adds credits.
 */
package com.torravio.view.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Permite Obtener el Balance de contabilidad hasta una fecha
 */
public class ObtainBalanceToDatefit3 extends QueryCommand {
	
	/**
	 * Process type of the current request, assigned in beginingBalance and read afterwards in
	 * execute; it becomes "fit2" when the request has none, so only "Join" selects the TCUENTA
	 * record fields.
	 */
	private Object fit3;
	private static final String CTA = "TCUENTA";
	/**
	 * Estandar creado para la serialización de clases.
	 */
	private static final long serialVersionUID = 1L;
	@Override
    public Detail execute(Detail pDetail) throws Exception {
        // Keyed by row position from 1 to linea; a missing debit or credit is stored as zero.
        Map <Integer, BigDecimal > valDebitos = new HashMap<>();
        Map <Integer, BigDecimal > valCreditos = new HashMap<>();
        BigDecimal saldoinicial = Constant.BD_ZERO;
        BigDecimal subtotal = Constant.BD_ZERO;
        
        
        Table vtrans = pDetail.findTableByName("VTRANSACCIONESVISTAFECHA");
        if (vtrans == null) {
            return pDetail;
        }
        Iterable<Record> recordlist = vtrans.getRecords();
        Iterator<Record> iterator = recordlist.iterator();
        BigDecimal vdebito = Constant.BD_ZERO;
        BigDecimal vcredito = Constant.BD_ZERO;
        Integer linea = 0;
        while (iterator.hasNext()) {
           linea += 1;
           Record rec = iterator.next();
           vdebito = (BigDecimal) rec.findFieldByNameCreate("VALORDEBITOCUENTA").getValue();
           if (vdebito == null) {
               vdebito = Constant.BD_ZERO;
           }
           vcredito = (BigDecimal) rec.findFieldByNameCreate("VALORCREDITOCUENTA").getValue();
           if (vcredito == null) {
               vcredito = Constant.BD_ZERO;
           }
           valDebitos.put(linea, vdebito);
           valCreditos.put(linea, vcredito);
        }

        // Must run before fit3 is read below, since fit3 is assigned inside it.
        saldoinicial = this.beginingBalance(pDetail, vtrans,linea, valDebitos,valCreditos);
        
        // With process type "Join" the TCUENTA record fields are written; otherwise, e.g. with fit3
        // as "fit2", the TCONSULTAREPORTEPARAMETROS criteria are written.
        if(fit3.toString().equals("Join")){
            Field fsaldoinicial = pDetail.findTableByName("TCUENTA").getRecords().iterator().next().findFieldByNameCreate("TCONSULTAREPORTEPARAMETROS+PARAMETRO2");
            fsaldoinicial.setValue(saldoinicial);
            Field fpagina = pDetail.findTableByName("TCUENTA").getRecords().iterator().next().findFieldByNameCreate("TCONSULTAREPORTEPARAMETROS+PARAMETRO3");
            fpagina.setValue(vtrans.getPageNumber());
        }
        else{
            pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS").findCriterionByName("PARAMETRO2").setValue(saldoinicial);
            pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS").findCriterionByName("PARAMETRO3").setValue(vtrans.getPageNumber());
        }
        // Each row subtracts its debit and adds its credit; opening 1030 with a debit of 50 stores
        // 980 on that row.
        subtotal=saldoinicial;

        Iterator<Record> it2 = recordlist.iterator();
        while (it2.hasNext()){
            Record rec = it2.next();
            vdebito = (BigDecimal) rec.findFieldByNameCreate("VALORDEBITOCUENTA").getValue();
            if (vdebito == null) {
                vdebito = Constant.BD_ZERO;
            }
            vcredito = (BigDecimal) rec.findFieldByNameCreate("VALORCREDITOCUENTA").getValue();
            if (vcredito == null) {
                vcredito = Constant.BD_ZERO;
            }
            subtotal = subtotal.subtract(vdebito);
            subtotal = subtotal.add(vcredito);
            rec.findFieldByNameCreate("SUMACOMPONENTES").setValue(subtotal);
        }
        
        return pDetail;
    }
    
    /**
     * Loads the account by the CCUENTA criterion, default expiry timestamp and company; an unknown
     * account or a null balance yields zero.
     */
    private BigDecimal getAccountBalance(Detail pDetail, Date fechadesde) throws Exception {
        String cuenta = (String) pDetail.findTableByName(CTA).findCriterionByName("CCUENTA").getValue();
        Integer cia = pDetail.getCompany();
        TaccountKey aKey = new TaccountKey(cuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cia);

        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);

        if (taccount == null) {
            return Constant.BD_ZERO;
        }
        // A new BalanceData is set before AccountBalances is built, so the balance for fechadesde
        // starts from fresh balance data.
        TransactionBalance.setBalanceData(new BalanceData());
        AccountBalances accountBalances = new AccountBalances(taccount, fechadesde);
        if (accountBalances.getAccountant() != null) {
            return accountBalances.getAccountant();
        } else {
            return Constant.BD_ZERO;
        }
    }
    
    /**
     * execute passes its debit map as valCreditos and its credit map as valDebitos, so inside this
     * method each name holds the other kind of movement.
     */
    private BigDecimal beginingBalance(Detail pDetail, Table vtrans,Integer linea,Map <Integer, BigDecimal > valCreditos, Map <Integer, BigDecimal > valDebitos) throws Exception{
        String sfechadesde = (String) pDetail.findFieldByNameCreate("FECHADESDE").getValue();
        Dates fecha = new Dates(sfechadesde);
        // The balance is read as of the day before FECHADESDE; a start date on the 1st of a month
        // looks up the last day of the previous month.
        fecha.addField(Calendar.DAY_OF_YEAR, -1);
        Date fechadesde = fecha.getDate();
        BigDecimal saldoinicial = this.getAccountBalance(pDetail, fechadesde);
        // Kept in fit3 so execute writes PARAMETRO2 and PARAMETRO3 to the same place chosen here
        // for PARAMETRO1.
        fit3 = pDetail.getProcessType();
        if(fit3==null){
        	fit3="fit2";
        }
        if(fit3.toString().equals("Join")){
            Field saldo = pDetail.findTableByName("TCUENTA").getRecords().iterator().next().findFieldByName("TCONSULTAREPORTEPARAMETROS+PARAMETRO1");
            saldo.setValue(saldoinicial);
        }
        else{
            pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS").findCriterionByName("PARAMETRO1").setValue(saldoinicial);
        }
        
        // Past the first page, if the previously shown PAGINA is lower than the current page,
        // SALDOPAGINA is used as is; otherwise SALDOINICIO is adjusted by this page's movements.
        // Commas are stripped first, so "1,250.00" parses as 1250.00.
        if (vtrans.getPageNumber() > 1) {
            String saldopagina = (String) pDetail.findFieldByNameCreate("SALDOPAGINA").getValue();
            saldopagina = saldopagina.replace(",", "");
            String saldoinicio = (String) pDetail.findFieldByNameCreate("SALDOINICIO").getValue();
            saldoinicio = saldoinicio.replace(",", "");
            String pagina = (String) pDetail.findFieldByNameCreate("PAGINA").getValue();
            Integer npagina = Integer.valueOf(pagina);
            if (npagina < vtrans.getPageNumber()) {
                saldoinicial = new BigDecimal(saldopagina);
            } else {
                saldoinicial = new BigDecimal(saldoinicio);
                // Walks rows from last to first, subtracting what valDebitos holds, the credits,
                // and adding what valCreditos holds, the debits; SALDOINICIO 1000 with debit 50
                // and credit 20 gives 1000 - 20 + 50 = 1030, which the running total in execute
                // brings back to 1000.
                for (Integer i = linea; i >= 1; i--) {
                    saldoinicial = saldoinicial.subtract(valDebitos.get(i));
                    saldoinicial = saldoinicial.add(valCreditos.get(i));
                }
            }
        }
        return saldoinicial;
    }
}
