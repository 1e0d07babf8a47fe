/*
 * Posts one check-register item for the request's account. executeNormal works on a clone of the
 * request and takes subsystem, transaction and version from the company's CHECK_REGISTER event of
 * subsystem 03. The sequence movement is the highest stransaccion already stored for the same
 * message in the current partition. The item's rubro is the lowest one defined for concept CONC
 * under subsystem 04, transaction 7117. Its amount, account and currency come from TOTAL, _CUENTA
 * and CMONEDA. The message id read at the start is written back to the original request before it
 * is returned.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

@SuppressWarnings("unchecked")
public class FinantialCheckRegister extends MaintenanceCommand {
	
	/**
	 * Lowest rubro defined for a concept within one subsystem and transaction. An HQL min over no
	 * matching rows yields null.
	 */
	private static final java.lang.String HQL_VALIDATE_RUBRO=
		"select min(o.pk.rubro) " +
		"FROM com.torravio.hb.persistence.trans.Titemdefinition  o " +
		" WHERE o.pk.csubsistema= :csubsistema "+
		" AND o.pk.ctransaccion= :ctransaccion "+
		" AND o.cconcepto= :concepto";

	/**
	 * Highest stransaccion among the movements of one message in one partition.
	 */
	private static final java.lang.String HQL_VALIDATE_MOVENT = 
		"select max(o.pk.stransaccion) " +
        "FROM com.torravio.hb.persistence.fin.Tmovement  o " +
        " WHERE o.pk.numeromensaje= :numeromen "+
        " and o.pk.particion= :particion";
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		String msg = pDetail.getMessageId();
		// Fields are read from the clone. pDetail itself only gets its original message id set
		// again.
		Detail det = (Detail) pDetail.cloneMe();	
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent("03", "CHECK_REGISTER", det.getCompany());
		final TransactionData transactionData=new TransactionData();
		final BalanceData balanceData=new BalanceData();
		// New TransactionData and BalanceData are bound to the helpers and also passed explicitly
		// to FinancialTransaction below.
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
		FinancialRequest financialRequest = det.toFinancialRequest();
		if(TransactionHelper.getTransactionData() == null) {
			this.fillThreadLocal();
		}
		// The sequence movement comes from movements already stored for this message. For example,
		// if their highest stransaccion is 4, the request is sent with 4.
		financialRequest.setSequencemovement(this.getmoventregister(msg));
		financialRequest.cleanItems();
		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());		
		// CONC sets both the item's concept and, through getregistrorubro, its rubro. A null CONC
		// or TOTAL value fails at toString.
		String cconceptos = det.findFieldByName("CONC").getValue().toString();
		Integer crubros =this.getregistrorubro(cconceptos);
		String strValor = det.findFieldByName("TOTAL").getValue().toString();
		ItemRequest item = new ItemRequest();
		item.setAccountcompany(det.getCompany());
		item.setAccount(det.findFieldByName("_CUENTA").getValue().toString());
		// The subaccount is fixed at Constant.BD_SUBACCOUNT, and the amount is TOTAL's text
		// converted to BigDecimal.
		item.setSubaccount(Constant.BD_SUBACCOUNT);
		item.setAccountcurrency(det.findFieldByName("CMONEDA").getValue().toString());
		item.setAmount((BigDecimal) BeanManager.convertObject(strValor, BigDecimal.class));
		item.setConcept(cconceptos);
		item.setCode(crubros);
		financialRequest.addItem(item);	
		new FinancialTransaction(financialRequest, transactionData, balanceData);	
		// Restores the original message id on pDetail before returning it.
		pDetail.setMessageId(msg);	
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}
	
	private void fillThreadLocal() throws Exception {
		final TransactionData transactionData=new TransactionData();
		final BalanceData balanceData=new BalanceData();
		TransactionHelper.setTransactionData(transactionData);
		TransactionBalance.setBalanceData(balanceData);
	}
	
	/**
	 * The lookup uses subsystem 04, transaction 7117 whatever event supplied the request's own
	 * subsystem and transaction.
	 */
	private Integer getregistrorubro(String cconcepto) throws Exception{
		final UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQL_VALIDATE_RUBRO);
		utilHB.setString("csubsistema","04");
		utilHB.setString("ctransaccion","7117");
		utilHB.setString("concepto",cconcepto);		
		final Object  resultado=utilHB.getObject();		
		return (Integer) BeanManager.convertObject(resultado, Integer.class);
	}
	
	
	private Integer getmoventregister(String men) throws Exception{
		// The partition key is the current database timestamp formatted by FormatDates, so only
		// movements in that partition count.
		String parti = FormatDates.formatFPartition(ApplicationDates.getInstance().getDataBaseTimestamp());
		final UtilHB utilHB=new UtilHB();
		utilHB.setSentence(HQL_VALIDATE_MOVENT);
		utilHB.setString("numeromen",men);
		utilHB.setString("particion",parti);		
		final Object  resultado=utilHB.getObject();		
		return (Integer) BeanManager.convertObject(resultado, Integer.class);	
	}

}
