/*
 * Builds a single fixed-layout request for the card in the first TTARJETAPLASTICOS record and
 * saves it into the incoming Detail through CUtilMessage. It follows the same steps as the account
 * command in this document: a timestamp, a six-digit trace from sequenceNumber, the same fixed
 * fields, then completeHeaderDataAdmin and saveRequestMessage. In place of the account block it
 * carries one status letter derived from the CNUEVO field. executeReverse changes nothing.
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
import java.util.Map;

/**
 * ACTUALIZACION DE STATUS DE CUENTA / TARJETA
 *
 */
public class ManagerUba302_222 extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;


	public Detail executeNormal(Detail pDetail) throws Exception {

		try {
			
			StringBuilder buf = new StringBuilder();


			Date date = null;
			Format formatter = null;
			date = new Date();
			formatter = new SimpleDateFormat("MMddHHmmss");
			// Ten digits, month first, e.g. 3 March 14:05:09 gives "0303140509".
			String TRANSMDATETIME = formatter.format(date) + "";
			// Only record 0 is read; a missing table, record or field throws here.
			String TARJETA = (String) pDetail
					.findTableByName("TTARJETAPLASTICOS").findRecordByNumber(0)
					.findFieldByName("NUMEROTARJETA").getValue();

			String LENTARJETA =	String.valueOf(TARJETA.length());
			// A null trace means the sequence lookup failed, so no message is built.
			String TRACE = sequenceNumber();
			if (TRACE == null) {
				throw new Exception("No se pudo obtener el numero de traza STRACEUBA");
			}
			// "06" plus the first six card characters; a card shorter than six characters throws.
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
			buf.append("011");
			buf.append("0222");
			buf.append("0");
			buf.append("0000");
			buf.append("N");

			String parm = (String) pDetail
            .findFieldByName("CNUEVO").getValue();
			if (parm == null) {
			parm = "W";
			}
			
			// Only an exact "ENT" yields "A"; anything else, including a null field, yields "W".
			if(parm.compareTo("ENT")==0)
				parm = "A";
			else
				parm = "W";
			
			buf.append(parm);
			buf.append("0");
			buf.append("00");
			buf.append("00000000000000000");
			buf.append("0000000000000000");
		
			Map<String, Object> smatrix = CUtilMessage
					.completeHeaderDataAdmin(buf.toString());
			String s_request = (String)smatrix.get("total");
			Integer i_uno = (Integer)smatrix.get("uno");
			Integer i_dos = (Integer)smatrix.get("dos");	
			// The map's "total", "uno" and "dos" are saved under code "3020222".
			pDetail = CUtilMessage.saveRequestMessage(pDetail,s_request,"3020222",i_uno, i_dos );
			buf = null;


			return pDetail;

		} catch (Exception e) {
 	        UCILogger.getInstance().throwing(e);
			throw e;

		}
	}

	/**
	 * No reverse message; the detail is returned untouched.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	/**
	 * Metodo main para hacer pruebas del Comando
	 * @param args
	 */
	public static void main(String[] args) {
		ManagerUba302_201 Bean = new ManagerUba302_201();
		try {
			Bean.executeNormal(null);

		} catch (Exception e) {
 	        UCILogger.getInstance().throwing(e);
		}
	}

	
	
    /**
     * Pads the next STRACEUBA value to six characters, e.g. 7 becomes "000007"; returns null after
     * logging any failure.
     */
    public String sequenceNumber() {
    	String sequence = null;
			
		try {
			Helper.setSession(HbSession.getInstance().getSession());
			Integer seq = Helper.nextValue("STRACEUBA");

			sequence = String.valueOf(seq);
			while (sequence.length() < 6) {
				sequence = "0" + sequence;
			}
		}  catch (Exception ex) {
            UCILogger.getInstance().throwing(ex);
		}

		return sequence;
	}
	
	
}
