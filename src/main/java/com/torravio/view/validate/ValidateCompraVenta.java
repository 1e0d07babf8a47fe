/*
 * Enforces a daily limit on the amount a person may exchange, but only when that person has no
 * current account rows. executeNormal counts the person's current rows in TCUENTASPERSONA. Only
 * when the count is zero does it add the entered VALOR from the FINANCIERO table to the amount
 * already accumulated for the database date in currency "USD", and compare the sum with the
 * company parameter COMPRAVENTACONTROL. Going over the limit raises an error that reports how much
 * is still allowed; otherwise the request is returned unchanged.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.commonbusiness.CommonHelper;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class ValidateCompraVenta extends MaintenanceCommand
{
    /**
     * Set from the incoming detail at the start of each executeNormal call.
     */
    protected Detail request;

    protected Table tableAccount;
    protected Table tableFinan;

    protected String accountnumber;
    
    /**
     * coalesce turns an empty match into 0, so the query yields one row even when the person has
     * no movements for the day.
     */
    private static final String SQL_PROMEDIO_TRANS    = " select coalesce(sum(MONTOMOVIMIENTOS),0) from TPERSONAACUMULADOMOVIMIENTOS " +
    												 " where FCALCULODESDE = :fdesde " + 
   													 " and CPERSONA = :cpersona " +
   													 " and cmoneda = :moneda " +
   													 " and CSUBSISTEMA_TRANSACCION = '03' and ctransaccion = '6025' ";
    private static final String SQL_PERSON_CLI    = " select count(a.cpersona) from TCUENTASPERSONA a where a.cpersona= :cpersona " +
    												" and a.FHASTA= :fhasta ";

    public Detail executeNormal(Detail pDetail) throws Exception 
	{
    	request = pDetail;
    	
    	Integer company=request.getCompany();
    	
    	Integer pPersona=(Integer) BeanManager.convertObject(request.findFieldByName("CPERSONA").getValue(), Integer.class);
		
    	Integer personaco=(Integer) BeanManager.convertObject(this.getpersonacount(pPersona), Integer.class);

    	if(personaco==0){
    		
    		//VALOR FINANCIERO INGRESADO
    		tableFinan = request.findTableByName("FINANCIERO");
	    	// Only the first record of FINANCIERO is read.
	    	BigDecimal valorComVen =(BigDecimal) BeanManager.convertObject(((Record) tableFinan.getRealData().get(0)).findFieldByName("VALOR").getValue(), BigDecimal.class);

	    	//VALOR PARAMETRIZADO
	    	BigDecimal controlvalue=this.getValueToControl(company);
	    	
	    	//VALOR ACUMULADO
	    	BigDecimal valorAcumu=this.getValorAcumulado(pPersona, "2");
	    	
	    	valorComVen=valorComVen.add(valorAcumu);
	
	  		// The limit is strict, so a sum equal to the parameter passes. Example: limit 1000,
	  		// accumulated 700 and entered 400 give 1100 > 1000, so the message reports 1000 - 700
	  		// = 300.
	  		if (valorComVen.compareTo(controlvalue)>0){
	  			controlvalue=controlvalue.subtract(valorAcumu);
	            throw new TorravioException("<*>", "El monto a cambiar excede lo Permitodo Para el dia de hoy, Ud. solo puede cambiar : {0} ",new Object[] { controlvalue });   
	  		}   	
    	}    	

        return pDetail;
    }


    public Detail executeReverse(Detail pDetail) throws Exception {
       return pDetail;
    }


    public BigDecimal getValueToControl(Integer pCompany) throws Exception 
    {

    	CommonHelper chelper = new CommonHelper();

	        // A missing parameter stops the request with 666999. A present one must be a
	        // BigDecimal, or the cast fails.
	        Object sParameter = chelper.getSystemParameterCompany(pCompany, "COMPRAVENTACONTROL");
	        
	        if (sParameter == null)
	        {
	            throw new TorravioException("666999", "PARAMETRO OBLIGATORIO NO DEFINIDO: {0}",
	                                       new Object[]
	                                       {
	                                           "COMPRAVENTACONTROL"
	                                       });
	        }
	        else
	        	
	        	return (BigDecimal) sParameter;
	}
    
    private BigDecimal getValorAcumulado(int pCpersona, String pCmoneda) throws Exception
	{
	 SQLQuery sql = Helper.getSession().createSQLQuery(SQL_PROMEDIO_TRANS);
	    
	 ScrollableResults rs = null;
	 String pMoneda=null;
	 
	 sql.setInteger("cpersona", pCpersona);
	 // Code "1" maps to "S/.". Any other code, including the "2" that executeNormal passes, maps
	 // to "USD".
	 if (pCmoneda.compareTo("1")==0){
		 pMoneda="S/.";
	 }else{
		 pMoneda= "USD";
	 }
	 sql.setString("moneda", pMoneda);
	 sql.setDate("fdesde", ApplicationDates.getInstance().getDataBaseDate());
	 rs = sql.scroll(ScrollMode.FORWARD_ONLY);
	
	 String r = null;
	 
	 if (rs.next())
		 {  
	
		 	Object[] obj = rs.get();
		 	// obj[0] is the coalesced sum, so it is not null here.
		 	r = obj[0].toString();
		 }
	 rs.close();
	 // Falls back to zero when the scroll returns no row.
	 if (r == null){
		 r= "0";
	 }
	 BigDecimal acumul=(BigDecimal) BeanManager.convertObject(r, BigDecimal.class);
	
	 return acumul;
	}
    
    public Integer getpersonacount(Integer pPerson) throws Exception 
	{
    	
	 SQLQuery sql = Helper.getSession().createSQLQuery(SQL_PERSON_CLI);
	
	 ScrollableResults rs = null;
	 
	 // Counts only rows whose FHASTA equals the default expiry date, the rows treated as current.
	 sql.setInteger("cpersona", pPerson.intValue());
	 sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryDate());
	 rs = sql.scroll(ScrollMode.FORWARD_ONLY);
	
	 String r = null;
	 
	 if (rs.next())
		 {  
	
		 	Object[] obj = rs.get();
		 	r = obj[0].toString();
		 }	
	 rs.close();
	 // A count query returns one row, so r holds the count as text before it is parsed.
	 return Integer.parseInt(r);
	}
}
