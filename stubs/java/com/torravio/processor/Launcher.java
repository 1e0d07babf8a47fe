// Stand-in for the platform's part in running one job: builds the in-memory database, reads the
// request, calls the command the way the platform calls its kind inside one transaction, and
// answers with the response detail or the error.
package com.torravio.processor;

import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.XMLParser;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceProcessor;

import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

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
            System.out.println(run(pArgs[0], read(pArgs[1])).toXml());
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

    /** Runs a job on a request in one transaction: committed when it ends well, rolled back when it fails. */
    public static Detail run(String pClass, Detail pRequest) throws Exception {
        Object command = Class.forName(pClass).getDeclaredConstructor().newInstance();
        RequestData.setDetail(pRequest);
        try {
            Helper.beginTransaction();
            Detail response = MaintenanceProcessor.execute(command, pRequest);
            Helper.commitTransaction();
            return response;
        } catch (Exception e) {
            Helper.rollbackTransaction();
            throw e;
        } finally {
            Helper.closeSession();
            RequestData.setDetail(null);
        }
    }
}
