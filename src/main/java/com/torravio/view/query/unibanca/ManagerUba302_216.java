/*
 * Builds one request message for a card. getPersona finds the customer who owns an account linked
 * to the card and stores it in the cpersona field. queryInfoBasicPerson then loads that customer's
 * personal data into a map. executeNormal turns gender, marital status and ID type codes into
 * message values and appends fixed and formatted fields, in a set order, to one buffer. The buffer
 * goes to CUtilMessage.completeHeaderDataAdmin, and the result is stored on the Detail under code
 * "3020216". Each message gets a trace number from the STRACEUBA sequence.
 */
package com.torravio.view.query.unibanca;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;

public class ManagerUba302_216 extends MaintenanceCommand{


					 
	private static final long serialVersionUID = 1L;
 
	/**
	 * The result is read by position in queryInfoBasicPerson: index 0 is CPERSONA, 1 and 3 to 9
	 * are read, and 12 and 13 are the ID type and number. Reordering these columns changes which
	 * map key gets which value. A customer matches only if all four tables have a row current at
	 * vHASTA and the address row is the main one.
	 */
	private static final String SQL_INFOR_BASICA_NATURAL = "SELECT " +
				 "A.CPERSONA AS CPERSONA," +
				 "PRIMERNOMBRE," +
				 "SEGUNDONOMBRE," +
				 "APELLIDOPATERNO," +
				 "APELLIDOMATERNO," +
				 "GENERO, " +
				 "CESTADOCIVIL," +
				 "FNACIMIENTO," +
				 "DIRECCION," +
				 "CPAIS_NACIMIENTO," +
				 "CPROVINCIA_NACIMIENTO," +
				 "CCIUDAD_NACIMIENTO," +
				 "CTIPOIDENTIFICACION," +
				 "IDENTIFICACION " + 
				 " FROM   "+
				 "TPERSONA A "+
				 ", TNATURALINFORMACIONBASICA B "+				 
				 ", TPERSONADIRECCIONES C "+
				 ", TNATURALINFORMACIONADICIONAL D "+
				 " WHERE    "+
				 "A.CPERSONA=B.CPERSONA    "+				
				 " AND  A.CPERSONA=C.CPERSONA    "+
				 " AND  A.CPERSONA=D.CPERSONA    "+				
				 " AND  A.CPERSONA=:vCPERSONA   "+		
				 " AND  C.DIRECCIONPRINCIPAL='1'    " +				 
				 " AND  A.FHASTA=:vHASTA    "+	
				 " AND  B.FHASTA=:vHASTA    "+
				 " AND  C.FHASTA=:vHASTA    "+
				 " AND  D.FHASTA=:vHASTA "; 
	
	/**
	 * The third selected column, cpersona_cliente, is the only value getPersona keeps.
	 */
	private static final String HQL_TARJETA_PERSONA =" select tv.pk.numerotarjeta ,tv.pk.ccuenta ,tc.cpersona_cliente  from com.torravio.hb.persistence.acco.view.Tviewaccountcard tv, " +
														      " com.torravio.hb.persistence.acco.Taccount tc  " + 
															  " where     tv.pk.ccuenta = tc.pk.ccuenta " +
															  " and tv.pk.numerotarjeta = :tarjeta " +
															  " and tv.pk.cpersona_compania = :compania "+
															  " and tv.pk.fhasta = :v_timestamp " +
															  " and tc.pk.fhasta = :v_timestamp ";
	/**
	 * Written by getPersona and read by executeNormal, so getPersona must run first. If no card
	 * row matches, it keeps whatever value it held before.
	 */
	private String cpersona="";    
	 
	
    /**
     * Maps codes "1" to "4" to S, C, D and V, for example "2" becomes "C". Any other value is
     * returned unchanged. The result is a letter, so no later test can match it again.
     */
    private String setEstadoCivil(String pEst){
    	
		if(pEst.compareTo("1")==0)
			pEst="S";
		if(pEst.compareTo("2")==0)
			pEst="C";
		if(pEst.compareTo("3")==0)
			pEst="D";
		if(pEst.compareTo("4")==0)
			pEst="V";
				
		return pEst;
	}
	
    
	public Detail executeNormal(Detail pDetail) throws Exception  {
		    try{		    	
			    StringBuilder buf=new StringBuilder();
			    Date date=new Date();  	   
			    // Ten digits, month first, so 5 March at 14:07:09 gives "0305140709".
			    java.text.Format formatter1 = new java.text.SimpleDateFormat("MMddHHmmss");	    	   
			    formatter1.format(date); 
			    String TRANSMDATETIME="" + formatter1.format(date);
			    String TARJETA   = (String)pDetail.findFieldByName( "TARJETA" ).getValue();
			    String LENTARJETA="";
			    		    // Length of the card number as text; a 16-digit card gives "16".
			    		    LENTARJETA = String.valueOf( TARJETA.length() );
			    String TRACE ="";
			    		    TRACE = sequenceNumber();
			    		    // sequenceNumber returns null when the sequence lookup fails, so the
			    		    // message is not built without a trace.
			    		    if (TRACE == null)
			    		    	throw new Exception("No se pudo obtener el numero de traza STRACEUBA");
			    String ACQUIRINGINSTICODE="";		    
			    		    // "06" plus the first six card digits, so card 4123456789012345 gives
			    		    // "06412345". The same value fills the issuer field.
			    		    ACQUIRINGINSTICODE="06" + TARJETA.substring( 0, 6 );
			    String ISQUIRINGINSTICODE="";
			   		   		ISQUIRINGINSTICODE =ACQUIRINGINSTICODE;
			    			
			    Map<String, String> per=new HashMap<String, String>();
				// Fills the cpersona field that the next line reads.
				this.getPersona(TARJETA);
				per=this.queryInfoBasicPerson(cpersona);
			    
			    String Title=per.get("vGENDER");
			    // Any gender other than "M" gets "SRTA.".
			    if(Title.compareTo("M")==0)
			    	Title="SR.";
			    else
			    	Title="SRTA."; 
			    			    

				// Dashes are stripped from the stored date text, so "1980-03-05" becomes
				// "19800305".
				String birthday=per.get("vBIRTHDAY").replaceAll("-", "");
				String civil=  per.get("vMARITAL_STATUS");
				civil=this.setEstadoCivil(civil);
				//Aqui se tiene que poner los datos del beneficiario.
				String TipoDoc=per.get("vTIPOIDENTIFICACION");
				// The ID number is requested at width 14 with a space as filler.
				String Documento=CUtilMessage.formatItems( per.get("vIDENTIFICACION"), 14, " " );
				String Memo="";
					   
				//TipoDoc = 1/LE   pasaporte cea/carnet ex
				if(TipoDoc.compareTo("1")==0)
				   TipoDoc="LE"; 
			    else 
				   TipoDoc="CE";
				
				// The parts are requested at widths 2, 14 and 24, which add up to the width 40
				// later used for Memo.
				Memo = TipoDoc +Documento+ CUtilMessage.formatItems( "INNOMINADA", 24, " " );
				//Fin Beneficiario
				
				buf.append("??0302");
		     	buf.append("C2200001800100000000003008000001");
		     	buf.append(LENTARJETA);
		     	buf.append(TARJETA);
		     	buf.append(TRANSMDATETIME);
		     	buf.append(TRACE);
		     	buf.append(ACQUIRINGINSTICODE);
		     	buf.append(ISQUIRINGINSTICODE);
		     	buf.append("289");
		     	buf.append("0216");
		     	//flag canal signo monto
		     	buf.append("0");	     	
		     	//monto canal
		     	buf.append("0000");
		     	//flag contrato
		     	buf.append("N");
		     	//flag contrato
		     	buf.append("Y");
		     	//Carga masiva por americanexpress:Y
		     	buf.append("Y");
		     	//idioma
		     	buf.append("SPN");
		     	//nombre primer cliente
		     	 
		     	String FirstName = per.get("vFIRSTNAME");
		     		    	 
		     	buf.append(CUtilMessage.formatItems(FirstName, 15 , " "));
		     	//apellido primer cliente
		     	buf.append(CUtilMessage.formatItems(per.get("vLASTNAME"), 15 , " "));
		     	//apellido primer cliente
		     	buf.append(CUtilMessage.formatItems(per.get("vSECOND_LAST"), 15 , " "));
		     	//titulo primer cliente
		     	buf.append(CUtilMessage.formatItems(Title, 5 , " "));
		     	//direccion primer cliente
		     	buf.append(CUtilMessage.formatItems( per.get("vADDRESS_LINE1"), 25, " " ));
		     	//direccion secundaria primer cliente 
		     	buf.append(CUtilMessage.formatItems("", 25, " " ));		     	
		     	//ciudad primer cliente
		     	buf.append(CUtilMessage.formatItems(per.get("vCITY"), 15 , " "));
		     	//departamento primer cliente
		     	buf.append(CUtilMessage.formatItems(per.get("vREGION"), 15 , " "));
		     	//pais primer cliente
		     	buf.append(CUtilMessage.formatItems(per.get("vCOUNTRY"), 20 , " "));
		     	//codigo de usuario DDNAME = TRAM / 1 usuario
		     	buf.append(CUtilMessage.formatItems("LIM12", 10, " " ));
		     	//telefono primer cliente
		     	buf.append(CUtilMessage.formatItems("", 14, " " ));
		     	//celular primer cliente
		     	buf.append(CUtilMessage.formatItems("", 14, " " ));
		     	//cantidad de poderes
		     	buf.append("01");
		     	//sexo primer cliente
		     	buf.append(per.get("vGENDER"));
		     	//fecha nacimiento primer cliente
		     	buf.append(CUtilMessage.formatItems(birthday, 6, " " ));
		     	//estado civil primer cliente
		     	buf.append(civil);	 	    
		     	buf.append( "000000001");
		     	//beneficiario primer cliente
		     	buf.append(CUtilMessage.formatItems(Memo, 40, " " ));
		     	buf.append("N");
		     	//nombre 2do cliente
		     	buf.append(CUtilMessage.formatItems("INNOMINADA", 26, " " ));
		     	buf.append("0");
		     	buf.append("00"); 
		     	buf.append("00000000000000000"); 
		     	buf.append("0000000000000000");
		     	   	    	
		     	
		     	// The returned map holds the full request text under "total" and two Integer
		     	// values under "uno" and "dos", which are passed on unchanged.
		     	Map < String, Object > smatrix = CUtilMessage.completeHeaderDataAdmin(buf.toString());		     	
		     	String s_request = (String)smatrix.get("total");
		     	Integer i_uno = (Integer)smatrix.get("uno");
		     	Integer i_dos = (Integer)smatrix.get("dos");
		     	pDetail = CUtilMessage.saveRequestMessage(pDetail,s_request, "3020216", i_uno, i_dos);
		     	    	
		     	buf=null;    	    
		   	    return pDetail;
	    } catch (Exception e) {
	         // Logs the exception and rethrows the same one, so the caller still sees the failure.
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
	 	  
	/**
	 * Binds Helper to the current HbSession session and takes the next STRACEUBA value. It
	 * left-pads the value with zeros to six characters, so 42 becomes "000042"; longer values are
	 * kept whole. On any exception it logs and returns null.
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
 	}        
	    return sequence;
	  }    	 
	    
	  
	
	  /**
	   * A null id is replaced with "0". The query uses the session that Helper already holds,
	   * which getPersona set. When several rows match, the last row's values win. When none match,
	   * every value stays "" except the address, which becomes "SIN DIRECCION".
	   */
	  public Map<String,String> queryInfoBasicPerson( String pCpersona){
 			  
 		  if(pCpersona==null)
 			  pCpersona="0";
 		  
 		  SQLQuery sql=null;
 		  Session session=null;
 		  HashMap<String,String> hperson=new HashMap<String,String>();
 		  try{
 			  session=Helper.getSession();
 			  sql=session.createSQLQuery(SQL_INFOR_BASICA_NATURAL);
 			  sql.setString("vCPERSONA", pCpersona);
 			  sql.setDate("vHASTA", ApplicationDates.getDefaultExpiryDate());
 			  ScrollableResults sr=sql.scroll();
 		      String vCPERSONA="";       	   //0	
 		      String vFIRSTNAME="";            //1
 		      String vLASTNAME="";             //3
 			  String vSECOND_LAST="";   			            //4
 			  String vGENDER="";          //5
 			  String vMARITAL_STATUS=""; 
 			  String vBIRTHDAY=""; 
 			  String vADDRESS_LINE1="";
 			  String vCOUNTRY="";
 			  String vREGION="";
 			  String vCITY="";
 			  String vTIPOIDENTIFICACION="";
 			  String vIDENTIFICACION="";
 		      if (sr!=null){
	 		      while (sr.next()) {
 		    	  		vCPERSONA = String.valueOf(sr.get(0));
	 		    	    vFIRSTNAME = String.valueOf(sr.get(1));
	 		    	    vLASTNAME = String.valueOf(sr.get(3));	 		    	   
	 		    	    // Only the second surname is checked for null; String.valueOf turns a null
	 		    	    // in any other column into the text "null".
	 		    	    vSECOND_LAST = sr.get(4) == null ? "" : String.valueOf(sr.get(4));	 		    	    
	 		    	    vGENDER = String.valueOf(sr.get(5));
	 		    	    vMARITAL_STATUS = String.valueOf(sr.get(6));
	 		    	    vBIRTHDAY = String.valueOf(sr.get(7));
	 		    	    vADDRESS_LINE1 =String .valueOf(sr.get(8));	 		    	    
	 		    	    vCOUNTRY = String .valueOf(sr.get(9)); 
	 		    	    // Region and city are always sent as empty strings, even though the query
	 		    	    // selects province and city columns.
	 		    	    vREGION =""; 
	 		    	    vCITY =""; 
	 		    	    vTIPOIDENTIFICACION=String .valueOf(sr.get(12));
	 		    	    vIDENTIFICACION=String .valueOf(sr.get(13));
	 		    	    
	 		    	    
	 				  }
	 		      sr.close();
 		    	  }
 		      	 // Only an empty address gets this placeholder.
 		      	 if(vADDRESS_LINE1.length()==0)
 		      		 vADDRESS_LINE1="SIN DIRECCION";
 		      
	 		      hperson.put("vCPERSONA",vCPERSONA );
	 		      hperson.put("vFIRSTNAME",vFIRSTNAME );
	 		      hperson.put("vLASTNAME",vLASTNAME );
	 		      hperson.put("vSECOND_LAST",vSECOND_LAST );
	 		      
	 		      hperson.put("vGENDER",vGENDER );
	 		      hperson.put("vMARITAL_STATUS",vMARITAL_STATUS );
	 		      hperson.put("vBIRTHDAY",vBIRTHDAY );
	 		      hperson.put("vADDRESS_LINE1",vADDRESS_LINE1 );
	 		      
	 		      hperson.put("vCOUNTRY",vCOUNTRY );
	 		      hperson.put("vREGION",vREGION );
	 		      hperson.put("vCITY",vCITY );
	 		      hperson.put("vTIPOIDENTIFICACION",vTIPOIDENTIFICACION );

	 		      hperson.put("vIDENTIFICACION", vIDENTIFICACION );
	 		      session.disconnect();
 		 }catch(Exception ex){
 			 // After a failure the map may be partly filled or empty, and it is still returned.
 			 UCILogger.getInstance().throwing(ex);
 			session.disconnect();
 		 }
 		  return hperson;
 	   }
	  
	  /**
	   * Binds Helper to the HbSession session and runs the card lookup for company 2 at the
	   * default expiry timestamp. The owner from the last matching row is kept in cpersona.
	   */
	  public void getPersona( String pTarjeta) throws Exception {		    
		    
		    	Helper.setSession(HbSession.getInstance().getSession());

				UtilHB utilHB = new UtilHB();
				utilHB.setSentence(HQL_TARJETA_PERSONA);
				utilHB.setString("tarjeta", pTarjeta);
				utilHB.setInteger("compania", 2 );
				utilHB.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
				ScrollableResults sr = utilHB.getScroll();
								
				if (sr != null) {
					while (sr.next()) {
						cpersona=String.valueOf(sr.get(2));																																			
					}			
				}							
	 }
	      
     
	  
	public static void main(String[] args) {

	}

}
