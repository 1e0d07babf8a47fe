/*
 * Runs a paged native SQL search over origin movements joined to movements, persons,
 * natural-person data and users, and hands the scrolled rows to ScrollToPage when the Detail
 * carries the TMOVIMIENTOORIGEN table. First getStructureField copies filter and sort values from
 * the Detail's fields into instance fields. Then getgeneraquery appends a WHERE fragment for each
 * non-null filter and an ORDER BY term for each non-null sort field onto ssql. Only then is the
 * query created, and the same null tests decide which named parameters get bound. ssql, sql and
 * ccount are shared by the helper methods and reset on every call.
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

/**
 * Consulta de historial de prevencion activa.
 * 
 */
public class GetLaunderingControlActiva extends QueryCommand {
	 
	//Campos de trabajos
	private String ffechadia;
	private String ffechames;
	private String ffechaanio;
	private Integer fagencia;
	private String fsubsistema;
	private String ftransaccion;
	private String fnombre;
	private String fmonto;
	private String fmoneda;
	private String ffun;
	private Integer fcalfs;
	/**
	 * Sort settings read from the F3 fields: null leaves the column out of ORDER BY, "1" sorts it
	 * descending and any other value ascending.
	 */
	private String ordern1;
	private String ordern2;
	private String ordern3;
	private String ordern4;
	/**
	 * Counts the ORDER BY terms appended so far, so that only terms after the first get a leading
	 * comma.
	 */
	private Integer ccount;
	private String coma;
	private String des;
	private String ase;
	/**
	 * SQL text under construction; each helper appends to it, so the helpers must finish before
	 * createSQLQuery reads it.
	 */
	private String ssql;
	/**
	 * Created from ssql only after all fragments are appended; the getsqlquery helpers bind onto
	 * it.
	 */
	private SQLQuery sql;
	//Query predeterminado
	private static final String SQL_REF_SEC="select day(a.FHTRANSACCION) as dia, month(a.FHTRANSACCION) as mes,year(a.FHTRANSACCION) as anio,a.CSUCURSAL, " +
			"b.CSUBSISTEMA_ORIGEN,b.CTRANSACCION_ORIGEN,a.NOMBRELEGALBENEFICIARIO,a.CMONEDA," +
			"DOUBLE(a.MONTO) as MONTO, trim(d.PRIMERNOMBRE || ' ' || d.APELLIDOPATERNO)  as Funcionario  , " +
			"(select (case OPERACIONINUSUAL when '0' then 'RECHAZADO' else 'APROBADO' end) from " +
			"TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE " +
			"and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO ='2') as OPERACIONINUSUALCUMPLIMIENTO , " +
			"a.NUMEROMENSAJE  from " +
			"TMOVIMIENTOORIGEN  a, " +
			"TMOVIMIENTOS b , " +
			"TPERSONA c," +
			"TNATURALINFORMACIONBASICA d ," +
			"TUSUARIOS e  where a.NUMEROMENSAJE = b.NUMEROMENSAJE  " +
			"and b.STRANSACCION = :STRANSACCION " +
			" and a.IDENTIFICACIONBENEFICIARIO= c.IDENTIFICACION " +
			" and c.FHASTA= :fhasta " +
			"  and c.CUSUARIO_OFICIALPERSONA= e.CUSUARIO   and e.FHASTA= :fhasta " +
			" and e.CPERSONA= d.CPERSONA  and d.FHASTA= :fhasta ";
	//Clausulas en duro
	private static final String SQL_REF_SEC_DIF_INU3=" and  coalesce((select OPERACIONINUSUAL from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO = 2),'8') <> '8' ";
	//Clausulas de filtros
	private static final String SQL_REF_SEC_FECH_DAY=" and day(a.FHTRANSACCION) = :dia ";
	private static final String SQL_REF_SEC_FECH_MONTH=" and month(a.FHTRANSACCION) = :mes ";
	private static final String SQL_REF_SEC_FECH_YEAR=" and year(a.FHTRANSACCION) = :anio ";
	private static final String SQL_REF_SEC_AGEN=" and a.CSUCURSAL = :fagencia ";
	private static final String SQL_REF_SEC_SUBDIS=" and b.CSUBSISTEMA_ORIGEN = :fsubsistema ";
	private static final String SQL_REF_SEC_TRANS=" and b.CTRANSACCION_ORIGEN = :ftransaccion ";
	private static final String SQL_REF_SEC_CLI=" and a.NOMBRELEGAL like :fnombre";
	private static final String SQL_REF_SEC_MONTO=" and DOUBLE(a.MONTO) = :fmonto";
	private static final String SQL_REF_SEC_FUNC=" and trim(d.PRIMERNOMBRE || ' ' || d.APELLIDOPATERNO) like :ffun ";
	/**
	 * If no matching control row exists, the subquery yields null, the comparison is not true and
	 * the row is dropped.
	 */
	private static final String SQL_REF_SEC_CALFS=" and (select OPERACIONINUSUAL " +
			" from TMOVIMIENTOORIGENCONTROL where NUMEROMENSAJE = a.NUMEROMENSAJE " +
			"and FHASTA= '2999-12-31 00:00:00.0' and CCALIFICACIONMOVIMIENTO ='2') = :fcalfs";
	/**
	 * Bound under the name cmoneda, although the value comes from fmoneda.
	 */
	private static final String SQL_REF_SEC_MONEDA=" and a.CMONEDA = :cmoneda";
	
	
	//Clausulas de ordenamiento
	private static final String SQL_REF_SEC_ORDER=" ORDER BY ";
	private static final String SQL_REF_SEC_FUNCIO=" trim(d.PRIMERNOMBRE || ' ' || d.APELLIDOPATERNO) ";
	private static final String SQL_REF_SEC_AGENCIA=" a.CSUCURSAL ";
	private static final String SQL_REF_SEC_CLIENTE=" a.NOMBRELEGAL ";
	private static final String SQL_REF_SEC_CALOMONT=" DOUBLE(a.MONTO)";
	
	/**
	 * Returns the same Detail it received; when the TMOVIMIENTOORIGEN table is absent, no query
	 * runs and the Detail is returned untouched.
	 */
	public Detail execute(Detail detail)throws Exception{
		//Obtencion de la tabla
		Table structurefield = detail.findTableByName("TMOVIMIENTOORIGEN");
		if (structurefield != null) {
			//Tamaño de los array
        	ScrollableResults scrollresult = this.getStructureField(structurefield,detail);
        	// Sized for exactly the twelve names assigned below; adding a column without enlarging
        	// the array throws ArrayIndexOutOfBoundsException.
        	String[] pColumns = new String[12];
    	    int i = 0;
    	    //Columnas de Control Activo
    	    pColumns[i++] = "TMOVIMIENTOORIGENCONTROL+FDESDE";
    	    pColumns[i++] = "TMOVIMIENTOORIGENCONTROL+FHASTA";
    	    pColumns[i++] = "TMOVIMIENTOORIGENCONTROL+FREVISION";
    	    //Columnas de Movimiento origen
    	    pColumns[i++] = "CSUCURSAL";
    	    pColumns[i++] = "TMOVIMIENTOS+CSUBSISTEMA_ORIGEN";
    	    pColumns[i++] = "TMOVIMIENTOS+CTRANSACCION_ORIGEN";
    	    pColumns[i++] = "NOMBRELEGAL";
    	    pColumns[i++] = "CMONEDA";
    	    pColumns[i++] = "MONTO";
    	    //Columnas de Tpersona
    	    pColumns[i++] = "TPERSONA+NOMBRELEGAL";
    	    //Campos de Control activo
    	    pColumns[i++] = "TMOVIMIENTOORIGENCONTROL+OBSERVACIONES";
    	    //Campo de llave primaria
    	    pColumns[i++] = "NUMEROMENSAJE";      
            new ScrollToPage(scrollresult, structurefield, pColumns);
		}
		 
			return detail;
	}
	//Obtenemos la informacion del query
	private ScrollableResults getStructureField(Table structurefield,Detail detail) throws Exception {
		ScrollableResults rs = null;
		detail.getUser().toString();
		//Campos Filtros
		ffechadia=(String)BeanManager.convertObject(detail.findFieldByName("F2Dia").getValue(),String.class);
		ffechames=(String)BeanManager.convertObject(detail.findFieldByName("F2Mes").getValue(),String.class);
		ffechaanio=(String)BeanManager.convertObject(detail.findFieldByName("F2Year").getValue(),String.class);
		fagencia=(Integer)BeanManager.convertObject(detail.findFieldByName("F2Agencia").getValue(),Integer.class);
		fsubsistema=(String)BeanManager.convertObject(detail.findFieldByName("F2subsistema").getValue(),String.class);
		ftransaccion=(String)BeanManager.convertObject(detail.findFieldByName("F2Transaccion").getValue(),String.class);
		fnombre=(String)BeanManager.convertObject(detail.findFieldByName("F2Cliente").getValue(),String.class);
		fmoneda=(String)BeanManager.convertObject(detail.findFieldByName("F2Moneda").getValue(),String.class);
		fmonto=(String)BeanManager.convertObject(detail.findFieldByName("F2Monto").getValue(),String.class);
		ffun=(String)BeanManager.convertObject(detail.findFieldByName("F2Funcionario").getValue(),String.class);
		fcalfs=(Integer)BeanManager.convertObject(detail.findFieldByName("F2CalOfi").getValue(),Integer.class);
		//Campos de ordenamiento
		ordern1=(String)BeanManager.convertObject(detail.findFieldByName("F3Funcionario").getValue(),String.class);
		ordern2=(String)BeanManager.convertObject(detail.findFieldByName("F3Agencia").getValue(),String.class);
		ordern3=(String)BeanManager.convertObject(detail.findFieldByName("F3Cliente").getValue(),String.class);
		ordern4=(String)BeanManager.convertObject(detail.findFieldByName("F3Monto").getValue(),String.class);
		// The fields persist on the instance, so the base query and the counter are reset here;
		// otherwise a second call would append onto the previous SQL and comma numbering.
		ssql=SQL_REF_SEC;
		ccount=0;
		coma=" , ";
		des=" desc ";
		ase=" asc ";
		//Generamos las querys
		getgeneraquery();
		//Transformamos el string a Querys
		sql=Helper.getSession().createSQLQuery(ssql);
		// The fixed STRANSACCION value and the default expiry date are always bound, because the
		// base query always contains them; fhasta is used for the person, user and natural-person
		// rows.
		sql.setInteger("STRANSACCION", 1);
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryDate());

		getsqlquerystring("dia", ffechadia);
		getsqlquerystring("mes", ffechames);
		getsqlquerystring("anio", ffechaanio);
		getsqlqueryint("fagencia", fagencia);
		getsqlquerystring("fsubsistema", fsubsistema);
		getsqlquerystring("ftransaccion", ftransaccion);
		getsqlquerystring("fmonto", fmonto);
		getsqlquerystring("cmoneda", fmoneda);
		getsqlqueryint("fcalfs", fcalfs);
		// The LIKE pattern is built after getgeneraquery has already tested for null, so a value
		// such as "ana" becomes "%ana%" and matches anywhere in the name.
		if(fnombre!=null){
		fnombre="%"+fnombre+"%";
		sql.setString("fnombre", fnombre);
		}
		if(ffun!=null){
		ffun="%"+ffun+"%";
		sql.setString("ffun", ffun);
		}
		//Paginacion
		if (structurefield.getPageNumber().intValue() > 1) {
			sql.setFirstResult((structurefield.getPageNumber() - 1) * structurefield.getRequestedRecords());
		}
		// Fetches one row more than requested, so 10 requested records means at most 11 rows.
		sql.setMaxResults(structurefield.getRequestedRecords() + 1);
		rs = sql.scroll();
		return rs;
	
	}//getStructureField
	//Generador de Columnas de orden y filtro
	private void getgeneraquery()throws Exception{
		//Filtros
		getgeneraqueryString(SQL_REF_SEC_FECH_DAY,ffechadia);
		getgeneraqueryString(SQL_REF_SEC_FECH_MONTH,ffechames);
		getgeneraqueryString(SQL_REF_SEC_FECH_YEAR,ffechaanio);
		getgeneraqueryInt(SQL_REF_SEC_AGEN,fagencia);
		getgeneraqueryString(SQL_REF_SEC_SUBDIS,fsubsistema);
		getgeneraqueryString(SQL_REF_SEC_TRANS,ftransaccion);
		getgeneraqueryString(SQL_REF_SEC_CLI,fnombre);
		getgeneraqueryString(SQL_REF_SEC_MONTO,fmonto);
		getgeneraqueryString(SQL_REF_SEC_MONEDA,fmoneda);
		getgeneraqueryString(SQL_REF_SEC_FUNC,ffun);
		getgeneraqueryInt(SQL_REF_SEC_CALFS,fcalfs);
		// Appended after every optional filter, whatever the inputs; it keeps only movements whose
		// control row with CCALIFICACIONMOVIMIENTO 2 exists and holds a value other than '8',
		// since a missing row is coalesced to '8'.
		ssql= ssql+SQL_REF_SEC_DIF_INU3;
		
	//Ordenamiento
		if(ordern1!=null||ordern2!=null||ordern3!=null||ordern4!=null){
		ssql=ssql+SQL_REF_SEC_ORDER;
		getgeneraqueryorder(SQL_REF_SEC_FUNCIO,ordern1);
		getgeneraqueryorder(SQL_REF_SEC_AGENCIA,ordern2);
		getgeneraqueryorder(SQL_REF_SEC_CLIENTE,ordern3);
		getgeneraqueryorder(SQL_REF_SEC_CALOMONT,ordern4);
		}
	}//getgeneraquery
	//Comparador y generador de orden
	private void getgeneraqueryorder(String querys, String param)throws Exception{
		if(param!=null){
			      ccount=ccount+1;
			      if(ccount!=1){
			    	  ssql=ssql+coma;
			      }
			       
				   ssql=ssql+querys;
				      if(param.compareTo("1")==0){
				    	  ssql=ssql+des;
					         }else{
				    	  ssql=ssql+ase;
					}
		}
	}	
	/**
	 * Appends the fragment only for a non-null value; an empty string still counts as present.
	 */
	private void getgeneraqueryString(String querys, String paran)throws Exception{
		if(paran!=null){
			   ssql=ssql+querys;
			}//If
	}	
	private void getgeneraqueryInt(String querys, Integer parana)throws Exception{
		if(parana!=null){
			   ssql=ssql+querys;
			}//If
	}
	/**
	 * These null tests must match those in getgeneraqueryString and getgeneraqueryInt, so that
	 * each named parameter is bound exactly when its fragment is in ssql; Hibernate rejects
	 * binding a name the query lacks and fails on one left unbound.
	 */
	private void getsqlquerystring(String cadena,String parane)throws Exception{
		if(parane!=null){
		sql.setString(cadena, parane);
		}//If
	}
	private void getsqlqueryint(String cadena,Integer paranes)throws Exception{
		if(paranes!=null){
		sql.setInteger(cadena, paranes);
		}//If
	}
	
}
