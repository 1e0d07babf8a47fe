/*
 * Finds the first registered accounting date for the company and branch that falls a parameterized
 * number of days or more after the current accounting date, and returns it as dd-MM-yyyy in the
 * Fecha field. getFcont shifts the date and counts matching TFECHASCONTABLES rows. If none match,
 * it calls itself with the date moved one more day.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.general.ParameterHelper;
import com.torravio.processor.query.QueryCommand;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.hibernate.SQLQuery;
import org.hibernate.type.IntegerType;

public class ObtainOverloadExpiredDate extends QueryCommand {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Counts accounting-date rows for a branch, company and exact date at the default expiry
	 * timestamp. A count of zero means that date is not an accounting date.
	 */
	private final String sqlFCONTABLEANT = "select count(*) c "
        + "from TFECHASCONTABLES " + "WHERE CSUCURSAL= :csucursal "
		+ "and fhasta =:fhasta "
		+ " and cpersona_compania =:ccompania " 
		+ " and fcontable=:fcont";

	public Detail execute(Detail pDetail) throws Exception {
		
		
		Date fcont= pDetail.getAccountingDate();
		Integer compania = pDetail.getCompany();
		 Integer sucursal= pDetail.getOriginBranch();
		 String parametro = pDetail.findFieldByNameCreate("PARAMETRO").getStringValue();
		 // The PARAMETRO field names a system parameter whose numeric value gives the day offset.
		 Integer param = (Integer) ParameterHelper.getInstance().obtainParameterNumber(parametro, compania);
	     getFcont(  fcont, param,  compania,  sucursal);
	     
	     pDetail.findFieldByNameCreate("Fecha").setValue(getFcont( fcont,  param,  compania,  sucursal));
	    
	     return pDetail;
	}
	  public String getFcont(Date fcont,Integer param,Integer compania,Integer sucursal)
	     throws Exception
	   {
	     GregorianCalendar gc = new GregorianCalendar();
	     gc.setTime(fcont);
	  
	     // The first call adds the parameter's days and recursive calls add 1. With an offset of 2
	     // from the 10th, if the 12th has no row, the 13th is tried next.
	     gc.add(Calendar.DATE, param.intValue());
	     fcont = new Date(gc.getTime().getTime());
	 
	     SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
	     // Formatted before the lookup, so the returned string is the same date that was just
	     // checked.
	     String fcont1 = sdf2.format(fcont);
	     Integer rs = Integer.valueOf(0); 
	     SQLQuery qry = Helper.createSQLQuery(this.sqlFCONTABLEANT);
	     qry.addScalar("c", new IntegerType());
	 
	     qry.setDate("fcont", fcont);
	     qry.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
	     qry.setInteger("ccompania", compania.intValue());
	     qry.setInteger("csucursal", sucursal.intValue());
	   rs = (Integer)qry.uniqueResult();
	     if (rs.intValue()==0){
	     return   getFcont(fcont,1,compania,sucursal);
	     }
	     return fcont1;
	   }
}
