/*
 * Tests the commands that work on observed view-account debits, each run on a request XML and SQL
 * seed text through the shared Jobs helpers. The cases cover reading balances, owners and risk;
 * checking a client; charging the approved records of a batch; automatic qualification; notifying
 * the entering user; and approving or rejecting a debit under a role limit. The assertions read
 * the returned Detail or rows of TSALDOS, TMOVIMIENTOS and TCUENTASVISTAOBSERVADOS. OBSERVED is
 * the seed shared by the last two tests.
 */
package com.torravio.view.observable;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.posted;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

class ObservableTest {

    /** Accounts 0401 (60 in cash) and 0402 (25 in cash) of company 2. */
    private static final String ACCOUNTS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA,"
            + " CSUCURSAL, COFICINA, CESTATUSCUENTA, CPERSONA_CLIENTE) VALUES ('0401', " + NOW + ", 2, '04', '01', '0001', 'USD', 1, 1, '002', 100),"
            + " ('0402', " + NOW + ", 2, '04', '01', '0001', 'USD', 1, 1, '002', 200);"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA,"
            + " FHASTA, SALDOMONEDACUENTA, CESTATUSCUENTA, CTIPOSALDOCATEGORIA, FCONTABLEDESDE, FCONTABLEHASTA) VALUES"
            + " ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 60, '002', 'SAL', DATE '2026-12-17', DATE '2999-12-31'),"
            + " ('0402', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW + ", 25, '002', 'SAL', DATE '2026-12-17', DATE '2999-12-31');";

    /**
     * Wraps one VCUENTASVISTAOBSERVADOS record per account, in argument order, each carrying the
     * same empty output fields from pFields, under transaction 3010.
     */
    private static String observed(String pFields, String... pAccounts) {
        StringBuilder body = new StringBuilder("<TABLE name=\"VCUENTASVISTAOBSERVADOS\" alias=\"VCUENTASVISTAOBSERVADOS\">");
        for (String account : pAccounts) {
            body.append("<RECORD><FIELD name=\"CCUENTA_DEBITO\">" + account + "</FIELD>" + pFields + "</RECORD>");
        }
        return request("subsystem=\"04\" transaction=\"3010\" version=\"01\"", body + "</TABLE>");
    }

    @Test
    void eachObservedAccountShowsItsAvailableBalanceAndAnUnknownOneZero() throws Exception {
        // ACCOUNTS seeds cash of 60 on 0401 and 25 on 0402; 0499 has no row at all, and its result
        // is expected to be zero rather than an error.
        Detail detail = run(ObtainAvailableBalance.class, observed("<FIELD name=\"SALDODISPONIBLE\"/>", "0401", "0402", "0499"), ACCOUNTS);
        assertEquals(List.of(new BigDecimal("60"), new BigDecimal("25"), BigDecimal.ZERO), List.of(
                value(detail, "VCUENTASVISTAOBSERVADOS", 0, "SALDODISPONIBLE"), value(detail, "VCUENTASVISTAOBSERVADOS", 1, "SALDODISPONIBLE"),
                value(detail, "VCUENTASVISTAOBSERVADOS", 2, "SALDODISPONIBLE")));
    }

    @Test
    void theOwnerOfAnObservedAccountComesWithCreditsLessInvestmentsAsItsRisk() throws Exception {
        // Accounts map to the codes 0911 and 0922 and names in VPERSONACUENTA, and each code
        // carries two amounts in MMJA_VCONSOLIDACIONRIESGO, the first one null for 0922.
        String seed = "INSERT INTO VPERSONACUENTA VALUES ('0401', 100, '0911', 'ANA RUIZ'), ('0402', 200, '0922', 'LUIS PAZ');"
                + "INSERT INTO MMJA_VCONSOLIDACIONRIESGO VALUES ('0911', 1000, 250), ('0922', NULL, 40);";
        Detail detail = run(GetAccountOwner.class, observed("<FIELD name=\"NOMBREOFICINA\"/><FIELD name=\"NOMBRECUENTA\"/>"
                + "<FIELD name=\"TCUENTASVISTAOBSERVADOS+SALDOAAUTORIZAR_DEBITO\"/>", "0401", "0402"), seed);
        // NOMBREOFICINA is expected to hold the code 0911, not an office name.
        assertEquals("0911", value(detail, "VCUENTASVISTAOBSERVADOS", 0, "NOMBREOFICINA"));
        assertEquals("ANA RUIZ", value(detail, "VCUENTASVISTAOBSERVADOS", 0, "NOMBRECUENTA"));
        // 1000 minus 250 gives 750.
        assertEquals(new BigDecimal("750"), value(detail, "VCUENTASVISTAOBSERVADOS", 0, "TCUENTASVISTAOBSERVADOS+SALDOAAUTORIZAR_DEBITO"));
        // The null first amount counts as zero: 0 minus 40 gives -40.
        assertEquals(new BigDecimal("-40"), value(detail, "VCUENTASVISTAOBSERVADOS", 1, "TCUENTASVISTAOBSERVADOS+SALDOAAUTORIZAR_DEBITO"));
    }

    @Test
    void aClientMustBeACurrentPerson() throws Exception {
        String seed = "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (100, " + NOW + ", 'ANA RUIZ');";
        String person = request("subsystem=\"04\"", "<FIELD name=\"PERSONA\">100</FIELD>");
        // Person 100 exists with a current FHASTA, and PERSONA comes back unchanged.
        assertEquals("100", run(GetClientInformation.class, person, seed).findFieldByName("PERSONA").getValue());
        // Person 101 has no TPERSONA row and is refused with PER001.
        assertEquals("PER001", assertThrows(TorravioException.class,
                () -> run(GetClientInformation.class, person.replace(">100<", ">101<"), seed)).getCode());
    }

    @Test
    void theApprovedObservedRecordsOfABatchAreChargedToTheirAccounts() throws Exception {
        // Only 0401's 10 and 0402's 5 are APR with batch date 2026-12-17 and number 7. The 9 is
        // REC and the 3 is in a batch dated 2026-12-10, so neither is charged.
        String seed = ACCOUNTS + "INSERT INTO TCUENTASVISTAOBSERVADOS (FCONTABLE, CCUENTA_DEBITO, CPERSONA_COMPANIA, FHASTA, VALOR,"
                + " ESTATUSOBSERVACION, FECHALOTE, NUMEROLOTE) VALUES (DATE '2026-12-16', '0401', 2, " + NOW + ", 10, 'APR', DATE '2026-12-17', 7),"
                + " (DATE '2026-12-16', '0402', 2, " + NOW + ", 5, 'APR', DATE '2026-12-17', 7),"
                + " (DATE '2026-12-15', '0402', 2, " + NOW + ", 9, 'REC', DATE '2026-12-17', 7),"
                + " (DATE '2026-12-14', '0402', 2, " + NOW + ", 3, 'APR', DATE '2026-12-10', 7);"
                + "INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 0, " + NOW + ", DATE '2026-12-17');"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE,"
                + " DEBITOCREDITO) VALUES ('04', '9010', '01', 1, 'DEPVEF', 'PAS', 'D');"
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('RECOVERY_OBSERVABLE_CHARGE', '04', 2, " + NOW + ", '04', '9010', '01', 1);";
        // The batch is chosen by FECHALOTE and NUMEROLOTE, and the header's accounting date
        // matches TSUCURSALFECHACONTABLE.
        String batch = request("subsystem=\"04\" transaction=\"3011\" version=\"01\" accountingdate=\"2026-12-17\"",
                "<FIELD name=\"FECHALOTE\">2026-12-17</FIELD><FIELD name=\"NUMEROLOTE\">7</FIELD>");
        run(RecoveryObservableCharge.class, batch, seed);
        // Cash after the charges: 60 - 10 = 50 on 0401, 25 - 5 = 20 on 0402, read in account
        // order.
        assertEquals(List.of(new BigDecimal("50"), new BigDecimal("20")),
                rows("SELECT SALDOMONEDACUENTA FROM TSALDOS WHERE FHASTA = " + NOW + " ORDER BY CCUENTA"));
    }
    @Test
    void automaticQualificationApprovesByInvestmentsAndDeniesOverdueCreditsOrAMissingAccount() throws Exception {
        // Clients 7 to 10 have identifications 0101 to 0104. 0101 has an MMJA_FINMST row. 0102 has
        // credit 55 with an MMJA_CARVEN instalment dated 2026-12-06, before the accounting date
        // 2026-12-16. 0103 has rating C. 0104 has nothing, and 0409 has no TCUENTA row.
        String seed = "INSERT INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (2, 0, " + NOW + ", DATE '2026-12-16');"
                + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CPERSONA_CLIENTE) VALUES ('0401', " + NOW + ", 2, 7), ('0402', " + NOW + ", 2, 8),"
                + " ('0403', " + NOW + ", 2, 9), ('0404', " + NOW + ", 2, 10);"
                + "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (7, " + NOW + ", '0101'), (8, " + NOW + ", '0102'), (9, " + NOW + ", '0103'),"
                + " (10, " + NOW + ", '0104');"
                + "INSERT INTO MMJA_FINMST VALUES ('0101', 1000, 'A', 'N'); INSERT INTO MMJA_GARMST VALUES ('0101', 50, 'N');"
                + "INSERT INTO MMJA_CARMST VALUES (55, '0102', 800, 20, 'A', 1); INSERT INTO TESTRUCTURAPORTAFOLIOCREDITO VALUES ('0103', 'C');"
                + "INSERT INTO MMJA_CARVEN VALUES (55, 100, 5, TIMESTAMP '2026-12-06 00:00:00', 'P');"
                + "INSERT INTO TCUENTASVISTAOBSERVADOS (FCONTABLE, CCUENTA_DEBITO, CPERSONA_COMPANIA, FHASTA, VALOR, ESTATUSOBSERVACION) VALUES"
                + " (DATE '2026-12-16', '0401', 2, " + NOW + ", 500, 'ING'), (DATE '2026-12-16', '0402', 2, " + NOW + ", 100, 'ING'),"
                + " (DATE '2026-12-16', '0403', 2, " + NOW + ", 100, 'ING'), (DATE '2026-12-16', '0404', 2, " + NOW + ", 100, 'ING'),"
                + " (DATE '2026-12-16', '0409', 2, " + NOW + ", 100, 'ING')";
        posted(request("subsystem=\"04\" transaction=\"3050\" version=\"01\"", ""), () -> {
            // The process is built from the posted request's Detail, and join waits for it to end,
            // so the queries below see what it wrote.
            AutomaticConsultantProcess process = new AutomaticConsultantProcess(RequestData.getDetail());
            process.start();
            process.join();
            return null;
        }, seed);
        List<Object> rows = rows("SELECT CCUENTA_DEBITO || ' ' || ESTATUSOBSERVACION || ' ' || AUTOMATICO || ' ' || MOTIVOESTATUSOBSERVACION"
                + " FROM TCUENTASVISTAOBSERVADOS ORDER BY 1");
        // Rows sorted by account: 0401 approved for its investments, 0402 denied for the overdue
        // instalment, 0403 denied because its rating is not A. Each is marked AUTOMATICO 1.
        assertEquals(List.of("0401 APR 1 Aprobado por inversiones", "0402 NEG 1 El cliente tiene creditos vencidos",
                "0403 NEG 1 Calificaci\u00f3n de la central de riesgos es distinta de A"), rows.subList(0, 3));
        // 0404 is read by a query without the reason column, so it only has to keep ING while
        // being marked automatic.
        assertEquals("0404 ING 1", rows("SELECT CCUENTA_DEBITO || ' ' || ESTATUSOBSERVACION || ' ' || AUTOMATICO FROM TCUENTASVISTAOBSERVADOS"
                + " WHERE CCUENTA_DEBITO = '0404'").get(0));
        // Index 4 is 0409, whose missing account is recorded as a denial and not raised as an
        // error.
        assertEquals("0409 NEG 1 Cuenta no existe", rows.get(4));
    }
    @Test
    void aRoutedTransactionApprovedOrDeniedNotifiesTheUserWhoEnteredItAndOneEnteredNoOne() throws Exception {
        // The %s placeholder takes the route status, so one record serves the APR, NEG and ING
        // cases.
        String route = "<TABLE name=\"TCUENTASVISTAENRUTA\" alias=\"R\"><RECORD><FIELD name=\"CCUENTA_DEBITO\">0401</FIELD>"
                + "<FIELD name=\"CSUBSISTEMA_TRANSACCION\">04</FIELD><FIELD name=\"CTRANSACCION\">2001</FIELD><FIELD name=\"VERSIONTRANSACCION\">01</FIELD>"
                + "<FIELD name=\"CPERSONA_COMPANIA\">2</FIELD><FIELD name=\"CUSUARIO_INGRESA\">CAJ1</FIELD><FIELD name=\"ESTATUSRUTA\">%s</FIELD>"
                + "<FIELD name=\"NUMEROMENSAJE\">M5</FIELD></RECORD></TABLE>";
        String header = "subsystem=\"04\" transaction=\"3060\" version=\"01\"";
        Detail detail = run(GenerateNotification.class, request(header, String.format(route, "APR")));
        // The field name is _USER_NOTIFY followed by the CUSUARIO_INGRESA value, CAJ1.
        assertEquals("CAJ1", detail.findFieldByName("_USER_NOTIFYCAJ1").getValue());
        // TRN joins subsystem 04, transaction 2001 and version 01 into 04200101; the message keeps
        // its trailing space.
        assertEquals("TRN: 04200101 CUENTA: 0401 R: APROBADO ", detail.findFieldByName("MESSAGE_USER_NOTIFYCAJ1").getValue());
        detail = run(GenerateNotification.class, request(header, String.format(route, "NEG")));
        assertEquals("TRN: 04200101 CUENTA: 0401 R: NEGADO ", detail.findFieldByName("MESSAGE_USER_NOTIFYCAJ1").getValue());
        // A route still at ING produces no notification field.
        assertEquals(null, run(GenerateNotification.class, request(header, String.format(route, "ING"))).findFieldByName("_USER_NOTIFYCAJ1"));
    }
    /** Observed debits of 0401 (holder without risk) and 0402 (holder owing 800), an officer of role 5 limited to 500. */
    private static final String OBSERVED = "INSERT INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (2, 0, " + NOW + ", DATE '2026-12-16');"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CMONEDA, CSUCURSAL, COFICINA, CPERSONA_CLIENTE) VALUES"
            + " ('0401', " + NOW + ", 2, '04', 'USD', 1, 1, 7), ('0402', " + NOW + ", 2, '04', 'USD', 1, 1, 8);"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (7, " + NOW + ", '0101'), (8, " + NOW + ", '0102');"
            + "INSERT INTO MMJA_CARMST VALUES (55, '0102', 800, 20, 'A', 1);"
            + "INSERT INTO TCOMPANIAUSUARIOS (CUSUARIO, CPERSONA_COMPANIA, CROL, FHASTA) VALUES ('ADMIN', 2, 5, " + NOW + ");"
            + "INSERT INTO TRUTAROLES VALUES (2, 1, 1, 5, " + NOW + ", 500);"
            + "INSERT INTO TCUENTASVISTAOBSERVADOS (FCONTABLE, CCUENTA_DEBITO, CPERSONA_COMPANIA, FHASTA, RUBRO, VALOR, CMONEDA, ESTATUSOBSERVACION,"
            + " NUMERODOCUMENTO) VALUES (DATE '2026-12-16', '0401', 2, " + NOW + ", 1, 40, 'USD', 'ING', 'D1'),"
            + " (DATE '2026-12-16', '0402', 2, " + NOW + ", 1, 60, 'USD', 'ING', 'D2');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('CLEARING_EXECUTE', '04', 2, " + NOW + ", '04', '2097', '01', 1);"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
            + " VALUES ('04', '2097', '01', 1, 'DEPVEF', 'PAS', 'D')";

    @Test
    void anObservedDebitApprovedWithinTheUsersRoleLimitIsPostedAndARiskAboveItIsRefused() throws Exception {
        String seed = OBSERVED;
        // The request sends ESTATUSOBSERVACION as A, and the stored row is expected as APR; %s
        // takes the debit account.
        String body = "<TABLE name=\"VCUENTASVISTAOBSERVADOS\" alias=\"V\"><RECORD><FIELD name=\"ESTATUSOBSERVACION\">A</FIELD>"
                + "<FIELD name=\"FCONTABLE\">2026-12-16</FIELD><FIELD name=\"CCUENTA_DEBITO\">%s</FIELD><FIELD name=\"MOTIVOESTATUSOBSERVACION\">SALDO</FIELD>"
                + "<FIELD name=\"CSUCURSAL\" type=\"java.lang.Integer\">1</FIELD><FIELD name=\"COFICINA\" type=\"java.lang.Integer\">1</FIELD></RECORD></TABLE>";
        String header = "subsystem=\"04\" transaction=\"3070\" version=\"01\" accountingdate=\"2026-12-16\"";
        run(ObservableViewAccount.class, request(header, String.format(body, "0401")), seed);
        // Only 0401 changes: approved with reason SALDO by ADMIN, AUTOMATICO 0 and a process date
        // set, while 0402 stays ING with nulls. NVL and NVL2 make the nulls visible in the text.
        assertEquals(List.of("0401 APR SALDO ADMIN 0 1", "0402 ING null null null 0"), rows("SELECT CCUENTA_DEBITO || ' ' || ESTATUSOBSERVACION || ' '"
                + " || NVL(MOTIVOESTATUSOBSERVACION, 'null') || ' ' || NVL(CUSUARIO_OFICIALOBSERVO, 'null') || ' ' || NVL(AUTOMATICO, 'null') || ' '"
                + " || NVL2(FPROCESO, 1, 0) FROM TCUENTASVISTAOBSERVADOS ORDER BY 1"));
        // 40, the observed value of 0401, is debited under 2097, the transaction OBSERVED ties to
        // CLEARING_EXECUTE.
        assertEquals(List.of("0401 D 40"), rows("SELECT CCUENTA || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS WHERE CTRANSACCION = '2097'"));
        // 0402's holder owes 800, above the 500 of the user's role.
        assertEquals("DVI189", assertThrows(TorravioException.class,
                () -> run(ObservableViewAccount.class, request(header, String.format(body, "0402")), seed)).getCode());
    }
    @Test
    void anApprovedObservedCheckIsChargedItsCommissionUpToTheDaysCountAndARejectedOneIsNot() throws Exception {
        // OBSERVED ends without a semicolon, so this seed starts with one. Both observed rows get
        // document 120, and a check 120 exists on 0401.
        String seed = OBSERVED + ";INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES"
                + " (2, 'CANTCOMISIONCHEQUES', " + NOW + ", 1);"
                + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('COMISION_CAMARA', '04', 2, " + NOW + ", '04', '2098', '01', 1),"
                + " ('CLEARING_NEGATE', '04', 2, " + NOW + ", '04', '2099', '01', 1);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('04', '2098', '01', 1, 'DEPVEF', 'PAS', 'D'), ('04', '2099', '01', 1, 'DEPVEF', 'PAS', 'C');"
                + "UPDATE TCUENTASVISTAOBSERVADOS SET NUMERODOCUMENTO = '120';"
                + "INSERT INTO TCUENTACHEQUES (CCUENTA, NUMEROCHEQUE, FHASTA, CPERSONA_COMPANIA, FCONTABLE) VALUES ('0401', 120, " + NOW + ", 2, DATE '2026-12-16')";
        // %s takes the status, so the same record is sent approved (APR) and rejected (R).
        String body = "<TABLE name=\"VCUENTASVISTAOBSERVADOS\" alias=\"V\"><RECORD><FIELD name=\"ESTATUSOBSERVACION\">%s</FIELD>"
                + "<FIELD name=\"FCONTABLE\">2026-12-16</FIELD><FIELD name=\"CCUENTA_DEBITO\">0401</FIELD><FIELD name=\"MOTIVOESTATUSOBSERVACION\"/>"
                + "<FIELD name=\"CSUCURSAL\" type=\"java.lang.Integer\">1</FIELD><FIELD name=\"COFICINA\" type=\"java.lang.Integer\">1</FIELD></RECORD></TABLE>";
        String header = "subsystem=\"04\" transaction=\"3071\" version=\"01\" accountingdate=\"2026-12-16\"";
        run(AustroObservableViewAcc.class, request(header, String.format(body, "APR")), seed);
        // The approved check gets its 40 under 2097 and a 0 under 2098, the COMISION_CAMARA
        // transaction.
        assertEquals(List.of("2097 40", "2098 0"), rows("SELECT CTRANSACCION || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS ORDER BY 1"));
        assertEquals(List.of("0401 APR 1"), rows("SELECT T.CCUENTA_DEBITO || ' ' || T.ESTATUSOBSERVACION || ' ' || C.NUMEROCHEQUEORIGINAL"
                + " FROM TCUENTASVISTAOBSERVADOS T, TCUENTACHEQUES C WHERE T.CCUENTA_DEBITO = '0401' AND C.CCUENTA = '0401'"));
        run(AustroObservableViewAcc.class, request(header, String.format(body, "R")), seed);
        // The rejected run is expected to post only 40 under 2099, the CLEARING_NEGATE
        // transaction, with no 2097 or 2098 rows left.
        assertEquals(List.of("2099 40"), rows("SELECT CTRANSACCION || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS"));
    }
}
