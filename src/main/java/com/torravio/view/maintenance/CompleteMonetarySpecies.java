/*
 * Numbers each record of the TCAJADETALLEESPECIESMONETARIAS table from 1 upward and stamps it with
 * a message number. The number comes from the current financial transaction when one exists, and
 * otherwise from the detail's message id.
 */
package com.torravio.view.maintenance;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class CompleteMonetarySpecies extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		Table tdenominacionseries = detail.findTableByName("TCAJADETALLEESPECIESMONETARIAS");
		String numeromensaje = detail.getMessageId();
		
		// When the table is absent, the detail is returned unchanged.
		if(tdenominacionseries != null) {
			this.addData(numeromensaje,tdenominacionseries);
		}
		return detail;
	}

	private void addData(String numeromensaje, Table tdenominacionseries) {
		// The counter is pre-incremented before each assignment, so three records receive 1, 2 and
		// 3.
		int secuencia = 0;
		for(Record rseries : tdenominacionseries.getRecords()) {	
			// Prefer the message number of the current financial transaction when there is one
			numeromensaje = (TransactionHelper.getTransactionData()!=null && TransactionHelper.getTransactionData().getFinancialTransaction() !=null ? 
					TransactionHelper.getTransactionData().getFinancialTransaction().getMessagenumber() : numeromensaje);
			
			rseries.findFieldByName("NUMEROMENSAJE").setValue(numeromensaje);
			rseries.findFieldByName("SDETALLEESPECIEMONETARIA").setValue(++secuencia);
		}
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

}
