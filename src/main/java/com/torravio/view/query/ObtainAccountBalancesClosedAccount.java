/*
 * Looks up the account named by the request's CCUENTA field, asks ObtainAmountCancel for its
 * closing amounts, and writes the first one, rounded to two decimals, as SCONTABLE in one new
 * E-SALDOS row. The table is cleared first, so a missing account code or a null amount list leaves
 * it empty.
 */
package com.torravio.view.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.BeanManager;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.common.ObtainAmountCancel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ObtainAccountBalancesClosedAccount extends QueryCommand {

	/**
	 * Carries the rounded amount from execute to fillAccountant; it must be set before fillDetail
	 * runs.
	 */
	private BigDecimal balancecancel;
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		String ccuenta = null;

		Table balancetable = pDetail.findTableByAlias("E-SALDOS");
		balancetable.clearRecords();
		ccuenta = (String) BeanManager.convertObject(pDetail.findFieldByNameCreate("CCUENTA").getValue(),String.class);
		Integer pCompany = pDetail.getCompany();
		if (ccuenta != null) {
			AccountHelper accountHelper = new AccountHelper();
			Taccount taccount = accountHelper.getAccount(pCompany, ccuenta);
		    TransactionBalance.setBalanceData(new BalanceData());
			ObtainAmountCancel obtainAmountCancel=new ObtainAmountCancel();
			List<BigDecimal> cancelvalues=obtainAmountCancel.getAmount(pDetail,taccount);
            if(cancelvalues!=null){
            // Only the first amount is used; dividing by one at scale 2, HALF_UP, turns 125.456
            // into 125.46.
            balancecancel = cancelvalues.get(0).divide(Constant.BD_ONE, 2, RoundingMode.HALF_UP);
			fillDetail(balancetable);
            }
			
		}

		return pDetail;
	}	
	
	private void fillDetail(Table balancetable) throws Exception {
		Record record = new Record();
		fillAccountant(record);
		balancetable.addRecord(record);
	}

	private void fillAccountant(Record pRecord) throws Exception {
		pRecord.findFieldByNameCreate("SCONTABLE").setValue(balancecancel.toString());
	}
	
}
