/*
 * Debits each pending cheque received in a clearing lot from its client account, then charges a
 * commission that depends on the transit zone of the cheque's route. executeNormal loads the
 * pending cheques for the accounting date given in the detail's FECHACONT field. For each cheque
 * it posts a debit through FinancialTransaction and records the outcome on the cheque. It then
 * prices and posts the commission, and writes the result code and text onto the matching lot
 * header. The instance field mensaje carries the outcome text from the debit attempt to the status
 * and header updates, so those calls must run in this order.
 */
package com.torravio.view.maintenance;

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
import com.torravio.hb.persistence.acco.view.Tobservableviewaccount;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.hb.persistence.tariff.Tgeneraltariff;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.EventTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Debito de la cuenta por lotes para los cheques de una
 * cuenta cliente realizada por la camara de compensacion
 */
public class DebitCardLote extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    private static final String FECHA = "FECHA";

    /**
     * Only cheques in this process state are selected by the lot query.
     */
    private static final String ESTADOS = "PEN";

    private static final String PRO = "PRO";

    private static final String CUENTA = "CUENTA";

    private static final String TIMESTAMP = "v_timestamp";

    /**
     * Selects the lot cheques for one lot date, current version only, whose process state is in
     * the bound list.
     */
    private static final String HQLDEBITCARDLOTE = " select o from com.torravio.hb.persistence.lote.Tlotechecksreceived o "
            + " where o.pk.fechalote = :FECHA and o.pk.fhasta = :"
            + TIMESTAMP
            + " and o.estadoproceso in (:ESTADO) ";

    /**
     * Returns the highest transaction sequence already used for an accounting date and message.
     * COALESCE turns an empty match into 0.
     */
    private static final String SQLMAXRECEIVED = " SELECT COALESCE(MAX(STRANSACCION),0) "
            + "\tFROM TMOVIMIENTOS WHERE FCONTABLE = :FECHA AND NUMEROMENSAJE = :MENSAJE ";

    /**
     * Loads the current version of an account, which gives the subsystem and currency that posting
     * needs.
     */
    private static final String HQLMONEDACUENTA = " select o from com.torravio.hb.persistence.acco.Taccount o "
            + " where o.pk.ccuenta = :CUENTA"
            + " and o.pk.fhasta = :"
            + TIMESTAMP + " ";

    /**
     * Finds the lot header for one cheque by lot date, lot number, account, transit route and
     * cheque number.
     */
    private static final String HQLLOTEENCABEZADO = " select o from com.torravio.hb.persistence.lote.Theadlinetransactionlote o "
            + " where o.pk.fechalote = :FECHA "
            + " and o.pk.numerolote = :NUMLOTE "
            + " and o.cresultadoreverso = :CUENTA "
            + " and o.descripcionadicional = :RUTA "
            + " and o.numerodocumento = :CHEQUE ";

    /**
     * Open account observation (state ING, not yet processed) for a debit account, cheque, company
     * and accounting date. A cheque marked OBS is linked to it.
     */
    private static final String HQL_OBSERVABLEVIEWACCOUNT = "FROM com.torravio.hb.persistence.acco.view.Tobservableviewaccount t WHERE t.pk.ccuenta_debito = :account AND " +
        "t.numerodocumento = :cheque AND " +"t.pk.cpersona_compania = :cia AND t.pk.fhasta=:"+TIMESTAMP+
        " AND t.pk.fcontable = :fcontable AND t.estatusobservacion = 'ING' AND t.fproceso is null ";

    /**
     * Native SQL that reads the retention type of the transit zone that a route belongs to. The
     * result chooses the commission branch.
     */
    private static final String SLQZONARUTA = " SELECT Z.CTIPORETENCION"
        + " FROM TRUTATRANSITO R, TZONASRUTATRANSITO Z "
        + " WHERE R.ZONARUTATRANSITO = Z.ZONARUTATRANSITO "
        + " AND R.FHASTA = :" + TIMESTAMP + " "
        + " AND Z.FHASTA = R.FHASTA"
        + " AND R.RUTATRANSITO = :RUTA ";


    /**
     * Tariff row for fixed subsystem and transaction codes. Only the rubro varies: 2, 6 or 4, one
     * for each zone type.
     */
    private  static final String HQLVALIDATEOPL = " select o from com.torravio.hb.persistence.tariff.Tgeneraltariff o "
        + " where o.pk.csubsistema = '15' and o.pk.ctransaccion = '3005' and o.pk.rubro = :RUBRO "
        + " and o.pk.fhasta = :"
        + TIMESTAMP + " ";


    /**
     * Outcome text of the latest debit attempt, in the form "code: text". It is shared across loop
     * iterations and is reset to the success text whenever a cheque posts correctly.
     */
    private String mensaje;

    public DebitCardLote() {
        mensaje = "0: TRANSACCION REALIZADA CORRECTAMENTE <* ";
    }

    /**
     * Next movement sequence for the request's message and accounting date. For example, with no
     * prior movements COALESCE gives 0 and this returns 1, and if the maximum is 7 it returns 8.
     */
    private Integer getSequence(FinancialRequest request) throws Exception {

        Integer sequence = 0;

        ScrollableResults rs = null;

        SQLQuery sql = Helper.getSession().createSQLQuery(SQLMAXRECEIVED);

        sql.setString("MENSAJE", request.getMessageId());

        sql.setDate("FECHA", request.getAccountingDate());

        rs = sql.scroll(ScrollMode.FORWARD_ONLY);

        if (rs.next()) {

            Object[] obj = rs.get();

            // The database may return the aggregate as a numeric type other than Integer, so it is
            // converted before use.
            sequence = (Integer) BeanManager.convertObject(obj[0], Integer.class);

        }

        rs.close();

        return sequence + 1;

    }

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

        // The accounting date arrives as text and is converted to a SQL date for the lot query.
        String fecha = pDetail.findFieldByName("FECHACONT").getValue().toString();

        UtilHB util = new UtilHB();

        util.setSentence(HQLDEBITCARDLOTE);

        util.setDate(FECHA, (Date) BeanManager.convertObject(fecha, Date.class));

        util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());

        util.setString("ESTADO", ESTADOS);

        // A null result skips the loop and returns the detail unchanged.
        List<Tlotechecksreceived> listaCheques = util.getResults();

        if (listaCheques != null) {

            Integer flag = null;

            // Each cheque is handled on its own: its try block catches any failure so that the
            // remaining cheques are still processed.
            for (Tlotechecksreceived check : listaCheques) {

                try {

                    // Set to 0 first, so the finally block reports success unless the catch block
                    // sets it to 1.
                    flag = 0;

                    util = new UtilHB();

                    util.setSentence(HQLMONEDACUENTA);

                    util.setString(CUENTA, check.getCcuenta());

                    util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());

                    Taccount taccount = (Taccount) util.getObject();

                    TransactionData transactionData = new TransactionData();

                    BalanceData balanceData = new BalanceData();

                    // Installs fresh thread-level transaction and balance holders for each cheque
                    // before the request is built.
                    TransactionHelper.setTransactionData(transactionData);

                    TransactionBalance.setBalanceData(balanceData);

                    if (TransactionHelper.getTransactionData() == null) {

                        fillThreadLocal();

                    }

                    FinancialRequest financialRequest = pDetail.toFinancialRequest();

                    financialRequest.cleanItems();

                    // The posting event is resolved from the account's subsystem for the
                    // clearing-execute event and the company. It supplies the subsystem,
                    // transaction, version and rubro used below.
                    Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(),
                            EventTypes.CLEARING_EXECUTE.getEvent(), pDetail.getCompany());

                    financialRequest.setSubsystem(event.getCsubsistema_transaccion());

                    financialRequest.setTransaction(event.getCtransaccion());

                    financialRequest.setVersion(event.getVersiontransaccion());

                    // Must run after the subsystem, transaction and version are set and before
                    // posting. It reads the request's message id and accounting date.
                    financialRequest.setSequencemovement(getSequence(financialRequest));

                    ItemRequest item = new ItemRequest(event.getRubro(), pDetail.getCompany(), check.getCcuenta(), Constant.BD_SUBACCOUNT,
                            Constant.BD_ZERO, taccount.getCmoneda());

                    item.setAmount(check.getValorcheque());

                    financialRequest.addItem(item);

                    // The cheque number becomes the document of the debit movement.
                    financialRequest.setDocument(check.getPk().getNumerocheque().toString());

                    transactionData = new TransactionData();

                    balanceData = new BalanceData();

                    // The constructor performs the posting. A failure lands in the catch block
                    // below.
                    new FinancialTransaction(financialRequest, transactionData, balanceData);

                } catch (Exception e) {

                    mensaje = e.getMessage();

                    // Guarantees the message contains ':', because the status and header updates
                    // cut the code at the first colon. For example, "timeout" becomes ":timeout"
                    // with an empty code, and a null message falls back to the exception's
                    // toString.
                    if (mensaje == null || mensaje.indexOf(':') < 0) {
                        mensaje = ":" + (mensaje == null ? e.toString() : mensaje);
                    }

                    flag = 1;

                } finally {

                    // Status is saved first. On success it resets mensaje to the success text,
                    // which the header update then writes.
                    actualizaStatusReceives(check, flag, pDetail);

                    // The commission is computed for every cheque, whether its debit succeeded or
                    // failed.
                    calculateComision(check, pDetail);

                    if (getEncabezado(check) != null)
                        updateStatus(getEncabezado(check), mensaje);

                    // Reset so the next iteration starts from success.
                    flag = 0;

                }

            }

        }

        return pDetail;

    }

    /**
     * actualiza el estado del cheque dependiendo si se realizo correctamente o no la transaccion
     */
    private void actualizaStatusReceives(Tlotechecksreceived check, int flag, Detail pDetail) throws Exception {

        // Success: state PRO. Failure: state REC, which may be replaced by OBS below.
        if (flag == 0) {
            mensaje = "0: TRANSACCION REALIZADA CORRECTAMENTE <* ";
            check.setEstadoproceso(PRO);
        }

        if (flag == 1) {
            check.setEstadoproceso("REC");
        }

        //si el error es FIN025 o FIN026 se marca el cheque como OBS y se asocia
        //el lote a la observacion de la cuenta
        if ((flag == 1) && ((mensaje.substring(0, mensaje.indexOf(':')).compareTo("FIN025") == 0) ||  
        	(mensaje.substring(0, mensaje.indexOf(':')).compareTo("FIN026") == 0) )) {
            check.setEstadoproceso("OBS");
            UtilHB util = new UtilHB(); 
            util.setSentence(HQL_OBSERVABLEVIEWACCOUNT);
            util.setString("account", check.getCcuenta());
            util.setInteger("cia", check.getCpersona_compania());
            util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
            util.setDate("fcontable", pDetail.getAccountingdate());
            util.setString("cheque", (String) BeanManager.convertObject(check.getPk().getNumerocheque(), String.class));
            Tobservableviewaccount observable =(Tobservableviewaccount)util.getObject();
            if (observable != null){
                observable.setFechalote(check.getPk().getFechalote());
                observable.setNumerolote(check.getPk().getNumerolote());
                Helper.saveOrUpdate(observable);
            }

        }

        // The cheque is saved in every case, carrying whichever state was set above.
        Helper.saveOrUpdate(check);

    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {

        return null;

    }

    /**
     * Obtiene el encabezado del lote asociado al cheque
     */
    private Theadlinetransactionlote getEncabezado(Tlotechecksreceived lote) throws Exception {

        UtilHB util = new UtilHB();

        util.setSentence(HQLLOTEENCABEZADO);

        util.setDate(FECHA, lote.getPk().getFechalote());

        util.setInteger("NUMLOTE", lote.getPk().getNumerolote());

        util.setString(CUENTA, lote.getCcuenta());

        util.setString("RUTA", lote.getPk().getRutatransito());

        // The header stores the cheque number as text, so it is compared as a string.
        util.setString("CHEQUE", String.valueOf(lote.getPk().getNumerocheque()));

        return (Theadlinetransactionlote) util.getObject();

    }

    /**
     * actualiza status del encabezado de acuerdo al estado de contabilizacion
     * que tenga el cheque asociado al mismo
     */
    private void updateStatus(Theadlinetransactionlote encabezado, String mensaje) throws Exception {

        // Splits "code: text" at the first colon. For example, "FIN025: SALDO" gives code R01 and
        // text " SALDO". The '<' characters are removed from the text before it is stored.
        String codigo = mensaje.substring(0, mensaje.indexOf(':'));

        if ((codigo.compareTo("FIN025") == 0) || (codigo.compareTo("FIN026") == 0)) {
            codigo = "R01";
        }

        mensaje = mensaje.replace("<", "");

        encabezado.setCresultado(codigo);

        encabezado.setTextoerror(mensaje.substring(mensaje.indexOf(':') + 1, mensaje.length()));

        Helper.saveOrUpdate(encabezado);

    }

    /**
     * inicializa los datos de transaccion y saldos del hilo
     */
    private void fillThreadLocal() throws Exception {

        TransactionData transactionData = new TransactionData();

        BalanceData balanceData = new BalanceData();

        TransactionHelper.setTransactionData(transactionData);

        TransactionBalance.setBalanceData(balanceData);

    }

    /**
     * obtiene la zona de transito a la cual pertenece el cheque, para calcular
     * la comision correspondiente
     */
    private void calculateComision(Tlotechecksreceived check, Detail pDetail) throws Exception {

        // The commission depends on the route's zone: OPL, LOC and PRO each price and post one. No
        // zone row or any other type means no commission.
        ScrollableResults rs = null;

        SQLQuery sql = Helper.getSession().createSQLQuery(SLQZONARUTA);

        sql.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());

        sql.setString("RUTA", check.getPk().getRutatransito());

        rs = sql.scroll(ScrollMode.FORWARD_ONLY);

        String plaza = null;

        if (rs.next()) {
            // Only the first row is read, and only one branch below can match.
            plaza = rs.get(0).toString();
        }

        rs.close();

        if (plaza == null) {
            return;
        }

        if (plaza.compareTo("OPL") == 0) {
            comisionOPL(check, pDetail,"OPL");
        }

        if (plaza.compareTo("LOC") == 0) {
            comisionLOC(check, pDetail,"LOC");
        }

        if (plaza.compareTo("PRO") == 0) {
            comisionPRO(check, pDetail,"PRO");
        }


    }

    

    /**
     * calcula la comision OPL
     */
    private void comisionOPL(Tlotechecksreceived check, Detail pDetail,String plaza) throws Exception {

        // Tariff rubro 2 prices the OPL commission. A percentage takes priority over the minimum
        // charge.
        UtilHB util = new UtilHB();

        util.setSentence(HQLVALIDATEOPL);

        util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());

        util.setInteger("RUBRO", 2 );

        Tgeneraltariff tarrif = (Tgeneraltariff) util.getObject();

        BigDecimal comision = BigDecimal.ZERO;

        // With no tariff row, no commission is recorded or posted.
        if (tarrif != null) {

        if (tarrif.getPorcentaje() != null)
        {

            // A percentage of the cheque value. For example, 1000 × 1.5 / 100 = 15. Dividing by
            // 100 always terminates, so the BigDecimal division cannot throw.
            comision = (check.getValorcheque().multiply(tarrif.getPorcentaje())).divide(new BigDecimal(100));

        }else{

            comision = tarrif.getCobrominimo();

        }

        // The header is stamped with the amount before the commission is posted.
        actualizaEncabezadoComision(check, comision);

        saveComision(check, pDetail, plaza, comision);

        }

    }

    /**
     * calcula la comision LOC
     */
    private void comisionLOC(Tlotechecksreceived check, Detail pDetail,String plaza) throws Exception {

        UtilHB util = new UtilHB();

        util.setSentence(HQLVALIDATEOPL);

        util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());

        // Same pricing as OPL, using tariff rubro 6.
        util.setInteger("RUBRO", 6 );

        Tgeneraltariff tarrif = (Tgeneraltariff) util.getObject();

        BigDecimal comision = BigDecimal.ZERO;

        if (tarrif != null) {

        if (tarrif.getPorcentaje() != null)
        {

            comision = (check.getValorcheque().multiply(tarrif.getPorcentaje())).divide(new BigDecimal(100));

        }else{

            comision = tarrif.getCobrominimo();

        }

        actualizaEncabezadoComision(check, comision);

        saveComision(check, pDetail, plaza, comision);

        }


    }

    /**
     * calcula la comision PRO
     */
    private void comisionPRO(Tlotechecksreceived check, Detail pDetail,String plaza) throws Exception {

        UtilHB util = new UtilHB();

        util.setSentence(HQLVALIDATEOPL);

        util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());

        // Same pricing as OPL, using tariff rubro 4.
        util.setInteger("RUBRO",4 );

        Tgeneraltariff tarrif = (Tgeneraltariff) util.getObject();

        BigDecimal comision = BigDecimal.ZERO;

        if (tarrif != null) {

        if (tarrif.getPorcentaje() != null)
        {

            comision = (check.getValorcheque().multiply(tarrif.getPorcentaje())).divide(new BigDecimal(100));

        }else{

            comision = tarrif.getCobrominimo();

        }

        actualizaEncabezadoComision(check, comision);

        saveComision(check, pDetail, plaza, comision);

        }


    }

    /**
     * actualiza la columna textoerrorreverso con la comision calculada
     */
    private void actualizaEncabezadoComision(Tlotechecksreceived check, BigDecimal comision) throws Exception {

        UtilHB util = new UtilHB();

        util.setSentence(HQLLOTEENCABEZADO);

        util.setDate(FECHA, check.getPk().getFechalote());

        util.setInteger("NUMLOTE", check.getPk().getNumerolote());

        util.setString(CUENTA, check.getCcuenta());

        util.setString("RUTA", check.getPk().getRutatransito());

        util.setString("CHEQUE", String.valueOf(check.getPk().getNumerocheque()));

        Theadlinetransactionlote encabezado = (Theadlinetransactionlote) util.getObject();

        if (encabezado != null) {

            // The commission amount is stored as text in the header's reverse-error column.
            encabezado.setTextoerrorreverso((String) BeanManager.convertObject(comision, String.class));

            Helper.saveOrUpdate(encabezado);

        }


    }

    /**
     * Registra la transaccion de cobro de comision
     */
    private void saveComision(Tlotechecksreceived check, Detail pDetail, String plaza, BigDecimal comision) throws Exception {

        UtilHB util = new UtilHB();

        util.setSentence(HQLMONEDACUENTA);

        util.setString(CUENTA, check.getCcuenta());

        util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());

        Taccount taccount = (Taccount) util.getObject();

        // The posting rubro differs from the tariff rubro: OPL posts as 1, LOC as 5 and PRO as 3.
        // Any other zone stays 0.
        Integer rubro = 0;

        if (plaza.compareTo("OPL") == 0) {
                    rubro = 1;
            }

            if (plaza.compareTo("LOC") == 0) {
                    rubro = 5;
            }

            if (plaza.compareTo("PRO") == 0) {
                    rubro = 3;
            }


        // A suffix "C" is appended to the shared detail's message id so the commission gets its
        // own message. Each commission on the same detail appends again, for example "123" →
        // "123C" → "123CC".
        pDetail.setMessageId(pDetail.getMessageId()+"C");


        FinancialRequest financialRequest = pDetail.toFinancialRequest();

        financialRequest.cleanItems();

        // The event is resolved from the account's subsystem for the charge-commission event,
        // rather than the clearing event used for the debit.
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(),
                EventTypes.CHARGE_COMISIONES.getEvent(), pDetail.getCompany());

        financialRequest.setSubsystem(event.getCsubsistema_transaccion());

        financialRequest.setTransaction(event.getCtransaccion());

        financialRequest.setVersion(event.getVersiontransaccion());

        ItemRequest item = new ItemRequest(rubro, pDetail.getCompany(), check.getCcuenta(), Constant.BD_SUBACCOUNT,
                Constant.BD_ZERO, taccount.getCmoneda());

        item.setAmount(comision);

        financialRequest.addItem(item);

        // The request is posted in mode "I".
        financialRequest.setMode("I");

        financialRequest.setDocument(check.getPk().getNumerocheque().toString());

        new FinancialTransaction(financialRequest);


    }

}
