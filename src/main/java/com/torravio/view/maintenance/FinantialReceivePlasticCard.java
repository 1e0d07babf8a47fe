/*
 * Posts one financial transaction for each plastic card record whose status is REC or SUC. Each
 * uses subsystem 16, transaction 7000, with the card number as the document. Records come from the
 * TTARJETAPLASTICOS table after checking that it exists, and records without a status field are
 * skipped. The empty-table check runs only after the loop, which posts nothing when there are no
 * records. The reverse path returns the detail unchanged.
 */
package com.torravio.view.maintenance;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.validate.VerifyControlField;

import java.math.BigDecimal;

public class FinantialReceivePlasticCard extends MaintenanceCommand
{

	public Detail executeNormal(Detail pDetail) throws Exception
	{
		VerifyControlField verify = new VerifyControlField();
		verify.existTable(pDetail, "TTARJETAPLASTICOS");
		Table table = pDetail.findTableByName("TTARJETAPLASTICOS");
		Integer vNumRegistros = table.getRecordCount();
	
		// Every record is visited; records with other statuses post nothing but still count toward
		// the total checked after the loop.
		for (Record rec : table.getRecords()) {
	
			// When the status field is present its value is cast to String, so it must hold text.
			if(rec.findFieldByName("CESTATUSPLASTICO")!=null)
			if (((String)rec.findFieldByName("CESTATUSPLASTICO").getValue()).compareTo("REC")==0 ||
				((String)rec.findFieldByName("CESTATUSPLASTICO").getValue()).compareTo("SUC")==0  ) //xRecibido
			{
			   FinancialRequest freq = pDetail.toFinancialRequest();
			   // A fresh request is built from the detail for each qualifying card and then
			   // emptied, so each transaction carries exactly one item.
			   freq.cleanItems();
			   freq.setSubsystem("16");
			   freq.setTransaction("7000");
			   freq.setDocument((String)rec.findFieldByName("NUMEROTARJETA").getValue()); //NUmero Plastico
			   Integer vRubro=1;
               Integer vCompany=pDetail.getCompany();
       		   String vAccount="";
      		   Integer vSubAccount=0;
      		   // Each posted transaction carries a count of one, for the card of the current
      		   // record, so with 4 records of which 2 qualify, two transactions of amount 1 are posted.
      		   BigDecimal vValor=BigDecimal.ONE;
      		   String vMoneda= FinancialParameters.getInstance().getStringValue("localCurrency");
      		   ItemRequest item = new ItemRequest(vRubro,vCompany,vAccount,vSubAccount,vValor,vMoneda);
    		   freq.addItem(item);
     		   new FinancialTransaction(freq);
			}
	    }
		
		// This tests the total record count, not the qualifying ones: a table whose records all
		// have other statuses passes without error and without postings.
		if(vNumRegistros.intValue() == 0) throw new TorravioException("DVI181","SELECCIONE POR LO MENOS UN PLASTICO.");
		
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail)
	{
		return pDetail;
	}

}
