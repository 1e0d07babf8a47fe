/*
 * Works out how much an account would pay out on cancellation and publishes it for a report. The
 * account number comes from CUENTA or, failing that, _CUENTA, and the current version of the
 * account is loaded. ObtainAmountCancel returns the balance and the tariff, and the payout is
 * their difference. The three amounts replace every record of TCONSULTAREPORTEPARAMETROS, and the
 * payout is also copied into FINANCIERO when that table is present.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.common.ObtainAmountCancel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ObtainCancelValue extends QueryCommand {

	private static final long serialVersionUID = 1L;
	
	public Detail execute(Detail pDetail) throws Exception {
		
		Field controlfield = pDetail.findFieldByName("CUENTA");
		// A field that is missing or has a null value both count as absent, so _CUENTA is tried;
		// if neither has a value, CAJ021 is thrown.
		if ((controlfield == null) || (controlfield.getValue() == null))
			controlfield = pDetail.findFieldByName("_CUENTA");
		if ((controlfield == null) || (controlfield.getValue() == null))
			throw new TorravioException("CAJ021","CUENTA NO SELECCIONADA");
		TaccountKey aKey = new TaccountKey(controlfield.getValue().toString(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
				pDetail.getCompany());

		Taccount taccount = (Taccount) Helper.getSession().get(
				Taccount.class, aKey);

		ObtainAmountCancel obtainAmountCancel = new ObtainAmountCancel();

		// Element 0 is read as the balance to cancel and element 1 as the tariff charged.
		List<BigDecimal> cancelvalues = obtainAmountCancel.getAmount(pDetail, taccount);
		
		// Dividing by one at scale 2 with HALF_UP rounds to cents, e.g. 12.345 becomes 12.35.
		BigDecimal balancecancel =cancelvalues.get(0).divide(Constant.BD_ONE, 2, RoundingMode.HALF_UP);

		BigDecimal tariffcancel =cancelvalues.get(1).divide(Constant.BD_ONE, 2, RoundingMode.HALF_UP);

		BigDecimal valuecancel = balancecancel.subtract(tariffcancel).divide(Constant.BD_ONE, 2, RoundingMode.HALF_UP);

		Table tbldata = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		
		// Clearing first leaves exactly one record holding PARAMETRO17 to PARAMETRO19.
		tbldata.clearRecords();
		Record rc = new Record();
		 
		 Field f1 = new Field("PARAMETRO17", balancecancel.toString());
		 f1.setDatatype("java.lang.String");
		 rc.addField(f1);
		 
		 Field f2 = new Field("PARAMETRO18", tariffcancel.toString());
		 f2.setDatatype("java.lang.String");
		 rc.addField(f2);
		 
		 
		 Field f3= new Field("PARAMETRO19", valuecancel.toString());
		 f3.setDatatype("java.lang.String");
		 rc.addField(f3);
		 
		 
		 tbldata.addRecord(rc);

		 // FINANCIERO is optional; when it is present, its first record's VALOR receives the
		 // payout as text.
		 Table tfinanciero=pDetail.findTableByName("FINANCIERO");
		 if (tfinanciero!=null) {
			 tfinanciero.findRecordByNumber(0).findFieldByName("VALOR").setValue(valuecancel.toString());
		 }
		 return pDetail;

	}

}
