package com.torravio.view.acco;

import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Taccountstateaccount;
import com.torravio.hb.persistence.acco.view.TaccountstateaccountKey;

import java.sql.Date;

/**
 * Estado de cuenta: registra el periodo que cubre cada estado de cuenta emitido de una cuenta.
 */
public class AccountStatement {

    private static final String HQL_LAST_STATEMENT = "select max(t.pk.femisionhasta)"
            + " from com.torravio.hb.persistence.acco.view.Taccountstateaccount t"
            + " where t.pk.cpersona_compania = :cia and t.pk.ccuenta = :account";

    /**
     * Issues the statement of the account up to the accounting date: from the day after the last
     * one issued (from its opening for the first), with the accounting balance at that date. An
     * account already issued up to that date gets no new statement.
     */
    public void createStatement(Taccount pTaccount, String pUser) throws Exception {
        Date to = TransactionHelper.getTransactionData().getAccountingdate();
        UtilHB utilHB = new UtilHB(HQL_LAST_STATEMENT);
        utilHB.setInteger("cia", pTaccount.getPk().getCpersona_compania());
        utilHB.setString("account", pTaccount.getPk().getCcuenta());
        java.util.Date last = (java.util.Date) utilHB.getObject();
        if (last != null && !last.before(to)) {
            return;
        }
        Taccountstateaccount statement = new Taccountstateaccount(new TaccountstateaccountKey(
                pTaccount.getPk().getCcuenta(), pTaccount.getPk().getCpersona_compania(), to));
        statement.setFemisiondesde(last == null ? pTaccount.getFapertura()
                : Date.valueOf(new Date(last.getTime()).toLocalDate().plusDays(1)));
        statement.setSaldo(new AccountBalances(pTaccount, to).getAccountant());
        statement.setCusuario(pUser);
        Helper.save(statement);
    }
}
