/*
 * Sends notices when a transactional account's effective balance is at or below a company
 * minimum-balance parameter. The account, person and accounting date come from the FINANCIERO
 * table and the Detail, and the account's view row decides whether the check applies. An officer
 * query then drives a loop that compares the balance computed through AccountBalances with the
 * SALDOMINCTAMADRE parameter. For each row whose balance is at or below the minimum, user, class
 * name, message and mail fields are appended to the Detail, all sharing one mail address found by
 * a native SQL query. Reversal is not supported.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Si la cuenta afectada en la transaccion es una cuenta hija 
 * verificar que el su saldo sea mayor a saldo minimo parametrizado
 */

public class VerifyMinimunWage extends MaintenanceCommand {

    /**
     * Native SQL with nested scalar subqueries goes from the account to its officer user, then
     * from that user's person to the CE-type address; it yields one column, null when the officer
     * or the address has no current row.
     */
    private final String SQL_CORREO = "select ( select ( select td.direccion from tpersonadirecciones td "
            + "where td.cpersona = ts.cpersona and td.fhasta = :expiredate and td.ctipodireccion = 'CE' )"
            + "from tusuarios ts where ts.cusuario = tc.cusuario_oficialcuenta and ts.fhasta = :expiredate ) direccion "
            + "from tcuenta tc where tc.ccuenta= :ccuenta and tc.cpersona_compania = :cpersonac and tc.fhasta = :expiredate ";
    /**
     * HQL returning the officer user code and the account name for the account, current rows only.
     */
    private static final String SQL_OFFICERINFO = "select u.pk.cusuario, c.nombrecuenta from "
            + "com.torravio.hb.persistence.acco.Taccount c, "
            + "com.torravio.hb.persistence.safe.Tuser u "
            + "where c.cusuario_oficialcuenta=u.pk.cusuario and "
            + "c.pk.ccuenta=:caccount AND u.pk.fhasta=:expireDate and "
            + "c.pk.fhasta=:expireDate";

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        String ccuenta = null;
        String direccion = null;
        Integer compania = 0;
        String parametro = null;
        Integer cpersona = 0;
        String cuentam = null;
        ScrollableResults cusuario = null;
        BigDecimal saldo = BigDecimal.ZERO;
        BigDecimal saldominimo = BigDecimal.ZERO;
        Date fecha = null;

        Table tbl = pDetail.findTableByName("FINANCIERO");
        if (tbl != null) {
            // Each pass overwrites the same variables, so after the loop they hold the last
            // record's account; company, person and date come from the Detail and are the same on
            // every pass.
            for (Record rec : tbl.getRecords()) {
                ccuenta = (String) BeanManager.convertObject(rec.findFieldByNameCreate("CUENTA").getValue(), String.class);
                cpersona = (Integer) BeanManager.convertObject(pDetail.findFieldByNameCreate("CPERSONA").getValue(), Integer.class);
                compania = pDetail.getCompany();
                fecha = (Date) BeanManager.convertObject(pDetail.getAccountingDate(), Date.class);
                parametro = "SALDOMINCTAMADRE";
            }
            // Continues only when the account view's transaccional flag is "1".
            cuentam = (String) BeanManager.convertObject(cuentamadre(ccuenta, compania), String.class);
            if (cuentam.equals("1")) {
                // The mail address is looked up once and reused for every officer row below.
                direccion = direccion(ccuenta, compania);
                // usuario returns an open scroll, and this method closes it in the finally block.
                cusuario = (ScrollableResults) BeanManager.convertObject(usuario(ccuenta), ScrollableResults.class);
                try {
                    while (cusuario.next()) {
                        String usuario = cusuario.getString(0);
                        String nombrecuenta = cusuario.getString(1);
                        // Balance and minimum are fetched inside the loop, once per officer row.
                        saldo = (BigDecimal) BeanManager.convertObject(saldo(ccuenta, compania, fecha), BigDecimal.class);
                        saldominimo = (BigDecimal) BeanManager.convertObject(saldominimo(compania, parametro), BigDecimal.class);
                        // Because the test is <=, a balance equal to the minimum also notifies:
                        // with a minimum of 200, balances of 200 and 150 notify, while 200.01 does
                        // not.
                        if (saldo.compareTo(saldominimo) <= 0) {
                            String message = "La cuenta " + ccuenta + " con nombre " + nombrecuenta + " se encuentra con su saldo actual menor al saldo minimo "
                                    + "saldo actual (" + saldo + " USD ) saldo minimo (" + saldominimo + " USD)";
                            // The four fields share the "_USER_NOTIFY" plus user suffix so they
                            // can be matched per officer; a repeated officer code in the results
                            // adds another set with the same names.
                            Field officerField = new Field("_USER_NOTIFY" + usuario, usuario);
                            pDetail.addField(officerField);
                            pDetail.addField(new Field("CLASSNAME" + officerField.getName(), this.getClass().getCanonicalName()));
                            pDetail.addField(new Field("MESSAGE" + officerField.getName(), message));
                            pDetail.addField(new Field("MAIL" + officerField.getName(), direccion));
                        }
                    }
                } finally {
                    cusuario.close();
                }
            }
            return pDetail;
        }
        // With no FINANCIERO table the Detail is returned untouched.
        return pDetail;
    }

    //OBTIENE EL CORREO ELECTRONICO
    private String direccion(String ccuenta, Integer cpersonac) throws Exception {
        // Runs SQL_CORREO read-only and takes only the first row's first column; the result is
        // null when there is no row.
        SQLQuery sql = Helper.getSession().createSQLQuery(SQL_CORREO);
        sql.setString("ccuenta", ccuenta);
        sql.setInteger("cpersonac", cpersonac);
        sql.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
        ScrollableResults rs = null;

        sql.setReadOnly(true);
        rs = sql.scroll();
        String direccion = null;
        try {
            if (rs.next()) {
                Object[] obj = rs.get();
                direccion = (String) BeanManager.convertObject(obj[0], String.class);
            }
        } finally {
            rs.close();
        }
        return direccion;
    }

    //VERIFICA QUE LA CUENTA NO SEA MADRE
    private Object cuentamadre(String ccuenta, Integer cpersonac) throws Exception {
        // Loads the current account view row by account, default expiry and company, and returns
        // its transaccional flag, which the caller compares with "1".
        TviewaccountKey tcuentavistak = new TviewaccountKey(ccuenta, ApplicationDates.getDefaultExpiryTimestamp(), cpersonac);
        Tviewaccount tcuentavista = (Tviewaccount) Helper.getBean(Tviewaccount.class, tcuentavistak);
        return tcuentavista.getTransaccional();
    }

    //OBTIENE EL SALDO ACTUAL
    private Object saldo(String ccuenta, Integer compania, Date fecha) throws Exception {
        TaccountKey pk = new TaccountKey(ccuenta, ApplicationDates.getDefaultExpiryTimestamp(), compania);
        Taccount acc = (Taccount) Helper.getBean(Taccount.class, pk);
        // A fresh BalanceData is set on TransactionBalance before AccountBalances is constructed;
        // the effective balance for the given date is returned.
        BalanceData balanceData = new BalanceData();
        TransactionBalance.setBalanceData(balanceData);
        AccountBalances saldo = new AccountBalances(acc, (java.sql.Date) fecha);
        return saldo.getEffective();
    }

    //OBTENER EL SALDO MINIMO
    private Object saldominimo(Integer compania, String parametro) throws Exception {
        // Reads the numeric value of the named company parameter from its current row.
        TsystemparametercompanyKey tsk = new TsystemparametercompanyKey(compania, parametro, ApplicationDates.getDefaultExpiryTimestamp());
        Tsystemparametercompany ts = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, tsk);
        return ts.getValornumerico();
    }

    //OBTENE EL USUARIO Y EL NOMBRE DE LA CUENTA
    private Object usuario(String ccuenta) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SQL_OFFICERINFO);
        utilHB.setString("caccount", ccuenta);
        utilHB.setDate("expireDate", ApplicationDates.getDefaultExpiryDate());
        // The scroll is returned open; the caller must close it.
        ScrollableResults Info = utilHB.getScroll();
        return Info;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        // Reversal throws, so this command cannot be run in reverse.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
