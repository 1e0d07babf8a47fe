/*
 * Static helpers for a text message channel. completeHeaderData and completeHeaderDataAdmin strip
 * the first two characters of a message and work out the remaining length as a high and low byte
 * through hexToAscii. The first returns the framed text; the second returns the byte values and
 * body in a map. Other helpers pad fields, turn yyMMdd or HHmmss text into display form, append
 * text to a file and split account rows. The saveRequestMessage overloads add request rows to the
 * TCOLECTOR table of a Detail.
 */
package com.torravio.view.query.unibanca;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.UCILogger;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CUtilMessage {

	/**
	 * Table name that both saveRequestMessage overloads use to look up the collector table and,
	 * when it is absent, to create it.
	 */
	private static final String STCOLECTOR = "TCOLECTOR"; 
	public String version() {
		return "Version 1.0";
	}
	
    /**
     * Returns a map instead of a string: "uno" and "dos" hold the high and low length bytes as
     * ints, "total" holds the body without its first two characters, and "totallength" holds its
     * length.
     */
    public static Map<String,Object> completeHeaderDataAdmin( String data ) throws Exception {
    	Map<String,Object> Matrix = new HashMap<String,Object>();
    	String dos;
    	String uno;

        
         int length = data.substring( 2 ).length(); // descarta los dos primeros bytes de long

         // entero is the high byte and rest the low byte of the body length, so a 300-character
         // body gives entero 1 and rest 44.
         int rest, entero = length / 256;
         
         // Both branches leave rest equal to length % 256, since a length under 256 is its own
         // remainder.
         if (length >= 256 ) {
             rest =length % 256;
         } else {
             rest = length;
         }
         // Each byte becomes two hex digits and then a single character, so 1 becomes "01" and
         // then char 1, and 44 becomes "2c" and then ','.
         uno = Integer.toHexString( entero );
         if( uno.length( ) == 1 ) {
             uno = "0" + uno;
         }
         dos = Integer.toHexString( rest );
         if( dos.length( ) == 1 ) {
             dos = "0" + dos;
         }
         
         uno = hexToAscii( uno ); 
         dos = hexToAscii( dos );       
         
         String total = data.substring( 2 );
         imprimirLog(total);
         // The char codes stored here are the numeric byte values from above, so a 300-character
         // body gives uno 1 and dos 44.
         Matrix.put("uno",(int)uno.charAt(0));
         Matrix.put("dos",(int)dos.charAt(0));
         Matrix.put("total",total);
         Matrix.put("totallength",total.length());
         return Matrix;
     }

	
    /**
     * Same length arithmetic as completeHeaderDataAdmin, but the two length characters are placed
     * in front of the body. A 100-character body gets the characters with codes 0 and 100 in
     * front, making 102 characters in all.
     */
    public static String completeHeaderData( String data ) throws Exception {
        String dos;
        String uno;
        
         int length = data.substring( 2 ).length(); // descarta los dos primeros bytes de long
                  
         int rest, entero = length / 256;
         
         if (length >= 256 ) {
             rest =length % 256;
         } else {
             rest = length;
         }
         uno = Integer.toHexString( entero );
         if( uno.length( ) == 1 ) {
             uno = "0" + uno;
         }
         dos = Integer.toHexString( rest );
         if( dos.length( ) == 1 ) {
             dos = "0" + dos;
         }
         
         uno = hexToAscii( uno ); 
         dos = hexToAscii( dos );       
         
         // cabecera de dos bytes con la longitud seguida del mensaje
         String total = uno + dos + data.substring( 2 );
         imprimirLog(total);
         return total;

     }

     	 
	private static void imprimirLog(String total) throws Exception{
		byte[] defaultBytes = total.getBytes("iso-8859-1");
    	for (int k = 0; k < defaultBytes.length; k++) {
    	}
	}
  
	
     // convierte cada par de digitos hexadecimales en un caracter
     private static String hexToAscii( String pHex ) throws Exception {
         // Odd-length input gets a trailing "0", so "abc" is read as the pairs "ab" and "c0".
         if( pHex.length( ) % 2 == 1 ) {
             pHex = pHex + "0";
         }
         String ascii = "";
         String h;
         int n;
         char b;          
         // Each pair is parsed as base 16 and cast to a char, so the result holds one character
         // per pair.
         for(int i = 0; i < pHex.length( ); i += 2 ) {         
             h = pHex.substring( i, i + 2 );
             n = Integer.parseInt( h, 16 );          
             b = (char) n;
             ascii += "" + b;
         }
         return ascii;
     }	
     
		/**
		 * Masking with 0x0f after the shift removes the sign extension of negative bytes, so
		 * (byte) -1 gives "ff" and 10 gives "0a".
		 */
		public static String byteToHex(byte b) {
		    char[] hexDigit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		    char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f]};
		    return new String(array);
		}

    /**
     * Cuts pData to pLongitud characters or right-pads it with pCaracter, so ("AB", 5, "0") gives
     * "AB000". A null pData throws inside the try, is logged, and null is returned.
     */
    public static String formatItems( String pData, int pLongitud, String pCaracter ) {
        try {
            if( pData.length( ) > pLongitud ) {

                pData = pData.substring( 0, pLongitud );
                return pData;

            }
            int t_actual = pData.length( );
            for( int i = t_actual; i < pLongitud; i++ ) {
                pData += pCaracter;
            }
        } catch( Exception ex ) {
        	UCILogger.getInstance().throwing(ex);                 
        }
        
        return pData;
    }
    
    /**
     * Sample calls: the first converts a time, and the second passes blanks as a date, which fails
     * to parse and comes back unchanged.
     */
    public static void main(String args[]){
    	
    	convertText("110103", "H");
    	
    	convertText("      ", "F");
    	
    }
    

    
    /**
     * Finds the TCOLECTOR table or creates and attaches it, then appends one request row. Because
     * of the post-increment, ID takes the record count before the add, so a table with 3 rows gets
     * ID 3. The response, code and description start empty, and PROCESADO starts as "N".
     */
    public static Detail saveRequestMessage(Detail pDetail,String pMsg,String pCodeAdminUba){ 
		  Table t_colector =  pDetail.findTableByName(STCOLECTOR); 
		  
		  int rows = 0;
		  if (t_colector == null) {
			          t_colector  = new Table( STCOLECTOR, STCOLECTOR );
			          pDetail.addTable( t_colector );
			          rows = 0;
		  }else{
							rows = t_colector.getRecordCount(); 
				}
			  
					  Record record = new Record();
					  Field field1 = new Field( "ID", rows++ );    
					  Field field2 = new Field( "ADMIN", pCodeAdminUba );
					  Field field3 = new Field( "D_REQUEST", pMsg );			    
					  Field field4 = new Field( "D_RESPONSE", "");
					  Field field5 = new Field( "CODE", "");
					  Field field6 = new Field( "DESCRIPCION", "");
					  Field field7 = new Field( "PROCESADO", "N");
					    
					  record.addField(field1);
					  record.addField(field2);
					  record.addField(field3);
					  record.addField(field4);
					  record.addField(field5);
					  record.addField(field6);    
					  record.addField(field7);						

					  t_colector.addRecord(record);	
					  
    	return pDetail;
				
    }
    
    
    /**
     * Same row as the three-argument overload, plus BYTES1 and BYTES2 from the caller and BYTES3
     * and BYTES4 fixed at 0.
     */
    public static Detail saveRequestMessage(Detail pDetail,String pMsg,String pCodeAdminUba,Integer pByte1,Integer pByte2){ 
		  Table t_colector =  pDetail.findTableByName(STCOLECTOR); 
		  
		  int rows = 0;
		  if (t_colector == null) {
			          t_colector  = new Table( STCOLECTOR, STCOLECTOR );
			          pDetail.addTable( t_colector );
			          rows = 0;
		  }else{
							rows = t_colector.getRecordCount(); 
				}
			  
					  Record record = new Record();
					  Field field1 = new Field( "ID", rows++ );    
					  Field field2 = new Field( "ADMIN", pCodeAdminUba );
					  Field field3 = new Field( "D_REQUEST", pMsg );			    
					  Field field4 = new Field( "D_RESPONSE", "");
					  Field field5 = new Field( "CODE", "");
					  Field field6 = new Field( "DESCRIPCION", "");
					  Field field7 = new Field( "PROCESADO", "N");
					  Field field8 = new Field( "BYTES1",pByte1);
					  Field field9 = new Field( "BYTES2",pByte2);
					  Field field10 = new Field( "BYTES3",0);
					  Field field11 = new Field( "BYTES4",0); 
					    
					  record.addField(field1);
					  record.addField(field2);
					  record.addField(field3);
					  record.addField(field4);
					  record.addField(field5);
					  record.addField(field6);    
					  record.addField(field7);
					  record.addField(field8);			    
					  record.addField(field9);
					  record.addField(field10);
					  record.addField(field11);
					  
					  t_colector.addRecord(record);	
					  
    	return pDetail;
				
    }
    
    /**
     * A null pdata becomes "000000". Only pfor exactly "F" selects the date path, and any other
     * value selects the time path. For "110103", "F" gives "03/01/2011" and anything else gives
     * "11:01:03". str is set to pdata before parsing, so text that fails to parse is logged and
     * returned as it was.
     */
    public static String convertText(String pdata,String pfor){
    	DateFormat df  = null;
    	Format formatter1 = null;
        String str ="";
    	if (pdata == null)
    	pdata = "000000";
    	
    	
    	if (pfor.compareTo("F") == 0 ){
    			df = new SimpleDateFormat( "yyMMdd" );
    			formatter1 = new SimpleDateFormat("dd/MM/yyyy");

    			try{
    				str = pdata;
    				Date today = df.parse(pdata);
    				str = formatter1.format(today);

    			}catch(Exception ex){
    				UCILogger.getInstance().throwing(ex);                 
    			}
    	}else{
			df = new SimpleDateFormat( "HHmmss" );
			formatter1 = new SimpleDateFormat("HH:mm:ss");

			try{
				str = pdata;

				Date today = df.parse(pdata);
				str = formatter1.format(today);

			}catch(Exception ex){
				UCILogger.getInstance().throwing(ex);
			}
    		
    	}
    	return str;
   }
    
    /**
     * Appends pdata to a fixed file without adding a line break, so successive calls join on one
     * line unless the caller includes separators. A write error is logged and the writer is
     * closed.
     */
    public static  void saveFileText(String pdata){
    	File file = null;
		FileWriter writer = null;
				
		try{
			file =  new File("/TorraVio/uba/finadmin.txt");
			 
			 writer = new FileWriter ( file, true );
			 writer.write(pdata);
			 writer.flush();
	    	 writer.close();
			 
			 file = null;
			 writer = null;
	    	
	     }catch(Exception ex){
	    	 try { if (writer != null) writer.close(); } catch (Exception e) { }
	    	 UCILogger.getInstance().throwing(ex);                 
	    	 file = null;
	    	 writer = null; 		
	     }finally{
	    	 file = null;
	    	 writer = null; 	 
	     }
	}
    
    public static synchronized void savefiles(String pFileName,String pData,int secuencia){
    }
    
    /**
     * Takes at most five 68-character slices from the front of pFilas, so 136 characters give two
     * elements. A non-empty remainder shorter than 68 characters makes substring throw.
     */
    public static Object[] cutfilasCuentas(String pFilas){
    	ArrayList<String> arr = new ArrayList<String>();
    	
    	for(int i = 0; i <5;i++){
    		if(pFilas !=null && pFilas.length()!=0){
	    		arr.add(pFilas.substring(0,68));
	    		pFilas = pFilas.substring(68);
    		}
    	}
    	
    	return arr.toArray();
    
    }
}
