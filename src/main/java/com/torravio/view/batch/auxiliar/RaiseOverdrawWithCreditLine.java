/*
 * Queues view-subsystem accounts that have a current credit line operation and an AUTSOC balance
 * in balance group 64 on the accounting date, for the credit line overdraw process. execute stores
 * the accounting date and has getAccounts scroll the SQL into the static rSet for the request's
 * company. It records one process-view account entry per account and closes the cursor in finally.
 * executeAction returns null.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.ProcessAccountHelper;
import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.common.ProcessTypes;

import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class RaiseOverdrawWithCreditLine implements TemporalBatchCommand {

    /**
     * Set by execute before getAccounts reads it for the accountingDate parameter.
     */
    private Date accountingDate;
    /**
     * Static, so the cursor is held at class level between getAccounts and the loop in execute.
     */
    private static ScrollableResults rSet;
    /**
     * Returns each matching account code once, in column 0, for the request's company.
     */
    private static final String SQL_ACCOUNTS ="select distinct tc.ccuenta from tcuenta tc, tlineascreditooperaciones tlc, tsaldos ts "+
                                              "where tc.ccuenta=tlc.ccuenta_operacion "+
                                              "and tc.cpersona_compania=tlc.cpersona_compania "+
                                              "and tc.csubsistema = :subsystem "+
                                              "and tc.fhasta = :expireDate "+
                                              "and tlc.fhasta = :expireDate "+ 
                                              "and ts.ccuenta = tc.ccuenta "+
                                              "and ts.cpersona_compania = tc.cpersona_compania "+
                                              "and ts.categoria='AUTSOC' "+
                                              "and ts.cgrupobalance='64' "+
                                              "and ts.fcontablehasta= :accountingDate "+
                                              "and tc.cpersona_compania = :company ";

	@Override
	public void execute(BatchRequest pBatchRequest) throws Exception {
        try {
            this.accountingDate = pBatchRequest.getAccountingdate();
            // Runs after accountingDate is stored, since the query binds that field.
            this.getAccounts(pBatchRequest.getCompany());
            while (rSet.next()) {
                // Takes column 0 as the account code.
                String cuenta = (String) rSet.get(0);
                // The company comes from the request, not the row. The query is filtered by the
                // request's company.
                ProcessAccountHelper pah = new ProcessAccountHelper(pBatchRequest.getCompany(), cuenta);
                pah.saveTprocessviewaccount(pBatchRequest.getAccountingdate(),
                        ProcessTypes.CREDIT_LINE_OVERDRAW.getProcess(), null, SubsystemTypes.VIEW,
                        pBatchRequest.getTransactionSubsystem(), pBatchRequest.getTransactionCode(),
                        pBatchRequest.getTransactionversion());
            }
        } finally {
            if (rSet != null)
                rSet.close();
        }
	}

	@Override
	public String executeAction(BatchRequest pBatchRequest) throws Exception {
		return null;
	}
	
    /**
     * Binds expireDate as a timestamp for both the account and credit line fhasta, along with the
     * stored balance date, the view subsystem code and the company. The scroll is forward only, so
     * rows are read once, in order.
     */
    private void getAccounts(Integer pCompany) throws Exception {
        SQLQuery sql = Helper.getSession().createSQLQuery(SQL_ACCOUNTS);
        sql.setTimestamp("expireDate", ApplicationDates.getDefaultExpiryTimestamp());
        sql.setDate("accountingDate", this.accountingDate);
        sql.setString("subsystem", SubsystemTypes.VIEW.getCode());
        sql.setInteger("company", pCompany);
        rSet = sql.scroll(ScrollMode.FORWARD_ONLY);
    }
}
