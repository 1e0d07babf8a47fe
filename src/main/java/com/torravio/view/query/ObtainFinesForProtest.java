/*
 * Adds up positive TSALDOS balances of category MULPRO and balance group 2 for the company,
 * grouped by branch and account currency, and pages them into the SALDOSMULTAS table. execute asks
 * getScrollableResult for a native SQL scroll and hands it, with four column names, to
 * ScrollToPage, which fills the table. The branch filter is an optional CSUCURSAL criterion on
 * that table. The page number and requested record count on the table set the window of rows read.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;

/**
 * Obtiene los saldos de multas relacionadas a cheques protestados por cada sucursal 
 */

public class ObtainFinesForProtest extends QueryCommand {
    private static final long serialVersionUID = 1L;

    /**
     * The branch name comes from a correlated subquery on TSUCURSALES for the same company and
     * fhasta. COALESCE returns 0 rather than null for SUMA_MULTA. Only rows whose
     * SALDOMONEDACUENTA is above 0 are summed, and groups come out ordered by branch ascending.
     */
    private static final String QRY_FINES_PROTEST = "SELECT TSAL.CSUCURSAL, "
                                                        + "(SELECT TSUC.NOMBRE FROM TSUCURSALES TSUC WHERE TSUC.CSUCURSAL=TSAL.CSUCURSAL AND TSUC.CPERSONA_COMPANIA=:cia AND TSUC.FHASTA=:fhasta) NOMBRE_SUCURSAL, "
                                                        + "TSAL.CMONEDA_CUENTA, "
                                                        + "COALESCE(SUM(TSAL.SALDOMONEDACUENTA),0) SUMA_MULTA "
                                                    + "FROM TSALDOS TSAL "
                                                    + "WHERE TSAL.CATEGORIA = 'MULPRO' AND TSAL.CGRUPOBALANCE='2' AND "
                                                    + "TSAL.CSUCURSAL LIKE :csucursal AND "
                                                    + "TSAL.CPERSONA_COMPANIA=:cia AND "
                                                    + "TSAL.FHASTA=:fhasta AND "
                                                    + "TSAL.SALDOMONEDACUENTA>0 "
                                                    + "GROUP BY TSAL.CSUCURSAL, TSAL.CMONEDA_CUENTA "
                                                    + "ORDER BY TSAL.CSUCURSAL ASC ";
    
    @Override
    public Detail execute(Detail pDetail) throws Exception {        
        Table tabla = pDetail.findTableByName("SALDOSMULTAS");
        // When the request has no SALDOSMULTAS table, no query runs and pDetail is returned
        // unchanged.
        if (tabla != null) {
            ScrollableResults scrollresult = getScrollableResult(tabla, pDetail);
            // These names follow the column order and aliases of the SELECT.
            String[] columns = {"CSUCURSAL", "NOMBRE_SUCURSAL", "CMONEDA_CUENTA", "SUMA_MULTA"};
            new ScrollToPage(scrollresult, tabla, columns);
        }                
        return pDetail;
    }
    
    private ScrollableResults getScrollableResult(Table tabla, Detail pDetail) throws Exception {

        Session s = Helper.getSession();
        SQLQuery sql = s.createSQLQuery(QRY_FINES_PROTEST);
        sql.setInteger("cia", pDetail.getCompany().intValue());
        // The same default expiry timestamp filters both TSALDOS and the TSUCURSALES subquery.
        sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        // parametros opcionales
        if (tabla.findCriterionByName("CSUCURSAL").getValue() == null)
            sql.setString("csucursal", "%");
        else {
            // A given branch is converted to Integer and bound to the LIKE parameter; with no
            // branch, "%" matches every branch.
            Integer suc = (Integer) BeanManager.convertObject(tabla.findCriterionByName("CSUCURSAL").getValue(), Integer.class);
            sql.setInteger("csucursal", suc.intValue());
        }
        sql.setReadOnly(true);

        // Page N skips (N-1) times the requested count; for example, page 3 with 20 requested
        // starts at row 40, and page 1 starts at row 0.
        if (tabla.getPageNumber().intValue() > 1)
            sql.setFirstResult((tabla.getPageNumber().intValue() - 1)
                    * tabla.getRequestedRecords().intValue());

        // Asks for one row more than requested, so 21 rows at most when 20 are requested.
        sql.setMaxResults(tabla.getRequestedRecords().intValue() + 1);
        ScrollableResults res = sql.scroll();
        return res;
    }

}
