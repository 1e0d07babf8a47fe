/*
 * Assigns clearing batch data to local check records for the accounting date, then runs two
 * reports, but only when FLGUBICACION is "1". executeNormal calls the steps in a fixed order.
 * cambiarestado moves earlier POS rows to PEN. maxnumeros loads the highest batch, sequence and
 * institution values for the date into fields. actualizarDevueltos clears batch numbers on the
 * date's DEV rows. actualizarLotes then numbers the PEN and DEV rows whose CODIGONUMERICO is 2,
 * branch by branch. maxnumeros must run first, since actualizartable and searchCoin increment and
 * read its counters, and unboxing a null Integer throws.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.report.ReportProcessor;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class GenerateReportCCEAustro extends MaintenanceCommand 
{

	/**
	 * Running counters seeded by maxnumeros from the stored maxima for the date; actualizartable
	 * increments them, so new batch and sequence numbers continue after the stored maximum.
	 */
	private Integer maxNumLote=null;
	private Integer maxNumSecuencia=null;
	private Integer maxNumCabecera=null;
	/**
	 * Institution codes set by searchCoin: maxNumCabeceras for accounts in "S/." and
	 * maxNumCabecerad, one higher, for "USD".
	 */
	private Integer maxNumCabeceras=null;
	private Integer maxNumCabecerad=null;
	/**
	 * Check entities appended by actualizarLotes in the same order as its codmoneda list, so a
	 * position in one list matches the same position in the other; actualizartable looks entries
	 * up by those positions.
	 */
	private List tcheqloc= new ArrayList();

	public static String selectpost=" from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o  where o.fcontabledeposito <:fcontabledeposito and o.estadoproceso='POS'";
	public static String selectdevueltos="from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o where o.fcontabledeposito =:fcontabledeposito and o.estadoproceso ='DEV'";
	public static  String select1 = " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount o where o.pk.cuentagirada=:cuentagirada and  o.pk.numerocheque=:numerocheque and  o.pk.rutatransito=:rutatransito and  o.pk.particion=:particion and  o.fcarga=:fcarga and  o.pk.freal =:freal  and (o.estadoproceso ='PEN' or o.estadoproceso ='DEV')";
	/**
	 * Native query returning, in this order, the highest batch sequence, highest batch number and
	 * highest institution code for one deposit date; maxnumeros reads the columns by these
	 * positions.
	 */
	public static  String selectmax = " select max(a.SECUENCIALOTE_CAMARA), max(a.NUMEROLOTE_CAMARA),max (a.CODIGOINSTITUCION)  from TCUENTACHEQUESLOCALES a  where a.FCONTABLEDEPOSITO =:fcontabledeposito ";
	
    /**
     * Lists PEN or DEV checks with deposit date up to the bound date, key columns in positions 0
     * to 5 and the account's CODIGONUMERICO in 6; accounts and persons are matched on the expiry
     * timestamp bound to v_timestamp.
     */
    public static String select2= "select  a.CUENTAGIRADA, a.NUMEROCHEQUE,a.RUTATRANSITO,a.PARTICION, a.FCARGA,  a.FREAL , m.CODIGONUMERICO "
        	+"\tfrom  TCUENTACHEQUESLOCALES a  ,TMONEDASID m  , TCOMPANIAPARAMETROSSISTEMA p ,TCOMPANIAPARAMETROSSISTEMA x, TCUENTA b,  TPERSONA Z "
        	+" WHERE z.CPERSONA =b.CPERSONA_CLIENTE AND a.CCUENTA= b.CCUENTA AND m.CMONEDA= b.CMONEDA and p.CPARAMETROSISTEMA='CODBANCOCOMPENS' and  x.CPARAMETROSISTEMA='CODDESTCCE'  and  m.CMONEDA= b.CMONEDA AND B.FHASTA =:v_timestamp  AND B.FHASTA =Z.FHASTA  AND  (a.estadoproceso ='PEN' or a.estadoproceso ='DEV')"
        	+ "AND  A.FCONTABLEDEPOSITO <=:fcontabledeposito ";
    public static String sqlmoneda=" SELECT A.CMONEDA FROM TCUENTA A  INNER JOIN   TCUENTACHEQUESLOCALES  B ON A.CCUENTA=B.CCUENTA WHERE A.CCUENTA =:ccuenta  AND FHASTA =:v_timestamp";
    private static String fcontabledeposito = "fcontabledeposito";
    private static String[] reports = {"CHEQUES_DEVUELTOS_FONDO","CHEQUES_DEVUELTOS_FORMA"};
    
	public Detail executeNormal(Detail pDetail) throws Exception 
	{
        // Only the exact string "1" starts the process; any other value returns the detail
        // unchanged.
        String flgubicacion= pDetail.findFieldByName("FLGUBICACION").getValue().toString();
        if(flgubicacion.compareTo("1")==0){
        	cambiarestado(pDetail);
			maxnumeros(pDetail);
			actualizarDevueltos(pDetail);
			actualizarLotes(pDetail);
			pDetail.findFieldByNameCreate("R_FECHA").setValue(pDetail.getAccountingDate());
			// Type REP lets ReportProcessor run on this detail and is set back to MAN afterwards;
			// NAME and ARCHIVO are overwritten on each pass of the loop.
			pDetail.setType("REP");
			for (int i=0; i<reports.length; i++)
			{
				pDetail.findFieldByNameCreate("NAME").setValue(reports[i]);
				pDetail.findFieldByNameCreate("ARCHIVO").setValue(reports[i]+".TXT");
				ReportProcessor rp=new ReportProcessor();
				rp.process(pDetail);
			}
			pDetail.setType("MAN");
        }
        return pDetail;
    }

	/**
	 * Clears batch number and sequence on DEV rows for exactly the accounting date, so
	 * actualizartable, which numbers only rows with both fields null, gives them new ones.
	 */
	public void actualizarDevueltos(Detail pDetail) throws Exception {
		UtilHB utilHB = new UtilHB();
    	utilHB.setSentence(selectdevueltos);
    	utilHB.setDate(fcontabledeposito, pDetail.getAccountingDate());
	    	List<Tlocalcheckaccount> listtl= utilHB.getList(false);
	    	for (int i=0; i<listtl.size(); i++){
	    		Tlocalcheckaccount tl= listtl.get(i);
	    		tl.setNumerolote_camara(null);
	    		tl.setSecuencialote_camara(null);
	    		Helper.update(tl);
	    		Helper.getSession().flush();
	    	}
	}
	
	/**
	 * Sets POS rows from earlier accounting dates to PEN and flushes each one, so the native
	 * select2 query, which filters on PEN or DEV in the database, sees the new state.
	 */
	public void cambiarestado(Detail pDetail) throws Exception {
		UtilHB utilHB = new UtilHB();
    	utilHB.setSentence(selectpost);
    	utilHB.setDate(fcontabledeposito, pDetail.getAccountingDate());
    	List<Tlocalcheckaccount> listtl= utilHB.getList(false);
    	for (int i=0; i<listtl.size(); i++){
    		Tlocalcheckaccount tl= listtl.get(i);
    		tl.setEstadoproceso("PEN");
    		Helper.update(tl);
    		Helper.getSession().flush();
    	   }
	}
	
	/**
	 * Loads candidates with select2, fetches each entity, keeps the branches of rows whose
	 * CODIGONUMERICO is 2, removes duplicates and sorts them ascending, so actualizartable opens
	 * batches in branch order.
	 */
	public void actualizarLotes(Detail pDetail) throws Exception 
	{
		
	          String CUENTAGIRADA=null;
	          Integer NUMEROCHEQUE=null;
	          String RUTATRANSITO=null;
	          String PARTICION=null;
	          BigDecimal CODIGONUMERICO =null; 
	          SQLQuery sql = Helper.getSession().createSQLQuery(select2);
	          sql.setDate(fcontabledeposito, pDetail.getAccountingDate());
			  sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
			  
			   // All rows are read and the scroll closed in finally before any entity is updated.
			   ScrollableResults sr=sql.scroll();
			   List <BigDecimal> codmoneda = new ArrayList <BigDecimal>();
			   try{
			   
			  while(sr.next()){    
	          CUENTAGIRADA = String.valueOf(sr.get(0));
			  // Native numeric columns arrive as BigDecimal; the check number is narrowed to int
			  // for the entity lookup.
			  NUMEROCHEQUE = ((BigDecimal) sr.get(1)).intValue();
			  RUTATRANSITO = String.valueOf(sr.get(2));
			  PARTICION = String.valueOf(sr.get(3));
			  Timestamp FCARGA = (Timestamp) BeanManager.convertObject(sr.get(4) , Timestamp.class );
			  Timestamp FREAL = (Timestamp) sr.get(5);
			  CODIGONUMERICO =(BigDecimal) sr.get(6);
			  codmoneda.add(CODIGONUMERICO);
			  Tlocalcheckaccount tcheqloc1=getChequeLocal( CUENTAGIRADA,  NUMEROCHEQUE,  RUTATRANSITO,  PARTICION,  FCARGA,  FREAL);
	          tcheqloc.add(tcheqloc1);
	          
				}
			        
               
                
			   }finally{
				   sr.close();
			   }
                List<Integer> vsuc_dolares= new ArrayList<Integer>();
                List<Integer> vindices_d= new ArrayList<Integer>();
                
                for(int c=0; c<codmoneda.size(); c++){
	                Tlocalcheckaccount tl = (Tlocalcheckaccount) tcheqloc.get(c);
	                // compareTo is used, so 2 and 2.00 both match; the index c is kept for
	                // actualizartable.
	                if(codmoneda.get(c).compareTo(new BigDecimal("2"))==0){
	                	 vsuc_dolares.add(tl.getCsucursal());
	                	 vindices_d.add(c);
	                     }
                    }
                
                List<Integer> vsuc_dolares_aux= new ArrayList<Integer>();
                
               
              
                
              vsuc_dolares_aux= eliminarrepetidos(vsuc_dolares);
              vsuc_dolares_aux= burbuja(vsuc_dolares_aux);
              
              
              actualizartable(vsuc_dolares_aux, vindices_d, pDetail);
	
         }
	
	/**
	 * Returns a new list of distinct values in first-seen order using equals; [5, 2, 5, 7] gives
	 * [5, 2, 7], and an empty list gives an empty list.
	 */
	public List<Integer> eliminarrepetidos(List<Integer> vsuc){
		List<Integer> vsucaux= new ArrayList<Integer>();
	    for(int s=0;s<vsuc.size(); s++){
			   if(s==0){
				   vsucaux.add(vsuc.get(0));
				   }else{
				    boolean valor=true;
					 for(int r=0; r<vsucaux.size(); r++){	
					   if(vsucaux.get(r).equals(vsuc.get(s))){
						valor=false;
					       }
		               }
					if(valor){
						 vsucaux.add(vsuc.get(s));
					    }
		             }
	         }
	   return vsucaux;
	}
	
	 /**
	  * For each branch, increments maxNumLote once, then gives each unnumbered check of that
	  * branch the next sequence, status PRC, the date and an institution code. Sequences run on
	  * across batches: with maxima lote 3 and sequence 10 and branches [2, 5], branch 2's one
	  * check gets lote 4, sequence 11, and branch 5's two checks get lote 5, sequences 12 and 13.
	  */
	 public void actualizartable(List <Integer> vsucaux, List<Integer> vindices,Detail pDetail) throws Exception{
		 for(int q=0;q<vsucaux.size(); q++){	
   	      ++maxNumLote;
            for(int a=0; a<vindices.size(); a++){
         	   Tlocalcheckaccount tl = (Tlocalcheckaccount) tcheqloc.get(vindices.get(a));
         	  // Rows already carrying a batch number or sequence are skipped, so each row is
         	  // numbered at most once per run.
         	  if (tl.getNumerolote_camara()==null && tl.getSecuencialote_camara()==null && tl.getCsucursal().compareTo(vsucaux.get(q))==0){
         		 ++maxNumSecuencia;
         		 tl.setNumerolote_camara(Long.parseLong(maxNumLote+""));
         		 tl.setSecuencialote_camara(Long.parseLong(maxNumSecuencia+""));
         		 tl.setEstadoproceso("PRC");
         		 tl.setFechalote_camara(pDetail.getAccountingDate());
         		 tl = searchCoin(tl);
         		 Helper.update(tl);
         		  Helper.getSession().flush();
         	  }
         }
     }
        }
	
	/**
	 * Keeps the currency from the last row sqlmoneda returns; with no row it stays empty, neither
	 * test matches and the code is left unchanged. Returns the same object.
	 */
	public Tlocalcheckaccount searchCoin(Tlocalcheckaccount tl1){
		String Moneda="";
		SQLQuery sql = Helper.getSession().createSQLQuery(sqlmoneda);
		sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryDate());
		sql.setString("ccuenta", tl1.getCcuenta());
        ScrollableResults sr=sql.scroll();
        try{
        while(sr.next()){    
               Moneda = String.valueOf(sr.get(0));
           }
        }finally{
        	sr.close();
        }
        if(Moneda.compareTo("S/.")==0){
                     tl1.setCodigoinstitucion(maxNumCabeceras.toString());
        }
        if(Moneda.compareTo("USD")==0){
        	         tl1.setCodigoinstitucion(maxNumCabecerad.toString());
           }
        
          return tl1;
       }
        
	/**
	 * Sorts the list ascending in place and returns it; pass i moves the smallest remaining value
	 * to position i-1, so [5, 2, 9, 1] becomes [1, 5, 2, 9], then [1, 2, 5, 9].
	 */
	public List<Integer> burbuja (List<Integer> v1){
		
		 int t=v1.size();
	   
	   for(int i=1;i<t;i++){
	      
		   for(int k=t-1;k>=i;k--){        
	         if(v1.get(k)<v1.get(k-1)){         
	        	  
	            /*intercambiamos valores*/
	        	 Integer temp=v1.get(k);
	            v1.set(k, v1.get(k-1));
	            v1.set(k-1, temp);
	         }
	      }
	   }
		
		return v1;
	}
	
	/**
	 * Missing maxima become 0; the institution codes are the stored maximum plus 1 and plus 2, so
	 * 7 gives 8 and 9, and no maximum gives 1 and 2.
	 */
	public void maxnumeros(Detail pDetail) throws Exception{
		SQLQuery sql = Helper.getSession().createSQLQuery(selectmax);
        sql.setDate(fcontabledeposito, pDetail.getAccountingDate());
        ScrollableResults sr=sql.scroll();
        try{
        if(sr.next()) {
       		 // Read by position: column 1 is the batch number and column 0 the sequence, matching
       		 // selectmax.
       		 maxNumLote = (Integer) BeanManager.convertObject(sr.get(1) , Integer.class );
       		 maxNumSecuencia = (Integer) BeanManager.convertObject(sr.get(0) , Integer.class );
       		 maxNumCabecera = (Integer) BeanManager.convertObject(sr.get(2) , Integer.class );
       	}
        }finally{
        	sr.close();
        }
        if(maxNumLote==null) maxNumLote= Integer.parseInt("0");
       	if(maxNumSecuencia==null) maxNumSecuencia=Integer.parseInt("0");
        if(maxNumCabecera==null){
        	 	maxNumCabeceras=1;
        	 	maxNumCabecerad=maxNumCabeceras+1;
        }else{
        		maxNumCabeceras= maxNumCabecera+1;
        		maxNumCabecerad=maxNumCabeceras+1;
        }
        		
		
        }
	public Tlocalcheckaccount getChequeLocal(String CUENTAGIRADA, Integer NUMEROCHEQUE, String RUTATRANSITO, String PARTICION, Timestamp FCARGA, Timestamp FREAL) throws Exception
    {
    	UtilHB utilHB = new UtilHB();
    	utilHB.setSentence(select1);
    
    	utilHB.setString("cuentagirada",CUENTAGIRADA);
    	utilHB.setInteger("numerocheque",NUMEROCHEQUE);
    	utilHB.setString("rutatransito",RUTATRANSITO);
    	utilHB.setString("particion",PARTICION);
    	utilHB.setTimestamp("fcarga",FCARGA);
		utilHB.setTimestamp("freal",FREAL);
		
        return (Tlocalcheckaccount)utilHB.getObject();
    }
	
    public Detail executeReverse(Detail pDetail) throws Exception
    {
        return pDetail;
    } 
}
