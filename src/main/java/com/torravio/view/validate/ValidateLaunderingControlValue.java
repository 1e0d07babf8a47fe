/*
 * Flags whether a delivered amount reaches a company-wide control threshold by writing "1" or "0"
 * into the DOE field of the same Detail. The reverse pass returns the Detail unchanged.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

public class ValidateLaunderingControlValue extends MaintenanceCommand {

	public Detail executeNormal(Detail pDetail) throws Exception {
		
		BigDecimal value =  pDetail.findFieldByName("VALORENTREGADO").getBigDecimalValue();
		
		TsystemparametercompanyKey tsystemparametercompanyKey= new  TsystemparametercompanyKey  
		(pDetail.getCompany(),"LAUNDERINGCONTROLVAL",ApplicationDates.getDefaultExpiryTimestamp()) ;
			
		// The parameter row is read by its full key with the default expiry timestamp, so only the
		// current version of LAUNDERINGCONTROLVAL is used.
		Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) Helper.getSession().get(Tsystemparametercompany.class, tsystemparametercompanyKey);
		
		BigDecimal launderingControlValue=tsystemparametercompany.getValornumerico();
		
		// Reaching the threshold exactly counts as reaching it. With a threshold of 10000, a value
		// of 10000 sets "1" and 9999.99 sets "0".
		if (value.compareTo(launderingControlValue) >= 0)		{
			pDetail.findFieldByName("DOE").setValue("1");
		}else{
			pDetail.findFieldByName("DOE").setValue("0");
		}
		
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
