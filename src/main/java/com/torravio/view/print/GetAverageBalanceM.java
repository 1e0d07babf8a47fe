/*
 * Looks up, through native SQL, the current person-account rows for the identification and account
 * number carried in the detail. For each row it loads the account, gets its averages and adds one
 * formatted average field to the detail. The PERIODO field, written as "type;name", chooses which
 * entry of the averages array is used and also supplies R_PERIODO. preReport runs the whole
 * calculation, and postReport hands the detail back unchanged.
 */
package com.torravio.view.print;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.report.ReportCommand;
import com.torravio.view.query.ObtainAccountAverages;
import com.torravio.view.report.DateThreeMonthLessReport;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class GetAverageBalanceM extends ReportCommand {

    /**
     * Both the person and the person-account rows must carry the default expiry date, so only
     * current rows are joined; the selected columns are read by position in the loop.
     */
    private static final String SQL_ACCOUNTS = "SELECT T.CPERSONA, TC.CCUENTA, TC.CPERSONA_COMPANIA "
            + "FROM ( TCUENTASPERSONA TC "
            + "INNER JOIN TPERSONA T "
            + "ON T.CPERSONA=TC.CPERSONA ) "
            + "WHERE T.IDENTIFICACION=:identificacion "
            + "AND TC.FHASTA = :expireDate "
            + "AND T.FHASTA = :expireDate "
            + "AND TC.CCUENTA=:ccuenta";


    public Detail calculateAverage(Detail pDetail) throws Exception {
        String identificacion = null;
        String ccuenta = null;

        identificacion = pDetail.findFieldByNameCreate("f1_identificacion").getStringValue();
        ccuenta = pDetail.findFieldByNameCreate("R_CCUENTA").getStringValue();
        SQLQuery qrc = Helper.createSQLQuery(SQL_ACCOUNTS);

        qrc.setTimestamp("expireDate", ApplicationDates.getDefaultExpiryTimestamp());
        qrc.setString("identificacion", identificacion);
        qrc.setString("ccuenta", ccuenta);

        ScrollableResults response = qrc.scroll();
        try {
        Field average = null;
        Integer i = 0;

        String period = pDetail.findFieldByNameCreate("PERIODO").getStringValue();
        // PERIODO must hold a semicolon: "1;X" gives index 1 and the name X; without a semicolon
        // the split on the next line has no second element and throws.
        Integer periodType = (Integer) BeanManager.convertObject(period.split(";")[0], Integer.class);
        String periodName = period.split(";")[1];
        pDetail.addField(new Field("R_PERIODO", periodName));
        DateThreeMonthLessReport rp = new DateThreeMonthLessReport();

        while (response.next()) {

            Object[] obj = response.get();
            String cuenta = (String) obj[1];
            // The company column is read through toString so that any numeric type the driver
            // returns can be parsed.
            Integer compania = Integer.parseInt(obj[2].toString());

            TaccountKey cuentakey = new TaccountKey(cuenta, ApplicationDates.getDefaultExpiryTimestamp(), compania);
            Taccount taccount = (Taccount) Helper.getBean(Taccount.class, cuentakey);
            ObtainAccountAverages promedio = new ObtainAccountAverages();
            BigDecimal promedios[] = promedio.obtainAverageAccount(pDetail, taccount);
            // A missing average for the chosen period becomes zero, so the formatter always
            // receives a value.
            promedios[periodType] = (promedios[periodType] == null) ? Constant.BD_ZERO : promedios[periodType];


            String cifras = rp.obtainAverageBalance(promedios[periodType]);


            // Fields are named account0, account1, and so on, in the order the rows are scrolled.
            average = new Field("account" + i, cifras);
            pDetail.addField(average);

            i++;

        }
        } finally {
            // Closing in finally frees the cursor even when a lookup or the formatting throws.
            response.close();
        }
        return pDetail;
    }


    @Override
    public Detail preReport(Detail pDetail) throws Exception {
        this.calculateAverage(pDetail);

        return pDetail; 
    }


    @Override
    public Detail postReport(Detail pDetail) throws Exception {
        return pDetail;
    }

}
