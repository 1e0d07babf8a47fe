/*
 * Lists the date ranges and percentages of concepts in the CTS transaction group, one page at a
 * time, into the request's TCONCEPTOSPORCENTAJE table. getTransactions opens a read-only,
 * forward-only cursor for the requested page, and ScrollToPage copies its rows under the FHASTA,
 * FDESDE and PORCENTAJE columns.
 */
package com.torravio.view.command.transaction;

import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class CreateListPercentages extends QueryCommand {
    protected Detail request;

    private static String sQLConsulta =
                    "select date(a.fhasta) ,date(a.fdesde),a.porcentaje from TCONCEPTOSPORCENTAJE a, tconceptosid b "
                                    + "where a.cconcepto=b.cconcepto  and cgrupotransaccion='CTS'";

    private ScrollableResults getTransactions(Table tconceptporcent) throws Exception {
        ScrollableResults rs = null;
        SQLQuery sql = Helper.createSQLQuery(sQLConsulta);
        sql.setReadOnly(true);
        // Pages start at 1: page 3 with 10 requested records skips 20 rows, and page 1 starts at
        // the first row.
        if (tconceptporcent.getPageNumber().intValue() > 1) {
            sql.setFirstResult((tconceptporcent.getPageNumber().intValue() - 1)
                            * tconceptporcent.getRequestedRecords());
        }
        // One row more than requested is fetched, e.g. 11 for 10.
        sql.setMaxResults(tconceptporcent.getRequestedRecords() + 1);
        rs = sql.scroll(ScrollMode.FORWARD_ONLY);

        return rs;
    }

    public Detail execute(Detail pDetail) throws Exception {
        String[] pColumns = { "FHASTA", "FDESDE", "PORCENTAJE" };

        Table tconceptporcent = pDetail.findTableByName("TCONCEPTOSPORCENTAJE");
        ScrollableResults rSet = this.getTransactions(tconceptporcent);
        new ScrollToPage(rSet, tconceptporcent, pColumns);
        // Closed after ScrollToPage has copied the rows.
        rSet.close();
        return pDetail;
    }


}
