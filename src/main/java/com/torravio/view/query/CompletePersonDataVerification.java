/*
 * Defaults CONFORME to "0" in each TPERSONAVERIFICACIONDATOS record where it is null, but only
 * when the CPERSONA, CCUENTA and CTIPOPERSONA criteria all have values.
 */
package com.torravio.view.query;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

public class CompletePersonDataVerification extends QueryCommand {

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table tpvd = pDetail.findTableByName("TPERSONAVERIFICACIONDATOS");

		if (tpvd != null) {
			Object cpersona = tpvd.findCriterionByName("CPERSONA").getValue();
			Object ccuenta = tpvd.findCriterionByName("CCUENTA").getValue();
			Object ctipopersona = tpvd.findCriterionByName("CTIPOPERSONA").getValue();

			if (cpersona != null && ccuenta != null && ctipopersona != null) {
				for (Record r : tpvd.getRecords()) {
					if (r.findFieldByName("CONFORME").getValue() == null) {
						r.findFieldByName("CONFORME").setValue("0");
						// The old value is set to the same "0" so that value and old value match.
						r.findFieldByName("CONFORME").setOldValue("0");
					}
				}
			}
		}

		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Nothing to undo; the detail is returned unchanged.
		return pDetail;
	}

}
