/*
 * Loads one page of received clearing checks for a batch date into the TLOTECHEQUESRECIBIDOS table
 * of the request Detail, and sets two status flags on it. execute calls getStructureField, which
 * reads the date and optional filters and first runs activeFlag and activeFlagSendNullFile to
 * write Flag and FlagEnvioArchivo. It then binds and pages the native union query and hands the
 * scrollable result to ScrollToPage. Every query only reads rows whose FHASTA equals the default
 * expiry timestamp.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Query para los cheques recibidos del tipo CAMARA
 */

public class CheckQualificationQueryBatch extends QueryCommand {
	/**
	 * Union of two selects over the same joins: type C checks in state OBS, PRO or REC, and type B
	 * rows in PEN, REC or PRO; UNION also drops duplicate rows. PRESENT is the last three
	 * characters of RUTATRANSITO. DIFERIDO is 1 only when a delivered checkbook of type DIF covers
	 * the check number, and 0 when none matches. SE is 1 for product group 90. INCONSISTENCIA
	 * gives the reason description for DEV rows, otherwise the error text with '*' and '>'
	 * removed.
	 */
	private static final String SQL_LOAD_CHECK_BATCH=" SELECT SUBSTR(CH.RUTATRANSITO,length(CH.RUTATRANSITO)-2, 3) AS PRESENT, '000' AS GIRADA,   CH.CCUENTA, CH.TIPODOCUMENTO AS DOC, G.SIGLAS, CH.NUMEROCHEQUE,   COALESCE((SELECT CASE CTIPOCHEQUERA WHEN 'DIF' THEN 1 ELSE 0 END AS DIFER   FROM TCUENTACHEQUERAS WHERE CCUENTA = CH.CCUENTA AND CH.NUMEROCHEQUE BETWEEN PRIMERCHEQUE AND ULTIMOCHEQUE   AND FHASTA = C.FHASTA AND CESTATUSCHEQUERA = 'ENT'),0) AS DIFERIDO,   (SELECT CASE CGRUPOPRODUCTO WHEN '90' THEN 1 ELSE 0 END AS SE   FROM TCUENTA WHERE CCUENTA = CH.CCUENTA AND FHASTA = C.FHASTA) AS SE,   CH.VALORCHEQUE,   (SELECT CASE WHEN B.CESTATUSCHEQUE = 'DEV' THEN (SELECT A.DESCRIPCION FROM TMOTIVOSESTATUSCHEQUE A WHERE A.CESTATUSCHEQUE = B.CESTATUSCHEQUE  	 AND A.CMOTIVOESTATUSCHEQUE = B.CMOTIVOESTATUSCHEQUE AND A.FHASTA = CH.FHASTA) 	 ELSE REPLACE(REPLACE(B.TEXTOERROR,'*',''),'>','') END FROM TLOTETRANSACCIONENCABEZADOS B WHERE B.FECHALOTE = CH.FECHALOTE AND B.NUMEROLOTE = CH.NUMEROLOTE 	 AND B.NUMERODOCUMENTO = CH.NUMEROCHEQUE AND B.CRESULTADOREVERSO = CH.CUENTAGIRADA AND B.DESCRIPCIONADICIONAL = CH.RUTATRANSITO) AS INCONSISTENCIA,   CASE CH.ESTADOPROCESO WHEN 'PRO' THEN 'PROCESADO' ELSE CASE CH.ESTADOPROCESO WHEN 'OBS' THEN 'OBSERVADO' ELSE 'RECHAZADO' END END AS ESTADO,   1 AS FLAG, CH.CUENTAGIRADA, SUBSTR(CH.RUTATRANSITO,0,2) AS BANCO,   (SELECT CMOTIVOESTATUSCHEQUE FROM TLOTETRANSACCIONENCABEZADOS WHERE FECHALOTE = CH.FECHALOTE AND NUMEROLOTE = CH.NUMEROLOTE   AND NUMERODOCUMENTO = CH.NUMEROCHEQUE AND CRESULTADOREVERSO = CH.CUENTAGIRADA AND DESCRIPCIONADICIONAL = CH.RUTATRANSITO) AS MOTIVORECHAZO   FROM TLOTECHEQUESRECIBIDOS CH, TCUENTA C, TGRUPOSPRODUCTO G   WHERE CH.CTIPOCUENTACAMARA = :TIPOCUENTACAMARA   AND CH.FECHALOTE = :FECHA   AND SUBSTR(CH.RUTATRANSITO,0,2) LIKE :BANCO   AND (SELECT CMONEDA FROM TCUENTA WHERE FHASTA = :v_timestamp   AND CCUENTA = CH.CCUENTA) LIKE :MONEDA   AND CH.CCUENTA = C.CCUENTA   AND CH.NUMEROCHEQUE LIKE :NUMCHEQUE   AND CH.ESTADOPROCESO IN ('OBS', 'PRO', 'REC')   AND CH.TIPODOCUMENTO = 'C'   AND CH.FHASTA = :v_timestamp   AND C.FHASTA = :v_timestamp   AND C.CGRUPOPRODUCTO = G.CGRUPOPRODUCTO   AND C.CSUBSISTEMA = G.CSUBSISTEMA   AND C.FHASTA = G.FHASTA   UNION   SELECT SUBSTR(CH.RUTATRANSITO,length(CH.RUTATRANSITO)-2, 3) AS PRESENT, '000' AS GIRADA,   CH.CCUENTA, CH.TIPODOCUMENTO AS DOC, G.SIGLAS, CH.NUMEROCHEQUE,   COALESCE((SELECT CASE CTIPOCHEQUERA WHEN 'DIF' THEN 1 ELSE 0 END AS DIFER   FROM TCUENTACHEQUERAS WHERE CCUENTA = CH.CCUENTA AND CH.NUMEROCHEQUE BETWEEN PRIMERCHEQUE AND ULTIMOCHEQUE   AND FHASTA = C.FHASTA AND CESTATUSCHEQUERA = 'ENT'),0) AS DIFERIDO,   (SELECT CASE CGRUPOPRODUCTO WHEN '90' THEN 1 ELSE 0 END AS SE   FROM TCUENTA WHERE CCUENTA = CH.CCUENTA AND FHASTA = C.FHASTA) AS SE,   CH.VALORCHEQUE,   (SELECT CASE WHEN B.CESTATUSCHEQUE = 'DEV' THEN (SELECT A.DESCRIPCION FROM TMOTIVOSESTATUSCHEQUE A WHERE A.CESTATUSCHEQUE = B.CESTATUSCHEQUE  	 AND A.CMOTIVOESTATUSCHEQUE = B.CMOTIVOESTATUSCHEQUE AND A.FHASTA = CH.FHASTA) 	 ELSE REPLACE(REPLACE(B.TEXTOERROR,'*',''),'>','') END FROM TLOTETRANSACCIONENCABEZADOS B WHERE B.FECHALOTE = CH.FECHALOTE AND B.NUMEROLOTE = CH.NUMEROLOTE 	 AND B.NUMERODOCUMENTO = CH.NUMEROCHEQUE AND B.CRESULTADOREVERSO = CH.CUENTAGIRADA AND B.DESCRIPCIONADICIONAL = CH.RUTATRANSITO) AS INCONSISTENCIA,   CASE CH.ESTADOPROCESO WHEN 'PRO' THEN 'PROCESADO' ELSE CASE CH.ESTADOPROCESO WHEN 'OBS' THEN 'OBSERVADO' ELSE 'RECHAZADO' END END AS ESTADO,   1 AS FLAG, CH.CUENTAGIRADA, SUBSTR(CH.RUTATRANSITO,0,2) AS BANCO,   (SELECT CMOTIVOESTATUSCHEQUE FROM TLOTETRANSACCIONENCABEZADOS WHERE FECHALOTE = CH.FECHALOTE AND NUMEROLOTE = CH.NUMEROLOTE   AND NUMERODOCUMENTO = CH.NUMEROCHEQUE AND CRESULTADOREVERSO = CH.CUENTAGIRADA AND DESCRIPCIONADICIONAL = CH.RUTATRANSITO) AS MOTIVORECHAZO   FROM TLOTECHEQUESRECIBIDOS CH, TCUENTA C, TGRUPOSPRODUCTO G   WHERE CH.CTIPOCUENTACAMARA = :TIPOCUENTACAMARA   AND CH.FECHALOTE = :FECHA   AND SUBSTR(CH.RUTATRANSITO,0,2) LIKE :BANCO   AND (SELECT CMONEDA FROM TCUENTA WHERE FHASTA = :v_timestamp   AND CCUENTA = CH.CCUENTA) LIKE :MONEDA   AND CH.CCUENTA = C.CCUENTA   AND CH.NUMEROCHEQUE LIKE :NUMCHEQUE   AND CH.TIPODOCUMENTO = 'B'   AND CH.ESTADOPROCESO IN ('PEN','REC','PRO')   AND CH.FHASTA = :v_timestamp   AND C.FHASTA = :v_timestamp   AND C.CGRUPOPRODUCTO = G.CGRUPOPRODUCTO    AND C.CSUBSISTEMA = G.CSUBSISTEMA   AND C.FHASTA = G.FHASTA ";
	/**
	 * Bound to :TIPOCUENTACAMARA, so only checks of this clearing account type are listed.
	 */
	private static final Integer TIPOCUENTACAMARA=90;
	/**
	 * Counts rows in state REC for institution code 3 on the batch date; the count decides
	 * FlagEnvioArchivo.
	 */
	private static final String SQL_SEND_NULL_FILE=" select  count(*)    from TLOTECHEQUESRECIBIDOS l   where l.CODIGOINSTITUCION='3'   and l.ESTADOPROCESO='REC'  and l.FHASTA= :v_timestamp  and FECHALOTE=:P_FECHALOTE  " ;
	/**
	 * HQL for pending (PEN) type C checks of the batch date; whether any exists decides Flag.
	 */
	private static final String HQLRECEIVEDPEND= " select o from com.torravio.hb.persistence.lote.Tlotechecksreceived o  where o.pk.fechalote = :FECHA  and o.pk.fhasta = :v_timestamp  and o.estadoproceso = 'PEN'  and o.tipodocumento = 'C' " ;	
	/**
	 * Fills the page only when the request carries a TLOTECHEQUESRECIBIDOS table; otherwise the
	 * Detail is returned unchanged, flags included, since they are set only on the query path.
	 */
	@Override
	public Detail execute(Detail pDetail) throws Exception {       
        Table structurefield = pDetail.findTableByName("TLOTECHEQUESRECIBIDOS");
        if(structurefield != null) {
        	ScrollableResults  scrollresult = this.getStructureField(structurefield, pDetail);            
            // One name for each of the fifteen columns the query selects, so the select list and
            // this array have to change together.
            String[] pColumns = { "CSUCURSAL", "COFICINA", "CCUENTA", "TIPODOCUMENTO","FECHALOTE_CAMARA", "NUMEROCHEQUE", "DIFERIDO", "SUJETOAENCAJE", "VALORCHEQUE", "NUMEROMENSAJE", "ESTADOPROCESO", "VERSIONCONTROL", "CUENTAGIRADA", "RUTATRANSITO", "CODIGOINSTITUCION"};
            new ScrollToPage(scrollresult, structurefield, pColumns);
        }
        return pDetail;
	}
	    
    /**
     * Reads a mandatory field as text; a null value fails with NullPointerException, so FECHA must
     * be set.
     */
    private String getField(Detail detail, String field) {
        return detail.findFieldByName(field).getValue().toString();
    }    
    
    /**
     * Returns '%' for an empty field so the LIKE filter it feeds matches any non-null value; with
     * no CMONEDA set, every currency is listed.
     */
    private String getFieldOptional(Detail detail, String field) {
       return (detail.findFieldByName(field).getValue() == null) ? "%" : detail.findFieldByName(field).getValue().toString();  
    }
       
    private ScrollableResults getStructureField(Table structurefield, Detail detail) throws Exception {
        ScrollableResults rs = null;        
        String fechaLote = this.getField(detail, "FECHA") ;
        String cMoneda = this.getFieldOptional(detail, "CMONEDA");
        String cBanco = this.getFieldOptional(detail, "CBANCO");        
        String nCheque = this.getFieldOptional(detail, "NUMCHEQUE");
        // Both flag queries run before the listing query and write into the Detail, which must
        // already hold the Flag and FlagEnvioArchivo fields.
        this.activeFlag(fechaLote, detail);
        this.activeFlagSendNullFile(fechaLote, detail);
       
        SQLQuery sql = Helper.getSession().createSQLQuery(SQL_LOAD_CHECK_BATCH);
        sql.setInteger("TIPOCUENTACAMARA" , TIPOCUENTACAMARA);
        sql.setString("MONEDA",cMoneda);
        sql.setString("BANCO",cBanco);        
        sql.setString("NUMCHEQUE",nCheque);
        // FECHA arrives as text and is converted to java.sql.Date here and in both flag queries.
        sql.setDate("FECHA" , (java.sql.Date)BeanManager.convertObject(fechaLote, Date.class) );
        sql.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
        
        // The offset is (page - 1) times page size: page 3 with 10 requested records skips 20
        // rows; page 1 or lower starts at the first row.
        if(structurefield.getPageNumber().intValue() > 1)
            sql.setFirstResult((structurefield.getPageNumber().intValue() - 1) * structurefield.getRequestedRecords().intValue());
        
        // Fetches one row beyond the page size, e.g. 11 for a page of 10.
        sql.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
        rs = sql.scroll();
        // The create variant is used because these fields may be absent; VERSIONCONTROL is always
        // 1 and SECUENCIALOTE_CAMARA echoes the page number.
        detail.findFieldByNameCreate("VERSIONCONTROL").setValue(1);
        detail.findFieldByNameCreate("SECUENCIALOTE_CAMARA").setValue(detail.findTableByName("TLOTECHEQUESRECIBIDOS").getPageNumber());
        return rs;
    }
    
    private void activeFlag(String fechaLote, Detail detail) throws Exception {
    	UtilHB util = new UtilHB();
    	util.setSentence(HQLRECEIVEDPEND);
    	util.setDate("FECHA",(Date) BeanManager.convertObject(fechaLote, Date.class)  );
    	util.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
    	// Only whether a row comes back matters; its contents are not read.
    	Tlotechecksreceived received = (Tlotechecksreceived) util.getObject();
    	if(received == null){
    		detail.findFieldByName("Flag").setValue(0);
    	}
    	else{
    		detail.findFieldByName("Flag").setValue(1);
    	}
    	
    }
    
    private void activeFlagSendNullFile(String fechaLote, Detail detail) throws Exception {
    	// Stays empty when the query returns no row or a null first value; empty is not '0', so
    	// the flag then becomes 1.
    	String existeArchivoNull="";
    	SQLQuery sql = Helper.getSession().createSQLQuery(SQL_SEND_NULL_FILE);
    	sql.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
    	sql.setDate("P_FECHALOTE",(Date) BeanManager.convertObject(fechaLote, Date.class));
    	// Each list() call runs the count query again; the first element is the count, converted
    	// to text for the comparison below.
    	if(sql.list().size()>0){
    		if(sql.list().get(0)!=null){
    			existeArchivoNull=(String)BeanManager.convertObject(sql.list().get(0), String.class);
    			
    		}
    	}
    	// A count of zero gives FlagEnvioArchivo 0; any other count, e.g. 4, gives 1.
    	if(existeArchivoNull.compareTo("0")==0){
    		detail.findFieldByName("FlagEnvioArchivo").setValue(0);
    	}
    	else{
    		detail.findFieldByName("FlagEnvioArchivo").setValue(1);    		
    	}
    }
	}
