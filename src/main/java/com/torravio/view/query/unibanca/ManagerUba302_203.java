/*
 * Builds a 0302/0203 cardholder inquiry for the card in the TARJETA field, sends it through
 * CMQMessage and unpacks the reply into display fields of the Detail. executeNormal builds the
 * fixed-width request from a timestamp, the STRACEUBA trace from sequenceNumber and the first six
 * card digits, then completes the header with CUtilMessage. On response code "00" it copies PAN,
 * status, names and a formatted table of linked accounts, with settypeAccount and setStatus
 * translating one-char codes for display. Any other result clears those display fields.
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

public class ManagerUba302_203 extends MaintenanceCommand {
    private static final long serialVersionUID = 1L;

    private static final String SSTATUS203 = "STATUS203";
    
    /**
     * Maps account type 1 to AH, 2 to CC, 4 to CRE and 5 to CTS; any other value, such as 3, is
     * returned unchanged. The checks run one after another, which works because no mapped result
     * equals a later digit.
     */
    private String settypeAccount(String pfield5){
        if(pfield5.compareTo("1")==0)
            pfield5="AH";
        if(pfield5.compareTo("2")==0)
            pfield5="CC";
        if(pfield5.compareTo("4")==0)
            pfield5="CRE";
        if(pfield5.compareTo("5")==0)
            pfield5="CTS";
        return pfield5;
    }
    
    /**
     * Only "A" is expanded, to "A ACTIVA"; null and every other code pass through unchanged.
     */
    private String setStatus(String pStatus){
        if((pStatus != null) && (pStatus.compareTo("A")==0))
            return "A ACTIVA";
        else 
            return pStatus;
    }

    public Detail executeNormal(Detail pDetail) throws Exception {
	StringBuilder buf=null;
	String s_response=null;
	String TRANSMDATETIME =null;
	String ISQUIRINGINSTICODE=null;
	String ACQUIRINGINSTICODE=null;
	String TRACE=null;
	String LENTARJETA=null;
	  try {
	        Date date = new Date();
		// Timestamp is month, day, hour, minute and second, e.g. 5 March 14:07:09 gives
		// "0305140709".
		Format formatter = new SimpleDateFormat("MMddHHmmss");
                formatter.format(date);
		TRANSMDATETIME =""+ formatter.format(date);
		
		String TARJETA=(String) pDetail.findFieldByName("TARJETA").getValue();
		// Length is written as a plain decimal string, so a 16-digit card adds "16".
		LENTARJETA= String.valueOf(TARJETA.length());
		TRACE=this.sequenceNumber();
		if(TRACE==null)
		    throw new Exception("No se pudo obtener el numero de traza STRACEUBA");
		// Both institution codes are "06" plus the first six card digits, e.g. card
		// 1234560000000000 gives "06123456". A card shorter than six chars throws here.
		ACQUIRINGINSTICODE="06"+TARJETA.substring(0,6);
		ISQUIRINGINSTICODE=ACQUIRINGINSTICODE;
		buf= new StringBuilder();
		//cabecera del mensaje
		buf.append("??0302");  //cabecera codigo basico de transaccion (6)
		//datos de la orden
		//A=0203 B=0203 C=C2200001800100000000003008000001 D=C2200001800100000000005008000001
		buf.append("C2200001800100000000003008000001"); //data de la orden esta es especial (tipo de tarjeta (1) +nombre de la interface (5)+codigo de canal (3)+ cod procedimiento (5)+longitud llave interface(2)+ llave de interfaces(9)+ codigo de la requisicion (6) )
		buf.append(LENTARJETA);//longitud de tarjeta (2)
		buf.append(TARJETA);//numero de tarjeta
		//communication data area
		buf.append(TRANSMDATETIME);//fecha y hora de transmicion		
		buf.append(TRACE); //numero de transaccion			
		buf.append(ACQUIRINGINSTICODE);//adquiring institution code: 06 + BIN de la tarjeta
		buf.append(ISQUIRINGINSTICODE);//ISSUERINSTITUCODE
		buf.append("010");//codigo de moneda 
		buf.append("0203");// card holder inquiry
		buf.append("0");//tipo de una cuenta .. (1) 0=consulta cuenta
		buf.append("0000");
		buf.append("N");   //flag de pin creation o validation
		buf.append("0");   //cryptogram mode
		buf.append("00");  //transaccion type
		buf.append("00000000000000000");
		buf.append("0000000000000000");
	       	
		String s_request = CUtilMessage.completeHeaderData(buf.toString());
		// RESQUEST203 stores the request without its first two chars.
		pDetail.findFieldByNameCreate("RESQUEST203").setValue(s_request.substring(2));	
		CMQMessage BeanMQ = new CMQMessage();
		s_response=BeanMQ.sendReceive(s_request);
		// Success needs a non-null reply of at least 66 chars with "00" at offsets 64-65. The
		// later substrings also need at least 184 chars, or the StringIndexOutOfBoundsException is
		// logged and rethrown.
		if(s_response!=null && s_response.length()>=66 && s_response.substring(64,66).compareTo("00")==0){
		    pDetail.findFieldByNameCreate("RESPONSE203").setValue(s_response.substring(2));
		    pDetail.findFieldByNameCreate("RESPONSECODE203").setValue(s_response.substring(64,66));
		    // Fixed offsets: PAN at 79-97 (19 chars), status at 98, names at 99-143 (45 chars),
		    // and account rows from 184 on.
		    pDetail.findFieldByNameCreate("PAN203").setValue(s_response.substring(79,98));
		    // First set to the raw status char, then replaced by the result of setStatus.
		    pDetail.findFieldByNameCreate(SSTATUS203).setValue(s_response.substring(98,99));
		    String status=this.setStatus(s_response.substring(98,99));
		    pDetail.findFieldByNameCreate(SSTATUS203).setValue(status);
		    pDetail.findFieldByNameCreate("NOMBRES203").setValue(s_response.substring(99,144));	    
		    String sFilas = s_response.substring(184);		    
		    String[] vmatrix = (String[]) CUtilMessage.cutfilasCuentas(sFilas);
			String lineasf = "";
		    String formato = "";
		    // Each row must have at least 68 chars; chars 14-27 are not used. The fields are
		    // reordered and passed to formatItems with widths 20, 10, 10, 7, 3, 3, 3, 3, 10, 35
		    // and 20.
		    for (int j = 0; j < (vmatrix.length ); j++) {
		        
			lineasf = "" + vmatrix[j];
			String field1 = lineasf.substring(0, 14);
			String field4 = lineasf.substring(28,29);
			String field5 = lineasf.substring(29,30);
			field5=this.settypeAccount(field5);
			String field6 = lineasf.substring(30,45);
			String field7 = lineasf.substring(45,60);
			String field8 = lineasf.substring(60,63);
			String field9 = lineasf.substring(63,64);
			String field10 = lineasf.substring(64,65);
			String field11 = lineasf.substring(65,66);
			String field12 = lineasf.substring(66,67);
			String field13 = lineasf.substring(67,68);	
			
			lineasf = CUtilMessage.formatItems(field1, 20, " ")
			+ CUtilMessage.formatItems(field5, 10, " ")
			+ CUtilMessage.formatItems(field8, 10, " ")
			+ CUtilMessage.formatItems(field4, 7, " ")
			+ CUtilMessage.formatItems(field9, 3, " ")
			+ CUtilMessage.formatItems(field10, 3, " ")
			+  CUtilMessage.formatItems(field11, 3, " ")
			+ CUtilMessage.formatItems(field12, 3, " ")
			+ CUtilMessage.formatItems(field13, 10, " ")
			+ CUtilMessage.formatItems(field6, 35, " ")
			+ CUtilMessage.formatItems(field7, 20, " "); 
			// Every row, including the last, ends with a newline; the joined text goes into CC1.
			formato += lineasf + '\n';
		    }
		    lineasf=null;
		    pDetail.findFieldByNameCreate("CC1").setValue(formato);
		}
		else{
		    // On any non-"00" reply, the raw response and code are kept when the reply holds them,
		    // and the display fields are cleared.
		    if(s_response!=null && s_response.length() >= 66){
		    	pDetail.findFieldByNameCreate("RESPONSE203").setValue(s_response.substring(2));
		    	pDetail.findFieldByNameCreate("RESPONSECODE203").setValue(s_response.substring(64,66));
		    }
		    pDetail.findFieldByNameCreate("PAN203").setValue("");
		    pDetail.findFieldByNameCreate(SSTATUS203).setValue("");
		    pDetail.findFieldByNameCreate("NOMBRES203").setValue("");
			pDetail.findFieldByNameCreate("CC1").setValue("");
		}			
        }
	catch (Exception e) {
    	// Logged, then rethrown unchanged.
    	UCILogger.getInstance().throwing(e);
		throw e;
        }
	s_response=null;
	buf=null;
	return pDetail;
    }
    

    public Detail executeReverse(Detail pDetail) throws Exception {
    	return pDetail;
    }
    
    /**
     * Six-digit zero-padded trace, e.g. 7 gives "000007". On failure null is returned, and
     * executeNormal then throws.
     */
    public String sequenceNumber(){
	String sequence=null;
        try{
            Integer seq = null;
	    Helper.setSession(HbSession.getInstance().getSession());
            seq= Helper.nextValue("STRACEUBA");
            sequence=String.valueOf(seq);
            while(sequence.length()<6)
	       sequence="0"+sequence;
        }
	catch(Exception x){
	    UCILogger.getInstance().throwing(x);
        }
	return sequence;
    }
}
