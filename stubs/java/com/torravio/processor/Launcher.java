// Stand-in for the platform's part in running one job: builds the in-memory database, reads the
// request, calls the command the way the platform calls its kind inside one transaction, and
// answers with the response detail or the error.
package com.torravio.processor;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.batch.helper.SubprocessAccountBatchCommand;
import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.soli.Tsolicitude;
import com.torravio.hb.persistence.soli.TsolicitudeKey;
import com.torravio.solicitude.common.AbstractApproval;
import com.torravio.solicitude.common.AbstractProductApproval;
import com.torravio.solicitude.common.AbstractProductSolicitude;
import com.torravio.solicitude.common.AbstractSolicitude;
import com.torravio.common.RequestData;
import com.torravio.common.cache.HelperCleaner;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.acco.subsystemdata.SaveSubsystemDataCommand;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.common.Item;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.BeginTransactionCommand;
import com.torravio.fin.helper.CommandItem;
import com.torravio.fin.helper.CommandProvision;
import com.torravio.fin.helper.EndTransactionCommand;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.ProcessTransactionCommand;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.ThreadLocalManager;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.processor.maintenance.MaintenanceProcessor;
import com.torravio.processor.report.ReportProcessor;

import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.h2.tools.RunScript;

public final class Launcher {

    private Launcher() {
    }

    /** Usage: Launcher CLASS REQUEST.xml [SEED.sql ...] */
    public static void main(String[] pArgs) throws Exception {
        if (pArgs.length < 2) {
            System.err.println("usage: bin/run CLASS REQUEST.xml [SEED.sql ...]");
            System.exit(2);
        }
        String[] seeds = new String[pArgs.length - 2];
        for (int i = 2; i < pArgs.length; i++) {
            seeds[i - 2] = read(pArgs[i]);
        }
        createDatabase(seeds);
        try {
            Detail response = run(pArgs[0], read(pArgs[1]));
            System.out.println(response == null ? "NO RESPONSE" : response.toXml());
        } catch (TorravioException e) {
            System.out.println("ERROR " + e.getCode() + ": " + e.getText());
            System.exit(1);
        }
        System.exit(0);
    }

    private static String read(String pPath) throws Exception {
        return new String(Files.readAllBytes(Paths.get(pPath)), StandardCharsets.UTF_8);
    }

    /** Empties the database, creates it from schema.sql and the stand-in's tables, then runs the seeds. */
    public static void createDatabase(String... pSeeds) throws Exception {
        Helper.getSession().doWork(connection -> {
            try {
                connection.createStatement().execute("DROP SCHEMA FIT CASCADE");
                connection.createStatement().execute("CREATE SCHEMA FIT");
                connection.createStatement().execute("SET SCHEMA FIT");
                for (String script : new String[] {"/schema.sql", "/standin.sql"}) {
                    try (InputStream in = Launcher.class.getResourceAsStream(script)) {
                        RunScript.execute(connection, new StringReader(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                    }
                }
                for (String seed : pSeeds) {
                    RunScript.execute(connection, new StringReader(seed));
                }
                connection.commit();
            } catch (java.io.IOException e) {
                throw new java.sql.SQLException(e);
            }
        });
        Helper.closeSession();
    }

    /** Runs a job on a request written as XML. */
    public static Detail run(String pClass, String pRequestXml) throws Exception {
        return run(pClass, new Detail(new XMLParser(pRequestXml)));
    }

    /**
     * Runs a job on a request in one transaction: committed when it ends well, rolled back when it
     * fails; then waits for the threads the job started to end.
     */
    public static Detail run(String pClass, Detail pRequest) throws Exception {
        Class<?> type = Class.forName(pClass);
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        try {
            return (Detail) inTransaction(pRequest, () -> call(create(type, pRequest), pRequest));
        } finally {
            awaitThreads(before);
        }
    }

    /** Runs a call in one transaction of the request: committed when it ends well, rolled back when it fails. */
    private static Object inTransaction(Detail pRequest, Call pCall) throws Exception {
        RequestData.setDetail(pRequest);
        ThreadLocalManager.fillThreadLocal();
        try {
            Helper.beginTransaction();
            Object answer = pCall.call();
            Helper.commitTransaction();
            return answer;
        } catch (Exception e) {
            Helper.rollbackTransaction();
            throw e;
        } finally {
            Helper.closeSession();
            RequestData.setDetail(null);
        }
    }

    /** Waits for every thread, but daemons, that was not running before (and those they start). */
    private static void awaitThreads(Set<Thread> pBefore) throws InterruptedException {
        boolean started = true;
        while (started) {
            started = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!pBefore.contains(thread) && !thread.isDaemon() && thread.isAlive() && thread != Thread.currentThread()) {
                    thread.join();
                    started = true;
                }
            }
        }
    }

    /** A part of the platform's work that calls the module inside a transaction. */
    public interface Call {
        Object call() throws Exception;
    }

    /**
     * Runs a call of the platform inside one transaction of the request, as a part of the platform
     * does once it has posted the request's items (table FINANCIERO, when it has one): committed
     * when it ends well, rolled back when it fails. Answers what the call answers.
     */
    public static Object runPosted(String pRequestXml, Call pCall) throws Exception {
        Detail request = new Detail(new XMLParser(pRequestXml));
        return inTransaction(request, () -> {
            if (request.findTableByName("FINANCIERO") != null) {
                new FinancialTransaction(request.toFinancialRequest());
            }
            return pCall.call();
        });
    }

    /**
     * The platform's instance of a command: its shared instance where it has one, else a new one; a
     * thread is made with the request.
     */
    private static Object create(Class<?> pType, Detail pRequest) throws Exception {
        try {
            return pType.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            if (AbstractProductSolicitude.class.isAssignableFrom(pType) || AbstractProductApproval.class.isAssignableFrom(pType)) {
                Integer sequence = pRequest.findFieldByName("SECUENCIA") == null ? Integer.valueOf(1)
                        : pRequest.findFieldByName("SECUENCIA").getIntegerValue();
                return pType.getConstructor(Integer.class).newInstance(sequence);
            }
            if (Thread.class.isAssignableFrom(pType)) {
                try {
                    return pType.getConstructor(Detail.class).newInstance(pRequest);
                } catch (java.lang.reflect.InvocationTargetException made) {
                    throw (Exception) made.getCause();
                }
            }
            return pType.getDeclaredConstructor().newInstance();
        }
    }

    /** A request engine's account-opening request of the request's company: the current TSOLICITUD row of its field CSOLICITUD (its product, currency and account). */
    private static AbstractSolicitude solicitude(Detail pRequest) {
        AbstractSolicitude solicitude = new AbstractSolicitude() { };
        solicitude.setRequest(pRequest);
        solicitude.setCompany(pRequest.getCompany());
        Long number = pRequest.findFieldByName("CSOLICITUD") == null ? null : pRequest.findFieldByName("CSOLICITUD").getLongValue();
        solicitude.setSolicitudenumber(number);
        Tsolicitude row = number == null ? null : (Tsolicitude) Helper.getBean(Tsolicitude.class,
                new TsolicitudeKey(number.intValue(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
        if (row != null) {
            solicitude.setSubsystem(row.getCsubsistema());
            solicitude.setProductGroup(row.getCgrupoproducto());
            solicitude.setProduct(row.getCproducto());
            solicitude.setCurrency(row.getCmoneda());
            solicitude.setAccountnumber(row.getCcuenta());
        }
        return solicitude;
    }

    /**
     * The batch request of an end-of-day step: the request's company, its accounting date with the
     * next and the previous one, its transaction, the account of its field CCUENTA and the
     * parameter of its field PARAMETRO.
     */
    private static BatchRequest batchRequest(Detail pRequest) {
        BatchRequest batch = new BatchRequest();
        batch.setCompany(pRequest.getCompany());
        java.sql.Date date = pRequest.getAccountingDate();
        batch.setAccountingdate(date);
        batch.setNextaccountingdate(FinancialHelper.getInstance().getNextAccountingdate(pRequest.getCompany(), 0, date));
        java.time.LocalDate previous = date.toLocalDate().minusDays(1);
        while (previous.getDayOfWeek().getValue() > 5) {
            previous = previous.minusDays(1);
        }
        batch.setPreviousaccountingdate(java.sql.Date.valueOf(previous));
        batch.setTransactionSubsystem(pRequest.getSubsystem());
        batch.setTransactionCode(pRequest.getTransaction());
        batch.setTransactionversion(pRequest.getVersion());
        Field account = pRequest.findFieldByName("CCUENTA");
        batch.setAccount(account == null ? null : (String) account.getValue());
        Field parameter = pRequest.findFieldByName("PARAMETRO");
        batch.setDebitCardNumber(parameter == null ? null : (String) parameter.getValue());
        return batch;
    }

    /**
     * Runs an account processor as the end of day does: on each account queued for the request's
     * company and accounting date (TCUENTASBATCHPROCESO and TCUENTASBATCHPROCESAR), with the processes queued for it, each
     * account in a transaction of its own. The result of each account and process is registered in
     * TCUENTAREGISTROBATCH ('0' when it ends well, else the error's code; a failed account's work is
     * rolled back) and answered in the table RESULTADO.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    private static Detail processAccounts(ProcessorAccountBatchCommand pCommand, Detail pRequest) throws Exception {
        org.hibernate.SQLQuery query = Helper.createSQLQuery("select ccuenta, ccodigoprocesar, csubsistema from tcuentasbatchproceso"
                + " where cpersona_compania = :company and fproceso = :processdate union select ccuenta, ccodigoprocesar, csubsistema"
                + " from tcuentasbatchprocesar where cpersona_compania = :company and fproceso = :processdate order by 1");
        query.setInteger("company", pRequest.getCompany());
        query.setDate("processdate", pRequest.getAccountingDate());
        Map<String, Map<String, BatchActionBean>> accounts = new LinkedHashMap<String, Map<String, BatchActionBean>>();
        Map<String, String> subsystems = new LinkedHashMap<String, String>();
        for (Object[] row : (List<Object[]>) query.list()) {
            String account = ((String) row[0]).trim();
            String process = ((String) row[1]).trim();
            accounts.computeIfAbsent(account, k -> new LinkedHashMap<String, BatchActionBean>()).put(process, new BatchActionBean(process));
            subsystems.put(account, (String) row[2]);
        }
        Helper.commitTransaction();
        Table table = new Table("RESULTADO", "RESULTADO");
        for (Map.Entry<String, Map<String, BatchActionBean>> entry : accounts.entrySet()) {
            Detail detail = pRequest.cloneMe();
            BatchRequest batch = batchRequest(pRequest);
            batch.setAccount(entry.getKey());
            batch.setSubsystem(subsystems.get(entry.getKey()));
            detail.setBatchrequest(batch);
            RequestData.setDetail(detail);
            TransactionHelper.setTransactionData(new TransactionData());
            TransactionBalance.setBalanceData(new BalanceData());
            String result = "0";
            String message = null;
            Helper.beginTransaction();
            try {
                pCommand.execute(detail, entry.getValue());
                Helper.commitTransaction();
            } catch (TorravioException e) {
                Helper.rollbackTransaction();
                result = e.getCode();
                message = e.getText();
            }
            Helper.beginTransaction();
            for (String process : entry.getValue().keySet()) {
                org.hibernate.SQLQuery insert = Helper.createSQLQuery("insert into tcuentaregistrobatch (ccuenta, cpersona_compania,"
                        + " fregistrobatch, ccodigoprocesar, cresultado, csubsistema_transaccion, ctransaccion, versiontransaccion)"
                        + " values (:account, :company, :processdate, :process, :result, :subsystem, :transaction, :version)");
                insert.setString("account", entry.getKey());
                insert.setInteger("company", pRequest.getCompany());
                insert.setDate("processdate", pRequest.getAccountingDate());
                insert.setString("process", process);
                insert.setString("result", result);
                insert.setString("subsystem", pRequest.getSubsystem());
                insert.setString("transaction", pRequest.getTransaction());
                insert.setString("version", pRequest.getVersion());
                insert.executeUpdate();
            }
            Helper.commitTransaction();
            Record record = new Record();
            record.addField(new Field("CCUENTA", entry.getKey()));
            record.addField(new Field("CRESULTADO", result));
            record.addField(new Field("MENSAJE", message));
            table.addRecord(record);
        }
        RequestData.setDetail(pRequest);
        Helper.beginTransaction();
        pRequest.addTable(table);
        return pRequest;
    }

    /**
     * Calls a command the way the platform calls its kind. A temporal batch command gets the batch
     * request of the request (executeAction, then execute; the process code executeAction answers
     * is the field PROCESO); an account processor runs on the accounts queued for the day; a cut
     * subprocess runs on the account CCUENTA with the request's financial request, whose items are
     * then posted unless the subprocess posted its own. A cache cleaner drops the cache named
     * by the field CACHE (every cache without it), or only its entry CLAVE. A subsystem's save of
     * data runs after the posting of the request's items, for each account posted; the beginning
     * of a transaction runs once with the voucher of the request once the transaction is open and
     * before the request is posted; its
     * processing, once with the voucher of the movements posted before their balances move; its
     * end, once with the voucher of what was posted; an item's command, with each movement posted. A provision
     * command computes the provisions of each current balance of the account CCUENTA on the
     * request's transaction from the value date FECHAVALOR (the accounting date without it),
     * answered in the table PROVISION. A thread made with the request is started and waited for.
     * A report command runs its preReport, then the report
     * processor writes the report, then its postReport. Queries and maintenances run as
     * the maintenance processor runs them.
     */
    private static Detail call(Object pCommand, Detail pRequest) throws Exception {
        if (pCommand instanceof TemporalBatchCommand) {
            BatchRequest batch = batchRequest(pRequest);
            batch.setSubsystem(pRequest.getSubsystem());
            String process = ((TemporalBatchCommand) pCommand).executeAction(batch);
            ((TemporalBatchCommand) pCommand).execute(batch);
            pRequest.findFieldByNameCreate("PROCESO").setValue(process);
            return pRequest;
        }
        if (pCommand instanceof ProcessorAccountBatchCommand) {
            return processAccounts((ProcessorAccountBatchCommand) pCommand, pRequest);
        }
        if (pCommand instanceof SubprocessAccountBatchCommand) {
            BatchRequest batch = batchRequest(pRequest);
            batch.setSubsystem(new AccountHelper().getAccount(batch.getCompany(), batch.getAccount()).getCsubsistema());
            pRequest.setBatchrequest(batch);
            FinancialRequest request = pRequest.toFinancialRequest();
            ((SubprocessAccountBatchCommand) pCommand).execute(batch, request);
            if (!request.getItems().isEmpty() && TransactionHelper.getTransactionData().getFinancialTransaction() == null) {
                new FinancialTransaction(request);
            }
            return pRequest;
        }
        if (pCommand instanceof HelperCleaner) {
            Field cache = pRequest.findFieldByName("CACHE");
            Field key = pRequest.findFieldByName("CLAVE");
            String name = cache == null ? null : (String) cache.getValue();
            if (key == null) {
                ((HelperCleaner) pCommand).clean(name);
            } else {
                ((HelperCleaner) pCommand).cleanKey(name, (String) key.getValue());
            }
            return pRequest;
        }
        if (pCommand instanceof SaveSubsystemDataCommand) {
            FinancialRequest request = pRequest.toFinancialRequest();
            new FinancialTransaction(request);
            Map<String, Taccount> accounts = new LinkedHashMap<String, Taccount>();
            for (Item item : TransactionHelper.getTransactionData().getItems()) {
                if (item.getMovement().getTaccount() != null) {
                    accounts.put(item.getMovement().getCcuenta(), item.getMovement().getTaccount());
                }
            }
            for (Taccount taccount : accounts.values()) {
                ((SaveSubsystemDataCommand) pCommand).fillAccountProcessDate(request, taccount);
            }
            for (Taccount taccount : accounts.values()) {
                ((SaveSubsystemDataCommand) pCommand).saveAccountData(taccount);
            }
            return pRequest;
        }
        if (pCommand instanceof BeginTransactionCommand || pCommand instanceof ProcessTransactionCommand
                || pCommand instanceof EndTransactionCommand) {
            FinancialRequest request = pRequest.toFinancialRequest();
            boolean begin = pCommand instanceof BeginTransactionCommand;
            boolean process = pCommand instanceof ProcessTransactionCommand;
            List<ItemRequest> items = new ArrayList<ItemRequest>(request.getItems());
            if (begin || process) {
                request.cleanItems();
            }
            FinancialTransaction transaction = new FinancialTransaction(request);
            if (begin || process) {
                request.getItems().addAll(items);
            }
            List<Item> posted = process ? transaction.postMovements(request) : null;
            Voucher voucher = new Voucher(request, begin ? new ArrayList<Item>() : TransactionHelper.getTransactionData().getItems());
            boolean reverse = "1".equals(pRequest.getReverse());
            if (pCommand instanceof BeginTransactionCommand) {
                if (reverse) {
                    ((BeginTransactionCommand) pCommand).executeReverse(voucher);
                } else {
                    ((BeginTransactionCommand) pCommand).executeNormal(voucher);
                }
                transaction.processTransaction(request);
            } else if (pCommand instanceof ProcessTransactionCommand) {
                if (reverse) {
                    ((ProcessTransactionCommand) pCommand).executeReverse(voucher);
                } else {
                    ((ProcessTransactionCommand) pCommand).executeNormal(voucher);
                }
                transaction.moveBalances(posted);
            } else if (reverse) {
                ((EndTransactionCommand) pCommand).executeReverse(voucher);
            } else {
                ((EndTransactionCommand) pCommand).executeNormal(voucher);
            }
            return pRequest;
        }
        if (pCommand instanceof CommandItem) {
            new FinancialTransaction(pRequest.toFinancialRequest());
            for (Item item : TransactionHelper.getTransactionData().getItems()) {
                if ("1".equals(pRequest.getReverse())) {
                    ((CommandItem) pCommand).executeReverse(item.getMovement());
                } else {
                    ((CommandItem) pCommand).executeNormal(item.getMovement());
                }
            }
            return pRequest;
        }
        if (pCommand instanceof CommandProvision) {
            String account = (String) pRequest.findFieldByName("CCUENTA").getValue();
            Taccount taccount = new AccountHelper().getAccount(pRequest.getCompany(), account);
            Transaction transaction = new Transaction(pRequest.getSubsystem(), pRequest.getTransaction(), pRequest.getVersion());
            Field valuedate = pRequest.findFieldByName("FECHAVALOR");
            Table table = new Table("PROVISION", "PROVISION");
            for (Tbalance tbalance : TransactionBalance.getBalanceData().getAccountBalance(pRequest.getCompany(), account,
                    ApplicationDates.getDefaultExpiryDate())) {
                List<ProvisionItem> items = ((CommandProvision) pCommand).calculate(transaction, taccount, tbalance,
                        valuedate == null ? pRequest.getAccountingDate() : valuedate.getRealDateValue(), true);
                for (ProvisionItem item : items == null ? new ArrayList<ProvisionItem>() : items) {
                    Record record = new Record();
                    record.addField(new Field("SALDO", tbalance.getPk().getCategoria()));
                    record.addField(new Field("CATEGORIA", item.getTitemdefinition().getCategoria()));
                    record.addField(new Field("INTERES", item.getInterest()));
                    record.addField(new Field("AJUSTE", item.getAdjustment()));
                    record.addField(new Field("TASADIA", item.getDailyRate()));
                    table.addRecord(record);
                }
            }
            pRequest.addTable(table);
            return pRequest;
        }
        if (pCommand instanceof AbstractProductSolicitude) {
            AbstractSolicitude solicitude = solicitude(pRequest);
            ((AbstractProductSolicitude) pCommand).process(solicitude);
            if (solicitude.getTCategoryRateSolicitude() != null) {
                Table rates = new Table("CATEGORIASTASAS", "CATEGORIASTASAS");
                for (Object rate : solicitude.getTCategoryRateSolicitude()) {
                    rates.addRecord(new RecordUtil(rate).getRecord());
                }
                pRequest.addTable(rates);
            }
            return pRequest;
        }
        if (pCommand instanceof AbstractProductApproval) {
            AbstractSolicitude solicitude = solicitude(pRequest);
            AbstractApproval approval = new AbstractApproval() { };
            approval.setRequest(pRequest);
            approval.setCompany(pRequest.getCompany());
            approval.setSolicitudeNumber(solicitude.getSolicitudenumber());
            approval.setInternalSequence(pRequest.findFieldByName("SECUENCIA") == null ? Integer.valueOf(1)
                    : pRequest.findFieldByName("SECUENCIA").getIntegerValue());
            approval.setAccountnumber(solicitude.getAccountnumber());
            approval.setTaccount((Taccount) Helper.getBean(Taccount.class,
                    new TaccountKey(solicitude.getAccountnumber(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pRequest.getCompany())));
            ((AbstractProductApproval) pCommand).process(approval);
            return pRequest;
        }
        if (pCommand instanceof Thread) {
            ((Thread) pCommand).start();
            ((Thread) pCommand).join();
            return pRequest;
        }
        if (pCommand instanceof com.torravio.reports.ReportCommand) {
            return ReportProcessor.execute((com.torravio.reports.ReportCommand) pCommand, pRequest);
        }
        return MaintenanceProcessor.execute(pCommand, pRequest);
    }
}
