/*
 * Lists cashier users who have a session on a terminal in the requester's origin office and
 * branch, and writes them into the TEMP table ten rows per page. The base query keeps users with
 * the requested status and cashier flag. executeQuery appends optional LIKE filters on user and
 * alias before binding parameters, and fillDetail turns each row into a record.
 */
package com.torravio.view.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class LOVCajeros extends QueryCommand {

	private static final int MAX_RESULTS = 10;
	public String sql = "select cusuario, alias, cpersona "
			+ "from "
			+ "(select c.alias, x.cusuario, c.cpersona "
			+ "from "
			+ "(select unique a.cusuario, a.cterminal "
			+ "from tusuariosesiones a where a.fhasta = :fhasta) x,tterminales b, tusuarios c where "
			+ "x.cusuario = c.cusuario and x.cterminal = b.cterminal "
			+ "and b.fhasta = :fhasta and c.fhasta = :fhasta and c.cestatususuario = :estatus and c.escajero = :esCajero "
			+ "and b.coficina = :oficina and b.csucursal = :sucursal) ";

	public Detail execute(Detail detail) throws Exception {
		Table temp = detail.findTableByAlias("TEMP");
		executeQuery(detail, temp);
		return detail;
	}

	/**
	 * Returns the criterion value as text, or an empty string when the criterion or its value is
	 * absent, and callers treat the empty string as no filter.
	 */
	public String getCriteriaValue(String value, Table tabla) {
		Criterion criteria = tabla.findCriterionByName(value);
		if (criteria != null && criteria.getValue() != null)
			return criteria.getValue().toString();
		else
			return "";
	}

	private void executeQuery(Detail detail, Table temp) throws Exception {

		String estatus = getCriteriaValue("ESTATUS", temp);
		String usuarioBusqueda = getCriteriaValue("CUSUARIO", temp);

		String aliasBusqueda = getCriteriaValue("ALIAS", temp);
		// ESCAJERO is required, because an empty string from getCriteriaValue cannot be parsed and
		// makes parseInt throw NumberFormatException.
		int esCajero = Integer.parseInt(getCriteriaValue("ESCAJERO", temp));
		int oficina = detail.getOriginOffice();
		int sucursal = detail.getOriginBranch();

		String whereClosure = "";

		// The clause is built so that both filters join with and. User alone gives where cusuario
		// like :cusuario, alias alone gives where alias like :alias, and both give where cusuario
		// like :cusuario and alias like :alias.
		if (!usuarioBusqueda.isEmpty()) {
			whereClosure = "where cusuario like :cusuario ";
		}

		if (!aliasBusqueda.isEmpty()) {
			if (whereClosure.startsWith("where")) {
				whereClosure += "and alias like :alias ";
			} else {
				whereClosure += "where alias like :alias ";
			}

		}

		sql += whereClosure;

		SQLQuery query = Helper.createSQLQuery(sql);
		query.setString("estatus", estatus);
		query.setInteger("esCajero", esCajero);
		query.setInteger("oficina", oficina);
		query.setInteger("sucursal", sucursal);
		query.setTimestamp("fhasta", ApplicationDates
				.getDefaultExpiryTimestamp());

		// Each parameter is bound only when its placeholder was added, because Hibernate rejects a
		// named parameter that the query text does not contain.
		if (!usuarioBusqueda.isEmpty()) {
			query.setString("cusuario", usuarioBusqueda);
		}

		if (!aliasBusqueda.isEmpty()) {
			query.setString("alias", aliasBusqueda);
		}

		query.setMaxResults(MAX_RESULTS);
		// Page numbers start at 1: page 1 skips 0 rows and page 3 skips 20.
		query.setFirstResult((temp.getPageNumber() - 1) * MAX_RESULTS);
		temp.clearRecords();

		List<Object[]> list = query.list();
		for (Object[] objects : list) {
			fillDetail(objects, temp);
		}
	}

	private void fillDetail(Object[] objects, Table temp) throws Exception {

		String cusuario = BeanManager.convertObject(objects[0], String.class)
				.toString();
		String alias = BeanManager.convertObject(objects[1], String.class)
				.toString();
		int cpersona = ((Integer) BeanManager.convertObject(objects[2],
				Integer.class)).intValue();

		Record record = new Record();

		Field f1 = new Field("CUSUARIO", cusuario);
		record.addField(f1);

		Field f2 = new Field("ALIAS", alias);
		record.addField(f2);

		Field f3 = new Field("CPERSONA", cpersona);
		record.addField(f3);

		temp.addRecord(record);
	}
}
