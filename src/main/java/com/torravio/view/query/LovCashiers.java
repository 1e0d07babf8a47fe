/*
 * Lists the distinct users of the Detail's company, origin branch and origin office who hold the
 * role given by the command parameter, and pages them into the CUSUARIO column of the
 * VCAJEROSDISPONIBLES table. The company, session and role records must all share the default
 * expiry timestamp. A CUSUARIO criterion narrows the list with a LIKE filter, and UtilHB applies
 * the page number and page size.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.ScrollableResults;

/**
 * Lista los usuarios de la sucursal y oficina de origen de la compania
 * que tienen el rol indicado en el parametro del comando.
 * 
 */
public class LovCashiers extends QueryCommand {

	/**
	 * Tusersesion and Tusercompanyrole are joined to Tusercompany on user and fhasta, with the
	 * role table also joined on company, so a user appears only with a session row and the role
	 * under the same expiry.
	 */
	private static final String HQL_USUARIOS ="select distinct(a.pk.cusuario) from com.torravio.hb.persistence.safe.Tusercompany a, com.torravio.hb.persistence.safe.Tusersesion b, com.torravio.hb.persistence.safe.Tusercompanyrole c where " +
			 "b.pk.cusuario=a.pk.cusuario and b.pk.fhasta=a.pk.fhasta and c.pk.cpersona_compania=a.pk.cpersona_compania and c.pk.cusuario=a.pk.cusuario and c.pk.fhasta=a.pk.fhasta " +
			 "and a.csucursal = :pBranch and a.coficina= :pOffice and a.pk.fhasta= :expire and a.pk.cpersona_compania= :pCompany and c.pk.crol= :pRole";

	public Detail execute(Detail pDetail) throws Exception {
		Table structurefield=null;

		structurefield = pDetail.findTableByName("VCAJEROSDISPONIBLES");

		if (structurefield != null) {
			ScrollableResults rs = getStructureField(structurefield, pDetail);
			String[] pColumns={"CUSUARIO"};
			new ScrollToPage(rs, structurefield, pColumns);
		}
		

		return pDetail;
	}

	private ScrollableResults getStructureField(Table structurefield,
			Detail pDetail) throws Exception {
		ScrollableResults rs = null;
		String cusuario = (String) BeanManager.convertObject(structurefield
				.findCriterionByName("CUSUARIO").getValue(), String.class);
		// The role code is the command parameter converted with Integer.valueOf; company, branch
		// and office come from the Detail, not from criteria.
		Integer rol=Integer.valueOf(getParameter());
		UtilHB util = new UtilHB(armarSentencia(cusuario));
		util.setPage(structurefield.getPageNumber());
		util.setRecordperpage(structurefield.getRequestedRecords());
		
		util.setInteger("pCompany", pDetail.getCompany());
		util.setInteger("pBranch", pDetail.getOriginBranch());
		util.setInteger("pOffice", pDetail.getOriginOffice());
		util.setInteger("pRole", rol);
		util.setTimestamp("expire", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		

		// Bound only when armarSentencia appended the LIKE clause, which it does under the same
		// null test.
		if (cusuario != null) {
			util.setString("cusuario", cusuario);
		}

		rs = util.getScroll();
		return rs;
	}

	private String armarSentencia(String cusuario) {

		String ordengrupo = " order by a.pk.cusuario";
		String condicion = " and a.pk.cusuario like :cusuario ";
		String sql_final = LovCashiers.HQL_USUARIOS;

		if (cusuario != null) {
			sql_final += condicion;
		}
		return sql_final + ordengrupo;
	}

}
