/*
 * Batch command that looks up cards with status SAD, an open-ended validity and a start date equal
 * to the Detail's accounting date, limited to numbers that begin with the NUMERO prefix. For each
 * card it builds a fixed-layout 0200 message and appends it as one line to a file named from the
 * prefix, the date and the current time. Errors in the batch are logged and do not propagate, and
 * the Detail is returned unchanged.
 */
package com.torravio.view.query.unibanca;

import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;

public class GenerateFilterPlasticUba extends MaintenanceCommand{
 
 private static final String HQL_TARJETAS_UBA = "select numerotarjeta,cestatusplastico " + 
						" from TTARJETAPLASTICOS where "+
						" cestatusplastico='SAD' "+
						" and  fhasta='2999-12-31 00:00:00'"+
						" and  date(fdesde) = ";

 @Override
 public Detail executeNormal(Detail pDetail) throws Exception {
        String sPrefix;
        String sFecha;
	    // When NUMERO is null the command does nothing.
	    sPrefix = (String) pDetail.findFieldByNameCreate("NUMERO").getValue();
	    sFecha    = pDetail.getAccountingdate().toString();
	
	    if (sPrefix != null) {
	      try{
	      getTarjetasUBA(sPrefix,sFecha);
	      }catch(Exception ex){
	      	UCILogger.getInstance().throwing(ex);                 
	      }
	    }
        return pDetail;
 }
 
 
  private void getTarjetasUBA(String pSerie, String pFecha) throws Exception {
    	 ArrayList<String> ltar = new ArrayList<String>();
    	 SQLQuery sql = null;
	     Session session = Helper.getSession();	     
		// The accounting date is joined into the SQL text, while the prefix is bound as a LIKE
		// pattern with a trailing %.
		sql = session.createSQLQuery(HQL_TARJETAS_UBA + " date('"+pFecha+"')"+" AND NUMEROTARJETA LIKE :pSerie");
		sql.setString("pSerie", pSerie + "%");
		
		ScrollableResults sr = sql.scroll();
	
		if( sr != null ) {
			while(sr.next( ) ) {
				ltar.add((String)sr.get(0)); 
			}
		}sr = null;
	
		int filas = ltar.size();
		String FileNameDynamic = null;
		Date date;
 		Format formatter1;

 		date = new Date();
        formatter1 = new SimpleDateFormat( "hhmmss" );
        String stime = formatter1.format( date );

		// The file name is built once per run, so every card of the run appends to the same file:
		// the prefix, a dash, the date with its dashes removed, the time, then ".txt".
		FileNameDynamic = pSerie+"-"+pFecha.replaceAll("-","")+stime+".txt";
		
		if(filas>0){
			for (int j=0;j<filas;j++){
				  generateMsg200(ltar.get(j),FileNameDynamic);
			}
		}

	 	ltar.clear( );
    	ltar = null;    	 
	} 
  
  
	
	/**
	 * Builds the message from fixed blocks and per-card parts: the card number, an MMddHHmmss
	 * stamp, a six-digit trace, and an institution code of "06" plus the card's first six digits,
	 * which is used for both acquirer and issuer. Synchronization stops two calls on one instance
	 * from interleaving their trace fetch and file append.
	 */
	private synchronized void generateMsg200(String pTar,String pFileName) throws Exception{  
		Date date;
 		Format formatter1, formatter2;
 		StringBuilder buf = new StringBuilder();
        
        String TARJETA = "";
        String TRACE = "";        
        String LENTARJETA ="";
        String ACQUIRINGINSTICODE ="";
        String ISQUIRINGINSTICODE ="";        
        String TRANSMDATETIME ="";
        String COUNTRYCODE ="413";
        String MESSAGETYPE = "0200";
        String CURRENCYCODE = "0";
        String PROCCODE = "0000";
        String POS = "N";
        
        date = new Date();
        formatter1 = new SimpleDateFormat( "MMddHHmmss" );
        formatter2 = new SimpleDateFormat( "yyMMdd" );
        formatter1.format( date );
        
        TRANSMDATETIME = TRANSMDATETIME + formatter1.format( date );

        LENTARJETA = "16";        

        TARJETA = pTar;

	    // A null trace means sequenceNumber failed, and the card is aborted with an exception.
	    TRACE = sequenceNumber();
	    if (TRACE == null) {
	    	throw new Exception("No se pudo obtener el numero de traza STRACEUBA");
	    }
   
        // The card number needs at least six characters for this substring.
        ACQUIRINGINSTICODE = "06" + TARJETA.substring( 0, 6);
        ISQUIRINGINSTICODE = ACQUIRINGINSTICODE;
        buf.append("??0302");
        buf.append("C2200001800100000000003008000001");
        buf.append(LENTARJETA);
        buf.append(TARJETA);
        buf.append(TRANSMDATETIME);
        buf.append(TRACE);
        buf.append(ACQUIRINGINSTICODE);
        buf.append(ISQUIRINGINSTICODE);
        buf.append(COUNTRYCODE);
        buf.append(MESSAGETYPE);
        buf.append(CURRENCYCODE);        
        buf.append(PROCCODE);         
        buf.append(POS);        
        buf.append(formatter2.format(date) );
        buf.append("YYSPN604840");
        buf.append("C00000000000099C000000000000C00000000000000C000000000000");
        buf.append("C00000000000000C000000000000C00000000000000C000000000000");
        buf.append(getGeneralInfo());
        // se descartan los dos primeros caracteres del mensaje
        registerDebitCard(pFileName,buf.substring(2));

    }
	
	
	/**
	 * Appends in append mode and adds a line break after the data, so each card gets its own line.
	 * The stream is closed in the finally block even when the write fails.
	 */
	private static void registerDebitCard(String pFileName,String pData){
				try {
		    		File base = new File("/TorraVio/uba");
		    		File target = new File(base, pFileName);
		    		// The target is resolved to its canonical path, and any name that lands
		    		// outside /TorraVio/uba is rejected. Write errors are logged only.
		    		if (!target.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
		    			throw new IOException("Nombre de archivo fuera del directorio: " + pFileName);
		    		}
		    		FileWriter fstream = new FileWriter(target,true);
		    		BufferedWriter out = new BufferedWriter(fstream);
		    		try {
		    		out.write(pData+"\n");
		    		out.flush();
		    		} finally {
		    		out.close();
		    		}
				} catch (Exception e) {
					UCILogger.getInstance().throwing(e);                 
				}
		}

	
	/**
	 * Fixed filler block that is appended unchanged to every message.
	 */
	private String getGeneralInfo(){
		
		      String str = "INNOMINADA     INNOMINADA     INNOMINADA          ENTIDAD FICTICIA                                  LIMA           LIMA           PERU                                                      01M000000S000000001  99999999      INNOMINADA              NINNOMINADA      0         ";

		      str+=" 00000000000000000000000000000000000";

		    return str;
	}
     	
	public Detail executeReverse( Detail pDetail ) throws Exception {
		return pDetail;
	}

	
	/**
	 * Left-pads the next STRACEUBA value with zeros to six characters, so 42 becomes "000042";
	 * longer values are not cut. If the lookup throws, the exception is logged and null is
	 * returned.
	 */
	public String sequenceNumber() {		
		String sequence = null;
		 try {
			 Integer seq =Helper.nextValue("STRACEUBA");
			 sequence = String.valueOf(seq);
			 while (sequence.length()<6){
				 sequence = "0"+sequence;
			 }			 

   	 }catch( Exception ex ) {
		UCILogger.getInstance().throwing(ex);                 
		}
   	 
   	 return sequence;
   }
	
	   /**
	    * Loads a Detail from a local XML file and runs the batch.
	    */
	   public static void main( String[] args ) throws Exception {
		   String data = FileHelper.readFile("C://Documents and Settings//usuario//Escritorio//PROYECTO_2010//ZONAUCI//GENERAPLASTICOS1.xml");
		   XMLParser xml = new XMLParser( data );
		   Detail detail = new Detail(xml);
		   GenerateFilterPlasticUba  g = new GenerateFilterPlasticUba();
		   g.executeNormal(detail);

	   } 
}
