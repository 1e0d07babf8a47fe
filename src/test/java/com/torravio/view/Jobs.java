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

    /** Fields of the request, of the names and values given in turn. */
    public static String fields(String... pNameValues) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < pNameValues.length; i += 2) {
            text.append("<FIELD name=\"").append(pNameValues[i]).append("\">").append(pNameValues[i + 1]).append("</FIELD>");
        }
        return text.toString();
    }

    /** A field of a record of a table. */
    public static Object value(Detail pDetail, String pTable, int pRecord, String pField) {
        Table table = pDetail.findTableByName(pTable);
        return table.getRecords().get(pRecord).findFieldByName(pField).getValue();
    }

    /** Clients 10 and 11 and the view products 04-01-01 (numbers generated, service compensation) and 04-01-02 (no numbering flag). */
    public static final String ACCOUNT_SEED = "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, CTIPOBANCA, CTIPOSEGMENTO, CUSUARIO_OFICIALPERSONA) VALUES"
            + " (10, " + NOW + ", 'PEREZ JUAN', '01', 'MA', 'OF1'), (11, " + NOW + ", 'LOPEZ ANA', '02', 'VI', 'OF2');"
            + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, GENERAAUTOMATICO, CAPITALIZAENCIERRE,"
            + " DIACORTE, ESTADOCUENTA, SOBREGIROCONTRATADO, COMPENSACIONSERVICIO) VALUES (2, '04', '01', '01', " + NOW + ", '1', '1', 30, '1', '1', '1'),"
            + " (2, '04', '01', '02', " + NOW + ", null, null, null, null, null, null);";

    /** A request opening two accounts of the product, for the client and for client 11, with a holder, a signer and a draw condition. */
    public static String newAccounts(String pProduct, String pClient) {
        String account = "<FIELD name=\"CCUENTA\" null=\"true\"/><FIELD name=\"CSUBSISTEMA\">04</FIELD><FIELD name=\"CGRUPOPRODUCTO\">01</FIELD>"
                + "<FIELD name=\"CPRODUCTO\">" + pProduct + "</FIELD><FIELD name=\"CMONEDA\">USD</FIELD><FIELD name=\"CDESTINOFONDOS\">AHO</FIELD>";
        String link = "<FIELD name=\"CCUENTA\" null=\"true\"/><FIELD name=\"CPERSONA\">";
        return request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-12-17\"",
                "<FIELD name=\"EMPLEADOR\">90</FIELD>" + accountTable("TCUENTA", account + "<FIELD name=\"CPERSONA_CLIENTE\">" + pClient + "</FIELD>",
                        account + "<FIELD name=\"CPERSONA_CLIENTE\">11</FIELD><FIELD name=\"NOMBRECUENTA\">CUENTA ANA</FIELD>")
                + accountTable("TCUENTASVISTA", "<FIELD name=\"CCUENTA\"/><FIELD name=\"RETENERESTADOCUENTA\">1</FIELD><FIELD name=\"CTIPOESTADOCUENTA\">MEN</FIELD>"
                        + "<FIELD name=\"CUSUARIO_INGRESO\">X</FIELD><FIELD name=\"DEPOSITOINICIALTRANSFERENCIAS\">50</FIELD>")
                + accountTable("TCUENTASPERSONA", link + "10</FIELD><FIELD name=\"CRELACIONPRODUCTO\">TIT</FIELD>")
                + accountTable("TCUENTAFIRMANTES", link + "11</FIELD>") + accountTable("TCUENTACONDICIONESGIRO", "<FIELD name=\"CCUENTA\"/><FIELD name=\"CCONDICIONGIRO\">2</FIELD>"));
    }

    private static String accountTable(String pName, String... pRecords) {
        StringBuilder text = new StringBuilder("<TABLE name=\"" + pName + "\" alias=\"" + pName + "\">");
        for (String record : pRecords) {
            text.append("<RECORD>").append(record).append("</RECORD>");
        }
        return text.append("</TABLE>").toString();
    }
}
