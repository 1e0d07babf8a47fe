// Stand-in for the platform's data of a financial transaction: its posting, its items and the
// process dates of the accounts it touches.
package com.torravio.fin.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.common.Item;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tnopostertransactionaccount;
import com.torravio.hb.persistence.acco.view.Tprocessdateaccount;
import com.torravio.hb.persistence.acco.view.TprocessdateaccountKey;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.acco.view.TviewaccountKey;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.trans.Titemdefinition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransactionData {

    private FinancialTransaction financialTransaction;
    private final List<Item> items = new ArrayList<Item>();
    private final Map<TprocessdateaccountKey, Tprocessdateaccount> processdates = new LinkedHashMap<TprocessdateaccountKey, Tprocessdateaccount>();
    private final List<Tnopostertransactionaccount> nopostertransactions = new ArrayList<Tnopostertransactionaccount>();
    private final Map<SubsystemTypes, Object> subsystemdata = new LinkedHashMap<SubsystemTypes, Object>();

    public FinancialTransaction getFinancialTransaction() {
        return financialTransaction;
    }

    public void setFinancialTransaction(FinancialTransaction pFinancialTransaction) {
        this.financialTransaction = pFinancialTransaction;
    }

    /** The process date of the posting, else the accounting date of the request. */
    public java.sql.Date getAccountingdate() {
        if (financialTransaction != null && financialTransaction.getFinancialRequest().getProcessdate() != null) {
            return financialTransaction.getFinancialRequest().getProcessdate();
        }
        return RequestData.getDetail() == null ? null : RequestData.getDetail().getAccountingDate();
    }

    /** The items posted so far. */
    public List<Item> getItems() {
        return items;
    }

    /**
     * The items a quotation of the posting's transaction gives (a request with CONSULTARUBROS, which
     * the caller reads and then rolls back): each item the transaction defines, on the account of
     * the request's first item, at the amount requested for it, or, when it has a tariff, at its
     * tariff on the request's amount.
     */
    @SuppressWarnings("unchecked")
    public List<Item> getQitems() throws Exception {
        FinancialRequest request = financialTransaction.getFinancialRequest();
        ItemRequest first = request.getItems().get(0);
        Taccount taccount = getAccount(first.getAccountcompany(), first.getAccount());
        BigDecimal amount = Constant.BD_ZERO;
        for (ItemRequest item : request.getItems()) {
            amount = amount.add(item.getAmount() == null ? Constant.BD_ZERO : item.getAmount());
        }
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.trans.Titemdefinition t where t.pk.csubsistema = :subsystem"
                + " and t.pk.ctransaccion = :transaction and t.pk.versiontransaccion = :version order by t.pk.rubro");
        utilHB.setString("subsystem", request.getSubsystem());
        utilHB.setString("transaction", request.getTransaction());
        utilHB.setString("version", request.getVersion());
        List<Item> quoted = new ArrayList<Item>();
        for (Titemdefinition definition : (List<Titemdefinition>) utilHB.getResults()) {
            Integer code = definition.getPk().getRubro();
            ItemRequest itemrequest = new ItemRequest(code, first.getAccountcompany(), first.getAccount(), 0, Constant.BD_ZERO,
                    first.getCurrency());
            for (ItemRequest item : request.getItems()) {
                if (code.equals(item.getCode()) && item.getAmount() != null) {
                    itemrequest = item;
                }
            }
            BigDecimal value = itemrequest.getAmount();
            if (definition.getTienetarifario() != null && !"0".equals(definition.getTienetarifario())) {
                value = new Tariff(taccount, request, code, amount).calculate();
            }
            Tmovement movement = new Tmovement();
            movement.setCcuenta(first.getAccount());
            movement.setRubro(code);
            movement.setCategoria(definition.getCategoria());
            movement.setCgrupobalance(definition.getCgrupobalance());
            movement.setDebitocredito(definition.getDebitocredito());
            movement.setValormonedacuenta(value);
            movement.setTaccount(taccount);
            quoted.add(new Item(itemrequest, definition, movement));
        }
        return quoted;
    }

    /** The process dates of an account: the one this transaction holds, else the stored one, else null. */
    public Tprocessdateaccount getTprocessdateaccount(String pAccount, Integer pCompany) {
        TprocessdateaccountKey key = new TprocessdateaccountKey(pAccount, pCompany);
        Tprocessdateaccount processdate = processdates.get(key);
        if (processdate == null) {
            processdate = (Tprocessdateaccount) Helper.getBean(Tprocessdateaccount.class, key);
            if (processdate != null) {
                processdates.put(key, processdate);
            }
        }
        return processdate;
    }

    /** The account of its product: a demand-deposit account's own data. */
    public Object getProductAccount(Integer pCompany, String pAccount, String pSubsystem) {
        return Helper.getBean(Tviewaccount.class, new TviewaccountKey(pAccount, ApplicationDates.getDefaultExpiryTimestamp(), pCompany));
    }

    /** The current row of an account of the company, or null when there is none. */
    public Taccount getAccount(Integer pCompany, String pAccount) {
        return new AccountHelper().getAccount(pCompany, pAccount);
    }

    public void addTprocessdateaccount(Tprocessdateaccount pTprocessdateaccount) {
        processdates.put(pTprocessdateaccount.getPk(), pTprocessdateaccount);
    }

    /**
     * The data a subsystem keeps in this transaction: one object a subsystem, of the class that
     * financial.properties names for its code (subsystemdata.CODE), made the first time it is asked for.
     */
    public Object getSubsytemData(SubsystemTypes pSubsystem) throws Exception {
        Object data = subsystemdata.get(pSubsystem);
        if (data == null) {
            data = Class.forName(FinancialParameters.getInstance().getValue("subsystemdata." + pSubsystem.getCode()))
                    .getDeclaredConstructor().newInstance();
            subsystemdata.put(pSubsystem, data);
        }
        return data;
    }

    /** A receivable the transaction registers: the stand-in saves it at once. */
    public void addTreceiveaccount(com.torravio.hb.persistence.acco.receive.Treceiveaccount pTreceiveaccount) {
        Helper.save(pTreceiveaccount);
    }

    /** Forgets the posting, its items, the process dates and the subsystems' data it held. */
    public void clean() {
        financialTransaction = null;
        items.clear();
        processdates.clear();
        nopostertransactions.clear();
        subsystemdata.clear();
    }

    /** The postings not printed on a passbook yet: one for each movement on an account of a passbook product. */
    public List<Tnopostertransactionaccount> getTnopostertransactionaccount() {
        return nopostertransactions;
    }
}
