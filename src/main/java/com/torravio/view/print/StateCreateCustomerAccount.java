/*
 * preReport has DataReportStateAccount process the detail to produce the account statement data.
 * postReport then deletes every TESTADOCUENTA row carrying the detail's message id, so rows keyed
 * to this request do not outlive the report.
 */
package com.torravio.view.print;

import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.processor.report.ReportCommand;
import com.torravio.view.common.DataReportStateAccount;

import org.hibernate.SQLQuery;

public class StateCreateCustomerAccount extends ReportCommand {
    
    private static final String SQL_DELSTATEACC = "DELETE FROM TESTADOCUENTA WHERE NUMEROMENSAJE = :numMsj";

    @Override
    public Detail preReport(Detail pDetail) throws Exception {

        DataReportStateAccount dataReportStateAccount = new DataReportStateAccount(pDetail);

        dataReportStateAccount.process();

        return pDetail;

    }


    @Override
    public Detail postReport(Detail pDetail) throws Exception {
        SQLQuery sql = Helper.getSession().createSQLQuery(SQL_DELSTATEACC);
        sql.setString("numMsj", pDetail.getMessageId());
        // Runs in the current session; the rows are removed through plain SQL.
        sql.executeUpdate();
        return pDetail;

    }


}
