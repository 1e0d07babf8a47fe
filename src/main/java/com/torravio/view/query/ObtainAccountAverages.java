package com.torravio.view.query;

import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Taveragebalanceaccount;
import com.torravio.hb.persistence.acco.view.Tcutaveragebalanceaccount;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Fills the E-SALDOS record with the current, previous, three-month and six-month average balances
 * of the account in TCUENTA. Check accounts and savings accounts read different average tables.
 */
public class ObtainAccountAverages extends QueryCommand {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	public Detail execute(Detail pDetail) throws Exception {

		Taccount taccount = getAccount(pDetail);
		if (taccount == null) {
			// An unknown account returns null instead of the detail.
			return null;
		}

		BigDecimal[] promedios = null;

		Tviewproduct tvp = ViewHelper.getInstance().getTviewproduct(
				taccount.getPk().getCpersona_compania(),
				taccount.getCsubsistema(), taccount.getCgrupoproducto(),
				taccount.getCproducto());

		// Only a cheques flag of exactly "1" takes the check path. A null flag or any other value
		// is handled as a savings account.
		if (tvp.getCheques() != null && tvp.getCheques().compareTo("1") == 0) {
			promedios = processCheckAccount(pDetail, taccount);
		} else {
			promedios = processSavingAccount(pDetail, taccount);
		}
		fillDetail(pDetail, promedios);
		return pDetail;
	}

	/**
	 * Devuelve la cuenta de pasivo asociada a la cuenta o null en caso de no encontrar
	 * 
	 * @param pDetail
	 *            Pantalla con la cuenta
	 * @return Estructura de la cuenta, o null si no existe
	 * @exception Exception
	 *                Excepcion de negocio
	 */
	private Taccount getAccount(Detail pDetail) throws Exception {
		String pAccount = (String) pDetail.findTableByName("TCUENTA")
				.findCriterionByName("CCUENTA").getValue();
		Integer pCompany = pDetail.getCompany();

		AccountHelper accountHelper = new AccountHelper();
		return accountHelper.getAccount(pCompany, pAccount);
	}

	/**
	 * Cuenta promedios de cheques
	 */
	private BigDecimal[] processCheckAccount(Detail pDetail, Taccount pAccount)
			throws Exception {

		// The window ends on the company's accounting date read through SqlHelper, not on the
		// detail's date.
		Dates fecha = new Dates(SqlHelper.getInstance().getAccountingdate(
				pDetail.getCompany(), 0).getFcontable());
		Date date_to = fecha.getDate();
		// Seis meses hacia atras
		fecha.addField(Calendar.MONTH, -6);
		Date date_from = fecha.getDate();
		BigDecimal result[] = new BigDecimal[4];

		// Takes every cut period that overlaps the window, newest first, so index 0 in the result
		// loop is the latest period.
		String HQL_AVERAGE = " from com.torravio.hb.persistence.acco.view.Tcutaveragebalanceaccount "
				+ " where pk.ccuenta=:account "
				+ " and pk.cpersona_compania=:company "
				+ " and fcalculohasta > :initdate "
				+ " and fcalculodesde <= :finaldate "
				+ " order by fcalculodesde desc";

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_AVERAGE);
		utilHB.setString("account", pAccount.getPk().getCcuenta());
		utilHB.setInteger("company", pAccount.getPk().getCpersona_compania());
		utilHB.setDate("initdate", date_from);
		utilHB.setDate("finaldate", date_to);
		utilHB.setReadonly(true);

		List<Tcutaveragebalanceaccount> l_average = utilHB
				.getList(false);

		if (l_average != null) {
			result = getCheckAccountResults(l_average);
		}
		return result;

	}

	/**
	 * Cuenta los resultados de promedios de cheque.
	 * 
	 * @param l_average
	 *            Lista de promedios
	 * @return Lista de promedios
	 */
	private BigDecimal[] getCheckAccountResults(List<Tcutaveragebalanceaccount> l_average) {
		BigDecimal tres = new BigDecimal(3); //Para fraccion trimestral
		BigDecimal seis = new BigDecimal(6); /// Para fraccion semestral
		BigDecimal result[] = new BigDecimal[4];
		result[0] = Constant.BD_ZERO;
		result[1] = Constant.BD_ZERO;
		result[2] = Constant.BD_ZERO;
		result[3] = Constant.BD_ZERO;
		BigDecimal promedio = Constant.BD_ZERO;
		// Index 0 is kept alone as the current value and never enters the three- or six-month
		// sums. Indices 1 to 3 go into the quarterly sum, and every index from 1 on goes into the
		// semiannual sum.
		Iterator<Tcutaveragebalanceaccount> i_list = l_average.iterator();
		int i = 0;
		while (i_list.hasNext()) {
			Tcutaveragebalanceaccount o = i_list.next();

			promedio = o.getPromedioefectivo(); 
			if ( i==0 ) {
				// mes actual
				result[0] = promedio;
			} else 
				if ( i==1 ) {
					// mes anterior  y TrimestralSemestral
					result[1] = promedio;
					result[2] = result[2].add(promedio);
					result[3] = result[3].add(promedio);
				} else
					if ( i<=3 ) {
						// Suma los tres meses
						result[2] = result[2].add(promedio);
						result[3] = result[3].add(promedio);
					} else
						if ( i>3 ) {
							result[3] = result[3].add(promedio);
						}
			i++;
		}

		// The quarterly average is reported only when the three months before the current one are
		// there (four rows), and the semiannual one only with the six before it (seven rows).
		// Otherwise it is zero. Rounding is HALF_UP, so a sum of 100
		// + 200 + 250 = 550 divided by 3 gives 183.33.
		if ( (l_average.size())>=4 ) {
			result[2] = result[2].divide(tres, 2,BigDecimal.ROUND_HALF_UP);
		} else {
			result[2] = Constant.BD_ZERO;
		}

		if ( (l_average.size())>=7 ) {
			result[3] = result[3].divide(seis, 2,BigDecimal.ROUND_HALF_UP);	
		} else {
			result[3] = Constant.BD_ZERO;
		}

		return result;
	}

	/**
	 * Cuenta promedios de libretas
	 */
	private BigDecimal[] processSavingAccount(Detail pDetail, Taccount pAccount)
			throws Exception {

		// Savings use the detail's accounting date and look back seven months.
		Dates fecha = new Dates(pDetail.getAccountingDate());
		Date date_to = fecha.getDate();
		// Siete meses hacia atras
		fecha.addField(Calendar.MONTH, -7);
		Date date_from = fecha.getDate();
		// The bounds are the partition strings of both dates. They are compared with pk.fpromedio
		// as text, inclusive at both ends.
		String yearmonthfrom = FormatDates.formatFPartition(date_from); 
		String yearmonthto = FormatDates.formatFPartition(date_to); 
		BigDecimal result[] = new BigDecimal[4];

		String HQL_AVERAGE = " from com.torravio.hb.persistence.acco.view.Taveragebalanceaccount "
				+ " where pk.ccuenta=:account "
				+ " and pk.cpersona_compania=:company "
				+ " and pk.fpromedio >= :yearmonthinit " 
				+ " and pk.fpromedio <= :yearmonthfinal " 
				+ " order by pk.fpromedio desc ";

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_AVERAGE);
		utilHB.setString("account", pAccount.getPk().getCcuenta());
		utilHB.setInteger("company", pAccount.getPk().getCpersona_compania());
		utilHB.setString("yearmonthinit", yearmonthfrom);
		utilHB.setString("yearmonthfinal", yearmonthto);
		utilHB.setReadonly(true);

		List<Taveragebalanceaccount> l_average = utilHB.getList(false);

		if (l_average != null) {
			result = getSavingAccountResults(l_average);
		}
		return result;

	}


	/**
	 * Cuenta los resultados de promedios de Libreta.
	 * 
	 * @param l_average
	 *            Lista de promedios
	 * @return Lista de promedios
	 */
	private BigDecimal[] getSavingAccountResults(List<Taveragebalanceaccount> l_average) {
		BigDecimal tres = new BigDecimal(3); // Para fraccion trimestral
		BigDecimal seis = new BigDecimal(6); /// Para fraccion semestral
		BigDecimal result[] = new BigDecimal[4];
		result[0] = Constant.BD_ZERO;
		result[1] = Constant.BD_ZERO;
		result[2] = Constant.BD_ZERO;
		result[3] = Constant.BD_ZERO;
		BigDecimal promedio = Constant.BD_ZERO;
		// Same split and thresholds as the check version, but reading the monthly average instead
		// of the effective one.
		Iterator<Taveragebalanceaccount> i_list = l_average.iterator();
		int i = 0;
		while (i_list.hasNext()) {
			Taveragebalanceaccount o = i_list.next();

			promedio = o.getPromediomensual();
			if (i==0) {
				// Mes actual
				result[0] = promedio;
			} else 
				if (i==1) {
					// Mes anterior y Trimestral y Semestral
					result[1] = promedio;
					result[2] = result[2].add(promedio);
					result[3] = result[3].add(promedio);
				} else 
					if (i<=3) {
						// Suma los tres meses y Semestral
						result[2] = result[2].add(promedio);
						result[3] = result[3].add(promedio);
					} else 
						if (i>3) {
							//Semestral.
							result[3] = result[3].add(promedio);
						}
			i++;
		}

		if ( (l_average.size())>=4 ) {
			result[2] = result[2].divide(tres, 2,BigDecimal.ROUND_HALF_UP);
		} else {
			result[2] = Constant.BD_ZERO;
		}

		if ( (l_average.size())>=7 ) {
			result[3] = result[3].divide(seis, 2,BigDecimal.ROUND_HALF_UP);	
		} else {
			result[3] = Constant.BD_ZERO;
		}

		return result;
	}


	/**
	 * Coloca los promedios de la cuenta en la respuesta
	 * 
	 * @param pDetail
	 *            Pantalla devuelta con los promedios
	 * @param promedios
	 *            Promedios para mes, trimestre y semestre
	 */
	private void fillDetail(Detail pDetail, BigDecimal[] promedios) {
		// The first record of E-SALDOS must already exist. Its four fields are created or
		// overwritten in the order current, previous, quarterly, semiannual.
		Table tresultado = pDetail.findTableByAlias("E-SALDOS");

		Collection<Record> collectionRecords = tresultado.getRecords();
		Iterator<Record> s = collectionRecords.iterator();
		Record record = s.next();
		if (record != null) {

			record.findFieldByNameCreate("PACTUAL").setValue(
					promedios[0].toString());
			record.findFieldByNameCreate("PMENSUAL").setValue(
					promedios[1].toString());
			record.findFieldByNameCreate("PTRIMESTRAL").setValue(
					promedios[2].toString());
			record.findFieldByNameCreate("PSEMESTRAL").setValue(
					promedios[3].toString());
		}
	}

	/**
	 * Unlike execute, a product with neither flag gets null. A product with both flags gets the
	 * check result, because that branch runs last.
	 */
	public BigDecimal[] obtainAverageAccount(Detail pDetail, Taccount taccount)
			throws Exception {
		BigDecimal[] promedios = null;
		Tviewproduct tvp = ViewHelper.getInstance().getTviewproduct(
				taccount.getPk().getCpersona_compania(),
				taccount.getCsubsistema(), taccount.getCgrupoproducto(),
				taccount.getCproducto());

		if (tvp.getLibreta() != null && tvp.getLibreta().compareTo("1") == 0) {
			promedios = processSavingAccount(pDetail, taccount);
		}

		if (tvp.getCheques() != null && tvp.getCheques().compareTo("1") == 0) {
			promedios = processCheckAccount(pDetail, taccount);
		}
		return promedios;
	}

}
