/*
 * Sets CUSUARIO on each record of the detail's TCUENTACHEQUERAS table to the detail's user before
 * the maintenance continues. Reversal returns the detail untouched.
 */
package com.torravio.view.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.validate.VerifyControlField;

public class ChaqueUserCheckbook extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		VerifyControlField verify = new VerifyControlField();
		verify.existTable(pDetail, "TCUENTACHEQUERAS");
		verify.existFieldInTable(pDetail, "TCUENTACHEQUERAS", "CUSUARIO");
		Table tabla = pDetail.findTableByName("TCUENTACHEQUERAS");
		for (Record r : tabla.getRecords()) {
			// Any value already in CUSUARIO is overwritten with the string form of getUser(), the
			// same for every record.
			r.findFieldByName("CUSUARIO").setValue(pDetail.getUser().toString());
		}
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}

}
