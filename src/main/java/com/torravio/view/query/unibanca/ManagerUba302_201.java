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
 * Builds the 0302/0201 balance-inquiry request and stores it in the detail under code 3020201;
 * nothing is sent here.
 */
public class ManagerUba302_201 extends MaintenanceCommand {
    private static final long serialVersionUID = 1L;

    public ManagerUba302_201() {
        super();
    }
    
    public Detail executeNormal(Detail pDetail) throws Exception {
	StringBuilder buf=null;
	String TRANSMDATETIME =null;
	String ISQUIRINGINSTICODE=null;
	String ACQUIRINGINSTICODE=null;
	String TRACE=null;
	String TARJETA=null;
	String LENTARJETA=null;
	  try {
	        Date date = new Date();
		// Ten chars of local time without year, e.g. "0315143005". The result of the next line is
		// discarded.
		Format formatter = new SimpleDateFormat("MMddHHmmss");
                formatter.format(date);
		TRANSMDATETIME =""+ formatter.format(date);
		
		TARJETA=(String) pDetail.findTableByName("TTARJETAPLASTICOS").findRecordByNumber(0).findFieldByName("NUMEROTARJETA").getValue();
		// The length is written as plain decimal. It fills the 2-char slot only for cards of 10-99
		// digits; a 16-digit card gives "16".
		LENTARJETA= String.valueOf(TARJETA.length());
		TRACE=this.sequenceNumber();
		if (TRACE==null)
		    throw new Exception("No se pudo obtener el numero de traza STRACEUBA");
		// The card must have at least 6 digits: "4123456789012345" gives "06412345".
		ACQUIRINGINSTICODE="06"+TARJETA.substring(0,6);
		ISQUIRINGINSTICODE=ACQUIRINGINSTICODE;
		buf= new StringBuilder();
		//cabecera del mensaje
		buf.append("??0302");  //cabecera codigo basico de transaccion (6)
		//datos de la orden
		//A=0201 B=0203 C=C2200001800100000000003008000001 D=C2200001800100000000005008000001
		buf.append("C2200001800100000000003008000001"); //data de la orden esta es especial (tipo de tarjeta (1) +nombre de la interface (5)+codigo de canal (3)+ cod procedimiento (5)+longitud llave interface(2)+ llave de interfaces(9)+ codigo de la requisicion (6) )
		buf.append(LENTARJETA);//longitud de tarjeta (2)
		buf.append(TARJETA);//numero de tarjeta
		//communication data area
		buf.append(TRANSMDATETIME);//fecha y hora de transmicion		
		buf.append(TRACE); //numero de transaccion			
		buf.append(ACQUIRINGINSTICODE);//adquiring institution code: 06 + BIN de la tarjeta
		buf.append(ISQUIRINGINSTICODE);//ISSUERINSTITUCODE: igual al adquiring institution code
		
		buf.append("010");//codigo de moneda 
		buf.append("0201");// consulta de saldo
		buf.append("0");//tipo de una cuenta .. (1) 0=consulta cuenta
		buf.append("0000");//no va cuando se consulta balance
		buf.append("N");  //flag de pin creation o validation
		buf.append("0"); //cryptogram mode
		buf.append("00");//transaccion type
		buf.append("00000000000000000");//pin cryptogram (llave duplicada)(16+1)
		buf.append("0000000000000000");//llave doblemente incriptada(16)
	       	
		// The map supplies the framed message ("total") and the two values stored with it ("uno",
		// "dos").
		Map<String,Object> smatrix=CUtilMessage.completeHeaderDataAdmin(buf.toString());
	        String s_request = (String)smatrix.get("total");
	        Integer i_uno = (Integer) smatrix.get("uno");
		Integer i_dos= (Integer)smatrix.get("dos");
		pDetail=CUtilMessage.saveRequestMessage(pDetail,s_request,"3020201",i_uno,i_dos);

                buf=null;
        }
	catch (Exception e) {
	    e.printStackTrace();
            UCILogger.getInstance().throwing(e);
	    throw e;
        } 

	return pDetail;
    }
    

    public Detail executeReverse(Detail pDetail) throws Exception {
    	return pDetail;
    }
    
    /**
     * executeNormal(null) fails at the first table lookup; the exception is only logged.
     */
    public static void main(String[] args) {
        ManagerUba302_201 Bean = new ManagerUba302_201();
        try {
	    Bean.executeNormal(null);
        }
	catch (Exception e) {
	    UCILogger.getInstance().throwing(e);
        } 
    }
    
    /**
     * Same six-digit padding as ManagerSendMQUba.sequenceNumber; returns null if the sequence
     * cannot be read.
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
