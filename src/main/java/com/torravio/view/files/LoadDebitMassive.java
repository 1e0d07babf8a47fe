/*
 * Posts one batch debit as a financial transaction. executeNormal passes only matching details to
 * evaluateDetail, which works on a clone of the detail. It looks up a configured sub-transaction
 * event, the terminal's IP address, the account's currency and the next movement sequence. From
 * these it builds a single-item FinancialRequest and passes it to FinancialTransaction, together
 * with the transaction and balance holders it registered on TransactionHelper and
 * TransactionBalance. Reversal returns the detail unchanged.
 */
package com.torravio.view.files;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.gene.Terminal;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class LoadDebitMassive extends MaintenanceCommand {

    /**
     * Named parameter used to bind the default expiry timestamp into HQLMONEDACUENTA.
     */
    private static final String TIMESTAMP = "v_timestamp";

    /**
     * Picks the currency from the account row whose fhasta equals the default expiry timestamp
     * bound at call time.
     */
    private static final String HQLMONEDACUENTA = " select o.cmoneda FROM com.torravio.hb.persistence.acco.Taccount o " +
                                                  " WHERE o.pk.ccuenta = :CUENTA and o.pk.fhasta = :v_timestamp ";

    /**
     * Unlike the currency query, the validity date here is a fixed literal rather than a bound
     * parameter.
     */
    private static final String HQL_IPADDRESS="from com.torravio.hb.persistence.gene.Terminal  o " +
    		                                  "where o.pk.cterminal =:terminal and o.pk.fhasta = '2999-12-31 00:00:00'";

    /**
     * COALESCE makes the query return 0 instead of null when the message has no movements on that
     * accounting date.
     */
    private static final String SQLMAXRECEIVED = " SELECT COALESCE(MAX(STRANSACCION),0)  FROM TMOVIMIENTOS " +
                                                 "WHERE FCONTABLE = :FECHA AND NUMEROMENSAJE = :MENSAJE ";

    public Detail executeNormal(Detail pDetail) throws Exception {

        // Only session LOTE-UCI, subsystem 04 and transaction 7113 are processed; any other detail
        // is returned untouched. A null getter value would throw here.
        if (pDetail.getSessionid().compareTo("LOTE-UCI") == 0
            && pDetail.getSubsystem().compareTo("04") == 0
            && pDetail.getTransaction().compareTo("7113") == 0) {
            pDetail = evaluateDetail(pDetail);
        }

        return pDetail;
    }

    public Detail evaluateDetail(Detail pDetail) throws Exception {
        // Saved so the original message id can be put back on pDetail before it is returned.
        String msg = pDetail.getMessageId();
        Detail det = pDetail.cloneMe();
        String ipaddress = null;
        /*Captura la Sub Trx*/
        Tsubsystemtransactionevent event = FinancialHelper.getInstance()
                                                          .getTsubsystemtransactionevent("05", "CHARGE_SIAF",
                                                                                         det.getCompany());

        // These same instances are registered with the helpers and later handed to
        // FinancialTransaction, so both see one shared state.
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();

        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);

        ipaddress=getIpaddress(det);

        FinancialRequest financialRequest = det.toFinancialRequest();

        if (TransactionHelper.getTransactionData() == null) {
            fillThreadLocal();
        }

        /*Asigna numero de secuencia del movimiento*/
        financialRequest.setSequencemovement(getSequence(financialRequest));
        // The concept is cleared and items are emptied so that the request carries only the single
        // debit item built below.
        financialRequest.setAccountingconcept(null);

        financialRequest.cleanItems();

        financialRequest.setSubsystem(event.getCsubsistema_transaccion());
        financialRequest.setTransaction(event.getCtransaccion());
        financialRequest.setIpaddress(ipaddress);
        financialRequest.setVersion(event.getVersiontransaccion());

        // CONCEPTO, VALOR and CUENTA must exist on the detail, since each lookup result is
        // dereferenced directly.
        String cconceptos=det.findFieldByName("CONCEPTO").getValue().toString();

        String strValor=det.findFieldByName("VALOR").getValue().toString();
        String ccuenta=det.findFieldByName("CUENTA").getValue().toString();

        String cmoneda = getRegisterMoneda(ccuenta);

        ItemRequest item = new ItemRequest(event.getRubro(), pDetail.getCompany(),ccuenta, Constant.BD_SUBACCOUNT,
                                                             Constant.BD_ZERO, cmoneda);

        // VALOR arrives as text and is converted, e.g. "150.25" becomes BigDecimal 150.25.
        item.setAmount((BigDecimal) BeanManager.convertObject(strValor, BigDecimal.class));
        item.setConcept(cconceptos);

        financialRequest.addItem(item);

        financialRequest.setDocument("0");

        // The transaction object is built from the request and the shared holders, and no
        // reference to it is kept.
        new FinancialTransaction(financialRequest, transactionData, balanceData);

        pDetail.setMessageId(msg);

        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) {
        return pDetail;
    }

    private void fillThreadLocal() throws Exception {
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();

        TransactionHelper.setTransactionData(transactionData);
        TransactionBalance.setBalanceData(balanceData);
    }

    /**
     * Returns the account's cmoneda converted to String via BeanManager.
     */
    private String getRegisterMoneda(String account) throws Exception {
        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQLMONEDACUENTA);
        utilHB.setString("CUENTA", account);
        utilHB.setTimestamp(LoadDebitMassive.TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());

        Object resultado = utilHB.getObject();

        return (String) BeanManager.convertObject(resultado, String.class);
    }

    /**
     * The terminal must exist, because the result and its IP address are dereferenced without
     * checks.
     */
    public String getIpaddress(Detail pDetail)throws Exception {

        UtilHB utilHB = new UtilHB();

        utilHB.setSentence(HQL_IPADDRESS);
        utilHB.setString("terminal", pDetail.getTerminal());

        Terminal trm = (Terminal) utilHB.getObject();
        return trm.getIpaddress().toString();

    }

    /**
     * Next sequence is the stored maximum plus one, e.g. a maximum of 4 gives 5, and no rows gives
     * 0 + 1 = 1.
     */
    private Integer getSequence(FinancialRequest request)throws Exception {
        Integer sequence = 0;
        ScrollableResults rs = null;

        SQLQuery sql = Helper.getSession().createSQLQuery(SQLMAXRECEIVED);
        sql.setString("MENSAJE", request.getMessageId());
        sql.setDate("FECHA", request.getAccountingDate());

        rs = sql.scroll(ScrollMode.FORWARD_ONLY);
        try {
        
        if (rs.next()) {
            Object[] obj = rs.get();
            sequence = (Integer) BeanManager.convertObject(obj[0], Integer.class);
           }
        } finally {
            // Closed in finally so the scroll cursor is released even if the conversion fails.
            rs.close();
        }
		return sequence+1;
	}
}
