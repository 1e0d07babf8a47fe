/*
 * Debits the amount given on each row of the detail's DEBITAR table from the account on that row.
 * Each row becomes one posting. A single FinancialRequest built from the detail is reused: its
 * items are cleared and it is re-stamped for each row, then posted by constructing a
 * FinancialTransaction. An unknown account throws, which ends the loop.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

/**
 * Realiza el debito del importe indicado a cada cuenta de la tabla DEBITAR.
 */
public class DebitCommand extends MaintenanceCommand {

	/**
	 * Debitar.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tablaCuentas = pDetail.findTableByName("DEBITAR");
		String cuenta=null;
		BigDecimal monto=null;
		// The request is built once from the detail. Its items are cleared on each row, so each
		// posting carries exactly one item.
		FinancialRequest freq = pDetail.toFinancialRequest();
		/*Para cada cuenta de la tabla realizamos el debito*/
		for(Record rec:tablaCuentas.getRecords()){
			// Rows with a null CUENTA are skipped. IMPORTE is converted to BigDecimal whatever
			// type it arrives in.
			if(rec.findFieldByName("CUENTA").getValue()!=null){
				cuenta=(String) rec.findFieldByName("CUENTA").getValue();
				monto=(BigDecimal) BeanManager.convertObject(rec.findFieldByName("IMPORTE").getValue(),BigDecimal.class);
				/*buscamos la cuenta a debitar*/
				TaccountKey taccountKey = new TaccountKey(cuenta, ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
				// The account is looked up by number, current-version timestamp and company.
				Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
				if (taccount == null) {
					// The first unknown account throws GEN001, and any later rows are not
					// processed.
					throw new TorravioException("GEN001", "CUENTA {0} NO EXISTE", new Object[] { cuenta });
				}
				
				/*Armamos los item*/
				freq.cleanItems();
				
		        // The subsystem, transaction and version come from the detail itself and are the
		        // same for every row.
		        freq.setSubsystem(pDetail.getSubsystem());
		        freq.setTransaction(pDetail.getTransaction());
		        freq.setVersion(pDetail.getVersion());
		        //informacion de la cuenta debito 
		        ItemRequest debito = new ItemRequest(1,taccount.getPk().getCpersona_compania(),taccount.getPk().getCcuenta(),0,monto,taccount.getCmoneda());
		        
		        // One item with rubro 1, the account's company, number and currency, subaccount 0
		        // and the row amount.
		        freq.addItem(debito);
		        new FinancialTransaction(freq);
			}		
			
		}	
		return pDetail;
	}				
	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
