/*
 * Runs after a transaction ends and moves the amount of the request's first item from an account
 * of product group "04" to its associated solidary account. executeNormal reads the first item and
 * stores its account, amount, concept and document in fields. It then loads the account and, for
 * group "04", the solidary account. ejecuteTransfer builds and posts a new financial request from
 * those fields and a copy of the voucher's request. Accounts of other groups are left alone.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.EndTransactionCommand;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tsolidaryaccount;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.util.List;

public class TransferAccountBalance implements EndTransactionCommand {

    public String ccuenta;
    public String cuentamadre;
    public Taccount taccount;
    private BigDecimal debitammount;
    private String documento;
    private String concepto;
    public BigDecimal saldo;
    public String sub;
    public String trans;
    public String verst;

    @Override
    public void executeNormal(Voucher pVoucher) throws Exception {
        FinancialRequest frq = null;
        List<ItemRequest> items = pVoucher.getFinancialRequest().getItems();
        // Only the first item is used; an empty item list throws IndexOutOfBoundsException.
        ItemRequest item = items.get(0);
        taccount = TransactionHelper.getTransactionData().getAccount(item.getAccountcompany(), item.getAccount());
        ccuenta = taccount.getPk().getCcuenta();
        debitammount = item.getAmount();
        String concepto1 = item.getConcept();
        // A null concept or document becomes a single space, so the description built in
        // ejecuteTransfer shows no "null" for them.
        concepto = concepto1 == null ? " " : concepto1;
        String documento1 = pVoucher.getFinancialRequest().getDocument();
        documento = documento1 == null ? " " : documento1;
        sub = pVoucher.getFinancialRequest().getSubsystem();
        trans = pVoucher.getFinancialRequest().getTransaction();
        verst = pVoucher.getFinancialRequest().getVersion();
        frq = pVoucher.getFinancialRequest().cloneMe();
        // Reloads the account by number at the default expiry timestamp, using the request's
        // company rather than the item's.
        TaccountKey tcuentak = new TaccountKey(ccuenta, ApplicationDates.getDefaultExpiryTimestamp(), pVoucher.getFinancialRequest().getCompany());
        Taccount tcuenta = (Taccount) Helper.getBean(Taccount.class, tcuentak);
        // solo aplica a cuentas del grupo de producto 04
        String cgrupoproducto = tcuenta.getCgrupoproducto();
        if (cgrupoproducto.compareTo("04") == 0) {
            // cuenta solidaria asociada a la cuenta
            Tsolidaryaccount solidaryaccount = ViewHelper.getInstance().getPreferencialaccount(tcuenta.getPk().getCpersona_compania(), tcuenta.getPk().getCcuenta());
            TaccountKey solidaryk = new TaccountKey(solidaryaccount.getPk().getCcuenta(), ApplicationDates.getDefaultExpiryTimestamp(), pVoucher.getFinancialRequest().getCompany());
            Taccount solidary = (Taccount) Helper.getBean(Taccount.class, solidaryk);
            // transferimos 
            ejecuteTransfer(frq, tcuenta, solidary);
            return;
        }
    }

    private void ejecuteTransfer(FinancialRequest pFinancialRequest, Taccount pSolidaryaccount, Taccount tcuenta) throws Exception {
        // The transfer event is chosen by the first account's subsystem and company. Its values
        // set the subsystem, transaction and version of a copy of the voucher's request without
        // its items, which posts the transfer's two items alone.
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(pSolidaryaccount.getCsubsistema(), ProcessTypes.TRANSFERENCE.getProcess(), pSolidaryaccount.getPk().getCpersona_compania());
        pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
        pFinancialRequest.setTransaction(event.getCtransaccion());
        pFinancialRequest.setVersion(event.getVersiontransaccion());
        // For example, account 100, document D1, transaction 04-20 and concept X give
        // "100/D1/04-20/X".
        pFinancialRequest.setDescription(ccuenta + "/" + 
                documento + "/" + 
                pFinancialRequest.getSubsystem() + "-" + 
                pFinancialRequest.getTransaction() + "/" + 
                concepto);
        // Both items carry the same amount, each in its own account's currency; item 1 names the
        // original account and item 2 the solidary account.
        ItemRequest ireqD = new ItemRequest(1, pSolidaryaccount.getPk().getCpersona_compania(), pSolidaryaccount.getPk().getCcuenta(), 0,
                debitammount, pSolidaryaccount.getCmoneda());
        pFinancialRequest.addItem(ireqD);
        ItemRequest ireqC = new ItemRequest(2, tcuenta.getPk().getCpersona_compania(), tcuenta.getPk().getCcuenta(), 0,
                debitammount, tcuenta.getCmoneda());
        pFinancialRequest.addItem(ireqC);
        pFinancialRequest.setSequencemovement(0);
        // Constructed only for its effect, with the current transaction and balance data; the
        // object itself isn't kept.
        new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
                TransactionBalance.getBalanceData());
    }

    @Override
    public void executeReverse(Voucher pVoucher) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
