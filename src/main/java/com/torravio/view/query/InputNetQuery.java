/*
 * Runs one of three native SQL lookups by a person's identification and copies the rows into a
 * Table of the injected Detail. TABLENAME selects the target table, and TYPEPROCESS, compared
 * case-insensitively, selects the query. CTAXCLIENTE returns name, phone, addresses and account,
 * TRAERCUENTAS returns accounts only, and CONSCLIENTE returns name, phone and addresses. The
 * identification is bound from the DOCUME field, and the table's record 0 supplies the column
 * names by position.
 */
package com.torravio.view.query;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.bijection.In;
import com.torravio.processor.query.QueryCommandNG;

import java.util.List;

import org.hibernate.SQLQuery;

public class InputNetQuery extends QueryCommandNG {

	private static final long serialVersionUID = 1L;

	@In
	private Detail pDetail;
	

	/**
	 * Left joins keep the person row when no phone, address or matching account exists. The phone
	 * subquery keeps the TEL entry with the highest stelefono, t2 is a non-principal address
	 * different from t1, and PREFIJ is a literal 0.
	 */
	private static final String SQL_CTAXCLIENTE = "select distinct tp.nombrelegal NOMBC1,tpt.numerotelefono,t1.direccion DIREC1, t2.direccion DIREC2, 0 PREFIJ, tc.ccuenta CUENTA"
			+ "  from TPERSONA tp"
			+ " left  join (select tp.cpersona,numerotelefono from TPERSONA tp,TPERSONATELEFONOS tpta "
			+ " where tpta.ctipotelefono = 'TEL' and tpta.fhasta=fncfhasta and tp.fhasta=fncfhasta"
			+ " and tpta.cpersona=tp.cpersona"
			+ " and tp.identificacion=:identificacion"
			+ " and stelefono=(select max(stelefono) from TPERSONATELEFONOS tpta2 where tpta2.cpersona = tpta.cpersona"
			+ " and   tpta2.ctipotelefono = 'TEL'"
			+ " and  tpta2.fhasta = fncfhasta) ) tpt on tpt.cpersona=tp.cpersona"
			+ " left outer join TPERSONADIRECCIONES t1 on tp.cpersona=t1.cpersona"
			+ " and t1.ctipodireccion in ('HA','TR')"
			+ " and t1.direccionprincipal = 1 and t1.fhasta=fncfhasta"
			+ " left outer join TPERSONADIRECCIONES t2 on t1.cpersona =  t2.cpersona"
			+ " and t1.direccion != t2.direccion "
			+ " and t2.ctipodireccion in ('HA','TR') and t2.direccionprincipal= 0 and t2.fhasta=fncfhasta"
			+ " left outer join TCUENTASPERSONA tcp on tcp.cpersona =  tp.cpersona "
            + " and tcp.CRELACIONPRODUCTO='PRI' and tcp.fhasta=fncfhasta"
            + " left outer join TCUENTA tc on tc.ccuenta =  tcp.ccuenta"
            + " and tc.csubsistema='04'"
            + " and tc.cgrupoproducto = '02'"
            + " and tc.cproducto='201'"
            + " and tc.CESTATUSCUENTA='002'"
            + " and tc.cpersona_compania = 2"
            + " and tc.fhasta=fncfhasta"
			+ " where tp.identificacion=:identificacion and tp.fhasta=fncfhasta";

	/**
	 * Inner joins return only persons holding an account that passes the same subsystem, product
	 * group, product, status and company filters, with one row per distinct account.
	 */
	private static final String SQL_TRAERCUENTAS = "select  distinct 0 PREFIJ, tc.ccuenta CUENTA "
			+ "from TPERSONA tp"
			+ " inner join TCUENTASPERSONA tcp on tcp.cpersona =  tp.cpersona"
			+ " inner join TCUENTA tc on tc.ccuenta =  tcp.ccuenta"
			+ " where tc.csubsistema='04'"
			+ " and tc.cgrupoproducto = '02'"
			+ " and tc.cproducto='201'"
			+ " and tc.CESTATUSCUENTA='002'"
			+ " and tc.cpersona_compania = 2"
			+ " and tc.fhasta=fncfhasta"
			+ " and tp.fhasta=fncfhasta and tp.identificacion=:identificacion";
	
	/**
	 * Same person, phone and address columns as SQL_CTAXCLIENTE, without PREFIJ and the account
	 * column.
	 */
	private static final String SQL_CONSCLIENTE = 
		  "select distinct tp.nombrelegal NOMBC1,tpt.numerotelefono,t1.direccion DIREC1, t2.direccion DIREC2"
		+ " from TPERSONA tp"
		+ " left  join (select tp.cpersona,numerotelefono from TPERSONA tp,TPERSONATELEFONOS tpta "
		+ " where tpta.ctipotelefono = 'TEL' and tpta.fhasta=fncfhasta and tp.fhasta=fncfhasta"
		+ " and tpta.cpersona=tp.cpersona"
		+ " and tp.identificacion=:identificacion"
		+ " and stelefono=(select max(stelefono) from TPERSONATELEFONOS tpta2 where tpta2.cpersona = tpta.cpersona"
		+ " and   tpta2.ctipotelefono = 'TEL'"
		+ " and  tpta2.fhasta = fncfhasta) ) tpt on tpt.cpersona=tp.cpersona"
		+ " left outer join TPERSONADIRECCIONES t1 on tp.cpersona=t1.cpersona"
		+ " and t1.ctipodireccion in ('HA','TR')"
		+ " and t1.direccionprincipal = 1 and t1.fhasta=fncfhasta"
		+ " left outer join TPERSONADIRECCIONES t2 on t1.cpersona =  t2.cpersona "
		+ " and t1.direccion != t2.direccion "
		+ " and t2.ctipodireccion in ('HA','TR') and t2.direccionprincipal= 0 and t2.fhasta=fncfhasta "
		+ " where tp.identificacion=:identificacion and tp.fhasta=fncfhasta";

	
	/**
	 * Set by whichever check method matches, then bound and run by setQuery and processQery; it
	 * holds the query of the latest call.
	 */
	private SQLQuery querySql = null;

	public void execute() throws Exception {
		process();
	}

	public void process() {
		String tablename = pDetail
				.findFieldByNameCreate("TABLENAME")
				.getStringValue();
		// With no TABLENAME value nothing is queried and the Detail is left as is.
		if (tablename != null) {
			Table queryTable = this.pDetail.findTableByName(tablename);
			this.processTable(queryTable);
		}
	}

	public void processTable(Table queryTable) {
		String typeProcess = pDetail
				.findFieldByNameCreate("TYPEPROCESS")
				.getStringValue();
		// All three checks run, but the names differ, so at most one query runs per call. An
		// unrecognised TYPEPROCESS adds no rows.
		this.checkCtaXCliente(typeProcess, queryTable);
		this.checkTraerCuentas(typeProcess, queryTable);
		this.checkConsCliente(typeProcess, queryTable);
	}

	private void checkConsCliente(String typeProcess, Table table) {
		if (typeProcess.toUpperCase().compareTo("CONSCLIENTE") == 0) {
			this.querySql = Helper.createSQLQuery(SQL_CONSCLIENTE);
			this.setQuery(table);
		}
	}

	private void checkTraerCuentas(String typeProcess, Table table) {
		if (typeProcess.toUpperCase().compareTo("TRAERCUENTAS") == 0) {
			this.querySql = Helper.createSQLQuery(SQL_TRAERCUENTAS);
			this.setQuery(table);
		}
	}
	
	private void setQuery(Table table) {
		this.querySql.setString("identificacion",
				this.pDetail.findFieldByNameCreate("DOCUME")
						.getStringValue());
		this.processQery(table);
	}

	private void checkCtaXCliente(String typeProcess, Table table) {
		if (typeProcess.toUpperCase().compareTo("CTAXCLIENTE") == 0) { // TYPEPROCESS=CTAXCLIENTE
			this.querySql = Helper.createSQLQuery(SQL_CTAXCLIENTE);
			this.setQuery(table);
		}
	}

	private void processQery(Table table) {
		List<Object[]> list = (List<Object[]>) this.querySql.list();
		Integer size = 0;
		// Record 0 is the template whose field names label the result columns by position, so it
		// needs at least as many fields as the columns copied.
		String[] requestedFields = new String[table.findRecordByNumber(0)
				.getFields().size()];
		for (int i = 0; i < table.findRecordByNumber(0).getFields().size(); i++) {
			requestedFields[i] = ((Field) table.findRecordByNumber(0).getFields().get(i))
					.getName();
		}
		for (Object[] objects : list) {
			Record record = new Record();
			// On any page after the first, the last column is dropped. For example, TRAERCUENTAS
			// returns PREFIJ and CUENTA, so page 2 copies only PREFIJ.
			for (int i = 0; i < objects.length
					- (table.getPageNumber().intValue() > 1 ? 1 : 0); i++) {
				Field f1 = new Field(requestedFields[i],
						objects[i] != null ? objects[i].toString() : "");
				record.addField(f1);
				// Each new record is numbered from 0 in query order.
				record.setNumber(size);
			}
			table.addRecord(record);
			size++;
		}
		// hasMorePages is "0" only when the requested count exceeds the rows returned. Requesting
		// 10 and getting 4 gives "0", getting 10 gives "1", and a null request always gives "1".
		if ((table.getRequestedRecords() != null && table
				.getRequestedRecords().intValue() > size.intValue())) {
			table.setHasMorePages("0");
		} else {
			table.setHasMorePages("1");
		}
	}
}
