/*
 * Lists the accounts that have matching rows in tcuentachequeslocales or tcuentachequesremesas,
 * recorded at the requested branch and office by the requested user on the Detail's accounting
 * date, and pages them into the VCUENTASPERSONAPRINCIPAL table. execute looks up the table and
 * getStructureField reads the criteria plus the Detail's company and date. sentenciaFinal then
 * builds and binds the native SQL and stores the scroll in the rs field, and ScrollToPage copies
 * CCUENTA and NOMBRECUENTA into the table. An empty result raises error DVI352.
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

@SuppressWarnings("unchecked")
/**
 * Lista las cuentas que su ultima operacion fue 
 * una deposito en cheque desde la misma oficina y sucursal
 * para la compensacion de ese cheque. 
 * 
 */
public class LovAccount extends QueryCommand {
	/**
	 * SerialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each half of the union joins a cheque table to tmovimientos on message number, account,
	 * origin branch, origin office and company, keeping only the given user and deposit date. The
	 * outer query then limits accounts to the company and to rows whose fhasta equals the bound
	 * expiry date.
	 */
	private static final String SQLCUENTA="Select tc.ccuenta, tc.nombrecuenta FROM tcuenta tc "
			+ "where tc.ccuenta in ( "
			+ "SELECT distinct tm.ccuenta FROM tcuentachequeslocales tcl, tmovimientos tm "
			+ "where tcl.csucursal=:csucursal and tcl.coficina=:coficina and " 
			+ "tcl.numeromensaje=tm.numeromensaje and "
			+ "tcl.ccuenta=tm.ccuenta and tcl.csucursal=tm.csucursal_origen and tcl.coficina=tm.coficina_origen and "
			+ "tm.cusuario=:cusuario and tcl.cpersona_compania=tm.cpersona_compania and "
			+ "tcl.fcontabledeposito=:fcontable "
			+ "union "
			+ "SELECT distinct tm.ccuenta FROM tcuentachequesremesas tcr, tmovimientos tm "
			+ "where tcr.csucursal=:csucursal and tcr.coficina=:coficina and " 
			+ "tcr.numeromensaje=tm.numeromensaje and "
			+ "tcr.ccuenta=tm.ccuenta and tcr.csucursal=tm.csucursal_origen and tcr.coficina=tm.coficina_origen and "
			+ "tm.cusuario=:cusuario and tcr.cpersona_compania=tm.cpersona_compania and "
			+ "tcr.fcontabledeposito=:fcontable"
			+ ") and " 
			+ "tc.cpersona_compania=:cpersona and "
			+ "tc.fhasta=:fhasta";
	

	/**
	 * Filled by sentenciaFinal and returned by getStructureField, so sentenciaFinal has to run
	 * before that return; execute reads the returned value through a local variable of the same
	 * name.
	 */
	public ScrollableResults rs = null;
	public Detail pdetail;
	
    @Override
	public Detail execute(Detail pDetail) throws Exception {
		this.pdetail = pDetail;

		Table structurefield = pDetail.findTableByName("VCUENTASPERSONAPRINCIPAL");
		if (structurefield != null) {
			ScrollableResults rs = getStructureField(structurefield);
			String[] pColumns={"CCUENTA", "NOMBRECUENTA"};
			new ScrollToPage(rs, structurefield, pColumns);

		// Empty records are removed before the count, so only filled rows avoid DVI352; when the
		// table is absent no check runs and pDetail comes back unchanged.
		structurefield.clearEmptyRecords();
		
		if (structurefield.getRecordCount() == 0) {
			throw new TorravioException("DVI352",
					"NO SE HA PODIDO DETERMINAR UNA CUENTA CON LA SUCURSAL U OFICINA QUE HAYA REALIZADO UN DEPOSITO",
					new Object[] {});
		}
		}

		return pDetail;
	}

	private ScrollableResults getStructureField(Table structurefield) throws Exception {
		String ccuenta = null;
		String nombrecuenta = null;
		String cusuario = null;
		String csucursal = null;
		String coficina = null;
		String cpersona = null;
		Date fcontable=null;

		// criterio catches its own failures and returns null, so this catch only handles failed
		// conversions of the company and accounting date; if the company conversion throws,
		// fcontable also stays null.
		try {
			ccuenta = criterio(structurefield, "CCUENTA");
			nombrecuenta = criterio(structurefield, "NOMBRECUENTA");
			csucursal = criterio(structurefield, "CSUCURSAL");
			coficina = criterio(structurefield, "COFICINA");
			cusuario = criterio(structurefield, "CUSUARIO");
			cpersona = (String) BeanManager.convertObject(this.pdetail.getCompany(),
						String.class);
			
			fcontable = (Date) BeanManager.convertObject(pdetail.getAccountingDate(),Date.class);

		} catch (Exception ex) {/* Si falla la conversion, los valores restantes quedan en null */
		}
		sentenciaFinal(ccuenta, nombrecuenta, csucursal, coficina,cusuario, cpersona, fcontable, structurefield);
		return this.rs;
	}
	private void sentenciaFinal(String ccuenta, String nombrecuenta, String csucursal, String coficina, String cusuario, String cpersona, Date fcontable,
			Table structurefield) throws Exception {

		SQLQuery util = Helper.createSQLQuery(armarSentencia(ccuenta, nombrecuenta));

		setParameter(util, "csucursal", csucursal);
		setParameter(util, "coficina", coficina);
		setParameter(util, "cusuario", cusuario);
		// Bound only when non-null, matching armarSentencia, which appends the ccuenta and
		// nombrecuenta LIKE clauses under the same test.
		if (ccuenta!=null) this.setParameter(util, "ccuenta", ccuenta);
		if (nombrecuenta!=null) this.setParameter(util, "nombrecuenta", nombrecuenta);
		util.setString("cpersona", cpersona);
		util.setDate("fcontable", fcontable);
		util.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);

		util.setReadOnly(true);
		// Pages are numbered from 1: page 3 with 10 requested records skips 20 rows, and the limit
		// below lets at most 11 rows through, one more than requested.
		if (structurefield.getPageNumber().intValue() > 1) {
			util.setFirstResult((structurefield.getPageNumber().intValue()-1) * structurefield.getRequestedRecords().intValue());
		}
		util.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
		this.rs= util.scroll();
	}

	private String armarSentencia(String ccuenta, String nombrecuenta) {

		// The optional filters go between the fixed query and the ordering, so the ORDER BY clause
		// is always last.
		String ordenusuario = " order by tc.ccuenta";
		String condicion1 = " and tc.ccuenta LIKE :ccuenta";
		String condicion = " AND tc.nombrecuenta like :nombrecuenta ";
		String sql_final = SQLCUENTA;

		sql_final = this.addCondition(sql_final, condicion1, ccuenta);
		sql_final = this.addCondition(sql_final, condicion, nombrecuenta);

		return sql_final + ordenusuario;
	}

	private String addCondition(String sql, String condicion, String param) {
		String sqlf = sql;

		if (param != null) {
			sqlf += condicion;
		}
		return sqlf;
	}

	/**
	 * Returns the named criterion's value as a String, or null when the lookup or conversion
	 * throws, so callers see null instead of an exception.
	 */
	private String criterio(Table structurefield, String name) {
		try {
			return (String) BeanManager.convertObject(structurefield.findCriterionByName(name).getValue(),
					String.class);
		} catch (Exception ex) {/* Un criterio ausente queda en null */
			return null;
		}
	}

	private void setParameter(SQLQuery util, String pName, String pValue) {
		if (pValue != null) {
			util.setString(pName, pValue);
		}
	}
}
