/*
 * Transfers TOTALTRANSFER from an initial account to a destination account, possibly in another
 * currency, as one maintenance command. executeNormal first checks that both accounts share the
 * same EMP person. It then points FINANCIERO record 1 at the destination, and lets cargaExchange
 * convert amounts when the two currencies differ. It posts the transfer through
 * FinancialTransaction, cancels the initial account, and posts an automatic block on the
 * destination for PORCENTAJE percent of the credited value. The SECUENCIA field on the detail
 * carries the movement sequence from the transfer posting into the blocking posting. The exchange
 * lookup in consultExchange and valueToExchange passes its working values through instance fields,
 * so the private helpers that read them only make sense after valueToExchange has set them.
 */
package com.torravio.view.maintenance.transfer;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.ExchangeRates;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountStatusTypes;
import com.torravio.view.acco.EventTypes;

import java.math.BigDecimal;

import org.hibernate.HibernateException;




/**
 * Only executeNormal does work; the instance fields below are scratch state for a single exchange
 * lookup.
 */
public class TransferCurrencyNewAccountCTS extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Names of fields, criteria and tables read from and written to the detail; CUENTA,
	 * MONEDACUENTA and VALOR appear in both FINANCIERO records.
	 */
	private static String monedadestino="MONEDADESTINO";
	private static String valor="VALOR";
	private static String exchange="EXCHANGE";
	
	
	private static String valororigen="VALORORIGEN";
	private static String valordestino="VALORDESTINO";
	private static String cotizacioncompra="COTIZACIONCOMPRA";
	private static String cotizacionventa="COTIZACIONVENTA";
	private static String tcambiomoneda="TCAMBIOMONEDA";
	private static String cuenta="CUENTA";
	private static String monedacuenta="MONEDACUENTA";
	private static String cuentadestino="CUENTADESTINO";
	
	
	
	/**
	 * Scratch state: valueToExchange sets company, subsystem, transaction, version, origindestiny,
	 * value, valueexchange, tcurrencychange and recordchange, and processQuotes adds the
	 * currencies and exchangetype before building ExchangeRates.
	 */
	private String fromCurrency;
	private String toCurrency;
	private Integer company;
	private String subsystem;
	private String transaction;
	private String version;
	private BigDecimal value;
	private String exchangetype;
	private Table tcurrencychange;
	private Record recordchange;
	private BigDecimal valueexchange;
	private String origindestiny;
	/**
	 * Holds the same name as the static cotizacioncompra; recordchange lookups use this one.
	 */
	private String cotizacionCompra="COTIZACIONCOMPRA";
	private String origendestino="ORIGENDESTINO";
	private String cmonedaorigen="CMONEDAORIGEN";
	private String cmonedadestino="CMONEDADESTINO";
	private String valormoneda="VALORMONEDA";
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		// The clone is taken before any step changes pDetail, so the blocking posting starts from
		// the unchanged FINANCIERO table and message id.
		Detail detailInicial=pDetail.cloneMe();
		// Runs first so that a mismatched employer throws DPL092 before anything is posted or the
		// initial account is canceled.
		validaAccountPerson(pDetail);
		// Must precede completaExchange, because cargaExchange reads the record 1 MONEDACUENTA and
		// record 0 VALOR that this step writes.
		completaFinanciero(pDetail);
		completaExchange (pDetail);
		// Reached only when the transfer posting returned without an exception.
		cancelaCuentaInicial(pDetail);
		// Blocking must come after completaExchange: it reads the EXCHANGE table's VALORDESTINO,
		// when present, and the SECUENCIA field that step leaves on pDetail.
		bloqueoCuentaDestino(detailInicial,pDetail);
		return pDetail;
	}
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Reversal leaves the detail as it was given.
		return pDetail;
	}

	/**
	 * Gives the movement sequence carried on the detail, or 0 when it has no SECUENCIA field.
	 */
	private Integer returSecuenceMovement(Detail det) throws Exception {
		Field secuencia=det.findFieldByName("SECUENCIA");
		if (secuencia==null) {
			return 0;
		} 
		else {
			return secuencia.getIntegerValue();
		}
	}
	
	/**
	 * Record 1 becomes the destination leg: CODIGO 2 and the destination account and currency.
	 * Both records take TOTALTRANSFER as VALOR, and cargaExchange may then replace one of them
	 * with a converted amount. Records 0 and 1 must already exist.
	 */
	private void completaFinanciero(Detail pDetail ) throws Exception {
		Table table=pDetail.findTableByName("FINANCIERO");
		table.findRecordByNumber(1).findFieldByName("CODIGO").setValue(2);
		table.findRecordByNumber(1).findFieldByName(cuenta)
		.setValue(pDetail.findFieldByName(cuentadestino).getValue()); 
		table.findRecordByNumber(1).findFieldByName(monedacuenta)
		.setValue(pDetail.findFieldByName(monedadestino).getValue());
		table.findRecordByNumber(1).findFieldByName("MONEDAORIGINAL")
		.setValue(pDetail.findFieldByName(monedadestino).getValue());
		table.findRecordByNumber(0).findFieldByName(valor).setValue(pDetail.findFieldByName("TOTALTRANSFER").getValue());
		table.findRecordByNumber(1).findFieldByName(valor).setValue(pDetail.findFieldByName("TOTALTRANSFER").getValue());
	}
	
	/**
	 * Posts the transfer. After cargaExchange adds the conversion data, fresh BalanceData and
	 * TransactionData are registered through the static setters and passed to
	 * FinancialTransaction, then cleaned afterwards.
	 */
	private void completaExchange (Detail pDetail)throws Exception{
   	 	pDetail=cargaExchange (pDetail);
		BalanceData balanceData=new BalanceData();
		TransactionBalance.setBalanceData(balanceData);
		TransactionData transactionData=new TransactionData();
		TransactionHelper.setTransactionData(transactionData);
	    FinancialRequest fr = pDetail.toFinancialRequest();
	    FinancialRequest frequest=pDetail.toFinancialRequest();
	  
	   	fr.setCalculateprovision(false);
	   	frequest.setSequencemovement(fr.getSequencemovement());
	   	frequest.setCalculateprovision(false);
	   	// The sequence actually sent is the detail's SECUENCIA, or 0 when it is absent; this
	   	// replaces the value copied from fr on the line above.
	   	frequest.setSequencemovement(returSecuenceMovement(pDetail));
	   	new FinancialTransaction(frequest,transactionData,balanceData) ;
	   	// Stores the request's sequence plus one for the blocking posting; if the posting leaves
	   	// the sequence at 0, SECUENCIA becomes 1.
	   	pDetail.findFieldByNameCreate("SECUENCIA").setValue(frequest.getSequencemovement().intValue()+1);
	   	balanceData.clean();
	   	transactionData.clean();
   	}	
	
	/**
	 * Builds the block from the untouched clone, so its FINANCIERO table still holds both original
	 * records. Record 1 is dropped, and record 0 is retargeted to the destination account and
	 * currency with CODIGO 1.
	 */
	private void bloqueoCuentaDestino( Detail pDetailInicial,Detail pDetail) throws Exception{
		String msg=pDetailInicial.getMessageid();
		pDetailInicial.toXml();
		pDetail.toXml();
		Table table = pDetailInicial.findTableByName("FINANCIERO");
		table.removeRecord(1);
		table.findRecordByNumber(0).findFieldByName("CODIGO").setValue(1);
		table.findRecordByNumber(0).findFieldByName(cuenta)
			.setValue(pDetail.findFieldByName(cuentadestino).getValue());
		table.findRecordByNumber(0).findFieldByName(monedacuenta).setValue(
				pDetail.findFieldByName(monedadestino).getValue());
		table.findRecordByNumber(0).findFieldByName("MONEDAORIGINAL").setValue(
				pDetail.findFieldByName(monedadestino).getValue());
		
		Table exchangeTable=pDetail.findTableByName("EXCHANGE");
		// Equal currencies add no EXCHANGE table; the destination value is then FINANCIERO record 1's VALOR.
		BigDecimal valor =exchangeTable==null
				? new BigDecimal(pDetail.findTableByName("FINANCIERO").findRecordByNumber(1).findFieldByName("VALOR").getValue().toString())
				: (BigDecimal)exchangeTable.findRecordByNumber(0).findFieldByName("VALORDESTINO").getValue();
		
		// PORCENTAJE is created if missing. The block is the destination value times PORCENTAJE
		// over 100; for example 1000.00 × 10 / 100 = 100.00.
		BigDecimal porcentaje=(BigDecimal)BeanManager.convertObject(pDetail.findFieldByNameCreate("PORCENTAJE").getValue(), BigDecimal.class);
		table.findRecordByNumber(0).findFieldByName("VALOR")
		.setValue(valor.multiply(porcentaje).divide(new BigDecimal (100)));
		pDetailInicial.toXml();
		
		// The blocking transaction's subsystem, transaction code and rubro come from the
		// subsystem's AUTOMATIC_BLOCKING event for the company.
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().
		getTsubsystemtransactionevent(
		pDetailInicial.getSubsystem(),
		EventTypes.AUTOMATIC_BLOCKING.getEvent(),
		pDetailInicial.getCompany());
		
		// The second posting gets its own new holders rather than the ones cleaned after the
		// transfer.
		TransactionData transactionData=new TransactionData();
		BalanceData balanceData=new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
		
		FinancialRequest freq = pDetailInicial.toFinancialRequest();
		if (TransactionHelper.getTransactionData()==null) {
			fillThreadLocal();
		}
		// Reuses the SECUENCIA left by completaExchange so the block's movements follow the
		// transfer's.
		freq.setSequencemovement(returSecuenceMovement(pDetail));
		// Items from the cloned detail are discarded; the request carries only the single blocking
		// item built below, on the event's rubro and subaccount 0.
		freq.cleanItems();
		freq.setMode("N");
		freq.setSubsystem(event.getCsubsistema_transaccion());
		freq.setTransaction(event.getCtransaccion());
		
		Integer vRubro = event.getRubro();
		String vAccount = (String) table.findRecordByNumber(0).
		findFieldByName(cuenta).getValue();
		Integer vSubAccount = Constant.BD_ZERO_INTEGER;
		BigDecimal vValor=(BigDecimal)table.findRecordByNumber(0).
		findFieldByName("VALOR").getValue();
		String vMoneda = (String) table.findRecordByNumber(0).
		findFieldByName(monedacuenta).getValue();
		ItemRequest item = new ItemRequest(vRubro, pDetailInicial.getCompany(), vAccount,
		vSubAccount, vValor, vMoneda);
		freq.addItem(item);
		new FinancialTransaction(freq,transactionData,balanceData) ;
		pDetail.setMessageid(msg);
	}
	
	
	/**
	 * Marks the initial account's current row, keyed by the default expiry timestamp, as CANCELED
	 * and stamps it with the message id. The flush pushes the change to the database at once
	 * instead of waiting for commit. The row must exist: Session.get returns null otherwise, and
	 * the next line dereferences the result.
	 */
	private void cancelaCuentaInicial(Detail pDetail) throws Exception {
		TaccountKey taccountkey=new TaccountKey((String)pDetail.findFieldByName("CUENTAINICIAL").getValue(),
		ApplicationDates.getDefaultExpiryTimestamp(),pDetail.getCompany());
		Taccount taccount=(Taccount)Helper.getSession().get(Taccount.class, taccountkey);
		taccount.setCestatuscuenta(AccountStatusTypes.CANCELED.getStatus());
		taccount.setNumeromensaje(pDetail.getMessageid());
		Helper.update(taccount);
		Helper.getSession().flush();
	}
	
	/**
	 * Registers fresh holders through the static setters; bloqueoCuentaDestino calls it only when
	 * no TransactionData is registered.
	 */
	private void fillThreadLocal ()throws Exception {
		TransactionData transactionData=new TransactionData();
		BalanceData balanceData=new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
	}
	
	
	
	
	
	/**
	 * When the two FINANCIERO records have different currencies, adds a read-only EXCHANGE table
	 * and writes the converted amount back into one FINANCIERO record. Equal currencies return the
	 * detail unchanged. Record 0 gives the origin currency and amount, and record 1 gives the
	 * destination currency.
	 */
	public Detail cargaExchange ( Detail pDetail)throws Exception{
		FinancialParameters financialParameters=FinancialParameters.getInstance();
		String officialcurrency=financialParameters.getValue("localCurrency");
		Table financiero=pDetail.findTableByName("FINANCIERO");
		String monedaCtaOrigen=((Record)financiero.getRealData().get(0)).findFieldByName(monedacuenta).getValue().toString();
		String monedaCtaDestino=((Record)financiero.getRealData().get(1)).findFieldByName(monedacuenta).getValue().toString();
		BigDecimal valorCtaOrigen = new BigDecimal(((Record)financiero.getRealData().get(0) ).findFieldByName(valor).getValue().toString());
		if (monedaCtaOrigen.compareTo(monedaCtaDestino)== 0  ){
			return pDetail;
		}
		Table tableAux=new Table(exchange,exchange);
		Record r=new Record();
		r.findFieldByNameCreate("FORMAPAGO").setValue("EFE");
		
		// The command's parameter, when set, supplies the transaction subsystem; otherwise the
		// detail's own subsystem is used.
		if (this.getParameter() !=null)
			r.findFieldByNameCreate("SUBSISTEMATRANSACCION").setValue(this.getParameter().toString());
		else
			r.findFieldByNameCreate("SUBSISTEMATRANSACCION").setValue(pDetail.getSubsystem());
		r.findFieldByNameCreate("CODIGOCONTABLE").setValue("");
		r.findFieldByNameCreate("CUENTAORIGEN").setValue("");
		r.findFieldByNameCreate("COMPANIAMOVIMIENTO").setValue(pDetail.getCompany());
		r.findFieldByNameCreate("MONEDAORIGEN").setValue(monedaCtaOrigen);
		r.findFieldByNameCreate("MONEDADESTINO").setValue(monedaCtaDestino);
		BigDecimal tcambio=null,cambio=null;
		// TIPO_IMPORTE sets which side the entered amount belongs to: D means it is the
		// destination amount, and any other value means it is the origin amount.
		r.findFieldByNameCreate(origendestino).
		setValue(pDetail.findFieldByNameCreate("TIPO_IMPORTE").getValue().toString());
		
		// Puts COTIZACIONCOMPRA and COTIZACIONVENTA on the detail when neither is set yet, so the
		// branches below can read them.
		consultExchange(pDetail,monedaCtaOrigen,monedaCtaDestino,valorCtaOrigen);
		
		// The sell quote applies when the origin is the local currency. With sell 1.25 and amount
		// 100: under D, VALORDESTINO is 100 and VALORORIGEN is 125.00, written into record 0.
		// Otherwise VALORORIGEN is 100 and VALORDESTINO is 100/1.25 = 80.0000000 (scale 7,
		// half-up), written into record 1.
		if (officialcurrency.compareTo(monedaCtaOrigen) == 0 ){
			tcambio=new BigDecimal (pDetail.findFieldByNameCreate(cotizacionventa).getValue().toString());	
			if (pDetail.findFieldByNameCreate("TIPO_IMPORTE").getValue().toString().compareTo("D")== 0   ){
				r.findFieldByNameCreate(valordestino).setValue(valorCtaOrigen);
				cambio =valorCtaOrigen.multiply(tcambio);
				r.findFieldByNameCreate(valororigen).setValue(cambio);
				((Record)financiero.getRealData().get(0)).findFieldByName(valor).setValue(cambio);
			}
			else{
				r.findFieldByNameCreate(valororigen).setValue(valorCtaOrigen);
				cambio=valorCtaOrigen.divide(tcambio, 7, BigDecimal.ROUND_HALF_UP);
				r.findFieldByNameCreate(valordestino).setValue(cambio);
				((Record)financiero.getRealData().get(1)).findFieldByName(valor).setValue(cambio);
				}
		}
		else{
			// The buy quote applies otherwise, with the operations swapped. With buy 0.80 and
			// amount 100: under D, the origin value is 100/0.80 = 125.0000000 into record 0;
			// otherwise the destination value is 80.00 into record 1.
			tcambio=new BigDecimal (pDetail.findFieldByNameCreate(cotizacioncompra).getValue().toString());
			if (pDetail.findFieldByNameCreate("TIPO_IMPORTE").getValue().toString().compareTo("D")== 0   ){
				r.findFieldByNameCreate(valordestino).setValue(valorCtaOrigen);
				cambio =valorCtaOrigen.divide(tcambio, 7, BigDecimal.ROUND_HALF_UP);
				r.findFieldByNameCreate(valororigen).setValue(cambio);
				((Record)financiero.getRealData().get(0)).findFieldByName(valor).setValue(cambio);
			}
			else{
				r.findFieldByNameCreate(valororigen).setValue(valorCtaOrigen);
				cambio=valorCtaOrigen.multiply(tcambio);
				r.findFieldByNameCreate(valordestino).setValue(cambio);
				((Record)financiero.getRealData().get(1)).findFieldByName(valor).setValue(cambio);
				}
			}
		
		r.findFieldByNameCreate("AUTORIZACION").setValue("");
		r.findFieldByNameCreate("COTIZACIONCOMPRA").setValue(pDetail.findFieldByNameCreate(cotizacioncompra).getValue());
		r.findFieldByNameCreate("COTIZACIONVENTA").setValue(pDetail.findFieldByNameCreate(cotizacionventa).getValue());
		r.findFieldByNameCreate("TIPODECAMBIO").setValue("");
		r.findFieldByNameCreate("CUENTAORIGEN").setValue(((Record)financiero.getRealData().get(0)).findFieldByName(cuenta).getValue().toString());
		r.findFieldByNameCreate(cuentadestino).setValue(((Record)financiero.getRealData().get(1)).findFieldByName(cuenta).getValue().toString());
		r.findFieldByNameCreate("PROCESAFINANCIERO").setValue("O");
		r.findFieldByNameCreate("SUBSISTEMACUENTADESTINO").setValue("05");
		r.findFieldByNameCreate("TRANSACCION").setValue("");
		r.findFieldByNameCreate("VERSION").setValue("");
		r.findFieldByNameCreate("RUBROORIGEN").setValue("1");
		r.findFieldByNameCreate("RUBRODESTINO").setValue("");
		tableAux.addRecord(r);
		// Added read-only; bloqueoCuentaDestino later reads VALORDESTINO from its record 0.
		tableAux.setReadonly(true);
		pDetail.addTable(tableAux);
		return pDetail;
	}
	
	/**
	 * Searches only when both quotes are missing on the detail. It attaches a TCAMBIOMONEDA table
	 * whose criteria are the transaction, currencies, amount, exchange type O, person and
	 * ORIGENDESTINO D. valueToExchange prices that table, and the quotes of the resulting first
	 * record are copied onto the detail. CPERSONA must hold a value because its toString is taken.
	 */
	public Detail consultExchange(Detail pDetail,String monedaCtaOrigen,String monedaCtaDestino, BigDecimal valorCtaOrigen)throws Exception{
		if (pDetail.findFieldByNameCreate(cotizacionventa).getValue() ==null &&
			pDetail.findFieldByNameCreate(cotizacioncompra).getValue() ==null	
				){
			Table tableExchangeRate=new Table(tcambiomoneda,"lov");
			tableExchangeRate.addCriterion(new Criterion("CSUBSISTEMA",pDetail.getSubsystem()));
			tableExchangeRate.addCriterion(new Criterion("CTRANSACCION",pDetail.getTransaction()));
			tableExchangeRate.addCriterion(new Criterion("VERSIONTRANSACCION",pDetail.getVersion()));
			tableExchangeRate.addCriterion(new Criterion(cmonedaorigen,monedaCtaOrigen));
			tableExchangeRate.addCriterion(new Criterion(cmonedadestino,monedaCtaDestino));
			tableExchangeRate.addCriterion(new Criterion("MONTO",valorCtaOrigen.toString()));
			tableExchangeRate.addCriterion(new Criterion("CTIPOCAMBIO","O"));
			tableExchangeRate.addCriterion(new Criterion("CPERSONA",pDetail.findFieldByNameCreate("CPERSONA").getValue().toString()));
			tableExchangeRate.addCriterion(new Criterion(valormoneda,""));
			tableExchangeRate.addCriterion(new Criterion(origendestino,"D"));
			Record rec =new Record();
			rec.addField(new Field(cmonedaorigen));rec.addField(new Field(cmonedadestino));
			rec.addField(new Field(cotizacioncompra));rec.addField(new Field(cotizacionventa));
			rec.addField(new Field(valormoneda));
			pDetail.addTable(tableExchangeRate);
			valueToExchange (pDetail);
			Table table=pDetail.findTableByName(tcambiomoneda);
			Record record=table.findRecordByNumber(0);
			// With no priced record the table is removed and the quotes on the detail stay unset.
			if (record == null ){
				pDetail.removeTable(tcambiomoneda);
				return pDetail;
			}
			pDetail.findFieldByNameCreate(cotizacioncompra).setValue(record.findFieldByNameCreate(cotizacioncompra).getValue());
			pDetail.findFieldByNameCreate(cotizacionventa).setValue(record.findFieldByNameCreate(cotizacionventa).getValue());
			pDetail.removeTable("lov");
		}
		return pDetail;
	}
	
	
	/**
	 * Loads the criteria into the instance fields. A first record that already has both quotes
	 * goes through processValue; otherwise processQuotes builds a new priced record.
	 */
	public void valueToExchange(Detail pDetail) throws Exception{
		this.tcurrencychange = pDetail.findTableByName(tcambiomoneda);
		this.company = pDetail.getCompany();
		
		// recordchange is assigned only when the table holds a record; only the first one is used.
		if(this.tcurrencychange.getRecords().iterator().hasNext()){
			this.recordchange = (Record)this.tcurrencychange.getRecords().iterator().next();
		}
		
		this.subsystem = (String)this.tcurrencychange.findCriterionByName("CSUBSISTEMA").getValue();
		this.transaction = (String)this.tcurrencychange.findCriterionByName("CTRANSACCION").getValue();
		this.version = (String)this.tcurrencychange.findCriterionByName("VERSIONTRANSACCION").getValue();
		this.origindestiny = (String)this.tcurrencychange.findCriterionByName(origendestino).getValue();
		this.value = this.getValueExchange("MONTO");
		this.valueexchange = this.getValueExchange(valormoneda);
		
		if(this.recordchange != null && this.recordchange.findFieldByName(cotizacionCompra).getValue() != null 
				&& this.recordchange.findFieldByName(cotizacionventa).getValue() != null){
			this.processValue();
		}
		else{
			this.processQuotes();
		}
	}
	
	/**
	 * Parses the named criterion's value, cast to String, as a BigDecimal; a missing criterion or
	 * null value gives null.
	 */
	private BigDecimal getValueExchange(String name){
		Criterion criterion = this.tcurrencychange.findCriterionByName(name);
		if(criterion != null && criterion.getValue() != null)
			return new BigDecimal((String)criterion.getValue());
		return null;
	}
	
	/**
	 * Quotes present: ExchangeRates derives VALORMONEDA from MONTO. The side comes from the
	 * transaction definition rather than the ORIGENDESTINO criterion.
	 */
	private void processValue() throws Exception{
		BigDecimal buyQuote = this.recordchange.findFieldByName(cotizacionCompra).getBigDecimalValue();
		BigDecimal sellQuote = this.recordchange.findFieldByName(cotizacionventa).getBigDecimalValue();
		String origindestiny = this.getTransactionOriginDestiny();
		ExchangeRates delegate = new ExchangeRates(buyQuote, sellQuote, this.value, origindestiny);
		this.recordchange.setValue(valormoneda, delegate.getExchangeValue());
		this.tcurrencychange.addRecord(this.recordchange);
	}
	
	/**
	 * The transaction definition must exist, else FIN002 is thrown, and must declare its
	 * origin/destination, else FIN053.
	 */
	private String getTransactionOriginDestiny() throws Exception{
		Transactionid transactionid = SqlHelper.getInstance().getTransactionid(this.subsystem,this.transaction,this.version);
		if(transactionid == null)
			throw new TorravioException("FIN002", "TRANSACCION NO DEFINIDA EN TSUBSISTEMATRANSACCIONESID SUBSISTEMA {0} TRANSACCION {1} VERSION {2}", new Object[]{subsystem, transaction, version});
		
		if(transactionid.getOrigendestino()==null)
			throw new TorravioException("FIN053", "ORIGEN O DESTINO DE CAJA NO DEFINIDO EN TSUBSISTEMATRANSACCIONESID", new Object[]{});
			
		return transactionid.getOrigendestino();
	}
	
	/**
	 * Without quotes, ExchangeRates gets them from the currencies, side, exchange type and
	 * company. A given VALORMONEDA drives the calculation and the result goes into MONTO;
	 * otherwise MONTO drives it and the result goes into VALORMONEDA. Equal currencies force both
	 * quotes to 1 at scale 7 and recalculate with them. The table's records are then replaced by
	 * this one record.
	 */
	private void processQuotes() throws Exception{
		this.getCurrencies();
		if(this.origindestiny == null || this.origindestiny.compareTo("")==0)
			this.determineOriginDestiny();
		this.getExchangeType();
		ExchangeRates delegate = this.valueexchange!=null?new ExchangeRates(this.valueexchange, this.fromCurrency, this.toCurrency, this.origindestiny,this.exchangetype, this.company):new ExchangeRates(this.value, this.fromCurrency, this.toCurrency, this.origindestiny,this.exchangetype, this.company);
		this.recordchange = new Record();
		this.recordchange.setValue(cmonedaorigen, this.fromCurrency);
		this.recordchange.setValue(cmonedadestino, this.toCurrency);
		if(this.fromCurrency.compareTo(this.toCurrency) == 0){
			this.recordchange.setValue(cotizacionCompra, Constant.BD_ONE.setScale(7));
			this.recordchange.setValue(cotizacionventa, Constant.BD_ONE.setScale(7));
			delegate.recalculate(Constant.BD_ONE.setScale(7), Constant.BD_ONE.setScale(7));
		}
		else{
			this.recordchange.setValue(cotizacionCompra, delegate.getBuyQuote());
			this.recordchange.setValue(cotizacionventa, delegate.getSellQuote());
		}
		this.recordchange.setValue(this.valueexchange!=null?"MONTO":valormoneda, delegate.getExchangeValue());
		this.tcurrencychange.clearRecords();
		this.tcurrencychange.addRecord(this.recordchange);
	}
	
	private void getCurrencies() throws Exception{
		this.fromCurrency = this.tcurrencychange.findCriterionByName(cmonedaorigen)==null?null:(String)this.tcurrencychange.findCriterionByName(cmonedaorigen).getValue();
		this.toCurrency = this.tcurrencychange.findCriterionByName(cmonedadestino)==null?null:(String)this.tcurrencychange.findCriterionByName(cmonedadestino).getValue();
		
		// Both currency criteria are required, else CAJ050 is thrown.
		if(this.fromCurrency == null || this.toCurrency == null)
			throw new TorravioException("CAJ050", "MONEDA ORIGEN Y MONEDA DESTINO SON REQUERIDOS", new Object[]{});
	}
	
	/**
	 * A given VALORMONEDA means the calculation runs from the target amount, so the configured
	 * side is flipped: O becomes D and any other value becomes O. The result is written back to
	 * the ORIGENDESTINO criterion.
	 */
	private void determineOriginDestiny() throws Exception{
		this.origindestiny = this.getTransactionOriginDestiny();
		if(this.valueexchange != null)
			this.origindestiny = this.origindestiny.compareTo("O")==0?"D":"O";
		this.tcurrencychange.findCriterionByName(origendestino).setValue(this.origindestiny);
	}
	
	/**
	 * The CTIPOCAMBIO criterion takes precedence; the exchangetype financial parameter is the
	 * fallback.
	 */
	private void getExchangeType() throws HibernateException, Exception{
		this.exchangetype = this.tcurrencychange.findCriterionByName("CTIPOCAMBIO")==null?null:(String)this.tcurrencychange.findCriterionByName("CTIPOCAMBIO").getValue();
		if(this.exchangetype == null)
		this.exchangetype = FinancialParameters.getInstance().getValue("exchangetype");	
	}
	
	
	/**
	 * Both accounts must map to the same EMP person. A missing person on the initial account, or a
	 * different or missing one on the destination, throws DPL092.
	 */
	private void validaAccountPerson(Detail pDetail) throws Exception{
		Integer EmpleadorInicial=getPersonAccount(
				pDetail.findFieldByName("CUENTAINICIAL").getValue().toString());
		Integer EmpleadorDestino=getPersonAccount(
				pDetail.findFieldByName(cuentadestino).getValue().toString());
		if(EmpleadorInicial == null || !EmpleadorInicial.equals(EmpleadorDestino))
			throw new TorravioException("DPL092",
					"NO SE PUEDE REALIZAR EL CAMBIO. LA CUENTA DESTINO TIENE EMPLEADOR DISTINTO A LA CUENTA INICIAL.",
					new Object[]{});
	}
	/**
	 * Selects an account's current person link, matched on the default expiry timestamp, with
	 * relation EMP; getPersonAccount returns that person's code, or null when no such link exists.
	 */
	private final String HQL_ACCOUNTPERSON="from com.torravio.hb.persistence.acco.person.Tpersonaccount V where V.pk.ccuenta =:cuenta and V.pk.fhasta=:fhasta and V.crelacionproducto = 'EMP'";
	public Integer getPersonAccount(String cuenta) throws Exception{
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ACCOUNTPERSON);
		utilHB.setString("cuenta", cuenta);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		Tpersonaccount tpersonaccount = (Tpersonaccount)utilHB.getObject();
		if(tpersonaccount == null)
			return null;
		return tpersonaccount.getPk().getCpersona();
	}
	
}
