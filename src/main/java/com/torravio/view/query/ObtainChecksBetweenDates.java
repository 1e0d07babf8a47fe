/*
 * Lists the checks of one account whose transaction date falls in a range, optionally narrowed by
 * user, status, check number, branch, office and amount, and loads them into a table of the
 * request. execute stores the FD and FH field values in instance fields and requires the
 * TCUENTACHEQUES table. checksBetweenDates then appends one SQL clause per criterion that has a
 * value, binds the same parameters and hands the scroll to obtain. obtain chooses the column names
 * from the request's process type. The dates and the filtered SQL string are instance state, so
 * checksBetweenDates relies on execute having set the dates first.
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

public class ObtainChecksBetweenDates extends QueryCommand {
	
	/**
	 * Base select of an account's checks. Correlated subqueries add the status,
	 * subsystem/transaction and motive descriptions, and each subquery also matches fhasta against
	 * the same :fhasta parameter as the main table.
	 */
	private static final String SQL_CHEQUES_POR_CUENTA = "select numerocheque NUMERO, cestatuscheque CESTATUS, (select descripcion from testatuscheque where cestatuscheque = tc.cestatuscheque and fhasta =:fhasta) DESTATUS, (select csubsistema from tsubsistematransacciones where ctransaccion = tc.ctransaccion and csubsistema = tc.csubsistema and fhasta =:fhasta) SUBSISTEMA, (select ctransaccion from tsubsistematransacciones where ctransaccion = tc.ctransaccion and csubsistema = tc.csubsistema and fhasta =:fhasta) TRANSACCION, (select descripcion from tsubsistematransacciones where ctransaccion = tc.ctransaccion and csubsistema = tc.csubsistema and fhasta =:fhasta) DESCRIPCION, ftransaccion FECHA, cusuario USUARIO, csucursal SUCURSAL, coficina OFICINA, valorcheque VALOR, cmotivoestatuscheque CMOTIVO, (select descripcion from tmotivosestatuscheque where cmotivoestatuscheque = tc.cmotivoestatuscheque and fhasta =:fhasta and cestatuscheque = tc.cestatuscheque) DMOTIVO, nombrebeneficiario BENEFICIARIO from tcuentacheques tc where ccuenta =:ccuenta and fhasta =:fhasta and ftransaccion between :fechaInicial and :fechaFinal";	
	private static final String COFICINA = "COFICINA";
	private static final String VALORCHEQUE = "VALORCHEQUE";
	private static final String CSUCURSAL = "CSUCURSAL";
	private static final String NUMEROCHEQUE = "NUMEROCHEQUE";
	private static final String CESTATUSCHEQUE = "CESTATUSCHEQUE";
	private static final String CUSUARIO = "CUSUARIO";	
	/**
	 * Starts as the same select and is extended in place with " and column=:name" clauses, each of
	 * which introduces a named parameter that has to be bound later.
	 */
	private String sqlChequesPorCuentaFiltrados = "select numerocheque NUMERO, cestatuscheque CESTATUS, (select descripcion from testatuscheque where cestatuscheque = tc.cestatuscheque and fhasta =:fhasta) DESTATUS, (select csubsistema from tsubsistematransacciones where ctransaccion = tc.ctransaccion and csubsistema = tc.csubsistema and fhasta =:fhasta) SUBSISTEMA, (select ctransaccion from tsubsistematransacciones where ctransaccion = tc.ctransaccion and csubsistema = tc.csubsistema and fhasta =:fhasta) TRANSACCION, (select descripcion from tsubsistematransacciones where ctransaccion = tc.ctransaccion and csubsistema = tc.csubsistema and fhasta =:fhasta) DESCRIPCION, ftransaccion FECHA, cusuario USUARIO, csucursal SUCURSAL, coficina OFICINA, valorcheque VALOR, cmotivoestatuscheque CMOTIVO, (select descripcion from tmotivosestatuscheque where cmotivoestatuscheque = tc.cmotivoestatuscheque and fhasta =:fhasta and cestatuscheque = tc.cestatuscheque) DMOTIVO, nombrebeneficiario BENEFICIARIO from tcuentacheques tc where ccuenta =:ccuenta and fhasta =:fhasta and ftransaccion between :fechaInicial and :fechaFinal";
	private String fechaInicial = "";
	private String fechaFinal = "";
	private Object processType;
	
	public Detail execute(Detail pDetail) throws Exception{			
		// FH is the upper bound and FD the lower bound of the range; both are kept as strings and
		// converted to dates in checksBetweenDates.
		fechaFinal = pDetail.findFieldByName("FH").getStringValue();
		fechaInicial = pDetail.findFieldByName("FD").getStringValue();
		
		Table table = pDetail.findTableByName("TCUENTACHEQUES");						
		// Without the TCUENTACHEQUES table nothing is queried and the request fails with an
		// exception.
		if (table != null)			
			pDetail = checksBetweenDates(pDetail);			
		else
			throw new TorravioException("", "TABLA TCUENTACHEQUES ES NULL", new Object[0]);			
		return pDetail;
	}
	

	@SuppressWarnings("deprecation")
	public Detail checksBetweenDates(Detail pDetail) throws Exception
	{
		// Criteria come from the table found by alias "tcuentacheques1"; each findCriterionByName
		// result is dereferenced directly, so all six criteria must exist even when their values
		// are null.
		Table table = pDetail.findTableByAlias("tcuentacheques1");		
		String ccuenta = pDetail.findFieldByName("CUENTA").getStringValue();
		
		// Filter values are passed to the query as bound parameters
		Object cusuario = table.findCriterionByName(CUSUARIO).getValue();
		Object cestatuscheque = table.findCriterionByName(CESTATUSCHEQUE).getValue();
		Object numerocheque = table.findCriterionByName(NUMEROCHEQUE).getValue();
		Object csucursal = table.findCriterionByName(CSUCURSAL).getValue();
		Object coficina = table.findCriterionByName(COFICINA).getValue();
		Object valorcheque = table.findCriterionByName(VALORCHEQUE).getValue();
		// The amount is converted to Float so it can be bound with setFloat below; a missing
		// amount stays null and adds no clause.
		Float valor = (valorcheque != null) ? (Float) BeanManager.convertObject(valorcheque, Float.class) : null;
		// Each clause is appended only when its criterion has a value, and the bindings below
		// repeat the same null checks; the two lists must stay in step, or a clause's named
		// parameter is left unbound.
		if (cusuario != null) sqlChequesPorCuentaFiltrados += " and cusuario=:cusuario";					
		if (cestatuscheque != null) sqlChequesPorCuentaFiltrados += " and cestatuscheque=:cestatuscheque" ;
		if (numerocheque != null) sqlChequesPorCuentaFiltrados += " and numerocheque=:numerocheque";
		if (csucursal != null) sqlChequesPorCuentaFiltrados += " and csucursal=:csucursal";
		if (coficina != null) sqlChequesPorCuentaFiltrados += " and coficina=:coficina";
		if (valorcheque != null) sqlChequesPorCuentaFiltrados += " and valorcheque=:valorcheque";
		
		// Converts the strings stored by execute, so this method depends on execute having run
		// first on this instance.
		Date fechaIni = (Date)BeanManager.convertObject(fechaInicial, Date.class);
		Date fechaFin = (Date)BeanManager.convertObject(fechaFinal, Date.class);
		
		SQLQuery sql = Helper.createSQLQuery(this.sqlChequesPorCuentaFiltrados);
		ScrollableResults sr = null;

		// With no account the query is not run, the table keeps its records and pDetail is
		// returned as received.
		if(ccuenta != null){
			sql.setString("ccuenta", ccuenta);
			// The same timestamp fills every :fhasta, so only rows, and description rows, whose
			// fhasta equals the default expiry timestamp are matched.
			sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			sql.setDate("fechaInicial", fechaIni);
			sql.setDate("fechaFinal", fechaFin);
			if (cusuario != null) sql.setString("cusuario", cusuario.toString());
			if (cestatuscheque != null) sql.setString("cestatuscheque", cestatuscheque.toString());
			if (numerocheque != null) sql.setString("numerocheque", numerocheque.toString());
			if (csucursal != null) sql.setString("csucursal", csucursal.toString());
			if (coficina != null) sql.setString("coficina", coficina.toString());
			if (valorcheque != null) sql.setFloat("valorcheque", valor);
			sr = sql.scroll();		
			// Records are cleared before filling, so the table holds only this query's result.
			table.clearRecords();
			pDetail = this.obtain(pDetail, table, sr);
		}
				
		return pDetail;
	}
		
	/**
	 * Takes the process type from the request and falls back to "fit2" when it is absent. The
	 * ScrollToPage object is discarded after construction, so any effect on the table comes from
	 * its constructor.
	 */
	public Detail obtain(Detail pDetail, Table table, ScrollableResults sr) throws Exception {
		processType = pDetail.getProcessType();
		processType = (processType != null) ? processType : "fit2";
		// compareTo equal to 0 means an exact, case-sensitive match with "Join"; any other value,
		// including the "fit2" default, takes the else branch.
		if (processType.toString().compareTo("Join") == 0){
			// Lists 14 names, one per selected column and in the same order, using plain column
			// names for the description columns.
			String[] ss = { "NUMEROCHEQUE", "CESTATUSCHEQUE", "DESCRIPCION", "CSUBSISTEMA", 	"CTRANSACCION", 	"DESCRIPCIONSUB", "FCONTABLE", "CUSUARIO", "CSUCURSAL","COFICINA" ,"VALORCHEQUE", "CMOTIVOESTATUSCHEQUE", "DESCRIPCIONMOT", "NOMBREBENEFICIARIO" };
			new ScrollToPage(sr, table, ss);
		}
		else{
			
			// Same 14 positions, but the three description columns are named as TABLE+COLUMN of
			// the table they are read from.
			String[] ss = { "NUMEROCHEQUE", "CESTATUSCHEQUE", "TESTATUSCHEQUE+DESCRIPCION", "CSUBSISTEMA", 	"CTRANSACCION", "TSUBSISTEMATRANSACCIONES+DESCRIPCION", "FCONTABLE", "CUSUARIO", "CSUCURSAL","COFICINA" ,"VALORCHEQUE", "CMOTIVOESTATUSCHEQUE", "TMOTIVOSESTATUSCHEQUE+DESCRIPCION", "NOMBREBENEFICIARIO" };

			new ScrollToPage(sr, table, ss);
		}
		return pDetail;
	}

}
