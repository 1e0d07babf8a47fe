/*
 * Moves an account's balances to other accounting items once a category is past its due date plus
 * grace days. execute loads the account, its balances and the subsystem's transfer categories. For
 * each category, verifyTransfer decides whether it has expired and stores the expiry date that
 * processCategory later uses for provision balances. process loads the detail rows into a shared
 * field and keeps one row per detail category and balance group. processCategory and
 * addItemRequest then add paired credit and debit items, and optional reverse items, to a cloned
 * request, which is run only when at least one item was added.
 */
package com.torravio.view.batch.process.acco;

import com.torravio.balance.helper.BalanceHelper;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.batch.helper.ProcessorAccountBatchCommand;
import com.torravio.common.BatchActionBean;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.batch.BatchRequest;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.FinancialParameters;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tcategorytransfer;
import com.torravio.hb.persistence.fin.Tcategorytransferdetail;
import com.torravio.hb.persistence.gene.Taccountingclassificationid;
import com.torravio.hb.persistence.prod.view.Tcreditviewproduct;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransferOverdrawAccountCommand implements ProcessorAccountBatchCommand {

    /**
     * Balances of the account, loaded once per execute call with the default expiry date; both
     * verifyTransfer and processCategory look up balances here.
     */
    private AccountBalances accountbalances;

    private Taccount taccount;

    /**
     * Detail rows of the category being processed, replaced by process on each call.
     * geTcategorytransferdetail scans the full list, including rows that the de-duplication in
     * process left out.
     */
    private List<Tcategorytransferdetail> categories;

    private BatchRequest batchRequest;

    /**
     * Due date plus grace days of the last category checked by verifyTransfer. processCategory
     * uses it to compute provision balances, so verifyTransfer has to run before process for the
     * same category.
     */
    private Date expiredate;

    /**
     *
     * @param pGeneralRequest
     * @param mProcess
     * @throws Exception
     */
    public void execute(GeneralRequest pGeneralRequest, Map<String, BatchActionBean> mProcess) throws Exception {
        // Returns at once when the batch has no action registered under the transfer-overdraw
        // process code.
        BatchActionBean action = mProcess.get(ProcessTypes.TRANSFER_OVERDRAW.getProcess());

        if (action == null) {
            return;
        }

        ((Detail) pGeneralRequest).findFieldByNameCreate("_BATCHACTION").setValue(ProcessTypes.TRANSFER_OVERDRAW.getProcess());

        this.batchRequest = ((Detail) pGeneralRequest).getBatchrequest();
        // The request is a clone, and process clones it again for each category, so items added
        // for one category never reach another category's transaction.
        FinancialRequest financialRequest = ((Detail) pGeneralRequest).toFinancialRequest().cloneMe();

        this.taccount = TransactionHelper.getTransactionData().getAccount(this.batchRequest.getCompany(), this.batchRequest.getAccount());

        List<Tcategorytransfer> tcategorytransfer = FinancialHelper.getInstance().getTcategorytransfer(this.taccount.getCsubsistema());

        this.accountbalances = new AccountBalances(this.taccount, FormatDates.getDefaultExpiryDate());
        // The coupled-accounting-code flag is set on this clone before the loop, so each
        // per-category clone inherits it; it is switched off again after all categories are done.
        financialRequest.setCompletecoupleaccountingcode(true);

        // VERIFICAR RUBROS A TRANSFERIR SALDOS POR CADA CATEGORIA
        for (Tcategorytransfer obj : tcategorytransfer) {
            // Categories with no positive balance, or whose grace period has not run out by the
            // next accounting date, are skipped.
            if (!this.verifyTransfer(obj)) {
                continue;
            }
            this.process(financialRequest, obj);
        }
        financialRequest.setCompletecoupleaccountingcode(false);

    }

    /**
     * procesamiento individual
     *
     * @param pFinancialrequest
     * @param pTcategorytransfer
     * @throws Exception
     */
    private void process(FinancialRequest pFinancialrequest, Tcategorytransfer pTcategorytransfer) throws Exception {
        this.categories = FinancialHelper.getInstance().getTcategorytransferdetail(pTcategorytransfer.getPk().getCategoria(),
                                                                                   pTcategorytransfer.getPk()
                                                                                                     .getCgrupobalance());
        // CREAR EL FINANCIALREQUEST
        FinancialRequest financialRequest = pFinancialrequest.cloneMe();
        // Only the first detail row supplies the subsystem, transaction and version for the whole
        // request; an empty list makes get(0) throw.
        Tcategorytransferdetail categorytransferdetail = categories.get(0);

        financialRequest.setSubsystem(categorytransferdetail.getCsubsistema_transaccion());
        financialRequest.setTransaction(categorytransferdetail.getCtransaccion());
        financialRequest.setVersion(categorytransferdetail.getVersiontransaccion());

        // QUITAR LAS CATEGORIAS QUE SE REPITEN POR EL CODIGO DE ESTADO DE CUENTA
        Map<String, Tcategorytransferdetail> m = new HashMap<String, Tcategorytransferdetail>();

        for (Tcategorytransferdetail tcategorytransferdetail : categories) {
            // The key joins detail category and balance group, e.g. category INT with group 01
            // gives INT01. Rows that differ only in account status share a key and the last one
            // wins, so each pair is handled once; the row for the balance's actual status is
            // picked later by geTcategorytransferdetail.
            String key = tcategorytransferdetail.getPk().getCategoria_detalle() +
                         tcategorytransferdetail.getPk().getCgrupobalance_detalle();
            m.put(key, tcategorytransferdetail);
        }

        boolean process = false;

        // HashMap iteration has no fixed order, so items reach the request in no defined order.
        Iterator<Tcategorytransferdetail> itr = m.values().iterator();

        while (itr.hasNext()) {
            Tcategorytransferdetail tcategorytransferdetail = itr.next();
            boolean execute = this.processCategory(tcategorytransferdetail, financialRequest);
            // process becomes true as soon as any category adds items and never goes back to
            // false.
            if (execute && !process) {
                process = execute;
            }
        }

        // PROCESAR SI SE ENCONTRARON REGISTROS PARA TRANSFERIENCION
        if (process) {
            // Provision calculation is off only while the transaction for this request is built
            // and is switched on again afterwards. The FinancialTransaction object is not kept.
            financialRequest.setCalculateprovision(false);
            new FinancialTransaction(financialRequest, TransactionHelper.getTransactionData(), TransactionBalance
                                                                                                                 .getBalanceData());
            financialRequest.setCalculateprovision(true);
        }

    }

    /**
     * Procesar por categoriacontable
     *
     * @param pTcategorytransferdetail
     * @param pFinancialRequest
     * @throws Exception
     */
    private boolean processCategory(Tcategorytransferdetail pTcategorytransferdetail, FinancialRequest pFinancialRequest)
                             throws Exception {

        Tbalance tbalance = (Tbalance) this.accountbalances.getTbalances()
                .getBalanceByCategory(pTcategorytransferdetail.getPk().getCategoria_detalle(),
                                                             pTcategorytransferdetail.getPk().getCgrupobalance_detalle(), 0,
                                                             0, this.taccount.getCsucursal(), this.taccount.getCoficina(),
                                                             this.taccount.getCmoneda());
        // A detail category without a balance record adds nothing and counts as not processed.
        if (tbalance == null) {
            return false;
        }

        BigDecimal amount = Constant.BD_ZERO;
        // SAL balances move their account-currency balance. Every other type moves its provision
        // balance computed up to expiredate, the date verifyTransfer set for the current category.
        if (tbalance.getCtiposaldocategoria().compareTo("SAL") == 0) {
            amount = tbalance.getSaldomonedacuenta();
        } else {
            amount = BalanceHelper.getProvisionBalance(tbalance, this.expiredate, false);
        }

        // Zero or negative amounts add no items. Otherwise the result is whether addItemRequest
        // found a matching detail row.
        if (amount.compareTo(Constant.BD_ZERO) > 0) {
            boolean add = this.addItemRequest(pTcategorytransferdetail.getPk().getCategoria_detalle(),
                                              pTcategorytransferdetail.getPk().getCgrupobalance_detalle(),
                                              pFinancialRequest, amount, tbalance);
            if (!add) {
                return add;
            }
            return true;
        }
        return false;

    }

    /**
     * Preparar la categoria y costrir el financialrequest a procesar
     *
     * @param pCategory
     * @param pBalancegroup
     * @param pFinancialRequest
     * @param pAmount
     * @param pTbalance
     * @throws Exception
     */
    private boolean addItemRequest(String pCategory,
                                String pBalancegroup,
                                FinancialRequest pFinancialRequest,
                                BigDecimal pAmount,
                                Tbalance pTbalance) throws Exception {
        // Picks the detail row whose current account status matches the balance's status. With no
        // match nothing is added and false is returned.
        Tcategorytransferdetail category = this.geTcategorytransferdetail(pCategory, pBalancegroup,
                                                               pTbalance.getCestatuscuenta());
        if (category == null) {
            return false;
        }

        // Credit leg: the same account, subaccount 0, and the full amount in the account currency.
        ItemRequest itemcre = new ItemRequest(category.getRubro_credito(),
                this.taccount.getPk().getCpersona_compania(),
                                              this.taccount.getPk().getCcuenta(), 0, pAmount,
                this.taccount.getCmoneda());

        // SAL credits stay at the current status. Other types are credited at the transit status
        // and carry the balance's daily rate.
        if (pTbalance.getCtiposaldocategoria().compareTo("SAL") == 0) {
            itemcre.setAccountstatus(category.getPk().getCestatuscuenta_actual());
        } else {
            itemcre.setAccountstatus(category.getPk().getCestatuscuenta_paso());
            itemcre.setDailyRate(pTbalance.getTasadia());
        }
        itemcre.setExpirationdate(pTbalance.getFvencimiento());
        itemcre.setBeginningdate(pTbalance.getFinicio());

        // Debit leg for the same amount, always at the transit status.
        ItemRequest itemdeb = new ItemRequest(category.getRubro_debito(),
                this.taccount.getPk().getCpersona_compania(),
                                              this.taccount.getPk().getCcuenta(), 0, pAmount, this.taccount.getCmoneda());
        itemdeb.setAccountstatus(category.getPk().getCestatuscuenta_paso());
        itemdeb.setExpirationdate(pTbalance.getFvencimiento());
        itemdeb.setBeginningdate(pTbalance.getFinicio());

        // SOLO LOS SALDOS DE TIPO ACC TRANSFIEREN PROVISION
        if (pTbalance.getCtiposaldocategoria().compareTo("ACC") == 0) {
            itemdeb.setTransferDailyProvision(pTbalance.getProvisiondia());
            itemcre.setTransferDailyProvision(pTbalance.getProvisiondia());
            itemdeb.setDailyRate(pTbalance.getTasadia());
            // When the nominalrate parameter is false, the credit provision is the daily provision
            // plus (moved amount minus balance) times the daily rate, and the debit copies it.
            // Example: amount 150, balance 100, rate 0.0002 and daily provision 0.5 give 0.5 + 50
            // × 0.0002 = 0.510000.
            if (!FinancialParameters.getInstance().getBooleanValue("nominalrate")) {
                BigDecimal newProvision = pAmount.subtract(pTbalance.getSaldomonedacuenta());
                newProvision = newProvision.multiply(pTbalance.getTasadia());
                itemcre.setTransferDailyProvision(pTbalance.getProvisiondia().add(newProvision));
                // Dividing by one with scale 6 and HALF_UP only rounds the value to 6 decimals.
                itemcre.setTransferDailyProvision(itemcre.getTransferDailyProvision().divide(Constant.BD_ONE, 6,
                                                                                             BigDecimal.ROUND_HALF_UP));
                itemdeb.setTransferDailyProvision(itemcre.getTransferDailyProvision());
            }
        }
        pFinancialRequest.addItem(itemcre);
        pFinancialRequest.addItem(itemdeb);

        // Reverse items are added only when the detail row names a reverse item. Both must be
        // present; otherwise FIN036 is thrown after the credit and debit items are already on the
        // request, and that per-category clone is lost as the exception leaves process.
        if (category.getRubro_reversodebito() != null || category.getRubro_reversocredito() != null) {
            if (category.getRubro_reversodebito() == null || category.getRubro_reversocredito() == null) {
                throw new TorravioException("FIN036",
                        "RUBRO REVERSO NO PUEDE SER NULO EN TCATEGORIATRASPASOSDETALLE");
            }
            // The reverse pair uses the current status and the full amount. It is marked so that
            // no couple is generated and the daily provision is set to zero.
            ItemRequest itemdeb_rev = new ItemRequest(category.getRubro_reversodebito(),
                    this.taccount.getPk().getCpersona_compania(),
                                                      this.taccount.getPk().getCcuenta(), 0, pAmount,
                    this.taccount.getCmoneda());
            itemdeb_rev.setAccountstatus(category.getPk().getCestatuscuenta_actual());
            itemdeb_rev.setExpirationdate(pTbalance.getFvencimiento());
            itemdeb_rev.setExpirecategory(true); // INDICADOR PARA QUE ENEL
            // FINANCIALREQUEST NO
            // GENERE EL COUPLE
            itemdeb_rev.setUpdateDailyProvisionToZero(true); // INDICAR
            // QUE
            // DEJE DE
            // GENERAR
            // PROVISION
            // AL
            // VENCIMIENTO

            // DE LA
            // CATEGORIA
            ItemRequest itemcre_rev = new ItemRequest(category.getRubro_reversocredito(),
                    this.taccount.getPk().getCpersona_compania(),
                                                      this.taccount.getPk().getCcuenta(), 0, pAmount,
                    this.taccount.getCmoneda());
            itemcre_rev.setAccountstatus(category.getPk().getCestatuscuenta_actual());
            itemcre_rev.setExpirationdate(pTbalance.getFvencimiento());
            itemcre_rev.setExpirecategory(true); // INDICADOR PARA QUE ENEL
            // FINANCIALREQUEST NO
            // GENERE EL COUPLE
            itemcre_rev.setUpdateDailyProvisionToZero(true); // INDICAR
            // QUE
            // DEJE DE
            // GENERAR
            // PROVISION
            // AL
            // VENCIMIENTO

            // DE LA
            // CATEGORIA

            pFinancialRequest.addItem(itemcre_rev);
            pFinancialRequest.addItem(itemdeb_rev);

        }
        return true;
    }

    /**
     * Obtener la categoria
     *
     * @param pCategory
     * @param pBalancegroup
     * @param pStatus
     * @return
     * @throws Exception
     */
    private Tcategorytransferdetail geTcategorytransferdetail(String pCategory,
                                                           String pBalancegroup,
                                                           String pStatus) throws Exception {
        Tcategorytransferdetail tcategorytransferdetail = null;

        // Scans every row with no early exit, so when several rows match, the last one in the list
        // is returned; null when none match.
        for (Tcategorytransferdetail obj : this.categories) {
            if (obj.getPk().getCategoria_detalle().compareTo(pCategory) == 0) {
                if (obj.getPk().getCgrupobalance_detalle().compareTo(pBalancegroup) == 0) {
                    if (obj.getPk().getCestatuscuenta_actual().compareTo(pStatus) == 0) {
                        tcategorytransferdetail = obj;
                    }
                }
            }
        }
        return tcategorytransferdetail;
    }

    /**
     *
     * @param pTcategorytransfer
     * @return
     */
    private boolean verifyTransfer(Tcategorytransfer pTcategorytransfer) throws Exception {
        // VERIFICAR SI LA CATEGORIA TIENE SALDO
        Tbalance tbalance = (Tbalance) this.accountbalances.getTbalances()
                .getBalanceByCategory(pTcategorytransfer.getPk().getCategoria(),
                                                             pTcategorytransfer.getPk().getCgrupobalance(), 0, 0,
                                                             this.taccount.getCsucursal(),
                                                             this.taccount.getCoficina(), this.taccount.getCmoneda());

        // Categories with no balance, or a balance not above zero, are never transferred.
        if (tbalance == null || tbalance.getSaldomonedacuenta().compareTo(Constant.BD_ZERO) <= 0) {
            return false;
        }

        // DIAS DE EXPIRACION
        Dates expirationdate = new Dates(tbalance.getFvencimiento(), CalculationBase.B365365);

        Taccountingclassificationid taccountingclassificationid = FinancialHelper.getInstance()
                                                                                 .getTaccountingclassificationid(tbalance.getCsubsistema(),
                                                                                                                 tbalance.getCclasificacioncontable());
        // Expiry is the balance due date plus the grace days of its accounting classification.
        expirationdate.addField(Calendar.DAY_OF_YEAR, taccountingclassificationid.getDiasgracia());

        // FECHA DE CONTABLE NUEVA
        Dates dateto = new Dates(this.batchRequest.getNextaccountingdate(), CalculationBase.B365365);

        // GRACIA DE CREDITO DE VISTA, APLICA ACA
        if (pTcategorytransfer.getGraciacreditovista() != null &&
            pTcategorytransfer.getGraciacreditovista().compareTo("1") == 0) {
            // Categories flagged with "1" also get the view-credit grace days of the account's
            // product.
            expirationdate.addField(Calendar.DAY_OF_YEAR, this.getGraciadaysviewcredit());
        }

        // Stored even when the method returns false; processCategory reads it for this category.
        this.expiredate = expirationdate.getDate();

        // SI LA FECHA CONTABLE NUEVA SUPERA LA FECHA DE EXPIRACION
        if (!(expirationdate.compareTo(dateto) >= 0)) {
            // True only when the extended expiry is strictly before the next accounting date.
            // Example: due on day 10 with 3 grace days gives day 13; a next accounting date of day
            // 14 triggers the transfer, but day 13 does not.
            return true;
        }

        return false;

    }

    /**
     *
     * @return
     */
    private int getGraciadaysviewcredit() throws Exception {
        Tviewproduct tviewproduct = ViewHelper.getInstance()
                .getTviewproduct(this.taccount.getPk().getCpersona_compania(),
                                           this.taccount.getCsubsistema(),
                                           this.taccount.getCgrupoproducto(),
                                           this.taccount.getCproducto());

        // Grace days apply only when the product allows view credit with flag "1". A missing
        // credit-view row or null grace days yields 0.
        if (tviewproduct.getPermitecreditovista() != null &&
            tviewproduct.getPermitecreditovista().compareTo("1") == 0) {

            Tcreditviewproduct tcreditviewproduct = ViewHelper.getInstance()
                    .getTcreditviewproduct(this.taccount.getPk().getCpersona_compania(),
                                                         this.taccount.getCgrupoproducto(),
                                                         this.taccount.getCproducto());

            return (tcreditviewproduct == null) ?  0 : ((tcreditviewproduct.getDiasgraciapago() == null) ? 0
                                                                                                         : tcreditviewproduct.getDiasgraciapago()
                                                                                                                             .intValue());

        }
        return 0;

    }

	@Override
	public void execute(GeneralRequest pGeneralRequest, String account) throws Exception {
		
		
	}



}
