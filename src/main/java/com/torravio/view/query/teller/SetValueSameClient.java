/*
 * Sets SAMECLIENT on one row of the FINANCIERO table, using a parameter of the form "FIELD-ROW".
 * The value is "1" when that control field equals "S", and "0" otherwise.
 */
package com.torravio.view.query.teller;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class SetValueSameClient  extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		if (pDetail.findTableByName("FINANCIERO") != null) {
			/* capturando parametro */
			String parametro = getParameter();
			/* seteando valores */
			String mismoCliente = "0";
			int record = 0;
			// For example, with "CHK-2" and CHK = "S", row 2 gets "1". With CHK null, row 0 gets
			// "0".
			if (pDetail.findFieldByName(parametro.split("-")[0]).getValue() != null) {
				String valCampoControl = pDetail.findFieldByName(parametro.split("-")[0]).getValue().toString();
				String fila = parametro.split("-")[1];
				/* colocando valores */
				if (valCampoControl.compareTo("S") == 0) {
					mismoCliente = "1";
				}
				record = Integer.parseInt(fila);
			}
			
			((Record) pDetail.findTableByName("FINANCIERO").getRealData().get(record))
					.findFieldByNameCreate("SAMECLIENT")
					.setValue(mismoCliente);
		}
		
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
