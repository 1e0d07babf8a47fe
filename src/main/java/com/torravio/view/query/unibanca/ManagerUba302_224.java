/*
 * Sends the same request as ManagerUba302_223, but with "0224" in place of "0223", and keeps only
 * one character of an approved reply. executeNormal reads TARJETA, gets a trace number from
 * sequenceNumber, and stores the request as RESQUEST224. When the response code at 64-66 is "00",
 * it copies the character at position 98 into TRACKING224; otherwise TRACKING224 is set to an
 * empty string.
 */
package com.torravio.view.query.unibanca;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ManagerUba302_224 extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		StringBuilder buf = null;
		CMQMessage BeanMQ = null;
		String s_response = null;
		String s_request = null;
		String TARJETA = null;
		String LENTARJETA = null;
		String status = null;

		try {
			buf = new StringBuilder();
			String TRANSMDATETIME = "";

			Date date = new Date();
			Format formatter = new SimpleDateFormat("MMddHHmmss");
			formatter.format(date);
			TRANSMDATETIME += formatter.format(date);
			// TARJETA must be present and at least six characters long, because the institution
			// code takes its first six characters.
			TARJETA = (String) pDetail.findFieldByName("TARJETA").getValue();
			LENTARJETA = String.valueOf(TARJETA.length());

			String TRACE = sequenceNumber();
			if (TRACE == null) {
				throw new Exception("No se pudo obtener el numero de traza STRACEUBA");
			}
			String ACQUIRINGINSTICODE = "06" + TARJETA.substring(0, 6);
			String ISQUIRINGINSTICODE = ACQUIRINGINSTICODE;

			buf.append("??0302");
			buf.append("C2200001800100000000003008000001");
			buf.append(LENTARJETA);
			buf.append(TARJETA);
			buf.append(TRANSMDATETIME);
			buf.append(TRACE);
			buf.append(ACQUIRINGINSTICODE);
			buf.append(ISQUIRINGINSTICODE);
			buf.append("010");
			buf.append("0224");
			buf.append("0");
			buf.append("0000");
			buf.append("N");
			buf.append("0");
			buf.append("00"); //NUMERO DE INTENTOS DEL PIN
			buf.append("00000000000000000");
			buf.append("0000000000000000");
			s_request = CUtilMessage.completeHeaderData(buf.toString());
			pDetail.findFieldByNameCreate("RESQUEST224").setValue(s_request.substring(2));
			BeanMQ = new CMQMessage();
			s_response = BeanMQ.sendReceive(s_request);
			// On approval the reply must be at least 99 characters long for the read at 98; a
			// shorter one throws StringIndexOutOfBoundsException, which is logged and rethrown.
			if (s_response != null && s_response.length() >= 66 && s_response.substring(64,66).compareTo("00")== 0){
				pDetail.findFieldByNameCreate("RESPONSE224").setValue(s_response.substring(2));
				pDetail.findFieldByNameCreate("RESPONSECODE224").setValue(s_response.substring(64,66));
				status = s_response.substring(98, 99);
				pDetail.findFieldByNameCreate("TRACKING224").setValue(status);
			}
			else{
				if(s_response != null && s_response.length() >= 66){
					pDetail.findFieldByNameCreate("RESPONSE224").setValue(s_response.substring(2));
					pDetail.findFieldByNameCreate("RESPONSECODE224").setValue(s_response.substring(64, 66));
				}
				// TRACKING224 is written on every path that does not throw, so callers can rely on
				// it existing.
				pDetail.findFieldByNameCreate("TRACKING224").setValue("");
			}
		} catch (Exception e) {
			UCILogger.getInstance().throwing(e);
			throw e;
		}
		s_response = null;
		buf = null;
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	public static void main(String args[]) {

		ManagerUba302_201 Bean = new ManagerUba302_201();
		try {
			Bean.executeNormal(null);
		} catch (Exception ex) {
			UCILogger.getInstance().throwing(ex);
		}

	}

	/**
	 * Pads the next "STRACEUBA" value to six digits, so 42 becomes "000042". A lookup failure is
	 * logged and returns null, which executeNormal turns into an exception before anything is
	 * sent.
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

}
