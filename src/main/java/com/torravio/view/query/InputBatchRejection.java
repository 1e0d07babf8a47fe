/*
 * Handles a rejection request for a check received in a deposit batch when the Detail's NAME field
 * is "rechazoporfuera". It records the check as a pending local check, posts a financial request
 * for it, marks the received batch row and the batch header as rejected, and expires the matching
 * check row. The first step copies the bank, plaza, account, check number and batch date from the
 * Detail into instance fields, and takes the amount from the batch row. Every later step reads
 * those fields, so the steps only work in the order rechazoPorFuera calls them.
 */
package com.torravio.view.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tcheck;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.hb.persistence.acco.view.TlocalcheckaccountKey;
import com.torravio.hb.persistence.gene.Ttrafficroute;
import com.torravio.hb.persistence.gene.Ttrafficroutezone;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;

@SuppressWarnings("unchecked")
public class InputBatchRejection extends QueryCommand {

    /**
     * Account number read from cLov_CUENTAGIRADA. This and the other String fields below are set
     * by saveDocumentRejection and read by each later step of the same call, so an instance holds
     * the state of one rejection at a time.
     */
    private String cuenta = null;

    /**
     * Check amount as text, taken from the received batch row's valorcheque. It is converted to
     * BigDecimal both for the local check record and for the posted item.
     */
    private String importe = null;

    private String numDoc = null;

    /**
     * Bank code, joined with plaza as bank + "-" + plaza to form the transit route key, so bank
     * "10" and plaza "3" give "10-3".
     */
    private String cBanco = null;

    private String plaza = null;

    /**
     * Batch date text, converted to java.sql.Date for each FECHA parameter.
     */
    private String fecha = null;

    /**
     * Concept code set on the single posted item.
     */
    private static final String CONCEPTO = "45";

    /**
     * Subsystem and rubro used to look up the transaction event that supplies the subsystem,
     * transaction and version of the posted request.
     */
    private static final String SUBSYSTEM = "05";

    private static final String RUBRO_COMISION = "OUTREJECTION";
    
    /**
     * Finds the account row whose fhasta equals the bound timestamp; only its currency is used.
     */
    private static final String HQLMONEDACUENTA =
        " select o from com.torravio.hb.persistence.acco.Taccount o " +
        " where o.pk.ccuenta = :CUENTA and o.pk.fhasta = :v_timestamp ";
    
    /**
     * Received batch check keyed by account, batch date, route and check number. It is queried
     * twice per rejection: once for the amount and once more before its status change.
     */
    private static final String HQLRECEIVED =
        " select o from com.torravio.hb.persistence.lote.Tlotechecksreceived o " +
        " where o.pk.cuentagirada = :CUENTA " +
        " and o.pk.fechalote = :FECHA " +
        " and o.pk.rutatransito = :RUTA " +
        " and o.pk.numerocheque = :CHEQUE " +
        " and o.pk.fhasta = :v_timestamp ";
    
    /**
     * Header lookup with no fhasta filter. The account is matched against cresultadoreverso and
     * the route against descripcionadicional, and the check number is bound as a String rather
     * than an Integer.
     */
    private static final String HQLENCABEZADO = 
        " select o from com.torravio.hb.persistence.lote.Theadlinetransactionlote o " +
        " where o.pk.fechalote = :FECHA " +
        " and o.numerodocumento = :CHEQUE " +
        " and o.cresultadoreverso = :CUENTA " +
        " and o.descripcionadicional = :RUTA ";
    
    /**
     * Check row by account and number; removeCheck returns quietly when nothing matches.
     */
    private static final String HQLCHECK =
        " select o from com.torravio.hb.persistence.acco.view.Tcheck o " +
        " where o.pk.ccuenta = :CUENTA " +
        " and o.pk.numerocheque = :CHEQUE " +
        " and o.pk.fhasta = :v_timestamp ";
    
    private static final String CUENTA = "CUENTA";
    
    private static final String CHEQUE = "CHEQUE";
    
    private static final String TIMESTAMP = "v_timestamp";

    /**
     * Any NAME other than rechazoporfuera writes nothing. The same Detail object is returned in
     * both cases, and the compareTo test is an exact, case-sensitive match.
     */
    public Detail execute(Detail pDetail) throws Exception {

        String flagRechazo = pDetail.findFieldByName("NAME").getValue().toString();

        if (flagRechazo.compareTo("rechazoporfuera") == 0) {
            this.rechazoPorFuera(pDetail);
        }
        return pDetail;

    }

    /**
     * Registra el cheque rechazado por fuera, cobra la comision y actualiza
     * el estado del lote y del cheque.
     */
    private void rechazoPorFuera(Detail pDetail) throws Exception {

        // Must run first, because it fills cuenta, numDoc, fecha, cBanco, plaza and importe, which
        // every following step binds into its queries.
        this.saveDocumentRejection(pDetail);
        this.executeFinancialComisionPorRechazo(pDetail);
        // The received row and the header are dereferenced without a null check, so both must
        // exist; only the check row may be absent.
        this.updateStatusReceived();
        this.updateStatusEncabezado();
        this.removeCheck();

    }

    private void removeCheck() throws Exception {

        UtilHB util = new UtilHB();
        util.setSentence(HQLCHECK);
        
        util.setString(InputBatchRejection.CUENTA, this.cuenta);
        // The check number text must parse as an Integer here. saveDocumentRejection converts the
        // same text to Long, and the header query binds it unconverted.
        util.setInteger(InputBatchRejection.CHEQUE, (Integer) BeanManager.convertObject(this.numDoc, Integer.class));
        util.setTimestamp(InputBatchRejection.TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        Tcheck check = (Tcheck) util.getObject();
        if (check == null) {
            return;
        }
        Helper.expire(check);

    }

    private void updateStatusEncabezado() throws Exception {

        UtilHB util = new UtilHB();
        util.setSentence(HQLENCABEZADO);
        
        util.setDate("FECHA", (Date) BeanManager.convertObject(this.fecha, Date.class));
        util.setString(InputBatchRejection.CUENTA, this.cuenta);
        util.setString("RUTA", (this.cBanco + "-" + this.plaza));
        util.setString(InputBatchRejection.CHEQUE, this.numDoc);
        Theadlinetransactionlote encabezado = (Theadlinetransactionlote) util.getObject();

        encabezado.setCresultado(null);
        encabezado.setTextoerror("RECHAZADO POR FUERA");

        Helper.saveOrUpdate(encabezado);

    }

    private void updateStatusReceived() throws Exception {

        UtilHB util = new UtilHB();
        util.setSentence(HQLRECEIVED);
        
        util.setDate("FECHA", (Date) BeanManager.convertObject(this.fecha, Date.class));
        util.setString(InputBatchRejection.CUENTA, this.cuenta);
        util.setString("RUTA", this.cBanco + "-" + this.plaza);
        util.setInteger(InputBatchRejection.CHEQUE, (Integer) BeanManager.convertObject(this.numDoc, Integer.class));
        util.setTimestamp(InputBatchRejection.TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        Tlotechecksreceived check = (Tlotechecksreceived) util.getObject();

        // Se caduca el registro vigente y se guarda el actualizado
        Tlotechecksreceived aux = (Tlotechecksreceived) check.cloneMe();
        // The clone is taken before the status change, so the expired copy keeps the earlier
        // status while the saved original carries REC. Swapping these steps would expire a row
        // already marked REC.
        check.setEstadoproceso("REC");
        Helper.expire(aux);
        Helper.saveOrUpdate(check);
    }

    private String getValue(String field, Detail pDetail) {
        // The field's value is used as its toString text, so it must be non-null.
        return pDetail.findFieldByName(field).getValue().toString();

    }

    private void saveDocumentRejection(Detail pDetail) throws Exception {

        this.cBanco = this.getValue("cLov_BANCO" , pDetail);
        this.plaza = this.getValue("cLov_PLAZA" , pDetail);
        this.cuenta = this.getValue("cLov_CUENTAGIRADA" , pDetail);
        this.numDoc = this.getValue("cLov_NUMEROCHEQUE" , pDetail);
        this.fecha = this.getValue("cLov_FECHALOTE" , pDetail);

        UtilHB util = new UtilHB();
        util.setSentence(HQLRECEIVED);
        
        util.setDate("FECHA", (Date) BeanManager.convertObject(this.fecha, Date.class));
        util.setString(InputBatchRejection.CUENTA, this.cuenta);
        util.setString("RUTA", this.cBanco + "-" + this.plaza);
        util.setInteger(InputBatchRejection.CHEQUE, (Integer) BeanManager.convertObject(this.numDoc, Integer.class));
        util.setTimestamp(InputBatchRejection.TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        Tlotechecksreceived received = (Tlotechecksreceived) util.getObject();

        // The recorded amount comes from the received batch row, not from the Detail.
        this.importe = String.valueOf(received.getValorcheque());
        /*
         * Se registra el cheque girado para capturas de rechazado por fuera
         */
        Ttrafficroute ttrafficroute = ViewHelper.getInstance()
                .getTtrafficroute(this.cBanco + "-" + this.plaza);
        Ttrafficroutezone ttrafficroutezone = ViewHelper.getInstance()
                .getTtrafficroutezone(ttrafficroute.getZonarutatransito());
        Date fLiberar = FinancialHelper.getInstance().getHoldCheckDate(
                pDetail.getOriginBranch(), pDetail.getCompany(), pDetail.getAccountingDate(),
                ttrafficroutezone.getDiasretencion());
        // The key combines the route, the account, the fixed value "1", the check number as Long
        // and the database timestamp.
        TlocalcheckaccountKey checkKey = new TlocalcheckaccountKey(this.cBanco + "-" + this.plaza,
                this.cuenta, "1",
                (Long) BeanManager.convertObject(this.numDoc, Long.class),
                ApplicationDates.getInstance().getDataBaseTimestamp());
        Tlocalcheckaccount check = new Tlocalcheckaccount(checkKey, pDetail.getAccountingDate(),
                pDetail.getAccountingDate(), pDetail.getCompany(), this.cuenta,
                pDetail.getOriginOffice(), pDetail.getOriginBranch(), (BigDecimal) BeanManager
                        .convertObject(this.importe, BigDecimal.class), fLiberar);
        // The new local check starts with the deposit, confirmed and returned flags all "0", in
        // status PEN with document type B, and is tagged with the request's message id.
        check.setIndicadordeposito("0");
        check.setConfirmado("0");
        check.setDevuelto("0");
        check.setEstadoproceso("PEN");
        check.setNumeromensaje(pDetail.getMessageId());
        check.setTipodocumento("B");
        Helper.save(check);
        
        
    }

    private void executeFinancialComisionPorRechazo(Detail pDetail) throws Exception {

        UtilHB util = new UtilHB();
        util.setSentence(HQLMONEDACUENTA);
        
        util.setString(InputBatchRejection.CUENTA, this.cuenta);
        util.setTimestamp(InputBatchRejection.TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        Taccount taccount = (Taccount) util.getObject();

        // A fresh TransactionData and BalanceData are installed in the helpers, and these same two
        // objects are passed to FinancialTransaction at the end.
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
        if (TransactionHelper.getTransactionData() == null) {
            this.fillThreadLocal();
        }

        FinancialRequest financialRequest = pDetail.toFinancialRequest();
        // Items copied from the Detail are dropped, so the request carries only the one item built
        // below.
        financialRequest.cleanItems();

        Tsubsystemtransactionevent event = FinancialHelper.getInstance()
                .getTsubsystemtransactionevent(SUBSYSTEM, RUBRO_COMISION, pDetail.getCompany());
        financialRequest.setSubsystem(event.getCsubsistema_transaccion());
        financialRequest.setTransaction(event.getCtransaccion());
        financialRequest.setVersion(event.getVersiontransaccion());

        // The item targets the drawn account, with the default subaccount, a zero value and the
        // account currency from the HQLMONEDACUENTA row. Its amount is the full check amount.
        ItemRequest item = new ItemRequest(event.getRubro(), pDetail.getCompany(), this.cuenta,
                Constant.BD_SUBACCOUNT, Constant.BD_ZERO, taccount.getCmoneda());

        item.setAmount((BigDecimal) BeanManager.convertObject(this.importe, BigDecimal.class));
        item.setConcept(CONCEPTO);
        financialRequest.addItem(item);
        financialRequest.setDocument(this.numDoc);
        // The instance is not kept; only the constructor's work with the request and the two data
        // objects is relied on.
        new FinancialTransaction(financialRequest, transactionData, balanceData);
    }

    /**
     * Installs a new TransactionData and BalanceData pair in the helpers, as the commission step
     * does at its start.
     */
    private void fillThreadLocal() throws Exception {
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
    }
}
