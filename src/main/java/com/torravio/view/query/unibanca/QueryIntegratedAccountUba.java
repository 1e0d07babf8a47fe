/*
 * Lists the accounts linked to a card as one fixed-width text. The SQL joins the card-account
 * view, the account table and the product group table, each limited to rows at the default expiry
 * date. Each row becomes an entry of abbreviation, account, currency and available balance from
 * QueryAccountBalanceUba.queryBalance, ended by ";". Blank entries are added up to ten.
 * executeNormal stores the text and its length in the Detail.
 */
package com.torravio.view.query.unibanca;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

import java.util.ArrayList;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;

public class QueryIntegratedAccountUba extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Results are read by position, so this column order fixes sr.get(1) as account, 2 as currency
	 * and 3 as abbreviation.
	 */
	private static final String SQL_TARJETACUENTAS=" SELECT T1.NUMEROTARJETA AS NUMEROTARJETA" +
			                             " ,T1.CCUENTA AS CCUENTA,CMONEDA,SIGLAS,DESCRIPCION " +
	                                     " FROM  TTARJETACUENTASVISTA T1 , TCUENTA T2 , TGRUPOSPRODUCTO T3 " +
	                                     " WHERE T1.CCUENTA=T2.CCUENTA AND " + "   " +
	                                     "T1.NUMEROTARJETA=:pTarjeta  AND " + "   " +
	                                     "T1.FHASTA=:pHasta1 AND " + "   " +
	                                     "T2.CGRUPOPRODUCTO=T3.CGRUPOPRODUCTO AND " + "   " +
	                                     "T2.CSUBSISTEMA=T3.CSUBSISTEMA AND " + "   " +
	                                     "T2.FHASTA=:pHasta2 AND " + "   " +
	                                     "T3.FHASTA=:pHasta3 ";

	/**
	 * The value is trimmed and then padded to the width, so "AB " at width 6 becomes six
	 * characters. Longer values are not cut. Null is logged and returned as null.
	 */
	private String formatItems(String pData,int pLongitud){
			try{
				pData=pData.trim();
				int t_actual =(pData.length());			
				for(int i=t_actual;i<pLongitud;i++){
					pData+=" ";
				}
			}catch(Exception ex){
				UCILogger.getInstance().throwing(ex);
			}	
			return pData;
	}
	
   public static void main(String[]args)throws Exception{
	  QueryIntegratedAccountUba d =new QueryIntegratedAccountUba();
      d.formatearConsultaIntegrada("4000000000000002");
   }	
	
	private String formatearConsultaIntegrada(String pTarj) {
	
		String str = "";		
		SQLQuery sql = null;		 
		String t_cuenta=null;
		String t_moneda=null;
		String t_siglas=null;		
		String t_saldo=null;		
		int reg=0;
		
		 ArrayList a_matrixCI = new ArrayList(); 
        
		try {
			
		 // Uses whatever session Helper currently holds.
		 Session session = Helper.getSession();                 
		 sql = session.createSQLQuery(SQL_TARJETACUENTAS);
         		         
         sql.setString("pTarjeta",pTarj);
         // The same default expiry date is bound to all three validity columns, so only current
         // rows of each table join.
         sql.setDate("pHasta1",ApplicationDates.getDefaultExpiryDate());
         sql.setDate("pHasta2",ApplicationDates.getDefaultExpiryDate());
         sql.setDate("pHasta3",ApplicationDates.getDefaultExpiryDate());

         String patron=null;
         
         ScrollableResults sr = sql.scroll();              
         try {
         while ( sr.next() ) 
         {       
    	     t_cuenta = (String)sr.get(1);
    	     t_moneda = (String)sr.get(2);
    	     t_siglas = (String)sr.get(3);
    	     
    	     // Widths 6, 12 and 3 with single spaces make 24 characters before the balance when no
    	     // value is longer than its width, since this formatItems does not cut.
    	     patron=formatItems(t_siglas,6)+" "+
    	            formatItems(t_cuenta,12)+" "+		    	      
    	            formatItems(t_moneda,3)+" ";
    	     
    	     // Company is fixed at 2, and a null balance for an unknown account becomes 14 spaces.
    	     t_saldo = QueryAccountBalanceUba.queryBalance(t_cuenta,2);
	    	        
    	     patron+=(formatItems(t_saldo==null?"":t_saldo,14)+";");
    	     
	    	 a_matrixCI.add(patron);
	    	         
	    	 patron=null;    	        
	    	 reg+=1;
         }    
         } finally {
        	 // The cursor is closed even when a balance lookup throws.
        	 sr.close();
         }
		 // Only pads up to ten entries, so more than ten rows are all kept.
		 for(int j=reg;j<10;j++){a_matrixCI.add("                                      ;");}
		 for(int k=0;k<a_matrixCI.size();k++){str += (String)a_matrixCI.get(k);}	
		}
		catch (Exception ex) {
			UCILogger.getInstance().throwing(ex);
		}
		return str;
	}
	
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		try {
			           
		    String Tarj=(String)pDetail.findFieldByName("TARJETA").getValue();		   
		    String pFormato=formatearConsultaIntegrada(Tarj);
		    // The length counts characters of the joined text.
		    pDetail.findFieldByNameCreate("SAL_LENCUSTINFORESPONSE").setValue(pFormato.length());
		    pDetail.findFieldByNameCreate("SAL_CUSTINFORESPONSE").setValue(pFormato);
			return pDetail;
		} catch (Exception e) {
			UCILogger.getInstance().throwing(e);
			throw e;
		}
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
