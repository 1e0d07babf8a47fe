/*
 * Unblocks a company account by posting one item for the total amount carried by the batch
 * request. execute runs only when the unblocking action is registered and the request's FLGEVENTO
 * field holds the same process code. desbloqueoCuentaEmpresa reads the amount, loads the account
 * and empties the request. process then resolves the transaction from the automatic-unblocking
 * event, sets the terminal IP and movement sequence, posts the item and commits.
 */
package com.torravio.view.batch.process.acco;

import com.torravio.balance.helper.BalanceData;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BatchActionBean;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.common.ProcessTypes;

import java.math.BigDecimal;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class UnblockingPrincipalAccountCommand implements ProcessorAccountBatchCommand {

    private Taccount taccount;

    /**
     * Highest STRANSACCION already stored for one accounting date and message id; COALESCE turns
     * the no-row case into 0.
     */
    private static final String SQLMAXRECEIVED = " SELECT COALESCE(MAX(STRANSACCION),0)  " +
                                                 "FROM TMOVIMIENTOS " +
                                                 "WHERE FCONTABLE = :FECHA " +
                                                 "AND NUMEROMENSAJE = :MENSAJE ";

    public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception {
        BatchActionBean action = mProcess.get(ProcessTypes.UNBLOCKING_ACCOUNT.getProcess());

        if (action == null) {
            return;
        }

        // FLGEVENTO must exist on the request; its value is compared as text with the unblocking
        // process code.
        String flgEvento = (String) ((Detail) pGeneralRequest).findFieldByName("FLGEVENTO").getValue().toString();
        if (flgEvento.compareTo(ProcessTypes.UNBLOCKING_ACCOUNT.getProcess()) != 0) {
            return;
        }

        this.desbloqueoCuentaEmpresa(pGeneralRequest);
    }

    /**
     * Desbloqueo de la cuenta de la empresa
     *
     * @param pGeneralRequest
     * @throws Exception
     */
    private void desbloqueoCuentaEmpresa(GeneralRequest pGeneralRequest) throws Exception {
        Detail request = (Detail) pGeneralRequest;
        String montoEmpresa = (String) request.findFieldByName("MONTOTOTAL").getValue().toString();
        Object concepto = null;
        // MONTOTOTAL is read as text and converted to BigDecimal; it becomes the amount of the
        // single item.
        BigDecimal amount = (BigDecimal) BeanManager.convertObject(montoEmpresa, BigDecimal.class);

        BatchRequest batchrequest = ((Detail) pGeneralRequest).getBatchrequest();
        this.taccount = TransactionHelper.getTransactionData().getAccount(batchrequest.getCompany(),
                                                                          batchrequest.getAccount());

        // Items carried in from the incoming request are cleared and the area reset, so only the
        // item built in process is posted.
        FinancialRequest financialRequest = request.toFinancialRequest();
        financialRequest.cleanItems();
        financialRequest.setArea(null);

        // concepto is null here, so process leaves the item's concept unset.
        this.process(amount, ProcessTypes.AUTOMATIC_UNBLOCKING.getProcess(), concepto, financialRequest);
    }

    /**
     * Procesar por transaccion
     *
     * @param pAmount
     * @param pEvent
     * @param concepto
     * @param financialRequest
     * @throws Exception
     */
    private void process(BigDecimal pAmount, String pEvent, Object concepto, FinancialRequest financialRequest)
                  throws Exception {
        // The event row for the account's subsystem and company gives the subsystem, transaction
        // and version of the posting.
        Tsubsystemtransactionevent event = FinancialHelper.getInstance()
                .getTsubsystemtransactionevent(this.taccount.getCsubsistema(),
                                               pEvent, this.taccount.getPk().getCpersona_compania());

        financialRequest.setSubsystem(event.getCsubsistema_transaccion());
        financialRequest.setTransaction(event.getCtransaccion());
        financialRequest.setVersion(event.getVersiontransaccion());
        financialRequest.setIpaddress(this.getIP(financialRequest));

        // Item code 1 on the account's fixed subaccount, for the full amount in the account
        // currency.
        Integer rubro = 1;
        ItemRequest item = new ItemRequest(rubro, this.taccount.getPk().getCpersona_compania(),
                                           this.taccount.getPk().getCcuenta(),
                                           Constant.BD_SUBACCOUNT, pAmount, this.taccount.getCmoneda());
        item.setDescription("BloqueoPagoMasivo");

        if (concepto != null) {
            item.setConcept(concepto.toString());
        }

        // The movement sequence continues after the movements already stored for this message and
        // accounting date.
        financialRequest.setSequencemovement(this.getSequence(financialRequest));
        financialRequest.addItem(item);

        // New TransactionData and BalanceData objects are passed rather than the ones obtained
        // through the helpers.
        TransactionData transactionData = new TransactionData();
        BalanceData balanceData = new BalanceData();

        new FinancialTransaction(financialRequest, transactionData, balanceData);
        // Pending Hibernate changes are flushed before the connection commit so that they are part
        // of the committed work.
        Helper.getSession().flush();
        Helper.getConnection().commit();
    }


    @Override
    public void execute(GeneralRequest pGeneralRequest, String account) throws Exception {
    	
    	
    }

    /**
     * Obtener el Numero de secuencia
     *
     * @param request
     * @return
     * @throws Exception
     */
    private Integer getSequence(FinancialRequest request) throws Exception {
        Integer sequence = 0;
        ScrollableResults rs = null;
        SQLQuery sql = Helper.getSession().createSQLQuery(SQLMAXRECEIVED);
        sql.setString("MENSAJE", request.getMessageId());
        sql.setDate("FECHA", request.getAccountingDate());
        // A forward-only scroll reads the single aggregate row; the finally block closes it even
        // when the conversion fails.
        rs = sql.scroll(ScrollMode.FORWARD_ONLY);
        try {
            if (rs.next()) {
                Object[] obj = rs.get();
                sequence = (Integer) BeanManager.convertObject(obj[0], Integer.class);
            }
        } finally {
            rs.close();
        }
        // Example: a stored maximum of 4 gives 5; with no movements the query yields 0 and the
        // sequence starts at 1.
        return (sequence + 1);
    }

    private String getIP(FinancialRequest financialRequest) throws Exception {
        // Reads the IP address of the request's terminal from the record whose end date equals the
        // default expiry date.
        UtilHB util = new UtilHB("select  o.ipaddress from com.torravio.hb.persistence.gene.Terminal o where o.pk.cterminal=:pTerminal and o.pk.fhasta=:pFechafin ");

        String terminal = financialRequest.getTerminal();

        util.setDate("pFechafin", ApplicationDates.getDefaultExpiryDate());
        util.setString("pTerminal", terminal);
        return (String) util.getObject();
    }

}
