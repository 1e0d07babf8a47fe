/*
 * Computes day-weighted average balances for one account over the last six, three and one months,
 * and writes them into the first record of the PROMEDIOS table. execute validates the request and
 * calls getSaldoUltimosMeses once per window. That method derives the window's bounds from the
 * accounting date, loads the account and hands off to balancesProcess. balancesProcess reads the
 * account's balance rows between the bounds, weights each row by the days it covers inside the
 * window, merges rows by category and balance group, and divides the account total by the window's
 * day count. Average type 3 returns null for a window unless the balance history covers that
 * window's start.
 */
package com.torravio.view.query.balance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.BalanceList;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.BeanManager;
import com.torravio.common.FitMap;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.gene.Tcurrencyid;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Consulta empleada para obtener los promedios de los balances
 * 
 */

public class GetBalancesAverages extends QueryCommand {

    private static final long serialVersionUID = 1L;

    public Detail execute(Detail pDetail) throws Exception {
        Table table = pDetail.findTableByAlias("PROMEDIOS");
        // Only the first record of PROMEDIOS is filled; an empty table makes next() throw
        // NoSuchElementException.
        Record record = table.getRecords().iterator().next();
        Integer tipopromedio = (Integer) BeanManager.convertObject(table.findCriterionByName("TIPOPROMEDIO").getValue(), Integer.class);
        String ccuenta = (String) BeanManager.convertObject(table.findCriterionByName("CCUENTA").getValue(), String.class);
        // Only average types 1, 2 and 3 pass; a null value fails here on unboxing. Of the three,
        // only type 3 changes later behaviour.
        if (tipopromedio < 1 || tipopromedio > 3) {
            throw new TorravioException("DVI171", "PARAMETRO NO ENVIADO TIPO PROMEDIO NO CUMPLE CON LOS VALORES");
        }
        // Each call reloads the account and its balances, so the three windows are computed
        // independently.
        record.findFieldByName("PSEMESTRAL").setValue(getSaldoUltimosMeses(tipopromedio,pDetail, 6, ccuenta));
        record.findFieldByName("PTRIMESTRAL").setValue(getSaldoUltimosMeses(tipopromedio,pDetail, 3, ccuenta));
        record.findFieldByName("PMENSUAL").setValue(getSaldoUltimosMeses(tipopromedio,pDetail, 1, ccuenta));	
        return pDetail;
    }

    private BigDecimal getSaldoUltimosMeses(int tipopromedio,Detail pdetail, int numeroUltimosMeses, String ccuenta) throws Exception {
        Dates fecha = new Dates(pdetail.getAccountingDate(), CalculationBase.getCalculationBase(CalculationBase.B365365.getBase()));
        Dates datetoBalance = new Dates(pdetail.getAccountingDate(), CalculationBase.getCalculationBase(CalculationBase.B365365.getBase()));
        fecha.addField(Calendar.MONTH,-numeroUltimosMeses);
        // Window start: the date is stepped back numeroUltimosMeses months, then rebuilt from its
        // year and month with the day component taken from Constant.BD_ONE_INTEGER, which drops
        // the original day of month.
        Dates fechafrom = new Dates(FormatDates.formatYear(fecha.getDate())+"-"+fecha.getMonthOfYear()+"-"+Constant.BD_ONE_INTEGER, CalculationBase.getCalculationBase(CalculationBase.B365365.getBase()));
        // Window end: the accounting date is stepped back Constant.BD_ONE_INTEGER months and
        // pinned to that month's last day, so all three windows share the same end.
        datetoBalance.addField(Calendar.MONTH,-Constant.BD_ONE_INTEGER.intValue());
        datetoBalance.setLastDateOfMonth();
        AccountHelper accountHelper = new AccountHelper();
        Taccount taccount = accountHelper.getAccount(pdetail.getCompany(), ccuenta);
        // For type 3 the window is skipped when the account's opening date lies after the window
        // start.
        if (taccount.getFapertura().compareTo(fechafrom.getDate()) > 0 && tipopromedio==3){
        	return null;
        }
        return  balancesProcess(tipopromedio, pdetail,taccount, datetoBalance, fechafrom);
    }

    private BalanceList<Tbalance> getSaldoEntreFechas(Integer pCompany,Dates dateto,Dates datefrom,String ccuenta) throws Exception {
        BalanceHelper balanceHelper = new BalanceHelper();
        // The end date is passed before the start date.
        return balanceHelper.getBalanceBetweenDates(pCompany,ccuenta,dateto.getDate(),datefrom.getDate());
    }
    
	private BigDecimal balancesProcess(int tipopromedio, Detail pDetail,Taccount taccount,Dates dateto, Dates datefrom)throws Exception {
        boolean existBalancetodatefrom = true;
        AccountBalances accountBalances = new AccountBalances(taccount, datefrom.getDate());
        BalanceList<Tbalance> listTbalance = this.getSaldoEntreFechas(pDetail.getCompany(),dateto,datefrom,taccount.getPk().getCcuenta());
        if (listTbalance==null){
        	return null;
        }
        BigDecimal saldo2=BigDecimal.ZERO;
        BalanceList<Tbalance> listTbalanceCalculo=new BalanceList<Tbalance>();
        Tbalance tbalanceAux = new Tbalance();
        FitMap map = new FitMap();
        for (Tbalance tbalance: listTbalance) {
        	Dates dateFromBalance;
        	// Each balance row's validity period is clipped to the window: a row starting after
        	// datefrom keeps its own start, and a row ending after dateto is cut at dateto.
        	if (tbalance.getFcontabledesde().compareTo(datefrom.getDate())>0){
        		dateFromBalance = new Dates(tbalance.getFcontabledesde(), CalculationBase.getCalculationBase(CalculationBase.B365365.getBase()));
        	}else{
        		// A row starting on or before the window start shows that the balances cover the
        		// window's first day.
        		existBalancetodatefrom=false;
        		dateFromBalance = datefrom;
        	}
        	Dates datetoBalance;
        	if (tbalance.getFcontablehasta().compareTo(dateto.getDate())<=0){
        		datetoBalance = new Dates(tbalance.getFcontablehasta(), CalculationBase.getCalculationBase(CalculationBase.B365365.getBase()));
        	}else{
        		datetoBalance = dateto;
        	}
        	// Both bounds count, so a row clipped to the 3rd through the 12th weighs 10 days.
        	int numberDay = datetoBalance.substract(dateFromBalance)+1;
    		BigDecimal currencyaccountbalance = tbalance.getSaldomonedacuenta();
    		BigDecimal currencybalance = tbalance.getSaldomonedaoficial();
    		currencyaccountbalance = currencyaccountbalance.multiply(new BigDecimal(numberDay));
    		currencybalance = currencybalance.multiply(new BigDecimal(numberDay));
    		saldo2 = saldo2.add(currencyaccountbalance);
    		// Rows are merged per category and balance group. The first row of a key is cloned and
    		// reset to span the whole window with zero amounts. Each row then adds its
    		// day-weighted account-currency and official-currency amounts, so 100 for 10 days plus
    		// 200 for 20 days leave 5000 under one key.
    		String key = tbalance.getPk().getCategoria()+"-"+tbalance.getPk().getCgrupobalance();
    		tbalanceAux = (Tbalance) map.get(key);
    		if (tbalanceAux == null){
    			tbalanceAux = (Tbalance) tbalance.cloneMe();
    			tbalanceAux.setFcontabledesde(datefrom.getDate());
    			tbalanceAux.setFcontablehasta(dateto.getDate());
    			tbalanceAux.setSaldomonedacuenta(BigDecimal.ZERO);
    			tbalanceAux.setSaldomonedaoficial(BigDecimal.ZERO);
    		}
    		currencyaccountbalance = tbalanceAux.getSaldomonedacuenta().add(currencyaccountbalance);
    		currencybalance = tbalanceAux.getSaldomonedaoficial().add(currencybalance);
    		tbalanceAux.setSaldomonedacuenta(currencyaccountbalance);
    		tbalanceAux.setSaldomonedaoficial(currencybalance);
    		map.put(key, tbalanceAux);
        }
        // For type 3 no average is given when no row starts on or before the window start.
        if (existBalancetodatefrom && tipopromedio==3){
        	return null;
        }
        // Inclusive length of the window in days, the divisor of the average.
        int numberDayTotal = dateto.substract(datefrom)+1;
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        // Fresh transaction and balance data holders are set before the aggregated rows are handed
        // to accountBalances and its total is read back.
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
        Iterator iterator = map.values().iterator();
        while (iterator.hasNext()) {
        	Object obj = iterator.next();
        	listTbalanceCalculo.add((Tbalance) obj);
		}
        accountBalances.setTbalances(listTbalanceCalculo);
        Tcurrencyid tcurrencyid = FinancialHelper.getInstance().getTcurrencyid(taccount.getCmoneda());
        Integer decimal = tcurrencyid.getNumerodecimales();
        // The total from getAccountant is divided by the day count, keeping as many decimals as
        // the account's currency defines, with rounding mode 4 (half up). For example, 5000 over
        // 30 days with two decimals gives 166.67.
        BigDecimal averagebalance = accountBalances.getAccountant().divide(BigDecimal.valueOf(numberDayTotal),decimal, 4);
        
        return averagebalance;
	}
	


}
