/*
 * Blocks a deposit when any record in the CHEQUES table has branch 997 or 998 and the target
 * account from _CUENTA has product group "2". In that case it sets CONC to "309" and throws
 * TorravioException "DVI333". Without a CHEQUES table, or with no matching record, the Detail is
 * returned unchanged.
 */
package com.torravio.view.validate;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

public class ValidateDepositForeignChecks extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tbl 			= pDetail.findTableByAlias("CHEQUES");
		// The iterator is made only when the table exists; the tbl check below keeps the null case
		// from being used.
		Iterator<Record>it 	= tbl == null ? null : tbl.getRecords().iterator();
		String ccuenta 		= pDetail.findFieldByName("_CUENTA").getStringValue();
		String sucursal 	= "";
		Record rec 			= null;
		Taccount taccount 	= null;
		
		String conc			= "CONC";
		String val309		= "309";
		String suc997		= "997"; 
		String suc998		= "998"; 
		
		String mensaje1		= "EL PRODUCTO NO PERMITE DEP\u00d3SITOS CON CHEQUES DE BANCOS DEL EXTERIOR";

		if (tbl != null) {
			while (it.hasNext()) {
				rec = it.next();
				// String.valueOf turns a null branch into "null", which matches neither 997 nor
				// 998, so such a cheque passes.
				sucursal = String.valueOf(rec.findFieldByName("CSUCURSAL").getValue());
				// The same account is loaded again on every record, because ccuenta and company do
				// not change inside the loop.
				taccount = new GeneralHelper().getTaccount(ccuenta, pDetail.getCompany());
				if (((sucursal.compareTo(suc998) == 0) || (sucursal.compareTo(suc997) == 0)) && taccount.getCgrupoproducto().compareTo("2") == 0) {
					// CONC is set before the throw, so the Detail already carries "309" when the
					// exception leaves the command.
					pDetail.findFieldByName(conc).setValue(val309);
					throw new TorravioException("DVI333", mensaje1, new Object[0]);
				}
			}
		}
		return pDetail;
	}

	/**
	 * Reversal leaves the Detail unchanged.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
