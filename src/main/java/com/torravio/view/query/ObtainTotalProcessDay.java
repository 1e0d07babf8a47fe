/*
 * Counts accounts for a closing date and writes the counts as string parameters into the
 * TCONSULTAREPORTEPARAMETROS table. execute converts FCONTABLE to a date and reads ESTATUS. When
 * the date is present, it runs three read-only UtilHB counts: accounts whose fultimocierre equals
 * the date, those among them whose cresultado is not '0', and subsystem '04' accounts with the
 * given status. It then places these counts as PARAMETRO17, PARAMETRO18 and PARAMETRO19 on the
 * table's records.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.Iterator;

public class ObtainTotalProcessDay extends QueryCommand {
	private static final String HQL_CUENTAS_A_SER_PROCESADAS = "select count(p.pk.ccuenta) from com.torravio.hb.persistence.acco.Taccount p "
			+ "WHERE p.pk.fhasta = :v_timestamp  AND p.csubsistema='04' AND p.cestatuscuenta=:estatus ";

	private static final String HQL_CUENTAS_PROCESADAS = "select count(p.pk.ccuenta) from com.torravio.hb.persistence.acco.Taccountingdateaccount p "
			+ "WHERE p.fultimocierre= :fultimocierre ";

	private static final String HQL_CUENTAS_PROCESADAS_CON_EXCEPCION = "select count(p.pk.ccuenta) from com.torravio.hb.persistence.acco.Taccountingdateaccount p "
			+ "WHERE p.fultimocierre= :fultimocierre AND p.cresultado NOT IN('0')";

	/**
	 * <p>
	 * Obtiene total de cuentas
	 * </p>
	 */
	
	public Detail execute(Detail pDetail) throws Exception {		
		
		Date fcontable =(Date)BeanManager.convertObject(pDetail.findFieldByName("FCONTABLE").getValue(), Date.class);
		String estatus =(String)pDetail.findFieldByName("ESTATUS").getValue();
							
		// When FCONTABLE is missing or converts to null, no query runs and the Detail is returned
		// as it came.
		if(fcontable!=null){
			Long countprocess = this.getcountProcess(fcontable);
			Long countprocessexception = this.getcountProcessException(fcontable);		
			Long countprocessforprocess = this.getcountForProcess(estatus);
							
			Table tbldata = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
			
	        Iterator<Record> iterator=tbldata.getRecords().iterator();

            Record r =new Record();
            // The table must already hold at least one record, because next() on an empty iterator
            // throws NoSuchElementException.
            Record rPrimero  = iterator.next(); // POSICIONA EN EL PRIMERO.
            if(iterator.hasNext()) r = iterator.next();//POSICIONA EN EL SIGUIENTE
            
            // PARAMETRO17 goes on the second record, or on a new one when the table has only one.
            Field f1 = new Field("PARAMETRO17",countprocess.toString());
            f1.setDatatype("java.lang.String");
            r.addField(f1);
            tbldata.addRecord(r);   
            
            // PARAMETRO18 and PARAMETRO19 are both added to the first record, the same object as
            // rPrimero.
            Record r1 = rPrimero;
            Field f2 = new Field("PARAMETRO18",countprocessexception.toString());
            f2.setDatatype("java.lang.String");
            r1.addField(f2); 
            tbldata.addRecord(r1);
    
            Record r2 = rPrimero;
            Field f3 = new Field("PARAMETRO19",countprocessforprocess.toString());
            f3.setDatatype("java.lang.String");
            r2.addField(f3); 
            tbldata.addRecord(r2);
		}				
		return pDetail;		 
	}
	
	/**
	 * Counts Taccountingdateaccount rows whose fultimocierre equals the given date. It returns
	 * null only when UtilHB yields no object.
	 */
	public Long getcountProcess(Date fultimocierre)throws Exception{
		
		UtilHB utilHB = new UtilHB();
		
		Long total= null;
		
		utilHB.setSentence(ObtainTotalProcessDay.HQL_CUENTAS_PROCESADAS);
		
		utilHB.setDate("fultimocierre", fultimocierre);
		utilHB.setReadonly(true);
		
        Object count = utilHB.getObject();
		    
		if(count !=null) total = (Long) count;	
		
		return total;		
	}
	
	/**
	 * Uses the same date filter as getcountProcess, but counts only rows whose cresultado is not
	 * '0'. The result is therefore a subset of that count for the same date.
	 */
	public Long getcountProcessException(Date fultimocierre)throws Exception{
		
		UtilHB utilHB = new UtilHB();
		
		Long totalexc= null;
		
		utilHB.setSentence(ObtainTotalProcessDay.HQL_CUENTAS_PROCESADAS_CON_EXCEPCION);
		
		utilHB.setDate("fultimocierre", fultimocierre);
		utilHB.setReadonly(true);
		
        Object count = utilHB.getObject();
    		    
        if(count !=null) totalexc = (Long) count;
		return totalexc;		
	}
	
	public Long getcountForProcess(String estatus)throws Exception{
		
		UtilHB utilHB = new UtilHB();
		
		Long totalexc= null;		
		utilHB.setSentence(ObtainTotalProcessDay.HQL_CUENTAS_A_SER_PROCESADAS);
		
		utilHB.setString("estatus",estatus);
		
		// Only Taccount rows whose fhasta equals the default expiry timestamp are counted,
		// alongside the subsystem and status filters in the query.
		utilHB.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		
        Object count = utilHB.getObject();
    		    
        if(count !=null) totalexc = (Long) count;
		return totalexc;		
	}
	
	
	
	
}
