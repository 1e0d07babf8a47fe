/*
 * Registers a new natural person from a maintenance request and links the person to the account
 * being opened. executeNormal takes a person number from the SPERSONAID sequence and writes it
 * into the request's empty CPERSONA fields. It then saves the person, address,
 * additional-information, basic-information and telephone rows, each keyed by that number and the
 * default expiry timestamp. Finally it copies the number, as text, into CPERSONA_CLIENTE of the
 * first TCUENTA record. The helper methods share the request and numero fields, so they only work
 * after executeNormal has assigned both.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.TaddresspersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.Tpersonid;
import com.torravio.hb.persistence.person.Ttelephoneperson;
import com.torravio.hb.persistence.person.TtelephonepersonKey;
import com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural;
import com.torravio.hb.persistence.person.natural.TadditionalinformationnaturalKey;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.hb.persistence.person.natural.TbasicinformationnaturalKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;

public class CreatenewPersonAhorros extends MaintenanceCommand
{

	/**
	 * Set at the start of executeNormal; every tabla* method looks up its table here rather than
	 * in its own parameter, so calling one directly beforehand fails on a null reference.
	 */
	protected Detail request;

	protected Table tableAccount;
	protected Table tableInfo;
	protected Table tableBasic;
	protected Table tablenatural;
	protected  Table tablepersonas;
	protected  Table tablepersonasdirec;
	protected Table tablepersonastelefonos;
	/**
	 * Person number used as the key part of every saved row; it stays 1 if the sequence yields
	 * null, and a reused instance keeps the previous value in that case.
	 */
	protected Integer numero=1;
	public Date fecing;
	public Date fecnac;
 
	/**
	 * Field name searched for in every table record and on the detail itself.
	 */
	private static final String NOMBRE = "CPERSONA";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception
	{
		request = pDetail;


		// TCUENTA must be present with a record 0, or the final CPERSONA_CLIENTE assignment fails
		// after all rows have been saved.
		tableAccount = request.findTableByName("TCUENTA");

		Integer secuencia = Helper.nextValue("SPERSONAID");
		if (secuencia != null)
			numero = secuencia;
		// Only empty CPERSONA fields are filled, so values the request already carries are kept.
		setCpersonInTable(pDetail, numero);
		  pDetail.addField(new Field("192006",numero));  


		// Creates the detail-level CPERSONA field if missing, and sets it only when it has no
		// value.
		if (pDetail.findFieldByName(NOMBRE) == null || pDetail.findFieldByName(NOMBRE).getValue() == null)
			pDetail.findFieldByNameCreate(NOMBRE).setValue(numero);

		 // Flushes pending session work before the person rows below are saved.
		 Helper.getSession().flush();
		
		 // The person id and person rows are saved first, then addresses, additional info, basic
		 // info and telephone; all use numero, and any exception stops the remaining saves.
		 tablaPersonas(pDetail);
		 tablaPersonasdirecciones(pDetail);
		 tablaPersonasNatural(pDetail);
		 tablaPersonasBasic(pDetail);
		 tablaPersonasTelefonos(pDetail);
		 

		 // CPERSON is read back and converted to text, so a number such as 1057 is stored in the
		 // account record as "1057".
		 pDetail.addField(new Field("CPERSON",numero)); 
			 
			String cperson="";
			cperson = (String)BeanManager.convertObject(pDetail.findFieldByNameCreate("CPERSON").getValue(),String.class);   
			tableAccount.findRecordByNumber(0).findFieldByNameCreate("CPERSONA_CLIENTE").setValue(cperson);
            
		 
		return pDetail;
	}

	
/**
 * Reads record 0 of TPERSONA; every value is cast to String, and a null IDENTIFICACION fails on
 * trim.
 */
public void tablaPersonas(Detail pDetail) throws Exception
{   String identificacion;
    String cidioma;
    String ctipoidentificacion;
    String nomlegal;
    String cusu_oficiperson;
    String ctipbanca;
    String cactividad;
    String ctippersona ; 
    String categoriatrato;
	 tablepersonas = request.findTableByName("TPERSONA");
	
	 identificacion = (String)tablepersonas.findRecordByNumber(0).findFieldByName("IDENTIFICACION").getValue();
	 identificacion = identificacion.trim();
	 cidioma = (String)tablepersonas.findRecordByNumber(0).findFieldByName("CIDIOMA").getValue();   
	 ctipoidentificacion = (String)tablepersonas.findRecordByNumber(0).findFieldByName("CTIPOIDENTIFICACION").getValue();   
	 nomlegal = (String)tablepersonas.findRecordByNumber(0).findFieldByName("NOMBRELEGAL").getValue();   
	 cusu_oficiperson = (String)tablepersonas.findRecordByNumber(0).findFieldByName("CUSUARIO_OFICIALPERSONA").getValue(); 
	 ctipbanca        = (String)tablepersonas.findRecordByNumber(0).findFieldByName("CTIPOBANCA").getValue(); 
	 cactividad       = (String)tablepersonas.findRecordByNumber(0).findFieldByName("CACTIVIDAD").getValue();
	 ctippersona      = (String)tablepersonas.findRecordByNumber(0).findFieldByName("CTIPOPERSONA").getValue();
	 categoriatrato   = (String)tablepersonas.findRecordByNumber(0).findFieldByName("CCATEGORIATRATO").getValue();
			
	    // A Tpersonid row with the same number is saved before the Tperson row that uses it.
	    Tpersonid tpersonid = new Tpersonid(numero);
		Helper.save(tpersonid);	
		
		// Key is numero plus the default expiry timestamp; the row gets the database timestamp and
		// its entry date is the database date.
		TpersonKey tpk = new TpersonKey(numero,ApplicationDates.getDefaultExpiryTimestamp());
		Tperson tpersona = new Tperson(tpk, ApplicationDates.getInstance().getDataBaseTimestamp(),ctippersona,nomlegal,cidioma,ctipoidentificacion,identificacion);
		tpersona.setCusuario_oficialpersona(cusu_oficiperson);
		tpersona.setCtipobanca(ctipbanca);
		tpersona.setCactividad(cactividad);
		tpersona.setFingreso(ApplicationDates.getInstance().getDataBaseDate());
		tpersona.setCtipopersona(ctippersona);
		tpersona.setCcategoriatrato(categoriatrato);	
		Helper.save(tpersona);	
}

/**
 * Reads record 0 of TPERSONATELEFONOS; STELEFONO and CODIGOAREA arrive as text and are converted
 * to Integer, and the sequence becomes part of the telephone key.
 */
public void tablaPersonasTelefonos(Detail pDetail) throws Exception
{   String stelefon1,numfono,ctiptelefo,codarea1;
    Integer stelefon,codarea;
	 tablepersonastelefonos = request.findTableByName("TPERSONATELEFONOS");
	
	 stelefon1 = (String)tablepersonastelefonos.findRecordByNumber(0).findFieldByName("STELEFONO").getValue();   
	 stelefon  = (Integer)BeanManager.convertObject(stelefon1,Integer.class);
	 numfono = (String)tablepersonastelefonos.findRecordByNumber(0).findFieldByName("NUMEROTELEFONO").getValue();  
	 ctiptelefo = (String)tablepersonastelefonos.findRecordByNumber(0).findFieldByName("CTIPOTELEFONO").getValue();  
	 codarea1    = (String)tablepersonastelefonos.findRecordByNumber(0).findFieldByName("CODIGOAREA").getValue(); 
	 codarea = (Integer)BeanManager.convertObject(codarea1,Integer.class);
	 
		TtelephonepersonKey tpfkey = new TtelephonepersonKey(numero,stelefon,ApplicationDates.getDefaultExpiryTimestamp());
		Ttelephoneperson tfl = new Ttelephoneperson(tpfkey,ApplicationDates.getInstance().getDataBaseTimestamp(),ctiptelefo,codarea,numfono);
		Helper.save(tfl);	
}

/**
 * Names, gender and civil status come from record 0 of TNATURALINFORMACIONBASICA, but the birth
 * date comes from detail-level fields.
 */
public void tablaPersonasBasic(Detail pDetail) throws Exception
{   String appater,apmater,primnombr,segnombr,genero,apellcasada,cestadcivil1,fecha_naci,anio_nac,mes_nac,dia_nac,separador;
    Integer cestadcivil;
   
         tableBasic = request.findTableByName("TNATURALINFORMACIONBASICA");
	
	 appater = (String)tableBasic.findRecordByNumber(0).findFieldByName("APELLIDOPATERNO").getValue();  
	 apmater = (String)tableBasic.findRecordByNumber(0).findFieldByName("APELLIDOMATERNO").getValue();   
	 primnombr = (String)tableBasic.findRecordByNumber(0).findFieldByName("PRIMERNOMBRE").getValue();  
	 segnombr = (String)tableBasic.findRecordByNumber(0).findFieldByName("SEGUNDONOMBRE").getValue();  
	 genero     = (String)tableBasic.findRecordByNumber(0).findFieldByName("GENERO").getValue();
	 apellcasada = (String)tableBasic.findRecordByNumber(0).findFieldByName("APELLIDOCASADA").getValue();  
	 cestadcivil1 = (String)tableBasic.findRecordByNumber(0).findFieldByName("CESTADOCIVIL").getValue();  
	 
	 
	 cestadcivil = (Integer)BeanManager.convertObject(cestadcivil1,Integer.class); 


	  anio_nac = (String)pDetail.findFieldByName("ANIO_NAC").getValue();   
	  mes_nac = (String)pDetail.findFieldByName("MES_NAC").getValue();   
	  dia_nac = (String)pDetail.findFieldByName("DIA_NAC").getValue();   

	  // Each part is trimmed before joining, so "1985 ", "7" and "3" become "1985-7-3", which
	  // BeanManager then converts to a java.sql.Date.
	  anio_nac = anio_nac.trim();
	  mes_nac = mes_nac.trim();
	  dia_nac = dia_nac.trim();
	  separador = "-";
	  
	  fecha_naci = anio_nac+separador+mes_nac+separador+dia_nac;
	  fecnac = (Date)BeanManager.convertObject(fecha_naci,Date.class);
	 
	 
		TbasicinformationnaturalKey tbinpk = new TbasicinformationnaturalKey(numero,ApplicationDates.getDefaultExpiryTimestamp());
		// The fecnac field keeps the last converted birth date after this method returns.
		Tbasicinformationnatural    tbin   = new Tbasicinformationnatural(tbinpk, ApplicationDates.getInstance().getDataBaseTimestamp(),appater,primnombr,genero,cestadcivil,fecnac);
		tbin.setApellidomaterno(apmater);
		tbin.setSegundonombre(segnombr);
		tbin.setApellidocasada(apellcasada);
				        
   	 	Helper.save(tbin);
}

/**
 * Only the birth country and education level are taken from record 0 of
 * TNATURALINFORMACIONADICIONAL; the education level is converted from text to Integer.
 */
public void tablaPersonasNatural(Detail pDetail) throws Exception
{  String pais,niveleducacion1;
 Integer niveleducacion;
    
	 tablenatural = request.findTableByName("TNATURALINFORMACIONADICIONAL");
	 
	 pais          = (String)tablenatural.findRecordByNumber(0).findFieldByName("CPAIS_NACIMIENTO").getValue();
	 niveleducacion1 = (String)tablenatural.findRecordByNumber(0).findFieldByName("CNIVELEDUCACION").getValue();
	 
	 niveleducacion = (Integer)BeanManager.convertObject(niveleducacion1,Integer.class);
	 
		TadditionalinformationnaturalKey tinpk = new TadditionalinformationnaturalKey(numero,ApplicationDates.getDefaultExpiryTimestamp());
		Tadditionalinformationnatural    tp   = new Tadditionalinformationnatural(tinpk, ApplicationDates.getInstance().getDataBaseTimestamp(),pais);
		tp.setCniveleducacion(niveleducacion);
		
		Helper.save(tp);
} 

/**
 * Record 0 is read as the legal address and record 1 as the postal address. Both records must
 * exist, because all fields are read before any type check.
 */
public void tablaPersonasdirecciones(Detail pDetail) throws Exception
{   String ubigeo,ubigeo_postal,tipodirecc_legal,tipodirecc_postal,direccion_legal,direccion_postal,numdire,numdire_postal;
    String cpais,cpais_postal,cod_dir_leg,cod_dir_pos;
   
	 tablepersonasdirec = request.findTableByName("TPERSONADIRECCIONES");
	
	 ubigeo         = (String)pDetail.findFieldByName("UBIGEO").getValue();
	 ubigeo_postal  = (String)pDetail.findFieldByName("UBIGEOPOSTAL").getValue();
	 tipodirecc_legal  = (String)tablepersonasdirec.findRecordByNumber(0).findFieldByName("CTIPODIRECCION").getValue();
	 tipodirecc_postal = (String)tablepersonasdirec.findRecordByNumber(1).findFieldByName("CTIPODIRECCION").getValue();
	
	 direccion_legal   = (String)tablepersonasdirec.findRecordByNumber(0).findFieldByName("DIRECCION").getValue();
	 direccion_postal  = (String)tablepersonasdirec.findRecordByNumber(1).findFieldByName("DIRECCION").getValue();
	
	 numdire         =(String)tablepersonasdirec.findRecordByNumber(0).findFieldByName("NUMERODIRECCION").getValue();
	 numdire_postal  =(String)tablepersonasdirec.findRecordByNumber(1).findFieldByName("NUMERODIRECCION").getValue();
	
	 cpais         =(String)tablepersonasdirec.findRecordByNumber(0).findFieldByName("CPAIS").getValue();
	 cpais_postal  =(String)tablepersonasdirec.findRecordByNumber(1).findFieldByName("CPAIS").getValue();
	
	 cod_dir_leg   = (String)tablepersonasdirec.findRecordByNumber(0).findFieldByName("DIRECCIONPRINCIPAL").getValue();
	 cod_dir_pos	   = (String)tablepersonasdirec.findRecordByNumber(1).findFieldByName("DIRECCIONPRINCIPAL").getValue();
	 
	 // NUMERODIRECCION becomes the second key part of each address row.
	 Integer objeto = (Integer)BeanManager.convertObject(numdire,Integer.class);
	 Integer objetos = (Integer)BeanManager.convertObject(numdire_postal,Integer.class);
	 
	 // Record 0 is saved only when its type is "DO", and record 1 only when its type is "ML". The
	 // two checks are independent, so zero, one or both addresses may be stored.
	 if(tipodirecc_legal.compareTo("DO")==0){
		 TaddresspersonKey tdpk = new TaddresspersonKey(numero,objeto,ApplicationDates.getDefaultExpiryTimestamp());
		 Taddressperson tps = new Taddressperson(tdpk,tipodirecc_legal,ApplicationDates.getInstance().getDataBaseTimestamp(),cpais,cod_dir_leg);
		 // The ubigeo is cut into three two-character codes, for example "150101" gives provincia
		 // "15", ciudad "01" and barrio "01"; values shorter than six characters throw.
		 tps.setCprovincia(ubigeo.substring(0,2));
		 tps.setCciudad(ubigeo.substring(2,4));
		 tps.setCbarrio(ubigeo.substring(4,6));
		 tps.setFingreso(ApplicationDates.getInstance().getDataBaseDate());
		 tps.setCtipodireccion(tipodirecc_legal);
		 tps.setDireccionprincipal(cod_dir_leg);
		 tps.setDireccion(direccion_legal);
		 Helper.save(tps);    
		 
	}  if(tipodirecc_postal.compareTo("ML")==0){
			 TaddresspersonKey tdpkp = new TaddresspersonKey(numero,objetos,ApplicationDates.getDefaultExpiryTimestamp());
			 Taddressperson tpsp = new Taddressperson(tdpkp,tipodirecc_postal,ApplicationDates.getInstance().getDataBaseTimestamp(),cpais_postal,cod_dir_pos);
			 tpsp.setCprovincia(ubigeo_postal.substring(0,2));
			 tpsp.setCciudad(ubigeo_postal.substring(2,4));
			 tpsp.setCbarrio(ubigeo_postal.substring(4,6));
			 tpsp.setFingreso(ApplicationDates.getInstance().getDataBaseDate());
			 tpsp.setCtipodireccion(tipodirecc_postal);
			 tpsp.setDireccionprincipal(cod_dir_pos);
			 tpsp.setDireccion(direccion_postal);
			 Helper.save(tpsp);    
			 
	} 

} 


	/**
	 * Walks every record of every table and fills only CPERSONA fields that exist and are null.
	 * The TACTIVIDADES table is also marked read-only.
	 */
	@SuppressWarnings("unchecked")
	public void setCpersonInTable(Detail pDetail, Integer numero)
	{
		for (Table t : pDetail.getTables()) {
			for (Record r : t.getRecords()) {
				Field f = r.findFieldByName(NOMBRE);
				if (f != null && f.getValue() == null) {
					f.setValue(numero);
				}
			}
			if (t.getName().equalsIgnoreCase("TACTIVIDADES")) {
				t.setReadonly(true);
			}
		}
	}

	/**
	 * Reversal does nothing and returns the detail unchanged.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		return pDetail;
	}
	
}
