/*
 * Checks that the account in TCUENTA record 0 can be used for a CTS-group credit, throwing a
 * TorravioException at the first failed check. The account must exist for the company at the
 * default expiry timestamp. Its product view must have a compensation-service flag that is set and
 * not "0". The client of the account in field CUENTAEMPLEADOR must be the person linked to the
 * TCUENTA account with relation EMP. executeNormal stores the account number in a field that
 * validaAccountPerson reads, so that check only works after executeNormal has set it.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ValidateAccountsCTS extends MaintenanceCommand {

	/**
	 * Overwritten on each executeNormal call; accountnumber is read later by validaAccountPerson.
	 */
	protected Detail request;
	protected Table tableAccount;
	protected String accountnumber;

	public Detail executeNormal(Detail pDetail) throws Exception {

		request = pDetail;
		tableAccount = request.findTableByName("TCUENTA");
		accountnumber = (String) tableAccount.findRecordByNumber(0)
				.findFieldByName("CCUENTA").getValue();

		TaccountKey taccountKey = new TaccountKey(accountnumber,
				ApplicationDates.getDefaultExpiryTimestamp(),
				request.getCompany());
		// Hibernate's Session.get returns null when no row has the key, and that null leads to
		// GEN001.
		Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class,
				taccountKey);

		// The missing-account error is raised whenever the account is not found.
		if (taccount == null)
			throw new TorravioException("GEN001", "CUENTA NO EXISTE", new Object[0]);
		TviewproductKey tvKey = new TviewproductKey(pDetail.getCompany(),
				taccount.getCsubsistema(), taccount.getCgrupoproducto(),
				taccount.getCproducto(),
				ApplicationDates.getDefaultExpiryTimestamp());
		Tviewproduct tviewproduct = (Tviewproduct) Helper.getSession().get(
				Tviewproduct.class, tvKey);

		// The flag is compared as a string, so both null and "0" reject the account with GEN058.
		if (tviewproduct.getCompensacionservicio() == null
				|| tviewproduct.getCompensacionservicio().compareTo("0") == 0)
			throw new TorravioException("GEN058",
					"LA CUENTA {0} NO PERTENECE AL GRUPO CTS",
					new Object[] { accountnumber });

		validaAccountPerson(pDetail);

		return pDetail;
	}

	/**
	 * Loads the employer account by CUENTAEMPLEADOR and fails with GEN001 if it is missing. It
	 * then requires that account's client to equal the EMP person of accountnumber. When no EMP
	 * link exists, the comparison is against null and fails with DPL093.
	 */
	private void validaAccountPerson(Detail pDetail) throws Exception {

		String cuentaEmpleador = pDetail.findFieldByName("CUENTAEMPLEADOR")
				.getValue().toString();
		TaccountKey taccountKey = new TaccountKey(cuentaEmpleador,
				ApplicationDates.getDefaultExpiryTimestamp(),
				pDetail.getCompany());
		Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class,
				taccountKey);

		if (taccount == null)
			throw new TorravioException("GEN001", "CUENTA NO EXISTE", new Object[0]);
		Integer Empleador = this.getPersonAccount(accountnumber);

		if (!taccount.getCpersona_cliente().equals(Empleador))
			throw new TorravioException("DPL093",
					"NO SE PUEDE REALIZAR EL ABONO. LA CUENTA {0} TIENE EMPLEADOR DISTINTO AL FORMULARIO.",
					new Object[] { accountnumber });

	}

	/**
	 * The relation is fixed to 'EMP', and there is no company filter.
	 */
	private final String HQL_ACCOUNTPERSON = "from com.torravio.hb.persistence.acco.person.Tpersonaccount V where V.pk.ccuenta =:cuenta and V.pk.fhasta=:fhasta and V.crelacionproducto = 'EMP'";

	/**
	 * Returns the person number of the account's current EMP link, or null when there is none.
	 */
	public Integer getPersonAccount(String cuenta) throws Exception {

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ACCOUNTPERSON);
		utilHB.setString("cuenta", cuenta);
		utilHB.setTimestamp("fhasta",
				ApplicationDates.getDefaultExpiryTimestamp());
		Tpersonaccount tpersonaccount = (Tpersonaccount) utilHB.getObject();
		if (tpersonaccount == null)
			return null;
		return tpersonaccount.getPk().getCpersona();
	}

	/**
	 * Reversal performs no check and returns the detail unchanged.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {

		return pDetail;
	}

}
