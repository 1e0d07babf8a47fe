/*
 * Prepares balance fields for the occasional and nostro account-statement reports; for any other
 * report name the Detail passes through unchanged. preReport gets the opening accounting balance
 * through getAccountBalance. It then builds AccountBalances for the account at R_Ffinal and has
 * setBalancesFields copy the accounting, available and pending figures into fields that already
 * exist. It finishes by adding R_FHASTA.
 */
package com.torravio.view.print;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.report.ReportCommand;
import com.torravio.view.acco.AccountBalances;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;

public class CreateBalanceToState extends ReportCommand {
    private static final String NOMBRE_REP = "ESTADODECUENTAOCACIONAL";
    private static final String NOMBRE_REP_NOSTRO = "ESTADODECUENTANOSTRO";

    @Override
    public Detail postReport(Detail pDetail) throws Exception {

        return pDetail;
    }

    @Override
    public Detail preReport(Detail pDetail) throws Exception {
       
        // The NAME field must be present, since it is read without a null check; a null value
        // simply skips all the work.
        String nombreRep = (String) pDetail.findFieldByName("NAME").getValue();
        if (nombreRep!=null && (nombreRep.compareTo(NOMBRE_REP)==0 || nombreRep.compareTo(NOMBRE_REP_NOSTRO)==0)){

            Integer cia = pDetail.getCompany();
            String cuenta = null;
            Field fcuenta = pDetail.findFieldByName("NUMEROCTA"); // Verifica si existe el registro
            String fechaFinal =null;
            if (fcuenta == null)
                    throw new TorravioException("DVI099",
                            "DATO REQUERIDO PARA VALIDACION O CONSULTA NO RECIBIDO: {0}",
                            new Object[]{"CUENTA"} );
            // NUMEROCTA and R_Finicial are required and raise DVI099 when missing, while R_Ffinal
            // is read without such a check.
            cuenta = (String)fcuenta.getValue();
            String sfechadesde =null;
            Field fecha = null;
            BigDecimal saldoinicial;
            fecha = pDetail.findFieldByName("R_Finicial"); // Verifica si existe el registro
            if (fecha == null)
                    throw new TorravioException("DVI099",
                            "DATO REQUERIDO PARA VALIDACION O CONSULTA NO RECIBIDO: {0}",
                            new Object[]{"FECHADESDE"} );
            sfechadesde=(String)fecha.getValue();
            // The opening balance is the accounting balance on the day before R_Finicial.
            saldoinicial=getAccountBalance(cia, cuenta, sfechadesde);
            fechaFinal=pDetail.findFieldByName("R_Ffinal").getStringValue();

            TaccountKey aKey = new TaccountKey(cuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cia);
            // Loads the current account version; if it is absent, the three balance fields keep
            // whatever values they already had.
            Taccount tcuenta = (Taccount) Helper.getSession().get(Taccount.class, aKey);
            if (tcuenta != null) {
                    TransactionBalance.setBalanceData(new BalanceData());
                    // A new BalanceData is registered first, and the R_Ffinal string is converted
                    // to a SQL date before the balances are built for it.
                    AccountBalances balances = new AccountBalances(tcuenta, (Date)BeanManager.convertObject(fechaFinal,Date.class));
                    if (balances!=null){
                        pDetail = setBalancesFields(pDetail, balances);
                    }
            }
            Field psaldo= pDetail.findFieldByName("R_Saldo");
            // R_Saldo is filled only when the caller supplied it.
            if (psaldo != null)
                psaldo.setValue(saldoinicial);
            Field Fhasta=null;
            // Siempre se agrega la fecha
            Fhasta= new Field("R_FHASTA", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            pDetail.addField(Fhasta);
        }
        return pDetail;
    }

    /**
     * The three R_Saldo fields must already exist in the detail.
     */
    private Detail setBalancesFields(Detail pDetail, AccountBalances balances) throws Exception{
        // Each balance stays null when its source is null. The pending amount sums local,
        // remittance and other-places retentions, skipping nulls: 10, null and 5 give 15, and all
        // null gives null.
        BigDecimal saldoContable=null;
        BigDecimal saldoDisponible=null;
        BigDecimal saldoPorConfirmar=null;
        if(balances.getAccountant()!=null){
            saldoContable=balances.getAccountant();
        }
        if(balances.getAvailableWithSolidaries()!=null){
            saldoDisponible=balances.getAvailableWithSolidaries();
        }
        if(balances.getLocalretentions()!=null){
            saldoPorConfirmar=balances.getLocalretentions();
        }
        if(balances.getRemitretentions()!=null){
            if(saldoPorConfirmar!=null){
                saldoPorConfirmar=saldoPorConfirmar.add(balances.getRemitretentions());
            }else{
                saldoPorConfirmar=balances.getRemitretentions();
            }
        }
        if(balances.getOtherplacesretentions()!=null){
            if(saldoPorConfirmar!=null){
                saldoPorConfirmar=saldoPorConfirmar.add(balances.getOtherplacesretentions());
            }else{
                saldoPorConfirmar=balances.getOtherplacesretentions();
            }
        }
        pDetail.findFieldByName("R_SaldoContable").setValue(saldoContable);
        pDetail.findFieldByName("R_SaldoDisponible").setValue(saldoDisponible);
        pDetail.findFieldByName("R_SaldoPorConfirmar").setValue(saldoPorConfirmar);
        return pDetail;
    }

    private BigDecimal getAccountBalance(Integer cia,String account,String dateeven) throws Exception {
        Dates fecha = new Dates(dateeven);
        // Steps back one day, so a start date on the 1st yields the previous month's last day; a
        // missing account gives zero.
        fecha.addField(Calendar.DAY_OF_YEAR,-1);
        TaccountKey aKey = new TaccountKey(account, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cia);
        Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, aKey);
	if (taccount == null)
            return Constant.BD_ZERO;
	TransactionBalance.setBalanceData(new BalanceData());
        AccountBalances accountBalances = new AccountBalances(taccount, fecha.getDate());
	return  accountBalances.getAccountant();

    }
}
