/*
 * Computes a running balance for the transaction rows of a paged account query and writes it back
 * into the request. The first pass records each row's debit and credit by position. An opening
 * balance then comes from the account balance on the day before FECHADESDE or, past the first
 * page, from balances the caller sent back. That balance and the page number go into parameter
 * fields of the first TCUENTA record, and each row receives its running total in SUMACOMPONENTES.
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
public class ObtainBalanceToDate extends QueryCommand {
	
	/**
	 * Estandar creado para la serialización de clases.
	 */
	private static final long serialVersionUID = 1L;

	@Override
    public Detail execute(Detail pDetail) throws Exception {
		
        BigDecimal vdebito;
        BigDecimal vcredito;
        // Keyed by row position starting at 1, so after the first loop the keys run from 1 to
        // linea; a missing debit or credit is stored as zero.
        Map <Integer, BigDecimal > valDebitos = new HashMap<>();
        Map <Integer, BigDecimal > valCreditos = new HashMap<>();
        Date fechadesde=null;
        BigDecimal saldoinicial = Constant.BD_ZERO;
        BigDecimal subtotal = Constant.BD_ZERO;
        
        Table vtrans = pDetail.findTableByName("VTRANSACCIONESVISTAFECHA");
        if (vtrans == null) {
            return pDetail;
        }
        
        Iterable<Record> recordlist = vtrans.getRecords();
        Iterator<Record> it = recordlist.iterator();
        vdebito = Constant.BD_ZERO;
        vcredito = Constant.BD_ZERO;
        
        Integer linea = 0;
        
        while (it.hasNext()) {
        	linea += 1;
           Record rec = it.next();
           vdebito = (BigDecimal)rec.findFieldByNameCreate("VALORDEBITOCUENTA").getValue();
           if (vdebito == null) {
        	   vdebito = Constant.BD_ZERO;
           }
           vcredito = (BigDecimal)rec.findFieldByNameCreate("VALORCREDITOCUENTA").getValue();
           if (vcredito == null) {
        	   vcredito = Constant.BD_ZERO;
           }
           valDebitos.put(linea,vdebito);
           valCreditos.put(linea, vcredito);           
        }
        
        String sfechadesde = (String)pDetail.findFieldByNameCreate("FECHADESDE").getValue();
        Dates fecha = new Dates(sfechadesde);
        // The account balance is taken as of the day before FECHADESDE; a start date on the 1st of
        // a month looks up the last day of the previous month.
        fecha.addField(Calendar.DAY_OF_YEAR, -1);
        fechadesde = fecha.getDate();
        saldoinicial = this.getAccountBalance(pDetail,fechadesde);
        // PARAMETRO1 keeps the balance before the start date even when later pages replace
        // saldoinicial; it is looked up without creation, unlike PARAMETRO2 and PARAMETRO3.
        Field saldo = pDetail.findTableByName("TCUENTA").getRecords().iterator().next().findFieldByName("TCONSULTAREPORTEPARAMETROS+PARAMETRO1");
        saldo.setValue(saldoinicial);
        
        // Past the first page, if the previously shown PAGINA is lower than the current page,
        // SALDOPAGINA is used as is; otherwise SALDOINICIO is adjusted by this page's movements.
        // Commas are stripped before parsing, so "1,250.00" becomes 1250.00.
        if (vtrans.getPageNumber()>1){
            String saldopagina=(String)pDetail.findFieldByNameCreate("SALDOPAGINA").getValue();
            saldopagina=saldopagina.replace(",", "");
            String saldoinicio=(String)pDetail.findFieldByNameCreate("SALDOINICIO").getValue();
            saldoinicio=saldoinicio.replace(",", "");
            String pagina=(String)pDetail.findFieldByNameCreate("PAGINA").getValue();
            Integer npagina=Integer.valueOf(pagina);
            if (npagina < vtrans.getPageNumber()) {
                saldoinicial = new BigDecimal(saldopagina);
            } else {
                saldoinicial = new BigDecimal(saldoinicio);
                // Subtracts credits and adds debits, the reverse of the running total below;
                // SALDOINICIO 1000 with debit 50 and credit 20 gives 1000 - 20 + 50 = 1030.
                for (Integer i=1;i<=linea;i++) {
                    saldoinicial = saldoinicial.subtract(valCreditos.get(i));
                    saldoinicial = saldoinicial.add(valDebitos.get(i));
                }
            }
        }
        
        Field fsaldoinicial = pDetail.findTableByName("TCUENTA").getRecords().iterator().next().findFieldByNameCreate("TCONSULTAREPORTEPARAMETROS+PARAMETRO2");
        fsaldoinicial.setValue(saldoinicial);
        
        Field fpagina = pDetail.findTableByName("TCUENTA").getRecords().iterator().next().findFieldByNameCreate("TCONSULTAREPORTEPARAMETROS+PARAMETRO3");
        fpagina.setValue(vtrans.getPageNumber());
        
        // Each row subtracts its debit and adds its credit; opening 1030 with a debit of 50 stores
        // 980 on that row.
        subtotal=saldoinicial;
        
        Iterator<Record> it2 = recordlist.iterator();
        while (it2.hasNext()){
            Record rec = it2.next();
            vdebito = (BigDecimal)rec.findFieldByNameCreate("VALORDEBITOCUENTA").getValue();
            if (vdebito == null) {
            	vdebito = Constant.BD_ZERO;
            }
            vcredito = (BigDecimal)rec.findFieldByNameCreate("VALORCREDITOCUENTA").getValue();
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
    private BigDecimal getAccountBalance(Detail pDetail,Date fechadesde) throws Exception {
        String cuenta= (String)pDetail.findTableByName("TCUENTA").findCriterionByName("CCUENTA").getValue();
        Integer cia = pDetail.getCompany();
        TaccountKey aKey = new TaccountKey(cuenta, ApplicationDates.getDefaultExpiryTimestamp(), cia);
        Taccount taccount =  (Taccount)Helper.getSession().get(Taccount.class,aKey);
        if (taccount == null) {
            return Constant.BD_ZERO;
        }
        // A new BalanceData is set before AccountBalances is built, so the balance for fechadesde
        // starts from fresh balance data.
        TransactionBalance.setBalanceData(new BalanceData());
        AccountBalances accountBalances = new AccountBalances(taccount,fechadesde);
        if (accountBalances.getAccountant() != null){
            return accountBalances.getAccountant();
        } else {
            return Constant.BD_ZERO;
        }
  }
    
}
