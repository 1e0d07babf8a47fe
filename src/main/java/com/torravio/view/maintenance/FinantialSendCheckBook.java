/*
 * Marks every selected checkbook record as IMP and posts one transaction for sending them:
 * subsystem 04, transaction 7074, with an amount equal to the record count. Both the
 * TCUENTACHEQUERAS table and its CESTATUSCHEQUERA field are verified first, because the loop
 * writes to that field on each record. The request's new account office and branch are taken from
 * the detail's origin office and branch.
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

public class FinantialSendCheckBook extends MaintenanceCommand
{

	public Detail executeNormal(Detail pDetail) throws Exception
	{
		VerifyControlField verify = new VerifyControlField();
		verify.existTable(pDetail, "TCUENTACHEQUERAS");
		verify.existFieldInTable(pDetail, "TCUENTACHEQUERAS", "CESTATUSCHEQUERA");
		Table table = pDetail.findTableByName("TCUENTACHEQUERAS");
		// The status is set before the empty-count check; with no records the loop does nothing
		// and the check below then throws.
		for (Record rec : table.getRecords()) {
			rec.findFieldByName("CESTATUSCHEQUERA").setValue("IMP");
		}

		Integer vNumRegistros = table.getRecordCount();
		if (vNumRegistros.intValue() == 0)
			throw new TorravioException("DVI178", "SELECCIONE POR LO MENOS UNA CHEQUERA.");
				
		FinancialRequest freq = pDetail.toFinancialRequest();
		freq.cleanItems();
		freq.setSubsystem("04");
		freq.setTransaction("7074");
		freq.setNewaccountoffice(pDetail.getOriginoffice());
		freq.setNewaccountbranch(pDetail.getOriginbranch());
		
			Integer vRubro=1;
            Integer vCompany=pDetail.getCompany();
		    String vAccount="";
		    Integer vSubAccount=0;
		    // For 5 records the posted amount is 5, in the local currency taken from
		    // FinancialParameters.
		    BigDecimal vValor=new BigDecimal(vNumRegistros.intValue());
		    String vMoneda= FinancialParameters.getInstance().getStringValue("localCurrency");
		    ItemRequest item = new ItemRequest(vRubro,vCompany,vAccount,vSubAccount,vValor,vMoneda);
            freq.addItem(item);
		    new FinancialTransaction(freq);
		
        return pDetail;
	}

	public Detail executeReverse(Detail pDetail)
	{
		return pDetail;
	}

}
