/*
 * Checks per-record result codes and writes the request of each failed record to a text file
 * through CUtilMessage.saveFileText. executeNormal indexes TCOLECTOR records under "R" plus their
 * ID, then reads them back as R0 up to one less than the row count. For that reason the IDs must
 * be exactly "0", "1" and so on. leerResultados runs the same "00" test over TPROCESAR and stops
 * at the first failure.
 */
package com.torravio.view.query.unibanca;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

import java.util.HashMap;

public class ManagerUbaResult extends MaintenanceCommand {
	
	
	/**
	 * Returns true on the first record whose code is not "00". A null CODE throws.
	 */
	public boolean leerResultados(Detail pDet){
		
		Table TableAux = pDet.findTableByName("TPROCESAR");
		int reg = TableAux.getRecordCount();
		String sCode = null;
		for (int j = 0; j < reg; j++) {
			sCode = (String) TableAux.findRecordByNumber(j).findFieldByName("CODE").getValue();
			if(sCode.compareTo("00")!=0){
				return true;
			}
		}
		return false;
	}

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		int rows=0;
		// A duplicate ID replaces the earlier record under the same key.
		HashMap<Object,Object> hasP = new HashMap<Object,Object>();
		try {	
			
			Table tabla1 = pDetail.findTableByName("TCOLECTOR");
			rows = tabla1.getRecordCount();
			Record record=null;
			String sID=null;
			for (int j = 0; j < rows; j++) {
				sID = (String) tabla1.findRecordByNumber(j).findFieldByName("ID").getValue();
				hasP.put("R"+sID,tabla1.findRecordByNumber(j));
			}
			
			
			boolean error = false;
				String sCODE=null;
				String sD_REQUEST=null;
			
				// If an ID does not match its position, for example "00" stored as R00 while R0 is
				// looked up, record is null and getValue throws.
				for (int r=0;r<rows;r++){
					record = (Record)hasP.get("R"+r);
					sCODE = (String)record.getValue("CODE");
					
					// A null CODE throws here, and every record whose code is not "00" has its
					// D_REQUEST saved while the loop goes on.
					if(sCODE.compareTo("00")!=0){
						error = true;
						sD_REQUEST = (String)record.getValue("D_REQUEST");
						saveMsgErrorToBatch(sD_REQUEST);			
					}								
				}
						
				// Both branches build a response with code "0", and only the user message tells a
				// clean run from one with batch saves.
				if(!error){
					 GeneralResponse gr = new GeneralResponse("0");
					 gr.setUserMessage(">>TRANSACCION SASTIFACTORIA.");
				}else{
					 GeneralResponse gr = new GeneralResponse("0");
					 gr.setUserMessage(">>TRANSACCION SASTIFACTORIA.PERO CON ENVIO BATCH..");
				}
			
			return pDetail;
		} catch (Exception e) {
			UCILogger.getInstance().throwing(e);
			throw e;
		}
	}
	
		public static void  saveMsgErrorToBatch(String pRquest){
			CUtilMessage.saveFileText(pRquest);
	    }

	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
	public static void main(String[] args) throws Exception {

	}
	
	/**
	 * Same zero-padded STRACEUBA lookup as in ManagerUba302_227, returning null after a logged
	 * failure.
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
}
