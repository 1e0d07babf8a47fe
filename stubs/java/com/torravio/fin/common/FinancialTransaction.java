// Stand-in for the platform's financial engine: posting a request writes one movement row per item
// and moves the account's balance row of the item's category by its amount, credits up and debits
// down (the other way in a debtor balance group, TGRUPOBALANCEID.SUMA 'D'), under the account status
// the item gives; no accounting rules. A balance row moved on a
// later accounting date keeps its former state as a history row of its accounting period.
package com.torravio.fin.common;

import com.torravio.balance.helper.BalanceData;
import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.FinancialResponse;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.helper.AccountHelper;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tnopostertransactionaccount;
import com.torravio.hb.persistence.acco.view.TnopostertransactionaccountKey;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tbalancegroupid;
import com.torravio.hb.persistence.fin.TbalanceKey;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.fin.TmovementKey;
import com.torravio.hb.persistence.trans.Titemdefinition;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class FinancialTransaction {

    private final FinancialRequest financialRequest;
    private final TransactionData transactionData;
    private Integer sequencemovement;

    public FinancialTransaction(FinancialRequest pFinancialRequest) throws Exception {
        this(pFinancialRequest, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
    }

    public FinancialTransaction(FinancialRequest pFinancialRequest, TransactionData pTransactionData,
            BalanceData pBalanceData) throws Exception {
        this.financialRequest = pFinancialRequest;
        this.transactionData = pTransactionData;
        pTransactionData.setFinancialTransaction(this);
        processTransaction(pFinancialRequest);
    }

    /** Posts another request in this transaction: its movements, then its balances. */
    public void processTransaction(FinancialRequest pFinancialRequest, Object... pParameters) throws Exception {
        moveBalances(postMovements(pFinancialRequest));
    }

    /**
     * Writes the movements of a request, their balances not moved yet, and keeps a posting not yet
     * printed for each movement on an account of a passbook product.
     */
    public List<Item> postMovements(FinancialRequest pFinancialRequest) throws Exception {
        List<Item> posted = new ArrayList<Item>();
        if (pFinancialRequest.getProcessdate() == null) {
            pFinancialRequest.setProcessdate(transactionData.getAccountingdate());
        }
        // The first movement takes the request's sequence (1 at least), still after the highest movement its message holds.
        int sequence = posted(pFinancialRequest.getMessageId());
        if (pFinancialRequest.getSequencemovement() != null) {
            sequence = Math.max(pFinancialRequest.getSequencemovement() - 1, sequence);
        }
        for (ItemRequest item : pFinancialRequest.getItems()) {
            Titemdefinition definition = getDefinition(pFinancialRequest, item.getCode());
            // An item without an account is an entry of the transaction alone: its movement names no
            // account and no balance moves.
            boolean ledger = item.getAccount() == null || item.getAccount().trim().isEmpty();
            Taccount taccount = ledger ? null : new AccountHelper().getAccount(item.getAccountcompany(), item.getAccount());
            if (taccount == null && !ledger) {
                throw new TorravioException("FIN003", "CUENTA {0} NO EXISTE", item.getAccount());
            }
            BigDecimal amount = item.getAmount() == null ? Constant.BD_ZERO : item.getAmount();
            Tmovement movement = new Tmovement(new TmovementKey(pFinancialRequest.getMessageId(), ++sequence,
                    FormatDates.formatFPartition(pFinancialRequest.getProcessdate())));
            movement.setCcuenta(ledger ? null : taccount.getPk().getCcuenta());
            movement.setCpersona_compania(ledger ? item.getAccountcompany() : taccount.getPk().getCpersona_compania());
            movement.setCategoria(category(item, definition));
            movement.setCgrupobalance(balancegroup(item, definition));
            movement.setTcategorydetail(FinancialHelper.getInstance().getCategory(movement.getCategoria(), movement.getCgrupobalance(),
                    movement.getCpersona_compania()));
            movement.setRubro(item.getCode());
            movement.setDebitocredito(debitcredit(item, definition));
            movement.setValormonedacuenta(amount);
            movement.setFcontable(pFinancialRequest.getProcessdate());
            movement.setCsubsistema_transaccion(pFinancialRequest.getSubsystem());
            movement.setCtransaccion(pFinancialRequest.getTransaction());
            movement.setVersiontransaccion(pFinancialRequest.getVersion());
            movement.setCtransaccion_origen(pFinancialRequest.getOrigintransactioncode());
            movement.setNumerodocumento(pFinancialRequest.getDocument());
            movement.setCsubsistema(pFinancialRequest.getSubsystem());
            movement.setCsubsistema_origen(pFinancialRequest.getOrigintransactionsubsystem());
            movement.setCsucursal_origen(pFinancialRequest.getOriginBranch());
            movement.setCoficina_origen(pFinancialRequest.getOriginOffice());
            movement.setCpersona_cliente(ledger ? null : taccount.getCpersona_cliente());
            movement.setSubcuenta(item.getSubaccount());
            movement.setCmoneda_cuenta(ledger ? item.getCurrency() : taccount.getCmoneda());
            movement.setCconcepto(item.getConcept());
            movement.setFproceso(pFinancialRequest.getProcessdate());
            movement.setDetalle(pFinancialRequest.getDescription());
            movement.setFinancialRequest(pFinancialRequest);
            movement.setItemRequest(item);
            movement.setTaccount(taccount);
            Helper.save(movement);
            Item posting = new Item(item, definition, movement);
            transactionData.getItems().add(posting);
            posted.add(posting);
            if (taccount != null && isPassbook(taccount)) {
                // Each posting a millisecond after the one kept before it, so that each keeps its own key.
                List<Tnopostertransactionaccount> noposters = transactionData.getTnopostertransactionaccount();
                long time = ApplicationDates.getDBTimestamp().getTime();
                if (!noposters.isEmpty()) {
                    time = Math.max(time, noposters.get(noposters.size() - 1).getPk().getFtransaccion().getTime() + 1);
                }
                Tnopostertransactionaccount noposter = new Tnopostertransactionaccount();
                noposter.setPk(new TnopostertransactionaccountKey(taccount.getPk().getCcuenta(), new Timestamp(time),
                        taccount.getPk().getCpersona_compania()));
                noposters.add(noposter);
            }
        }
        // The response gives the next free number, which a later posting's first movement takes; the
        // request keeps its last movement's, one past which the module's callers go on.
        this.sequencemovement = sequence + 1;
        pFinancialRequest.setSequencemovement(sequence);
        Helper.flushTransaction();
        return posted;
    }

    /** Moves the balance of each posted item's account by the amount its movement ends with. */
    public void moveBalances(List<Item> pItems) throws Exception {
        for (Item item : pItems) {
            Tmovement movement = item.getMovement();
            if (movement.getTaccount() != null) {
                moveBalance(movement.getFproceso(), movement.getTaccount(), item.getTitemdefinition(), item.getItemrequest(),
                        movement.getValormonedacuenta());
            }
            item.balancemoved = true;
        }
        Helper.flushTransaction();
    }

    public FinancialRequest getFinancialRequest() {
        return financialRequest;
    }

    /** The message the transaction posts under. */
    public String getMessagenumber() {
        return financialRequest.getMessageId();
    }

    /** The answer of the last posting: the next free movement number after it. */
    public FinancialResponse getFinancialResponse() {
        return new FinancialResponse(sequencemovement);
    }

    /** The highest number of the movements a message has posted, 0 when none. */
    private static int posted(String pMessageId) {
        UtilHB utilHB = new UtilHB("select max(t.pk.stransaccion) from com.torravio.hb.persistence.fin.Tmovement t"
                + " where t.pk.numeromensaje = :message");
        utilHB.setString("message", pMessageId);
        Number highest = (Number) utilHB.getObject();
        return highest == null ? 0 : highest.intValue();
    }

    /** Whether the account's product keeps a passbook. */
    private static boolean isPassbook(Taccount pTaccount) {
        Tviewproduct product = (Tviewproduct) Helper.getBean(Tviewproduct.class, new TviewproductKey(pTaccount.getPk().getCpersona_compania(),
                pTaccount.getCsubsistema(), pTaccount.getCgrupoproducto(), pTaccount.getCproducto(), ApplicationDates.getDefaultExpiryTimestamp()));
        return product != null && "1".equals(product.getLibreta());
    }

    /** The definition of an item code in the request's transaction. */
    private static Titemdefinition getDefinition(FinancialRequest pRequest, Integer pCode) {
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.trans.Titemdefinition t where t.pk.csubsistema = :subsystem"
                + " and t.pk.ctransaccion = :transaction and t.pk.versiontransaccion = :version and t.pk.rubro = :code");
        utilHB.setString("subsystem", pRequest.getSubsystem());
        utilHB.setString("transaction", pRequest.getTransaction());
        utilHB.setString("version", pRequest.getVersion());
        utilHB.setInteger("code", pCode);
        Titemdefinition definition = (Titemdefinition) utilHB.getObject();
        if (definition == null) {
            throw new TorravioException("FIN002", "RUBRO {0} NO DEFINIDO EN LA TRANSACCION {1} {2} {3}", pCode,
                    pRequest.getSubsystem(), pRequest.getTransaction(), pRequest.getVersion());
        }
        return definition;
    }

    /** Moves the balance row of the item's category by the amount: up for a credit, down for a debit; the other way in a debtor group. */
    static void moveBalance(java.sql.Date processdate, Taccount pTaccount, Titemdefinition pDefinition,
            ItemRequest pItem, BigDecimal pAmount) throws Exception {
        TbalanceKey key = new TbalanceKey(pTaccount.getPk().getCcuenta(), pTaccount.getPk().getCpersona_compania(),
                category(pItem, pDefinition), balancegroup(pItem, pDefinition), pItem.getSubaccount(), 0,
                pTaccount.getCsucursal(), pTaccount.getCoficina(), pTaccount.getCmoneda(),
                ApplicationDates.getDefaultExpiryTimestamp());
        Tbalance tbalance = (Tbalance) Helper.getBean(Tbalance.class, key);
        if (tbalance == null) {
            tbalance = new Tbalance();
            tbalance.setPk(key);
            tbalance.setSaldomonedacuenta(Constant.BD_ZERO);
            tbalance.setCsubsistema(pTaccount.getCsubsistema());
            tbalance.setCgrupoproducto(pTaccount.getCgrupoproducto());
            tbalance.setCpersona_cliente(pTaccount.getCpersona_cliente());
            tbalance.setCestatuscuenta(pDefinition.getCestatuscuenta());
            tbalance.setFvencimiento(pItem.getExpirationdate());
            tbalance.setFcontablehasta(ApplicationDates.getDefaultExpiryDate());
        } else if (tbalance.getFcontabledesde() != null && tbalance.getFcontabledesde().before(processdate)) {
            Tbalance history = (Tbalance) tbalance.cloneMe();
            history.getPk().setFhasta(new Timestamp(System.currentTimeMillis()));
            history.setFcontablehasta(processdate);
            Helper.save(history);
        }
        if (pItem.getAccountstatus() != null) {
            tbalance.setCestatuscuenta(pItem.getAccountstatus());
        }
        if (pItem.getBeginningdate() != null) {
            tbalance.setFinicio(pItem.getBeginningdate());
        }
        tbalance.setFcontabledesde(processdate);
        tbalance.setFdesde(ApplicationDates.getDBTimestamp());
        Tbalancegroupid group = key.getCgrupobalance() == null ? null : FinancialHelper.getInstance().getBalancegroup(key.getCgrupobalance());
        boolean debtor = group != null && "D".equals(group.getSuma());
        tbalance.setSaldomonedacuenta(tbalance.getSaldomonedacuenta().add(
                "D".equals(debitcredit(pItem, pDefinition)) != debtor ? pAmount.negate() : pAmount));
        Helper.saveOrUpdate(tbalance);
    }

    /** The item's category, else its definition's. */
    private static String category(ItemRequest pItem, Titemdefinition pDefinition) {
        return pItem.getCategory() != null ? pItem.getCategory() : pDefinition.getCategoria();
    }

    /** The item's balance group, else its definition's. */
    private static String balancegroup(ItemRequest pItem, Titemdefinition pDefinition) {
        return pItem.getBalancegroup() != null ? pItem.getBalancegroup() : pDefinition.getCgrupobalance();
    }

    /** The item's side, else its definition's. */
    private static String debitcredit(ItemRequest pItem, Titemdefinition pDefinition) {
        return pItem.getDebitcredit() != null ? pItem.getDebitcredit() : pDefinition.getDebitocredito();
    }
}
