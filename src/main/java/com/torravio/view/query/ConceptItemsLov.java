/*
 * Fills the tconceptosRubros table with one page of concept and rubro pairs, where each pair is a
 * debit definition matched with the credit definition it points back to, for one subsystem,
 * transaction and version. execute clears the table and calls setFilters. setFilters copies the
 * table's criteria into instance fields, switches the session optimizer to FIRST_ROWS, and then
 * picks executeQuery or executeQueryCriterio depending on whether any text filter was given. Both
 * query methods build the SQL, bind values through addParameters and pass each row to fillDetail.
 * Because the criteria are held in fields, setFilters must run before the query methods, and the
 * finally block returns the session to ALL_ROWS.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class ConceptItemsLov extends QueryCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Page number, copied from the table in setFilters. Its starting value of 1 gives an offset of
	 * (1-1)*10 = 0.
	 */
	private Integer npg = 1;

	/**
	 * Sent in execute's finally block, so the session leaves this lookup in ALL_ROWS mode even
	 * when the query throws.
	 */
	public static final String MODEALL = "ALTER SESSION SET optimizer_mode = ALL_ROWS ";
	/**
	 * Issued by setFilters before either query runs, which favours quick return of the first rows
	 * of the ten-row page.
	 */
	public static final String MODE = "ALTER SESSION SET optimizer_mode = FIRST_ROWS ";

	public Detail execute(Detail pDetail) throws Exception {
		
		// Only the table with this alias is filled. If it is absent, the Detail is returned
		// unchanged and no session statement is issued.
		Table tbl = pDetail.findTableByAlias("tconceptosRubros");
        if (tbl != null) {
            tbl.clearRecords();
            try {
                this.setFilters(tbl);
                tbl.clearEmptyRecords();
            } finally {
                SQLQuery qALL = Helper.createSQLQuery(MODEALL);
                qALL.executeUpdate();
            }
        }
		return pDetail;
	}

	/**
	 * Text filters. "%%" is the no-filter value that setFilters tests for, and as a LIKE pattern
	 * it matches any non-null text.
	 */
	private String cconceptoC = "%%";
	private String descripcionC = "%%";
	private String rubroC = "%%";

	/**
	 * Self-join of the definitions table. d and d1 are rubros that name each other as rubro_par,
	 * with d on the debit side and d1 on the credit side. Both belong to the same subsystem,
	 * transaction and version, and only concepts whose fhasta equals the bound timestamp are kept.
	 */
	private static final String SQL_CONCEPT_ITEMS = "select d.cconcepto, cc.descripcion, d.rubro from ttransaccionrubrosdefinicion d, tconceptos cc, ttransaccionrubrosdefinicion d1 where d.rubro = d1.rubro_par and d.rubro_par = d1.rubro and d.cconcepto = cc.cconcepto and d.debitocredito =:debito and d1.debitocredito =:credito and d.csubsistema =:subsistema and d1.csubsistema =:subsistema and d.ctransaccion =:transaccion and d1.ctransaccion =:transaccion and d.versiontransaccion =:version and d1.versiontransaccion =:version and cc.fhasta =:fhasta";
	private static final String SQL_CRITERIOS = " and d.cconcepto like :concepto  and cc.descripcion like :descripcion  and d.rubro like :rubro ";
	/**
	 * Category filter for credit notes, applied to the credit-side row d1. The debit-note variant
	 * on the next constant filters the debit-side row d instead.
	 */
	private static final String SQL_CONDICION_CATEGORIA_NC = " and d1.categoria =:categoria ";
	private static final String SQL_CONDICION_CATEGORIA_ND = " and d.categoria =:categoria ";
	private static final String SQL_ORDENAR = " order by d.cconcepto";
	private static final String CATEGORIA_PRODUCTO_VISTA = "CAVI";
	private static final String CATEGORIA_PRODUCTO_AHORRO_INTELIGENTE = "DPAINT";
	private static final String CATEGORIA_PRODUCTO_AHORRO_ENCAJE = "DEPAEN";
	private static final String PRODUCTO_VISTA = "406";
	private static final String PRODUCTO_AHORRO_INTELIGENTE = "408";
	private static final String PRODUCTO_AHORRO_ENCAJE = "407";
	private static final String GRUPO_PRODUCTO_VISTA = "04";
	private static final String SUBSISTEMA_VISTA = "04";
	private static final String NOTASCREDITO = "6041";
	private static final String NOTASDEBITO = "6039";

	/**
	 * Overwritten from the table criteria on every setFilters call, then read by addParameters and
	 * by both query methods.
	 */
	private String cproducto = "%%";
	private String cgrupoProducto = "%%";
	private String csubsistema = "%%";
	private String ctransaccion = "%%";
	private String versionTransaccion = "%%";

	/*
	 * Lee los criterios de la tabla y ejecuta la consulta correspondiente
	 */
	@SuppressWarnings("unchecked")
	private void setFilters(Table table) throws Exception {
		
		cconceptoC = this.validarConcepto(table);
		descripcionC = this.validarDescripcion(table);
		rubroC = this.validarRubro(table);
		// These five criteria are dereferenced directly, unlike the three text filters, so the
		// table is expected to define them.
		cproducto = (String) table.findCriterionByName("CPRODUCTO").getValue();
		cgrupoProducto = (String) table.findCriterionByName("CGRUPOPRODUCTO")
				.getValue();
		csubsistema = (String) table.findCriterionByName("CSUBSISTEMA")
				.getValue();
		ctransaccion = (String) table.findCriterionByName("CTRANSACCION")
				.getValue();
		versionTransaccion = (String) table.findCriterionByName(
				"VERSIONTRANSACCION").getValue();
		npg = table.getPageNumber();

		SQLQuery q = Helper.createSQLQuery(MODE);
		q.executeUpdate();
		// The LIKE clauses are skipped only when all three text filters are still "%%". Any single
		// given filter, for example a rubro value, sends the lookup down the criteria path.
		if (cconceptoC.equals("%%") && descripcionC.equals("%%")
				&& rubroC.equals("%%")) {
			table.clearRecords();
			executeQuery(table);
		} else {
			table.clearRecords();
			executeQueryCriterio(table);
		}
	}

	/*
	 * Valida el codigo del concepto
	 */
	@SuppressWarnings("unchecked")
	private String validarConcepto(Table table) throws Exception {
		// Yields "%%" when CCONCEPTO has no value, so setFilters can compare the result against
		// that marker.
		String con = "%%";
		if (table.findCriterionByName("CCONCEPTO").getValue() != null) {
			con = (String) table.findCriterionByName("CCONCEPTO").getValue();
			if (con == null) {
				con = "%%";
			}
		}
		return con;
	}

	/*
	 * Valida la descripcion del concepto
	 */
	@SuppressWarnings("unchecked")
	private String validarDescripcion(Table table) throws Exception {
		String desc = "%%";
		if (table.findCriterionByName("DESCRIPCION") != null) {
			desc = (String) table.findCriterionByName("DESCRIPCION").getValue();
			if (desc == null) {
				desc = "%%";
			}
		}
		return desc;
	}

	/*
	 * Valida el rubro
	 */
	@SuppressWarnings("unchecked")
	private String validarRubro(Table table) throws Exception {
		String rubro = "%%";
		if (table.findCriterionByName("RUBRO") != null) {
			rubro = (String) table.findCriterionByName("RUBRO").getValue();
			if (rubro == null) {
				rubro = "%%";
			}
		}
		return rubro;
	}

	/*
	 * Ejecuta la consulta si no existe criterio de busqueda
	 */
	@SuppressWarnings("unchecked")
	private void executeQuery(Table temp) throws Exception {

		// Path with no text filters. The base statement is ordered by concepto and replaced only
		// for the two note transactions below.
		String queryEjecutar = SQL_CONCEPT_ITEMS + " " + SQL_ORDENAR;

		// Subsystem 04 with transaction 6041 (credit notes) or 6039 (debit notes) uses a
		// statement that carries the :categoria placeholder; other cases use the base statement.
		if ((csubsistema.compareTo(SUBSISTEMA_VISTA) == 0)
				&& (ctransaccion.compareTo(NOTASCREDITO) == 0)) {
			queryEjecutar = "select d.cconcepto, cc.descripcion, d.rubro from ttransaccionrubrosdefinicion d, tconceptos cc, ttransaccionrubrosdefinicion d1 where d.rubro = d1.rubro_par and d.rubro_par = d1.rubro and d.cconcepto = cc.cconcepto and d.debitocredito =:debito and d1.debitocredito =:credito and d.csubsistema =:subsistema and d1.csubsistema =:subsistema and d.ctransaccion =:transaccion and d1.ctransaccion =:transaccion and d.versiontransaccion =:version and d1.versiontransaccion =:version and cc.fhasta =:fhasta "
					+ SQL_CONDICION_CATEGORIA_NC
					+ " " + SQL_ORDENAR;
		}

		if ((csubsistema.compareTo(SUBSISTEMA_VISTA) == 0)
				&& (ctransaccion.compareTo(NOTASDEBITO) == 0)) {
			queryEjecutar = "select d.cconcepto, cc.descripcion, d.rubro from ttransaccionrubrosdefinicion d, tconceptos cc, ttransaccionrubrosdefinicion d1 where d.rubro = d1.rubro_par and d.rubro_par = d1.rubro and d.cconcepto = cc.cconcepto and d.debitocredito =:debito and d1.debitocredito =:credito and d.csubsistema =:subsistema and d1.csubsistema =:subsistema and d.ctransaccion =:transaccion and d1.ctransaccion =:transaccion and d.versiontransaccion =:version and d1.versiontransaccion =:version and cc.fhasta =:fhasta "
					+ SQL_CONDICION_CATEGORIA_ND
					+ " " + SQL_ORDENAR;
		}

		SQLQuery query = Helper
				.createSQLQuery(queryEjecutar);
		// Pages hold ten rows. For page 3 the offset is (3-1)*10 = 20, so rows 21 to 30 in
		// concepto order are read.
		query.setMaxResults(10);
		query.setFirstResult((npg.intValue() - 1) * 10);
		this.addParameters(query);

		List<Object[]> list = query.list();
		temp.clearRecords();
		int x = 0;
		for (Object[] objects : list) {
			this.fillDetail(objects, temp);
			x++;
		}

		// A full page of ten sets hasMorePages to "1", and fewer rows mark the last page. When the
		// final page holds exactly ten rows, the next request comes back empty.
		if (x >= 10) {
			temp.setHasMorePages("1");
		} else {
			temp.setHasMorePages("0");
		}

	}

	/*
	 * Ejecuta la consulta si existe criterio de busqueda
	 */
	@SuppressWarnings("unchecked")
	private void executeQueryCriterio(Table temp) throws Exception {

		// Chooses the statement in the same way as executeQuery. The difference is that the LIKE
		// criteria go before the order by clause, and their values are bound after addParameters.
		String queryEjecutar = SQL_CONCEPT_ITEMS;

		if ((csubsistema.compareTo(SUBSISTEMA_VISTA) == 0)
				&& (ctransaccion.compareTo(NOTASCREDITO) == 0)) {
			queryEjecutar = "select d.cconcepto, cc.descripcion, d.rubro from ttransaccionrubrosdefinicion d, tconceptos cc, ttransaccionrubrosdefinicion d1 where d.rubro = d1.rubro_par and d.rubro_par = d1.rubro and d.cconcepto = cc.cconcepto and d.debitocredito =:debito and d1.debitocredito =:credito and d.csubsistema =:subsistema and d1.csubsistema =:subsistema and d.ctransaccion =:transaccion and d1.ctransaccion =:transaccion and d.versiontransaccion =:version and d1.versiontransaccion =:version and cc.fhasta =:fhasta "
					+ SQL_CONDICION_CATEGORIA_NC;
		}

		if ((csubsistema.compareTo(SUBSISTEMA_VISTA) == 0)
				&& (ctransaccion.compareTo(NOTASDEBITO) == 0)) {
			queryEjecutar = "select d.cconcepto, cc.descripcion, d.rubro from ttransaccionrubrosdefinicion d, tconceptos cc, ttransaccionrubrosdefinicion d1 where d.rubro = d1.rubro_par and d.rubro_par = d1.rubro and d.cconcepto = cc.cconcepto and d.debitocredito =:debito and d1.debitocredito =:credito and d.csubsistema =:subsistema and d1.csubsistema =:subsistema and d.ctransaccion =:transaccion and d1.ctransaccion =:transaccion and d.versiontransaccion =:version and d1.versiontransaccion =:version and cc.fhasta =:fhasta "
					+ SQL_CONDICION_CATEGORIA_ND;
		}

		SQLQuery query = Helper.createSQLQuery(queryEjecutar 
				+ " "
				+ SQL_CRITERIOS
				+ " " + SQL_ORDENAR);
		query.setMaxResults(10);
		query.setFirstResult((npg.intValue() - 1) * 10);
		this.addParameters(query);
		// Bound as given, so any wildcards in the user's value act as LIKE patterns. A filter left
		// empty stays "%%" and matches any non-null column.
		query.setString("concepto", cconceptoC);
		query.setString("descripcion", descripcionC);
		query.setString("rubro", rubroC);

		List<Object[]> list = query.list();
		temp.clearRecords();

		int x = 0;
		for (Object[] objects : list) {
			this.fillDetail(objects, temp);
			x++;
		}

		if (x >= 10) {
			temp.setHasMorePages("1");
		} else {
			temp.setHasMorePages("0");
		}
	}

	/*
	 * Agrega los parametros al query segun si se ejecuta con criterios o sin
	 * ellos
	 */
	private void addParameters(SQLQuery query) {
		// These parameters appear in every statement variant, but each is bound only when its
		// field is non-null.
		if (csubsistema != null) {
			query.setString("subsistema", csubsistema);
		}
		if (ctransaccion != null) {
			query.setString("transaccion", ctransaccion);
		}
		if (versionTransaccion != null) {
			query.setString("version", versionTransaccion);
		}
		// A category is bound only for product group 04 with product 406, 408 or 407, and only
		// when the statement carries :categoria. The three product checks are mutually exclusive.
		// Any other product has no category: it is bound null, so no rubro matches.
		if (query.getQueryString().contains(":categoria")) {
			query.setString("categoria", null);
		}
		if (cproducto != null && cgrupoProducto != null
				&& query.getQueryString().contains(":categoria")) {
			if ((cgrupoProducto.compareTo(GRUPO_PRODUCTO_VISTA) == 0)
					&& (cproducto.compareTo(PRODUCTO_VISTA) == 0)) {
				query.setString("categoria", CATEGORIA_PRODUCTO_VISTA);
			}
			if ((cgrupoProducto.compareTo(GRUPO_PRODUCTO_VISTA) == 0)
					&& (cproducto.compareTo(PRODUCTO_AHORRO_INTELIGENTE) == 0)) {
				query.setString("categoria",
						CATEGORIA_PRODUCTO_AHORRO_INTELIGENTE);
			}
			if ((cgrupoProducto.compareTo(GRUPO_PRODUCTO_VISTA) == 0)
					&& (cproducto.compareTo(PRODUCTO_AHORRO_ENCAJE) == 0)) {
				query.setString("categoria", CATEGORIA_PRODUCTO_AHORRO_ENCAJE);
			}
		}
		// Fixed markers that make d the debit definition and d1 the credit definition of each
		// pair.
		query.setString("debito", "D");
		query.setString("credito", "C");
		// fhasta must equal the application's default expiry timestamp exactly for a concept row
		// to join.
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
	}

	/*
	 * Llena los datos segun el resultado de la consulta realizada
	 */
	private void fillDetail(Object[] objects, Table temp) throws Exception {

		// Columns arrive in select order: concepto, descripcion, rubro. Each is converted to
		// String and stored under the same field names that setFilters reads back as criteria.
		String concepto = (String) BeanManager.convertObject(objects[0],
				String.class);
		String descripcion = (String) BeanManager.convertObject(objects[1],
				String.class);
		String rubro = (String) BeanManager.convertObject(objects[2],
				String.class);

		Record record = new Record();

		Field f1 = new Field("CCONCEPTO", concepto);
		record.addField(f1);
		Field f2 = new Field("DESCRIPCION", descripcion);
		record.addField(f2);
		Field f5 = new Field("RUBRO", rubro);
		record.addField(f5);

		temp.addRecord(record);
	}
}
