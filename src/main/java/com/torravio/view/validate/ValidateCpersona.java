/*
 * Checks that an identification document entered for an account belongs to the named person, and
 * creates the person when the document is unknown under certain transactions. executeNormal caches
 * the request's account, person, signer and account-person tables in fields. It gathers the
 * document type and number and both surnames, records the terminal's IP address on the request,
 * and counts current persons with that document. validarDocumentoId then does one of four things:
 * it delegates person creation, rejects an unknown document, rejects a surname mismatch, or writes
 * the found person code into the cached tables. It relies on executeNormal having filled those
 * tables first on this instance.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Terminal;
import com.torravio.hb.persistence.gene.TerminalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.maintenance.CreatenewPerson;
import com.torravio.view.maintenance.CreatenewPersonAhorros;

public class ValidateCpersona extends MaintenanceCommand
{
    /**
     * The Table fields are filled in executeNormal and read again by validarDocumentoId, so they
     * hold the last request this instance processed.
     */
    protected Detail request;

    protected Table tableAccount;
    protected Table tableperson;
    protected Table tablecuentafirmante;
    protected Table tablecuentpersonas;
    /**
     * Name of the parameter bound to the default expiry timestamp in all four queries.
     */
    private String fhasta = "fhasta";

    /**
     * All four queries keep only rows whose key fhasta is the default expiry timestamp, the
     * current version of each record.
     */
    public static final String HQL_VALIDATE_IDENTIFICATION = "select count(*) from com.torravio.hb.persistence.person.Tperson tp where tp.ctipoidentificacion = :tipo and tp.identificacion = :identificacion " +
    														 " and tp.pk.fhasta=:fhasta  ";
    public static final String HQL_RETORNA_CPERSONA = "select tp.pk.cpersona from com.torravio.hb.persistence.person.Tperson tp where tp.ctipoidentificacion = :tipo and tp.identificacion = :identificacion " +
    														 " and tp.pk.fhasta=:fhasta  ";
    public static final String HQL_RETORNA_APEPATERNO =  "select o.apellidopaterno from com.torravio.hb.persistence.person.natural.Tbasicinformationnatural o where o.pk.cpersona = " +
    													":cpersona and o.pk.fhasta=:fhasta  ";
    public static final String	HQL_RETORNA_APEMATERNO = "select o.apellidomaterno from com.torravio.hb.persistence.person.natural.Tbasicinformationnatural o where o.pk.cpersona = " +
    													":cpersona and o.pk.fhasta=:fhasta  ";
    
    public Detail executeNormal(Detail pDetail) throws Exception 
	{
    	String tipo="";
    	String identificacion="";
    	String apePatern="";
    	String apeMatern="";
    	
    	request = pDetail;
    	tableAccount = request.findTableByName("TCUENTA");
	    tableperson = request.findTableByName("TPERSONA");
	    tablecuentafirmante = request.findTableByName("TCUENTAFIRMANTES");
	    tablecuentpersonas= request.findTableByName("TCUENTASPERSONA");
        // Values are first read from fields at the level of the whole detail.
        tipo = (String)BeanManager.convertObject( pDetail.findFieldByNameCreate("CTIPOIDENTIFICACION").getValue(), String.class);
        identificacion = (String)BeanManager.convertObject( pDetail.findFieldByNameCreate("IDENTIFICACION").getValue(), String.class);
        apePatern = (String)BeanManager.convertObject( pDetail.findFieldByNameCreate("APELLIDOPATERNO").getValue(), String.class);
        apeMatern = (String)BeanManager.convertObject( pDetail.findFieldByNameCreate("APELLIDOMATERNO").getValue(), String.class);
        
        
        Table personFormTable = pDetail.findTableByName("TPERSONA");
        Table infoBasicPersonTable = pDetail.findTableByName("TNATURALINFORMACIONBASICA");
        
        // Looks up the terminal's current row by its code and the default expiry timestamp.
        // Hibernate's Session.get yields null when no such row exists, so the terminal must have
        // one.
        TerminalKey terminalKey=new TerminalKey(pDetail.getTerminal(), ApplicationDates.getDefaultExpiryTimestamp());
        Terminal terminal=(Terminal)Helper.getSession().get(Terminal.class, terminalKey);
        pDetail.setIpaddress(terminal.getIpaddress());
        
        // Falls back to the TPERSONA records when either document value is missing. The loop
        // overwrites on each pass, so the last record's values win, and both values are replaced
        // together even if only one was missing.
        if (tipo == null || identificacion==null){
        	for (Record recordpersona :personFormTable.getRecords()){
            	tipo = (String)recordpersona.findFieldByNameCreate("CTIPOIDENTIFICACION").getValue();
            	identificacion = (String)recordpersona.findFieldByNameCreate("IDENTIFICACION").getValue();
            }
        }
        // Same fallback for the surnames, taken from TNATURALINFORMACIONBASICA.
        if (apePatern == null || apeMatern==null){
        	for (Record recordbasicinfo :infoBasicPersonTable.getRecords()){
        		apePatern =(String) recordbasicinfo.findFieldByNameCreate("APELLIDOPATERNO").getValue();
        		apeMatern =(String)recordbasicinfo.findFieldByNameCreate("APELLIDOMATERNO").getValue();
            }
        }
        // Counts persons currently registered with this document type and number. Zero selects the
        // creation or rejection branches.
        Integer validarIde= this.getCountValidate(tipo, identificacion);
        String transac= pDetail.getTransaction();
       	this.validarDocumentoId(pDetail, validarIde, transac, tipo, identificacion, apePatern, apeMatern, personFormTable);
				
    return pDetail;
    }
	    
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    }
	    
    private Integer getCountValidate(String tipo, String identificacion) throws Exception {
    	UtilHB utilHB = new UtilHB();
	    utilHB.setSentence(HQL_VALIDATE_IDENTIFICATION);
	    utilHB.setString("tipo", tipo);
	    utilHB.setString("identificacion", identificacion);
	    utilHB.setTimestamp(fhasta,ApplicationDates.getDefaultExpiryTimestamp());
	    utilHB.setReadonly(true);
	    // An HQL count(*) comes back as a Long, which is converted to Integer for the caller.
	    Long result= (Long)utilHB.getObject();
    	return (Integer) (BeanManager.convertObject(result,Integer.class));
    }

	private Integer getretornaCpersona(String tipo, String identificacion) throws Exception {
		UtilHB utilHB = new UtilHB();
	    utilHB.setSentence(HQL_RETORNA_CPERSONA);
	    utilHB.setString("tipo", tipo);
	    utilHB.setString("identificacion", identificacion);
	    utilHB.setTimestamp(fhasta,ApplicationDates.getDefaultExpiryTimestamp());
	    utilHB.setReadonly(true);
	    // The selected key field is cast to Integer directly.
	    Integer result= (Integer) utilHB.getObject();
    	return (Integer) (BeanManager.convertObject(result,Integer.class));
	}

	private String getRetornaApePaterno(Integer cPersona) throws Exception{
		UtilHB utilHB = new UtilHB();
	    utilHB.setSentence(HQL_RETORNA_APEPATERNO);
	    utilHB.setInteger("cpersona", cPersona);
	    utilHB.setTimestamp(fhasta,ApplicationDates.getDefaultExpiryTimestamp());
	    utilHB.setReadonly(true);
	    // Returns the person's current paternal surname; the maternal one is read by the matching
	    // query below.
	    Object result= utilHB.getObject();
	    return (String) (BeanManager.convertObject(result,String.class));
		
	}
	private String getRetornaApeMaterno(Integer cPersona) throws Exception{
		UtilHB utilHB = new UtilHB();
	    utilHB.setSentence(HQL_RETORNA_APEMATERNO);
	    utilHB.setInteger("cpersona", cPersona);
	    utilHB.setTimestamp(fhasta,ApplicationDates.getDefaultExpiryTimestamp());
	    utilHB.setReadonly(true);
	    Object result= utilHB.getObject();
	    return (String) (BeanManager.convertObject(result,String.class));

	}

	/**
	 * An unknown identification creates a person only under 7151 (CreatenewPersonAhorros) or 7106
	 * (CreatenewPerson); under another transaction it is refused with HB006. Every other case takes
	 * the existing-person branch.
	 */
	public void validarDocumentoId(Detail pDetail, Integer validarIde, String transac, String tipo, String identificacion, String apePatern,	String apeMatern, Table personFormTable) 
	throws Exception{
		Integer cpersonas;
		String vApepatern;
		String vApematern;
		String cpersona;
		// Transaction codes are compared as exact strings, so "7151" and "7106" must match with no
		// padding.
		if (validarIde==0 && transac.compareTo("7151")==0){
			CreatenewPersonAhorros  cpa= new CreatenewPersonAhorros();
			cpa.executeNormal(pDetail);
		}else if (validarIde==0 && transac.compareTo("7106")==0){
			CreatenewPerson cp= new CreatenewPerson();
			cp.executeNormal(pDetail);
		}else if (validarIde==0){
			// No other transaction can create a person, so an unknown document is refused here.
			throw new TorravioException("HB006", "NO EXISTE UN CPERSONA ASOCIADO", new Object[]{});
		}else{
			// The person holding this document must also have a current natural-person basic row,
			// because both surnames are read from it and trimmed below.
			cpersonas= this.getretornaCpersona(tipo, identificacion);
			vApepatern= this.getRetornaApePaterno(cpersonas);
			vApematern= this.getRetornaApeMaterno(cpersonas);
			// Surnames are compared after trimming but keep their case: " Perez " matches "Perez",
			// while "perez" does not. A mismatch means the document belongs to someone else.
			if (apePatern.trim().compareTo(vApepatern.trim()) !=0 || apeMatern.trim().compareTo(vApematern.trim())!=0 ){
	         	throw new TorravioException("GEN059","La identificación esta asignado a otro cliente en el sistema", new Object[]{});
	        }else{
		        // Copies each form record's CPERSONA into CPERSONA_CLIENTE of the first account
		        // record. The assignment that follows replaces this with the looked-up code.
		        for (Record recordpersona :personFormTable.getRecords()){
		        	cpersona = (String)BeanManager.convertObject( recordpersona.findFieldByNameCreate("CPERSONA").getValue(),String.class);
		        	tableAccount.findRecordByNumber(0).findFieldByNameCreate("CPERSONA_CLIENTE").setValue(cpersona);
		        }
		        String cpersonaField= "CPERSONA";
	        	// From here the looked-up person code is written into the first record of each
	        	// cached table, so the account, person, signer and account-person rows all point
	        	// to the same person.
	        	tableAccount.findRecordByNumber(0).findFieldByNameCreate("CPERSONA_CLIENTE").setValue(cpersonas);
	        	tableAccount.findRecordByNumber(0).findFieldByNameCreate(cpersonaField).setValue(cpersonas);
	            tableperson.findRecordByNumber(0).findFieldByNameCreate(cpersonaField).setValue(cpersonas);
	            tablecuentafirmante.findRecordByNumber(0).findFieldByNameCreate(cpersonaField).setValue(cpersonas);
	            tablecuentpersonas.findRecordByNumber(0).findFieldByNameCreate(cpersonaField).setValue(cpersonas);
	        }
		}
	}
}
