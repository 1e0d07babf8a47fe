/*
 * Rejects a debit account whose number of signatures falls short of what its withdrawal condition
 * needs. executeNormal loads the account for CUENTADEBITO and the detail's company, then
 * getTgiroconditionaccount fetches its condition row and getSignatureCount counts its signatures.
 * Both queries filter on the account, its company and the default expiry timestamp. Too few
 * signatures raise DVI386, and reversal returns the detail unchanged.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tgiroconditionaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Valida que la cuenta tenga las firmas requeridas segun su condicion de giro.
 *
 */
public class ValidateSignatureClient extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		String account = pDetail.findFieldByNameCreate("CUENTADEBITO").getStringValue();
		Taccount taccount = GeneralHelper.getInstance().getTaccount(account, pDetail.getCompany());
		Tgiroconditionaccount condition = getTgiroconditionaccount(taccount);

		Long signatureCount = getSignatureCount(taccount);
		// Condition 1 needs at least one signature; any other condition needs two. With no
		// condition row, two signatures are required.
		if (condition != null && condition.getPk().getCcondiciongiro().intValue() == 1) {
			if (signatureCount < 1) {
				throw new TorravioException("DVI386", "LA CUENTA {0} NO TIENE FIRMAS ASOCIADAS", new Object[] {
					account
				});
			}

		} else if (signatureCount < 2) {
			// For example, condition 2 with one signature throws here, and so does an account with
			// no condition row and one signature.
			throw new TorravioException("DVI386", "LA CUENTA {0} NO TIENE FIRMAS ASOCIADAS", new Object[] {
				account
			});
		}

		return pDetail;

	}

	/**
	 * Counts signature rows of type 'F' whose person appears among the account's signatories;
	 * because of the IN subquery, a person linked to the account more than once is not counted
	 * extra for it.
	 */
	private String HQL_SIGNATORY = "select count(*) from Tsignatureperson t where t.pk.fhasta = :fhasta "
			+ " and t.ctipofirma = 'F' " + "and t.pk.cpersona in (" + "select s.pk.cpersona from Tsignatoryaccount s "
			+ " where s.pk.ccuenta = :account and " + "s.pk.fhasta = :fhasta and "
			+ "s.pk.cpersona_compania = :company" + ")";

	private Long getSignatureCount(Taccount taccount) {
		UtilHB utilHB = new UtilHB(HQL_SIGNATORY);
		utilHB.setString("account", taccount.getPk().getCcuenta());
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setInteger("company", taccount.getPk().getCpersona_compania());
		// The count(*) result is cast straight to Long and unboxed by the comparisons in
		// executeNormal.
		return (Long) utilHB.getObject();
	}

	/**
	 * The statement has no select clause and is read with getObject, so a single condition row per
	 * account is expected; null means none, which leads to the two-signature rule.
	 */
	private String HQL_GIROCONDITION = "from Tgiroconditionaccount t where t.pk.ccuenta = :account " +
									   " and t.pk.fhasta = :fhasta " +
									   "and t.pk.cpersona_compania = :company "; 
		
	private Tgiroconditionaccount getTgiroconditionaccount(Taccount taccount) {
		UtilHB utilHB = new UtilHB(HQL_GIROCONDITION);
		utilHB.setString("account", taccount.getPk().getCcuenta());
		utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		utilHB.setInteger("company", taccount.getPk().getCpersona_compania());
		return (Tgiroconditionaccount) utilHB.getObject();
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
