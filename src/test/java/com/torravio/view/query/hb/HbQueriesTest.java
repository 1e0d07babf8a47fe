/*
 * Checks the home-banking query classes by running each one against SQL seed scripts and reading
 * back the Detail it returns. Each test builds an XML request with query, table, crit and field,
 * then passes it to Jobs.run together with the query class and one or more seed strings. It reads
 * the filled tables with column or Jobs.value. The shared seeds ACCOUNTS, MOVES, VISTA and
 * TRANSFERS are string constants; tests extend them by concatenation into new local strings, so
 * adding rows for one test never changes the constants the others use. Every expected number is
 * worked out by hand from the seeded rows.
 */
package com.torravio.view.query.hb;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Fixtures use company 2, subsystem 04 and person 100 throughout. Balances, movements and
 * transfers are small decimals, so each expected total can be added up directly from the seed rows
 * quoted in the test.
 */
class HbQueriesTest {

    /**
     * Person 100 holds checking 0401 (500 cash, 100 local checks), savings 0402 (250), the
     * immobilized 0404 and the management accounts 0406 and 0407 of group 90; its CTS 0403 (80)
     * has no person row.
     */
    private static final String ACCOUNTS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO,"
            + " CPRODUCTO, CMONEDA, NOMBRECUENTA, CESTATUSCUENTA, CPERSONA_CLIENTE, CCONDICIONOPERATIVA, CUENTAINTERBANCARIA) VALUES"
            + " ('0401', " + NOW + ", 2, '04', '01', '0001', 'USD', 'ANA CORRIENTE', '002', 100, 'NOR', 'CCI1'),"
            + " ('0402', " + NOW + ", 2, '04', '02', '0002', 'USD', 'ANA AHORROS', '002', 100, 'RET', NULL),"
            + " ('0403', " + NOW + ", 2, '04', '03', '0003', 'PEN', 'ANA CTS', '002', 100, 'NOR', NULL),"
            + " ('0404', " + NOW + ", 2, '04', '01', '0001', 'USD', 'ANA INACTIVA', '003', 100, 'NOR', NULL),"
            + " ('0406', " + NOW + ", 2, '04', '90', '0090', 'USD', 'GERENCIA COMPRAS', '002', 100, 'NOR', NULL),"
            + " ('0407', " + NOW + ", 2, '04', '90', '0090', 'USD', 'GERENCIA PAGOS', '002', 100, 'DEP', NULL);"
            + "INSERT INTO TMONEDAS (CMONEDA, DESCRIPCION, FHASTA) VALUES ('USD', 'DOLAR', " + NOW + "), ('PEN', 'SOL', " + NOW + ");"
            + "INSERT INTO TGRUPOSPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, FHASTA, DESCRIPCION, CPERSONA_COMPANIA, CIDIOMA) VALUES ('04', '01', " + NOW + ", 'CORRIENTES', 2, 'ES'), ('04', '02', " + NOW + ", 'AHORROS', 2, 'ES'),"
            + " ('04', '03', " + NOW + ", 'CTS', 2, 'ES'), ('04', '90', " + NOW + ", 'GERENCIA', 2, 'ES');"
            + "INSERT INTO TPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CIDIOMA, DESCRIPCION, CPERSONA_COMPANIA) VALUES ('04', '01', '0001', " + NOW + ", 'ES', 'CUENTA CORRIENTE', 2), ('04', '02', '0002', " + NOW + ", 'ES', 'AHORRO', 2),"
            + " ('04', '03', '0003', " + NOW + ", 'ES', 'CTS', 2), ('04', '90', '0090', " + NOW + ", 'ES', 'CUENTA GERENCIA', 2);"
            + "INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CHEQUES, LIBRETA) VALUES"
            + " (2, '04', '01', '0001', " + NOW + ", '1', '0'), (2, '04', '02', '0002', " + NOW + ", '0', '1'), (2, '04', '03', '0003', " + NOW + ", NULL, '0'),"
            + " (2, '04', '90', '0090', " + NOW + ", '0', '0');"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA,"
            + " FHASTA, SALDOMONEDACUENTA) VALUES ('0401', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 500.00),"
            + " ('0401', 2, 'DEPVCL', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 100.00), ('0402', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 250.00),"
            + " ('0403', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'PEN', " + NOW + ", 80.00);"
            + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (100, '0401', " + NOW + ", 2, 'TIT'),"
            + " (100, '0402', " + NOW + ", 2, 'TIT'), (100, '0404', " + NOW + ", 2, 'TIT'), (100, '0406', " + NOW + ", 2, 'TIT'), (100, '0407', " + NOW + ", 2, 'TIT');"
            + "INSERT INTO TESTATUSCUENTA VALUES ('04', '002', " + NOW + ", 'ACTIVA'), ('04', '003', " + NOW + ", 'INMOVILIZADA');";

    /**
     * Movements of 0401: a cash deposit of 200 on the 10th (document 11, imaged), a withdrawal of
     * 30 and its fee of 2.50 on the 15th, the accounting date; an interest credit, a hidden
     * debit note and a reversed deposit of 50 on the 15th. Cash was 330 before the 10th; the
     * current balances hold from the 10th.
     */
    private static final String MOVES = "INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 1, " + NOW + ", DATE '2026-12-15');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONES VALUES ('04', '1001', '01', 'ES', " + NOW + ", 'DEPOSITO EFECTIVO'),"
            + " ('04', '2001', '01', 'ES', " + NOW + ", 'RETIRO'), ('04', '3001', '01', 'ES', " + NOW + ", 'NOTA DEBITO');"
            + "INSERT INTO TTRANSACCIONRUBROS (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, FHASTA, DESCRIPCION) VALUES ('04', '1001', '01', 1, " + NOW + ", 'DEPOSITO'), ('04', '2001', '01', 1, " + NOW + ", 'RETIRO CAJA'),"
            + " ('04', '2001', '01', 2, " + NOW + ", 'COMISION'), ('04', '3001', '01', 1, " + NOW + ", 'NOTA');"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CGRUPOBALANCE, TIENETARIFARIO,"
            + " CALCULAIMPUESTO, OCULTAESTADODECUENTA) VALUES ('04', '1001', '01', 1, '1', '0', '0', NULL), ('04', '2001', '01', 1, '1', '0', '0', '0'),"
            + " ('04', '2001', '01', 2, '4', '1', '0', '0'), ('04', '3001', '01', 1, '1', '0', '0', '1');"
            + "INSERT INTO TRUBROSMULTIDESCRIPCION VALUES ('04', '2001', '01', 2, " + NOW + ", 'COMISION MANTENIMIENTO');"
            + "INSERT INTO TMOVIMIENTOS (NUMEROMENSAJE, STRANSACCION, PARTICION, CCUENTA, CPERSONA_COMPANIA, CATEGORIA, RUBRO, DEBITOCREDITO,"
            + " VALORMONEDACUENTA, FCONTABLE, CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION, NUMERODOCUMENTO, FREAL, CUSUARIO, CCANAL,"
            + " REVERSO, DETALLE, CTIPOSALDOCATEGORIA, CSUBSISTEMA, CSUCURSAL_ORIGEN, COFICINA_ORIGEN, CMONEDA_MOVIMIENTO) VALUES"
            + " ('M1', 1, '1', '0401', 2, 'DEPVEF', 1, 'C', 200.00, DATE '2026-12-10', '04', '1001', '01', '11', TIMESTAMP '2026-12-10 09:00:00', 'CAJ1', 'OFI', '0', 'DEP', 'SAL', '04', 1, 1, 'USD'),"
            + " ('M2', 1, '1', '0401', 2, 'DEPVEF', 1, 'D', 30.00, DATE '2026-12-15', '04', '2001', '01', '12', TIMESTAMP '2026-12-15 10:30:00', 'CAJ1', 'OFI', '0', 'RET', 'SAL', '04', 1, 1, 'USD'),"
            + " ('M2', 2, '1', '0401', 2, 'DEPVEF', 2, 'D', 2.50, DATE '2026-12-15', '04', '2001', '01', NULL, TIMESTAMP '2026-12-15 10:31:00', 'CAJ1', 'OFI', '0', NULL, 'SAL', '04', 1, 1, 'USD'),"
            + " ('M3', 1, '1', '0401', 2, 'INTERS', 1, 'C', 5.00, DATE '2026-12-15', '04', '1001', '01', NULL, TIMESTAMP '2026-12-15 12:00:00', 'CAJ1', 'OFI', '0', NULL, 'SAL', '04', 1, 1, 'USD'),"
            + " ('M4', 1, '1', '0401', 2, 'DEPVEF', 1, 'D', 10.00, DATE '2026-12-15', '04', '3001', '01', NULL, TIMESTAMP '2026-12-15 12:30:00', 'CAJ1', 'OFI', '0', NULL, 'SAL', '04', 1, 1, 'USD'),"
            + " ('M5', 1, '1', '0401', 2, 'DEPVEF', 1, 'C', 50.00, DATE '2026-12-15', '04', '1001', '01', NULL, TIMESTAMP '2026-12-15 13:00:00', 'CAJ1', 'WEB', '1', NULL, 'SAL', '04', 1, 1, 'USD');"
            + "INSERT INTO TSUCURSALES VALUES (1, 2, " + NOW + ", 'MATRIZ');"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA,"
            + " FHASTA, SALDOMONEDACUENTA, FCONTABLEDESDE, FCONTABLEHASTA) VALUES ('0401', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD',"
            + " TIMESTAMP '2026-12-10 09:00:00', 330.00, DATE '2026-11-01', DATE '2026-12-10');"
            + "UPDATE TSALDOS SET FCONTABLEDESDE = DATE '2026-12-10', FCONTABLEHASTA = DATE '2999-12-31' WHERE FHASTA = " + NOW + ";";

    /**
     * Wraps a body in a request for subsystem 04, transaction 2001, version 01. Tests that need a
     * role call request directly with the same attributes plus role, instead of using this helper.
     */
    private static String query(String pBody) {
        return request("subsystem=\"04\" transaction=\"2001\" version=\"01\"", pBody);
    }

    /**
     * pInside goes in verbatim. It can hold RECORD rows that prefill the table, or CRITERION
     * elements; an empty string gives an empty table.
     */
    private static String table(String pName, String pAlias, String pInside) {
        return "<TABLE name=\"" + pName + "\" alias=\"" + pAlias + "\">" + pInside + "</TABLE>";
    }

    /**
     * A null value yields a self-closing CRITERION with null="true" rather than an element with
     * empty text. The LOV tests use this to send a criterion that carries no value.
     */
    private static String crit(String pName, String pValue) {
        return pValue == null ? "<CRITERION name=\"" + pName + "\" null=\"true\"/>" : "<CRITERION name=\"" + pName + "\">" + pValue + "</CRITERION>";
    }

    /**
     * The value is inserted as is, with no XML escaping, so values built here must not contain <
     * or &.
     */
    private static String field(String pName, String pValue) {
        return "<FIELD name=\"" + pName + "\">" + pValue + "</FIELD>";
    }

    /**
     * Collects one field from each record of the table found by alias, in record order. The result
     * is compared with List.of(...), so both the order and the value types (String, BigDecimal,
     * Integer) must match.
     */
    private static List<Object> column(Detail pDetail, String pAlias, String pField) {
        return pDetail.findTableByAlias(pAlias).getRecords().stream().map(r -> r.findFieldByName(pField).getValue()).collect(Collectors.toList());
    }

    /**
     * Shared request body for the client position tests: person 100 and three empty TCUENTA tables
     * told apart only by their alias.
     */
    private static final String POSITION = field("CPERSONA", "100") + table("TCUENTA", "CORRIENTES", "")
            + table("TCUENTA", "AHORROS", "") + table("TCUENTA", "CTS", "");

    /**
     * The product of 0401 has the checks flag '1', so 0401 alone goes to CORRIENTES. AHORROS takes
     * the other active accounts (status 002) in account order, whether their checks flag is '0' or
     * NULL. The immobilized 0404 (status 003) is in neither table.
     */
    @Test
    void clientPositionSplitsActiveAccountsByChecksWithTheirBalances() throws Exception {
        Detail detail = run(ClientPosition.class, query(POSITION), ACCOUNTS);
        assertEquals(List.of("0401"), column(detail, "CORRIENTES", "CCUENTA"));
        // The accounting balance of 0401 is its cash row plus its local checks row: 500.00 +
        // 100.00 = 600.00. The available balance is the cash row alone and the retained balance is
        // the checks row.
        assertEquals(new BigDecimal("600.00"), value(detail, "TCUENTA", 0, "SALDOCONTABLE"));
        assertEquals(new BigDecimal("500.00"), value(detail, "TCUENTA", 0, "SALDODISPONIBLE"));
        assertEquals(new BigDecimal("100.00"), value(detail, "TCUENTA", 0, "SALDORETENIDO"));
        // MONEDADESCRIPCION is the TMONEDAS description for USD.
        assertEquals("DOLAR", value(detail, "TCUENTA", 0, "MONEDADESCRIPCION"));
        assertEquals(List.of("0402", "0403", "0406", "0407"), column(detail, "AHORROS", "CCUENTA"));
        // These are group descriptions from TGRUPOSPRODUCTO, not product descriptions: savings
        // reads AHORROS, not AHORRO, and both group 90 accounts read GERENCIA.
        assertEquals(List.of("AHORROS", "CTS", "GERENCIA", "GERENCIA"), column(detail, "AHORROS", "PRODUCTODESCRIPCION"));
        // Reruns with AHORROS already holding a record for account OLD. The expected list is
        // unchanged, so sent records are replaced, not appended to.
        detail = run(ClientPosition.class, query(POSITION.replace(table("TCUENTA", "AHORROS", ""), table("TCUENTA", "AHORROS", "<RECORD>" + field("CCUENTA", "OLD") + "</RECORD>"))), ACCOUNTS);
        assertEquals(List.of("0402", "0403", "0406", "0407"), column(detail, "AHORROS", "CCUENTA"));
    }

    /**
     * ClientPositionCheckingAccounts fills only CORRIENTES. AHORROS is sent empty in the same
     * request and is expected back empty.
     */
    @Test
    void checkingAccountsListGroupOneAndWithoutPersonLeaveTheTable() throws Exception {
        Detail detail = run(ClientPositionCheckingAccounts.class, query(POSITION), ACCOUNTS);
        assertEquals(List.of("0401"), column(detail, "CORRIENTES", "CCUENTA"));
        assertEquals(new BigDecimal("100.00"), value(detail, "TCUENTA", 0, "SALDORETENIDO"));
        assertEquals(0, detail.findTableByAlias("AHORROS").getRecords().size());
        // The second request has no CPERSONA field. The sent CORRIENTES record with OLD is
        // expected back untouched.
        detail = run(ClientPositionCheckingAccounts.class, query(table("TCUENTA", "CORRIENTES", "<RECORD>" + field("CCUENTA", "OLD") + "</RECORD>")), ACCOUNTS);
        assertEquals(List.of("OLD"), column(detail, "CORRIENTES", "CCUENTA"));
    }

    /**
     * Only group 02 is listed: 0402, whose single cash row gives 250.00 as its available balance.
     * The CTS table in the same request is not filled.
     */
    @Test
    void savingsAccountsListGroupTwo() throws Exception {
        Detail detail = run(ClientPositionSavingsAccounts.class, query(POSITION), ACCOUNTS);
        assertEquals(List.of("0402"), column(detail, "AHORROS", "CCUENTA"));
        assertEquals(List.of(new BigDecimal("250.00")), column(detail, "AHORROS", "SALDODISPONIBLE"));
        assertEquals(0, detail.findTableByAlias("CTS").getRecords().size());
    }

    /**
     * Group 03 gives 0403 even though TCUENTASPERSONA has no row for it, so listing it does not
     * depend on the person-account link. Its PEN currency reads SOL, and its one balance row gives
     * 80.00.
     */
    @Test
    void ctsAccountsListGroupThree() throws Exception {
        Detail detail = run(ClientPositionCTSAccounts.class, query(POSITION), ACCOUNTS);
        assertEquals(List.of("0403"), column(detail, "CTS", "CCUENTA"));
        assertEquals(List.of("SOL"), column(detail, "CTS", "MONEDADESCRIPCION"));
        assertEquals(List.of(new BigDecimal("80.00")), column(detail, "CTS", "SALDOCONTABLE"));
    }

    /**
     * Role 1 lists every account with a TCUENTASPERSONA row for person 100, in the order 0402,
     * 0401, 0404, 0406, 0407. 0403 has no such row and is missing. The immobilized 0404 stays in
     * the list, and its status comes back as an English/Spanish pair.
     */
    @Test
    void bySubsystemListsThePersonsAccountsOrTheOnesHomeBankingAllowsOrOneAccount() throws Exception {
        String vista = field("CPERSONA", "100") + table("TCUENTA", "VISTA", "");
        Detail detail = run(ClientPositionBySubsystem.class, request("subsystem=\"04\" transaction=\"2001\" version=\"01\" role=\"1\"", vista), ACCOUNTS);
        assertEquals(List.of("0402", "0401", "0404", "0406", "0407"), column(detail, "VISTA", "CCUENTA"));
        assertEquals("IMMOBILIZED/INMOVILIZADA", value(detail, "TCUENTA", 2, "ESTATUS"));
        // Grants user WEB1 home-banking access to 0402 only.
        String web = ACCOUNTS + "INSERT INTO TROLTRANSACCIONESIBANKING VALUES (2, 100, '0402', 'WEB1', '18', '4000', " + NOW + ");";
        // Role 17, with the request's ADMIN user swapped for WEB1, narrows the list to the
        // accounts granted in TROLTRANSACCIONESIBANKING, which here is only 0402.
        detail = run(ClientPositionBySubsystem.class, request("subsystem=\"04\" transaction=\"2001\" version=\"01\" role=\"17\"", vista)
                .replace("ADMIN", "WEB1"), web);
        assertEquals(List.of("0402"), column(detail, "VISTA", "CCUENTA"));
        // A CCUENTA field limits the result to that one account. Under role 1 the grant table does
        // not filter, so 0401 comes back with 600.00.
        detail = run(ClientPositionBySubsystem.class, request("subsystem=\"04\" transaction=\"2001\" version=\"01\" role=\"1\"",
                field("CCUENTA", "0401") + vista), web);
        assertEquals(List.of(new BigDecimal("600.00")), column(detail, "VISTA", "SALDOCONTABLE"));
        // Under role 17 the single account must also be granted to WEB1. 0401 gives an empty
        // table, while 0402 gives its 250.00.
        String one = request("subsystem=\"04\" transaction=\"2001\" version=\"01\" role=\"17\"", field("CCUENTA", "0401") + vista).replace("ADMIN", "WEB1");
        assertEquals(List.of(), column(run(ClientPositionBySubsystem.class, one, web), "VISTA", "CCUENTA"));
        assertEquals(List.of(new BigDecimal("250.00")), column(run(ClientPositionBySubsystem.class, one.replace("0401", "0402"), web), "VISTA", "SALDOCONTABLE"));
    }

    /**
     * Only three movements of 0401 are paged: M1, M2/1 and M2/2. The interest M3, the hidden note
     * M4 and the reversed M5 do not appear. Balances are worked backwards from the available
     * 500.00: the fee row shows 500.00, the withdrawal before it 500.00 + 2.50 = 502.50, and M1
     * before that 502.50 + 30.00 = 532.50.
     */
    @Test
    void byAccountPagesTheMovementsWithTheBalanceWorkedBackFromTheAvailable() throws Exception {
        // Asks for page 1 with two records per page, so the three listed movements spill one row
        // onto page 2.
        String body = field("CCUENTA", "0401") + "<TABLE name=\"VTRANSACCIONESSALDO\" alias=\"V\" page=\"1\" records=\"2\"/>";
        // Lower-cases the quoted ES in the request text. The page 1 assertions still expect the
        // Spanish item descriptions.
        Detail detail = run(ClientPositionByAccount.class, query(body).replace("\"ES\"", "\"es\""), ACCOUNTS, MOVES);
        // CCI is the CUENTAINTERBANCARIA of 0401, and SALDO_DISP is its cash row.
        assertEquals("CCI1", detail.findFieldByName("CCI").getValue());
        assertEquals(new BigDecimal("500.00"), detail.findFieldByName("SALDO_DISP").getValue());
        // HasMorePages is the string "1" because page 2 still holds M1.
        assertEquals("1", detail.findTableByAlias("V").getHasMorePages());
        // Each description is the channel, a hyphen with no space, then the item description from
        // TTRANSACCIONRUBROS.
        assertEquals(List.of("OFI-RETIRO CAJA", "OFI-COMISION"), column(detail, "V", "DESCRIPCION"));
        assertEquals(List.of(new BigDecimal("502.50"), new BigDecimal("500.00")), column(detail, "V", "SALDO"));
        // Debit rows carry their credit value as the text 0.00, not as a BigDecimal.
        assertEquals(List.of("0.00", "0.00"), column(detail, "V", "VALORCREDITOCUENTA"));
        // Page 2 is run without the lower-case change. Its one row still carries the value it has
        // in the full backward chain, 532.50, rather than a chain restarted from the available
        // balance.
        detail = run(ClientPositionByAccount.class, query(body.replace("page=\"1\"", "page=\"2\"")), ACCOUNTS, MOVES);
        assertEquals(List.of("M1"), column(detail, "V", "NUMEROMENSAJE"));
        assertEquals(List.of(new BigDecimal("532.50")), column(detail, "V", "SALDO"));
    }

    /**
     * Selects one movement by account, message number and sequence: M2 sequence 1, the 30.00
     * withdrawal.
     */
    @Test
    void byAccountTransactionGivesOneMovementWithItsDateTimeAndSign() throws Exception {
        String criteria = crit("CCUENTA", "0401") + crit("NUMEROMENSAJE", "M2") + crit("STRANSACCION", "1");
        Detail detail = run(ClientPositionByAccountTransaction.class, query(table("TMOVIMIENTOS", "MOVIMIENTOS", criteria)), ACCOUNTS, MOVES);
        // NOMBRE is the TCUENTA name of 0401.
        assertEquals("ANA CORRIENTE", detail.findFieldByName("NOMBRE").getValue());
        Record record = detail.findTableByName("TMOVIMIENTOS").getRecords().get(0);
        // Both values come from the FREAL timestamp of M2: its date part under FREAL and its time
        // part under FCONTABLE.
        assertEquals("2026-12-15", record.findFieldByName("FREAL").getValue());
        assertEquals("10:30:00", record.findFieldByName("FCONTABLE").getValue());
        // A debit comes back as negative text.
        assertEquals("-30.00", record.findFieldByName("VALORMONEDACUENTA").getValue());
        // The office name comes from branch 1 in TSUCURSALES.
        assertEquals("MATRIZ", record.findFieldByName("TOFICINAS+NOMBRE").getValue());
        // An unknown message M9 still yields a first record, but that record has no fields.
        detail = run(ClientPositionByAccountTransaction.class, query(table("TMOVIMIENTOS", "MOVIMIENTOS", criteria.replace("M2", "M9"))), ACCOUNTS, MOVES);
        assertTrue(detail.findTableByName("TMOVIMIENTOS").getRecords().get(0).getFields().isEmpty());
    }

    /**
     * Lists the movements of 0401 on the accounting date of branch 1. Debit and credit are split
     * into text columns, with the other side blank. M1 falls on an earlier day, and M3 and M4 are
     * absent. The reversed M5 is listed as a WEB credit of 50.00 with a fixed reversal
     * description.
     */
    @Test
    void byConceptListsTheVisibleMovementsOfTheAccountingDate() throws Exception {
        Detail detail = run(ClientPositionByConcept.class, query(field("CCUENTA", "0401") + table("TMOVIMIENTOS", "VISTACONCEPT", "")), ACCOUNTS, MOVES);
        // The fee takes its description from TRUBROSMULTIDESCRIPCION rather than
        // TTRANSACCIONRUBROS. Unlike ClientPositionByAccount, a space follows the hyphen.
        assertEquals(List.of("OFI- RETIRO CAJA", "OFI- COMISION MANTENIMIENTO", "WEB-REVERSODEPOSITO"), column(detail, "VISTACONCEPT", "DESCRIPCION"));
        assertEquals(List.of("30.00", "2.50", ""), column(detail, "VISTACONCEPT", "DEBITO"));
        assertEquals(List.of("", "", "50.00"), column(detail, "VISTACONCEPT", "CREDITO"));
        // FDESDE returns the accounting date used as the filter.
        assertEquals("2026-12-15", value(detail, "TMOVIMIENTOS", 0, "FDESDE"));
    }

    /**
     * With no SINCE, the period starts on the first of the accounting month. The opening balance
     * is the one in force the day before; only the historical 330.00 row covers that day, because
     * the current rows start on M1's day. The running balance is 330.00 + 200.00 = 530.00, then −
     * 30.00 = 500.00, − 2.50 = 497.50, and + 50.00 for the reversed deposit = 547.50. M3 and M4
     * are not listed. FEES sums the fee item, and the closing balance equals the last running
     * balance.
     */
    @Test
    void byDateRunsTheBalanceFromTheDayBeforeTheMonthAndSumsTheFees() throws Exception {
        // Asks for up to ten movements in CONSOLIDATED and a SUMMARY table for the totals.
        String body = field("CCUENTA", "0401") + "<TABLE name=\"TMOVIMIENTOS\" alias=\"CONSOLIDATED\" records=\"10\"/>" + table("RESUMEN", "SUMMARY", "");
        // Adds document 11 of 0401 with image 7, plus the office and city rows for branch 1,
        // office 1. These are looked up for M1, the first listed movement.
        String seed = MOVES + "INSERT INTO TCUENTADOCUMENTOS (CPERSONA_COMPANIA, CCUENTA, NUMERODOCUMENTO, FHASTA, CIMAGEN) VALUES (2, '0401', '11', " + NOW + ", 7);"
                + "INSERT INTO TIMAGENES VALUES (7, " + NOW + ", X'48656C6C6F'); INSERT INTO TOFICINAS VALUES (1, 2, " + NOW + ", 'CENTRO');"
                + "INSERT INTO TOFICINASSUCURSAL (CPERSONA_COMPANIA, CSUCURSAL, COFICINA, CPAIS, CPROVINCIA, CCIUDAD) VALUES (2, 1, 1, 'PE', '15', '01');"
                + "INSERT INTO TCIUDADES (CPAIS, CPROVINCIA, CCIUDAD, CIDIOMA, NOMBRE, FHASTA) VALUES ('PE', '15', '01', 'ES', 'LIMA', " + NOW + ");";
        Detail detail = run(ClientPositionByDate.class, query(body), ACCOUNTS, seed);
        assertEquals("2026-12-01", detail.findFieldByName("SINCE").getValue());
        assertEquals(List.of("530.00", "500.00", "497.50", "547.50"), column(detail, "CONSOLIDATED", "SALDO"));
        // The image of M1's document comes back as Base64 text.
        assertEquals("SGVsbG8=", value(detail, "TMOVIMIENTOS", 0, "IMAGEN"));
        assertEquals("LIMA", value(detail, "TMOVIMIENTOS", 0, "CIUDAD"));
        assertEquals("330.00", value(detail, "RESUMEN", 0, "INITIALBALANCE"));
        assertEquals("2.50", value(detail, "RESUMEN", 0, "FEES"));
        assertEquals("547.50", value(detail, "RESUMEN", 0, "CLOSINGBALANCE"));
        // SINCE in day/month/two-digit-year form and TO in ISO form are both accepted. The period
        // now starts after M1, and the day before SINCE is covered by the current rows: 500.00
        // cash plus 100.00 checks. That gives an opening balance of 600.00 and running balances of
        // 570.00, 567.50 and 617.50.
        detail = run(ClientPositionByDate.class, query(field("SINCE", "12/12/26") + field("TO", "2026-12-15") + body), ACCOUNTS, seed);
        assertEquals(List.of("OFI- RETIRO CAJA", "OFI- COMISION MANTENIMIENTO", "WEB-REVERSODEPOSITO"), column(detail, "CONSOLIDATED", "DESCRIPCION"));
        assertEquals("600.00", value(detail, "RESUMEN", 0, "INITIALBALANCE"));
        assertEquals(List.of("570.00", "567.50", "617.50"), column(detail, "CONSOLIDATED", "SALDO"));
    }

    /**
     * Lists the USD accounts of person 100 that match 04%, outside group 90: 0401, 0402 and 0404.
     * 0406 and 0407 drop out. 0404 has no TSALDOS row, so its available balance comes back as
     * BigDecimal.ZERO under the joined name VSALDODISPONIBLE+SALDODISPONIBLE.
     */
    @Test
    void accountQueryListsThePersonsAccountsOutsideAGroupWithTheirAvailableBalance() throws Exception {
        String criteria = crit("CPERSONA", "100") + crit("CSUBSISTEMA", "04") + crit("CGRUPOPRODUCTO", "90") + crit("CESTATUSCUENTA", "002")
                + crit("CCUENTA", "04%") + crit("CMONEDA", "USD");
        Detail detail = run(LOVAccountQuery.class, query(table("VCUENTASPERSONAPRINCIPAL", "V", criteria)), ACCOUNTS);
        assertEquals(List.of("0401", "0402", "0404"), column(detail, "V", "CCUENTA"));
        assertEquals(List.of(new BigDecimal("500.00"), new BigDecimal("250.00"), BigDecimal.ZERO), column(detail, "V", "VSALDODISPONIBLE+SALDODISPONIBLE"));
        // DESCRIPCIONPRODUCTO is the TPRODUCTO description, AHORRO, not the group description
        // AHORROS.
        assertEquals("AHORRO", value(detail, "VCUENTASPERSONAPRINCIPAL", 1, "DESCRIPCIONPRODUCTO"));
    }

    /**
     * Only group 90 accounts are listed, matched on name regardless of case: "compras" finds only
     * 0406. A null name criterion lists both accounts, in name order, which here is also account
     * order.
     */
    @Test
    void managementAccountsAreTheActiveGroupNinetyOnesByName() throws Exception {
        Detail detail = run(LOVCuentasGerencia.class, query(table("TCUENTA", "TEMP", crit("CCUENTA", null) + crit("NOMBRECUENTA", "compras"))), ACCOUNTS);
        assertEquals(List.of("0406"), column(detail, "TEMP", "CCUENTA"));
        detail = run(LOVCuentasGerencia.class, query(table("TCUENTA", "TEMP", crit("CCUENTA", null) + crit("NOMBRECUENTA", null))), ACCOUNTS);
        assertEquals(List.of("GERENCIA COMPRAS", "GERENCIA PAGOS"), column(detail, "TEMP", "NOMBRECUENTA"));
    }

    /**
     * A TPERSONA row is added for person 100. Accounts of subsystem 04 in the given group whose
     * name matches "ana" regardless of case are listed: group 01 gives 0401 and the immobilized
     * 0404.
     */
    @Test
    void personAccountsAreThoseOfTheGroupWhoseNameMatches() throws Exception {
        String seed = ACCOUNTS + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (100, " + NOW + ", 'ANA PEREZ');";
        String criteria = crit("CCUENTA", null) + crit("NOMBRECUENTA", "ana") + crit("GRUPOPRODUCTO", "01") + crit("SUBSISTEMA", "04");
        Detail detail = run(LOVCuentasPersona.class, query(table("TCUENTA", "TEMP", criteria)), seed);
        assertEquals(List.of("0401", "0404"), column(detail, "TEMP", "CCUENTA"));
        // The >01< pattern occurs only in the GRUPOPRODUCTO criterion, so only the group changes,
        // to 02. That leaves the savings account 0402 alone.
        detail = run(LOVCuentasPersona.class, query(table("TCUENTA", "TEMP", criteria.replace(">01<", ">02<"))), seed);
        assertEquals(List.of("ANA AHORROS"), column(detail, "TEMP", "NOMBRECUENTA"));
    }

    /**
     * Lists aliased accounts of person 100 whose group is in the comma-separated parameter
     * GRUPOVISTADESEMBOLSO: 0401 and 0402. 0406 is aliased but belongs to group 90. Each row
     * carries its group description.
     */
    @Test
    void disbursementAccountsAreTheAliasedOnesOfTheParameterGroups() throws Exception {
        String seed = ACCOUNTS + "INSERT INTO TCUENTAALIAS VALUES (2, '0401'), (2, '0402'), (2, '0406');"
                + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'GRUPOVISTADESEMBOLSO', " + NOW + ", '01,02');";
        Detail detail = run(LOVCuentasDesembolso.class, query(table("VCUENTASVISTADESEMBOLSO", "T", crit("CPERSONA", "100"))), seed);
        assertEquals(List.of("0401", "0402"), column(detail, "T", "CCUENTA"));
        assertEquals(List.of("CORRIENTES", "AHORROS"), column(detail, "T", "DESCRIPCIONGRUPOPRODUCTO"));
        // Adds eleven aliased, linked savings accounts, 0510 to 0520 (SYSTEM_RANGE includes both
        // ends), which brings the list to 13 rows.
        seed += "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, NOMBRECUENTA, CESTATUSCUENTA, CCONDICIONOPERATIVA)"
                + " SELECT '05' || X, " + NOW + ", 2, '04', '02', '0002', 'USD', 'ANA ' || X, '002', 'NOR' FROM SYSTEM_RANGE(10, 20);"
                + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) SELECT 100, '05' || X, " + NOW + ", 2, 'TIT' FROM SYSTEM_RANGE(10, 20);"
                + "INSERT INTO TCUENTAALIAS SELECT 2, '05' || X FROM SYSTEM_RANGE(10, 20);";
        // Page 2 of those 13 rows holds 3, which matches a page size of ten.
        detail = run(LOVCuentasDesembolso.class, query("<TABLE name=\"VCUENTASVISTADESEMBOLSO\" alias=\"T\" page=\"2\">" + crit("CPERSONA", "100") + "</TABLE>"), seed);
        assertEquals(3, detail.findTableByAlias("T").getRecords().size());
    }

    /** VCUENTASVISTA rows of person 100, the passbook of 0402 and the groups that are no certificates. */
    private static final String VISTA = ACCOUNTS + "UPDATE TCUENTA SET CSUCURSAL_APERTURA = 1;"
            + "INSERT INTO VCUENTASVISTA (CPERSONA, CPERSONA_COMPANIA, CCUENTA, CRELACIONPRODUCTO, NOMBRECUENTA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, LIBRETA) VALUES (100, 2, '0401', 'TIT', 'ANA CORRIENTE', '04', '01', '0001', '0'),"
            + " (100, 2, '0402', 'TIT', 'ANA AHORROS', '04', '02', '0002', '1'), (100, 2, '0406', 'TIT', 'GERENCIA COMPRAS', '04', '90', '0090', '0');"
            + "INSERT INTO TCUENTALIBRETAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, NUMEROLIBRETA, CESTATUSLIBRETA) VALUES ('0402', " + NOW + ", 2, 'L-77', 'ACT');"
            + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES (2, 'NOCERTIFICATES', " + NOW + ", '''01'',''90''');";

    /**
     * Uses the VISTA seed: the VCUENTASVISTA rows of person 100, minus the group given in
     * CGRUPOPRODUCTO. Excluding 90 leaves 0401 and 0402 with their passbook flags. Excluding 01
     * leaves 0402 and 0406, reported by group description.
     */
    @Test
    void viewAccountsOfThePersonLeaveOutTheGivenGroup() throws Exception {
        String criteria = crit("CPERSONA", "100") + crit("CGRUPOPRODUCTO", "90") + crit("CPERSONACOMPANIA", "2") + crit("CIDIOMA", "ES");
        Detail detail = run(LOVCuentasVista.class, query(table("VCUENTASVISTATEMP", "T", criteria)), VISTA);
        assertEquals(List.of("0401", "0402"), column(detail, "T", "CCUENTA"));
        assertEquals(List.of("0", "1"), column(detail, "T", "LIBRETA"));
        detail = run(LOVCuentasVista.class, query(table("VCUENTASVISTATEMP", "T", criteria.replace(">90<", ">01<"))), VISTA);
        assertEquals(List.of("AHORROS", "GERENCIA"), column(detail, "T", "DESCRIPCIONGRUPOPRODUCTO"));
    }

    /**
     * Base criteria for the Jep and certificate queries: person 100, with relation, status,
     * account and product description sent as null criteria. Each test appends its own
     * CGRUPOPRODUCTO.
     */
    private static final String JEP = crit("CPERSONA", "100") + crit("CRELACIONPRODUCTO", null) + crit("CESTATUSCUENTA", null)
            + crit("CCUENTA", null) + crit("DESCRIPCIONPRODUCTO", null);

    /**
     * With group 01 given, only 0402 of the three view rows remains, and its passbook number comes
     * from TCUENTALIBRETAS. A blank CPRODUCTOCUENTA1 leaves the result unchanged.
     */
    @Test
    void viewAccountsJepLeaveOutTheGroupAndGroupFiveAndShowThePassbook() throws Exception {
        Detail detail = run(LOVCuentasVistaJep.class, query(table("VCUENTASVISTATEMP", "T", JEP + crit("CGRUPOPRODUCTO", "01"))), VISTA);
        assertEquals(List.of("0402"), column(detail, "T", "CCUENTA"));
        assertEquals(List.of("L-77"), column(detail, "T", "NUMEROLIBRETA"));
        detail = run(LOVCuentasVistaJep.class, query(table("VCUENTASVISTATEMP", "T", JEP + crit("CGRUPOPRODUCTO", "01") + crit("CPRODUCTOCUENTA1", " "))), VISTA);
        assertEquals(List.of("0402"), column(detail, "T", "CCUENTA"));
        // "%" takes any account and product.
        String any = JEP.replace(crit("CCUENTA", null) + crit("DESCRIPCIONPRODUCTO", null), crit("CCUENTA", "%") + crit("DESCRIPCIONPRODUCTO", "%")) + crit("CPRODUCTOCUENTA1", "%");
        // ADDPRODUCTO is set and the group is the quoted list '02', '05'. 0401 and 0404 come back,
        // yet 0404 has no VCUENTASVISTA row, so in this branch the rows do not come only from that
        // view.
        detail = run(LOVCuentasVistaJep.class, query(field("ADDPRODUCTO", "1") + table("VCUENTASVISTATEMP", "T", any + crit("CGRUPOPRODUCTO", "'02', '05'"))), VISTA);
        assertEquals(List.of("0401", "0404"), column(detail, "T", "CCUENTA"));
    }

    /**
     * Without ADDPRODUCTO, the groups named in the NOCERTIFICATES parameter, 01 and 90, are left
     * out, leaving 0402. With ADDPRODUCTO, the given '02' is left out instead, giving 0401 and
     * 0404.
     */
    @Test
    void contributionCertificatesLeaveOutTheParameterGroupsOrTheGivenOnes() throws Exception {
        Detail detail = run(LOVAportacionCertificates.class, query(table("VCUENTASVISTATEMP", "T", JEP + crit("CGRUPOPRODUCTO", "'02'"))), VISTA);
        assertEquals(List.of("0402"), column(detail, "T", "CCUENTA"));
        detail = run(LOVAportacionCertificates.class, query(field("ADDPRODUCTO", "1") + table("VCUENTASVISTATEMP", "T", JEP + crit("CGRUPOPRODUCTO", "'02'"))), VISTA);
        assertEquals(List.of("0401", "0404"), column(detail, "T", "CCUENTA"));
    }

    /**
     * Only persons linked to company 2 with link type 003 are listed: 100 and 300, not 200 (type
     * 001). The criteria are LIKE patterns matched regardless of case. "ana%" finds only 100 among
     * them, and "0%" on the identification finds both, ordered by legal name.
     */
    @Test
    void employeesAreThePersonsLinkedToTheCompanyAsStaff() throws Exception {
        String seed = "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, IDENTIFICACION) VALUES (100, " + NOW + ", 'ANA PEREZ', '0102'),"
                + " (200, " + NOW + ", 'ANA SA', '0990'), (300, " + NOW + ", 'LUIS LOPEZ', '0303');"
                + "INSERT INTO TPERSONAVINCULACIONES (CPERSONA, CPERSONA_VINCULADA, CTIPOVINCULACION, FHASTA) VALUES (100, 2, '003', " + NOW + "), (300, 2, '003', " + NOW + "), (200, 2, '001', " + NOW + ");";
        Detail detail = run(LOVEmpleados.class, query(table("TPERSONA", "TEMP", crit("NOMBRELEGAL", "ana%") + crit("IDENTIFICACION", null))), seed);
        assertEquals(List.of("100"), column(detail, "TEMP", "CPERSONA"));
        detail = run(LOVEmpleados.class, query(table("TPERSONA", "TEMP", crit("NOMBRELEGAL", null) + crit("IDENTIFICACION", "0%"))), seed);
        assertEquals(List.of("ANA PEREZ", "LUIS LOPEZ"), column(detail, "TEMP", "NOMBRELEGAL"));
    }

    /**
     * DIRECCION joins street, number and cross street of the main address with single spaces, and
     * the licence comes from TNATURALINFORMACIONADICIONAL. With no criteria, both persons are
     * listed by code, including 200, which has no address, phone or licence rows.
     */
    @Test
    void conductorListGivesThePersonsWithTheirAddressPhoneAndLicence() throws Exception {
        String seed = "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOPERSONA, NOMBRELEGAL, IDENTIFICACION, NUMEROSOCIO) VALUES"
                + " (100, " + NOW + ", 'NAT', 'ANA PEREZ', '0102', 'S1'), (200, " + NOW + ", 'NAT', 'LUIS LOPEZ', '0203', 'S2');"
                + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CALLE, NUMERO, TRANSVERSAL, DIRECCIONPRINCIPAL)"
                + " VALUES (100, 1, " + NOW + ", 'LARCO', '123', 'OLIVOS', '1');"
                + "INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA, NUMEROTELEFONO) VALUES (100, 1, " + NOW + ", '999888');"
                + "INSERT INTO TNATURALINFORMACIONADICIONAL (CPERSONA, FHASTA, LICENCIACONDUCIR) VALUES (100, " + NOW + ", 'Q123');";
        Detail detail = run(LOVConductor.class, query(table("TPERSONA", "TEMP", crit("NOMBRELEGAL", "ANA%"))), seed);
        assertEquals(List.of("LARCO 123 OLIVOS"), column(detail, "TEMP", "DIRECCION"));
        assertEquals(List.of("Q123"), column(detail, "TEMP", "LICENCIACONDUCIR"));
        assertEquals(List.of("100", "200"), column(run(LOVConductor.class, query(table("TPERSONA", "TEMP", "")), seed), "TEMP", "CPERSONA"));
    }

    /**
     * Only relations marked '1' in TRELACIONPRODUCTOID count, so PRI keeps 0401 and FIR drops
     * 0402. The status description comes from TESTATUSCUENTA for subsystem 04.
     */
    @Test
    void principalAccountsAreThoseOfAPrincipalRelationOfThePerson() throws Exception {
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CESTATUSCUENTA) VALUES"
                + " ('0401', " + NOW + ", 2, '04', '01', '0001', '002'), ('0402', " + NOW + ", 2, '04', '02', '0002', '002');"
                + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES"
                + " (100, '0401', " + NOW + ", 2, 'PRI'), (100, '0402', " + NOW + ", 2, 'FIR');"
                + "INSERT INTO TRELACIONPRODUCTOID VALUES ('PRI', '1'), ('FIR', '0');"
                + "INSERT INTO TESTATUSCUENTA (CSUBSISTEMA, CESTATUSCUENTA, FHASTA, DESCRIPCION) VALUES ('04', '002', " + NOW + ", 'ACTIVA');";
        Detail detail = run(LOVCuentasPersonaPrincipal.class, query(table("TCUENTASPERSONA", "TEMP", crit("CPERSONA", "100"))), seed);
        assertEquals(List.of("0401"), column(detail, "TEMP", "CCUENTA"));
        assertEquals(List.of("ACTIVA"), column(detail, "TEMP", "DESCRIPCIONESTATUS"));
    }

    /**
     * U1 has two identical sessions on T1 yet is listed once. U2 is not a cashier. U3 is an active
     * cashier, but its terminal T9 is in office 2, while T1 is in office 1.
     */
    @Test
    void cashiersAreTheActiveCashierUsersWithASessionAtTheOffice() throws Exception {
        String seed = "INSERT INTO TUSUARIOSESIONES VALUES ('U1', 'T1', " + NOW + "), ('U1', 'T1', " + NOW + "), ('U2', 'T2', " + NOW + "), ('U3', 'T9', " + NOW + ");"
                + "INSERT INTO TTERMINALES (CTERMINAL, FHASTA, CSUCURSAL, COFICINA) VALUES ('T1', " + NOW + ", 1, 1), ('T2', " + NOW + ", 1, 1), ('T9', " + NOW + ", 1, 2);"
                + "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, ALIAS, CPERSONA, CESTATUSUSUARIO, ESCAJERO) VALUES ('U1', " + NOW + ", 'CAJA UNO', 10, 'ACT', 1), ('U2', " + NOW + ", 'CAJA DOS', 20, 'ACT', 0),"
                + " ('U3', " + NOW + ", 'CAJA TRES', 30, 'ACT', 1);";
        Detail detail = run(LOVCajeros.class, query(table("TUSUARIOS", "TEMP", crit("ESTATUS", "ACT") + crit("ESCAJERO", "1"))), seed);
        assertEquals(List.of("U1"), column(detail, "TEMP", "CUSUARIO"));
    }

    /**
     * Person 100 (NAT) gets BASICA and CORRIENTE, the products with PERSONANATURAL '1', in
     * description order. Person 200 (JUR) gets 0003 and 0002, those with PERSONAJURIDICA '1'. 0001
     * has two currency rows yet appears only once, and INTERNA of group 00 is in neither list.
     */
    @Test
    void productsAreTheGroupsProductsRequiredForThePersonType() throws Exception {
        String seed = "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOPERSONA) VALUES (100, " + NOW + ", 'NAT'), (200, " + NOW + ", 'JUR');"
                + "INSERT INTO TPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, DESCRIPCION, CPERSONA_COMPANIA) VALUES ('04', '01', '0001', " + NOW
                + ", 'CORRIENTE', 2), ('04', '02', '0002', " + NOW + ", 'EMPRESA', 2), ('04', '03', '0003', " + NOW + ", 'BASICA', 2), ('04', '00', '0000', " + NOW + ", 'INTERNA', 2);"
                + "INSERT INTO TPRODUCTOMONEDA (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA, CPERSONA_COMPANIA) VALUES ('04', '01', '0001', 'USD', 2), ('04', '01', '0001', 'PEN', 2), ('04', '02', '0002', 'USD', 2),"
                + " ('04', '03', '0003', 'USD', 2), ('04', '00', '0000', 'USD', 2);"
                + "INSERT INTO TREQUERIDOPRODUCTOS (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, PERSONANATURAL, PERSONAJURIDICA) VALUES (2, '04', '01', '0001', " + NOW + ", '1', '0'), (2, '04', '02', '0002', " + NOW + ", '0', '1'),"
                + " (2, '04', '03', '0003', " + NOW + ", '1', '1'), (2, '04', '00', '0000', " + NOW + ", '1', '1');";
        String fields = field("CSUBSISTEMA", "04") + field("CGRUPOPRODUCTO1", "01") + field("CGRUPOPRODUCTO2", "0%") + table("TPRODUCTO", "PRODUCTS", "");
        Detail detail = run(Products.class, query(field("CPERSONA", "100") + fields), seed);
        assertEquals(List.of("BASICA", "CORRIENTE"), column(detail, "PRODUCTS", "DESCRIPCION"));
        detail = run(Products.class, query(field("CPERSONA", "200") + fields), seed);
        assertEquals(List.of("0003", "0002"), column(detail, "PRODUCTS", "CPRODUCTO"));
    }

    /** Transfers of person 100 (one of them with a superseded row) and one of person 200. */
    private static final String TRANSFERS = "INSERT INTO TSUBSISTEMATRANSACCIONES VALUES ('04', '5001', '01', 'ES', " + NOW + ", 'GIRO'),"
            + " ('04', '5001', '01', 'EN', " + NOW + ", 'TRANSFER'), ('04', '5002', '01', 'ES', " + NOW + ", 'PAGO');"
            + "INSERT INTO TGIROSTRANSFERENCIAS (SGIROTRANSFERENCIA, FHASTA, CPERSONA_ORDENANTE, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, MONTO,"
            + " FDESDE, NOMBREBENEFICIARIO, ESTATUSGIRO, CCUENTA_DEBITO) VALUES (2, " + NOW + ", 100, '04', '5002', '01', 40.00, TIMESTAMP '2026-12-14 08:05:09', 'LUZ SA', 'XYZ', '0401'),"
            + " (1, " + NOW + ", 100, '04', '5001', '01', 150.25, TIMESTAMP '2026-12-15 14:07:09', 'JUAN', 'AUT', '0401'),"
            + " (1, TIMESTAMP '2026-12-15 00:00:00', 100, '04', '5001', '01', 150.25, NULL, 'JUAN', 'ING', '0401'),"
            + " (3, " + NOW + ", 200, '04', '5001', '01', 9.00, NULL, 'OTRO', 'ING', '0405');"
            + "INSERT INTO TGIROSTRANSFERENCIASAUTORIZADO (FHASTA, CPERSONA_ORDENANTE, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, SGIROTRANSFERENCIAAUTORIZADO, DETALLE,"
            + " MONTO, FDESDE, CUSUARIO, ESTATUSGIROTRANSFERENCIA, NOMBREBENEFICIARIO, CCUENTA_DEBITO) VALUES (" + NOW + ", 100, '04', '5001', '01', 17, 'ALQUILER', 150.25, TIMESTAMP '2026-12-15 14:07:09', 'AUT1', 'AUT', 'JUAN', '0401'),"
            + " (" + NOW + ", 100, '04', '5002', '01', 18, 'LUZ', 40.00, TIMESTAMP '2026-12-14 08:05:09', 'AUT1', 'SOL', 'LUZ SA', '0401'),"
            + " (" + NOW + ", 200, '04', '5001', '01', 19, 'OTRO', 9.00, TIMESTAMP '2026-12-13 08:05:09', 'AUT1', 'ANU', 'OTRO', '0405');";

    /**
     * One request serves both transfer tests: person 100 with an empty table of each kind. Each
     * query fills only its own alias.
     */
    private static final String GIROS = field("CPERSONA", "100") + table("TGIROSTRANSFERENCIAS", "G", "") + table("TGIROSTRANSFERENCIASAUTORIZADO", "A", "");

    /**
     * Lists the current TGIROSTRANSFERENCIAS rows of person 100 by sequence, 1 then 2. The
     * superseded sequence 1 row and person 200's sequence 3 are absent. DESCRIPCION pairs the ES
     * and EN transaction names, with a blank after the slash where 5002 has no EN row. Status AUT
     * becomes AUTORIZADO, while the unknown XYZ is returned as stored. FDESDE is formatted as
     * day/month/two-digit year plus the time.
     */
    @Test
    void paymentsInProgressListThePersonsCurrentTransfersBySequence() throws Exception {
        Detail detail = run(PaymentsInProgress.class, query(GIROS), TRANSFERS);
        assertEquals(List.of(1, 2), column(detail, "G", "SGIROTRANSFERENCIAAUTORIZADO"));
        assertEquals(List.of("GIRO / TRANSFER", "PAGO /  "), column(detail, "G", "DESCRIPCION"));
        assertEquals(List.of("AUTORIZADO", "XYZ"), column(detail, "G", "ESTATUSGIROTRANSFERENCIA"));
        assertEquals(List.of("15/12/26 14:07:09", "14/12/26 08:05:09"), column(detail, "G", "FDESDE"));
        assertEquals(new BigDecimal("150.25"), value(detail, "TGIROSTRANSFERENCIAS", 0, "MONTO"));
    }

    /**
     * Reads TGIROSTRANSFERENCIASAUTORIZADO for person 100, oldest first, so 18 comes before 17,
     * and person 200's 19 is left out. Here the description puts EN before ES, blank where EN is
     * missing, and statuses SOL and AUT come back as English/Spanish pairs.
     */
    @Test
    void transfersInProgressListThePersonsAuthorizedTransfersOldestFirst() throws Exception {
        Detail detail = run(TransfersInProgress.class, query(GIROS), TRANSFERS);
        assertEquals(List.of("  / PAGO", "TRANSFER / GIRO"), column(detail, "A", "DESCRIPCION"));
        assertEquals(List.of("18", "17"), column(detail, "A", "SGIROTRANSFERENCIAAUTORIZADO"));
        assertEquals(List.of("REQUESTED/SOLICITADO", "AUTHORIZED/AUTORIZADO"), column(detail, "A", "ESTATUSGIROTRANSFERENCIA"));
        assertEquals("14/12/26 08:05:09", value(detail, "TGIROSTRANSFERENCIASAUTORIZADO", 0, "FDESDE"));
    }

    /**
     * Sums both amount columns of person 100's transaction 6000 rows over the thirty days up to
     * the accounting date. N1 gives 100.00 + 50.00, and N2 gives 300.75, since its NULL second
     * amount adds nothing: 450.75 in all. N4 lies more than thirty days back, N5 is transaction
     * 6001, and N3-CAN's 1000.00 is not counted either.
     */
    @Test
    void depositsOfAPersonAddCashAndChecksSinceTheLastAlertOrThirtyDays() throws Exception {
        String seed = "INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 1, " + NOW + ", DATE '2026-12-15');"
                + "INSERT INTO TCAJATRANSACCIONMULTIPLE VALUES ('N1', 2, 100, 'C1', 1, DATE '2026-12-01', TIMESTAMP '2026-12-01 10:00:00', 100.00, 50.00, '03', '6000', '01'),"
                + " ('N2', 2, 100, 'C1', 1, DATE '2026-12-10', TIMESTAMP '2026-12-10 10:00:00', 300.75, NULL, '03', '6000', '01'),"
                + " ('N3-CAN', 2, 100, 'C1', 1, DATE '2026-12-11', TIMESTAMP '2026-12-11 10:00:00', 1000.00, NULL, '03', '6000', '01'),"
                + " ('N4', 2, 100, 'C1', 1, DATE '2026-11-01', TIMESTAMP '2026-11-01 10:00:00', 70.00, NULL, '03', '6000', '01'),"
                + " ('N5', 2, 100, 'C1', 1, DATE '2026-12-12', TIMESTAMP '2026-12-12 10:00:00', 90.00, NULL, '03', '6001', '01');";
        String body = table("TEMPAC", "TEMPAC", crit("CPERSONA", "100"));
        assertEquals(new BigDecimal("450.75"), value(run(CONAcumuladoDepositosPersona.class, query(body), seed), "TEMPAC", 0, "ACUMULADO"));
        // A CSEP comment for person 100 moves the start to the comment's date, which falls after
        // N1, so only N2's 300.75 remains.
        String alert = seed + "INSERT INTO TPERSONACOMENTARIOS VALUES (100, 1, " + NOW + ", TIMESTAMP '2026-12-05 00:00:00', 'CSEP', DATE '2026-12-05', 5000.00);";
        Detail detail = run(CONAcumuladoDepositosPersona.class, query(body), alert);
        assertEquals("100", value(detail, "TEMPAC", 0, "CPERSONA"));
        assertEquals(new BigDecimal("300.75"), value(detail, "TEMPAC", 0, "ACUMULADO"));
        // A person with no rows gets ACUMULADO as the Integer 0, not as a BigDecimal.
        assertEquals(0, value(run(CONAcumuladoDepositosPersona.class, query(body.replace("100", "300")), alert), "TEMPAC", 0, "ACUMULADO"));
    }

    /**
     * Sums the current cash balances of a branch on its accounting date, grouped by office and
     * currency. Office 1 adds C1's 1000.50 (CAJA) and C2's 200.00 (CABO) for 1200.50. The
     * superseded 999.00 row of C1 and C4's DEPVEF row are not counted.
     */
    @Test
    void branchCashPositionSumsTheCashBalancesOfTheAccountingDateByOffice() throws Exception {
        String seed = "INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 1, " + NOW + ", DATE '2026-12-15'), (3, 1, " + NOW + ", DATE '2026-12-15');"
                + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
                + " SALDOMONEDACUENTA, SALDOMONEDAOFICIAL, CTIPOSALDOCATEGORIA, FCONTABLEDESDE, FCONTABLEHASTA) VALUES"
                + " ('C1', 2, 'CAJA', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 1000.50, 1000.50, 'SAL', DATE '2026-12-01', DATE '2999-12-31'),"
                + " ('C2', 2, 'CABO', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 200.00, 200.00, 'SAL', DATE '2026-12-15', DATE '2999-12-31'),"
                + " ('C3', 2, 'CAJA', '1', 0, 0, 1, 2, 'PEN', " + NOW + ", 300.00, 90.00, 'SAL', DATE '2026-12-01', DATE '2999-12-31'),"
                + " ('C1', 2, 'CAJA', '1', 0, 0, 1, 1, 'USD', TIMESTAMP '2026-12-01 00:00:00', 999.00, 999.00, 'SAL', DATE '2026-11-01', DATE '2026-11-30'),"
                + " ('C4', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 5.00, 5.00, 'SAL', DATE '2026-12-01', DATE '2999-12-31');";
        Detail detail = run(CONCajaPosicionSucursal.class, query(field("CSUCURSAL", "1") + field("COFICINA", "1") + table("TEMP", "TEMP", "")), seed);
        // The sum comes back with six decimals and is compared as trimmed text.
        assertEquals("1200.500000", value(detail, "TEMP", 0, "SUMAMONEDACUENTA").toString().trim());
        assertEquals("USD", value(detail, "TEMP", 0, "CMONEDA_CUENTA"));
        // Without COFICINA, every office of branch 1 is listed. Office 2 holds only C3: its
        // official-currency sum is 90.00, while its PEN account balance is 300.00.
        detail = run(CONCajaPosicionSucursal.class, query(field("CSUCURSAL", "1") + table("TEMP", "TEMP", "")), seed);
        assertEquals(List.of("1", "2"), column(detail, "TEMP", "COFICINA_ORIGEN"));
        assertEquals("90.000000", value(detail, "TEMP", 1, "SUMAMONEDAOFICIAL").toString().trim());
        // A branch with no balances still returns one row, with the Integer 0 as its sum.
        detail = run(CONCajaPosicionSucursal.class, query(field("CSUCURSAL", "9") + table("TEMP", "TEMP", "")), seed);
        assertEquals(List.of(0), column(detail, "TEMP", "SUMAMONEDACUENTA"));
    }

    /**
     * FormatDate runs with no seed. It rewrites FECHAVALOR of the first record only, reading
     * day/month/two-digit year into a java.sql.Date. The second record keeps its text as sent.
     */
    @Test
    void formatDateTurnsTheValueDateOfTheFirstTransferIntoADate() throws Exception {
        String records = "<RECORD>" + field("FECHAVALOR", "05/03/24") + "</RECORD><RECORD>" + field("FECHAVALOR", "06/03/24") + "</RECORD>";
        Detail detail = run(FormatDate.class, query(table("TGIROSTRANSFERENCIAS", "G", records)));
        assertEquals(java.sql.Date.valueOf("2024-03-05"), value(detail, "TGIROSTRANSFERENCIAS", 0, "FECHAVALOR"));
        assertEquals("06/03/24", value(detail, "TGIROSTRANSFERENCIAS", 1, "FECHAVALOR"));
    }
}
