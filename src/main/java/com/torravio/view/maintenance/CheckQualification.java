/*
 * Qualifies a received clearing check, and the F7chkRech field chooses the path. Recovery expires
 * the check row and posts a clearing transaction for the check amount. It then records the outcome
 * on the received-check row and the lote header. Rejection reverses the earlier payment through
 * the maintenance processor, sets the received check to REC, annotates the header, expires the
 * check row and posts a protest transaction. Both paths first parse F4Fecha into the fechaLote
 * field, which every received-check lookup reads, so that field must be set before any of those
 * lookups.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.ParameterHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tcheck;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.processor.maintenance.MaintenanceProcessor;
import com.torravio.view.acco.EventTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class CheckQualification extends MaintenanceCommand {
    /**
     * Account lookup limited to rows whose fhasta is the default expiry timestamp; the account's
     * subsystem chooses the transaction event and its currency goes on the posted item.
     */
    private static final String   HQLMONEDACUENTA                       = " select o from com.torravio.hb.persistence.acco.Taccount o "
                                                                                + " where o.pk.ccuenta = :CUENTA "
                                                                                + "and o.pk.fhasta = :v_timestamp ";
    /**
     * Received-check lookup by drawn account, lote date, check number and the default expiry
     * timestamp; every read and status change of Tlotechecksreceived goes through it.
     */
    private static final String   HQLRECEIVED                           = " select o from com.torravio.hb.persistence.lote.Tlotechecksreceived o "
                                                                                + " where o.pk.cuentagirada = :CUENTA "
                                                                                + " and o.pk.fechalote = :FECHA "
                                                                                + " and o.pk.numerocheque = :CHEQUE "
                                                                                + " and o.pk.fhasta = :v_timestamp ";
    /**
     * Header lookup by lote date, lote number and check number, with the drawn account compared to
     * cresultadoreverso; CHEQUE is bound as text here, so callers pass the check number through
     * String.valueOf.
     */
    private static final String   HQLLOTEENCABEZADO                     = " select o from com.torravio.hb.persistence.lote.Theadlinetransactionlote o "
                                                                                + " where o.pk.fechalote = :FECHA "
                                                                                + " and o.pk.numerolote = :NUMLOTE "
                                                                                + " and o.cresultadoreverso = :CUENTA "
                                                                                + " and o.numerodocumento = :CHEQUE ";
    /**
     * Check row by account and number; reverseCheckPayment uses it for the original message number
     * and removeCheck passes it to Helper.expire.
     */
    private static final String   HQLCHECK                              = " select o from com.torravio.hb.persistence.acco.view.Tcheck o "
                                                                                + " where o.pk.ccuenta = :CUENTA "
                                                                                + " and o.pk.numerocheque = :CHEQUE "
                                                                                + " and o.pk.fhasta = :v_timestamp ";
    /**
     * Counts checks of one lote and drawn account whose received state is in ESTADO and which also
     * have a check row with the same number; getEvent compares this count with a company
     * parameter.
     */
    private static final String   HQLNUMEROCHEQUES                      = " select count(ch.pk.numerocheque) from com.torravio.hb.persistence.lote.Tlotechecksreceived rc, "
                                                                                + " com.torravio.hb.persistence.acco.view.Tcheck  ch "
                                                                                + " where rc.pk.cuentagirada = :CUENTA and "
                                                                                + " ch.pk.ccuenta = :CUENTA   and rc.pk.numerocheque = ch.pk.numerocheque and rc.estadoproceso in (:ESTADO)  "
                                                                                + "and rc.pk.fechalote = :FECHA and rc.pk.numerolote = :NUMLOTE  "
                                                                                + "and rc.pk.fhasta = :v_timestamp "
                                                                                + "and ch.pk.fhasta = :v_timestamp";
    private static final String   CUENTA                                = "CUENTA";
    private static final String   RUTA                                  = "RUTA";
    private static final String   FECHA                                 = "FECHA";
    private static final String   CHEQUE                                = "CHEQUE";
    private static final String   TIMESTAMP                             = "v_timestamp";
    private static final String   PRO                                   = "PRO";
    private static final String   MAX_CHECK_FORCHARGE                   = "CHECKSWITHCHARGE";
    /**
     * Instance state written by each path before its lookups, so one instance keeps the lote date
     * of its latest call.
     */
    private Date                  fechaLote;

    public Detail executeNormal(Detail pDetail) throws Exception {
        // Only the exact text 1 selects recovery; any other value, including blank, takes the
        // rejection path.
        String flagCalificacion = pDetail.findFieldByName("F7chkRech").getValue().toString();
        if (flagCalificacion.compareTo("1") == 0) {
            recoverProtested(pDetail);
        } else {
            rejectPaid(pDetail);
        }
        return pDetail;
    }

    private void recoverProtested(Detail pDetail) throws Exception {
        executeFinancial(pDetail);
    }

    private void rejectPaid(Detail pDetail) throws Exception {
        String cuenta = getValue("F8Cuenta", pDetail);
        String numDoc = getValue("F8NumDoc", pDetail);
        String observaciones = getValue("F7Observaciones", pDetail);
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        // SimpleDateFormat is lenient by default, so an out-of-range day such as 32-01 rolls into
        // the next month instead of failing.
        fechaLote = new Date(df.parse(pDetail.findFieldByName("F4Fecha").getValue().toString()).getTime());
        // The row is read once and reused below, so the header update and the protest see the
        // values from before the status change to REC.
        Tlotechecksreceived received = getCheckReceived(cuenta, numDoc);
        // Must run before removeCheck, because it reads the check row's message number and
        // removeCheck passes that row to Helper.expire.
        reverseCheckPayment(pDetail, received);
        updateStatusReceivedReject(cuenta, numDoc);
        updateStatusEncabezadoReject(received, observaciones);
        removeCheck(cuenta, numDoc);
        protestCheck(pDetail, received);
    }

    private String getValue(String field, Detail pDetail) {
        // Calls toString directly, so a field whose value is null throws NullPointerException.
        return pDetail.findFieldByName(field).getValue().toString();
    }

    private void executeFinancial(Detail pDetail) throws Exception {
        // Starts as a success message in the code:text< form parsed in the finally block; code 0
        // there yields status PRO and header code 0.
        String mensajeError = "0: TRANSACCION REALIZADA CORRECTAMENTE <* ";
        String cuenta = getValue("F8Cuenta", pDetail);
        String numDoc = getValue("F8NumDoc", pDetail);
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        fechaLote = new Date(df.parse(pDetail.findFieldByName("F4Fecha").getValue().toString()).getTime());
        Tlotechecksreceived received = getCheckReceived(cuenta, numDoc);
        // The amount is kept as text here and converted back to BigDecimal through BeanManager
        // when the item is built.
        String importe = String.valueOf(received.getValorcheque());
        // Runs before the try, so the catch block does not undo it when the posting fails.
        removeCheck(cuenta, numDoc);
        try {
            UtilHB util = new UtilHB();
            util = new UtilHB();
            util.setSentence(HQLMONEDACUENTA);
            util.setString(CUENTA, cuenta);
            util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
            Taccount taccount = (Taccount) util.getObject();
            FinancialRequest financialRequest = pDetail.toFinancialRequest();
            // The request keeps the detail's context, but its items are cleared so only the single
            // check item built below is posted.
            financialRequest.cleanItems();
            // The event depends on the account's subsystem and on getEvent's charge or no-charge
            // choice for this lote.
            Tsubsystemtransactionevent event = FinancialHelper.getInstance()
                    .getTsubsystemtransactionevent(taccount.getCsubsistema(), getEvent(received, pDetail).getEvent(),
                            pDetail.getCompany());
            financialRequest.setSubsystem(event.getCsubsistema_transaccion());
            financialRequest.setTransaction(event.getCtransaccion());
            financialRequest.setVersion(event.getVersiontransaccion());
            ItemRequest item = new ItemRequest(event.getRubro(), pDetail.getCompany(), cuenta, Constant.BD_SUBACCOUNT,
                    Constant.BD_ZERO, taccount.getCmoneda());
            item.setAmount((BigDecimal) BeanManager.convertObject(importe, BigDecimal.class));
            financialRequest.addItem(item);
            financialRequest.setDocument(numDoc);
            // The transaction object is built from the request and not kept; any exception it
            // throws is handled by the catch below.
            new FinancialTransaction(financialRequest);
            // Sets PRO right after success; the finally block then writes PRO again, because the
            // untouched message still starts with code 0.
            updateStatusReceivedRecovery(cuenta, numDoc, "0");
        } catch (Exception e) {
            mensajeError = e.getMessage();
            // Messages that already have a ':' before the first '<' are kept. Others, including
            // null, are wrapped so ERROR becomes the code. For example, a null message becomes
            // ERROR: null <, which gives code ERROR, status REC and header text " null ".
            if (mensajeError == null || mensajeError.indexOf(':') < 0
                    || mensajeError.indexOf('<') < mensajeError.indexOf(':')) {
                mensajeError = "ERROR: " + mensajeError + " <";
            }
        } finally {
            String observaciones = getValue("F7Observaciones", pDetail);
            // Exception messages without ':' followed by '<' are wrapped in the catch block, so
            // the substring calls here and in the header update can split them. For example,
            // "FIN025: ... <" leaves the check in OBS.
            updateStatusEncabezadoRecovery(getCheckReceived(cuenta, numDoc), mensajeError, observaciones);
            // Si la transaccion fallo se vuelve a recibido
            updateStatusReceivedRecovery(cuenta, numDoc, mensajeError.substring(0, mensajeError.indexOf(':')));
        }
    }

    /**
     * Chooses the charging clearing event while the lote has fewer PRO checks for this drawn
     * account than the CHECKSWITHCHARGE company parameter, and the no-charge event otherwise. For
     * example, with the parameter at 5, a count of 4 charges and a count of 5 does not.
     */
    private EventTypes getEvent(Tlotechecksreceived check, Detail pDetail) throws Exception {
        UtilHB util = new UtilHB();
        util.setSentence(HQLNUMEROCHEQUES);
        util.setDate(FECHA, check.getPk().getFechalote());
        util.setInteger("NUMLOTE", check.getPk().getNumerolote());
        util.setString(CUENTA, check.getPk().getCuentagirada());
        util.setString("ESTADO", PRO);
        util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        Long cheksNumber = (Long) util.getObject();
        Integer maxChecksForCharge = ParameterHelper.getInstance().obtainParameterNumber(MAX_CHECK_FORCHARGE,
                pDetail.getCompany());
        if (cheksNumber < maxChecksForCharge) { // With Charge
            return EventTypes.CLEARING_EXECUTE;
        } else {
            return EventTypes.CLEARING_EXECUTE_NOCHARGE;
        }
    }

    private void updateStatusReceivedRecovery(String cuenta, String numDoc, String codigo) throws Exception {
        String estado = "REC";
        // FIN025 and FIN026 map to OBS, 0 maps to PRO, and any other code, such as ERROR, keeps
        // the default REC.
        if (codigo.compareTo("FIN026") == 0 || codigo.compareTo("FIN025") == 0) {
            estado = "OBS";
        } else if (codigo.compareTo("0") == 0) {
            estado = PRO;
        }
        UtilHB util = new UtilHB();
        util.setSentence(HQLRECEIVED);
        util.setDate(FECHA, fechaLote);
        util.setString(CUENTA, cuenta);
        util.setInteger(CHEQUE, (Integer) BeanManager.convertObject(numDoc, Integer.class));
        util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        Tlotechecksreceived check = (Tlotechecksreceived) util.getObject();
        // The row's status is changed in place; unlike updateStatusReceivedReject, no prior copy
        // is passed to Helper.expire.
        check.setEstadoproceso(estado);
        Helper.saveOrUpdate(check);
    }

    private void updateStatusReceivedReject(String cuenta, String numDoc) throws Exception {
        UtilHB util = new UtilHB();
        util.setSentence(HQLRECEIVED);
        util.setDate(FECHA, fechaLote);
        util.setString(CUENTA, cuenta);
        util.setInteger(CHEQUE, (Integer) BeanManager.convertObject(numDoc, Integer.class));
        util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        Tlotechecksreceived check = (Tlotechecksreceived) util.getObject();
        // The clone is taken before the status change, so Helper.expire receives the row with its
        // old status, and then the changed original is saved.
        Tlotechecksreceived aux = (Tlotechecksreceived) check.cloneMe();
        check.setEstadoproceso("REC");
        Helper.expire(aux);
        Helper.saveOrUpdate(check);
    }

    /**
     * Depends on fechaLote having been set by the calling path; callers use the result directly
     * without a null check.
     */
    private Tlotechecksreceived getCheckReceived(String cuenta, String numDoc) throws Exception {
        UtilHB util = new UtilHB();
        util.setSentence(HQLRECEIVED);
        util.setDate(FECHA, fechaLote);
        util.setString(CUENTA, cuenta);
        util.setInteger(CHEQUE, (Integer) BeanManager.convertObject(numDoc, Integer.class));
        util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        Tlotechecksreceived check = (Tlotechecksreceived) util.getObject();
        return check;
    }

    private void updateStatusEncabezadoRecovery(Tlotechecksreceived received, String mensaje, String observaciones)
            throws Exception {
        UtilHB util = new UtilHB();
        util.setSentence(HQLLOTEENCABEZADO);
        util.setDate(FECHA, received.getPk().getFechalote());
        util.setString(CUENTA, received.getPk().getCuentagirada());
        util.setString(RUTA, received.getPk().getRutatransito());
        util.setString(CHEQUE, String.valueOf(received.getPk().getNumerocheque()));
        util.setInteger("NUMLOTE", received.getPk().getNumerolote());
        Theadlinetransactionlote check = (Theadlinetransactionlote) util.getObject();
        // The code is the text before the first ':'. For example, "0: TRANSACCION REALIZADA
        // CORRECTAMENTE <* " gives code 0 and error text " TRANSACCION REALIZADA CORRECTAMENTE ",
        // and everything from '<' on is dropped.
        String codigo = mensaje.substring(0, mensaje.indexOf(':'));
        if (codigo.compareTo("FIN025") == 0 || codigo.compareTo("FIN026") == 0) {
            codigo = "R01"; // Fondos No Disponibles
        }
        check.setCresultado(codigo);
        check.setTextoerror(mensaje.substring(mensaje.indexOf(':') + 1, mensaje.indexOf('<')));
        check.setTextoerrorreverso(observaciones);
        Helper.saveOrUpdate(check);
    }

    private void updateStatusEncabezadoReject(Tlotechecksreceived received, String observaciones) throws Exception {
        UtilHB util = new UtilHB();
        util.setSentence(HQLLOTEENCABEZADO);
        util.setDate(FECHA, received.getPk().getFechalote());
        util.setString(CUENTA, received.getPk().getCuentagirada());
        util.setString(RUTA, received.getPk().getRutatransito());
        util.setString(CHEQUE, String.valueOf(received.getPk().getNumerocheque()));
        util.setInteger("NUMLOTE", received.getPk().getNumerolote());
        Theadlinetransactionlote encabezado = (Theadlinetransactionlote) util.getObject();
        // Rejection clears the result code, stores a fixed error text and keeps the
        // F7Observaciones text as the reverse text.
        encabezado.setCresultado(null);
        encabezado.setTextoerror("RECHAZADO POR FUERA");
        encabezado.setTextoerrorreverso(observaciones);
        Helper.saveOrUpdate(encabezado);
    }

    private void removeCheck(String cuenta, String numDoc) throws Exception {
        UtilHB util = new UtilHB();
        util.setSentence(HQLCHECK);
        util.setString(CUENTA, cuenta);
        util.setInteger(CHEQUE, (Integer) BeanManager.convertObject(numDoc, Integer.class));
        util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        Tcheck check = (Tcheck) util.getObject();
        // No check row is not an error: nothing is expired and the calling path carries on.
        if (check != null) {
            Helper.expire(check);
        }
    }

    /**
     * Copies the detail, flags the copy as a reverse of the message number stored on the check
     * row, and runs it through a new MaintenanceProcessor. It reads that check row itself, so it
     * must run before removeCheck.
     */
    private void reverseCheckPayment(Detail pDetail, Tlotechecksreceived received) throws Exception {
        Detail reverso = new Detail();
        pDetail.copyToDetail(reverso);
        UtilHB util = new UtilHB();
        util.setSentence(HQLCHECK);
        util.setString(CUENTA, received.getCcuenta());
        // The check number is converted to Integer to match the CHEQUE parameter of HQLCHECK.
        util.setInteger(CHEQUE, (Integer) BeanManager.convertObject(received.getPk().getNumerocheque(), Integer.class));
        util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        Tcheck check = (Tcheck) util.getObject();
        reverso.setMessageidreverse(check.getNumeromensaje());
        reverso.setReverse("1");
        MaintenanceProcessor insert = new MaintenanceProcessor();
        insert.executeNormal(reverso);
    }

    /**
     * Installs new, empty transaction and balance holders in the thread locals; protestCheck calls
     * it only when no transaction data is found.
     */
    private void fillThreadLocal() throws Exception {
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);

    }

    private void protestCheck(Detail pDetail, Tlotechecksreceived check) throws Exception {
        // The protest reason is F7CodMotivo converted to Integer and later set as the request's
        // reason status.
        Integer motivoProtesto = (Integer) BeanManager.convertObject(getValue("F7CodMotivo", pDetail), Integer.class);
        UtilHB util = new UtilHB();
        util = new UtilHB();
        util.setSentence(HQLMONEDACUENTA);
        util.setString(CUENTA, check.getCcuenta());
        util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
        Taccount taccount = (Taccount) util.getObject();
        // The protest uses the CLEARING_NEGATE event for the account's subsystem instead of the
        // clearing events that getEvent chooses.
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
                taccount.getCsubsistema(), EventTypes.CLEARING_NEGATE.getEvent(), pDetail.getCompany());
        Detail det = (Detail) pDetail.clone();
        // New holders replace any thread-local data left by earlier postings in this thread, and
        // the same objects are passed to FinancialTransaction below.
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
        FinancialRequest freq = det.toFinancialRequest();
        if (TransactionHelper.getTransactionData() == null) {
            fillThreadLocal();
        }
        // The protest gets its own message id, generated for the detail's channel.
        freq.setMessageId(MessageIdGenerator.getInstance().generateId(pDetail.getChannel()));
        // Takes the sequence from a financial transaction already held in the thread-local data,
        // or 0 when there is none.
        freq.setSequencemovement(returSecuenceMovement());
        freq.cleanItems();
        freq.setMode("I");
        freq.setSubsystem(event.getCsubsistema_transaccion());
        freq.setTransaction(event.getCtransaccion());
        // The document is the check number from the received row's key, not the F8NumDoc text.
        freq.setDocument(String.valueOf(check.getPk().getNumerocheque()));
        freq.setReasonstatus(motivoProtesto);
        ItemRequest item = new ItemRequest(Integer.valueOf(1), det.getCompany(), check.getCcuenta(),
                Constant.BD_ZERO_INTEGER, check.getValorcheque(), taccount.getCmoneda());
        freq.addItem(item);
        // Unlike recovery, the protest passes its own transaction and balance holders to
        // FinancialTransaction.
        new FinancialTransaction(freq, transactionData, balanceData);
    }

    private Integer returSecuenceMovement() throws Exception {
        Integer sequenceMovement = 0;
        // Throws NullPointerException if no transaction data is held in the thread local;
        // otherwise it returns 0 or the sequence movement of the held response.
        if (TransactionHelper.getTransactionData().getFinancialTransaction() == null) {
            sequenceMovement = 0;
        } else {
            sequenceMovement = TransactionHelper.getTransactionData().getFinancialTransaction().getFinancialResponse()
                    .getSequencemovement();
        }
        return sequenceMovement;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // The reverse path returns null, not the incoming detail.
        return null;
    }
}
