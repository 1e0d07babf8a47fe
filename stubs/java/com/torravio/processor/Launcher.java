// Stand-in for the platform's part in running one job: builds the in-memory database, reads the
// request, calls the command the way the platform calls its kind inside one transaction, and
// answers with the response detail or the error.
package com.torravio.processor;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.cache.HelperCleaner;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.XMLParser;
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
import com.torravio.fin.helper.ProcessTransactionCommand;
import com.torravio.fin.helper.Transaction;
import com.torravio.fin.helper.ThreadLocalManager;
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
            System.out.println("ERROR " + e.getCode() + ": " + e.getMessage());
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
        RequestData.setDetail(pRequest);
        ThreadLocalManager.fillThreadLocal();
        try {
            Helper.beginTransaction();
            Detail response = call(create(type), pRequest);
            Helper.commitTransaction();
            return response;
        } catch (Exception e) {
            Helper.rollbackTransaction();
            throw e;
        } finally {
            Helper.closeSession();
            RequestData.setDetail(null);
            awaitThreads(before);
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

    /** The platform's instance of a command: its shared instance where it has one, else a new one. */
    private static Object create(Class<?> pType) throws Exception {
        try {
            return pType.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            return pType.getDeclaredConstructor().newInstance();
        }
    }

    /**
     * Calls a command the way the platform calls its kind. A cache cleaner drops the cache named
     * by the field CACHE (every cache without it), or only its entry CLAVE. A subsystem's save of
     * data runs after the posting of the request's items, for each account posted; the beginning
     * of a transaction runs once with the voucher of the request once the transaction is open and
     * before the request is posted; its
     * processing and its end, once with the voucher of what was posted; an item's command, with
     * each movement posted. A provision
     * command computes the provisions of each current balance of the account CCUENTA on the
     * request's transaction from the value date FECHAVALOR (the accounting date without it),
     * answered in the table PROVISION. A report command runs its preReport, then the report
     * processor writes the report, then its postReport. Queries and maintenances run as
     * the maintenance processor runs them.
     */
    private static Detail call(Object pCommand, Detail pRequest) throws Exception {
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
            List<ItemRequest> items = new ArrayList<ItemRequest>(request.getItems());
            if (begin) {
                request.cleanItems();
            }
            FinancialTransaction transaction = new FinancialTransaction(request);
            if (begin) {
                request.getItems().addAll(items);
            }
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
        if (pCommand instanceof com.torravio.reports.ReportCommand) {
            return ReportProcessor.execute((com.torravio.reports.ReportCommand) pCommand, pRequest);
        }
        return MaintenanceProcessor.execute(pCommand, pRequest);
    }
}
