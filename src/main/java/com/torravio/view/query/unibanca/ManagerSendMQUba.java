/*
 * Sends each queued request in the TCOLECTOR table through CMQMessage and writes the reply status
 * back into the same record. executeNormal first indexes the records by "R" plus ID. It then walks
 * them in ID order 0 to n-1, puts the two chars from BYTES1 and BYTES2 in front of D_REQUEST, and
 * stores the response, code, description and PROCESADO flag. sequenceNumber builds a six-digit
 * trace from the STRACEUBA sequence.
 */
package com.torravio.view.query.unibanca;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

import java.util.HashMap;

/*
 * ENVIA LOS REQUERIMIENTOS A UNIBANCA, Y RECEBE LAS CABECERAS DE RESPUESTA
 * PARA CONFIRMAR EL STATUS
 */

public class ManagerSendMQUba extends MaintenanceCommand {

    public ManagerSendMQUba() {
        super();
    }

    public Detail executeNormal(Detail pDetail) throws Exception {
        String sID = null;
        String sADMINREQUEST = null;
        String sD_REQUEST = null;
        String sD_RESPONSE = null;
        String sCODE = null;
        String sDESCRIPCION = null;
        Integer sUNO = null;
        Integer sDOS = null;
        HashMap<Object, Object> has =new HashMap<Object, Object>();
        try {
        	// Records are keyed by "R" plus ID, so for a duplicate ID only the last record is
        	// kept. The second loop looks up "R0", "R1" and so on, so the IDs must be exactly 0 to
        	// n-1; a gap gives a null record and a NullPointerException.
        	int rowsSending = pDetail.findTableByName("TCOLECTOR").getRecordCount();
        	Table tableRef  = pDetail.findTableByName("TCOLECTOR");
	         for (int r=0; r < rowsSending; r++) {		 
                   sID = String.valueOf("R"+tableRef.findRecordByNumber(r).findFieldByName("ID").getValue());
		   has.put(sID,tableRef.findRecordByNumber(r));
	        }	        
        	String s_response = null;
        	Record record = null;
        	for (int r=0; r < rowsSending; r++) {	
                    s_response =  null;
		    record = (Record) has.get("R"+r);                 
		    sID =String.valueOf(record.getValue("ID"));
		    sADMINREQUEST = (String) record.getValue("ADMIN");
		    sD_REQUEST = (String) record.getValue("D_REQUEST");
                    sD_RESPONSE=  (String) record.getValue("D_RESPONSE");
                    sCODE=  (String) record.getValue("CODE");
                    sDESCRIPCION=  (String) record.getValue("DESCRIPCION");
		    sUNO = (Integer) record.getValue("BYTES1");
		    sDOS = (Integer) record.getValue("BYTES2");
                    // Each Integer from BYTES1 and BYTES2 is cast to one char and placed before
                    // the request text.
                    StringBuffer buffer = new StringBuffer(0);
        	    buffer.append((char) sUNO.intValue());
        	    buffer.append((char) sDOS.intValue());
        	    buffer.append(sD_REQUEST);
		    CMQMessage BeanMQ = new CMQMessage(); 
        	    s_response=BeanMQ.sendReceive(buffer.toString());
        	    // A null reply counts as a timeout: code -1, empty response, both reply byte
        	    // fields 0 and PROCESADO N.
        	    if(s_response == null){
			sD_RESPONSE= "";
                	sCODE="-1";
        		sDESCRIPCION="TIMEOUT AL ENVIAR MENSAJE A UNIBANCA";
			record.setValue("BYTES3",0);
			record.setValue("BYTES4",0);
			record.setValue("PROCESADO","N");
		    }
        	    else{
			// The code at offsets 64-65 counts the two leading chars. D_RESPONSE drops those two
			// chars. A reply shorter than 66 chars has no code and counts as an error (-1).
			record.setValue("BYTES3",Integer.valueOf((int)s_response.charAt(0)));
			record.setValue("BYTES4",Integer.valueOf((int)s_response.charAt(1)));	
			sCODE=s_response.length()>=66 ? s_response.substring(64,66) : "-1";
        		//codigo 00: respuesta sin errores
        		if(sCODE.compareTo("00")==0){
        		  sDESCRIPCION="TRANSACCION OK BCO.TO.UBA" + sADMINREQUEST;
			  record.setValue("PROCESADO","S");
        		}
        		else{
        		  sDESCRIPCION="TRANSACCION CON ERROR BCO.TO.UBA" + sADMINREQUEST;
			  record.setValue("PROCESADO","N");
        		}
			sD_RESPONSE=s_response.substring(2);
		    }
        	    // ID is written back as a String whatever type it was read as; the other fields
        	    // are written back whether or not they changed.
        	    record.setValue("ID",sID);
        	    record.setValue("ADMIN",sADMINREQUEST);
        	    record.setValue("D_REQUEST",sD_REQUEST);
		    record.setValue("D_RESPONSE",sD_RESPONSE);
        	    record.setValue("CODE",sCODE);
        	    record.setValue("DESCRIPCION",sDESCRIPCION);
        	}
                return pDetail;
	    } 
        catch (Exception e) {
		UCILogger.getInstance().throwing(e);
		throw e;
        }
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
    	return pDetail;
    }
    
    /**
     * Pads the next STRACEUBA value with leading zeros to six digits, e.g. 42 gives "000042", and
     * longer values are not cut. On any failure the error is logged and null is returned.
     */
    public String sequenceNumber(){
        Integer seq = null;
	String sequence = null;
	try{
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
