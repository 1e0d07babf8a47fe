/*
 * Builds a fixed-layout request for the card linked to an account, sends it with
 * CMQMessage.sendReceive and copies slices of the reply into the Detail. executeNormal reads
 * CUENTA and looks up the card number with getTarjeta. It then takes a six-digit trace from
 * sequenceNumber and appends the request segments in a fixed order. The request goes through
 * CUtilMessage for its header and storage before it is sent. A reply whose code at offsets 64-65
 * is "00" is split by offset into the fields ending in 227. Any other reply leaves those fields
 * empty, and executeReverse changes nothing.
 */
package com.torravio.view.query.unibanca;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ManagerUba302_227 extends MaintenanceCommand {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Matches only the card row whose validity end equals the bound timestamp, and getTarjeta
	 * binds the default expiry timestamp there.
	 */
	private static final String HQL_CUENTA_FASHCASH ="select tv.pk.numerotarjeta from com.torravio.hb.persistence.acco.view.Tviewaccountcard tv "
			+ " where     tv.pk.ccuenta = :v_cuenta  " + " and tv.pk.fhasta = :v_timestamp ";

	private static final String SACCOUNTTYPE227 = "ACCOUNTTYPE227";
	
	
    /**
     * Maps "1" to "AH", "2" to "CTE" and "5" to "CTS", and returns any other value, null included,
     * unchanged. A mapped value never equals a later code, so at most one branch applies.
     */
    private String setTypeAccountUba(String stipo){
    	if(stipo!=null){
    		if(stipo.compareTo("1")==0){stipo ="AH";}    		
    		if(stipo.compareTo("2")==0){stipo ="CTE";}
    		if(stipo.compareTo("5")==0){stipo ="CTS";}    		
    	}
    	return stipo;
	}
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		StringBuilder buf =null;
		String s_request = null;
		String s_response = null ;
		CMQMessage BeanMQ = null;
		try {
			 buf = new StringBuilder();
			Date date = new Date();
			// The pattern gives ten digits: month, day, hour, minute and second of the current
			// local time.
			Format formatter1 = new SimpleDateFormat("MMddHHmmss");
			formatter1.format(date);
			String TRANSMDATETIME = ""+formatter1.format(date);
			
			String Cuenta = (String)pDetail.findFieldByNameCreate("CUENTA").getValue();
			// getTarjeta returns "" when its lookup throws, and substring(0, 6) below then throws,
			// so the card number must have at least six characters.
			String TARJETA = getTarjeta(Cuenta);			
			// The length is written as plain decimal digits with no padding, so a 16-digit card
			// gives "16".
			String LENTARJETA = String.valueOf(TARJETA.length());
			// sequenceNumber returns null only when the sequence lookup failed, and that case is
			// turned into an exception here.
			String TRACE = sequenceNumber();
			if (TRACE == null) {
				throw new Exception("No se pudo obtener el numero de traza STRACEUBA");
			}
			// The first six card digits are prefixed with "06", so a card starting 400000 gives
			// "06400000". The same value is sent for both codes.
			String ACQUIRINGINSTICODE = "06"+TARJETA.substring(0, 6);
			String ISQUIRINGINSTICODE = ACQUIRINGINSTICODE;
			
			// The order of these appends sets the request layout, and the literal segments are
			// sent exactly as written.
			buf.append("??0302");
			buf.append("C2200001800100000000003008000001");
			buf.append(LENTARJETA);
			buf.append(TARJETA);
			buf.append(TRANSMDATETIME);
			buf.append(TRACE);
			buf.append(ACQUIRINGINSTICODE);
			buf.append(ISQUIRINGINSTICODE);
			buf.append("038");
			buf.append("0227");
			buf.append("0");
			buf.append("0000");
			buf.append("N");
			// Account and first six card digits are formatted to widths 14 and 11 with a space
			// filler, then " 01" follows.
			buf.append(CUtilMessage.formatItems(Cuenta, 14, " ")+CUtilMessage.formatItems(TARJETA.substring(0, 6), 11, " ")+" 01");
			buf.append("0");
			buf.append("00");
			buf.append("00000000000000000");
			buf.append("0000000000000000");
			
			// The header is completed from the whole body, so it must run after every append. The
			// request is saved under "3020227" before sending, so it is recorded even if
			// sendReceive fails.
			s_request = CUtilMessage.completeHeaderData(buf.toString());
			pDetail =CUtilMessage.saveRequestMessage(pDetail, s_request, "3020227");
			BeanMQ = new CMQMessage();
			s_response= BeanMQ.sendReceive(s_request);
			// The response code sits at offsets 64-65, and only "00" counts as success. A response
			// shorter than 66 characters is treated as not approved.
			if(s_response!=null && s_response.length()>=66 && s_response.substring(64,66).compareTo("00")==0){
				// RESPONSE227 keeps the reply without its first two characters.
				pDetail.findFieldByNameCreate("RESPONSE227").setValue(s_response.substring(2));
				pDetail.findFieldByNameCreate("RESPONSECODE227").setValue(s_response.substring(64,66));
				
				// PAN is the 16 characters at 24-40, and BIN is the first six of them.
				pDetail.findFieldByNameCreate("PAN227").setValue(s_response.substring(24,40));
				
				pDetail.findFieldByNameCreate("BIN227").setValue(s_response.substring(24,30));
				// convertText is given "F" for the six-character date slice and "H" for the
				// six-character time slice.
				pDetail.findFieldByNameCreate("DATELASTACTIVI227").setValue(CUtilMessage.convertText(s_response.substring(79,85), "F"));
				pDetail.findFieldByNameCreate("TIMELASTACTIVI227").setValue(CUtilMessage.convertText(s_response.substring(85,91), "H"));
				pDetail.findFieldByNameCreate("SUBINSTIDENTIFIC227").setValue(s_response.substring(102,113));
				// An approved reply must be at least 191 characters long, or one of these
				// substring calls throws and the catch logs and rethrows it.
				pDetail.findFieldByNameCreate("ACCOUNT227").setValue(s_response.substring(113,141));
			    pDetail.findFieldByNameCreate("ACCOUNTTYPE227").setValue(s_response.substring(141,142));				
			    pDetail.findFieldByNameCreate("ACCOUNTCURRENCYBASE227").setValue(s_response.substring(146,149));
			    
			    // The raw type code just stored is read back, mapped to its short name and written
			    // again.
			    String stipo=(String)pDetail.findFieldByName(SACCOUNTTYPE227).getValue();
			    stipo=setTypeAccountUba(stipo);
			    pDetail.findFieldByName(SACCOUNTTYPE227).setValue(stipo);
		    						
				pDetail.findFieldByNameCreate("DATEAVAILABLEBALAN227").setValue(CUtilMessage.convertText(s_response.substring(178,184),"F"));
				pDetail.findFieldByNameCreate("TIMEAVAILABLEBALAN227").setValue(CUtilMessage.convertText(s_response.substring(184,190),"H"));
				
				pDetail.findFieldByNameCreate("BALANCEUPDATE227").setValue(s_response.substring(190,191));
								
				// ACCOUNT227 is overwritten as mapped type, a hyphen, then the raw 28-character
				// account, so type "1" gives "AH-" followed by those characters.
				pDetail.findFieldByName("ACCOUNT227").setValue((String)pDetail.findFieldByName(SACCOUNTTYPE227).getValue()+"-"+s_response.substring(113,141));
				
			}else{
				// The raw response and code are kept only when the reply holds them. Every other
				// field is cleared to "" so callers always find it set.
				if(s_response!=null && s_response.length()>=66){
					pDetail.findFieldByNameCreate("RESPONSE227").setValue(s_response.substring(2));
					pDetail.findFieldByNameCreate("RESPONSECODE227").setValue(s_response.substring(64,66));
				}
				pDetail.findFieldByNameCreate("PAN227").setValue("");
				pDetail.findFieldByNameCreate("BIN227").setValue("");
				pDetail.findFieldByNameCreate("DATELASTACTIVI227").setValue("");
				pDetail.findFieldByNameCreate("TIMELASTACTIVI227").setValue("");
				pDetail.findFieldByNameCreate("SUBINSTIDENTIFIC227").setValue("");
				pDetail.findFieldByNameCreate("ACCOUNT227").setValue("");
			    pDetail.findFieldByNameCreate("ACCOUNTTYPE227").setValue("");				
			    pDetail.findFieldByNameCreate("ACCOUNTCURRENCYBASE227").setValue("");
						    							
				pDetail.findFieldByNameCreate("DATEAVAILABLEBALAN227").setValue("");
				pDetail.findFieldByNameCreate("TIMEAVAILABLEBALAN227").setValue("");
				
				pDetail.findFieldByNameCreate("BALANCEUPDATE227").setValue("");
			}
		} catch (Exception e) {
			// The exception is logged and then rethrown unchanged, so the caller still sees the
			// failure.
			UCILogger.getInstance().throwing(e);
			throw e;
		}finally{
			s_response = null;
            BeanMQ = null;
            buf = null;
		}
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
	/**
	 * Takes the next STRACEUBA value on the current Hibernate session and left-pads it with zeros
	 * to six characters, so 42 becomes "000042". Longer values are not cut. On failure it logs the
	 * error and returns null.
	 */
	public String sequenceNumber(){
		Integer seq;
		String sequence = null;
		try {
			Helper.setSession(HbSession.getInstance().getSession());
			seq = Helper.nextValue("STRACEUBA");
			sequence = String.valueOf(seq);
			while(sequence.length()<6){
				sequence = "0"+sequence;
			}
		} catch (Exception ex) {
			UCILogger.getInstance().throwing(ex);
		}
		return sequence;
	}
	
	/**
	 * Returns the card number for the account at the default expiry timestamp, or "" when the
	 * query throws.
	 */
	public String getTarjeta(String pCuenta){
		UtilHB utilHB = null;
		try {
			utilHB = new UtilHB();
			utilHB.setSentence(HQL_CUENTA_FASHCASH);
			utilHB.setString("v_cuenta", pCuenta);
			utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
			return (String) utilHB.getObject();
		} catch (Exception ex) {
			UCILogger.getInstance().throwing(ex);
			return "";
		}
    }
	
}
