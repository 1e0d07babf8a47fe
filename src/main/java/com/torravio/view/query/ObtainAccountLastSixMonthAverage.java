/*
 * Fills the TSALDOPROMEDIO table with one row for each of the six months before the accounting
 * date. Each row holds the month number and that month's stored average balance for the account in
 * CCUENTA. Each month is looked up by account, the formatted month partition and the detail's
 * company.
 */
package com.torravio.view.query;

import com.torravio.common.Helper;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.view.Taveragebalanceaccount;
import com.torravio.hb.persistence.acco.view.TaveragebalanceaccountKey;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.Calendar;

public class ObtainAccountLastSixMonthAverage extends QueryCommand {
	
	private static final long serialVersionUID = 8730049440391454099L;

	public Detail execute(Detail detail) throws Exception {
		Table structurefieldBalance =detail.findTableByName("TSALDOPROMEDIO");
		// The table is emptied first, so a repeated call leaves exactly six rows.
		structurefieldBalance.clearRecords();
		String cuenta = detail.findFieldByName("CCUENTA").getValue().toString();
		Record record=null;
		Field field=null;
		Date date= detail.getAccountingdate();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		for (int i = 0; i < 6; i++) {
			// The date steps back before each lookup, so the accounting month itself is never
			// included.
			cal.add(Calendar.MONTH, -1);
			TaveragebalanceaccountKey averageBalanceKey = new TaveragebalanceaccountKey(cuenta,FormatDates.formatFPartition(cal.getTime()),detail.getCompany() );
			Taveragebalanceaccount averageAccount=(Taveragebalanceaccount)Helper.getBean(Taveragebalanceaccount.class, averageBalanceKey);
			record=new Record();
			field= new Field("MES");
			// Calendar months run from 0 to 11, so one is added. An accounting date in March gives
			// MES 2, 1, 12, 11, 10 and 9.
			field.setValue(cal.get(Calendar.MONTH)+1);
			record.addField(field);
			field= new Field("SALDO");
			// SALDO is left null for a month with no stored average.
			field.setValue(averageAccount != null ? averageAccount.getPromediomensual() : null);
			record.addField(field);
			
			structurefieldBalance.addRecord(record);
		}
		return detail;
	}	
       
}
