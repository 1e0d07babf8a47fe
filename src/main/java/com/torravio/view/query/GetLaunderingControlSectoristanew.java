/*
 * Builds and runs a filtered, sorted, paged native SQL query over origin movements and their
 * control ratings, then fills a Detail table page from the scroll. execute finds the target table
 * and calls getStructureField, which reads filter and sort values from the Detail into instance
 * fields. getgeneraquery then appends one WHERE clause per non-null filter, a rating clause chosen
 * by the transaction code, and an ORDER BY. Parameters are bound afterwards using the same null
 * tests, so each named placeholder in the final text gets a value.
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

public class GetLaunderingControlSectoristanew extends QueryCommand {

	/**
	 * Current user; when non-null it limits rows to that user's persons and to persons of users
	 * they stand in for.
	 */
	private String user;
	
	/**
	 * Transaction code as text; it selects which rating clause getgeneraquery appends.
	 */
	private String transac;
	
	
	/**
	   * campos de filtro
	   */
	  private String ffecha ;
	  /**
	   * Each filter field stays null when the form value is empty, and a null filter adds neither
	   * a clause nor a binding.
	   */
	  private Integer fagencia ;  
	  private String  fsubsistema ;   
	  private String  ftransaccion ;
	  private String  fnombre ;
	  private String  fmonto ;
	  private String  ffun ;
	  private Integer fcalfs ;
	  private Integer fcalof ;
	  
	  /**
	   * Ordenamiento
	   */
	  
	  private String ordern1 ;
	  /**
	   * Sort flags: null leaves the column out of ORDER BY, "1" sorts descending and any other
	   * value ascending.
	   */
	  private String ordern2 ;
	  private String ordern3 ;
	  private String ordern4 ;
	  
	/**
	 * QUERY
	 */
	  
	  private Integer ccount ;
	  /**
	   * Query-building state written by getStructureField and the helpers; ccount counts sort keys
	   * already appended.
	   */
	  private String coma ;
	  private String des ;
	  private String ase ;
	  private String ssql ;
	  
  

  /**
   * Query created from the finished ssql; the binding helpers write into it, so it must exist
   * before they run.
   */
  private SQLQuery sql ;
  
  
  /**
   * SQL PRINCIPAL
   * se retorna en el listado
   */
  
 private static final String SQL_REF_SEC = 
                                                                   "select a.FHTRANSACCION as FHTRANSACCION,"+
                                                                   		 "a.CSUCURSAL, "+
                                                                   		 "b.CSUBSISTEMA_ORIGEN,"+
                                                                   		 "b.CTRANSACCION_ORIGEN,"+
                                                                   		 "a.NOMBRELEGALBENEFICIARIO,"+
                                                                   		 "DOUBLE(a.MONTO) as MONTO," +
                                                                   		 "trim(d.PRIMERNOMBRE || ' ' || d.APELLIDOPATERNO)  as Funcionario  ," +
                                                                   		 " (select (case OPERACIONINUSUAL when '0' then 'INUSUAL' else 'NORMAL' end) from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE"+
                                                                   		           " and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO ='1') as OPERACIONINUSUAL "+  
                                                                   		 ", (select (case OPERACIONINUSUAL when '0' then 'RECHAZADO' else 'APROBADO' end) from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE"+
                                                                                 " and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO ='2') as OPERACIONINUSUALCUMPLIMIENTO "+
                                                                   		 ", a.NUMEROMENSAJE "+
                                                                   		 " from TMOVIMIENTOORIGEN  a, TMOVIMIENTOS b , TPERSONA c,TNATURALINFORMACIONBASICA d ,TUSUARIOS e " +
                                                                   		 " where a.NUMEROMENSAJE = b.NUMEROMENSAJE "+
                                                                   		 " and b.STRANSACCION = :STRANSACCION "+
                                                                   		 " and a.IDENTIFICACIONBENEFICIARIO= c.IDENTIFICACION "+
                                                                   		 " and c.FHASTA= :fhasta  "+
                                                                   		 " and c.CUSUARIO_OFICIALPERSONA= e.CUSUARIO  "+
                                                                   		 " and e.FHASTA= :fhasta "+
                                                                   		 " and e.CPERSONA= d.CPERSONA "+
                                                                   		 " and d.FHASTA= :fhasta ";
  
  /**
   * The '8' from coalesce stands for "no current control row". A row passes when it has no current
   * rating 1 control row, or when its rating 2 control is '0'.
   */
  private static final String SQL_REF_SEC_DIF_INU = " and  (coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE"+
  		                                              		     " and FHASTA = '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO =1),'8') = '8' or "+
  		                                              		     " coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE"+
  		                                              		      " and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO =2 ),8) ='0') ";
  
  /**
   * Passes rows whose current rating 1 is '0', or is '1' with fdesde from today minus one month,
   * minus today's day of month, minus two days, up to today, and only when no current rating 2 row
   * exists. On the 15th the window starts 17 days before the 15th of the previous month.
   */
  private static final String SQL_REF_SEC_DIF_INU2 = " and (coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE"+ 
  		                                                  " and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO =1),'8') = '0' or "+
  		                                                  " coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE"+ 
                                                        " and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO = 1"+
                                                        " and  date(fdesde) between (current date -  1 MONTHS  - DAY(current timestamp)  DAYS - 2 DAYS) and  (current date)  ) ,'8') = '1' ) "+
                                                        
                                                        " and coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE" + 
  		                                                  " and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO =2 ),8) ='8' ";
  
  /**
   * Passes rows whose current rating 2 is '1' and that have no current rating 3 row; the inner
   * coalesce(1, ...) gives 1 for any existing row, so only a missing row yields '8'.
   */
  private static final String SQL_REF_SEC_DIF_INU3 =    " and  coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE"+
                                                            " and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO = 2),'8') = '1' "+
                                                            " and coalesce((select coalesce(1,OPERACIONINUSUAL) from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE"+ 
                                                             " and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO = 3),'8') = '8'  ";
  		
  /**
   * Keeps persons whose official user is :user or a user for whom :user is a current substitute;
   * it reuses :fhasta, which is bound for every query.
   */
  private static final String SQL_REF_SEC_DIF = " and ( c.CUSUARIO_OFICIALPERSONA  = :user or " +
                               		  "  c.CUSUARIO_OFICIALPERSONA in (  SELECT CUSUARIO FROM TCOMPANIAUSUARIOSSUBROGADOS  WHERE CUSUARIO_SUBROGADO= :user "+
                               		  " and FHASTA= :fhasta "+
                               		  " ))";
  
  /**clausulas de filtro
   * sql_ref_sec_'campo'
   * 
   * */
  private static final  String SQL_REF_SEC_FECH = " and date(a.FHTRANSACCION) = :ffecha ";
  private static final  String SQL_REF_SEC_AGEN = " and a.CSUCURSAL = :fagencia ";
  private static final  String SQL_REF_SEC_SUBDIS = " and b.CSUBSISTEMA_ORIGEN = :fsubsistema ";
  private static final  String SQL_REF_SEC_TRANS = " and b.CTRANSACCION_ORIGEN = :ftransaccion ";
  /**
   * The name filter is matched with like; getStructureField wraps the value in % before binding.
   */
  private static final  String SQL_REF_SEC_CLI = " and a.NOMBRELEGAL like :fnombre";
  private static final  String SQL_REF_SEC_MONTO = " and DOUBLE(a.MONTO) = :fmonto";
  private static final  String SQL_REF_SEC_FUNC = " and trim (d.PRIMERNOMBRE || ' ' || d.APELLIDOPATERNO) like :ffun ";
  /**
   * The rating 1 and rating 2 filters compare the subselect result with an integer parameter.
   */
  private static final  String SQL_REF_SEC_CALFS = " and (select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE"+ 
                         " and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO ='1') = :fcalfs";
  
  private static final  String SQL_REF_SEC_CALOF = " and (select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE"+ 
           																" and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO ='2') = :fcalof";
  
  /**
   * SQL ORDER BY
   * 
   */
private static final  String SQL_REF_SEC_ORDER = " ORDER BY ";
  
  /**
   * Sort expressions, appended by getgeneraqueryorder in this fixed order whichever flags are set.
   */
  private static final  String SQL_REF_SEC_FECHA = " date(a.FHTRANSACCION) ";
  private static final  String SQL_REF_SEC_AGENCIA = " a.CSUCURSAL ";
  private static final  String SQL_REF_SEC_CLIENTE = " a.NOMBRELEGAL ";
  private static final  String SQL_REF_SEC_CALOMONT =  " DOUBLE(a.MONTO)";
	

  /**
   * Returns the same Detail; when it has no TMOVIMIENTOORIGEN table nothing is queried.
   */
  public Detail execute(Detail detail) throws Exception {
	  Table structurefield;
      ScrollableResults scrollresult;
      structurefield = detail.findTableByName("TMOVIMIENTOORIGEN");
      if (structurefield!=null){
      scrollresult= getStructureField(structurefield,detail);
	  // Ten target columns, matching the ten selected columns in position.
	  String[] pColumns = new String[]{"FHTRANSACCION","CSUCURSAL","TMOVIMIENTOS+CSUBSISTEMA_ORIGEN","TMOVIMIENTOS+CTRANSACCION_ORIGEN",
			  "NOMBRELEGAL","MONTO",
	                                   "TPERSONA+NOMBRELEGAL",
			                           "TMOVIMIENTOORIGENCONTROL+OPERACIONINUSUAL",
			                           "TMOVIMIENTOORIGENCONTROL+OBSERVACIONES",
	                                   "NUMEROMENSAJE"}; 
	  // The ScrollToPage constructor does the work of copying the scrolled rows into the table.
	  new ScrollToPage(scrollresult,structurefield,pColumns); 
      }
	  return detail;
  }
  
  
  /**
   * Loads the filters, builds the SQL text, binds it and opens a scroll limited to the requested
   * page.
   */
  private ScrollableResults getStructureField(Table structurefield,Detail detail) throws Exception {
	  
	  ScrollableResults rs=null;
	  
	  /**
	   * CAMPOS DE FILTRO
	   */
	  user = (String) BeanManager.convertObject(detail.findFieldByName("F2usuarios").getValue(), String.class) ;
	  // Converted to text for the string comparisons in getgeneraquery.
	  transac=detail.getTransaction().toString();
	  ffecha = (String) BeanManager.convertObject(detail.findFieldByName("F2Fecha").getValue(), String.class) ;
	  fagencia = (Integer) BeanManager.convertObject(detail.findFieldByName("F2Agencia").getValue(), Integer.class) ;  
	  fsubsistema = (String) BeanManager.convertObject(detail.findFieldByName("F2subsistema").getValue(), String.class) ;   
	  ftransaccion = (String) BeanManager.convertObject(detail.findFieldByName("F2Transaccion").getValue(), String.class) ;
	  fnombre = (String) BeanManager.convertObject(detail.findFieldByName("F2Cliente").getValue(), String.class) ;
	  fmonto = (String) BeanManager.convertObject(detail.findFieldByName("F2Monto").getValue(), String.class) ;
	  ffun = (String) BeanManager.convertObject(detail.findFieldByName("F2Funcionario").getValue(), String.class) ;
	  fcalfs = (Integer) BeanManager.convertObject(detail.findFieldByName("F2CalFun").getValue(), Integer.class) ;
	  fcalof = (Integer) BeanManager.convertObject(detail.findFieldByName("F2CalOfi").getValue(), Integer.class) ;
	  
	  /**
	   * Ordenamiento
	   */
	  
	  ordern1 = (String) BeanManager.convertObject(detail.findFieldByName("F3Fecha").getValue(), String.class) ;
	  ordern2 = (String) BeanManager.convertObject(detail.findFieldByName("F3Agencia").getValue(), String.class) ;
	  ordern3 = (String) BeanManager.convertObject(detail.findFieldByName("F3Cliente").getValue(), String.class) ;
	  ordern4 = (String) BeanManager.convertObject(detail.findFieldByName("F3Monto").getValue(), String.class) ;
  
	  // ssql is rebuilt on each call from the base query, and ccount is reset below, so the ORDER
	  // BY starts without a leading comma.
	  ssql = SQL_REF_SEC ;
	  
   ccount = 0 ;
   coma = " , " ;
   des = " desc " ;
   ase = " asc " ;
   
   // Must run before createSQLQuery: the query text is fixed once created.
   getgeneraquery();
   sql = Helper.getSession().createSQLQuery(ssql);
   // STRANSACCION and fhasta appear in the base query, so they are always bound.
   sql.setInteger("STRANSACCION", 1);
   sql.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryDate());
   
   // Each helper binds only when the value is non-null, the same test that added the clause, so no
   // unused or missing name is bound.
   getsqlquerystring("user",user);
   getsqlquerystring("ffecha",ffecha);
   getsqlqueryint("fagencia",fagencia);   
   getsqlquerystring("fsubsistema",fsubsistema);    
   getsqlquerystring("ftransaccion",ftransaccion); 
   getsqlquerystring("fmonto",fmonto);
   getsqlqueryint("fcalfs",fcalfs);
   getsqlqueryint("fcalof",fcalof);
   // Wrapping happens after the clause is added, since only null-ness mattered there; "ana" binds
   // as "%ana%".
   if (fnombre!= null){
	   fnombre = "%"+fnombre+"%" ; sql.setString("fnombre",fnombre);
   }
   if (ffun!= null){
	   ffun = "%"+ffun +"%"; sql.setString("ffun",ffun);
   }
   

    	  
   // Page n skips (n-1) times the page size: page 3 with 20 records per page starts at row 40.
   if (structurefield.getPageNumber() > 1) {
                sql.setFirstResult((structurefield.getPageNumber() -
                        1) * structurefield.getRequestedRecords());
            }
            // Fetches one row beyond the page, 21 for a page of 20.
            sql.setMaxResults(structurefield.getRequestedRecords() + 1);
            rs = sql.scroll();
   return rs;

    
  }
  
  /**
   * Clause order matters: WHERE filters first, then the rating clause, then ORDER BY, which must
   * come last.
   */
  private void getgeneraquery() throws Exception {
	  
	  
	  getgeneraqueryString(SQL_REF_SEC_DIF, user);
	  
	  
	  getgeneraqueryString(SQL_REF_SEC_FECH, ffecha);
	  getgeneraqueryInt(SQL_REF_SEC_AGEN, fagencia);
	  getgeneraqueryString(SQL_REF_SEC_SUBDIS, fsubsistema);
	  getgeneraqueryString(SQL_REF_SEC_TRANS, ftransaccion);
	  getgeneraqueryString(SQL_REF_SEC_CLI, fnombre);
	  getgeneraqueryString(SQL_REF_SEC_MONTO, fmonto);
	  getgeneraqueryString(SQL_REF_SEC_FUNC, ffun);
	  getgeneraqueryInt(SQL_REF_SEC_CALFS, fcalfs);
	  getgeneraqueryInt(SQL_REF_SEC_CALOF, fcalof);
	  
	  
	  // filtro de calificacion segun la transaccion consultada
	  if (transac.compareTo("4061")==0){
		  // Any other transaction code adds no rating clause.
		  ssql = ssql +  SQL_REF_SEC_DIF_INU;
	  }else if (transac.compareTo("4062")==0){
		  ssql = ssql +  SQL_REF_SEC_DIF_INU2 ;
	  }else if (transac.compareTo("4063")==0){
		  ssql = ssql +  SQL_REF_SEC_DIF_INU3;
	  }


	  
	  
	  
	  // ORDER BY is added only when at least one flag is set, so it is never left without a
	  // column.
	  if( ordern1 != null || ordern2 != null || ordern3 != null || ordern4 != null ){
		  ssql = ssql + SQL_REF_SEC_ORDER ;
	  
	  getgeneraqueryorder (SQL_REF_SEC_FECHA,ordern1);
	  getgeneraqueryorder (SQL_REF_SEC_AGENCIA,ordern2);
	  getgeneraqueryorder (SQL_REF_SEC_CLIENTE,ordern3);
	  getgeneraqueryorder (SQL_REF_SEC_CALOMONT,ordern4);
	  }
	  
  }
  
  /**
   * Adds a comma before every key but the first. With only ordern2="1" and ordern4="0" the tail
   * reads ORDER BY a.CSUCURSAL desc , DOUBLE(a.MONTO) asc.
   */
  private void getgeneraqueryorder (String querys,String param )throws Exception{
	  
	  if (param!=null){  
		  ccount= ccount + 1 ;
		  if (ccount!=1){
			  ssql = ssql + coma ;
		  }
		  ssql = ssql + querys ;
		  if (param.compareTo("1")==0){
			  ssql = ssql + des ;
		  }else{
			  ssql = ssql + ase ;
		  }
	  }
  }
  
/**
 * The value only decides whether the clause is added; binding happens later.
 */
private void getgeneraqueryString(String querys ,String paran) throws Exception{
	  if (paran!= null){
		  ssql = ssql + querys ;
	  }
  }
  
private void getgeneraqueryInt(String querys ,Integer parana) throws Exception{
	  if (parana!= null){
		  ssql = ssql + querys ;
	  }
  }

/**
 * Binds a string parameter by name when present; sql must already be created.
 */
private void getsqlquerystring(String cadena ,String parane) throws Exception{
	  if (parane!= null){
		  sql.setString(cadena,parane); 
	  }
  }

/**
 * Integer counterpart of getsqlquerystring.
 */
private void getsqlqueryint(String cadena ,Integer paranes) throws Exception{
	  if (paranes!= null){
		  sql.setInteger(cadena,paranes); 
	  }
  }

  
  
}
