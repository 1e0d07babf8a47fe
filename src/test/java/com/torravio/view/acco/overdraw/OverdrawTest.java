package com.torravio.view.acco.overdraw;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.posted;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torravio.fin.helper.AccountHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The overdraft classes, called as the platform calls them inside a transaction. */
class OverdrawTest {

    @Test
    void anAutomaticTransactionDebitsOneAccountAndCreditsTheOtherWithTheirStatusesAndDates() throws Exception {
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CMONEDA, CSUCURSAL, COFICINA) VALUES"
                + " ('0401', " + NOW + ", 2, '04', 'USD', 1, 1), ('0402', " + NOW + ", 2, '04', 'USD', 1, 1);"
                + "INSERT INTO TTRANSACCIONRUBROSDEFINICION (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, RUBRO, CATEGORIA, CGRUPOBALANCE, DEBITOCREDITO)"
                + " VALUES ('04', '2096', '01', 1, 'SOBAUT', 'ACT', 'D'), ('04', '2096', '01', 2, 'DEPVEF', 'PAS', 'C')";
        posted(request("subsystem=\"04\" transaction=\"2001\" version=\"01\" accountingdate=\"2026-12-16\"",
                "<TABLE name=\"FINANCIERO\" alias=\"FINANCIERO\"/>"), () -> {
                    Overdraft overdraft = new Overdraft();
                    overdraft.updateBeginingDate = true;
                    overdraft.generateAutomatictransaction(2, new AccountHelper().getAccount(2, "0401"), new AccountHelper().getAccount(2, "0402"),
                            "04", "2096", "01", new BigDecimal("50"), Date.valueOf("2026-12-31"), "AUT", "002");
                    return null;
                }, seed);
        assertEquals(List.of("0401 SOBAUT -50 AUT 2026-12-31 2026-12-16", "0402 DEPVEF 50 002 null null"),
                rows("SELECT CCUENTA || ' ' || CATEGORIA || ' ' || SALDOMONEDACUENTA || ' ' || CESTATUSCUENTA || ' ' || NVL(TO_CHAR(FVENCIMIENTO,"
                        + " 'YYYY-MM-DD'), 'null') || ' ' || NVL(TO_CHAR(FINICIO, 'YYYY-MM-DD'), 'null') FROM TSALDOS ORDER BY CCUENTA"));
    }
}
