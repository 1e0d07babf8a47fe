/*
 * Loads an average balance per account for the person whose identification is in
 * f1_identificacion. SQL_ACCOUNTS lists the person's current account links, and each account's
 * current Taccount is passed with the detail to ObtainAccountAverages. The first value of the
 * returned array becomes field account0, account1 and so on, in row order. preReport just runs
 * calculateAverage.
 */
package com.torravio.view.print;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.report.ReportCommand;
import com.torravio.view.query.ObtainAccountAverages;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * 
 * Carga los promedios de las cuentas del cliente ingresado
 * 
 */
public class GetAverageBalance extends ReportCommand {
    
    /**
     * Both tables are filtered by the same expiry timestamp, so only current person rows and
     * account-link rows match.
     */
    private static final String SQL_ACCOUNTS = "SELECT T.CPERSONA, TC.CCUENTA, TC.CPERSONA_COMPANIA "
            + "FROM ( TCUENTASPERSONA TC INNER JOIN TPERSONA T ON T.CPERSONA=TC.CPERSONA ) "
            + "WHERE T.IDENTIFICACION=:identificacion AND TC.FHASTA = :expireDate AND T.FHASTA = :expireDate ";

    @SuppressWarnings("deprecation")
    public Detail calculateAverage(Detail pDetail) throws Exception {
        String identificacion = null;
        identificacion = pDetail.findFieldByNameCreate("f1_identificacion").getStringValue();
        SQLQuery qrc = Helper.createSQLQuery(SQL_ACCOUNTS);
        qrc.setTimestamp("expireDate", ApplicationDates.getDefaultExpiryTimestamp());
        qrc.setString("identificacion", identificacion);
        ScrollableResults response = qrc.scroll();
        try {
        Field average = null;
        Integer i = Integer.valueOf("0");
        while (response.next()) {
            Object[] obj = response.get();
            String cuenta = (String) obj[1];
            // Parsing through toString accepts whatever numeric type the driver returns for the
            // company column.
            Integer compania = Integer.parseInt(obj[2].toString());
            TaccountKey cuentakey = new TaccountKey(cuenta,
                    ApplicationDates.getDefaultExpiryTimestamp(), compania);
            Taccount taccount = (Taccount) Helper.getBean(Taccount.class, cuentakey);
            ObtainAccountAverages promedio = new ObtainAccountAverages();
            // Only the first average is used, and a null is stored as zero, so each account found
            // still gets a field.
            BigDecimal[] promedios = promedio.obtainAverageAccount(pDetail, taccount);
            promedios[0] = (promedios[0] == null) ? Constant.BD_ZERO : promedios[0];
            average = new Field("account" + i, promedios[0]);
            pDetail.addField(average);
            i++;
        }
        } finally {
            // Closed in finally so the cursor is freed even when an average calculation throws.
            response.close();
        }
        return pDetail;
    }

    public Detail preReport(Detail pDetail) throws Exception {
        this.calculateAverage(pDetail);
        return pDetail;
    }

    public Detail postReport(Detail pDetail) throws Exception {
        return pDetail;
    }

}
