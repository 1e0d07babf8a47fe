/*
 * Checks company-configured account rules for the client named by CPERSONA_CLIENTE. The client
 * must hold current accounts of a configured group, product, status and subsystem, each with an
 * available balance at least the configured minimum, and must also hold an account of a second
 * configured group and product. All settings come from four Tsystemparametercompany rows read by
 * the private getters. If any setting or the client field is missing, the detail is returned
 * unchanged; a broken rule throws TorravioException with COL094, COL095 or COL096.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.util.List;

/**
 * 
 * Verifica que el cliente posea cuentas activas de los productos parametrizados para la cuenta de aportación
 * y que su saldo disponible no sea menor al saldo mínimo parametrizado.
 */
public class VerifyInformationAccountView extends MaintenanceCommand {

    /**
     * Matches only current accounts, those with fhasta equal to the default expiry date, for one
     * client in one group, product, status and subsystem.
     */
    public static String hQLAccount = "from Taccount T where T.cpersona_cliente=:cpersonacliente and T.cgrupoproducto=:grupoproducto "
            + "and T.cproducto=:producto and T.cestatuscuenta=:estatuscuenta and T.csubsistema=:subsistema and T.pk.fhasta =:expireDate ";

    /**
     * Holds the balances of the account being checked. It is overwritten for each account and only
     * read inside executeNormal.
     */
    private AccountBalances accountBalances = null;

    @Override
    public Detail executeNormal(Detail detail) throws Exception {

        Integer company = detail.getCompany();

        // Missing any of the four company parameters disables the whole check. Each getter does
        // its own lookup, and these values are read again further down.
        if (getSaldoMinimo(company) == null || getGrProductoProductoEstatus(company) == null
                || getGrProductoProducto(company) == null || getSubsistema(company) == null)
            return detail;

        Field f = detail.findFieldByName("CPERSONA_CLIENTE");
        Integer cpersona = f != null ? f.getIntegerValue() : null;

        if (cpersona == null)
            return detail;
        // parametro con formato grupo producto,producto,estatus
        String[] grProProEst = ((String) getGrProductoProductoEstatus(company)).split(",");

        // split does not trim, so "G, P, S" yields " P" and " S" and those will not match. A value
        // with fewer than three comma-separated parts throws ArrayIndexOutOfBoundsException here.
        String gproducto = grProProEst[0];
        String producto = grProProEst[1];
        String estatus = grProProEst[2];
        String subsistema = (String) getSubsistema(company);

        List<Taccount> lstAccount = fillAccount(cpersona, gproducto, producto, estatus, subsistema);
        // An empty first search fails with COL096 before any balance is read. Its message and
        // arguments match the later COL094 error; only the code differs.
        if (!lstAccount.isEmpty()) {
            for (Taccount taccount : lstAccount) {

                // For each account, a new BalanceData is set before that account's AccountBalances
                // is constructed, in that order.
                TransactionBalance.setBalanceData(new BalanceData());
                accountBalances = new AccountBalances(taccount, ApplicationDates.DEFAULT_EXPIRY_DATE);

                if (accountBalances != null) {
                    BigDecimal saldo = accountBalances.getAvailable();
                    BigDecimal saldoMinimo = (BigDecimal) getSaldoMinimo(detail.getCompany());
                    // Every account found must meet the minimum, and the first one short of it
                    // stops the check. Example: with a minimum of 50, an available 49.99 throws
                    // COL095 showing 50, while exactly 50 passes because only a strictly smaller
                    // balance fails.
                    if (saldo.compareTo(saldoMinimo) < 0)
                        throw new TorravioException("COL095", "NO POSEE SALDO MAYOR A $" + "{0}"
                                + " EN SU CRÉDITO DE APORTACIÓN", new Object[] { saldoMinimo });
                }
            }

            // parametro con formato grupo producto,producto

            String[] grProPro = ((String) getGrProductoProducto(company)).split(",");

            gproducto = grProPro[0];
            producto = grProPro[1];

            // The second search reuses the status and subsystem from the first settings, so only
            // the group and product change.
            List<Taccount> lstAccount2 = fillAccount(cpersona, gproducto, producto, estatus, subsistema);
            if (lstAccount2.isEmpty())
                throw new TorravioException("COL094", "NO POSEE UNA CUENTA ACTIVA DE GRUPO PRODUCTO {0} Y PRODUCTO {1}",
                        new Object[] { gproducto, producto });
        } else
            throw new TorravioException("COL096", "NO POSEE UNA CUENTA ACTIVA DE GRUPO PRODUCTO {0} Y PRODUCTO {1}",
                    new Object[] { gproducto, producto });

        return detail;
    }

    /**
     * Make the search by the parameters 
     * 
     * @param cpersona
     * @param gproducto
     * @param producto
     * @param estatus
     * @param subsistema
     * @return
     */
    public List<Taccount> fillAccount(Integer cpersona, String gproducto, String producto, String estatus,
            String subsistema) {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(hQLAccount);
        utilHB.setInteger("cpersonacliente", cpersona);
        utilHB.setString("grupoproducto", gproducto);
        utilHB.setString("producto", producto);
        utilHB.setString("estatuscuenta", estatus);
        utilHB.setString("subsistema", subsistema);
        utilHB.setDate("expireDate", ApplicationDates.DEFAULT_EXPIRY_DATE);

        return (List<Taccount>) utilHB.getList(false);
    }

    /**
     * Obtiene el saldo mínimo necesario para poder abrir una cuenta de aportación
     * 
     * @param compania
     * @return
     * @throws Exception
     */
    private Object getSaldoMinimo(Integer compania) throws Exception {

        // Reads the numeric value of the company parameter. A missing parameter row yields null,
        // which executeNormal treats as the check being switched off.
        TsystemparametercompanyKey tsk = new TsystemparametercompanyKey(compania, "06_SALDOMINCERTAPOR",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tsystemparametercompany ts = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, tsk);
        return ts == null ? null : ts.getValornumerico();
    }

    /**
     * Obtiene el grupo producto, producto y estatus para poder crear una cuenta de aportación
     * 
     * @param compania
     * @return
     * @throws Exception
     */
    private Object getGrProductoProductoEstatus(Integer compania) throws Exception {

        // The text value is split by executeNormal as group, product and status, in that order.
        TsystemparametercompanyKey tsk = new TsystemparametercompanyKey(compania, "06_GPRPRESTCERTAPOR",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tsystemparametercompany ts = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, tsk);
        return ts == null ? null : ts.getValortexto();

    }

    /**
     * Obtiene grupo producto y producto
     * 
     * @param compania
     * @return
     * @throws Exception
     */
    private Object getGrProductoProducto(Integer compania) throws Exception {

        // The text value is split by executeNormal as group and product; only the first two parts
        // are used.
        TsystemparametercompanyKey tsk = new TsystemparametercompanyKey(compania, "06_GPRPRCERTAPOR",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tsystemparametercompany ts = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, tsk);
        return ts == null ? null : ts.getValortexto();
    }

    /**
     * Obtiene el subsistema
     * 
     * @param compania
     * @return
     * @throws Exception
     */
    private Object getSubsistema(Integer compania) throws Exception {

        TsystemparametercompanyKey tsk = new TsystemparametercompanyKey(compania, "06_SUBSISCERTAPOR",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        Tsystemparametercompany ts = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, tsk);
        return ts == null ? null : ts.getValortexto();

    }

    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

}
