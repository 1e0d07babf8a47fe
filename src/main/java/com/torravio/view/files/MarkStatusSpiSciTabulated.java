/*
 * Reads a batch number, batch date, transaction sequence and batch type from the injected detail
 * and loads the matching batch header. It then uses the header's result code to set the
 * payment-order status of each authorized transfer record tied to the detail's NUMSECBCE value.
 * The check methods share the instance field verified: process clears it for each record, and a
 * check that assigns a status sets it so later checks that test it are skipped. This makes the
 * call order in process meaningful, with checkSinEstado last as the fallback. Each record is saved
 * after its checks, and the reverse path only flags the detail.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.processor.bijection.In;
import com.torravio.processor.maintenance.MaintenanceCommandNG;
import com.torravio.view.acco.TransfersTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

/**
 * Actualiza el estado de las transferencias SPI autorizadas de acuerdo al
 * resultado registrado en el encabezado del lote procesado.
 */
public class MarkStatusSpiSciTabulated extends MaintenanceCommandNG {

    private static final long serialVersionUID = 1L;
    
    /**
     * Source of every input here: the batch key fields read in executeNormal and the NUMSECBCE and
     * VALOR_TOTAL_BLOQUEO fields read in process.
     */
    @In
    private Detail pDetail;
    
    /**
     * Binds to getTransferSPI, which sets v_timestamp to
     * ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, so only rows whose fhasta equals that value are
     * returned.
     */
    private static final String HQL_TRANSFERSPI = " from com.torravio.hb.persistence.service.Tautorizertransferdraft o  where "
            + "o.pk.sgirotransferenciaautorizado = :sgirotransferenciaautorizado "
            + " and o.pk.fhasta= :v_timestamp";

    /**
     * A header matches only when all three key parts agree: batch number, batch date (bound
     * through the fdesde parameter) and transaction sequence.
     */
    private static final String HQL_CONSULTA_TLOTETRANENCABEZADOS = "from com.torravio.hb.persistence.lote.Theadlinetransactionlote o where "
            + "o.pk.numerolote=:numerolote and "
            + "o.pk.fechalote=:fdesde and "
            + "o.pk.stransaccion=:stransaccion ";
    
    /**
     * Per-record flag: true once a check has assigned a status to the current transfer in the loop
     * of process.
     */
    private boolean verified=false;
    
    @Override
    public void executeNormal() throws Exception {
        Integer numerolote = (Integer) BeanManager.convertObject(pDetail.findFieldByName("NUMEROLOTE").getValue(),
                Integer.class);
        // The "$SECUENCIA" field becomes the stransaccion part of the header key.
        Integer sectransaccion = (Integer) BeanManager.convertObject(
                pDetail.findFieldByName("$SECUENCIA" ).getValue(),
                Integer.class);

        Date fechalote = (Date) BeanManager.convertObject(pDetail.findFieldByName("FECHALOTE").getValue(), Date.class);
        String tipolote = (String) pDetail.findFieldByName("$TIPOLOTE").getValue();
        Date fcompensacion = pDetail.getAccountingDate();
        // fechalote is passed as the fcontable argument, which getLoteEncabezado binds as the
        // header's batch date.
        process(numerolote, fechalote, sectransaccion, fcompensacion, tipolote);
    }

    public void process(Integer numlote, Date fcontable, Integer sectransaccion, Date fcompensacion, String tipolote) throws Exception {

        Theadlinetransactionlote thead = getLoteEncabezado(numlote, fcontable, sectransaccion);
        // A missing header aborts the command with the key values in the message, before any
        // transfer is read or changed.
        if (thead == null) {
            throw new Exception("Batch header not found: numerolote=" + numlote
                    + ", fechalote=" + fcontable + ", stransaccion=" + sectransaccion);
        }
        // The result code must be non-null, since every check calls compareTo on it.
        String cresult = thead.getCresultado();
        Long sgirotransferenciaautorizado = pDetail.findFieldByName("NUMSECBCE").getLongValue();
        // An empty list means the loop runs zero times and nothing is saved.
        List<Tautorizertransferdraft> ttransfer = getTransferSPI(sgirotransferenciaautorizado);

        for (Tautorizertransferdraft tautorizacion : ttransfer) {
            // Without this reset, a status assigned to one record would make the guarded checks
            // skip the next record.
            verified = false;
            // Trace for cresult "DVI004": the success check does nothing, checkSinFondos sets
            // SIN_FONDOS and verified, and the remaining checks including checkSinEstado then
            // skip.
            checkCuentaAcreditadaDebitada(cresult, tautorizacion, tipolote);
            checkCuentaCerrada(cresult, tautorizacion);
            checkCuentaCancelada(cresult, tautorizacion);
            checkCuentaNoExiste(cresult, tautorizacion);
            checkCuentaBloqueada(cresult, tautorizacion);
            checkCuentaBloqueadaCredito(cresult, tautorizacion);
            checkCuentaInmovilizadaCredito(cresult, tautorizacion);
            checkSinFondos(cresult, tautorizacion);
            checkIdNoExiste(cresult, tautorizacion);
            checkBeneficiarioNoCorresponde(cresult, tautorizacion);
            checkSinEstado(tautorizacion);
            // Only on success, the impuestos field receives the detail's VALOR_TOTAL_BLOQUEO
            // amount.
            if (cresult.compareTo("0") == 0) {
                BigDecimal valueBlock = pDetail.findFieldByName("VALOR_TOTAL_BLOQUEO").getBigDecimalValue();
                tautorizacion.setImpuestos(valueBlock);
            }
            Helper.saveOrUpdate(tautorizacion);
        }
    }

    /**
     * Code DVI391 maps to the ID_NO_EXSISTE status.
     */
    public void checkIdNoExiste(String cresult, Tautorizertransferdraft tautorizacion) throws Exception {
        if (verified == false && cresult.compareTo("DVI391") == 0) {
            tautorizacion.setCestatusordenpago(TransfersTypes.ID_NO_EXSISTE.getStatus());
            verified = true; 
        }
    }

    /**
     * Code DVI275 maps to the RECHAZADA_BENEFICIARIO_NO_CORRESPONDE status.
     */
    public void checkBeneficiarioNoCorresponde(String cresult, Tautorizertransferdraft tautorizacion) throws Exception {
        if (verified == false && cresult.compareTo("DVI275") == 0) {
            tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_BENEFICIARIO_NO_CORRESPONDE.getStatus());
            verified = true; 
        }
    }

    private List<Tautorizertransferdraft> getTransferSPI(Long sgirotransferenciaautorizado) throws Exception {
        UtilHB utilHB = new UtilHB();
        List<Tautorizertransferdraft> ttransfer = null;
        utilHB.setSentence(HQL_TRANSFERSPI);
        utilHB.setLong("sgirotransferenciaautorizado", sgirotransferenciaautorizado);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        ttransfer = utilHB.getList(false);
        return ttransfer;
    }

    /**
     * A failure in the lookup propagates to the caller; null is returned when no header matches.
     */
    public Theadlinetransactionlote getLoteEncabezado(Integer numerolote, Date fcontable, Integer sectransaccion) throws Exception {

        try {
            UtilHB utilHB = new UtilHB();
            Theadlinetransactionlote tloteencabezados = null;
            utilHB.setSentence(HQL_CONSULTA_TLOTETRANENCABEZADOS);
            utilHB.setInteger("numerolote", numerolote);
            utilHB.setDate("fdesde", fcontable);
            utilHB.setInteger("stransaccion", sectransaccion);
            utilHB.setReadonly(true);
            tloteencabezados = (Theadlinetransactionlote) utilHB.getObject();
            return tloteencabezados;

        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Reads a text timestamp from the named detail field, reorders it through getFdesde and
     * converts it with BeanManager; a null field value yields a null Date.
     */
    public Date getDate(Detail pDetail, String parameter) {
        String fcorteconfirma = (String) pDetail.findFieldByName(parameter).getValue();
        Date date = null;
        if (fcorteconfirma != null) {
            String fdesdeConfirmacion = getFdesde(fcorteconfirma);
            date = (Date) BeanManager.convertObject(fdesdeConfirmacion, Date.class);
        }
        return date;
    }

    /**
     * Expects day at positions 0-1, month at 3-4, year at 6-9, hour at 11-12, minutes at 14-15 and
     * seconds at 17-18, and rebuilds them as year-month-day hour:min:sec; a string shorter than 19
     * characters throws StringIndexOutOfBoundsException.
     */
    private String getFdesde(String fdesdeinicial) {

        String anio = fdesdeinicial.substring(6, 10);
        String mes = fdesdeinicial.substring(3, 5);
        String dia = fdesdeinicial.substring(0, 2);
        String hora = fdesdeinicial.substring(11, 13);
        String min = fdesdeinicial.substring(14, 16);
        String seg = fdesdeinicial.substring(17, 19);

        return anio + "-" + mes + "-" + dia + " " + hora + ":" + min + ":" + seg;
    }


    /**
     * Runs first and does not test verified; for result "0", batch types SPI2, OPE2, SPIT, SPIC
     * and SPIP give ACREDITADA and any other type gives DEBITADA, and tipolote must then be
     * non-null.
     */
    public void checkCuentaAcreditadaDebitada(String cresult, Tautorizertransferdraft tautorizacion, String tipolote) throws Exception {
        if (cresult.compareTo("0") == 0) {
            if (tipolote.compareTo("SPI2") == 0
                    || tipolote.compareTo("OPE2") == 0
                    || tipolote.compareTo("SPIT") == 0
                    || tipolote.compareTo("SPIC") == 0
                    || tipolote.compareTo("SPIP") == 0
                    )
                tautorizacion.setCestatusordenpago(TransfersTypes.ACREDITADA.getStatus());
            else
                tautorizacion.setCestatusordenpago(TransfersTypes.DEBITADA.getStatus());
            // A successful result also marks the transfer itself with the AUT status.
            tautorizacion.setEstatusgirotransferencia("AUT");
            verified = true;
        }
    }

    /**
     * Codes DVI125, DVI124 and DVI002 map to RECHAZADA_CUENTA_CERRADA.
     */
    private void checkCuentaCerrada(String cresult, Tautorizertransferdraft tautorizacion) throws Exception {
        if (verified == false && cresult.compareTo("DVI125") == 0 || cresult.compareTo("DVI124") == 0|| cresult.compareTo("DVI002") == 0) {
            tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_CUENTA_CERRADA.getStatus());
            verified = true;
        }
    }

    /**
     * Codes DVI122 and DVI123 map to the same closed-account status as checkCuentaCerrada.
     */
    private void checkCuentaCancelada(String cresult, Tautorizertransferdraft tautorizacion) throws Exception {
        if (verified == false && cresult.compareTo("DVI122") == 0 || cresult.compareTo("DVI123") == 0) {
            tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_CUENTA_CERRADA.getStatus());
            verified = true;
        }
    }

    /**
     * Code GEN001 maps to RECHAZADA_CUENTA_NO_EXISTE.
     */
    private void checkCuentaNoExiste(String cresult, Tautorizertransferdraft tautorizacion) throws Exception {
        if (verified == false && cresult.compareTo("GEN001") == 0) {
            tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_CUENTA_NO_EXISTE.getStatus());
            verified = true;
        }
    }

    /**
     * Code DVI011 maps to RECHAZADA_CUENTA_BLOQUEADA, the same status checkCuentaBloqueadaCredito
     * assigns for DVI012 and DVI216.
     */
    private void checkCuentaBloqueada(String cresult, Tautorizertransferdraft tautorizacion) throws Exception {
        if (verified == false && cresult.compareTo("DVI011") == 0) {
            tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_CUENTA_BLOQUEADA.getStatus());
            verified = true;
        }
    }

    private void checkCuentaBloqueadaCredito(String cresult, Tautorizertransferdraft tautorizacion) throws Exception {
        if (verified == false && (cresult.compareTo("DVI012") == 0 || cresult.compareTo("DVI216") == 0)) {
            tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_CUENTA_BLOQUEADA.getStatus());
            verified = true;
        }
    }

    /**
     * Code DVI001 maps to RECHAZADA_CUENTA_INACTIVA.
     */
    private void checkCuentaInmovilizadaCredito(String cresult, Tautorizertransferdraft tautorizacion) throws Exception {
        if (verified == false && cresult.compareTo("DVI001") == 0) {
            tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_CUENTA_INACTIVA.getStatus());
            verified = true;
        }
    }

    /**
     * Codes DVI004 and FIN043 both map to SIN_FONDOS.
     */
    public void checkSinFondos(String cresult, Tautorizertransferdraft tautorizacion) throws Exception {
        if (verified == false && (cresult.compareTo("DVI004") == 0 || cresult.compareTo("FIN043") == 0)) {
            tautorizacion.setCestatusordenpago(TransfersTypes.SIN_FONDOS.getStatus());
            verified = true;
        }
    }

    /**
     * Fallback for any result code no earlier check matched, so every record leaves process with a
     * status.
     */
    private void checkSinEstado(Tautorizertransferdraft tautorizacion) throws Exception {
        if (verified == false) {
            tautorizacion.setCestatusordenpago(TransfersTypes.RECHAZADA_ORDEN_BENEFICIARIO.getStatus());
            verified = true;
        }
    }

    @Override
    public void executeReverse() throws Exception {
        // Reversal sets only the detail's reverse flag to "1"; statuses already written to
        // transfer records are not restored here.
        pDetail.setReverse("1");
    }
}
