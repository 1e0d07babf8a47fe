/*
 * Supports cash compensation by reading company parameters and subsystem transaction events valid
 * at the default expiry timestamp. It also finds the cash amount in a financial request. getAmount
 * asks getRubro for the item code whose category is marked as cash for the request's subsystem and
 * transaction, then takes the amount of the first request item carrying that code.
 */
package com.torravio.view.acco;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.hb.persistence.trans.TsubsystemtransactioneventKey;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class CashCompensation {
    public static final String CUENTA_NOSTRO = "CUENTANOSTRO";
    public static final String OFICINA_NOSTRO = "OFICINANOSTRO";

    public static final String SET_CASH_COMPENSATION = "SET_CASH_COMPENSATION";
    public static final String GET_CASH_COMPENSATION = "GET_CASH_COMPENSATION";

    /**
     * Selects item codes of one subsystem transaction whose category has efectivo = '1' in the
     * category detail table.
     */
    public static final String HQL_CATEGORIA = "SELECT a.pk.rubro " + "FROM Titemdefinition a "
            + "WHERE a.pk.csubsistema= :csubsistema AND a.pk.ctransaccion = :ctransaccion "
            + "AND a.categoria in (SELECT b.pk.categoria FROM Tcategorydetail b WHERE b.efectivo = '1')";

    /**
     * Looks the row up by company, parameter and default expiry timestamp, so only the currently
     * valid value is read. A missing row gives a null from the session, and the text value cannot
     * then be read.
     */
    public String getSystemParameterCompany(Integer company, String parameter) throws Exception {
        Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
        TsystemparametercompanyKey tsystemparametercompanyKey = new TsystemparametercompanyKey(company, parameter,
                fhasta);
        Tsystemparametercompany tsystemparametercompany = new Tsystemparametercompany();

        tsystemparametercompany = (Tsystemparametercompany) Helper.getSession().get(Tsystemparametercompany.class,
                tsystemparametercompanyKey);

        return tsystemparametercompany.getValortexto();
    }

    /**
     * The key pairs the parameter with the fixed "04" and the company at the default expiry
     * timestamp; the result is null when no such event exists.
     */
    public Tsubsystemtransactionevent getSubsystemTransactionEvent(Integer company, String parameter) throws Exception {
        Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
        TsubsystemtransactioneventKey tsubsystemtransactioneventKey = new TsubsystemtransactioneventKey(parameter, "04",
                company, fhasta);

        Tsubsystemtransactionevent tsubsystemtransactionevent = new Tsubsystemtransactionevent();

        tsubsystemtransactionevent = (Tsubsystemtransactionevent) Helper.getSession().get(
                Tsubsystemtransactionevent.class, tsubsystemtransactioneventKey);

        return tsubsystemtransactionevent;
    }

    /**
     * Returns zero when no item carries the cash code. The break means later items with the same
     * code are ignored, so only the first match counts.
     */
    public BigDecimal getAmount(FinancialRequest financialRequest) throws Exception {
        BigDecimal amount = Constant.BD_ZERO;
        String csubsistema = financialRequest.getSubsystem();
        String ctransaccion = financialRequest.getTransaction();
        Integer rubro = this.getRubro(csubsistema, ctransaccion);

        // toma el monto del primer rubro de efectivo de la transaccion
        for (ItemRequest itemRequest : financialRequest.getItems()) {
            if (itemRequest.getCode().compareTo(rubro) == 0
                    && amount.compareTo(Constant.BD_ZERO) >= 0){
                amount = itemRequest.getAmount();

                break;
            }
        }

        return amount;
    }

    /**
     * The query result is cast to Integer; null is returned when the query yields nothing.
     */
    public Integer getRubro(String csubsistema, String ctransaccion) throws Exception {
        Integer rubro = null;
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_CATEGORIA);
        utilHB.setString("csubsistema", csubsistema);
        utilHB.setString("ctransaccion", ctransaccion);
        utilHB.setReadonly(true);
        Object object = utilHB.getObject();

        if (object != null) {
			rubro = (Integer) object;
        }

        return rubro;
    }
}
