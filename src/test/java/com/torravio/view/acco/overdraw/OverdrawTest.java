package com.torravio.view.acco.overdraw;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.posted;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.TransportBean;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.hb.persistence.acco.view.Tobservableviewaccount;
import com.torravio.hb.persistence.acco.view.TobservableviewaccountKey;
import com.torravio.hb.persistence.acco.view.Trouteviewaccount;
import com.torravio.hb.persistence.acco.view.TrouteviewaccountKey;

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
    @Test
    void theApproverOfAnObservedDebitIsTheOfficersSubrogateAndOfARoutedOneAUserOfTheRoleInSessionBothNotified() throws Exception {
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CUSUARIO_OFICIALCUENTA) VALUES ('0401', " + NOW + ", 2, 'OFI1');"
                + "INSERT INTO TRUTAROLES VALUES (2, 1, 1, 5, " + NOW + ", 500), (2, 1, 1, 7, " + NOW + ", 5000);"
                + "INSERT INTO TCOMPANIAUSUARIOS (CUSUARIO, CPERSONA_COMPANIA, CROL, FHASTA) VALUES ('OFI1', 2, 5, " + NOW + "), ('JEF1', 2, 7, " + NOW + ");"
                + "INSERT INTO TCOMPANIAUSUARIOSSUBROGADOS VALUES (2, 'OFI1', 'SUB0', 'USD', 'C', " + NOW + ", 600),"
                + " (2, 'OFI1', 'SUB1', 'USD', 'C', " + NOW + ", 1000);"
                + "INSERT INTO TUSUARIOSESIONES VALUES ('JEF1', 'T1', " + NOW + "); INSERT INTO TTERMINALES (CTERMINAL, FHASTA, CSUCURSAL, COFICINA)"
                + " VALUES ('T1', " + NOW + ", 1, 1);"
                + "INSERT INTO TCUENTASVISTAOBSERVADOS (FCONTABLE, CCUENTA_DEBITO, CPERSONA_COMPANIA, FHASTA, CSUCURSAL, COFICINA, CMONEDA, CSUBSISTEMA,"
                + " CTRANSACCION) VALUES (DATE '2026-12-16', '0401', 2, " + NOW + ", 1, 1, 'USD', '04', '2001');"
                + "INSERT INTO TCUENTASVISTAENRUTA (FCONTABLE, CCUENTA_DEBITO, CPERSONA_COMPANIA, CSUCURSAL_ORIGEN, COFICINA_ORIGEN, CMONEDA,"
                + " CSUBSISTEMA_TRANSACCION, CTRANSACCION, VERSIONTRANSACCION) VALUES (DATE '2026-12-16', '0401', 2, 1, 1, 'USD', '04', '2001', '01')";
        String request = request("subsystem=\"04\" transaction=\"2001\" version=\"01\"", "");
        Object[] answer = (Object[]) posted(request, () -> {
            Tobservableviewaccount observed = (Tobservableviewaccount) Helper.getSession().get(Tobservableviewaccount.class,
                    new TobservableviewaccountKey(Date.valueOf("2026-12-16"), "0401", 2, ApplicationDates.getDefaultExpiryTimestamp()));
            Trouteviewaccount routed = (Trouteviewaccount) Helper.getSession().get(Trouteviewaccount.class,
                    new TrouteviewaccountKey(Date.valueOf("2026-12-16"), "0401", 2));
            new OnlineAuthorizations().setUsuarioProcesa(observed, 7, "OFI1", new BigDecimal("800"));
            new OnlineAuthorizations().setUsuarioProcesa(routed, 7, "OFI1", new BigDecimal("800"));
            return new Object[] {observed.getCusuario_oficialobservo(), routed.getCusuario_procesa(), RequestData.getDetail()};
        }, seed);
        assertEquals("SUB1 JEF1", answer[0] + " " + answer[1]);
        Detail detail = (Detail) answer[2];
        assertEquals("TRN: 042001 CUENTA: 0401 R: OBSERVADA ", detail.findFieldByName("MESSAGE_USER_NOTIFYSUB1").getValue());
        assertEquals("TRN: 04200101 CUENTA: 0401 R: EN RUTA ", detail.findFieldByName("MESSAGE_USER_NOTIFYJEF1").getValue());
        assertEquals("OFI1", detail.findFieldByName("_USER_NOTIFYOFI1").getValue());
        // No role of the branch and office covers a risk of 9000.
        assertEquals("DVI190", assertThrows(TorravioException.class, () -> posted(request, () -> new OnlineAuthorizations().setUsuarioProcesa(
                (TransportBean) Helper.getSession().get(Trouteviewaccount.class, new TrouteviewaccountKey(Date.valueOf("2026-12-16"), "0401", 2)), 7, "OFI1",
                new BigDecimal("9000")), seed)).getCode());
    }
}
