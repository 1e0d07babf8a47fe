/*
 * Gathers risk figures for one person as of an accounting date. The constructor loads the person
 * whose key carries the default expiry timestamp. If the person is found, ObtainData sums
 * investments and guarantees, then opens a cursor of the person's loans. ObtainQuotaInformation
 * walks that cursor, querying each loan's unpaid installments due before the date. From those it
 * splits balances into current and overdue capital and keeps the largest overdue span. Totals
 * start at zero, so a missing person or no loans leaves the getters at zero.
 */
package com.torravio.view.observable;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Informacion de riesgo del cliente
 * 
 */
public class ClientRisk {

	/**
	 * Null when no person matches the key; ClientAutomaticQualification checks getPerson before
	 * reading anything else.
	 */
	private Tperson tpersona;

	private BigDecimal inversiones;
	private BigDecimal garantias;
	private BigDecimal vigente;
	private BigDecimal vencido;
	private Integer maxdiasvencido;

	/**
	 * Opened by ObtainLoanInformation and read and closed by ObtainQuotaInformation, so those two
	 * must run in that order.
	 */
	private ScrollableResults rsloan;
	private ScrollableResults rsrisk;

	public ClientRisk(Integer cPersona, Date pFecha) throws Exception {
		inversiones = Constant.BD_ZERO;
		garantias = Constant.BD_ZERO;
		vigente = Constant.BD_ZERO;
		vencido = Constant.BD_ZERO;
		maxdiasvencido = 0;

		// Obtener la persona vigente
		TpersonKey aKey = new TpersonKey(cPersona, ApplicationDates.getDefaultExpiryTimestamp());
		tpersona = (Tperson) Helper.getSession().get(Tperson.class, aKey);

		if (tpersona != null) {
			ObtainData(pFecha);
		}
	}

	/**
	 * @param pFecha
	 *            Fecha contable
	 */
	@SuppressWarnings( { "deprecation" })
	private void ObtainData(Date pFecha) throws Exception {
		// Each branch yields one row per client, with the other amount fixed at 0. Adding both
		// columns over all rows therefore gives both totals: rows (5000, 0) and (0, 1200) give
		// inversiones 5000 and garantias 1200.
		String SQL_RISK = "select cliente, SUM (valor_poliza) inversiones, 0 garantias"
				+ " from  mmja_finmst where cliente = :qid"
				+ "      and status not in ('C','E')"
				+ "      and pignoracion = 'N'"
				+ " group by cliente"
				+ " union"
				+ " select cliente, 0 inversiones, SUM(saldo_mn) garantias"
				+ " from  mmja_garmst where cliente = :qid"
				+ "      and status = 'N'" + " group by cliente";

		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_RISK);
		sql.setString("qid", tpersona.getIdentificacion());
		rsrisk = sql.scroll();

		while (rsrisk.next()) {
			Object[] obj = rsrisk.get();
			if (obj != null) {
				// A null amount in a row adds zero instead of failing.
				inversiones = inversiones.add((BigDecimal) obj[1] == null ? Constant.BD_ZERO : (BigDecimal) obj[1]);
				garantias = garantias.add((BigDecimal) obj[2] == null ? Constant.BD_ZERO : (BigDecimal) obj[2]);
			}
		}
		rsrisk.close();

		ObtainLoanInformation();
		ObtainQuotaInformation(pFecha);
	}

	private void ObtainLoanInformation() throws HibernateException, Exception {
		// Each row holds a loan id, its capital balance and its interest balance.
		String sql = "select prestamo, saldo_amortizacion, saldo_interes" + " from mmja_carmst" + " where"
				+ " cliente = :qcliente"
				+ " and status in ('A', 'X')" + " and tipo not in (65,66,67)";

		SQLQuery qry = Helper.getSession().createSQLQuery(sql);
		qry.setString("qcliente", tpersona.getIdentificacion());
		rsloan = qry.scroll(ScrollMode.FORWARD_ONLY);
	}

	private void ObtainQuotaInformation(Date pFecha) throws HibernateException, Exception {
		Dates fechacontable = new Dates(pFecha);

		BigDecimal capitalvigente = Constant.BD_ZERO;
		BigDecimal capitalvencido = Constant.BD_ZERO;
		BigDecimal interesvigente = Constant.BD_ZERO;
		BigDecimal interesvencido = Constant.BD_ZERO;
		Integer diasvencido = null;

		String sql = " Select sum(amortizacion), sum(interes), min(fecha_ven) "
				+ " from mmja_carven "
				+ " where prestamo = :qprestamo "
				+ " and status not in ('C' ,'Y') "
				+ " and fecha_ven < :qfecha ";

		while (rsloan.next()) {
			Object[] obj = rsloan.get();
			BigDecimal prestamo = (BigDecimal) obj[0];
			BigDecimal saldocapital = (BigDecimal) obj[1];
			BigDecimal saldointeres = (BigDecimal) obj[2];

			// dias de vencido
			diasvencido = 0;

			SQLQuery qry = Helper.getSession().createSQLQuery(sql);
			qry.setBigDecimal("qprestamo", prestamo);
			qry.setDate("qfecha", pFecha);
			// The aggregate returns a single row; its sums are null when the loan has no matching
			// installment.
			Object[] quota = (Object[]) qry.uniqueResult();

			if (quota != null) {
				capitalvencido = quota[0] == null ? Constant.BD_ZERO : (BigDecimal) quota[0];
				interesvencido = quota[1] == null ? Constant.BD_ZERO : (BigDecimal) quota[1];

				if (quota[2] != null) {
					// min(fecha_ven) is read as a Timestamp and converted to a Date so Dates can
					// compare it.
					Date fecha = new Date(((Timestamp) quota[2]).getTime());
					Dates fechavencimiento = new Dates(fecha);
					// A span is computed only when the earliest unpaid due date falls before the
					// accounting date; otherwise diasvencido stays 0 for this loan.
					if (fechavencimiento.compareTo(fechacontable) < 0)
						diasvencido = fechacontable.substract(fechavencimiento);
				}

				// Current capital is the balance minus the overdue sum: a balance of 10000 with
				// 1500 overdue adds 8500 to vigente and 1500 to vencido.
				capitalvigente = saldocapital.subtract(capitalvencido);
				interesvigente = saldointeres.subtract(interesvencido);
			}

			vigente = vigente.add(capitalvigente);
			vencido = vencido.add(capitalvencido);

			// Keeps the largest span over all loans; getDiasVencido returns it, and the qualifier
			// treats any value above 0 as overdue.
			if (diasvencido > maxdiasvencido)
				maxdiasvencido = diasvencido;

		} // while loan
		rsloan.close();
	}

	/**
	 * Returns total credits minus investments, so it can be negative. It is zero when no person
	 * was loaded.
	 */
	public BigDecimal getRiskValue() {
		BigDecimal val = Constant.BD_ZERO;

		if (tpersona != null) {
			val = val.add(vigente);
			val = val.add(vencido);

			val = val.subtract(inversiones);
		}

		return val;
	}

	/**
	 * @return Devuelve los créditos vigentes y vencidos
	 */
	public BigDecimal getCreditos() {
		return vigente.add(vencido);
	}

	public BigDecimal getInversiones() {
		return inversiones;
	}

	public BigDecimal getGarantias() {
		return garantias;
	}

	public BigDecimal getVigente() {
		return vigente;
	}

	public BigDecimal getVencido() {
		return vencido;
	}

	public Integer getDiasVencido() {
		return maxdiasvencido;
	}

	/**
	 * @return Persona considerada para el informe de riesgo
	 */

	public Tperson getPerson() {
		return tpersona;
	}
}
