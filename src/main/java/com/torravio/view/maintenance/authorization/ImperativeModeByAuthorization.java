/*
 * Forces imperative mode (MODO set to I) when the _NEEDAUT field says that no authorization is
 * required.
 */
package com.torravio.view.maintenance.authorization;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ImperativeModeByAuthorization extends MaintenanceCommand {

	public Detail executeNormal(Detail pDetail) throws Exception {
		Field fneedaut=pDetail.findFieldByName("_NEEDAUT");
		// A missing _NEEDAUT field, or any value other than 0, leaves the detail and its MODO
		// unchanged.
		if (fneedaut==null) return pDetail;
		String needaut=(String) fneedaut.getValue();
		// sin autorizacion requerida se fuerza el modo imperativo
		if (needaut!=null && needaut.compareTo("0")==0) pDetail.findFieldByNameCreate("MODO").setValue("I");
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
