/*
 * Lists, one page at a time, the checks of a lot date that belong to accounts of a given account
 * officer, writing rows of account, check number, status code, status description and amount into
 * the TCUENTACHEQUES table of the Detail. The native SQL is a union of two selects: registered
 * checks joined with their received-lot rows, and received-lot rows still in PEN or OBS processing
 * state. Each optional criterion adds a LIKE condition to both halves and is then bound once by
 * name, so the null checks in the three helper methods must stay aligned.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Comando de consulta que permite obtener los cheques de un lote por fecha
 */
public class ObtainCheckListForLoteDate extends QueryCommand {

	/**
	 * Serial para controlar versiones
	 */
	private static final long serialVersionUID = 6729928125730221710L;

	/**
	 * Consulta de los cheques de la cuenta registrados en el lote
	 */
	private final String HQL_CUENTACHEQUES = "SELECT C.CCUENTA, C.NUMEROCHEQUE, C.CESTATUSCHEQUE, S.DESCRIPCION, R.VALORCHEQUE "
			+ "FROM TCUENTACHEQUES C, TESTATUSCHEQUE S, TLOTECHEQUESRECIBIDOS R "
			+ "WHERE C.CESTATUSCHEQUE =S.CESTATUSCHEQUE  "
			+ "AND C.FHASTA = :v_timestamp "
			+ "AND S.FHASTA = :v_timestamp "
			+ "AND R.FHASTA = :v_timestamp "
			+ "AND C.CPERSONA_COMPANIA = :cpersona_compania "
			+ "AND S.CIDIOMA = :idioma "
			+ "AND C.CCUENTA = R.CCUENTA "
			+ "AND C.NUMEROCHEQUE = R.NUMEROCHEQUE "
			+ "AND R.FECHALOTE = :fechalote "
			+ " AND C.CCUENTA IN (SELECT  A.CCUENTA FROM TCUENTA A WHERE A.CUSUARIO_OFICIALCUENTA = :oficialAccount "
			+ "AND A.FHASTA = :v_timestamp AND A.CPERSONA_COMPANIA = :cpersona_compania) ";
	
	/**
	 * Consulta de los cheques recibidos del lote pendientes u observados
	 */
	private final String HQL_CHEQUESREC = "UNION SELECT L.CCUENTA, L.NUMEROCHEQUE, L.CESTATUSCHEQUE, ES.DESCRIPCION, L.VALORCHEQUE "+
			"FROM  TESTATUSCHEQUE ES, TLOTECHEQUESRECIBIDOS L " +
			"WHERE L.FHASTA = :v_timestamp " +
			"AND L.FECHALOTE = :fechalote " +
			"AND L.CCUENTA IN (SELECT  AC.CCUENTA FROM TCUENTA AC WHERE AC.CUSUARIO_OFICIALCUENTA = :oficialAccount "+
			"AND AC.FHASTA = :v_timestamp AND AC.CPERSONA_COMPANIA = :cpersona_compania) "+
			"AND ES.CIDIOMA = :idioma " +
			"AND ES.CESTATUSCHEQUE = L.CESTATUSCHEQUE AND ES.FHASTA = :v_timestamp " +
			"AND L.ESTADOPROCESO IN ('PEN', 'OBS')";
	
	
	
	/**
	 * @see com.torravio.processor.query.QueryCommand#execute(com.torravio.dto.management.Detail)
	 */
	public Detail execute(Detail detail) throws Exception {
		Table structurefield = detail.findTableByName("TCUENTACHEQUES");
		// Criterion values pass through obtainValueCriterion, so they arrive upper-cased or null;
		// the lot date text is then converted to a SQL date.
		Date fechaLote   = (Date)BeanManager.convertObject(obtainValueCriterion(structurefield.findCriterionByName("FECHALOTE")),Date.class);

		String oficialAccount = obtainValueCriterion(structurefield.findCriterionByName("CUSUARIO_OFICIALCUENTA"));
		String account        = obtainValueCriterion(structurefield.findCriterionByName("CCUENTA"));
		String checkNumber    = obtainValueCriterion(structurefield.findCriterionByName("NUMEROCHEQUE"));
		String estadoCod      = obtainValueCriterion(structurefield.findCriterionByName("CESTATUSCHEQUE"));
		String estadoDesc     = obtainValueCriterion(structurefield.findCriterionByName("DESCRIPCION"));
		BigDecimal  importe      = (BigDecimal)BeanManager.convertObject(obtainValueCriterion(structurefield.findCriterionByName("VALORCHEQUE")), BigDecimal.class);
		
		// Order matters: the first select's optional conditions must be appended before the UNION
		// text and the second set after it, so that each set lands in its own WHERE clause.
		StringBuilder hqlBuilder = new StringBuilder(HQL_CUENTACHEQUES);
		addConditionChecks(hqlBuilder, account, checkNumber, estadoCod, estadoDesc,importe);
		hqlBuilder.append(HQL_CHEQUESREC);
		addConditionChecksRecibidos(hqlBuilder, account, checkNumber, estadoCod, estadoDesc,importe);
		

		// The text names tables and columns directly, so it runs as a native SQL query on the
		// current session.
		SQLQuery sql = Helper.getSession().createSQLQuery(hqlBuilder.toString());

		sql.setTimestamp("fechalote",  fechaLote);
		sql.setString("oficialAccount", oficialAccount);

		// The default expiry timestamp restricts every table to its current rows, and the company
		// and language come from the Detail.
		sql.setTimestamp("v_timestamp", ApplicationDates
				.getDefaultExpiryTimestamp());
		sql.setInteger("cpersona_compania", detail.getCompany());
		sql.setString("idioma", detail.getLanguage());
		
		// Optional parameters are bound only when the matching condition was appended, because
		// binding a name that is absent from the query text fails in Hibernate.
		addCriterion(sql, account, checkNumber, estadoCod, estadoDesc,importe);

		ScrollableResults result = null;

		// A missing page number defaults to the first page and is written back, so the caller sees
		// which page was returned.
		Integer page = structurefield.getPageNumber();
		if (page == null) {
			page = Constant.BD_ONE_INTEGER;
			structurefield.setPageNumber(page);
		}

		// The offset skips the earlier pages: page 3 with 10 requested records starts at row 20.
		if (page > 1) {
			sql.setFirstResult((page - 1)
					* structurefield.getRequestedRecords());
		}
		// One row beyond the page size is fetched only to detect whether another page exists.
		sql.setMaxResults(structurefield.getRequestedRecords() + 1);
		result = sql.scroll();
		// Row numbers are zero-based. With 10 requested records, an 11th fetched row sits at
		// number 10 and sets HasMorePages to 1. Ten or fewer rows leave the last number at 9 or
		// below, which sets it to 0.
		result.last();

		if (result.getRowNumber() >= structurefield.getRequestedRecords())
			structurefield.setHasMorePages("1");
		else
			structurefield.setHasMorePages("0");
		// The cursor is rewound so that ScrollToPage reads from the first row.
		result.beforeFirst();

		// The column names follow the select-list order shared by both halves of the union.
		String[] pColumns = { "CCUENTA", "NUMEROCHEQUE", "CESTATUSCHEQUE", "DESCRIPCION", "VALORCHEQUE" };

		new ScrollToPage(result, structurefield, pColumns);

		return detail;
	}

	/**
	 * Metodo para agregar parametros a la busqueda
	 * 
	 * @param sql
	 * @param account
	 * @param checkNumber
	 * @param estadoCod
	 * @param estadoDesc
	 * @param importe
	 */
	private void addCriterion(SQLQuery sql, String account,
			String checkNumber, String estadoCod, String estadoDesc, BigDecimal importe) {
		if (account != null)
			sql.setString("account", account);
		if (checkNumber != null)
			sql.setString("checkNumber", checkNumber);
		if (estadoCod != null)
			sql.setString("estadoCod", estadoCod);
		if (estadoDesc != null)
			sql.setString("estadoDesc", estadoDesc);
		if (importe != null)
			sql.setBigDecimal("importe", importe);
	}

	/**
	 * Metodo para agregar condiciones
	 * 
	 * @param hql
	 * @param account
	 * @param checkNumber
	 * @param estadoCod
	 * @param estadoDesc
	 * @param importe
	 */
	private void addConditionChecks(StringBuilder hql, String account,
			String checkNumber, String estadoCod, String estadoDesc, BigDecimal importe) {
		// These conditions use LIKE, so a value containing % or _ acts as a pattern, while a value
		// without wildcards matches as plain equality.
		String condicion1 =  " and C.CCUENTA like :account ";
		String condicion2 =  " and C.NUMEROCHEQUE like :checkNumber ";
		String condicion3 =  " and C.CESTATUSCHEQUE like :estadoCod ";
		String condicion4 =  " and S.DESCRIPCION like :estadoDesc ";
		String condicion5 =  " and R.VALORCHEQUE like :importe ";
		
		
		if (account != null)
			hql.append(condicion1);
		if (checkNumber != null)
			hql.append(condicion2);
		if (estadoCod  != null)
			hql.append(condicion3);
		if (estadoDesc != null)
			hql.append(condicion4);
		if (importe != null)
			hql.append(condicion5);
	}

	/**
	 * Metodo para agregar condiciones de cheques recibidos
	 * @param hql
	 * @param account
	 * @param checkNumber
	 * @param estadoCod
	 * @param estadoDesc
	 * @param importe
	 */
	private void addConditionChecksRecibidos(StringBuilder hql, String account,
			String checkNumber, String estadoCod, String estadoDesc, BigDecimal importe) {
		// These are the same filters as in the first select, applied to the received-lot alias L
		// and the status alias ES. They reuse the same parameter names, so one binding serves both
		// halves.
		String condicion1 =  " and L.CCUENTA like :account ";
		String condicion2 =  " and L.NUMEROCHEQUE like :checkNumber ";
		String condicion3 =  " and L.CESTATUSCHEQUE like :estadoCod ";
		String condicion4 =  " and ES.DESCRIPCION like :estadoDesc ";
		String condicion5 =  " and L.VALORCHEQUE like :importe ";
		
		if (account != null)
			hql.append(condicion1);
		if (checkNumber != null)
			hql.append(condicion2);
		if (estadoCod  != null)
			hql.append(condicion3);
		if (estadoDesc != null)
			hql.append(condicion4);
		if (importe != null)
			hql.append(condicion5);
		
	}

	/**
	 * Metodo para obtener el valor de los criterion
	 * 
	 * @param pCriterion
	 * @return
	 */
	private String obtainValueCriterion(Criterion pCriterion) {
		String value = null;
		if (pCriterion != null && pCriterion.getValue() != null) {
			// Every value is upper-cased, so criteria are compared in upper case. A missing
			// criterion or a null value returns null, which drops the matching filter.
			value = pCriterion.getValue().toString().toUpperCase();
		}
		return value;
	}

}
