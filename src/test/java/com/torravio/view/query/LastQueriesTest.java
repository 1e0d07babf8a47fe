/*
 * Runs query jobs of this package against a database seeded per test and checks what they write
 * back. Each test joins SQL insert statements into one seed string, using NOW as the FHASTA of
 * rows meant to be current. It builds a request from header attribute text and a body of TABLE,
 * CRITERION, RECORD and FIELD elements, and passes both to run, which returns the resulting
 * Detail. Results are read with value by table name, record index and field name, and failures are
 * checked by the code of the TorravioException thrown. The first test instead wraps a direct call
 * in a Launcher.Call and passes it to posted.
 */
package com.torravio.view.query;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.posted;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.Launcher;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The last jobs of the package query, each run through the launcher. */
class LastQueriesTest {

    /**
     * Header attributes shared by most tests: subsystem 04, transaction 2001, version 01. Tests
     * that need an accounting date append an accountingdate attribute, and tests that vary the
     * transaction build their own header.
     */
    private static final String HEADER = "subsystem=\"04\" transaction=\"2001\" version=\"01\"";

    /**
     * Validates one account and check number per row through ValidateAccount, all against one
     * shared seed. The first row is expected to succeed and each other row to fail with its own
     * TorravioException code.
     */
    @Test
    void validateAccountRejectsThePaidCheckTheBlockedAccountAndTheDisabledOwner() throws Exception {
        // Checkbooks cover checks 101 to 300 for 0401 and 0403 only. Check 250 of 0401 is PAG and
        // 251 is ENT. Only 0402 has condition DEB, and it has no checkbook. The holder of 0403 is
        // person 7 with status 011, while the holder of 0401 is person 8 with status ACT.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CESTATUSCUENTA, CCONDICIONOPERATIVA) VALUES"
                + " ('0401', " + NOW + ", 2, '002', 'NOR'), ('0402', " + NOW + ", 2, '002', 'DEB'), ('0403', " + NOW + ", 2, '002', 'NOR');"
                + "INSERT INTO TCUENTACHEQUERAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, PRIMERCHEQUE, ULTIMOCHEQUE, CESTATUSCHEQUERA)"
                + " VALUES ('0401', " + NOW + ", 2, 1, 101, 300, 'ENT'), ('0403', " + NOW + ", 2, 1, 101, 300, 'ENT');"
                + "INSERT INTO TCUENTACHEQUES (CCUENTA, NUMEROCHEQUE, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, CESTATUSCHEQUE) VALUES"
                + " ('0401', 250, " + NOW + ", 2, 1, 'PAG'), ('0401', 251, " + NOW + ", 2, 1, 'ENT');"
                + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES (7, '0403', " + NOW + ", 2), (8, '0401', " + NOW + ", 2);"
                + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, CESTATUSPERSONA) VALUES (7, " + NOW + ", 'ANA RUIZ', '011'), (8, " + NOW + ", 'LUIS PAZ', 'ACT')";
        // Columns are account, check number and expected error code, with null meaning the call
        // must succeed. Traced: 0401/251 passes, and 0401/250 hits the PAG check and expects R28.
        // 0401/400 lies past the last check 300 and expects R20. 0402 expects R10, 0403 expects
        // R03, and 0409, absent from TCUENTA, expects R22.
        String[][] cases = {{"0401", "251", null}, {"0401", "250", "R28"}, {"0401", "400", "R20"}, {"0402", "251", "R10"},
            {"0403", "251", "R03"}, {"0409", "251", "R22"}};
        for (String[] c : cases) {
            // The ValidateAccount and its detail are built inside the lambda, so
            // RequestData.getDetail() is read when posted invokes the call, not when the loop
            // builds it. The call returns OK only if validarCuenta returns without throwing.
            Launcher.Call call = () -> {
                // Integer.valueOf parses the check number text; every row holds digits, so no
                // NumberFormatException is expected.
                new ValidateAccount(Integer.valueOf(c[1]), RequestData.getDetail()).validarCuenta(c[0]);
                return "OK";
            };
            if (c[2] == null) {
                assertEquals("OK", posted(request(HEADER, ""), call, seed));
            } else {
                // assertThrows returns the thrown TorravioException, whose code is compared. The
                // request body is empty, so only the header and the seed shape the call.
                assertEquals(c[2], assertThrows(TorravioException.class, () -> posted(request(HEADER, ""), call, seed)).getCode());
            }
        }
    }
    /**
     * Five view rows shared by two tests: four belong to person 7 and one, 0405, to person 8. 0402
     * is in product group 02, 0403 has condition TOT and 0404 is in EUR. The string ends with a
     * semicolon so tests can append further statements.
     */
    private static final String VIEW_ACCOUNTS = "INSERT INTO VCUENTASVISTA (CPERSONA, CPERSONA_COMPANIA, CCUENTA, NOMBRECUENTA, CSUBSISTEMA,"
            + " CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CCONDICIONOPERATIVA, CESTATUSCUENTA) VALUES (7, 2, '0401', 'ANA', '04', '01', '0001', 'USD', 'NOR', '002'),"
            + " (7, 2, '0402', 'ANA Y LUIS', '04', '02', '0002', 'USD', 'NOR', '002'), (7, 2, '0403', 'ANA BLOQUEADA', '04', '01', '0001', 'USD', 'TOT', '002'),"
            + " (7, 2, '0404', 'ANA EUROS', '04', '01', '0001', 'EUR', 'NOR', '002'), (8, 2, '0405', 'LUIS', '04', '01', '0001', 'USD', 'NOR', '002');";

    /**
     * For each check from the FDESDE criterion on, expects the beneficiary of its previous row and
     * the opposing party of its current row. It also expects the issuer reached through its
     * movement and the days elapsed since its accounting date.
     */
    @Test
    void checksToDateShowTheHolderOppositionWithItsFormerBeneficiary() throws Exception {
        // Check 120 of 0401 has two rows. The current one (FHASTA NOW) has status OPT and message
        // M2 with previous M1. The older one has an FHASTA equal to the current row's
        // FTRANSACCION, status ENT and message M1. Movement M2 carries person 7 as
        // CPERSONA_TRANSACCION, the only link to the person whose legal name the test expects as
        // ORDENANTE.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, NOMBRECUENTA) VALUES ('0401', " + NOW + ", 2, 'ANA'), ('0402', " + NOW + ", 2, 'LUIS');"
                + "INSERT INTO TCUENTACHEQUES (CCUENTA, NUMEROCHEQUE, FHASTA, CPERSONA_COMPANIA, CESTATUSCHEQUE, FCONTABLE, FPRIMERESTATUS, NUMEROMENSAJE,"
                + " NUMEROMENSAJE_ANTERIOR, VERSIONCONTROL, NOMBREBENEFICIARIO, FTRANSACCION) VALUES"
                + " ('0401', 120, " + NOW + ", 2, 'OPT', DATE '2026-12-14', DATE '2026-12-14', 'M2', 'M1', 2, 'PEDRO', TIMESTAMP '2026-12-14 10:00:00'),"
                + " ('0401', 120, TIMESTAMP '2026-12-14 10:00:00', 2, 'ENT', DATE '2026-12-10', NULL, 'M1', NULL, 1, 'JUAN', NULL),"
                + " ('0402', 130, " + NOW + ", 2, 'ANU', DATE '2026-12-15', DATE '2026-12-15', 'M3', NULL, 1, 'EVA', NULL),"
                + " ('0402', 131, " + NOW + ", 2, 'ENT', DATE '2026-12-15', DATE '2026-12-15', 'M4', NULL, 1, 'EVA', NULL);"
                + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CPERSONA_TRANSACCION) VALUES ('M2', 1, '202612', 7);"
                + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (7, " + NOW + ", 'ANA RUIZ')";
        // The expected DIASTRANSCURRIDOS of 3 equals the days from the FCONTABLE of check 120 to
        // this accountingdate.
        Detail detail = run(ObtainCheckstoDate.class, request(HEADER + " accountingdate=\"2026-12-17\"", "<TABLE name=\"TCUENTACHEQUES\""
                + " alias=\"T\" records=\"10\"><CRITERION name=\"FDESDE\">2026-12-01</CRITERION></TABLE>"), seed);
        // Two records are expected: check 120 first, then the ANU check 130. Check 131, with
        // status ENT, is not among them.
        assertEquals(2, detail.findTableByName("TCUENTACHEQUES").getRecords().size());
        // Record 0 joins four values: BENEFICIARIO from the older row of check 120, OPONENTE from
        // the current row, and ORDENANTE as the legal name of person 7. DIASTRANSCURRIDOS is read
        // as any Number and narrowed to int.
        assertEquals("JUAN PEDRO ANA RUIZ 3", value(detail, "TCUENTACHEQUES", 0, "BENEFICIARIO") + " " + value(detail, "TCUENTACHEQUES", 0, "OPONENTE")
                + " " + value(detail, "TCUENTACHEQUES", 0, "ORDENANTE") + " " + ((Number) value(detail, "TCUENTACHEQUES", 0, "DIASTRANSCURRIDOS")).intValue());
        // The double space means OPONENTE of check 130 is an empty string; string concatenation
        // would print a null as the word null.
        assertEquals("EVA  ANU", value(detail, "TCUENTACHEQUES", 1, "BENEFICIARIO") + " " + value(detail, "TCUENTACHEQUES", 1, "OPONENTE")
                + " " + value(detail, "TCUENTACHEQUES", 1, "CESTATUSCHEQUE"));
    }

    /**
     * Expects person 7's other view accounts for base account 0401. It leaves out 0402, which
     * TCUENTASSOLIDARIAS already ties to 0401. Neither 0401 itself nor person 8's 0405 is
     * expected.
     */
    @Test
    void jointlyAccountsShareAHolderAndCurrencyAndAreNotYetSolidary() throws Exception {
        String seed = VIEW_ACCOUNTS + "INSERT INTO TCUENTASSOLIDARIAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, CCUENTA_SOLIDARIA) VALUES ('0401', " + NOW + ", 2, '0402')";
        // Criteria give currency USD and base account 0401; the RECORD names the four fields to
        // fill in each result.
        Detail detail = run(ObtainJointlyAccounts.class, request(HEADER, "<TABLE name=\"VCUENTASVISTA\" alias=\"V\" records=\"10\">"
                + "<CRITERION name=\"CMONEDA\">USD</CRITERION><CRITERION name=\"CCUENTA\">0401</CRITERION><RECORD><FIELD name=\"CCUENTA\"/>"
                + "<FIELD name=\"NOMBRECUENTA\"/><FIELD name=\"CGRUPOPRODUCTO\"/><FIELD name=\"CPRODUCTO\"/></RECORD></TABLE>"), seed);
        // Order is checked too: 0403 must come before 0404.
        assertEquals(List.of("0403", "0404"), List.of(value(detail, "VCUENTASVISTA", 0, "CCUENTA"), value(detail, "VCUENTASVISTA", 1, "CCUENTA")));
        assertEquals("ANA BLOQUEADA", value(detail, "VCUENTASVISTA", 0, "NOMBRECUENTA"));
    }

    /**
     * Expects one TPRODUCTOSCLIENTE row per selected account of person 7. Each row carries the
     * product description joined from TPRODUCTO and the cash balance from TSALDOS.
     */
    @Test
    void viewProductsOfAPersonAreItsActiveNormalAccountsWithTheirCash() throws Exception {
        // TCUENTA rows exist for 0401, 0402 and 0404. Only 0401 has a TSALDOS row: a SAL balance
        // of 60 whose FCONTABLEHASTA lies far beyond the accounting date.
        String seed = VIEW_ACCOUNTS + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CMONEDA, CESTATUSCUENTA) VALUES"
                + " ('0401', " + NOW + ", 2, '04', 'USD', '002'), ('0402', " + NOW + ", 2, '04', 'USD', '002'), ('0404', " + NOW + ", 2, '04', 'EUR', '002');"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
                + " SALDOMONEDACUENTA, CTIPOSALDOCATEGORIA, FCONTABLEDESDE, FCONTABLEHASTA) VALUES ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 60, 'SAL',"
                + " DATE '2026-12-01', DATE '2999-12-31');"
                + "INSERT INTO TPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CIDIOMA, DESCRIPCION, CPERSONA_COMPANIA) VALUES ('04', '01', '0001', "
                + NOW + ", 'ES', 'CORRIENTE', 2), ('04', '02', '0002', " + NOW + ", 'ES', 'AHORROS', 2)";
        // CODIGOPERSONA is typed java.lang.Integer, so it is sent as a number; the
        // TPRODUCTOSCLIENTE table is sent empty to receive the results.
        Detail detail = run(ObtainViewProductByPerson.class, request(HEADER + " accountingdate=\"2026-12-17\"", "<FIELD name=\"CODIGOPERSONA\""
                + " type=\"java.lang.Integer\">7</FIELD><TABLE name=\"TPRODUCTOSCLIENTE\" alias=\"P\" records=\"10\"/>"), seed);
        // Three rows are expected. The first is 0401 with the description of group 01 and cash 60,
        // and the second carries the description of group 02, the only product of that group.
        assertEquals(3, detail.findTableByName("TPRODUCTOSCLIENTE").getRecords().size());
        assertEquals("0401 CORRIENTE 60", value(detail, "TPRODUCTOSCLIENTE", 0, "CCUENTA") + " " + value(detail, "TPRODUCTOSCLIENTE", 0, "DPRODUCTO")
                + " " + value(detail, "TPRODUCTOSCLIENTE", 0, "SEFECTIVO"));
        assertEquals("AHORROS", value(detail, "TPRODUCTOSCLIENTE", 1, "DPRODUCTO"));
    }

    /**
     * Person 7 has identification 0101 and person 8 has 0102, and the MMJA_ tables are keyed by
     * those identifications rather than by person code.
     */
    @Test
    void riskInformationGivesCreditsInvestmentsAndGuaranteesOfAPerson() throws Exception {
        // The MMJA_ inserts give no column list, so their values must follow each table's column
        // order. For 0101 there are two FINMST rows, 1000 marked A and 400 marked C, and one
        // GARMST row of 50. For 0102 there is one CARMST row of 800 with a CARVEN row.
        String seed = "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (7, " + NOW + ", '0101'), (8, " + NOW + ", '0102');"
                + "INSERT INTO MMJA_FINMST VALUES ('0101', 1000, 'A', 'N'), ('0101', 400, 'C', 'N'); INSERT INTO MMJA_GARMST VALUES ('0101', 50, 'N');"
                + "INSERT INTO MMJA_CARMST VALUES (55, '0102', 800, 20, 'A', 1);"
                + "INSERT INTO MMJA_CARVEN VALUES (55, 100, 5, TIMESTAMP '2026-12-06 00:00:00', 'P')";
        String body = "<TABLE name=\"TCONSULTAREPORTEPARAMETROS\" alias=\"T\"/>";
        Detail detail = run(ObtainRiskInformation.class, request(HEADER + " accountingdate=\"2026-12-16\"", "<FIELD name=\"PERSONA\">7</FIELD>" + body), seed);
        // For person 7, PARAMETRO15 is 0 since no CARMST row has 0101. PARAMETRO16 is 1000, so the
        // C row of 400 is not added. PARAMETRO17 is the 50 of GARMST. All values are compared as
        // text.
        assertEquals(List.of("0", "1000", "50"), List.of(value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO15"),
                value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO16"), value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO17")));
        // Same body with person 8, whose CARMST amount of 800 is expected in PARAMETRO15.
        detail = run(ObtainRiskInformation.class, request(HEADER + " accountingdate=\"2026-12-16\"", "<FIELD name=\"PERSONA\">8</FIELD>" + body), seed);
        assertEquals("800", value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO15"));
    }
    /**
     * TRUTATRANSITO maps route 023-1 to CCODIGOPLAZA 17 and 023-2 to 18. Of the four transfers,
     * only 1 and 2 are in 17 with status ING; 3 is in 18 and 4 has status PAG.
     */
    @Test
    void transfersOfTheTownOfTheOfficeRouteByStatusNewestFirstAndAnOfficeWithoutRouteIsRefused() throws Exception {
        String seed = "INSERT INTO TRUTATRANSITO (RUTATRANSITO, FHASTA, CCODIGOPLAZA) VALUES ('023-1', " + NOW + ", 17), ('023-2', " + NOW + ", 18);"
                + "INSERT INTO TGIROSTRANSFERENCIAS (SGIROTRANSFERENCIA, FHASTA, CCODIGOPLAZA, ESTATUSGIRO, FDESDE, MONTO, CMONEDA, CCODIGOREFERENCIA) VALUES"
                + " (1, " + NOW + ", 17, 'ING', TIMESTAMP '2026-12-15 09:00:00', 100, 'USD', 'R1'), (2, " + NOW + ", 17, 'ING', TIMESTAMP '2026-12-16 09:00:00',"
                + " 250.5, 'USD', 'R2'), (3, " + NOW + ", 18, 'ING', TIMESTAMP '2026-12-16 09:00:00', 70, 'USD', 'R3'), (4, " + NOW + ", 17, 'PAG',"
                + " TIMESTAMP '2026-12-16 09:00:00', 70, 'USD', 'R4')";
        // Template with two %s slots, the office and the FDESDE filter. Empty criterion elements
        // carry no value.
        String body = "<TABLE name=\"TGIROSTRANSFERENCIAS\" alias=\"T\"><CRITERION name=\"CCODIGOREFERENCIA\"/><CRITERION name=\"CMONEDA\">USD</CRITERION>"
                + "<CRITERION name=\"COFICINA\">%s</CRITERION><CRITERION name=\"CSUCURSAL\">1</CRITERION><CRITERION name=\"ESTATUSGIRO\">ING</CRITERION>"
                + "<CRITERION name=\"FDESDE\">%s</CRITERION><CRITERION name=\"IDENTIFICACIONBENEFICIARIO\"/><CRITERION name=\"MONTO\"/>"
                + "<CRITERION name=\"NOMBREBENEFICIARIO\"/></TABLE>";
        // With office 1 and no FDESDE, the test expects R2 then R1, the later FDESDE first. MONTO
        // comes back as text with two decimals, so 250.5 becomes 250.50.
        Detail detail = run(ObtainInformationTransfer.class, request(HEADER, String.format(body, "1", "")), seed);
        assertEquals(List.of("R2 250.50", "R1 100.00"), List.of(value(detail, "TGIROSTRANSFERENCIAS", 0, "CCODIGOREFERENCIA") + " "
                + value(detail, "TGIROSTRANSFERENCIAS", 0, "MONTO"), value(detail, "TGIROSTRANSFERENCIAS", 1, "CCODIGOREFERENCIA") + " "
                + value(detail, "TGIROSTRANSFERENCIAS", 1, "MONTO")));
        // An FDESDE given as day-month-year leaves only one of the two transfers.
        detail = run(ObtainInformationTransfer.class, request(HEADER, String.format(body, "1", "15-12-2026")), seed);
        assertEquals(1, detail.findTableByName("TGIROSTRANSFERENCIAS").getRecords().size());
        // Office 9 is expected to fail with DVI205.
        assertEquals("DVI205", assertThrows(TorravioException.class,
                () -> run(ObtainInformationTransfer.class, request(HEADER, String.format(body, "9", "")), seed)).getCode());
    }
    /**
     * Reads the movements of 0401 from FECHADESDE on. Under transaction 4003 two rows are
     * expected: the credit of 100 from M1 and the first debit of 30 from M2. The second item of M2
     * is left out because its rubro definition has OCULTAESTADODECUENTA 1. M3 carries REVERSO 1,
     * M4 belongs to another account and M0 predates FECHADESDE. Under 4004 a third row for M3 is
     * expected.
     */
    @Test
    void viewTransactionsOfAnAccountFromADateLeaveOutHiddenItemsAndReversalsButOnTransaction4004() throws Exception {
        // Rubro 1 of transaction 2001 has a NULL description, and the text expected for M2 is the
        // channel, a dash and the transaction description. M1 instead shows its rubro description.
        String seed = "INSERT INTO TSUBSISTEMATRANSACCIONES (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CIDIOMA, FHASTA, DESCRIPCION) VALUES"
                + " ('04', '1001', '01', 'ES', " + NOW + ", 'DEPOSITO'), ('04', '2001', '01', 'ES', " + NOW + ", 'RETIRO');"
                + "INSERT INTO TTRANSACCIONRUBROS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, FHASTA, DESCRIPCION, CIDIOMA) VALUES"
                + " ('04', '1001', '01', 1, " + NOW + ", 'DEPOSITO EFECTIVO', 'ES'), ('04', '2001', '01', 1, " + NOW + ", NULL, 'ES'),"
                + " ('04', '2001', '01', 2, " + NOW + ", 'COMISION', 'ES');"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, OCULTAESTADODECUENTA) VALUES"
                + " ('04', '1001', '01', 1, '0'), ('04', '2001', '01', 1, NULL), ('04', '2001', '01', 2, '1');"
                + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, RUBRO, DEBITOCREDITO, VALORMONEDACUENTA, FCONTABLE,"
                + " CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, FREAL, CCANAL, REVERSO, CSUBSISTEMA, CATEGORIA) VALUES"
                + " ('M1', 1, '202612', '0401', 1, 'C', 100, DATE '2026-12-10', '04', '1001', '01', TIMESTAMP '2026-12-10 09:00:00', 'OFI', '0', '04', 'DEPVEF'),"
                + " ('M2', 1, '202612', '0401', 1, 'D', 30, DATE '2026-12-12', '04', '2001', '01', TIMESTAMP '2026-12-12 09:00:00', 'OFI', '0', '04', 'DEPVEF'),"
                + " ('M2', 2, '202612', '0401', 2, 'D', 1, DATE '2026-12-12', '04', '2001', '01', TIMESTAMP '2026-12-12 09:00:00', 'OFI', '0', '04', 'DEPVEF'),"
                + " ('M3', 1, '202612', '0401', 1, 'C', 30, DATE '2026-12-13', '04', '2001', '01', TIMESTAMP '2026-12-13 09:00:00', 'OFI', '1', '04', 'DEPVEF'),"
                + " ('M4', 1, '202612', '0402', 1, 'C', 70, DATE '2026-12-13', '04', '1001', '01', TIMESTAMP '2026-12-13 09:00:00', 'OFI', '0', '04', 'DEPVEF'),"
                + " ('M0', 1, '202611', '0401', 1, 'C', 5, DATE '2026-11-01', '04', '1001', '01', TIMESTAMP '2026-11-01 09:00:00', 'OFI', '0', '04', 'DEPVEF')";
        String body = "<FIELD name=\"FECHADESDE\">2026-12-01</FIELD><TABLE name=\"VTRANSACCIONESVISTAFECHA\" alias=\"V\" records=\"10\">"
                + "<CRITERION name=\"CCUENTA\">0401</CRITERION></TABLE>";
        // The header is built here because the transaction attribute, 4003 here and 4004 below, is
        // what this test varies.
        Detail detail = run(QueryViewTransactions.class, request("subsystem=\"04\" transaction=\"4003\" version=\"01\"", body), seed);
        assertEquals(2, detail.findTableByName("VTRANSACCIONESVISTAFECHA").getRecords().size());
        assertEquals("OFI-DEPOSITO EFECTIVO 100", value(detail, "VTRANSACCIONESVISTAFECHA", 0, "DESCRIPCION") + " "
                + value(detail, "VTRANSACCIONESVISTAFECHA", 0, "VALORCREDITOCUENTA"));
        assertEquals("OFI-RETIRO 30", value(detail, "VTRANSACCIONESVISTAFECHA", 1, "DESCRIPCION") + " "
                + value(detail, "VTRANSACCIONESVISTAFECHA", 1, "VALORDEBITOCUENTA"));
        detail = run(QueryViewTransactions.class, request("subsystem=\"04\" transaction=\"4004\" version=\"01\"", body), seed);
        // The reversal M3 appears as row 2, its description prefixed with REVERSO.
        assertEquals("OFI-REVERSO RETIRO", value(detail, "VTRANSACCIONESVISTAFECHA", 2, "DESCRIPCION"));
    }
    /**
     * Runs three jobs over one account. The account has a capital balance of 100 and an accrual
     * balance of 2 with a daily provision of 0.5. Rubro 2 of transaction 3010 carries a tariff
     * with a minimum charge of 5.
     */
    @Test
    void cancellingAnAccountGivesItsCapitalWithItsAccruedInterestLessTheTariffOfTheTransaction() throws Exception {
        // The accrual row starts two days before the branch accounting date in
        // TSUCURSALFECHACONTABLE. Rubro 1 has TIENETARIFARIO 0 and rubro 2 has 1, and only rubro 2
        // has a TTARIFARIOGENERAL row.
        String seed = "INSERT INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (2, 0, " + NOW + ", DATE '2026-12-16');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA) VALUES ('0401', " + NOW + ", 2, 'USD', 1, 1);"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
                + " SALDOMONEDACUENTA, CTIPOSALDOCATEGORIA, FCONTABLEDESDE, PROVISIONDIA) VALUES ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW
                + ", 100, 'SAL', DATE '2026-12-01', NULL), ('0401', 2, 'IDEPV', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 2, 'ACC', DATE '2026-12-14', 0.5);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, TIENETARIFARIO) VALUES"
                + " ('04', '3010', '01', 1, '0'), ('04', '3010', '01', 2, '1');"
                + "INSERT INTO TTARIFARIOGENERAL (CSUBSISTEMA, CTRANSACCION, RUBRO, FHASTA, COBROMINIMO) VALUES ('04', '3010', 2, " + NOW + ", 5)";
        // Transaction 3010 matches the rubro and tariff rows in the seed.
        String header = "subsystem=\"04\" transaction=\"3010\" version=\"01\"";
        // %s takes the account field. The FINANCIERO record starts with VALOR 0, and the first job
        // is expected to write the net value there.
        String body = "%s<TABLE name=\"TCONSULTAREPORTEPARAMETROS\" alias=\"T\"/><TABLE name=\"FINANCIERO\" alias=\"F\"><RECORD>"
                + "<FIELD name=\"CUENTA\">0401</FIELD><FIELD name=\"CODIGO\">1</FIELD><FIELD name=\"VALOR\">0</FIELD></RECORD></TABLE>";
        String account = "<FIELD name=\"CUENTA\">0401</FIELD>";
        // Interest: 2 accrued and 0.5 a day for the 2 days to the accounting date; the tariff its minimum.
        Detail detail = run(ObtainCancelValue.class, request(header, String.format(body, account)), seed);
        // Trace: 100 capital + 2 accrued + 0.5 × 2 days = 103.00 in PARAMETRO17, and the tariff of
        // 5.00 goes in PARAMETRO18. 103 − 5 = 98.00 appears in both PARAMETRO19 and the FINANCIERO
        // VALOR.
        assertEquals(List.of("103.00", "5.00", "98.00", "98.00"), List.of(value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO17"),
                value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO18"), value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO19"),
                value(detail, "FINANCIERO", 0, "VALOR")));
        detail = run(ObtainCapitalizationAccount.class, request(header, String.format(body, account)), seed);
        // Same amounts from the capitalization job, but without the two-decimal format: capital
        // 100, interest 3.0, total 103.0.
        assertEquals("100 3.0 103.0", value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO17") + " "
                + value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO18") + " " + value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO19"));
        detail = run(ObtainAccountBalancesClosedAccount.class, request(header, "<FIELD name=\"CCUENTA\">0401</FIELD><TABLE name=\"TSALDOS\""
                + " alias=\"E-SALDOS\"/>"), seed);
        // The closed-account balance is capital plus interest, 103.00, with no tariff taken off.
        assertEquals("103.00", value(detail, "TSALDOS", 0, "SCONTABLE"));
        // With a null _CUENTA field in place of the account field, the cancel job is expected to
        // fail with CAJ021.
        assertEquals("CAJ021", assertThrows(TorravioException.class,
                () -> run(ObtainCancelValue.class, request(header, String.format(body, "<FIELD name=\"_CUENTA\" null=\"true\"/>")), seed)).getCode());
    }
}
