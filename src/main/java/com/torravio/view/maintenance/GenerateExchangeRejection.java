/*
 * Runs the rejection step for cheques received on one accounting date, or only relocates its
 * report. executeNormal reads FECHACONT and Flag from the detail. For any flag other than "2" it
 * runs three steps in order. First it checks that received ('REC') rows with institution code '1'
 * exist for the date. Then it checks that no pending ('PEN') rows remain. Last it recodes each
 * received row to institution '2' and sets Flag to "1". The update must come last, because it
 * takes the rows out of the rejection query.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.List;

public class GenerateExchangeRejection extends MaintenanceCommand {
	/**
	 * Both queries match only current rows, whose pk.fhasta equals the default expiry timestamp.
	 * The FECHA value is converted to a Date from the detail's text field.
	 */
	private static final String HQLVALIDAREJECTION = " select o "
		    + "from com.torravio.hb.persistence.lote.Tlotechecksreceived o "
		    + "\twhere o.pk.fechalote = :FECHA "
		    + "\tand o.estadoproceso = 'REC'"
		    + "\t \tand o.codigoinstitucion = '1' "
		    + "\tand o.pk.fhasta = :v_timestamp ";
		    
	private static final String HQLVALIDAPEND =  " select o "
		    + "from com.torravio.hb.persistence.lote.Tlotechecksreceived o "
		    + "\twhere o.pk.fechalote = :FECHA "
		    + "\tand o.estadoproceso = 'PEN'"
		    + "\t\tand o.pk.fhasta = :v_timestamp ";
  private static final String FECHA="FECHA";
	   
  
  
@Override
public Detail executeNormal(Detail pDetail) throws Exception {
	String fecha = pDetail.findFieldByName("FECHACONT").getValue().toString();
	String flag= pDetail.findFieldByName("Flag").getValue().toString();
	// Flag "2": only the report file is moved; otherwise validate and mark the rejections
	if (flag.compareTo("2")==0) {
		copyArchive(pDetail);
	} else {
		// If this check throws, nothing is updated. For example, a second run for the same date
		// finds no '1' rows, since the first run recoded them to '2', so it stops here.
		validaRejection(fecha);
		validaPendientes(fecha);
		updateReceived(fecha, pDetail);
	}
	return pDetail;
}

private void copyArchive(Detail pDetail) throws Exception{
	String pFile="R_RECHAZO_ENT";
	ChangeReportPlace archive=new ChangeReportPlace(pFile,"ECCRECE");
	archive.executeNormal(pDetail);
}

	private void validaPendientes(String fecha) throws Exception{
		UtilHB util = new UtilHB();
	    
		util.setSentence(HQLVALIDAPEND);
	    util.setDate(FECHA, (Date)BeanManager.convertObject(fecha, Date.class));    
	    util.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
	    List<Tlotechecksreceived>cheques=util.getResults();
	   
			    // A single pending row aborts the run with LOTE003, before updateReceived touches
			    // anything.
			    if (!cheques.isEmpty()){
			    	throw new TorravioException("LOTE003"," DEBE EJECUTAR NUEVAMENTE EL DEBITO GENERAL YA QUE EXISTEN REGISTROS PENDIENTES",new Object []{});
				}  
	}

	private void validaRejection(String fecha) throws Exception{
		 UtilHB util = new UtilHB();
		
		 util.setSentence(HQLVALIDAREJECTION);
		    util.setDate(FECHA, (Date)BeanManager.convertObject(fecha, Date.class));    
		    util.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		    List<Tlotechecksreceived>cheques=util.getResults();
		    if (cheques.isEmpty()){
	    		throw new TorravioException("LOTE003"," OPERACION INVALIDA...REVISE EL FLUJO DEL PROCESO DE RECHAZOS ",new Object []{});
		    }
	}
	
	private void updateReceived(String fecha,Detail pDetail ) throws Exception{
		 UtilHB util = new UtilHB();
		 
		 util.setSentence(HQLVALIDAREJECTION);
		    util.setDate(FECHA, (Date)BeanManager.convertObject(fecha, Date.class));    
		    util.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		    List<Tlotechecksreceived>cheques=util.getResults();
		    // Rows are saved one at a time through Helper.saveOrUpdate. The isEmpty test only
		    // skips the loop, so Flag is set to "1" either way.
		    if (!cheques.isEmpty()){
				for (Tlotechecksreceived rece: cheques){
			    	rece.setCodigoinstitucion("2");
			    	Helper.saveOrUpdate(rece);
			    }		    	
		    }
		    pDetail.findFieldByName("Flag").setValue("1");
	}
	@Override
	public Detail executeReverse(Detail arg0) throws Exception {
		return null;
	}

}
