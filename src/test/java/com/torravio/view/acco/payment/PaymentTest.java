/*
 * Tests which view accounts pay loan 0601 and how a payment is taken from them. debitAccounts runs
 * PaymentAccordingToPrelationOrder for the loan as of 2026-12-16 and renders each chosen account
 * as its debit account followed by the loan. pay runs PaymentForAccount on the PAYERS seed through
 * one of three process overloads. Results are checked in TMOVIMIENTOS rows under transaction 2095
 * and in the text of a refusal.
 */
package com.torravio.view.acco.payment;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.posted;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.Taccountforpayment;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The payment of a loan from view accounts, called as the platform calls it inside a transaction. */
class PaymentTest {

    /** Loan 0601 of person 7 with guarantor 8; 8's spouse 9 shares assets, 7's spouse 10 does not. */
    private static final String LOAN = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CMONEDA,"
            + " CESTATUSCUENTA, CPERSONA_CLIENTE) VALUES ('0601', " + NOW + ", 2, '06', 'CO', '0010', 'USD', '002', 7),"
            + " ('0401', " + NOW + ", 2, '04', '01', '0001', 'USD', '002', 8), ('0402', " + NOW + ", 2, '04', '01', '0001', 'USD', '002', 9),"
            + " ('0403', " + NOW + ", 2, '04', '01', '0001', 'USD', '002', 10), ('0404', " + NOW + ", 2, '04', '01', '0001', 'USD', '004', 9);"
            + "INSERT INTO TCUENTACOLOCACIONES VALUES ('0601', " + NOW + ", 2, 'NOR');"
            + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA, CRELACIONPRODUCTO) VALUES (7, '0601', " + NOW + ", 2, 'TIT'),"
            + " (8, '0601', " + NOW + ", 2, 'GAR');"
            + "INSERT INTO TPERSONAVINCULACIONES (CPERSONA, CPERSONA_VINCULADA, CTIPOVINCULACION, FHASTA, SEPARACIONBIENES) VALUES"
            + " (8, 9, '31', " + NOW + ", '0'), (7, 10, '31', " + NOW + ", '1');"
            + "INSERT INTO STANDIN_RULES (REGLA, ORDEN, CONDICIONES, RESULTADOS) VALUES"
            + " (8, 1, 'GRUPO_PRODUCTO_CREDITO=CO;DIAS_MORA_DESDE=0;DIAS_MORA_HASTA=30', 'GRUPO_PRODUCTO_VISTA=01;PRODUCTO_VISTA=0001;TIPO_RELACION=GAR'),"
            + " (8, 2, 'GRUPO_PRODUCTO_CREDITO=CO;DIAS_MORA_DESDE=0;DIAS_MORA_HASTA=30', 'GRUPO_PRODUCTO_VISTA=01;PRODUCTO_VISTA=0001;TIPO_RELACION=CGA'),"
            + " (8, 3, 'GRUPO_PRODUCTO_CREDITO=CO;DIAS_MORA_DESDE=0;DIAS_MORA_HASTA=30', 'GRUPO_PRODUCTO_VISTA=01;PRODUCTO_VISTA=0001;TIPO_RELACION=COD'),"
            + " (8, 4, 'GRUPO_PRODUCTO_CREDITO=CO;DIAS_MORA_DESDE=31;DIAS_MORA_HASTA=60', 'GRUPO_PRODUCTO_VISTA=01;PRODUCTO_VISTA=0001;TIPO_RELACION=TIT')";

    /**
     * A non-null pUsed becomes one Taccountforpayment with only its debit account set, passed as
     * already used. An optional first extra seed is posted after LOAN, or an empty string when
     * none is given.
     */
    private static List<Object> debitAccounts(String pUsed, String... pSeeds) throws Exception {
        return new ArrayList<Object>((List<?>) posted(request("subsystem=\"06\" transaction=\"1001\" version=\"01\"", ""), () -> {
            List<Taccountforpayment> used = new ArrayList<Taccountforpayment>();
            if (pUsed != null) {
                Taccountforpayment account = new Taccountforpayment();
                account.setCcuenta_debito(pUsed);
                used.add(account);
            }
            List<Object> debits = new ArrayList<Object>();
            for (Taccountforpayment account : new PaymentAccordingToPrelationOrder(new AccountHelper().getAccount(2, "0601"),
                    Date.valueOf("2026-12-16")).getOtherAccountsForPayment(used)) {
                debits.add(account.getCcuenta_debito() + " " + account.getPk().getCcuenta());
            }
            return debits;
        }, LOAN, pSeeds.length == 0 ? "" : pSeeds[0]));
    }

    @Test
    void aLoanIsPaidFromItsGuarantorThenTheGuarantorsSpouseSharingAssetsButNotFromAnAccountAlreadyUsed() throws Exception {
        // Under the rules for 0 to 30 days overdue, guarantor 8's 0401 and spouse 9's 0402 are
        // expected. Spouse 9 has SEPARACIONBIENES '0'. The holder's spouse 10, with '1', and 9's
        // 0404, of status 004, are not expected.
        assertEquals(List.of("0401 0601", "0402 0601"), debitAccounts(null));
        // Listing 0401 as already used leaves only the spouse's account.
        assertEquals(List.of("0402 0601"), debitAccounts("0401"));
        // An installment 40 days overdue: the holder's own account.
        assertEquals(List.of("0405 0601"), debitAccounts(null, "INSERT INTO TCUENTACUOTAS (CCUENTA, CPERSONA_COMPANIA, FVENCIMIENTO, FPAGO, FHASTA) VALUES ('0601', 2, DATE '2026-11-06', NULL, " + NOW
                + "); INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, CESTATUSCUENTA, CPERSONA_CLIENTE)"
                + " VALUES ('0405', " + NOW + ", 2, '04', '01', '0001', '002', 7)"));
    }
    /** Loan 0601 paid from 0401 (30 available, blocked totally) then 0402 (100), on the event PAGO of subsystem 06. */
    private static final String PAYERS = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CMONEDA, CSUCURSAL, COFICINA,"
            + " CPERSONA_CLIENTE, CCONDICIONOPERATIVA) VALUES ('0601', " + NOW + ", 2, '06', 'USD', 1, 1, 7, 'NOR'),"
            + " ('0401', " + NOW + ", 2, '04', 'USD', 1, 1, 7, 'TOT'), ('0402', " + NOW + ", 2, '04', 'USD', 1, 1, 8, 'NOR');"
            + "INSERT INTO TCUENTAPARAPAGOS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCUENTAPAGO, CCUENTA_DEBITO, CMONEDA, MONTO, EVENTORENOVACION) VALUES"
            + " ('0601', " + NOW + ", 2, 1, '0401', 'USD', 0, 'N'), ('0601', " + NOW + ", 2, 2, '0402', 'USD', 500, 'I');"
            + "INSERT INTO TSALDOS (CCUENTA, CPERSONA_COMPANIA, CATEGORIA, CGRUPOBALANCE, SUBCUENTA, SBALANCE, CSUCURSAL, COFICINA, CMONEDA_CUENTA, FHASTA,"
            + " SALDOMONEDACUENTA, CTIPOSALDOCATEGORIA, FCONTABLEDESDE, FCONTABLEHASTA) VALUES ('0401', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW
            + ", 30, 'SAL', DATE '2026-12-01', DATE '2999-12-31'), ('0402', 2, 'DEPVEF', 'PAS', 0, 0, 1, 1, 'USD', " + NOW
            + ", 100, 'SAL', DATE '2026-12-01', DATE '2999-12-31');"
            + "INSERT INTO TSUBSISTEMATRANSACCIONEVENTOS VALUES ('PAGO', '06', 2, " + NOW + ", '04', '2095', '01', 1);"
            + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
            + " VALUES ('04', '2095', '01', 1, 'DEPVEF', 'PAS', 'D')";

    /**
     * pIncrease calls the overload without an amount. Otherwise 50 is requested, with the blocked
     * operative conditions and the date passed only when pBlocked is given.
     */
    private static Object pay(boolean pIncrease, String... pBlocked) throws Exception {
        return posted(request("subsystem=\"06\" transaction=\"1001\" version=\"01\" accountingdate=\"2026-12-16\"",
                "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"/>"), () -> {
                    // The arguments are loan 0601, company 2, subsystem 06 and the increase flag.
                    // The same flag also chooses the overload below.
                    PaymentForAccount payment = new PaymentForAccount("0601", 2, "06", pIncrease);
                    FinancialRequest request = RequestData.getDetail().toFinancialRequest();
                    return pIncrease ? payment.process(request, "PAGO") : pBlocked.length == 0 ? payment.process(request, new BigDecimal("50"), "PAGO")
                            : payment.process(request, new BigDecimal("50"), "PAGO", pBlocked, Date.valueOf("2026-12-16"));
                }, PAYERS);
    }

    @Test
    void aPaymentTakesTheAvailableOfEachPaymentAccountInOrderAndSkipsTheBlockedOnes() throws Exception {
        // Accounts are taken in SCUENTAPAGO order: all 30 of 0401, then the remaining 20 from
        // 0402, so 50 is paid.
        assertEquals(new BigDecimal("50"), pay(false));
        assertEquals(List.of("0401 D 30", "0402 D 20"), rows("SELECT CCUENTA || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS"
                + " WHERE CTRANSACCION = '2095' ORDER BY CCUENTA"));
        // With TOT listed as blocked, 0401 (condition TOT) is skipped and all 50 comes from 0402.
        assertEquals(new BigDecimal("50"), pay(false, "TOT"));
        assertEquals(List.of("0402 50"), rows("SELECT CCUENTA || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS WHERE CTRANSACCION = '2095'"));
        // The renewal's fixed amount of 0402 is more than its available balance.
        assertEquals("SALDO NO DISPONIBLE PARA LA CUENTA 0402", assertThrows(TorravioException.class, () -> pay(true)).getText());
    }

    @Test
    void anOverdrawnPaymentAccountLeavesThePendingAmountAsItWas() throws Exception {
        posted(request("subsystem=\"06\" transaction=\"1001\" version=\"01\" accountingdate=\"2026-12-16\"", "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"/>"),
                () -> new PaymentForAccount("0601", 2, "06", false).process(RequestData.getDetail().toFinancialRequest(), new BigDecimal("50"), "PAGO"),
                PAYERS.replace(", 30, 'SAL'", ", -30, 'SAL'"));
        // With 0401 at -30 it contributes nothing, and the whole 50 is debited from 0402.
        assertEquals(List.of("0402 D 50"), rows("SELECT CCUENTA || ' ' || DEBITOCREDITO || ' ' || VALORMONEDACUENTA FROM TMOVIMIENTOS WHERE CTRANSACCION = '2095'"));
    }
}
