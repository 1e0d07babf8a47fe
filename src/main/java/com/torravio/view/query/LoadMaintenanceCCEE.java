/*
 * Loads the received-check rows of one clearing batch into the TLOTECHEQUESRECIBIDOS table of the
 * request, but only when the FLAGMODIFICAR field holds "1". execute checks the flag and the table.
 * getStructureField reads the filters from the detail's fields, binds them into one native SQL
 * query and opens a paged scroll. ScrollToPage then fills the table from that scroll under the
 * given column names. getStructureField also writes VERSIONCONTROL and SECUENCIALOTE_CAMARA back
 * into the same detail.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Obtiene previamente los datos del mantenimiento
 */
public class LoadMaintenanceCCEE extends QueryCommand {
	/**
	 * Clearing account type bound to :TIPOCUENTACAMARA; only checks recorded with this type are
	 * selected.
	 */
	private static final Integer TIPOCUENTACAMARA = 90;
	/**
	 * Returns fifteen columns per check. PRESENT is the last three characters of the transit
	 * route. DIFERIDO is 1 when the account's delivered ('ENT') checkbook whose range holds the
	 * check number is of type 'DIF', and 0 when it is another type or none matches. SE is 1 when
	 * the account's product group is '90'. Every table is restricted to the :v_timestamp validity
	 * date, and the bank filter uses LIKE so "%" matches any route prefix.
	 */
	private static final String SQL_LOAD_MAINTENANCE = 
			  " SELECT SUBSTR(CH.RUTATRANSITO,length(CH.RUTATRANSITO)-2, 3) AS PRESENT, '000' AS GIRADA, "
			+ "  CH.CCUENTA AS CCUENTA , CH.TIPODOCUMENTO AS DOC, G.SIGLAS, CH.NUMEROCHEQUE, CH.INDICADORDEPOSITO,  "
			+ " COALESCE((SELECT CASE CTIPOCHEQUERA WHEN 'DIF' THEN 1 ELSE 0 END AS DIFER "
			+ "  FROM TCUENTACHEQUERAS WHERE CCUENTA = CH.CCUENTA AND CH.NUMEROCHEQUE BETWEEN PRIMERCHEQUE AND ULTIMOCHEQUE "
			+ "  AND FHASTA = C.FHASTA AND CESTATUSCHEQUERA = 'ENT'),0) AS DIFERIDO, "
			+ "  (SELECT CASE CGRUPOPRODUCTO WHEN '90' THEN 1 ELSE 0 END AS SE "
			+ "  FROM TCUENTA WHERE CCUENTA = CH.CCUENTA AND FHASTA = C.FHASTA) AS SE, "
			+ "  CH.VALORCHEQUE, '' AS AJUSTE, '' AS INCONSISTENCIA, CH.ESTADOPROCESO AS ESTADO, 1 AS FLAG, CH.VALORCHEQUE AS CUENTAGIRADA "
			+ " FROM TLOTECHEQUESRECIBIDOS CH, TCUENTA C, TGRUPOSPRODUCTO G "
			+ "  WHERE CH.CTIPOCUENTACAMARA = :TIPOCUENTACAMARA " + "  AND CH.FECHALOTE_CAMARA = :FECHA "
			+ "  AND SUBSTR(CH.RUTATRANSITO,0,3) LIKE :BANCO " + " AND (SELECT CMONEDA FROM TCUENTA " + " WHERE FHASTA = :v_timestamp "
			+ "  AND CCUENTA = CH.CCUENTA)= :MONEDA " + "  AND CH.CCUENTA = C.CCUENTA " + "  AND CH.FHASTA = :v_timestamp "
			+ "  AND CH.NUMEROLOTE = :LOTE " + " AND C.FHASTA = :v_timestamp "
			+ "  AND C.CGRUPOPRODUCTO = G.CGRUPOPRODUCTO   AND C.CSUBSISTEMA = G.CSUBSISTEMA "
			+ "  AND C.FHASTA = G.FHASTA ";

	@Override
	public Detail execute(Detail detail) throws Exception {
		// Any other flag value returns the detail without reading anything.
		if (detail.findFieldByNameCreate("FLAGMODIFICAR").getValue().toString().equals("1")) {
			Table structurefield = detail.findTableByName("TLOTECHEQUESRECIBIDOS");
			if (structurefield != null) {
				ScrollableResults scrollresult = getStructureField(structurefield, detail);
				// The fifteen names line up by position with the fifteen selected columns, so
				// PRESENT sits against CSUCURSAL and CUENTAGIRADA against CUENTAGIRADA; adding or
				// reordering a query column needs the same change here.
				String pColumns[] = { "CSUCURSAL","COFICINA","CCUENTA", "TIPODOCUMENTO", "FECHALOTE_CAMARA","NUMEROCHEQUE","INDICADORDEPOSITO",
						"DIFERIDO", "SUJETOAENCAJE", "VALORCHEQUE", "NUMEROLOTE_CAMARA","NUMEROMENSAJE","ESTADOPROCESO","VERSIONCONTROL","CUENTAGIRADA"};
				new ScrollToPage(scrollresult, structurefield, pColumns);
			}
			
		}
		return detail;
	}

	private ScrollableResults getStructureField(Table structurefield, Detail detail) throws Exception {
		ScrollableResults rs = null;
		String fechaLote = detail.findFieldByName("FECHA").getValue().toString();
		String cMoneda = detail.findFieldByName("CMONEDA").getValue().toString();
		String cBanco = detail.findFieldByName("CBANCO").getValue().toString();
		// Integer.valueOf throws NumberFormatException if LOTE is not numeric.
		Integer cLote = Integer.valueOf(detail.findFieldByName("LOTE").getValue().toString());
		
		// Sin banco se consultan todos
		if (cBanco == null || cBanco.compareTo("") == 0) {
			// With "%" the LIKE on the route prefix matches every bank.
			cBanco = "%";
		}

		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_LOAD_MAINTENANCE);
		sql.setInteger("TIPOCUENTACAMARA", LoadMaintenanceCCEE.TIPOCUENTACAMARA);
		sql.setString("MONEDA", cMoneda);
		sql.setString("BANCO", cBanco);
		sql.setInteger("LOTE", cLote);
		// FECHA arrives as text and is converted to a java.sql.Date before binding.
		sql.setDate("FECHA", (Date) BeanManager.convertObject(fechaLote, Date.class));
		sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		
		if (structurefield.getPageNumber() > 1) {
			// Skips the earlier pages: page 3 with 10 requested records starts at row 20.
			sql.setFirstResult((structurefield.getPageNumber() - 1) * structurefield.getRequestedRecords().intValue());
		}
		// Fetches one row more than requested, e.g. 11 for a page of 10.
		sql.setMaxResults(structurefield.getRequestedRecords() + 1);
		rs = sql.scroll();
		detail.findFieldByNameCreate("VERSIONCONTROL").setValue(1);
		// Records the page number being read, taken from the same table.
		detail.findFieldByNameCreate("SECUENCIALOTE_CAMARA").setValue(detail.findTableByName("TLOTECHEQUESRECIBIDOS").getPageNumber());
		return rs;
	}
}
