/*
 * Moves a balance between linked accounts as a financial posting. executeNormal first fills the
 * fields ccuenta, debitammount, documento and concepto through verifica or verificac. It then
 * loads the account and, only when its product group is "04", looks up its preferential solidary
 * account and calls ejecuteTransfer. ejecuteTransfer reads those same fields, so it must run after
 * one of the two readers has filled them. The request is built from a copy of the incoming detail,
 * and that detail is returned in every case.
 */
package com.torravio.view.maintenance;

import com.torravio.balance.helper.TransactionBalance;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tsolidaryaccount;
import com.torravio.hb.persistence.trans.Tsubsystemtransactionevent;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.common.ProcessTypes;
import com.torravio.view.common.ViewHelper;

import java.math.BigDecimal;
import java.util.Iterator;

public class TransferAccountBalanceC extends MaintenanceCommand {
    public String ccuenta;
    public String cuentamadre;
    public Taccount taccount;
    /**
     * Amount of the posting, read from VALOR by verifica or verificac and used for both items in
     * ejecuteTransfer.
     */
    private BigDecimal debitammount;
    /**
     * Document text for the transaction description; both readers replace null with a single
     * space.
     */
    private String documento;
    private String concepto;
    public BigDecimal saldo;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        FinancialRequest frq = null;
        // verifica runs first. When the FINANCIERO table has a record, its values are used and
        // verificac is not called. Otherwise the top-level CUENTA, VALOR, DOCUMENTO and CONCEPTO
        // fields are used. If neither gives an account, nothing is posted.
        if (!(verifica(pDetail) || verificac(pDetail)) || this.ccuenta == null)
            return pDetail;
        // The account is looked up by its code, the default expiry timestamp and the request's
        // company.
        TaccountKey tcuentak = new TaccountKey(ccuenta, ApplicationDates.getDefaultExpiryTimestamp(),
                pDetail.getCompany());
        Taccount tcuenta = (Taccount) Helper.getBean(Taccount.class, tcuentak);

        String cgrupoproducto = tcuenta.getCgrupoproducto();
        // The removals act on a clone, so the FINANCIERO field and table and the MODO field are
        // left out of the financial request, while pDetail itself is what the method returns.
        Detail pDetailc = pDetail.cloneMe();
        pDetailc.removeField("FINANCIERO");
        pDetailc.removeField("MODO");
        pDetailc.removeTable("FINANCIERO");
        frq = pDetailc.toFinancialRequest();
        // Only product group "04" leads to a posting; for any other group the method returns after
        // building the request without posting it.
        if (cgrupoproducto.compareTo("04") == 0) {
            // The preferential solidary account is found by the company and code of the loaded
            // account. Its code is then used to load that account as a Taccount with the same key
            // rule as above.
            Tsolidaryaccount solidaryaccount = ViewHelper.getInstance().getPreferencialaccount(
                    tcuenta.getPk().getCpersona_compania(), tcuenta.getPk().getCcuenta());
            TaccountKey solidaryk = new TaccountKey(solidaryaccount.getPk().getCcuenta(),
                    ApplicationDates.getDefaultExpiryTimestamp(), pDetail.getCompany());
            Taccount solidary = (Taccount) Helper.getBean(Taccount.class, solidaryk);
            // The solidary account goes in as the first item's account and the loaded account as
            // the second item's.
            ejecuteTransfer(frq, solidary, tcuenta);
        }
        return pDetail;
    }

    /**
     * Completes the request with the transfer transaction and two items, then posts it.
     */
    private void ejecuteTransfer(FinancialRequest pFinancialRequest, Taccount pSolidaryaccount, Taccount tcuenta)
            throws Exception {

        // The transaction comes from the event set up for the solidary account's subsystem and the
        // TRANSFERENCE process in that account's company.
        Tsubsystemtransactionevent event = FinancialHelper.getInstance().getTsubsystemtransactionevent(
                pSolidaryaccount.getCsubsistema(), ProcessTypes.TRANSFERENCE.getProcess(),
                pSolidaryaccount.getPk().getCpersona_compania());
        pFinancialRequest.setSubsystem(event.getCsubsistema_transaccion());
        pFinancialRequest.setTransaction(event.getCtransaccion());
        pFinancialRequest.setVersion(event.getVersiontransaccion());
        // For example, account "100", document "D1", subsystem "04", transaction "10" and concept
        // "PAGO" give "100/D1/04-10/PAGO"; a missing document or concept shows as a space.
        pFinancialRequest.setDescription(this.ccuenta + "/" + this.documento + "/" + pFinancialRequest.getSubsystem()
                + "-" + pFinancialRequest.getTransaction() + "/" + this.concepto);

        // DEBITO DE C HACIA C
        ItemRequest ireqD = new ItemRequest(Integer.valueOf(1), pSolidaryaccount.getPk().getCpersona_compania(),
                pSolidaryaccount.getPk().getCcuenta(), Integer.valueOf(0), this.debitammount,
                pSolidaryaccount.getCmoneda());
        pFinancialRequest.addItem(ireqD);

        // Both items carry the same debitammount, each in its own account's currency, pairing item
        // 1 on the solidary account with item 2 on the target account.
        ItemRequest ireqC = new ItemRequest(Integer.valueOf(2), tcuenta.getPk().getCpersona_compania(), tcuenta
                .getPk().getCcuenta(), Integer.valueOf(0), this.debitammount, tcuenta.getCmoneda());
        pFinancialRequest.addItem(ireqC);
        pFinancialRequest.setSequencemovement(90);
        // Constructing FinancialTransaction is the only call that processes the request; the
        // instance itself is not kept.
        new FinancialTransaction(pFinancialRequest, TransactionHelper.getTransactionData(),
                TransactionBalance.getBalanceData());

    }

    /**
     * Reads only the first record of the FINANCIERO table and returns true as soon as it has done
     * so, even if CUENTA is null. A missing table or one with no records gives false. The null
     * CUENTA case is then stopped by the ccuenta check in executeNormal.
     */
    public boolean verifica(Detail pDetail) throws Exception {
        Table tbl = pDetail.findTableByName("FINANCIERO");
        if (tbl != null) {
            for (Iterator iterator = tbl.getRecords().iterator(); iterator.hasNext();) {
                Record rec = (Record) iterator.next();
                this.ccuenta = (String) BeanManager.convertObject(rec.findFieldByNameCreate("CUENTA").getValue(),
                        String.class);
                this.debitammount = (BigDecimal) BeanManager.convertObject(rec.findFieldByNameCreate("VALOR")
                        .getValue(), BigDecimal.class);
                String documento = (String) BeanManager.convertObject(rec.findFieldByNameCreate("DOCUMENTO")
                        .getValue(), String.class);
                // Without this, string concatenation in the description would show the word null.
                this.documento = (documento == null ? " " : documento);
                String concepto = (String) BeanManager.convertObject(rec.findFieldByNameCreate("CONCEPTO").getValue(),
                        String.class);
                this.concepto = (concepto == null ? " " : concepto);
                return true;
            }
        }
        return false;

    }

    /**
     * Reads the top-level CUENTA, VALOR, DOCUMENTO and CONCEPTO fields and returns true whenever
     * CUENTA converts to a non-null value. A null document or concept becomes a single space, as
     * in verifica.
     */
    public boolean verificac(Detail pDetail) throws Exception {
        this.ccuenta = (String) BeanManager.convertObject(pDetail.findFieldByNameCreate("CUENTA").getValue(), String.class);
        this.debitammount = (BigDecimal) BeanManager.convertObject(pDetail.findFieldByNameCreate("VALOR").getValue(), BigDecimal.class);
        String documento = (String) BeanManager.convertObject(pDetail.findFieldByNameCreate("DOCUMENTO").getValue(),
                String.class);
        this.documento = (documento == null ? " " : documento);
        String concepto = (String) BeanManager.convertObject(pDetail.findFieldByNameCreate("CONCEPTO").getValue(),
                String.class);
        this.concepto = (concepto == null ? " " : concepto);
        if (this.ccuenta != null) {
            return true;
        }
        return false;

    }
    
    /**
     * No reversal is posted; the detail comes back unchanged.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        
        return pDetail;
    }
}
