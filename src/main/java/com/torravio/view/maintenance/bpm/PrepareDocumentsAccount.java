/*
 * When the detail carries a TCUENTADOCUMENTOS table, stores that table's alias in _TABLE. If
 * _CUENTA is set, it also looks up the account for the detail's company at the default expiry
 * timestamp and stores the account name in _NOMBRE_CUENTA. Any exception inside the try is logged
 * as severe and swallowed, so a failed lookup still returns the detail; executeReverse returns it
 * unchanged.
 */
package com.torravio.view.maintenance.bpm;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

/**
 * Preparacion de registros con documentos cargados para una cuenta 
 * 
 */
public class PrepareDocumentsAccount extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	public Detail executeNormal(Detail detail) throws Exception {

		Table t = detail.findTableByName("TCUENTADOCUMENTOS");
		
		if(t!=null)
		{
			try{
				detail.findFieldByNameCreate("_TABLE").setValue(t.getAlias());
				//Almacenar el nombre de la cuenta
				String cuenta = detail.findFieldByNameCreate("_CUENTA").getStringValue();
				if(cuenta!=null)
				{
					TaccountKey tak = new TaccountKey(cuenta, ApplicationDates.getDefaultExpiryTimestamp(),
							detail.getCompany());	
					Taccount ta = (Taccount)Helper.getBean(Taccount.class, tak);
					detail.findFieldByNameCreate("_NOMBRE_CUENTA").setValue(ta.getNombrecuenta());
				}
			}
			catch (Exception e)
			{
	    		UCILogger.getInstance().severe(e.getMessage());
			}
		}
		return detail;
	}

	public Detail executeReverse(Detail detail) {
	    return detail;
	}

}
