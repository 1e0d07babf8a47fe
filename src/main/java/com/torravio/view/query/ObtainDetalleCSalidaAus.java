/*
 * Lists local cheque records for one accounting date, with optional currency, branch, office and
 * bank filters, into the detail's TCUENTACHEQUESLOCALES table. It also sets the overall cheque
 * total and two date flags on the detail. getStructureField creates a row query and a sum query on
 * the current session and lets setQuery bind both alike. It then opens a page of rows for
 * ScrollToPage, and validateDates runs last in every case.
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

public class ObtainDetalleCSalidaAus extends QueryCommand {

	private static final long	serialVersionUID				= 1L;

	/**
	 * Row query with 23 select columns. The bank name comes from a scalar subquery that follows
	 * RUTATRANSITO to its CPERSONA_INSTITUCION and that person's TPERSONA row at v_timestamp; when
	 * no such row exists the name is null. BANCO is matched with LIKE against the whole
	 * RUTATRANSITO. Rows deposited on FECHA are kept, plus earlier ones still in status 'POS'.
	 */
	public static String		 selectcount                    = "SELECT  SC.NOMBRE SUCREC,  O.NOMBRE AGEREC,  (SELECT NOMBRELEGAL FROM TPERSONA TP WHERE TP.CPERSONA=(select CPERSONA_INSTITUCION FROM TRUTATRANSITO TR  WHERE TR.RUTATRANSITO = A.RUTATRANSITO)AND TP.FHASTA=:v_timestamp) NOMBREBANCO,  M.CMONEDA ,A.TIPODOCUMENTO ,A.NUMEROCHEQUE, A.CCUENTA,  A.CUENTAGIRADA,  A.VALORCHEQUE,case(COALESCE (A.estadoproceso,''))  when 'PEN' then 'PENDIENTE'  when 'DEV' then 'DEVUELTO'  WHEN 'PRC' THEN 'PROCESADO'  when 'RCH' then 'RECHAZADO'  when 'REC' then 'RECUPERADO'  when 'POS' then 'POSTERGADO' end ESTADOPROCESO,  A.RUTATRANSITO AGPRESENT ,A.INDICADORDEPOSITO ,  I.DESCRIPCION , Z.IDENTIFICACION ,A.CSUCURSAL ,  A.COFICINA , SUBSTR(A.RUTATRANSITO,1,3) as DescBanc  , S.DESCRIPCION  as DescMon ,  '0' as f01,  '0' as f02,A.FREAL ,A.PARTICION, A.FCONTABLEDEPOSITO  from  TCUENTACHEQUESLOCALES A  inner join  TCUENTA b INNER JOIN  TMONEDASID M on m.CMONEDA= b.CMONEDA on a.CCUENTA=  b.CCUENTA  INNER JOIN TPERSONA Z ON z.CPERSONA =b.CPERSONA_CLIENTE  inner join TTIPOSIDENTIFICACION I  ON Z.CTIPOIDENTIFICACION =I.CTIPOIDENTIFICACION  inner join TRUTATRANSITO R ON a.RUTATRANSITO= R.RUTATRANSITO  INNER JOIN TMONEDAS S ON S.CMONEDA=M.CMONEDA  INNER JOIN TOFICINAS O ON  O.COFICINA =A.COFICINA INNER JOIN TSUCURSALES SC  ON SC.CSUCURSAL = A.CSUCURSAL  where  B.FHASTA =:v_timestamp  AND B.FHASTA =Z.FHASTA  AND A.RUTATRANSITO like :BANCO  AND ( A.FCONTABLEDEPOSITO =:FECHA or ( A.FCONTABLEDEPOSITO <:FECHA and A.estadoproceso = 'POS') )  and M.CODIGONUMERICO like :CODMONEDA  and A.CSUCURSAL LIKE :SUCURSAL  AND A.COFICINA LIKE :OFICINA";
    /**
     * Same joins and filters as selectcount, summing VALORCHEQUE; the sum is null when nothing
     * matches.
     */
    public static String		 selectmax                      = " select  sum(A.VALORCHEQUE)  from  TCUENTACHEQUESLOCALES A  inner join  TCUENTA b INNER JOIN  TMONEDASID M on m.CMONEDA= b.CMONEDA on a.CCUENTA=  b.CCUENTA  INNER JOIN TPERSONA Z ON z.CPERSONA =b.CPERSONA_CLIENTE  inner join TTIPOSIDENTIFICACION I  ON Z.CTIPOIDENTIFICACION =I.CTIPOIDENTIFICACION  inner join TRUTATRANSITO R ON a.RUTATRANSITO= R.RUTATRANSITO  INNER JOIN TMONEDAS S ON S.CMONEDA=M.CMONEDA  INNER JOIN TOFICINAS O ON  O.COFICINA =A.COFICINA INNER JOIN TSUCURSALES SC  ON SC.CSUCURSAL = A.CSUCURSAL  where  B.FHASTA =:v_timestamp  AND B.FHASTA =Z.FHASTA  AND A.RUTATRANSITO like :BANCO  AND ( A.FCONTABLEDEPOSITO =:FECHA or ( A.FCONTABLEDEPOSITO <:FECHA and A.estadoproceso = 'POS') )  and M.CODIGONUMERICO like :CODMONEDA  and A.CSUCURSAL LIKE :SUCURSAL  AND A.COFICINA LIKE :OFICINA";
    public static final String		 FECHA                    = "FECHA";
    public static final String		 CODMONEDA                = "CODMONEDA";
    public static final String		 BANCO                    = "BANCO";
    public static final String		 OFICINA                  = "OFICINA";
    public static final String		 SUCURSAL                 = "SUCURSAL";
	
	/**
	 * Both query fields are replaced on each getStructureField call; setQuery needs them already
	 * created.
	 */
	public SQLQuery sQL=null; 
	public SQLQuery sQL1=null; 
	
	
	/**
	 * Bean Constructor.
	 */
	public ObtainDetalleCSalidaAus() {
		super();
	}
	
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		/*
		 * DETALLE NATIVO
		 */
			Table structurefield = pDetail.findTableByName("TCUENTACHEQUESLOCALES");
			ScrollableResults scrollresult;

			// With no such table only the date flags are set; NUMPAG and SUMAIMP stay unwritten.
			if (structurefield != null) {
				scrollresult = this.getStructureField(structurefield,pDetail);
				// 22 names handed to ScrollToPage together with the scroll and the target table.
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
	 * The four filters fall back to "%", so a null filter matches every non-null column value,
	 * while a given value is used as a raw LIKE pattern. FECHA has no fallback and must be
	 * non-null.
	 */
	private Detail setQuery(Detail pDetail) throws Exception{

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

		// Only rows whose compared FHASTA equals this default expiry timestamp are read.
		this.sQL.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
		this.sQL1.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());

		return pDetail;

	}
	
	/**
	 * FIGUAL marks FECHA equal to the accounting date, and FMENOR marks it equal to openingdate
	 * after the shift; both can only be set to "1" here.
	 */
	private Detail validateDates(Detail pDetail) throws Exception{
		
		Dates openingdate = new Dates((java.sql.Date)BeanManager.convertObject(pDetail.getAccountingdate(),java.sql.Date.class));
		// The result is discarded, so the comparison below depends on this call moving openingdate
		// itself.
		openingdate.addDaysBased(-1,null);		
		java.sql.Date fcontrol= (java.sql.Date) BeanManager.convertObject(pDetail.findFieldByName("FECHA").getValue().toString(),java.sql.Date.class);
		
		if(pDetail.getAccountingdate().compareTo(fcontrol)==0)				// fecha de control == fecha contable
			pDetail.findFieldByNameCreate("FIGUAL").setValue("1");
		
		if(openingdate.getDate().compareTo(fcontrol)==0)						// fecha de control == fecha contable - 1
			pDetail.findFieldByNameCreate("FMENOR").setValue("1");
		return pDetail;
	
	}

	private ScrollableResults getStructureField(Table structurefield,
			Detail pDetail) throws Exception {

		ScrollableResults scrollresult =null;
		BigDecimal SumaImporte=BigDecimal.ZERO;
		this.sQL=Helper.getSession().createSQLQuery(selectcount);
		this.sQL1=Helper.getSession().createSQLQuery(selectmax);
		pDetail=this.setQuery(pDetail);

		sQL.setReadOnly(true);
		sQL1.setReadOnly(true);
		// Page 2 with 50 requested records skips (2-1)*50 = 50 rows; page 1 skips none.
		if (structurefield.getPageNumber().intValue() > 1)
			sQL.setFirstResult((structurefield.getPageNumber().intValue() - 1) * structurefield.getRequestedRecords().intValue());
		// Asks for one row more than requested, 51 for 50.
		sQL.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
		scrollresult = sQL.scroll();
		pDetail.findFieldByNameCreate("NUMPAG").setValue(structurefield.getPageNumber());
	  	ScrollableResults sr = sQL1.scroll();
	  	// The sum query returns a single aggregate row, so this loop reads one value.
	  	while (sr.next()){
	  		// a null sum leaves the total at zero
	  		try{
	  			SumaImporte=(BigDecimal) BeanManager.convertObject(sr.get(0).toString(), BigDecimal.class);
	  		} catch (Exception e) { }
	  	}
		// SUMAIMP holds the total over all matching rows, since sQL1 is not paged.
		pDetail.findFieldByNameCreate("SUMAIMP").setValue(SumaImporte);
	
		
		return scrollresult;

	}

}
