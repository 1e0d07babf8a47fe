/*
 * Releases a block on an account by posting an AUTOMATIC_UNBLOCKING transaction for the amount in
 * the first row of the FINANCIERO table. executeNormal resolves and loads the account into
 * taccount and builds financialRequest from the detail. It then calls process only when BLOQUEO
 * allows it. process reads both fields, so they must be set first. The concept comes from the
 * record or, failing that, from the _CONC field.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.commonbusiness.VerifyDetail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.ProcessTypes;

import java.math.BigDecimal;

public class GenerateNoBlockingFunds extends MaintenanceCommand {

	private Taccount taccount;
	private FinancialRequest financialRequest;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		String ccuenta = null;
		VerifyDetail verify = new VerifyDetail(pDetail);

		// CUENTA takes precedence over _CUENTA. When both are null, the check is left to
		// verify.existControlField and ccuenta stays null.
		if (pDetail.findFieldByNameCreate("CUENTA").getValue() == null) {

			if (pDetail.findFieldByNameCreate("_CUENTA").getValue() == null) {
				verify.existControlField("CUENTA");
			} else {
				ccuenta = pDetail.findFieldByNameCreate("_CUENTA").getValue()
						.toString();
			}
		} else {
			ccuenta = pDetail.findFieldByNameCreate("CUENTA").getValue()
					.toString();
		}

		financialRequest = pDetail.toFinancialRequest();
		financialRequest.cleanItems();

		TaccountKey aKey = new TaccountKey(ccuenta,
				ApplicationDates.getDefaultExpiryTimestamp(),
				pDetail.getCompany());

		this.taccount = (Taccount) Helper.getSession().get(Taccount.class,
				aKey);

		// Only row 0 of FINANCIERO is read, for both the amount and the concept, so an empty table
		// makes get(0) throw.
		Object monto = ((Record) pDetail.findTableByName("FINANCIERO")
				.getRealData().get(0)).get("VALOR").getValue();

		// && binds before ||, so the release runs when BLOQUEO is null or is anything other than
		// "0". For example, "0" skips it, while "1" or null runs it.
		if (pDetail.findFieldByNameCreate("BLOQUEO").getValue() != null
				&& pDetail.findFieldByNameCreate("BLOQUEO").getValue()
						.toString().compareTo("0") != 0
				|| pDetail.findFieldByNameCreate("BLOQUEO").getValue() == null) {
			Object concepto = this.getConcepto(pDetail);

			BigDecimal amount = (BigDecimal) BeanManager.convertObject(monto,
					BigDecimal.class);

			this.process(amount, ProcessTypes.AUTOMATIC_UNBLOCKING.getProcess(),
					concepto);
		}

		return pDetail;

	}

	private Object getConcepto(Detail pDetail) throws Exception {
		Object concepto = ((Record) pDetail.findTableByName("FINANCIERO")
				.getRealData().get(0)).get("CONCEPTO").getValue();
		if (concepto == null) {
			// A concept is required. If the record has none and _CONC is missing or empty, the
			// method throws before any posting.
			if (pDetail.findFieldByName("_CONC") == null
					|| pDetail.findFieldByName("_CONC").getValue() == null) {
				throw new Exception("<*> DEBE INDICAR EL MOTIVO DE BLOQUEO");
			}

			concepto = pDetail.findFieldByName("_CONC").getValue();
		}
		return concepto;
	}

	private void process(BigDecimal pAmount, String pEvent, Object concepto)
			throws Exception {
		Tsubsystemtransactionevent event = FinancialHelper.getInstance()
				.getTsubsystemtransactionevent(taccount.getCsubsistema(),
						pEvent, taccount.getPk().getCpersona_compania());

		this.financialRequest.setSubsystem(event.getCsubsistema_transaccion());
		this.financialRequest.setTransaction(event.getCtransaccion());
		this.financialRequest.setVersion(event.getVersiontransaccion());
		// The item code is fixed at 1 for every release, on the account's BD_SUBACCOUNT in its
		// currency.
		Integer rubro = 1;

		ItemRequest item = new ItemRequest(rubro, taccount.getPk()
				.getCpersona_compania(), taccount.getPk().getCcuenta(),
				Constant.BD_SUBACCOUNT, pAmount, taccount.getCmoneda());
		item.setConcept(concepto.toString());

		this.financialRequest.addItem(item);
		new FinancialTransaction(financialRequest);
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
