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
}
