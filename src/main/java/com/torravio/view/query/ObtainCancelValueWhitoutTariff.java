/*
 * Splits the closing amount in FINANCIERO into the net amount and the financial-transaction tax it
 * contains. The account's tax exemption flag decides whether the tax figure in PARAMETRO1 is used
 * at all. The tax rate is derived from that figure, and the net amount is found by dividing the
 * total by one plus the rate. The net amount is written back to VALOR and IMPORTE_CIERRE, and the
 * tax to ITF.
 */
package com.torravio.view.query;

import com.torravio.common.BeanManager;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;

public class ObtainCancelValueWhitoutTariff extends QueryCommand {

	public Detail execute(Detail pDetail) throws Exception {
	
			BigDecimal totalAmount = Constant.BD_ZERO;
			BigDecimal amountWhitoutITF = Constant.BD_ZERO;
			BigDecimal itf = Constant.BD_ZERO;
			BigDecimal itfCalculate = Constant.BD_ZERO;
			BigDecimal amountWhitoutITF2 = Constant.BD_ZERO;
			
			Table tfinanciero = pDetail.findTableByName("FINANCIERO");
			Integer pCompany = (Integer) BeanManager.convertObject(tfinanciero.findRecordByNumber(0).findFieldByName("COMPANIA").getValue(), Integer.class);
			String pAccount = (String) BeanManager.convertObject(tfinanciero.findRecordByNumber(0).findFieldByName("CUENTA").getValue(), String.class);

			
			AccountHelper ah = new AccountHelper();
			Taccount acc = ah.getAccount(pCompany, pAccount);
			// Only an exemption flag of "1" skips reading PARAMETRO1, which leaves the tax at
			// zero.
			String exonerado = acc.getExoneradoimpuesto();
			
			Table tbldata = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
			tbldata.setReadonly(true);
			
			totalAmount = (BigDecimal) BeanManager.convertObject(tfinanciero.findRecordByNumber(0).findFieldByName("VALOR").getValue(), BigDecimal.class);
			
			if(exonerado == null || exonerado.compareTo("1") != 0)
			{
				itfCalculate = (BigDecimal) BeanManager.convertObject(tbldata.findRecordByNumber(0).findFieldByName("PARAMETRO1").getValue(), BigDecimal.class);
			}

			// Without a positive total or a tax figure, the rate and base both stay zero, so the
			// tax becomes 0.00 and the net amount stays equal to the total.
			if (totalAmount.compareTo(Constant.BD_ZERO) > 0 && itfCalculate != null) 
			{
				// Worked example: a total of 1000.05 and a tax of 0.05 give a rate of 0.00005, a
				// base of 1000.05 / 1.00005 = 1000.00000, a recomputed tax of 0.05 and a net
				// amount of 1000.00.
				itf = itfCalculate.divide(totalAmount,5,BigDecimal.ROUND_HALF_DOWN);
				amountWhitoutITF = totalAmount.divide(itf.add(new BigDecimal(1)), 5,BigDecimal.ROUND_HALF_DOWN);
			}	

			// The tax is recomputed from the base and rounded to cents, and the net amount is the
			// total minus that tax, so the two always add back to the total.
			itfCalculate = amountWhitoutITF.multiply(itf).setScale(2,BigDecimal.ROUND_HALF_DOWN);
			amountWhitoutITF2= totalAmount.subtract(itfCalculate).setScale(2,BigDecimal.ROUND_HALF_DOWN);
			
			if (tfinanciero != null)
			{
				tfinanciero.findRecordByNumber(0).findFieldByName("VALOR").setValue(amountWhitoutITF2.toString());
				pDetail.findFieldByName("IMPORTE_CIERRE").setValue(amountWhitoutITF2.toString());
			}
			
			pDetail.findFieldByNameCreate("ITF").setValue(itfCalculate.toString());
			
			return pDetail;
	}

}
