/*
 * Closes the incoming clearing rejections for one accounting date. It refuses to run while any
 * received check of that date is still pending, then loads the received checks of the caller's
 * branch in state REC or OBS with clearing account type 90. An OBS check is rejected only when its
 * matching lot header carries result R01; its observable authorization is then expired, the check
 * moves to REC and the header gets a rejection text. Checks already in REC are saved again in REC.
 * Every check that ends in REC then gets a return transaction posted against its account, numbered
 * after the highest movement sequence already stored for the message and date.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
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
import com.torravio.hb.persistence.acco.view.Tobservableviewaccount;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.EventTypes;

import java.sql.Date;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Reverso del débito de proceso general de cheques recibidos.
 */
public class RejectionProcess extends MaintenanceCommand {

    /**
     * Select Tlotechecksreceived de arrastre.
     */
    private static final String HQLREJECTIONPEN = " select o from com.torravio.hb.persistence.lote.Tlotechecksreceived o "
                                                  + " where o.estadoproceso = 'PEN' "
                                                  + " and o.pk.fechalote = :FECHA "
                                                  + " and o.pk.fhasta = :v_timestamp ";

    /**
     * Select Tlotechecksreceived de rechazos.
     */
    private static final String HQLREJECTION = " select o from com.torravio.hb.persistence.lote.Tlotechecksreceived o "
                                               + " where o.pk.fechalote = :FECHA "
                                               + " and o.pk.fhasta = :v_timestamp "
                                               + " and o.estadoproceso in ('REC','OBS') "
                                               + " and o.csucursal = :SUCURSAL "
                                               + " and o.ctipocuentacamara = 90 ";

    /**
     * Select Theadlinetransactionlote.
     */
    private static final String HQLENCABEZADO = " select o from com.torravio.hb.persistence.lote.Theadlinetransactionlote o "
                                                + " where o.pk.fechalote = :FECHA "
                                                + " and o.pk.numerolote = :LOTE "
                                                + " and o.numerodocumento = :CHEQUE "
                                                + " and o.cresultadoreverso = :CUENTA "
                                                + " and o.descripcionadicional = :RUTA ";

    /**
     * Secuenciador.
     */
    private static final String SQLMAXRECEIVED = " SELECT COALESCE(MAX(STRANSACCION),0) "
                                                  + "	FROM TMOVIMIENTOS WHERE FCONTABLE = :FECHA AND NUMEROMENSAJE = :MENSAJE ";

    /**
     * Select de moneda de cuenta
     */
    private static final String HQLMONEDACUENTA = " select o from com.torravio.hb.persistence.acco.Taccount o "
                                                  + " where o.pk.ccuenta = :CUENTA and o.pk.fhasta = :v_timestamp ";

    /**
     * Select de Tobservableviewaccount.
     */
    private static final String HQLOBSERVABLE = " select o from com.torravio.hb.persistence.acco.view.Tobservableviewaccount o "
                                                + "	where o.pk.fcontable = :FCONTABLE "
                                                + "	and o.pk.ccuenta_debito = :CUENTA "
                                                + "	and o.pk.cpersona_compania = :COMPANIA "
                                                + "	and o.pk.fhasta = :v_timestamp ";

    /**
     * Concept code put on the single item of each return transaction built in executeCommission.
     */
    private static final String CONCEPTO = "45";

    /**
     * Timestap.
     */
    private static final String TIMESTAMP = "v_timestamp";

    /**
     * Fecha.
     */
    private static final String FECHA = "FECHA";

    /**
     * Método principal del reverso.
     * @param pDetail Detail
     * @return Detail
     * @throws Exception Controlada
     */
    public Detail executeNormal(Detail pDetail) throws Exception {

        // The text of FECHACONT is converted to a SQL date for each query, and the same string is
        // passed on to executeRejection.
        String fecha = pDetail.findFieldByName("FECHACONT").getValue()
                              .toString();

        /*
         * INICIA VALIDACION DE ARRASTRE.
         */
        UtilHB util;

        util = new UtilHB();
        util.setSentence(HQLREJECTIONPEN);
        util.setDate(FECHA, (Date) BeanManager.convertObject(fecha, Date.class));
        util.setTimestamp(TIMESTAMP, com.torravio.common.ApplicationDates.getDefaultExpiryTimestamp());

        List<Tlotechecksreceived> received = util.getResults();

        // Any pending record for the date blocks the whole run with LOTE001, so no check is
        // touched while the message asks for the general debit to run first.
        if (received.isEmpty()) {
            executeRejection(pDetail, fecha);
        } else {
            throw new TorravioException("LOTE001",
                "ES NECESARIO EJECUTAR EL DEBITO GENERAL DEBIDO A QUE EXISTEN CHEQUES PENDIENTES", new Object[] {});
        }
        return pDetail;
    }

    /**
     * Método que ejecuta el reverso del débito.
     * @param pDetail Detail
     * @param fecha Parametro
     * @throws Exception Controlada
     */
    private void executeRejection(Detail pDetail, String fecha)
    throws Exception {
        UtilHB util;
        util = new UtilHB();
        util.setSentence(HQLREJECTION);
        util.setDate(FECHA, (Date) BeanManager.convertObject(fecha, Date.class));
        util.setTimestamp(TIMESTAMP, com.torravio.common.ApplicationDates.getDefaultExpiryTimestamp());
        // Only checks received at the branch the request came from are handled.
        util.setInteger("SUCURSAL", pDetail.getOriginBranch());

        List<Tlotechecksreceived> listReceived = util.getResults();

        if (!listReceived.isEmpty()) {
            for (Tlotechecksreceived received : listReceived) {
                // Example: an OBS check whose header result is R01 is set to REC inside
                // verificaCalificacion, so the check below also posts its commission; an OBS check
                // with any other result, or with no header, stays OBS and gets no posting.
                if (received.getEstadoproceso().compareTo("OBS") == 0) {
                    verificaCalificacion(received, pDetail);
                } else if (received.getEstadoproceso().compareTo("REC") == 0) {
                    // A check already in REC is still expired and saved again, which also sets
                    // codigoinstitucion to "1".
                    updateStatusReceived(received);
                }

                // Runs only for records that are in state 'REC' after the header lookup.
                if (received.getEstadoproceso().compareTo("REC") == 0) {
                    executeCommission(pDetail, received);
                }
            }
        }
    }

    /**
     * Verifica si los encabezados ya se habian calificado.
     * @param received Tablas
     * @param pDetail Detailparametro
     * @throws Exception Controlada
     */
    private void verificaCalificacion(Tlotechecksreceived received,
                                      Detail pDetail)
    throws Exception {
        UtilHB util = new UtilHB();
        util.setSentence(HQLENCABEZADO);
        // The header is matched on lot date, lot number, the check number as text, the drawn
        // account in cresultadoreverso and the transit route in descripcionadicional.
        util.setDate(FECHA, received.getPk().getFechalote());
        util.setInteger("LOTE", received.getPk().getNumerolote());
        util.setString("CHEQUE",
                       (String) BeanManager.convertObject(received.getPk()
                                                                  .getNumerocheque(),
                                                          String.class));
        util.setString("CUENTA", received.getPk().getCuentagirada());
        util.setString("RUTA", received.getPk().getRutatransito());

        // When no header matches, or its result is null, the check is left as it is.
        Theadlinetransactionlote encabezado = (Theadlinetransactionlote) util.getObject();
        if ((encabezado != null) && (encabezado.getCresultado() != null)) {
            // Only result R01 counts as a rejection here.
            if (encabezado.getCresultado().compareTo("R01") == 0) {
                rechazoAutorizaciones(pDetail, received);
                updateStatusReceived(received);
                updateStatusEncabezado(encabezado);
            }
        }
    }

    /**
     * Quita autorizaciones observables.
     * @param pDetail Detail
     * @param received Theaders
     * @throws Exception Controlada
     */
    private void rechazoAutorizaciones(Detail pDetail,
                                       Tlotechecksreceived received)
    throws Exception {
        UtilHB util;
        util = new UtilHB();
        util.setSentence(HQLOBSERVABLE);
        // The observable row is searched by the request's accounting date, not the lot date,
        // together with the drawn account and the request's company.
        util.setDate("FCONTABLE", pDetail.getAccountingDate());
        util.setString("CUENTA", received.getPk().getCuentagirada());
        util.setInteger("COMPANIA", pDetail.getCompany());
        util.setTimestamp(TIMESTAMP, com.torravio.common.ApplicationDates.getDefaultExpiryTimestamp());

        Tobservableviewaccount observable;
        observable = (Tobservableviewaccount) util.getObject();

        // A missing observable row is skipped without error.
        if (observable != null) {
            observable.setFechalote(received.getPk().getFechalote());
            observable.setVersioncontrol(observable.getVersioncontrol()
                                                   .intValue() + 1);
            Helper.expire(observable);
        }
    }

    /**
     * Marca el encabezado del lote como rechazado.
     * @param encabezado Theader
     * @throws Exception Controlada
     */
    private void updateStatusEncabezado(Theadlinetransactionlote encabezado)
    throws Exception {
        encabezado.setTextoerrorreverso("RECHAZADO EN CIERRE DE CANJE DE ENTRADA");
        Helper.saveOrUpdate(encabezado);
    }

    /**
     * Expira el registro del cheque recibido y lo guarda como rechazado.
     * @param received Tlotechecksreceived
     * @throws Exception Controlada
     */
    private void updateStatusReceived(Tlotechecksreceived received)
    throws Exception {
        // The clone is taken before any field changes, so the copy that is expired holds the state
        // the check had when read (OBS or REC), while the original is saved as REC.
        Tlotechecksreceived aux = (Tlotechecksreceived) received.cloneMe();
        Helper.expire(aux);
        received.setEstadoproceso("REC");
        received.setCodigoinstitucion("1");
        Helper.saveOrUpdate(received);
    }

    /**
     * Método que llena los datos de Tablas Thread.
     * @throws Exception Controlada
     */
    private void fillThreadLocal()
    throws Exception {
        // Gives the current thread fresh transaction and balance holders.
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
    }

    /**
     * Método que ejecuta las transacciones de los cheques.
     * @param pDetail Detail
     * @param received Tlotechecksreceived
     * @throws Exception Controlada
     */
    private void executeCommission(Detail pDetail, Tlotechecksreceived received)
    throws Exception {
        UtilHB util;
        util = new UtilHB();
        util.setSentence(HQLMONEDACUENTA);
        util.setString("CUENTA", received.getCcuenta());
        util.setTimestamp(TIMESTAMP, com.torravio.common.ApplicationDates.getDefaultExpiryTimestamp());

        // The account is found by number at the default expiry timestamp only; if none is found,
        // reading its subsystem below throws NullPointerException.
        Taccount taccount = (Taccount) util.getObject();
        TransactionData transactionData;
        BalanceData balanceData;
        transactionData = new TransactionData();
        balanceData = new BalanceData();
        // New thread-bound holders are set for every check before its request is built.
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
        if (TransactionHelper.getTransactionData() == null) {
            fillThreadLocal();
        }
        FinancialRequest financialRequest = pDetail.toFinancialRequest();
        // The request takes the detail's header data, but its items are cleared so only the one
        // item added below is posted.
        financialRequest.cleanItems();
        // The DEVCHECKS1 event for the account's subsystem and the request's company supplies the
        // subsystem, transaction and version of the posting and the rubro of its item.
        Tsubsystemtransactionevent event = FinancialHelper.getInstance()
                                                          .getTsubsystemtransactionevent(taccount.getCsubsistema(),
                                                                                         EventTypes.DEVCHECKS1.getEvent(),
                                                                                         pDetail.getCompany());
        financialRequest.setSubsystem(event.getCsubsistema_transaccion());
        financialRequest.setTransaction(event.getCtransaccion());
        financialRequest.setVersion(event.getVersiontransaccion());
        // Each check gets the next sequence after the highest one already stored for this message
        // and accounting date.
        financialRequest.setSequencemovement(getSequence(financialRequest));
        financialRequest.setMode("I");

        ItemRequest item = new ItemRequest(event.getRubro(),
                                           pDetail.getCompany(),
                                           taccount.getPk().getCcuenta(),
                                           Constant.BD_SUBACCOUNT,
                                           Constant.BD_ZERO, taccount.getCmoneda());
        // The item carries the full check value in the account's currency, and the check number
        // becomes the document.
        item.setAmount(received.getValorcheque());
        item.setConcept(CONCEPTO);
        financialRequest.addItem(item);
        financialRequest.setDocument(received.getPk().getNumerocheque()
                                             .toString());
        transactionData = new TransactionData();
        balanceData = new BalanceData();

        // The object is not kept, and the constructor gets newly created holders rather than the
        // ones set on the thread above.
        new FinancialTransaction(financialRequest, transactionData, balanceData);

    }

    /**
     * Devulve el secuenciador de movimientos por transaccion.
     * @param request FinancialRequest
     * @return Integer
     * @throws Exception Controlada
     */
    private Integer getSequence(FinancialRequest request)
    throws Exception {
        // Example: if TMOVIMIENTOS already holds sequences 1 to 3 for this date and message, the
        // query yields 3 and 4 is returned; with no rows COALESCE yields 0 and the result is 1.
        Integer sequence = 0;
        ScrollableResults rs = null;
       
        SQLQuery sql;
        sql = Helper.getSession().createSQLQuery(SQLMAXRECEIVED);
        sql.setString("MENSAJE", request.getMessageId());
        sql.setDate("FECHA", request.getAccountingDate());
        rs = sql.scroll(ScrollMode.FORWARD_ONLY);
        try {
            if (rs.next()) {
                Object[] obj = rs.get();
                // A native SQL aggregate comes back in the driver's numeric type, so it is
                // converted to Integer.
                sequence = (Integer) BeanManager.convertObject(obj[0], Integer.class);
            }
        } finally {
            // The cursor is closed even when reading or converting the value fails.
            rs.close();
        }
        return sequence.intValue() + 1;
    }

    /**
     * Reverso sin implementación.
     * @param pDetail detail
     * @return null
     * @throws Exception Controlada.
     */
    public Detail executeReverse(Detail pDetail)
    throws Exception {
        // Reversal does nothing and returns null instead of the detail.
        return null;
    }
}
