/*
 * Rejects the request with error DVI340 when the account in CUENTA is still referenced elsewhere.
 * It counts payment records that debit the account and disbursement records that credit it, both
 * at the default expiry timestamp. A count above zero in either case raises the error, with the
 * account number as its only argument. Both counts are queried before either is checked. Reversal
 * returns null.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ObtainAccountForCancel extends MaintenanceCommand {

	/**
	 * Counts payment records whose debit account matches and whose key fhasta equals the bound
	 * timestamp.
	 */
	private final String HQL_TCUENTAPARAPAGOS = "select count(*) "
		+ "FROM com.torravio.hb.persistence.acco.Taccountforpayment t "
		+ "WHERE t.ccuenta_debito=:ccuenta_debito "
		+ "AND t.pk.fhasta=:fhasta ";

	private final String HQL_TCUENTAPARADESEMBOLSO = "select count(*) "
		+ "FROM com.torravio.hb.persistence.acco.Taccountfordisbursement t "
		+ "WHERE t.ccuenta_credito=:ccuenta_credito "
		+ "AND t.pk.fhasta=:fhasta ";

	public Detail executeNormal(Detail detail) throws Exception {
		String account = detail.findFieldByNameCreate("CUENTA").getStringValue();
		Integer searchPayment = getAccountForPayment(account);
		Integer searchDisbursement = getAccountForDisbursement(account);
		// When both counts are positive, the payment check throws first; both checks use the same
		// code and message.
		if (searchPayment > 0) {
			throw new TorravioException("DVI340", "LA CUENTA {0} SE ENCUENTRA ASOCIADA A OTRO PRODUCTO O SERVICIO", new Object[] { account });
		}
		if (searchDisbursement > 0) {
			throw new TorravioException("DVI340", "LA CUENTA {0} SE ENCUENTRA ASOCIADA A OTRO PRODUCTO O SERVICIO", new Object[] { account });
		}
		return detail;
	}

	/**
	 * The HQL count arrives as a Long and is converted to Integer for the comparison in
	 * executeNormal. The query is marked read-only.
	 */
	private Integer getAccountForPayment(String account) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TCUENTAPARAPAGOS);
		utilHB.setString("ccuenta_debito", account);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		Long result = (Long) utilHB.getObject();
		return (Integer) BeanManager.convertObject(result, Integer.class);
	}

	private Integer getAccountForDisbursement(String account) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TCUENTAPARADESEMBOLSO);
		utilHB.setString("ccuenta_credito", account);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		Long result = (Long) utilHB.getObject();
		return (Integer) BeanManager.convertObject(result, Integer.class);
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return null;
	}

}
