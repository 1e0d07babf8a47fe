/*
 * Applies charges when an account reaches a configured maximum number of debit or credit
 * movements. process loads the account's limit rows and movement counters.
 * howControlMaxTransactions then picks one control level from the first limit row that qualifies:
 * product ("P"), transaction group ("G") or single transaction ("T"). Each level has an online and
 * a batch variant. The online ones act only on rows tied to the origin transaction, which is
 * loaded into transactionid before dispatch, while the batch ones check every qualifying row. Each
 * limit reached posts a zero-amount charge item through chargeProcess into the current financial
 * transaction.
 */
package com.torravio.view.acco;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.common.Item;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.Tcountmovementaccount;
import com.torravio.hb.persistence.prod.view.Tproductmaxmovement;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.TransactionidKey;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ViewHelper;

import java.util.List;

public class MaxTransactionTariff {
    /**
     * Movement counters of the account, as loaded by process. Product level sums them all, and
     * transaction level searches them by transaction key.
     */
    private List<Tcountmovementaccount> contadores = null;

    /**
     * Limit rows for the account. Each carries a counter level, an optional group or transaction
     * key, maximum debits and credits, and an optional event.
     */
    private List<Tproductmaxmovement> maximos = null;

    private FinancialRequest financialRequest;

    private Taccount taccount;

    /**
     * Origin transaction of the request, set in howControlMaxTransactions only for non-batch
     * requests. The online group and transaction paths read it, so they rely on that call running
     * first.
     */
    private Transactionid transactionid;

    /**
     * Sums the debits and credits of every counter row whose transaction belongs to the given
     * group, for one account, company and todate. Grouping by the group code yields at most one
     * row, laid out as [group, debit sum, credit sum].
     */
    private static final String HQL = "select c.cgrupotransaccion, sum(t.numerodebitos), sum(t.numerocreditos) " +
                                      "from com.torravio.hb.persistence.acco.Tcountmovementaccount  t , " +
                                      "com.torravio.hb.persistence.trans.Transactionid c " +
                                      "where t.pk.ccuenta = :account " +
                                      " and t.pk.cpersona_compania = :company " +
                                      " and t.pk.fcalculohasta = :todate " +
                                      "and t.pk.csubsistema_transaccion = c.pk.csubsistema " +
                                      "and t.pk.ctransaccion = c.pk.ctransaccion " +
                                      "and t.pk.versiontransaccion = c.pk.versiontransaccion " +
                                      "and c.cgrupotransaccion = :group " +
                                      "group by c.cgrupotransaccion";

    public void process(Taccount pTaccount, FinancialRequest pFinancialRequest) throws Exception {

        financialRequest = pFinancialRequest;
        taccount = pTaccount;
        maximos = ViewHelper.getInstance().getCounterTransaction(taccount);
        contadores = ViewHelper.getInstance().getListTcountmovementaccount(taccount.getPk().getCcuenta(),
                                                                           taccount.getPk().getCpersona_compania());
        // With no limits or no counters there is nothing to compare, so no charge is made.
        if (maximos.size() == 0 || contadores.size() == 0) {
            return;
        }
        processAccordingControl();
    }

    /**
     * Exactly one branch runs, since the control code is a single value. A null code means no
     * limit row applies to this request.
     */
    private void processAccordingControl() throws Exception {
        String control = howControlMaxTransactions();
        if (control == null) {
            return;
        }
        if (control.compareTo("P") == 0) {
            if (financialRequest.isBatch()) {
                productChargeinBatch();
            } else {
                productCharge();
            }
        }
        if (control.compareTo("G") == 0) {
            if (financialRequest.isBatch()) {
                groupChargeinBatch();
            } else {
                groupCharge();
            }
        }

        if (control.compareTo("T") == 0) {
            if (financialRequest.isBatch()) {
                transactionChargeinBatch();
            } else {
                transactionCharge();
            }
        }

    }

    private void productCharge() throws Exception {
        // Online product level charges only the side the current request moves: "D" when it debits
        // this account, otherwise "C".
        String debitcredit = verifyDebitCredit();
        Integer debit_counter = 0, credit_counter = 0;

        // Product level compares against totals across every counter row of the account, e.g. rows
        // with 2 and 3 debits give debit_counter 5.
        for (Tcountmovementaccount obj : contadores) {
            debit_counter += obj.getNumerodebitos();
            credit_counter += obj.getNumerocreditos();
        }

        String event = null;
        // Every limit row is tested here, not only product-level ones, so several rows can each
        // post a charge.
        for (Tproductmaxmovement maximo : maximos) {
            event = maximo.getCevento() == null ? ProcessTypes.MAXDEBITOSCREDITOS_CHARGES.getProcess() :
                    maximo.getCevento();
            if (debitcredit.compareTo("D") == 0) {
                processDebitCharge(maximo, debit_counter, event);
            } else if (debitcredit.compareTo("C") == 0) {
                processCreditCharge(maximo, credit_counter, event);
            }
        }
    }

    private void productChargeinBatch() throws Exception {
        String event = null;
        Integer debit_counter = 0, credit_counter = 0;
        for (Tcountmovementaccount obj : contadores) {
            debit_counter += obj.getNumerodebitos();
            credit_counter += obj.getNumerocreditos();
        }
        // Batch product level has no single request direction, so both the debit and the credit
        // limit are tested for each row.
        for (Tproductmaxmovement maximo : maximos) {
            event = maximo.getCevento() == null ? ProcessTypes.MAXDEBITOSCREDITOS_CHARGES.getProcess() :
                    maximo.getCevento();
            processDebitCharge(maximo, debit_counter, event);
            processCreditCharge(maximo, credit_counter, event);

        }

    }

    private void groupCharge() throws Exception {
        String event = null;
        for (Tproductmaxmovement maximo : maximos) {
            // Only group rows whose group equals the origin transaction's group qualify.
            if (maximo.getNivelcontador().compareTo("G") == 0 && maximo.getCgrupotransaccion() != null &&
                transactionid.getCgrupotransaccion().compareTo(maximo.getCgrupotransaccion()) == 0) {
                Object[] counter = getGroupCounter(taccount.getPk().getCcuenta(),
                                                   taccount.getPk().getCpersona_compania(),
                                                   maximo.getCgrupotransaccion());
                Integer debit_counter = 0, credit_counter = 0;
                // A null result leaves both counters at zero, and zero never reaches the positive
                // limit that processDebitCharge and processCreditCharge require.
                if (counter != null) {
                    // Index 0 of the query row is the group code; indices 1 and 2 hold the debit
                    // and credit sums.
                    debit_counter = (Integer) BeanManager.convertObject(counter[1], Integer.class);
                    credit_counter = (Integer) BeanManager.convertObject(counter[2], Integer.class);
                }

                event = maximo.getCevento() == null ? ProcessTypes.MAXTRANSACTIONGROUP_CHARGES.getProcess() :
                        maximo.getCevento();
                processDebitCharge(maximo, debit_counter, event);
                processCreditCharge(maximo, credit_counter, event);
                // only the first matching group is charged
                return;

            }
        }

    }

    private void groupChargeinBatch() throws Exception {
        String event = null;
        for (Tproductmaxmovement maximo : maximos) {
            // Batch mode checks every group row that has a group code, whatever transaction is
            // running.
            if (maximo.getNivelcontador().compareTo("G") == 0 && maximo.getCgrupotransaccion() != null &&
                maximo.getCgrupotransaccion() != null) {
                Object[] counter = getGroupCounter(taccount.getPk().getCcuenta(),
                                                   taccount.getPk().getCpersona_compania(),
                                                   maximo.getCgrupotransaccion());
                Integer debit_counter = 0, credit_counter = 0;
                if (counter != null) {
                    debit_counter = (Integer) BeanManager.convertObject(counter[1], Integer.class);
                    credit_counter = (Integer) BeanManager.convertObject(counter[2], Integer.class);
                }

                event = maximo.getCevento() == null ? ProcessTypes.MAXTRANSACTIONGROUP_CHARGES.getProcess() :
                        maximo.getCevento();
                processDebitCharge(maximo, debit_counter, event);
                processCreditCharge(maximo, credit_counter, event);

            }
        }

    }

    private void transactionCharge() throws Exception {
        String event = null;
        for (Tproductmaxmovement maximo : maximos) {
            if (maximo.getCsubsistema_transaccion() != null && maximo.getCtransaccion() != null &&
                maximo.getVersiontransaccion() != null && compareTransaction(maximo)) {
                Tcountmovementaccount counter = getTransactionCounter(maximo);
                if (counter == null) {
                    continue;
                }
                event = maximo.getCevento() == null ? ProcessTypes.MAXTRANSACTION_CHARGES.getProcess() :
                        maximo.getCevento();
                // The || skips the credit check once a debit charge is posted, so the row posts at
                // most one charge. The method returns after the first row that charges, and a row
                // that charges nothing lets the loop go on.
                if (processDebitCharge(maximo, counter.getNumerodebitos(), event) ||
                    processCreditCharge(maximo, counter.getNumerocreditos(), event)) {
                    return;
                }

            }
        }

    }

    /**
     * Batch transaction level. A row with no matching counter is skipped, and the rows after it are
     * still checked.
     */
    private void transactionChargeinBatch() throws Exception {
        String event = null;
        for (Tproductmaxmovement maximo : maximos) {
            if (maximo.getCsubsistema_transaccion() != null && maximo.getCtransaccion() != null &&
                maximo.getVersiontransaccion() != null) {
                Tcountmovementaccount counter = getTransactionCounter(maximo);
                if (counter == null) {
                    continue;
                }
                event = maximo.getCevento() == null ? ProcessTypes.MAXTRANSACTION_CHARGES.getProcess() :
                        maximo.getCevento();
                // Both checks run independently here, so one row can post two charges.
                processDebitCharge(maximo, counter.getNumerodebitos(), event);
                processCreditCharge(maximo, counter.getNumerocreditos(), event);

            }
        }

    }

    private boolean processDebitCharge(Tproductmaxmovement maximo, Integer debit_counter,
                                       String event) throws Exception {
        // A null or non-positive maximum disables the debit limit. Otherwise the charge fires once
        // the counter has reached the limit, e.g. maximum 5 charges at counter 5 or 7 but not at
        // 4.
        if (maximo.getNumeromaximodebitos() != null && maximo.getNumeromaximodebitos() > 0 &&
            debit_counter.compareTo(maximo.getNumeromaximodebitos()) >= 0) {
            chargeProcess(event);
            return true;
        }
        return false;
    }

    private boolean processCreditCharge(Tproductmaxmovement maximo, Integer credit_counter,
                                        String event) throws Exception {
        // Same rule as the debit side, applied to the credit maximum and counter.
        if (maximo.getNumeromaximocreditos() != null && maximo.getNumeromaximocreditos() > 0 &&
            credit_counter.compareTo(maximo.getNumeromaximocreditos()) >= 0) {
            chargeProcess(event);
            return true;
        }
        return false;
    }

    private void chargeProcess(String evento) throws Exception {
        Integer subaccount = 0;
        // The charge is built on the request returned by cloneMe with its items cleared, so it
        // carries only the item added below.
        FinancialRequest freq = financialRequest.cloneMe();
        freq.cleanItems();
        // The event configuration is looked up by the account's subsystem, the event code and the
        // company. Without it the charge cannot be mapped to a transaction, hence FIN003.
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(taccount.getCsubsistema(), evento, taccount.getPk().getCpersona_compania());
        if (event == null) {
            throw new TorravioException("FIN003",
                                       "EVENTO {0} NO DEFINIDO PARA EL SUBSISTEMA {1} ",
                                       new Object[] { evento, taccount.getCsubsistema() });
        }
        // The charge runs as the transaction configured for the event, not as the origin
        // transaction.
        freq.setSubsystem(event.getCsubsistema_transaccion());
        freq.setTransaction(event.getCtransaccion());
        freq.setVersion(event.getVersiontransaccion());

        // Builds one item on subaccount 0, with the event's rubro, a zero amount and the account's
        // currency.
        ItemRequest item = new ItemRequest(event.getRubro(),
                                           taccount.getPk().getCpersona_compania(), taccount.getPk().getCcuenta(), subaccount,
                                           Constant.BD_ZERO, taccount.getCmoneda());
        freq.addItem(item);
        // The first charge in the current transaction data creates the FinancialTransaction; later
        // charges reuse it through processTransaction.
        if (TransactionHelper.getTransactionData().getFinancialTransaction() == null) {
            new FinancialTransaction(freq, TransactionHelper.getTransactionData(), TransactionBalance.getBalanceData());
        } else {
            TransactionHelper.getTransactionData().getFinancialTransaction().processTransaction(freq, new Object[0]);
        }

    }

    private String howControlMaxTransactions() throws Exception {
        String controlMethod = null;
        // Only online requests have an origin transaction to load; batch requests leave
        // transactionid unset.
        if (!financialRequest.isBatch()) {
            TransactionidKey transactionidKey = new TransactionidKey(financialRequest.getOrigintransactionsubsystem(),
                                                                     financialRequest.getOrigintransactioncode(),
                                                                     financialRequest.getOrigintransactionversion());
            transactionid = (Transactionid) Helper.getSession().get(Transactionid.class, transactionidKey);
        }
        // The first row that qualifies decides the level, in list order, and within a row product
        // is tested before group and transaction. E.g. online rows [T for another transaction, G
        // for this group] give "G".
        for (Tproductmaxmovement obj : maximos) {
            if (obj.getNivelcontador().compareTo("P") == 0) {
                return "P";
            }
            controlMethod = validateGroupControlMethod(obj);
            if (controlMethod != null) {
                return controlMethod;
            }
            controlMethod = validateTransactionControlMethod(obj);
            if (controlMethod != null) {
                return controlMethod;
            }
        }
        return null;
    }

    private String validateGroupControlMethod(Tproductmaxmovement obj) {
        if (obj.getNivelcontador().compareTo("G") == 0) {
            // Batch accepts any group-level row, even one without a group code.
            if (financialRequest.isBatch()) {
                return "G";
            } else if (obj.getCgrupotransaccion() != null &&
                       obj.getCgrupotransaccion().compareTo(transactionid.getCgrupotransaccion()) == 0) {
                return "G";
            }
        }
        return null;
    }

    private String validateTransactionControlMethod(Tproductmaxmovement obj) {
        if (obj.getNivelcontador().compareTo("T") == 0 && obj.getCsubsistema_transaccion() != null &&
            obj.getCtransaccion() != null && obj.getVersiontransaccion() != null) {
            // Batch accepts any transaction-level row with a full key, without comparing it to an
            // origin transaction.
            if (financialRequest.isBatch()) {
                return "T";
            } else if (compareTransaction(obj)) {
                return "T";
            }
        }
        return null;
    }

    /**
     * True only when subsystem, transaction and version all equal the origin transaction's key, so
     * transactionid must already be loaded.
     */
    private boolean compareTransaction(Tproductmaxmovement obj) {
        if ((obj.getCsubsistema_transaccion().compareTo(transactionid.getPk().getCsubsistema()) == 0) &&
            (obj.getCtransaccion().compareTo(transactionid.getPk().getCtransaccion()) == 0) &&
            (obj.getVersiontransaccion().compareTo(transactionid.getPk().getVersiontransaccion()) == 0)) {
            return true;
            
        } else
            return false;

    }

    private Tcountmovementaccount getTransactionCounter(Tproductmaxmovement maximo) throws Exception {
        // Returns the first counter with the same subsystem, transaction and version as the limit
        // row, or null when the account has none.
        for (Tcountmovementaccount obj : contadores) {

            if (obj.getPk().getCsubsistema_transaccion().compareTo(maximo.getCsubsistema_transaccion()) == 0 &&
                obj.getPk().getCtransaccion().compareTo(maximo.getCtransaccion()) == 0 &&
                obj.getPk().getVersiontransaccion().compareTo(maximo.getVersiontransaccion()) == 0) {
                return obj;
            }

        }
        return null;
    }

    public Object[] getGroupCounter(String pAccount, Integer pCompany,
                                    String pGroup) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL);

        utilHB.setString("account", pAccount);
        utilHB.setInteger("company", pCompany);
        utilHB.setString("group", pGroup);
        // Counters are matched on their calculation end date, taken as the value from
        // getDefaultExpiryDate.
        utilHB.setDate("todate", ApplicationDates.getDefaultExpiryDate());
        return (Object[]) utilHB.getObject();
    }

    private String verifyDebitCredit() throws Exception {
        List<Item> items = TransactionHelper.getTransactionData().getItems();
        // Defaults to credit, so a request with no items, or with none debiting this account, is
        // treated as credit.
        String debitocredito = "C";
        for (Item item : items) {
            // A debit is recognised only on items whose movement transaction equals its origin
            // transaction, that are posted to this account and that are marked "D".
            if (item.getMovement().getCtransaccion().compareTo(item.getMovement().getCtransaccion_origen()) == 0 &&
                (item.getMovement().getCcuenta().compareTo(taccount.getPk().getCcuenta()) == 0 &&
                 item.getMovement().getDebitocredito().compareTo("D") == 0)) {
                debitocredito = "D";
                break;
            }
        }
        return debitocredito;

    }
}
