/*
 * Issues a reversal of an earlier transaction named by IDTRANSACCIONORIGINAL and reports that
 * transaction's amount in MONTO. The original is loaded from TTransactionsByDay. A copy of the
 * detail is retargeted to its subsystem, transaction, version, branch and office, marked as a
 * reverse and run through MaintenanceProcessor. Without the field or a matching row, the detail
 * comes back unchanged.
 */
package com.torravio.view.query.Baninter;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.uci.TTransactionsByDay;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.maintenance.MaintenanceProcessor;

public class PartialReversedBanInter extends MaintenanceCommand{

@Override
public Detail executeNormal(Detail detail) throws Exception {
    Field campo = detail.findFieldByName("IDTRANSACCIONORIGINAL");
    if (campo==null){
    	return detail;
    }
    if((String) campo.getValue() != null){
    	String idtransaccion = (String) campo.getValue();
    	TTransactionsByDay transaction = (TTransactionsByDay) Helper.getSession().get(TTransactionsByDay.class,idtransaccion);
    	if (transaction!= null){
        	    Detail reverso = new Detail();        		
        		detail.copyToDetail(reverso);
        		reverso.setSubsystem(transaction.getCsubsistema());
        		reverso.setTransaction(transaction.getCtransaccion());
        		reverso.setVersion(transaction.getVersiontransaccion());
        		// Branch and office go through toString and parseInt, so both must hold integer
        		// text.
        		reverso.setOriginbranch(Integer.parseInt(transaction.getCsucursal().toString()));
        		reverso.setOriginoffice(Integer.parseInt(transaction.getCoficina().toString()));
        		// The "RP" suffix gives the reversal its own message id, so "A100" becomes
        		// "A100RP", while messageidreverse points back at the original transaction id.
        		reverso.setMessageid(reverso.getMessageid()+"RP");
        		reverso.setMessageidreverse(idtransaccion);
        		reverso.setReverse("1");
        		MaintenanceProcessor insert = new MaintenanceProcessor();
        		reverso = insert.executeNormal(reverso);	        		
        		String amount = ""+transaction.getValor();
        		Field field = new Field("MONTO",amount);
        	    detail.addField(field);	        		
        	}
    }
    return detail;
}

@Override
public Detail executeReverse(Detail pDetail) throws Exception {
	return pDetail;
}
}
