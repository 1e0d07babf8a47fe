/*
 * Computes a control number over the transfer records returned by getListaCuentasDebito, which are
 * SPI type, AUT status and fhasta equal to the default expiry timestamp. For each record it adds
 * one term built from the credit account, the ordering bank's BCE account, the amount and the
 * debit account. controlNumber obtains its four lists through that one query and reads one field
 * from each list at the same index.
 */
package com.torravio.view.files;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;

public class ObtainControlNumber {
    
    /**
     * The three parameters are bound in getListaCuentasDebito to "SPI", "AUT" and the default
     * expiry timestamp.
     */
    private static final String HQL_CUENTAS_DEBITO_TRANSFERENCIA = "from com.torravio.hb.persistence.service.Tautorizertransferdraft o "
            + "WHERE o.tipotransferencia=:tipotransferencia "
            + "AND o.estatusgirotransferencia=:cestatusgirostransf "
            + "AND o.pk.fhasta= :v_timestamp ";
    /**
     * Obtiene el numero de control de las transferencias SPI autorizadas
     * @return numerocontrol numero de control calculado sobre todas las transferencias
     */
    public BigDecimal controlNumber() throws Exception {

        BigDecimal numerocontrol = new BigDecimal(0);

        BigDecimal constante = new BigDecimal(1000);
        
        // The loop length comes from this first list, and the other three are read at the same
        // index, so they must be at least as long.
        List<Tautorizertransferdraft>listcuentadebito=getListaCuentasDebito();
        List<Tautorizertransferdraft>listcuentacredito=getListaCuentasDebito();
        List<Tautorizertransferdraft>listmonto=getListaCuentasDebito();
        List<Tautorizertransferdraft>listcuentasbce=getListaCuentasDebito();

        MathContext mc = new MathContext(0, RoundingMode.DOWN); 

        for (int i = 0; i < listcuentadebito.size(); i++) {

            BigDecimal cdebito = new BigDecimal(listcuentadebito.get(i).getCcuenta_debito());

            BigDecimal ccredito = new BigDecimal(listcuentacredito.get(i).getCuentabanconebeficiario());

            BigDecimal monto = listmonto.get(i).getMonto();

            BigDecimal cuentabancobce = new BigDecimal(listcuentasbce.get(i).getCuentabancoordenantebce()) ;

            // Each term is 1000 × credit × BCE account ÷ (amount × debit), divided at the
            // dividend's scale and rounded down; for example credit 6, BCE 5, amount 20, debit 3
            // gives 30000 ÷ 60 = 500. A zero amount or debit account throws ArithmeticException.
            numerocontrol = numerocontrol.add(constante
                    .multiply(ccredito)
                    .multiply(cuentabancobce)
                    .divide(monto.multiply(cdebito), BigDecimal.ROUND_DOWN));
                    numerocontrol.round(mc);
        }
        
        return numerocontrol;
    }
    
    /**
     * Runs the shared query read-only and returns the matching transfer records.
     */
    public List<Tautorizertransferdraft> getListaCuentasDebito() throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CUENTAS_DEBITO_TRANSFERENCIA);	
        utilHB.setString("tipotransferencia", "SPI");
        utilHB.setString("cestatusgirostransf", "AUT");
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());										
        utilHB.setReadonly(true);
        List<Tautorizertransferdraft> tcuentasdebito = utilHB.getList();        
       return tcuentasdebito;
    }
}
