/*
 * Reports an account's capitalization figures, namely available capital, interest and the value to
 * cancel, by writing them as PARAMETRO17 to PARAMETRO19 into a single fresh record of
 * TCONSULTAREPORTEPARAMETROS. The account number must be present in CUENTA, and the current
 * version of the account is loaded under the default expiry timestamp. ObtainAmountCancel computes
 * all three figures in one call.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.common.ObtainAmountCancel;
import com.torravio.view.validate.VerifyControlField;

import java.math.BigDecimal;

public class ObtainCapitalizationAccount extends QueryCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * Obtains the capitalization values of the account and returns them
	 * in the report parameters table:
	 * PARAMETRO17) available capital
	 * PARAMETRO18) interest
	 * PARAMETRO19) cancel value
	 * 
	 * @param pDetail Detail from client
	 * @return pDetail Detail with the values filled in
	 */
	public Detail execute(Detail pDetail) throws Exception {
		VerifyControlField verify = new VerifyControlField();
		// The CUENTA field is checked by VerifyControlField before its value is read to build the
		// account key.
		verify.existField(pDetail,"CUENTA");
		TaccountKey aKey = new TaccountKey(pDetail.findFieldByName("CUENTA").getValue().toString(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail
						.getCompany());
		Taccount taccount = (Taccount) Helper.getSession().get(
				Taccount.class, aKey);
		BigDecimal vValorcancelar = Constant.BD_ZERO;
		
		ObtainAmountCancel obtainAmountCancel = new ObtainAmountCancel();
		// getAmountCapitalice returns the cancel value and also fills vAmountInteres and
		// vAmountDisponible on the helper, so those two are read only after the call.
		vValorcancelar = obtainAmountCancel.getAmountCapitalice(taccount);
		BigDecimal vInteres = obtainAmountCancel.vAmountInteres;
		BigDecimal vCapital = obtainAmountCancel.vAmountDisponible;
		
		 Table tbldata = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		 
		 // Existing records are removed, so the report sees only this one record.
		 tbldata.clearRecords();
		 Record rc = new Record();
		 
		 Field f1 = new Field("PARAMETRO17", vCapital.toString());
		 Field f2 = new Field("PARAMETRO18", vInteres.toString());
		 Field f3= new Field("PARAMETRO19", vValorcancelar.toString());
		 f1.setDatatype("java.lang.String");
		 rc.addField(f1);
		 rc.addField(f2);
		 rc.addField(f3);
		 
		 tbldata.addRecord(rc);
		 	 
		 return pDetail;
	}

}
