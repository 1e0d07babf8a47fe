/*
 * Moves each positive MULPRO balance of group 2 whose fhasta is the default expiry date into a
 * nostro account, for each branch whose SALDOSMULTAS row has TRANSFERIR set to 1. executeNormal
 * reads the nostro account and name from the request, trasferFinesByBranch loads the balances of
 * each flagged branch, and transferFinesByAccount posts one debit/credit pair per balance. The
 * request, the nostro fields and the movement counter are instance fields shared by these helpers.
 * The counter advances by two per posting, so postings made by one instance get increasing
 * sequence numbers. executeReverse does nothing.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;
import java.util.List;

public class FinancialTransferFinesProtestDNRS extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/* Saldos vigentes de multas por protesto (MULPRO) mayores a cero, por sucursal y compania */
	private static final String QRYFINESPROTEST = "from com.torravio.hb.persistence.fin.Tbalance tsal "
			+ "where tsal.pk.categoria = 'MULPRO' "
			+ "and tsal.pk.cgrupobalance='2' "
			+ "and tsal.pk.csucursal = :csucursal "
			+ "and tsal.pk.cpersona_compania= :cia "
			+ "and tsal.pk.fhasta= :fhasta "
			+ "and tsal.saldomonedacuenta>0";
	
	/**
	 * Request being processed. executeNormal sets it before any branch is handled, and the helpers
	 * read company, message id, subsystem, transaction and version from it.
	 */
	private Detail detail=null;
	
	/**
	 * Credit side of every posting: the account from CUENTA_NOSTRO and the name from
	 * NOMBRE_NOSTRO, which is used as beneficiary. Both are converted to String once per
	 * executeNormal call.
	 */
	private String cuentanostro=null,nomcuentanostro=null;
	/**
	 * Next sequence movement to assign. It starts at 0 and is never reset on the same instance, so
	 * balances A and B get 0 and 2.
	 */
	private Integer sequenceMovement = 0;
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {		
		Table tblSaldosMultas = pDetail.findTableByName("SALDOSMULTAS");		
		// Without a SALDOSMULTAS table nothing is posted and the request is returned unchanged.
		if(tblSaldosMultas == null) {
			return pDetail;
		}
		detail = pDetail;
		cuentanostro = (String)BeanManager.convertObject(pDetail.findFieldByName("CUENTA_NOSTRO").getValue(), String.class);
		nomcuentanostro = (String)BeanManager.convertObject(pDetail.findFieldByName("NOMBRE_NOSTRO").getValue(), String.class);
		Iterator<Record> iterator = tblSaldosMultas.getRecords().iterator();
		while(iterator.hasNext()){		
			Record rec = iterator.next();
			Integer csucursal = (Integer)BeanManager.convertObject(rec.findFieldByName("CSUCURSAL").getValue(), Integer.class);
			Integer transferir = (Integer)BeanManager.convertObject(rec.findFieldByName("TRANSFERIR").getValue(), Integer.class);		
			// Only rows with TRANSFERIR equal to 1 have their branch transferred; any other value
			// skips the row.
			if(transferir.compareTo(Integer.valueOf(1))==0){				
				trasferFinesByBranch(csucursal);
			}
		}
		return pDetail;
	}
	/**
	 * Loads the branch's balances read-only for the request's company and posts each one
	 * separately. An exception from one posting stops the remaining balances and branches.
	 */
	private void trasferFinesByBranch(Integer pCsucursal) throws Exception{
		
		final UtilHB utilHB=new UtilHB();
		utilHB.setSentence(QRYFINESPROTEST);
		utilHB.setInteger("csucursal", pCsucursal);
		utilHB.setInteger("cia", detail.getCompany());
		// Only balance rows whose validity end equals the default expiry date are selected.
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		utilHB.setReadonly(true);
		List<Tbalance> listaSaldos = utilHB.getList(false);
		for(Tbalance tbalance : listaSaldos){
			transferFinesByAccount(tbalance);
		}
		
	}
	/**
	 * Builds a two-item request for one balance. Item 1 debits the balance's own account and
	 * subaccount for its full saldomonedacuenta. Item 2 credits the nostro account at
	 * Constant.BD_SUBACCOUNT for the same amount and currency. For example, a balance of 150.00 in
	 * account X gives a debit of 150.00 on X and a credit of 150.00 on the nostro. New
	 * TransactionData and BalanceData are bound to the helpers first and are also passed to
	 * FinancialTransaction.
	 */
	private void transferFinesByAccount(Tbalance pBalance) throws Exception{
		final TransactionData transactionData=new TransactionData();
		final BalanceData balanceData=new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
		FinancialRequest freq = detail.toFinancialRequest();
		if(TransactionHelper.getTransactionData() == null) {
			this.fillThreadLocal();
		}		
		freq.setMessageId(detail.getMessageId());
		freq.setSequencemovement(this.getSecuenceMovement());
		freq.setBeneficiaryname(nomcuentanostro);
		// Items carried over from the converted request are dropped, so only the debit and credit
		// built below are posted.
		freq.cleanItems();
		freq.setMode("N");
		freq.setSubsystem(detail.getSubsystem());
		freq.setTransaction(detail.getTransaction());
		freq.setVersion(detail.getVersion());
		freq.setCalculateprovision(false);
		//creando la seccion de debito
		final ItemRequest itemd =new ItemRequest(Integer.valueOf(1), detail.getCompany(), pBalance.getPk().getCcuenta(), pBalance.getPk().getSubcuenta(), pBalance.getSaldomonedacuenta(), pBalance.getPk().getCmoneda_cuenta());
		itemd.setDebitcredit("D");
		//creando la seccion de credito
		final ItemRequest itemc =new ItemRequest(Integer.valueOf(2), detail.getCompany(), cuentanostro, Constant.BD_SUBACCOUNT, pBalance.getSaldomonedacuenta(), pBalance.getPk().getCmoneda_cuenta());
		itemc.setDebitcredit("C");
		//adicionando las secciones
		freq.addItem(itemd);
		freq.addItem(itemc);	
		//realizando la transferencia
		new FinancialTransaction(freq,transactionData,balanceData);	
	}
	
	/**
	 * Binds new TransactionData and BalanceData to TransactionHelper and TransactionBalance for
	 * the current posting.
	 */
	private void fillThreadLocal() throws Exception {
		final TransactionData transactionData=new TransactionData();
		final BalanceData balanceData=new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
	}
	/**
	 * Devuelve la secuencia de movimiento actual y la avanza en dos (debito y credito).
	 */
	private Integer getSecuenceMovement() throws Exception {
		Integer actual = sequenceMovement;
		sequenceMovement+=2;		
		return actual;
	}
	/**
	 * No reverse action: the request is returned unchanged.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {		
		return pDetail;
	}
}
