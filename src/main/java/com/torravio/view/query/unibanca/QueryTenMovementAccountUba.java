/*
 * Turns the VTRANSACCIONESSALDO movement rows into one fixed-width text. The text holds a header,
 * one entry per movement, blank entries up to ten and a total line with the account currency and
 * available balance. executeNormal passes SALDO_DISPONIBLE and stores the text and its length in
 * the Detail. A missing table yields no movement entries, and other failures are wrapped in a
 * RuntimeException.
 */
package com.torravio.view.query.unibanca;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

import java.util.ArrayList;

public class QueryTenMovementAccountUba extends MaintenanceCommand {
	
	/**
	 * Null becomes "", and values are trimmed, then cut or padded to exactly the width, so "ABC"
	 * at width 6 gives "ABC   " and a 20-character value at width 14 keeps its first 14.
	 */
	private String formatItems(String pData,int pLongitud){
		try{

			if(pData==null){pData="";}			
			pData=pData.trim();
			int t_actual =pData.length();

			if(t_actual>pLongitud){
				pData=pData.substring(0, pLongitud);				
			}
			
			for(int i=t_actual;i<pLongitud;i++){
				pData+=" ";
			}
		}catch(Exception ex){
			UCILogger.getInstance().throwing(ex);
		}	
		return pData;
}

	private String formatearUltimosMovimientos(String pSaldo,Detail pdet) {
		
		String str = "";		
		
		// A null balance is shown as "0" on the total line.
		if(pSaldo==null){pSaldo="0";}
		
		ArrayList a_matrix = new ArrayList();

        a_matrix.add(0,"FECHA REFERENCIA    CARGO(-)/ABONO;");
		
		int reg=0;
		 try {
			 
			String r_Fecha=null;
			String r_Detalle=null;
			String r_Valor="0";			
			String r_Descripcion=null;
			
			Table RefTMov = pdet.findTableByName("VTRANSACCIONESSALDO");

			int totFilas = 0;
			if (RefTMov != null) { totFilas = RefTMov.getRecordCount(); }
			
			for (int i = 0; i < totFilas; i++) {
				
				 r_Fecha= (String)RefTMov.findRecordByNumber(i).findFieldByName("FCONTABLE").getValue();				
			     r_Detalle=(String)RefTMov.findRecordByNumber(i).findFieldByName("DETALLE").getValue();					     
			     r_Valor="0"; 
			     r_Descripcion=(String)RefTMov.findRecordByNumber(i).findFieldByName("DESCRIPCION").getValue();					     
			     
			     // DETALLE "+" selects the credit value and anything else selects the debit value,
			     // and the sign is appended later, so "150.00" with "+" becomes "150.00+".
			     if(r_Detalle.compareTo("+")==0){
			       r_Valor=(String)RefTMov.findRecordByNumber(i).findFieldByName("VALORCREDITOCUENTA").getValue();
			     }else{
				   r_Valor=(String)RefTMov.findRecordByNumber(i).findFieldByName("VALORDEBITOCUENTA").getValue();	  		     
			     }
			     
			     // FCONTABLE must have at least ten characters. For a YYYY-MM-DD shape this gives
			     // day, separator and month, such as DD-MM, padded to six.
			     r_Fecha = r_Fecha.substring(8,10)+r_Fecha.substring(7,8)+r_Fecha.substring(5,7);
			     // Keeps at most the first ten characters, upper-cased.
			     r_Descripcion=r_Descripcion.substring(0,Math.min(10, r_Descripcion.length())).toUpperCase();
			     r_Valor+=r_Detalle;
			     
				 a_matrix.add(formatItems(r_Fecha, 6) +
						      formatItems(r_Descripcion, 14) +
						      formatItems(r_Valor,14)+
						                  ";");
				reg+=1;
			}
			
			// Pads to ten movement entries after the header, and more than ten rows are all kept.
			for(int j=reg;j<10;j++){a_matrix.add("                                  ;");}
			
			// A null currency is concatenated as the text "null".
			String MonedaCta = (String)pdet.findFieldByNameCreate("CMONEDACTA").getValue(); 
			
			String SaldoTotal = "SALDO TOTAL     "+ MonedaCta+" "+formatItems(pSaldo,14)+";";
	
			a_matrix.add(SaldoTotal);
			
			 for(int i=0;i<a_matrix.size();i++){
				  str+=a_matrix.get(i);
			 }
		 } catch (Exception ex) {
			UCILogger.getInstance().throwing(ex);
			// Wrapping makes executeNormal log the error a second time before rethrowing it.
			throw new RuntimeException(ex);
		}
		 return str;
	}
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		try {
		    String pSaldoDisponible=(String)pDetail.findFieldByNameCreate("SALDO_DISPONIBLE").getValue();
		   
		    String pFormato=formatearUltimosMovimientos(pSaldoDisponible,pDetail);
		    // The length counts characters of the full text, header and total line included.
		    pDetail.findFieldByNameCreate("SAL_LENCUSTINFORESPONSE").setValue(pFormato.length());
		    pDetail.findFieldByNameCreate("SAL_CUSTINFORESPONSE").setValue(pFormato);	  
			return pDetail;
		} catch (Exception e) {
			UCILogger.getInstance().throwing(e);
			throw e;
		}
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
