/*
 * Pages the remittance checks of one account into the TCUENTACHEQUESREMESAS table of the request.
 * execute stores that table in tabla, then consultaInf reads eleven optional criteria into
 * plistaCriterios, appends an AND condition to sqlObtainRemitChecks for each non-empty one, binds
 * the fixed and the matching optional parameters, and scrolls the page into the table. The three
 * steps must share the same criterion positions, and the conditions must be appended before the
 * query is created so every bound name exists in the SQL.
 */
package com.torravio.view.query;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ObtainReturnedRemitCheckAccount extends QueryCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Set by execute before any other method runs; every helper reads its criteria from it.
	 */
	private Table tabla;

	/**
	 * Base query joining each remittance check to its view row on eight key columns. It keeps
	 * checks of account :pccuenta that are not returned and belong to company '2', and that are
	 * either unconfirmed or confirmed with a release date before the accounting date :pfcontable.
	 * Optional conditions are appended to this string.
	 */
	private String sqlObtainRemitChecks = "SELECT t.CCUENTA, IFNULL(t.NUMEROCARTAREMESA,'') as NUMEROCARTAREMESA ,"
			+ " t.CUENTAGIRADA  , IFNULL(t.CODIGOINSTITUCION,'')  , IFNULL(v.CODIGOINSTITUCION,'') , IFNULL(v.NOMBRELEGALINSTITUCION,'') , "
			+ " t.RUTATRANSITO, t.NUMEROCHEQUE, t.CSUCURSAL, t.COFICINA, t.VALORCHEQUE, t.FCONTABLEDEPOSITO, t.FCARGA, t.FALIBERAR, t.DEVUELTO, "
			+ " t.PARTICION, t.FREAL, t.CPERSONA_COMPANIA, t.FDEVOLUCION , t.NUMEROMENSAJE "
			+ " FROM tcuentachequesremesas T, "
			+ " VCUENTACHEQUESREMESAS V "
			+ " WHERE T.CUENTAGIRADA=V.CUENTAGIRADA "
			+ " AND T.NUMEROCHEQUE=V.NUMEROCHEQUE "
			+ " AND T.RUTATRANSITO=V.RUTATRANSITO "
			+ " AND T.FCARGA=V.FCARGA "
			+ " AND T.COFICINA=V.COFICINA "
			+ " AND T.CCUENTA=V.CCUENTA "
			+ " AND T.CSUCURSAL=V.CSUCURSAL "
			+ " AND T.FALIBERAR=V.FALIBERAR "
			+ " AND ((T.CONFIRMADO='1' AND  T.FALIBERAR<:pfcontable ) or  (T.CONFIRMADO='0') ) AND T.CCUENTA=:pccuenta  AND T.DEVUELTO!='1'  AND T.CPERSONA_COMPANIA='2' ";

	/**
	 * Criterion values by position, 0 for NUMEROCARTAREMESA through 10 for FALIBERAR, as filled by
	 * verificaCriterios.
	 */
	private List<String> plistaCriterios = new ArrayList<String>();

	/**
	 * Returns the criterion's value cast to String, or an empty string when it is null, so later
	 * steps only test for blank text.
	 */
	private String verificaCriterio(String nombreCriterio) {
		String valorCriterio;
		if (tabla.findCriterionByName(nombreCriterio).getValue() == null) {
			valorCriterio = "";
		} else {
			valorCriterio = (String) tabla.findCriterionByName(nombreCriterio)
					.getValue();
		}
		return valorCriterio;
	}

	/**
	 * The order of these calls fixes the positions used by modificaQuery and
	 * enviarParametrosQuery.
	 */
	private void verificaCriterios() {
		plistaCriterios.add(verificaCriterio("NUMEROCARTAREMESA"));
		plistaCriterios.add(verificaCriterio("CODIGOINSTITUCION"));
		plistaCriterios.add(verificaCriterio("RUTATRANSITO"));
		plistaCriterios.add(verificaCriterio("CUENTAGIRADA"));
		plistaCriterios.add(verificaCriterio("NUMEROCHEQUE"));
		plistaCriterios.add(verificaCriterio("CSUCURSAL"));
		plistaCriterios.add(verificaCriterio("COFICINA"));
		plistaCriterios.add(verificaCriterio("VALORCHEQUE"));
		plistaCriterios.add(verificaCriterio("FCONTABLEDEPOSITO"));
		plistaCriterios.add(verificaCriterio("FCARGA"));
		plistaCriterios.add(verificaCriterio("FALIBERAR"));
	}

	/**
	 * Appends a condition on the column to the query only when the
	 * criterion at the given position has a value.
	 */
	private void modificaQueryPorParametro(String nombreParametro,
			String nombreColumna, int posicion, int usaLike) {
		String criterio = plistaCriterios.get(posicion);
		String condicion = "";
		// usaLike 0 gives equality and any other value LIKE; modificaQuery compares the first four
		// criteria with LIKE.
		if (usaLike == 0) {
			condicion = " = :";
		} else {
			condicion = " like :";
		}
		// A blank criterion such as '  ' adds nothing, so the parameter named here must be bound
		// only under the same test.
		if (criterio.trim().compareToIgnoreCase("") != 0) {
			sqlObtainRemitChecks += (" AND " + nombreColumna + condicion
					+ nombreParametro + " ");
		}
	}

	private void modificaQuery() {
		modificaQueryPorParametro("pnumremesa", "t.NUMEROCARTAREMESA", 0, 1);
		modificaQueryPorParametro("pcodinstitucion", "v.CODIGOINSTITUCION", 1,
				1);
		modificaQueryPorParametro("prutatransito", "t.RUTATRANSITO", 2, 1);
		modificaQueryPorParametro("pnumcuenta", "T.CCUENTA", 3, 1);
		modificaQueryPorParametro("pnumcheque", "T.NUMEROCHEQUE", 4, 0);
		modificaQueryPorParametro("psucursal", "t.CSUCURSAL", 5, 0);
		modificaQueryPorParametro("poficina", "t.COFICINA", 6, 0);
		modificaQueryPorParametro("pvalor", "t.VALORCHEQUE", 7, 0);
		modificaQueryPorParametro("pfdeposito", "t.FCONTABLEDEPOSITO", 8, 0);
		modificaQueryPorParametro("pfcarga", "t.FCARGA", 9, 0);
		modificaQueryPorParametro("pfliberar", "t.FALIBERAR", 10, 0);
	}

	/**
	 * Binds one optional parameter using the same blank test as modificaQueryPorParametro. tipo
	 * picks the binding: 1 string, 2 Integer, 3 Date, 4 BigDecimal, each converted from the text
	 * by BeanManager. usaLike 1 trims and appends '%', turning ' 45 ' into '45%'.
	 */
	private void enviaParametroQuery(SQLQuery sql, String nombreParametro,
			int posicion, int usaLike, int tipo) {
		String criterio = plistaCriterios.get(posicion);
		if (criterio.trim().compareToIgnoreCase("") != 0) {
			if (usaLike == 1) {
				criterio = criterio.trim() + "%";
			}
			if (tipo == 1) {
				sql.setString(nombreParametro, criterio);
			}
			if (tipo == 2) {
				Integer ICriterio = (Integer) BeanManager.convertObject(
						criterio, Integer.class);
				sql.setInteger(nombreParametro, ICriterio.intValue());
			}
			if (tipo == 3) {
				Date DCriterio = (Date) BeanManager.convertObject(criterio,
						Date.class);
				sql.setDate(nombreParametro, DCriterio);
			}
			if (tipo == 4) {
				BigDecimal ICriterio = (BigDecimal) BeanManager.convertObject(criterio,
						BigDecimal.class);
				sql.setBigDecimal(nombreParametro, ICriterio);
			}
		}
	}

	/**
	 * pfcontable and pccuenta are always present in the base query, so they are bound
	 * unconditionally. Each optional call passes 0 for usaLike, so values are bound as entered.
	 * The tipo per position follows the column: check number, branch and office as Integer, value
	 * as BigDecimal, the three dates as Date.
	 */
	private void enviarParametrosQuery(SQLQuery sql, Detail pDetail) {
		sql.setDate("pfcontable", pDetail.getAccountingDate());
		sql.setString("pccuenta", (String) tabla.findCriterionByName("CCUENTA")
				.getValue());
		enviaParametroQuery(sql, "pnumremesa", 0, 0, 1);
		enviaParametroQuery(sql, "pcodinstitucion", 1, 0, 1);
		enviaParametroQuery(sql, "prutatransito", 2, 0, 1);
		enviaParametroQuery(sql, "pnumcuenta", 3, 0, 1);
		enviaParametroQuery(sql, "pnumcheque", 4, 0, 2);
		enviaParametroQuery(sql, "psucursal", 5, 0, 2);
		enviaParametroQuery(sql, "poficina", 6, 0, 2);
		enviaParametroQuery(sql, "pvalor", 7, 0, 4);
		enviaParametroQuery(sql, "pfdeposito", 8, 0, 3);
		enviaParametroQuery(sql, "pfcarga", 9, 0, 3);
		enviaParametroQuery(sql, "pfliberar", 10, 0, 3);
	}

	/**
	 * Returns quietly when the request has no TCUENTACHEQUESREMESAS table.
	 */
	private void consultaInf(Detail pDetail) throws Exception {
		if (tabla == null) {
			return;
		}
		verificaCriterios();
		modificaQuery();
		SQLQuery sql = Helper.createSQLQuery(sqlObtainRemitChecks);
		enviarParametrosQuery(sql, pDetail);
		ScrollableResults rs = null;
		if (tabla != null) {
			// Page 2 with 15 requested records skips 15 rows, and up to 16 rows are then read.
			if (tabla.getPageNumber() > 1) {
				sql.setFirstResult((tabla.getPageNumber() - 1)
						* tabla.getRequestedRecords());
			}
			sql.setMaxResults(tabla.getRequestedRecords() + 1);
			rs = sql.scroll();
			// Existing records are removed before the new page is copied in.
			tabla.clearRecords();
			// Twenty names for the twenty selected columns, handed to ScrollToPage in select
			// order.
			String[] campos = new String[20];
			campos[0] = "CCUENTA";
			campos[1] = "NUMEROCARTAREMESA";
			campos[2] = "CUENTAGIRADA";
			campos[3] = "CODIGOINSTITUCION";
			campos[4] = "CESTATUSCHEQUE";
			campos[5] = "CONFIRMADO";
			campos[6] = "RUTATRANSITO";
			campos[7] = "NUMEROCHEQUE";
			campos[8] = "CSUCURSAL";
			campos[9] = "COFICINA";
			campos[10] = "VALORCHEQUE";
			campos[11] = "FCONTABLEDEPOSITO";
			campos[12] = "FCARGA";
			campos[13] = "FALIBERAR";
			campos[14] = "DEVUELTO";
			campos[15] = "PARTICION";
			campos[16] = "FREAL";
			campos[17] = "CPERSONA_COMPANIA";
			campos[18] = "FDEVOLUCION";
			campos[19] = "NUMEROMENSAJE";
			new ScrollToPage(rs, tabla, campos);
		}
	}

	/**
	 * The table is looked up first, since consultaInf and every criterion helper read it from
	 * tabla.
	 */
	public Detail execute(Detail detail) throws Exception {
		tabla = detail.findTableByName("TCUENTACHEQUESREMESAS");
		consultaInf(detail);
		return detail;
	}

}
