/*
 * Builds an account statement from movement rows for one account, taken from the CCUENTA criterion
 * of table VTRANSACCIONESVISTAFECHA. execute reads that criterion into the cuenta field and the
 * process type into processType, runs the generic QueryProcessor on the detail, and then calls
 * getTransactions, which reads both fields. getTransactions builds a native SQL query, binds the
 * language, dates, account and company, and limits the rows to one page. ScrollToPage then works
 * on that cursor and the table, and the table is added back to the detail.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;
import com.torravio.processor.query.QueryProcessor;

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.type.BigDecimalType;
import org.hibernate.type.BlobType;
import org.hibernate.type.DbTimestampType;
import org.hibernate.type.StringType;

public class QueryViewTransactions extends QueryCommand {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The base query has one row per movement of subsystem '04' joined to its transaction and
	 * rubro descriptions for one language, leaving out rubros hidden from the statement. It puts
	 * the amount under the debit or credit column according to DEBITOCREDITO. The image and the
	 * branch and office names come from correlated subqueries. It has no ORDER BY, so one of the
	 * two suffixes below must always be appended.
	 */
	private static final String SQL_TRANSACTIONS=" SELECT TT." +
			"STRANSACCION, " +
			"TT.NUMERODOCUMENTO, " +
			"TT.NUMEROCOMPROBANTE, " +
			"TT.CCUENTA, " +
			"TT.FCONTABLE," +
			"TT.FREAL" +
			" , TT.CUSUARIO, " +
			"TT.CTRANSACCION, " +
			"( select COALESCE(SUMACOMPONENTES,'0') from TSUBSISTEMATRANSACCIONESID TSI where " +
			"TSI.CSUBSISTEMA = TT.CSUBSISTEMA_TRANSACCION and TSI.CTRANSACCION = TT.CTRANSACCION and " +
			"TSI.VERSIONTRANSACCION = TT.VERSIONTRANSACCION ) SUMACOMPONENTES, TRIM (TT.CCANAL||'-'||case when TT.REVERSO = '1' then 'REVERSO ' else '' end||COALESCE(TD.DESCRIPCION," +
			"TS.DESCRIPCION)||' '||  (SELECT min(TM.CCUENTA) FROM TMOVIMIENTOS TM "+
			" WHERE TM.NUMEROMENSAJE = TT.NUMEROMENSAJE AND TM.CSUBSISTEMA IN ('06','05'))) DESCRIPCION,  TT.DETALLE,  CASE " +
			"WHEN TT.DEBITOCREDITO = 'D' THEN TT.VALORMONEDACUENTA ELSE null END VALORDEBITOCUENTA, CASE WHEN TT.DEBITOCREDITO = 'C' THEN TT.VALORMONEDACUENTA ELSE " +
			"null END VALORCREDITOCUENTA, TT.CIMAGENDOCUMENTO,(SELECT img.IMAGEN FROM timagenes img WHERE cimagen = TT.CIMAGENDOCUMENTO and img.fhasta=:expiredate) IMAGE, " +
			"TT.NUMEROMENSAJE, " +
			"TT.CSUCURSAL_ORIGEN CSUCURSAL_ORIGEN, " +
			"(SELECT NOMBRE FROM TSUCURSALES tsuc WHERE CSUCURSAL=TT.CSUCURSAL_ORIGEN AND tsuc.fhasta=:expiredate " +
			"AND tsuc.CPERSONA_COMPANIA=:company) NOMBRE_SUCURSAL_ORIGEN, " +
			"TT.COFICINA_ORIGEN COFICINA_ORIGEN, " +
			"( SELECT NOMBRE FROM TOFICINAS TOFI WHERE COFICINA=TT.COFICINA_ORIGEN AND TOFI.FHASTA=:expiredate AND TOFI.CPERSONA_COMPANIA=:company) NOMBRE_OFICINA_ORIGEN " +
			" from " +
			" TMOVIMIENTOS TT, " +
			"TSUBSISTEMATRANSACCIONES TS, " +
			"TTRANSACCIONRUBROS TD, " +
			"TTRANSACCIONRUBROSDEFINICION TC " +
			"where TT.CSUBSISTEMA_TRANSACCION = TS.CSUBSISTEMA " +
			"and TT.CTRANSACCION = TS.CTRANSACCION " +
			"and TT.VERSIONTRANSACCION = TS.VERSIONTRANSACCION " +
			"and TS.CIDIOMA = :language "+
			"and TS.CIDIOMA = TD.CIDIOMA " +
			"and TS.FHASTA = :expiredate " +
			"and TT.CSUBSISTEMA_TRANSACCION = TC.CSUBSISTEMA " +
			"and TT.CTRANSACCION = TC.CTRANSACCION " +
			"and TT.VERSIONTRANSACCION = TC.VERSIONTRANSACCION "+
			"and TT.RUBRO = TC.RUBRO " +
			"and ( TC.OCULTAESTADODECUENTA = '0' or TC.OCULTAESTADODECUENTA is null ) "+
			"and TT.CSUBSISTEMA_TRANSACCION = TD.CSUBSISTEMA "+
			"and TT.CTRANSACCION = TD.CTRANSACCION " +
			"and TT.VERSIONTRANSACCION = TD.VERSIONTRANSACCION "+
			"and TT.RUBRO = TD.RUBRO "+
			"and TD.FHASTA = :expiredate "+
			"and TT.CSUBSISTEMA = '04' " +
			"and TT.CATEGORIA not in ('INTERS') " +
			"and TT.VALORMONEDACUENTA > 0 " +
			"and TT.FCONTABLE between :fromdate and :todate " +		
			"and TT.CCUENTA = :account";
	
	/**
	 * Default suffix: drops movements flagged as reversed or that carry a reversal message, then
	 * orders by accounting date, real date, message and sequence.
	 */
	private static final String NO_REVERSE=" and TT.REVERSO=0 "+
			" and TT.NUMEROMENSAJE_REVERSO is null "+
					" order by TT.FCONTABLE asc, TT.FREAL asc, TT.NUMEROMENSAJE, TT.STRANSACCION";
			
	/**
	 * Suffix for transaction 4004: the same ordering without the reversal filter.
	 */
	private static final String REVERSE=" order by TT.FCONTABLE asc, TT.FREAL asc, TT.NUMEROMENSAJE, TT.STRANSACCION";
	
	/**
	 * Set in execute from the CCUENTA criterion and bound as :account in getTransactions.
	 */
	private String cuenta;
	private Object processType;
	
	/**
	 * Returns pDetail unchanged when the view table or its CCUENTA criterion is absent.
	 */
	public Detail execute(Detail pDetail) throws Exception {
		
		// Transaction 4004 also lists reversed movements
		boolean reverseTransactions=pDetail.getTransaction().equals("4004");
		Table vtransaccionesvista = pDetail.findTableByName("VTRANSACCIONESVISTAFECHA");
		this.processType = pDetail.getProcessType();
	    // Falls back to "fit2" when the detail carries no process type.
	    this.processType = processType != null ? processType : "fit2";
	    
	    if (vtransaccionesvista != null && vtransaccionesvista.findCriterionByName("CCUENTA") != null) {
			cuenta=(String)vtransaccionesvista.findCriterionByName("CCUENTA").getValue();
			// Drops this table before the generic processor runs, so QueryProcessor.execute does
			// not see it.
			pDetail.removeTable("vtransaccionesvistafecha1");
			QueryProcessor query = new QueryProcessor();
			query.execute(pDetail);
			ScrollableResults rs=getTransactions(vtransaccionesvista,pDetail,reverseTransactions);
			// Same count (17) and order as the scalars declared in getTransactions.
			String[] pColumns={"NUMERODOCUMENTO",
		             "NUMEROCOMPROBANTE",
		             "CCUENTA",
		             "FCONTABLE",
		             "FREAL",
		             "CUSUARIO",
		             "CTRANSACCION",
		             "SUMACOMPONENTES",
		             "DESCRIPCION",
		             "DETALLE",
		             "VALORDEBITOCUENTA",
		             "VALORCREDITOCUENTA",
		             "CIMAGEN",
		             "IMAGEN",
		             "NUMEROMENSAJE",
		             "NOMBRE_SUCURSAL_ORIGEN",
		             "NOMBRE_OFICINA_ORIGEN"
			};
			
			// The constructor is called only for its effect on vtransaccionesvista; the instance
			// is not kept.
			new ScrollToPage(rs,vtransaccionesvista,pColumns,false);
			for (Record record : vtransaccionesvista.getRecords()) {
				// Records without an IMAGEN field are skipped; the others get the alias
				// timagenes1.
				if(record.findFieldByName("IMAGEN")!=null)
					record.findFieldByName("IMAGEN").setAlias("timagenes1");
			}
			pDetail.addTable(vtransaccionesvista);
	    }
		return pDetail;
	}
    
   /**
    * Returns a read-only cursor over at most one page of movements plus one extra row.
    */
   private ScrollableResults getTransactions(Table vtransaccionesvista,Detail pDetail,boolean reverseTransactions) 
		    throws Exception{
	   
	   // A null language falls back to "ES".
	   String lang=pDetail.getLanguage() == null ? "ES" : pDetail.getLanguage();
	   // The detail must hold a FECHADESDE field; its value is converted to java.sql.Date as the
	   // lower bound of FCONTABLE.
	   Date fromdate=(Date)BeanManager.convertObject(pDetail.findFieldByName("FECHADESDE").getValue(),Date.class);
	   String account="";
		if (processType.toString().compareTo("Join") == 0) { 
			account = cuenta;
		}else{ 
			account = cuenta;
		}
	   StringBuilder sb=new StringBuilder(SQL_TRANSACTIONS);
	   // Reverse listing (4004) keeps every movement; otherwise the reversal filter is added.
	   sb.append(!reverseTransactions?NO_REVERSE:REVERSE);
	   SQLQuery sql=Helper.createSQLQuery(sb.toString());
	   sql.addScalar("NUMERODOCUMENTO", new StringType());
	   sql.addScalar("NUMEROCOMPROBANTE", new StringType());
	   sql.addScalar("CCUENTA", new StringType());
	   sql.addScalar("FCONTABLE", new DbTimestampType());
	   sql.addScalar("FREAL", new DbTimestampType());
	   sql.addScalar("CUSUARIO", new StringType());
	   sql.addScalar("CTRANSACCION", new StringType());
	   sql.addScalar("SUMACOMPONENTES", new StringType());
	   sql.addScalar("DESCRIPCION", new StringType());
	   sql.addScalar("DETALLE", new StringType());
	   sql.addScalar("VALORDEBITOCUENTA", new BigDecimalType());
	   sql.addScalar("VALORCREDITOCUENTA", new BigDecimalType());
	   sql.addScalar("CIMAGENDOCUMENTO", new BigDecimalType());
	   sql.addScalar("IMAGE", new BlobType());
	   sql.addScalar("NUMEROMENSAJE", new StringType());
	   sql.addScalar("NOMBRE_SUCURSAL_ORIGEN", new StringType());
	   sql.addScalar("NOMBRE_OFICINA_ORIGEN", new StringType());
	   sql.setString("language", lang);
	   sql.setDate("fromdate", fromdate);
	   // The upper bound is the same default expiry date that is bound to expiredate.
	   sql.setDate("todate", ApplicationDates.DEFAULT_EXPIRY_DATE);
	   sql.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
	   sql.setString("account", account);
	   sql.setInteger("company",pDetail.getCompany());
	   sql.setReadOnly(true);
	   // For page 3 with 20 requested records, the first 40 rows are skipped; page 1 or lower
	   // starts at the first row.
	   if(vtransaccionesvista.getPageNumber()>1)
		   sql.setFirstResult((vtransaccionesvista.getPageNumber()-1)*vtransaccionesvista.getRequestedRecords());
	   // Fetches one row more than requested, e.g. 21 when 20 are requested.
	   sql.setMaxResults(vtransaccionesvista.getRequestedRecords()+1);
	   return sql.scroll();
   }
	
}
