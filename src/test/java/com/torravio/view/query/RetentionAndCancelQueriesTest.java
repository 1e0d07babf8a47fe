package com.torravio.view.query;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.run;
import static com.torravio.view.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

import org.junit.jupiter.api.Test;

/** The queries of a person's retentions under providences and of the value of cancelling an account, run through the launcher. */
class RetentionAndCancelQueriesTest {

    /** Accounts 0401 (product 04-01-01) and 0402 (04-01-02), their products and the concepts RET and BLO. */
    private static final String ACCOUNTS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO) VALUES"
            + " ('0401', " + NOW + ", 2, '04', '01', '01'), ('0402', " + NOW + ", 2, '04', '01', '02');"
            + "INSERT INTO TPRODUCTO (CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CIDIOMA, DESCRIPCION, CPERSONA_COMPANIA) VALUES"
            + " ('04', '01', '01', " + NOW + ", 'ES', 'AHORROS', 2), ('04', '01', '02', " + NOW + ", 'ES', 'CORRIENTE', 2);"
            + "INSERT INTO TCONCEPTOS (CIDIOMA, CCONCEPTO, FHASTA, DESCRIPCION) VALUES ('ES', 'RET', " + NOW + ", 'RETENCION'), ('ES', 'BLO', " + NOW + ", 'BLOQUEO');";

    /** Retentions of person 100 under PROV-1 (entered on 0401, a block of funds on 0402) and PROV-2 (lifted), and of person 101 under PROV-3. */
    private static final String RETENTIONS = ACCOUNTS
            + "INSERT INTO TPERSONARETENCIONFONDOS (CPERSONA, NUMERODOCUMENTO, NUMEROPROVIDENCIA, NUMEROOFICIO, FHASTA, FCONTABLE) VALUES"
            + " (100, 'D1', 'PROV-1', 'OF-1', " + NOW + ", DATE '2026-12-01'), (100, 'D2', 'PROV-2', 'OF-2', " + NOW + ", DATE '2026-12-05'),"
            + " (101, 'D3', 'PROV-3', 'OF-3', " + NOW + ", DATE '2026-12-06');"
            + "INSERT INTO TCUENTARETENCIONFONDOS (CCUENTA, CPERSONA_COMPANIA, NUMERODOCUMENTO, NUMEROOFICIO, FHASTA, FDESDE, ESTATUSRETENCION, CCONCEPTO,"
            + " MONTOPENDIENTE) VALUES ('0401', 2, 'PROV-1', 'OF-1', " + NOW + ", CURRENT_TIMESTAMP, 'ING', 'RET', 100),"
            + " ('0402', 2, 'PROV-1', 'OF-1', " + NOW + ", CURRENT_TIMESTAMP, 'BLQ', 'BLO', 50), ('0402', 2, 'PROV-2', 'OF-2', " + NOW + ", CURRENT_TIMESTAMP, 'LEV', 'RET', 0),"
            + " ('0401', 2, 'PROV-3', 'OF-3', " + NOW + ", CURRENT_TIMESTAMP, 'ING', 'RET', 70);";

    /** The rulings of the providences and their official letters, a second letter OF-4 of PROV-1 retaining on 0402, and 0401 a term account. */
    private static final String RULINGS = RETENTIONS
            + "INSERT INTO TPERSONARETENCIONFONDOS (CPERSONA, NUMERODOCUMENTO, NUMEROPROVIDENCIA, NUMEROOFICIO, FHASTA) VALUES (100, 'D1', 'PROV-1', 'OF-4', " + NOW + ");"
            + "INSERT INTO TCUENTARETENCIONFONDOS (CCUENTA, CPERSONA_COMPANIA, NUMERODOCUMENTO, NUMEROOFICIO, FHASTA, ESTATUSRETENCION, CCONCEPTO, MONTOPENDIENTE)"
            + " VALUES ('0402', 2, 'PROV-1', 'OF-4', " + NOW + ", 'ING', 'RET', 30);"
            + "INSERT INTO TPROVIDENCIASJUDICIALES (NUMEROPROVIDENCIA, FHASTA, FPROVIDENCIA) VALUES ('PROV-1', " + NOW + ", DATE '2026-11-30'),"
            + " ('PROV-2', " + NOW + ", DATE '2026-12-04'), ('PROV-3', " + NOW + ", DATE '2026-12-05');"
            + "INSERT INTO TPROVIDENCIASOFICIOS (NUMEROPROVIDENCIA, NUMEROOFICIO, FHASTA, FOFICIO) VALUES ('PROV-1', 'OF-1', " + NOW + ", DATE '2026-12-01'),"
            + " ('PROV-1', 'OF-4', " + NOW + ", DATE '2026-12-07'), ('PROV-2', 'OF-2', " + NOW + ", DATE '2026-12-05'), ('PROV-3', 'OF-3', " + NOW + ", DATE '2026-12-06');"
            + "INSERT INTO TCUENTAPLAZO (CCUENTA, FHASTA, FVENCIMIENTO) VALUES ('0401', " + NOW + ", DATE '2027-06-30');";

    private static String providences(String pTransaction, String pCriteria) {
        return request("subsystem=\"04\" transaction=\"" + pTransaction + "\" version=\"01\"", "<FIELD name=\"CODIGOPERSONA\">100</FIELD>"
                + "<TABLE name=\"TPROVIDENCIASPRODUCTO\" alias=\"TPROVIDENCIASPRODUCTO\">" + pCriteria + "</TABLE>");
    }

    private static String criteria(String pAccount, String... pNames) {
        StringBuilder text = new StringBuilder("<CRITERION name=\"CCUENTA\"" + (pAccount == null ? " null=\"true\"/>" : ">" + pAccount + "</CRITERION>"));
        for (String name : pNames) {
            text.append("<CRITERION name=\"").append(name).append("\" null=\"true\"/>");
        }
        return text.toString();
    }

    @Test
    void productsBlockedListThePersonsRetentionsNotLiftedAndShowABlockOfFundsAsSuch() throws Exception {
        Detail detail = run(ObtainViewProductBlocked.class, providences("2001", criteria(null, "FDESDE", "NUMEROPROVIDENCIA")), RETENTIONS);
        assertEquals(2, detail.findTableByName("TPROVIDENCIASPRODUCTO").getRecords().size());
        assertEquals("ING", value(detail, "TPROVIDENCIASPRODUCTO", 0, "ACTIONTYPE"));
        assertEquals("BLF", value(detail, "TPROVIDENCIASPRODUCTO", 1, "ACTIONTYPE"));
        assertEquals("CORRIENTE", value(detail, "TPROVIDENCIASPRODUCTO", 1, "DPRODUCTO"));
        assertEquals("2026-12-01", String.valueOf(value(detail, "TPROVIDENCIASPRODUCTO", 1, "FDESDE")));
        detail = run(ObtainViewProductBlocked.class, providences("2001", criteria("0401", "FDESDE", "NUMEROPROVIDENCIA")), RETENTIONS);
        assertEquals("PROV-1", value(detail, "TPROVIDENCIASPRODUCTO", 0, "NUMEROPROVIDENCIA"));
        assertEquals(1, detail.findTableByName("TPROVIDENCIASPRODUCTO").getRecords().size());
    }

    @Test
    void allProductRetentionListTheEnteredRetentionsOfEachOfficialLetterWithTheirRulingAndMaturity() throws Exception {
        Detail detail = run(ObtainAllProductRetention.class, providences("2001", criteria(null, "FPROVIDENCIA", "NUMEROPROVIDENCIA", "FOFICIO", "NUMEROOFICIO")), RULINGS);
        assertEquals(2, detail.findTableByName("TPROVIDENCIASPRODUCTO").getRecords().size());
        assertEquals("RTF", value(detail, "TPROVIDENCIASPRODUCTO", 0, "ACTIONTYPE"));
        assertEquals("2026-11-30", String.valueOf(value(detail, "TPROVIDENCIASPRODUCTO", 0, "FPROVIDENCIA")));
        assertEquals("2027-06-30", String.valueOf(value(detail, "TPROVIDENCIASPRODUCTO", 0, "FVENCIMIENTO")));
        assertEquals("OF-4", value(detail, "TPROVIDENCIASPRODUCTO", 1, "NUMEROOFICIO"));
        String byLetterDate = criteria(null, "FPROVIDENCIA", "NUMEROPROVIDENCIA", "NUMEROOFICIO") + "<CRITERION name=\"FOFICIO\">2026-12-07</CRITERION>";
        detail = run(ObtainAllProductRetention.class, providences("6001", byLetterDate), RULINGS);
        assertEquals(1, detail.findTableByName("TPROVIDENCIASPRODUCTO").getRecords().size());
        assertEquals("0402", value(detail, "TPROVIDENCIASPRODUCTO", 0, "CCUENTA"));
    }

    /**
     * Account 0401: 1000 cash and passive interest of 10 provisioning 0.50 a day since 2026-12-10; 0402: 200 cash and 50 of local
     * checks. The cancelling transaction 04-3010 charges 1% (item 2) and 2.00 (item 3).
     */
    private static final String CANCEL = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CMONEDA, CSUCURSAL, COFICINA) VALUES"
            + " ('0401', " + NOW + ", 2, 'USD', 1, 1), ('0402', " + NOW + ", 2, 'USD', 1, 1);"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
            + " SALDOMONEDACUENTA, PROVISIONDIA, FCONTABLEDESDE) VALUES ('0401', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 1000.00, null, null),"
            + " ('0401', 2, 'IDEPV', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 10, 0.50, DATE '2026-12-10'),"
            + " ('0402', 2, 'DEPVEF', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 200, null, null), ('0402', 2, 'DEPVCL', '1', 0, 0, 1, 1, 'USD', " + NOW + ", 50, null, null);"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, TIENETARIFARIO) VALUES"
            + " ('04', '3010', '01', 1, 'DEPVEF', '0'), ('04', '3010', '01', 2, 'COMCAN', '1'), ('04', '3010', '01', 3, 'COMMIN', '1');"
            + "INSERT INTO TTARIFARIOGENERAL (CSUBSISTEMA, CTRANSACCION, RUBRO, FHASTA, PORCENTAJE, COBROMINIMO) VALUES"
            + " ('04', '3010', 2, " + NOW + ", 1, null), ('04', '3010', 3, " + NOW + ", null, 2.00);";

    private static final String PARAMETERS = "<TABLE name=\"TCONSULTAREPORTEPARAMETROS\" alias=\"TCONSULTAREPORTEPARAMETROS\"><RECORD/></TABLE>";

    private static String cancel(String pBody) {
        return request("subsystem=\"04\" transaction=\"3010\" version=\"01\" accountingdate=\"2026-12-17\"", pBody);
    }

    private static Object parameter(Detail pDetail, String pName) {
        return value(pDetail, "TCONSULTAREPORTEPARAMETROS", 0, pName);
    }

    @Test
    void cancelValueIsTheAvailableBalanceWithItsInterestLessTheTariffOfTheCancellingTransaction() throws Exception {
        Detail detail = run(ObtainCancelValue.class, cancel("<FIELD name=\"CUENTA\">0401</FIELD>" + PARAMETERS
                + "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"><RECORD><FIELD name=\"VALOR\">0</FIELD></RECORD></TABLE>"), CANCEL);
        assertEquals("1013.50", parameter(detail, "PARAMETRO17"));
        assertEquals("12.14", parameter(detail, "PARAMETRO18"));
        assertEquals("1001.36", value(detail, "FINANCIERO", 0, "VALOR"));
        detail = run(ObtainCancelValue.class, cancel("<FIELD name=\"_CUENTA\">0402</FIELD>" + PARAMETERS), CANCEL);
        assertEquals("196.00", parameter(detail, "PARAMETRO19"));
        assertEquals("CAJ021", assertThrows(TorravioException.class,
                () -> run(ObtainCancelValue.class, cancel("<FIELD name=\"CUENTA\" null=\"true\"/>" + PARAMETERS), CANCEL)).getCode());
    }

    @Test
    void closedAccountBalanceIsItsCancellationValueAndNoneForAnAccountThatIsNot() throws Exception {
        String balances = "<TABLE name=\"SALDOS\" alias=\"E-SALDOS\"/>";
        assertEquals("1013.50", value(run(ObtainAccountBalancesClosedAccount.class, cancel("<FIELD name=\"CCUENTA\">0401</FIELD>" + balances), CANCEL),
                "SALDOS", 0, "SCONTABLE"));
        assertEquals(0, run(ObtainAccountBalancesClosedAccount.class, cancel("<FIELD name=\"CCUENTA\">0499</FIELD>" + balances), CANCEL)
                .findTableByName("SALDOS").getRecords().size());
    }

    @Test
    void capitalizationGivesTheAvailableCapitalItsInterestAndTheirSum() throws Exception {
        Detail detail = run(ObtainCapitalizationAccount.class, cancel("<FIELD name=\"CUENTA\">0401</FIELD>" + PARAMETERS), CANCEL);
        assertEquals("1000.00", parameter(detail, "PARAMETRO17"));
        assertEquals("13.50", parameter(detail, "PARAMETRO18"));
        assertEquals("1013.50", parameter(detail, "PARAMETRO19"));
        assertEquals("DVI171", assertThrows(TorravioException.class,
                () -> run(ObtainCapitalizationAccount.class, cancel(PARAMETERS), CANCEL)).getCode());
    }
}
