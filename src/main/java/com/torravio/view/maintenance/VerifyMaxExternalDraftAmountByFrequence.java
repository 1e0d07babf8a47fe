/*
 * Checks whether the credit account in the first FINANCIERO record has received authorized
 * transfers, within the calendar month of the company's accounting date, whose total reaches a
 * company-wide limit. A query reads the month's stored total, the current record's VALOR is added
 * to it, and the result is compared with the LAUNDERINGCONTROLVAL parameter. When the limit is
 * reached, notification fields for each account officer are appended to the Detail and the CODIGO
 * of the first two records is rewritten. The reverse path leaves the Detail as it is.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.Iterator;

import org.hibernate.ScrollableResults;

/* 
Nombre clase: 			 VerifyMaxExternalDraftAmountByFrequence

Descripcion de la clase: Verifica de la cantidad maxima de cheques, giros y transferencias(por frecuencia de tiempo) recibidas dentro del sistema

*/

public class VerifyMaxExternalDraftAmountByFrequence extends MaintenanceCommand {

	/**
	 * Sums the amounts of authorized transfers credited to the account whose current row (default
	 * expiry) has a start date inside the given month; SQL sum yields null when no row matches.
	 */
	private static final String SQL_TOTEXTDRAFTS = "select sum(monto) from com.torravio.hb.persistence.service."
			+ "Tautorizertransferdraft where ccuenta_credito=:creditAccount and "
			+ "estatusgirotransferencia='AUT' and pk.fhasta=:expireDate and "
			+ "fdesde >= :firstDay and fdesde <= :lastDay";
	/**
	 * Reads the current numeric value of the system parameter LAUNDERINGCONTROLVAL, which serves
	 * as the limit.
	 */
	private static final String SQL_MAXAMOUNT = "select valornumerico from com.torravio.hb.persistence.gene."
			+ "Tsystemparametercompany where pk.cparametrosistema='LAUNDERINGCONTROLVAL' and pk.fhasta=:expireDate";
	/**
	 * Joins the account, its officer user and that user's CE-type person address, all current
	 * rows, so each result row gives an officer code and the address used as the mail target.
	 */
	private static final String SQL_OFFICERINFO = "select u.pk.cusuario, p.direccion from "
			+ "com.torravio.hb.persistence.acco.Taccount c, "
			+ "com.torravio.hb.persistence.safe.Tuser u, "
			+ "com.torravio.hb.persistence.person.Taddressperson p "
			+ "where u.cpersona=p.pk.cpersona and "
			+ "c.cusuario_oficialcuenta=u.pk.cusuario and "
			+ "c.pk.ccuenta=:cAccount AND u.pk.fhasta=:expireDate and "
			+ "c.pk.fhasta=:expireDate and p.pk.fhasta=:expireDate and "
			+ "p.ctipodireccion='CE'";

	/* (non-Javadoc)
	 * @see com.torravio.processor.maintenance.MaintenanceCommand#executeNormal(com.torravio.dto.management.Detail)
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table tFinancial = pDetail.findTableByName("FINANCIERO");
		// The table must hold at least two records: the first supplies company, account and
		// amount, and the second only has its CODIGO changed; with fewer records, next() throws
		// NoSuchElementException.
		Iterator<Record> rubros = tFinancial.getRecords().iterator();
		Record rubro = rubros.next();//rubro1
		Record rubro2 = rubros.next();
		
		//se obtienbe la fecha contable
		Date accountingdate = SqlHelper.getInstance().getAccountingdate(
				rubro.findFieldByName("COMPANIA").getIntegerValue(), Constant.BD_ZERO_INTEGER).getFcontable();
		
		//se genara la fecha del primer dia del mes
		Dates firstDay = new Dates(accountingdate);
		// firstDay and lastDay bound the month of the accounting date inclusively, e.g. day 14 of
		// a 31-day month gives day 1 through day 31 in the query.
		firstDay.setField(Calendar.DAY_OF_MONTH, 1);
		
		//se genera la fecha del ultimo dia del mes
		Dates lastDay = new Dates(accountingdate);
		lastDay.setLastDateOfMonth();
		
		
		UtilHB utilHB = new UtilHB();
		BigDecimal draftSum = new BigDecimal("0");
		//Obtiene la suma de los giros transferencias y cheques(de gerencia) recibidos durante el mes
		utilHB.setSentence(SQL_TOTEXTDRAFTS);
		utilHB.setString("creditAccount", rubro.findFieldByName("CUENTA").getStringValue());
		utilHB.setTimestamp("expireDate", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setDate("firstDay", firstDay.getDate());
		utilHB.setDate("lastDay", lastDay.getDate());
		// A null total means no matching transfers, so draftSum stays zero.
		Object total = utilHB.getObject();
		if (total!=null){
			draftSum = (BigDecimal)BeanManager.convertObject(
					total, BigDecimal.class);
		}
		// The current record's VALOR is included, so the check covers the transfer being
		// processed: 8000 already received this month plus 2500 now gives 10500.
		draftSum = draftSum.add((BigDecimal)BeanManager.convertObject(
				rubro.findFieldByName("VALOR").getValue(), BigDecimal.class));
		
		//obtiene el monto maximo permitido tomado del parametro de la compania
		BigDecimal maxAmount = new BigDecimal("0");
		utilHB.setSentence(SQL_MAXAMOUNT);
		// This query binds expireDate as a date, while the other two queries bind it as a
		// timestamp.
		utilHB.setDate("expireDate", ApplicationDates.getDefaultExpiryDate());
		total = utilHB.getObject();
		// The comparison below uses >=, so reaching the limit exactly also triggers: with a limit
		// of 10000, totals of 10000 and 10500 both notify, 9999 does not.
		maxAmount = (BigDecimal)BeanManager.convertObject(total, BigDecimal.class);
		
		//Verifica si el monto supera el permitido
		if (draftSum.compareTo(maxAmount)>=0) {
			//Notifica a los funcionarios
			utilHB.setSentence(SQL_OFFICERINFO);
			utilHB.setString("cAccount", rubro.findFieldByName("CUENTA").getStringValue());
			utilHB.setTimestamp("expireDate", ApplicationDates.getDefaultExpiryTimestamp());
			ScrollableResults officerInfo = utilHB.getScroll();
			try {
			while (officerInfo.next()) {
				//mail a usuario
				
				String message = "La cuenta "+rubro.findFieldByName("CUENTA").getStringValue()+
				" recibi\ufffd una transferecia del exterior que supera el l\ufffdmite permitido ("+
				maxAmount+" USD)";
				// For each officer row, four fields are added: the user itself, and CLASSNAME,
				// MESSAGE and MAIL each prefixed to the "_USER_NOTIFY" plus user name, so the four
				// values for one officer share a common suffix.
				Field officerField = new Field("_USER_NOTIFY" + officerInfo.getString(0), officerInfo.getString(0));
				pDetail.addField(officerField);
				pDetail.addField(new Field("CLASSNAME" + officerField.getName(), this.getClass().getCanonicalName()));
				pDetail.addField(new Field("MESSAGE" + officerField.getName(),message));
				pDetail.addField(new Field("MAIL" + officerField.getName(), officerInfo.getString(1)));
			}
			} finally {
				// Closing in finally releases the cursor even if building the fields throws.
				officerInfo.close();
			}
			//reversa rubros
			rubro.findFieldByName("CODIGO").setValue("6");
			// The item codes are rewritten only when the limit is reached, first record to 6 and
			// second to 5; otherwise both keep their incoming codes.
			rubro2.findFieldByName("CODIGO").setValue("5");
		}
		
		return pDetail;
	}

	/* (non-Javadoc)
	 * @see com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com.torravio.dto.management.Detail)
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		// Nothing is undone on reverse; the Detail is returned unchanged.
		return pDetail;
	}

}
