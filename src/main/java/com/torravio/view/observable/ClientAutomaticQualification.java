package com.torravio.view.observable;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.check.CheckStatusTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Holds per-call state in fields, so an instance must not be shared across threads. Each call
 * overwrites what the previous call returned.
 */
public class ClientAutomaticQualification {
	private Integer cia;
	private Boolean vencido;
	private BigDecimal valor;
	private BigDecimal inversion;
	private Integer numProtested;
	private Boolean vinculacion;
	private String calificacion_centralriesgo;
	private BigDecimal[] promedio3 = new BigDecimal[2];
	private Boolean DemandaJudicial;
	private String[] calificacion = new String[2]; // 0-> A-N-X
													// 1-> DETALLE

	public String[] process(String pAccount, BigDecimal pValue, Integer pCompany) throws Exception {
		// Looks up only the current version of the account. A missing account is rejected without
		// any risk lookup.
		TaccountKey aKey = new TaccountKey(pAccount, ApplicationDates.getDefaultExpiryTimestamp(), pCompany);
		Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
		if (taccount == null) {
			calificacion[0] = "N";
			calificacion[1] = "Cuenta no existe";
			return calificacion;
		}
		return process(taccount, pValue);
	}

	public String[] process(Taccount pAccount, BigDecimal pValue) throws Exception {

		// Starts from "N", so every return path leaves a definite code in [0].
		calificacion[0] = "N";
		cia = pAccount.getPk().getCpersona_compania();
		valor = pValue;

		// OBTENER INFORMACION DE RIESGO DEL CLIENTE
		Date fechaconsulta = FinancialHelper.getInstance().getAccountingdate(cia, 0).getFcontable();// fecha
																									// contable
		ClientRisk cr = new ClientRisk(pAccount.getCpersona_cliente(), fechaconsulta);

		// Without a holder there is nothing to evaluate, so the account is rejected before any
		// other query runs.
		if (cr.getPerson() == null) {
			// Persona titular de la cuenta observada no existe
			calificacion[0] = "N";
			calificacion[1] = "Persona titular de la cuenta observada no existe";

			return calificacion;
		}

		// Determinar si el cliente tiene demanda judicial
		if (cr.getPerson().getCestatuspersona() != null && cr.getPerson().getCestatuspersona().compareTo("12") == 0)
			DemandaJudicial = true;
		else
			DemandaJudicial = false;

		// Any number of overdue days above zero counts as overdue, whatever the amount.
		if (cr.getDiasVencido() > 0)
			vencido = true;
		else
			vencido = false;

		inversion = cr.getInversiones();
		numProtested = getCountProtestedChecks(cia, cr.getPerson().getPk().getCpersona());
		vinculacion = getVinculation(cia, cr.getPerson().getPk().getCpersona());

		String pDate = ApplicationDates.getInstance().getDataBaseDate().toString();
		// [0] is the average monthly balance and [1] is the average of local checks plus national
		// remittances. Only [0] is used when qualifying.
		promedio3 = getBalanceAverage(pAccount, pDate);
		// 0->promedio mensual, 1 -> promedio cheques locales y remesas
		// nacionales

		// Obtener calificaciones en la central de riesgos
		ObtainCentralRisk(cr.getPerson().getIdentificacion());

		// Calificar
		AutomaticQualification(pAccount);

		return calificacion;
	}

	private void ObtainCentralRisk(String pCliente) throws HibernateException, Exception {
		String sql = " select max(calificacion) from TESTRUCTURAPORTAFOLIOCREDITO "
				+ " where identificacion =:qcliente";

		SQLQuery qry = Helper.getSession().createSQLQuery(sql);
		qry.setString("qcliente", pCliente);

		ScrollableResults rs = qry.scroll(ScrollMode.FORWARD_ONLY);
		// The aggregate query yields at most one row, so only the first row is read.
		if (rs.next()) {
			calificacion_centralriesgo = (String) rs.get()[0];
		}
		if (calificacion_centralriesgo == null) {
			calificacion_centralriesgo = "A"; // no hay informacion en la central
												// de riesgos para el cliente
		}
		rs.close();
	}

	/**
	 * Rejections are checked first and each one returns at once. Approvals are then tried in
	 * order, and "X" is the fallback when nothing decides.
	 */
	private void AutomaticQualification(Taccount pAccount) throws Exception {

		/**
		 * Si el cliente tiene algún crédito vencido.
		 */
		if (vencido) { // SI EL CLIENTE TIENE ALGUN CREDITO VENCIDO
			calificacion[0] = "N";
			calificacion[1] = "El cliente tiene creditos vencidos";
			return;
		}
		/**
		 * Si el cliente mantiene cheques protestados
		 */
		if (numProtested.compareTo(2) > 0) {
			calificacion[0] = "N";
			calificacion[1] = "Numero de cheques protestados del cliente mayor o igual a 3";
			return;
		}
		/**
		 * Si el cliente mantiene vinculaciones legales
		 */
		if (vinculacion) {
			calificacion[0] = "N";
			calificacion[1] = "Cliente tiene una vinculaci\u00f3n legal con el banco";
			return;
		}

		/**
		 * Si existe una demanda judicial al cliente
		 */
		if (DemandaJudicial) {
			calificacion[0] = "N";
			calificacion[1] = "Cliente esta en demanda judicial";
			return;
		}

		// APROBACION SEGUN RIESGOS
		if (!calificacion_centralriesgo.equals("A")) {

			calificacion[0] = "N";
			calificacion[1] = "Calificaci\u00f3n de la central de riesgos es distinta de A";
			return;
		}

		BigDecimal limite = new BigDecimal("30000");

		// Saldos de la cuenta: retenidos y disponible
		AccountBalances accountBalances = new AccountBalances(pAccount, ApplicationDates.getDefaultExpiryDate());

		// APROBAR SI LA SUMA DE RETENIDOS Y DISPONIBLE NO ES NEGATIVA Y EL
		// VALOR NO SUPERA EL PROMEDIO DE LOS ULTIMOS MESES
		if (accountBalances != null) {
			// Null balances count as zero. With 500 withheld and -200 available the sum is 300,
			// which is not negative, so the average test is applied.
			BigDecimal retencionesydisponible = accountBalances.getWithhold() == null ? Constant.BD_ZERO
					: accountBalances.getWithhold();
			retencionesydisponible = retencionesydisponible.add(accountBalances.getAvailable() == null ? Constant.BD_ZERO
					: accountBalances.getAvailable());

			if (retencionesydisponible.compareTo(Constant.BD_ZERO) >= 0) {
				if (valor.compareTo(limite) <= 0) // RANGO DEL VALOR LIMITE
				{
					// With no balance history the average stays zero, so any positive value fails
					// this test.
					if (valor.compareTo(promedio3[0]) <= 0) {
						// ACCEPTED
						calificacion[0] = "A";
						calificacion[1] = "Aprobado por saldos promedios de los ultimos tres meses";
						return;
					}
				}
			}
		}

		// Si existe suficiente saldo en cheques existente para autorizar la
		// transaccion
		BigDecimal porcentaje1 = new BigDecimal("0.3");
		BigDecimal limitecheques = new BigDecimal("15000");
		if (accountBalances != null) {
			BigDecimal porcentaje_cheques = accountBalances.getWithhold() == null ? Constant.BD_ZERO
					: accountBalances.getWithhold();
			// Example: 20000 withheld × 0.3 = 6000. A value of 5000 passes, since it is within
			// both 6000 and the 15000 cap.
			porcentaje_cheques = porcentaje_cheques.multiply(porcentaje1);

			if (valor.compareTo(limitecheques) <= 0) // RANGO DEL VALOR LIMITE
			{
				if (valor.compareTo(porcentaje_cheques) <= 0) {
					// ACCEPTED
					calificacion[0] = "A";
					calificacion[1] = "Aprobado por porcentaje de saldo en cheques";
					return;
				}
			}
		}

		// APROBAR SI EL 70% DE LOS INVERSIONES ES MAYOR O IGUAL AL VALOR
		// SOLICITADO EN MENOS DE 30 MIL
		BigDecimal porcentaje2 = new BigDecimal("0.7");
		BigDecimal limiteinversion = new BigDecimal("30000");
		// Example: 40000 invested × 0.7 = 28000. A value of 25000 is approved because it is ≤
		// 28000 and ≤ 30000.
		BigDecimal porcentaje_inversion = inversion.multiply(porcentaje2);

		if (porcentaje_inversion.compareTo(valor) >= 0) {
			if (valor.compareTo(limiteinversion) <= 0) {
				// ACCEPTED
				calificacion[0] = "A";
				calificacion[1] = "Aprobado por inversiones";
				return;
			}
		}

		// SERIA CALIFICADO PERO NO NEGADO O APROBADO SINO X SON EVENTOS NO
		// PROGRAMADOS
		calificacion[0] = "X";
		calificacion[1] = "Calificaci\u00f3n autom\u00e1tica finalizada sin aprobaci\u00f3n ni negaci\u00f3n";
	}

	/**
	 * Obtener cheques protestados
	 * 
	 * @param pCompany
	 * @param pPerson
	 * @return
	 * @throws Exception
	 */
	private Integer getCountProtestedChecks(Integer pCompany, Integer pPerson) throws Exception {
		// Returns one row per protested check, not per account. The count is therefore the number
		// of current protested checks on any of the person's accounts.
		String HQL_COUNT_PROTESTED_CHECK = " select t.pk.ccuenta from com.torravio.hb.persistence.acco.view.Tcheck t"
				+ " where t.pk.ccuenta in ( select pk.ccuenta from com.torravio.hb.persistence.acco.view.Vviewaccount where pk.cpersona = :person)"
				+ " and t.pk.cpersona_compania = :cia" + " and t.cestatuscheque = :status"
				+ " and t.pk.fhasta=:v_timestamp ";

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_COUNT_PROTESTED_CHECK);
		utilHB.setInteger("person", pPerson);
		utilHB.setInteger("cia", pCompany);
		utilHB.setString("status", CheckStatusTypes.PROTESTED.getStatus());
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		List<Object> lchecks = utilHB.getList(false);

		if (lchecks != null)
			return lchecks.size();
		else
			return 0;

	}

	/**
	 * Determinar si el cliente tiene alguna vinculacion
	 * 
	 * @param pCompany
	 * @param pPerson
	 * @return
	 * @throws Exception
	 */
	private Boolean getVinculation(Integer pCompany, Integer pPerson) throws Exception {

		// Any current legal-link record for the person, in this company, counts as a link.
		String HQL_VINCULATION = " from com.torravio.hb.persistence.person.Tlegallinkingperson t "
				+ " where t.pk.cpersona = :person " + " and t.pk.cpersona_compania = :cia "
				+ " and t.pk.fhasta = :v_timestamp ";

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_VINCULATION);
		utilHB.setInteger("person", pPerson);
		utilHB.setInteger("cia", pCompany);
		utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		List<Object> vinculations = utilHB.getList(false);

		if (vinculations != null && vinculations.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Returns [0] the average monthly balance and [1] the check average, each zero when no data
	 * exists.
	 */
	private BigDecimal[] getBalanceAverage(Taccount pAccount, String pDate) throws Exception {
		BigDecimal[] result = new BigDecimal[2];
		result[0] = Constant.BD_ZERO;
		result[1] = Constant.BD_ZERO;

		// INICIO Y FIN DEL PERIODO A CONSULTAR
		Dates fecha = new Dates(pDate);
		java.sql.Date date_to = fecha.getDate();

		// Both bounds below are exclusive. With monthly partition keys, going back four months
		// leaves the three full months in between, which is where the name promedio3 comes from.
		fecha.addField(Calendar.MONTH, -4);
		java.sql.Date date_from = fecha.getDate();

		String yearmonthfrom = FormatDates.formatFPartition(date_from);
		String yearmonthto = FormatDates.formatFPartition(date_to);

		String HQL_AVERAGE = " select avg(promediomensual), avg(promediochequeslocalesmensual+promediochequesremesasmensual) "
				+ " from com.torravio.hb.persistence.acco.view.Taveragebalanceaccount "
				+ " where pk.ccuenta=:account "
				+ " and pk.cpersona_compania=:company "
				+ " and pk.fpromedio > :yearmonthinit "
				+ " and pk.fpromedio < :yearmonthfinal ";

		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_AVERAGE);
		utilHB.setString("account", pAccount.getPk().getCcuenta());
		utilHB.setInteger("company", pAccount.getPk().getCpersona_compania());
		utilHB.setString("yearmonthinit", yearmonthfrom);
		utilHB.setString("yearmonthfinal", yearmonthto);
		utilHB.setReadonly(true);
		Object[] o_average = (Object[]) utilHB.getObject();

		// avg() over no rows yields nulls, so in that case the zero defaults are kept.
		if (o_average != null) {
			if (o_average[0] != null)
				result[0] = (BigDecimal) BeanManager.convertObject(o_average[0], BigDecimal.class);
			if (o_average[1] != null)
				result[1] = (BigDecimal) BeanManager.convertObject(o_average[1], BigDecimal.class);
			return result;
		} else
			return result;

	}

}
