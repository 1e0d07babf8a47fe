/*
 * Finds the view-limit credit line linked to a person and reports its account, its limit and
 * whether any part of it is already used. execute stores the company and the person in instance
 * fields, and getLimitCreditLine and verifyUsedAmmount read them, so both helpers rely on execute
 * setting them first. The first row of the credit-line query is passed to verifyUsedAmmount. That
 * result becomes ASIGNADO "1" or "0", next to CUENTA_LINEA and MONTO_LINEA.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;

import org.hibernate.ScrollableResults;

public class ObtainAssociatedCreditLineBalance extends QueryCommand {

	/**
	 * Set by execute on every call and read by the query helpers; the same instance shares them
	 * across calls.
	 */
	private Integer vCperson;

	private Integer vCompany;

	/**
	 * Joins credit-line accounts, the person's account links and their view-subsystem limits, each
	 * in its current version; company is not part of this filter.
	 */
	private static final String HQL_AMMOUNT = "select tlc.pk.ccuenta, tlc.monto "
			+ "from com.torravio.hb.persistence.acco.Taccount tc, "
			+ "com.torravio.hb.persistence.acco.person.Tpersonaccount tcp, "
			+ "com.torravio.hb.persistence.acco.loan.Tlimitcreditline tlc "
			+ "where tc.csubsistema = :subsystem "
			+ "and tc.pk.ccuenta=tcp.pk.ccuenta "
			+ "and tlc.pk.ccuenta=tc.pk.ccuenta "
			+ "and tcp.pk.cpersona = :cperson "
			+ "and tlc.csubsistema = :subsystemLimit "
			+ "and tc.pk.fhasta = :expire "
			+ "and tcp.pk.fhasta = :expire "
			+ "and tlc.pk.fhasta = :expire";

	/**
	 * Sums the used amounts of operations that view-subsystem accounts of the company have drawn
	 * on one line account; coalesce turns no rows into 0.
	 */
	private static final String HQL_USED_BALANCE = "select coalesce(sum(ocl.montoutilizado),0) "
			+ "from com.torravio.hb.persistence.acco.loan.Toperationcreditline ocl, "
			+ "com.torravio.hb.persistence.acco.Taccount a "
			+ "where ocl.pk.ccuenta=:account "
			+ "and ocl.pk.ccuenta_operacion=a.pk.ccuenta "
			+ "and ocl.pk.cpersona_compania=:company " + "and ocl.pk.fhasta=:expire "
			+ "and a.pk.fhasta=:expire " + "and a.pk.cpersona_compania=:company "
			+ "and a.csubsistema=:subsystem";

	public Detail execute(Detail pDetail) throws Exception {
		this.vCompany = pDetail.getCompany();
		// CPERSONA arrives as text; a non-numeric value throws NumberFormatException here.
		this.vCperson = new Integer(pDetail.findFieldByName("CPERSONA").getStringValue());

		ScrollableResults result = getLimitCreditLine();
		try {
			boolean any = result.next();
			// No row means the person has no associated line, reported as error DVI346; when
			// several rows match, only the first is used.
			if (!any) {
				throw new TorravioException("DVI346",
						"LA PERSONA NO POSEE UN L\u00CDMITE DE VISTA ASOCIADO A UNA LINEA DE CREDITO", new Object[0]);
			}
			Object row[] = result.get();
			Boolean used = this.verifyUsedAmmount((String) row[0],
					(BigDecimal) BeanManager.convertObject(row[1], BigDecimal.class));
			// MONTO_LINEA receives the raw row value, not the BigDecimal that was converted for
			// the check.
			pDetail.findFieldByName("ASIGNADO").setValue(used ? "1" : "0");
			pDetail.findFieldByName("CUENTA_LINEA").setValue(row[0]);
			pDetail.findFieldByName("MONTO_LINEA").setValue(row[1]);
		} finally {
			// Closing the scroll in finally releases the cursor even when DVI346 is thrown.
			result.close();
		}
		return pDetail;
	}

	private ScrollableResults getLimitCreditLine() throws Exception {
		UtilHB util = new UtilHB(ObtainAssociatedCreditLineBalance.HQL_AMMOUNT);
		util.setString("subsystem", SubsystemTypes.CREDITLINE.getCode());
		util.setInteger("cperson", this.vCperson);
		util.setString("subsystemLimit", SubsystemTypes.VIEW.getCode());
		util.setTimestamp("expire", ApplicationDates.getDefaultExpiryTimestamp());
		return util.getScroll();
	}

	private Boolean verifyUsedAmmount(String pAccount, BigDecimal pLimit) throws Exception {
		UtilHB util = new UtilHB(ObtainAssociatedCreditLineBalance.HQL_USED_BALANCE);
		util.setString("account", pAccount);
		util.setInteger("company", this.vCompany);
		util.setString("subsystem", SubsystemTypes.VIEW.getCode());
		util.setTimestamp("expire", ApplicationDates.getDefaultExpiryTimestamp());
		BigDecimal usedAmmount = (BigDecimal) BeanManager.convertObject(util.getObject(), BigDecimal.class);
		BigDecimal diff = pLimit.subtract(usedAmmount);
		// The limit minus the used amount equals the limit only when nothing is used. So 1000 - 0
		// = 1000 gives false ("0"), and 1000 - 250 = 750 gives true ("1"). compareTo ignores
		// scale, so 0 and 0.00 count as equal.
		return pLimit.compareTo(diff) != 0;
	}
}
