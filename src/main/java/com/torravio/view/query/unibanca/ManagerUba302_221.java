/*
 * Builds one fixed-layout request message for each distinct account linked to the card number in
 * the incoming Detail, and saves each message back into that Detail. executeNormal reads TARJETA,
 * clears the instance list amatrix and has getTipoCuentas fill it from a query. For each account
 * it takes a trace number from sequenceNumber and appends the fixed and card-derived fields. It
 * then passes the text to CUtilMessage.completeHeaderDataAdmin and stores the result with
 * saveRequestMessage. amatrix is state shared across calls on the same instance, so each run must
 * clear it before querying.
 */
package com.torravio.view.query.unibanca;

import com.torravio.common.ApplicationDates;
import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.ScrollableResults;

/**
 * ACTUALIZACION DE STATUS DE CUENTA / TARJETA
 *
 */
public class ManagerUba302_221 extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;


	/**
	 * Returns each account number at most once for the bound card and company.
	 */
	private static final String HQL_CUENTAS_CLEAN =
            "select distinct tv.pk.ccuenta "+
		  "  from com.torravio.hb.persistence.acco.view.Tviewaccountcard tv "+
		 " where  tv.pk.numerotarjeta = :tarjeta "+
		 " and tv.pk.cpersona_compania = :compania "
		 ;
	
	/**
	 * Holds account numbers as strings; getTipoCuentas only appends, so executeNormal clears it
	 * first.
	 */
	private List<Object> amatrix = null;

	
	/**
	 * Appends every account found for the card to amatrix via String.valueOf, with company fixed
	 * at 2; a null scroll adds nothing.
	 */
	public void getTipoCuentas(String pTarjeta) throws Exception {
		Helper.setSession(HbSession.getInstance().getSession());	
		UtilHB utilHB=new UtilHB();
		ScrollableResults sr = null;
		utilHB.setSentence(HQL_CUENTAS_CLEAN);
		Object scuenta = null;
		utilHB.setString("tarjeta", pTarjeta);
		utilHB.setInteger("compania",2);
		utilHB.setTimestamp("v_timestamp",
                ApplicationDates.getDefaultExpiryTimestamp());
		sr = utilHB.getScroll();
		if (sr != null)
	    {
		    try {
		    while (sr.next()) {
		    	 scuenta = sr.get(0);
		    	 amatrix.add(String.valueOf(scuenta));
		    }
		    } finally {
		    	// Closing in finally frees the cursor even when reading a row throws.
		    	sr.close();
		    }
	    }
	}
	
	
	public Detail executeNormal(Detail pDetail) throws Exception {

		try {
		
			String TARJETA = (String) pDetail
				.findFieldByName("TARJETA").getValue();

			// The length is written as plain decimal digits, so a 16-digit card gives "16" and a
			// 9-digit one gives "9".
			String LENTARJETA =	String.valueOf(TARJETA.length());
			
			// Without this clear, accounts from an earlier call on the same instance would be sent
			// again.
			amatrix.clear();
			getTipoCuentas(TARJETA);
			
			int rows = amatrix.size();
			// One message per account; a card with no accounts saves nothing and returns pDetail
			// unchanged.
			for (int j = 0; j < rows; j++) {
				StringBuilder buf = new StringBuilder();
				

				Date date = null;
				Format formatter = null;
				date = new Date();
				formatter = new SimpleDateFormat("MMddHHmmss");
				// Taken afresh per message, e.g. 3 March 14:05:09 gives "0303140509".
				String TRANSMDATETIME = formatter.format(date) + "";
				
				
				String Cuenta = (String) amatrix.get(j);
				String TRACE = sequenceNumber();
				if (TRACE == null) {
					throw new Exception("No se pudo obtener el numero de traza STRACEUBA");
				}
				// "06" plus the card's first six characters, e.g. a card starting 421355 gives
				// "06421355"; a card shorter than six characters throws here.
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
				buf.append("038");
				buf.append("0221");
				buf.append("0");
				buf.append("0000");
				buf.append("N");

				// Account and card prefix go through formatItems with widths 14 and 11 and a space
				// filler.
				buf.append(CUtilMessage.formatItems(Cuenta, 14, " ")
                        + CUtilMessage.formatItems(TARJETA.substring(0, 6), 11,
                        " ") + " 01");
				
				
				buf.append("0");
				buf.append("00");
				buf.append("00000000000000000");
				buf.append("0000000000000000");
			
				
				// The map's "total" is the text saved, and "uno" and "dos" go with it; pDetail is
				// reassigned, so each iteration builds on the previous result.
				Map<String, Object> smatrix = CUtilMessage
						.completeHeaderDataAdmin(buf.toString());
				String s_request = (String)smatrix.get("total");
				Integer i_uno = (Integer)smatrix.get("uno");
				Integer i_dos = (Integer)smatrix.get("dos");	
				pDetail = CUtilMessage.saveRequestMessage(pDetail,s_request,"3020221",i_uno , i_dos );
				buf = null;
			}


			return pDetail;

		} catch (Exception e) {
 	        // Logged and then rethrown, so the caller still sees the failure.
 	        UCILogger.getInstance().throwing(e);
			throw e;
		}
		
	
		
	}

	/**
	 * No reverse message is built; the detail comes back as given.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	/**
	 * Metodo main para hacer pruebas del Comando
	 * @param args
	 */
	public static void main(String[] args) {
		ManagerUba302_205 Bean = new ManagerUba302_205();
		String data = null;
		Detail det;
		try {
			data = FileHelper.readFile("C:\\Documents and Settings\\usuario\\Escritorio\\UNIBANCA_2010\\ZONAUCI\\admin221_1.xml");
			det = Detail.valueOf(data);
			Bean.executeNormal(det);

		} catch (Exception e) {
 	        UCILogger.getInstance().throwing(e);
		}
	}

	
	public ManagerUba302_221() {
	    amatrix = new ArrayList<Object>();
	}
	
    /**
     * Left-pads the next STRACEUBA value with zeros to six characters, e.g. 42 becomes "000042";
     * on any error it logs and returns null, which executeNormal turns into an exception.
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
