/*
 * Posts a cash compensation to the company's nostro account when a movement's origin office is not
 * the nostro office. Both the nostro office and the account come from company parameters. The
 * subsystem, transaction and item come from the event configured under GET_CASH_COMPENSATION.
 */
package com.torravio.view.acco;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

public class GetCashCompensation extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		Integer company = detail.getCompany();
		String office = String.valueOf(detail.getOriginoffice());
		String moneda = FinancialParameters.getInstance().getStringValue(
				"localCurrency");
		
		CashCompensation cashCompensation = new CashCompensation();
		String oficinaNostro = cashCompensation
				.getSystemParameterCompany(company, "OFICINANOSTRO");
		
		// When the origin office is the nostro office, nothing is posted and the detail is
		// returned unchanged.
		if (oficinaNostro.compareTo(office) != 0){
			String cuentaNostro = cashCompensation
					.getSystemParameterCompany(company, "CUENTANOSTRO");
	
			Tsubsystemtransactionevent tsubsystemtransactionevent = new Tsubsystemtransactionevent();
			tsubsystemtransactionevent = cashCompensation
					.getSubsystemTransactionEvent(company,
							"GET_CASH_COMPENSATION");
	
			String csubsistema = tsubsystemtransactionevent
					.getCsubsistema_transaccion();
			String ctransaccion = tsubsystemtransactionevent.getCtransaccion();
			Integer rubro = tsubsystemtransactionevent.getRubro();
	
			FinancialRequest financialRequest = detail.toFinancialRequest();
			// The amount must be read before cleanItems, because it comes from the request's
			// original items.
			BigDecimal amount = cashCompensation.getAmount(financialRequest);
			financialRequest.cleanItems();
			financialRequest.setSubsystem(csubsistema);
			financialRequest.setTransaction(ctransaccion);
	
			// The request is left with this one item in the local currency.
			ItemRequest itemRequest = new ItemRequest(rubro, company,
					cuentaNostro, 0, amount, moneda);
			financialRequest.addItem(itemRequest);
	
			// Building FinancialTransaction is the only step that hands the request on; the
			// instance is not kept.
			new FinancialTransaction(financialRequest);
		}
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
}
