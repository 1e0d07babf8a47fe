/*
 * Lists rejected checks for a batch date, one page at a time, into the TLOTECHEQUESRECIBIDOS table
 * of the request. execute first runs an HQL check that rows in state REC exist for that date and
 * the default expiry timestamp. With none it throws LOTE002; otherwise a native SQL query filtered
 * by the request's branch, office, type, check number and currency fields is scrolled into the
 * table by ScrollToPage. Every filter field is read through returnField, so a null field becomes
 * the LIKE wildcard.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ObtainRejection extends QueryCommand {

	private static final String FECHA = "FECHA";

	/**
	 * Selects whole received-check entities rather than counting them; execute only asks whether
	 * the list is empty. It shares the date, REC state, institution '1' and expiry-timestamp
	 * conditions with SQL_OBTAINREJECTION.
	 */
	private static final String HQL_COUNTREG = " select o from com.torravio.hb.persistence.lote.Tlotechecksreceived o"
			+ " \twhere o.pk.fechalote = :FECHA"
			+ " \tand o.estadoproceso = 'REC'\t" 
			+ " \tand o.codigoinstitucion = '1' "
			+ " \tand o.pk.fhasta = :v_timestamp ";

	/**
	 * Builds one row per rejected check. TIPO_CHEQUE is 'GERENCIA' for product group '90', else
	 * 'CERTIFICADO' when the check's status in TCUENTACHEQUES is 'CER', else 'CTA CTE'.
	 * INCONSISTENCIA is the header's error text when it has no status reason, else that reason's
	 * description. Numeric filter columns are cast with VARCHAR so they can be matched with LIKE.
	 * The transit route is split: for '123456', COD_BANCO is '123' and PLZ_BANCO is '456', and
	 * rows are ordered by that bank code.
	 */
	private static final String SQL_OBTAINREJECTION = " SELECT P.NOMBRELEGAL, T.CUENTAGIRADA, T.TIPODOCUMENTO,"
			+ " \tCASE C.CGRUPOPRODUCTO WHEN '90' THEN 'GERENCIA' ELSE CASE (SELECT CESTATUSCHEQUE FROM TCUENTACHEQUES WHERE CCUENTA = C.CCUENTA"
			+ " \tAND FHASTA = C.FHASTA AND NUMEROCHEQUE = T.NUMEROCHEQUE) WHEN 'CER' THEN 'CERTIFICADO' ELSE 'CTA CTE' END END AS TIPO_CHEQUE,"
			+ " \tT.NUMEROCHEQUE, T.DIFERIDO, T.SUJETOAENCAJE, T.VALORCHEQUE, CASE WHEN E.CMOTIVOESTATUSCHEQUE IS NULL THEN E.TEXTOERROR ELSE"
			+ " \t(SELECT DESCRIPCION FROM TMOTIVOSESTATUSCHEQUE WHERE CESTATUSCHEQUE = E.CESTATUSCHEQUE AND CMOTIVOESTATUSCHEQUE = E.CMOTIVOESTATUSCHEQUE)"
			+ " \tEND AS INCONSISTENCIA,"
			+ " \t'RECHAZADO' AS ESTADO, '1' AS FLAG, LEFT(T.RUTATRANSITO,3) AS COD_BANCO, RIGHT(T.RUTATRANSITO,3) AS PLZ_BANCO"
			+ " \tFROM TLOTECHEQUESRECIBIDOS T, TPERSONA P, TJURIDICOINFORMACIONBASICA J, TLOTETRANSACCIONENCABEZADOS E, TCUENTA C"
			+ " \tWHERE T.FECHALOTE = :FECHA"
			+ " \tAND T.FHASTA = :v_timestamp"
			+ " \tAND VARCHAR(T.CSUCURSAL) LIKE :SUCURSAL"
			+ " \tAND VARCHAR(T.COFICINA) LIKE :OFICINA"
			+ " \tAND VARCHAR(T.NUMEROLOTE_CAMARA) LIKE :TIPOCHEQUE"
			+ " \tAND VARCHAR(T.NUMEROCHEQUE) LIKE :CHEQUE"
			+ " \tAND T.ESTADOPROCESO = 'REC'"
			+ " \tAND T.CODIGOINSTITUCION = '1'"
			+ " \tAND LEFT(T.RUTATRANSITO,3) = J.CODIGOINSTITUCION"
			+ " \tAND J.FHASTA = T.FHASTA"
			+ " \tAND J.CPERSONA = P.CPERSONA"
			+ " \tAND P.FHASTA = T.FHASTA"
			+ " \tAND T.FECHALOTE = E.FECHALOTE"
			+ " \tAND T.NUMEROLOTE = E.NUMEROLOTE"
			+ " \tAND T.CUENTAGIRADA = E.CRESULTADOREVERSO"
			+ " \tAND T.NUMEROCHEQUE = E.NUMERODOCUMENTO"
			+ " \tAND T.CUENTAGIRADA = C.CCUENTA"
			+ " \tAND C.FHASTA = T.FHASTA"
			+ " \tAND C.CMONEDA LIKE :MONEDA"
			+ " \tORDER BY LEFT(T.RUTATRANSITO,3) ASC ";

	/**
	 * Fails with LOTE002, carrying the requested date, when the HQL check finds no REC rows;
	 * otherwise the page is written into the request's table and the same Detail is returned.
	 */
	public Detail execute(Detail pDetail) throws Exception {		
		List<Tlotechecksreceived> received = countChecksReceived(pDetail);
		if (!received.isEmpty()){
			executeQuery(pDetail);
		}else{
			throw new TorravioException("LOTE002", " NO SE HA EFECTUADO EL CIERRE DE RECHAZOS EN LA FECHA {0} ",
                    new Object[] { returnField(pDetail, FECHA) });
		}
		return pDetail;
	}	
	
	/**
	 * A null value becomes '%', which matches anything in the LIKE filters; a present value is
	 * used as-is with no wildcard added, so '12' matches only the text '12'. findFieldByName is
	 * called twice, so the field must exist in the Detail.
	 */
	private String returnField(Detail pDetail, String campo) {
		return (pDetail.findFieldByName(campo).getValue() == null) ? "%"
				: pDetail.findFieldByName(campo).getValue().toString();
	}

	/**
	 * The FECHA text is converted to java.sql.Date through BeanManager and bound together with the
	 * default expiry timestamp.
	 */
	private List<Tlotechecksreceived> countChecksReceived(Detail pDetail) throws Exception {
		String fecha = returnField(pDetail, FECHA);
		UtilHB util = new UtilHB();
		util.setSentence(HQL_COUNTREG);
		util.setDate(FECHA, (Date) BeanManager.convertObject(fecha, Date.class));
		util.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		List<Tlotechecksreceived> received = util.getResults();
		return received;
	}

	private void executeQuery(Detail pDetail) throws Exception {
		// Without this table in the request nothing is queried and the Detail is left unchanged.
		Table structurefield = pDetail.findTableByName("TLOTECHEQUESRECIBIDOS");
		if (structurefield != null) {
			ScrollableResults scrollresult = getStructureField(structurefield, pDetail);
			
			// Thirteen names for the thirteen selected columns, given in select order.
			String[] pColumns = new String[] { "RUTATRANSITO", "CCUENTA", "TIPODOCUMENTO", 
					"CTIPOCUENTACAMARA", "NUMEROCHEQUE", "DIFERIDO", "SUJETOAENCAJE", "VALORCHEQUE", 
					"NUMEROMENSAJE", "ESTADOPROCESO", "VERSIONCONTROL", "SECUENCIALOTE_CAMARA", "CODIGOINSTITUCION" };

			// ScrollToPage copies the scrolled rows into structurefield; the instance itself is
			// not kept.
			new ScrollToPage(scrollresult, structurefield, pColumns);
		}
	}

	/**
	 * Binds every named parameter of SQL_OBTAINREJECTION; the AGENCIA field feeds the SUCURSAL
	 * parameter and CMONEDA feeds MONEDA.
	 */
	private ScrollableResults getStructureField(Table structurefield, Detail pDetail) throws Exception {
		String agencia = returnField(pDetail, "AGENCIA");
		String oficina = returnField(pDetail, "OFICINA");
		String tipoCheque = returnField(pDetail, "TIPOCHEQUE");
		String numCheque = returnField(pDetail, "CHEQUE");
		String moneda = returnField(pDetail, "CMONEDA");
		
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_OBTAINREJECTION);
		sql.setDate(FECHA, (Date) BeanManager.convertObject(returnField(pDetail,FECHA), Date.class));
		sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		sql.setString("SUCURSAL", agencia);
		sql.setString("OFICINA", oficina);
		sql.setString("TIPOCHEQUE", tipoCheque);
		sql.setString("CHEQUE", numCheque);
		sql.setString("MONEDA", moneda);
		ScrollableResults rs = null;
		// Page numbers count from 1: page 3 with 10 requested records skips 20 rows, while page 1
		// or lower starts at the first row.
		if (structurefield.getPageNumber() > 1) {
			sql.setFirstResult((structurefield.getPageNumber() - 1)
					* structurefield.getRequestedRecords());
		}
		// Reads at most one row more than the page size, for example 11 rows when 10 are
		// requested.
		sql.setMaxResults(structurefield.getRequestedRecords() + 1);
		rs = sql.scroll();
		return rs;
	}
}
