/*
 * Searches persons and fills the TEMP and TEMP2 tables with ten-row pages of identity data, main
 * address, phone, driving licence, birth date, document image id and status. For each table
 * present, setFilters reads the IDENTIFICACION, NOMBRELEGAL and NUMEROSOCIO criteria into fields,
 * where %% means no filter. It then picks either the plain query or one extended with criterion
 * clauses. Both query paths share fillDetail and set the table's more-pages flag. The session
 * optimizer mode is set to FIRST_ROWS before each search and to ALL_ROWS once either table has
 * been handled.
 */
package com.torravio.view.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.List;

import org.hibernate.SQLQuery;

public class LOVConductor extends QueryCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Page number of the table being filled, set in setFilters and used by both query methods to
	 * compute the row offset.
	 */
	private Integer npg = 1;

	public static final String MODEALL = "ALTER SESSION SET optimizer_mode = ALL_ROWS ";

	public static final String MODE = "ALTER SESSION SET optimizer_mode = FIRST_ROWS ";

	/**
	 * The column order here fixes the indexes read in fillDetail, 0 to 11. Each correlated
	 * subquery takes at most one row through rownum = 1. Every table is limited to rows whose
	 * fhasta equals the default expiry timestamp, and the trailing where clause lets the criterion
	 * methods append conditions that start with and.
	 */
	public static final String SQL = "  Select          persona.cpersona, persona.ctipopersona, "
			+ "        persona.identificacion,          persona.nombrelegal,          persona.numerosocio, "
			+ "        persona.ctipoidentificacion,         ("
			+ " select trim(calle||' '||numero||' '||transversal)           "
			+ " from tpersonadirecciones direccion            "
			+ "where persona.cpersona =direccion.cpersona and  direccion.direccionprincipal = '1' and  direccion.fhasta = :fhasta and rownum = 1         "
			+ ") as direccion,                         ( select telefono.numerotelefono            "
			+ "from tpersonatelefonos telefono            "
			+ "where  persona.cpersona = telefono.cpersona and  telefono.stelefono = 1 and  telefono.fhasta =:fhasta  and rownum = 1         "
			+ ") as telefono,          ( select adicional.licenciaconducir           "
			+ "from tnaturalinformacionAdicional adicional           "
			+ "where persona.cpersona =adicional.cpersona  and  adicional.fhasta = :fhasta  and rownum = 1         "
			+ ") as licenciaconducir,          ( select basica.fnacimiento"
			+ " from  tnaturalinformacionbasica basica            "
			+ "where persona.cpersona = basica.cpersona "
			+ "and basica.fhasta =:fhasta and rownum = 1          "
			+ ") as fnacimiento,          ( select imagen.cimagen           "
			+ "from tpersonadocumentos imagen           "
			+ "where persona.cpersona =imagen.cpersona  and  imagen.fhasta = :fhasta  and rownum = 1 "
			+ "          and imagen.ctipopersona=persona.ctipopersona "
			+ "and imagen.ctipodocumentopersona=1         ) as cimagen ,    \tpersona.cestatuspersona"
			+ "         from   tpersona persona          where persona.fhasta = :fhasta    ";

	private static final String CAMPO_IDENTIFICACION = "IDENTIFICACION";
	private static final String CAMPO_NUMEROSOCIO = "NUMEROSOCIO";
	/**
	 * %% marks an absent filter, and every criterion method compares against it to decide whether
	 * to add a clause and bind its parameter.
	 */
	private String nombrelegal = "%%";
	private String numsocio = "%%";
	private String identificacion = "%%";

	public Detail execute(Detail detail) throws Exception {
		Table table = detail.findTableByAlias("TEMP");
		Table table2 = detail.findTableByAlias("TEMP2");
		if (table != null) {
			table.clearRecords();
			setFilters(table);
			table.clearEmptyRecords();
		}
		if (table2 != null) {
			table2.clearRecords();
			setFilters(table2);
			table2.clearEmptyRecords();
		}
		// ALL_ROWS is set only when at least one table was searched, since only then did
		// setFilters set FIRST_ROWS.
		if (table != null || table2 != null) {
			SQLQuery qALL = Helper.createSQLQuery(MODEALL);
			qALL.executeUpdate();
		}
		return detail;
	}

	/**
	 * Returns %% when the criterion is missing or its value is null, so the caller never sees
	 * null, and the other two validators follow the same rule.
	 */
	private String validarIdentificacion(Table table) throws Exception {
		String ide = "%%";
		if (table.findCriterionByName(CAMPO_IDENTIFICACION) != null) {
			ide = (String) table.findCriterionByName(CAMPO_IDENTIFICACION)
					.getValue();
			if (ide == null) {
				ide = "%%";
			}
		}
		return ide;
	}

	private String validarNombreLegal(Table table) throws Exception {
		String nl = "%%";
		if (table.findCriterionByName("NOMBRELEGAL") != null) {
			nl = (String) table.findCriterionByName("NOMBRELEGAL").getValue();
			if (nl == null) {
				nl = "%%";
			}
		}
		return nl;
	}

	private String validarNumeroSocio(Table table) throws Exception {
		String ns = "%%";
		if (table.findCriterionByName(CAMPO_NUMEROSOCIO) != null) {
			ns = (String) table.findCriterionByName(CAMPO_NUMEROSOCIO)
					.getValue();
			if (ns == null) {
				ns = "%%";
			}
		}
		return ns;
	}

	private void setFilters(Table table) throws Exception {

		this.identificacion = validarIdentificacion(table);
		this.nombrelegal = validarNombreLegal(table);
		this.numsocio = validarNumeroSocio(table);
		this.npg = table.getPageNumber();
		SQLQuery q = Helper.createSQLQuery(MODE);
		q.executeUpdate();
		// When none of the three criteria is given, the base query runs unfiltered; otherwise
		// executeQueryCriterio adds clauses only for the criteria that were given.
		if (nombrelegal.equals("%%") && identificacion.equals("%%")
				&& numsocio.equals("%%")) {
			table.clearRecords();
			executeQuery(table);
		} else {
			table.clearRecords();
			executeQueryCriterio(table);
		}

	}

	private void executeQuery(Table temp) throws Exception {
		SQLQuery query = Helper.createSQLQuery(SQL);
		query.setMaxResults(10);
		// The offset is (page - 1) * 10, so page 2 starts at row 10.
		query.setFirstResult((npg - 1) * 10);
		query.setTimestamp("fhasta", ApplicationDates
				.getDefaultExpiryTimestamp());
		List<Object[]> list = query.list();
		temp.clearRecords();
		int x = 0;
		for (Object[] objects : list) {

			fillDetail(objects, temp);
			x++;
		}
		// The flag is set to 1 whenever a full page of ten rows came back and to 0 otherwise.
		if (x >= 10) {
			temp.setHasMorePages("1");
		} else {
			temp.setHasMorePages("0");
		}

	}

	private void executeQueryCriterio(Table temp) throws Exception {
		// Clauses are appended here and their parameters are bound below under the same %% tests,
		// so every placeholder in the text gets a value.
		String sqlFinal = SQL;
		sqlFinal = addCriterioNombreLegal(sqlFinal);
		sqlFinal = addCriterioNumeroSocio(sqlFinal, temp);
		sqlFinal = addCriterioIdentificacion(sqlFinal, temp);

		SQLQuery query = Helper.createSQLQuery(sqlFinal);
		query.setMaxResults(10);
		query.setFirstResult((npg - 1) * 10);
		setParameterNombreLegal(query);
		setParameterNumeroSocio(query);
		setParameterIdentificacion(query);
		query.setTimestamp("fhasta", ApplicationDates
				.getDefaultExpiryTimestamp());
		List<Object[]> list = query.list();
		temp.clearRecords();
		int x = 0;
		for (Object[] objects : list) {

			fillDetail(objects, temp);
			x++;
		}
		if (x >= 10) {
			temp.setHasMorePages("1");
		} else {
			temp.setHasMorePages("0");
		}

	}

	/**
	 * Reads the twelve columns by select position and adds one field per column, converting the
	 * birth date to java.sql.Date. The identification type, column 5, is placed after the image id
	 * in the record.
	 */
	private void fillDetail(Object[] objects, Table temp) throws Exception {

		String cpersona = BeanManager.convertObject(objects[0], String.class);
		String cTipoPersona = BeanManager.convertObject(objects[1], String.class);
		String cidentificacion = BeanManager.convertObject(objects[2], String.class);
		String nombreLegal = BeanManager.convertObject(objects[3], String.class);
		String numeroSocio = BeanManager.convertObject(objects[4], String.class);
		String ctipoidentificacion = BeanManager.convertObject(objects[5],
				String.class);
		String direccion = BeanManager.convertObject(objects[6], String.class);
		String numeroTelefono = BeanManager.convertObject(objects[7],
				String.class);
		String licenciaConducir = BeanManager.convertObject(objects[8],
				String.class);
		Date fNacimiento = BeanManager.convertObject(objects[9],
				Date.class);
		String cimagen = BeanManager.convertObject(objects[10], String.class);
		String cestatuspersona = BeanManager.convertObject(objects[11], String.class);

		Record record = new Record();

		Field f1 = new Field("CPERSONA", cpersona);
		record.addField(f1);

		Field f2 = new Field("CTIPOPERSONA", cTipoPersona);
		record.addField(f2);

		Field f4 = new Field(CAMPO_IDENTIFICACION, cidentificacion);
		record.addField(f4);

		Field f5 = new Field("NOMBRELEGAL", nombreLegal);
		record.addField(f5);

		Field f17 = new Field(CAMPO_NUMEROSOCIO, numeroSocio);
		record.addField(f17);

		Field f8 = new Field("DIRECCION", direccion);
		record.addField(f8);

		Field f9 = new Field("NUMEROTELEFONO", numeroTelefono);
		record.addField(f9);

		Field f19 = new Field("LICENCIACONDUCIR", licenciaConducir);
		record.addField(f19);

		Field f20 = new Field("FNACIMIENTO", fNacimiento);
		record.addField(f20);

		Field f21 = new Field("CIMAGEN", cimagen);
		record.addField(f21);

		Field f22 = new Field("CTIPOIDENTIFICACION", ctipoidentificacion);
		record.addField(f22);

		Field f23 = new Field("CESTATUSPERSONA", cestatuspersona);
		record.addField(f23);

		temp.addRecord(record);
	}

	/**
	 * Matching is case-insensitive on both sides, since the column is wrapped in lower() here and
	 * setParameterNombreLegal lower-cases the value. For example, a criterion of Garcia% becomes
	 * garcia% and matches GARCIA LOPEZ.
	 */
	private String addCriterioNombreLegal(String sql) {
		if (!this.nombrelegal.equals("%%")) {
			String criterio = " and lower(persona.nombrelegal) like :nombrelegal ";
			sql = sql + criterio;
		}
		return sql;
	}

	/**
	 * The criterion's condition chooses the operator: LIKE gives a pattern match on
	 * nvl(numerosocio, ' '), and any other condition gives equality. This runs only when numsocio
	 * is not %%, which means the criterion exists.
	 */
	private String addCriterioNumeroSocio(String sql, Table temp) {
		if (!this.numsocio.equals("%%")) {
			String condicion = temp.findCriterionByName("NUMEROSOCIO")
					.getCondition();
			String criterio = "";
			if ("LIKE".equals(condicion)) {
				criterio = " and nvl(persona.numerosocio,' ') like :numsocio ";
			} else
				criterio = " and persona.numerosocio = :numsocio ";

			sql = sql + criterio;

		}
		return sql;
	}

	/**
	 * Uses the same choice as the member number: LIKE matches nvl(identificacion, ' ') against the
	 * pattern, and anything else tests equality.
	 */
	private String addCriterioIdentificacion(String sql, Table temp) {
		if (!this.identificacion.equals("%%")) {
			String condicion = temp.findCriterionByName(CAMPO_IDENTIFICACION)
					.getCondition();
			String criterio = "";
			if ("LIKE".equals(condicion)) {
				criterio = " and nvl(persona.identificacion,' ') like  :identificacion ";
			} else
				criterio = " and persona.identificacion =  :identificacion ";
			sql = sql + criterio;

		}
		return sql;
	}

	private void setParameterNombreLegal(SQLQuery query) {
		if (!this.nombrelegal.equals("%%"))
			query.setString("nombrelegal", nombrelegal.toLowerCase());
	}

	private void setParameterNumeroSocio(SQLQuery query) {
		if (!this.numsocio.equals("%%"))
			query.setString("numsocio", numsocio);
	}

	private void setParameterIdentificacion(SQLQuery query) {

		if (!this.identificacion.equals("%%"))
			query.setString("identificacion", identificacion);
	}

}
