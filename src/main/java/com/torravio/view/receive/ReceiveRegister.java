/*
 * Builds one receivable for an item's account when the constructor runs, from the collection
 * template found by the movement's company and the item definition's template code. A missing
 * template stops the work with DVI265 before anything is built. The receivable is not saved here;
 * it is added to the current transaction's data.
 */
package com.torravio.view.receive;

import com.torravio.balance.Movement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Dates;
import com.torravio.fin.common.Item;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.FinancialHelper;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.receive.Templetereceiveaccount;
import com.torravio.hb.persistence.acco.receive.Treceiveaccount;
import com.torravio.hb.persistence.acco.receive.TreceiveaccountKey;

import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Registers as a receivable of the account the part of a voucher item its funds did not cover, on
 * the collection template of the item's definition, under the voucher's message.
 */
public class ReceiveRegister {

    public ReceiveRegister(Voucher pVoucher, Item pItem, BigDecimal pAmmount) throws Exception {
        Movement movement = pItem.getMovement();
        Templetereceiveaccount template = FinancialHelper.getInstance().getTempletereceiveaccount(
                movement.getCpersona_compania(), pItem.getTitemdefinition().getCcodigoplantilla());
        if (template == null)
            throw new TorravioException("DVI265", "PLANTILLA DE CUENTAS POR COBRAR {0} NO DEFINIDA",
                    pItem.getTitemdefinition().getCcodigoplantilla());
        // The key combines account, company, the default expiry timestamp and the current clock
        // time as the moment of creation, with a fixed last part.
        TreceiveaccountKey key = new TreceiveaccountKey(movement.getCcuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                movement.getCpersona_compania(), new Timestamp(System.currentTimeMillis()), "299912");
        // Stamped with the database timestamp and the transaction's accounting date, so the
        // receivable dates from the posting being processed.
        Treceiveaccount receiveaccount = new Treceiveaccount(key, ApplicationDates.getDBTimestamp(),
                TransactionHelper.getTransactionData().getAccountingdate());
        receiveaccount.setPrioridad(template.getPrioridad());
        receiveaccount.setSobregira(template.getSobregira());
        receiveaccount.setCobroparcial(template.getCobroparcial());
        receiveaccount.setMinimoacobrar(template.getMinimoacobrar());
        // The due date stays the default expiry date unless the template gives a term; then it is
        // the accounting date moved by that term through Dates.addYearBased.
        Dates dates = new Dates(ApplicationDates.DEFAULT_EXPIRY_DATE);
        if (template.getPlazo() != null) {
            dates = new Dates(TransactionHelper.getTransactionData().getAccountingdate());
            dates.addYearBased(template.getPlazo());
        }
        receiveaccount.setFvencimiento(dates.getDate());
        receiveaccount.setNumerodocumento(movement.getNumerodocumento());
        receiveaccount.setCconcepto(movement.getCconcepto());
        receiveaccount.setDetalle(pVoucher.getFinancialRequest().getDescription());
        // The template's subsystem, transaction, version and item are copied for three stages of
        // the receivable: its registration, each collection and its expiry.
        receiveaccount.setCsubsistema_registro(template.getCsubsistema_registro());
        receiveaccount.setCtransaccion_registro(template.getCtransaccion_registro());
        receiveaccount.setVersiontransaccion_registro(template.getVersiontransaccion_registro());
        receiveaccount.setRubro_registro(template.getRubro_registro());
        receiveaccount.setCsubsistema_cobro(template.getCsubsistema_cobro());
        receiveaccount.setCtransaccion_cobro(template.getCtransaccion_cobro());
        receiveaccount.setVersiontransaccion_cobro(template.getVersiontransaccion_cobro());
        receiveaccount.setRubro_cobro(template.getRubro_cobro());
        receiveaccount.setCsubsistema_vencimiento(template.getCsubsistema_vencimiento());
        receiveaccount.setCtransaccion_vencimiento(template.getCtransaccion_vencimiento());
        receiveaccount.setVersiontransaccion_vencimiento(template.getVersiontransaccion_vencimiento());
        receiveaccount.setRubro_vencimiento(template.getRubro_vencimiento());
        receiveaccount.setCmoneda(movement.getCmoneda_cuenta());
        receiveaccount.setMontooriginal(pAmmount);
        receiveaccount.setMontopendiente(pAmmount);
        // Nothing has been collected yet, so the last collection is zero while the pending amount
        // equals the original.
        receiveaccount.setMontoultimocobro(BigDecimal.ZERO);
        receiveaccount.setPagodeterceros(template.getPagodeterceros());
        // The voucher's message id ties the receivable back to the message that created it.
        receiveaccount.setNumeromensaje(pVoucher.getFinancialRequest().getMessageid());
        TransactionHelper.getTransactionData().addTreceiveaccount(receiveaccount);
    }
}
