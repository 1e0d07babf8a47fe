/*
 * Checks report queries that write their answers into TCONSULTAREPORTEPARAMETROS. Four lot jobs
 * each read the lot type named by a company parameter and return the date of its latest lot in
 * PARAMETRO17. A close job counts, for a day and a status, the accounts closed that day, those
 * with result 1, and the subsystem 04 accounts still to process.
 */
package com.torravio.view.query;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torravio.dto.management.Detail;

import org.junit.jupiter.api.Test;

/** The dates of the last processed lots and the count of accounts of a day's close. */
class ProcessQueriesTest {

    private static final String HEADER = "subsystem=\"04\" transaction=\"2001\" version=\"01\"";

    /**
     * Company parameters name the INNFA, JBG, SOLCA and PROTESTO lot types; lots exist for every
     * type except SOLCA, and INNFA's latest lot has status P rather than E.
     */
    private static final String LOTS = "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES"
            + " (2, 'NOMBRELOTEINNFA', " + NOW + ", 'INNFA'), (2, 'NOMBRELOTEJBG', " + NOW + ", 'JBG'), (2, 'NOMBRELOTESOLCA', " + NOW
            + ", 'SOLCA'), (2, 'NOMBRELOTEPROTESTO', " + NOW + ", 'PROTESTO');"
            + "INSERT INTO TLOTETRANSACCIONPROCESOS (FECHALOTE, NUMEROLOTE, CTIPOLOTE, ESTATUS) VALUES (DATE '2026-12-01', 1, 'INNFA', 'E'),"
            + " (DATE '2026-12-10', 2, 'INNFA', 'E'), (DATE '2026-12-15', 3, 'INNFA', 'P'), (DATE '2026-11-30', 4, 'JBG', 'E'),"
            + " (DATE '2026-12-16', 5, 'PROTESTO', 'E');";

    /**
     * Sends an empty report table and reads PARAMETRO17 of its first record.
     */
    private static Object lastLot(Class<?> pJob, String pSeed) throws Exception {
        Detail detail = run(pJob, request(HEADER, "<TABLE name=\"TCONSULTAREPORTEPARAMETROS\" alias=\"T\"/>"), pSeed);
        return value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO17");
    }

    @Test
    void lastLotDateIsTheLatestProcessedLotOfTheTypeTheParameterNames() throws Exception {
        // The 2026-12-15 INNFA lot has status P, so the latest lot with status E, 2026-12-10, is
        // expected.
        assertEquals("2026-12-10", lastLot(ObtainFinalDateLoteInnfa.class, LOTS));
        assertEquals("2026-11-30", lastLot(ObtainFinalDateLoteJBG.class, LOTS));
        // With no SOLCA lot seeded, the job returns 2999-12-31.
        assertEquals("2999-12-31", lastLot(ObtainFinalDateLoteSolca.class, LOTS));
        // 2026-12-16 is the date of the single PROTESTO lot.
        assertEquals("2026-12-16", lastLot(ObtainFinalDateProcessLote.class, LOTS));
    }

    @Test
    void closeCountsProcessedAccountsTheirExceptionsAndTheAccountsToProcess() throws Exception {
        String seed = "INSERT INTO TCUENTAFECHACONTABLE (CCUENTA, CPERSONA_COMPANIA, FULTIMOCIERRE, CRESULTADO) VALUES"
                + " ('0401', 2, DATE '2026-12-16', '0'), ('0402', 2, DATE '2026-12-16', '1'), ('0403', 2, DATE '2026-12-15', '0');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CESTATUSCUENTA) VALUES ('0401', " + NOW
                + ", 2, '04', '002'), ('0402', " + NOW + ", 2, '04', '002'), ('0403', " + NOW + ", 2, '04', '003'), ('0601', " + NOW
                + ", 2, '06', '002');";
        // Two input records with a field N, so the answer has a record 1 that can hold
        // PARAMETRO17.
        String records = "<TABLE name=\"TCONSULTAREPORTEPARAMETROS\" alias=\"T\"><RECORD><FIELD name=\"N\">1</FIELD></RECORD>"
                + "<RECORD><FIELD name=\"N\">2</FIELD></RECORD></TABLE>";
        Detail detail = run(ObtainTotalProcessDay.class, request(HEADER, "<FIELD name=\"FCONTABLE\">2026-12-16</FIELD>"
                + "<FIELD name=\"ESTATUS\">002</FIELD>" + records), seed);
        // Accounts 0401 and 0402 closed on 2026-12-16, and one of them, 0402, has result 1. They
        // are also the only subsystem 04 accounts in status 002, since 0403 has status 003 and
        // 0601 belongs to subsystem 06.
        assertEquals("2", value(detail, "TCONSULTAREPORTEPARAMETROS", 1, "PARAMETRO17"));
        assertEquals("1", value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO18"));
        assertEquals("2", value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO19"));
        // A table of one record gets a second one for PARAMETRO17.
        detail = run(ObtainTotalProcessDay.class, request(HEADER, "<FIELD name=\"FCONTABLE\">2026-12-16</FIELD>"
                + "<FIELD name=\"ESTATUS\">002</FIELD>" + records.replace("<RECORD><FIELD name=\"N\">2</FIELD></RECORD>", "")), seed);
        // The counts stay the same when only one input record is sent.
        assertEquals("2", value(detail, "TCONSULTAREPORTEPARAMETROS", 1, "PARAMETRO17"));
        assertEquals("1", value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO18"));
    }
}
