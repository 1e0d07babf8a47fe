/*
 * Assigns a clearing account type to local checks deposited on the request's accounting date that
 * have none yet. A check whose fechalote_camara equals its fcontabledeposito gets 2700, and any
 * other dated check gets 2600; each is saved at once. Checks with a null fechalote_camara are left
 * unchanged and stay in the query's result for later runs.
 */
package com.torravio.view.maintenance;

import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.List;

public class UpdateLocalCheck extends MaintenanceCommand
{
    private final static String HQLLOCALCHECK = " select o from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o "
	    + " where o.fcontabledeposito = :FECHA "
	    + " and o.ctipocuentacamara is null ";
    
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception
    {
	Date fecha = pDetail.getAccountingdate();
	UtilHB util = new UtilHB();
	util.setSentence(HQLLOCALCHECK);
	util.setDate("FECHA", fecha);
	List<Tlocalcheckaccount> lista = util.getResults();
	if (!lista.isEmpty())
	{
	    for (Tlocalcheckaccount check : lista)
	    {
		// Without this null check, equals would be called on a null batch date.
		if (check.getFechalote_camara() != null)
		{
		    if (check.getFechalote_camara().equals(check.getFcontabledeposito()))
		    {
			// Mismo dia
			check.setCtipocuentacamara(2700);
			Helper.saveOrUpdate(check);
		    }
		    else
		    {
			check.setCtipocuentacamara(2600);
			Helper.saveOrUpdate(check);
		    }
		}
	    }
	}
	
	return pDetail;
    }
    
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception
    {
	// Returns null; nothing is reversed.
	return null;
    }
    
}
