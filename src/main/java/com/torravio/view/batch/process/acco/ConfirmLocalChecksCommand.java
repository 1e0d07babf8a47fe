/*
 * Confirms the pending local checks of one account whose release date has been reached, as a batch
 * step. A run first sums the pending checks per clearing account type with native SQL and hands
 * each sum to ConfirmLocalChecks.process; the first date returned becomes the shared
 * accountingdate. Next it raises a block event for each matching check of an account in product
 * group '91', and last it rewrites the pending check rows as confirmed. The taccount and
 * accountingdate fields carry state between these three steps, so they must run in that order on
 * one instance, after either execute overload has loaded taccount.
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
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.general.helper.GeneralHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tlocalcheckaccount;
import com.torravio.view.check.ConfirmLocalChecks;
import com.torravio.view.common.ProcessTypes;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class ConfirmLocalChecksCommand implements ProcessorAccountBatchCommand {

    /**
     * Native query returning one row per clearing account type: the summed value of the account's
     * checks that are unconfirmed, not returned, undated and due on or before :dateto. Column 0 is
     * the sum and column 1 the type, which may be null.
     */
    private static final String SQL_LOCAL_CHECK = " select sum(loc.valorcheque) valorcheque,loc.ctipocuentacamara " +
            " from tcuentachequeslocales loc" +
            " where loc.ccuenta = :account and loc.cpersona_compania = :cia " +
            " and loc.faliberar <= :dateto and loc.confirmado = '0' and loc.devuelto = '0' " +
            " and loc.fconfirmacion is null " +
            " group by loc.ctipocuentacamara ";

    private static final String HQL_LOCAL_CHECK = " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount loc " +
            " where loc.ccuenta = :account and loc.cpersona_compania = :cia" +
            " and loc.faliberar <= :dateto " +
            " and loc.confirmado = '0' and loc.devuelto = '0'" +
            " and loc.fconfirmacion is null";

    private static final String HQL_LOCAL_CHECK_TEMP = " select a.ccuenta,b.cmoneda,a.valorcheque,a.numeromensaje " +
            " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount a, com.torravio.hb.persistence.acco.Taccount b " +
            " where a.ccuenta = :account and a.ccuenta = b.pk.ccuenta and b.pk.fhasta= :fhasta  " +
            " and b.cgrupoproducto = '91' and a.cpersona_compania = :cia and a.faliberar <= :dateto " +
            " and a.confirmado = '0' and a.devuelto = '0' and a.fconfirmacion is null ";

    /**
     * Account being processed; each execute overload sets it before the private steps read its
     * key.
     */
    private Taccount taccount;

    /**
     * This field and the two below hold named-parameter names shared by every query here, not
     * values.
     */
    private String cia = "cia";

    private String dateto = "dateto";

    private String account = "account";

    /**
     * Date from the first confirm call that returns one; once non-null it is never overwritten,
     * and it is the cutoff and confirmation date for the later steps.
     */
    private Date accountingdate;

    @Override
    public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception {
        BatchActionBean action = mProcess.get(ProcessTypes.CONFIRM_LOCAL.getProcess());
        // Work happens only when the batch asked for the local confirm process; otherwise the
        // account is left untouched.
        if (action == null)
            return;
        ((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.CONFIRM_LOCAL.getProcess());
        BatchRequest br = ((Detail) pGeneralRequest).getBatchrequest();

        // The account is read from the current TransactionData, so the batch caller must have
        // installed one.
        taccount = TransactionHelper.getTransactionData().getAccount(br.getCompany(), br.getAccount());
        // confirmChecks must run first because it fills accountingdate, which the next two steps
        // bind; markConfirm runs last because it sets confirmado and fconfirmacion, which would
        // drop the rows from the block query.
        confirmChecks(pGeneralRequest);
        blockchecksnostro(pGeneralRequest);
        markConfirm();
    }

    private void confirmChecks(GeneralRequest pGeneralRequest) throws Exception {
        ScrollableResults rSet = null;
        try {
            SQLQuery sql = Helper.getSession().createSQLQuery(SQL_LOCAL_CHECK);
            sql.setString(this.account, this.taccount.getPk().getCcuenta());
            sql.setInteger(this.cia, this.taccount.getPk().getCpersona_compania());
            sql.setDate(this.dateto, pGeneralRequest.getAccountingDate());
            rSet = sql.scroll();
            while (rSet.next()) {
                Object[] obj = rSet.get();
                BigDecimal balance = (BigDecimal) obj[0];
                BigDecimal btypeaccount = (BigDecimal) obj[1];
                // A null clearing type falls back to 20; for example, a group with sum 150.00 and
                // a null type calls process with 150.00 and 20.
                if (btypeaccount == null)
                    btypeaccount = new BigDecimal(20);
                // The type is converted through its text form, so a plain value such as 20 gives
                // Integer 20.
                Integer typeaccount = Integer.valueOf(btypeaccount.toString());
                ConfirmLocalChecks confirm = new ConfirmLocalChecks();
                Date date = confirm.process(pGeneralRequest, this.taccount, balance, typeaccount);
                if (this.accountingdate == null)
                    this.accountingdate = date;
            }
        } finally {
            // Closing in finally frees the cursor even when a process call throws.
            if (rSet != null)
                rSet.close();
        }
    }

    private void markConfirm() throws Exception {
        // Loads the pending checks read-only, using accountingdate as the cutoff instead of the
        // request date.
        UtilHB utilHB = new UtilHB(HQL_LOCAL_CHECK);
        utilHB.setString(this.account, this.taccount.getPk().getCcuenta());
        utilHB.setInteger(this.cia, this.taccount.getPk().getCpersona_compania());
        utilHB.setDate(this.dateto, this.accountingdate);
        utilHB.setReadonly(true);
        List<Tlocalcheckaccount> lTlocalcheckaccount = utilHB.getList(false);
        if (lTlocalcheckaccount != null)
            for (Tlocalcheckaccount obj : lTlocalcheckaccount) {
                // Evicting detaches the entity, so the field changes below reach the database only
                // through Helper.save and not through a session flush.
                Helper.getSession().evict(obj);
                // Every pending row of the account up to accountingdate is deleted before the
                // confirmed copy is saved, and the copy carries particion set to "0", a key field.
                this.deleteConfirmesChecks();
                obj.setConfirmado("1");
                obj.getPk().setParticion("0");
                obj.setFconfirmacion(this.accountingdate);
                Helper.save(obj);
            }
    }

    private void deleteConfirmesChecks() throws Exception {
        String sql = "delete from tcuentachequeslocales where ccuenta = :account and cpersona_compania = :cia " +
                " and faliberar <= :dateto and confirmado = '0' and devuelto = '0' and fconfirmacion is null";
        SQLQuery qry = Helper.getSession().createSQLQuery(sql);
        qry.setString(this.account, this.taccount.getPk().getCcuenta());
        qry.setInteger(this.cia, this.taccount.getPk().getCpersona_compania());
        qry.setDate(this.dateto, this.accountingdate);
        qry.executeUpdate();
    }

    private void blockchecksnostro(GeneralRequest pGeneralRequest) throws Exception {
        ScrollableResults rSet = null;
        try {
            // Selects each pending check of this account joined to the account's current record
            // (fhasta equal to the default expiry timestamp), only when that record is in product
            // group '91'; each row gives account, currency, value and message number.
            UtilHB utilHB = new UtilHB(" select a.ccuenta,b.cmoneda,a.valorcheque,a.numeromensaje " +
                    " from com.torravio.hb.persistence.acco.view.Tlocalcheckaccount a, com.torravio.hb.persistence.acco.Taccount b " +
                    " where a.ccuenta = :account and a.ccuenta = b.pk.ccuenta and b.pk.fhasta= :fhasta  " +
                    " and b.cgrupoproducto = '91' and a.cpersona_compania = :cia and a.faliberar <= :dateto " +
                    " and a.confirmado = '0' and a.devuelto = '0' and a.fconfirmacion is null ");
            utilHB.setString(this.account, this.taccount.getPk().getCcuenta());
            utilHB.setInteger(this.cia, this.taccount.getPk().getCpersona_compania());
            utilHB.setDate(this.dateto, this.accountingdate);
            utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            rSet = utilHB.getScroll();
            while (rSet.next()) {
                Object[] obj = rSet.get();
                // BeanManager converts the raw column values to the four types getBlockCheckEvent
                // takes.
                String pcuenta = (String) BeanManager.convertObject(obj[0], String.class);
                String pmoneda = (String) BeanManager.convertObject(obj[1], String.class);
                BigDecimal pbalance = (BigDecimal) BeanManager.convertObject(obj[2], BigDecimal.class);
                String pmensaje = (String) BeanManager.convertObject(obj[3], String.class);
                ConfirmLocalChecks confirm = new ConfirmLocalChecks();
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

        ((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.CONFIRM_LOCAL.getProcess());
        
        // Here the account comes from GeneralHelper by account and company, not from
        // TransactionData.
        this.taccount = GeneralHelper.getInstance().getTaccount(account, pGeneralRequest.getCompany());
        confirmChecks(pGeneralRequest);
        blockchecksnostro(pGeneralRequest);
        markConfirm();
        /* Limpiar el TransactionData y el BalanceData */
        TransactionHelper.getTransactionData().clean();
        TransactionBalance.getBalanceData().clean();
    }
}
