/*
 * Posts the FINANCIERO table as one financial transaction carrying an origin branch and office,
 * unless NOT_FINANCIAL is "1". Branch and office come from CSUCURSAL_DEBITO and COFICINA_DEBITO.
 * When no branch is sent, both come from the account of the first item whose code equals
 * DEBITO_CREDITO. After posting, the table is removed from the detail.
 */
package com.torravio.view.maintenance;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class OriginAccountFinancial extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail detail) throws Exception {

		String notFinancial = detail.findFieldByNameCreate("NOT_FINANCIAL")
				.getStringValue();
		if (notFinancial != null && "1".equals(notFinancial))
			return detail;

		Integer debitbrach = detail.findFieldByNameCreate("CSUCURSAL_DEBITO")
				.getIntegerValue();
		Integer debitoffice = detail.findFieldByNameCreate("COFICINA_DEBITO")
				.getIntegerValue();
		Integer debitocredito = detail.findFieldByNameCreate("DEBITO_CREDITO")
				.getIntegerValue();

		// The item code defaults to 1 when DEBITO_CREDITO is not sent.
		debitocredito = (debitocredito == null) ? 1 : debitocredito;

		Table financiero = detail.findTableByName("FINANCIERO");
		if (financiero == null) {
			throw new TorravioException("DVI144",
					"LA TABLA {0} NO ES ENVIADA DESDE EL FORMULARIO",
					new Object[] { "FINANCIERO" });
		}

		FinancialRequest fr = detail.toFinancialRequest();

		// Sin sucursal de debito se toma la de la cuenta del primer rubro con el codigo indicado
		if (debitbrach == null) {
			for (ItemRequest itrq : fr.getItems()) {
				if (itrq.getCode().compareTo(debitocredito) == 0) {
					String account = itrq.getAccount();
					AccountHelper ach = new AccountHelper();
					Taccount taccount = ach.getAccount(detail.getCompany(),
							account);
					// The office is also taken from the account, replacing any COFICINA_DEBITO
					// value.
					debitbrach = taccount.getCsucursal();
					debitoffice = taccount.getCoficina();
					break;
				}
			}
		}
		// If no branch was sent and no item has the code, a null branch and the sent office are
		// passed on.
		fr.setOriginBranch(debitbrach);
		fr.setOriginOffice(debitoffice);
		new FinancialTransaction(fr);
		detail.removeTable("FINANCIERO");

		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
