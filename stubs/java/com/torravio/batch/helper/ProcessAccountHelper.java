// Stand-in for the platform's queue of an account for a process of the end of day (TCUENTASBATCHPROCESO).
package com.torravio.batch.helper;

import com.torravio.common.Helper;
import com.torravio.fin.helper.SubsystemTypes;

import java.sql.Date;

import org.hibernate.SQLQuery;

public class ProcessAccountHelper {

    private final Integer company;
    private final String account;

    public ProcessAccountHelper(Integer pCompany, String pAccount) {
        this.company = pCompany;
        this.account = pAccount;
    }

    /** Queues the account for a process on a date, under the transaction of the step that queues it. */
    public void saveTprocessviewaccount(Date pProcessdate, String pProcess, String pReference, SubsystemTypes pSubsystem,
            String pTransactionSubsystem, String pTransaction, String pVersion) throws Exception {
        SQLQuery query = Helper.createSQLQuery("insert into tcuentasbatchproceso (ccuenta, cpersona_compania, fproceso, ccodigoprocesar,"
                + " csubsistema, csubsistema_transaccion, ctransaccion, versiontransaccion)"
                + " values (:account, :company, :processdate, :process, :subsystem, :tsubsystem, :transaction, :version)");
        query.setString("account", account);
        query.setInteger("company", company);
        query.setDate("processdate", pProcessdate);
        query.setString("process", pProcess);
        query.setString("subsystem", pSubsystem.getCode());
        query.setString("tsubsystem", pTransactionSubsystem);
        query.setString("transaction", pTransaction);
        query.setString("version", pVersion);
        query.executeUpdate();
    }
}
