/*
 * Queues savings accounts for the award process of one accounting date into TCUENTASBATCHPROCESO.
 * executeAction first deletes queued award rows whose account has no successful registration in
 * TCUENTAREGISTROBATCH for the request's transaction. It then copies matching rows from
 * TREPROCESOBATCH. Only when that copy inserts nothing does it select accounts from TCUENTA whose
 * transfers mature in the accounting window. The row count of the last insert, kept in count,
 * decides whether the award process code or null is returned. The static table field must be set
 * before either SQL builder runs.
 */
package com.torravio.view.batch.auxiliar;

import com.torravio.batch.helper.TemporalBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.view.common.ProcessTypes;

import org.hibernate.SQLQuery;

public class PlannedSavingsRewardCommand implements TemporalBatchCommand {
    /**
     * Target table name that is concatenated into the insert statements when they are built.
     * reprocessAwardAccounts and insertAwardAccounts each assign it just before calling their
     * builder, so a builder always reads a value set in the same call.
     */
    private static String table = "";
    /**
     * Rows affected by the most recent reprocess or award insert. executeAction reads it twice:
     * once to decide whether to run the award insert and once to choose what to return.
     */
    private Integer count = 0;
    /**
     * Selects each account once, because distinct collapses several maturing transfers on the same
     * account. An account qualifies when it is current (fhasta at the default expiry), its status
     * is not 004 or 005, its product has a savings frequency, and it is the credit account of a
     * current transfer maturing in [datefrom, dateto). Accounts with a successful accounting close
     * on the process date are skipped.
     */
    private static final String SQL_PLANNED_MATURITY = " insert into tcuentasbatchprocesar "
            + "(ccuenta,"
            + "cpersona_compania,"
            + "fproceso,"
            + "ccodigoprocesar,"
            + "csubsistema,"
            + "csubsistema_transaccion,"
            + "ctransaccion,"
            + "versiontransaccion ) " + " select distinct "
            + "c.ccuenta," + "c.cpersona_compania," + "cast(:processdate as date),"
            + "rtrim(cast(:processcode as char(30))),"
            + "cast(:subsystem as char(2)),"
            + "cast(:transactionSubsystem as char(2)),"
            + "cast(:transactionCode as char(4)),"
            + "cast(:transactionVersion as char(2)) "
            + " from tcuenta c, "
            + "tgirostransferencias g "
            + " where c.fhasta = :expiredate "
            + "and c.cestatuscuenta not in ('004','005') "
            + "and g.fvencimiento >= :datefrom "
            + "and g.fvencimiento < :dateto "
            + " and c.cgrupoproducto||c.cproducto in "
            + " (select cgrupoproducto||cproducto from tproductocaptacionesvista "
            + "where cfrecuencia_ahorro is not null "
            + " and fhasta= :expiredate) "
            + " and c.ccuenta = g.ccuenta_credito "
            + " and g.fhasta = :expiredate "
            + " and not exists "
            + " (select 1 from tcuentafechacontable fc "
            + " where fc.ccuenta = c.ccuenta and fc.fultimocierre = :processdate "
            + " and fc.cresultado = '0' ) ";

    /**
     * Does nothing; the work of this command runs in executeAction.
     */
    @Override
    public void execute(BatchRequest pBatchRequest) throws Exception {
    }

    /**
     * Fills SQL_PLANNED_MATURITY. The maturity window runs from the accounting date (inclusive) to
     * the next accounting date (exclusive). For example, with accounting day 10 and next day 13,
     * transfers maturing on days 10, 11 or 12 qualify.
     */
    private void insertProcessAccounts(BatchRequest pBatchRequest) throws Exception {
        SQLQuery qry = Helper.createSQLQuery(SQL_PLANNED_MATURITY);
        qry.setDate("processdate", pBatchRequest.getAccountingdate());
        qry.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
        qry.setString("processcode", ProcessTypes.AWARD.getProcess());
        qry.setString("subsystem", SubsystemTypes.VIEW.getCode());
        qry.setDate("datefrom", pBatchRequest.getAccountingdate());
        qry.setDate("dateto", pBatchRequest.getNextaccountingdate());
        qry.setString("transactionSubsystem", pBatchRequest.getTransactionSubsystem());
        qry.setString("transactionCode", pBatchRequest.getTransactionCode());
        qry.setString("transactionVersion", pBatchRequest.getTransactionversion());
        qry.executeUpdate();
    }

    /**
     * Removes TCUENTASBATCHPROCESAR rows for the award code on the accounting date whose account
     * lacks a successful (cresultado '0') close in TCUENTAFECHACONTABLE for the request's
     * transaction subsystem, code and version. Unlike deleteAwardAccounts, its subquery does not
     * filter on the process code.
     */
    private void deleteProcessAccounts(BatchRequest pBatchRequest) throws Exception {
        SQLQuery qry = Helper.createSQLQuery(" delete from tcuentasbatchprocesar "
                + " where ccuenta not in( " + "        select fc.ccuenta from tcuentafechacontable fc "
                + "        where fc.fultimocierre = :processdate "
                + "        and fc.cresultado = '0' "
                + "        and fc.csubsistema_transaccion = :subsystem "
                + "        and fc.ctransaccion = :transaction "
                + "        and fc.versiontransaccion = :version " + "  ) " + "  and ccodigoprocesar = :processcode "
                + "  and fproceso = :processdate ");
        qry.setDate("processdate", pBatchRequest.getAccountingdate());
        qry.setString("processcode", ProcessTypes.AWARD.getProcess());
        qry.setString("subsystem", pBatchRequest.getTransactionSubsystem());
        qry.setString("transaction", pBatchRequest.getTransactionCode());
        qry.setString("version", pBatchRequest.getTransactionversion());
        qry.executeUpdate();
    }

    /**
     * Stale queued rows are cleared first, so the later inserts add to a table whose award rows
     * for this date belong only to successfully registered accounts. Example: if the reprocess
     * inserts 3 rows, count is 3, the award insert is skipped and the award code is returned. If
     * the reprocess inserts 0, the award insert runs, and if that also inserts 0 the method
     * returns null.
     */
    @Override
    public String executeAction(BatchRequest pBatchRequest) throws Exception {
        this.deleteAwardAccounts(pBatchRequest);
        this.reprocessAwardAccounts(pBatchRequest);
        
        if (this.count == 0) {
            this.insertAwardAccounts(pBatchRequest);
        }

        // Null signals that whichever insert ran last queued no account.
        if (this.count <= 0) {
            return null;
        }
        return ProcessTypes.AWARD.getProcess();
    }

    /**
     * Requeues accounts listed in TREPROCESOBATCH for this transaction, company and date, skipping
     * those already registered successfully for the award code. The extra condition uses alias r
     * because it is appended to the select from treprocesobatch r.
     */
    private void reprocessAwardAccounts(BatchRequest pBatchRequest) throws Exception {

        // Must be set before fillDataReprocessSQL, which reads table while concatenating its
        // insert statement.
        table = "TCUENTASBATCHPROCESO";
        String query = " and  not exists (select 1 from TCUENTAREGISTROBATCH fc "
                + " where fc.ccuenta = r.ccuenta and fc.fregistrobatch = :processdate "
                + " and fc.cresultado = '0' and fc.ccodigoprocesar = :processcode)";
        SQLQuery qry = this.fillDataReprocessSQL(pBatchRequest, query);
        count = qry.executeUpdate();
    }

    /**
     * Deletes award rows queued in TCUENTASBATCHPROCESO for the accounting date unless
     * TCUENTAREGISTROBATCH holds a successful registration of that account for the same date,
     * process code and request transaction. Finished accounts are kept and the rest are dropped,
     * so the following inserts can queue them again.
     */
    private void deleteAwardAccounts(BatchRequest pBatchRequest) throws Exception {
        SQLQuery qry = Helper.createSQLQuery(" delete from tcuentasbatchproceso "
                + " where ccuenta not in( " + "        select rb.ccuenta from tcuentaregistrobatch rb "
                + "        where rb.fregistrobatch = :processdate "
                + "        and rb.cresultado = '0' "
                + "        and rb.csubsistema_transaccion = :subsystem "
                + "        and rb.ctransaccion = :transaction "
                + "        and rb.versiontransaccion = :version "
                + "        and rb.ccodigoprocesar = :processcode " + "  ) " + "  and ccodigoprocesar = :processcode "
                + "  and fproceso = :processdate ");
        qry.setDate("processdate", pBatchRequest.getAccountingdate());
        qry.setString("processcode", ProcessTypes.AWARD.getProcess());
        qry.setString("subsystem", pBatchRequest.getTransactionSubsystem());
        qry.setString("transaction", pBatchRequest.getTransactionCode());
        qry.setString("version", pBatchRequest.getTransactionversion());
        qry.executeUpdate();
    }

    /**
     * Queues accounts by transfer maturity. The appended condition uses alias c, matching tcuenta
     * c in fillDataSQL, and excludes accounts already registered successfully for the award code
     * on the process date.
     */
    private void insertAwardAccounts(BatchRequest pBatchRequest) throws Exception {

        table = "TCUENTASBATCHPROCESO";
        String query = " and  not exists (select 1 from TCUENTAREGISTROBATCH fc "
                + " where fc.ccuenta = c.ccuenta and fc.fregistrobatch = :processdate "
                + " and fc.cresultado = '0' and fc.ccodigoprocesar = :processcode)";
        SQLQuery qry = this.fillDataSQL(pBatchRequest, query);
        count = qry.executeUpdate();
    }

    /**
     * Builds the maturity insert into table and appends query after the last where condition, so
     * query must begin with " and". It binds every named parameter, including the processdate and
     * processcode used by the appended condition; the caller runs executeUpdate.
     */
    private SQLQuery fillDataSQL(BatchRequest pBatchRequest, String query) throws Exception {

        final String SQL_AWARD = " insert into " + table + " (ccuenta, cpersona_compania, fproceso, ccodigoprocesar, csubsistema, csubsistema_transaccion, ctransaccion, "
                + " versiontransaccion ) "
                + " select distinct"
                + " c.ccuenta, c.cpersona_compania, cast(:processdate as date), rtrim(cast(:processcode as char(30))), "
                + "        cast(:subsystem as char(2)), cast(:transactionSubsystem as char(2)), cast(:transactionCode as char(4)), "
                + "        cast(:transactionVersion as char(2)) "
                + " from tcuenta c, tgirostransferencias g "
                + " where c.fhasta = :expiredate and c.cestatuscuenta not in ('004','005') and g.fvencimiento >= :datefrom "
                + "       and g.fvencimiento < :dateto and c.cgrupoproducto||c.cproducto in (select cgrupoproducto||cproducto from "
                + "       tproductocaptacionesvista where cfrecuencia_ahorro is not null and fhasta= :expiredate) "
                + "       and c.ccuenta = g.ccuenta_credito and g.fhasta = :expiredate ";

        SQLQuery qry = Helper.createSQLQuery(SQL_AWARD + query);
        qry.setDate("processdate", pBatchRequest.getAccountingdate());
        qry.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
        qry.setString("processcode", ProcessTypes.AWARD.getProcess());
        qry.setString("subsystem", SubsystemTypes.VIEW.getCode());
        qry.setDate("datefrom", pBatchRequest.getAccountingdate());
        qry.setDate("dateto", pBatchRequest.getNextaccountingdate());
        qry.setString("transactionSubsystem", pBatchRequest.getTransactionSubsystem());
        qry.setString("transactionCode", pBatchRequest.getTransactionCode());
        qry.setString("transactionVersion", pBatchRequest.getTransactionversion());

        return qry;
    }
    
    /**
     * Builds an insert from TREPROCESOBATCH rows that match the request's transaction subsystem,
     * code, version and company and the accounting date. Unlike fillDataSQL, it selects without
     * distinct. The transaction parameters serve both as selected values and as filters.
     */
    private SQLQuery fillDataReprocessSQL(BatchRequest pBatchRequest, String query) throws Exception {
        final String SQL_CAPITALIZE = " insert into " + table + " (ccuenta, cpersona_compania, fproceso, "
                + " ccodigoprocesar, csubsistema, csubsistema_transaccion, ctransaccion, "
                + " versiontransaccion ) " + " select r.ccuenta, r.cpersona_compania, cast(:processdate as date), "
                + " rtrim(cast(:processcode as char(30))), cast(:subsystem as char(2)), "
                + " cast(:transactionSubsystem as char(2)), cast(:transactionCode as char(4)), "
                + " cast(:transactionVersion as char(2)) " + " from treprocesobatch r "
                + " where r.csubsistema_transaccion = :transactionSubsystem "
                + " and r.ctransaccion = :transactionCode " + " and r.versiontransaccion = :transactionVersion "
                + " and r.cpersona_compania = :company " + " and r.fproceso = :processdate ";

        SQLQuery qry = Helper.createSQLQuery(SQL_CAPITALIZE + query);
        qry.setDate("processdate", pBatchRequest.getAccountingdate());
        qry.setString("processcode", ProcessTypes.AWARD.getProcess());
        qry.setString("subsystem", SubsystemTypes.VIEW.getCode());
        qry.setString("transactionSubsystem", pBatchRequest.getTransactionSubsystem());
        qry.setString("transactionCode", pBatchRequest.getTransactionCode());
        qry.setString("transactionVersion", pBatchRequest.getTransactionversion());
        qry.setInteger("company", pBatchRequest.getCompany());
        return qry;
    }
}
