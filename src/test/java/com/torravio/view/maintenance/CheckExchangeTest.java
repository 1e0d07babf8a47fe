/*
 * Runs the clearing-maintenance jobs against seeded tables and checks what they post and store.
 * The jobs cover moving a deposited check to another account, closing a received-check batch, and
 * qualifying a batch check as recovered or rejected. Each test seeds its rows through run, sends a
 * request built by change or qualify, and then reads back movements, balances, check states and
 * batch headers with rows. Refusal codes are checked through MaintenanceTest.refusal.
 */
package com.torravio.view.maintenance;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.fields;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.maintenance.MaintenanceTest.text;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torravio.dto.management.Detail;

import org.junit.jupiter.api.Test;

/** The clearing's checks and batches: a deposited check changed, rejected or recovered, a batch closed. */
class CheckExchangeTest {

    /** Accounts 0401 and 0402, the routes of the bank's plaza and the checks 7 and 8 deposited in 0401 under the messages D1 and D2. */
    static final String DEPOSITS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA) VALUES ('0401', " + NOW + ", 2, 'USD', 1, 1),"
            + " ('0402', " + NOW + ", 2, 'USD', 1, 1);"
            + "INSERT INTO TRUTATRANSITO (RUTATRANSITO, FHASTA, ZONARUTATRANSITO, CCODIGOPLAZA) VALUES ('023-1', " + NOW + ", 'L1', 1), ('023-001', " + NOW + ", 'L1', 1),"
            + " ('10-1', " + NOW + ", 'L1', 1);"
            + "INSERT INTO TZONASRUTATRANSITO (ZONARUTATRANSITO, FHASTA, DIASRETENCION, CTIPORETENCION) VALUES ('L1', " + NOW + ", 2, 'LOC');"
            + "INSERT INTO TCUENTACHEQUESLOCALES (RUTATRANSITO, CUENTAGIRADA, NUMEROCHEQUE, PARTICION, FREAL, CCUENTA, VALORCHEQUE, ESTADOPROCESO, NUMEROMENSAJE, INDICADORDEPOSITO)"
            + " VALUES ('10-1', 'G1', 7, '1', TIMESTAMP '2026-12-16 10:00:00', '0401', 100, 'PEN', 'D1', '0'),"
            + " ('10-1', 'G1', 8, '1', TIMESTAMP '2026-12-16 10:00:00', '0401', 40, 'PEN', 'D2', '0');"
            + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, RUBRO, DEBITOCREDITO, VALORMONEDACUENTA,"
            + " CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, SUBCUENTA, CMONEDA_CUENTA) VALUES ('D1', 1, '202612', '0401', 2, 'DEPVCL', '1', 1, 'C', 100, '04', '7001', '01', 0, 'USD'),"
            + " ('D2', 1, '202612', '0401', 2, 'DEPVCL', '1', 1, 'C', 40, '04', '7001', '01', 0, 'USD');"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA)"
            + " VALUES ('0401', 2, 'DEPVCL', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 140);"
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS (CEVENTO, CSUBSISTEMA, CPERSONA_COMPANIA, FHASTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION)"
            + " VALUES ('MAINTENANCE_CANJE', '15', 2, " + NOW + ", '04', '7002', '01');"
            + MaintenanceTest.ITEMS + "('04', '7001', '01', 1, 'DEPVCL', '1', 'C'), ('04', '7002', '01', 1, 'DEPVCL', '1', 'C');";

    /**
     * Builds a transaction 04/7005/01 request dated 2026-12-17 that moves check pCheck, drawn on
     * G1 and deposited in 0401, to pAccount. IMPORTE 100 matches check 7's seeded value. AJUSTEIMP
     * is appended after the fields as an explicit null field.
     */
    static String change(String pCheck, String pAccount) {
        return request("subsystem=\"04\" transaction=\"7005\" version=\"01\" accountingdate=\"2026-12-17\"", fields("TIPOOPERACION", "0", "CUENTAGIRORIG", "G1",
                "NUMCHEQ", pCheck, "AGENCIAOB1", "10-1", "PARTICION", "1", "FECHAREAL", "2026-12-16 10:00:00", "CUENTAORIGEN", "0401", "CUENTA", pAccount,
                "TIPODOC", "C", "CUENTAGIRADORA", "G1", "CODSUC", "1", "OFICINA", "1", "INDICADORDEPOSITO", "0", "ELIMINCHEQ", "0", "RETCHEQ", "0",
                "ESTADOCH", "PENDIENTE", "FLGRETCHEG", "0", "IMPORTE", "100", "SIMBMON", "USD", "AGENCIAOB2", "10-1") + "<FIELD name=\"AJUSTEIMP\" null=\"true\"/>");
    }

    /** A check moved to another account: its deposit reversed on the former under the request's message and posted again on the new one. */
    @Test
    void aCheckMovedToAnotherAccountReversesItsDepositAndPostsItThere() throws Exception {
        // Both job classes get the same request and the same DEPOSITS seed, and must produce
        // identical rows. The class name passed to assertEquals tells which one failed.
        for (Class<?> job : new Class<?>[] {ChangesChecksCS.class, ChangeChecksCSAus.class}) {
            Detail detail = run(job, change("7", "0402"), DEPOSITS);
            // The reversal debits 0401 under 7001, the original deposit's transaction. The repost
            // credits 0402 under 7002, the MAINTENANCE_CANJE event's transaction. Both are for
            // 100, and DEPOSITS defines item 1 for both transactions.
            assertEquals("[[1, 0401, 7001, D, 100], [2, 0402, 7002, C, 100]]", text(rows("SELECT STRANSACCION, CCUENTA, CTRANSACCION, DEBITOCREDITO, VALORMONEDACUENTA FROM TMOVIMIENTOS"
                    + " WHERE NUMEROMENSAJE = 'M1' ORDER BY STRANSACCION")), job.getSimpleName());
            // Check 7 now points to 0402 and carries the request's message M1. Check 8 keeps 0401
            // and D2.
            assertEquals("[[7, 0402, M1], [8, 0401, D2]]", text(rows("SELECT NUMEROCHEQUE, CCUENTA, NUMEROMENSAJE FROM TCUENTACHEQUESLOCALES ORDER BY 1")));
            // Balance trace: 0401 started at 140 and loses 100, leaving 40. Account 0402 ends with
            // the 100.
            assertEquals("[[0401, 40], [0402, 100]]", text(rows("SELECT CCUENTA, SALDOMONEDACUENTA FROM TSALDOS WHERE FHASTA = " + NOW + " ORDER BY 1")));
            assertEquals("D1", detail.findFieldByName("MENSAJEREVERSO").getValue());
        }
        // The branch's own route in another plaza: the check is of other plazas and goes to the new account on item 5.
        run(ChangeChecksCSAus.class, change("7", "0402"), DEPOSITS.replace("('023-001', " + NOW + ", 'L1', 1)", "('023-001', " + NOW + ", 'L1', 2)")
                + MaintenanceTest.ITEMS + "('04', '7002', '01', 5, 'DEPVCO', '1', 'C');");
        // The replace moves only route 023-001 to plaza 2, while 023-1 and 10-1 stay in plaza 1.
        // The extra item 5 row lets 7002 post on DEPVCO.
        assertEquals("[[0402, DEPVCO]]", text(rows("SELECT CCUENTA, CATEGORIA FROM TMOVIMIENTOS WHERE NUMEROMENSAJE = 'M1' AND STRANSACCION = 2")));
        // The replace matches the serialized field text, so it depends on fields writing the value
        // directly after the name's closing quote.
        String add = change("7", "0402").replace("TIPOOPERACION\">0", "TIPOOPERACION\">1");
        // Setting the L1 zone's DIASRETENCION to null makes ChangesChecksCS refuse the type 1
        // request with DVI207.
        assertEquals("DVI207", MaintenanceTest.refusal(ChangesChecksCS.class, add, DEPOSITS.replace("'L1', " + NOW + ", 2,", "'L1', " + NOW + ", null,")));
        // String.replace changes every "'0')", so both check rows get FCONTABLEDEPOSITO
        // 2026-12-16. That equals the request's new accounting date, and ChangeChecksCSAus refuses
        // with DVI218.
        assertEquals("DVI218", MaintenanceTest.refusal(ChangeChecksCSAus.class, add.replace("2026-12-17", "2026-12-16"), DEPOSITS
                .replace("NUMEROMENSAJE, INDICADORDEPOSITO)", "NUMEROMENSAJE, INDICADORDEPOSITO, FCONTABLEDEPOSITO)").replace("'0')", "'0', DATE '2026-12-16')")));
    }

    /**
     * Closing runs CierreCamaraLote on the clearing day. The seed puts the checks in OBS, turns on
     * CHECKSWITHCHARGE and routes the negation event to 3011.
     */
    @Test
    void closingTheClearingPaysItsObservedChecksAndProtestsThoseThatFail() throws Exception {
        // The execute event's last row is rewritten to 3013, a transaction with no item, and a
        // CLEARING_NEGATE row on 3011 is appended. Any check posted through 3013 therefore fails.
        String seed = MaintenanceTest.CLEARING.formatted("CLEARING_EXECUTE_NO_CHARGE", "NEG").replace("'PEN'", "'OBS'").replace("'3011', '01', 1);", "'3013', '01', 1),"
                + " ('CLEARING_NEGATE', '04', 2, " + NOW + ", '04', '3011', '01', 1);") + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA,"
                + " FHASTA, VALORNUMERICO) VALUES (2, 'CHECKSWITHCHARGE', " + NOW + ", 1);";
        run(CierreCamaraLote.class, MaintenanceTest.CLEARING_DAY, seed);
        // Check 13's debit fails (its transaction defines no item): it is rejected and its protest posted on the clearing's negation.
        assertEquals("[[11, PRO], [13, REC], [14, PRO]]", text(rows("SELECT NUMEROCHEQUE, ESTADOPROCESO FROM TLOTECHEQUESRECIBIDOS ORDER BY 1")));
        // Only two movements exist. Check 11 is debited 40 on 0401 under 3010, and check 13's
        // protest is debited 10 on 0402 under the negation's 3011. Check 14 reaches PRO without a
        // movement row.
        assertEquals("[[11, 0401, 3010, D, 40], [13, 0402, 3011, D, 10]]", text(rows("SELECT NUMERODOCUMENTO, CCUENTA, CTRANSACCION, DEBITOCREDITO,"
                + " VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 1")));
    }

    /**
     * Builds a qualification request. In these tests pFlag "1" recovers the check and "0" rejects
     * it. F4Fecha is the accounting date in dd-MM-yyyy form, and the observation text is "OBS "
     * plus the check number.
     */
    static String qualify(String pFlag, String pAccount, String pCheck) {
        return request(MaintenanceTest.HEADER + " accountingdate=\"2026-12-17\"", fields("F7chkRech", pFlag, "F8Cuenta", pAccount, "F8NumDoc", pCheck,
                "F4Fecha", "17-12-2026", "F7Observaciones", "OBS " + pCheck, "F7CodMotivo", "4"));
    }

    /** A recovered check is debited without charge once its account has a check of the batch posted; a rejected one has its debit reversed and is protested. */
    @Test
    void aQualifiedCheckIsRecoveredByPostingItOrRejectedByReversingAndProtestingIt() throws Exception {
        // The seed routes the negation to 3012 with a DEPVEF credit item. It records checks 11 on
        // 0401 (P1) and 14 on 0402 (P3) in TCUENTACHEQUES, and adds P1's already-posted 40 debit
        // of check 11.
        String seed = MaintenanceTest.CLEARING.formatted("CLEARING_EXECUTE_NO_CHARGE", "AUT").replace("'3011', '01', 1);", "'3011', '01', 1),"
                + " ('CLEARING_NEGATE', '04', 2, " + NOW + ", '04', '3012', '01', 1);") + MaintenanceTest.ITEMS + "('04', '3012', '01', 1, 'DEPVEF', '1', 'C');"
                + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES (2, 'CHECKSWITHCHARGE', " + NOW + ", 1);"
                + "INSERT INTO TCUENTACHEQUES (CCUENTA, NUMEROCHEQUE, FHASTA, CPERSONA_COMPANIA, NUMEROMENSAJE) VALUES ('0401', 11, " + NOW + ", 2, 'P1'), ('0402', 14, "
                + NOW + ", 2, 'P3');INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, RUBRO,"
                + " DEBITOCREDITO, VALORMONEDACUENTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, SUBCUENTA, CMONEDA_CUENTA, NUMERODOCUMENTO)"
                + " VALUES ('P1', 1, '202612', '0401', 2, 'DEPVEF', '1', 1, 'D', 40, '04', '3010', '01', 0, 'USD', '11');";
        // Leaves out the seeded P1 debit so that only rows written by the job are compared,
        // ordered by transaction.
        String movements = "SELECT NUMERODOCUMENTO, CCUENTA, CTRANSACCION, DEBITOCREDITO, VALORMONEDACUENTA FROM TMOVIMIENTOS WHERE NUMEROMENSAJE <> 'P1' ORDER BY 3";
        // Recovery of check 13 on 0402, which already has check 14 posted under P3.
        run(CheckQualification.class, qualify("1", "0402", "13"), seed);
        // The recovery debits 10 under the execute transaction 3011 and adds no charge movement.
        assertEquals("[[13, 0402, 3011, D, 10]]", text(rows(movements)));
        // Only check 13 changes state. Check 11 stays PEN.
        assertEquals("[[11, PEN], [13, PRO], [14, PRO]]", text(rows("SELECT NUMEROCHEQUE, ESTADOPROCESO FROM TLOTECHEQUESRECIBIDOS ORDER BY 1")));
        // The header stores result 0 with its padded success text, and the request's observation
        // in TEXTOERRORREVERSO.
        assertEquals("[[0,  TRANSACCION REALIZADA CORRECTAMENTE , OBS 13]]", text(rows("SELECT CRESULTADO, TEXTOERROR, TEXTOERRORREVERSO"
                + " FROM TLOTETRANSACCIONENCABEZADOS WHERE NUMERODOCUMENTO = '13'")));
        // a recovery whose posting fails (its transaction defines no item) records the rejection and returns the check to REC
        run(CheckQualification.class, qualify("1", "0402", "13"), seed.replace("'04', '3011', '01', 1),", "'04', '3013', '01', 1),"));
        // With the execute event on 3013, the posting fails with FIN002. The query cross-joins the
        // two tables, so it relies on one matching row in each.
        assertEquals("[[REC, FIN002,  RUBRO 1 NO DEFINIDO EN LA TRANSACCION 04 3013 01 ]]", text(rows("SELECT ESTADOPROCESO, CRESULTADO, TEXTOERROR"
                + " FROM TLOTECHEQUESRECIBIDOS R, TLOTETRANSACCIONENCABEZADOS E WHERE NUMEROCHEQUE = 13 AND NUMERODOCUMENTO = '13'")));
        // Rejection of check 11 on 0401, whose debit P1 was already posted.
        run(CheckQualification.class, qualify("0", "0401", "11"), seed);
        // Two credits of 40 on 0401: the reversal of P1's 3010 debit, which carries no document
        // number, and the protest under the negation's 3012 for document 11.
        assertEquals("[[null, 0401, 3010, C, 40], [11, 0401, 3012, C, 40]]", text(rows(movements)));
        // The rejection keeps history: the old PEN row is closed with an FHASTA other than NOW,
        // and a current REC row is added.
        assertEquals("[[PEN, false], [REC, true]]", text(rows("SELECT ESTADOPROCESO, FHASTA = " + NOW + " FROM TLOTECHEQUESRECIBIDOS WHERE NUMEROCHEQUE = 11 ORDER BY 2")));
        // A rejection leaves CRESULTADO null, records RECHAZADO POR FUERA and keeps the
        // observation.
        assertEquals("[[null, RECHAZADO POR FUERA, OBS 11]]", text(rows("SELECT CRESULTADO, TEXTOERROR, TEXTOERRORREVERSO FROM TLOTETRANSACCIONENCABEZADOS"
                + " WHERE NUMERODOCUMENTO = '11'")));
        // After the rejection, 0401 has no current TCUENTACHEQUES row left.
        assertEquals(0L, ((Number) rows("SELECT COUNT(*) FROM TCUENTACHEQUES WHERE CCUENTA = '0401' AND FHASTA = " + NOW).get(0)).longValue());
    }
}
