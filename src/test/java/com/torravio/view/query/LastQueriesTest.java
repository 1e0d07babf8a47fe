package com.torravio.view.query;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.posted;
import static com.torravio.view.Jobs.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.processor.Launcher;

import org.junit.jupiter.api.Test;

/** The last jobs of the package query, each run through the launcher. */
class LastQueriesTest {

    private static final String HEADER = "subsystem=\"04\" transaction=\"2001\" version=\"01\"";

    @Test
    void validateAccountRejectsThePaidCheckTheBlockedAccountAndTheDisabledOwner() throws Exception {
        String seed = "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CESTATUSCUENTA, CCONDICIONOPERATIVA) VALUES"
                + " ('0401', " + NOW + ", 2, '002', 'NOR'), ('0402', " + NOW + ", 2, '002', 'DEB'), ('0403', " + NOW + ", 2, '002', 'NOR');"
                + "INSERT INTO TCUENTACHEQUERAS (CCUENTA, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, PRIMERCHEQUE, ULTIMOCHEQUE, CESTATUSCHEQUERA)"
                + " VALUES ('0401', " + NOW + ", 2, 1, 101, 300, 'ENT'), ('0403', " + NOW + ", 2, 1, 101, 300, 'ENT');"
                + "INSERT INTO TCUENTACHEQUES (CCUENTA, NUMEROCHEQUE, FHASTA, CPERSONA_COMPANIA, SCHEQUERA, CESTATUSCHEQUE) VALUES"
                + " ('0401', 250, " + NOW + ", 2, 1, 'PAG'), ('0401', 251, " + NOW + ", 2, 1, 'ENT');"
                + "INSERT INTO TCUENTASPERSONA (CPERSONA, CCUENTA, FHASTA, CPERSONA_COMPANIA) VALUES (7, '0403', " + NOW + ", 2), (8, '0401', " + NOW + ", 2);"
                + "INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL, CESTATUSPERSONA) VALUES (7, " + NOW + ", 'ANA RUIZ', 'INH'), (8, " + NOW + ", 'LUIS PAZ', 'ACT')";
        String[][] cases = {{"0401", "251", null}, {"0401", "250", "R28"}, {"0401", "400", "R20"}, {"0402", "251", "R10"},
            {"0403", "251", "R03"}, {"0409", "251", "R22"}};
        for (String[] c : cases) {
            Launcher.Call call = () -> {
                new ValidateAccount(Integer.valueOf(c[1]), RequestData.getDetail()).validarCuenta(c[0]);
                return "OK";
            };
            if (c[2] == null) {
                assertEquals("OK", posted(request(HEADER, ""), call, seed));
            } else {
                assertEquals(c[2], assertThrows(TorravioException.class, () -> posted(request(HEADER, ""), call, seed)).getCode());
            }
        }
    }
}
