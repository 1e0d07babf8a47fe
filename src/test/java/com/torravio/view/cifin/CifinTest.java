/*
 * Tests both directions of the bureau registration exchange. Answer files written under
 * target/cifin are read back into registration requests and registrations, and a bureau file is
 * generated for the pending requests and checked field by field. line() builds pipe-separated
 * answer lines, account() seeds an account whose holder and request match the identification '09'
 * followed by the account's number, and BUREAU and PHONE seed the parameters and holder data that
 * generation reads.
 */
package com.torravio.view.cifin;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static com.torravio.view.Jobs.rows;
import static com.torravio.view.Jobs.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.torravio.common.exception.TorravioException;
import com.torravio.view.cifin.process.UploadFile;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class CifinTest {

    /** A line of a bureau file: pFields fields split by '|', the given ones (index, value) filled. */
    static String line(int pFields, Object... pAt) {
        // Every field starts empty and only the listed positions are filled. For example, line(3,
        // 1, "x") gives "|x|\n".
        String[] fields = new String[pFields];
        Arrays.fill(fields, "");
        // pAt must hold pairs of an Integer index below pFields and a String value. With an odd
        // count the last pair has no value and fails with an index error, and a wrong type fails
        // the cast.
        for (int i = 0; i < pAt.length; i += 2) {
            fields[(Integer) pAt[i]] = (String) pAt[i + 1];
        }
        return String.join("|", fields) + "\n";
    }

    /**
     * For example, account(1) seeds account 0100001, holder person 1 with identification 091, its
     * registration, and a request of type '1' in state SOL.
     */
    static String account(int pAccount) {
        return "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CESTATUSCUENTA, CPERSONA_CLIENTE) VALUES ('010000" + pAccount + "', " + NOW + ", 2, '04', '002', " + pAccount + ");"
                + "INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (" + pAccount + ", " + NOW + ", '09" + pAccount + "');"
                + "INSERT INTO TCUENTAMATRICULACION (CCUENTA, CPERSONA_COMPANIA, FHASTA) VALUES ('010000" + pAccount + "', 2, " + NOW + ");"
                + "INSERT INTO TCUENTAMATRICULACIONSOLICITUD (CCUENTA, CPERSONA_COMPANIA, FHASTA, TIPOPROCESO, ESTADOPROCESO) VALUES ('010000" + pAccount + "', 2, " + NOW + ", '1', 'SOL');";
    }

    @Test
    void bureauAnswersMarkTheRegistrationRequestsOfTheirAccounts() throws Exception {
        Files.createDirectories(Paths.get("target/cifin"));
        // The INC answer has 31 fields, with the identification at index 4, the account at 6, and
        // an error code and text at 27 and 28; its second line names 0100009, which has no seeded
        // account.
        Files.writeString(Paths.get("target/cifin/INC.txt"), line(31, 4, "091", 6, "0100001", 27, "A1", 28, "NOMBRE ERRADO") + line(31, 6, "0100009"));
        // The NMC answer matches by identification 092 at index 4 and ends with an extra empty
        // line.
        Files.writeString(Paths.get("target/cifin/NMC.txt"), line(12, 3, "1", 4, "092", 10, "N1", 11, "NO ENCONTRADO") + "\n");
        // The EXN answer carries an approval date at index 0, identification 093, registered flag
        // '1', text EXENTA, and exemption dates from 2026-12-01 to 2027-11-30.
        Files.writeString(Paths.get("target/cifin/EXN.txt"), line(23, 0, "2026-12-10", 3, "1", 4, "093", 10, "1", 11, "EXENTA", 21, "2026-12-01", 22, "2027-11-30"));
        run(UploadFile.class, request("subsystem=\"04\" transaction=\"6100\" version=\"01\" accountingdate=\"2026-12-17\"", ""),
                account(1) + account(2) + account(3));
        // Every request ends as PROC on the accounting date with office 1, branch 1 and user
        // ADMIN. Error answers store their code and text, and the exemption answer is recorded as
        // a success.
        assertEquals(Arrays.asList("0100001 PROC PROCESADO CON ERROR A1 NOMBRE ERRADO   2026-12-17 00:00:00 1 1 ADMIN",
                "0100002 PROC PROCESADO CON ERROR N1 NO ENCONTRADO 2026-12-17 00:00:00 1 1 ADMIN",
                "0100003 PROC PROCESADO EXITOSAMENTE 1 EXENTA 2026-12-17 00:00:00 1 1 ADMIN"),
                rows("SELECT CCUENTA || ' ' || ESTADOPROCESO || ' ' || RESPUESTA || ' ' || OBSERVACIONES || ' ' || FPROCESOESTADO || ' ' || COFICINA || ' ' || CSUCURSAL"
                        + " || ' ' || CUSUARIO FROM TCUENTAMATRICULACIONSOLICITUD ORDER BY 1"));
        // Only the account answered by EXN gets an approval date, a registered flag and exemption
        // dates, and the other two registrations stay blank.
        assertEquals(Arrays.asList("0100001    ", "0100002    ", "0100003 2026-12-10 00:00:00 1 2026-12-01 00:00:00 2027-11-30 00:00:00"),
                rows("SELECT CCUENTA || ' ' || FAPROBACION || ' ' || MATRICULADO || ' ' || FINICIOEXENCION || ' ' || FFINEXENCION FROM TCUENTAMATRICULACION ORDER BY 1"));
    }

    /**
     * Only 0100001 has a request in state SOL; 0100002's request is already PROC. Holder person 1
     * has an identification type, address, city, province and employer.
     */
    static final String BUREAU = "INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO, VALORTEXTO) VALUES"
            + " (2, 'CIFIN_TIPO_REGISTRO1', " + NOW + ", 1, NULL), (2, 'CIFIN_TIPO_PRODUCTO', " + NOW + ", 5, NULL), (2, 'CIFIN_TIPO_ENTIDAD', " + NOW + ", NULL, '1'),"
            + " (2, 'CIFIN_CODIGO_ENTIDAD', " + NOW + ", NULL, '77'), (2, 'CIFIN_CLAVE_CIFIN', " + NOW + ", NULL, 'CLAVE'),"
            + " (2, 'CIFIN_TIPO_REGISTRO2', " + NOW + ", 2, NULL), (2, 'CIFIN_TIPO_REGISTRO9', " + NOW + ", 9, NULL);"
            + "INSERT INTO TSUCURSALFECHACONTABLE VALUES (2, 1, " + NOW + ", DATE '2026-12-17');"
            + "INSERT INTO TTIPOSIDENTIFICACIONID VALUES ('CED', '1');"
            + "INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CSUBSISTEMA, CSUCURSAL, CPERSONA_CLIENTE) VALUES ('0100001', " + NOW + ", 2, '04', 1, 1),"
            + " ('0100002', " + NOW + ", 2, '04', 1, 2);"
            + "INSERT INTO TPERSONA (CPERSONA, FHASTA, CTIPOIDENTIFICACION, IDENTIFICACION, NOMBRELEGAL) VALUES (1, " + NOW + ", 'CED', '0911', 'PEREZ JUAN');"
            + "INSERT INTO TCUENTAMATRICULACION (CCUENTA, CPERSONA_COMPANIA, FHASTA, FINICIOEXENCION, FFINEXENCION) VALUES ('0100001', 2, " + NOW + ", DATE '2026-12-01', DATE '2027-11-30');"
            + "INSERT INTO TCUENTAMATRICULACIONSOLICITUD (CCUENTA, CPERSONA_COMPANIA, FHASTA, ESTADOPROCESO) VALUES ('0100001', 2, " + NOW + ", 'SOL'), ('0100002', 2, " + NOW + ", 'PROC');"
            + "INSERT INTO TPERSONADIRECCIONES (CPERSONA, NUMERODIRECCION, FHASTA, CPAIS, DIRECCIONPRINCIPAL, CPROVINCIA, CCIUDAD, DIRECCION) VALUES (1, 1, " + NOW + ", 'CO', '1', '11', '001', 'CALLE 1');"
            + "INSERT INTO TCIUDADES (CPAIS, CPROVINCIA, CCIUDAD, CIDIOMA, NOMBRE) VALUES ('CO', '11', '001', 'ES', 'BOGOTA');"
            + "INSERT INTO TPROVINCIAS VALUES ('CO', '11', 'ES', 'CUNDINAMARCA');"
            + "INSERT INTO TNATURALTRABAJO (CPERSONA, STRABAJO, FHASTA, NOMBREEMPLEADOR) VALUES (1, 1, " + NOW + ", 'ACME');";

    /**
     * PHONE is kept apart so the same BUREAU seed can be run with and without a phone.
     */
    static final String PHONE = "INSERT INTO TPERSONATELEFONOS (CPERSONA, STELEFONO, FHASTA, NUMEROTELEFONO, NUMERODIRECCION) VALUES (1, 1, " + NOW + ", '5551234', 1);";

    @Test
    void bureauFileHasTheHeadTheRequestedAccountsAndTheirCount() throws Exception {
        Files.createDirectories(Paths.get("target/cifin"));
        String request = request("subsystem=\"04\" transaction=\"6101\" version=\"01\" accountingdate=\"2026-12-17\"", "<FIELD name=\"NAME\">CIFIN</FIELD>");
        run(GenerateCifinFile.class, request, BUREAU + PHONE);
        List<String> lines = Files.readAllLines(Paths.get("target/cifin/CIFIN.txt"));
        // The head, the single account line and the trailer are all padded to 479 characters.
        assertEquals(Arrays.asList(479, 479, 479), Arrays.asList(lines.get(0).length(), lines.get(1).length(), lines.get(2).length()));
        // each field at its width: branch, identification code and number, name, account, exemption and file dates, fixed codes, address, phone, city, employer
        String holder = "2000001" + "01" + "000000000000911" + String.format("%-60s%-30s", "PEREZ JUAN", "0100001") + "20261201202612170301202612170120261201202711300000"
                + String.format("%-60s%-12s%-20s%-20s%-60s%-60s%-12s%-20s", "CALLE 1", "5551234", "BOGOTA", "CUNDINAMARCA", "ACME", "CALLE 1", "5551234", "BOGOTA") + "CUNDINAMARCA";
        // The trimmed head ends with the accounting date 20261217 and the key CLAVE. The trailer
        // is record type 9 followed by a count of 1, because only the SOL request of 0100001 is
        // written.
        assertEquals(Arrays.asList("105001007720261217CLAVE", holder, "90000000001"), Arrays.asList(lines.get(0).trim(), lines.get(1).trim(), lines.get(2).trim()));
        // Generating the file leaves no rows in TCONSULTAREPORTEMULTIPARAMETRO.
        assertEquals(0, rows("SELECT * FROM TCONSULTAREPORTEMULTIPARAMETRO").size());
        // a requested account's holder without a phone stops the file
        TorravioException missing = assertThrows(TorravioException.class, () -> run(GenerateCifinFile.class, request, BUREAU));
        assertEquals("DVI099", missing.getCode());
    }
}
