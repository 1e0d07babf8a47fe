/*
 * Fills the balance fields of an occasional account statement. preReport checks the required
 * control fields and replaces the person with the account's PRI owner. It then derives the final
 * date and the day before the start date into instance fields, which processAccount and
 * getBalances read. processAccount sums the initial balance and calls getBalances for the final
 * balances and monthly average, all kept in instance fields. preReport copies them onto the detail
 * only when the account was found, so the dates must be set before processAccount runs.
 */
package com.torravio.view.print;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.report.ReportCommand;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.query.ObtainAccountAverages;
import com.torravio.view.validate.VerifyControlField;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Impresion estado de cta ocacionales Cuentas
 *
 */

public class OccasionalStateAccount extends ReportCommand {

    /**
     * These results are overwritten by processAccount and getBalances on each run where the
     * account exists, and preReport copies them onto the detail.
     */
    private BigDecimal saldocontable = Constant.BD_ZERO;
    private BigDecimal saldodisponible = Constant.BD_ZERO;
    private BigDecimal saldoinicial = Constant.BD_ZERO;
    private BigDecimal saldopignorado = Constant.BD_ZERO;
    private BigDecimal saldobloqueado = Constant.BD_ZERO;
    private BigDecimal saldodiferido = Constant.BD_ZERO;
    private BigDecimal saldopromediomensual = Constant.BD_ZERO;
    /**
     * Set to true at the start of processAccount and to false when the account is not found; it
     * decides whether any balance field is written.
     */
    private Boolean tieneMovimientos;
    private Date fhasta = null;
    private Date fsaldo = null;

    /**
     * Returns the person whose relation to the account is 'PRI', taken from the current row only.
     */
    private static final String HQL_ACCOUNT_OWNER = "select tp.pk.cpersona from com.torravio.hb.persistence.acco.person.Tpersonaccount tp "
            + "where tp.pk.cpersona_compania= :ciaperson and tp.pk.ccuenta = :account and tp.crelacionproducto='PRI' and tp.pk.fhasta = :expireTimestamp";
    /**
     * Sums the account-currency balance over the listed categories for rows whose validity window
     * contains the query date, filtering by account alone with no branch condition.
     */
    private static final String HQL_BALANCE_WITHOUT_BRANCH = " SELECT sum(t.saldomonedacuenta) FROM "
            + " com.torravio.hb.persistence.fin.Tbalance t "
            + " WHERE t.pk.ccuenta = :ccuenta and t.pk.categoria in('DEPVEF','DEVEFA','RTCNES','DEPVCL','DEPVCP','DEPVAF','DEPVBL','DEPVCO','DEPVCR') "
            + " AND :fconsulta between t.fdesde and t.pk.fhasta";

    public Detail preReport(Detail pDetail) throws Exception {

        // se recibe la cuenta por parametros y se buscan los saldos de la
        // cuenta

        Field nummensaje = new Field("R_NUMMSJ", pDetail.getMessageId());
        pDetail.addField(nummensaje);

        // Checks the four fields that the rest of the method reads through findFieldByName.
        VerifyControlField verify = new VerifyControlField();
        verify.existControlField(pDetail, "R_Cpersona");
        verify.existControlField(pDetail, "R_Ffinal");
        verify.existControlField(pDetail, "R_Finicial");
        verify.existControlField(pDetail, "CUENTA");

        String Cuenta = pDetail.findFieldByName("CUENTA").getStringValue();

        // The caller's R_Cpersona is replaced with the account's PRI owner, when one exists.
        Integer owner = obtainAccountOwner(Cuenta, pDetail.getCompany());
        // With no PRI owner found, the caller's R_Cpersona stays as it was.
        if (owner != null) {
            pDetail.findFieldByNameCreate("R_Cpersona").setValue(owner.toString());
        }

        // The final date is parsed with the 365/365 base and becomes the date for the final
        // balances in getBalances.
        fhasta = (new Dates(pDetail.findFieldByName("R_Ffinal").getStringValue(), CalculationBase.B365365)).getDate();

        // el saldo inicial se toma del dia anterior a la fecha inicial
        Dates fechasaldoinicial = new Dates(pDetail.findFieldByName("R_Finicial").getStringValue(), CalculationBase.B365365);
        // Moving back one day gives the balance as of the close of the day before the statement
        // begins.
        fechasaldoinicial.addField(Calendar.DAY_OF_YEAR, -1);
        fsaldo = fechasaldoinicial.getDate();

        processAccount(pDetail);
        // processAccount always sets the flag before this point, so the unboxing never sees null.
        if (tieneMovimientos) {
            pDetail.findFieldByNameCreate("R_SALDOINICIAL").setValue(saldoinicial);
            pDetail.findFieldByNameCreate("R_SALDOCONTABLE").setValue(saldocontable);
            pDetail.findFieldByNameCreate("R_SALDODISPONIBLE").setValue(saldodisponible);
            pDetail.findFieldByNameCreate("R_SALDOINICIAL").setValue(saldoinicial);
            pDetail.findFieldByNameCreate("R_SALDOPIGNORADO").setValue(saldopignorado);
            pDetail.findFieldByNameCreate("R_SALDOBLOQUEADO").setValue(saldobloqueado);
            pDetail.findFieldByNameCreate("R_SALDODIFERIDO").setValue(saldodiferido);
            pDetail.findFieldByNameCreate("R_SALDOPROMEDIOMENSUAL").setValue(saldopromediomensual);

        }
        return pDetail;
    }

    /**
     * Obtiene el cliente dueño de la cuenta por parametros
     */
    private Integer obtainAccountOwner(String pCuenta, Integer pCompania) throws Exception {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_ACCOUNT_OWNER);
        utilHB.setInteger("ciaperson", pCompania);
        utilHB.setString("account", pCuenta);
        utilHB.setTimestamp("expireTimestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        // The single owner value comes back as an Integer and is used only when it is not null.
        return (Integer) utilHB.getObject();
    }

    /**
     * Procesar la Cuenta La Cuenta la recibe por parametros. Los saldos finales
     * se calculan a la fecha final que requiere el usuario, la fecha de inicio
     * se usa para obtener el saldo inicial
     */
    private void processAccount(Detail pDetail) throws Exception {

        String account = pDetail.findFieldByName("CUENTA").getStringValue();
        Integer cia = pDetail.getCompany();

        tieneMovimientos = true;
        // The shared balance data is replaced before any balance is read for this account.
        TransactionBalance.setBalanceData(new BalanceData());

        TaccountKey aKey = new TaccountKey(account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cia);
        // The account is read with the default expiry timestamp, so only its current record
        // counts.
        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
        if (taccount == null) {
            tieneMovimientos = false;
            return;
        }

        // Obtener saldo inicial para el estado de cuenta
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_BALANCE_WITHOUT_BRANCH);
        utilHB.setString("ccuenta", taccount.getPk().getCcuenta());
        utilHB.setTimestamp("fconsulta", new Timestamp(fsaldo.getTime()));
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Object total = utilHB.getObject();

        // A sum over no matching rows yields null, which is treated as a zero initial balance.
        if (total != null) {
            saldoinicial = (BigDecimal) total;
        } else {
            saldoinicial = Constant.BD_ZERO;
        }

        getBalances(taccount, pDetail);

    }

    /*
     * Saldos Finales de la Cuenta en la Fecha Final
     */
    private void getBalances(Taccount taccount, Detail pDetail)
            throws Exception {

        // The shared balance data is reset again so that AccountBalances starts clean when it
        // computes the balances at fhasta.
        TransactionBalance.setBalanceData(new BalanceData());

        AccountBalances finalBalances = new AccountBalances(taccount, fhasta);

        saldodisponible = finalBalances.getAvailable();
        saldocontable = finalBalances.getAccountant();
        // Pawned and locked balances fall back to zero when absent; available, accounting and
        // withheld balances are taken as returned.
        saldopignorado = finalBalances.getPawned() != null ? finalBalances.getPawned() : Constant.BD_ZERO;
        saldobloqueado = finalBalances.getLocked() != null ? finalBalances.getLocked() : Constant.BD_ZERO;
        saldodiferido = finalBalances.getWithhold();

        if (taccount != null) {
            // A null monthly average is stored as zero.
            saldopromediomensual = obtainMonthAverage(pDetail, taccount) != null ? obtainMonthAverage(pDetail, taccount) : Constant.BD_ZERO;
        }
    }

    /*
     * Extraer los valores de los promedios
     */
    private BigDecimal obtainMonthAverage(Detail pDetail, Taccount taccount)
            throws Exception {
        ObtainAccountAverages obtainAccountAverages = new ObtainAccountAverages();
        BigDecimal[] averages = obtainAccountAverages.obtainAverageAccount(pDetail, taccount);
        // Entry 1 of the averages array is taken as the monthly average.
        return averages[1];
    }

    @Override
    public Detail postReport(Detail pDetail) throws Exception {

        return pDetail;
    }

}
