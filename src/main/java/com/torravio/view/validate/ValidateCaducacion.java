/*
 * Closes the current control-movement row for a message number and writes a replacement row that
 * carries the values submitted in the request. The current row is the one whose key date equals
 * the default expiry timestamp. executeNormal finds it through getcaducacion, stamps its key date
 * with the database time and passes it to saveObject, which saves it and then deletes the row that
 * still carries the default expiry key. It then inserts a new row keyed by the same message and
 * the default expiry timestamp. When no current row exists nothing is written, and the reverse
 * path returns the request untouched.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Torigincontrolmovement;
import com.torravio.hb.persistence.gene.TorigincontrolmovementKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;

public class ValidateCaducacion extends MaintenanceCommand
{
    /**
     * Matches one message's row whose key end date is the default expiry timestamp, the key value
     * this class uses for the current row.
     */
    private static final String HQL_VALIDATE_CONTROL="FROM com.torravio.hb.persistence.gene.Torigincontrolmovement  o "+
    
    												 " WHERE o.pk.numeromensaje= :msg  AND o.pk.fhasta= :fhasta ";
    
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		String tableName = "TMOVIMIENTOORIGENCONTROL";

	    // All six values come from the first record of TMOVIMIENTOORIGENCONTROL, and each is
	    // converted to its target type before use.
	    String msg = (String) BeanManager.convertObject(pDetail.findTableByName(tableName).findRecordByNumber(0).findFieldByName("NUMEROMENSAJE").getValue(),String.class);
	    
	    String observacionesInusual = (String) BeanManager.convertObject(pDetail.findTableByName(tableName).findRecordByNumber(0).findFieldByName("OPERACIONINUSUAL").getValue(),String.class);
	    
	    Integer ccalificacionmovimiento = (Integer) BeanManager.convertObject(pDetail.findTableByName(tableName).findRecordByNumber(0).findFieldByName("CCALIFICACIONMOVIMIENTO").getValue(),Integer.class);
	    
	    String cusuario = (String) BeanManager.convertObject(pDetail.findTableByName(tableName).findRecordByNumber(0).findFieldByName("CUSUARIO").getValue(),String.class);
	    
	    Date freprecion = (Date) BeanManager.convertObject(pDetail.findTableByName(tableName).findRecordByNumber(0).findFieldByName("FREVISION").getValue(),Date.class);
        
	    String observaciones = (String) BeanManager.convertObject(pDetail.findTableByName(tableName).findRecordByNumber(0).findFieldByName("OBSERVACIONES").getValue(),String.class);
	    
	    
	    
	    Torigincontrolmovement torigincontrolmovement=this.getcaducacion(msg);
	    if (torigincontrolmovement!= null) {
	        // The closing stamp here and the start stamp of the new row come from two separate
	        // reads of the database clock, so the two values can differ.
	        torigincontrolmovement.getPk().setFhasta(ApplicationDates.getDBTimestamp());
	        this.saveObject(torigincontrolmovement, msg);
	        
	        // The new row reuses the default expiry key, so later calls to getcaducacion find it
	        // as the current row.
	        TorigincontrolmovementKey key= new TorigincontrolmovementKey(msg,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	        torigincontrolmovement=new Torigincontrolmovement(key,ApplicationDates.getDBTimestamp(),freprecion,cusuario);
	        torigincontrolmovement.setCcalificacionmovimiento(ccalificacionmovimiento);
	        torigincontrolmovement.setObservaciones(observaciones);
	        torigincontrolmovement.setOperacioninusual(observacionesInusual);
	        // An empty message selects the plain insert branch of saveObject.
	        this.saveObject(torigincontrolmovement, "");
	    }
        return pDetail;
    }
	
	
    public Detail executeReverse(Detail pDetail) throws Exception {
       return pDetail;
    }
    
    private Torigincontrolmovement getcaducacion(String msgs) throws Exception{
		 
		Torigincontrolmovement r_object=null;
        UtilHB utilHB = new UtilHB();		
    	utilHB.setSentence(HQL_VALIDATE_CONTROL);
        utilHB.setString("msg", msgs);
        utilHB.setTimestamp("fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        r_object = (Torigincontrolmovement)utilHB.getObject();
        return r_object;
    }
    
	/**
	 * A non-empty msg means save the row, then re-read and delete the row still keyed at the
	 * default expiry. An empty msg means insert. msg must not be null, because compareTo is called
	 * on it.
	 */
	private void saveObject(Object obj, String msg) throws Exception{
		if (msg.compareTo("")!=0){
			Helper.getSession().saveOrUpdate(obj);
			obj= getcaducacion(msg);
			Helper.getSession().delete(obj);			
		}else{
			Helper.getSession().save(obj);
		}
	}

}
