/*
 * Runs a paged query for solicitudes of one subsystem and status whose account has no document of
 * the requested type and no checkbook record. execute reads the TSOLICITUD table's criteria,
 * getStructureField binds them into an HQL string built by armarSentencia, and ScrollToPage is
 * handed the resulting scroll, the table and fixed column names. The optional date, solicitud
 * number, account and user filters enter the HQL only when their criterion value is non-null, so
 * the string and the bound parameters must stay in step.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;

import org.hibernate.ScrollableResults;

public class SolicitudesApproved extends QueryCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Every joined entity is restricted to :fhasta, which is bound to
	 * ApplicationDates.DEFAULT_EXPIRY_DATE, so only those versions of each record match; the 15
	 * selected values line up by position with pColumns in execute.
	 */
	private static final String SQL_SOLICITUDES = "select s.csubsistema, "
			+ "p.nombrelegal, "
			+ "r.pk.cgrupoproducto, g.descripcion, r.descripcion, "
			+ "s.cestatussolicitud, e.descripcion, "
			+ "s.fsolicitud, s.pk.csolicitud, "
			+ "s.ccuenta, "
			+ "s.cpersona_cliente, p.ctipopersona, p.identificacion, p.ctipoidentificacion, s.cusuario_ingreso "
			+ "from com.torravio.hb.persistence.prod.Tproductgroup g, "
			+ "com.torravio.hb.persistence.prod.Tproduct r, "
			+ "com.torravio.hb.persistence.person.Tperson p, "
			+ "com.torravio.hb.persistence.soli.Tsolicitudestatus e, "
			+ "com.torravio.hb.persistence.soli.Tsolicitude s  "
			+ "where g.pk.csubsistema=s.csubsistema and "
			+ "g.pk.cgrupoproducto=s.cgrupoproducto and "
			+ "g.pk.fhasta=:fhasta and "
			+ "r.pk.csubsistema=s.csubsistema and "
			+ "r.pk.cgrupoproducto=s.cgrupoproducto and "
			+ "r.pk.cproducto=s.cproducto and "
			+ "r.pk.fhasta=:fhasta and "
			+ "p.pk.cpersona=s.cpersona_cliente and "
			+ "p.pk.fhasta=:fhasta and "
			+ "e.pk.csubsistema=s.csubsistema and "
			+ "e.pk.cestatussolicitud=s.cestatussolicitud and "
			+ "e.pk.fhasta=:fhasta and "
			+ "s.csubsistema=:subsistema and "
			+ "s.cestatussolicitud=:estatussolicitud and "
			+ "s.pk.fhasta=:fhasta and "
			+ "not exists (select 1 from com.torravio.hb.persistence.acco.Tdocumentaccount a where "
			+ "a.pk.ccuenta = s.ccuenta and "
			+ "a.pk.ctipodocumentoproducto = :tipodocumento and "
			+ "a.pk.fhasta = :fhasta) and "
			+ "not exists (select 1 from com.torravio.hb.persistence.acco.view.Taccountcheckbook c where "
			+ "c.pk.ccuenta = s.ccuenta and " + "c.pk.fhasta = :fhasta)";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table structurefield;

		// If the request has no TSOLICITUD table, the detail is returned unchanged.
		structurefield = pDetail.findTableByName("TSOLICITUD");
		if (structurefield != null) {
			ScrollableResults rs = getStructureField(structurefield);

			// The order must match the select list of SQL_SOLICITUDES; for example, the fourth
			// name pairs with g.descripcion and the fifth with r.descripcion.
			String pColumns[] = { "CSUBSISTEMA", "NOMBRELEGAL",
					"CGRUPOPRODUCTO", "DESCRIPCION_GRUPOPRODUCTO",
					"DESCRIPCION_PRODUCTO", "CESTATUSSOLICITUD",
					"DESCRIPCION_ESTATUSSOLICITUD", "FSOLICITUD", "CSOLICITUD",
					"CCUENTA", "CPERSONA_CLIENTE", "CTIPOPERSONA",
					"IDENTIFICACION", "CTIPOIDENTIFICACION", "CUSUARIO_INGRESO" };
			new ScrollToPage(rs, structurefield, pColumns);
			// A full page is taken to mean more may follow: with 10 requested and 10 read the flag
			// is "1", with 7 read it is "0"; an exact final page of 10 still reports "1".
			structurefield.setHasMorePages(structurefield.getRecordCount() == structurefield
					.getRequestedRecords().intValue() ? "1" : "0");
		}
		return pDetail;
	}

	private ScrollableResults getStructureField(Table structurefield)
			throws Exception {
		String subsistema = null;
		String estatussolicitud = null;
		String cuenta = null;
		String tipodocumento = null;
		Date fsolicitud = null;
		String solicitud = null;
		UtilHB util;

		// These criteria are dereferenced directly, so each must exist on the table; only
		// CUSUARIO_INGRESO is checked for absence.
		subsistema = (String) BeanManager.convertObject(structurefield
				.findCriterionByName("CSUBSISTEMA").getValue(), String.class);

		estatussolicitud = (String) BeanManager.convertObject(structurefield
				.findCriterionByName("CESTATUSSOLICITUD").getValue(),
				String.class);

		tipodocumento = (String) BeanManager.convertObject(structurefield
				.findCriterionByName("CTIPODOCUMENTOPRODUCTO").getValue(),
				String.class);

		fsolicitud = (Date) BeanManager.convertObject(structurefield
				.findCriterionByName("FSOLICITUD").getValue(), Date.class);

		solicitud = (String) BeanManager.convertObject(structurefield
				.findCriterionByName("CSOLICITUD").getValue(), String.class);

		cuenta = (String) BeanManager.convertObject(structurefield
				.findCriterionByName("CCUENTA").getValue(), String.class);

		// This value is cast rather than converted, so it must already be a String.
		String cusuario = structurefield.findCriterionByName("CUSUARIO_INGRESO") != null ? (String) structurefield
				.findCriterionByName("CUSUARIO_INGRESO").getValue()
				: null;

		// The nullness passed here decides which named parameters exist in the HQL; the setter
		// guards below repeat the same tests so no parameter is bound that the query lacks.
		String hql = this.armarSentencia(fsolicitud, solicitud, cuenta, cusuario);

		util = new UtilHB(hql);
		// These three parameters are bound unconditionally, even when their criterion value is
		// null.
		util.setString("subsistema", subsistema);
		util.setString("estatussolicitud", estatussolicitud);
		util.setString("tipodocumento", tipodocumento);

		if (fsolicitud != null)
			util.setDate("fsolicitud", fsolicitud);

		if (solicitud != null)
			util.setString("solicitud", solicitud);

		if (cuenta != null)
			util.setString("cuenta", cuenta);

		if (cusuario != null)
			util.setString("cusuario", cusuario);

		util.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		// Page number and page size both come from the table, limiting the scroll to the requested
		// page.
		util.setPage(structurefield.getPageNumber());
		util.setRecordperpage(structurefield.getRequestedRecords());

		return util.getScroll();
	}

	private String armarSentencia(Date pfsolicitud, String solicitud, String pcuenta,
			String pcusuario) {
		String orden = " order by s.fdesde desc";

		// The filters use like, so callers can pass wildcard patterns; csolicitud goes through
		// to_char so it can be matched as text.
		String condfsolicitud = " and s.fsolicitud like :fsolicitud";
		String condsolicitud = " and to_char(s.pk.csolicitud) like :solicitud";
		String condcuenta = " and s.ccuenta like :cuenta";
		String condusuario = " and s.cusuario_ingreso like :cusuario";

		String sql_final = SQL_SOLICITUDES;

		if (pfsolicitud != null)
			sql_final += condfsolicitud;

		if (solicitud != null)
			sql_final += condsolicitud;

		if (pcuenta != null)
			sql_final += condcuenta;

		if (pcusuario != null)
			sql_final += condusuario;

		// The ordering must be appended after every optional condition; the newest fdesde comes
		// first.
		sql_final += orden;

		return sql_final;
	}
}
