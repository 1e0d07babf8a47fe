/*
 * A maintenance command whose normal run passes the company, user, origin office, branch and
 * accounting date from the Detail to ProcessCifinResponse; the reverse run does nothing.
 */
package com.torravio.view.cifin.process;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * Realiza la carga y el procesamiento de la respuesta CIFIN
 */
public class UploadFile extends MaintenanceCommand {

	public Detail executeNormal(Detail pDetail) throws Exception {
		
		ProcessCifinResponse proc = new ProcessCifinResponse ();
		// The company, office, branch and date are each turned into text with toString, so if any
		// of them is null a NullPointerException is thrown before procesar runs.
		proc.procesar(pDetail.getCompany().toString(), pDetail.getUser(), pDetail.getOriginOffice().toString(), pDetail.getOriginBranch().toString(), pDetail.getAccountingDate().toString());

		// No Detail is returned to the caller in either direction.
		return null;
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return null;
	}
}
