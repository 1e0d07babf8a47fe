/*
 * Lists the balance movements of one account posted on the current accounting date of the
 * request's company and origin branch. The account code is read from the request field CCUENTA
 * into the acc field, and process then binds it into a native SQL query. Each result row becomes
 * one record in the request's VISTACONCEPT table, holding a description, a debit or credit amount
 * and the accounting date. getClientInfo must run before process because process reads acc, and
 * execute keeps that order inside thread-local setup and cleanup.
 */
package com.torravio.view.query.hb;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

import org.hibernate.SQLQuery;

public class ClientPositionByConcept extends QueryCommand {
	
	/**
	 * Instance state written by getClientInfo on every execute call and read by process as the
	 * :acc bind value.
	 */
	private String acc;
	
	// Balance movements of the account on the accounting date, with their description, debit and credit
	private static final String SQL_CONCEPTS = "SELECT\n"
			+ "   TT.CCANAL||'-'||COALESCE(case when TT.REVERSO = '1' then 'REVERSO' end,' ')||COALESCE(COALESCE(TRM.DESCRIPCIONMULTIPLE,(\n" 
			+ "   select TD.DESCRIPCION from TTRANSACCIONRUBROS TD WHERE\n"
			+ "   TT.CTRANSACCION = TD.CTRANSACCION\n"
			+ "   and TT.VERSIONTRANSACCION = TD.VERSIONTRANSACCION\n"
			+ "   and TT.RUBRO = TD.RUBRO\n"
			+ "   and TD.FHASTA = :expDate\n"
			+ "   and TT.CSUBSISTEMA_TRANSACCION = TD.CSUBSISTEMA)),COALESCE((\n" 
			+ "   select TM.DESCRIPCIONMULTIPLE from TTRANSACCIONMULTIDESCRIPCION TM where\n"
			+ "   TT.CSUBSISTEMA_TRANSACCION = TM.CSUBSISTEMA\n"
			+ "                               and TT.CTRANSACCION = TM.CTRANSACCION\n"
			+ "                               and TT.VERSIONTRANSACCION = TM.VERSIONTRANSACCION\n"
			+ "                               and TM.FHASTA = :expDate),(\n" 
			+ "                               select max(TS.DESCRIPCION) from TSUBSISTEMATRANSACCIONES TS where\n"
			+ "                               TT.CSUBSISTEMA_TRANSACCION = TS.CSUBSISTEMA\n"
			+ "   and TT.CTRANSACCION = TS.CTRANSACCION\n"
			+ "   and TT.VERSIONTRANSACCION = TS.VERSIONTRANSACCION\n"
			+ "   and TS.FHASTA = :expDate))) DESCRIPCIONMULTIPLE,\n"
			+ "   CASE WHEN TT.DEBITOCREDITO = 'D' THEN TT.VALORMONEDACUENTA ELSE null END VALORDEBITOCUENTA,\n"
			+ "   CASE WHEN TT.DEBITOCREDITO = 'C' THEN TT.VALORMONEDACUENTA ELSE null END VALORCREDITOCUENTA,\n"
			+ "   TT.FCONTABLE\n"
			+ "FROM TTRANSACCIONRUBROSDEFINICION TC, TMOVIMIENTOS TT left outer join TRUBROSMULTIDESCRIPCION TRM on\n"
			+ "                                   TT.CSUBSISTEMA_TRANSACCION = TRM.CSUBSISTEMA\n"
			+ "                               and TT.CTRANSACCION = TRM.CTRANSACCION\n"
			+ "                               and TT.VERSIONTRANSACCION = TRM.VERSIONTRANSACCION\n"
			+ "                               and TT.RUBRO = TRM.RUBRO\n"
			+ "                               and TRM.FHASTA = :expDate\n"
			+ "                     where\n"
			+ "   TT.CTIPOSALDOCATEGORIA = 'SAL'\n"
			+ "   and TT.CSUBSISTEMA = '04'\n"
			+ "   and TT.CATEGORIA not in ('INTERS')\n"
			+ "   and TT.CCUENTA = :acc\n"
			+ "   and TT.FCONTABLE = :accountingDate\n"
			+ "   and TT.VALORMONEDACUENTA > 0   " 
			+ " and TT.CSUBSISTEMA_TRANSACCION = TC.CSUBSISTEMA " 
            + "          and TT.CTRANSACCION = TC.CTRANSACCION " 
            + "          and TT.VERSIONTRANSACCION = TC.VERSIONTRANSACCION " 
            + "          and TT.RUBRO = TC.RUBRO " 
            + "          and ( TC.OCULTAESTADODECUENTA = '0' or TC.OCULTAESTADODECUENTA is null)"
			+ " order by\n"
			+ "   TT.freal ASC";
	
	/**
	 * Fills the VISTACONCEPT table of pDetail in place and returns the same object.
	 */
	public Detail execute(Detail pDetail) throws Exception {
		ThreadLocalManager tl = new ThreadLocalManager();
		try {
			ThreadLocalManager.fillThreadLocal();
			getClientInfo(pDetail);
			this.process(pDetail);
		} finally {
			// Runs in finally, so the thread-local cleanup happens even when the query or the row
			// mapping throws.
			ThreadLocalManager.cleanThreadLocal();
		}
		return pDetail;
	}

	private void getClientInfo(Detail pDetail) throws Exception {
		// A direct cast, so CCUENTA must hold a String value or this throws ClassCastException.
		this.acc = (String) pDetail.findFieldByName("CCUENTA").getValue();
	}

	private void process(Detail pDetail) throws Exception {
		SQLQuery sql = Helper.createSQLQuery(SQL_CONCEPTS);
		sql.setString("acc", this.acc);
		// The accounting date depends on company and origin branch, so two branches can list
		// different days for the same account.
		Taccountingdatebranch taccBranch = FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(),
				pDetail.getOriginbranch());
		sql.setDate("accountingDate", taccBranch.getFcontable());
		// Every description lookup in the query only matches rows whose FHASTA equals this default
		// expiry timestamp.
		sql.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());
		@SuppressWarnings("unchecked")
		List<Object[]> list = (List<Object[]>) sql.list();

		for (Object[] objects : list) {
			processByAccount(pDetail, objects);
		}
	}

	private void processByAccount(Detail pDetail, Object[] pObjects) throws Exception {
		// The target table is looked up again for every row.
		Table table = pDetail.findTableByAlias("VISTACONCEPT");
		Record record = new Record();
		String es = (String) BeanManager.convertObject(pObjects[0], java.lang.String.class);		
		// A null description becomes empty, so the toUpperCase call below cannot throw.
		if (es == null) {
			es = "";
		}
		Field fdescription = new Field("DESCRIPCION", es.toUpperCase());
		record.addField(fdescription);
		Field fdebit = null;
		// The query fills the debit column only for 'D' movements and the credit column only for
		// 'C' ones, so a 'D' movement of 50 gives DEBITO the converted 50 and CREDITO an empty
		// string.
		if(pObjects[1] != null){
			fdebit = new Field("DEBITO", (String) BeanManager.convertObject(pObjects[1], java.lang.String.class));
		} else {			
			fdebit = new Field("DEBITO", "");
		}
		record.addField(fdebit);
		Field fcredit = null;
		if(pObjects[2] != null){
			fcredit = new Field("CREDITO", (String) BeanManager.convertObject(pObjects[2], java.lang.String.class));
		} else {			
			fcredit = new Field("CREDITO", "");
		}
		record.addField(fcredit);		
		// FCONTABLE is never null here because the WHERE clause requires it to equal the bound
		// accounting date.
		Date aDate = (Date) BeanManager.convertObject(pObjects[3], java.sql.Date.class);
		// Formats the date as year, month and day joined by hyphens.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");		
		Field fdesde = new Field("FDESDE", sd.format(aDate));
		record.addField(fdesde);
		
		
		table.addRecord(record);

	}

}
