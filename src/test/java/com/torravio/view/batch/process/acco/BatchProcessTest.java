package com.torravio.view.batch.process.acco;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torravio.dto.management.Detail;

import org.junit.jupiter.api.Test;

class BatchProcessTest {

    /** The end of day of Thursday 17 December 2026. */
    static final String EOD = request("accountingdate=\"2026-12-17\" subsystem=\"04\" transaction=\"9001\" version=\"01\"", "");

    /** Savings accounts 0401-0403 of product 01, each queued for the process on the 17th. */
    static String accounts(String pProcess) {
        return "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CESTATUSCUENTA,"
                + " CSUCURSAL, COFICINA) SELECT X, " + NOW + ", 2, '04', '01', '01', 'USD', '002', 1, 1 FROM (VALUES '0401', '0402', '0403') T(X);"
                + "INSERT INTO TCUENTASBATCHPROCESO (CCUENTA, CPERSONA_COMPANIA, FPROCESO, CCODIGOPROCESAR, CSUBSISTEMA)"
                + " SELECT X, 2, DATE '2026-12-17', '" + pProcess + "', '04' FROM (VALUES '0401', '0402', '0403') T(X);";
    }

    /**
     * Retained balances of category pCategory 80, 20 and 40; checks of 50 (due) and 30 (due on the
     * 18th) on 0401, 60 on 0402 (more than retained), 40 on 0403 due on the 21st; item 1 releases
     * the retention, its pair 2 credits the cash.
     */
    static String checks(String pCategory, String pTable, String pRoute) {
        return "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA,"
                + " CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA, CTIPOSALDOCATEGORIA) SELECT C, 2, '" + pCategory + "', '1', 0, 0, 1, 1, 'USD', "
                + NOW + ", V, 'SAL' FROM (VALUES ('0401', 80), ('0402', 20), ('0403', 40)) T(C, V);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, RUBRO_PAR, CATEGORIA,"
                + " CGRUPOBALANCE, DEBITOCREDITO) VALUES ('04', '2050', '01', 1, 2, '" + pCategory + "', '1', 'D'), ('04', '2050', '01', 2, null, 'DEPVEF', '1', 'C');"
                + "INSERT INTO " + pTable + " (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, VALORCHEQUE, DEVUELTO,"
                + " CONFIRMADO, FALIBERAR, CPERSONA_COMPANIA) SELECT '" + pRoute + "', '9001', N, '1', TIMESTAMP '2026-12-15 10:00:00', C, V, '0', '0', D, 2"
                + " FROM (VALUES (1, '0401', 50, DATE '2026-12-17'), (2, '0401', 30, DATE '2026-12-18'), (3, '0402', 60, DATE '2026-12-16'),"
                + " (4, '0403', 40, DATE '2026-12-21')) T(N, C, V, D);";
    }

    static void assertConfirmed(Detail pDetail, String pCategory, String pTable) {
        assertEquals("0 DVI082 0".replace("DVI082", pCategory.equals("DEPVCL") ? "DVI081" : "DVI082"), value(pDetail, "RESULTADO", 0, "CRESULTADO")
                + " " + value(pDetail, "RESULTADO", 1, "CRESULTADO") + " " + value(pDetail, "RESULTADO", 2, "CRESULTADO"));
        assertEquals("[0401 " + pCategory + " D 50, 0401 DEPVEF C 50]", rows("SELECT CCUENTA || ' ' || CATEGORIA || ' ' || DEBITOCREDITO"
                + " || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY STRANSACCION").toString());
        assertEquals("[1 0 1 2026-12-17 00:00:00, 2 1 0 null, 3 1 0 null, 4 1 0 null]", rows("SELECT NUMEROCHEQUE || ' ' || PARTICION || ' ' || CONFIRMADO"
                + " || ' ' || NVL(VARCHAR(FCONFIRMACION), 'null') FROM " + pTable + " ORDER BY 1").toString());
        assertEquals("[0401 0, 0402 " + value(pDetail, "RESULTADO", 1, "CRESULTADO") + ", 0403 0]",
                rows("SELECT CCUENTA || ' ' || CRESULTADO FROM TCUENTAREGISTROBATCH ORDER BY 1").toString());
    }

    @Test
    void localChecksDueAreConfirmedIntoTheCashOfTheirAccount() throws Exception {
        String seed = accounts("CONFIRM_LOCAL") + checks("DEPVCL", "TCUENTACHEQUESLOCALES", "01-10")
                + "INSERT INTO TTRANSACCIONTIPOSCUENTACAMARA VALUES (20, 'L', " + NOW + ", '04', '2050', '01', 1);";
        assertConfirmed(run(ConfirmLocalChecksCommand.class, EOD, seed), "DEPVCL", "TCUENTACHEQUESLOCALES");
    }

    @Test
    void remittanceChecksDueAreConfirmedOnTheConfirmRemitEvent() throws Exception {
        String seed = accounts("CONFIRM_REMIT") + checks("DEPVCR", "TCUENTACHEQUESREMESAS", "02-20")
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('CONFIRM_REMIT', '04', 2, " + NOW + ", '04', '2050', '01', 1);"
                + "INSERT INTO TRUTATRANSITO (RUTATRANSITO, FHASTA, ZONARUTATRANSITO) VALUES ('02-20', " + NOW + ", 'R1');"
                + "INSERT INTO TZONASRUTATRANSITO (ZONARUTATRANSITO, FHASTA, CTIPORETENCION) VALUES ('R1', " + NOW + ", 'REM');";
        assertConfirmed(run(ConfirmRemitChecksCommand.class, EOD, seed), "DEPVCR", "TCUENTACHEQUESREMESAS");
    }
}
