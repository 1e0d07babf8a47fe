/*
 * Decides whether an account has a holder whose TITULARIDAD is "Y" and stores 1 or 0 in
 * F2Titularidad. execute first runs the generic QueryProcessor over the detail. When NROCUENTA is
 * present, it loads TITULARIDAD values for that account and subsystem into TCUENTACONDICIONESGIRO.
 * It then scans every record of that table.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;
import com.torravio.processor.query.QueryProcessor;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ObtainOwnership extends QueryCommand {

	/**
	 * Joins account, request and request-person rows on CSOLICITUD, all at the default expiry
	 * date, for one account in the subsystem. Each person on the request yields one row.
	 */
	private static String sqlownership = "SELECT C.TITULARIDAD FROM "
			+ "TCUENTA A, TSOLICITUD B, TSOLICITUDPERSONAS C " + " WHERE "
			+ "A.CSOLICITUD = B.CSOLICITUD AND " + "A.CSOLICITUD = C.CSOLICITUD AND " + 
			"B.CSOLICITUD = C.CSOLICITUD AND "+ "A.FHASTA = :expiredate AND " + 
			 "B.FHASTA = :expiredate AND "+"C.FHASTA = :expiredate AND " + 
			 "A.CSUBSISTEMA = :subsystem AND "	+ "B.CSUBSISTEMA = :subsystem AND " + 
			 "A.CCUENTA = :account";

	@Override
	public Detail execute(Detail pDetail) throws Exception {

		int band = 0;
		
		String numcuenta = "";
		String subsystem = "";
				
		Table table = (Table) pDetail.findTableByName("TCUENTACONDICIONESGIRO");
				
		// The generic query runs first over the same detail, and the scan below then covers every
		// record in the table, not only those loaded here.
		new QueryProcessor().execute(pDetail);
		
		if (pDetail.findFieldByName("NROCUENTA") != null) {
			numcuenta = pDetail.findFieldByName("NROCUENTA").getStringValue();
			subsystem = pDetail.getSubsystem();

			String[] pColumns = { "TITULARIDAD" };
			ScrollableResults rs = getData(numcuenta, subsystem);

			new ScrollToPage(rs, table, pColumns);
		}
		
		try
		{
			// The scan stops at the first record whose TITULARIDAD equals "Y". Any exception
			// during the scan resets the flag to 0.
			for(int i=0; i<table.getRecordCount(); i++)
			{
				if(table.findRecordByNumber(i).findFieldByName("TITULARIDAD").getStringValue() != null &&
						table.findRecordByNumber(i).findFieldByName("TITULARIDAD").getStringValue().compareTo("Y") == 0 )
				{
					band = 1;
					break;
				}
			}
	
		}
		catch(Exception ex)
		{
			band = 0;
		}
		
	   // The flag is stored as the integer 1 or 0.
	   pDetail.findFieldByName("F2Titularidad").setValue(band);
	   
	   return pDetail;
	}

	private ScrollableResults getData(String numAccount, String subsystem)
			throws Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(sqlownership);

		sql.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
		sql.setString("subsystem", subsystem);
		sql.setString("account", numAccount);

		ScrollableResults rs = null;
		sql.setReadOnly(true);

		rs = sql.scroll();

		return rs;
	}
}
