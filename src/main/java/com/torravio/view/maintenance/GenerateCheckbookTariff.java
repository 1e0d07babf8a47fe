/*
 * Charges the tariff for issuing checkbooks to an account. Tariff rows are looked up by company,
 * the detail's subsystem, transaction and version, and the checkbook model and type. fillRequest
 * then builds one item per row whose currency matches MONEDACTA, priced at the row's value times
 * CANTIDAD_CHEQUERAS. The whole request is posted as one financial transaction, and no tariff rows
 * means no posting.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tcheckbooktariff;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.util.List;

public class GenerateCheckbookTariff extends MaintenanceCommand {

	@SuppressWarnings("unchecked")
	public Detail executeNormal(Detail detail) throws Exception {
		String ccuenta = detail.findFieldByName("NROCUENTA").getStringValue();
		String cmodelo = detail.findFieldByName("CMODELO").getStringValue();
		String ctipo = detail.findFieldByName("CTIPO").getStringValue();
		String cmoneda = detail.findFieldByName("MONEDACTA").getStringValue();
		List<Tcheckbooktariff> items = ViewHelper.getInstance()
				.getCheckbooktariff(detail.getCompany(), detail.getSubsystem(),
						detail.getTransaction(), detail.getVersion(), cmodelo,
						ctipo);
		//revisa tarifario
		if (!items.isEmpty()) {
			FinancialRequest financialRequest = fillRequest(detail, detail
					.getCompany(), ccuenta, items, cmoneda);
			if (financialRequest != null)
				new FinancialTransaction(financialRequest);
		}
		return detail;
	}

	private FinancialRequest fillRequest(Detail detail, Integer pCia,
			String pAccount, List<Tcheckbooktariff> ltariff, String cmoneda)
			throws Exception {
		TaccountKey aKey = new TaccountKey(pAccount, ApplicationDates
				.getDefaultExpiryTimestamp(), pCia);
		// The account is loaded at the default expiry timestamp to supply the currency of every
		// item.
		Taccount account = (Taccount) Helper.getSession().get(Taccount.class,
				aKey);
		FinancialRequest freq = detail.toFinancialRequest();
		Integer cantidadChequeras = detail.findFieldByName(
				"CANTIDAD_CHEQUERAS").getIntegerValue();
		// The count is converted once and reused for every tariff row; a null CANTIDAD_CHEQUERAS
		// fails when it is unboxed here.
		BigDecimal cantChqr = new BigDecimal(cantidadChequeras);

		for (Tcheckbooktariff item : ltariff) {
			// Rows in other currencies are dropped. For a row valued 2.50 and 3 checkbooks, the
			// item amount is 7.50, under the row's rubro on subaccount 0, in the loaded account's
			// currency.
			if (item.getCmoneda().compareTo(cmoneda) == 0) {
				ItemRequest itemreq = new ItemRequest(item.getPk().getRubro(),
						pCia, pAccount, 0, item.getValor().multiply(cantChqr),
						account.getCmoneda());
				freq.addItem(itemreq);
			}
		}
		return freq;
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
