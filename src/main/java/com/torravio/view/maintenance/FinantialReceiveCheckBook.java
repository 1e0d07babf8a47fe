/*
 * Posts a single financial transaction for receiving checkbooks. It requires the TCUENTACHEQUERAS
 * table in the detail and rejects an empty selection. It then books subsystem 04, transaction
 * 7073, with an amount equal to the number of selected records. The reverse path returns the
 * detail without posting anything.
 */
package com.torravio.view.maintenance;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.validate.VerifyControlField;

import java.math.BigDecimal;

public class FinantialReceiveCheckBook extends MaintenanceCommand
{

	public Detail executeNormal(Detail pDetail) throws Exception
	{
		VerifyControlField verify = new VerifyControlField();
		verify.existTable(pDetail, "TCUENTACHEQUERAS");
		Table table = pDetail.findTableByName("TCUENTACHEQUERAS");
		Integer vNumRegistros = table.getRecordCount();
		// This check runs before any request is built, so an empty selection posts nothing.
		if (vNumRegistros.intValue() == 0)
			throw new TorravioException("DVI178", "SELECCIONE POR LO MENOS UNA CHEQUERA.");
		
		FinancialRequest freq = pDetail.toFinancialRequest();
		// The request is built from the detail and its items are cleared, so the only item sent is
		// the one added below.
		freq.cleanItems();
		freq.setSubsystem("04");
		freq.setTransaction("7073");
		Integer vSubAccount=Constant.BD_ZERO_INTEGER;
		// The amount is a count, not money: selecting 3 checkbooks posts a value of 3 in the local
		// currency read from the financial configuration.
		BigDecimal vValor=new BigDecimal(vNumRegistros.intValue());
		String vMoneda= PropertiesHandler.getConfig("financial").getString("localCurrency");
		ItemRequest item = new ItemRequest(Constant.BD_ONE_INTEGER,pDetail.getCompany(),null,vSubAccount,vValor,vMoneda);
        freq.addItem(item);
        new FinancialTransaction(freq);
		return pDetail;
	}

	public Detail executeReverse(Detail pDetail)
	{
		return pDetail;
	}

}
