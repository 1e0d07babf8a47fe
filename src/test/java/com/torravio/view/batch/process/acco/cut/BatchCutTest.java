/*
 * Tests four account-cut batch processes by running each one against SQL seed data and a cut
 * request for an account, then reading back movement, transfer, account and processing-date rows.
 * CUT names account 0402, and tests switch it to 0401 with a string replace. ACCOUNTS and
 * PROGRAMMED are insert scripts that the tests extend with more statements or alter by replacing
 * text. Most tests first run a process on one account, check that it behaves as expected, and then
 * run it on another account or with a changed seed, checking either the rows written or the
 * TorravioException code raised.
 */
package com.torravio.view.batch.process.acco.cut;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;

import org.junit.jupiter.api.Test;

class BatchCutTest {

    /** The cut of account 0402 on Thursday 17 December 2026. */
    static final String CUT = request("accountingdate=\"2026-12-17\" subsystem=\"04\" transaction=\"9001\" version=\"01\"",
            "<FIELD name=\"CCUENTA\">0402</FIELD>");

    /** Savings accounts 0401 (product 01) and 0402 (product 02) of company 2, 0402's processing dates. */
    static final String ACCOUNTS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA,"
            + " CESTATUSCUENTA, CSUCURSAL, COFICINA) SELECT C, " + NOW + ", 2, '04', '01', P, 'USD', '002', 1, 1 FROM (VALUES ('0401', '01'),"
            + " ('0402', '02')) T(C, P);INSERT INTO TCUENTAFECHASPROCESO (CCUENTA, CPERSONA_COMPANIA, REGISTRASALDOMINIMO) VALUES ('0402', 2, '1');";

    /** Programmed savings 0401 (cancelled) and 0402 (product 30, 600 in cash, opened 17 December 2025), its contract debiting 0403. */
    static final String PROGRAMMED = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CESTATUSCUENTA, CSUCURSAL,"
            + " COFICINA, CCONDICIONOPERATIVA, FAPERTURA, FREAPERTURA) SELECT C, " + NOW + ", 2, '04', '01', P, 'USD', S, 1, 1, 'BLQ', DATE '2025-12-17',"
            + " DATE '2025-12-17' FROM (VALUES ('0401', '30', '004'), ('0402', '30', '002'), ('0403', '01', '002')) T(C, P, S);"
            + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CFRECUENCIA_AHORRO) VALUES (2, '04', '01', '30', " + NOW + ", 4);"
            + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, FVENCIMIENTO, MONTOCUPON, ASIGNACIONES, PLAZO) SELECT C, " + NOW
            + ", 2, DATE '2026-12-17', 50, 2, 12 FROM (VALUES '0401', '0402') T(C);INSERT INTO TCUENTAFECHASPROCESO (CCUENTA, CPERSONA_COMPANIA,"
            + " REGISTRASALDOMINIMO, FCAPITALIZAPROGRAMADO) SELECT C, 2, '1', DATE '2026-12-17' FROM (VALUES '0401', '0402') T(C);"
            + "INSERT INTO TGIROSTRANSFERENCIAS (SGIROTRANSFERENCIA, FHASTA, CPERSONA_COMPANIADEBITO, CCUENTA_DEBITO, CPERSONA_COMPANIACREDITO, CCUENTA_CREDITO,"
            + " CMONEDA, MONTO, FVENCIMIENTO, ESTATUSGIRO) VALUES (1, " + NOW + ", 2, '0403', 2, '0402', 'USD', 50, DATE '2026-12-17', 'ING');"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
            + " SALDOMONEDACUENTA, CTIPOSALDOCATEGORIA, CESTATUSCUENTA, FCONTABLEDESDE, FCONTABLEHASTA) VALUES ('0402', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW
            + ", 600, 'SAL', '002', DATE '2025-12-17', DATE '2999-12-31');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('TRANSFERENCE', '04', 2, " + NOW + ", '04', '2100', '01', 1), ('CAPITALIZE', '04', 2, " + NOW
            + ", '04', '2200', '01', 1), ('CANCELACCOUNT', '04', 2, " + NOW + ", '04', '9006', '01', 1);INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA,"
            + " CTRANSACCION, VERSIONTRANSACCION, RUBRO, RUBRO_PAR, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO) VALUES ('04', '2100', '01', 1, 2, 'DEPVEF', 'PAS', 'D'),"
            + " ('04', '2100', '01', 2, 1, 'DEPVEF', 'PAS', 'C');INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO,"
            + " VALORTEXTO) VALUES (2, 'MOTIVOCANCELUNI', " + NOW + ", 7, null), (2, 'CONCEPTO_AP', " + NOW + ", null, 'AP'), (2, 'RENOVAR_CONTRATO', " + NOW + ", null, 'NO');";

    @Test
    void theMonthlyTransfersDueIntoTheAccountArePostedAndScheduledForNextMonth() throws Exception {
        // Three transfers credit 0402, all with frequency 4 and day 17: number 1 is 50 from 0401
        // and due on the cut date, number 2 is 20 from 0499, which has no TCUENTA row, and number
        // 3 is 30 from 0401 and due on 20 December.
        String seed = ACCOUNTS + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('TRANSFERENCE', '04', 2, " + NOW + ", '04', '2100', '01', 1);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, RUBRO_PAR, CATEGORIA, CGRUPOBALANCE,"
                + " DEBITOCREDITO) VALUES ('04', '2100', '01', 1, 2, 'DEPVEF', '1', 'D'), ('04', '2100', '01', 2, 1, 'DEPVEF', '1', 'C');"
                + "INSERT INTO TGIROSTRANSFERENCIAS (SGIROTRANSFERENCIA, FHASTA, CPERSONA_COMPANIADEBITO, CCUENTA_DEBITO, CPERSONA_COMPANIACREDITO,"
                + " CCUENTA_CREDITO, CMONEDA, MONTO, FVENCIMIENTO, FPROXIMOPAGO, CFRECUENCIA, DIA, ESTATUSGIRO) SELECT N, " + NOW + ", 2, D, 2, '0402',"
                + " 'USD', V, DATE '2027-06-17', P, 4, 17, 'ING' FROM (VALUES (1, '0401', 50, DATE '2026-12-17'), (2, '0499', 20, DATE '2026-12-17'),"
                + " (3, '0401', 30, DATE '2026-12-20')) T(N, D, V, P);";
        run(AutomaticTransferSavings.class, CUT, seed);
        // Only transfer 1 is posted, as a debit of 50 to 0401 and a credit of 50 to 0402; transfer
        // 2 produces no movement.
        assertEquals("[0401 D 50, 0402 C 50]", rows("SELECT CCUENTA || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS"
                + " ORDER BY 1").toString());
        // Transfer 1 becomes PRO with result 0, a last payment on 17 December and a next payment
        // one month later, on 2027-01-17. Transfer 2 also moves to PRO with the same next date,
        // but it has no result and no last payment. Transfer 3 is left as ING because it falls due
        // after the cut.
        assertEquals("[1 PRO 0 2026-12-17 2027-01-17, 2 PRO - - 2027-01-17, 3 ING - - 2026-12-20]", rows("SELECT SGIROTRANSFERENCIA || ' ' || ESTATUSGIRO"
                + " || ' ' || NVL(CRESULTADO, '-') || ' ' || NVL(TO_CHAR(FULTIMOPAGO, 'YYYY-MM-DD'), '-') || ' ' || TO_CHAR(FPROXIMOPAGO, 'YYYY-MM-DD') FROM TGIROSTRANSFERENCIAS ORDER BY 1").toString());
        // The flag on 0402's processing row goes from '1' to '0'; get(0) is enough because
        // ACCOUNTS inserts only that row.
        assertEquals("0", rows("SELECT REGISTRASALDOMINIMO FROM TCUENTAFECHASPROCESO").get(0));
    }

    @Test
    void aJointPlannedSavingsCutNeedsItsProductsMinimumOpeningAmount() throws Exception {
        // Account 0402 becomes product 20, reopened on 2026-06-17 with banking type '1', and is
        // the only one with a TCUENTASVISTA row; 0401 gets its own processing row so that the
        // effect of each run can be seen. Both accounts hold a balance of 100.
        String seed = ACCOUNTS + "UPDATE TCUENTA SET CPRODUCTO = '20', FREAPERTURA = DATE '2026-06-17', CTIPOBANCA = '1' WHERE CCUENTA = '0402';"
                + "INSERT INTO TCUENTAFECHASPROCESO (CCUENTA, CPERSONA_COMPANIA, REGISTRASALDOMINIMO) VALUES ('0401', 2, '1');"
                + "INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, FVENCIMIENTO, MONTOCUPON, ASIGNACIONES) VALUES ('0402', " + NOW
                + ", 2, DATE '2026-12-17', 50, 2);INSERT INTO TSALDOS (CCUENTA, CATEGORIA, CGRUPOBALANCE, SALDOMONEDACUENTA, CPERSONA_COMPANIA, SUBCUENTA,"
                + " SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA) SELECT X, 'DEPVEF', 'PAS', 100, 2, 0, 0, 1, 1, 'USD', " + NOW
                + " FROM (VALUES '0401', '0402') T(X);";
        run(ChangeAccountSavingsJep.class, CUT.replace(">0402<", ">0401<"), seed);
        // The run for 0401, which is still product 01, clears only 0401's flag, and 0402 keeps
        // '1'.
        assertEquals("[0401 0, 0402 1]", rows("SELECT CCUENTA || ' ' || REGISTRASALDOMINIMO FROM TCUENTAFECHASPROCESO ORDER BY 1").toString());
        // The same seed run for 0402 ends in code BTH001 instead of updating rows.
        assertEquals("BTH001", assertThrows(TorravioException.class, () -> run(ChangeAccountSavingsJep.class, CUT, seed)).getCode());
    }

    @Test
    void aJointSavingsCutNeedsTheAccountsLockedBalance() throws Exception {
        // Here 0402 becomes product 05 without a TCUENTASVISTA row, and the rest of the seed
        // matches the test above.
        String seed = ACCOUNTS + "UPDATE TCUENTA SET CPRODUCTO = '05' WHERE CCUENTA = '0402';"
                + "INSERT INTO TCUENTAFECHASPROCESO (CCUENTA, CPERSONA_COMPANIA, REGISTRASALDOMINIMO) VALUES ('0401', 2, '1');"
                + "INSERT INTO TSALDOS (CCUENTA, CATEGORIA, CGRUPOBALANCE, SALDOMONEDACUENTA, CPERSONA_COMPANIA, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA,"
                + " CMONEDA_CUENTA, FHASTA) SELECT X, 'DEPVEF', 'PAS', 100, 2, 0, 0, 1, 1, 'USD', " + NOW + " FROM (VALUES '0401', '0402') T(X);";
        run(ChangeAccountSavings.class, CUT.replace(">0402<", ">0401<"), seed);
        assertEquals("[0401 0, 0402 1]", rows("SELECT CCUENTA || ' ' || REGISTRASALDOMINIMO FROM TCUENTAFECHASPROCESO ORDER BY 1").toString());
        // For 0402 the process ends in DVI148, while for 0401 it succeeds.
        assertEquals("DVI148", assertThrows(TorravioException.class, () -> run(ChangeAccountSavings.class, CUT, seed)).getCode());
    }

    @Test
    void aProgrammedSavingsThatMissedItsInstallmentsIsPaidToItsContractsAccountAndCancelled() throws Exception {
        // Account 0401 carries status '004', and after its run both flags are still '1'.
        run(ChangeAccountSavingsProgrammed.class, CUT.replace(">0402<", ">0401<"), PROGRAMMED);
        assertEquals("[0401 1, 0402 1]", rows("SELECT CCUENTA || ' ' || REGISTRASALDOMINIMO FROM TCUENTAFECHASPROCESO ORDER BY 1").toString());
        run(ChangeAccountSavingsProgrammed.class, CUT, PROGRAMMED);
        // The whole balance of 600 leaves 0402 and goes to 0403, the account that transfer 1
        // debits; the installment of 50 is not posted.
        assertEquals("[0402 D 600, 0403 C 600]", rows("SELECT CCUENTA || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 1").toString());
        // Account 0402 goes to status '004' with condition NOR and reason 1, replacing 'BLQ'. NVL2
        // adds the condition and reason only when a reason is set, so 0401 and 0403 show their
        // status alone.
        assertEquals("[0401 004, 0402 004 NOR 1, 0403 002]", rows("SELECT CCUENTA || ' ' || CESTATUSCUENTA || NVL2(CMOTIVOESTATUSCUENTA, ' ' || CCONDICIONOPERATIVA"
                + " || ' ' || CMOTIVOESTATUSCUENTA, '') FROM TCUENTA ORDER BY 1").toString());
        // After the cut no transfer row has FHASTA equal to NOW, and 0402 is the only account
        // whose flag was cleared.
        assertEquals("[0 0402]", rows("SELECT (SELECT COUNT(*) FROM TGIROSTRANSFERENCIAS WHERE FHASTA = " + NOW + ") || ' ' || CCUENTA"
                + " FROM TCUENTAFECHASPROCESO WHERE REGISTRASALDOMINIMO = '0'").toString());
        // A block of the savings concept entered without the unblocking transaction's items for it.
        String blocked = PROGRAMMED + "INSERT INTO TCUENTABLOQUEOFONDOS (CCUENTA, CPERSONA_COMPANIA, SBLOQUEOFONDOS, FHASTA, VALORBLOQUEO, MONTOPENDIENTE, CCONCEPTO,"
                + " ESTATUSBLOQUEO) VALUES ('0402', 2, 1, " + NOW + ", 50, 50, 'AP', 'ING');INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('AUTOMATIC_UNBLOCKING',"
                + " '04', 2, " + NOW + ", '04', '2300', '01', 1);";
        // The block uses concept 'AP', the same text as the CONCEPTO_AP parameter, and with it the
        // cut of 0402 fails with DPL064 instead of moving the 600.
        assertEquals("DPL064", assertThrows(TorravioException.class, () -> run(ChangeAccountSavingsProgrammed.class, CUT, blocked)).getCode());
    }

    @Test
    void aProgrammedSavingsHoldingItsMinimumAtTheEndRenewsItsContract() throws Exception {
        // The first replace matches only the processing-date inserts and moves the capitalization
        // date to 2027-12-17. The second matches only the RENOVAR_CONTRATO value, turning 'NO'
        // into 'SI'.
        String seed = PROGRAMMED.replace("'1', DATE '2026-12-17'", "'1', DATE '2027-12-17'").replace("'NO')", "'SI')");
        run(ChangeAccountSavingsAtEnd.class, CUT.replace(">0402<", ">0401<"), seed);
        assertEquals("[0401 1, 0402 1]", rows("SELECT CCUENTA || ' ' || REGISTRASALDOMINIMO FROM TCUENTAFECHASPROCESO ORDER BY 1").toString());
        run(ChangeAccountSavingsAtEnd.class, CUT, seed);
        // No money moves when the contract is renewed.
        assertEquals("[0]", rows("SELECT COUNT(*) FROM TMOVIMIENTOS").toString());
        // Account 0402 stays '002', its reopening date moves from 2025-12-17 to the cut date, its
        // maturity moves one year on to 2027-12-17, and its flag is cleared.
        assertEquals("[0402 002 2026-12-17 00:00:00 2027-12-17 00:00:00 0]", rows("SELECT C.CCUENTA || ' ' || CESTATUSCUENTA || ' ' || FREAPERTURA || ' ' || V.FVENCIMIENTO || ' '"
                + " || REGISTRASALDOMINIMO FROM TCUENTA C JOIN TCUENTASVISTA V ON V.CCUENTA = C.CCUENTA JOIN TCUENTAFECHASPROCESO F ON F.CCUENTA = C.CCUENTA"
                + " WHERE C.CCUENTA = '0402'").toString());
        // The only current transfer row is a new number 2 that credits 0402 and matures on
        // 2027-12-17, so transfer 1 no longer has FHASTA equal to NOW.
        assertEquals("[2 0402 2027-12-17 00:00:00 M1]", rows("SELECT SGIROTRANSFERENCIA || ' ' || CCUENTA_CREDITO || ' ' || FVENCIMIENTO || ' ' || NUMEROMENSAJE"
                + " FROM TGIROSTRANSFERENCIAS WHERE FHASTA = " + NOW).toString());
    }
}
