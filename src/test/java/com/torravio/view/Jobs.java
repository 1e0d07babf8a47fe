package com.torravio.view;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.Launcher;
import com.torravio.view.common.ViewHelper;

import java.util.List;

/** Runs jobs through the launcher on a fresh database, as bin/run does. */
public final class Jobs {

    /** The FHASTA of current rows, for seed SQL. */
    public static final String NOW = "TIMESTAMP '2999-12-31 00:00:00'";

    private Jobs() {
    }

    /** A request of company 2, branch 1, office 1, with the given header attributes and body. */
    public static String request(String pHeader, String pBody) {
        return "<DETAIL company=\"2\" user=\"ADMIN\" language=\"ES\" originbranch=\"1\" originoffice=\"1\""
                + " channel=\"OFI\" messageid=\"M1\" " + pHeader + ">" + pBody + "</DETAIL>";
    }

    /** Runs a job on a new database, its caches dropped as the platform drops them when data changes. */
    public static Detail run(Class<?> pJob, String pRequest, String... pSeeds) throws Exception {
        Launcher.createDatabase(pSeeds);
        ViewHelper.getInstance().clean(null);
        return Launcher.run(pJob.getName(), pRequest);
    }

    /** Calls the module as a part of the platform does, inside a transaction of the request posted on a new database. */
    public static Object posted(String pRequest, Launcher.Call pCall, String... pSeeds) throws Exception {
        Launcher.createDatabase(pSeeds);
        ViewHelper.getInstance().clean(null);
        return Launcher.runPosted(pRequest, pCall);
    }

    /** The rows of a query on the database a job left, each an array of columns or a single value. */
    @SuppressWarnings({"unchecked", "deprecation"})
    public static List<Object> rows(String pSql) {
        try {
            return Helper.createSQLQuery(pSql).list();
        } finally {
            Helper.closeSession();
        }
    }

    /** A field of a record of a table. */
    public static Object value(Detail pDetail, String pTable, int pRecord, String pField) {
        Table table = pDetail.findTableByName(pTable);
        return table.getRecords().get(pRecord).findFieldByName(pField).getValue();
    }
}
