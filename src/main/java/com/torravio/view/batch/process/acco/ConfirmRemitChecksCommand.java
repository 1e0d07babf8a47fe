/*
 * Confirms the pending remittance checks of one account whose release date has been reached, as a
 * batch step. Pending checks are summed per clearing account type and retention type, the latter
 * found through each check's transit route and its zone. Each sum goes to
 * ConfirmRemitChecks.process, and the first date returned becomes accountingdate. Then each check
 * already marked confirmed but still undated, on an account in product group '91', raises a block
 * event, and finally the pending check rows are rewritten as confirmed. The taccount and
 * accountingdate fields carry state between these steps, so they run in that order on one
 * instance.
 */
package com.torravio.view.batch.process.acco;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tremitcheckaccount;
import com.torravio.view.check.ConfirmRemitChecks;
import com.torravio.view.common.ProcessTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ConfirmRemitChecksCommand implements ProcessorAccountBatchCommand {

    /**
     * Native query grouping pending checks by clearing type and retention type; both route tables
     * are limited to rows whose fhasta equals :fhasta, so a check whose route has no such current
     * rows is left out of the sums.
     */
    private static final String SQL_REMIT_CHECK = " select sum(rem.valorcheque) valorcheque,rem.ctipocuentacamara, tzrt.ctiporetencion" +
            " from tcuentachequesremesas rem, tzonasrutatransito tzrt, trutatransito trt" +
            " where rem.ccuenta = :account  and rem.cpersona_compania = :cia" +
            " and rem.faliberar <= :dateto and rem.confirmado = '0' and rem.devuelto = '0'" +
            " and rem.fconfirmacion is null AND trt.RUTATRANSITO=rem.RUTATRANSITO" +
            " AND tzrt.zonarutatransito=trt.zonarutatransito " +
            " and trt.fhasta = :fhasta and tzrt.fhasta = :fhasta" +
            " group by rem.ctipocuentacamara, tzrt.ctiporetencion ";

    private static final String HQL_REMIT_CHECK = " from com.torravio.hb.persistence.acco.view.Tremitcheckaccount rem " +
            " where rem.ccuenta = :account and rem.cpersona_compania = :cia " +
            " and rem.faliberar <= :dateto and rem.confirmado = '0' and rem.devuelto = '0' " +
            " and rem.fconfirmacion is null";

    private static final String HQL_REMIT_CHECK_TEMP = " select a.ccuenta,b.cmoneda,a.valorcheque,a.numeromensaje " +
            " from com.torravio.hb.persistence.acco.view.Tremitcheckaccount a, com.torravio.hb.persistence.acco.Taccount b " +
            " where a.ccuenta = :account and a.ccuenta = b.pk.ccuenta and b.pk.fhasta= :expiredate " +
            " and b.cgrupoproducto = '91' and a.cpersona_compania = :cia and a.faliberar <= :dateto " +
            " and a.confirmado = '1' and a.devuelto = '0' and a.fconfirmacion is null ";

    /**
     * This field and the two below hold named-parameter names shared by the queries, not values.
     */
    private String cia = "cia";

    private String dateto = "dateto";

    private String account = "account";

    /**
     * Account being processed and the cutoff and confirmation date; both carry over between the
     * private steps, and accountingdate keeps its first non-null value.
     */
    private Taccount taccount;
    private Date accountingdate;

    @Override
    public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception {
        BatchActionBean action = mProcess.get(ProcessTypes.CONFIRM_REMIT.getProcess());
        // Returns without any work unless the batch asked for the remittance confirm process.
        if (action == null)
            return;
        ((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.CONFIRM_REMIT.getProcess());
        BatchRequest br = ((Detail) pGeneralRequest).getBatchrequest();

        this.taccount = TransactionHelper.getTransactionData().getAccount(br.getCompany(), br.getAccount());
        // confirmChecks runs first to fill accountingdate, blockchecksnostro supplies a date if
        // none was found, and markConfirm then binds it.
        confirmChecks(pGeneralRequest);
        blockchecksnostro(pGeneralRequest);
        markConfirm();
    }

    private void confirmChecks(GeneralRequest pGeneralRequest) throws Exception {
        ScrollableResults rSet = null;
        try {
            SQLQuery sql = Helper.getSession().createSQLQuery(SQL_REMIT_CHECK);
            sql.setString(this.account, this.taccount.getPk().getCcuenta());
            // The company is bound from the request here, while markConfirm and
            // deleteConfirmesChecks bind the account's own company.
            sql.setInteger(this.cia, pGeneralRequest.getCompany());
            sql.setDate(this.dateto, pGeneralRequest.getAccountingDate());
            sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            rSet = sql.scroll();
            while (rSet.next()) {
                Object[] obj = rSet.get();
                BigDecimal checkValue = (BigDecimal) obj[0];
                // Column 1, the clearing type, is not passed on; two groups sharing a clearing
                // type but with different retention types give two separate process calls.
                String tipoRetencion = (String) obj[2];
                ConfirmRemitChecks confirm = new ConfirmRemitChecks();
                // The date from the first group that returns one becomes accountingdate for the
                // remaining steps.
                Date date = confirm.process(pGeneralRequest, this.taccount, checkValue, tipoRetencion);
                if (this.accountingdate == null)
                    this.accountingdate = date;
            }
        } finally {
            if (rSet != null)
                rSet.close();
        }
    }

    private void markConfirm() throws Exception {
        UtilHB utilHB = new UtilHB(HQL_REMIT_CHECK);
        utilHB.setString(this.account, this.taccount.getPk().getCcuenta());
        utilHB.setInteger(this.cia, this.taccount.getPk().getCpersona_compania());
        // Rows are selected up to accountingdate, which may differ from the request date used when
        // summing.
        utilHB.setDate(this.dateto, this.accountingdate);
        utilHB.setReadonly(true);
        List<Tremitcheckaccount> lTremitcheckaccount = utilHB.getList(false);
        if (lTremitcheckaccount != null)
            for (Tremitcheckaccount obj : lTremitcheckaccount) {
                // Evicting detaches the entity, so the edits below reach the database only through
                // Helper.save and not through a flush.
                Helper.getSession().evict(obj);
                // All pending rows of the account up to accountingdate are deleted before the
                // confirmed copy, with particion set to "0", is saved.
                this.deleteConfirmesChecks();
                obj.setConfirmado("1");
                obj.getPk().setParticion("0");
                obj.setFconfirmacion(this.accountingdate);
                Helper.save(obj);
            }
    }

    private void deleteConfirmesChecks() throws Exception {
        String sql = "delete from tcuentachequesremesas where ccuenta = :account and cpersona_compania = :cia "
                + " and faliberar <= :dateto and confirmado = '0' and devuelto = '0' and fconfirmacion is null";
        SQLQuery query = Helper.getSession().createSQLQuery(sql);
        query.setString(this.account, this.taccount.getPk().getCcuenta());
        query.setInteger(this.cia, this.taccount.getPk().getCpersona_compania());
        query.setDate(this.dateto, this.accountingdate);
        query.executeUpdate();
    }

    private void blockchecksnostro(GeneralRequest pGeneralRequest) throws Exception {
        ScrollableResults rSet = null;
        try {
            // When no group set a date, accountingdate is taken from getNextAccountingdate for the
            // request company and date with 0 as the second argument, so markConfirm still has a
            // date to bind.
            if (this.accountingdate == null)
                this.accountingdate = FinancialHelper.getInstance().getNextAccountingdate(pGeneralRequest.getCompany(), 0,
                        pGeneralRequest.getAccountingDate());
            // Selects checks already marked confirmado '1' but with no fconfirmacion, joined to
            // the account's record whose fhasta equals the default expiry date and whose product
            // group is '91'; the cutoff here is the request date.
            UtilHB utilHB = new UtilHB(" select a.ccuenta,b.cmoneda,a.valorcheque,a.numeromensaje " +
                    " from com.torravio.hb.persistence.acco.view.Tremitcheckaccount a, com.torravio.hb.persistence.acco.Taccount b " +
                    " where a.ccuenta = :account and a.ccuenta = b.pk.ccuenta and b.pk.fhasta= :expiredate " +
                    " and b.cgrupoproducto = '91' and a.cpersona_compania = :cia and a.faliberar <= :dateto " +
                    " and a.confirmado = '1' and a.devuelto = '0' and a.fconfirmacion is null ");
            utilHB.setString(this.account, this.taccount.getPk().getCcuenta());
            utilHB.setInteger(this.cia, pGeneralRequest.getCompany());
            utilHB.setDate(this.dateto, pGeneralRequest.getAccountingDate());
            // The expiry is bound as a date here, while confirmChecks binds its fhasta as a
            // timestamp.
            utilHB.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
            rSet = utilHB.getScroll();
            while (rSet.next()) {
                Object[] obj = rSet.get();
                // BeanManager converts the raw column values to the types getBlockCheckEvent
                // takes.
                String pcuenta = (String) BeanManager.convertObject(obj[0], String.class);
                String pmoneda = (String) BeanManager.convertObject(obj[1], String.class);
                BigDecimal pbalance = (BigDecimal) BeanManager.convertObject(obj[2], BigDecimal.class);
                String pmensaje = (String) BeanManager.convertObject(obj[3], String.class);
                ConfirmRemitChecks confirm = new ConfirmRemitChecks();
                confirm.getBlockCheckEvent(pGeneralRequest, this.taccount, pcuenta, pmoneda, pbalance, pmensaje);
            }
        } finally {
            if (rSet != null)
                rSet.close();
        }
    }

    @Override
    public void execute(GeneralRequest pGeneralRequest, String account) throws Exception {
        /* Crear y asignar el TransactionData y el BalanceData */
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();

        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);

        // The finally block cleans both holders even when a step throws, so the next account
        // starts without leftover data.
        try {
            ((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.CONFIRM_REMIT.getProcess());

            // The account id comes from the argument and the company from the request, instead of
            // from the batch request.
            this.taccount = TransactionHelper.getTransactionData().getAccount(pGeneralRequest.getCompany(), account);
            confirmChecks(pGeneralRequest);
            blockchecksnostro(pGeneralRequest);
            markConfirm();
        } finally {
            /* Limpiar el TransactionData y el BalanceData */
            TransactionHelper.getTransactionData().clean();
            TransactionBalance.getBalanceData().clean();
        }
    }
}
