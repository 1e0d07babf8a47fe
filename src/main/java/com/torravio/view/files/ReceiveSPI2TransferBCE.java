/*
 * Receives one incoming interbank transfer row carried in a Detail and stores it as a pending
 * authorized-transfer record. executeNormal reads and normalizes the fields by padding
 * one-character codes, mapping the currency, resolving the beneficiary account and building the
 * detail text. saveAutorizerTransferDraft then numbers the record from the table's current maximum
 * plus the batch sequence, builds it through setTransfer, and saves and commits it, retrying with
 * a fresh number on failure. setTransfer falls back to default codes when lookups fail and picks
 * the order status: credited for card payments, otherwise from a person and account check. The
 * instance fields carry the computed key and the insert outcome across those recursive retries.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tpayordercodeid;
import com.torravio.hb.persistence.gene.Tconceptid;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.person.Torderpayaccounttype;
import com.torravio.hb.persistence.person.TorderpayaccounttypeKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.hb.persistence.service.TautorizertransferdraftKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.TransfersTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReceiveSPI2TransferBCE extends MaintenanceCommand {

    private static final Logger log = LoggerFactory.getLogger(ReceiveSPI2TransferBCE.class);

    private static final long serialVersionUID = 1L;

    /**
     * Key of the record being inserted; recomputed on every attempt and read again after the save
     * to write it back into the detail.
     */
    Long sgirotransferenciaautorizado = null;

    /**
     * Starting attempt number passed to the first save; the save method increments its own
     * parameter copy, so this field stays at 1.
     */
    Integer tries = 1;

    /**
     * Set to true before each save and to false only after a successful commit; after a failed
     * attempt and its retries, a value still true means the row was never stored and an exception
     * is thrown.
     */
    boolean errorInsert = true;

    public static final String HQL_SGIROS = "select max(pk.sgirotransferenciaautorizado) from com.torravio.hb.persistence.service.Tautorizertransferdraft ";

    public static final String HQL_CONSULTA_EXISTE_CUENTA = "from com.torravio.hb.persistence.acco.Taccount o where o.pk.ccuenta=:ccuenta and o.pk.fhasta=:v_timestamp ";

    private static final String HQL_CONSULTA_CUENTA_ANTERIOR = "from com.torravio.hb.persistence.acco.Taccount o where o.cuentaanterior=:cuentaanterior and o.pk.fhasta=:v_timestamp ";

    /**
     * Reads the incoming values, normalizes them, and delegates the insert; the same Detail is
     * returned with SGIROTRANSFERENCIAAUTORIZADO, DESCRIPCION_TRANSFERENCIA and
     * VALOR_TOTAL_BLOQUEO added or updated.
     */
    @Override
    public Detail executeNormal(final Detail pDetail) throws Exception {

        // obtiene la compania

        Integer ccompania = pDetail.getCompany();

        // OBTIENE LOS DATOS DE LA TRANSACCCION

        Integer numopi = (Integer) BeanManager.convertObject(pDetail.findFieldByName("NUMOPIACREDITAR").getValue(), Integer.class);

        Long numcorte = (Long) BeanManager.convertObject(pDetail.findFieldByName("NUMCORTEPROCESOOPI").getValue(), Long.class);

        // Dates arrive as text in dd/MM/yyyy HH:mm:ss form; a null field value yields a null date
        // here.
        Timestamp fdesdefinal = getTimeStamp(pDetail, "FECHAREGISTRO");

        Date fcompensacion = getDate(pDetail, "FCOMPENSACIONOPI");

        String sgiro = (String) BeanManager.convertObject(pDetail.findFieldByName("NUMEROREFERENCIA").getValue(), String.class);

        String codigoordenpago = (String) pDetail.findFieldByName("CODIGOORDENPAGO").getValue();

        // A one-character payment-order code is left-padded so it matches two-character table
        // codes, e.g. "7" becomes "07"; other lengths pass through unchanged.
        Integer tamanio = codigoordenpago.length();

        if (tamanio == 1)
            codigoordenpago = "0" + codigoordenpago;

        String cmoneda = (String) pDetail.findFieldByName("CODMONEDA").getValue();

        // Only the value "1" is translated to "USD"; any other currency code is stored as
        // received.
        if ((cmoneda.compareTo("1")) == 0)
            cmoneda = "USD";

        // The value is turned into text before parsing, so a null MONTO becomes "null" and fails
        // with NumberFormatException.
        BigDecimal monto = new BigDecimal("" + pDetail.findFieldByName("MONTO").getValue());

        String cconcepto = (String) pDetail.findFieldByName("CCONCEPTO").getValue();

        String ccuenta_debito = (String) pDetail.findFieldByName("CUENTADEBITO").getValue();

        String ctipocuentaordenante = (String) pDetail.findFieldByName("CTIPOCUENTAORDENANTE").getValue();

        Integer tamanio2 = ctipocuentaordenante.length();

        if (tamanio2 == 1)
            ctipocuentaordenante = "0" + ctipocuentaordenante;

        String nombreordenante = (String) pDetail.findFieldByName("NOMBREORDENANTE").getValue();

        String cuentabancobeficiario = (String) pDetail.findFieldByName("CUENTABANCOBENEFICIARIO").getValue();

        // When the account is unknown it is swapped for the current account linked to it as a
        // previous account, and the detail field is overwritten so later steps see the resolved
        // number.
        cuentabancobeficiario = this.verifyAccount(cuentabancobeficiario, pDetail.getCompany());

        pDetail.findFieldByName("CUENTABANCOBENEFICIARIO").setValue(cuentabancobeficiario);

        String ctipocuentaordenpago = (String) pDetail.findFieldByName("CTIPOCUENTAORDENPAGO").getValue();

        Integer tamanio3 = ctipocuentaordenpago.length();

        if (tamanio3 == 1)
            ctipocuentaordenpago = "0" + ctipocuentaordenpago;

        String nombrebeneficiario = (String) pDetail.findFieldByName("NOMBREBENEFICIARIO").getValue();

        // generar el detalle

        String cdebito = this.getCuentaBCETranfer(ccompania);
        // TIPOTARJETATRANSFER holds the account-type code that marks the beneficiary as a card
        // rather than an account; each card check below compares against it.
        String tipocuenta = this.getTipoCuenta(ccompania);
        String coficina = (String) BeanManager.convertObject(pDetail.findFieldByName("COFICINA").getValue(), String.class);
        String detalle = (String) pDetail.findFieldByName("DETALLE").getValue();
        // The detail text collects notes for the operator: the origin office always, the card
        // number for card payments, and a missing-account note for non-card payments whose
        // resolved account is still unknown.
        detalle = detalle + " Oficina banco Origen: " + coficina;

        if (ctipocuentaordenpago.compareTo(tipocuenta) == 0)
            detalle = detalle + " Numero Tarjeta: " + cuentabancobeficiario;

        if (!this.accountExists(cuentabancobeficiario, pDetail.getCompany()))
            if (!(ctipocuentaordenpago.compareTo(tipocuenta) == 0))
                detalle = detalle + " Cuenta No existe: " + cuentabancobeficiario;

        String identificacionbeneficiario = (String) pDetail.findFieldByName("IDENTIFICACIONBENEFICIARIO").getValue();

        Long numunicoref = (Long) BeanManager.convertObject(pDetail.findFieldByName("NUMREFBCE").getValue(), Long.class);

        Long numsec = (Long) BeanManager.convertObject(pDetail.findFieldByName("NUMSECBCE").getValue(), Long.class);

        String cuentainstordenantebce = (String) pDetail.findFieldByName("NUMCUENTABCEORDENANTE").getValue();

        Timestamp fhasta = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;

        String cusuario = pDetail.getUser();

        Long seclote = (Long) BeanManager.convertObject(pDetail.findFieldByName("$SECUENCIA").getValue(), Long.class);

        Integer numerolote = (Integer) BeanManager.convertObject(pDetail.findFieldByName("NUMEROLOTE").getValue(), Integer.class);

        // obtiene la descripcion de la transaccion desde el parametro DES_TRANSACCION de la compania
        TsystemparametercompanyKey tsystemparametercompanyKey = new TsystemparametercompanyKey(pDetail.getCompany(), "DES_TRANSACCION", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, tsystemparametercompanyKey);
        // The description is copied both into the detail and, through setTransfer, into the
        // record's direccion column.
        String descripcionTransaccion = tsystemparametercompany.getValortexto();
        pDetail.findFieldByNameCreate("DESCRIPCION_TRANSFERENCIA").setValue(descripcionTransaccion);

        pDetail.findFieldByNameCreate("VALOR_TOTAL_BLOQUEO").setValue(BigDecimal.ZERO);
        // Reset before saving so that an outcome left over from an earlier call on this instance
        // does not hide a failed insert.
        this.errorInsert = true;
        this.saveAutorizerTransferDraft(seclote, pDetail, fhasta, fdesdefinal, codigoordenpago, cmoneda, monto, cconcepto,
                ctipocuentaordenante, nombreordenante, ctipocuentaordenpago, nombrebeneficiario, detalle,
                identificacionbeneficiario, numunicoref, numsec, ccuenta_debito, cdebito, cuentabancobeficiario, tipocuenta,
                cuentainstordenantebce, sgiro, cusuario, numcorte, numopi, fcompensacion, numerolote, descripcionTransaccion,tries);
        return pDetail;
    }

    /**
     * Computes the key, builds and saves the record in its own commit, and on failure rolls back
     * and calls itself with a new key. Starting from tries = 1, retries happen while tries is 1
     * through 10, so at most 11 attempts are made before SPI2-001 is thrown.
     */
    private void saveAutorizerTransferDraft(Long seclote, Detail pDetail, Timestamp fhasta, Timestamp fdesdefinal, String codigoordenpago,
            String cmoneda, BigDecimal monto, String cconcepto, String ctipocuentaordenante, String nombreordenante,
            String ctipocuentaordenpago, String nombrebeneficiario, String detalle, String identificacionbeneficiario,
            Long numunicoref, Long numsec, String ccuenta_debito, String cdebito, String cuentabancobeficiario, String tipocuenta,
            String cuentainstordenantebce, String sgiro, String cusuario, Long numcorte, Integer numopi, Date fcompensacion, Integer numerolote, String descripcionTransaccion,Integer tries) throws InterruptedException, Exception {

        // Each attempt asks for a fresh maximum, so a retry after a key collision can pick up a
        // number taken by a concurrent insert.
        Long sgirot = this.secuencia();

        // crea registro y persiste
        sgirotransferenciaautorizado = seclote + sgirot;

        Field f1 = new Field("SGIROTRANSFERENCIAAUTORIZADO", sgirotransferenciaautorizado.toString());
        f1.setDatatype("java.lang.String");

        pDetail.addField(f1);

        Tautorizertransferdraft ttransfer = setTransfer(sgirotransferenciaautorizado, fhasta, fdesdefinal, codigoordenpago, cmoneda,
                monto, cconcepto, ctipocuentaordenante, nombreordenante, ctipocuentaordenpago, nombrebeneficiario, detalle,
                identificacionbeneficiario, numunicoref, numsec, ccuenta_debito, cdebito, cuentabancobeficiario, tipocuenta,
                cuentainstordenantebce, sgiro, cusuario, numcorte, numopi, fcompensacion, pDetail.getMessageId(),
                pDetail.getCompany(), pDetail.getAccountingDate(), seclote, numerolote, descripcionTransaccion);

        try {
            // Commit happens here rather than at the end of the command, so each transfer row is
            // stored independently of the rest of the batch.
            Helper.save(ttransfer);
            Helper.commitTransaction();
            this.errorInsert = false;
        }
        catch (Exception e) {
            // The failed transaction is rolled back before a new one is opened for the retry, so
            // the retry does not run in the failed session state.
            Helper.rollbackTransaction();
            // reintenta hasta 10 veces con una nueva secuencia
            if (tries <= 10) {            
                Helper.beginTransaction();
                // The pre-increment makes the logged number the attempt about to run, and the
                // incremented value is what the recursive call receives.
                log.error("Problemas al guardar bean de TGIROSTRANSFERENCIASAUTORIZADO, reintentando recursivamente #" + ++tries + "... ", e);
                Thread.sleep(1000);
                this.saveAutorizerTransferDraft(seclote, pDetail, fhasta, fdesdefinal, codigoordenpago, cmoneda, monto, cconcepto, ctipocuentaordenante,
                        nombreordenante, ctipocuentaordenpago, nombrebeneficiario, detalle, identificacionbeneficiario, numunicoref, numsec, ccuenta_debito,
                        cdebito, cuentabancobeficiario, tipocuenta, cuentainstordenantebce, sgiro, cusuario, numcorte, numopi, fcompensacion, numerolote, 
                        descripcionTransaccion,tries);
            }
            // Reached after the retries return; a successful deeper attempt has cleared the flag,
            // so only a final failure throws, carrying the root cause message when there is one.
            if (this.errorInsert) {            
                throw new TorravioException("SPI2-001", "NO SE PUDO INSERTAR REGISTRO " + (e.getCause() != null ? e.getCause() : e).getMessage());
            }
        }
        // Opens a new transaction after the commit so that later work in the same request has one
        // to run in.
        Helper.beginTransaction();
        // Replaces the text value added earlier with the numeric key of the attempt that was
        // saved.
        pDetail.findFieldByNameCreate("SGIROTRANSFERENCIAAUTORIZADO").setValue(sgirotransferenciaautorizado);
        log.debug("==========================================> envia " +
                          "NUMEROMENSAJE:" + pDetail.getMessageId() +
                          "SGIROTRANSFERENCIAAUTORIZADO:" + sgirotransferenciaautorizado);
    }

    /**
     * Returns null when the field value is null; otherwise reorders the text through getFdesde and
     * converts it to a SQL date.
     */
    public Date getDate(Detail pDetail, String parameter) {
        String fcorteconfirma = (String) pDetail.findFieldByName(parameter).getValue();

        Date fconfirmacion = null;
        if (fcorteconfirma != null) {
            String  fdesdeConfirmacion = this.getFdesde(fcorteconfirma);
            fconfirmacion =(Date) BeanManager.convertObject(fdesdeConfirmacion, Date.class);
       
        }
        return fconfirmacion;
    }

    /**
     * Same conversion as getDate, but the result keeps the time of day as a Timestamp.
     */
    public Timestamp getTimeStamp(Detail pDetail, String parameter) {
        String fdesdeinicial = (String) pDetail.findFieldByName(parameter).getValue();

        Timestamp fdesdefinal = null;
        if (fdesdeinicial != null) {
            String fdesde = getFdesde(fdesdeinicial);
            fdesdefinal = (Timestamp) BeanManager.convertObject(fdesde, Timestamp.class);
            
        }
        return fdesdefinal;
    }

    

    /**
     * Returns the account unchanged when it exists in the company; otherwise the lookup by
     * previous account number decides the value.
     */
    private String verifyAccount(String cuentabancobeficiario, Integer compania) throws Exception {
        if(!this.accountExists(cuentabancobeficiario, compania))
            return this.getPreviousAccount(cuentabancobeficiario);
        else
            return cuentabancobeficiario;
    }

    private String getPreviousAccount(String cuentaanterior) {
        UtilHB utilHB = new UtilHB();
        Taccount tcuenta = null;
        String cuentabancoordenante = null;

        // Left-pads to 10 digits, e.g. "12345" becomes "0000012345"; an input of 10 or more
        // characters gets no padding, since StringUtils.repeat returns an empty string for a count
        // of zero or below.
        cuentaanterior = StringUtils.repeat("0", 10 - cuentaanterior.length()) + cuentaanterior;
        utilHB.setSentence(HQL_CONSULTA_CUENTA_ANTERIOR);
        utilHB.setString("cuentaanterior", cuentaanterior);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        try {
            // A query failure, for example more than one match, is treated the same as no match.
            tcuenta = (Taccount) utilHB.getObject();
        }
        catch (Exception e) {
            tcuenta = null;
        }

        // Without a match the padded number is returned, not the original input, so callers
        // receive the 10-digit form.
        cuentabancoordenante = (tcuenta == null) ? cuentaanterior : tcuenta.getPk().getCcuenta();

        return cuentabancoordenante;
    }

    private String getCuentaBCETranfer(Integer company) throws Exception {
        TsystemparametercompanyKey tsystemparametercompanyKey = new TsystemparametercompanyKey(company, "CUENTABCETRANSFER", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // Session.get returns null for a missing parameter, so an unconfigured company fails on
        // getValortexto.
        Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) Helper.getSession().get(Tsystemparametercompany.class,
                tsystemparametercompanyKey);
        return tsystemparametercompany.getValortexto();
    }

    private String getTipoCuenta(Integer company) throws Exception {
        TsystemparametercompanyKey tsystemparametercompanyKey = new TsystemparametercompanyKey(company, "TIPOTARJETATRANSFER", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tsystemparametercompany tsystemparametercompany = (Tsystemparametercompany) Helper.getSession().get(Tsystemparametercompany.class,
                tsystemparametercompanyKey);
        return tsystemparametercompany.getValortexto();
    }

    public Long secuencia() throws Exception {
        Helper.flushTransaction();
        // The flush before the query makes records pending in this session count toward the
        // maximum; only rows whose fhasta is still in the future are considered, and an empty
        // table gives 1.
        SQLQuery query = Helper.createSQLQuery("select coalesce(max(sgirotransferenciaautorizado),0)+1 from tgirostransferenciasautorizado where fhasta>sysdate");
        return ((BigDecimal) query.uniqueResult()).longValue();

    }

    /**
     * The account counts as existing only if its current version, with the default expiry date, is
     * found for this company.
     */
    private boolean accountExists(String ccuenta, Integer compania) {
        return this.getAccount(ccuenta, compania) != null;
    }

    private Taccount getAccount(String ccuenta, Integer compania) {
        TaccountKey taKey = new TaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, compania);
        return (Taccount) Helper.getBean(Taccount.class, taKey);
    }

    /**
     * Looks up the beneficiary by identification and checks the credited account against that
     * person. A missing person, a missing account or an account owned by someone else each map to
     * their rejection status; when all pass, the caller's status is kept. Only the first matching
     * person is compared.
     */
    private String getValidationStatus(String personId, String account, Integer company, String defaultStatus) {
        UtilHB util = new UtilHB("from Tperson o where o.identificacion=:personId and o.pk.fhasta=:fhasta");
        util.setString("personId", personId);
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Tperson> lTp = util.getList(false);
        if (lTp.isEmpty()) {
            return TransfersTypes.ID_NO_EXSISTE.getStatus();
        }
        Tperson tp = lTp.get(0);
        Taccount ta = this.getAccount(account, company);
        if (ta == null) {
            return TransfersTypes.RECHAZADA_CUENTA_NO_EXISTE.getStatus();
        }
        else if (!ta.getCpersona_cliente().equals(tp.getPk().getCpersona())) {
            return TransfersTypes.RECHAZADA_BENEFICIARIO_NO_CORRESPONDE.getStatus();
        }
        return defaultStatus;

    }

    /**
     * The reverse operation changes nothing and returns the detail as given.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
    
    
    /**
     * Builds the unsaved record; it does not persist anything itself. The lookups below only test
     * whether each code exists in its catalog table.
     */
    private Tautorizertransferdraft setTransfer(Long sgirotransferenciaautorizado, Timestamp fhasta, Timestamp fdesdefinal,
            String codigoordenpago, String cmoneda, BigDecimal monto, String cconcepto, String ctipocuentaordenante,
            String nombreordenante, String ctipocuentaordenpago, String nombrebeneficiario, String detalle,
            String identificacionbeneficiario, Long numunicoref, Long numsec, String ccuenta_debito, String cdebito,
            String cuentabancobeficiario, String tipocuenta, String cuentainstordenantebce, String sgiro, String cusuario,
            Long numcorte, Integer numopi, Date fcompensacion, String numeroMensaje, Integer compania, Date fechaContable, Long seclote, Integer numerolote, String descripcionTransaccion)
            throws Exception {
        TautorizertransferdraftKey ttransferkey = new TautorizertransferdraftKey(sgirotransferenciaautorizado, fhasta);
        Tautorizertransferdraft ttransfer = new Tautorizertransferdraft(ttransferkey, ApplicationDates.getDBTimestamp());
        ttransfer.setFdesde(fdesdefinal);
        ttransfer.setFcompensacion(fcompensacion);

        // busca el codigo de orden de pago (IMPORTANTE)

        Tpayordercodeid tpayordercodeid = (Tpayordercodeid) Helper.getBean(Tpayordercodeid.class, codigoordenpago);

        // busca el codigo concepto (IMPORTANTE)

        Tconceptid tconceptid = (Tconceptid) Helper.getBean(Tconceptid.class, cconcepto);

        // busca el tipo de cuenta del ordenante (IMPORTANTE)

        TorderpayaccounttypeKey torderpayaccounttypeKey = new TorderpayaccounttypeKey("ES", ctipocuentaordenante, fhasta);

        Torderpayaccounttype torderpayaccounttype = (Torderpayaccounttype) Helper.getBean(Torderpayaccounttype.class,
                torderpayaccounttypeKey);

        // busca el tipo de cuenta del beneficiario (IMPORTANTE)

        TorderpayaccounttypeKey torderpayaccounttypeKey1 = new TorderpayaccounttypeKey("ES", ctipocuentaordenpago, fhasta);

        Torderpayaccounttype torderpayaccounttype1 = (Torderpayaccounttype) Helper.getBean(Torderpayaccounttype.class,
                torderpayaccounttypeKey1);

        // valores por defecto para los codigos que no existen en la tabla

        codigoordenpago = (tpayordercodeid != null) ? codigoordenpago : "01";

        cconcepto = (tconceptid != null) ? cconcepto : "4096";

        ctipocuentaordenante = (torderpayaccounttype != null) ? ctipocuentaordenante : "02";

        ctipocuentaordenpago = (torderpayaccounttype1 != null) ? ctipocuentaordenpago : "02";

        // GUARDANDO LOS DATOS EN LA TABLA

        ttransfer.setCcodigoorigenordenpago(codigoordenpago);
        ttransfer.setCmoneda(cmoneda);
        ttransfer.setMonto(monto);
        ttransfer.setCconcepto(cconcepto);
        ttransfer.setCtipocuentaordenpago_ordenante(ctipocuentaordenante);
        ttransfer.setNombreordenante(nombreordenante);
        ttransfer.setCtipocuentaordenpago(ctipocuentaordenpago);
        ttransfer.setNombrebeneficiario(nombrebeneficiario);
        ttransfer.setDetalle(detalle);
        ttransfer.setIdentificacionbeneficiario(identificacionbeneficiario);
        ttransfer.setCpersona_companiadebito(compania);
        ttransfer.setNumeroreferencia(numunicoref);
        ttransfer.setNumerounicoorden(String.valueOf(numsec));
        ttransfer.setCuentabancoordenante(ccuenta_debito);
        ttransfer.setCcuenta_debito(cdebito);
        ttransfer.setFingreso(fechaContable);
        ttransfer.setDireccion(descripcionTransaccion);
        ttransfer.setImpuestos(BigDecimal.ZERO);
        // The credit account is filled only for an existing account that is not a card; otherwise
        // it is left empty.
        if (this.accountExists(cuentabancobeficiario, compania))
            if (!(ctipocuentaordenpago.compareTo(tipocuenta) == 0))
                ttransfer.setCcuenta_credito(cuentabancobeficiario);
        ttransfer.setCuentabancoordenantebce(cuentainstordenantebce);
        ttransfer.setNumerodocumento(sgiro);
        // Default status is SOL; card payments are switched to AUT and marked credited without any
        // person check.
        ttransfer.setEstatusgirotransferencia("SOL");
        if (ctipocuentaordenpago.compareTo(tipocuenta) == 0) {
            ttransfer.setEstatusgirotransferencia("AUT");
            ttransfer.setCestatusordenpago(TransfersTypes.ACREDITADA.getStatus());
        }
        // Si no es tarjeta, valida la identificacion y la cuenta del beneficiario
        if (!(ctipocuentaordenpago.compareTo(tipocuenta) == 0)) {
            // For non-card payments the order status comes from getValidationStatus, which returns
            // the current value of the new record when every check passes.
            String currentStatus = ttransfer.getCestatusordenpago();
            String nextStatus = this.getValidationStatus(identificacionbeneficiario, cuentabancobeficiario, compania, currentStatus);
            ttransfer.setCestatusordenpago(nextStatus);
        }
        ttransfer.setTipotransferencia("SPIR");
        // The lot number is stored as text here and the batch sequence is stored in the
        // commissions column; a null NUMEROLOTE throws NullPointerException here.
        ttransfer.setNumeroformulario(numerolote.toString());
        ttransfer.setComisiones(BigDecimal.valueOf(seclote));
        ttransfer.setCusuario(cusuario);
        ttransfer.setNumerocorteproceso(numcorte);
        ttransfer.setNumerotransferencias(numopi);
        ttransfer.setNumeromensaje(numeroMensaje);

        log.debug("==========================================> inserta registro " +
                          "NUMEROMENSAJE:" + numeroMensaje +
                          "SGIROTRANSFERENCIAAUTORIZADO:" + sgirotransferenciaautorizado);
        

        return ttransfer;

    }
    
 

    /**
     * Convierte una fecha con formato dd/MM/yyyy HH:mm:ss al formato yyyy-MM-dd HH:mm:ss usado en el modelo.
     * @param fdesdeinicial
     * @return
     */
    private String getFdesde(String fdesdeinicial) {
        String anio = fdesdeinicial.substring(6, 10);
        String mes = fdesdeinicial.substring(3, 5);
        String dia = fdesdeinicial.substring(0, 2);
        String hora = fdesdeinicial.substring(11, 13);
        String min = fdesdeinicial.substring(14, 16);
        String seg = fdesdeinicial.substring(17, 19);

        String fdesde = anio + "-" + mes + "-" + dia + " " + hora + ":" + min + ":" + seg;
        return fdesde;
    }

}
