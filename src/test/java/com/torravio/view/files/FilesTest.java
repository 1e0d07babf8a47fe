/*
 * Runs file, clearing, transfer and check-printing jobs end to end and compares exact strings read
 * back from tables, written files, a received mail and FTP uploads. Each test builds a header and
 * a field body with the Jobs helpers, passes a job class, the request and INSERT seed text to run,
 * and then reads columns through rows. Seed constants and request builders are shared between
 * tests, and load and received drive a job once per line, giving the seed only to the first call.
 * Mail and FTP servers are stopped in finally blocks, and the transfer.sendFTP and enviarEnXml
 * settings are switched back there as well.
 */
package com.torravio.view.files;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.fields;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.processor.Launcher;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Package-private, as JUnit Jupiter allows, and with no instance fields: tests share only static
 * seeds and helpers.
 */
class FilesTest {

    /**
     * Transfers 5 and 6 both start in state ING with amount 10. Batch 7 has two headers:
     * transaction 1 with result '0' and transaction 2 with result 'XYZ'. A $SECUENCIA of 1 or 2 in
     * the request picks one of the two.
     */
    static final String TRANSFERS = "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA, ESTATUSGIROTRANSFERENCIA, MONTO)"
            + " VALUES (5, " + NOW + ", 'ING', 10), (6, " + NOW + ", 'ING', 10);"
            + "INSERT INTO TLOTETRANSACCIONENCABEZADOS (FECHALOTE, NUMEROLOTE, STRANSACCION, CRESULTADO)"
            + " VALUES (DATE '2026-12-17', 7, 1, '0'), (DATE '2026-12-17', 7, 2, 'XYZ');";

    @Test
    void tabulatedBatchResultMarksItsTransfer() throws Exception {
        // NUMSECBCE 5 names the transfer to mark, and VALOR_TOTAL_BLOQUEO becomes its IMPUESTOS.
        // The body is reused for both runs, so only the appended $SECUENCIA differs between them.
        String body = fields("NUMEROLOTE", "7", "FECHALOTE", "2026-12-17", "$TIPOLOTE", "SPI2", "NUMSECBCE", "5", "VALOR_TOTAL_BLOQUEO", "3.50");
        // Sequence 1 reaches the header whose result is '0', the accepted case.
        run(MarkStatusSpiSciTabulated.class, request("subsystem=\"04\" transaction=\"6001\" version=\"01\"", body + fields("$SECUENCIA", "1")), TRANSFERS);
        // Only transfer 5 changes: order status 01, state AUT and taxes 3.50. Row 6 reads "6  ING
        // " because the expected strings treat a NULL in a concatenation as empty, so each unset
        // column leaves a bare blank.
        assertEquals(Arrays.asList("5 01 AUT 3.50", "6  ING "),
                rows("SELECT SGIROTRANSFERENCIAAUTORIZADO || ' ' || CESTATUSORDENPAGO || ' ' || ESTATUSGIROTRANSFERENCIA || ' ' || IMPUESTOS"
                        + " FROM TGIROSTRANSFERENCIASAUTORIZADO ORDER BY 1"));
        // a code no check knows rejects the order by its beneficiary
        run(MarkStatusSpiSciTabulated.class, request("subsystem=\"04\" transaction=\"6001\" version=\"01\"", body + fields("$SECUENCIA", "2")), TRANSFERS);
        // Sequence 2 reaches the header with result 'XYZ'. Transfer 5 gets order status 05 and
        // keeps ING.
        assertEquals(Arrays.asList("05 ING"), rows("SELECT CESTATUSORDENPAGO || ' ' || ESTATUSGIROTRANSFERENCIA FROM TGIROSTRANSFERENCIASAUTORIZADO WHERE SGIROTRANSFERENCIAAUTORIZADO = 5"));
    }

    @Test
    void clearingResultMarksTheTransfersOfItsDocumentAndDate() throws Exception {
        // The header carries document D9, and FCOMPENSACIONOCI gives the clearing day. Transfers 1
        // and 2 match both, transfer 3 has D9 on another day, and transfer 4 has D8 on the same
        // day.
        run(MarkStatusSpiSci.class, request("subsystem=\"04\" transaction=\"6002\" version=\"01\"", fields("NUMEROLOTE", "7", "$SECUENCIA", "1",
                "FECHALOTE", "2026-12-17", "$TIPOLOTE", "OCI2", "FCOMPENSACIONOCI", "16/12/2026 00:00:00", "VALOR_TOTAL_BLOQUEO", "2")),
                "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA, ESTATUSGIROTRANSFERENCIA, NUMEROUNICOORDEN, FCOMPENSACION)"
                + " VALUES (1, " + NOW + ", 'ING', 'D9', DATE '2026-12-16'), (2, " + NOW + ", 'ING', 'D9', DATE '2026-12-16'),"
                + " (3, " + NOW + ", 'ING', 'D9', DATE '2026-12-15'), (4, " + NOW + ", 'ING', 'D8', DATE '2026-12-16');"
                + "INSERT INTO TLOTETRANSACCIONENCABEZADOS (FECHALOTE, NUMEROLOTE, STRANSACCION, CRESULTADO, NUMERODOCUMENTO) VALUES (DATE '2026-12-17', 7, 1, '0', 'D9');");
        // Only the two rows matching both document and day are marked 12 and AUT, with IMPUESTOS 2
        // taken from VALOR_TOTAL_BLOQUEO. Rows 3 and 4 keep ING and no taxes, so a match on one
        // key alone is not enough.
        assertEquals(Arrays.asList("1 12 AUT 2", "2 12 AUT 2", "3  ING ", "4  ING "),
                rows("SELECT SGIROTRANSFERENCIAAUTORIZADO || ' ' || CESTATUSORDENPAGO || ' ' || ESTATUSGIROTRANSFERENCIA || ' ' || IMPUESTOS"
                        + " FROM TGIROSTRANSFERENCIASAUTORIZADO ORDER BY 1"));
    }

    /**
     * Only the ordering identification varies between calls. The rest fixes a transaction 6003
     * record: clearing date, cut 9, reference 77, branch 4, and currency and account-type codes.
     */
    static String sci(String pIdentification) {
        // The TABLE block adds one record with debit account 0200002, ordering bank account 12345
        // and amount 15.25, in the nested form the job reads.
        return request("subsystem=\"04\" transaction=\"6003\" version=\"01\"", fields("$SECUENCIA", "3", "NUMOCIACREDITAR", "2", "NUMCORTEPROCESOOCI", "9",
                "FECHAREGISTRO", "2026/12/17 10:00:00", "NUMREFBCE", "77", "NUMSECBCE", "8", "FCOMPENSACIONOCI", "16/12/2026 00:00:00",
                "CCODIGOORIGENORDENPAGO", "1", "CODMONEDA", "1", "CTIPOCUENTAORDENPAGO", "3", "CTIPOCUENTAORDENPAGO_ORDENANTE", "1", "CSUCURSAL", "4")
                + "<TABLE name=\"TGIROSTRANSFERENCIASAUTORIZADO\" alias=\"T\"><RECORD>" + fields("CCUENTA_DEBITO", "0200002", "CUENTABANCOORDENANTE", "12345",
                "IDENTIFICACIONORDENANTE", pIdentification, "MONTO", "15.25") + "</RECORD></TABLE>");
    }

    /**
     * Account 0100001 has the previous number '0000012345', which is 12345 with leading zeros, and
     * client person 50 with identification '0911'. Person 51 holds '0922' but no account. Transfer
     * 41 is seeded so the assertions can select only rows above it.
     */
    static final String SCI = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CPERSONA_CLIENTE, CUENTAANTERIOR) VALUES ('0100001', " + NOW + ", 2, 50, '0000012345');"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (50, " + NOW + ", '0911'), (51, " + NOW + ", '0922');"
            + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'TIPOTARJETATRANSFER', " + NOW + ", '09');"
            + "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA) VALUES (41, TIMESTAMP '2026-01-01 00:00:00');";

    @Test
    void receivedSciTransferIsRecordedOnTheAccountOfItsPreviousNumber() throws Exception {
        // Identification 0911 is the holder of the matched account, so this run is the accepted
        // case.
        run(ReceiveSCI2TransferBCE.class, sci("0911"), SCI);
        // Traced from the request: ordering account 12345 resolves to 0100001, CODMONEDA 1 reads
        // as USD, account type 3 is written as 03, and branch 4 ends the detail text. The empty
        // column between M1 and the bar is the order status, left unset when the holder matches.
        assertEquals(Arrays.asList("45 0100001 0200002 0200002 01 03 01 USD SCIR SOL 2026-12-16 00:00:00 2 9 77 15.25 M1 | Oficina banco Origen: 4"),
                rows("SELECT SGIROTRANSFERENCIAAUTORIZADO || ' ' || CUENTABANCOORDENANTE || ' ' || CCUENTA_DEBITO || ' ' || CCUENTA_CREDITO || ' ' || CODIGOORDENPAGO"
                        + " || ' ' || CTIPOCUENTAORDENPAGO || ' ' || CTIPOCUENTAORDENPAGO_ORDENANTE || ' ' || CMONEDA || ' ' || TIPOTRANSFERENCIA || ' ' || ESTATUSGIROTRANSFERENCIA"
                        + " || ' ' || FCOMPENSACION || ' ' || NUMEROTRANSFERENCIAS || ' ' || NUMEROCORTEPROCESO || ' ' || NUMEROREFERENCIA || ' ' || MONTO || ' ' || NUMEROMENSAJE"
                        + " || ' ' || CESTATUSORDENPAGO || '|' || DETALLE FROM TGIROSTRANSFERENCIASAUTORIZADO WHERE SGIROTRANSFERENCIAAUTORIZADO > 41"));
        // the holder of the account is not the person the identification names
        run(ReceiveSCI2TransferBCE.class, sci("0922"), SCI);
        // With 0922, row 45 is written again but gets order status 05. This expects the second run
        // to start from the same seed and number its row as the first run did.
        assertEquals(Arrays.asList("05"), rows("SELECT CESTATUSORDENPAGO FROM TGIROSTRANSFERENCIASAUTORIZADO WHERE SGIROTRANSFERENCIAAUTORIZADO = 45"));
    }

    /**
     * pFirst names the first field pair, so "FINALES" yields OPFINALES 3 and IMPFINALES 30.50.
     * pSession becomes the sessionid, which decides whether the record belongs to a clearing
     * file's batch.
     */
    static String balances(String pTransaction, String pSession, String pFirst) {
        // The other four pairs are fixed: received 2/20, sent 1/10, sent-rejected 0/0 and a
        // bilateral total of -9.5. $TIPOLOTE UCI and operator B0012 are also fixed.
        return request("subsystem=\"04\" transaction=\"" + pTransaction + "\" version=\"01\" accountingdate=\"2026-12-17\" sessionid=\"" + pSession + "\"",
                fields("$TIPOLOTE", "UCI", "OPERADORA", "B0012", "$SECUENCIA", "4", "OP" + pFirst, "3", "IMP" + pFirst, "30.50", "OPRECIBIDAS", "2",
                        "IMPRECIBIDAS", "20", "OPENVIA", "1", "IMPENVIA", "10", "OPENVIARECHAZA", "0", "IMPENVIARECHAZA", "0", "TOTALBILATERAL", "-9.5"));
    }

    /**
     * Both batches are dated today. Only batch 6 has type UCI, matching the request's $TIPOLOTE,
     * so items are expected under 6 and never under 8.
     */
    static final String BATCHES = "INSERT INTO TLOTEMENSAJES (FECHALOTE, NUMEROLOTE, CTIPOLOTE) VALUES (CURRENT_DATE, 6, 'UCI'), (CURRENT_DATE, 8, 'OTRO');";

    /**
     * Ordered by SECUENCIALOTE, so each list position is one item number.
     */
    static final String ITEMS = "SELECT NUMEROLOTE || ' ' || STRANSACCION || ' ' || SECUENCIALOTE || ' ' || DESCRIPCION || ' ' || CUENTAGIRADA || ' ' || VALOR || ' ' || RUTATRANSITO"
            + " FROM TLOTETRANSACCIONRUBROS ORDER BY SECUENCIALOTE";

    @Test
    void clearingBalancesOfAnOperatorAreWrittenUnderItsBatch() throws Exception {
        // Transaction 7119 is run through LoadFinalBalance with session LOTE-UCI.
        run(LoadFinalBalance.class, balances("7119", "LOTE-UCI", "FINALES"), BATCHES);
        // Five items under batch 6 and transaction 4 (the $SECUENCIA), numbered 1 to 5 in field
        // order. Each pair gives a count and an amount. TOTALBILATERAL has no count field yet
        // shows 1. Every route reads 0012, taken from operator B0012.
        assertEquals(Arrays.asList("6 4 1 FINALES 3 30.50 0012", "6 4 2 RECIBIDAS 2 20 0012", "6 4 3 ENVIA 1 10 0012", "6 4 4 ENVIARECHAZA 0 0 0012",
                "6 4 5 TOTALBILATERAL 1 -9.5 0012"), rows(ITEMS));
        // The request names no company, branch or office, yet the header shows 2, 1 and 1. The
        // clearing batch and sequence echo 6 and 4.
        assertEquals(Arrays.asList("04 7119 01 2026-12-17 00:00:00 2 1 1 6 4"), rows("SELECT CSUBSISTEMA || ' ' || CTRANSACCION || ' ' || VERSIONTRANSACCION || ' ' || FCONTABLE"
                + " || ' ' || CPERSONA_COMPANIA || ' ' || CSUCURSAL || ' ' || COFICINA || ' ' || NUMEROLOTE_CAMARA || ' ' || SECUENCIALOTE_CAMARA FROM TLOTETRANSACCIONENCABEZADOS"));
        // This run starts from BATCHES alone, so the first item row comes only from this job.
        run(LoadPreviusBalance.class, balances("7137", "LOTE-UCI", "PREVIOS"), BATCHES);
        // The first pair is written under the name the request gave it, PREVIOS, rather than
        // FINALES.
        assertEquals("6 4 1 PREVIOS 3 30.50 0012", rows(ITEMS).get(0));
        // a record that is not of a clearing file's batch writes nothing
        run(LoadPreviusBalance.class, balances("7137", "OTRA", "PREVIOS"), BATCHES);
        // Zero rows also shows that the items of earlier runs are gone before this run.
        assertEquals(0, rows(ITEMS).size());
    }

    /**
     * Sequence 3 picks the clearing sequence of the checks to return, and VARIABLE decides whether
     * checks are written at all.
     */
    static String returned(String pVariable) {
        return request("subsystem=\"04\" transaction=\"7138\" version=\"01\" accountingdate=\"2026-12-17\" sessionid=\"LOTE-UCI\"",
                fields("SECUENCIA", "3", "VARIABLE", pVariable, "MOTIVO", "D01"));
    }

    /**
     * Batch 5 of type LCCS is dated today, and its COMENTARIOS carry the day of the checks. Checks
     * 1 and 2 were cleared in sequence 3 for 40 and 60, and check 3 in sequence 4 for 70.
     */
    static final String LOCAL_CHECKS = "INSERT INTO TLOTEMENSAJES (FECHALOTE, NUMEROLOTE, CTIPOLOTE, COMENTARIOS) VALUES (CURRENT_DATE, 5, 'LCCS', '20261216');"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CPERSONA_CLIENTE) VALUES ('0100001', " + NOW + ", 2, 'USD', 50), ('0100002', " + NOW + ", 2, 'USD', 51);"
            + "INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, VALORCHEQUE, ESTADOPROCESO, FECHALOTE_CAMARA, SECUENCIALOTE_CAMARA)"
            + " VALUES ('R', 'G', 1, '202612', TIMESTAMP '2026-12-16 10:00:00', '0100001', 40, 'PRC', DATE '2026-12-16', 3),"
            + " ('R', 'G', 2, '202612', TIMESTAMP '2026-12-16 10:00:00', '0100002', 60, 'PRC', DATE '2026-12-16', 3),"
            + " ('R', 'G', 3, '202612', TIMESTAMP '2026-12-16 10:00:00', '0100002', 70, 'PRC', DATE '2026-12-16', 4);";

    @Test
    void returnedLocalChecksOfAClearingSequenceGoBackAndAreWrittenAsItsItems() throws Exception {
        // Variable "0" with reason D01 is the case that returns checks and writes them as items.
        run(LoadProveExport.class, returned("0"), LOCAL_CHECKS);
        // Only checks of sequence 3 go to DEV. Check 3 keeps PRC.
        assertEquals(Arrays.asList("1 DEV", "2 DEV", "3 PRC"), rows("SELECT NUMEROCHEQUE || ' ' || ESTADOPROCESO FROM TCUENTACHEQUESLOCALES ORDER BY 1"));
        // One item per returned check under batch 5 and transaction 3, numbered 1 and 2. Each
        // holds the check's account, the account's currency, the check value and company 2.
        assertEquals(Arrays.asList("5 3 1 0100001 USD 40 2", "5 3 2 0100002 USD 60 2"), rows("SELECT NUMEROLOTE || ' ' || STRANSACCION || ' ' || SECUENCIALOTE"
                + " || ' ' || CCUENTA || ' ' || CMONEDA || ' ' || VALOR || ' ' || CPERSONA_COMPANIA FROM TLOTETRANSACCIONRUBROS ORDER BY SECUENCIALOTE"));
        // A single header for the whole sequence, carrying the request's transaction 7138.
        assertEquals(Arrays.asList("5 3 7138"), rows("SELECT NUMEROLOTE || ' ' || STRANSACCION || ' ' || CTRANSACCION FROM TLOTETRANSACCIONENCABEZADOS"));
        // a record with a variable and a reason writes its header once
        run(LoadProveExport.class, returned("1"), LOCAL_CHECKS);
        // Variable "1" still leaves exactly one header row.
        assertEquals(Arrays.asList("5 3 7138"), rows("SELECT NUMEROLOTE || ' ' || STRANSACCION || ' ' || CTRANSACCION FROM TLOTETRANSACCIONENCABEZADOS"));
        // with no clearing batch of the day there are no checks to write
        run(LoadProveExport.class, returned("0"), LOCAL_CHECKS.replace("CURRENT_DATE", "CURRENT_DATE - 1"));
        // No check moves out of PRC.
        assertEquals(Arrays.asList("1 PRC", "2 PRC", "3 PRC"), rows("SELECT NUMEROCHEQUE || ' ' || ESTADOPROCESO FROM TCUENTACHEQUESLOCALES ORDER BY 1"));
        // No items are written.
        assertEquals(0, rows("SELECT CCUENTA FROM TLOTETRANSACCIONRUBROS").size());
    }

    /**
     * Concept SIAF and terminal T1 are fixed, and pAmount arrives as text, as in a loaded file.
     */
    static String debit(String pSession, String pAccount, String pAmount) {
        return request("subsystem=\"04\" transaction=\"7113\" version=\"01\" accountingdate=\"2026-12-17\" terminal=\"T1\" sessionid=\"" + pSession + "\"",
                fields("CONCEPTO", "SIAF", "VALOR", pAmount, "CUENTA", pAccount));
    }

    /**
     * The account sits in subsystem 04, currency USD, branch 1 and office 1. The event row is
     * CHARGE_SIAF with transaction 2050, whose only item is a debit of category DEPVEF in group
     * PAS. Cash flag '0' marks the category as not cash.
     */
    static final String DEBITS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CMONEDA, CSUCURSAL, COFICINA) VALUES ('0100001', " + NOW + ", 2, '04', 'USD', 1, 1);"
            + "INSERT INTO TTERMINALES (CTERMINAL, FHASTA, IPADDRESS) VALUES ('T1', " + NOW + ", '10.0.0.9');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('CHARGE_SIAF', '05', 2, " + NOW + ", '04', '2050', '01', 1);"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
            + " VALUES ('04', '2050', '01', 1, 'DEPVEF', 'PAS', 'D');"
            + "INSERT INTO TCATEGORIASDETALLE (CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA, EFECTIVO) VALUES ('DEPVEF', 'PAS', 2, '0');";

    @Test
    void bulkDebitRecordIsPostedOnTheChargeEventOfItsAccount() throws Exception {
        // The same session LOTE-UCI as the clearing tests, with amount 12.40 on account 0100001.
        run(LoadDebitMassive.class, debit("LOTE-UCI", "0100001", "12.40"), DEBITS);
        // One movement on transaction 2050, the one that only the CHARGE_SIAF event names. It
        // carries the amount in account currency and the concept SIAF.
        assertEquals(Arrays.asList("0100001 2050 12.40 SIAF"), rows("SELECT CCUENTA || ' ' || CTRANSACCION || ' ' || VALORMONEDACUENTA"
                + " || ' ' || CCONCEPTO FROM TMOVIMIENTOS"));
        // rows can return a typed value: a single numeric column comes back as BigDecimal, so the
        // scale of -12.40 must match. The debit item turns the new balance negative.
        assertEquals(new BigDecimal("-12.40"), rows("SELECT SALDOMONEDACUENTA FROM TSALDOS").get(0));
    }

    @Test
    void pendingReceivedCheckIsReturnedForItsFormAndSignature() throws Exception {
        // The route arrives padded as " 0012 " yet finds the stored '0012' row, so blanks around
        // the route must not stop the match.
        run(FormAndSignReturnsLoader.class, request("subsystem=\"04\" transaction=\"7140\" version=\"01\" accountingdate=\"2026-12-17\"",
                fields("RUTATRANSITO", " 0012 ", "NUMEROCHEQUE", "15", "CCUENTA", "3300")),
                "INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA, FHASTA, NUMEROCHEQUE, ESTADOPROCESO) VALUES"
                + " (DATE '2026-12-17', 1, '0012', '3300', " + NOW + ", 15, 'PEN'), (DATE '2026-12-17', 1, '0012', '3300', " + NOW + ", 16, 'PEN');");
        // Only check 15 changes: it goes to REC, status DEV and reason 1. Check 16 of the same
        // batch stays PEN with its status columns empty.
        assertEquals(Arrays.asList("15 REC DEV 1", "16 PEN  "), rows("SELECT NUMEROCHEQUE || ' ' || ESTADOPROCESO || ' ' || CESTATUSCHEQUE || ' ' || CMOTIVOESTATUSCHEQUE"
                + " FROM TLOTECHEQUESRECIBIDOS ORDER BY 1"));
    }

    @Test
    void aReceivedCheckNoLongerPendingIsRefused() throws Exception {
        // The same request on a check already in state REC rather than PEN.
        TorravioException refused = assertThrows(TorravioException.class, () -> run(FormAndSignReturnsLoader.class,
                request("subsystem=\"04\" transaction=\"7140\" version=\"01\" accountingdate=\"2026-12-17\"", fields("RUTATRANSITO", "0012", "NUMEROCHEQUE", "15", "CCUENTA", "3300")),
                "INSERT INTO TLOTECHEQUESRECIBIDOS (FECHALOTE, NUMEROLOTE, RUTATRANSITO, CUENTAGIRADA, FHASTA, NUMEROCHEQUE, ESTADOPROCESO) VALUES"
                + " (DATE '2026-12-17', 1, '0012', '3300', " + NOW + ", 15, 'REC');"));
        // The refusal is told apart by its code, not its message.
        assertEquals("DVI177", refused.getCode());
    }

    @Test
    void gEAReceivablesExpireOncePerAccountingDate() throws Exception {
        // An empty body: the job works from the accounting date alone.
        String request = request("subsystem=\"04\" transaction=\"7048\" version=\"01\" accountingdate=\"2026-12-17\"", "");
        // All three receivables share amounts 5 and 1 and a far-off due date. The first has item
        // 52 and no partial collection. The second differs only in item 60, and the third has item
        // 50 with partial collection '1'.
        String receivables = "INSERT INTO TCUENTASPORCOBRAR (CCUENTA, FHASTA, CPERSONA_COMPANIA, FCREACION, FPARTICION, COBROPARCIAL, FVENCIMIENTO, CSUBSISTEMA_COBRO, CTRANSACCION_COBRO,"
                + " RUBRO_COBRO, MONTOPENDIENTE, MONTOULTIMOCOBRO) VALUES ('0100001', " + NOW + ", 2, TIMESTAMP '2026-12-01 00:00:00', '202612', '0', DATE '2999-12-31', '04', '7048', 52, 5, 1),"
                + " ('0100002', " + NOW + ", 2, TIMESTAMP '2026-12-01 00:00:00', '202612', '0', DATE '2999-12-31', '04', '7048', 60, 5, 1),"
                + " ('0100003', " + NOW + ", 2, TIMESTAMP '2026-12-01 00:00:00', '202612', '1', DATE '2999-12-31', '04', '7048', 50, 5, 1);";
        // The first run has no batch message for the date, so it may proceed.
        run(ExpireReceiveGEA.class, request, receivables);
        // Only 0100001 expires: its due date becomes the accounting date and both amounts drop to
        // 0. The other two keep their seeded values.
        assertEquals(Arrays.asList("0100001 2026-12-17 00:00:00 0 0", "0100002 2999-12-31 00:00:00 5 1", "0100003 2999-12-31 00:00:00 5 1"),
                rows("SELECT CCUENTA || ' ' || FVENCIMIENTO || ' ' || MONTOPENDIENTE || ' ' || MONTOULTIMOCOBRO FROM TCUENTASPORCOBRAR ORDER BY 1"));
        // The run records batch 1 of type GEA with structure MSGEA, status P and process user
        // ADMIN. A later run checks for this row.
        assertEquals(Arrays.asList("1 GEA MSGEA P ADMIN"), rows("SELECT NUMEROLOTE || ' ' || CTIPOLOTE || ' ' || CESTRUCTURA || ' ' || ESTATUS || ' ' || CUSUARIO_PROCESO FROM TLOTEMENSAJES"));
        // a second run on the same date is refused
        TorravioException refused = assertThrows(TorravioException.class, () -> run(ExpireReceiveGEA.class, request, receivables
                + "INSERT INTO TLOTEMENSAJES (FECHALOTE, NUMEROLOTE, CPERSONA_COMPANIA, FPROCESO, CSUBSISTEMA, CTRANSACCION, CESTRUCTURA, CTIPOLOTE)"
                + " VALUES (DATE '2026-12-17', 1, 2, DATE '2026-12-17', '04', '7048', 'MSGEA', 'GEA');"));
        // The seeded GEA batch row for the same date, subsystem and transaction makes the job
        // refuse with BAT003.
        assertEquals("BAT003", refused.getCode());
    }

    @Test
    void accountsTextIsWrittenAndMailedByItsThread() throws Exception {
        // Port 0 lets GreenMail bind a free SMTP port, which is read back below and handed to the
        // job.
        GreenMail mail = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        try {
            // The report folder must exist before the job writes its text file there.
            Files.createDirectories(Paths.get("target/reports/otros"));
            // The mail port setting stays changed after this test.
            PropertiesHandler.getConfig("view").setProperty("transfer.mail.port", String.valueOf(mail.getSmtp().getPort()));
            // 0100001 has previous number '0012345', an opening date and a balance of 1.85 on
            // category IDEPV. 0100002 has neither a previous number, an opening date nor a balance
            // row.
            run(ViewAccountText.class, request("subsystem=\"04\" transaction=\"7150\" version=\"01\" accountingdate=\"2026-12-17\"", ""),
                    "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CMONEDA, CSUCURSAL, COFICINA, CUENTAANTERIOR, FAPERTURA) VALUES"
                    + " ('0100001', " + NOW + ", 2, '04', 'USD', 1, 1, '0012345', DATE '2020-03-05'), ('0100002', " + NOW + ", 2, '04', 'USD', 1, 1, NULL, NULL);"
                    + "INSERT INTO TSALDOS (CCUENTA, CATEGORIA, CGRUPOBALANCE, SALDOMONEDACUENTA, FCONTABLEHASTA, CPERSONA_COMPANIA, SUBCUENTA, SBALANCE, CSUCURSAL,"
                    + " COFICINA, CMONEDA_CUENTA, FHASTA) VALUES ('0100001', 'IDEPV', '1', 1.85, DATE '2999-12-31', 2, 0, 0, 1, 1, 'USD', " + NOW + ");");
            // The job is expected to have sent its mail before run returns, since the mail is read
            // right away.
            jakarta.mail.internet.MimeMessage message = mail.getReceivedMessages()[0];
            // Part 0 of the multipart mail is its body, so part 1 is the attached file.
            jakarta.mail.BodyPart file = ((jakarta.mail.Multipart) message.getContent()).getBodyPart(1);
            // The attachment's file name must equal the mail subject.
            assertEquals(Arrays.asList("operaciones@localhost", message.getSubject()), Arrays.asList(message.getAllRecipients()[0].toString(), file.getFileName()));
            // Line one: 0012345 appears without its leading zeros, then as stored, then the
            // opening day behind a 1, then the 1.85 balance. Line two prints a null previous
            // number as "null", leaves the date empty and shows a 0 balance. Lines end in CRLF.
            assertEquals("12345|0012345|120200305|0|0090301|1.85|0\r\n|null||0|0090301|0|0\r\n", new String(file.getInputStream().readAllBytes()));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            mail.stop();
        }
    }

    /** An FTP server on this machine, user transfer, the view settings pHost and pPath pointed at it (its folder /in). */
    static FakeFtpServer ftp(String pHost, String pPath) throws Exception {
        // Port 0 again. The bound port is only known after start, which is why the host setting is
        // written later.
        FakeFtpServer ftp = new FakeFtpServer();
        ftp.setServerControlPort(0);
        // User and password are both "transfer", and the home is the root so that /in resolves.
        ftp.addUserAccount(new UserAccount("transfer", "transfer", "/"));
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        // Uploads are expected to land in /in, the only directory created.
        files.add(new DirectoryEntry("/in"));
        ftp.setFileSystem(files);
        ftp.start();
        // The host setting carries the port after a colon, on the loopback address. Neither
        // setting is put back when the server stops.
        PropertiesHandler.getConfig("view").setProperty(pHost, "127.0.0.1:" + ftp.getServerControlPort());
        // The trailing slash is part of the path setting the job is given.
        PropertiesHandler.getConfig("view").setProperty(pPath, "/in/");
        return ftp;
    }

    /** The name and content of the one file the FTP server received. */
    static String received(FakeFtpServer pFtp) throws Exception {
        // Takes the first entry of /in and casts it to a file. With nothing uploaded, get(0)
        // throws and the test fails.
        FileEntry file = (FileEntry) pFtp.getFileSystem().listFiles("/in").get(0);
        // Name and content joined by a colon, so one assertion checks both.
        return file.getName() + ":" + new String(file.createInputStream().readAllBytes());
    }

    /**
     * Three EXT transfers in state AUT. Transfer 1 comes from 0100001 and transfer 2 from
     * 0108278509, both with no cut. Transfer 3 comes from 0100002 and already holds cut 2.
     */
    static final String SWIFT = "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA, FDESDE, TIPOTRANSFERENCIA, ESTATUSGIROTRANSFERENCIA,"
            + " CUENTABANCOORDENANTE, NUMEROCORTEPROCESO) VALUES (1, " + NOW + ", TIMESTAMP '2026-12-17 09:00:00', 'EXT', 'AUT', '0100001', NULL),"
            + " (2, " + NOW + ", TIMESTAMP '2026-12-17 10:00:00', 'EXT', 'AUT', '0108278509', NULL), (3, " + NOW + ", TIMESTAMP '2026-12-17 08:00:00', 'EXT', 'AUT', '0100002', 2);";

    /** Runs a SWIFT report of type pType on its file as the platform wrote it; answers what the FTP server received and the cut numbers. */
    static String swift(Class<?> pJob, String pType, String pHost, String pPath) throws Exception {
        // Writes ADMIN_T1_SWIFT.txt, named after user ADMIN and terminal T1, which the job is
        // expected to upload as it is.
        Files.createDirectories(Paths.get("target/reports/otros"));
        Files.writeString(Paths.get("target/reports/otros/ADMIN_T1_SWIFT.txt"), "MT103 1\n");
        FakeFtpServer ftp = ftp(pHost, pPath);
        try {
            // R_fdesde sets the earliest FDESDE to include. TIPO selects the kind of SWIFT run.
            run(pJob, request("subsystem=\"04\" transaction=\"7160\" version=\"01\" accountingdate=\"2026-12-17\" terminal=\"T1\"",
                    fields("TIPO", pType, "NAME", "SWIFT", "R_fdesde", "2026-12-17 00:00:00")), SWIFT);
            // The regex turns the stamp after the name into "_D" so the name is stable. The cut
            // list uses the list's toString, where a single NULL column prints as null.
            return received(ftp).replaceAll("_2026-12-17 00:00:00_[0-9-]*", "_D") + " " + rows("SELECT NUMEROCORTEPROCESO FROM TGIROSTRANSFERENCIASAUTORIZADO ORDER BY SGIROTRANSFERENCIAAUTORIZADO");
        } finally {
            ftp.stop();
        }
    }

    @Test
    void swiftTransfersFileIsSentByFtpAndItsTransfersTakeTheNextCut() throws Exception {
        // Only transfer 1 takes cut 3, the one after the 2 already on transfer 3. Transfer 2, of
        // account 0108278509, stays without a cut.
        assertEquals("ADMIN_T1_SWIFT_D.txt:MT103 1\n [3, null, 2]", swift(TransferSWIFTReport.class, "SWIFT", "transfer.host", "transfer.path"));
    }

    @Test
    void hsbcSwiftFileIsSentToItsOwnServerForTheTransfersOfItsAccount() throws Exception {
        // The mirror case: only the transfer of account 0108278509 takes cut 3, through its own
        // host and path settings.
        assertEquals("ADMIN_T1_SWIFT_D.txt:MT103 1\n [null, 3, 2]", swift(TransferSWIFTHSBCReport.class, "SWIFTHSBC", "transfer.hsbc.host", "transfer.hsbc.path"));
    }

    @Test
    void todaysExternalTransfersFileIsWrittenAndSentByFtpUnderTheNextCut() throws Exception {
        Files.createDirectories(Paths.get("target/reports/otros"));
        FakeFtpServer ftp = ftp("transfer.host", "transfer.path");
        // FTP sending is off unless this setting is "true". It is turned back to "false" in
        // finally.
        PropertiesHandler.getConfig("view").setProperty("transfer.sendFTP", "true");
        try {
            // Transfers 1 and 2 are AUT with no cut, 10.5 and 15. Transfer 3 is AUT with cut 4,
            // and transfer 4 is only ING. All are dated at the current time, the only day this
            // report reads.
            run(TransferJPReport.class, request("subsystem=\"04\" transaction=\"7161\" version=\"01\" accountingdate=\"2026-12-17\"", fields("NAME", "JP")),
                    "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA, FDESDE, TIPOTRANSFERENCIA, ESTATUSGIROTRANSFERENCIA, MONTO, NUMEROCORTEPROCESO)"
                    + " VALUES (1, " + NOW + ", CURRENT_TIMESTAMP, 'EXT', 'AUT', 10.5, NULL), (2, " + NOW + ", CURRENT_TIMESTAMP, 'EXT', 'AUT', 15, NULL),"
                    + " (3, " + NOW + ", CURRENT_TIMESTAMP, 'EXT', 'AUT', 7, 4), (4, " + NOW + ", CURRENT_TIMESTAMP, 'EXT', 'ING', 9, NULL);");
            // Masks the 14-digit stamp after CI and the date-time in the file name, both of which
            // change every run.
            String file = received(ftp).replaceAll("CI,[0-9]{14},", "CI,D,").replaceAll("_[0-9]{8}_[0-9]{6}", "_D");
            // The first line ends in 5, the new cut. The last line holds a count of 2 and a total
            // of 10.5 + 15 = 25.500, so the already-cut and the ING transfers are left out.
            assertEquals("TRANSFERENCIA_ADMIN_D.txt:CI,D,,5\r\nNAME,REPORTESPI1\n99,2,25.500\r\n", file);
            // Transfers 1 and 2 take cut 5, one past the 4 held by transfer 3. Transfer 4 stays
            // without a cut.
            assertEquals(Arrays.asList("1 5", "2 5", "3 4", "4 "), rows("SELECT SGIROTRANSFERENCIAAUTORIZADO || ' ' || NUMEROCORTEPROCESO FROM TGIROSTRANSFERENCIASAUTORIZADO ORDER BY 1"));
        } finally {
            PropertiesHandler.getConfig("view").setProperty("transfer.sendFTP", "false");
            ftp.stop();
        }
    }

    @Test
    void textReportIsWrittenAsAFile() throws Exception {
        // Deleting first means the read below can only succeed if this run wrote the file.
        Files.deleteIfExists(Paths.get("target/reports/otros/EXTERNO.txt"));
        // No seed is passed: this job reads only the request.
        run(GenerateTextFile.class, request("subsystem=\"04\" transaction=\"7170\" version=\"01\"", fields("NAME", "EXTERNO", "CCUENTA", "0100001")));
        // Each field becomes a NAME,VALUE line in field order.
        assertEquals(Arrays.asList("NAME,EXTERNO", "CCUENTA,0100001"), Files.readAllLines(Paths.get("target/reports/otros/EXTERNO.txt")));
    }

    @Test
    void spiConfirmationIsWrittenOnItsTransfer() throws Exception {
        // One date string fills every date field, so any of them can be checked against the same
        // value.
        String date = "17/12/2026 10:11:12";
        // NUMREFOPIORDENANTE 6 names the transfer to confirm. The other fields supply what is
        // written on it.
        run(ReceiveSPI4TransferBCE.class, request("subsystem=\"04\" transaction=\"6004\" version=\"01\"", fields("FCONFIRMACION", date, "NUMEROOPIREV", "1",
                "MONTOACUMULADO", "99.10", "NUMCORTEPROCESO", "12", "FACREDITACION", date, "NUMREFOPIORDENANTE", "6", "NUMREFBCE", "880", "NUMSECBCE", "4410",
                "FCOMPENSACIONBCE", date, "CODESTADOOPI", "1", "FECHATRANSFOPI", date, "NUMCUENTAORDBCE", "1234567")),
                "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA) VALUES (5, " + NOW + "), (6, " + NOW + ");");
        // Row 6 takes cut 12, reference 880, unique order 4410 from NUMSECBCE, status 01 from
        // CODESTADOOPI 1, and ordering BCE account 1234567. Row 5 stays all NULL and shows five
        // blanks.
        assertEquals(Arrays.asList("5     ", "6 12 880 4410 01 1234567"), rows("SELECT SGIROTRANSFERENCIAAUTORIZADO || ' ' || NUMEROCORTEPROCESO || ' ' || NUMEROREFERENCIA || ' ' || NUMEROUNICOORDEN"
                + " || ' ' || CESTATUSORDENPAGO || ' ' || CUENTABANCOORDENANTEBCE FROM TGIROSTRANSFERENCIASAUTORIZADO ORDER BY 1"));
    }

    static String spiTabulated(String pIdentification) {
        // NUMEROLOTE 3 and $SECUENCIA 5000 are fixed. CUENTA 12345 is the previous number of
        // 0100001 once its leading zeros are dropped.
        return request("subsystem=\"04\" transaction=\"6005\" version=\"01\" accountingdate=\"2026-12-17\"", fields("$TIPOLOTE", "SPIT", "CEDULA", pIdentification,
                "NOMBRES", "PEREZ JUAN", "CUENTA", "12345", "VALOR", "25.40", "$SECUENCIA", "5000", "NUMEROLOTE", "3"));
    }

    @Test
    void tabulatedSpiTransferIsRecordedForTheAccountOfItsPreviousNumber() throws Exception {
        // Adds the BCE transfer account 0900009 and the transaction text 'PAGO SPI' to the SCI
        // seed.
        String seed = SCI + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'CUENTABCETRANSFER', " + NOW + ", '0900009'),"
                + " (2, 'DES_TRANSACCION', " + NOW + ", 'PAGO SPI');"
                + "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA) VALUES (41, " + NOW + ");";
        // run returns the answer Detail, so fields the job puts back can be read.
        Detail detail = run(ReceiveSPI2TransferBCETabulated.class, spiTabulated("0911"), seed);
        // 5042 is both the answered NUMSECBCE and, below, the key of the new transfer row.
        assertEquals("5042", detail.findFieldByName("NUMSECBCE").getValue());
        // Debit is the BCE account 0900009, credit 0100001, then amount, name, identification,
        // type SPIT and state SOL. Order status is empty. NUMEROLOTE 3 lands in NUMEROFORMULARIO,
        // $SECUENCIA 5000 in COMISIONES and DES_TRANSACCION in DIRECCION.
        assertEquals(Arrays.asList("5042 0900009 0100001 25.40 PEREZ JUAN 0911 SPIT SOL  3 5000 PAGO SPI"), rows("SELECT SGIROTRANSFERENCIAAUTORIZADO || ' ' || CCUENTA_DEBITO"
                + " || ' ' || CCUENTA_CREDITO || ' ' || MONTO || ' ' || NOMBREBENEFICIARIO || ' ' || IDENTIFICACIONBENEFICIARIO || ' ' || TIPOTRANSFERENCIA || ' ' || ESTATUSGIROTRANSFERENCIA"
                + " || ' ' || CESTATUSORDENPAGO || ' ' || NUMEROFORMULARIO || ' ' || COMISIONES || ' ' || DIRECCION FROM TGIROSTRANSFERENCIASAUTORIZADO WHERE SGIROTRANSFERENCIAAUTORIZADO > 41"));
        // the account's holder is not the person of the identification
        run(ReceiveSPI2TransferBCETabulated.class, spiTabulated("0922"), seed);
        // With identification 0922, not the holder's 0911, the row keeps its key but gets order
        // status 05.
        assertEquals(Arrays.asList("05"), rows("SELECT CESTATUSORDENPAGO FROM TGIROSTRANSFERENCIASAUTORIZADO WHERE SGIROTRANSFERENCIAAUTORIZADO = 5042"));
    }

    @Test
    void receivedSpiTransferTakesKnownCodesOrTheirDefaultsAndChecksItsBeneficiary() throws Exception {
        String date = "17/12/2026 10:11:12";
        // CCONCEPTO XX and beneficiary account type 3 are codes no seeded table holds.
        // TTIPOSCUENTAORDENPAGO holds only '01', which the ordering type 1 matches.
        Detail detail = run(ReceiveSPI2TransferBCE.class, request("subsystem=\"04\" transaction=\"6006\" version=\"01\" accountingdate=\"2026-12-17\"",
                fields("NUMOPIACREDITAR", "2", "NUMCORTEPROCESOOPI", "7", "FECHAREGISTRO", date, "FCOMPENSACIONOPI", date, "NUMEROREFERENCIA", "D1", "CODIGOORDENPAGO", "5",
                        "CODMONEDA", "1", "MONTO", "30.00", "CCONCEPTO", "XX", "CUENTADEBITO", "777", "CTIPOCUENTAORDENANTE", "1", "NOMBREORDENANTE", "ACME SA",
                        "CUENTABANCOBENEFICIARIO", "12345", "CTIPOCUENTAORDENPAGO", "3", "NOMBREBENEFICIARIO", "PEREZ JUAN", "COFICINA", "4", "DETALLE", "PAGO",
                        "IDENTIFICACIONBENEFICIARIO", "0911", "NUMREFBCE", "880", "NUMSECBCE", "4410", "NUMCUENTABCEORDENANTE", "1234", "$SECUENCIA", "5000", "NUMEROLOTE", "3")),
                SCI + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'CUENTABCETRANSFER', " + NOW + ", '0900009'),"
                + " (2, 'DES_TRANSACCION', " + NOW + ", 'PAGO SPI');"
                + "INSERT INTO TTIPOSCUENTAORDENPAGO VALUES ('ES', '01', " + NOW + ");");
        // Unlike the tabulated job, the answer keeps the request's NUMSECBCE 4410.
        assertEquals("4410", detail.findFieldByName("NUMSECBCE").getValue());
        // Concept XX appears as 4096 and beneficiary type 3 as 02, while ordering type 1 stays 01.
        // CUENTADEBITO 777 goes to CUENTABANCOORDENANTE, the BCE account to the debit side and
        // 0100001 to the credit side. Cut 7, 2 transfers and document D1 follow, with office 4
        // after the detail.
        assertEquals(Arrays.asList("5001 01 4096 01 02 USD 30.00 0900009 0100001 777 SOL  SPIR 7 2 D1 | PAGO Oficina banco Origen: 4"), rows("SELECT SGIROTRANSFERENCIAAUTORIZADO"
                + " || ' ' || CCODIGOORIGENORDENPAGO || ' ' || CCONCEPTO || ' ' || CTIPOCUENTAORDENPAGO_ORDENANTE || ' ' || CTIPOCUENTAORDENPAGO || ' ' || CMONEDA || ' ' || MONTO"
                + " || ' ' || CCUENTA_DEBITO || ' ' || CCUENTA_CREDITO || ' ' || CUENTABANCOORDENANTE || ' ' || ESTATUSGIROTRANSFERENCIA || ' ' || CESTATUSORDENPAGO"
                + " || ' ' || TIPOTRANSFERENCIA || ' ' || NUMEROCORTEPROCESO || ' ' || NUMEROTRANSFERENCIAS || ' ' || NUMERODOCUMENTO || ' | ' || DETALLE"
                + " FROM TGIROSTRANSFERENCIASAUTORIZADO WHERE SGIROTRANSFERENCIAAUTORIZADO > 41"));
    }

    @Test
    void clearingRejectionsConfirmTheLastBatchAndRecordAReturnReason() throws Exception {
        // Checks 1 and 2 share the last clearing date, in sequences 3 and 4. Check 3 is sequence 3
        // of the day before that. No check has a value, a state or a confirmation yet.
        String checks = "INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, FECHALOTE_CAMARA, SECUENCIALOTE_CAMARA)"
                + " VALUES ('R', 'G', 1, '202612', TIMESTAMP '2026-12-16 10:00:00', '0100001', DATE '2026-12-16', 3),"
                + " ('R', 'G', 2, '202612', TIMESTAMP '2026-12-16 10:00:00', '0100001', DATE '2026-12-16', 4),"
                + " ('R', 'G', 3, '202612', TIMESTAMP '2026-12-15 10:00:00', '0100001', DATE '2026-12-15', 3);";
        // The header is shared by all three runs. The last run appends a terminal.
        String header = "subsystem=\"04\" transaction=\"7112\" version=\"01\" accountingdate=\"2026-12-17\" sessionid=\"LOTE-UCI\"";
        // A record with only a sequence confirms every check of the latest clearing date, whatever
        // its sequence.
        run(LoadCRechOB.class, request(header, fields("$SECUENCIA", "1")), checks);
        // Checks 1 and 2 get CONFIRMADO 1. Check 3, of an older date, is left empty.
        assertEquals(Arrays.asList("1 1", "2 1", "3 "), rows("SELECT NUMEROCHEQUE || ' ' || CONFIRMADO FROM TCUENTACHEQUESLOCALES ORDER BY 1"));
        // a reason record (type 7) of the day before's sequence 3: the code's fourth digit and the route's first
        run(LoadCRechOB.class, request(header, fields("$SECUENCIA", "2", "TIPOREGISTRO", "7", "CODTRANSACCION", "2601", "CONTADORREGISTRO", "1",
                "RUTATRANSITO", "4120", "CCUENTA", "0000003000")), checks);
        // Digit 1 of 2601 and digit 4 of 4120 give reason 14. It lands on check 1, the one in
        // sequence 3 of the latest date, and never on check 3, which is sequence 3 of an older
        // date.
        assertEquals(Arrays.asList("1 14", "2 ", "3 "), rows("SELECT NUMEROCHEQUE || ' ' || CMOTIVOESTATUSCHEQUE FROM TCUENTACHEQUESLOCALES ORDER BY 1"));
        // a rejected check (type 6, 2600) of a remitted route is charged back on the other places' event
        run(LoadCRechOB.class, request(header + " terminal=\"T1\"", fields("$SECUENCIA", "2", "TIPOREGISTRO", "6", "CODTRANSACCION", "2600", "CONTADORREGISTRO", "1",
                "CCUENTA", "0030050004455667", "NUMEROCHEQUE", "2150")), CLEARING.replace("'LOC'", "'REM'").replace("'RECHAZO_OBCANJE'", "'RECHAZO_OBCANJE_OP'"));
        // The expected 40 is check 215's value. So account 0030050004455667 with number 2150 is
        // matched to check 215 of route 003-005, drawn on 0004455667. The change to REM routes the
        // charge-back through the RECHAZO_OBCANJE_OP event, transaction 2060.
        assertEquals(Arrays.asList("0100001 2060 40"), rows("SELECT CCUENTA || ' ' || CTRANSACCION || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS"));
    }

    /** Runs each line of a loaded file, its fields split by blanks and named, as the platform's loader calls a job per line. */
    static void load(Class<?> pJob, String pNames, String pFile, String pSeed) throws Exception {
        // Names and values are split on single blanks and paired by position. A line with fewer
        // values than names throws ArrayIndexOutOfBoundsException.
        String[] names = pNames.split(" ");
        // Only the first line passes the seed through run, so later lines see what earlier lines
        // left.
        boolean first = true;
        // Lines are split on "\n" alone.
        for (String line : pFile.split("\n")) {
            String[] values = line.split(" ");
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < names.length; i++) {
                body.append(fields(names[i], values[i]));
            }
            // Every line uses the same 7112 header with terminal T1 and session LOTE-UCI.
            String request = request("subsystem=\"04\" transaction=\"7112\" version=\"01\" accountingdate=\"2026-12-17\" terminal=\"T1\" sessionid=\"LOTE-UCI\"", body.toString());
            if (first) {
                run(pJob, request, pSeed);
            } else {
                // Later lines go straight to Launcher.run by class name, with no seed and no
                // returned Detail.
                Launcher.run(pJob.getName(), request);
            }
            first = false;
        }
    }

    /**
     * Routes 003-005 and 023-001 share zone Z1 and place 7, and Z1 has retention type LOC. Checks
     * 215 (40) and 226 (60) of route 003-005 are drawn on 0004455667, already confirmed and in
     * PRC. RECHAZO_OBCANJE posts transaction 2060 as a debit.
     */
    static final String CLEARING = "INSERT INTO TRUTATRANSITO (RUTATRANSITO, FHASTA, ZONARUTATRANSITO, CCODIGOPLAZA) VALUES ('003-005', " + NOW + ", 'Z1', 7), ('023-001', " + NOW + ", 'Z1', 7);"
            + "INSERT INTO TZONASRUTATRANSITO (ZONARUTATRANSITO, FHASTA, CTIPORETENCION) VALUES ('Z1', " + NOW + ", 'LOC');"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CMONEDA, CSUCURSAL, COFICINA) VALUES ('0100001', " + NOW + ", 2, '04', 'USD', 1, 1);"
            + "INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, VALORCHEQUE, ESTADOPROCESO, CONFIRMADO)"
            + " VALUES ('003-005', '0004455667', 215, '202612', TIMESTAMP '2026-12-16 10:00:00', '0100001', 40, 'PRC', '1'),"
            + " ('003-005', '0004455667', 226, '202612', TIMESTAMP '2026-12-16 10:00:00', '0100001', 60, 'PRC', '1');"
            + "INSERT INTO TTERMINALES (CTERMINAL, FHASTA, IPADDRESS) VALUES ('T1', " + NOW + ", '10.0.0.9');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('RECHAZO_OBCANJE', '04', 2, " + NOW + ", '04', '2060', '01', 1);"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
            + " VALUES ('04', '2060', '01', 1, 'DEPVEF', 'PAS', 'D');"
            + "INSERT INTO TCATEGORIASDETALLE (CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA, EFECTIVO) VALUES ('DEPVEF', 'PAS', 2, '0');";

    /**
     * FDEVOLUCION ends the row, so an unreturned check ends in a blank.
     */
    static final String CHECKS = "SELECT NUMEROCHEQUE || ' ' || ESTADOPROCESO || ' ' || DEVUELTO || ' ' || CONFIRMADO || ' ' || FDEVOLUCION FROM TCUENTACHEQUESLOCALES ORDER BY 1";

    @Test
    void returnedCheckOfTheFileIsChargedBackAndRejected() throws Exception {
        // the second line's return code is no reason of a returned check: it is skipped
        load(LoadCRechOBAus.class, "COD_DEVOLUCION CODTRANSACCION CTA_DEBITAR BCO_CODIGO NROCHEQUE", "12 0770 4455667 003-005 215\n13 0770 4455667 003-005 226",
                CLEARING + "INSERT INTO TMOTIVOSESTATUSCHEQUE (CESTATUSCHEQUE, CMOTIVOESTATUSCHEQUE, FHASTA) VALUES ('DEV', '12', " + NOW + ");");
        // Check 215, with reason 12 seeded as DEV, becomes RCH, returned 1, confirmed 0 and dated
        // the accounting day. Check 226, with reason 13, is untouched.
        assertEquals(Arrays.asList("215 RCH 1 0 2026-12-17 00:00:00", "226 PRC  1 "), rows(CHECKS));
        // One charge-back movement of 40 on transaction 2060, and the account balance falls to
        // -40.
        assertEquals(Arrays.asList("0100001 2060 40 -40"), rows("SELECT M.CCUENTA || ' ' || M.CTRANSACCION || ' ' || M.VALORMONEDACUENTA || ' ' || S.SALDOMONEDACUENTA"
                + " FROM TMOVIMIENTOS M JOIN TSALDOS S ON S.CCUENTA = M.CCUENTA"));
        // a check of another clearing place than the branch's (023-001) is rejected on the other places' event
        load(LoadCRechOBAus.class, "COD_DEVOLUCION CODTRANSACCION CTA_DEBITAR BCO_CODIGO NROCHEQUE", "12 0770 4455667 003-005 215",
                CLEARING.replace("'023-001', " + NOW + ", 'Z1', 7", "'023-001', " + NOW + ", 'Z1', 8")
                + "INSERT INTO TMOTIVOSESTATUSCHEQUE (CESTATUSCHEQUE, CMOTIVOESTATUSCHEQUE, FHASTA) VALUES ('DEV', '12', " + NOW + ");"
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('RECHAZO_OBCANJE_OP', '04', 2, " + NOW + ", '04', '2061', '01', 1);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('04', '2061', '01', 1, 'DEPVEF', 'PAS', 'D');");
        // The same 40 is now posted on 2061 rather than 2060.
        assertEquals(Arrays.asList("0100001 2061 40"), rows("SELECT CCUENTA || ' ' || CTRANSACCION || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS"));
    }
    /**
     * 0100001 has a NOR checkbook for checks 101 to 102 still requested (SOL), model A1, talon 1,
     * plus one already delivered (ENT). 0100002 has a CRE checkbook of check 7 alone and an ESP
     * one of checks 1 to 5, both SOL. Only 0100001 has names to print, and office 3 sits on route
     * 0035.
     */
    static final String CHECKBOOKS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA) VALUES ('0100001', " + NOW + ", 2, 'USD', 1, 3),"
            + " ('0100002', " + NOW + ", 2, 'USD', 1, 3);"
            + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, PRIMERNOMBREENCHEQUERA, SEGUNDONOMBREENCHEQUERA) VALUES ('0100001', " + NOW + ", 2, 'PEREZ JUAN', 'QUITO');"
            + "INSERT INTO TOFICINAS (COFICINA, CPERSONA_COMPANIA, FHASTA, NOMBRE) VALUES (3, 2, " + NOW + ", 'MATRIZ');"
            + "INSERT INTO TOFICINASSUCURSAL (CPERSONA_COMPANIA, CSUCURSAL, COFICINA, RUTATRANSITO) VALUES (2, 1, 3, '0035');"
            + "INSERT INTO TCUENTACHEQUERAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, CTIPOCHEQUERA, PRIMERCHEQUE, ULTIMOCHEQUE, CESTATUSCHEQUERA, COFICINA_RETIRO, TALON,"
            + " CMODELOCHEQUERA) VALUES ('0100001', " + NOW + ", 2, 1, 'NOR', 101, 102, 'SOL', 3, '1', 'A1'), ('0100001', " + NOW + ", 2, 2, 'NOR', 1, 2, 'ENT', 3, '1', 'A1'), ('0100002', " + NOW + ", 2, 1, 'CRE', 7, 7, 'SOL', 3, NULL, NULL),"
            + " ('0100002', " + NOW + ", 2, 2, 'ESP', 1, 5, 'SOL', 3, NULL, NULL);";

    /**
     * The value list ends in a comma so each caller decides how to close it: with a PRINTKEY row,
     * or by turning the comma into a semicolon so PRINTKEY has no value.
     */
    static final String KEYS = "INSERT INTO TPARAMETROSSISTEMAID VALUES ('MASTERKEY', 'T'), ('DECIMALKEY', 'T'), ('PRINTKEY', 'T');"
            + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, FDESDE, VALORTEXTO) VALUES"
            + " (2, 'MASTERKEY', " + NOW + ", TIMESTAMP '2026-01-01 00:00:00', '0123456789ABCDEF'), (2, 'DECIMALKEY', " + NOW + ", TIMESTAMP '2026-01-01 00:00:00', '0123456789012345'),";

    @Test
    void checkbooksRequestedArePrintedWithTheEncipheredPinOfEachCheck() throws Exception {
        String request = request("subsystem=\"04\" transaction=\"7180\" version=\"01\"", fields("FECHAENVIO", "2026-12-17"));
        // The closing row supplies PRINTKEY, the third of the keys this job reads.
        run(CreatePinCheckbookPrintTable.class, request, CHECKBOOKS + KEYS + " (2, 'PRINTKEY', " + NOW + ", TIMESTAMP '2026-01-01 00:00:00', 'FEDCBA9876543210');");
        // Each printed checkbook gets a C row whose account is padded to 15 digits plus a
        // two-digit checkbook number (000000000100001 and 01). Then one D row per check carries
        // that check's PIN. Checkbook 101 to 102 gives two D rows and checkbook 7 gives one.
        assertEquals(Arrays.asList("00000000010000101|PEREZ JUAN|QUITO|0035|MATRIZ|00000101|000002|00000102|003|0|A|1|USD|C|22|",
                "000000000100001|||||||00000101||||||D||0583145FA5371205", "000000000100001|||||||00000102||||||D||F4CF1CAB3C13186E",
                "00000000010000201|||0035|MATRIZ|00000007|000001|00000007|003|0|B|0|USD|C|22|", "000000000100002|||||||00000007||||||D||75B960D37841E8CF"),
                rows("SELECT TRIM(CCUENTA) || '|' || TRIM(PRIMERALINEAPERSONAL) || '|' || TRIM(SEGUNDALINEAPERSONAL) || '|' || TRIM(RUTATRANSITO) || '|' || TRIM(NOMBREOFICINA)"
                        + " || '|' || TRIM(NUMEROINICIAL) || '|' || TRIM(CANTIDAD) || '|' || NUMEROFINAL || '|' || TRIM(COFICINA) || '|' || TRIM(CRUZADO) || '|' || TRIM(CMODELOCHEQUERA)"
                        + " || '|' || TRIM(TALONARIO) || '|' || TRIM(CMONEDA) || '|' || TIPOREGISTRO || '|' || TRIM(CODIGOIMPRESION) || '|' || TRIM(PIN) FROM GTCHEQUERASIMPRIMIR ORDER BY SECUENCIA"));
        // the special checkbook waits for a special run
        assertEquals(Arrays.asList("1 IMP 2026-12-17 00:00:00 ADMIN", "2 ENT  ", "1 IMP 2026-12-17 00:00:00 ADMIN", "2 SOL  "),
                rows("SELECT SCHEQUERA || ' ' || CESTATUSCHEQUERA || ' ' || FENVIOIMPRESION || ' ' || CUSUARIO FROM TCUENTACHEQUERAS ORDER BY CCUENTA, SCHEQUERA"));
        // without the key that enciphers the print the run is refused
        TorravioException refused = assertThrows(TorravioException.class, () -> run(CreatePinCheckbookPrintTable.class, request, CHECKBOOKS + KEYS.replaceAll(",$", ";")));
        // Without a PRINTKEY value the run is refused with DVI100.
        assertEquals("DVI100", refused.getCode());
    }
    @Test
    void checkbooksRequestedAreWrittenToThePrintTableOfTheSchema() throws Exception {
        String request = request("subsystem=\"04\" transaction=\"7181\" version=\"01\"", fields("FECHAENVIO", "2026-12-17"));
        // The seed ends inside a VALUES list, so each run closes it with the schema value. Message
        // M0 already holds sequences 0 and 1.
        String seed = CHECKBOOKS + "INSERT INTO TCHEQUERASIMPRIMIR (NUMEROMENSAJE, SECUENCIA) VALUES ('M0', 0), ('M0', 1);"
                + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'SCHEMA_BANCOCOMERCIO', " + NOW + ", ";
        String print = "SELECT NUMEROMENSAJE || SECUENCIA || '|' || CMODELOCHEQUERA || '|' || TRIM(CCUENTA) || '|' || TRIM(PRIMERALINEAPERSONAL) || '|' || RUTATRANSITO || '|' || TRIM(NOMBREOFICINA)"
                + " || '|' || NUMEROINICIAL || '|' || CANTIDAD || '|' || NUMEROFINAL || '|' || COFICINA || '|' || CRUZADO || '|' || TALONARIO || '|' || CMONEDA || '|' || NUMEROCHEQUERAS"
                + " || '|' || RUTATRANSITOBANCO || '|' || RUTATRANSITOEXTENDIDA || '|' || CODIGOCUENTAEXTENDIDA || '|' || CONSTANTEFNALIZACION FROM TCHEQUERASIMPRIMIR ORDER BY 1";
        // Schema value '1' is used first.
        run(CreateCheckbookPrintTable.class, request, seed + "'1');");
        // New rows start at message M1, sequence 0, after the seeded M0 rows. This job also prints
        // the ESP checkbook of 0100002 for checks 1 to 5. Every row reads route 0001 and office
        // 999 rather than the seeded route 0035 and office 3.
        assertEquals(Arrays.asList("M10|A1|0100001|PEREZ JUAN|0001|MATRIZ|000101|00002|00102|999|0|0|USD|1|6108|X00016108|X0000000100001|X",
                "M11||0100002||0001|MATRIZ|000007|00001|00007|999|0||USD|1|6108|X00016108|X0000000100002|X",
                "M12||0100002||0001|MATRIZ|000001|00005|00005|999|0||USD|1|6108|X00016108|X0000000100002|X"), rows(print));
        // Here the ESP checkbook also becomes IMP. Only the delivered one stays ENT.
        assertEquals(Arrays.asList("1 IMP 2026-12-17 00:00:00 ADMIN", "2 ENT  ", "1 IMP 2026-12-17 00:00:00 ADMIN", "2 IMP 2026-12-17 00:00:00 ADMIN"),
                rows("SELECT SCHEQUERA || ' ' || CESTATUSCHEQUERA || ' ' || FENVIOIMPRESION || ' ' || CUSUARIO FROM TCUENTACHEQUERAS ORDER BY CCUENTA, SCHEQUERA"));
        // the other schema prints model P on talon N
        run(CreateCheckbookPrintTable.class, request, seed + "'2');");
        // Schema '2' turns the first row's model into P and its talon into N.
        assertEquals("M10|P|0100001|PEREZ JUAN|0001|MATRIZ|000101|00002|00102|999|0|N|USD|1|6108|X00016108|X0000000100001|X", rows(print).get(0));
    }

    /**
     * 0401 is group 01, product 001, with a deferred (DIF) checkbook for checks 101 to 300. 0490
     * is group 90, product 990, with a NOR checkbook for checks 1 to 50. Both have a delivered
     * check and belong to active person 8. Batches 2 and 3 are of type PAGOS, and header 4 of
     * batch 3 already exists, so new headers number from 5.
     */
    static final String RECEIVED = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CESTATUSCUENTA, CCONDICIONOPERATIVA, CGRUPOPRODUCTO, CPRODUCTO) VALUES"
            + " ('0401', " + NOW + ", 2, '002', 'NOR', '01', '001'), ('0490', " + NOW + ", 2, '002', 'NOR', '90', '990');"
            + "INSERT INTO TCUENTACHEQUERAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, PRIMERCHEQUE, ULTIMOCHEQUE, CESTATUSCHEQUERA, CTIPOCHEQUERA) VALUES"
            + " ('0401', " + NOW + ", 2, 1, 101, 300, 'ENT', 'DIF'), ('0490', " + NOW + ", 2, 1, 1, 50, 'ENT', 'NOR');"
            + "INSERT INTO TCUENTACHEQUES (CCUENTA, NUMEROCHEQUE, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, CESTATUSCHEQUE) VALUES ('0401', 251, " + NOW + ", 2, 1, 'ENT'),"
            + " ('0490', 7, " + NOW + ", 2, 1, 'ENT');INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES (8, '0401', " + NOW + ", 2), (8, '0490', " + NOW + ", 2);"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, CESTATUSPERSONA) VALUES (8, " + NOW + ", 'LUIS PAZ', 'ACT');"
            + "INSERT INTO TLOTEMENSAJES (FECHALOTE, NUMEROLOTE, CTIPOLOTE) VALUES (DATE '2026-12-17', 3, 'PAGOS'), (DATE '2026-12-17', 2, 'PAGOS');"
            + "INSERT INTO TLOTETRANSACCIONENCABEZADOS (FECHALOTE, NUMEROLOTE, STRANSACCION) VALUES (DATE '2026-12-17', 3, 4);";

    /** Loads the checks account/number/amount/indicator of each line, the third on another transaction, which the loader skips. */
    static void received(Class<?> pJob, String pRoute, String... pLines) throws Exception {
        // The first two lines go on transaction 7105 and the third on 7106. $SECUENCIA becomes 10,
        // 11 and 12 by line index.
        for (int i = 0; i < pLines.length; i++) {
            String[] v = pLines[i].split(" ");
            // pRoute names the field that carries route 0035, since the two loaders take the route
            // from different fields. TIPODOCUMENTO is sent as an explicit null field.
            String request = request("subsystem=\"04\" transaction=\"" + (i < 2 ? "7105" : "7106") + "\" version=\"01\" accountingdate=\"2026-12-17\" sessionid=\"LOTE-UCI\"",
                    fields("TIPOREGISTRO", "1", "PIN", "1", "$TIPOLOTE", "PAGOS", "CCUENTA", v[0], "$SECUENCIA", "1" + i, pRoute, "0035", "NUMEROCHEQUE", v[1], "VALORCHEQUE", v[2],
                            "INDICEDEPOSITO", "O") + "<FIELD name=\"TIPODOCUMENTO\" null=\"true\"/>");
            // As in load, only the first line passes the seed.
            if (i == 0) {
                run(pJob, request, RECEIVED);
            } else {
                Launcher.run(pJob.getName(), request);
            }
        }
    }

    /**
     * Ordered by check number, so 7 comes before 251.
     */
    static final String LOADED = "SELECT NUMEROLOTE || ' ' || CCUENTA || ' ' || NUMEROCHEQUE || ' ' || RUTATRANSITO || ' ' || VALORCHEQUE || ' ' || DIFERIDO || ' ' || SUJETOAENCAJE"
            + " || ' ' || NUMEROLOTE_CAMARA || ' ' || SECUENCIALOTE_CAMARA || ' ' || ESTADOPROCESO FROM TLOTECHEQUESRECIBIDOS ORDER BY NUMEROCHEQUE";
    /**
     * Skips the seeded header 4 so only headers written by the job are listed.
     */
    static final String HEADERS = "SELECT NUMEROLOTE || ' ' || STRANSACCION || ' ' || NUMERODOCUMENTO || ' ' || CRESULTADOREVERSO || ' ' || CRESULTADO || TEXTOERROR"
            + " || ' ' || DESCRIPCIONADICIONAL || ' ' || NUMEROMENSAJEREVERSO FROM TLOTETRANSACCIONENCABEZADOS WHERE STRANSACCION > 4 ORDER BY STRANSACCION";

    @Test
    void paymentChecksAreLoadedInTheLastBatchOfTheirTypeEachUnderANewHeader() throws Exception {
        // Amounts are 15-digit texts with two implied decimals, so 000000000123456 is 1234.56.
        received(LoadPayment.class, "CONTADORREGISTRO", "0401 251 000000000123456", "0490 7 000000000005000", "0401 252 000000000000100");
        // the deferred checkbook's check of 0401; 0490 of group 90 product 990 is subject to reserve, its check relative (1)
        assertEquals(Arrays.asList("3 0490 7 0035 50.00 0 1 1 11 PEN", "3 0401 251 0035 1234.56 1 0 3 10 PEN"), rows(LOADED));
        // Headers 5 and 6 follow the seeded 4 in load order. Each carries the check number and
        // account, then the route and the amount padded to 16 characters.
        assertEquals(Arrays.asList("3 5 251 0401 0 TRANSACCION REALIZADA CORRECTAMENTE 0035 0000000001234.56",
                "3 6 7 0490 0 TRANSACCION REALIZADA CORRECTAMENTE 0035 0000000000050.00"), rows(HEADERS));
        // A line without its account still gets its header, with the account's rejection.
        run(LoadPayment.class, request("subsystem=\"04\" transaction=\"7105\" version=\"01\" accountingdate=\"2026-12-17\" sessionid=\"LOTE-UCI\"", fields("TIPOREGISTRO", "1",
                "$TIPOLOTE", "PAGOS", "$SECUENCIA", "10", "CONTADORREGISTRO", "0035", "NUMEROCHEQUE", "251", "VALORCHEQUE", "000000000123456", "INDICEDEPOSITO", "O")), RECEIVED);
        // Exactly one header besides the seeded one, and it carries result R22.
        assertEquals(Arrays.asList("R22"), rows("SELECT CRESULTADO FROM TLOTETRANSACCIONENCABEZADOS WHERE STRANSACCION <> 4"));
    }

    @Test
    void receivedChecksAreLoadedInTheLastBatchOfTheirTypeEachUnderANewHeader() throws Exception {
        // This loader's amounts have 12 digits, again with two implied decimals: 000000012345 is
        // 123.45.
        received(RecivedCheckLoader.class, "RUTATRANSITO", "0401 251 000000012345", "0490 7 000000005000", "0401 252 000000000100");
        // The same batch, flags and clearing numbers as the payment loader. Only the amount
        // differs.
        assertEquals(Arrays.asList("3 0490 7 0035 50.00 0 1 1 11 PEN", "3 0401 251 0035 123.45 1 0 3 10 PEN"), rows(LOADED));
        // The header amount is padded to 13 characters here rather than 16.
        assertEquals(Arrays.asList("3 5 251 0401 0 TRANSACCION REALIZADA CORRECTAMENTE 0035 0000000123.45",
                "3 6 7 0490 0 TRANSACCION REALIZADA CORRECTAMENTE 0035 0000000050.00"), rows(HEADERS));
    }

    @Test
    void localChecksOfTheDayInTheCurrencyOfCode2AreBatchedByBranchAndBothReportsWritten() throws Exception {
        // Check 1 is pending on branch 3. Check 2 was postponed (POS) on branch 1 the day before.
        // Check 3 was returned (DEV) today on branch 1. Check 4 is pending on a EUR account. Check
        // 5 is already in PRC on lot 7, sequence 20, institution '4'. USD has numeric code 2 and
        // EUR 978.
        String seed = "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (8, " + NOW + ", 'LUIS PAZ');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CPERSONA_CLIENTE) VALUES ('0401', " + NOW + ", 2, 'USD', 8), ('0402', " + NOW + ", 2, 'EUR', 8);"
                + "INSERT INTO TMONEDASID (CMONEDA, CODIGONUMERICO) VALUES ('USD', 2), ('EUR', 978);INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA,"
                + " FHASTA) VALUES (2, 'CODBANCOCOMPENS', " + NOW + "), (2, 'CODDESTCCE', " + NOW + ");INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE,"
                + " PARTICION, FREAL, CCUENTA, CSUCURSAL, FCARGA, FCONTABLEDEPOSITO, ESTADOPROCESO, NUMEROLOTE_CAMARA, SECUENCIALOTE_CAMARA, CODIGOINSTITUCION) VALUES"
                + " ('R', 'G', 1, 'P', TIMESTAMP '2026-12-17 10:00:00', '0401', 3, DATE '2026-12-17', DATE '2026-12-17', 'PEN', NULL, NULL, NULL),"
                + " ('R', 'G', 2, 'P', TIMESTAMP '2026-12-16 10:00:00', '0401', 1, DATE '2026-12-16', DATE '2026-12-16', 'POS', NULL, NULL, NULL),"
                + " ('R', 'G', 3, 'P', TIMESTAMP '2026-12-17 10:00:00', '0401', 1, DATE '2026-12-17', DATE '2026-12-17', 'DEV', 5, 19, NULL),"
                + " ('R', 'G', 4, 'P', TIMESTAMP '2026-12-17 10:00:00', '0402', 1, DATE '2026-12-17', DATE '2026-12-17', 'PEN', NULL, NULL, NULL),"
                + " ('R', 'G', 5, 'P', TIMESTAMP '2026-12-17 09:00:00', '0401', 1, DATE '2026-12-17', DATE '2026-12-17', 'PRC', 7, 20, '4');";
        // Deleting the returned-checks file first lets the later read prove this run wrote it.
        Files.deleteIfExists(Paths.get("target/reports/otros/CHEQUES_DEVUELTOS_FORMA.txt"));
        run(GenerateReportCCEAustro.class, request("subsystem=\"04\" transaction=\"7192\" version=\"01\" accountingdate=\"2026-12-17\"", fields("FLGUBICACION", "1")), seed);
        // the day before's postponed check and the day's returned one go on branch 1's lot, after the day's last sequence; the check in euros stays
        assertEquals(Arrays.asList("1 PRC 9 23 6 2026-12-17 00:00:00", "2 PRC 8 21 6 2026-12-17 00:00:00", "3 PRC 8 22 6 2026-12-17 00:00:00", "4 PEN    ", "5 PRC 7 20 4 "),
                rows("SELECT NUMEROCHEQUE || ' ' || ESTADOPROCESO || ' ' || NUMEROLOTE_CAMARA || ' ' || SECUENCIALOTE_CAMARA || ' ' || CODIGOINSTITUCION || ' ' || FECHALOTE_CAMARA"
                + " FROM TCUENTACHEQUESLOCALES ORDER BY 1"));
        // The file's second line holds R_FECHA with the accounting date.
        assertEquals("R_FECHA,2026-12-17", Files.readAllLines(Paths.get("target/reports/otros/CHEQUES_DEVUELTOS_FORMA.txt")).get(1));
        // a day with no postponed and no returned check numbers its pending ones all the same
        run(GenerateReportCCEAustro.class, request("subsystem=\"04\" transaction=\"7192\" version=\"01\" accountingdate=\"2026-12-17\"", fields("FLGUBICACION", "1")),
                seed.replace("'POS'", "'PRC'").replace("'DEV'", "'PRC'"));
        // With only check 1 left pending in USD, it alone takes lot 8, sequence 21.
        assertEquals("1 PRC 8 21 6", rows("SELECT NUMEROCHEQUE || ' ' || ESTADOPROCESO || ' ' || NUMEROLOTE_CAMARA || ' ' || SECUENCIALOTE_CAMARA || ' ' || CODIGOINSTITUCION"
                + " FROM TCUENTACHEQUESLOCALES ORDER BY 1").get(0));
    }

    @Test
    void aReportIsWrittenToItsPlainFileButNotOutsideTheirFolder() throws Exception {
        // The nested TABLE holds two records, each written as one line of its values.
        String request = request("subsystem=\"04\" transaction=\"7190\" version=\"01\"", fields("NAME", "CHEQUES", "CUENTA", "0401")
                + "<TABLE name=\"T\" alias=\"T\"><RECORD>" + fields("N", "251", "V", "12.50") + "</RECORD><RECORD>" + fields("N", "252", "V", "3") + "</RECORD></TABLE>");
        // Reports are set to be sent in XML and switched back in finally.
        PropertiesHandler.getConfig("reports").setProperty("enviarEnXml", "1");
        try {
            // The request text ends in a DETAIL element, and ARCHIVO is inserted just before it.
            Detail detail = run(GenerateFile.class, request.replace("</DETAIL>", fields("ARCHIVO", "CHEQUES.TXT") + "</DETAIL>"));
            // No REPORTE field value comes back.
            assertEquals(null, detail.findFieldByName("REPORTE").getValue());
            // The file lands directly under target/reports, not the otros folder. Fields come
            // first as NAME,VALUE lines, then one line per record.
            assertEquals(Arrays.asList("NAME,CHEQUES", "CUENTA,0401", "ARCHIVO,CHEQUES.TXT", "251,12.50", "252,3"), Files.readAllLines(Paths.get("target/reports/CHEQUES.TXT")));
            // A name that climbs out with ".." is refused with DVI097.
            TorravioException refused = assertThrows(TorravioException.class, () -> run(GenerateFile.class, request.replace("</DETAIL>", fields("ARCHIVO", "../FUERA.TXT") + "</DETAIL>")));
            assertEquals("DVI097", refused.getCode());
        } finally {
            PropertiesHandler.getConfig("reports").setProperty("enviarEnXml", "0");
        }
    }

    /**
     * Both SPI transfers debit 7, credit beneficiary account 12 and BCE account 3 for 10.00. Only
     * transfer 1 is AUT.
     */
    static final String SPI = "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA, TIPOTRANSFERENCIA, ESTATUSGIROTRANSFERENCIA, CCUENTA_DEBITO,"
            + " CUENTABANCONEBEFICIARIO, CUENTABANCOORDENANTEBCE, MONTO) VALUES (1, " + NOW + ", 'SPI', 'AUT', '7', '12', '3', 10.00), (2, " + NOW + ", 'SPI', 'ING', '7', '12', '3', 10.00);";

    @Test
    void spiReportsAreJoinedAfterTheDateWithTheControlNumberOfTheAuthorizedTransfers() throws Exception {
        // TOTAL 10.00 appears in every joined part.
        String request = request("subsystem=\"04\" transaction=\"7191\" version=\"01\"", fields("NAME", "X", "TOTAL", "10.00"));
        run(JoinReportsTransfers.class, request, SPI);
        // the transfer not authorized counts not in the control number 1000 x 12 x 3 / (10.00 x 7)
        assertEquals("NAME,SUBSPI1_4\nTOTAL,10.00,NAME,SUBSPI1_2\nTOTAL,10.00,NAME,SUBSPI1_1\nTOTAL,10.00,514,NAME,SUBSPI1_3\nTOTAL,10.00\nNAME,REPORTESPI1\nTOTAL,10.00\n",
                new String(Files.readAllBytes(Paths.get("target/reports/otros/REPORTESPI1.txt"))).replaceFirst("^\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d,", ""));
        run(JoinReportsTransfersSPI3.class, request, SPI);
        // The SPI3 join has its own parts and no control number.
        assertEquals("NAME,SUBSPI3_1\nTOTAL,10.00,NAME,SUBSPI3_2\nTOTAL,10.00,NAME,SUBSPI1_3\nTOTAL,10.00\nNAME,REPORTESPI3\nTOTAL,10.00\n",
                new String(Files.readAllBytes(Paths.get("target/reports/otros/REPORTESPI3.txt"))).replaceFirst("^\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d,", ""));
    }
    static String message(String pLote, String pId, String pCode, String pDocument, String pReference, String pDate) {
        // Builds one VALUES tuple. MENSAJEORIGINAL is comma-separated: five x, then the document
        // as field 6, twenty x, the reference as field 27, "U"+id as 28, the date as 29 and "A"+id
        // as 30.
        return "(DATE '2026-12-17', " + pLote + ", '" + pId + "', '" + pCode + "', 'x,x,x,x,x," + pDocument + String.join("", java.util.Collections.nCopies(20, ",x"))
                + "," + pReference + ",U" + pId + "," + pDate + ",A" + pId + "')";
    }

    @Test
    void missingSciMessagesOfTheLastBatchAreStoredWithTheBatchCount() throws Exception {
        // Batch 2 is the last SCI2 batch, with MA, MB (result E1, reference R2) and MC. MC is
        // already stored as transfer 4. Batch 1 holds only OLD.
        run(ReloadMissingRecordsSCI.class, request("subsystem=\"04\" transaction=\"6010\" version=\"01\" accountingdate=\"2026-12-17\"", fields("FCORTECONFIRMADO", "2026-12-16")),
                "INSERT INTO TLOTEMENSAJES (FECHALOTE, NUMEROLOTE, CTIPOLOTE, CESTRUCTURA) VALUES (DATE '2026-12-17', 1, 'SCI2', 'TRANSFERENCIAS_SCI2'),"
                + " (DATE '2026-12-17', 2, 'SCI2', 'TRANSFERENCIAS_SCI2');"
                + "INSERT INTO TLOTEMENSAJESDETALLE (FECHALOTE, NUMEROLOTE, NUMEROMENSAJE, CODIGORESULTADO, MENSAJEORIGINAL) VALUES "
                + message("1", "OLD", "0", "D0", "10", "16/12/2026 08:00:00") + ", " + message("2", "MA", "0", "D1", "11", "16/12/2026 09:30:00") + ", "
                + message("2", "MB", "E1", "D2", "R2", "16/12/2026 07:00:00") + ", " + message("2", "MC", "0", "D3", "13", "16/12/2026 09:00:00") + ";"
                + "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA, NUMEROMENSAJE, FCOMPENSACION, TIPOTRANSFERENCIA)"
                + " VALUES (4, " + NOW + ", 'MC', DATE '2026-12-16', 'SCIR');");
        // the old batch and the message stored already are left out; the count is the whole last batch's
        assertEquals(Arrays.asList("MA 12 11 UMA D1 AMA 2026-12-16 00:00:00 3 SCIR", "MB 13 0 UMB D2 AMB 2026-12-16 00:00:00 3 SCIR", "MC"),
                rows("SELECT NUMEROMENSAJE || NVL2(CESTATUSORDENPAGO, ' ' || CESTATUSORDENPAGO || ' ' || NUMEROREFERENCIA || ' ' || NUMEROUNICOORDEN || ' ' || NUMERODOCUMENTO"
                        + " || ' ' || CUENTABANCOORDENANTEBCE || ' ' || FCOMPENSACION || ' ' || NUMEROTRANSFERENCIAS || ' ' || TIPOTRANSFERENCIA, '')"
                        + " FROM TGIROSTRANSFERENCIASAUTORIZADO ORDER BY 1"));
    }

    @Test
    void aMissingSciMessageWithAnEmptyReferenceIsStoredWithReferenceZero() throws Exception {
        run(ReloadMissingRecordsSCI.class, request("subsystem=\"04\" transaction=\"6010\" version=\"01\" accountingdate=\"2026-12-17\"", fields("FCORTECONFIRMADO", "2026-12-16")),
                "INSERT INTO TLOTEMENSAJES (FECHALOTE, NUMEROLOTE, CTIPOLOTE, CESTRUCTURA) VALUES (DATE '2026-12-17', 1, 'SCI2', 'TRANSFERENCIAS_SCI2');"
                + "INSERT INTO TLOTEMENSAJESDETALLE (FECHALOTE, NUMEROLOTE, NUMEROMENSAJE, CODIGORESULTADO, MENSAJEORIGINAL) VALUES "
                + message("1", "MA", "0", "D1", "", "16/12/2026 09:30:00") + ";");
        // An empty reference in the message is stored as 0, next to status 12 and the U and
        // document fields.
        assertEquals(Arrays.asList("MA 12 0 UMA D1"), rows("SELECT NUMEROMENSAJE || ' ' || CESTATUSORDENPAGO || ' ' || NUMEROREFERENCIA || ' ' || NUMEROUNICOORDEN"
                + " || ' ' || NUMERODOCUMENTO FROM TGIROSTRANSFERENCIASAUTORIZADO"));
    }
}
