package com.torravio.view.query.unibanca;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The card jobs towards the card switch. No queue manager runs here: CMQMessage's host resolves
 * to this machine (stubs/resources/hosts), whose port is closed, so every send has no answer.
 */
class UnibancaTest {

    private static final String CARD = "4213550000000001";

    /**
     * Card CARD on checking 0401000001 (USD, principal on the network, 500 cash and 80 locked) and
     * savings 0402000002 (S/., 20 cash and 50 overdrawn); client 100.
     */
    private static final String ACCOUNTS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CMONEDA,"
            + " CESTATUSCUENTA, CPERSONA_CLIENTE, CSUCURSAL, COFICINA) VALUES ('0401000001', " + NOW + ", 2, '04', '01', 'USD', 'ACT', 100, 1, 1),"
            + " ('0402000002', " + NOW + ", 2, '04', '02', 'S/.', 'ACT', 100, 1, 1);"
            + "INSERT INTO TTARJETACUENTASVISTA VALUES (2, '0401000001', '" + CARD + "', " + NOW + ", '1', '1', '1', '0', '1', '1', '1', '1'),"
            + " (2, '0402000002', '" + CARD + "', " + NOW + ", '0', '1', '0', '1', '0', '0', '1', '0');"
            + "INSERT INTO TGRUPOSPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, FHASTA, CPERSONA_COMPANIA, CIDIOMA, SIGLAS) VALUES"
            + " ('04', '01', " + NOW + ", 2, 'ES', 'CTACTE'), ('04', '02', " + NOW + ", 2, 'ES', 'CTAAHS');"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA,"
            + " CMONEDA_CUENTA, FHASTA, SALDOMONEDACUENTA) VALUES ('0401000001', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 500.00),"
            + " ('0401000001', 2, 'DEPVBL', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 80.00), ('0402000002', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'S/.', " + NOW + ", 20.00),"
            + " ('0402000002', 2, 'SOBCON', '1', 0, 0, 1, 1, 'S/.', " + NOW + ", 50.00);";

    /** The frame up to the transmission time, for CARD. */
    private static final String HEAD = "0302C220000180010000000000300800000116" + CARD;
    private static final String BINS = "0642135506421355";
    private static final String ZEROS = "0".repeat(36);

    private static String field(String pName, String pValue) {
        return "<FIELD name=\"" + pName + "\">" + pValue + "</FIELD>";
    }

    private static String req(String pTransaction, String pBody) {
        return request("subsystem=\"04\" transaction=\"" + pTransaction + "\" version=\"01\" accountingdate=\"2024-05-10\"", pBody);
    }

    private static String plastic(String pExtra) {
        return req("7201", "<TABLE name=\"TTARJETAPLASTICOS\" alias=\"TTARJETAPLASTICOS\"><RECORD>" + field("NUMEROTARJETA", CARD)
                + "</RECORD></TABLE>" + pExtra);
    }

    /** A request frame for CARD after its time of transmission (10 digits). */
    private static String stripped(Object pFrame) {
        assertEquals(HEAD, ((String) pFrame).substring(0, 54));
        return ((String) pFrame).substring(64);
    }

    private static String saved(Detail pDetail, int pRecord) {
        return stripped(value(pDetail, "TCOLECTOR", pRecord, "D_REQUEST"));
    }

    private static Object got(Detail pDetail, String pField) {
        return pDetail.findFieldByName(pField).getValue();
    }

    private static List<Object> collected(Detail pDetail, String pField) {
        return pDetail.findTableByName("TCOLECTOR").getRecords().stream().map(r -> r.getValue(pField)).collect(Collectors.toList());
    }

    @Test
    void echoIsOn() throws Exception {
        assertEquals("ON", run(QueryEchoTestUba.class, req("7100", "")).findFieldByName("STATUS_ECHO").getValue());
    }

    @Test
    void changeKeyPutsTheNewValueAtPositionsOneToFourOfTheActiveCard() throws Exception {
        String seed = "INSERT INTO F8001WEB VALUES ('" + CARD + "', '421355', 0, 'A1111XYZ'), ('4213550000000002', '421355', 0, 'B2222QRS'),"
                + " ('4213550000000003', '421355', 1, 'C3333TUV');";
        Detail detail = run(ChangeKeyUba.class, req("7130", field("TARJETA", "4213550000000002") + field("PINDATAENCRYPT", "9876")), seed);
        assertEquals("B2222QRS", detail.findFieldByName("RESER1_BEFORE").getValue());
        assertEquals("B9876QRS", detail.findFieldByName("RESER1_AFTER").getValue());
        assertEquals(List.of("A1111XYZ", "B9876QRS", "C3333TUV"), rows("SELECT RESER1 FROM F8001WEB ORDER BY NROPAN"));
        assertEquals("DVI118", assertThrows(TorravioException.class,
                () -> run(ChangeKeyUba.class, req("7130", field("TARJETA", "4213550000000003") + field("PINDATAENCRYPT", "9876")), seed)).getCode());
    }

    /** A withdrawal of 100 at a cashier in Peru (characters 38-39 of the location) in currency pCurrency. */
    private static String withdrawal(String pCard, String pPoint, String pCurrency, String pAccount) {
        return req("7120", field("TARJETA", pCard) + field("POINTSERVICCODE", pPoint) + field("CURRCODETRANSAC", pCurrency)
                + field("CARDACCLOCATION", String.format("%-38sPE", "CAJERO CENTRAL LIMA"))
                + "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"><RECORD>" + field("CODIGO", "1") + field("VALOR", "100.00")
                + (pAccount == null ? "" : field("CUENTA", pAccount)) + "</RECORD></TABLE>");
    }

    @Test
    void numberCardTakesThePrincipalAccountAndAddsTheCounterpartOfTheCurrency() throws Exception {
        String seed = ACCOUNTS + "INSERT INTO TSUBSISTEMATRANSACCIONESID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORIGENDESTINO)"
                + " VALUES ('04', '7120', '01', 'D'); INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOBANCA) VALUES (100, " + NOW + ", '1');"
                + "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORTEXTO) VALUES"
                + " (2, 'CTAUBASOLES', " + NOW + ", '0490000001'), (2, 'CTAUBADOLARES', " + NOW + ", '0490000002');";
        Detail detail = run(GetNumberCardUba.class, withdrawal(CARD, "01", "604", null), seed);
        assertEquals("0401000001|USD|D|1|S/.|_CONFIR|20", Stream.of("CUENTA", "CMONEDACTA", "CORIGENDESTINO", "CTIPOBANCA",
                "MONEDAOPERACION", "CATEGORIADC", "RUBROSET").map(f -> (String) detail.findFieldByName(f).getValue()).collect(Collectors.joining("|")));
        assertEquals("0401000001", value(detail, "FINANCIERO", 0, "CUENTA"));
        assertEquals("751", value(detail, "FINANCIERO", 0, "CONCEPTO"));
        assertEquals("0490000001", value(detail, "FINANCIERO", 1, "CUENTA"));
        assertEquals("S/.", value(detail, "FINANCIERO", 1, "MONEDACUENTA"));
        Detail savings = run(GetNumberCardUba.class, withdrawal(CARD, "02", "840", "0402000002"), seed);
        assertEquals("1", value(savings, "FINANCIERO", 0, "CODIGO"));
        assertEquals("0490000002", value(savings, "FINANCIERO", 1, "CUENTA"));
        assertEquals("DVI118", assertThrows(TorravioException.class,
                () -> run(GetNumberCardUba.class, withdrawal("4213559999999999", "01", "604", null), seed)).getCode());
    }

    @Test
    void commissionPostsOnTheCardAccountAtExchangeTypeEOfBankingType8() throws Exception {
        String seed = ACCOUNTS + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA,"
                + " CGRUPOBALANCE, DEBITOCREDITO) VALUES ('16', '7008', '01', 20, 'DEPVEF', '1', 'D');"
                + "INSERT INTO STANDIN_EXCHANGE_RATES VALUES (2, 'S/.', 'O', 0.265, 0.27), (2, 'S/.', 'E', 0.26, 0.275);";
        String body = withdrawal(CARD, "01", "604", null).replace("</DETAIL>", field("MONEDAOPERACION", "S/.")
                + field("ACCOUNT1", "0402000002") + field("CMONEDACTA", "S/.") + field("CTIPOBANCA", "8") + "</DETAIL>");
        Detail detail = run(ManagerComissionFinal.class, body, seed);
        assertEquals("Y", detail.findFieldByName("COMISIONAR").getValue());
        assertNull(detail.findTableByName("FINANCIERO"));
        assertArrayEquals(new Object[] {"0401000001", 12, 20, new BigDecimal("26.00"), "16", "7008"}, (Object[]) rows("SELECT CCUENTA,"
                + " STRANSACCION, RUBRO, VALORMONEDACUENTA, CSUBSISTEMA_TRANSACCION, CTRANSACCION FROM TMOVIMIENTOS").get(0));
        assertEquals(new BigDecimal("474.00"), rows("SELECT SALDOMONEDACUENTA FROM TSALDOS WHERE CCUENTA = '0401000001' AND CATEGORIA = 'DEPVEF'").get(0));
        run(ManagerComissionFinal.class, body.replace("version=", "reverse=\"1\" version="), seed);
        assertEquals(0, rows("SELECT * FROM TMOVIMIENTOS").size());
        detail = run(ManagerComissionFinal.class, body.replace(">01<", ">02<"), seed);
        assertEquals("N", detail.findFieldByName("COMISIONAR").getValue());
        assertEquals(0, rows("SELECT * FROM TMOVIMIENTOS").size());
        assertEquals("DVI118", assertThrows(TorravioException.class,
                () -> run(ManagerComissionFinal.class, body.replace(CARD, "4213559999999999"), seed)).getCode());
    }

    @Test
    void balanceInquiryIsCollectedForThePlastic() throws Exception {
        Detail detail = run(ManagerUba302_201.class, plastic(""));
        assertEquals("000001" + BINS + "010020100000N" + ZEROS, saved(detail, 0));
        assertEquals(List.of("3020201", 0, 135, "N"), Stream.of("ADMIN", "BYTES1", "BYTES2", "PROCESADO")
                .map(f -> value(detail, "TCOLECTOR", 0, f)).collect(Collectors.toList()));
    }

    @Test
    void statusChangeIsCollectedWithCodeAForADeliveredCard() throws Exception {
        Detail detail = run(ManagerUba302_222.class, plastic(field("CNUEVO", "ENT")));
        assertEquals("000001" + BINS + "011022200000NA" + ZEROS, saved(detail, 0));
        assertEquals("3020222", value(detail, "TCOLECTOR", 0, "ADMIN"));
        assertTrue(saved(run(ManagerUba302_222.class, plastic(field("CNUEVO", "BLQ"))), 0).contains("00000NW0"));
    }

    private static final String ACCOUNT1 = "0401000001    421355      01";
    private static final String ACCOUNT2 = "0402000002    421355      01";

    @Test
    void accountRegistryCollectsEachAccountWithItsPermissions() throws Exception {
        Detail detail = run(ManagerUba302_204.class, req("7204", field("TARJETA", CARD)), ACCOUNTS);
        String fixed = "0770204" + "00000N";
        assertEquals("000001" + BINS + fixed + ACCOUNT1 + "FCOMERCIO    LIMCC 0401000001  840YYYNY" + ZEROS, saved(detail, 0));
        assertEquals("000002" + BINS + fixed + ACCOUNT2 + "NCOMERCIO    LIMAH 0402000002  604YNNYN" + ZEROS, saved(detail, 1));
        assertEquals(List.of(202, 202), collected(detail, "BYTES2"));
    }

    @Test
    void accountRemovalCollectsEachAccountOfTheCard() throws Exception {
        Detail detail = run(ManagerUba302_205.class, req("7205", field("TARJETA", CARD)), ACCOUNTS);
        assertEquals("000002" + BINS + "038020500000N" + ACCOUNT2 + ZEROS, saved(detail, 1));
        assertEquals(List.of("3020205", "3020205"), collected(detail, "ADMIN"));
    }

    @Test
    void accountBalancesCollectTheProductOfEachAccountWithZeroBalances() throws Exception {
        Detail detail = run(ManagerUba302_220.class, req("7220", field("TARJETA", CARD)), ACCOUNTS);
        String balances = "C000000000000" + "00" + "C000000000000C000000000000" + "00" + "C000000000000C000000000000" + "00"
                + "C000000000000C000000000000" + "00" + "C000000000000C000000000000" + "Y" + "C000000000000" + ZEROS;
        assertEquals("000001" + BINS + "171022000000N" + ACCOUNT1 + "2840000" + balances, saved(detail, 0));
        assertEquals("000002" + BINS + "171022000000N" + ACCOUNT2 + "1604000" + balances, saved(detail, 1));
        assertEquals(List.of(1, 1), collected(detail, "BYTES1"));
    }

    @Test
    void statusUpdateCollectsEachAccountOfTheCard() throws Exception {
        Detail detail = run(ManagerUba302_221.class, req("7221", field("TARJETA", CARD)), ACCOUNTS);
        assertEquals("000001" + BINS + "038022100000N" + ACCOUNT1 + ZEROS, saved(detail, 0));
        assertEquals(List.of(0, 1), collected(detail, "ID"));
    }

    @Test
    void clientRegistryCollectsThePersonOfTheCard() throws Exception {
        String seed = ACCOUNTS + "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOIDENTIFICACION, IDENTIFICACION) VALUES (100, " + NOW + ", '1', '40123456');"
                + "INSERT INTO TNATURALINFORMACIONBASICA (CPERSONA, FHASTA, PRIMERNOMBRE, APELLIDOPATERNO, APELLIDOMATERNO, GENERO, CESTADOCIVIL,"
                + " FNACIMIENTO) VALUES (100, " + NOW + ", 'ROSA', 'QUISPE', 'MAMANI', 'F', 2, DATE '1980-03-05');"
                + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, DIRECCIONPRINCIPAL, DIRECCION) VALUES"
                + " (100, 1, " + NOW + ", '1', 'AV AREQUIPA 123'), (100, 2, " + NOW + ", '0', 'JR CUSCO 9');"
                + "INSERT INTO TNATURALINFORMACIONADICIONAL (CPERSONA, FHASTA, CPAIS_NACIMIENTO) VALUES (100, " + NOW + ", 'PE');";
        String frame = saved(run(ManagerUba302_216.class, req("7216", field("TARJETA", CARD)), seed), 0);
        assertEquals("000001" + BINS + "289021600000NYYSPN" + String.format("%-15s%-15s%-15s%-5s%-25s%-25s%-30s%-20s%-10s%-28s", "ROSA", "QUISPE",
                "MAMANI", "SRTA.", "AV AREQUIPA 123", "", "", "PE", "LIM12", "") + "01F198003C000000001"
                + String.format("%-40sN%-26s", "LE40123456      INNOMINADA", "INNOMINADA") + ZEROS, frame);
        assertTrue(saved(run(ManagerUba302_216.class, req("7216", field("TARJETA", CARD)), seed.replace("'MAMANI'", "NULL")), 0)
                .contains(String.format("%-15s%-15sSRTA.", "QUISPE", "")));
    }

    @Test
    void cardHolderInquiryWithoutAnswerBlanksTheCard() throws Exception {
        Detail detail = run(ManagerUba302_203.class, req("7203", field("TARJETA", CARD)));
        assertEquals("000001" + BINS + "010020300000N" + ZEROS, stripped(got(detail, "RESQUEST203")));
        assertEquals(List.of("", "", "", ""), Stream.of("PAN203", "STATUS203", "NOMBRES203", "CC1").map(f -> got(detail, f)).collect(Collectors.toList()));
        assertNull(detail.findFieldByName("RESPONSE203"));
    }

    @Test
    void cardDataInquiryWithoutAnswerBlanksEveryReplyField() throws Exception {
        Detail detail = run(ManagerUba302_223.class, req("7223", field("TARJETA", CARD)));
        assertEquals("000001" + BINS + "010022300000N" + ZEROS, stripped(got(detail, "RESQUEST223")));
        assertEquals(List.of("", "", ""), Stream.of("PAN223", "FIRSTNAME223", "EMBOSSINFOR223").map(f -> got(detail, f)).collect(Collectors.toList()));
        assertNull(detail.findFieldByName("RESPONSECODE223"));
    }

    @Test
    void pinTriesInquiryWithoutAnswerBlanksTheTracking() throws Exception {
        Detail detail = run(ManagerUba302_224.class, req("7224", field("TARJETA", CARD)));
        assertEquals("000001" + BINS + "010022400000N" + ZEROS, stripped(got(detail, "RESQUEST224")));
        assertEquals("", got(detail, "TRACKING224"));
    }

    @Test
    void accountInquiryCollectsTheRequestOfTheAccountsCardAndBlanksTheReply() throws Exception {
        Detail detail = run(ManagerUba302_227.class, req("7227", field("CUENTA", "0402000002")), ACCOUNTS);
        String frame = (String) value(detail, "TCOLECTOR", 0, "D_REQUEST");
        assertEquals("\u0000\u00a3", frame.substring(0, 2));
        assertEquals("000001" + BINS + "038022700000N" + ACCOUNT2 + ZEROS, stripped(frame.substring(2)));
        assertEquals(List.of("", "", ""), Stream.of("PAN227", "ACCOUNT227", "BALANCEUPDATE227").map(f -> got(detail, f)).collect(Collectors.toList()));
    }

    private static String collector(int... pIds) {
        StringBuilder table = new StringBuilder("<TABLE name=\"TCOLECTOR\" alias=\"TCOLECTOR\">");
        for (int id : pIds) {
            table.append("<RECORD><FIELD name=\"ID\" type=\"java.lang.Integer\">").append(id).append("</FIELD>").append(field("ADMIN", "302020" + id))
                    .append(field("D_REQUEST", "0302R" + id)).append(field("CODE", id == 0 ? "00" : "0" + id))
                    .append("<FIELD name=\"BYTES1\" type=\"java.lang.Integer\">0</FIELD><FIELD name=\"BYTES2\" type=\"java.lang.Integer\">5</FIELD></RECORD>");
        }
        return req("7300", table + "</TABLE>");
    }

    @Test
    void sendingWithoutAnswerMarksEachRequestAsTimedOut() throws Exception {
        Detail detail = run(ManagerSendMQUba.class, collector(1, 0));
        assertEquals(List.of("-1", "-1"), collected(detail, "CODE"));
        assertEquals(List.of("1", "0"), collected(detail, "ID"));
        assertEquals(List.of("N", "N"), collected(detail, "PROCESADO"));
        assertEquals("TIMEOUT AL ENVIAR MENSAJE A UNIBANCA", value(detail, "TCOLECTOR", 0, "DESCRIPCION"));
        assertEquals(0, value(detail, "TCOLECTOR", 0, "BYTES3"));
    }

    private static final Path UBA = Paths.get("/TorraVio/uba");

    @Test
    void resultAppendsTheFailedRequestsInOrderToTheBatchFile() throws Exception {
        Files.createDirectories(UBA);
        Files.deleteIfExists(UBA.resolve("finadmin.txt"));
        run(ManagerUbaResult.class, collector(2, 0, 1).replace("java.lang.Integer\">", "java.lang.String\">"));
        assertEquals("0302R10302R2", Files.readString(UBA.resolve("finadmin.txt")));
    }

    /** The lines of the files of series 421355 written for 2024-05-10, which it deletes. */
    private static List<String> plastics() throws Exception {
        List<Path> files;
        try (Stream<Path> list = Files.list(UBA)) {
            files = list.filter(p -> p.getFileName().toString().startsWith("421355-20240510")).collect(Collectors.toList());
        }
        List<String> lines = new java.util.ArrayList<String>();
        for (Path file : files) {
            lines.addAll(Files.readAllLines(file));
            Files.delete(file);
        }
        return lines;
    }

    @Test
    void plasticFilterWritesARequestForEachCardOfTheSeriesSentThatDay() throws Exception {
        Files.createDirectories(UBA);
        plastics();
        String seed = "INSERT INTO TTARJETAPLASTICOS VALUES ('" + CARD + "', " + NOW + ", TIMESTAMP '2024-05-10 09:15:00', 'SAD'),"
                + " ('4213550000000002', " + NOW + ", TIMESTAMP '2024-05-10 17:40:00', 'SAD'),"
                + " ('4213550000000003', " + NOW + ", TIMESTAMP '2024-05-10 10:00:00', 'ENT'), ('4213550000000004', " + NOW + ", TIMESTAMP '2024-05-09 10:00:00', 'SAD'),"
                + " ('5100000000000005', " + NOW + ", TIMESTAMP '2024-05-10 10:00:00', 'SAD');";
        run(GenerateFilterPlasticUba.class, req("7400", field("NUMERO", "421355")), seed);
        List<String> lines = plastics();
        assertEquals(2, lines.size());
        assertTrue(stripped(lines.get(0)).startsWith("000001" + BINS + "413020000000N"));
        assertTrue(lines.get(0).contains("ENTIDAD FICTICIA") && lines.get(0).endsWith(" " + "0".repeat(35)));
        assertTrue(lines.get(1).startsWith(HEAD.replace(CARD, "4213550000000002")));
        run(GenerateFilterPlasticUba.class, req("7400", ""), seed);
        assertEquals(List.of(), plastics());
    }

    @Test
    void balanceGivesTheAccountingAndAvailableBalancesWithTheirSigns() throws Exception {
        Detail detail = run(QueryAccountBalanceUba.class, req("7110", field("CUENTA", "0402000002")), ACCOUNTS);
        assertEquals(List.of("20.00", "C", "-30.00", "D"), Stream.of("SALDO_CONTABLE", "SALDO_CONTABLE_CD", "SALDO_DISPONIBLE", "SALDO_DISPONIBLE_CD")
                .map(f -> got(detail, f)).collect(Collectors.toList()));
        assertEquals("580.00", got(run(QueryAccountBalanceUba.class, req("7110", field("CUENTA", "0401000001")), ACCOUNTS), "SALDO_CONTABLE"));
        assertNull(run(QueryAccountBalanceUba.class, req("7110", field("CUENTA", "0409")), ACCOUNTS));
    }

    private static final String BLANK_ROW = " ".repeat(38) + ";";

    @Test
    void integratedInquiryListsEachAccountOfTheCardWithItsAvailableBalance() throws Exception {
        Detail detail = run(QueryIntegratedAccountUba.class, req("7111", field("TARJETA", CARD)), ACCOUNTS);
        assertEquals("CTACTE 0401000001   USD 500.00        ;CTAAHS 0402000002   S/. -30.00        ;" + BLANK_ROW.repeat(8),
                got(detail, "SAL_CUSTINFORESPONSE"));
        assertEquals(390, got(detail, "SAL_LENCUSTINFORESPONSE"));
    }

    @Test
    void lastMovementsScreenShowsEachMovementBlankRowsAndTheTotal() throws Exception {
        String movements = "<TABLE name=\"VTRANSACCIONESSALDO\" alias=\"VTRANSACCIONESSALDO\"><RECORD>" + field("FCONTABLE", "2024-05-08")
                + field("DETALLE", "+") + field("VALORCREDITOCUENTA", "300.00") + field("DESCRIPCION", "deposito en efectivo") + "</RECORD><RECORD>"
                + field("FCONTABLE", "2024-05-09") + field("DETALLE", "-") + field("VALORDEBITOCUENTA", "45.50") + field("DESCRIPCION", "retiro")
                + "</RECORD></TABLE>";
        Detail detail = run(QueryTenMovementAccountUba.class, req("7125", field("SALDO_DISPONIBLE", "1250.75") + field("CMONEDACTA", "USD") + movements));
        assertEquals("FECHA REFERENCIA    CARGO(-)/ABONO;08-05 DEPOSITO E    300.00+       ;09-05 RETIRO        45.50-        ;"
                + " ".repeat(34).concat(";").repeat(8) + "SALDO TOTAL     USD 1250.75       ;", got(detail, "SAL_CUSTINFORESPONSE"));
        assertEquals(420, got(detail, "SAL_LENCUSTINFORESPONSE"));
    }
}
