/*
 * Checks that ViewHelper's product cache keeps serving a value until a clean request clears it.
 * product() seeds a product row and reads it through the cache, cheques() only reads, and clean()
 * runs ViewHelper through Launcher with optional CACHE and CLAVE fields. Each read depends on what
 * the previous seed and clean left, so the order of calls in the test matters.
 */
package com.torravio.view.common;

import static com.torravio.view.Jobs.NOW;
import static com.torravio.view.Jobs.request;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torravio.common.Helper;
import com.torravio.processor.Launcher;

import org.junit.jupiter.api.Test;

class ViewHelperTest {

    private static String product(String pCheques) throws Exception {
        Launcher.createDatabase("INSERT INTO TPRODUCTOCAPTACIONESVISTA (CPERSONA_COMPANIA, CSUBSISTEMA, CGRUPOPRODUCTO, CPRODUCTO, FHASTA, CHEQUES)"
                + " VALUES (2, '04', '01', '0001', " + NOW + ", '" + pCheques + "');");
        return cheques();
    }

    private static String cheques() throws Exception {
        try {
            // Helper.closeSession runs after every lookup, whether it succeeds or throws.
            return ViewHelper.getInstance().getTviewproduct(2, "04", "01", "0001").getCheques();
        } finally {
            Helper.closeSession();
        }
    }

    private static void clean(String pFields) throws Exception {
        Launcher.run(ViewHelper.class.getName(), request("", pFields));
    }

    @Test
    void cleaningACacheMakesTheNextReadSeeTheDatabase() throws Exception {
        // An empty clean runs first, so a product cached earlier cannot skew the first read.
        clean("");
        assertEquals("1", product("1"));
        // Seeding '0' still reads '1': the cached product wins over the database.
        assertEquals("1", product("0"));
        // A key for product 0002 leaves 0001's cached entry in place.
        clean("<FIELD name=\"CACHE\">mproducts</FIELD><FIELD name=\"CLAVE\">2^04^01^0002</FIELD>");
        assertEquals("1", cheques());
        clean("<FIELD name=\"CACHE\">mproducts</FIELD><FIELD name=\"CLAVE\">2^04^01^0001</FIELD>");
        assertEquals("0", cheques());
        // Reseeds '1' while '0' stays cached; the value read here is not asserted.
        product("1");
        // An unknown cache name clears nothing.
        clean("<FIELD name=\"CACHE\">unknown</FIELD>");
        assertEquals("0", cheques());
        // Naming the cache without CLAVE clears all of it, so the seeded '1' shows.
        clean("<FIELD name=\"CACHE\">mproducts</FIELD>");
        assertEquals("1", cheques());
    }
}
