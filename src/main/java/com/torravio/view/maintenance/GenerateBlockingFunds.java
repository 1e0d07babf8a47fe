/*
 * Posts an automatic blocking of funds on an account, using the amount and optional concept from
 * the first row of the FINANCIERO table. The account number is taken from the CUENTA field or its
 * _CUENTA fallback, and the account is loaded through the Hibernate session at the default expiry
 * timestamp. process then resolves the subsystem, transaction and version for the
 * AUTOMATIC_BLOCKING event of that account's subsystem and company. The loaded account and the
 * request are kept in fields that executeNormal sets before process reads them, so process depends
 * on that order.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.commonbusiness.VerifyDetail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.ProcessTypes;

import java.math.BigDecimal;

@SuppressWarnings("unchecked")
public class GenerateBlockingFunds extends MaintenanceCommand
{

	/**
	 * This field is set in executeNormal and read by process for the subsystem, company, account
	 * number and currency.
	 */
	private Taccount taccount;

	private FinancialRequest financialRequest;

	public Detail executeNormal(Detail pDetail) throws Exception
	{
		String ccuenta = null;
		
		// The account comes from CUENTA, or from _CUENTA when CUENTA is empty
		if(pDetail.findFieldByNameCreate("CUENTA").getValue()==null){
		   if(pDetail.findFieldByNameCreate("_CUENTA").getValue()==null){
		      VerifyDetail verify = new VerifyDetail(pDetail);
		      // When neither field has a value, ccuenta stays null and control passes to the
		      // detail verification for CUENTA.
		      verify.existControlField("CUENTA");
		      }
		   else{
			ccuenta = pDetail.findFieldByNameCreate("_CUENTA").getValue().toString();
			}
		   }
		   else
		      ccuenta = pDetail.findFieldByNameCreate("CUENTA").getValue().toString();

		financialRequest = pDetail.toFinancialRequest();
		financialRequest.cleanItems();

		// This reads as: proceed unless BLOQUEO holds the text 0, and a null BLOQUEO also
		// proceeds. For example, a BLOQUEO of 1 or null posts the block, while a BLOQUEO of 0 goes
		// straight to returning the detail.
		if ((pDetail.findFieldByNameCreate("BLOQUEO").getValue() != null)&&(pDetail.findFieldByNameCreate("BLOQUEO").getValue().toString().compareTo("0")!=0)||(pDetail.findFieldByNameCreate("BLOQUEO").getValue() == null)) {
		TaccountKey aKey = new TaccountKey(ccuenta, ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
		taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
		
		Object monto = pDetail.findTableByName("FINANCIERO").findRecordByNumber(0).get("VALOR").getValue();
		// custom concept
		Object concepto = pDetail.findTableByName("FINANCIERO").findRecordByNumber(0).get("CONCEPTO").getValue();

		// VALOR is converted to BigDecimal through BeanManager whatever type the field holds.
		BigDecimal amount = (BigDecimal) BeanManager.convertObject(monto, BigDecimal.class);
		process(amount, ProcessTypes.AUTOMATIC_BLOCKING.getProcess(),concepto);
		}
		return pDetail;
	}

	private void process(BigDecimal pAmount, String pEvent,Object concepto) throws Exception
	{
		Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(), pEvent,
				taccount.getPk().getCpersona_compania());

		financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		financialRequest.setTransaction(event.getCtransaccion());
		financialRequest.setVersion(event.getVersiontransaccion());

		Integer rubro = 1;
		// A single item on rubro 1 carries the full amount, in the account's own currency and
		// under the fixed subaccount constant; the concept is set only when one is supplied.
		ItemRequest item = new ItemRequest(rubro, taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(),
				Constant.BD_SUBACCOUNT, pAmount, taccount.getCmoneda());
		if (concepto != null) {
			item.setConcept(concepto.toString());
		}
		financialRequest.addItem(item);
		new FinancialTransaction(financialRequest);
	}

	public Detail executeReverse(Detail pDetail) throws Exception
	{
		return pDetail;
	}

}
