/*
 * Encrypts the CADENA field and stores the result as the text value of the company system
 * parameter named by the PARAMETRO field, keyed by the company and the default expiry timestamp.
 * executeReverse returns the detail unchanged.
 */
package com.torravio.view.maintenance.austro.checkbook;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class SavePinCheckbook extends MaintenanceCommand{
    
	private static final long serialVersionUID = 1L;
	/**
	 * A single Decrypt instance per command, used here only for its encrypt method.
	 */
	private Decrypt encriptado = new Decrypt();
    
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		this.savePin(pDetail);
		return pDetail;
	}

	public void savePin(Detail pDetail) throws Exception {
		String parametro = pDetail.findFieldByNameCreate("PARAMETRO").getStringValue();
		String cadena = pDetail.findFieldByNameCreate("CADENA").getStringValue();
		String cadenaEncriptada= this.encriptado.encrypt(cadena);
		TsystemparametercompanyKey pkBean = new TsystemparametercompanyKey(pDetail.getCompany(),parametro ,ApplicationDates.getDefaultExpiryTimestamp());
		// The parameter row is loaded by its key and then updated. Only its text value is
		// replaced, and no new row is created here.
		Tsystemparametercompany bean = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, pkBean);
		bean.setValortexto(cadenaEncriptada);
		Helper.update(bean);
	}
	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	
}
