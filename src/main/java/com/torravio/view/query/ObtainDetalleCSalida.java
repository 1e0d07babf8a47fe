/*
 * Lists local cheque records for one accounting date, filtered by optional currency, branch,
 * office and bank, into the detail's TCUENTACHEQUESLOCALES table. It also stores the total cheque
 * amount and two date flags on the detail. execute calls getStructureField, which builds two
 * native SQL queries on the current session and has setQuery bind the same parameters to both. It
 * then scrolls one page of rows and reads the sum of VALORCHEQUE. The queries live in instance
 * fields, so setQuery only works after getStructureField has created them, and validateDates runs
 * whether or not the table exists.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ObtainDetalleCSalida extends QueryCommand {

	private static final long	serialVersionUID				= 1L;

	/**
	 * Row query with 22 columns per cheque. A row qualifies only when RUTATRANSITO contains '-'
	 * and the text before it matches both an institution code of type ADF, BAN, FIN, COP or MUT
	 * and the BANCO pattern; for example "123-45" has INSTR 4, giving prefix "123". Rows deposited
	 * on FECHA are kept, plus earlier ones still in status 'POS'. Status codes become words, and
	 * any other code yields null because the CASE has no ELSE.
	 */
	public static String		 selectcount                    = "SELECT  SC.NOMBRE SUCREC,  O.NOMBRE AGEREC, TP.NOMB,M.CMONEDA, A.TIPODOCUMENTO, A.NUMEROCHEQUE, A.CCUENTA, A.CUENTAGIRADA, A.VALORCHEQUE, case(COALESCE (A.estadoproceso,'')) when 'PEN' then 'PENDIENTE'  when 'DEV' then 'DEVUELTO' WHEN 'PRC' THEN 'PROCESADO' when 'RCH' then 'RECHAZADO'  when 'REC' then 'RECUPERADO' when 'POS' then 'POSTERGADO' end, A.RUTATRANSITO AGPRESENT, A.INDICADORDEPOSITO, I.DESCRIPCION, Z.IDENTIFICACION, A.CSUCURSAL,  A.COFICINA, SUBSTR(A.RUTATRANSITO,1,3) as DescBanc, S.DESCRIPCION  as DescMon, '0' as f01,  '0' as f02, A.FREAL, A.PARTICION  from (SELECT A.CPERSONA, B.CTIPOIDENTIFICACION, B.IDENTIFICACION, B.NOMBRELEGAL NOMB, C.CIDIOMA, C.CTIPOINSTITUCION, C.DESCRIPCION  DESCRIPCIONTIPOINSTITUCION, A.CODIGOINSTITUCION CODINST, A.CODIGOINSTITUCIONACH, A.RUTATRANSITO FROM TJURIDICOINFORMACIONBASICA A,  TPERSONA B, TTIPOSINSTITUCION C WHERE A.CPERSONA = B.CPERSONA  AND A.CTIPOINSTITUCION = C.CTIPOINSTITUCION  AND A.CTIPOINSTITUCION IN ('ADF','BAN','FIN','COP','MUT') AND A.FHASTA =:v_timestamp AND B.FHASTA =:v_timestamp AND C.FHASTA = :v_timestamp )TP, TCUENTACHEQUESLOCALES A  inner join  TCUENTA b INNER JOIN  TMONEDASID M on m.CMONEDA= b.CMONEDA on a.CCUENTA=  b.CCUENTA  INNER JOIN TPERSONA Z ON z.CPERSONA =b.CPERSONA_CLIENTE    inner join TTIPOSIDENTIFICACION I  ON Z.CTIPOIDENTIFICACION =I.CTIPOIDENTIFICACION  inner join TRUTATRANSITO R ON a.RUTATRANSITO= R.RUTATRANSITO  INNER JOIN TMONEDAS S ON S.CMONEDA=M.CMONEDA  INNER JOIN TOFICINAS O ON  O.COFICINA =A.COFICINA INNER JOIN TSUCURSALES SC ON SC.CSUCURSAL = A.CSUCURSAL  where INSTR(A.RUTATRANSITO, '-') > 0 and B.FHASTA =:v_timestamp AND B.FHASTA =Z.FHASTA AND TP.CODINST=SUBSTR(A.RUTATRANSITO, 1, INSTR(A.RUTATRANSITO, '-')-1) AND SUBSTR(A.RUTATRANSITO, 1, INSTR(A.RUTATRANSITO, '-')-1) like :BANCO AND ( A.FCONTABLEDEPOSITO =:FECHA or ( A.FCONTABLEDEPOSITO <:FECHA and A.estadoproceso = 'POS') ) and M.CODIGONUMERICO like :CODMONEDA and A.CSUCURSAL LIKE :SUCURSAL AND A.COFICINA LIKE :OFICINA AND S.FHASTA=B.FHASTA";
	/**
	 * Same joins and filters as selectcount, reduced to the sum of VALORCHEQUE; with no matching
	 * row the sum is null.
	 */
	public static String		 selectmax                      = "select  sum(A.VALORCHEQUE)  from (SELECT A.CPERSONA, CTIPOIDENTIFICACION, IDENTIFICACION, B.NOMBRELEGAL NOMB, C.CIDIOMA, C.CTIPOINSTITUCION, C.DESCRIPCION  DESCRIPCIONTIPOINSTITUCION, A.CODIGOINSTITUCION CODINST, CODIGOINSTITUCIONACH, A.RUTATRANSITO FROM TJURIDICOINFORMACIONBASICA A,  TPERSONA B, TTIPOSINSTITUCION C WHERE A.CPERSONA = B.CPERSONA  AND A.CTIPOINSTITUCION = C.CTIPOINSTITUCION  AND A.CTIPOINSTITUCION IN ('ADF','BAN','FIN','COP','MUT') AND A.FHASTA =:v_timestamp AND B.FHASTA =:v_timestamp AND C.FHASTA = :v_timestamp )TP, TCUENTACHEQUESLOCALES A  inner join  TCUENTA b INNER JOIN  TMONEDASID M on m.CMONEDA= b.CMONEDA on a.CCUENTA=  b.CCUENTA  INNER JOIN TPERSONA Z ON z.CPERSONA =b.CPERSONA_CLIENTE    inner join TTIPOSIDENTIFICACION I  ON Z.CTIPOIDENTIFICACION =I.CTIPOIDENTIFICACION  inner join TRUTATRANSITO R ON a.RUTATRANSITO= R.RUTATRANSITO  INNER JOIN TMONEDAS S ON S.CMONEDA=M.CMONEDA  INNER JOIN TOFICINAS O ON  O.COFICINA =A.COFICINA INNER JOIN TSUCURSALES SC ON SC.CSUCURSAL = A.CSUCURSAL  where INSTR(A.RUTATRANSITO, '-') > 0 and B.FHASTA =:v_timestamp AND B.FHASTA =Z.FHASTA AND TP.CODINST=SUBSTR(A.RUTATRANSITO, 1, INSTR(A.RUTATRANSITO, '-')-1) AND SUBSTR(A.RUTATRANSITO, 1, INSTR(A.RUTATRANSITO, '-')-1) like :BANCO AND ( A.FCONTABLEDEPOSITO =:FECHA or ( A.FCONTABLEDEPOSITO <:FECHA and A.estadoproceso = 'POS') ) and M.CODIGONUMERICO like :CODMONEDA and A.CSUCURSAL LIKE :SUCURSAL AND A.COFICINA LIKE :OFICINA AND S.FHASTA=B.FHASTA";
	public static final String		 FECHA                    = "FECHA";
	public static final String		 CODMONEDA                = "CODMONEDA";
	public static final String		 BANCO                    = "BANCO";
	public static final String		 OFICINA                  = "OFICINA";
	public static final String		 SUCURSAL                 = "SUCURSAL";
	/**
	 * Row query, created anew by each getStructureField call and then bound by setQuery.
	 */
	public SQLQuery sQL=null; 
	/**
	 * Sum query, created and bound alongside sQL.
	 */
	public SQLQuery sQL1=null; 
	
	
	/**
	 * Bean Constructor.
	 */
	public ObtainDetalleCSalida() {
		super();
	}
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		/*
		 * DETALLE NATIVO
		 */
			Table structurefield = pDetail.findTableByName("TCUENTACHEQUESLOCALES");
			ScrollableResults scrollresult;

			// Without the table nothing is queried and neither NUMPAG nor SUMAIMP is written, but
			// the date flags below are still set.
			if (structurefield != null) {
				scrollresult = this.getStructureField(structurefield,pDetail);
				// 22 names, matching the 22 select columns of selectcount in order, passed to
				// ScrollToPage with the scroll and the table.
				String pColumns[] = new String[] {
				   "VCUENTACHEQUESLOCALES+CSUCURSAL",
				   "VCUENTACHEQUESLOCALES+COFICINA",
				   "VPERSONASINSTITUCIONFINANCIERA+CODIGOINSTITUCION",
				   "TMONEDASID+CMONEDA",
				   "TIPODOCUMENTO",
				   "NUMEROCHEQUE",
				   "VCUENTACHEQUESLOCALES+CCUENTA",
				   "CUENTAGIRADA",
				   "VCUENTACHEQUESLOCALES+VALORCHEQUE",
				   "ESTADOPROCESO",				   
				   "RUTATRANSITO",
				   "INDICADORDEPOSITO",
				   "TTIPOSIDENTIFICACION+DESCRIPCION",
				   "TPERSONA+IDENTIFICACION",
				   "CSUCURSAL",
				   "COFICINA",
				   "NUMEROMENSAJE",
				   "TMONEDAS+DESCRIPCION",
				   "CONFIRMADO",
				   "DEVUELTO",
				   "FREAL",
				   "PARTICION"};
				new ScrollToPage(scrollresult, structurefield, pColumns); 
				}
					
			pDetail=this.validateDates(pDetail);

		return pDetail;
	}
	
	/**
	 * Binds identical values to both queries so the listed rows and the total cover the same set.
	 * A null CODMONEDA, SUCURSAL, BANCO or OFICINA becomes "%", which LIKE matches against any
	 * non-null value. A non-null value is passed unchanged, so it may carry its own wildcards.
	 */
	private Detail setQuery(Detail pDetail) throws Exception{

		// FECHA must be present with a non-null value, or toString throws before any filter is
		// bound.
		this.sQL.setDate(FECHA, (Date) BeanManager.convertObject(pDetail.findFieldByName(FECHA).getValue().toString(),java.sql.Date.class));

	  	this.sQL1.setDate(FECHA, (Date) BeanManager.convertObject(pDetail.findFieldByName(FECHA).getValue().toString(),java.sql.Date.class));

		if (pDetail.findFieldByName(CODMONEDA).getValue()==null) {
			String aux = "%";
			this.sQL.setString(CODMONEDA, aux);	
			this.sQL1.setString(CODMONEDA, aux);
		}else {
			String aux=pDetail.findFieldByName(CODMONEDA).getValue().toString();
			this.sQL.setString(CODMONEDA, aux);	
			this.sQL1.setString(CODMONEDA, aux);
		}
		if (pDetail.findFieldByName(SUCURSAL).getValue()==null) {
			String aux = "%";
			this.sQL.setString(SUCURSAL, aux);
			this.sQL1.setString(SUCURSAL, aux);	
		}else {
			String aux=pDetail.findFieldByName(SUCURSAL).getValue().toString();
			this.sQL.setString(SUCURSAL, aux);
			this.sQL1.setString(SUCURSAL, aux);
		}
		if (pDetail.findFieldByName(BANCO).getValue()==null) {
			String aux = "%";
			this.sQL.setString(BANCO, aux);
			this.sQL1.setString(BANCO, aux);		
		}else {
			String aux=pDetail.findFieldByName(BANCO).getValue().toString();
			this.sQL.setString(BANCO, aux);
			this.sQL1.setString(BANCO, aux);
		}
		if (pDetail.findFieldByName(OFICINA).getValue()==null) {
			String aux = "%";
			this.sQL.setString(OFICINA, aux);	
			this.sQL1.setString(OFICINA, aux);	
		}else {
			String aux=pDetail.findFieldByName(OFICINA).getValue().toString();
			this.sQL.setString(OFICINA, aux);
			this.sQL1.setString(OFICINA, aux);
		}

		// Every FHASTA compared in the queries must equal this timestamp, so only rows carrying it
		// are read.
		this.sQL.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		this.sQL1.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());

		return pDetail;

	}
	
	/**
	 * Sets FIGUAL to "1" when FECHA is the accounting date, and FMENOR to "1" when it equals
	 * openingdate after the one-step shift back. For example, accounting day D with FECHA D sets
	 * only FIGUAL. Neither flag is ever cleared here.
	 */
	private Detail validateDates(Detail pDetail) throws Exception{
		
		Dates openingdate = new Dates((java.sql.Date)BeanManager.convertObject(pDetail.getAccountingdate(),java.sql.Date.class));
		// The return value is not kept and openingdate.getDate() is read afterwards, so the
		// comparison below relies on this call changing openingdate itself.
		openingdate.addDaysBased(-1,null);		
		java.sql.Date fcontrol= (java.sql.Date) BeanManager.convertObject(pDetail.findFieldByName("FECHA").getValue().toString(),java.sql.Date.class);
		
		if(pDetail.getAccountingdate().compareTo(fcontrol)==0)				// fecha de control == fecha contable
			pDetail.findFieldByNameCreate("FIGUAL").setValue("1");
		
		if(openingdate.getDate().compareTo(fcontrol)==0)						// fecha de control == fecha contable - 1
			pDetail.findFieldByNameCreate("FMENOR").setValue("1");
		return pDetail;
	
	}

	/**
	 * Returns the open page scroll; the total and page number go straight into pDetail as side
	 * effects.
	 */
	private ScrollableResults getStructureField(Table structurefield,
			Detail pDetail) throws Exception {

		ScrollableResults scrollresult =null;
		BigDecimal SumaImporte=BigDecimal.ZERO;
		this.sQL=Helper.getSession().createSQLQuery(selectcount);
		this.sQL1=Helper.getSession().createSQLQuery(selectmax);
		pDetail=this.setQuery(pDetail);

		sQL.setReadOnly(true);
		sQL1.setReadOnly(true);
		// With page 3 and 20 requested records, the first result is (3-1)*20 = 40; page 1 or lower
		// starts at row 0.
		if (structurefield.getPageNumber().intValue() > 1)
			sQL.setFirstResult((structurefield.getPageNumber().intValue() - 1) * structurefield.getRequestedRecords().intValue());
		// Fetches one row beyond the requested count, 21 for 20 requested.
		sQL.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
		scrollresult = sQL.scroll();
		pDetail.findFieldByNameCreate("NUMPAG").setValue(structurefield.getPageNumber());
	  	ScrollableResults sr = sQL1.scroll();
	  	// An aggregate without GROUP BY yields exactly one row, so this body runs once.
	  	while (sr.next()){
	  		// a null sum leaves the total at zero
	  		try{
	  			SumaImporte=(BigDecimal) BeanManager.convertObject(sr.get(0).toString(), BigDecimal.class);
	  		} catch (Exception e) { }
	  	}
		// The total covers every matching row, not just this page, because sQL1 has no first or
		// max result limits.
		pDetail.findFieldByNameCreate("SUMAIMP").setValue(SumaImporte);
	
		
		return scrollresult;

	}

}
