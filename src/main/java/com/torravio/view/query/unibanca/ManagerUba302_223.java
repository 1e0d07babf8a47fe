/*
 * Builds a fixed-layout request from the TARJETA field of a Detail, sends it through CMQMessage,
 * and copies the reply onto fields ending in 223. executeNormal gets a six-digit trace number from
 * sequenceNumber, assembles and stores the request, sends it, and then fills the fields either by
 * slicing the reply in setDetailGoodInfor or with empty strings in setDetailNotGoodInfor.
 * queryCuentasVista is a separate lookup that reads database rows for a card number into a Table.
 * sequenceNumber is the method here that calls Helper.setSession, and queryCuentasVista takes its
 * session from Helper.getSession.
 */
package com.torravio.view.query.unibanca;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;

public class ManagerUba302_223 extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Field name written by both setDetailGoodInfor and setDetailNotGoodInfor, each time twice.
	 */
	private static final String SBANKREGION223 = "BANKREGION223";

	/**
	 * Joins the two tables on CCUENTA, keeping rows for one card number where CRELACIONPRODUCTO is
	 * 'TIT' and both FHASTA columns equal vHASTA; queryCuentasVista reads the 13 columns by
	 * position 0 to 12, so the select order must not change.
	 */
	private static final String SQL_TARJETACUENTASVISTA = " SELECT NUMEROTARJETA,"
			+ "A.CCUENTA AS CCUENTA,"
			+ "A.FHASTA AS FHASTA,"
			+ "PRINCIPAL,"
			+ "CONSULTAS,"
			+ "RETIROS,"
			+ "TRANSFERENCIAS,"
			+ "PAGOS,"
			+ "CREDITO,"
			+ "COMPRAS,"
			+ "RED,"
			+ "DEBITOCARGOS,"
			+ "B.CPERSONA AS CPERSONA " 
			+ " FROM  TTARJETACUENTASVISTA A , TCUENTASPERSONA B "
			+ " WHERE NUMEROTARJETA=:vTARJETA "
			+ " AND A.CCUENTA=B.CCUENTA "
			+ " AND CRELACIONPRODUCTO='TIT' AND A.FHASTA=:vHASTA "
			+ " AND B.FHASTA=:vHASTA ";

	/**
	 * Writes an empty string to the same field names that setDetailGoodInfor fills, so a caller
	 * finds these fields whether or not the reply was approved.
	 */
	private Detail setDetailNotGoodInfor(Detail pDetail) {
		
		pDetail.findFieldByNameCreate("PAN223").setValue("");
		pDetail.findFieldByNameCreate("BIN223").setValue("");
		pDetail.findFieldByNameCreate(SBANKREGION223).setValue("");
		pDetail.findFieldByNameCreate("STATUS223").setValue("");
		pDetail.findFieldByNameCreate("TRACKIN223").setValue("");
		pDetail.findFieldByNameCreate("USEOFFSET223").setValue("");
		pDetail.findFieldByNameCreate("OFFSET223").setValue("");
		pDetail.findFieldByNameCreate("NUMBEROFBADPIN223").setValue("");
		pDetail.findFieldByNameCreate("BATCHDATECARD223").setValue("");
		pDetail.findFieldByNameCreate("EXPIRYDATE223").setValue("");
		pDetail.findFieldByNameCreate("REORDERDATE223").setValue("");
		pDetail.findFieldByNameCreate("CARDTYPE223").setValue("");
		pDetail.findFieldByNameCreate("DATECARDATABASE223").setValue("");
		pDetail.findFieldByNameCreate("TIMECARDATABASE223").setValue("");
		pDetail.findFieldByNameCreate("PERMISSIONATM223").setValue("");
		pDetail.findFieldByNameCreate("PERMISSIONPOS223").setValue("");
		pDetail.findFieldByNameCreate("LANGUAGECODE223").setValue("");
		pDetail.findFieldByNameCreate("CURRENCYCODEBASE223").setValue("");
		pDetail.findFieldByNameCreate("CURRENCYCODEALTER223").setValue("");
		pDetail.findFieldByNameCreate("DATELASTUPDATE223").setValue("");
		pDetail.findFieldByNameCreate("TIMELASTUPDATE223").setValue("");
		pDetail.findFieldByNameCreate("DATELASTACTIVI223").setValue("");
		
		pDetail.findFieldByNameCreate("TIMELASTACTIVI223").setValue("");
		pDetail.findFieldByNameCreate("WDNUMBERCYCLE_OF223").setValue("");
		pDetail.findFieldByNameCreate("DATELASTWITHDRAWAL_ON223").setValue("");
		pDetail.findFieldByNameCreate("TIMELASTWITHDRAWAL_ON223").setValue("");
		pDetail.findFieldByNameCreate("TRACKIILENGTH223").setValue("");
		pDetail.findFieldByNameCreate("TRACKIIDATA223").setValue("");
		pDetail.findFieldByNameCreate("FIRSTNAME223").setValue("");
		pDetail.findFieldByNameCreate("LASTNAME223").setValue("");
		pDetail.findFieldByNameCreate("SECONDLASTNAME223").setValue("");
		pDetail.findFieldByNameCreate("TITLE223").setValue("");
		pDetail.findFieldByNameCreate("ADDRESSLINE1223").setValue("");
		
		pDetail.findFieldByNameCreate("ADDRESSLINE2223").setValue("");
		pDetail.findFieldByNameCreate("CITY223").setValue("");
		pDetail.findFieldByNameCreate("REGION223").setValue("");
		pDetail.findFieldByNameCreate("COUNTRY223").setValue("");
		pDetail.findFieldByNameCreate("POSTALCODE223").setValue("");
		pDetail.findFieldByNameCreate("TELEFHOME223").setValue("");
		pDetail.findFieldByNameCreate("TELEFBUSINESS223").setValue("");
		pDetail.findFieldByNameCreate("CARDCATEG223").setValue("");
		pDetail.findFieldByNameCreate("GENDER223").setValue("");
		pDetail.findFieldByNameCreate("BIRTDAY223").setValue("");
		
		pDetail.findFieldByNameCreate("MARITALSTATUS223").setValue("");
		pDetail.findFieldByNameCreate(SBANKREGION223).setValue("");
		pDetail.findFieldByNameCreate("MEMO223").setValue("");
		pDetail.findFieldByNameCreate("USECARDLIMITS223").setValue("");
		pDetail.findFieldByNameCreate("EMBOSSINFOR223").setValue("");
		
		return pDetail;

	}

	/**
	 * Slices the raw reply at fixed offsets, so s_response must be at least 697 characters long; a
	 * shorter reply throws StringIndexOutOfBoundsException, which executeNormal logs and rethrows.
	 * Offsets count the two leading characters that RESPONSE223 drops, so PAN at 79-98 here sits
	 * at 77-96 in the stored RESPONSE223.
	 */
	private Detail setDetailGoodInfor(Detail pDetail, String s_response) {

		pDetail.findFieldByNameCreate("PAN223").setValue(
				s_response.substring(79, 98));
		pDetail.findFieldByNameCreate("BIN223").setValue(
				s_response.substring(98, 113));
		pDetail.findFieldByNameCreate(SBANKREGION223).setValue(
				s_response.substring(113, 124));
		pDetail.findFieldByNameCreate("STATUS223").setValue(
				s_response.substring(124, 126));
		pDetail.findFieldByNameCreate("TRACKIN223").setValue(
				s_response.substring(126, 127));
		pDetail.findFieldByNameCreate("USEOFFSET223").setValue(
				s_response.substring(127, 128));
		pDetail.findFieldByNameCreate("OFFSET223").setValue(
				s_response.substring(128, 140));
		pDetail.findFieldByNameCreate("NUMBEROFBADPIN223").setValue(
				s_response.substring(140, 142));
		// Date fields go through convertText with "F" and time fields with "H"; all other slices
		// are stored exactly as received, padding included.
		pDetail.findFieldByNameCreate("BATCHDATECARD223").setValue(
				CUtilMessage.convertText(s_response.substring(142, 148), "F"));
		pDetail.findFieldByNameCreate("EXPIRYDATE223").setValue(
				CUtilMessage.convertText(s_response.substring(148, 152), "F"));
		pDetail.findFieldByNameCreate("REORDERDATE223").setValue(
				CUtilMessage.convertText(s_response.substring(152, 156), "F"));
		pDetail.findFieldByNameCreate("CARDTYPE223").setValue(
				s_response.substring(156, 162));
		pDetail.findFieldByNameCreate("DATECARDATABASE223").setValue(
				CUtilMessage.convertText(s_response.substring(162, 168), "F"));
		pDetail.findFieldByNameCreate("TIMECARDATABASE223").setValue(
				CUtilMessage.convertText(s_response.substring(168, 174), "H"));
		pDetail.findFieldByNameCreate("PERMISSIONATM223").setValue(
				s_response.substring(174, 175));
		pDetail.findFieldByNameCreate("PERMISSIONPOS223").setValue(
				s_response.substring(175, 176));
		pDetail.findFieldByNameCreate("LANGUAGECODE223").setValue(
				s_response.substring(176, 179));
		pDetail.findFieldByNameCreate("CURRENCYCODEBASE223").setValue(
				s_response.substring(179, 182));
		pDetail.findFieldByNameCreate("CURRENCYCODEALTER223").setValue(
				s_response.substring(182, 185));
		pDetail.findFieldByNameCreate("DATELASTUPDATE223").setValue(
				CUtilMessage.convertText(s_response.substring(185, 191), "F"));
		pDetail.findFieldByNameCreate("TIMELASTUPDATE223").setValue(
				CUtilMessage.convertText(s_response.substring(191, 197), "H"));
		pDetail.findFieldByNameCreate("DATELASTACTIVI223").setValue(
				CUtilMessage.convertText(s_response.substring(197, 203), "F"));
		pDetail.findFieldByNameCreate("TIMELASTACTIVI223").setValue(
				CUtilMessage.convertText(s_response.substring(203, 209), "H"));
		// Characters 209-260 and 262-372 of the reply are not read.
		pDetail.findFieldByNameCreate("WDNUMBERCYCLE_OF223").setValue(
				s_response.substring(260, 262));

		pDetail.findFieldByNameCreate("DATELASTWITHDRAWAL_ON223").setValue(
				CUtilMessage.convertText(s_response.substring(372, 378), "F"));
		pDetail.findFieldByNameCreate("TIMELASTWITHDRAWAL_ON223").setValue(
				CUtilMessage.convertText(s_response.substring(378, 384), "H"));
		pDetail.findFieldByNameCreate("TRACKIILENGTH223").setValue(
				s_response.substring(384, 386));
		pDetail.findFieldByNameCreate("TRACKIIDATA223").setValue(
				s_response.substring(386, 423));
		pDetail.findFieldByNameCreate("FIRSTNAME223").setValue(
				s_response.substring(423, 438));
		pDetail.findFieldByNameCreate("LASTNAME223").setValue(
				s_response.substring(438, 453));
		pDetail.findFieldByNameCreate("SECONDLASTNAME223").setValue(
				s_response.substring(453, 468));
		pDetail.findFieldByNameCreate("TITLE223").setValue(
				s_response.substring(468, 473));
		pDetail.findFieldByNameCreate("ADDRESSLINE1223").setValue(
				s_response.substring(473, 498));

		pDetail.findFieldByNameCreate("ADDRESSLINE2223").setValue(
				s_response.substring(498, 523));
		pDetail.findFieldByNameCreate("CITY223").setValue(
				s_response.substring(523, 538));
		pDetail.findFieldByNameCreate("REGION223").setValue(
				s_response.substring(538, 553));
		pDetail.findFieldByNameCreate("COUNTRY223").setValue(
				s_response.substring(553, 573));
		pDetail.findFieldByNameCreate("POSTALCODE223").setValue(
				s_response.substring(573, 583));
		pDetail.findFieldByNameCreate("TELEFHOME223").setValue(
				s_response.substring(583, 597));
		pDetail.findFieldByNameCreate("TELEFBUSINESS223").setValue(
				s_response.substring(597, 611));
		pDetail.findFieldByNameCreate("CARDCATEG223").setValue(
				s_response.substring(611, 613));
		pDetail.findFieldByNameCreate("GENDER223").setValue(
				s_response.substring(613, 614));
		pDetail.findFieldByNameCreate("BIRTDAY223").setValue(
				CUtilMessage.convertText(s_response.substring(614, 620), "F"));

		pDetail.findFieldByNameCreate("MARITALSTATUS223").setValue(
				s_response.substring(620, 621));
		// This second write to the same field replaces the value taken earlier from 113-124, so
		// the detail ends up holding characters 621-630.
		pDetail.findFieldByNameCreate(SBANKREGION223).setValue(
				s_response.substring(621, 630));
		pDetail.findFieldByNameCreate("MEMO223").setValue(
				s_response.substring(630, 670));
		pDetail.findFieldByNameCreate("USECARDLIMITS223").setValue(
				s_response.substring(670, 671));
		pDetail.findFieldByNameCreate("EMBOSSINFOR223").setValue(
				s_response.substring(671, 697));
		return pDetail;
	}

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		StringBuilder buf = null;
		String s_response = null;
		String s_request = null;
		try {
			buf = new StringBuilder();
			CMQMessage BeanMQ = null;
			String TARJETA = null;
			String LENTARJETA = null;

			Date date = new Date();
			// For 5 March at 14:07:09 the timestamp is "0305140709"; only the second format call,
			// on the next lines, is kept.
			Format formatter = new SimpleDateFormat("MMddHHmmss");
			formatter.format(date);
			String TRANSMDATETIME = "" + formatter.format(date);
			// TARJETA must be present and non-null, or this throws. Its length is written in
			// decimal with no padding: 16 gives "16" and 9 gives "9".
			TARJETA = (String) pDetail.findFieldByName("TARJETA").getValue();
			LENTARJETA = String.valueOf(TARJETA.length());
			// Zero-padded to six digits, for example 42 gives "000042". If the lookup fails this
			// is null, and no request is sent.
			String TRACE = sequenceNumber();
			if (TRACE == null) {
				throw new Exception("No se pudo obtener el numero de traza STRACEUBA");
			}
			// "06" followed by the first six characters of the card number, so "1234567890123456"
			// gives "06123456". A card number shorter than six characters throws here. The same
			// value is appended twice.
			String ACQUIRINGINSTICODE = "06" + TARJETA.substring(0, 6);
			String ISQUIRINGINSTICODE = ACQUIRINGINSTICODE;
			// The append order and the width of each piece set the request layout; changing either
			// shifts every later position.
			buf.append("??0302");
			buf.append("C2200001800100000000003008000001");
			buf.append(LENTARJETA);
			buf.append(TARJETA);
			buf.append(TRANSMDATETIME);
			buf.append(TRACE);
			buf.append(ACQUIRINGINSTICODE);
			buf.append(ISQUIRINGINSTICODE);
			buf.append("010");
			// "0223" is the only literal that differs from the request built by ManagerUba302_224.
			buf.append("0223");
			buf.append("0");
			buf.append("0000");
			buf.append("N");
			buf.append("0");
			buf.append("00");
			buf.append("00000000000000000");
			buf.append("0000000000000000");
			// The first two characters are dropped before storing, as they are for RESPONSE223.
			s_request = CUtilMessage.completeHeaderData(buf.toString());
			pDetail.findFieldByNameCreate("RESQUEST223").setValue(
					s_request.substring(2));
			BeanMQ = new CMQMessage();
			s_response = BeanMQ.sendReceive(s_request);
			// Only response code "00" at positions 64-66 counts as approved. A reply shorter
			// than 66 characters is treated as not approved.
			if (s_response != null && s_response.length() >= 66
					&& s_response.substring(64, 66).compareTo("00") == 0) {
				pDetail.findFieldByNameCreate("RESPONSE223").setValue(
						s_response.substring(2));
				pDetail.findFieldByNameCreate("RESPONSECODE223").setValue(
						s_response.substring(64, 66));
				pDetail = setDetailGoodInfor(pDetail, s_response);
			} else {

				// A reply that is null or shorter than 66 characters leaves RESPONSE223 and
				// RESPONSECODE223 unset. A longer reply with any code other than "00" is still
				// recorded.
				if (s_response != null && s_response.length() >= 66) {
					pDetail.findFieldByNameCreate("RESPONSE223").setValue(
							s_response.substring(2));
					pDetail.findFieldByNameCreate("RESPONSECODE223").setValue(
							s_response.substring(64, 66));
				}
				pDetail = setDetailNotGoodInfor(pDetail);
			}

		} catch (Exception e) {
			// Any failure, including a missing trace number, is logged and rethrown unchanged;
			// fields already written, such as RESQUEST223, stay on the detail.
			UCILogger.getInstance().throwing(e);
			throw e;
		}
		buf = null;

		return pDetail;
	}

	/**
	 * Returns the detail unchanged without sending any message.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {

		return pDetail;
	}

	/**
	 * Puts the HbSession session into Helper and takes the next value of "STRACEUBA", left-padded
	 * with zeros to six characters. A value of seven or more digits, such as 1234567, is returned
	 * unpadded. On any exception it logs and returns null.
	 */
	public String sequenceNumber() {
		String sequence = null;
		Integer seq;
		try {
			Helper.setSession(HbSession.getInstance().getSession());
			seq = Helper.nextValue("STRACEUBA");
			sequence = String.valueOf(seq);
			while (sequence.length() < 6) {
				sequence = "0" + sequence;
			}
		} catch (Exception ex) {
			UCILogger.getInstance().throwing(ex);
		}
		return sequence;
	}

	/**
	 * Binds the card number and ApplicationDates.getDefaultExpiryDate(), then turns each row into
	 * a Record of 13 named Fields; when no row matches, it returns an empty Table.
	 */
	public Object queryCuentasVista(String pNumTar) {
		SQLQuery sql=null;
		Session session = null;
		ScrollableResults sr;
		Table t_cuentavista = null;
		try {
		    Field campo13;
		    Field campo12;
		    Field campo11;
		    Field campo10;
		    Field campo9;
		    Field campo8;
		    Field campo7;
		    Field campo6;
		    Field campo5;
		    Field campo4;
		    Field campo3;
		    Field campo2;
		    Field campo1;
		    Record record;
		    session = Helper.getSession();
			sql = session.createSQLQuery(SQL_TARJETACUENTASVISTA);
			sql.setString("vTARJETA", pNumTar);
			sql.setDate("vHASTA", ApplicationDates.getDefaultExpiryDate());
			sr = sql.scroll();
			t_cuentavista = new Table("TTARJETACUENTASVISTA",
					"TTARJETACUENTASVISTA");
			if (sr != null) {
				while (sr.next()) {
					record = new Record();
					// Columns 0, 1 and 3-11 are cast to String, and FHASTA is stored as the object
					// returned. CPERSONA goes through String.valueOf, so a numeric value becomes
					// its text and a null becomes "null".
					campo1 = new Field("NUMEROTARJETA", (String) sr.get(0));
					campo2 = new Field("CCUENTA", (String) sr.get(1));
					campo3 = new Field("FHASTA", sr.get(2));
					campo4 = new Field("PRINCIPAL", (String) sr.get(3));
					campo5 = new Field("CONSULTAS", (String) sr.get(4));
					campo6 = new Field("RETIROS", (String) sr.get(5));
					campo7 = new Field("TRANSFERENCIAS", (String) sr.get(6));
					campo8 = new Field("PAGOS", (String) sr.get(7));
					campo9 = new Field("CREDITO", (String) sr.get(8));
					campo10 = new Field("COMPRAS", (String) sr.get(9));
					campo11 = new Field("RED", (String) sr.get(10));
					campo12 = new Field("DEBITOCARGOS", (String) sr.get(11));
					campo13 = new Field("CPERSONA", String.valueOf( sr.get(12)));
					record.addField(campo1);
					record.addField(campo2);
					record.addField(campo3);
					record.addField(campo4);
					record.addField(campo5);
					record.addField(campo6);
					record.addField(campo7);
					record.addField(campo8);
					record.addField(campo9);
					record.addField(campo10);
					record.addField(campo11);
					record.addField(campo12);
					record.addField(campo13);
					t_cuentavista.addRecord(record);
				}
			}
			// The session is disconnected both here and in the catch block; any failure is logged
			// and rethrown wrapped in a RuntimeException.
			session.disconnect();
		} catch (Exception ex) {
			UCILogger.getInstance().throwing(ex);
			if (session != null) {
				session.disconnect();
			}
			throw new RuntimeException(ex);
		} finally {
			sql = null;
			session = null;
			sr = null;
		}
		return t_cuentavista;
	}

	public static void main(String args[]) throws Exception {
		ManagerUba302_223 bean = new ManagerUba302_223();
		bean.executeNormal(null);
	}

}
