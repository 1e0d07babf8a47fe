/*
 * Query-side entry point that runs the AccountNumberBanInter lookup on the detail, with the same
 * field additions as the maintenance command.
 */
package com.torravio.view.query.Baninter;

import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

public class ReadNumberCard extends QueryCommand{

	 public ReadNumberCard(){
	        
	    }
	    
	    public Detail execute(Detail detail) throws Exception {
	    	 AccountNumberBanInter accountnumber = new AccountNumberBanInter(); 
	    	 accountnumber.executeNormal(detail);
	    	return detail;
	    }
	
}
