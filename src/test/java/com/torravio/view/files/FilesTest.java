package com.torravio.view.files;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FilesTest {

    static String fields(String... pNameValues) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < pNameValues.length; i += 2) {
            text.append("<FIELD name=\"").append(pNameValues[i]).append("\">").append(pNameValues[i + 1]).append("</FIELD>");
        }
        return text.toString();
    }

    static final String TRANSFERS = "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA, ESTATUSGIROTRANSFERENCIA, MONTO)"
            + " VALUES (5, " + NOW + ", 'ING', 10), (6, " + NOW + ", 'ING', 10);"
            + "INSERT INTO TLOTETRANSACCIONENCABEZADOS (FECHALOTE, NUMEROLOTE, STRANSACCION, CRESULTADO)"
            + " VALUES (DATE '2026-12-17', 7, 1, '0'), (DATE '2026-12-17', 7, 2, 'XYZ');";

    @Test
    void tabulatedBatchResultMarksItsTransfer() throws Exception {
        String body = fields("NUMEROLOTE", "7", "FECHALOTE", "2026-12-17", "$TIPOLOTE", "SPI2", "NUMSECBCE", "5", "VALOR_TOTAL_BLOQUEO", "3.50");
        run(MarkStatusSpiSciTabulated.class, request("subsystem=\"04\" transaction=\"6001\" version=\"01\"", body + fields("$SECUENCIA", "1")), TRANSFERS);
        assertEquals(Arrays.asList("5 01 AUT 3.50", "6  ING "),
                rows("SELECT SGIROTRANSFERENCIAAUTORIZADO || ' ' || CESTATUSORDENPAGO || ' ' || ESTATUSGIROTRANSFERENCIA || ' ' || IMPUESTOS"
                        + " FROM TGIROSTRANSFERENCIASAUTORIZADO ORDER BY 1"));
        // a code no check knows rejects the order by its beneficiary
        run(MarkStatusSpiSciTabulated.class, request("subsystem=\"04\" transaction=\"6001\" version=\"01\"", body + fields("$SECUENCIA", "2")), TRANSFERS);
        assertEquals(Arrays.asList("05 ING"), rows("SELECT CESTATUSORDENPAGO || ' ' || ESTATUSGIROTRANSFERENCIA FROM TGIROSTRANSFERENCIASAUTORIZADO WHERE SGIROTRANSFERENCIAAUTORIZADO = 5"));
    }

    @Test
    void clearingResultMarksTheTransfersOfItsDocumentAndDate() throws Exception {
        run(MarkStatusSpiSci.class, request("subsystem=\"04\" transaction=\"6002\" version=\"01\"", fields("NUMEROLOTE", "7", "$SECUENCIA", "1",
                "FECHALOTE", "2026-12-17", "$TIPOLOTE", "OCI2", "FCOMPENSACIONOCI", "16/12/2026 00:00:00", "VALOR_TOTAL_BLOQUEO", "2")),
                "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA, ESTATUSGIROTRANSFERENCIA, NUMEROUNICOORDEN, FCOMPENSACION)"
                + " VALUES (1, " + NOW + ", 'ING', 'D9', DATE '2026-12-16'), (2, " + NOW + ", 'ING', 'D9', DATE '2026-12-16'),"
                + " (3, " + NOW + ", 'ING', 'D9', DATE '2026-12-15'), (4, " + NOW + ", 'ING', 'D8', DATE '2026-12-16');"
                + "INSERT INTO TLOTETRANSACCIONENCABEZADOS (FECHALOTE, NUMEROLOTE, STRANSACCION, CRESULTADO, NUMERODOCUMENTO) VALUES (DATE '2026-12-17', 7, 1, '0', 'D9');");
        assertEquals(Arrays.asList("1 12 AUT 2", "2 12 AUT 2", "3  ING ", "4  ING "),
                rows("SELECT SGIROTRANSFERENCIAAUTORIZADO || ' ' || CESTATUSORDENPAGO || ' ' || ESTATUSGIROTRANSFERENCIA || ' ' || IMPUESTOS"
                        + " FROM TGIROSTRANSFERENCIASAUTORIZADO ORDER BY 1"));
    }

    static String sci(String pIdentification) {
        return request("subsystem=\"04\" transaction=\"6003\" version=\"01\"", fields("$SECUENCIA", "3", "NUMOCIACREDITAR", "2", "NUMCORTEPROCESOOCI", "9",
                "FECHAREGISTRO", "2026/12/17 10:00:00", "NUMREFBCE", "77", "NUMSECBCE", "8", "FCOMPENSACIONOCI", "16/12/2026 00:00:00",
                "CCODIGOORIGENORDENPAGO", "1", "CODMONEDA", "1", "CTIPOCUENTAORDENPAGO", "3", "CTIPOCUENTAORDENPAGO_ORDENANTE", "1", "CSUCURSAL", "4")
                + "<TABLE name=\"TGIROSTRANSFERENCIASAUTORIZADO\" alias=\"T\"><RECORD>" + fields("CCUENTA_DEBITO", "0200002", "CUENTABANCOORDENANTE", "12345",
                "IDENTIFICACIONORDENANTE", pIdentification, "MONTO", "15.25") + "</RECORD></TABLE>");
    }

    static final String SCI = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CPERSONA_CLIENTE, CUENTAANTERIOR) VALUES ('0100001', " + NOW + ", 2, 50, '0000012345');"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (50, " + NOW + ", '0911'), (51, " + NOW + ", '0922');"
            + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'TIPOTARJETATRANSFER', " + NOW + ", '09');"
            + "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (SGIROTRANSFERENCIAAUTORIZADO, FHASTA) VALUES (41, TIMESTAMP '2026-01-01 00:00:00');";

    @Test
    void receivedSciTransferIsRecordedOnTheAccountOfItsPreviousNumber() throws Exception {
        run(ReceiveSCI2TransferBCE.class, sci("0911"), SCI);
        assertEquals(Arrays.asList("45 0100001 0200002 0200002 01 03 01 USD SCIR SOL 2026-12-16 00:00:00 2 9 77 15.25 M1 | Oficina banco Origen: 4"),
                rows("SELECT SGIROTRANSFERENCIAAUTORIZADO || ' ' || CUENTABANCOORDENANTE || ' ' || CCUENTA_DEBITO || ' ' || CCUENTA_CREDITO || ' ' || CODIGOORDENPAGO"
                        + " || ' ' || CTIPOCUENTAORDENPAGO || ' ' || CTIPOCUENTAORDENPAGO_ORDENANTE || ' ' || CMONEDA || ' ' || TIPOTRANSFERENCIA || ' ' || ESTATUSGIROTRANSFERENCIA"
                        + " || ' ' || FCOMPENSACION || ' ' || NUMEROTRANSFERENCIAS || ' ' || NUMEROCORTEPROCESO || ' ' || NUMEROREFERENCIA || ' ' || MONTO || ' ' || NUMEROMENSAJE"
                        + " || ' ' || CESTATUSORDENPAGO || '|' || DETALLE FROM TGIROSTRANSFERENCIASAUTORIZADO WHERE SGIROTRANSFERENCIAAUTORIZADO > 41"));
        // the holder of the account is not the person the identification names
        run(ReceiveSCI2TransferBCE.class, sci("0922"), SCI);
        assertEquals(Arrays.asList("05"), rows("SELECT CESTATUSORDENPAGO FROM TGIROSTRANSFERENCIASAUTORIZADO WHERE SGIROTRANSFERENCIAAUTORIZADO = 45"));
    }

    static String balances(String pTransaction, String pSession, String pFirst) {
        return request("subsystem=\"04\" transaction=\"" + pTransaction + "\" version=\"01\" accountingdate=\"2026-12-17\" sessionid=\"" + pSession + "\"",
                fields("$TIPOLOTE", "UCI", "OPERADORA", "B0012", "$SECUENCIA", "4", "OP" + pFirst, "3", "IMP" + pFirst, "30.50", "OPRECIBIDAS", "2",
                        "IMPRECIBIDAS", "20", "OPENVIA", "1", "IMPENVIA", "10", "OPENVIARECHAZA", "0", "IMPENVIARECHAZA", "0", "TOTALBILATERAL", "-9.5"));
    }

    static final String BATCHES = "INSERT INTO TLOTEMENSAJES (FECHALOTE, NUMEROLOTE, CTIPOLOTE) VALUES (CURRENT_DATE, 6, 'UCI'), (CURRENT_DATE, 8, 'OTRO');";

    static final String ITEMS = "SELECT NUMEROLOTE || ' ' || STRANSACCION || ' ' || SECUENCIALOTE || ' ' || DESCRIPCION || ' ' || CUENTAGIRADA || ' ' || VALOR || ' ' || RUTATRANSITO"
            + " FROM TLOTETRANSACCIONRUBROS ORDER BY SECUENCIALOTE";

    @Test
    void clearingBalancesOfAnOperatorAreWrittenUnderItsBatch() throws Exception {
        run(LoadFinalBalance.class, balances("7119", "LOTE-UCI", "FINALES"), BATCHES);
        assertEquals(Arrays.asList("6 4 1 FINALES 3 30.50 0012", "6 4 2 RECIBIDAS 2 20 0012", "6 4 3 ENVIA 1 10 0012", "6 4 4 ENVIARECHAZA 0 0 0012",
                "6 4 5 TOTALBILATERAL 1 -9.5 0012"), rows(ITEMS));
        assertEquals(Arrays.asList("04 7119 01 2026-12-17 00:00:00 2 1 1 6 4"), rows("SELECT CSUBSISTEMA || ' ' || CTRANSACCION || ' ' || VERSIONTRANSACCION || ' ' || FCONTABLE"
                + " || ' ' || CPERSONA_COMPANIA || ' ' || CSUCURSAL || ' ' || COFICINA || ' ' || NUMEROLOTE_CAMARA || ' ' || SECUENCIALOTE_CAMARA FROM TLOTETRANSACCIONENCABEZADOS"));
        run(LoadPreviusBalance.class, balances("7137", "LOTE-UCI", "PREVIOS"), BATCHES);
        assertEquals("6 4 1 PREVIOS 3 30.50 0012", rows(ITEMS).get(0));
        // a record that is not of a clearing file's batch writes nothing
        run(LoadPreviusBalance.class, balances("7137", "OTRA", "PREVIOS"), BATCHES);
        assertEquals(0, rows(ITEMS).size());
    }

    static String returned(String pVariable) {
        return request("subsystem=\"04\" transaction=\"7138\" version=\"01\" accountingdate=\"2026-12-17\" sessionid=\"LOTE-UCI\"",
                fields("SECUENCIA", "3", "VARIABLE", pVariable, "MOTIVO", "D01"));
    }

    static final String LOCAL_CHECKS = "INSERT INTO TLOTEMENSAJES (FECHALOTE, NUMEROLOTE, CTIPOLOTE, COMENTARIOS) VALUES (CURRENT_DATE, 5, 'LCCS', '20261216');"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CPERSONA_CLIENTE) VALUES ('0100001', " + NOW + ", 2, 'USD', 50), ('0100002', " + NOW + ", 2, 'USD', 51);"
            + "INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, VALORCHEQUE, ESTADOPROCESO, FECHALOTE_CAMARA, SECUENCIALOTE_CAMARA)"
            + " VALUES ('R', 'G', 1, '202612', TIMESTAMP '2026-12-16 10:00:00', '0100001', 40, 'PRC', DATE '2026-12-16', 3),"
            + " ('R', 'G', 2, '202612', TIMESTAMP '2026-12-16 10:00:00', '0100002', 60, 'PRC', DATE '2026-12-16', 3),"
            + " ('R', 'G', 3, '202612', TIMESTAMP '2026-12-16 10:00:00', '0100002', 70, 'PRC', DATE '2026-12-16', 4);";

    @Test
    void returnedLocalChecksOfAClearingSequenceGoBackAndAreWrittenAsItsItems() throws Exception {
        run(LoadProveExport.class, returned("0"), LOCAL_CHECKS);
        assertEquals(Arrays.asList("1 DEV", "2 DEV", "3 PRC"), rows("SELECT NUMEROCHEQUE || ' ' || ESTADOPROCESO FROM TCUENTACHEQUESLOCALES ORDER BY 1"));
        assertEquals(Arrays.asList("5 3 1 0100001 USD 40 50", "5 3 2 0100002 USD 60 51"), rows("SELECT NUMEROLOTE || ' ' || STRANSACCION || ' ' || SECUENCIALOTE"
                + " || ' ' || CCUENTA || ' ' || CMONEDA || ' ' || VALOR || ' ' || CPERSONA_COMPANIA FROM TLOTETRANSACCIONRUBROS ORDER BY SECUENCIALOTE"));
        assertEquals(Arrays.asList("5 3 7138"), rows("SELECT NUMEROLOTE || ' ' || STRANSACCION || ' ' || CTRANSACCION FROM TLOTETRANSACCIONENCABEZADOS"));
        // a record with a variable and a reason writes its header once
        run(LoadProveExport.class, returned("1"), LOCAL_CHECKS);
        assertEquals(Arrays.asList("5 3 7138"), rows("SELECT NUMEROLOTE || ' ' || STRANSACCION || ' ' || CTRANSACCION FROM TLOTETRANSACCIONENCABEZADOS"));
    }

    static String debit(String pSession, String pAccount, String pAmount) {
        return request("subsystem=\"04\" transaction=\"7113\" version=\"01\" accountingdate=\"2026-12-17\" terminal=\"T1\" sessionid=\"" + pSession + "\"",
                fields("CONCEPTO", "SIAF", "VALOR", pAmount, "CUENTA", pAccount));
    }

    static final String DEBITS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CMONEDA, CSUCURSAL, COFICINA) VALUES ('0100001', " + NOW + ", 2, '04', 'USD', 1, 1);"
            + "INSERT INTO TTERMINALES (CTERMINAL, FHASTA, IPADDRESS) VALUES ('T1', " + NOW + ", '10.0.0.9');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('CHARGE_SIAF', '05', 2, " + NOW + ", '04', '2050', '01', 1);"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
            + " VALUES ('04', '2050', '01', 1, 'DEPVEF', 'PAS', 'D');"
            + "INSERT INTO TCATEGORIASDETALLE (CATEGORIA, CGRUPOBALANCE, CPERSONA_COMPANIA, EFECTIVO) VALUES ('DEPVEF', 'PAS', 2, '0');";

    @Test
    void bulkDebitRecordIsPostedOnTheChargeEventOfItsAccount() throws Exception {
        run(LoadDebitMassive.class, debit("LOTE-UCI", "0100001", "12.40"), DEBITS);
        assertEquals(Arrays.asList("0100001 2050 12.40 SIAF"), rows("SELECT CCUENTA || ' ' || CTRANSACCION || ' ' || VALORMONEDACUENTA"
                + " || ' ' || CCONCEPTO FROM TMOVIMIENTOS"));
        assertEquals(new BigDecimal("-12.40"), rows("SELECT SALDOMONEDACUENTA FROM TSALDOS").get(0));
    }
}
