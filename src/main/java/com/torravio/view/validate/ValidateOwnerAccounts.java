/*
 * Answers whether two accounts share a holder under a given product relationship, for a query
 * command. execute reads the relationship type and both account numbers from criteria PARAMETRO10
 * to PARAMETRO12 of table TCONSULTAREPORTEPARAMETROS. It then replaces the table's records with
 * one record holding field PARAMETRO1 and sets that field to false before any lookup.
 * getPersonAccount loads each account's person-account rows that carry the default expiry
 * timestamp, and a person code found in both lists turns PARAMETRO1 to true.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.List;

public class ValidateOwnerAccounts extends QueryCommand {

	/**
	 * Only rows whose fhasta equals the default expiry timestamp are matched, and the same
	 * statement runs once per account with different parameters.
	 */
	private static final String HQL_VALIDATECUENTA = " SELECT o" +
													 " FROM  com.torravio.hb.persistence.acco.person.Tpersonaccount o " +
													 " WHERE o.pk.ccuenta = :ccuenta "+
													 " AND o.pk.fhasta = :fhasta "+
													 " AND o.crelacionproducto = :crelacion ";	

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table table = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
		String tipoRelacion = table.findCriterionByName("PARAMETRO10").getValue().toString();
		String cuentaA = table.findCriterionByName("PARAMETRO11").getValue().toString();
		String cuentaB = table.findCriterionByName("PARAMETRO12").getValue().toString();
		// The three criteria are read before this call, since afterwards the table holds only the
		// result record built below.
		table.clearRecords();
		Record record = new Record();
		Field field = new Field("PARAMETRO1");
		record.addField(field);
		table.addRecord(record);
		// False is written first so the result field has a value even when a lookup fails or no
		// holder matches.
		setSameClient(field, false);
		try {
			List<Tpersonaccount> listPersonAccountA = getPersonAccount(cuentaA, tipoRelacion);
			List<Tpersonaccount> listPersonAccountB = getPersonAccount(cuentaB, tipoRelacion);

			// A null list comes only from a failed query inside getPersonAccount; the answer then
			// stays false instead of raising an error.
			if (listPersonAccountA == null || listPersonAccountB == null) {
				return pDetail;
			}
			// Every pair is compared, so 3 rows for A and 4 for B give up to 12 comparisons; the
			// first equal person code ends the search.
			for (Tpersonaccount tempA : listPersonAccountA) {
				for (Tpersonaccount tempB : listPersonAccountB) {
					if (tempA.getPk().getCpersona().compareTo(tempB.getPk().getCpersona()) == 0) {
						setSameClient(field, true);
						return pDetail;
					}
				}
			}
			return pDetail;
		} catch (Exception e) {
			throw new TorravioException("<*>", "ERROR EN VALIDACION DE CUENTAS",e);
		}


	}

	private void setSameClient(Field field, boolean validacion)	throws Exception {		
		field.setValue(validacion);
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
			// A query exception becomes null rather than an error, which execute reads as not the
			// same client.
			listPersonAccount = null; 
		}		
		return listPersonAccount;

	}		
}
