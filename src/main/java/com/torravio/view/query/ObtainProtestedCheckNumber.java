/*
 * Counts protested checks (status PRO) for the account in the TCHEQUECUENTADETALLE criterion, once
 * from the first day of the accounting year and once over all time. Both counts are added as
 * fields on the table's first record. One UtilHB serves both counts, and its parameters are bound
 * again after the second sentence is set.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.Calendar;

public class ObtainProtestedCheckNumber extends QueryCommand {

	private static final long serialVersionUID = -7679699095935205418L;

	/**
	 * Year-to-date count covers first-status dates on or after fromdate, at the default expiry
	 * timestamp.
	 */
	private final String HQL_PROTESTED_YEAR = "select count(ccuenta) "
			                                + "from com.torravio.hb.persistence.acco.view.Tcheck "
			                                + "where ccuenta=:account and cestatuscheque = 'PRO' "
			                                + "and fprimerestatus >= :fromdate "
			                                + "and fhasta = :fhasta";

	private final String HQL_PROTESTED_ALL = "select count(ccuenta) "
			                               + "from com.torravio.hb.persistence.acco.view.Tcheck "
			                               + "where ccuenta=:account and cestatuscheque = 'PRO' "
			                               + "and fhasta = :fhasta";

	public Detail execute(Detail detail) throws Exception {

		Table structurefield = (Table) detail.findTableByName("TCHEQUECUENTADETALLE");

		String cuenta = (String) BeanManager.convertObject(structurefield.findCriterionByName("CCUENTA").getValue(), String.class);

		Dates fromdate = new Dates(detail.getAccountingdate());

		// Moves the accounting date to day 1 of its year, for example 14 June becomes 1 January of
		// the same year.
		fromdate.setField(Calendar.DAY_OF_YEAR, 1);

		// obtener num de protestos del anio en curso
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_PROTESTED_YEAR);
		utilHB.setString("account", cuenta);
		utilHB.setDate("fromdate", fromdate.getDate());
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		Long protestosYear = (Long) utilHB.getObject();

		// obtener num de protestos EN TOTAL
		utilHB.setSentence(HQL_PROTESTED_ALL);
		// The second sentence has no fromdate, so only account and fhasta are bound again.
		utilHB.setString("account", cuenta);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		Long protestosAll = (Long) utilHB.getObject();

		// Record 0 of the table receives the counts rather than a new record.
		Record record = structurefield.findRecordByNumber(0);
		
		Field fProtest = null;	
		
		fProtest =	new Field("NUM_PROTESTOS_CURR");
		// A null count falls back to Constant.BD_ZERO, so the field holds a BigDecimal in that
		// case and a Long otherwise.
		fProtest.setValue(protestosYear == null? Constant.BD_ZERO: protestosYear);
		record.addField(fProtest);
		
		fProtest = null;
		fProtest =	new Field("NUM_PROTESTOS_SUM");
		fProtest.setValue(protestosAll == null? Constant.BD_ZERO: protestosAll);
		record.addField(fProtest);

		return detail;
	}

}
