/*
 * Rejects the request with PER0099 unless the CODIGODEPOSITO field holds exactly 13 characters;
 * reversal returns the detail unchanged.
 */
package com.torravio.view.maintenance;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

/*
 * Nombre de la clase:ValidateCodAccount
 */
public class ValidateCodAccount extends MaintenanceCommand
{
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception { 
		
		String CodAccount = pDetail.findFieldByName("CODIGODEPOSITO").getStringValue();  
		// The length counts characters of the string value, so "123" gives 3 and is rejected; only
		// the count is checked.
		Integer count = CodAccount.length();
		
		if (count!=13)
			throw new TorravioException("PER0099","EL CODIGO DEL DEPOSITANTE DEBE TENER 13 DIGITOS", new Object[] {});
		return pDetail;
	}
	
	@Override	
	public Detail executeReverse(Detail pDetail) throws Exception	
	{
		return pDetail;
	}

}
