/*
 * Posts one financial request per row of TTARJETAPLASTICOS whose CESTATUSPLASTICO is ENV or ENT.
 * Each goes to subsystem 16, transaction 7002, with the NUMEROTARJETA card number as document and
 * one item of amount one in local currency. Rows with any other status are skipped. Each posting
 * is its own FinancialTransaction, so postings already made stay made if a later row fails.
 * executeReverse returns the request unchanged.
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

public class FinantialGivePlasticCard extends MaintenanceCommand{
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		VerifyControlField verify=new VerifyControlField();
		verify.existTable(pDetail, "TTARJETAPLASTICOS");
		Table table = pDetail.findTableByName("TTARJETAPLASTICOS");
		// The row count is taken before the loop and used only for the empty check after it.
		Integer vNumRegistros = table.getRecordCount();		
		for(Record rec :table.getRecords()){
			// The status value is cast to String and compared exactly, so ENV and ENT must match
			// in case.
			if( (rec.findFieldByName("CESTATUSPLASTICO"))!=null && (((String)(rec.findFieldByName("CESTATUSPLASTICO").getValue())).compareTo("ENV")==0
					||((String)(rec.findFieldByName("CESTATUSPLASTICO").getValue())).compareTo("ENT")==0)){
			    FinancialRequest freq = pDetail.toFinancialRequest();
				freq.cleanItems();
				freq.setSubsystem("16");
				freq.setTransaction("7002");
				freq.setNewaccountoffice(pDetail.getOriginoffice());
				freq.setNewaccountbranch(pDetail.getOriginbranch());
				freq.setDocument((String)rec.findFieldByName("NUMEROTARJETA").getValue());
				Integer  vRubro   = 1;
				Integer  vCompany = pDetail.getCompany();
				String   vAccount = "";
				Integer  vSubAccount = 0;
				// Each posting carries a count of one, for the card of the current row. For example,
				// 3 rows with 2 in ENV give two postings of 1 each.
				BigDecimal vValor     = BigDecimal.ONE;
				String   vMoneda  = FinancialParameters.getInstance().getStringValue("localCurrency");
				ItemRequest  item = new ItemRequest(vRubro,vCompany,vAccount,vSubAccount,vValor,vMoneda);
				freq.addItem(item);
				new FinancialTransaction(freq);
			}
		}
		// This check runs after the loop. With no rows nothing is posted and the call ends with
		// DVI181. If rows exist but none is ENV or ENT, nothing is posted and no error is raised.
		if(vNumRegistros==0){
			throw new TorravioException("DVI181", "SELECCIONE POR LO MENOS UN PLASTICO.");
		}
		
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}

}
