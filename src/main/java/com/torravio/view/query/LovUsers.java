/*
 * Looks up the users who recorded cheque deposits at a given branch and office on the detail's
 * accounting date, and pages them into the TCOMPANIAUSUARIOS table. execute reads that table's
 * criteria. getStructureField converts them and passes them to sentenciaFinal, which builds the
 * SQL through armarSentencia, binds the parameters, applies paging and stores the cursor in the rs
 * field. ScrollToPage then copies ALIAS and CUSUARIO into the table. A page with no users raises
 * error DVI351.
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

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class LovUsers extends QueryCommand {
	 
	/** Para el 'serialVersionUID' */
	private static final long serialVersionUID = 1L;
	
	/**
	 * A user qualifies when their code appears on a movement joined to a local-cheque deposit or a
	 * remittance-cheque deposit of the branch and office on the accounting date; the UNION merges
	 * both sources without duplicates. The user row must also match the given FHASTA, language and
	 * user type. Optional LIKE filters and the ORDER BY are appended to the end of this text, so
	 * it must keep ending in a plain condition.
	 */
	private static final String SQLUSUARIOS = "select tu.alias, tu.cusuario " +
	 		"from tusuarios tu " +
	 		"where tu.cusuario in ( " +
	 			"SELECT distinct tm.cusuario " +
	 		    "FROM tcuentachequeslocales tcl, tmovimientos tm " +
	 		    "where tcl.csucursal=:csucursal " +
	 		    "and tcl.coficina=:coficina " +
	 		    "and tcl.numeromensaje=tm.numeromensaje " +
	 		    "and tcl.ccuenta=tm.ccuenta " +
	 		    "and tcl.csucursal=tm.csucursal_origen " +
	 		    "and tcl.coficina=tm.coficina_origen " +
	 		    "and tcl.cpersona_compania=tm.cpersona_compania " +
	 		    "and tcl.fcontabledeposito=:fcontable " +
	 		"union " +
	 		"SELECT distinct tm.cusuario " +
	 	    "FROM tcuentachequesremesas tcr, tmovimientos tm " +
	 	    "where tcr.csucursal=:csucursal " +
	 	    "and tcr.coficina=:coficina " +
	 	    "and tcr.numeromensaje=tm.numeromensaje " +
	 	    "and tcr.ccuenta=tm.ccuenta " +
	 	    "and tcr.csucursal=tm.csucursal_origen " +
	 	    "and tcr.coficina=tm.coficina_origen " +
	 	    "and tcr.cpersona_compania=tm.cpersona_compania " +
	 	    "and tcr.fcontabledeposito=:fcontable) " +
	 	"and tu.FHASTA=:fhasta " +
	 	"and tu.CIDIOMA=:cidioma " +
	 	"and tu.CTIPOUSUARIO=:ctipousuario";
		
	/**
	 * sentenciaFinal sets this and getStructureField reads it back; it holds the cursor of the
	 * latest execute.
	 */
	public ScrollableResults rs = null;
	/**
	 * Lets getStructureField read the accounting date of the detail passed to execute.
	 */
	public Detail pdetail;

	/**
	 * Consulta los usuarios que registraron depositos en la sucursal y oficina
	 * en la fecha contable.
	 * @param pDetail Detail con la tabla TCOMPANIAUSUARIOS
	 * @return el mismo Detail con los usuarios encontrados
	 * @throws Exception
	 */
	@Override
	public Detail execute(Detail pDetail) throws Exception {	
		// Must be stored before getStructureField runs, because that method takes the accounting
		// date from this field.
		pdetail = pDetail;
		Table structurefield = pDetail.findTableByName("TCOMPANIAUSUARIOS");
		if (structurefield != null) {
			// This local receives the same cursor that sentenciaFinal stored in the rs field.
			ScrollableResults rs = this.getStructureField(structurefield);
			String[] pColumns = { "ALIAS", "CUSUARIO" };
			new ScrollToPage(rs, structurefield, pColumns);
		}
		// Empty records are dropped before counting, so the check below sees only rows that carry
		// data.
		structurefield.clearEmptyRecords();
		// No user on the requested page aborts with DVI351 instead of returning an empty table.
		if (structurefield.getRecordCount()==0)
			throw new TorravioException("DVI351", "NO SE HA PODIDO DETERMINAR UN USUARIO CON LA SUCURSAL U OFICINA" +
					" QUE HAYA REALIZADO UN DEPOSITO", new Object[] {});
		return pDetail;
	}

	private ScrollableResults getStructureField(Table structurefield)
			throws Exception {
		String cusuario = null;
		String alias = null;
		String cidioma = null;
		String csucursal = null;
		String coficina = null;
		String ctipousuario = null;
		Date fcontable = null;
		// An absent optional criterion (user, alias) stays null and adds no filter. Any other
		// failed lookup or conversion is passed on to the caller.
		cusuario 	= criterionValue(structurefield, "CUSUARIO");
		alias 		= criterionValue(structurefield, "ALIAS");
		cidioma 	= (String) BeanManager.convertObject(structurefield.findCriterionByName("CIDIOMA").getValue(),	String.class);
		csucursal 	= (String) BeanManager.convertObject(structurefield.findCriterionByName("CSUCURSAL").getValue(),	String.class);
		coficina 	= (String) BeanManager.convertObject(structurefield.findCriterionByName("COFICINA").getValue(),	String.class);
		ctipousuario= (String) BeanManager.convertObject(structurefield.findCriterionByName("CTIPOUSUARIO").getValue(),	String.class);
		// The date comes from the detail, not from a criterion, so the search is always tied to
		// the detail's accounting day.
		fcontable 	= (Date) BeanManager.convertObject(pdetail.getAccountingDate(),	Date.class);
		// The result comes back through the rs field, not through a return value.
		this.sentenciaFinal(cusuario, alias, cidioma, csucursal, coficina, ctipousuario, fcontable,	structurefield);
		return rs;
	}

	private void sentenciaFinal(String cusuario, String alias, String cidioma,
			String csucursal, String coficina, String ctipousuario, Date fcontable,
			Table structurefield)throws Exception {
		// The SQL text depends on which optional filters are non-null. The cusuario and alias
		// bindings below use the same null tests, so they only bind names that the text contains.
		SQLQuery util = Helper.createSQLQuery(this.armarSentencia(cusuario, alias));
		setParameter(util,"cidioma", cidioma);
		setParameter(util,"csucursal", csucursal);
		setParameter(util,"coficina", coficina);
		setParameter(util,"ctipousuario", ctipousuario);
		if (cusuario != null) {
			setParameter(util,"cusuario", cusuario);
		} 
		if (alias != null) {
			setParameter(util,"alias", alias);
		}
		// One named parameter covers both branches of the union, so this single call dates both
		// deposit sources.
		util.setDate("fcontable", fcontable);
		util.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		util.setReadOnly(true);
		// Example: page 3 with 10 requested records skips 20 rows; page 1 starts at the first row.
		if (structurefield.getPageNumber().intValue() > 1) {
			util.setFirstResult((structurefield.getPageNumber().intValue() - 1)	* structurefield.getRequestedRecords().intValue());
		}
		// Fetches one row more than the page size, for example 11 rows for a page of 10.
		util.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
		rs = util.scroll();
	}
	
	/**
	 * Arma la sentencia con los filtros opcionales de usuario y alias.
	 */
	private String armarSentencia(String cusuario, String alias) {
		// cusuario and alias are matched with LIKE and bound exactly as given, with no percent
		// signs added, so callers supply any wildcards themselves.
		String ordenusuario = " order by tu.cusuario";
		String condicion1 = " and tu.cusuario LIKE :cusuario";
		String condicion = " AND tu.alias like :alias ";
		String sql_final = SQLUSUARIOS;
		sql_final = addCondition(sql_final, condicion1, cusuario);
		sql_final = addCondition(sql_final, condicion,alias);
		return sql_final + ordenusuario;
	}

	/**
	 * Agrega la condicion a la sentencia solo si el parametro no es nulo.
	 */
	private String addCondition(String sql, String condicion,
			String param) {
		// An empty string is not null, so it still adds the filter.
		if (param != null) {
			sql += condicion;
		}
		return sql;
	}
	
	/**
	 * Returns null when the table has no criterion of that name, which leaves the optional filter
	 * out; otherwise returns the criterion value converted to String.
	 */
	private String criterionValue(Table structurefield, String pName) throws Exception {
		if (structurefield.findCriterionByName(pName) == null) {
			return null;
		}
		return (String) BeanManager.convertObject(structurefield.findCriterionByName(pName).getValue(), String.class);
	}

	/**
	 * Binds the value as a string only when it is non-null.
	 */
	private void setParameter(SQLQuery util, String pName, String pValue) throws Exception{
		if (pValue !=null){
			util.setString(pName, pValue);
		}
	}

}
