/*
 * Pages through the received checks of one batch date for one clearing-account type, and sets
 * status flags on the same request. execute looks up the TLOTECHEQUESRECIBIDOS table in the
 * incoming Detail, runs one native SQL union for the requested page, and hands the scroll to
 * ScrollToPage with a fixed column list. Before that query runs, getStructureField reads the
 * filters from the Detail and calls two checks. One sets Flag from whether a pending 'C' check
 * exists for the date, and the other sets FlagEnvioArchivo from a count of rejected checks. Every
 * query pins FHASTA to the default expiry timestamp, so only rows carrying that value take part.
 */
package com.torravio.view.query;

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

public class CheckQualificationQueryBatch extends QueryCommand{

	

     /**
      * Both halves of the union return the same 15 columns; the first takes type 'C' documents in
      * OBS, PRO or REC, the second type 'B' in PEN, REC or PRO, and UNION drops identical rows.
      * PRESENT is the last three characters of RUTATRANSITO. DIFERIDO is 1 only when the check
      * number lies inside an 'ENT' checkbook range of type 'DIF', with COALESCE turning no match
      * into 0. SE is 1 for product group '90'. INCONSISTENCIA gives the reason description for a
      * 'DEV' header, otherwise the error text without '*' and '>'. ESTADO maps every state other
      * than PRO and OBS to RECHAZADO.
      */
     private static final String SQL_LOAD_CHECK_BATCH = " SELECT SUBSTR(CH.RUTATRANSITO,length(CH.RUTATRANSITO)-2, 3) AS PRESENT, '000' AS GIRADA, "
              + "  CH.CCUENTA, CH.TIPODOCUMENTO AS DOC, G.SIGLAS, CH.NUMEROCHEQUE, "
              + "  COALESCE((SELECT CASE CTIPOCHEQUERA WHEN 'DIF' THEN 1 ELSE 0 END AS DIFER "
              + "  FROM TCUENTACHEQUERAS WHERE CCUENTA = CH.CCUENTA AND CH.NUMEROCHEQUE BETWEEN PRIMERCHEQUE AND ULTIMOCHEQUE "
              + "  AND FHASTA = C.FHASTA AND CESTATUSCHEQUERA = 'ENT'),0) AS DIFERIDO, "
              + "  (SELECT CASE CGRUPOPRODUCTO WHEN '90' THEN 1 ELSE 0 END AS SE "
              + "  FROM TCUENTA WHERE CCUENTA = CH.CCUENTA AND FHASTA = C.FHASTA) AS SE, "
              + "  CH.VALORCHEQUE, "
              + "  (SELECT CASE WHEN B.CESTATUSCHEQUE = 'DEV' THEN (SELECT A.DESCRIPCION FROM TMOTIVOSESTATUSCHEQUE A WHERE A.CESTATUSCHEQUE = B.CESTATUSCHEQUE "
              + " \t AND A.CMOTIVOESTATUSCHEQUE = B.CMOTIVOESTATUSCHEQUE AND A.FHASTA = CH.FHASTA) "
              + "\t ELSE REPLACE(REPLACE(B.TEXTOERROR,'*',''),'>','') END FROM TLOTETRANSACCIONENCABEZADOS B WHERE B.FECHALOTE = CH.FECHALOTE AND B.NUMEROLOTE = CH.NUMEROLOTE "
              + "\t AND B.NUMERODOCUMENTO = CH.NUMEROCHEQUE AND B.CRESULTADOREVERSO = CH.CUENTAGIRADA AND B.DESCRIPCIONADICIONAL = CH.RUTATRANSITO) AS INCONSISTENCIA, "
              + "  CASE CH.ESTADOPROCESO WHEN 'PRO' THEN 'PROCESADO' ELSE CASE CH.ESTADOPROCESO WHEN 'OBS' THEN 'OBSERVADO' ELSE 'RECHAZADO' END END AS ESTADO, "
              + "  1 AS FLAG, CH.CUENTAGIRADA, SUBSTR(CH.RUTATRANSITO,0,2) AS BANCO, "
              + "  (SELECT CMOTIVOESTATUSCHEQUE FROM TLOTETRANSACCIONENCABEZADOS WHERE FECHALOTE = CH.FECHALOTE AND NUMEROLOTE = CH.NUMEROLOTE "
              + "  AND NUMERODOCUMENTO = CH.NUMEROCHEQUE AND CRESULTADOREVERSO = CH.CUENTAGIRADA AND DESCRIPCIONADICIONAL = CH.RUTATRANSITO) AS MOTIVORECHAZO "
              + "  FROM TLOTECHEQUESRECIBIDOS CH, TCUENTA C, TGRUPOSPRODUCTO G "
              + "  WHERE CH.CTIPOCUENTACAMARA = :TIPOCUENTACAMARA "
              + "  AND CH.FECHALOTE = :FECHA "
              + "  AND SUBSTR(CH.RUTATRANSITO,0,2) LIKE :BANCO "
              + "  AND (SELECT CMONEDA FROM TCUENTA WHERE FHASTA = :v_timestamp "
              + "  AND CCUENTA = CH.CCUENTA) LIKE :MONEDA "
              + "  AND CH.CCUENTA = C.CCUENTA "
              + "  AND CH.NUMEROCHEQUE LIKE :NUMCHEQUE "
              + "  AND CH.ESTADOPROCESO IN ('OBS', 'PRO', 'REC') "
              + "  AND CH.TIPODOCUMENTO = 'C' "
              + "  AND CH.FHASTA = :v_timestamp "
              + "  AND C.FHASTA = :v_timestamp "
              + "  AND C.CGRUPOPRODUCTO = G.CGRUPOPRODUCTO "
              + "  AND C.CSUBSISTEMA = G.CSUBSISTEMA "
              + "  AND C.FHASTA = G.FHASTA "
              + "  UNION "
              + "  SELECT SUBSTR(CH.RUTATRANSITO,length(CH.RUTATRANSITO)-2, 3) AS PRESENT, '000' AS GIRADA, "
              + "  CH.CCUENTA, CH.TIPODOCUMENTO AS DOC, G.SIGLAS, CH.NUMEROCHEQUE, "
              + "  COALESCE((SELECT CASE CTIPOCHEQUERA WHEN 'DIF' THEN 1 ELSE 0 END AS DIFER "
              + "  FROM TCUENTACHEQUERAS WHERE CCUENTA = CH.CCUENTA AND CH.NUMEROCHEQUE BETWEEN PRIMERCHEQUE AND ULTIMOCHEQUE "
              + "  AND FHASTA = C.FHASTA AND CESTATUSCHEQUERA = 'ENT'),0) AS DIFERIDO, "
              + "  (SELECT CASE CGRUPOPRODUCTO WHEN '90' THEN 1 ELSE 0 END AS SE "
              + "  FROM TCUENTA WHERE CCUENTA = CH.CCUENTA AND FHASTA = C.FHASTA) AS SE, "
              + "  CH.VALORCHEQUE, "
              + "  (SELECT CASE WHEN B.CESTATUSCHEQUE = 'DEV' THEN (SELECT A.DESCRIPCION FROM TMOTIVOSESTATUSCHEQUE A WHERE A.CESTATUSCHEQUE = B.CESTATUSCHEQUE "
              + " \t AND A.CMOTIVOESTATUSCHEQUE = B.CMOTIVOESTATUSCHEQUE AND A.FHASTA = CH.FHASTA) "
              + "\t ELSE REPLACE(REPLACE(B.TEXTOERROR,'*',''),'>','') END FROM TLOTETRANSACCIONENCABEZADOS B WHERE B.FECHALOTE = CH.FECHALOTE AND B.NUMEROLOTE = CH.NUMEROLOTE "
              + "\t AND B.NUMERODOCUMENTO = CH.NUMEROCHEQUE AND B.CRESULTADOREVERSO = CH.CUENTAGIRADA AND B.DESCRIPCIONADICIONAL = CH.RUTATRANSITO) AS INCONSISTENCIA, "
              + "  CASE CH.ESTADOPROCESO WHEN 'PRO' THEN 'PROCESADO' ELSE CASE CH.ESTADOPROCESO WHEN 'OBS' THEN 'OBSERVADO' ELSE 'RECHAZADO' END END AS ESTADO, "
              + "  1 AS FLAG, CH.CUENTAGIRADA, SUBSTR(CH.RUTATRANSITO,0,2) AS BANCO, "
              + "  (SELECT CMOTIVOESTATUSCHEQUE FROM TLOTETRANSACCIONENCABEZADOS WHERE FECHALOTE = CH.FECHALOTE AND NUMEROLOTE = CH.NUMEROLOTE "
              + "  AND NUMERODOCUMENTO = CH.NUMEROCHEQUE AND CRESULTADOREVERSO = CH.CUENTAGIRADA AND DESCRIPCIONADICIONAL = CH.RUTATRANSITO) AS MOTIVORECHAZO "
              + "  FROM TLOTECHEQUESRECIBIDOS CH, TCUENTA C, TGRUPOSPRODUCTO G "
              + "  WHERE CH.CTIPOCUENTACAMARA = :TIPOCUENTACAMARA "
              + "  AND CH.FECHALOTE = :FECHA "
              + "  AND SUBSTR(CH.RUTATRANSITO,0,2) LIKE :BANCO "
              + "  AND (SELECT CMONEDA FROM TCUENTA WHERE FHASTA = :v_timestamp "
              + "  AND CCUENTA = CH.CCUENTA) LIKE :MONEDA "
              + "  AND CH.CCUENTA = C.CCUENTA "
              + "  AND CH.NUMEROCHEQUE LIKE :NUMCHEQUE "
              + "  AND CH.TIPODOCUMENTO = 'B' "
              + "  AND CH.ESTADOPROCESO IN ('PEN','REC','PRO') "
              + "  AND CH.FHASTA = :v_timestamp "
              + "  AND C.FHASTA = :v_timestamp "
              + "  AND C.CGRUPOPRODUCTO = G.CGRUPOPRODUCTO  "
              + "  AND C.CSUBSISTEMA = G.CSUBSISTEMA "
              + "  AND C.FHASTA = G.FHASTA ";
     /**
      * Bound to :TIPOCUENTACAMARA with setInteger, so only checks whose CTIPOCUENTACAMARA equals
      * 90 are listed.
      */
     private static final Integer TIPOCUENTACAMARA = 90;
     /**
      * Returns a single count of REC rows from institution '3' for one batch date and the pinned
      * FHASTA; the caller only distinguishes zero from non-zero.
      */
     private static final String SQL_SEND_NULL_FILE=" select  count(*)    from TLOTECHEQUESRECIBIDOS l "
                                                                 + "  where l.CODIGOINSTITUCION='3' "
                                                                 + "  and l.ESTADOPROCESO='REC'  and l.FHASTA= :v_timestamp "
                                                                 + " and FECHALOTE=:P_FECHALOTE  ";
    /**
     * HQL over the mapped entity, so date and FHASTA are reached through the composite key pk. It
     * matches the 'C' half of the main query but for state PEN, which that half never lists.
     */
    private static final String HQLRECEIVEDPEND = " select o from com.torravio.hb.persistence.lote.Tlotechecksreceived o "
        + " where o.pk.fechalote = :FECHA "
        + " and o.pk.fhasta = :v_timestamp "
        + " and o.estadoproceso = 'PEN' "
        + " and o.tipodocumento = 'C' ";

	    /**
	     * If the Detail has no TLOTECHEQUESRECIBIDOS table, nothing runs, including the flag
	     * checks, and the Detail comes back as received; otherwise the same Detail instance is
	     * filled in and returned.
	     */
	    public Detail execute(Detail pDetail) throws Exception {
        Table structurefield = pDetail.findTableByName("TLOTECHEQUESRECIBIDOS");

        if (structurefield != null) {
            ScrollableResults scrollresult = getStructureField(structurefield, pDetail);
            // Fifteen names, the same count as the query's select list; each sits at the position
            // of a selected column (PRESENT at CSUCURSAL, GIRADA at COFICINA, MOTIVORECHAZO at
            // CODIGOINSTITUCION), so keep both lists the same length and order when changing
            // either.
            String[] pColumns = { "CSUCURSAL", "COFICINA",
                                  "CCUENTA", "TIPODOCUMENTO",
                                  "FECHALOTE_CAMARA", "NUMEROCHEQUE",
                                  "DIFERIDO", "SUJETOAENCAJE",
                                  "VALORCHEQUE", "NUMEROMENSAJE",
                                  "ESTADOPROCESO", "VERSIONCONTROL",
                                  "CUENTAGIRADA", "RUTATRANSITO",
                                  "CODIGOINSTITUCION" };

            // The ScrollToPage instance is not kept; constructing it is the only call made with
            // the scroll.
            new ScrollToPage(scrollresult, structurefield, pColumns);
        }

        return pDetail;
    }

    /**
     * A null field value makes toString throw NullPointerException, so this is used only for
     * FECHA, which the query cannot do without.
     */
    private String getField(Detail detail, String field) {
        return detail.findFieldByName(field).getValue().toString();
     }

    /**
     * Returns "%" when the field has no value; in a LIKE condition "%" matches any non-null value,
     * so an unset CMONEDA, CBANCO or NUMCHEQUE turns that filter off, while a value without
     * wildcards acts as an exact match.
     */
    private String getFieldOptional(Detail detail, String field) {
        return detail.findFieldByName(field).getValue() == null ? "%"
                : detail.findFieldByName(field).getValue().toString();
    }
	private ScrollableResults getStructureField(Table structurefield,
			Detail detail) throws Exception {
		ScrollableResults rs = null;
		String fechaLote = getField(detail, "FECHA");
		String cMoneda = getFieldOptional(detail, "CMONEDA");
		String cBanco = getFieldOptional(detail, "CBANCO");
		String nCheque = getFieldOptional(detail, "NUMCHEQUE");
                // Both flag checks use the same FECHA, run on every page request ahead of the main
                // query, and ignore its currency, bank and check-number filters.
                activeFlag(fechaLote,detail);
                activeFlagSendNullFile(fechaLote,detail);
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_LOAD_CHECK_BATCH);
                sql.setInteger("TIPOCUENTACAMARA", TIPOCUENTACAMARA);
                sql.setString("MONEDA", cMoneda);
                sql.setString("BANCO", cBanco);
                sql.setString("NUMCHEQUE", nCheque);
                // FECHA arrives as a String and is converted to java.sql.Date; the cast relies on
                // convertObject returning that type for Date.class.
                sql.setDate("FECHA", (Date) BeanManager.convertObject(fechaLote, Date.class));
                // The same timestamp fills every :v_timestamp in both halves of the union, so
                // checks, accounts and product groups are all matched on equal FHASTA.
                sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
                // Page numbers start at 1, and page 1 or lower starts at row 0. Example: page 3
                // with 10 requested records skips (3-1)*10 = 20 rows.
                if (structurefield.getPageNumber() > 1) {
                    sql.setFirstResult((structurefield.getPageNumber() - 1)
                                           * structurefield.getRequestedRecords());
                }
                // Fetches one row more than requested, e.g. 11 rows for a page of 10.
                sql.setMaxResults(structurefield.getRequestedRecords()+1);
                rs = sql.scroll();
                // VERSIONCONTROL is reset to 1 on each call and SECUENCIALOTE_CAMARA mirrors the
                // page number of the TLOTECHEQUESRECIBIDOS table.
                detail.findFieldByNameCreate("VERSIONCONTROL").setValue(1);
                detail.findFieldByNameCreate("SECUENCIALOTE_CAMARA").setValue(detail
                                                                                  .findTableByName("TLOTECHEQUESRECIBIDOS")
                                                                                  .getPageNumber());
		return rs;

	}

    /**
     * Sets Flag to 1 when getObject finds a pending 'C' check for the date, and to 0 when it
     * returns null; such checks never appear in the main list, whose 'C' half excludes PEN.
     */
    private void activeFlag(String fechaLote,Detail detail) throws Exception{
        UtilHB util= new UtilHB();
        util.setSentence(HQLRECEIVEDPEND);
        util.setDate("FECHA",(Date) BeanManager.convertObject(fechaLote, Date.class));
        util.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        Tlotechecksreceived received = (Tlotechecksreceived)util.getObject();
        if(received==null){
            detail.findFieldByName("Flag").setValue(0);
        }else {
          
            detail.findFieldByName("Flag").setValue(1);

        }
    }
    // Sets FlagEnvioArchivo to 1 when rejected checks of institution '3' exist for the batch date
    private void activeFlagSendNullFile(String fechaLote,Detail detail) throws Exception{
        String existeArchivoNull = "";
        SQLQuery sql= Helper.getSession().createSQLQuery(SQL_SEND_NULL_FILE);
        sql.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        sql.setDate("P_FECHALOTE",(Date) BeanManager.convertObject(fechaLote,Date.class));
     // The count is read from the first element of the result list and converted to a String
     // before comparison.
     if(sql.list().size()>0){
            if(sql.list().get(0)!=null){
          existeArchivoNull = (String) BeanManager.convertObject(sql.list().get(0), String.class);
            }
        }
      // Only the exact text "0" clears the flag; any other converted count, such as "3", sets
      // FlagEnvioArchivo to 1.
      if(existeArchivoNull.compareTo("0")==0){
          detail.findFieldByName("FlagEnvioArchivo").setValue(0);
      } else{
          detail.findFieldByName("FlagEnvioArchivo").setValue(1);
      }
    }

}
