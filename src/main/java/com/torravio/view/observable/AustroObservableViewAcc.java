/*
 * Approves or rejects transactions that clearing held on accounts, based on the records in a
 * detail table. executeNormal reads each record and resolves the operation, account, date, branch,
 * office and check. obsAccountViewProcess then checks that the user's role has an authorization
 * limit covering the client's risk value. excecuteObservableAccount loads the pending observed
 * rows, sets each one's status, posts the clearing transaction and charges a commission for
 * approvals until the company's check limit is reached. The event field carries the transaction
 * event from the caller into the posting methods, so it must be set before each posting.
 */
package com.torravio.view.observable;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.security.User;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tobservableviewaccount;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.EventTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Iterator;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Encargado de aprobar o negar operaciones observadas en camara.
 */
public class AustroObservableViewAcc extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;
    /**
     * Transaction event used by executeFinantialTransaction and executeDebitTransaction;
     * excecuteObservableAccount reassigns it per row, and executeDebitTransaction overwrites it
     * with the commission event.
     */
    private Tsubsystemtransactionevent event = null;

    /**
     * Selects observed rows for one account, company and accounting date in the current version
     * (default expiry timestamp) that are not yet approved and have no process timestamp, so a row
     * already processed is not returned again.
     */
    private static final String HQL_OBSERVABLEVIEWACCOUNT = "FROM "
            + Tobservableviewaccount.class.getName()
            + " t "
            + " WHERE t.pk.ccuenta_debito = :account "
            + " AND t.pk.cpersona_compania = :cia "
            + " AND t.pk.fhasta=:v_timestamp "
            + " AND t.pk.fcontable = :fcontable "
            + " AND t.estatusobservacion <> 'APR' AND t.fproceso is null ";

    /**
     * Finds the current version of the received-check lot row for a given lot date, lot number,
     * check number and drawn account, only while it is still in 'OBS' status.
     */
    private final static String HQL_LOTECHECKSRECEIVED = " FROM "
            + Tlotechecksreceived.class.getName()
            + " t "
            + " WHERE t.pk.fechalote = :FECHA "
            + " AND t.pk.numerolote = :NUMLOTE "
            + " AND t.pk.numerocheque = :NUMCHEQUE "
            + " AND t.pk.cuentagirada = :CUENTA "
            + " AND t.pk.fhasta = :v_timestamp "
            + " AND t.estadoproceso = 'OBS' ";

    /**
     * Finds the lot headline row for a lot; the drawn account is matched against cresultadoreverso
     * and the check number against numerodocumento as a string.
     */
    private final static String HQLTHEADLINETRANSACTION = " FROM "
            + Theadlinetransactionlote.class.getName()
            + " t "
            + " WHERE t.pk.fechalote = :FECHA "
            + " AND t.pk.numerolote = :NUMLOTE "
            + " AND t.numerodocumento = :NUMCHEQUE "
            + " AND t.cresultadoreverso = :CUENTA ";

    /**
     * Reads the numeric company parameter CANTCOMISIONCHEQUES, the number of checks per account
     * that pay a commission.
     */
    private final static String HQL_MAXCHECKS = "select valornumerico from "
            + "com.torravio.hb.persistence.gene.Tsystemparametercompany"
            + " where pk.cparametrosistema='CANTCOMISIONCHEQUES' and pk.fhasta=:v_timestamp";
    /**
     * Returns the highest numerochequeoriginal stored for an account on an accounting date, used
     * as the count of checks already charged.
     */
    private final static String HQL_CHECKS = "select max(numerochequeoriginal) from "
            + "com.torravio.hb.persistence.acco.view.Tcheck"
            + " where pk.ccuenta= :pAccount AND numerochequeoriginal IS NOT NULL AND fcontable= :pAccountDate and pk.fhasta= :v_timestamp";

    /**
     * Native update that stores the running commission count in NUMEROCHEQUEORIGINAL for one check
     * of the account on the accounting date.
     */
    private final static String SQL_CHECKS = "UPDATE TCUENTACHEQUES "
            + "SET NUMEROCHEQUEORIGINAL =:number" + " WHERE CCUENTA= :pAccount"
            + " AND NUMEROCHEQUE= :pDocument" + " AND FCONTABLE= :pAccountDate"
            + " AND FHASTA= :v_timestamp";

    /**
     * Commission limit loaded at the start of each executeNormal call and read by
     * excecuteObservableAccount; it is static, so all instances share it.
     */
    private static Integer maxChecks = null;

    public Detail executeNormal(Detail pDetail) throws Exception {
        // Obtenemos las cuentas que se van a procesar
        Table vistaobservados = pDetail
                .findTableByName("VCUENTASVISTAOBSERVADOS");
        // Accepts the records under either table name; if neither is present, vistaobservados
        // stays null.
        vistaobservados = vistaobservados == null ? pDetail
                .findTableByName("TCUENTASVISTAOBSERVADOS") : vistaobservados;

        // Se obtiene la cantidad maxima de cheques que cobran comision
        UtilHB util = new UtilHB();
        util.setSentence(HQL_MAXCHECKS);
        util.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        // The parameter value is converted to BigDecimal and truncated to an int, for example 5.0
        // becomes 5.
        maxChecks = ((BigDecimal) BeanManager.convertObject(util.getObject(), BigDecimal.class)).intValue();
        String acc = null;

        Iterable<Record> recordlist = vistaobservados.getRecords();

        Iterator it = recordlist.iterator();
        String ope = null;
        String motivo = null;
        Record rec = null;
        String usu = null;
        Integer suc = null;
        Integer ofi = null;
        Field document = null;

        Date fec = null;
        while (it.hasNext()) {
            rec = (Record) it.next();

            document = rec.findFieldByName("NUMEROCHEQUES");
            // When the record has a NUMEROCHEQUES field, its value is taken as the operation code.
            // Otherwise ESTATUSOBSERVACION is used.
            ope = (document == null ? (String) rec.findFieldByName(
                    "ESTATUSOBSERVACION").getValue() : (String) document.getValue());
            usu = pDetail.getUser();

            // Records without an operation are skipped, so rows the user did not mark are left
            // untouched.
            if (ope == null) {
                continue;
            }

            fec = (Date) BeanManager.convertObject(
                    rec.findFieldByName("FCONTABLE").getValue(), Date.class);

            acc = rec.findFieldByName("CCUENTA_DEBITO")
                    .getStringValue();
            motivo = rec.findFieldByName(
                    "MOTIVOESTATUSOBSERVACION").getStringValue();
            suc = Integer.valueOf(rec.findFieldByName("CSUCURSAL")
                    .getStringValue());
            ofi = Integer.valueOf(rec.findFieldByName("COFICINA")
                    .getStringValue());

            // findFieldByNameCreate is used because NUMERODOCUMENTO may be absent; a null or empty
            // check means every pending row of the account is processed.
            String check = rec.findFieldByNameCreate("NUMERODOCUMENTO").getStringValue();

            // An empty reason replaces null so the stored observation reason is never null.
            if (motivo == null) {
                motivo = "";
            }

            obsAccountViewProcess(pDetail, acc, fec, ope, usu, motivo, suc,
                    ofi, check);
        }

        return pDetail;
    }

    /**
     * Authorizes the user before any row is changed: the account must exist in its current
     * version, and the user's role needs a limit at the branch and office that is at least the
     * client's risk. Either failure throws and stops the remaining records.
     */
    private void obsAccountViewProcess(Detail pDetail, String account,
            Date idate, String ope, String usu, String pMotivo,
            Integer pSuc, Integer pOfi, String check) throws Exception {
        Integer cia = pDetail.getCompany();
        // The risk is evaluated on the company's current accounting date, not on the record's
        // date.
        Date fechaconsulta = FinancialHelper.getInstance().getAccountingdate(cia, 0).getFcontable();

        TaccountKey aKey = new TaccountKey(account, ApplicationDates.getDefaultExpiryTimestamp(), cia);
        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
        if (taccount == null) {
            throw new TorravioException("GEN001", "CUENTA {0} NO EXISTE", new Object[]{account});
        }

        // Stays zero when the client person is not found, so any route role with a non-negative
        // limit authorizes.
        BigDecimal riesgoCliente = Constant.BD_ZERO;

        TpersonKey pKey = new TpersonKey(taccount.getCpersona_cliente(), ApplicationDates.getDefaultExpiryTimestamp());

        Tperson tpersona = (Tperson) Helper.getSession().get(Tperson.class, pKey);
        if (tpersona != null) {
            ClientRisk cr = new ClientRisk(tpersona.getPk().getCpersona(), fechaconsulta);
            riesgoCliente = cr.getRiskValue();
        }

        User usuario = new User(usu);
        // verifyAutor only tests that a matching route-role row exists.
        Boolean aut = verifyAutor(cia, pSuc, pOfi, riesgoCliente, usuario.getRol(cia));
        if (!aut) {
            throw new TorravioException("DVI189", "ROL DEL USUARIO ES INSUFICIENTE O NO TIENE ASIGNADO UN CUPO.",
                    new Object[]{});
        }
        // Realiza las transacciones de acuerdo al tipo definido
        excecuteObservableAccount(pDetail, account, idate, ope, usu, pMotivo, check);
    }

    /**
     * Processes each pending row of the account: "A" or "APR" approves, "R" or "NEG" rejects, any
     * other code leaves the row unchanged. Approval marks the received check 'PRO' and posts the
     * clearing execute event. Rejection marks it 'REC' and posts the negate event. Approved rows
     * also pay a commission while the running count is below maxChecks.
     */
    private void excecuteObservableAccount(Detail pDetail, String account,
            Date idate, String ope, String usu, String pMotivo, String check) throws Exception {
        // The starting count comes from checks already numbered today. For example, with 3 charged
        // and maxChecks of 5, the next two approvals are charged and the count reaches 5. Later
        // approvals are not charged.
        Integer currentChecks = getCurrentProcessedChecks(account, FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(), 0).getFcontable());
        Detail revDetail = new Detail();
        Boolean cobraComision = false;
        // revDetail receives a copy of pDetail but is not read afterwards.
        pDetail.copy(revDetail);
        // idate is the record's accounting date and selects which observed rows are loaded.
        List<Tobservableviewaccount> lobservableviewaccount = getObservableviewaccount(pDetail
                .getCompany(), account, idate, check);
        if (lobservableviewaccount.isEmpty()) {
            return;
        }

        for (Tobservableviewaccount tobservableviewaccount : lobservableviewaccount) {
            if (ope.compareTo("A") == 0 || ope.compareTo("APR") == 0) {
                tobservableviewaccount.setEstatusobservacion("APR");
                event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
                        pDetail.getSubsystem(), EventTypes.CLEARING_EXECUTE.getEvent(), pDetail.getCompany());
                updateStatusChecksReceived(tobservableviewaccount, "PRO");
                updateStatusLineTransaction(tobservableviewaccount, "APROBADO POR AUTORIZACIONES DE SOBREGIRO");
                cobraComision = true;
            }
            else if (ope.compareTo("R") == 0 || ope.compareTo("NEG") == 0) {
                // Rejection leaves cobraComision false, so no commission is charged for this row.
                tobservableviewaccount.setEstatusobservacion("NEG");
                event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
                        pDetail.getSubsystem(),
                        EventTypes.CLEARING_NEGATE.getEvent(), pDetail.getCompany());
                updateStatusChecksReceived(tobservableviewaccount, "REC");
                updateStatusLineTransaction(tobservableviewaccount, "RECHAZADO POR AUTORIZACIONES DE SOBREGIRO");
                cobraComision = false;
            } else {
                continue;
            }

            // Setting fproceso removes the row from later HQL_OBSERVABLEVIEWACCOUNT queries.
            tobservableviewaccount.setFproceso(ApplicationDates.getInstance()
                    .getDataBaseTimestamp());
            tobservableviewaccount.setMotivoestatusobservacion(pMotivo);
            tobservableviewaccount.setCusuario_oficialobservo(usu);
            tobservableviewaccount.setAutomatico("0");

            // verificar el impacto de la transaccion
            executeFinantialTransaction(pDetail, tobservableviewaccount);

            // Inicio cobro de comision
            if (cobraComision && currentChecks < maxChecks) {
                // Charged only for approvals; currentChecks rises only when a commission is
                // posted.
                executeDebitTransaction(pDetail, tobservableviewaccount);
                currentChecks++;
            }

            // The rows were loaded by a read-only query, so the entity is detached and then saved
            // explicitly to persist the status changes.
            Helper.getSession().evict(tobservableviewaccount);
            Helper.saveOrUpdate(tobservableviewaccount);

            // Actualiza el numero de cheques procesados en la cuenta de cheques
            SQLQuery sentence = Helper.createSQLQuery(SQL_CHECKS);

            // The current count is written for every processed row, both approved and rejected. A
            // rejected row receives the unchanged count.
            sentence.setString("number", currentChecks.toString());
            sentence.setString("pAccount", tobservableviewaccount.getPk().getCcuenta_debito());
            sentence.setString("pDocument", tobservableviewaccount.getNumerodocumento());
            sentence.setDate("pAccountDate", FinancialHelper.getInstance().getAccountingdate(pDetail.getCompany(), 0).getFcontable());
            sentence.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
            sentence.setReadOnly(false);
            sentence.executeUpdate();
        }
    }

    /**
     * The account date passed in is the current accounting date. A missing maximum, such as the
     * first check of the day, counts as 0.
     */
    private Integer getCurrentProcessedChecks(String pCuenta, Date idate) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CHECKS);
        utilHB.setString("pAccount", pCuenta);
        utilHB.setDate("pAccountDate", idate);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        // getObject runs twice, once for the null test and once for the value.
        return (utilHB.getObject() == null ? 0 : ((BigDecimal) BeanManager
                .convertObject(utilHB.getObject(), BigDecimal.class))
                .intValue());
    }

    /**
     * Keeps a history of the received-check row. The current row is cloned and the clone's fhasta
     * is set to the database timestamp, which closes the old version. The live row, which keeps
     * the default expiry, gets the new status and a version number one higher. Rows without a lot
     * date are skipped.
     */
    private void updateStatusChecksReceived(
            Tobservableviewaccount tobservableviewaccount, String estado)
            throws Exception {
        if (tobservableviewaccount.getFechalote() != null) {
            // Obtengo el ultimo registro para actualizar con el nuevo estado
            UtilHB util = new UtilHB();
            util.setSentence(HQL_LOTECHECKSRECEIVED);
            util.setDate("FECHA", tobservableviewaccount.getFechalote());
            util.setInteger("NUMLOTE", tobservableviewaccount.getNumerolote());
            util.setInteger("NUMCHEQUE", (Integer) BeanManager.convertObject(tobservableviewaccount
                    .getNumerodocumento(), Integer.class));
            util.setString("CUENTA", tobservableviewaccount.getPk().getCcuenta_debito());
            util.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());

            Tlotechecksreceived received = (Tlotechecksreceived) util.getObject();
            if (received != null) {
                // The clone is taken before the status change, so the history row keeps the 'OBS'
                // status.
                Tlotechecksreceived aux = (Tlotechecksreceived) received.cloneMe();
                aux.getPk().setFhasta(
                        ApplicationDates.getInstance()
                                .getDataBaseTimestamp());
                // Raising the version from the clone's value, for example from 4 to 5, leaves the
                // closed copy at the prior version.
                received.setEstadoproceso(estado);
                received.setVersioncontrol(aux.getVersioncontrol() + 1);
                Helper.saveOrUpdate(aux);
                Helper.save(received);
            }
        }
    }

    /**
     * Writes the approval or rejection text into the lot headline's error text. It runs only for
     * rows with a lot date and does nothing when no headline matches.
     */
    private void updateStatusLineTransaction(
            Tobservableviewaccount tobservableviewaccount, String estado)
            throws Exception {
        if (tobservableviewaccount.getFechalote() != null) {
            // Obtengo el ultimo registro para actualizar con el nuevo estado
            UtilHB util = new UtilHB();
            util.setSentence(HQLTHEADLINETRANSACTION);
            util.setDate("FECHA", tobservableviewaccount.getFechalote());
            util.setInteger("NUMLOTE", tobservableviewaccount.getNumerolote());
            util.setString("NUMCHEQUE", tobservableviewaccount.getNumerodocumento());
            util.setString("CUENTA", tobservableviewaccount.getPk().getCcuenta_debito());
            Theadlinetransactionlote encabezado = (Theadlinetransactionlote) util.getObject();
            if (encabezado != null) {
                encabezado.setTextoerror(estado);
                Helper.saveOrUpdate(encabezado);
            }
        }
    }

    /**
     * A non-empty check limits the query to that document. A null or empty check returns all
     * pending observed rows for the account on pDate.
     */
    public List<Tobservableviewaccount> getObservableviewaccount(Integer pCompany,
            String pAccount, Date pDate, String check) throws Exception {
        UtilHB utilHB = new UtilHB();
        if (check != null && check.compareTo("") != 0) {
            utilHB.setSentence(HQL_OBSERVABLEVIEWACCOUNT
                    + " AND t.numerodocumento = :check");
            utilHB.setString("check", check);
        } else {
            utilHB.setSentence(HQL_OBSERVABLEVIEWACCOUNT);
        }
        utilHB.setInteger("cia", pCompany);
        utilHB.setString("account", pAccount);
        utilHB.setDate("fcontable", pDate);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        // Read-only loading is why excecuteObservableAccount evicts and re-saves each row it
        // changes.
        utilHB.setReadonly(true);
        List<Tobservableviewaccount> lobservableviewaccount = utilHB.getList();

        return lobservableviewaccount;
    }

    /**
     * A route role authorizes when its cupoautorizacion is greater than or equal to the risk
     * value. For example, a limit of 10000 covers a risk of 8000 but not 12000.
     */
    private Boolean verifyAutor(Integer cia, Integer sucursal, Integer oficina,
            BigDecimal valor, Integer pRol) throws Exception {
        final String HQL_ROUTE_ROLES = "from "
                + "com.torravio.hb.persistence.safe.Trouterole"
                + " p"
                + " where p.pk.cpersona_compania=:cia and p.pk.csucursal=:sucursal and p.pk.coficina=:oficina"
                + " and p.cupoautorizacion>=:cupoautorizacion and p.pk.crol=:qrole and p.pk.fhasta=:v_timestamp";
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_ROUTE_ROLES);
        utilHB.setInteger("cia", cia);
        utilHB.setInteger("sucursal", sucursal);
        utilHB.setInteger("oficina", oficina);
        utilHB.setBigDecimal("cupoautorizacion", valor);
        utilHB.setInteger("qrole", pRol);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        // Only the presence of a row matters; its content is ignored.
        Object rol = utilHB.getObject();
        if (rol == null) {
            return false;
        }
        return true;
    }

    /**
     * Posts the clearing movement for one observed row using the event chosen by the caller. The
     * row's category, debit account, value and currency form the single item, and the check number
     * is the document. New transaction and balance data are bound to the thread first, so each
     * posting starts with fresh context.
     */
    private void executeFinantialTransaction(Detail pDetail, Tobservableviewaccount tobservableviewaccount) throws Exception {
        Detail det = (Detail) pDetail.clone();
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();
        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);

        FinancialRequest freq = det.toFinancialRequest();

        if (TransactionHelper.getTransactionData() == null) {
            fillThreadLocal();
        }

        // A new message id per posting keeps the clearing and commission requests distinct even
        // though they come from the same detail.
        freq.setMessageId(MessageIdGenerator.getInstance().generateId(pDetail.getChannel()));
        freq.setSequencemovement(returSecuenceMovement());
        freq.cleanItems();
        freq.setMode("I");
        freq.setSubsystem(event.getCsubsistema_transaccion());
        freq.setTransaction(event.getCtransaccion());
        freq.setDocument(tobservableviewaccount.getNumerodocumento());

        // The zero integer fills the item's fourth argument, while the amount comes from the
        // observed row's value.
        ItemRequest item = new ItemRequest(tobservableviewaccount.getRubro(),
                det.getCompany(), tobservableviewaccount.getPk().getCcuenta_debito(),
                Constant.BD_ZERO_INTEGER, tobservableviewaccount.getValor(),
                tobservableviewaccount.getCmoneda());
        freq.addItem(item);

        new FinancialTransaction(freq, transactionData, balanceData);
    }

    /**
     * Posts the commission for an approved check under the clearing commission event. The item
     * uses the event's category and a zero amount, so the charged value depends on how
     * FinancialTransaction handles that event. It also overwrites the shared event field.
     */
    private void executeDebitTransaction(Detail pDetail, Tobservableviewaccount tobservableviewaccount) throws Exception {
        event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
                pDetail.getSubsystem(),
                EventTypes.COMISION_CAMARA.getEvent(), pDetail.getCompany());
        Detail det = (Detail) pDetail.clone();
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();

        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);

        FinancialRequest freq = det.toFinancialRequest();
        if (TransactionHelper.getTransactionData() == null) {
            fillThreadLocal();
        }

        freq.setMessageId(MessageIdGenerator.getInstance().generateId(pDetail.getChannel()));
        freq.setSequencemovement(returSecuenceMovement());
        freq.cleanItems();
        freq.setMode("I");
        freq.setSubsystem(event.getCsubsistema_transaccion());
        freq.setTransaction(event.getCtransaccion());
        freq.setDocument(tobservableviewaccount.getNumerodocumento());

        // The account and currency come from the observed row, so the commission is debited in the
        // check's currency.
        final ItemRequest item = new ItemRequest(event.getRubro(), det
                .getCompany(), tobservableviewaccount.getPk().getCcuenta_debito(),
                Constant.BD_ZERO_INTEGER, Constant.BD_ZERO,
                tobservableviewaccount.getCmoneda());

        freq.addItem(item);

        new FinancialTransaction(freq, transactionData, balanceData);
    }

    /**
     * Continues the movement sequence from the thread's last financial response, or starts at 0
     * when the thread holds no financial transaction.
     */
    private Integer returSecuenceMovement() throws Exception {
        Integer sequenceMovement = 0;
        if (TransactionHelper.getTransactionData().getFinancialTransaction() == null) {
            sequenceMovement = 0;
        } else {
            sequenceMovement = TransactionHelper.getTransactionData().
                    getFinancialTransaction().
                    getFinancialResponse().
                    getSequencemovement();
        }

        return sequenceMovement;
    }

    /**
     * Binds new, empty transaction and balance data to the current thread, the same state the
     * posting methods set before building a request.
     */
    private void fillThreadLocal() throws Exception {
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();

        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
    }

    /**
     * Reversal performs no work and returns the detail as received.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
