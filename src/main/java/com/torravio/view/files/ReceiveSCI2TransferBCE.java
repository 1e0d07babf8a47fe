/*
 * Turns one incoming transfer detail into a saved authorized-transfer draft row. The draft is
 * filled from the first record of table TGIROSTRANSFERENCIASAUTORIZADO. The ordering account is
 * then checked and possibly replaced, and header values and a fresh key are added before the draft
 * is first saved and committed. Codes are padded, the currency is mapped, the credit account and
 * detail text are set, a validation status is worked out from person and account lookups, and the
 * row is saved, committed and evicted. The step order matters because later steps read fields
 * earlier ones set, and several steps write results back into the same detail.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.hb.persistence.service.TautorizertransferdraftKey;
import com.torravio.processor.bijection.In;
import com.torravio.processor.maintenance.MaintenanceCommandNG;
import com.torravio.view.acco.TransfersTypes;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ReceiveSCI2TransferBCE extends MaintenanceCommandNG {
	private static final long serialVersionUID = 1L;
	/**
	 * Injected request detail; every step reads its fields, and some write values back into it for
	 * the caller.
	 */
	@In
    private Detail pDetail;

    /**
     * Returns the highest key number across all drafts, whatever their expiry, or null when there
     * are none.
     */
    private static final String HQL_SGIROS = "select max(pk.sgirotransferenciaautorizado) "
            + "from com.torravio.hb.persistence.service.Tautorizertransferdraft ";
    /**
     * Finds the current version of an account, meaning the row whose expiry equals the default
     * expiry timestamp.
     */
    private static final String HQL_CONSULTA_EXISTE_CUENTA = "from com.torravio.hb.persistence.acco.Taccount o where o.pk.ccuenta=:ccuenta and o.pk.fhasta=:v_timestamp ";
    /**
     * One static lock for the whole JVM, so reading the max key and saving under the new key
     * happen one thread at a time within this JVM.
     */
    private static final Object SECUENCIA_LOCK = new Object();
    private static final String HQL_CONSULTA_CUENTA_ANTERIOR = "from com.torravio.hb.persistence.acco.Taccount o where o.cuentaanterior=:cuentaanterior"
            + " and o.pk.fhasta=:v_timestamp ";

    /**
     * Logs at debug level and rethrows the same exception, so the caller still sees the original
     * failure.
     */
    public void executeNormal() throws Exception {
        try {
            this.process();
        } catch (Exception e) {
            TorravioLogger.getLogger().debug(e);
            throw e;
        }
    }

    private void process() throws Exception {

        Tautorizertransferdraft ttransfer = new Tautorizertransferdraft();
        this.setFields(ttransfer);
        // Must follow setFields, because the ordering account it checks comes from the copied
        // table fields.
        this.verifyAccount(pDetail, ttransfer);
        this.addHeads(ttransfer);
        // Saves and commits the draft under its new key, so the saveOrUpdate below updates that
        // same row.
        this.addSecuencia(pDetail, ttransfer);
        this.addCodigoOrdenPago(ttransfer);
        this.addMoneda(ttransfer);
        this.addCtipoCuenta(ttransfer);
        this.addCuentaCredito(ttransfer);
        // Runs after addCuentaCredito because the status that method may set becomes the default
        // here.
        this.setTransferStatus(ttransfer);
        ttransfer.setNumeromensaje(pDetail.getMessageId());
        Helper.saveOrUpdate(ttransfer);
        // A new transaction is opened right after the commit so later work in this request has
        // one. Evicting detaches the draft so later session flushes leave it alone.
        Helper.commitTransaction();
        Helper.beginTransaction();
        Helper.getSession().evict(ttransfer);
    }

    public void addFCompensacion(Detail detail, Tautorizertransferdraft ttransfer) {
        Date fconfirmacion = this.getDate(pDetail, "FCOMPENSACIONOCI");
        ttransfer.setFcompensacion(fconfirmacion);
    }

    /**
     * Returns null when the field value is null. Otherwise the text is reordered by getFdesde and
     * converted to java.sql.Date by BeanManager. A field name that isn't present makes
     * findFieldByName's result the receiver of getValue.
     */
    public Date getDate(Detail pDetail, String parameter) {
        String fcorteconfirma = (String) pDetail.findFieldByName(parameter).getValue();
        Date fconfirmacion = null;
        if (fcorteconfirma != null) {

            String fdesdeConfirmacion = getFdesde(fcorteconfirma);

            System.out.print("---fdesdeConfirmacion " + fdesdeConfirmacion);
            fconfirmacion = (Date) BeanManager.convertObject(fdesdeConfirmacion, Date.class);
            System.out.print("---fdesdeConfirmacion 2 " + fdesdeConfirmacion);
        }
        return fconfirmacion;
    }

    // Reorders "dd?MM?yyyy HH?mm?ss" into "yyyy-MM-dd HH:mm:ss"
    private String getFdesde(String fdesdeinicial) {
        // Fixed positions: day at 0-1, month at 3-4, year at 6-9, then hour, minute and second at
        // 11-12, 14-15 and 17-18. Input shorter than 19 characters throws
        // StringIndexOutOfBoundsException.
        String anio = fdesdeinicial.substring(6, 10);
        String mes = fdesdeinicial.substring(3, 5);
        String dia = fdesdeinicial.substring(0, 2);
        String hora = fdesdeinicial.substring(11, 13);
        String min = fdesdeinicial.substring(14, 16);
        String seg = fdesdeinicial.substring(17, 19);

        return anio + "-" + mes + "-" + dia + " " + hora + ":" + min + ":" + seg;
    }

    /**
     * The key is the max existing key plus one, plus $SECUENCIA. Example: max 500 and $SECUENCIA 3
     * give 501 + 3 = 504; with no drafts it is 1 + 3 = 4. A null $SECUENCIA fails with a
     * NullPointerException when unboxed in the addition.
     */
    private void addSecuencia(Detail detail, Tautorizertransferdraft ttransfer) throws Exception {
        String sgiro = null;
        Long seclote = (Long) BeanManager.convertObject(pDetail.findFieldByName("$SECUENCIA").getValue(), Long.class);

        synchronized (SECUENCIA_LOCK) {
            Long sgirot = this.secuenciaSCI();
            Long sgirotransferenciaautorizado = seclote + sgirot;
            sgiro = sgirotransferenciaautorizado.toString();
            TautorizertransferdraftKey ttransferkey = new TautorizertransferdraftKey(sgirotransferenciaautorizado,
                    ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            ttransfer.setPk(ttransferkey);
            detail.findFieldByNameCreate("SGIROTRANSFERENCIAAUTORIZADO").setValue(sgiro);
            // Committing inside the lock lets the next holder's max query see this key.
            Helper.save(ttransfer);
            Helper.commitTransaction();
            Helper.beginTransaction();

        }
    }

    /**
     * Max key plus one, or 1 when the table is empty.
     */
    private Long secuenciaSCI() throws Exception {
        Long secuencia = 0L;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ReceiveSCI2TransferBCE.HQL_SGIROS);
        Object obj = utilHB.getObject();
        if (obj != null) {
            secuencia = (Long) obj;
            secuencia++;
        } else {
            secuencia = 1L;
        }
        return secuencia;
    }

    /**
     * When no current account has the copied number, it is replaced by the result of the
     * previous-account lookup.
     */
    private void verifyAccount(Detail detail, Tautorizertransferdraft ttransfer) throws Exception {
        if (this.getExistCuenta(ttransfer.getCuentabancoordenante()) == null) {
            ttransfer.setCuentabancoordenante(this.getPreviousAccount(detail, ttransfer.getCuentabancoordenante()));
        }
    }

    private String getPreviousAccount(Detail detail, String cuentaanterior) {
        String cuentabancoordenante = null;
        UtilHB utilHB = new UtilHB();
        Taccount tcuenta = null;
        // Left-pads with zeros to 10 characters, for example "12345" becomes "0000012345". A value
        // already 10 or longer is kept as is, since a zero or negative repeat count yields an
        // empty string.
        cuentaanterior = StringUtils.repeat("0", 10 - cuentaanterior.length()) + cuentaanterior;
        utilHB.setSentence(ReceiveSCI2TransferBCE.HQL_CONSULTA_CUENTA_ANTERIOR);
        utilHB.setString("cuentaanterior", cuentaanterior);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        // Any query exception is treated the same as no match.
        try {
            tcuenta = (Taccount) utilHB.getObject();
        } catch (Exception e) {
            tcuenta = null;
        }

        // With no match, the zero-padded number is still returned and written back, so the draft
        // ends up holding the padded form.
        cuentabancoordenante = (tcuenta == null) ? cuentaanterior : tcuenta.getPk().getCcuenta();
        detail.findFieldByNameCreate("CUENTABANCOORDENANTE").setValue(cuentabancoordenante);
        return cuentabancoordenante;
    }

    /**
     * Copies the debit account into the credit account. The draft is rejected as "account does not
     * exist" only when the ordering account has no current version and its type differs from the
     * TIPOTARJETATRANSFER parameter. Example detail text with no DETALLE and branch 12: " Oficina
     * banco Origen: 12".
     */
    private void addCuentaCredito(Tautorizertransferdraft ttransfer) throws Exception {
        Integer compania = pDetail.getCompany();
        String ccredito = ttransfer.getCcuenta_debito();
        String tipocuenta = this.getTipoCuenta(compania);
        String coficina = (String) BeanManager.convertObject(pDetail.findFieldByNameCreate("CSUCURSAL").getValue(),
                String.class);
        String detalle = (String) pDetail.findFieldByNameCreate("DETALLE").getValue();
        detalle = (detalle == null ? "" : detalle) + " Oficina banco Origen: " + coficina;

        // Relies on addCtipoCuenta having already set the ordering account type; a null value
        // there would have thrown earlier.
        if ((this.getExistCuenta(ttransfer.getCuentabancoordenante()) == null)
                && (ttransfer.getCtipocuentaordenpago_ordenante().compareTo(tipocuenta) != 0)) {
            detalle = detalle + " Cuenta No existe: " + ttransfer.getCuentabancoordenante();
            ttransfer.setCestatusordenpago(TransfersTypes.RECHAZADA_CUENTA_NO_EXISTE.getStatus());
        }
        ttransfer.setCcuenta_credito(ccredito);
        ttransfer.setDetalle(detalle);

    }

    /**
     * A one-character code gets a leading zero, so "7" becomes "07". Longer codes are left
     * unchanged. A missing value throws on length().
     */
    private void addCtipoCuenta(Tautorizertransferdraft ttransfer) {
        String codigoordenpago = (String) pDetail.findFieldByName("CTIPOCUENTAORDENPAGO").getValue();
        String codigoordenpagoOrdenante = (String) pDetail.findFieldByName("CTIPOCUENTAORDENPAGO_ORDENANTE").getValue();

        if (codigoordenpago.length() == 1)
            codigoordenpago = "0" + codigoordenpago;
        if (codigoordenpagoOrdenante.length() == 1)
            codigoordenpagoOrdenante = "0" + codigoordenpagoOrdenante;

        ttransfer.setCtipocuentaordenpago(codigoordenpago);
        ttransfer.setCtipocuentaordenpago_ordenante(codigoordenpagoOrdenante);
    }

    /**
     * Same padding rule as the account-type codes: "3" becomes "03".
     */
    private void addCodigoOrdenPago(Tautorizertransferdraft ttransfer) {
        String codigoordenpago = (String) pDetail.findFieldByName("CCODIGOORIGENORDENPAGO").getValue();
        Integer tamanio = codigoordenpago.length();
        if (tamanio == 1)
            codigoordenpago = "0" + codigoordenpago;
        ttransfer.setCodigoordenpago(codigoordenpago);
    }

    /**
     * Only code "1" is mapped, to "USD"; any other value is stored exactly as received.
     */
    private void addMoneda(Tautorizertransferdraft ttransfer) {
        String cmoneda = (String) pDetail.findFieldByName("CODMONEDA").getValue();
        if (cmoneda.compareTo("1") == 0) {
            cmoneda = "USD";
        }
        ttransfer.setCmoneda(cmoneda);
    }

    /**
     * FECHAREGISTRO has its slashes turned into dashes before conversion to Timestamp. The
     * compensation date comes from getDate, and the status "SOL" and type "SCIR" are fixed values.
     */
    private void addHeads(Tautorizertransferdraft ttransfer) throws ParseException {
        Integer numopi = (Integer) BeanManager.convertObject(pDetail.findFieldByName("NUMOCIACREDITAR").getValue(),
                Integer.class);
        Long numcorte = (Long) BeanManager.convertObject(pDetail.findFieldByName("NUMCORTEPROCESOOCI").getValue(),
                Long.class);
        String fdesdeinicial = (String) pDetail.findFieldByName("FECHAREGISTRO").getValue();
        String fdesdefinal = this.returnFechaFormat(fdesdeinicial);
        Timestamp fdesdeTimeStamp = (Timestamp) BeanManager.convertObject(fdesdefinal, Timestamp.class);
        Long numunicoref = (Long) BeanManager.convertObject(pDetail.findFieldByName("NUMREFBCE").getValue(), Long.class);
        Long numsec = (Long) BeanManager.convertObject(pDetail.findFieldByName("NUMSECBCE").getValue(), Long.class);

        this.addFCompensacion(pDetail, ttransfer);
        ttransfer.setEstatusgirotransferencia("SOL");
        ttransfer.setTipotransferencia("SCIR");
        ttransfer.setFdesde(fdesdeTimeStamp);
        ttransfer.setNumerotransferencias(numopi);
        ttransfer.setNumerocorteproceso(numcorte);
        ttransfer.setNumeroreferencia(numunicoref);
    }

    private String returnFechaFormat(String fecha) throws ParseException {
        // The pattern "/" has no regex metacharacters, so every slash is replaced literally.
        fecha = fecha.replaceAll("/", "-");
        return fecha;
    }

    /**
     * Each field of record 0 sets the bean property named by its lowercased field name; for
     * example, field CCUENTA_DEBITO sets ccuenta_debito.
     */
    @SuppressWarnings("unchecked")
    private void setFields(Tautorizertransferdraft ttransfer) throws Exception {
        Table tableTtransfer = pDetail.findTableByName("TGIROSTRANSFERENCIASAUTORIZADO");
        Record recordsTransferdraft = tableTtransfer.findRecordByNumber(0);

        for (Field fieldTransferdraft : recordsTransferdraft.getFields()) {
            BeanManager.setBeanAttributeValue(ttransfer, fieldTransferdraft.getName().toLowerCase(), fieldTransferdraft
                    .getValue());
        }
    }

    private String getCuentaBCETranfer(Integer company) throws Exception {
        String cuentabce = ParameterHelper.getInstance().obtainParameterText("CUENTABCETRANSFER", pDetail.getCompany());
        return cuentabce;
    }

    /**
     * Reads the text parameter TIPOTARJETATRANSFER for the detail's company.
     */
    private String getTipoCuenta(Integer company) throws Exception {
        String tipoTransferencia = ParameterHelper.getInstance().obtainParameterText("TIPOTARJETATRANSFER",
                pDetail.getCompany());
        return tipoTransferencia;
    }

    /**
     * Computes the same max-plus-one value as secuenciaSCI and takes no lock itself.
     */
    public Long secuencia() throws Exception {
        Long secuencia = 0L;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ReceiveSCI2TransferBCE.HQL_SGIROS);
        Object obj = utilHB.getObject();
        if (obj != null) {
            secuencia = (Long) obj;
            secuencia++;
        } else {
            secuencia = 1L;
        }

        return secuencia;
    }

    /**
     * Returns the current account version with this number in any company, or null when it is not
     * found or the query throws.
     */
    private Taccount getExistCuenta(String ccuenta) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ReceiveSCI2TransferBCE.HQL_CONSULTA_EXISTE_CUENTA);
        utilHB.setString("ccuenta", ccuenta);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        utilHB.setReadonly(true);
        Taccount tcuenta;
        try {
            tcuenta = (Taccount) utilHB.getObject();
        } catch (Exception e) {
            tcuenta = null;
        }
        return tcuenta;
    }

    /**
     * Falls back to the detail's company when the draft has none. It then writes the
     * identification and the final ordering account back to the detail.
     */
    private void setTransferStatus(Tautorizertransferdraft tatd) {
        Integer company = tatd.getCpersona_compania();
        company = (company == null) ? pDetail.getCompany() : company;
        String currentStatus = tatd.getCestatusordenpago();
        String newStatus = this.getValidationStatus(tatd.getIdentificacionordenante(), tatd.getCuentabancoordenante(),
                company, currentStatus);
        tatd.setCestatusordenpago(newStatus);
        pDetail.findFieldByNameCreate("IDENTIFICACION").setValue(tatd.getIdentificacionordenante());
        pDetail.findFieldByNameCreate("CCUENTA").setValue(tatd.getCuentabancoordenante());
    }

    /**
     * Looks up by the full key of number, default expiry and company, so unlike getExistCuenta
     * this lookup is scoped to one company.
     */
    private Taccount getAccount(String ccuenta, Integer compania) {
        TaccountKey taKey = new TaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, compania);
        return (Taccount) Helper.getBean(Taccount.class, taKey);
    }

    /**
     * Checks run in order and the first failure wins: unknown person, then missing account, then
     * an account owned by someone else. When several persons share the identification, the first
     * one in the list is used. Only if all checks pass is the incoming status kept.
     */
    @SuppressWarnings("unchecked")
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
        if (!ta.getCpersona_cliente().equals(tp.getPk().getCpersona())) {
            return TransfersTypes.RECHAZADA_BENEFICIARIO_NO_CORRESPONDE.getStatus();
        }
        return defaultStatus;
    }

    @Override
    public void executeReverse() throws Exception {
    }
}
