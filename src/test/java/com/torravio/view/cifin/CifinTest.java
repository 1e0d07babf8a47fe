package com.torravio.view.cifin;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torravio.view.cifin.process.UploadFile;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CifinTest {

    /** A line of a bureau file: pFields fields split by '|', the given ones (index, value) filled. */
    static String line(int pFields, Object... pAt) {
        String[] fields = new String[pFields];
        Arrays.fill(fields, "");
        for (int i = 0; i < pAt.length; i += 2) {
            fields[(Integer) pAt[i]] = (String) pAt[i + 1];
        }
        return String.join("|", fields) + "\n";
    }

    static String account(int pAccount) {
        return "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CESTATUSCUENTA, CPERSONA_CLIENTE) VALUES ('010000" + pAccount + "', " + NOW + ", 2, '04', '002', " + pAccount + ");"
                + "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (" + pAccount + ", " + NOW + ", '09" + pAccount + "');"
                + "INSERT INTO TCUENTAMATRICULACION (CCUENTA, CPERSONA_COMPANIA, FHASTA) VALUES ('010000" + pAccount + "', 2, " + NOW + ");"
                + "INSERT INTO TCUENTAMATRICULACIONSOLICITUD (CCUENTA, CPERSONA_COMPANIA, FHASTA, TIPOPROCESO, ESTADOPROCESO) VALUES ('010000" + pAccount + "', 2, " + NOW + ", '1', 'SOL');";
    }

    @Test
    void bureauAnswersMarkTheRegistrationRequestsOfTheirAccounts() throws Exception {
        Files.createDirectories(Paths.get("target/cifin"));
        Files.writeString(Paths.get("target/cifin/INC.txt"), line(31, 4, "091", 6, "0100001", 27, "A1", 28, "NOMBRE ERRADO") + line(31, 6, "0100009"));
        Files.writeString(Paths.get("target/cifin/NMC.txt"), line(12, 3, "1", 4, "092", 10, "N1", 11, "NO ENCONTRADO") + "\n");
        Files.writeString(Paths.get("target/cifin/EXN.txt"), line(23, 0, "2026-12-10", 3, "1", 4, "093", 10, "1", 11, "EXENTA", 21, "2026-12-01", 22, "2027-11-30"));
        run(UploadFile.class, request("subsystem=\"04\" transaction=\"6100\" version=\"01\" accountingdate=\"2026-12-17\"", ""),
                account(1) + account(2) + account(3));
        assertEquals(Arrays.asList("0100001 PROC PROCESADO CON ERROR A1 NOMBRE ERRADO   2026-12-17 00:00:00 1 1 ADMIN",
                "0100002 PROC PROCESADO CON ERROR N1 NO ENCONTRADO 2026-12-17 00:00:00 1 1 ADMIN",
                "0100003 PROC PROCESADO EXITOSAMENTE 1 EXENTA 2026-12-17 00:00:00 1 1 ADMIN"),
                rows("SELECT CCUENTA || ' ' || ESTADOPROCESO || ' ' || RESPUESTA || ' ' || OBSERVACIONES || ' ' || FPROCESOESTADO || ' ' || COFICINA || ' ' || CSUCURSAL"
                        + " || ' ' || CUSUARIO FROM TCUENTAMATRICULACIONSOLICITUD ORDER BY 1"));
        assertEquals(Arrays.asList("0100001    ", "0100002    ", "0100003 2026-12-10 00:00:00 1 2026-12-01 00:00:00 2027-11-30 00:00:00"),
                rows("SELECT CCUENTA || ' ' || FAPROBACION || ' ' || MATRICULADO || ' ' || FINICIOEXENCION || ' ' || FFINEXENCION FROM TCUENTAMATRICULACION ORDER BY 1"));
    }
}
