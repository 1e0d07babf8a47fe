/*
 * Runs a native SQL query on VCUENTASVISTATITULAR, filtered by holder, account status and product
 * group criteria from the table of the same name. A null criterion becomes "%" so it matches any
 * value. One page plus one extra row is read. The scrollable result goes to ScrollToPage with the
 * column list, and the page number is stored in NUMPAG.
 */
package com.torravio.view.query;

import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ObtainNotSpecialChecks extends QueryCommand
{
    public static String filtoMoneda = "CMONEDA_CUENTA";

    public static String filtoPersona = "NOMBREL";

    private static final long serialVersionUID = 1L;

    /**
     * Accounts of a holder whose checkbook type is not ESP, or is missing, filtered on status and
     * product group; a "%" criterion matches any value.
     */
    public static String selectcount = "SELECT  CPERSONA,"
            + "DESCRIPCIONPRODUCTO,"
            + "NOMBRECUENTA,"
            + "CCUENTA,"
            + "CTIPOCHEQUERA,"
            + "FMATRICULACION,"
            + "CESTATUSCUENTA,"
            + "CGRUPOPRODUCTO,"
            + "CPERSONA_COMPANIA,"
            + "CSUBSISTEMA,"
            + "CUSUARIO_OFICIALCUENTA FROM VCUENTASVISTATITULAR "
            + "WHERE CPERSONA LIKE :P_PERSONA "
            + "AND (CTIPOCHEQUERA NOT IN('ESP') OR CTIPOCHEQUERA IS NULL) "
            + "AND CESTATUSCUENTA LIKE :P_ESTATUS "
            + "AND CGRUPOPRODUCTO LIKE :P_GRUPOPROD";

    /**
     * When the Detail has no VCUENTASVISTATITULAR table, it is returned untouched.
     */
    public Detail execute(final Detail pDetail) throws Exception
    {

        final Table structurefield = pDetail
                .findTableByName("VCUENTASVISTATITULAR");

        if (structurefield != null)
        {
            final ScrollableResults scrollresult = this.getStructureField(
                    structurefield, pDetail);

            // Columns follow the SELECT order; the last two carry the view name as a prefix.
            final String[] pColumns = new String[] { "CPERSONA",
                    "DESCRIPCIONPRODUCTO", "NOMBRECUENTA", "CCUENTA",
                    "CTIPOCHEQUERA", "FMATRICULACION", "CESTATUSCUENTA",
                    "CGRUPOPRODUCTO", "CPERSONA_COMPANIA",
                    "VCUENTASVISTATITULAR.CSUBSISTEMA",
                    "VCUENTASVISTATITULAR.CUSUARIO_OFICIALCUENTA" };
            // The result, the table and the column list are passed to ScrollToPage; the instance
            // itself is not kept.
            new ScrollToPage(scrollresult, structurefield, pColumns);
        }

        return pDetail;
    }

    /**
     * Ejecuta la consulta de cuentas sin chequera especial con los criterios y la pagina de la tabla.
     * @param structurefield tabla con los criterios y la paginacion
     * @param pDetail
     * @return resultados de la consulta
     * @throws Exception
     */
    private ScrollableResults getStructureField(final Table structurefield,
            final Detail pDetail) throws Exception
    {

        ScrollableResults scrollresult = null;
        SQLQuery sql = null;
        String val0;
        sql = Helper.getSession().createSQLQuery(selectcount);
        // A non-null criterion is bound through toString as a LIKE pattern, so a value without
        // wildcards matches only that exact text.
        if (structurefield.findCriterionByName("CPERSONA").getValue() == null)
            sql.setString("P_PERSONA", "%");
        else
        {
            val0 = structurefield.findCriterionByName("CPERSONA").getValue()
                    .toString();
            sql.setString("P_PERSONA", val0);
        }

        if (structurefield.findCriterionByName("CESTATUSCUENTA").getValue() == null)
            sql.setString("P_ESTATUS", "%");
        else
        {
            val0 = structurefield.findCriterionByName("CESTATUSCUENTA")
                    .getValue().toString();
            sql.setString("P_ESTATUS", val0);
        }

        if (structurefield.findCriterionByName("CGRUPOPRODUCTO").getValue() == null)
            sql.setString("P_GRUPOPROD", "%");
        else
        {
            val0 = structurefield.findCriterionByName("CGRUPOPRODUCTO")
                    .getValue().toString();
            sql.setString("P_GRUPOPROD", val0);
        }
        sql.setReadOnly(true);
        // Rows are skipped only past page 1: page 3 with 10 requested starts at row 20, while page
        // 1 or lower starts at the first row.
        if (structurefield.getPageNumber() > 1)
            sql.setFirstResult((structurefield.getPageNumber() - 1)
                    * structurefield.getRequestedRecords());
       
        // One row more than requested is read, so 10 requested fetches up to 11 rows.
        sql.setMaxResults(structurefield.getRequestedRecords() + 1);
        

        scrollresult = sql.scroll();

        // NUMPAG receives the table's page number as given.
        pDetail.findFieldByNameCreate("NUMPAG").setValue(
                structurefield.getPageNumber());
        return scrollresult;
    }

}
