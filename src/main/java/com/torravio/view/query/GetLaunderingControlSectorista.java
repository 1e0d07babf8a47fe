/*
 * Runs a paged, filtered native SQL query over movement-origin rows and fills the
 * TMOVIMIENTOORIGEN table of the incoming Detail. execute calls getStructureField, which reads
 * filter and sort values from the detail into instance fields. getgeneraquery then builds the SQL
 * text in ssql from those fields, and the named parameters are bound on sql. The text must be
 * complete before the query is created and bound, because only non-null filters add their
 * parameter names to the text and only non-null filters are bound. Because every step shares these
 * fields, one instance must not serve two calls at once.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class GetLaunderingControlSectorista extends QueryCommand {

	private String user;
	private String transac;
	private String ffecha;
	private Integer fagencia;
	private String fsubsistema;
	private String ftransaccion;
	private String fnombre;
	private String fmonto;
	private String ffun;
	private Integer fcalfs;
	private Integer fcalof;
	
	private String ordern1;
	private String ordern2;
	private String ordern3;
	private String ordern4;
	
	private Integer ccount;
	private String coma;
	private String des;
	private String ase;
	
	private String ssql;
	
	private SQLQuery sql;
	
	/**
	 * Base query with ten selected columns. Each scalar subquery gives the label for the control
	 * row of one qualification code, or null when no such row exists. :fhasta is bound to the
	 * default expiry date and is reused for every versioned join.
	 */
	private static final String SQL_REF_SEC = 
			"select a.FHTRANSACCION as FHTRANSACCION," +
			"a.CSUCURSAL, b.CSUBSISTEMA_ORIGEN," +
			"b.CTRANSACCION_ORIGEN,a.NOMBRELEGALBENEFICIARIO," +
			"DOUBLE(a.MONTO) as MONTO," + 
			"trim(d.PRIMERNOMBRE || ' ' || d.APELLIDOPATERNO)  as Funcionario  , " +
			
			"(select (case OPERACIONINUSUAL when '0' then 'INUSUAL' else 'NORMAL' end) "+				
			"from TMOVIMIENTOORIGENCONTROL " +
			"where NUMEROMENSAJE = a.NUMEROMENSAJE " +
			"and FHASTA= '2999-12-31 00:00:00.0' " +
			"and CCALIFICACIONMOVIMIENTO ='1') as OPERACIONINUSUAL , " +
			
			
			"(select (case OPERACIONINUSUAL when '0' then 'RECHAZADO' else 'APROBADO' end) "+				
			"from TMOVIMIENTOORIGENCONTROL " +
			"where NUMEROMENSAJE = a.NUMEROMENSAJE " +
			"and FHASTA= '2999-12-31 00:00:00.0' " +
			"and CCALIFICACIONMOVIMIENTO ='2') as OPERACIONINUSUALCUMPLIMIENTO " +
			
			
			", a.NUMEROMENSAJE  " + 
			
			"from TMOVIMIENTOORIGEN  a, " +
			"TMOVIMIENTOS b , TPERSONA c," +
			"TNATURALINFORMACIONBASICA d ," +
			"TUSUARIOS e  " +
			"where a.NUMEROMENSAJE = b.NUMEROMENSAJE  " +
			"and b.STRANSACCION = :STRANSACCION  " +
			"and a.IDENTIFICACIONBENEFICIARIO= c.IDENTIFICACION  " +
			"and c.FHASTA= :fhasta   " +
			"and c.CUSUARIO_OFICIALPERSONA= e.CUSUARIO   " +
			"and e.FHASTA= :fhasta  " +
			"and e.CPERSONA= d.CPERSONA  " +
			"and d.FHASTA= :fhasta ";
	
	/**
	 * Used for transaction 4061: keeps rows that have no qualification-1 control row (the coalesce
	 * turns null into '8') or whose qualification-2 value is '0'.
	 */
	private static final String SQL_REF_SEC_DIF_INU =
		" and  (coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO =1),'8') = '8' or " +
		" coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO =2 ),8) ='0') ";	
	
	/**
	 * Used for transaction 4062: qualification 1 must be '0', or '1' with fdesde inside a window.
	 * The window runs back from today by one month, then by the day-of-month count, then two more
	 * days. In every case no qualification-2 row may exist.
	 */
	private static final String SQL_REF_SEC_DIF_INU2 =
		" and (coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO =1),'8') = '0' or " +
		" coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO = 1 and " +
		" date(fdesde) between (current date - " +
		" 1 MONTHS  - DAY(current timestamp)  DAYS - 2 DAYS) and " +
		" (current date)  ) ,'8') = '1' )  and coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO =2 ),8) ='8' ";
	
	
	/**
	 * Used for transaction 4063: qualification 2 must be '1'. The inner coalesce(1, ...) yields 1
	 * whenever a qualification-3 row exists, so the test equals '8' only when there is none.
	 */
	private static final String SQL_REF_SEC_DIF_INU3 =
		" and  coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO = 2),'8') = '1'  "+
		"and coalesce((select coalesce(1,OPERACIONINUSUAL) from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO = 3),'8') = '8'  ";
	
	
	/**
	 * Restricts rows to those whose officer is :user, or whose officer is listed in
	 * TCOMPANIAUSUARIOSSUBROGADOS with :user as the subrogate.
	 */
	private static final String SQL_REF_SEC_DIF = 
		" and ( c.CUSUARIO_OFICIALPERSONA  = :user "+
		"or   c.CUSUARIO_OFICIALPERSONA in " +
		"( " +
		" SELECT CUSUARIO" +
		" FROM TCOMPANIAUSUARIOSSUBROGADOS  WHERE CUSUARIO_SUBROGADO= :user " +
		" and FHASTA= :fhasta " +
		" ))";
	
	private static final String SQL_REF_SEC_FECH  = " and date(a.FHTRANSACCION) = :ffecha " ;
	
	private static final String SQL_REF_SEC_AGEN = " and a.CSUCURSAL = :fagencia " ;
	
	private static final String SQL_REF_SEC_SUBDIS =" and b.CSUBSISTEMA_ORIGEN = :fsubsistema " ;
	
	private static final String SQL_REF_SEC_TRANS = " and b.CTRANSACCION_ORIGEN = :ftransaccion " ;
	
	private static final String SQL_REF_SEC_CLI= " and a.NOMBRELEGAL like :fnombre" ;
	
	private static final String SQL_REF_SEC_MONTO = " and DOUBLE(a.MONTO) = :fmonto" ;
	
	private static final String SQL_REF_SEC_FUNC = " and trim (d.PRIMERNOMBRE || ' ' || d.APELLIDOPATERNO) like :ffun ";
	
	private static final String SQL_REF_SEC_CALFS = " and (select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO ='1') = :fcalfs";  
	
	private static final String SQL_REF_SEC_CALOF = " and (select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO ='2') = :fcalof";  
		
	/**
	 * Sort fragments; getgeneraqueryorder joins them with commas in the fixed order date, branch,
	 * client, amount.
	 */
	private static final String SQL_REF_SEC_ORDER = 
			" ORDER BY "; 
	
	private static final String SQL_REF_SEC_FECHA = 
			" date(a.FHTRANSACCION) ";  
	private static final String SQL_REF_SEC_AGENCIA =  
			" a.CSUCURSAL "; 
	private static final String SQL_REF_SEC_CLIENTE = 
			" a.NOMBRELEGAL "; 
	private static final String SQL_REF_SEC_CALOMONT = 
			" DOUBLE(a.MONTO)"; 
	
	@Override
	public Detail execute(Detail detail) throws Exception {
		// When the table is absent, nothing is queried and the detail is returned unchanged.
		Table structurefield = detail.findTableByName("TMOVIMIENTOORIGEN");
		
		ScrollableResults scrollresult;
		if (structurefield != null) {
			scrollresult = getStructureField(structurefield, detail);
			// One target name per selected column, ten in all, listed in the same order as the
			// select list of SQL_REF_SEC.
			String[] pColumns = new String[] { "FHTRANSACCION",  
											   "CSUCURSAL",
											   "TMOVIMIENTOS+CSUBSISTEMA_ORIGEN",
											   "TMOVIMIENTOS+CTRANSACCION_ORIGEN",
											   "NOMBRELEGAL",
											   "MONTO",
											   "TPERSONA+NOMBRELEGAL",
											   "TMOVIMIENTOORIGENCONTROL+OPERACIONINUSUAL",
											   "TMOVIMIENTOORIGENCONTROL+OBSERVACIONES",
											   "NUMEROMENSAJE"}; 

			new ScrollToPage(scrollresult, structurefield, pColumns);	
		}

		
		return detail;
	}
	
	/**
	 * Builds and runs the query for the requested page. Each findFieldByName result is
	 * dereferenced directly, so every named field is expected to be present in the detail.
	 */
	private ScrollableResults getStructureField(Table structurefield, Detail detail) throws Exception {
		
		ScrollableResults rs = null;
		
		user  = (String)  BeanManager.convertObject(detail.findFieldByName("F2usuarios").getValue(), String.class);
		transac = detail.getTransaction().toString();
		ffecha  = (String) BeanManager.convertObject(detail.findFieldByName("F2Fecha").getValue(), String.class);
		fagencia  = (Integer) BeanManager.convertObject(detail.findFieldByName("F2Agencia").getValue(), Integer.class);
		fsubsistema  = (String) BeanManager.convertObject(detail.findFieldByName("F2subsistema").getValue(), String.class);
		ftransaccion  = (String) BeanManager.convertObject(detail.findFieldByName("F2Transaccion").getValue(), String.class);
		fnombre  = (String) BeanManager.convertObject(detail.findFieldByName("F2Cliente").getValue(), String.class);
		fmonto  = (String) BeanManager.convertObject(detail.findFieldByName("F2Monto").getValue(), String.class);
		ffun  = (String) BeanManager.convertObject(detail.findFieldByName("F2Funcionario").getValue(), String.class);
		fcalfs  = (Integer) BeanManager.convertObject(detail.findFieldByName("F2CalFun").getValue(), Integer.class);
		fcalof  = (Integer) BeanManager.convertObject(detail.findFieldByName("F2CalOfi").getValue(), Integer.class);		
		
		ordern1  = (String) BeanManager.convertObject(detail.findFieldByName("F3Fecha").getValue(), String.class);
		ordern2  = (String) BeanManager.convertObject(detail.findFieldByName("F3Agencia").getValue(), String.class);
		ordern3  = (String) BeanManager.convertObject(detail.findFieldByName("F3Cliente").getValue(), String.class);
		ordern4  = (String) BeanManager.convertObject(detail.findFieldByName("F3Monto").getValue(), String.class);
		
		// Starts from the base text and resets the sort-column counter on each call, so values
		// from an earlier execute do not carry over.
		ssql = SQL_REF_SEC;
		
		ccount = 0;
		coma = " , ";	
		
		des = " desc ";
		ase = " asc ";
		
		// Must run before createSQLQuery, since the query is created from the finished ssql.
		getgeneraquery();
		
		sql = Helper.getSession().createSQLQuery(ssql);
		
		// STRANSACCION is always bound to 1; the other parameters are bound only when their filter
		// was appended.
		sql.setInteger("STRANSACCION", 1);
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryDate());
		
		getsqlquerystring("user",user);
		getsqlquerystring("ffecha",ffecha);
		getsqlqueryint("fagencia", fagencia);
		getsqlquerystring("fsubsistema",fsubsistema);
		getsqlquerystring("ftransaccion",ftransaccion);
		getsqlquerystring("fmonto", fmonto);
		getsqlqueryint("fcalfs", fcalfs);
		getsqlqueryint("fcalof", fcalof);
		
		// A non-null name is wrapped for a contains match, e.g. "ANA" becomes "%ANA%".
		if(fnombre != null)
		{
			fnombre = "%" + fnombre +"%";
			sql.setString("fnombre", fnombre);
		}
			
		if(ffun != null)
		{
			ffun = "%" + ffun +"%";
			sql.setString("ffun", ffun);
		}						
		
		// Offset is (page - 1) times the page size. For page 3 with 20 records the first row is
		// 40; page 1 or lower leaves the offset at zero.
		if (structurefield.getPageNumber().intValue() > 1)
			sql.setFirstResult( ( structurefield.getPageNumber().intValue() - 1 ) * structurefield.getRequestedRecords().intValue() );
		
		// Reads at most one row more than requested, e.g. 21 rows for a page of 20.
		sql.setMaxResults(structurefield.getRequestedRecords().intValue()+1);

		rs = sql.scroll();
		
		return rs;
		
	}
	
	/**
	 * Appends one condition per non-null filter, then the transaction-specific condition. Any
	 * transaction code other than the three listed adds none. The ORDER BY clause goes last, only
	 * when at least one sort value is set.
	 */
	private void getgeneraquery() throws Exception{
		
		
		getgeneraqueryString(SQL_REF_SEC_DIF, user);
		getgeneraqueryString(SQL_REF_SEC_FECH, ffecha);
		getgeneraqueryInt(SQL_REF_SEC_AGEN, fagencia);
		getgeneraqueryString(SQL_REF_SEC_SUBDIS, fsubsistema);
		getgeneraqueryString(SQL_REF_SEC_TRANS, ftransaccion);
		getgeneraqueryString(SQL_REF_SEC_CLI, fnombre);
		getgeneraqueryString(SQL_REF_SEC_MONTO,fmonto);
		getgeneraqueryString(SQL_REF_SEC_FUNC,ffun);
		getgeneraqueryInt(SQL_REF_SEC_CALFS,fcalfs);
		getgeneraqueryInt(SQL_REF_SEC_CALOF,fcalof);
		
		if(transac.compareTo("4061")==0)
		{
			ssql = ssql + SQL_REF_SEC_DIF_INU;
		}
		else 
		if(transac.compareTo("4062")==0)
		{
			ssql = ssql + SQL_REF_SEC_DIF_INU2;
		}
		else 
		if(transac.compareTo("4063")==0)
		{
			ssql = ssql + SQL_REF_SEC_DIF_INU3;
		}				
		
		if (ordern1 != null ||
			ordern2 != null || 
			ordern3 != null ||
			ordern4 != null )
		{
			   ssql = ssql + SQL_REF_SEC_ORDER;
			   getgeneraqueryorder(SQL_REF_SEC_FECHA,ordern1);
			   getgeneraqueryorder(SQL_REF_SEC_AGENCIA,ordern2);
			   getgeneraqueryorder(SQL_REF_SEC_CLIENTE,ordern3);
			   getgeneraqueryorder(SQL_REF_SEC_CALOMONT,ordern4);			   
		}
		
	}
	
	
	/**
	 * Adds one sort column when param is non-null. ccount makes sure a comma comes before every
	 * column but the first. "1" sorts descending and any other value ascending. Example: ordern2
	 * "1" and ordern4 "0" give " ORDER BY  a.CSUCURSAL  desc  ,  DOUBLE(a.MONTO) asc ".
	 */
	private void getgeneraqueryorder(String querys,String param) throws Exception{
		if(param != null)
		{
			ccount = ccount + 1;
			
			if (ccount!= 1)
			{
				ssql = ssql + coma;
			}				
			ssql = ssql+querys;
			
			if(param.compareTo("1")==0)
			{
				ssql = ssql+des;
			}
			else
			{
			   ssql = ssql+ase;
			}
		}
	}
	
	
	/**
	 * Appends the fragment only for a non-null value. An empty string is still appended.
	 */
	private void getgeneraqueryString(String querys,String paran) throws Exception{
		if (paran != null)
		{		
			ssql = ssql + querys;
		}
	}
	
	
	private void getgeneraqueryInt(String querys,Integer parana) throws Exception{
		if(parana != null)
		{
			ssql=ssql + querys;
		}
	}
	
	
	/**
	 * Binds only non-null values, matching getgeneraqueryString, so every name that is bound also
	 * appears in the SQL text.
	 */
	private void getsqlquerystring(String cadena,String parane) throws Exception
	{
		if(parane != null)
		{
			sql.setString(cadena, parane);
		}
	}
	
	
	/**
	 * Integer counterpart of getsqlquerystring, paired with getgeneraqueryInt in the same way.
	 */
	private void getsqlqueryint(String cadena,Integer paranes) throws Exception
	{
		if(paranes != null)
		{
			sql.setInteger(cadena, paranes);
		}
	}
}
