/*
 * Tests queries over fines, overdraft balances, closing values, work data, overdraft expiry,
 * internal accounts, available balance and averages. Each test seeds tables with SQL text, runs
 * one command through Jobs.run and reads fields or table cells from the Detail. BALANCES is the
 * start of a TSALDOS insert. It is completed by balance(...) tuples joined with ", " and a closing
 * ";". Helpers such as closing, availableFor and averages fix the seed and let a test vary a
 * single input.
 */
package com.torravio.view.query;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.torravio.dto.management.Detail;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/** Protest fines, overdraft balances and the value that closes an account. */
class FinesAndBalanceQueriesTest {

    /**
     * Subsystem, transaction and version attributes passed to request as the header in every test
     * here.
     */
    private static final String HEADER = "subsystem=\"04\" transaction=\"2001\" version=\"01\"";

    /**
     * Column prefix only; callers must append tuples built by balance and end the statement with
     * ";".
     */
    private static final String BALANCES = "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE,"
            + " CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA, SALDOMONEDAOFICIAL, FVENCIMIENTO, PRINCIPAL) VALUES ";

    /**
     * pBranch and pAmount go in unquoted, so they must be numeric literals, and the amount fills
     * both currency balance columns. For example, balance("0401", "MULPRO", "2", 1, "USD",
     * "10.00", "1") gives ('0401', 2, 'MULPRO', '2', 0, 0, 1, 1, 'USD', NOW, 10.00, 10.00, DATE
     * '2027-01-31', '1').
     */
    private static String balance(String pAccount, String pCategory, String pGroup, int pBranch, String pCurrency, String pAmount,
            String pPrincipal) {
        return "('" + pAccount + "', 2, '" + pCategory + "', '" + pGroup + "', 0, 0, " + pBranch + ", 1, '" + pCurrency + "', " + NOW
                + ", " + pAmount + ", " + pAmount + ", DATE '2027-01-31', '" + pPrincipal + "')";
    }

    /** Fines of branch 1: 10.00 + 5.50 USD and 4.00 EUR; of branch 2: 7.00 USD, a zero one and one of group 1. */
    private static final String FINES = "INSERT INTO TSUCURSALES (CSUCURSAL, CPERSONA_COMPANIA, FHASTA, NOMBRE) VALUES (1, 2, " + NOW
            + ", 'MATRIZ'), (2, 2, " + NOW + ", 'NORTE');" + BALANCES + balance("0401", "MULPRO", "2", 1, "USD", "10.00", "1") + ", "
            + balance("0402", "MULPRO", "2", 1, "USD", "5.50", "1") + ", " + balance("0403", "MULPRO", "2", 2, "USD", "7.00", "1") + ", "
            + balance("0404", "MULPRO", "2", 2, "USD", "0.00", "1") + ", " + balance("0405", "MULPRO", "1", 2, "USD", "3.00", "1") + ", "
            + balance("0406", "MULPRO", "2", 1, "EUR", "4.00", "1") + ";";

    @Test
    void protestFinesAreAddedByBranchAndCurrency() throws Exception {
        // A null CSUCURSAL criterion puts no value on the branch.
        Detail detail = run(ObtainFinesForProtest.class, request(HEADER, "<TABLE name=\"SALDOSMULTAS\" alias=\"S\">"
                + "<CRITERION name=\"CSUCURSAL\" null=\"true\"/></TABLE>"), FINES);
        // Three groups: branch 1 USD (10.00 + 5.50), branch 1 EUR (4.00) and branch 2 USD (7.00).
        assertEquals(3, detail.findTableByName("SALDOSMULTAS").getRecords().size());
        // Row 1 is expected to be branch 1 in USD, so the order places the EUR group of the same
        // branch before it.
        assertEquals("MATRIZ", value(detail, "SALDOSMULTAS", 1, "NOMBRE_SUCURSAL"));
        assertEquals(new BigDecimal("15.50"), value(detail, "SALDOSMULTAS", 1, "SUMA_MULTA"));
        // For branch 2 alone the sum stays 7.00, so 0404's 0.00 adds nothing and 0405's group-1
        // 3.00 is not counted.
        detail = run(ObtainFinesForProtest.class, request(HEADER, "<TABLE name=\"SALDOSMULTAS\" alias=\"S\">"
                + "<CRITERION name=\"CSUCURSAL\">2</CRITERION></TABLE>"), FINES);
        assertEquals(1, detail.findTableByName("SALDOSMULTAS").getRecords().size());
        assertEquals(new BigDecimal("7.00"), value(detail, "SALDOSMULTAS", 0, "SUMA_MULTA"));
    }

    @Test
    void finesOfSixtyDaysAreThoseCreatedSixtyDaysOrMoreBeforeTheAccountingDateStillDueAndPending() throws Exception {
        // With accounting date 2026-12-17, sixty days back is 2026-10-18 (31 + 29 days). The 10-01
        // and 10-18 rows qualify. The 11-01 row is too recent, the 09-01 row has nothing pending
        // and the 09-02 row fell due on 12-01, before the accounting date.
        String seed = "INSERT INTO TCUENTASPORCOBRAR (CCUENTA, FHASTA, CPERSONA_COMPANIA, FCREACION, FPARTICION, FVENCIMIENTO, MONTOORIGINAL,"
                + " MONTOPENDIENTE) VALUES"
                + " ('0401', " + NOW + ", 2, TIMESTAMP '2026-10-01 00:00:00', '202610', DATE '2027-01-31', 10.00, 4.00),"
                + " ('0401', " + NOW + ", 2, TIMESTAMP '2026-10-18 00:00:00', '202610', DATE '2027-01-31', 6.00, 6.00),"
                + " ('0401', " + NOW + ", 2, TIMESTAMP '2026-11-01 00:00:00', '202611', DATE '2027-01-31', 100.00, 100.00),"
                + " ('0401', " + NOW + ", 2, TIMESTAMP '2026-09-01 00:00:00', '202609', DATE '2027-01-31', 30.00, 0.00),"
                + " ('0401', " + NOW + ", 2, TIMESTAMP '2026-09-02 00:00:00', '202609', DATE '2026-12-01', 50.00, 50.00);";
        Detail detail = run(ObtainFinesProtest60Days.class, request(HEADER + " accountingdate=\"2026-12-17\"", "<TABLE name=\"TCONSULTAREPORTEPARAMETROS\" alias=\"P\">"
                + "<CRITERION name=\"CCUENTA\">0401</CRITERION><RECORD><FIELD name=\"MULTASORIGINAL\"/><FIELD name=\"MULTASPENDIENTE\"/></RECORD></TABLE>"), seed);
        // 10.00 + 6.00 from the two qualifying rows.
        assertEquals(new BigDecimal("16.00"), value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "MULTASORIGINAL"));
        // Pending amounts 4.00 + 6.00.
        assertEquals(new BigDecimal("10.00"), value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "MULTASPENDIENTE"));
    }

    @Test
    void finesToPayAreTheBalanceOfTheCategoryTheParameterNames() throws Exception {
        // The parameter row names category MULPAG as text, with number 2.
        String parameter = "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO, VALORNUMERICO)"
                + " VALUES (2, 'TRANSFORPROTESTFINES', " + NOW + ", 'MULPAG', 2);";
        // Account 9001 holds MULPAG in group 2 (42.00) and group 1 (8.00).
        String seed = BALANCES + balance("9001", "MULPAG", "2", 1, "USD", "42.00", "1") + ", " + balance("9001", "MULPAG", "1", 1, "USD", "8.00", "1") + ";";
        // 42.00 rather than 50.00, so the group 1 balance is left out.
        assertEquals(new BigDecimal("42.00"), run(ObtainProtestFinesToPay.class, request(HEADER, ""), seed + parameter)
                .findFieldByName("VALOR").getValue());
        // Without the parameter row no VALOR field is returned.
        assertNull(run(ObtainProtestFinesToPay.class, request(HEADER, ""), seed).findFieldByName("VALOR"));
    }

    @Test
    void overdraftInformationIsThePrincipalCurrentBalanceOfTheCategory() throws Exception {
        // The SOBCON principal row holds 150.00. The SOBCON group 2 row has PRINCIPAL '0', and
        // SOBOCA is another category.
        String seed = BALANCES + balance("0401", "SOBCON", "1", 1, "USD", "150.00", "1") + ", " + balance("0401", "SOBCON", "2", 1, "USD", "20.00", "0")
                + ", " + balance("0401", "SOBOCA", "1", 1, "USD", "60.00", "1") + ";";
        // The criteria select the account, currency and category. The record names the fields the
        // results are written into.
        String body = "<TABLE name=\"TSALDOS\" alias=\"TSALDOS\"><CRITERION name=\"CCUENTA\">0401</CRITERION>"
                + "<CRITERION name=\"CMONEDA_CUENTA\">USD</CRITERION><CRITERION name=\"CATEGORIA\">SOBCON</CRITERION>"
                + "<RECORD><FIELD name=\"SALDO\"/><FIELD name=\"VENCE\"/><FIELD name=\"MONEDA\"/><FIELD name=\"CUENTA\"/><FIELD name=\"CAT\"/></RECORD></TABLE>";
        Detail detail = run(ObtainInformationOverdraft.class, request(HEADER, body), seed);
        // Only the principal SOBCON row counts, giving 150.00 and not 170.00.
        assertEquals(new BigDecimal("150.00"), value(detail, "TSALDOS", 0, "SALDO"));
        // VENCE is the fixed due date that balance writes into every row.
        assertEquals(java.sql.Date.valueOf("2027-01-31"), value(detail, "TSALDOS", 0, "VENCE"));
        assertEquals("SOBCON", value(detail, "TSALDOS", 0, "CAT"));
        // No EUR rows exist, so SALDO becomes an empty string rather than a number.
        detail = run(ObtainInformationOverdraft.class, request(HEADER, body.replace("USD", "EUR")), seed);
        assertEquals("", value(detail, "TSALDOS", 0, "SALDO"));
    }

    /**
     * Account 0401 has EXONERADOIMPUESTO '0' and 0402 has '1'. The request sends company 2, the
     * given account and value, and PARAMETRO1 5.
     */
    private static Detail closing(String pAccount, String pValue) throws Exception {
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, EXONERADOIMPUESTO) VALUES ('0401', " + NOW + ", 2, '0'),"
                + " ('0402', " + NOW + ", 2, '1');";
        return run(ObtainCancelValueWhitoutTariff.class, request(HEADER, "<FIELD name=\"IMPORTE_CIERRE\"/><TABLE name=\"FINANCIERO\" alias=\"F\">"
                + "<RECORD><FIELD name=\"COMPANIA\">2</FIELD><FIELD name=\"CUENTA\">" + pAccount + "</FIELD><FIELD name=\"VALOR\">" + pValue
                + "</FIELD></RECORD></TABLE><TABLE name=\"TCONSULTAREPORTEPARAMETROS\" alias=\"T\"><RECORD><FIELD name=\"PARAMETRO1\">5</FIELD>"
                + "</RECORD></TABLE>"), seed);
    }

    @Test
    void closingValueLeavesOutTheTaxUnlessTheAccountIsExempt() throws Exception {
        Detail detail = closing("0401", "1000");
        // The result is written to IMPORTE_CIERRE and also back into FINANCIERO's VALOR. The
        // closing value and ITF add back to the value sent: 995.02 + 4.98 = 1000.
        assertEquals("995.02", detail.findFieldByName("IMPORTE_CIERRE").getValue());
        assertEquals("995.02", value(detail, "FINANCIERO", 0, "VALOR"));
        assertEquals("4.98", detail.findFieldByName("ITF").getValue());
        detail = closing("0402", "1000");
        // The exempt account keeps the full value and its ITF is 0.00.
        assertEquals("1000.00", detail.findFieldByName("IMPORTE_CIERRE").getValue());
        assertEquals("0.00", detail.findFieldByName("ITF").getValue());
        // A value of 0 gives 0.00, still formatted with two decimals.
        assertEquals("0.00", closing("0401", "0").findFieldByName("IMPORTE_CIERRE").getValue());
    }

    @Test
    void workAddressAndPhoneAreTheEmployersHomeAddressAndFirstPhone() throws Exception {
        // Person 10 works for person 20. Person 20 has a 'DO' address and a 'TR' address, plus
        // phones 1 and 2.
        String seed = "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (10, " + NOW + ", 'ANA'), (20, " + NOW + ", 'EMPRESA SA');"
                + "INSERT INTO TNATURALTRABAJO (CPERSONA, STRABAJO, FHASTA, CPERSONA_EMPLEADORA) VALUES (10, 1, " + NOW + ", 20);"
                + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CTIPODIRECCION, DIRECCION, URBANIZACION) VALUES"
                + " (20, 1, " + NOW + ", 'DO', 'AV LARCO 123', 'MIRAFLORES'), (20, 2, " + NOW + ", 'TR', 'JR UNO 1', 'CENTRO');"
                + "INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA, NUMEROTELEFONO) VALUES (20, 1, " + NOW + ", '4445555'),"
                + " (20, 2, " + NOW + ", '999');";
        // The person is given through field cLov_CPERSONA.
        Detail detail = run(ObtainWorkPerson.class, request(HEADER, "<FIELD name=\"cLov_CPERSONA\">10</FIELD><TABLE name=\"TPERSONA\" alias=\"P\"/>"), seed);
        assertEquals(1, detail.findTableByName("TPERSONA").getRecords().size());
        // The employer's 'DO' address is expected, not the 'TR' one.
        assertEquals("AV LARCO 123", value(detail, "TPERSONA", 0, "DIRECCION"));
        // Phone sequence 1 is taken over phone 2.
        assertEquals("4445555", value(detail, "TPERSONA", 0, "NUMEROTELEFONO"));
        // Person 20 has no TNATURALTRABAJO row, so the table comes back empty.
        detail = run(ObtainWorkPerson.class, request(HEADER, "<FIELD name=\"cLov_CPERSONA\">20</FIELD><TABLE name=\"TPERSONA\" alias=\"P\"/>"), seed);
        assertEquals(0, detail.findTableByName("TPERSONA").getRecords().size());
    }

    @Test
    void overdraftExpiresOnTheFirstAccountingDateOfTheBranchAfterTheParameterDays() throws Exception {
        // The parameter is 3 days. Branch 1 has accounting dates 12-18 and 12-21, and branch 2 has
        // 12-20.
        String seed = "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES"
                + " (2, 'DIASSOBREGIRO', " + NOW + ", 3);"
                + "INSERT INTO TFECHASCONTABLES (CPERSONA_COMPANIA, CSUCURSAL, FCONTABLE, FHASTA) VALUES (2, 1, DATE '2026-12-18', " + NOW + "),"
                + " (2, 1, DATE '2026-12-21', " + NOW + "), (2, 2, DATE '2026-12-20', " + NOW + ");";
        String header = HEADER + " accountingdate=\"2026-12-17\"";
        // 2026-12-17 plus 3 days is 12-20. Branch 1's first date after that is 12-21, while branch
        // 2's 12-20 is not taken. The date comes back as dd-MM-yyyy.
        assertEquals("21-12-2026", run(ObtainOverloadExpiredDate.class, request(header, "<FIELD name=\"PARAMETRO\">DIASSOBREGIRO</FIELD>"), seed)
                .findFieldByName("Fecha").getValue());
    }

    @Test
    void internalAccountsAddTheirDepositBalancesByClientCurrencyAndCategory() throws Exception {
        // Client 7 holds 9101 in USD with 60.00 and 40.00 in two SBALANCE rows. Client 8 holds
        // 9102 at 0.00 in USD, 9103 at 5.00 in EUR and 9104 in category EFECTI.
        String seed = "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, IDENTIFICACION) VALUES (7, " + NOW + ", 'ANA TORRES', '0102'),"
                + " (8, " + NOW + ", 'LUIS DIAZ', '0203');"
                + "INSERT INTO TCATEGORIAS (CATEGORIA, FHASTA, DESCRIPCION) VALUES ('DEPVEF', " + NOW + ", 'DEPOSITO EFECTIVO');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, NOMBRECUENTA) VALUES ('9101', " + NOW + ", 2, 'INTERNA ANA');"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA,"
                + " CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA, CPERSONA_CLIENTE, CTIPOSALDOCATEGORIA, CSUBSISTEMA, CGRUPOPRODUCTO) VALUES"
                + " ('9101', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 60.00, 7, 'SAL', '04', '91'),"
                + " ('9101', 2, 'DEPVEF', '1', 0, 1, 1, 1, 'USD', " + NOW + ", 40.00, 7, 'SAL', '04', '91'),"
                + " ('9102', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 0.00, 8, 'SAL', '04', '91'),"
                + " ('9103', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'EUR', " + NOW + ", 5.00, 8, 'SAL', '04', '91'),"
                + " ('9104', 2, 'EFECTI', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 5.00, 8, 'SAL', '04', '91');";
        // Opening text shared by the first request; the second request spells its table out in
        // full.
        String table = "<TABLE name=\"TSALDOS\" alias=\"S\"><CRITERION name=\"CMONEDA_CUENTA\">";
        Detail detail = run(ObtainInternalAccounts.class, request(HEADER, table + "USD</CRITERION>"
                + "<CRITERION name=\"TPERSONA+NOMBRELEGAL\" null=\"true\"/></TABLE>"), seed);
        // One row for client 7. Client 8's USD rows add nothing: 9102 is zero and 9104 is in
        // EFECTI.
        assertEquals(1, detail.findTableByName("TSALDOS").getRecords().size());
        // 60.00 + 40.00 from 9101's two SBALANCE rows.
        assertEquals(new BigDecimal("100.00"), value(detail, "TSALDOS", 0, "SALDOMONEDACUENTA"));
        assertEquals("DEPOSITO EFECTIVO", value(detail, "TSALDOS", 0, "TCATEGORIAS+DESCRIPCION"));
        assertEquals("INTERNA ANA", value(detail, "TSALDOS", 0, "TCUENTA+NOMBRECUENTA"));
        // No currency: any currency.
        detail = run(ObtainInternalAccounts.class, request(HEADER, "<TABLE name=\"TSALDOS\" alias=\"S\"><CRITERION name=\"CMONEDA_CUENTA\" null=\"true\"/>"
                + "<CRITERION name=\"TPERSONA+NOMBRELEGAL\">DIAZ</CRITERION></TABLE>"), seed);
        // "DIAZ" selects client 8, and only 9103 in EUR remains.
        assertEquals(1, detail.findTableByName("TSALDOS").getRecords().size());
        assertEquals("9103", value(detail, "TSALDOS", 0, "CCUENTA"));
    }

    /**
     * Account 0401 holds DEPVEF 300.00 and DEPVAF 50.00, both valid from 2026-12-01. pAmount is
     * the MONTO criterion and pRecords is an optional record element. The method returns
     * SALDODISPONIBLE from row 0.
     */
    private static Object availableFor(String pAmount, String pRecords) throws Exception {
        String seed = "INSERT INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (2, 0, " + NOW + ", DATE '2026-12-17');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES ('0401', " + NOW + ", 2);"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA,"
                + " FHASTA, SALDOMONEDACUENTA, FCONTABLEDESDE, FCONTABLEHASTA) VALUES ('0401', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW
                + ", 300.00, DATE '2026-12-01', DATE '2999-12-31'), ('0401', 2, 'DEPVAF', '1', 0, 0, 1, 1, 'USD', " + NOW
                + ", 50.00, DATE '2026-12-01', DATE '2999-12-31');";
        Detail detail = run(QueryAccountBalances.class, request(HEADER, "<TABLE name=\"TQUERYACCOUNTBALANCES\" alias=\"Q\">"
                + "<CRITERION name=\"CCUENTA\">0401</CRITERION><CRITERION name=\"CPERSONA_COMPANIA\">2</CRITERION><CRITERION name=\"MONTO\">"
                + pAmount + "</CRITERION>" + pRecords + "</TABLE>"), seed);
        return value(detail, "TQUERYACCOUNTBALANCES", 0, "SALDODISPONIBLE");
    }

    @Test
    void availableBalanceIsGivenOnlyWhenItCoversTheAmount() throws Exception {
        // 200 is within the DEPVEF 300.00, which is returned without DEPVAF's 50.00.
        assertEquals(new BigDecimal("300.00"), availableFor("200", "<RECORD><FIELD name=\"CCUENTA\"/></RECORD>"));
        // 400 exceeds 300.00. BigDecimal.equals compares scale, so the result must be ZERO with
        // scale 0, not 0.00.
        assertEquals(BigDecimal.ZERO, availableFor("400", "<RECORD><FIELD name=\"CCUENTA\"/></RECORD>"));
        // Asked with criteria alone, the balance comes in a record of its own.
        assertEquals(new BigDecimal("300.00"), availableFor("200", ""));
    }

    private static Detail averages(String pAccount) throws Exception {
        // Product 0001 (account 0401) has CHEQUES '1' and has cut averages. Product 0002 (account
        // 0601) has CHEQUES '0' and has monthly averages for 202602 and 202603.
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO) VALUES"
                + " ('0401', " + NOW + ", 2, '04', '01', '0001'), ('0601', " + NOW + ", 2, '04', '02', '0002');"
                + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CHEQUES) VALUES"
                + " (2, '04', '01', '0001', " + NOW + ", '1'), (2, '04', '02', '0002', " + NOW + ", '0');"
                + "INSERT INTO TCUENTASALDOSPROMEDIOCORTE (CCUENTA, FCALCULOHASTA, CPERSONA_COMPANIA, FCALCULODESDE, PROMEDIO, PROMEDIOEFECTIVO,"
                + " PROMEDIOCHEQUESLOCALES, PROMEDIOCHEQUESREMESAS) VALUES ('0401', DATE '2026-10-31', 2, DATE '2026-10-01', 100.00, 80.00, 15.00, 5.00),"
                + " ('0401', DATE '2026-11-30', 2, DATE '2026-11-01', 200.00, 150.00, 30.00, 20.00);"
                + "INSERT INTO TCUENTASALDOSPROMEDIO (CCUENTA, FPROMEDIO, CPERSONA_COMPANIA, PROMEDIOMENSUAL, PROMEDIOEFECTIVOMENSUAL,"
                + " PROMEDIOCHEQUESLOCALESMENSUAL, PROMEDIOCHEQUESREMESASMENSUAL) VALUES ('0601', '202602', 2, 50.00, 50.00, 0, 0),"
                + " ('0601', '202603', 2, 70.00, 60.00, 10.00, 0);";
        // The account goes in both as the PARAMETRO1 criterion and as the PARAMETRO1 field of the
        // one record.
        return run(ObtainListAverages.class, request(HEADER, "<TABLE name=\"TCONSULTAREPORTEPARAMETROS\" alias=\"T\">"
                + "<CRITERION name=\"PARAMETRO1\">" + pAccount + "</CRITERION><RECORD><FIELD name=\"PARAMETRO1\">" + pAccount
                + "</FIELD></RECORD></TABLE>"), seed);
    }

    @Test
    void averagesAreByCutForCheckingAccountsAndByMonthForSavings() throws Exception {
        Detail detail = averages("0401");
        // Row 0 is the November cut, so the later cut comes first. Its start is a java.sql.Date.
        assertEquals(java.sql.Date.valueOf("2026-11-01"), value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO2"));
        // PARAMETRO5 carries the cut's PROMEDIO.
        assertEquals(new BigDecimal("200.00"), value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO5"));
        // Row 1 is the October cut, and PARAMETRO8 carries its PROMEDIOCHEQUESREMESAS.
        assertEquals(new BigDecimal("5.00"), value(detail, "TCONSULTAREPORTEPARAMETROS", 1, "PARAMETRO8"));
        detail = averages("0601");
        // Row 1 is month 202602, spread over its first and last day. These dates come back as
        // strings, unlike the cut dates.
        assertEquals("2026-02-01", value(detail, "TCONSULTAREPORTEPARAMETROS", 1, "PARAMETRO2"));
        assertEquals("2026-02-28", value(detail, "TCONSULTAREPORTEPARAMETROS", 1, "PARAMETRO3"));
        // Row 0 is 202603, and PARAMETRO6 carries its PROMEDIOEFECTIVOMENSUAL.
        assertEquals(new BigDecimal("60.00"), value(detail, "TCONSULTAREPORTEPARAMETROS", 0, "PARAMETRO6"));
        // An account not in TCUENTA leaves just the one record sent in the request.
        assertEquals(1, averages("0999").findTableByName("TCONSULTAREPORTEPARAMETROS").getRecords().size());
    }
}
