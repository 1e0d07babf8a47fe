/*
 * Lists, one page at a time, accounts with status '002' that have at least two protested checks
 * (status 'PRO') first recorded within six months before the company's accounting date. execute
 * locates the table aliased E-PROTESTOS and lets getTransactions size the page, run the native SQL
 * and set the has-more-pages flag. It then rewinds the cursor and copies each row into numbered
 * records. getTransactions leaves the cursor on its last row, so execute must call beforeFirst
 * before reading. Without that table the detail is returned as is.
 */
package com.torravio.view.query.check;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.util.Calendar;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Lista las cuentas con estatus '002' que tienen dos o mas cheques protestados
 * en los ultimos seis meses.
 */

public class ProtestedForClose extends QueryCommand {

    /**
     * The inner DISTINCT counts each (fcontable, ccuenta, numerocheque) triple once, so repeats of
     * one check on one accounting date add a single protest. Name and status come from the tcuenta
     * row whose fhasta equals :expiredate.
     */
    private final String SQL_PROTESTED = "select * from ("
            + " select ccuenta, (select nombrecuenta from tcuenta c where c.ccuenta = s.ccuenta and c.fhasta = :expiredate) nombre, (select cestatuscuenta from tcuenta c where c.ccuenta = s.ccuenta and c.fhasta = :expiredate) estatus, count(ccuenta) protestos"
            + " from (select DISTINCT fcontable, ccuenta, numerocheque from tcuentacheques where cestatuscheque = 'PRO' and fprimerestatus > :fromdate) s"
            + " group by ccuenta) where protestos >= :limit and estatus = '002'";

    @Override
    public Detail execute(Detail pDetail) throws Exception {

        Table protestTable = pDetail.findTableByAlias("E-PROTESTOS");
        // getTransactions runs only when the table exists, which keeps rs non-null inside the
        // branch below.
        ScrollableResults rs = protestTable == null ? null : this.getTransactions(protestTable, pDetail);
        int counter = 0;

        if (protestTable != null) {
            protestTable.clearRecords();
            Record registro = null;
            // getTransactions moved the cursor to the last row to count results. Without
            // rewinding, the loop would start past the data.
            rs.beforeFirst();

            while (rs.next()) {
                Object[] obj = rs.get();
                registro = new Record();
                // Record numbers start at 0. obj[2] holds the status column, which is not copied.
                registro.setNumber(counter++);
                registro.findFieldByNameCreate("CUENTA").setValue(obj[0]);
                registro.findFieldByNameCreate("NOMBRETITULAR").setValue(obj[1]);
                registro.findFieldByNameCreate("NUMCHEQUES").setValue(obj[3]);
                protestTable.addRecord(registro);

                // The query fetches one row more than requested in order to detect further pages,
                // and stopping here keeps that extra row out. With 20 requested and 21 fetched,
                // the loop ends after record number 19. getRequestedRecords is not null here,
                // because getTransactions set a default.
                if (counter == protestTable.getRequestedRecords()) {
                    break;
                }
            }
            rs.close();
            pDetail.addTable(protestTable);

            return pDetail;
        } else {

            return pDetail;

        }
    }

    /**
     * Consulta la pagina solicitada de cuentas con cheques protestados y marca
     * en la tabla si existen mas paginas.
     *
     * @param protestTable
     * @param pDetail
     * @return
     * @throws Exception
     */
    @SuppressWarnings("deprecation")
    private ScrollableResults getTransactions(Table protestTable, Detail pDetail) throws Exception {
        Integer page = protestTable.getPageNumber();
        Integer recordperpage;

        if (page == null) {
            page = Constant.BD_ONE_INTEGER;
            protestTable.setPageNumber(page);
        }

        recordperpage = protestTable.getRequestedRecords();

        if (recordperpage == null) {
            recordperpage = 20;
            protestTable.setRequestedRecords(recordperpage);
        }

        // The accounting date for the detail's company is the reference point. Subtracting six
        // months from it gives the lower bound for fprimerestatus.
        Date accountingdate = SqlHelper.getInstance().getAccountingdate(pDetail.getCompany(), Constant.BD_ZERO_INTEGER)
                .getFcontable();
        Dates fromdate = new Dates(accountingdate);
        fromdate.addField(Calendar.MONTH, -6);

        SQLQuery sql = Helper.getSession().createSQLQuery(this.SQL_PROTESTED);

        sql.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
        sql.setDate("fromdate", fromdate.getDate());
        // The limit is the minimum protest count, 2.
        sql.setInteger("limit", 2);
        ScrollableResults rs = null;
        sql.setReadOnly(true);

        // Example: page 3 with 20 per page skips 40 rows and allows 21, that is rows 41 to 61.
        // Page 1 skips nothing.
        if (page.intValue() > 1) {
            sql.setFirstResult((page.intValue() - 1) * recordperpage.intValue());
        }
        sql.setMaxResults(recordperpage.intValue() + 1);
        rs = sql.scroll();
        rs.last();

        // ScrollableResults numbers rows from 0. With 20 per page, 21 fetched rows end at number
        // 20 and set "1", while 20 rows end at 19 and set "0".
        if (rs.getRowNumber() >= recordperpage.intValue()) {
            protestTable.setHasMorePages("1");
        } else {
            protestTable.setHasMorePages("0");
        }

        return rs;

    }

}
