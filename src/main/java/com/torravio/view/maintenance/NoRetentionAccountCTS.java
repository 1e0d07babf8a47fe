/*
 * Marks a block of funds with its origin account. fillData stores CUENTA, the company and
 * SECUENCIA in fields. process then loads the block record keyed by account, company, sequence and
 * default expiry, sets its origin account to that same account, and saves and flushes it. fillData
 * must run first, because process reads only those fields.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccountblokingfunds;
import com.torravio.hb.persistence.acco.TaccountblokingfundsKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class NoRetentionAccountCTS extends MaintenanceCommand {

    private String cuenta;

	private Integer secuencia;

	private Integer company;
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		fillData(pDetail);
		process();
		return pDetail;
	}

	private void process() throws Exception {

		TaccountblokingfundsKey taccBlokingFundsKey = new TaccountblokingfundsKey(
				this.cuenta, this.company, this.secuencia,
				ApplicationDates.getDefaultExpiryTimestamp());

		Taccountblokingfunds taccBlokingFunds = (Taccountblokingfunds)Helper.getSession().get(Taccountblokingfunds.class,taccBlokingFundsKey);
		// A missing block raises DVI148, with the account in the message.
		if (taccBlokingFunds == null) {
			throw new TorravioException("DVI148", "BLOQUEO PARA LA CUENTA {0} NO LOCALIZADO.",
					new Object[] { this.cuenta });
		}
		taccBlokingFunds.setCcuenta_origen(this.cuenta);

		Helper.saveOrUpdate(taccBlokingFunds);
		Helper.getSession().flush();
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	private void fillData(Detail pDetail) throws Exception {
		this.cuenta = (String) pDetail.findFieldByName("CUENTA").getValue();
		this.company = pDetail.getCompany();
		// SECUENCIA must hold a numeric String such as "3"; otherwise the cast or parseInt throws.
		this.secuencia = Integer.parseInt((String) pDetail.findFieldByName("SECUENCIA")
				.getValue());
	}

}
