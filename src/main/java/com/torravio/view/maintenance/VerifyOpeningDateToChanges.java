/*
 * Rejects holder changes on an account whose opening date is earlier than the company's current
 * accounting date. The account number comes from the CCUENTA criterion of TCUENTASPERSONA, and a
 * missing current account row raises DVI192.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class VerifyOpeningDateToChanges extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		final Table tblaccountperson = pDetail
				.findTableByName("TCUENTASPERSONA");
		// The account number is taken from a criterion of TCUENTASPERSONA, not from one of its
		// records.
		final String account = (String) BeanManager.convertObject(tblaccountperson.findCriterionByName("CCUENTA").getValue(), String.class);
		
		final TaccountKey taccountKey = new TaccountKey(account, ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
		final Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
		if (taccount == null) {
			throw new TorravioException("DVI192", "EL CUENTA  {0} NO EXISTE",
					new Object[] { account });
		}
		
		// Only an opening date before the accounting date fails: an account opened on day 10 with
		// accounting day 12 raises DVI228, while one opened on day 12 passes.
		if(taccount.getFapertura().compareTo(FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(), 0).getFcontable())  < 0)
			throw new TorravioException("DVI228","NO SE PUEDEN CAMBIAR TITULARES DE LA CUENTA DESPUES DE LA FECHA DE APERTURA", new Object[0]);

		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Reverse leaves the Detail unchanged.
		return pDetail;
	}

}
