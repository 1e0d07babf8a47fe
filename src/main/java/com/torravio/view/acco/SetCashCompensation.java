package com.torravio.view.acco;

import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

/**
 * Moves an office's cash purchase or sale onto the NOSTRO account when the transaction comes from
 * another office. The NOSTRO office itself posts nothing.
 */
public class SetCashCompensation extends MaintenanceCommand {

	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		
		Integer company = detail.getCompany();
		// The office is turned into text so it can be compared with the company's OFICINANOSTRO
		// parameter string.
		String office = String.valueOf(detail.getOriginoffice());
		String moneda = FinancialParameters.getInstance().getStringValue("localCurrency");
		CashCompensation cashCompensation = new CashCompensation();
		
		//1.Obtenemos la informacion de la oficina nostro
		String oficinaNostro = cashCompensation.getSystemParameterCompany(company, "OFICINANOSTRO");
		
		//2.Validamos si la oficina de la transaccion es diferente a la oficina Nostro
		if(oficinaNostro.compareTo(office) != 0){
			
			//3.Si la oficina de la transaccion es diferente a la oficina Nostro entonces...
			
			//3.1.Obtenemos la informacion de la cuenta origen de la nostro
			String cuentaNostro = cashCompensation.getSystemParameterCompany(company, "CUENTANOSTRO");
			
			//3.2.Seleccionamos la informacion de la transaccion a generar
			Tsubsystemtransactionevent tsubsystemtransactionevent = new Tsubsystemtransactionevent();
			tsubsystemtransactionevent = cashCompensation.getSubsystemTransactionEvent(company, "SET_CASH_COMPENSATION");
			String csubsistema = tsubsystemtransactionevent.getCsubsistema_transaccion();
			String ctransaccion = tsubsystemtransactionevent.getCtransaccion();
			Integer rubro = tsubsystemtransactionevent.getRubro();
						
			//3.3.Calculamos el valor total de la compra/venta de la oficina
			FinancialRequest financialRequest = detail.toFinancialRequest();
			// The amount is read while the request still holds its purchase and sale items, so
			// this must come before cleanItems.
			BigDecimal amount = cashCompensation.getAmount(financialRequest);
			
			//3.4.Eliminamos los items de compra/venta y asignamos la transaccion de compensacion
			financialRequest.cleanItems();
			// The compensation posts under the transaction configured for the
			// SET_CASH_COMPENSATION event, not the original one.
			financialRequest.setSubsystem(csubsistema);
			financialRequest.setTransaction(ctransaccion);
						
			//3.5.Llenamos el item final con el valor de compra/venta sobre la cuenta NOSTRO
			ItemRequest itemRequest = new ItemRequest(rubro, company, cuentaNostro, Integer.valueOf(0), amount, moneda);
			// This single item, in the local currency, replaces all the original items.
			financialRequest.addItem(itemRequest);
	        
			//3.6.Ejecutamos la transaccion de compensacion
	        new FinancialTransaction(financialRequest);	       
		}
		
		// The detail is returned unchanged. The compensation affects only the financial
		// transaction.
		return detail;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		// Reversal posts nothing, so any compensation already posted stays in place.
		return detail;
	}

}
