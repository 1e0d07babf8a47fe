/*
 * Builds a paged list of transit routes and their zones for one branch and office. Only routes
 * that appear on local or remittance cheque deposits posted by the requesting user on the
 * accounting date are included. execute finds the TRUTATRANSITO table and getStructureField reads
 * its criteria. sentenciaFinal then builds the SQL through armarSentencia, binds the values and
 * stores the scroll in the rs field, and ScrollToPage copies the five columns into the table. An
 * empty result raises an error instead of returning an empty list.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class LovLocation extends QueryCommand {
	private static final long serialVersionUID = 1L;

	/**
	 * Both union branches join the cheque rows to tmovimientos on message number, account, origin
	 * branch and office, and company, so only routes from deposits posted by :cusuario count.
	 * :fhasta is tested on both the route and the zone row, and one value is bound to both. The
	 * optional LIKE filters are appended after the closing parenthesis, so they narrow the outer
	 * route and zone rows, not the subquery.
	 */
	private static final String SQLLOCALIDAD = "Select tr.rutatransito, tr.zonarutatransito, tzr.nombre, tzr.ctiporetencion, tzr.diasretencion "
			+ "FROM trutatransito tr, tzonasrutatransito tzr "
			+ "where tr.rutatransito in (SELECT distinct tcl.rutatransito FROM tcuentachequeslocales tcl, tmovimientos tm "
			+ "where tcl.csucursal=:csucursal and tcl.coficina=:coficina "
			+ "and tcl.numeromensaje=tm.numeromensaje and tcl.ccuenta=tm.ccuenta and tcl.csucursal=tm.csucursal_origen and tcl.coficina=tm.coficina_origen "
			+ "and tm.cusuario=:cusuario and tcl.cpersona_compania=tm.cpersona_compania and tcl.fcontabledeposito=:fcontable "
			+ "union SELECT distinct tcr.rutatransito FROM tcuentachequesremesas tcr, tmovimientos tm "
			+ "where tcr.csucursal=:csucursal and tcr.coficina=:coficina "
			+ "and tcr.numeromensaje=tm.numeromensaje and tcr.ccuenta=tm.ccuenta and tcr.csucursal=tm.csucursal_origen and tcr.coficina=tm.coficina_origen "
			+ "and tm.cusuario=:cusuario and tcr.cpersona_compania=tm.cpersona_compania and tcr.fcontabledeposito=:fcontable) "
			+ "and tzr.zonarutatransito=tr.zonarutatransito and tr.fhasta=:fhasta "
			+ "and tzr.fhasta=:fhasta";
	/**
	 * Assigned by sentenciaFinal and returned through getStructureField; execute works on the
	 * returned value in its own local variable.
	 */
	public ScrollableResults rs = null;
	/**
	 * Lets getStructureField read the accounting date without taking the Detail as an argument, so
	 * execute must set it before that call.
	 */
	public Detail pdetail;

	/**
	 * Returns pDetail as it came in when there is no TRUTATRANSITO table; otherwise that table is
	 * filled in place.
	 */
	public Detail execute(Detail pDetail) throws Exception {
		pdetail = pDetail;
		Table structurefield = pDetail.findTableByName("TRUTATRANSITO");
		if (structurefield != null) {
			ScrollableResults rs = getStructureField(structurefield);
			String[] pColumns = { "RUTATRANSITO", "ZONARUTATRANSITO", "NOMBRE", "CTIPORETENCION", "DIASRETENCION" };
			// Names map by position to the SELECT list, e.g. the third column, tzr.nombre, becomes
			// NOMBRE.
			new ScrollToPage(rs, structurefield, pColumns);
		// Empty records are dropped first, so the zero-count test below sees only rows that carry
		// data.
		structurefield.clearEmptyRecords();
		// The error is raised only when the table exists. A page number past the last result also
		// leaves zero records and reaches it.
		if (structurefield.getRecordCount() == 0){
			throw new TorravioException("DVI350","NO SE HA PODIDO DETERMINAR UNA LOCALIDAD CON LA SUCURSAL U OFICINA QUE HAYA REALIZADO UN DEPOSITO",new Object[]{});
		}
		}
		return pDetail;

	}

	private ScrollableResults getStructureField(Table structurefield) throws Exception {
		String rutatransito = null;
		String zonarutatransito = null;
		String nombre = null;
		String ctiporetencion = null;
		String diasretencion = null;
		
		String cusuario = null;
		String csucursal = null;
		String coficina = null;
		Date fcontable = null;
		// An absent optional criterion stays null, and a null filter value leaves its LIKE
		// clause out. Any other lookup or conversion failure is passed on.
		try {
			rutatransito = criterionValue(structurefield, "RUTATRANSITO");
			zonarutatransito = criterionValue(structurefield, "ZONARUTATRANSITO");
			nombre = criterionValue(structurefield, "NOMBRE");
			ctiporetencion = criterionValue(structurefield, "CTIPORETENCION");
			diasretencion = criterionValue(structurefield, "DIASRETENCION");
			
			// Unlike the optional filters, these three criteria are looked up without a null
			// check, so a missing CUSUARIO, CSUCURSAL or COFICINA criterion fails here instead of
			// becoming null.
			cusuario = (String)BeanManager.convertObject(structurefield.findCriterionByName("CUSUARIO").getValue(), String.class);
			csucursal = (String)BeanManager.convertObject(structurefield.findCriterionByName("CSUCURSAL").getValue(), String.class);
			coficina = (String)BeanManager.convertObject(structurefield.findCriterionByName("COFICINA").getValue(), String.class);
			// The accounting date comes from the Detail kept by execute, not from a criterion.
			fcontable = (Date) BeanManager.convertObject(pdetail.getAccountingDate(), Date.class);
		} catch (Exception e) {
			throw e;
		}
		// The scroll comes back through the rs field that sentenciaFinal assigns.
		sentenciaFinal(rutatransito, zonarutatransito, nombre, ctiporetencion, diasretencion, cusuario, csucursal, coficina, fcontable, structurefield);
		return rs;
	}

	private void sentenciaFinal(String rutatransito, String zonarutatransito, String nombre, 
			String ctiporetencion, String diasretencion, String cusuario, String csucursal, String coficina, Date fcontable,
			Table structurefield) throws Exception {
		// The SQL text and the bindings below use the same null tests, because only the clauses
		// that were appended contain the optional named parameters.
		SQLQuery util = Helper.createSQLQuery(armarSentencia(rutatransito, zonarutatransito, nombre, ctiporetencion, diasretencion));
		setParameter(util, "cusuario", cusuario);
		setParameter(util, "csucursal", csucursal);
		setParameter(util, "coficina", coficina);
		
		if (rutatransito != null) {setParameter(util, "rutatransito", rutatransito);}
		if (zonarutatransito != null) {setParameter(util, "zonarutatransito", zonarutatransito);}
		if (nombre != null) {setParameter(util, "nombre", nombre);}
		if (ctiporetencion != null) {setParameter(util, "ctiporetencion", ctiporetencion);}
		if (diasretencion != null) {setParameter(util, "diasretencion", diasretencion);}
		
		util.setDate("fcontable", fcontable);
		// Both :fhasta placeholders, on the route and on the zone, take this one date.
		util.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		util.setReadOnly(true);
		// Pages count from 1: page 3 with 10 requested records skips 20 rows, and pages 0 and 1
		// start at the first row.
		if (structurefield.getPageNumber() > 1)
	      	util.setFirstResult((structurefield.getPageNumber() - 1) * structurefield.getRequestedRecords());
		
		// One row more than the page size is fetched, e.g. 11 for a page of 10.
		util.setMaxResults(structurefield.getRequestedRecords() + 1);
		rs = util.scroll();
	}

	/**
	 * Appends each filter whose value is non-null in a fixed order, then the ordering. With only
	 * nombre set, the text ends in " AND tzr.nombre like :nombre  order by tr.rutatransito".
	 */
	private String armarSentencia(String rutatransito,String zonarutatransito,String nombre,
			String ctiporetencion,String diasretencion) {
		String ordenusuario = " order by tr.rutatransito";
		String condicion1 = " and tr.rutatransito LIKE :rutatransito";
		String condicion = " AND tr.zonarutatransito like :zonarutatransito ";
		String condicion2 = " AND tzr.nombre like :nombre ";
		String condicion3 = " AND tzr.ctiporetencion like :ctiporetencion ";
		String condicion4 = " AND tzr.diasretencion like :diasretencion ";

		String sql_final = SQLLOCALIDAD;
		sql_final = addCondition(sql_final, condicion1, rutatransito);
		sql_final = addCondition(sql_final, condicion, zonarutatransito);
		sql_final = addCondition(sql_final, condicion2, nombre);
		sql_final = addCondition(sql_final, condicion3, ctiporetencion);
		sql_final = addCondition(sql_final, condicion4, diasretencion);
		return sql_final + ordenusuario;
	}

	/**
	 * Returns null only when the criterion is absent; a conversion failure on a present criterion
	 * is thrown.
	 */
	private String criterionValue(Table structurefield, String name) throws Exception {
		if (structurefield.findCriterionByName(name) == null) {
			return null;
		}
		return (String) BeanManager.convertObject(structurefield.findCriterionByName(name).getValue(), String.class);
	}

	/**
	 * Only null skips the clause; an empty string still appends it.
	 */
	private String addCondition(String sql, String condicion, String param) {
		if (param != null) {
			sql = sql + condicion;
		}
		return sql;
	}

	private void setParameter(SQLQuery util, String pName, String pValue)
			throws Exception {
		if (pValue != null) {
			util.setString(pName, pValue);
		}
	}

}
