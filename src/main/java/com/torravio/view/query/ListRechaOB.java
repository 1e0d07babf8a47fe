/*
 * Lists rows of TCUENTACHEQUESLOCALES whose FECHALOTE_CAMARA equals the requested date and whose
 * DEVUELTO is 1, joined to a financial institution found through the RUTATRANSITO prefix, and
 * fills one page of the request's TCUENTACHEQUESLOCALES table. execute finds that table and calls
 * getStructureField, which builds two native queries over the same joins and filters. setQuery
 * binds parameters on both queries, and ScrollToPage copies the page cursor into the table. The
 * second query sums VALORCHEQUE over every matching row, not only the page, and stores that total
 * in SUMAIMP next to the page number in NUMPAG.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ListRechaOB extends QueryCommand {

/**
 * Page query with eleven columns, institution name NOMB first. Only rows whose RUTATRANSITO
 * contains '-' pass. The text before the first '-' is cast to INTEGER and compared with the
 * institution's CODINST, so '012-4' and '12-4' both match code 12, and that same prefix is matched
 * against :BANCO with LIKE. Every FHASTA condition uses :v_timestamp, and the optional filters use
 * LIKE, so a bound '%' matches any non-null value.
 */
public static String selectcount="SELECT  TP.NOMB,A.CCUENTA,A.TIPODOCUMENTO ,TSB.DESCRIPCION TSBDESC,A.NUMEROCHEQUE,A.VALORCHEQUE,  MT.DESCRIPCION MTDESC,A.CUENTAGIRADA, A.RUTATRANSITO AGPRESENT ,A.PARTICION ,A.FREAL from (SELECT A.CPERSONA, CTIPOIDENTIFICACION, IDENTIFICACION,  B.NOMBRELEGAL NOMB, C.CIDIOMA, C.CTIPOINSTITUCION, C.DESCRIPCION  DESCRIPCIONTIPOINSTITUCION, A.CODIGOINSTITUCION CODINST, CODIGOINSTITUCIONACH, A.RUTATRANSITO FROM TJURIDICOINFORMACIONBASICA A,  TPERSONA B,  TTIPOSINSTITUCION C WHERE A.CPERSONA = B.CPERSONA  AND   A.CTIPOINSTITUCION = C.CTIPOINSTITUCION  AND A.CTIPOINSTITUCION IN ('ADF','BAN','FIN','COP','MUT') AND A.FHASTA =:v_timestamp  AND B.FHASTA =:v_timestamp AND C.FHASTA = :v_timestamp )TP, TSUBSISTEMATRANSACCIONES TSB,  TUCITRANSACCIONESDIA U,TMOTIVOSESTATUSCHEQUE MT, TCUENTACHEQUESLOCALES A   inner join  TCUENTA b INNER JOIN  TMONEDASID M on m.CMONEDA= b.CMONEDA on a.CCUENTA= b.CCUENTA   INNER JOIN TPERSONA Z ON z.CPERSONA =b.CPERSONA_CLIENTE \tinner join TRUTATRANSITO R  ON a.RUTATRANSITO= R.RUTATRANSITO   where locate('-',a.rutatransito) > 0  AND A.NUMEROMENSAJE=U.NUMEROMENSAJE  AND U.CSUBSISTEMA= TSB.CSUBSISTEMA  AND U.CTRANSACCION= TSB.CTRANSACCION  AND A.CMOTIVOESTATUSCHEQUE =MT.CMOTIVOESTATUSCHEQUE  And B.FHASTA =:v_timestamp AND B.FHASTA =Z.FHASTA  AND INTEGER(TP.CODINST)=INTEGER (Left(a.rutatransito,locate('-',a.rutatransito)-1)) AND Left(a.rutatransito,locate('-',a.rutatransito)-1) like :BANCO  AND  A.FECHALOTE_CAMARA =:FECHA  AND DEVUELTO =1  and M.CODIGONUMERICO like :CODMONEDA  and A.CSUCURSAL LIKE :SUCURSAL  AND A.COFICINA LIKE :OFICINA ";
/**
 * Total query: the same FROM and WHERE as selectcount, but it returns a single SUM(A.VALORCHEQUE),
 * which SQL yields as NULL when no row matches.
 */
public static String selectmax="select  sum(A.VALORCHEQUE)  from (SELECT A.CPERSONA, CTIPOIDENTIFICACION, IDENTIFICACION,  B.NOMBRELEGAL NOMB, C.CIDIOMA, C.CTIPOINSTITUCION, C.DESCRIPCION  DESCRIPCIONTIPOINSTITUCION, A.CODIGOINSTITUCION CODINST, CODIGOINSTITUCIONACH, A.RUTATRANSITO FROM TJURIDICOINFORMACIONBASICA A,  TPERSONA B,  TTIPOSINSTITUCION C WHERE A.CPERSONA = B.CPERSONA  AND   A.CTIPOINSTITUCION = C.CTIPOINSTITUCION  AND A.CTIPOINSTITUCION IN ('ADF','BAN','FIN','COP','MUT') AND A.FHASTA =:v_timestamp  AND B.FHASTA =:v_timestamp AND C.FHASTA = :v_timestamp )TP, TSUBSISTEMATRANSACCIONES TSB,  TUCITRANSACCIONESDIA U,TMOTIVOSESTATUSCHEQUE MT, TCUENTACHEQUESLOCALES A   inner join  TCUENTA b INNER JOIN  TMONEDASID M on m.CMONEDA= b.CMONEDA on a.CCUENTA= b.CCUENTA   INNER JOIN TPERSONA Z ON z.CPERSONA =b.CPERSONA_CLIENTE \tinner join TRUTATRANSITO R  ON a.RUTATRANSITO= R.RUTATRANSITO   where locate('-',a.rutatransito) > 0  AND A.NUMEROMENSAJE=U.NUMEROMENSAJE  AND U.CSUBSISTEMA= TSB.CSUBSISTEMA  AND U.CTRANSACCION= TSB.CTRANSACCION  AND A.CMOTIVOESTATUSCHEQUE =MT.CMOTIVOESTATUSCHEQUE  And B.FHASTA =:v_timestamp AND B.FHASTA =Z.FHASTA  AND INTEGER(TP.CODINST)=INTEGER (Left(a.rutatransito,locate('-',a.rutatransito)-1)) AND Left(a.rutatransito,locate('-',a.rutatransito)-1) like :BANCO  AND  A.FECHALOTE_CAMARA =:FECHA  AND DEVUELTO =1  and M.CODIGONUMERICO like :CODMONEDA  and A.CSUCURSAL LIKE :SUCURSAL  AND A.COFICINA LIKE :OFICINA ";	
/**
 * Each constant names both a Detail field read by setQuery and the ':NAME' placeholder it fills,
 * so it must match that placeholder in both query strings.
 */
public final static String FECHA="FECHA";
public final static String CODMONEDA="CODMONEDA";
public final static String BANCO="BANCO";
public final static String OFICINA="OFICINA";
public final static String SUCURSAL="SUCURSAL";

/**
 * Page query built from selectcount and recreated on every getStructureField call; setQuery binds
 * on this field, so it must only run after the field is assigned.
 */
public SQLQuery sQL;
/**
 * Total query built from selectmax; it gets the same bindings as sQL but no paging limits.
 */
public SQLQuery sQL1;

/**
 * Returns the Detail it was given; without a TCUENTACHEQUESLOCALES table nothing is queried and
 * NUMPAG and SUMAIMP are not touched.
 */
public Detail execute(Detail pDetailArg) throws Exception {
        Detail pDetail = pDetailArg;
        Table structurefield = pDetail.findTableByName("TCUENTACHEQUESLOCALES");

        if (structurefield != null) {
            // Ejecutar la consulta
            ScrollableResults scrollresult = getStructureField(structurefield, pDetail);

            // Eleven target names, one for each column of the page query's SELECT list and in the
            // same order, from NOMB through FREAL.
            String[] pColumns = {"VPERSONASINSTITUCIONFINANCIERA+CODIGOINSTITUCION",
                                 "VCUENTACHEQUESLOCALES+CCUENTA", "TIPODOCUMENTO",
                                 "TSUBSISTEMATRANSACCIONES+DESCRIPCION", "NUMEROCHEQUE",
                                 "VCUENTACHEQUESLOCALES+VALORCHEQUE",
                                 "TMOTIVOSESTATUSCHEQUE+DESCRIPCION", "CUENTAGIRADA","RUTATRANSITO","PARTICION","FREAL"}; // Columnas del cursor a converti
            //Mover el cursor
            new ScrollToPage(scrollresult, // Cursor a mover
                             structurefield, // Registro al cual se convertira la lectura del cursor
                             pColumns);  // Columnas a mover
        }
        return pDetail;
    }

    private Detail setQuery(Detail pDetail) throws Exception {
        // FECHA is required: its value is turned to text and converted to java.sql.Date with no
        // null check, and both queries receive the same date.
        sQL.setDate(FECHA,
                     (Date) BeanManager.convertObject(pDetail.findFieldByName(FECHA).getValue().toString(),
                                                      java.sql.Date.class));
        sQL1.setDate(FECHA,
                    (Date) BeanManager.convertObject(pDetail.findFieldByName(FECHA).getValue().toString(),
                                                     java.sql.Date.class));
        // Each optional filter is bound the same way on both queries, so the total covers exactly
        // the rows being listed. A null value becomes '%'; otherwise its toString text is bound as
        // a LIKE pattern, so '%' or '_' inside it acts as a wildcard.
        if(pDetail.findFieldByName(CODMONEDA).getValue()==null)
        {
        	 sQL.setString(CODMONEDA, "%");
        	 sQL1.setString(CODMONEDA, "%");
        }
        else
        {
        	String val = pDetail.findFieldByName(CODMONEDA).getValue().toString();
        	sQL.setString(CODMONEDA, val);
            sQL1.setString(CODMONEDA,val);
        }
        if(pDetail.findFieldByName(SUCURSAL).getValue()==null)
        {
        	sQL.setString(SUCURSAL, "%");
        	sQL1.setString(SUCURSAL, "%");
        }
        else
        {
        	String val = pDetail.findFieldByName(SUCURSAL).getValue().toString();
        	sQL.setString(SUCURSAL, val);
            sQL1.setString(SUCURSAL, val);
        }
        if(pDetail.findFieldByName(BANCO).getValue()==null)
        {
        	sQL.setString(BANCO, "%");
        	sQL1.setString(BANCO, "%");
        }
        else
        {
        	String val = pDetail.findFieldByName(BANCO).getValue().toString();
        	sQL.setString(BANCO, val);
            sQL1.setString(BANCO,val);
        }
        if(pDetail.findFieldByName(OFICINA).getValue()==null)
        {
        	sQL.setString(OFICINA, "%");
        	sQL1.setString(OFICINA, "%");
        }
        else
        {
        	String val = pDetail.findFieldByName(OFICINA).getValue().toString();
        	sQL.setString(OFICINA, val);
            sQL1.setString(OFICINA,val);
        }
        
        // One expiry timestamp fills every :v_timestamp placeholder, limiting institution, person,
        // account and client rows to those whose FHASTA equals it.
        sQL.setTimestamp("v_timestamp",
                                ApplicationDates.getDefaultExpiryTimestamp());
        sQL1.setTimestamp("v_timestamp",
                                ApplicationDates.getDefaultExpiryTimestamp());
        
        return pDetail;
    }

    private ScrollableResults getStructureField(Table structurefield,
                                                Detail pDetail) throws Exception {
        ScrollableResults scrollresult = null;
        BigDecimal SumaImporte= BigDecimal.ZERO;
        // Both queries must exist before setQuery runs, since it binds parameters through these
        // fields.
        sQL = Helper.getSession().createSQLQuery(selectcount);
        sQL1 = Helper.getSession().createSQLQuery(selectmax);
        pDetail = setQuery(pDetail);
        sQL.setReadOnly(true);
        sQL1.setReadOnly(true);
        // Offset is (page - 1) * page size; page 3 with 20 requested records skips 40 rows, while
        // page 1 or lower keeps the start at row 0.
        if (structurefield.getPageNumber() > 1) {
            sQL.setFirstResult((structurefield.getPageNumber() - 1) *
                                structurefield.getRequestedRecords());
        }
        // Fetches one row more than requested, e.g. 21 for a page of 20, and the cursor is
        // returned still open for ScrollToPage.
        sQL.setMaxResults(structurefield.getRequestedRecords() + 1);
        scrollresult = sQL.scroll();
        // NUMPAG is created if absent and holds the page number that was requested.
        pDetail.findFieldByNameCreate("NUMPAG").setValue(structurefield.getPageNumber());
        // No offset or limit is set on this query, so the sum spans all matching rows.
        ScrollableResults sr = sQL1.scroll();
        while (sr.next()) {
    		// La suma puede venir nula cuando no hay registros; se conserva el valor anterior
    		try {
        		SumaImporte = (BigDecimal) BeanManager.convertObject(sr.get(0)
        				.toString(), BigDecimal.class);
        	} catch (Exception e) {
        	}
    	}
        sr.close();
        // With no matching rows the sum is null, its conversion fails, and SUMAIMP gets
        // BigDecimal.ZERO.
        pDetail.findFieldByNameCreate("SUMAIMP").setValue(SumaImporte);
        
        return scrollresult;
    }

}
