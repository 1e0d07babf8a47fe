/*
 * Requires a reference to the original transaction and passes it to
 * MovementHelper.getReverseMovements. A missing IDTRANSACCIONORIGINAL fails with DVI120, and
 * reverse does nothing.
 */
package com.torravio.view.query.Baninter;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.fin.helper.MovementHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class PurchaseValidation extends MaintenanceCommand{

	@Override
	public Detail executeNormal(Detail detail) throws Exception{
		Field original = detail.findFieldByName("IDTRANSACCIONORIGINAL");
		if (original == null){
			throw new TorravioException("DVI120","NO SE HA RECIBIDO REFERENCIA TRANSACCION ORIGINAL");
		}
		String transaccion = (String) original.getValue();
		MovementHelper mh = new MovementHelper();
		// The detail is returned with no fields added, so only an exception from this call changes
		// the outcome.
		mh.getReverseMovements(transaccion); 
		
		return detail;
	}


	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
	
	
}
