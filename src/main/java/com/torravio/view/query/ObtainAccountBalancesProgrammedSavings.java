/*
 * Computes the accounting balance of each credit account listed in TGIROSTRANSFERENCIAS. It
 * returns the detail with a new E-SALDOS_AH table holding one SCONTABLE row per balance. Balances
 * are first collected in a list, then turned into records in the same order by fillDetails. Rows
 * whose CCUENTA_CREDITO is null are skipped, so the n-th output row matches the n-th account that
 * has a number, not the n-th input row. For example, inputs [A, null, B] give two rows, for A and
 * B.
 */
package com.torravio.view.query;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Consulta de la tabla s para obtener los datos del saldo de la cuenta
 *
 */
public class ObtainAccountBalancesProgrammedSavings extends QueryCommand {

    private AccountBalances accountBalances = null;
    /**
     * Used as both the name and the alias of the table that fillDetails creates.
     */
    private String eSaldos = "E-SALDOS_AH";

    /**
     * Adds a table with the accountant balance of each credit account.
     *
     * @param pDetail Detail to process
     */
    @Override
    public Detail execute(Detail pDetail) throws Exception {
        return getAccount(pDetail);
    }

    private Detail getAccount(Detail pDetail) throws Exception {

        String ccuenta = null;
        List<BigDecimal> saldos = new ArrayList<BigDecimal>();
        Table tabla = pDetail.findTableByName("TGIROSTRANSFERENCIAS");
        if (tabla != null) {
            for (Record rec : tabla.getRecords()) {
                ccuenta = (String) BeanManager.convertObject(rec.findFieldByNameCreate("CCUENTA_CREDITO").getValue(), String.class);
                Integer pCompany = pDetail.getCompany();

                if (ccuenta != null) {
                    AccountHelper accountHelper = new AccountHelper();
                    Taccount taccount = accountHelper.getAccount(pCompany, ccuenta);
                    
                    // Both BalanceData and TransactionData are replaced for each account before
                    // its balances are computed.
                    TransactionBalance.setBalanceData(new BalanceData());
                    TransactionHelper.setTransactionData(new TransactionData());
                    accountBalances = new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);
                    
                    BigDecimal saldoCta = accountBalances.getAccountant();
                    saldos.add(saldoCta);
                }
            }
            // The output table is added whenever the input table exists. If no balance was
            // collected, it is added with no rows.
            pDetail = fillDetails(saldos, pDetail);
        }

        return pDetail;
    }

    private Detail fillDetails(List<BigDecimal> saldos, Detail detail) throws Exception {
        Table tSaldos = new Table(eSaldos, eSaldos);

        for (int i = 0; i < saldos.size(); i++) {
            Record record = new Record();
            // The balance is stored as the BigDecimal itself, not converted to text as in the
            // other balance queries.
            record.findFieldByNameCreate("SCONTABLE").setValue(saldos.get(i));
            tSaldos.addRecord(record);
        }
        detail.addTable(tSaldos);

        return detail;
    }

}
