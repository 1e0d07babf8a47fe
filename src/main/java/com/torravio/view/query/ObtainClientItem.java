/*
 * Runs a paged native SQL search that joins transaction items, their item definitions and
 * concepts, filtered with LIKE on company person, rubro, concept code and description, and loads
 * the matching rows into the TTRANSACCIONRUBROSDEFINICION table of the incoming Detail. execute
 * picks the table, then consultaInf reads each criterion into an instance field and a list:
 * persona first, then addRubro, then addlist, giving list positions 0 to 3. It binds every named
 * parameter and scrolls one page of rows into the table.
 */
package com.torravio.view.query;

import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ObtainClientItem extends QueryCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Target table, set by execute and read by every other method, so execute must run before
     * them.
     */
    private Table tabla;

    private String rubro = "";

    private String persona = "";

    private String codConecpto = "";

    private String conceptoDesc = "";

    private static String drubro = "RUBRO";

    private static String dcodConecpto = "CCONCEPTO";

    private static String dconceptoDesc = "DESCRIPCION";

    private static String dpersona = "CPERSONA_COMPANIA";

    /**
     * Each :NAME placeholder matches one of the static name constants above, and consultaInf binds
     * all four on every run; the FHASTA tests keep only rows whose FHASTA equals the literal
     * far-future timestamp.
     */
    private String sqlObtainClients = "SELECT R.RUBRO,C.CCONCEPTO,C.DESCRIPCION " +
            " FROM TRUBROSTRANSACCIONPERSONA R,TTRANSACCIONRUBROSDEFINICION T,TCONCEPTOS C " +
            " WHERE R.CSUBSISTEMA=T.CSUBSISTEMA AND " +
            " R.CTRANSACCION=T.CTRANSACCION AND " +
            " R.RUBRO=T.RUBRO AND " +
            " T.CCONCEPTO=C.CCONCEPTO AND " +
            " R.CPERSONA " +
            " LIKE :CPERSONA_COMPANIA AND " +
            " R.RUBRO LIKE :RUBRO AND " +
            " T.CCONCEPTO LIKE :CCONCEPTO AND " +
            " C.DESCRIPCION LIKE :DESCRIPCION AND " +
            "	R.FHASTA=timestamp('2999-12-31 00:00:00') AND " +
            "	C.FHASTA=timestamp('2999-12-31 00:00:00')";

    private void consultaInf() throws Exception {
        // añadimos a una lista los criterios necesarios
        List<String> listaCriterios = new ArrayList<String>();
        if (this.tabla.findCriterionByName(dpersona).getValue() != null) {
            this.persona = this.tabla.findCriterionByName(dpersona).getValue().toString().trim();
        }
        // Position 0 of the list; addRubro and addlist then add positions 1, 2 and 3, so this call
        // order fixes the indexes read below.
        listaCriterios.add(this.persona);
        this.addRubro(listaCriterios);
        this.addlist(listaCriterios);
        // se ligan los parametros con la posicion en la que se encuentran en la lista
        SQLQuery sql = Helper.createSQLQuery(this.sqlObtainClients);
        ScrollableResults rs = null;

        // Each parameter is bound to its value when non-empty, otherwise to "%".
        if (this.persona.compareToIgnoreCase("") != 0) {
            sql.setString(ObtainClientItem.dpersona, this.persona);
        } else {
            sql.setString(ObtainClientItem.dpersona, "%");
        }
        // Copies the list entry back into the field after binding; the entry is the same string
        // the field held when the list was built.
        this.persona = listaCriterios.get(0);

        // addRubro stores "%" when the criterion is missing or null, but a value that trims to
        // empty takes the else branch; a value of " 12 " becomes "12" and matches only that rubro
        // unless it contains wildcards.
        if (this.rubro.compareToIgnoreCase("") != 0) {
            sql.setString(ObtainClientItem.drubro, this.rubro);
        } else {
            sql.setString(ObtainClientItem.drubro, "%");
        }
        this.rubro = listaCriterios.get(1);

        if (this.codConecpto.compareToIgnoreCase("") != 0) {
            sql.setString(ObtainClientItem.dcodConecpto, this.codConecpto);
        } else {
            sql.setString(ObtainClientItem.dcodConecpto, "%");
        }
        this.codConecpto = listaCriterios.get(2);

        if (this.conceptoDesc.compareToIgnoreCase("") != 0) {
            sql.setString(ObtainClientItem.dconceptoDesc, this.conceptoDesc);
        } else {
            sql.setString(ObtainClientItem.dconceptoDesc, "%");
        }
        this.conceptoDesc = listaCriterios.get(3);

        if (this.tabla != null) {
            if (this.tabla.getPageNumber() > 1) {
                // Skips earlier pages: page 3 with 10 records requested starts at row 20.
                sql.setFirstResult(((this.tabla.getPageNumber() - 1) *
                        this.tabla.getRequestedRecords()));
            }
            // Asks for one row more than the page size, for example 11 when 10 are requested.
            sql.setMaxResults(this.tabla.getRequestedRecords() + 1);
            rs = sql.scroll();
            this.tabla.clearRecords();
            // The array gives one name per SELECT column, in the same order: rubro, concept code,
            // concept description.
            new ScrollToPage(rs, this.tabla, new String[] { "RUBRO", "CCONCEPTO", "TCONCEPTOS+DESCRIPCION" });
        }
    }

    /**
     * Reads the RUBRO criterion into the rubro field and appends it to the list; a missing
     * criterion and a null value both yield "%", so the list always grows by exactly one entry.
     * Returns the list it was given.
     */
    public List<String> addRubro(List<String> lista) {
        if (tabla.findCriterionByName(ObtainClientItem.drubro) == null) {
            this.rubro = "%";
            lista.add(rubro);
        } else {
            this.rubro = this.tabla.findCriterionByName(ObtainClientItem.drubro).getValue() == null ? "%" :
                    this.tabla.findCriterionByName(ObtainClientItem.drubro).getValue().toString().trim();
            lista.add(this.rubro);
        }
        return lista;
    }

    /**
     * Same pattern as addRubro, for CCONCEPTO and then DESCRIPCION, appending two entries in that
     * order, which become list positions 2 and 3.
     */
    public List<String> addlist(List<String> lista) {
        if (this.tabla.findCriterionByName(ObtainClientItem.dcodConecpto) == null) {
            this.codConecpto = "%";
            lista.add(this.codConecpto);
        } else {
            this.codConecpto = this.tabla.findCriterionByName(ObtainClientItem.dcodConecpto).getValue() == null ? "%" :
                    this.tabla.findCriterionByName(ObtainClientItem.dcodConecpto).getValue().toString().trim();
            lista.add(this.codConecpto);
        }

        if (this.tabla.findCriterionByName(ObtainClientItem.dconceptoDesc) == null) {
            this.conceptoDesc = "%";
            lista.add(this.conceptoDesc);
        } else {
            this.conceptoDesc = this.tabla.findCriterionByName(ObtainClientItem.dconceptoDesc).getValue() == null ? "%" :
                    this.tabla.findCriterionByName(ObtainClientItem.dconceptoDesc).getValue().toString().trim();
            lista.add(this.conceptoDesc);
        }
        return lista;
    }

    /**
     * Results are written into the named table inside the Detail, and the same Detail is returned.
     */
    public Detail execute(Detail detail) throws Exception {
        this.tabla = detail.findTableByName("TTRANSACCIONRUBROSDEFINICION");
        this.consultaInf();
        return detail;
    }
}
