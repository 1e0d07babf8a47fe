/*
 * Fills the VCUENTASPERSONAPRINCIPAL table of a request with one person's accounts in one
 * subsystem, each with its currency, product description and available balance. execute calls
 * setFilters, which copies the table's criteria and the request company into fields and then runs
 * the native query. Each result row goes to fillDetail, which loads the account and its balances
 * and appends one record. Because the fields are shared between these steps, setFilters must run
 * before executeQuery and fillDetail.
 */
package com.torravio.view.query.hb;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.helper.TransactionData;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.query.QueryCommand;
import com.torravio.view.acco.AccountBalances;

import java.util.List;

import org.hibernate.SQLQuery;

public class LOVAccountQuery extends QueryCommand {
    
    private Integer cperson;
    private String subsystem;
    private String productGroup;
    private String statusAccount;
    private String account;
    private String currency;
    private Integer company;
    
    /**
     * Returns the account code, currency and product description in that column order, and
     * fillDetail reads them by index 0 to 2. The description comes from a correlated subquery in
     * the request language. The account must be linked to the person in TCUENTASPERSONA, only
     * statuses 002, 003 and 006 pass, and the given product group is excluded. Account and
     * currency are matched with LIKE, so the criteria may carry patterns. Every table is limited
     * to rows whose FHASTA equals the default expiry timestamp.
     */
    public static final String SQL_ACCOUNTS = "SELECT TC.CCUENTA,TC.CMONEDA,\n" +
            " (SELECT TP.DESCRIPCION FROM TPRODUCTO TP WHERE\n" +
            "  TP.CSUBSISTEMA = TC.CSUBSISTEMA\n" +
            "  AND TP.CGRUPOPRODUCTO = TC.CGRUPOPRODUCTO\n" +
            "  AND TP.CPERSONA_COMPANIA = TC.CPERSONA_COMPANIA\n" +
            "  AND TP.CIDIOMA = :lan\n" +
            "  AND TP.FHASTA = :expDate\n" +
            "  AND TP.CPRODUCTO = TC.CPRODUCTO)\n" +
            " FROM TCUENTA TC WHERE\n" +
            " TC.CSUBSISTEMA =:subsystem\n" +
            " AND TC.CGRUPOPRODUCTO <> :productGroup\n" +
            " AND TC.CESTATUSCUENTA in(002,003,006)\n" +
            " AND TC.CCUENTA IN (SELECT TCP.CCUENTA FROM TCUENTASPERSONA TCP WHERE\n" +
            " TCP.CCUENTA = TC.CCUENTA\n" +
            " AND TCP.CPERSONA_COMPANIA = TC.CPERSONA_COMPANIA\n" +
            " AND TCP.CPERSONA = TC.CPERSONA_CLIENTE\n" +
            " AND TCP.CPERSONA =:cperson\n" +
            " AND TCP.FHASTA = :expDate)\n" +
            " AND TC.FHASTA = :expDate\n" +
            " AND TC.CCUENTA LIKE :account\n" +
            " AND TC.CMONEDA LIKE :currency\n" +
            " ORDER BY TC.CCUENTA";


    @Override
    public Detail execute(Detail detail) throws Exception {
        setFilters(detail);
        return detail;
    }
    
    private void setFilters(Detail detail) throws Exception {
        this.company = detail.getCompany();
        Table table = detail.findTableByName("VCUENTASPERSONAPRINCIPAL");
        // CPERSONA arrives as a string and is parsed here, so a null or non-numeric value makes
        // Integer.valueOf throw before any query runs.
        this.cperson = Integer.valueOf((String) table.findCriterionByName("CPERSONA").getValue());
        this.subsystem = (String) table.findCriterionByName("CSUBSISTEMA").getValue();
        this.productGroup = (String) table.findCriterionByName("CGRUPOPRODUCTO").getValue();
        this.statusAccount = (String) table.findCriterionByName("CESTATUSCUENTA").getValue();
        this.account = (String) table.findCriterionByName("CCUENTA").getValue();
        this.currency = (String) table.findCriterionByName("CMONEDA").getValue();
        executeQuery(detail, table);
    }

    private void executeQuery(Detail detail, Table accountsTable) throws Exception {
    	SQLQuery query = Helper.createSQLQuery(SQL_ACCOUNTS);
        query.setString("lan", detail.getLanguage());
        query.setTimestamp("expDate", ApplicationDates.getDefaultExpiryTimestamp());
        query.setString("subsystem", this.subsystem);
        query.setString("productGroup", this.productGroup);
        query.setInteger("cperson", this.cperson.intValue());
        query.setString("account", this.account);
        query.setString("currency", this.currency);
        List<Object[]> list = query.list();
        for (Object[] objects : list)
        	fillDetail(objects, accountsTable);
    }
    
    private void fillDetail(Object[] objects, Table accountsTable) throws Exception {
        String singleAccount = BeanManager.convertObject(objects[0], String.class);
        TransactionData transactionData = new TransactionData();
        // A newly built BalanceData is set through the static setter before each account is
        // loaded, so every row starts from its own holder rather than the one left by the previous
        // row.
        TransactionBalance.setBalanceData(new BalanceData());
        Taccount taccount = transactionData.getAccount(company, singleAccount);
        // Balances are computed as of the default expiry date, and only the available amount is
        // copied into the record.
        AccountBalances accountBalances = new AccountBalances(taccount, ApplicationDates.getDefaultExpiryDate());
        Record record = new Record();
        Field f1 = new Field("CCUENTA", singleAccount);
        record.addField(f1);
        Field f2 = new Field("CMONEDA", (String) BeanManager.convertObject(objects[1], String.class));
        record.addField(f2);
        Field f3 = new Field("DESCRIPCIONPRODUCTO", (String) BeanManager.convertObject(objects[2], String.class));
        record.addField(f3);
        Field f4 = new Field("VSALDODISPONIBLE+SALDODISPONIBLE", accountBalances.getAvailable());
        record.addField(f4);
        accountsTable.addRecord(record);
    }
}
