/*
 * Refuses a new passbook number that an account already holds within the same company.
 * executeNormal requires field NUMEROLIBRETANUEVA and counts passbook-account rows at the default
 * expiry timestamp for the detail's company with that number. It throws DVI387 when any exist and
 * DVI099 when the field is absent; reversal returns the detail unchanged.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ValidateUniqueNoteBookForAccount extends MaintenanceCommand{

	private static final long serialVersionUID = 1L;
		
	private static final String HQL_NOTEBOKK = "select count(*) from Tnotebookaccount t "+
												"where t.pk.fhasta = :expireDate and "+
												"t.pk.cpersona_compania = :company and "+
												"t.numerolibreta = :notebook";															
				

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		String notebooknumber = "";
		Field fnotebooknumber = pDetail.findFieldByName("NUMEROLIBRETANUEVA");
		
		// Only a missing field throws DVI099; a field that exists is queried with whatever value
		// it holds.
		if(fnotebooknumber != null){
				
			notebooknumber = (String)fnotebooknumber.getValue();
				
			UtilHB utilHB = new UtilHB(HQL_NOTEBOKK);
			utilHB.setTimestamp("expireDate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			utilHB.setInteger("company", pDetail.getCompany());
			utilHB.setString("notebook", notebooknumber);
			
			Long count = (Long)utilHB.getObject();
			
			// Any count above zero, such as one existing row, rejects the number.
			if(count>0){						
				throw new TorravioException("DVI387",
				"EL N\u00daMERO DE LIBRETA {0} YA SE ENCUENTRA ASIGNADO A OTRA CUENTA",
				new Object[] { notebooknumber });					
			}							
			
			return pDetail;
				
		}else{
		
			throw new TorravioException("DVI099",
				"DATO REQUERIDO PARA VALIDACION O CONSULTA NO RECIBIDO: {0}",
				new Object[] { "NUMEROLIBRETANUEVA"});
		}
				
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {		
		return pDetail;
	}

}
