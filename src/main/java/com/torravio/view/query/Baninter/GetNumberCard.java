/*
 * Maintenance command that delegates to AccountNumberBanInter.executeNormal, so the same account,
 * authorization number and DOCUMENTO changes are applied to the detail it receives.
 */
package com.torravio.view.query.Baninter;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 *Clase usada para obtener el numero de cuenta de un pan determinado
 *
 */

public class GetNumberCard extends MaintenanceCommand{
	    
	    public GetNumberCard(){
	        
	    }
	    
	    public Detail executeNormal(Detail detail) throws Exception {
	    	 AccountNumberBanInter accountnumber = new AccountNumberBanInter(); 
	    	 accountnumber.executeNormal(detail);
	    	 return detail;
	    }
  
	    /**
	     * Reverse runs the same forward lookup rather than undoing it, so a reversal also draws a
	     * new authorization number.
	     */
	    public Detail executeReverse(Detail detail) throws Exception {
	    	 AccountNumberBanInter accountnumber = new AccountNumberBanInter(); 
	    	 accountnumber.executeNormal(detail);
	    	 return detail;
	    }

}
