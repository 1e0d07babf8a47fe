/*
 * Runs the rejection step that feeds the clearing report for one accounting date, or only
 * relocates the report file when Flag is "2". Otherwise it checks that received ('REC') rows exist
 * for the date and that no pending ('PEN') rows remain. It then sets institution code '2' on each
 * received row and sets Flag to "1". Each query matches only current rows, whose pk.fhasta equals
 * the default expiry timestamp.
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

public class GenerateRejectionReportForCamara extends MaintenanceCommand {
	/**
	 * This query has no institution condition, so recoding rows to '2' does not remove them from
	 * it. A repeated run for the same date passes validaRejection again and saves the same rows
	 * again.
	 */
	private static final String HQLVALIDAREJECTION = " select o "
		    + "from com.torravio.hb.persistence.lote.Tlotechecksreceived o "
		    + "\twhere o.pk.fechalote = :FECHA "
		    + "\tand o.estadoproceso = 'REC'"
		    + "\t\tand o.pk.fhasta = :v_timestamp ";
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
			validaRejection(fecha);
			validaPendientes(fecha);
			updateReceived(fecha, pDetail);
		}
		return pDetail;
	}
  
	private void copyArchive(Detail pDetail) throws Exception{
		String pFile="R_RECHAZO_ENT";
		// The R_RECHAZO_ENT report is passed with ECCRECE to ChangeReportPlace, which runs against
		// the same detail. No validation is done on this path.
		ChangeReportPlace archive=new ChangeReportPlace(pFile,"ECCRECE");
		archive.executeNormal(pDetail);
	}
	
	private void validaPendientes(String fecha) throws Exception{
		UtilHB util = new UtilHB();	    
		util.setSentence(HQLVALIDAPEND);
	    util.setDate(FECHA, (Date)BeanManager.convertObject(fecha, Date.class));    
	    util.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
	    List<Tlotechecksreceived>cheques=util.getResults();
	   
			    // A single pending row aborts the run with LOTE003, before any row is updated.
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
		    // Rows are saved one at a time, and Flag becomes "1" even when the list is empty.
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
