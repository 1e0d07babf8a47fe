/*
 * Builds a running account balance for one page of a dated transaction listing. The base balance
 * is the ledger balance for the day before FECHADESDE, taken from the balance table. execute
 * stores each row's debit and credit by position, then asks beginingBalance for the page's opening
 * balance. It writes that balance and the page number into report parameters, and fills
 * SUMACOMPONENTES on every row with the running total. beginingBalance also sets the fit3 field
 * that execute reads afterwards, so it must run before execute's output branch.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ObtainBalanceToDatefit3NoBranch extends QueryCommand{

	/**
	 * Holds the detail's process type, or "fit2" when it has none. beginingBalance sets it and
	 * execute reads it to choose between writing into the first TCUENTA record ("Join") and
	 * writing report criteria.
	 */
	private Object fit3;

	private static final String CTA = "TCUENTA";

	private static final long serialVersionUID = 1L;

	/**
	 * Sums the balance in account currency over nine fixed categories for the rows whose validity
	 * range contains the query timestamp.
	 */
	private static final String HQL_BALANCE_WITHOUT_BRANCH = " SELECT sum(t.saldomonedacuenta) FROM  com.torravio.hb.persistence.fin.Tbalance t  WHERE t.pk.ccuenta = :ccuenta and t.pk.categoria in('DEPVEF','DEVEFA','RTCNES','DEPVCL','DEPVCP','DEPVAF','DEPVBL','DEPVCO','DEPVCR')  AND :fconsulta between t.fdesde and t.pk.fhasta";

	public Detail execute(Detail pDetail) throws Exception {
		
		Map<Integer,BigDecimal> valDebitos=new HashMap<Integer,BigDecimal>();
		Map<Integer,BigDecimal> valCreditos=new HashMap<Integer,BigDecimal>();
		BigDecimal saldoinicial = Constant.BD_ZERO;
		BigDecimal subtotal = Constant.BD_ZERO;

		
		// Without the transaction table there is nothing to total, so the detail is returned
		// unchanged.
		Table vtrans=pDetail.findTableByName("VTRANSACCIONESVISTAFECHA");
		if(vtrans==null)
			return pDetail;
		
		Iterable<Record>recordlist=vtrans.getRecords();
		Iterator<Record>iterator=recordlist.iterator();
		BigDecimal vdebito= Constant.BD_ZERO;
		BigDecimal vcredito=Constant.BD_ZERO;
		Integer linea=0;
		// Rows are numbered from 1 up to linea, so beginingBalance can read every key from 1 to
		// linea without finding a gap; missing amounts are stored as zero.
		while(iterator.hasNext()) {
			linea++;
			Record rec=iterator.next();
			vdebito= (BigDecimal)rec.findFieldByNameCreate("VALORDEBITOCUENTA").getValue();
			if(vdebito==null)
				vdebito=Constant.BD_ZERO;
			vcredito= (BigDecimal)rec.findFieldByNameCreate("VALORCREDITOCUENTA").getValue();
			if(vcredito==null)
				vcredito=Constant.BD_ZERO;
			valDebitos.put(linea,vdebito);
			valCreditos.put(linea,vcredito);
		}
		
		saldoinicial=beginingBalance(pDetail,vtrans,linea, valDebitos, valCreditos);
							
		// This branch only works if beginingBalance has already assigned fit3 from the process
		// type.
		if(this.fit3.toString().compareTo("Join")==0)	
		{
			Field fsaldoinicial=pDetail.findTableByName(CTA).getRecords().iterator().next().
			findFieldByNameCreate("TCONSULTAREPORTEPARAMETROS+PARAMETRO2");
			fsaldoinicial.setValue(saldoinicial);
			Field fpagina=pDetail.findTableByName(CTA).getRecords().iterator().next().
			findFieldByNameCreate("TCONSULTAREPORTEPARAMETROS+PARAMETRO3");
			fpagina.setValue(vtrans.getPageNumber());		    
		}
		else
		{
			pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS").findCriterionByName("PARAMETRO2").setValue(saldoinicial);
			pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS").findCriterionByName("PARAMETRO3").setValue(vtrans.getPageNumber());
		}		
		
		subtotal=saldoinicial;		
		
		// Runs over the same records a second time; each row's balance is the previous one minus
		// its debit plus its credit, e.g. 500 with debit 200 gives 300, then a credit of 50 gives
		// 350.
		Iterator<Record>it2=recordlist.iterator();
		while(it2.hasNext()) {
			Record rec=it2.next();			
			vdebito= (BigDecimal)rec.findFieldByNameCreate("VALORDEBITOCUENTA").getValue();
			if(vdebito==null)
				vdebito=Constant.BD_ZERO;
			vcredito= (BigDecimal)rec.findFieldByNameCreate("VALORCREDITOCUENTA").getValue();
			if(vcredito==null)
				vcredito=Constant.BD_ZERO;
			subtotal=subtotal.subtract(vdebito);
			subtotal=subtotal.add(vcredito);	
			rec.findFieldByNameCreate("SUMACOMPONENTES").setValue(subtotal);			
		}
		
		return pDetail;
	}

    private BigDecimal getAccountBalance(Detail pDetail,Date fechadesde) throws Exception {
    	// The account is looked up under the default expiry timestamp, so only its current version
    	// is found; an unknown account yields zero without running the query.
    	String cuenta = (String) pDetail.findTableByName(CTA).findCriterionByName("CCUENTA").getValue();
		Integer cia = pDetail.getCompany();
    	TaccountKey aKey = new TaccountKey(cuenta,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,cia);
		Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
    	if (taccount==null)
			return  Constant.BD_ZERO;
    	
    	UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_BALANCE_WITHOUT_BRANCH);
        utilHB.setString("ccuenta", taccount.getPk().getCcuenta());
        utilHB.setTimestamp("fconsulta", new Timestamp(fechadesde.getTime()));
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Object total = utilHB.getObject();
        System.out.println("*******************************cuenta: "+taccount.getPk().getCcuenta());
        System.out.println("*******************************fecha consulta: "+new Timestamp(fechadesde.getTime()));
        // A sum over no matching rows comes back null, and that case also returns zero.
        if (total!=null){
            return (BigDecimal) total;
        }
        System.out.println("*******************************total: "+(BigDecimal) total);
        return Constant.BD_ZERO;
	}
    
    /**
     * Retorna el saldo inicial de una pagina
     * @param pDetail
     * @param vtrans Tabla con los registros contables de la pagina
     * @param linea numero de registros de la vtrans
     * @param valDebitos Map con valores debitos
     * @param valCreditos Map con valores creditos
     * @return Saldo inicial de la pagina
     * @throws Exception
     */
    private BigDecimal beginingBalance(Detail pDetail,Table vtrans,Integer linea,Map<Integer,BigDecimal> valCreditos,Map<Integer,BigDecimal> valDebitos) throws Exception{
		// FECHADESDE is parsed and moved back one day, so the ledger balance is the closing
		// balance before the range begins.
		String sfechadesde = (String) pDetail.findFieldByNameCreate("FECHADESDE").getValue();
		
		Dates fecha= new Dates(sfechadesde);
		fecha.addField(Calendar.DAY_OF_YEAR, -1);
		Date fechadesde=fecha.getDate();
    	
        // PARAMETRO1 always receives this ledger balance, even when a later page replaces
        // saldoinicial below.
        BigDecimal saldoinicial = getAccountBalance(pDetail,fechadesde);
        fit3 = pDetail.getProcessType();
		if(fit3==null)
			fit3 = "fit2";	  
		if(fit3.toString().compareTo("Join")==0)
        {
	    	Field saldo = pDetail.findTableByName(CTA).getRecords().iterator().next().
			findFieldByName("TCONSULTAREPORTEPARAMETROS+PARAMETRO1");
		    saldo.setValue(saldoinicial);
        }
        else
        {
        	pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS").findCriterionByName("PARAMETRO1").setValue(saldoinicial);
        }
		// On page 1 the ledger balance is the opening balance; later pages derive it from the
		// client-supplied SALDOPAGINA, SALDOINICIO and PAGINA strings, with thousands commas
		// removed, e.g. "1,250.00" becomes "1250.00".
		if (vtrans.getPageNumber() > 1) /* SALDO PARA PAGINAS MAYORES A 1 */
		{
			String saldopagina = (String) pDetail.findFieldByNameCreate("SALDOPAGINA").getValue();
		    saldopagina=saldopagina.replace(",","");
		    String saldoinicio = (String) pDetail.findFieldByNameCreate("SALDOINICIO").getValue();
		    saldoinicio=saldoinicio.replace(",","");
			
			String pagina = (String) pDetail.findFieldByNameCreate("PAGINA").getValue();
			Integer npagina=Integer.valueOf(pagina);
			// When the client's last page is lower than this one, its page balance carries forward
			// unchanged.
			if (npagina < vtrans.getPageNumber())
				saldoinicial = new BigDecimal(saldopagina);
			else {
				saldoinicial = new BigDecimal(saldoinicio);
				// execute passes the debit map first and the credit map second, so each step
				// subtracts a row's credit and adds its debit, undoing this page's rows from the
				// last one back; SALDOINICIO 100 with one row of debit 30 and credit 10 gives 100
				// - 10 + 30 = 120.
				for (Integer i=linea;i>=1;i--) {
					saldoinicial = saldoinicial.subtract(valDebitos.get(i));
					saldoinicial = saldoinicial.add(valCreditos.get(i));
				}
			}
		}
		return saldoinicial;
    }    

}
