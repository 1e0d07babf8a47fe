/*
 * Tests two authorization jobs. AuthorizationCharge posts an event item for a held, approved
 * message. ImperativeModeByAuthorization sets the field MODO from _NEEDAUT. The seed maps the
 * charge event to transaction 04-9100 item 3 and stores two held rows for message M100, under
 * rules 7 and 8. The assertions read TMOVIMIENTOS or the returned MODO field.
 */
package com.torravio.view.maintenance.authorization;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torravio.dto.management.Detail;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class AuthorizationTest {

    /**
     * A FINANCIERO record with code 1 and value 10; String.format fills in the account.
     */
    private static final String ITEM = "<RECORD><FIELD name=\"CODIGO\">1</FIELD><FIELD name=\"CUENTA\">%s</FIELD><FIELD name=\"VALOR\">10</FIELD></RECORD>";

    /**
     * Accounts 0301 (subsystem 03), 0401 and 0402; the charge event posts item 3 of 04-9100; message M100 of JUAN
     * approved under rule 7 posted on the three accounts, under rule 8 on none.
     */
    private static final String HELD = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CMONEDA, CSUCURSAL, COFICINA) VALUES"
            + " ('0301', " + NOW + ", 2, '03', 'USD', 1, 1), ('0401', " + NOW + ", 2, '04', 'USD', 1, 1), ('0402', " + NOW + ", 2, '04', 'USD', 1, 1);"
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('AUTHORIZATION_CHARGE', '04', 2, " + NOW + ", '04', '9100', '01', 3);"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
            + " VALUES ('04', '9100', '01', 3, 'COMAUT', 'ING', 'D');"
            + "INSERT INTO TTRANSACCIONAUTORIZACION VALUES ('M100', 7, " + NOW + ", '04', '2010', '01', 'JUAN', 'APR', '"
            + request("subsystem=\"04\" transaction=\"2010\" version=\"01\" accountingdate=\"2026-12-17\"", "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\">"
            + String.format(ITEM, "0301") + String.format(ITEM, "0401") + String.format(ITEM, "0402") + "</TABLE>").replace("M1", "M100")
            + "'), ('M100', 8, " + NOW + ", '04', '2010', '01', 'JUAN', 'APR', '" + request("", "").replace("M1", "M100") + "');";

    /**
     * Builds a 04-9200 request whose fields name transaction 04-2010-01, user JUAN, message M100,
     * status APR and the given rule. These match the key of the held rows in HELD, so the rule
     * number alone decides which stored request is charged.
     */
    private static String charge(int pRule) {
        return request("subsystem=\"04\" transaction=\"9200\" version=\"01\" accountingdate=\"2026-12-18\"",
                "<FIELD name=\"CSUBSISTEMA\">04</FIELD><FIELD name=\"CTRANSACCION\">2010</FIELD><FIELD name=\"VERSIONTRANSACCION\">01</FIELD>"
                + "<FIELD name=\"USERTRANSACTION\">JUAN</FIELD><FIELD name=\"NUMMSJ\">M100</FIELD><FIELD name=\"ESTATUS\">APR</FIELD>"
                + "<FIELD name=\"NUMRULE\">" + pRule + "</FIELD>");
    }

    @Test
    void authorizationChargePostsTheEventItemOnTheFirstViewAccountOfTheHeldMessage() throws Exception {
        run(AuthorizationCharge.class, charge(7), HELD);
        // Account 0301 is in subsystem 03, so the single movement lands on 0401. It takes
        // transaction 9100, item 3 and category COMAUT from the seeded definition, with an account
        // value of zero even though the items carry 10.
        assertArrayEquals(new Object[] {"M100", "0401", "9100", 3, BigDecimal.ZERO, "COMAUT"}, (Object[]) rows(
                "SELECT NUMEROMENSAJE, CCUENTA, CTRANSACCION, RUBRO, VALORMONEDACUENTA, CATEGORIA FROM TMOVIMIENTOS").get(0));
        assertEquals(1, rows("SELECT * FROM TMOVIMIENTOS").size());
        // The message held under rule 8 holds no FINANCIERO records, so nothing is posted.
        run(AuthorizationCharge.class, charge(8), HELD);
        assertTrue(rows("SELECT * FROM TMOVIMIENTOS").isEmpty());
    }

    /**
     * Sends MODO as N together with the given _NEEDAUT, so a changed MODO can only come from the
     * job.
     */
    private static Detail imperative(String pNeedaut) throws Exception {
        return run(ImperativeModeByAuthorization.class, request("subsystem=\"04\" transaction=\"2010\" version=\"01\"",
                "<FIELD name=\"_NEEDAUT\">" + pNeedaut + "</FIELD><FIELD name=\"MODO\">N</FIELD>"));
    }

    @Test
    void imperativeModeByAuthorizationForcesModeIWhenNoAuthorizationIsNeeded() throws Exception {
        // With _NEEDAUT 0 the job sets MODO to I. With 1 it leaves N as sent. An empty request
        // gets no MODO field at all.
        assertEquals("I", imperative("0").findFieldByName("MODO").getValue());
        assertEquals("N", imperative("1").findFieldByName("MODO").getValue());
        assertNull(run(ImperativeModeByAuthorization.class, request("", "")).findFieldByName("MODO"));
    }
}
