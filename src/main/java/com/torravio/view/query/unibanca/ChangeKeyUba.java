/*
 * Maintenance command that writes a new four-character value into positions 1 to 4 of the RESER1
 * column of a card's F8001WEB row. The card is matched by number, by its first six digits and by
 * ESTTAR 0. The RESER1 values before and after the change are stored on the Detail. Any exception
 * is logged and rethrown, and the reverse step does nothing.
 */
package com.torravio.view.query.unibanca;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;

 public class ChangeKeyUba extends MaintenanceCommand 
 { 
	 private static final String SQL_QUERY_F8001WEB=" SELECT VARCHAR(NROPAN),VARCHAR(RESER1) FROM F8001WEB   " +	  
	 	 											" WHERE NROPAN=:pNropan AND"+
        										"       BINTAR=:pBintar AND"+
        										"       ESTTAR=0 ";
	 private static final String SQL_UPDATE_F8001WEB=" UPDATE F8001WEB SET RESER1=:pvvNew  "+ 
	 												 " WHERE NROPAN=:pNropan AND"+
        											 "   BINTAR=:pBintar AND"+
        										     "   ESTTAR=0 ";
	 
   public ChangeKeyUba() { 
   }

   @Override
   public Detail executeNormal( Detail pDetail ) throws Exception { 
	 SQLQuery sql,sql2;
	 
	 sql = null;
     sql2 = null;
     
	 try {

		    Session session = Helper.getAuxiliarSession();	
		    
		    String RefTarjeta 		 = (String)pDetail.findFieldByName( "TARJETA" ).getValue( );	
		    // The BIN is the first six characters of the card number, so TARJETA needs at least
		    // six characters.
		    String RefTarjetaBin	 = RefTarjeta.substring( 0, 6 );
		    String RefTarjetaPvvNew  = (String)pDetail.findFieldByName( "PINDATAENCRYPT" ).getValue( );

		    	  
		    sql = session.createSQLQuery(SQL_QUERY_F8001WEB);
		    sql.setString( "pNropan", RefTarjeta); 
		    sql.setString( "pBintar", RefTarjetaBin ); 

			ScrollableResults sr = sql.scroll();
						
			StringBuffer f_RESER1 = new StringBuffer( 0 );
			StringBuffer f_PAN = new StringBuffer( 0 );
			
			if( sr != null ){
				// Every matching row is appended to the same buffers, so more than one match
				// leaves the rows' values joined together.
				while( sr.next( ) ){
					 f_PAN.append(sr.get( 0 ));
					 f_RESER1.append(sr.get( 1 ));
				}
			}

  			pDetail.findFieldByNameCreate( "RESER1_BEFORE" ).setValue( f_RESER1.toString());
			
			// las posiciones 1 a 4 de RESER1 guardan el nuevo valor
			if( f_RESER1.length() == 0 ){
				throw new TorravioException( "DVI118", "LA TARJETA NO EXISTE: {0}", RefTarjeta );
			}
			// RESER1 needs at least five characters and the new value at least four; otherwise the
			// array writes below throw. For example, "A0000XYZ" with "1234" gives "A1234XYZ".
			char[] arr_f_RESER1_Before = f_RESER1.toString().toCharArray();
			char[] arr_f_RESER1_New = RefTarjetaPvvNew.toCharArray();

			arr_f_RESER1_Before[1] = arr_f_RESER1_New[0];
			arr_f_RESER1_Before[2] = arr_f_RESER1_New[1];
			arr_f_RESER1_Before[3] = arr_f_RESER1_New[2];
			arr_f_RESER1_Before[4] = arr_f_RESER1_New[3];	

			String s = new String(arr_f_RESER1_Before);		
  			pDetail.findFieldByNameCreate( "RESER1_AFTER" ).setValue( s );

  			// The update uses the same filter as the query, so it changes the same rows that were
  			// read.
  			sql2 = session.createSQLQuery(SQL_UPDATE_F8001WEB);
			
  			sql2.setParameter( "pvvNew", s);    
			sql2.setString( "pNropan", RefTarjeta); 
			sql2.setString( "pBintar", RefTarjetaBin );
			sql2.executeUpdate();
			   
  		
	 }catch( Exception e ) {
    	 UCILogger.getInstance().throwing(e);                 
		 throw e;
	 }	
	 return pDetail;
 }
 @Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
 }
}
