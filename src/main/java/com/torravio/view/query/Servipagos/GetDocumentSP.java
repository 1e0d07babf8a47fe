/*
 * Maintenance wrapper that runs DocumentQuerySP.execute on the detail for both normal and reverse,
 * so a reversal adds the same document and balance fields as the forward run.
 */
package com.torravio.view.query.Servipagos;

import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 *Clase usada para obtener los datos de documento del cliente de una cuenta
 *
 */

public class GetDocumentSP extends MaintenanceCommand{
	    
	    public GetDocumentSP(){
	        
	    }
	    
	    public Detail executeNormal(Detail detail) throws Exception {
	    	 DocumentQuerySP documents = new DocumentQuerySP(); 
	    	 documents.execute(detail);
	    	 return detail;
	    }
  
	    public Detail executeReverse(Detail detail) throws Exception {
	    	 DocumentQuerySP documents = new DocumentQuerySP(); 
	    	 documents.execute(detail);
	    	 return detail;
	    }

}
