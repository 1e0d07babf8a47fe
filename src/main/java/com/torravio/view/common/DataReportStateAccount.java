package com.torravio.view.common;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.BalanceTypes;
import com.torravio.view.validate.VerifyControlField;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Datos del estado de cuenta de la cuenta CUENTA entre R_Finicial y R_Ffinal: un registro en
 * TESTADOCUENTA por movimiento contable del periodo, con el saldo contable que deja, a partir del
 * saldo contable del dia anterior a R_Finicial; los registros llevan el numero de mensaje del
 * detalle, con el que el reporte los lee y luego los borra.
 */
public class DataReportStateAccount {

    /**
     * The account's movements of the period, posted and not reversed, in the order they were
     * posted.
     */
    private static final String SQL_MOVEMENTS = "SELECT FCONTABLE, CTRANSACCION, DETALLE, CATEGORIA, DEBITOCREDITO, VALORMONEDACUENTA "
            + "FROM TMOVIMIENTOS WHERE CCUENTA = :account AND CPERSONA_COMPANIA = :company "
            + "AND FCONTABLE BETWEEN :datefrom AND :dateto AND COALESCE(REVERSO, '0') = '0' "
            + "ORDER BY FCONTABLE, FREAL, STRANSACCION";

    private static final String SQL_INSERT = "INSERT INTO TESTADOCUENTA (NUMEROMENSAJE, CCUENTA, SECUENCIA, FCONTABLE, CTRANSACCION, "
            + "DETALLE, DEBITOCREDITO, VALOR, SALDO) VALUES (:message, :account, :sequence, :date, :transaction, :detail, :debitcredit, :amount, :balance)";

    private final Detail detail;

    public DataReportStateAccount(Detail pDetail) {
        this.detail = pDetail;
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public void process() throws Exception {
        VerifyControlField verify = new VerifyControlField();
        verify.existControlField(this.detail, "CUENTA");
        verify.existControlField(this.detail, "R_Finicial");
        verify.existControlField(this.detail, "R_Ffinal");
        String account = this.detail.findFieldByName("CUENTA").getStringValue();
        Integer company = this.detail.getCompany();
        Date datefrom = new Dates(this.detail.findFieldByName("R_Finicial").getStringValue(), CalculationBase.B365365).getDate();
        Date dateto = new Dates(this.detail.findFieldByName("R_Ffinal").getStringValue(), CalculationBase.B365365).getDate();

        BigDecimal balance = openingBalance(company, account, datefrom);
        this.detail.findFieldByNameCreate("R_SALDOINICIAL").setValue(balance);

        SQLQuery movements = Helper.createSQLQuery(SQL_MOVEMENTS);
        movements.setString("account", account);
        movements.setInteger("company", company);
        movements.setDate("datefrom", datefrom);
        movements.setDate("dateto", dateto);
        int sequence = 0;
        for (Object[] movement : (List<Object[]>) movements.list()) {
            BalanceTypes type = BalanceTypes.getBalanceTypes((String) movement[3]);
            if (type == null || !type.isAccountant()) {
                continue;
            }
            BigDecimal amount = movement[5] == null ? Constant.BD_ZERO : (BigDecimal) movement[5];
            balance = "D".equals(movement[4]) ? balance.subtract(amount) : balance.add(amount);
            SQLQuery insert = Helper.createSQLQuery(SQL_INSERT);
            insert.setString("message", this.detail.getMessageId());
            insert.setString("account", account);
            insert.setInteger("sequence", ++sequence);
            insert.setDate("date", (java.util.Date) movement[0]);
            insert.setString("transaction", (String) movement[1]);
            insert.setString("detail", (String) movement[2]);
            insert.setString("debitcredit", (String) movement[4]);
            insert.setBigDecimal("amount", amount);
            insert.setBigDecimal("balance", balance);
            insert.executeUpdate();
        }
        this.detail.findFieldByNameCreate("R_SALDOFINAL").setValue(balance);
    }

    /**
     * The accounting balance at the end of the day before the period; zero for an account with no
     * current version.
     */
    private BigDecimal openingBalance(Integer pCompany, String pAccount, Date pDatefrom) throws Exception {
        Taccount taccount = (Taccount) Helper.getBean(Taccount.class,
                new TaccountKey(pAccount, ApplicationDates.getDefaultExpiryTimestamp(), pCompany));
        if (taccount == null) {
            return Constant.BD_ZERO;
        }
        Dates day = new Dates(pDatefrom);
        day.addField(Calendar.DAY_OF_YEAR, -1);
        TransactionBalance.setBalanceData(new BalanceData());
        return new AccountBalances(taccount, day.getDate()).getAccountant();
    }
}
