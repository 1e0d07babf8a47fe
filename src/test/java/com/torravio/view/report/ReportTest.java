/*
 * Exercises report jobs end to end: each test builds a request string with the shared Jobs
 * helpers, runs one job class on it with optional SQL seed rows, and checks the returned Detail,
 * the files written under target/reports and, where a job updates the database, the rows it
 * leaves. The static helpers here only assemble request XML: report fixes subsystem 04, version
 * 01, accounting date 2024-02-29 and terminal T3 and takes the transaction code, while field and
 * table build FIELD and TABLE elements. The test that changes the reports configuration restores
 * it in a finally block so later tests see the default.
 */
package com.torravio.view.report;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class ReportTest {

    /**
     * The accounting date 2024-02-29 is a leap day, which lets the awaited-amounts test check that
     * February ends on the 29th; terminal T3 shows up in the saved file name ADMIN_T3_saldo.txt.
     */
    static String report(String pTransaction, String pFields) {
        return request("subsystem=\"04\" transaction=\"" + pTransaction + "\" version=\"01\" accountingdate=\"2024-02-29\" terminal=\"T3\"", pFields);
    }

    static String field(String pName, String pValue) {
        return "<FIELD name=\"" + pName + "\">" + pValue + "</FIELD>";
    }

    /**
     * Builds the LINEAS table with one RECORD per string, splitting each on commas with limit -1
     * so trailing empty values are kept: "A,," gives three fields, not one.
     */
    static String table(String... pRecords) {
        StringBuilder text = new StringBuilder("<TABLE name=\"LINEAS\" alias=\"LINEAS\">");
        for (String record : pRecords) {
            text.append("<RECORD>");
            for (String value : record.split(",", -1)) {
                // Each field is named C plus the builder's current length, which grows with every
                // append, so every field in the table gets a distinct name; the names carry no
                // column meaning.
                text.append(field("C" + text.length(), value));
            }
            text.append("</RECORD>");
        }
        return text.append("</TABLE>").toString();
    }

    /**
     * Reads a written report back from target/reports/folder/name with the platform default
     * charset, so it only sees a file once run has returned.
     */
    static String file(String pFolder, String pName) throws Exception {
        return new String(Files.readAllBytes(Paths.get("target/reports", pFolder, pName)));
    }

    @Test
    void awaitedAmountsMonthRunsFromItsFirstToItsLastDay() throws Exception {
        // Month 2024-02 must expand to its first and last day, R_fechacontableinicio 2024-02-01
        // and R_fechacontablefin 2024-02-29, both as java.sql.Date.
        Detail detail = run(AwaitedAmountReport.class, report("3001", field("NAME", "ESPERADOS") + field("mes", "2024-02")));
        assertEquals(java.sql.Date.valueOf("2024-02-01"), detail.findFieldByName("R_fechacontableinicio").getValue());
        assertEquals(java.sql.Date.valueOf("2024-02-29"), detail.findFieldByName("R_fechacontablefin").getValue());
        // The written file lists fields as name,value lines, so the end date appears as
        // R_fechacontablefin,2024-02-29.
        assertTrue(file("otros", "ESPERADOS.txt").contains("R_fechacontablefin,2024-02-29"));
    }

    @Test
    void threadLocalReportIsWritten() throws Exception {
        // The job answers with the file name in REPORTE: NAME LOCAL becomes LOCAL.txt.
        assertEquals("LOCAL.txt", run(ReportThreadLocal.class, report("3001", field("NAME", "LOCAL"))).findFieldByName("REPORTE").getValue());
    }

    @Test
    void reportSentInTheResponseIsSavedUnderTheUserAndTerminal() throws Exception {
        // Switches on enviarEnXml in the reports configuration; the setting is shared by the whole
        // process, so the finally block puts it back to 0 even when an assertion fails.
        PropertiesHandler.getConfig("reports").setProperty("enviarEnXml", "1");
        try {
            Detail detail = run(SaveReport.class, report("3001", field("NAME", "saldo") + field("TYPE", "txt") + field("DATO", "7")));
            // The saved name joins user, terminal and NAME with underscores and appends TYPE:
            // ADMIN, T3, saldo and txt give ADMIN_T3_saldo.txt.
            assertEquals("ADMIN_T3_saldo.txt", detail.findFieldByName("REPORTE").getValue());
            assertTrue(file("otros", "ADMIN_T3_saldo.txt").contains("DATO,7"));
        } finally {
            PropertiesHandler.getConfig("reports").setProperty("enviarEnXml", "0");
        }
    }

    @Test
    void averageBalancesOfTheClientsAccountsAsTheirBands() throws Exception {
        // Seeds company 2 (BANCO DEL SUR), client 10 and three of the client's accounts, with
        // averages only for 0100001 (900 in January, 1300 in February) and 0100002 (25000 in
        // February and 1 from October 2023, outside the window).
        Detail detail = run(DateThreeMonthLessReport.class, report("3013", field("NAME", "CERTIFICADO") + field("R_CPERSONA", "10")),
                "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (2, " + NOW + ", 'BANCO DEL SUR'), (10, " + NOW + ", 'ANA');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CPERSONA_CLIENTE) VALUES"
                + " ('0100001', " + NOW + ", 2, '04', '01', '101', 10), ('0100002', " + NOW + ", 2, '04', '01', '101', 10), ('0100003', " + NOW + ", 2, '04', '01', '101', 10);"
                + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (10, '0100001', " + NOW + ", 2, 'PRI'), (10, '0100002', " + NOW + ", 2, 'COT'),"
                + " (10, '0100003', " + NOW + ", 2, 'PRI');"
                + "INSERT INTO TRELACIONPRODUCTO VALUES ('PRI'), ('COT');"
                + "INSERT INTO TPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA) VALUES ('04', '01', '101', " + NOW + ");"
                + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CHEQUES) VALUES (2, '04', '01', '101', " + NOW + ", '0');"
                + "INSERT INTO TCUENTASALDOSPROMEDIO (CCUENTA, FPROMEDIO, CPERSONA_COMPANIA, FCONTABLECALCULO, PROMEDIOMENSUAL) VALUES"
                + " ('0100001', '202401', 2, DATE '2024-01-31', 900), ('0100001', '202402', 2, DATE '2024-02-29', 1300),"
                + " ('0100002', '202402', 2, DATE '2024-02-29', 25000), ('0100002', '202310', 2, DATE '2023-10-31', 1);");
        assertEquals("BANCO DEL SUR", detail.findFieldByName("R_COMPANIA").getValue());
        // Each account's band is returned in a field named by its account number.
        assertEquals("MEDIO", detail.findFieldByName("0100001").getValue());
        assertEquals("ALTO", detail.findFieldByName("0100002").getValue());
        // An account with no averages since three months ago has no band.
        assertNull(detail.findFieldByName("0100003"));
    }

    /**
     * Seeds the BCE transfer account parameter 12345 and three transfers of the given type: 5 and
     * 6 authorized (AUT) on cut 3 for 100 and 50.25, and 7 already processed (PRO) on cut 4 for 9.
     * The type lets a test pick one the job accepts or one it refuses with LOT007.
     */
    static String drafts(String pType) {
        return "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'CUENTABCETRANSFER', " + NOW + ", '12345');"
                + "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA, ESTATUSGIROTRANSFERENCIA, TIPOTRANSFERENCIA, MONTO, FINGRESO,"
                + " FCOMPENSACION, NUMEROCORTEPROCESO, NUMEROTRANSFERENCIAS, CCUENTA_DEBITO, CUENTABANCONEBEFICIARIO, CUENTABANCOORDENANTEBCE) VALUES"
                + " (5, " + NOW + ", 'AUT', '" + pType + "', 100, DATE '2024-02-29', DATE '2024-02-29', 3, 1, '7', '12', '3'),"
                + " (6, " + NOW + ", 'AUT', '" + pType + "', 50.25, DATE '2024-02-29', DATE '2024-02-29', 3, 1, '7', '12', '3'),"
                + " (7, " + NOW + ", 'PRO', '" + pType + "', 9, DATE '2024-02-29', DATE '2024-02-29', 4, 1, '7', '12', '3');";
    }

    /**
     * A header record, two detail records and a total record; the tests expect the written file to
     * end with the total line followed by the details.
     */
    static final String LINES = table("CABECERA,,,,,,,,,,,,,,,,x", "D,5,a,b,c,d,e", "D,6,a,b,c,d,e", "TOTAL,2");

    @Test
    void bceHeadOfTheAuthorizedTransfersMarksThemProcessed() throws Exception {
        // HORA 10:30 reappears in each transfer's NUMERODOCUMENTO after the accounting date.
        String fields = field("NAME", "REPBCE") + field("TYPE", "CSV") + field("BATCH", "1") + field("HORA", "10:30") + LINES;
        // Only the two AUT transfers count: 100 + 50.25 gives R_AMOUNT 150.25 and
        // R_COUNTREFERENCIAENVIO 2, and R_NUMEROREFERENCIAENVIO equals the id 6 of the second of
        // them.
        Detail detail = run(AddHeadReportBCE.class, report("5009", fields), drafts("SPI"));
        // The control number: 1000 x 12 x 3 / (amount x 7) of each transfer, whole: 51 + 102.
        assertArrayEquals(new Object[] {6L, 2L, "150.25", "153", "12345"}, new Object[] {detail.findFieldByName("R_NUMEROREFERENCIAENVIO").getValue(),
            detail.findFieldByName("R_COUNTREFERENCIAENVIO").getValue(), detail.findFieldByName("R_AMOUNT").getValue(),
            detail.findFieldByName("R_CONTROLNUMBER").getValue(), detail.findFieldByName("R_CUENTABCE").getValue()});
        String text = file("batch", "REPBCE.txt");
        // Passing text as the message prints the whole file when the ending does not match.
        assertTrue(text.endsWith("TOTAL,2\nD,5,a,b,c,d,e\nD,6,a,b,c,d,e\n"), text);
        // REPORTE carries the same file Base64-encoded, so decoding it must give exactly the text
        // on disk.
        assertEquals(text, new String(Base64.getDecoder().decode((String) detail.findFieldByName("REPORTE").getValue())));
        // All three transfers end as PRO: the job moved 5 and 6 from AUT, and 7 already was.
        assertEquals("[PRO, PRO, PRO]", rows("SELECT ESTATUSGIROTRANSFERENCIA FROM TGIROSTRANSFERENCIASAUTORIZADO ORDER BY 1").toString());
        assertEquals("2024-02-29 10:30", rows("SELECT NUMERODOCUMENTO FROM TGIROSTRANSFERENCIASAUTORIZADO WHERE SGIROTRANSFERENCIAAUTORIZADO = 5").get(0));
        // A TLOGREPORTES row records the written file name.
        assertEquals("REPBCE.txt", rows("SELECT NOMBREARCHIVO FROM TLOGREPORTES").get(0));
        // Transfers of type SCI are refused with a TorravioException of code LOT007.
        assertEquals("LOT007", assertThrows(TorravioException.class, () -> run(AddHeadReportBCE.class, report("5009", fields), drafts("SCI"))).getCode());
        // The last line moves as it is written; with no header the report stays whole.
        run(AddHeadReportBCE.class, report("5009", fields.replace(LINES, table("CABECERA,x", "D,5,a,b,c,d,e", "TOTAL,(2)"))), drafts("SPI"));
        // Here TOTAL,(2) still moves ahead of the single detail line.
        assertTrue(file("batch", "REPBCE.txt").endsWith("TOTAL,(2)\nD,5,a,b,c,d,e\n"));
        run(AddHeadReportBCE.class, report("5009", fields.replace(LINES, table("D,5,a,b,c,d,e", "TOTAL,2"))), drafts("SPI"));
        // Without a CABECERA record the detail line stays before the total, in request order.
        assertTrue(file("batch", "REPBCE.txt").endsWith("D,5,a,b,c,d,e\nTOTAL,2\n"));
    }

    @Test
    void spi3HeadOfTheDaysTransfersLeavesThemAuthorized() throws Exception {
        // R_FINGRESO arrives typed as java.sql.Date 2024-02-29, the entry date of the seeded
        // transfers; NOMBREARCHIVO is REPSPI3.CSV, yet file and log use REPSPI3.txt from NAME.
        String fields = field("NAME", "REPSPI3") + field("TYPE", "CSV") + field("BATCH", "1") + field("NOMBREARCHIVO", "REPSPI3.CSV")
                + "<FIELD name=\"R_FINGRESO\" type=\"java.sql.Date\">2024-02-29</FIELD>" + LINES;
        // SPIR is the type this job accepts, while SPI is refused below with LOT007, the reverse
        // of the BCE job.
        Detail detail = run(AddHeadReportBCESPI3.class, report("5010", fields), drafts("SPIR"));
        assertEquals(2L, detail.findFieldByName("R_COUNTREFERENCIAENVIO").getValue());
        assertEquals("150.25", detail.findFieldByName("R_AMOUNT").getValue());
        assertTrue(file("batch", "REPSPI3.txt").endsWith("TOTAL,2\nD,5,a,b,c,d,e\nD,6,a,b,c,d,e\n"));
        assertEquals("REPSPI3.txt", rows("SELECT NOMBREARCHIVO FROM TLOGREPORTES").get(0));
        // Unlike the BCE job this one leaves transfers 5 and 6 as AUT, so two rows still match.
        assertEquals(2, rows("SELECT 1 FROM TGIROSTRANSFERENCIASAUTORIZADO WHERE ESTATUSGIROTRANSFERENCIA = 'AUT'").size());
        assertEquals("LOT007", assertThrows(TorravioException.class, () -> run(AddHeadReportBCESPI3.class, report("5010", fields), drafts("SPI"))).getCode());
        // The last line moves as it is written; with no header the report stays whole.
        run(AddHeadReportBCESPI3.class, report("5010", fields.replace(LINES, table("CABECERA,x", "D,5,a,b,c,d,e", "TOTAL,(2)"))), drafts("SPIR"));
        assertTrue(file("batch", "REPSPI3.txt").endsWith("TOTAL,(2)\nD,5,a,b,c,d,e\n"));
        run(AddHeadReportBCESPI3.class, report("5010", fields.replace(LINES, table("D,5,a,b,c,d,e", "TOTAL,2"))), drafts("SPIR"));
        assertTrue(file("batch", "REPSPI3.txt").endsWith("D,5,a,b,c,d,e\nTOTAL,2\n"));
    }

    @Test
    void sciHeadOfACutCountsItsTransfers() throws Exception {
        // CORTE 3 selects the transfers counted: 5 and 6 are on cut 3, giving R_NUMOPIACREDITAR 2,
        // and 7 on cut 4 is left out.
        Detail detail = run(AddHeadReportSPI3.class, report("5045", field("NAME", "REPSCI") + field("TYPE", "CSV") + field("CORTE", "3")
                + field("FCORTECONFIRMADO", "2024-02-29") + table("A,,,B", "C,,D")), drafts("SCIR"));
        assertArrayEquals(new Object[] {3L, 2L, "12345"}, new Object[] {detail.findFieldByName("R_NUMEROCORTEPROCESO").getValue(),
            detail.findFieldByName("R_NUMOPIACREDITAR").getValue(), detail.findFieldByName("R_CUENTABCE").getValue()});
        String text = new String(Base64.getDecoder().decode((String) detail.findFieldByName("REPORTE").getValue()));
        // The record A,,,B comes out as AB with its empty values dropped, while C,,D keeps its
        // commas.
        assertTrue(text.endsWith("AB\nC,,D\n"), text);
        // TYPE CSV in the request comes back as txt.
        assertEquals("txt", detail.findFieldByName("TYPE").getValue());
    }
}
