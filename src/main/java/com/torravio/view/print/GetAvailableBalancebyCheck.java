/*
 * Adds one available-balance field per pending cheque to the report detail. preReport stores the
 * detail's accounting date and runs SQL_CHECKS for current cheques in ORN, PRO, ONP or PAB status,
 * joined to their account, branch and office. For each row, getBalanceByCheck returns the
 * account's available balance at that date. The fields are named check0, check1 and so on in the
 * query's user, branch name, branch and office order.
 */
package com.torravio.view.print;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.report.ReportCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.sql.Date;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * 
 * Carga el saldo disponible de la cuenta de cada cheque en estado ORN, PRO, ONP o PAB
 * 
 */
public class GetAvailableBalancebyCheck extends ReportCommand {

    /**
     * One expireDate parameter pins both cheque and account rows to their current versions.
     * preReport reads only columns 5 and 6, CCUENTA and CPERSONA_COMPANIA.
     */
    private static final String SQL_CHECKS = "SELECT C.CUSUARIO, C.CSUCURSAL, C.COFICINA, SUC.NOMBRE NOMBRESUCURSAL, OFI.NOMBRE NOMBREOFICINA, C.CCUENTA CCUENTA, C.CPERSONA_COMPANIA, C.NUMEROCHEQUE NUMCHEQUE, C.CESTATUSCHEQUE ESTADO, C.FTRANSACCION FECHAESTADO, C.VALORCHEQUE VALOR, T.NOMBRECUENTA NOMBRECUENTA "
            + "FROM ( ( ( TCUENTACHEQUES C INNER JOIN TCUENTA T ON T.CCUENTA=C.CCUENTA ) INNER JOIN TSUCURSALES SUC ON SUC.CSUCURSAL=C.CSUCURSAL ) INNER JOIN TOFICINAS OFI ON OFI.COFICINA=C.COFICINA ) "
            + "WHERE C.CESTATUSCHEQUE IN ('ORN','PRO','ONP','PAB') AND C.FHASTA = :expireDate AND T.FHASTA = :expireDate "
            + "GROUP BY C.CUSUARIO,C.CSUCURSAL, C.COFICINA, SUC.NOMBRE, OFI.NOMBRE, C.CCUENTA, C.CPERSONA_COMPANIA, C.NUMEROCHEQUE, C.CESTATUSCHEQUE, C.FTRANSACCION, C.VALORCHEQUE, T.NOMBRECUENTA, T.FDESDE ORDER BY C.CUSUARIO, SUC.NOMBRE, C.CSUCURSAL, C.COFICINA";
    
    private Date fechacontable;

    @Override
    public Detail preReport(Detail pDetail) throws Exception {

        // Stored before the loop because getBalanceByCheck reads it for every cheque.
        fechacontable = pDetail.getAccountingDate();
        SQLQuery qrc = Helper.createSQLQuery(SQL_CHECKS);
        qrc.setTimestamp("expireDate", ApplicationDates.getDefaultExpiryTimestamp());
        ScrollableResults response = qrc.scroll();
        try {
            Field available = null;
            Integer i = Integer.valueOf("0");
            while (response.next()) {
                Object[] obj = response.get();
                String cuenta = (String)obj[5];
                // Parsing through toString accepts whatever numeric type the driver returns for
                // the company column.
                Integer compania = Integer.parseInt(obj[6].toString());
                
                // An account with several cheques is computed again for each of them, and each
                // cheque gets its own field.
                available = new Field("check"+i, getBalanceByCheck(cuenta, compania));
                pDetail.addField(available);
                i++;
                
            }
        } finally {
            response.close();
        }
        return pDetail;
    }

    @Override
    public Detail postReport(Detail pDetail) throws Exception {
        return pDetail;
    }
    
    private BigDecimal getBalanceByCheck(String pCuenta, Integer pCompania) throws Exception {
        // Each call registers a new BalanceData with TransactionBalance, looks up the current
        // account version, and returns its available balance at fechacontable.
        BalanceData balanceData = new BalanceData();
        TransactionBalance.setBalanceData(balanceData);
        SqlHelper.getInstance().getAccountingdate(pCompania, Constant.BD_ZERO_INTEGER).getFcontable();
        TaccountKey pk = new TaccountKey(pCuenta, ApplicationDates.getDefaultExpiryTimestamp(), pCompania);
        Taccount acc = (Taccount) Helper.getBean(Taccount.class, pk);
        return new AccountBalances(acc, fechacontable).getAvailable();
    }
}
