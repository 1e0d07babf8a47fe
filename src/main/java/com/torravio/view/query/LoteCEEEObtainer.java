/*
 * Summarises received-check batches of one branch, date and currency, per batch and bank. Each row
 * gives the total and count of checks, plus a physical value and a status taken from batch
 * transaction entries, paged into the TCUENTACHEQUESLOCALES table. getStructureField reads the
 * fixed filters from the detail and turns each optional criterion of the table into an uppercased
 * string with obtainValueCriterion. addCondition then appends a LIKE clause for every criterion
 * present, and addCriterias binds the matching parameters under the same null tests, so every
 * appended clause gets a value. ScrollToPage copies the scrolled page into the table.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * 
 * Consulta de lotes de cheques recibidos
 * 
 */
public class LoteCEEEObtainer extends QueryCommand {
	/**
	 * The inner query joins each check to its bank by the first two characters of the transit
	 * route, restricted to institutions of type 'BAN' at the :v_timestamp validity date.
	 * VALOR_FISICO defaults to 0 and ESTADO to '0' when no TLOTETRANSACCIONRUBROS entry matches
	 * the batch date, batch, bank, currency and a DESCRIPCION that parses to the bank's validity
	 * timestamp. The groups yield SUMA and CANTIDAD, and the trailing WHERE 1=1 lets each optional
	 * filter begin with "and".
	 */
	private static final String SQL_REF_LOTE = " SELECT * FROM (SELECT NUMEROLOTE, CODIGOINSTITUCION, NOMBRELEGAL,  SUM(VALORCHEQUE) AS SUMA, COUNT(*) AS CANTIDAD ,    VALOR_FISICO, ESTADO FROM (SELECT CH.NUMEROLOTE, J.CODIGOINSTITUCION, P.NOMBRELEGAL, CH.VALORCHEQUE,    "
			+ "COALESCE((SELECT VALOR FROM TLOTETRANSACCIONRUBROS WHERE FECHALOTE = CH.FECHALOTE AND NUMEROLOTE = CH.NUMEROLOTE     "
			+ "AND SUBSTR(RUTATRANSITO,0,2)= J.CODIGOINSTITUCION AND to_timestamp(DESCRIPCION, 'RR-MM-DD HH24:MI:SS.FF') = J.FHASTA AND CMONEDA = C.CMONEDA),0) AS VALOR_FISICO,   "
			+ "COALESCE((SELECT CUENTAGIRADA FROM TLOTETRANSACCIONRUBROS WHERE FECHALOTE = CH.FECHALOTE AND NUMEROLOTE = CH.NUMEROLOTE    "
			+ "AND SUBSTR(RUTATRANSITO,0,2)= J.CODIGOINSTITUCION AND to_timestamp(DESCRIPCION, 'RR-MM-DD HH24:MI:SS.FF') = J.FHASTA AND CMONEDA = C.CMONEDA),'0') AS ESTADO    "
			+ "FROM TLOTECHEQUESRECIBIDOS CH, TJURIDICOINFORMACIONBASICA J, TPERSONA P, TCUENTA C    WHERE SUBSTR(CH.RUTATRANSITO,0,2) = J.CODIGOINSTITUCION AND J.CTIPOINSTITUCION = 'BAN'   AND J.CTIPOINSTITUCION = 'BAN'   "
			+ "AND J.FHASTA = :v_timestamp   AND J.CPERSONA = P.CPERSONA   AND J.FHASTA = P.FHASTA   AND CH.ctipocuentacamara = :TIPOCUENTACAMARA   AND CH.csucursal = :SUCURSAL   "
			+ "AND CH.fechalote = :FECHA   AND CH.FHASTA = J.FHASTA   AND CH.CCUENTA = C.CCUENTA   AND C.FHASTA = CH.FHASTA   AND C.CMONEDA = :MONEDA ) GROUP BY NUMEROLOTE,CODIGOINSTITUCION, NOMBRELEGAL, VALOR_FISICO,  "
			+ "ESTADO    ORDER BY CODIGOINSTITUCION)  WHERE 1=1 ";

	/**
	 * Clearing account type bound to :TIPOCUENTACAMARA.
	 */
	private static final Integer CTIPOCAMARA = 90;

	@Override
	public Detail execute(Detail detail) throws Exception {
		Table structurefield = detail.findTableByName("TCUENTACHEQUESLOCALES");
		if (structurefield != null) {
			ScrollableResults scrollresult = getStructureField(structurefield, detail);

			// Seven names lined up in order with the seven selected columns: NUMEROLOTE,
			// CODIGOINSTITUCION, NOMBRELEGAL, SUMA, CANTIDAD, VALOR_FISICO, ESTADO.
			String pColumns[] = { "NUMEROLOTE_CAMARA", "RUTATRANSITO", "CONFIRMADO", "VALORCHEQUE",
					"SECUENCIALOTE_CAMARA", "COFICINA", "CODIGOINSTITUCION" };
			new ScrollToPage(scrollresult, structurefield, pColumns);
		}

		return detail;
	}

	private ScrollableResults getStructureField(Table structurefield, Detail detail) throws Exception {

		ScrollableResults rs = null;
		// The branch comes from the CSUCURSAL criterion of the TSUCURSALES table, converted to
		// Integer.
		Integer sucursal = (Integer) BeanManager
				.convertObject(detail.findTableByName("TSUCURSALES").findCriterionByName("CSUCURSAL").getValue()
						.toString(), Integer.class);
		String fecha = detail.findFieldByName("FECHA").getValue().toString();
		String moneda = detail.findFieldByName("MONEDA").getValue().toString();

		// Each criterion is read under the table column that shares its position in pColumns, e.g.
		// the RUTATRANSITO criterion filters CODIGOINSTITUCION and COFICINA filters VALOR_FISICO.
		String numerolote = obtainValueCriterion(structurefield.findCriterionByName("NUMEROLOTE_CAMARA"));
		String codigoInst = obtainValueCriterion(structurefield.findCriterionByName("RUTATRANSITO"));
		String nombreLeg = obtainValueCriterion(structurefield.findCriterionByName("CONFIRMADO"));
		String candidadLote = obtainValueCriterion(structurefield.findCriterionByName("SECUENCIALOTE_CAMARA"));
		String valorcheque = obtainValueCriterion(structurefield.findCriterionByName("VALORCHEQUE"));
		String valorFisico = obtainValueCriterion(structurefield.findCriterionByName("COFICINA"));
		String estado = obtainValueCriterion(structurefield.findCriterionByName("CODIGOINSTITUCION"));

		String hql_final = addCondition(numerolote, codigoInst, nombreLeg, candidadLote, valorcheque, valorFisico,
				estado);

		SQLQuery sql = Helper.getSession().createSQLQuery(hql_final);
		// Runs on the finished query text, because only names present in that text can be bound.
		addCriterias(sql, numerolote, codigoInst, nombreLeg, candidadLote, valorcheque, valorFisico, estado);

		sql.setInteger("TIPOCUENTACAMARA", LoteCEEEObtainer.CTIPOCAMARA);
		sql.setInteger("SUCURSAL", sucursal);
		sql.setString("MONEDA", moneda);
		sql.setDate("FECHA", (Date) BeanManager.convertObject(fecha, Date.class));
		sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());

		if (structurefield.getPageNumber() > 1) {
			// Page 2 with 20 records skips 20 rows, and the limit below reads at most 21.
			sql.setFirstResult((structurefield.getPageNumber() - 1) * structurefield.getRequestedRecords());
		}
		sql.setMaxResults(structurefield.getRequestedRecords() + 1);
		rs = sql.scroll();
		return rs;
	}

	private String addCondition(String numerolote, String codigoInst, String nombreLeg, String candidadLote,
			String valorcheque, String valorFisico, String estado) {
		// The filters use the outer query's aliases, so they test the grouped values rather than
		// single checks.
		String condicion1 = " and NUMEROLOTE like :numerolote ";
		String condicion2 = " and CODIGOINSTITUCION like :codigoInst ";
		String condicion3 = " and NOMBRELEGAL like :nombreLeg ";
		String condicion4 = " and ESTADO like :estado ";
		String condicion5 = " and VALOR_FISICO like :valorFisico ";
		String condicion6 = " and CANTIDAD like :candidadLote ";
		String condicion7 = " and SUMA like :valorcheque ";
		StringBuilder hql_final = new StringBuilder(SQL_REF_LOTE);

		// A null value means the criterion is absent or has no value, and then no clause is added.
		if (numerolote != null) {
			hql_final = hql_final.append(condicion1);
		}
		if (codigoInst != null) {
			hql_final = hql_final.append(condicion2);
		}
		if (nombreLeg != null) {
			hql_final = hql_final.append(condicion3);
		}
		if (estado != null) {
			hql_final = hql_final.append(condicion4);
		}
		if (valorFisico != null) {
			hql_final = hql_final.append(condicion5);
		}
		if (candidadLote != null) {
			hql_final = hql_final.append(condicion6);
		}
		if (valorcheque != null) {
			hql_final = hql_final.append(condicion7);
		}
		return hql_final.toString();
	}

	private void addCriterias(SQLQuery sql, String numerolote, String codigoInst, String nombreLeg, String candidadLote,
			String valorcheque, String valorFisico, String estado) {
		// The numeric filters are parsed with Integer.valueOf, so a non-numeric value for these
		// throws NumberFormatException before the query runs.
		if (numerolote != null) {
			sql.setInteger("numerolote", Integer.valueOf(numerolote));
		}
		if (codigoInst != null) {
			sql.setString("codigoInst", codigoInst);
		}
		if (nombreLeg != null) {
			sql.setString("nombreLeg", nombreLeg);
		}
		if (candidadLote != null) {
			sql.setInteger("candidadLote", Integer.valueOf(candidadLote));
		}
		if (valorcheque != null) {
			sql.setInteger("valorcheque", Integer.valueOf(valorcheque));
		}
		if (valorFisico != null) {
			sql.setString("valorFisico", valorFisico);
		}
		if (estado != null) {
			sql.setString("estado", estado);
		}
	}

	/**
	 * Returns null when the criterion is missing or holds null; otherwise it returns the value as
	 * an uppercased string, so text filters are bound in upper case.
	 */
	private String obtainValueCriterion(Criterion pCriterion) {
		String value = null;
		if (pCriterion != null) {
			if (pCriterion.getValue() != null) {
				value = pCriterion.getValue().toString().toUpperCase();

			}
		}
		return value;
	}
}
