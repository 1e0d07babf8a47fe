/*
 * Computes the first and last day of the month given in the mes field and adds them as
 * R_fechacontableinicio and R_fechacontablefin before the report runs; postReport leaves the
 * Detail unchanged.
 */
package com.torravio.view.report;

import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.processor.report.ReportCommand;

import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Agrega al reporte las fechas contables de inicio y fin
 * del mes indicado en el campo "mes".
 */
public class AwaitedAmountReport extends ReportCommand {
	 

	public Detail postReport(Detail pDetail) throws Exception {
		

		return pDetail;
	}

	public Detail preReport(Detail pDetail) throws Exception {
		 
		 Field Mes=pDetail.findFieldByName("mes");
		 String smes= (String) Mes.getValue();
		 // mes carries no day; appending -01 must give a string the transport date format can
		 // parse.
		 Date fReferencia= new Date(FormatDates.getInstance().getTransportDateFormat().parse(smes+"-01").getTime());
		 GregorianCalendar cal=new GregorianCalendar();
		 cal.setTime(fReferencia);
		 // The number of days in that month becomes the end date's day: a 30-day month gives 30, a
		 // leap-year February gives 29.
		 int fin= cal.getActualMaximum(Calendar.DATE);
		 
		 Date fFin=new Date(FormatDates.getInstance().getTransportDateFormat().parse(smes+"-"+fin).getTime());
		 pDetail.addField(new Field("R_fechacontableinicio", fReferencia));	
		 pDetail.addField(new Field("R_fechacontablefin", fFin));	
		 return pDetail ;
	}

	

}
