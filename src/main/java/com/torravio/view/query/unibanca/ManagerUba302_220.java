/*
 * Builds one "3020220" request message for each account linked to a card. getTipoCuentas first
 * fills the amatrix field with one map per account, holding the formatted account field, a
 * currency code and a product code. executeNormal then loops over that list. Each pass makes a
 * fresh timestamp and trace number, appends positional fields with the account values in the
 * middle, and saves the result on the Detail. If a card has no accounts, no message is saved and
 * the Detail is returned as received.
 */
package com.torravio.view.query.unibanca;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.ScrollableResults;

public class ManagerUba302_220 extends MaintenanceCommand{


 
	private static final long serialVersionUID = 1L;
    /**
     * Replaced on each getTipoCuentas call. Every element is a Map with keys k_scuenta, k_smoneda
     * and k_sproducto.
     */
    private List < Object> amatrix=null;
    
    
    //cadena de ceros como alfanumerico
    private static final String SCCEROS="C000000000000";
    /**
     * The columns are account, currency and product-group code, read by position. The product
     * group is matched on subsystem, group code and company. All three entities must be current at
     * the same timestamp.
     */
    private static final String HQL_CUENTA_ADD ="select tc.pk.ccuenta ,tc.cmoneda,pg.siglas  from com.torravio.hb.persistence.acco.view.Tviewaccountcard tv, " +
    															 " com.torravio.hb.persistence.acco.Taccount tc , com.torravio.hb.persistence.prod.Tproductgroup pg "+
    															 " where     tv.pk.ccuenta = tc.pk.ccuenta " +
    															 " and tv.pk.numerotarjeta = :tarjeta " +
    															 " and tv.pk.cpersona_compania = :compania "+ 
    															 " and pg.pk.csubsistema = tc.csubsistema "+
    															 " and pg.pk.cpersona_compania =:compania "+ 
																 " and pg.pk.cgrupoproducto = tc.cgrupoproducto "+
    															 " and tv.pk.fhasta = :v_timestamp " +
    															 " and tc.pk.fhasta = :v_timestamp "+
																 " and pg.pk.fhasta = :v_timestamp ";
    
	public Detail executeNormal(Detail pDetail) throws Exception  {
		try{										
	        String TARJETA   = (String)pDetail.findFieldByName( "TARJETA" ).getValue();   
			// Must run before amatrix is read on the next line.
			getTipoCuentas(TARJETA);		    
			int rows=amatrix.size();
			String Cuenta=null;
			String TipoCuenta=null;
			String MonedaCuenta=null;
			for(int j=0;j<rows;j++){
		    StringBuilder buf=new StringBuilder();
	     	Date date=new Date();  	   
		    java.text.Format formatter1 = new java.text.SimpleDateFormat("MMddHHmmss");
		    formatter1.format(date); 
		    String TRANSMDATETIME="" + formatter1.format(date);
		    // Fixed at "16" here rather than taken from the card length.
		    String LENTARJETA="16";
		    String TRACE ="";
		    		// Called once per account, so each message has its own trace number. Here a
		    		// lookup failure throws rather than returning null.
		    		TRACE = sequenceNumber();
		    String ACQUIRINGINSTICODE="";
		    			// "06" plus the first six card digits, used for both institution fields.
		    			ACQUIRINGINSTICODE="06" + TARJETA.substring( 0, 6 );
		    String ISQUIRINGINSTICODE="";
		    			ISQUIRINGINSTICODE =ACQUIRINGINSTICODE;
		    			
		    			
		    // Field order and widths set each value's position in the message, as in the 0216
		    // message.
		    buf.append("??0302");
	     	buf.append("C2200001800100000000003008000001");
	     	buf.append(LENTARJETA);
	     	buf.append(TARJETA);
	     	buf.append(TRANSMDATETIME);
	     	buf.append(TRACE);
	     	buf.append(ACQUIRINGINSTICODE);
	     	buf.append(ISQUIRINGINSTICODE);
	     	buf.append("171");
	     	buf.append("0220");
	     	//flag canal signo monto
	     	buf.append("0");	     	
	     	//monto canal
	     	buf.append("0000");	     	
	     	//flag contrato
	     	buf.append("N");
			//CUENTAS	     	
		    Map<String,String>map=(Map<String,String>)amatrix.get(j);			
		    // These values come ready to use from getTipoCuentas and are appended as they are.
		    Cuenta=map.get("k_scuenta");
			MonedaCuenta=map.get("k_smoneda");
			TipoCuenta=map.get("k_sproducto");
			//cuenta
			buf.append(Cuenta);
			//tipocuenta
			buf.append(TipoCuenta);
			//tipomoneda
	     	buf.append(MonedaCuenta);
	     	//codigo cuenta						RECIFICADO
	     	buf.append("000");	 	    	     	 
	     	//saldo disponible                       insertasumacero
	     	buf.append(SCCEROS);
	     	//signo saldo disponible                  TAMBIEN
	     	buf.append("00");	     	
	     	//saldo contable                         insertasumacero
	     	buf.append(SCCEROS);
	     	//saldo unico                             insertarsumacero
			buf.append(SCCEROS);
	     	//signo saldo unico                       TAMBIEN
			buf.append("00");			
	     	//cupo de compra                        insertarsumacero
			buf.append(SCCEROS);
	     	//maximo cupo de compra					insertarsumacero
			buf.append(SCCEROS);
			//signo cupo de compra					TAMBIEN
			buf.append("00");
			//cupo de efectivo						insertarsumacero
			buf.append(SCCEROS);
			//cupo de efectivo                       insertarsumacero
			buf.append(SCCEROS);
			//signo cupo de efectivo				 TAMBIEN
			buf.append("00");
			//monto de pago minimo                   insertarsumacero
			buf.append(SCCEROS);
			//monto de pago vencido                  insertarsumacero
			buf.append(SCCEROS);
			//Y  cliente tiene cuenta de            socorros  Y o N
			buf.append("Y");
			//adelanto de efectivo                   insertarceros
			buf.append(SCCEROS);
			//flag de contrato							puros 0
			buf.append("0");
			//id de codigo ISO								00
			buf.append("00");
			//lista de cuentas							17 00 x 17
			buf.append("00000000000000000");
			//identificador de beneficio				  20 cada uno 00
			buf.append("0000000000000000");
						
	     	Map<String,Object> smatrix=CUtilMessage.completeHeaderDataAdmin(buf.toString());		     	
	     	String s_request = (String)smatrix.get("total");
	     	Integer i_uno = (Integer)smatrix.get("uno");
	     	Integer i_dos = (Integer)smatrix.get("dos");
	     	// Each saved Detail becomes the input for the next account and, after the loop, the
	     	// return value.
	     	pDetail = CUtilMessage.saveRequestMessage(pDetail,s_request, "3020220", i_uno, i_dos);
		     	    	
		     	buf=null;   
		     	//cerrarmos el buffer
		     	
			}
		   	    return pDetail;
    } catch (Exception e) {
         UCILogger.getInstance().throwing( e );
         throw e;
    }
	
			
  }
	
	/**
	 * Reversal does nothing and returns the same Detail.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		  return pDetail;
    }

	public static void main(String[] args) {
	}
	 /**
	  * Pads the STRACEUBA value with zeros to six characters, so 7 becomes "000007". On failure it
	  * logs and wraps the error in a RuntimeException.
	  */
	 public  String sequenceNumber() {
			String sequence = null;        
		    try {	    	
	 		      Helper.setSession(HbSession.getInstance().getSession());
			      Integer seq = Helper.nextValue("STRACEUBA");
	 		      
             
			     sequence = String.valueOf (seq);
	 		      while(sequence.length()<6){
	 		    	  sequence="0"+sequence;
	 		      }
	 	       
	  	} catch (Exception ex) {
	 		     UCILogger.getInstance().throwing(ex);
	 		     throw new RuntimeException(ex);
	 	}        
		    return sequence;
		  }    	 
	  /**
	   * Rebuilds amatrix from scratch from the card's account rows, for company 2 at the default
	   * expiry timestamp.
	   */
	  public void getTipoCuentas(String pTarjeta) throws Exception {
		    
	    	amatrix = new ArrayList<Object>();
		    	 
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_CUENTA_ADD);
			utilHB.setString("tarjeta", pTarjeta);
			utilHB.setInteger("compania", 2 );
			utilHB.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
			ScrollableResults sr = utilHB.getScroll();
							
			if (sr != null) {
				try {
				while (sr.next()) {
										
					String scuenta=String.valueOf(sr.get(0));
					String smoneda=String.valueOf(sr.get(1));
					String ssiglas=String.valueOf(sr.get(2));		
					// Joins the account id requested at width 14, the first six card digits at
					// width 11, and " 01".
					scuenta=CUtilMessage.formatItems(scuenta, 14, " ")+CUtilMessage.formatItems(pTarjeta.substring(0,6), 11, " ")+" 01";
					//para timarlo en cuenta la cuenta
				    if(smoneda.compareTo("S/.")==0)					      	
				    	smoneda="604";
				    else
				    	smoneda="840";
				    
				    // CTACTE gives "2", CTAAHS gives "1" and CTS gives "5". Any other code is
				    // passed through unchanged.
				    if(ssiglas.compareTo("CTACTE")==0)
				    	ssiglas="2";
				     if(ssiglas.compareTo("CTAAHS")==0)
					      ssiglas="1";
				     if(ssiglas.compareTo("CTS")==0)
						      ssiglas="5";
												
				    Map<String,String> buffer= new HashMap<String,String>();
				    buffer.put("k_scuenta", scuenta);
					buffer.put("k_smoneda", smoneda);
					buffer.put("k_sproducto", ssiglas);					
					amatrix.add(buffer);	
					buffer=null;
				}			
				} finally {
					// Closes the scroll even when reading a row throws.
					sr.close();
				}
			}							
    }	    
	    
 
	
  
}
