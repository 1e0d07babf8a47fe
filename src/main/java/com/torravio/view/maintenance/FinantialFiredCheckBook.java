/*
 * Posts a count of the checkbooks listed in table TCUENTACHEQUERAS, which must exist and hold at
 * least one row. It sends one request to subsystem 04, transaction 7074, with sequence movement 2
 * and the origin office and branch as the new account's. The single item is rubro 1 with an empty
 * account, subaccount 0, local currency, and the row count as amount. executeReverse returns the
 * request unchanged.
 */
package com.torravio.view.maintenance;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.validate.VerifyControlField;

import java.math.BigDecimal;

public class FinantialFiredCheckBook extends MaintenanceCommand{
    
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		VerifyControlField verify=new VerifyControlField();
		verify.existTable(pDetail, "TCUENTACHEQUERAS");
		Table table = pDetail.findTableByName("TCUENTACHEQUERAS");
		Integer vNumRegistros = table.getRecordCount();
		// No rows means DVI178 and no posting. Five listed checkbooks give an amount of 5.
		if(vNumRegistros==0){
			throw new TorravioException("DVI178", "SELECCIONE POR LO MENOS UNA CHEQUERA.");
		}
		FinancialRequest freq = pDetail.toFinancialRequest();
		freq.cleanItems();
		freq.setSubsystem("04");
		freq.setTransaction("7074");
		freq.setNewaccountoffice(pDetail.getOriginoffice());
		freq.setNewaccountbranch(pDetail.getOriginbranch());
		freq.setSequencemovement(2);
		Integer  vRubro   = 1;
		Integer  vCompany = pDetail.getCompany();
		String   vAccount = "";
		Integer  vSubAccount = 0;
		BigDecimal vValor     = new BigDecimal(vNumRegistros.intValue());
		String   vMoneda  = FinancialParameters.getInstance().getStringValue("localCurrency");
		
		ItemRequest  item = new ItemRequest(vRubro,vCompany,vAccount,vSubAccount,vValor,vMoneda);
		freq.addItem(item);
		new FinancialTransaction(freq);
		
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}

}
