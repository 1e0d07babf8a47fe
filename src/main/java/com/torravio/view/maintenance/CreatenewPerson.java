/*
 * Registers a new person taken from the TPERSONA form and links it as the client of the request's
 * account. The code comes from sequence SPERSONAID, or 1 when the sequence yields null. It is
 * written into empty CPERSONA fields across the request before the Tpersonid and Tperson rows are
 * saved. It is then set as CPERSONA_CLIENTE on the first TCUENTA record, which CreateViewAccount
 * converts back to Integer when it looks up the client.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.Tpersonid;
import com.torravio.processor.maintenance.MaintenanceCommand;

/**
 * 
 * Crea una nueva persona con el siguiente codigo de la secuencia SPERSONAID y
 * la asigna como cliente de la cuenta en la tabla TCUENTA.
 */
public class CreatenewPerson extends MaintenanceCommand {

    protected Detail request;
    protected Table tableAccount;
    /**
     * Name of the field that setCpersonInTable fills in every table.
     */
    private static final String NOMBRE = "CPERSONA";

    /**
     * 
     * Genera el codigo de persona, lo propaga a las tablas del detalle y
     * registra la persona en la base de datos.
     */
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
    	
    	request = pDetail;
        tableAccount = request.findTableByName("TCUENTA");
                
    	   	    	    	
    	
        // The sequence result replaces the default of 1 only when it is not null.
        Integer secuencia = Helper.nextValue("SPERSONAID");
        Integer numero = 1;
        
        
        if (secuencia != null) {               
        	numero=  secuencia;                    
        }    
        
        // Only CPERSONA fields that exist and are empty receive the new code. Values already
        // present are kept.
        setCpersonInTable(pDetail, numero);
        pDetail.addField(new Field("192006", numero));
        // The detail-level CPERSONA is set only when it is missing or null.
        if (pDetail.findFieldByName("CPERSONA") == null || pDetail.findFieldByName("CPERSONA").getValue() == null)
        	 pDetail.findFieldByNameCreate("CPERSONA").setValue(numero);  
        
        Table personFormTable = pDetail.findTableByName("TPERSONA");
        
        String identificacion = "";
        String cidioma = "";
        String ctipoidentificacion = "";
        String nomlegal = "";
        String cusu_oficiperson = "";
        String ctipbanca = "";
        String persontype = "";        
        // Values are overwritten on each pass, so with several person records the last one wins.
        // An empty table leaves all values as empty strings.
        for (Record recordpersona : personFormTable.getRecords()) {
        	identificacion = ((String)recordpersona.findFieldByNameCreate("IDENTIFICACION").getValue()).trim();
        	cidioma = (String)recordpersona.findFieldByNameCreate("CIDIOMA").getValue();
        	ctipoidentificacion = (String)recordpersona.findFieldByNameCreate("CTIPOIDENTIFICACION").getValue();
        	nomlegal = (String)recordpersona.findFieldByNameCreate("NOMBRELEGAL").getValue();
        	cusu_oficiperson = (String)recordpersona.findFieldByNameCreate("CUSUARIO_OFICIALPERSONA").getValue();
    	    ctipbanca = (String)recordpersona.findFieldByNameCreate("CTIPOBANCA").getValue();
    	    persontype = (String)recordpersona.findFieldByNameCreate("CTIPOPERSONA").getValue();            	    
        }    
        
        //Insertar a Tpersonid
        Tpersonid tpersonid = new Tpersonid(numero);        
        // The id row is saved before the person row that uses the same code.
        Helper.save(tpersonid);
        
        //Insertar a Tperson
        TpersonKey tpk = new TpersonKey(numero, ApplicationDates.getDefaultExpiryTimestamp());
        // The person is valid until the default expiry timestamp and stamped with the database
        // timestamp. Category NOR is set for every new person.
        Tperson tpersona = new Tperson(tpk, ApplicationDates.getInstance().getDataBaseTimestamp(), persontype, nomlegal,
                cidioma, ctipoidentificacion, identificacion);
        tpersona.setCusuario_oficialpersona(cusu_oficiperson);
        tpersona.setCtipobanca(ctipbanca);
        tpersona.setCcategoriatrato("NOR");        
        Helper.save(tpersona);
        	                  
        pDetail.addField(new Field("CPERSON", numero));
        // The code is added as CPERSON, read back converted to String, and stored in the first
        // TCUENTA record. That record must exist.
        String cperson="";
        cperson =(String)BeanManager.convertObject(pDetail.findFieldByNameCreate("CPERSON").getValue(),String.class);
        tableAccount.findRecordByNumber(0).findFieldByNameCreate("CPERSONA_CLIENTE").setValue(cperson);        
                
        return pDetail;
    }
    
    /**
     * Walks every record of every table. It also marks the TACTIVIDADES table read-only whenever
     * that table is present.
     */
    public void setCpersonInTable(Detail pDetail, Integer numero){ 
    	for(Table t:pDetail.getTables()){ 
    		for(Record r:t.getRecords()){ 
    			Field f = r.findFieldByName(NOMBRE); 
    			if(f != null && f.getValue() == null) {
    				f.setValue(numero);
    			}
    		}
    		if(t.getName().equalsIgnoreCase("TACTIVIDADES")) {
    			t.setReadonly(true);
    		}
    	} 
    	return;
    }    

    /**
     * @see com.torravio.processor.maintenance.MaintenanceCommand#executeReverse(com.torravio.dto.management.Detail)
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {

        // Reversal leaves the detail unchanged and undoes no saved rows.
        return pDetail;
    }
}
