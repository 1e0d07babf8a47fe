/*
 * Tests the print commands that build reports, statements, receipts and retention vouchers, each
 * run on a request and SQL seed text through the shared Jobs helpers. Most build on ACCOUNTS:
 * account 0100001 moves from 1000 to 1200 on 2024-02-10 through a deposit of 300 and a withdrawal
 * of 100, and 0100002 holds 500 with no movements. Requests come from report, which fixes the
 * accounting date at 2024-02-29, and field. Assertions read the returned Detail, the seeded tables
 * or report files under target/reports/otros. PERSON and VOUCHERS seed the average-balance and
 * retention tests.
 */
package com.torravio.view.print;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class PrintTest {

    /**
     * Two savings accounts of company 2: 0100001 with 1000 until 2024-02-10 and 1200 since (a
     * deposit of 300 and a withdrawal of 100 that day), 0100002 with 500 and no movements.
     */
    static final String ACCOUNTS = """
            INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CPERSONA_CLIENTE) VALUES ('0100001', %1$s, 2, '04', '01', '101', 10), ('0100002', %1$s, 2, '04', '01', '101', 11);
            INSERT INTO TCUENTASVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, ESTADOCUENTA) VALUES ('0100001', %1$s, 2, '1'), ('0100002', %1$s, 2, '1');
            INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (10, '0100001', %1$s, 2, 'PRI');
            INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CHEQUES, LIBRETA) VALUES (2, '04', '01', '101', %1$s, '0', '1');
            INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA, FDESDE, FCONTABLEDESDE, FCONTABLEHASTA, SALDOMONEDACUENTA) VALUES
              ('0100001', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', TIMESTAMP '2024-02-10 10:00:00', TIMESTAMP '2024-01-01 00:00:00', DATE '2024-01-01', DATE '2024-02-10', 1000),
              ('0100001', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', %1$s, TIMESTAMP '2024-02-10 10:00:00', DATE '2024-02-10', DATE '2999-12-31', 1200),
              ('0100002', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', %1$s, TIMESTAMP '2024-01-01 00:00:00', DATE '2024-01-01', DATE '2999-12-31', 500);
            INSERT INTO TMOVIMIENTOS (PARTICION, NUMEROMENSAJE, STRANSACCION, CCUENTA, CPERSONA_COMPANIA, CATEGORIA, DEBITOCREDITO, VALORMONEDACUENTA, FCONTABLE, CTRANSACCION, FREAL, DETALLE) VALUES
              ('202402', 'D1', 1, '0100001', 2, 'DEPVEF', 'C', 300, DATE '2024-02-10', '2001', TIMESTAMP '2024-02-10 09:00:00', 'DEPOSITO'),
              ('202402', 'D2', 1, '0100001', 2, 'DEPVEF', 'D', 100, DATE '2024-02-10', '2002', TIMESTAMP '2024-02-10 09:30:00', 'RETIRO');
            INSERT INTO VTRANSACCIONESVISTAFECHA (NUMEROMENSAJE, STRANSACCION, CCUENTA, CPERSONA_COMPANIA, FCONTABLE) VALUES ('D1', 1, '0100001', 2, DATE '2024-02-10');
            INSERT INTO TCUENTASALDOSPROMEDIO (CCUENTA, FPROMEDIO, CPERSONA_COMPANIA, PROMEDIOMENSUAL) VALUES ('0100001', '202402', 2, 1100), ('0100001', '202401', 2, 900);
            """.formatted(NOW);

    /**
     * The accounting date is the last day of a leap-year February, and the month tests below
     * depend on it.
     */
    static String report(String pTransaction, String pFields) {
        return request("subsystem=\"04\" transaction=\"" + pTransaction + "\" version=\"01\" accountingdate=\"2024-02-29\"", pFields);
    }

    /**
     * Builds an untyped field; pValue goes in without escaping.
     */
    static String field(String pName, String pValue) {
        return "<FIELD name=\"" + pName + "\">" + pValue + "</FIELD>";
    }

    /**
     * Reads a report file by the name given in the NAME field, decoded with the platform's default
     * charset.
     */
    static String file(String pName) throws Exception {
        return new String(Files.readAllBytes(Paths.get("target/reports/otros", pName)));
    }

    @Test
    void amountAndRatesInWordsWithTheCityAndDate() throws Exception {
        // The seed places office 1/1 in the city CUENCA, sets a late-interest margin of 3.5 for
        // the account's product, and pledges 1500.25 and 500 on it.
        Detail detail = run(ChangeNumberToLetter.class, report("3002", field("NAME", "PAGARE") + field("R_valor", "21,350.07")
                + field("R_CSOLICITUD", "0100001") + field("R_TASA", "11.25")),
                "INSERT INTO TOFICINASSUCURSAL (CPERSONA_COMPANIA, CSUCURSAL, COFICINA, CPAIS, CPROVINCIA, CCIUDAD) VALUES (2, 1, 1, 'EC', '01', '001');"
                + "INSERT INTO TCIUDADES VALUES ('EC', '01', '001', 'ES', 'CUENCA', " + NOW + ");"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CGRUPOBALANCE) VALUES ('0100001', " + NOW + ", 2, '04', '01', '101', '1');"
                + "INSERT INTO TPRODUCTOTASAS (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CATEGORIA, CGRUPOBALANCE, FHASTA, MARGEN) VALUES (2, '04', '01', '101', 'USD', 'INTMOR', '1', " + NOW + ", 3.5);"
                + "INSERT INTO TCUENTASPIGNORADAS VALUES ('0100001', " + NOW + ", 1500.25), ('0100001', " + NOW + ", 500);");
        // 21,350.07 is read with its thousands comma: whole part in words, cents as 07/100 and the
        // CTVS. suffix.
        assertEquals("VEINTIUN MIL TRESCIENTOS CINCUENTA CON 07/100 CTVS.", detail.findFieldByName("R_valorletras").getValue());
        assertEquals("ONCE CON 25/100", detail.findFieldByName("R_LETRASTASANOM").getValue());
        // The late-interest rate in words is the seeded margin 3.5, written as 50/100.
        assertEquals("TRES CON 50/100", detail.findFieldByName("R_LETRASTASAMORA").getValue());
        // The two pledges add up: 1500.25 + 500 = 2000.25, written as 25/100.
        assertEquals("DOS MIL CON 25/100", detail.findFieldByName("R_LETRASVALORPIGNORADO").getValue());
        assertTrue(((String) detail.findFieldByName("R_fecha").getValue()).startsWith("CUENCA, "));
        // The report file is named after NAME and holds name,value lines.
        assertTrue(file("PAGARE.txt").contains("R_valorletras,VEINTIUN MIL"));
    }

    @Test
    void aWholeAmountIsWrittenWithNoCents() throws Exception {
        Detail detail = run(ChangeNumberToLetter.class, report("3002", field("NAME", "PAGARE") + field("R_valor", "1,500")));
        // An amount without decimals still gets 00/100 cents and the CTVS. suffix.
        assertEquals("MIL QUINIENTOS CON 00/100 CTVS.", detail.findFieldByName("R_valorletras").getValue());
    }

    @Test
    void massStatementMonthAndItsMissingMonth() throws Exception {
        Detail detail = run(GenerateMassiveStateAccount.class, report("3003", field("NAME", "ESTADOMASIVO") + field("Anio", "2024") + field("Mes", "02")));
        // Year 2024, month 02 spans 2024-02-01 to 2024-02-29, a leap-year end.
        assertEquals("2024-02-01", detail.findFieldByName("R_Finicial").getValue());
        assertEquals("2024-02-29", detail.findFieldByName("R_Ffinal").getValue());
        // Without Mes the command fails with DVI099.
        TorravioException error = assertThrows(TorravioException.class,
                () -> run(GenerateMassiveStateAccount.class, report("3003", field("NAME", "ESTADOMASIVO") + field("Anio", "2024"))));
        assertEquals("DVI099", error.getCode());
    }

    @Test
    void customerStatementRunsTheMovementsFromTheOpeningBalanceAndLeavesNoRows() throws Exception {
        // The seed adds one TESTADOCUENTA row for another account, 0100002.
        Detail detail = run(StateCreateCustomerAccount.class, report("3004", field("NAME", "ESTADOCUENTA") + field("CUENTA", "0100001")
                + field("R_Finicial", "2024-02-01") + field("R_Ffinal", "2024-02-29")), ACCOUNTS
                + "INSERT INTO TESTADOCUENTA (NUMEROMENSAJE, CCUENTA) VALUES ('M0', '0100002');");
        // The opening balance is the 1000 in force before 2024-02-10, and the closing one is the
        // current 1200, which 1000 + 300 - 100 matches.
        assertEquals(new BigDecimal("1000"), detail.findFieldByName("R_SALDOINICIAL").getValue());
        assertEquals(new BigDecimal("1200"), detail.findFieldByName("R_SALDOFINAL").getValue());
        assertEquals("ESTADOCUENTA.txt", detail.findFieldByName("REPORTE").getValue());
        // One row is expected afterwards, as many as the seed put in, so the statement of 0100001
        // leaves no rows of its own.
        assertEquals(1, rows("SELECT NUMEROMENSAJE FROM TESTADOCUENTA").size());
    }

    @Test
    void occasionalStatementBalancesOfTheAccountAndItsMissingOwner() throws Exception {
        String fields = field("NAME", "ESTADODECUENTAOCACIONAL") + field("CUENTA", "0100001")
                + field("R_Finicial", "2024-02-01") + field("R_Ffinal", "2024-02-29");
        // The request's R_Cpersona of 1 is replaced by 10, the PRI holder of 0100001.
        Detail detail = run(OccasionalStateAccount.class, report("3005", field("R_Cpersona", "1") + fields), ACCOUNTS);
        assertEquals("10", detail.findFieldByName("R_Cpersona").getValue());
        // Initial 1000, accounting 1200 and available 1200. The average is the 900 stored for
        // 202401, not the 1100 of 202402, the month of the accounting date.
        assertArrayEquals(new Object[] {new BigDecimal("1000"), new BigDecimal("1200"), new BigDecimal("1200"), new BigDecimal("900")},
                new Object[] {detail.findFieldByName("R_SALDOINICIAL").getValue(), detail.findFieldByName("R_SALDOCONTABLE").getValue(),
                    detail.findFieldByName("R_SALDODISPONIBLE").getValue(), detail.findFieldByName("R_SALDOPROMEDIOMENSUAL").getValue()});
        // Without R_Cpersona the command fails with DVI171.
        assertEquals("DVI171", assertThrows(TorravioException.class, () -> run(OccasionalStateAccount.class, report("3005", fields), ACCOUNTS)).getCode());
    }

    @Test
    void occasionalStatementOfAnAccountWithoutOwnerKeepsTheCallersPerson() throws Exception {
        Detail detail = run(OccasionalStateAccount.class, report("3005", field("NAME", "ESTADODECUENTAOCACIONAL") + field("CUENTA", "0100002")
                + field("R_Finicial", "2024-02-01") + field("R_Ffinal", "2024-02-29") + field("R_Cpersona", "1")), ACCOUNTS);
        // 0100002 has no TCUENTASPERSONA row, so the caller's person 1 is kept.
        assertEquals("1", detail.findFieldByName("R_Cpersona").getValue());
    }

    @Test
    void statementTableHoldsTheAccountsThatMovedInTheMonth() throws Exception {
        // The seed puts a row for 0100009 in GTESTADOCUENTA before the run.
        Detail detail = run(CreateAccountStatePrintTable.class, report("3006", field("NAME", "ESTADOSCUENTA") + field("Anio", "2024") + field("Mes", "02")),
                ACCOUNTS + "INSERT INTO GTESTADOCUENTA VALUES ('0100009', 1, 1);");
        assertEquals("2024-02-29", detail.findFieldByName("R_FHASTA").getValue());
        assertEquals(1, rows("SELECT CCUENTA FROM GTESTADOCUENTA").size());
        // The single row left is 0100001 with 1000 and 1200: the seeded 0100009 row is gone, and
        // 0100002, without a dated transaction in the month, is not added.
        assertArrayEquals(new Object[] {"0100001", new BigDecimal("1000"), new BigDecimal("1200")},
                (Object[]) rows("SELECT * FROM GTESTADOCUENTA").get(0));
    }

    @Test
    void occasionalStatementBalancesCountTheSolidaryAccountsAvailable() throws Exception {
        // The balance fields go in as 0 and are expected to be overwritten.
        String fields = field("NUMEROCTA", "0100001") + field("R_Finicial", "2024-02-01") + field("R_Ffinal", "2024-02-29")
                + field("R_Saldo", "0") + field("R_SaldoContable", "0") + field("R_SaldoDisponible", "0") + field("R_SaldoPorConfirmar", "0");
        Detail detail = run(CreateBalanceToState.class, report("3005", field("NAME", "ESTADODECUENTAOCACIONAL") + fields),
                ACCOUNTS + "INSERT INTO TCUENTASSOLIDARIAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, CCUENTA_SOLIDARIA) VALUES ('0100001', " + NOW + ", 2, '0100002');");
        assertEquals(new BigDecimal("1000"), detail.findFieldByName("R_Saldo").getValue());
        assertEquals(new BigDecimal("1200"), detail.findFieldByName("R_SaldoContable").getValue());
        // Available adds the solidary account's balance: 1200 from 0100001 plus 500 from 0100002
        // gives 1700.
        assertEquals(new BigDecimal("1700"), detail.findFieldByName("R_SaldoDisponible").getValue());
        // a balance of more digits than a float holds keeps its cents
        assertEquals(new BigDecimal("12345678.91"), run(CreateBalanceToState.class, report("3005", field("NAME", "ESTADODECUENTAOCACIONAL") + fields),
                ACCOUNTS + "UPDATE TSALDOS SET SALDOMONEDACUENTA = 12345678.91 WHERE CCUENTA = '0100001' AND FHASTA = " + NOW + ";")
                .findFieldByName("R_SaldoContable").getValue());
        // When NAME is not ESTADODECUENTAOCACIONAL, R_Saldo keeps the string 0 it was sent with.
        assertEquals("0", run(CreateBalanceToState.class, report("3005", field("NAME", "OTRO") + fields), ACCOUNTS)
                .findFieldByName("R_Saldo").getValue());
    }

    @Test
    void availableBalanceOfEachChecksAccount() throws Exception {
        // Three checks are seeded: 7 on 0100001 with status ORN, 8 on 0100002 with PRO and 9 on
        // 0100002 with PAG.
        Detail detail = run(GetAvailableBalancebyCheck.class, report("3008", field("NAME", "CHEQUES")), ACCOUNTS
                + "INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 0, " + NOW + ", DATE '2024-02-29');"
                + "INSERT INTO TSUCURSALES VALUES (1, 2, " + NOW + ", 'MATRIZ');INSERT INTO TOFICINAS VALUES (1, 2, " + NOW + ", 'CENTRO');"
                + "INSERT INTO TCUENTACHEQUES (CCUENTA, NUMEROCHEQUE, FHASTA, CPERSONA_COMPANIA, CSUCURSAL, COFICINA, CESTATUSCHEQUE, VALORCHEQUE, CUSUARIO) VALUES"
                + " ('0100001', 7, " + NOW + ", 2, 1, 1, 'ORN', 50, 'U1'), ('0100002', 8, " + NOW + ", 2, 1, 1, 'PRO', 60, 'U2'), ('0100002', 9, " + NOW + ", 2, 1, 1, 'PAG', 70, 'U3');");
        // check0 and check1 carry the current balances of 0100001 and 0100002, 1200 and 500, and
        // the third check adds no check2 field.
        assertEquals(new BigDecimal("1200"), detail.findFieldByName("check0").getValue());
        assertEquals(new BigDecimal("500"), detail.findFieldByName("check1").getValue());
        assertEquals(null, detail.findFieldByName("check2"));
    }

    /**
     * Person 10 has identification 0101, and person 11, with 0202, holds 0100002 as PRI.
     */
    static final String PERSON = "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (10, " + NOW + ", '0101'), (11, " + NOW + ", '0202');"
            + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (11, '0100002', " + NOW + ", 2, 'PRI');";

    @Test
    void averageBalancesOfTheClientsAccounts() throws Exception {
        Detail detail = run(GetAverageBalance.class, report("3009", field("NAME", "PROMEDIOS") + field("f1_identificacion", "0101")), ACCOUNTS + PERSON);
        // Identification 0101 leads to person 10's only account, 0100001, whose 202402 average is
        // 1100; person 11's account is not listed.
        assertEquals(new BigDecimal("1100"), detail.findFieldByName("account0").getValue());
        assertEquals(null, detail.findFieldByName("account1"));
    }

    @Test
    void averageBalanceOfAPeriodPrintedAsItsBand() throws Exception {
        Detail detail = run(GetAverageBalanceM.class, report("3009", field("NAME", "PROMEDIOS") + field("f1_identificacion", "0101")
                + field("R_CCUENTA", "0100001") + field("PERIODO", "1;MES ANTERIOR")), ACCOUNTS + PERSON);
        // Only the label after the semicolon is kept.
        assertEquals("MES ANTERIOR", detail.findFieldByName("R_PERIODO").getValue());
        // The average is printed as the band BAJO and not as a number.
        assertEquals("BAJO", detail.findFieldByName("account0").getValue());
    }

    @Test
    void creditStatementOfTheViewCreditAccounts() throws Exception {
        // 0100003 and 0100004 belong to product 02/201, which allows view credit. Only 0100003 has
        // an AUTSOC balance of 800, a CUPO of 1000, instalments of 40 and 5 due 2024-03-05 and the
        // solidary account 0100001. Both have a transaction dated in the month.
        run(CreateCreditStateTable.class, report("3010", field("NAME", "ESTADOCREDITO") + field("Anio", "2024") + field("Mes", "02")), ACCOUNTS
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO) VALUES ('0100003', " + NOW + ", 2, '04', '02', '201'),"
                + " ('0100004', " + NOW + ", 2, '04', '02', '201');INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, ESTADOCUENTA, PERMITECREDITOVISTA) VALUES (2, '04', '02', '201', " + NOW + ", '1', '1');"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA, FCONTABLEDESDE, FCONTABLEHASTA, SALDOMONEDACUENTA) VALUES"
                + " ('0100003', 2, 'AUTSOC', '1', 0, 0, 1, 1, 'USD', " + NOW + ", DATE '2024-01-01', DATE '2999-12-31', 800);"
                + "INSERT INTO TSALDOSCREDITOVISTA (CCUENTA, FCONTABLEHASTA, PARTICION, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, CPERSONA_COMPANIA, FPROXIMOPAGO, VALORPROXIMOPAGO) VALUES"
                + " ('0100003', DATE '2999-12-31', '299912', 'SOBCON', '1', 0, 2, DATE '2024-03-05', 40), ('0100003', DATE '2999-12-31', '299912', 'ISOBC', '1', 0, 2, DATE '2024-03-05', 5);"
                + "INSERT INTO TCUENTASSOLIDARIAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, CCUENTA_SOLIDARIA) VALUES ('0100001', " + NOW + ", 2, '0100003');"
                + "INSERT INTO TCUENTACREDITOVISTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CUPO) VALUES ('0100003', " + NOW + ", 2, 1000);"
                + "INSERT INTO VTRANSACCIONESVISTAFECHA (NUMEROMENSAJE, STRANSACCION, CCUENTA, CPERSONA_COMPANIA, FCONTABLE) VALUES ('D3', 1, '0100003', 2, DATE '2024-02-12'),"
                + " ('D4', 1, '0100004', 2, DATE '2024-02-12');");
        // Row of 0100003 in column order: solidary 0100001, CUPO 1000, AUTSOC balance 800, then 40
        // + 5 = 45 next to its two parts, and the date 2024-03-05.
        assertArrayEquals(new Object[] {"0100003", "0100001", new BigDecimal("1000"), new BigDecimal("800"), new BigDecimal("0"), new BigDecimal("0"),
            new BigDecimal("800"), new BigDecimal("45"), new BigDecimal("40"), new BigDecimal("5"), new BigDecimal("0"),
            java.sql.Date.valueOf("2024-03-05")}, (Object[]) rows("SELECT * FROM GTESTADOCUENTACREDITOVISTA ORDER BY 1").get(0));
        // 0100004 gets a row too, with a null FCOBRO, since it has no instalments.
        assertEquals(java.util.Arrays.asList(java.sql.Date.valueOf("2024-03-05"), null), rows("SELECT FCOBRO FROM GTESTADOCUENTACREDITOVISTA ORDER BY CCUENTA"));
    }

    @Test
    void massStatementRunsInTheBackgroundAndWritesTheReport() throws Exception {
        // STANDIN_COMMANDS lists for 04/3007/01 two steps in order, the massive-statement dates
        // and then the statement table.
        Detail detail = run(GenerateStateAccount.class, report("3007", field("NAME", "ESTADOMASIVO") + field("Anio", "2024") + field("Mes", "02")), ACCOUNTS
                + "INSERT INTO STANDIN_COMMANDS VALUES ('04', '3007', '01', 1, 'com.torravio.view.print.GenerateMassiveStateAccount', NULL),"
                + " ('04', '3007', '01', 2, 'com.torravio.view.print.CreateAccountStatePrintTable', NULL);");
        // By the time run returns, the result code is 0, the report file exists and GTESTADOCUENTA
        // is filled.
        assertTrue(detail.toXml().contains("code=\"0\""));
        assertTrue(file("ESTADOMASIVO.txt").contains("R_Ffinal,2024-02-29"));
        assertEquals("0100001", rows("SELECT CCUENTA FROM GTESTADOCUENTA").get(0));
    }

    @Test
    void receiptOfEachItemWithTheirTotal() throws Exception {
        Detail detail = run(CapitalizeCloseCancelAccountPrint.class, request("subsystem=\"04\" transaction=\"2050\" version=\"01\"",
                field("RECIBO", "") + "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"><RECORD>" + field("CODIGO", "1") + field("CUENTA", "0100001")
                + field("VALOR", "2450.00") + "</RECORD><RECORD>" + field("CODIGO", "2") + field("CUENTA", "0100001") + field("VALOR", "12.35") + "</RECORD></TABLE>"),
                "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA) VALUES ('0100001', " + NOW + ", 2, 'USD');"
                + "INSERT INTO TMONEDAS VALUES ('USD', 'DOLARES', " + NOW + ", 'ES');"
                + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (10, '0100001', " + NOW + ", 2, 'PRI');"
                + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (10, " + NOW + ", 'ANA PEREZ');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONES VALUES ('04', '2050', '01', 'ES', " + NOW + ", 'CIERRE DE CUENTA');"
                + "INSERT INTO TTRANSACCIONRUBROS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, FHASTA, DESCRIPCION) VALUES ('04', '2050', '01', 1, " + NOW + ", 'SALDO A PAGAR'),"
                + " ('04', '2050', '01', 2, " + NOW + ", 'INTERES');");
        // RECIBO goes in empty and comes back with the receipt text; the seed gives the currency
        // name, the holder, the transaction name and the descriptions of items 1 and 2.
        String receipt = (String) detail.findFieldByName("RECIBO").getValue();
        // The message argument prints the whole receipt when the check fails.
        assertTrue(receipt.contains("MONEDA: DOLARES  USUARIO: ADMIN\nFECHA:"), receipt);
        assertTrue(receipt.contains("CLIENTE: ANA PEREZ\nCUENTA: 0100001\nTRANSACCION: CIERRE DE CUENTA\nMENSAJE: M1\n"), receipt);
        // Each item line is 36 characters, the description padded and the amount right-aligned
        // with thousands commas. The total 2,450.00 + 12.35 = 2,462.35 follows.
        assertTrue(receipt.endsWith("SALDO A PAGAR               2,450.00\nINTERES                        12.35\nValor Total:                2,462.35\nFIN DEL COMPROBANTE\n"), receipt);
    }

    /**
     * Three February vouchers on 0100001: subaccounts 0 and 1 at point 001 and subaccount 2 at
     * point 009. Only point 001 has a CRT range, whose current serial is 41.
     */
    static final String VOUCHERS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA) VALUES ('0100001', " + NOW + ", 2, '04');"
            + "INSERT INTO TCUENTACOMPROBANTESRETENCION (CCUENTA, SUBCUENTA, CPERSONA, CPERSONA_COMPANIA, FHASTA, FDESDE, VALORRETENIDO, CCONCEPTORETENCIONFUENTE, CTIPODOCUMENTOFACTURACION, ANULADA, CPUNTOTRABAJO) VALUES"
            + " ('0100001', 0, 10, 2, " + NOW + ", TIMESTAMP '2024-02-05 00:00:00', 3, '323A', 'CRT', '0', '001'),"
            + " ('0100001', 1, 10, 2, " + NOW + ", TIMESTAMP '2024-02-20 00:00:00', 4, '323B1', 'CRT', '0', '001'),"
            + " ('0100001', 2, 10, 2, " + NOW + ", TIMESTAMP '2024-02-21 00:00:00', 5, '323A', 'CRT', '0', '009');"
            + "INSERT INTO TRANGOSPUNTOSFACTURACION VALUES (2, '001', 1, 'CRT', " + NOW + ", 'AUT77', 41);";

    @Test
    void vouchersOfTheMonthTakeTheRangesNextSerials() throws Exception {
        run(PrintRetention.class, report("3011", field("NAME", "RETENCIONES") + field("ANIO", "2024") + field("MES", "02")), VOUCHERS);
        // Point 001 vouchers take 41 and 42, written as the point, a dash and nine zero-padded
        // digits; the point 009 voucher, with no range, gets no number.
        assertEquals(java.util.Arrays.asList("001-000000041", "001-000000042", null),
                rows("SELECT NUMEROCOMPROBANTE FROM TCUENTACOMPROBANTESRETENCION ORDER BY SUBCUENTA"));
        // Two serials used move the current serial from 41 to 43.
        assertEquals(43L, ((Number) rows("SELECT SERIEACTUAL FROM TRANGOSPUNTOSFACTURACION").get(0)).longValue());
    }

    @Test
    void aVoucherDatedLaterOnTheMonthsLastDayIsEmitted() throws Exception {
        run(PrintRetention.class, report("3011", field("NAME", "RETENCIONES") + field("ANIO", "2024") + field("MES", "02")), VOUCHERS
                + "INSERT INTO TCUENTACOMPROBANTESRETENCION (CCUENTA, SUBCUENTA, CPERSONA, CPERSONA_COMPANIA, FHASTA, FDESDE, VALORRETENIDO, CCONCEPTORETENCIONFUENTE,"
                + " CTIPODOCUMENTOFACTURACION, ANULADA, CPUNTOTRABAJO) VALUES ('0100001', 3, 10, 2, " + NOW + ", TIMESTAMP '2024-02-29 10:30:00', 6, '323A', 'CRT', '0', '001');");
        // A voucher at 10:30 on 2024-02-29 still falls in February and takes a third serial, so
        // the range ends at 44.
        assertEquals(44L, ((Number) rows("SELECT SERIEACTUAL FROM TRANGOSPUNTOSFACTURACION").get(0)).longValue());
    }

    @Test
    void certificatesOfTheMonthAreEmittedAndTheLastExpired() throws Exception {
        run(PrintRetencionView.class, report("3012", field("NAME", "CERTIFICADO") + "<FIELD name=\"R_MESANIO\" type=\"java.sql.Date\">2024-02-01</FIELD>"), VOUCHERS);
        // Rows with an emission time are counted in two groups, those whose FHASTA equals NOW and
        // the rest, and the counts sorted in descending order are expected to be 2 and 1.
        assertEquals("[2, 1]", rows("SELECT COUNT(*) FROM TCUENTACOMPROBANTESRETENCION WHERE FREALEMISION IS NOT NULL GROUP BY FHASTA = " + NOW + " ORDER BY 1 DESC").toString());
    }
}
