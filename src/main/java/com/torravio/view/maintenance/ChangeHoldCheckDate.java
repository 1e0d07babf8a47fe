/*
 * Moves the release date (faliberar) of pending local or remitted checks from one date to another
 * with a native SQL update. executeNormal chooses the statement from TIPO_CHEQUES. setFechaLiberar
 * then binds the current and new dates and executes it on the Helper session.
 */
package com.torravio.view.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;

import org.hibernate.SQLQuery;

public class ChangeHoldCheckDate extends MaintenanceCommand
{
	/**
	 * Passed to createSQLQuery, so this is native SQL on the table; it touches only rows with
	 * faliberar on the current date that are not returned, not confirmed and have no return date.
	 */
	private static final String HQL_LOCALCHECK = "UPDATE TCUENTACHEQUESLOCALES SET " +
                                                 "faliberar=:fechaNueva WHERE " +
                                                 "faliberar=:fechaActual AND " +
                                                 "devuelto=0 AND " +
                                                 "confirmado=0 AND " +
                                                 "fdevolucion is null";

	/**
	 * Same filter and update as the local statement, applied to the remittance checks table.
	 */
	private static final String HQL_REMITCHECK = "UPDATE TCUENTACHEQUESREMESAS SET " +
                                                 "faliberar=:fechaNueva WHERE " +
                                                 "faliberar=:fechaActual AND " +
                                                 "devuelto=0 AND " +
                                                 "confirmado=0 AND " +
                                                 "fdevolucion is null";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception
	{
		String typeChecks = (String) pDetail.findFieldByName("TIPO_CHEQUES").getValue();
	    // Both dates go through BeanManager into java.sql.Date; the field names differ in case
	    // ("FechaActual" vs "fechaNueva") and must match the detail exactly.
	    Date fechaActual  = (Date) BeanManager.convertObject( pDetail.findFieldByName("FechaActual").getValue(), Date.class);
	    Date fechaNueva   = (Date) BeanManager.convertObject( pDetail.findFieldByName("fechaNueva").getValue(), Date.class);

	    // Any other TIPO_CHEQUES value runs no update; a null value throws NullPointerException at
	    // compareTo.
	    if(typeChecks.compareTo("LOCALCHECK")==0)
	    {
	       setFechaLiberar(HQL_LOCALCHECK, fechaActual, fechaNueva);
	    }
	    else if(typeChecks.compareTo("REMITCHECK")==0)
	    {
	       setFechaLiberar(HQL_REMITCHECK, fechaActual, fechaNueva);
	    }
		return pDetail;
	}

	public void setFechaLiberar(String sql, Date fechaActual, Date fechaNueva)
	{
      SQLQuery sqlChangeDate = Helper.getSession().createSQLQuery(sql);
      sqlChangeDate.setDate("fechaNueva", fechaNueva);
      sqlChangeDate.setDate("fechaActual", fechaActual);
      // The affected row count is discarded, so zero matching checks passes silently.
      sqlChangeDate.executeUpdate();
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		// Reverse returns null rather than the detail.
		return null;
	}
}
