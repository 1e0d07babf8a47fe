/*
 * Marks, during a maintenance transaction, whether the first two accounts of table FINANCIERO
 * belong to a common holder. executeNormal reads CUENTA from records 0 and 1, writes false, takes
 * the relationship type from getParameter(), and loads each account's person-account rows carrying
 * the default expiry timestamp through getPersonAccount. A person code present in both lists
 * writes true. setSameClient keeps three copies of the flag in step: SAMECLIENT on the detail and
 * SAMECLIENT on each of the two records. Any exception in executeNormal is rethrown wrapped in
 * TorravioException.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.List;

public class ValidateSameClient extends MaintenanceCommand {

	private static final String HQL_VALIDATECUENTA = " SELECT o" +
			                                         " FROM  com.torravio.hb.persistence.acco.person.Tpersonaccount o " +
			                                         " WHERE o.pk.ccuenta = :ccuenta "+
			                                         " AND o.pk.fhasta = :fhasta "+
			                                         " AND o.crelacionproducto = :crelacion ";	

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		 try {
			Table financiero = pDetail.findTableByName("FINANCIERO");
			// FINANCIERO needs at least two records, each with CUENTA. Otherwise the failure
			// surfaces as the TorravioException below.
			String cuentaA = ((Record)financiero.getRealData().get(0)).findFieldByName("CUENTA").getValue().toString();
			String cuentaB = ((Record)financiero.getRealData().get(1)).findFieldByName("CUENTA").getValue().toString();
			// Writing false before the lookups means a failed query or no match still leaves
			// SAMECLIENT set on the detail and on both records.
			setSameClient(pDetail, false);
			String tipoRelacion = getParameter();
			List<Tpersonaccount> listPersonAccountA = getPersonAccount(cuentaA, tipoRelacion);
			List<Tpersonaccount> listPersonAccountB = getPersonAccount(cuentaB, tipoRelacion);

			// Null comes only from a query failure swallowed in getPersonAccount and is treated as
			// not the same client.
			if (listPersonAccountA == null || listPersonAccountB == null) {
				return pDetail;
			}
			for (Tpersonaccount tempA : listPersonAccountA) {
				for (Tpersonaccount tempB : listPersonAccountB) {
					// The first equal person code sets true and returns at once, so remaining
					// pairs are not checked.
					if (tempA.getPk().getCpersona().compareTo(tempB.getPk().getCpersona()) == 0) {
						setSameClient(pDetail, true);
						return pDetail;
					}
				}
			}
			return pDetail;
		} catch (Exception e) {
			throw new TorravioException("<*>", "ERROR EN VALIDACION DE CUENTAS", e);
		}

	}


	private void setSameClient(Detail pDetail, boolean validacion)	throws Exception {
		// The detail-level flag and the two record-level flags always receive the same value, so
		// readers of either level see one answer.
		pDetail.findFieldByNameCreate("SAMECLIENT").setValue(validacion);
		Table financiero = pDetail.findTableByName("FINANCIERO");
		((Record)financiero.getRealData().get(0)).findFieldByNameCreate("SAMECLIENT").setValue(validacion);
		((Record)financiero.getRealData().get(1)).findFieldByNameCreate("SAMECLIENT").setValue(validacion);
	}


	@SuppressWarnings("unchecked")
	private List<Tpersonaccount> getPersonAccount(String ccuenta, String crelacion) throws Exception {
		List<Tpersonaccount> listPersonAccount = new ArrayList<Tpersonaccount>();
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_VALIDATECUENTA);
		utilHB.setString("ccuenta", ccuenta);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setString("crelacion", crelacion);

		try {
			listPersonAccount = utilHB.getList();
		} catch (Exception ex) {
			// Any query exception yields null here, which executeNormal turns into a false flag.
			listPersonAccount = null; 
		}		
		return listPersonAccount;

	}	
	
	@Override			
	public Detail executeReverse(Detail pDetail) {		
		return pDetail;
	}
}
