/*
 * Lists subsystem transactions with their description, cash or non-cash type, transaction group
 * and cash-control flag, paged into the TSUBSISTEMATRANSACCIONESID table. getStructureField reads
 * the filter values from detail fields into instance fields. getgeneraquery then appends one SQL
 * fragment to ssql for each non-null filter, plus an optional sort direction. Finally the query is
 * created and the same non-null values are bound. Building the text and binding the values share
 * these fields, so the fields must be read first, then the text built, then the query created.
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

public class MamagerLaunderingControl extends QueryCommand {

	/**
	 * Filter values are read from the detail on each call and shared by query building and
	 * parameter binding.
	 */
	private String subsistema;
	private String transaccion;
	private String transacciondes;
	private String tipof;
	private String tipoo;
	/**
	 * A null value leaves rows unsorted, "1" sorts by description descending, and any other value
	 * sorts ascending.
	 */
	private String order;
	private String cestado;
	private String des;
	private String ase;
	/**
	 * String querys*
	 */
	private String ssql;
	
	/**
	 * Created only after ssql is complete; getsqlquerystring binds into it.
	 */
	private SQLQuery sql;
	
	/**
	 * tipo_operacion is 'EFECTIVO' when the transaction has at least one CAJA category in
	 * TTRANSACCIONRUBROSDEFINICION, and 'NO EFECTIVO' otherwise. Only rows whose b.fhasta equals
	 * the bound parameter are listed.
	 */
	private static final String SQL_REF_LAUNDERING=
		     	" select a.csubsistema, a.ctransaccion, b.descripcion, "
		    +" (case (select count(categoria) from TTRANSACCIONRUBROSDEFINICION"
		    +" where CTRANSACCION =a.CTRANSACCION and"
		    +" CSUBSISTEMA = a.CSUBSISTEMA"
		    +" and categoria='CAJA') "
		    + " when '0' then 'NO EFECTIVO' else 'EFECTIVO' end ) as tipo_operacion, "
		    +" (select descripcion from TGRUPOSTRANSACCION where cgrupotransaccion = a.cgrupotransaccion"
		    +" and fhasta='2999-12-31 00:00:00.0' ) as grupotransac, "
		    +" a.controlaefectivo, "
		    +" a.versiontransaccion, "
		    +" a.cgrupotransaccion "
		    +" from TSUBSISTEMATRANSACCIONESID a, TSUBSISTEMATRANSACCIONES b "
		    +" where a.CSUBSISTEMA= b.CSUBSISTEMA "
		    +" and a.CTRANSACCION = b.CTRANSACCION "
		    +" and a.VERSIONTRANSACCION = b.VERSIONTRANSACCION "
		    +" and b.fhasta= :fhasta ";
		
		private static final String SQL_REF_SEC_TRANS= " and a.CTRANSACCION = :ctransaccion ";
		private static final String SQL_REF_SEC_SUB= " and a.CSUBSISTEMA = :csubsistema";
		private static final String SQL_REF_SEC_ESTADO=	" and a.controlaefectivo = :control";
		/**
		 * Repeats the group-description subquery from the select list, because a column alias
		 * cannot be referenced in WHERE.
		 */
		private static final String SQL_REF_SEC_GRUP=	" and (select descripcion from TGRUPOSTRANSACCION " +
				 "where cgrupotransaccion = a.cgrupotransaccion " +
				 "and fhasta='2999-12-31 00:00:00.0' ) like :grupo ";
		/**
		 * Repeats the tipo_operacion expression so the cash type can be filtered with LIKE.
		 */
		private static final String SQL_REF_SEC_TOPE="" +
				        " and (case (select count(categoria) from TTRANSACCIONRUBROSDEFINICION"
		   			    +" where CTRANSACCION =a.CTRANSACCION and CSUBSISTEMA = a.CSUBSISTEMA"
		   			    +" and  categoria='CAJA')"
		   			    +" when '0' then 'NO EFECTIVO' else 'EFECTIVO' end ) like :tope";
		private static final String SQL_REF_SEC_TRANDESC	=" and b.descripcion like :transdes ";
		private static final String SQL_REF_SEC_ORDER	=" ORDER BY b.descripcion  ";
		
	@Override
	public Detail execute(Detail detail) throws Exception {

		Table structurefield = detail.findTableByName("TSUBSISTEMATRANSACCIONESID");
		if (structurefield != null) {
			ScrollableResults scrollresult = this.getStructureField(structurefield,detail);
			// Eight names, listed in the same order as the eight columns of the select.
			String[] pColumns = { "CSUBSISTEMA", "CTRANSACCION",
					"TSUBSISTEMATRANSACCIONES+DESCRIPCION", "TSUBSISTEMATRANSACCIONES+SIGLAS",
					"TGRUPOSTRANSACCION+DESCRIPCION", "CONTROLAEFECTIVO", "VERSIONTRANSACCION", "CGRUPOTRANSACCION"  };
			new ScrollToPage(scrollresult, structurefield, pColumns);
			}
		return detail;
	}
	
	private ScrollableResults getStructureField(Table structurefield,Detail detail) throws Exception {

		ScrollableResults rs = null;
		// Each value is converted to String; a null value leaves its filter out of both the SQL
		// text and the bindings.
		subsistema= (String)BeanManager.convertObject(detail.findFieldByName("F2subsist").getValue(),String.class);
		transaccion=(String)BeanManager.convertObject(detail.findFieldByName("F2trans").getValue(),String.class);
		transacciondes=(String)BeanManager.convertObject(detail.findFieldByName("F2Transaccion").getValue(),String.class);
		tipof=(String)BeanManager.convertObject(detail.findFieldByName("F2TipoFondo").getValue(),String.class);
		tipoo=(String)BeanManager.convertObject(detail.findFieldByName("F2TipoOperaion").getValue(),String.class);
		order=(String)BeanManager.convertObject(detail.findFieldByName("F3Cliente").getValue(),String.class);
		cestado=(String)BeanManager.convertObject(detail.findFieldByName("F2Estado").getValue(),String.class);
		
		// ssql is reset on each call, so fragments from an earlier execute are not carried over.
		ssql=SQL_REF_LAUNDERING;
		des=" desc ";
		ase=" asc ";
		// Must run before createSQLQuery, because the text is fixed once the query is created.
		this.getgeneraquery();		
		sql = Helper.getSession().createSQLQuery(ssql);
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryDate());
		
		// These bind only when the matching fragment was appended, since both steps test the same
		// fields for null.
		this.getsqlquerystring("ctransaccion", transaccion);
		this.getsqlquerystring("csubsistema", subsistema);
		this.getsqlquerystring("control", cestado);
		
		// Wraps the value for a contains match, so "CAJA" becomes "%CAJA%". The field itself is
		// overwritten, and the wrapped value stays in the instance.
		if (tipoo!=null)
		{
			tipoo="%"+tipoo+"%";
			sql.setString("grupo", tipoo);
		}
		
		if (tipof!=null)
		{
			tipof="%"+tipof+"%";
			sql.setString("tope", tipof);
		}
		
		if (transacciondes!=null)
		{
			transacciondes="%"+transacciondes+"%";
			sql.setString("transdes", transacciondes);
		}
		
		// Example: page 2 with 25 requested records skips 25 rows, and the line below fetches up
		// to 26.
		if (structurefield.getPageNumber().intValue() > 1) {
			sql.setFirstResult((structurefield.getPageNumber().intValue() - 1)* structurefield.getRequestedRecords().intValue());
		}
		sql.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);

		rs = sql.scroll();
		return rs;
	}
	
   private void getgeneraquery() throws Exception
 {
	// Fragments are appended in this fixed order, and each carries its own leading AND.
	this.getgeneraqueryString(SQL_REF_SEC_SUB,subsistema);
	this.getgeneraqueryString(SQL_REF_SEC_TRANS,transaccion);
	this.getgeneraqueryString(SQL_REF_SEC_ESTADO,cestado);
	this.getgeneraqueryString(SQL_REF_SEC_GRUP,tipoo);
	this.getgeneraqueryString(SQL_REF_SEC_TOPE,tipof);
	this.getgeneraqueryString(SQL_REF_SEC_TRANDESC,transacciondes);
		
		// The ORDER BY goes last, after every filter fragment.
		if (order!=null)
		{
			ssql+=SQL_REF_SEC_ORDER;
			
			// Only the exact string "1" gives descending order.
			if (order.compareTo("1")==0)
			    ssql+=des;
			else
			    ssql+=ase;
		}
 }
   
  /**
   * Appends the fragment when the value is non-null; an empty string still counts as present.
   */
  private void getgeneraqueryString(String querys,String paran) throws Exception{
	  if (paran!=null)
		ssql+=querys;
  }
  
  /**
   * Binds only non-null values, matching the null test used when ssql was assembled.
   */
  private void getsqlquerystring(String cadena, String parane) throws Exception{
	  if (parane!=null)
			sql.setString(cadena, parane);
  }

}
