/*
 * When a credit is posted, records the first item's amount as pending confirmation on that item's
 * account, with a value date that is the accounting date unless the request carries
 * FECHACONFIRMACION. Reversal deletes the pending rows written under the reversed message id.
 * fillAccount must run before the key is built, as it sets taccount from the thread's transaction
 * data.
 */
package com.torravio.view.command.transaction;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.BeginTransactionCommand;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Taccountbyconfirm;
import com.torravio.hb.persistence.acco.view.TaccountbyconfirmKey;

import java.sql.Date;

import org.hibernate.SQLQuery;

/***
 * Registra el monto del credito pendiente de confirmacion de la cuenta
 */
public class CreditWithEfectiveHold implements BeginTransactionCommand {

    /***
     * Cuenta del primer item de la transaccion
     */
    private Taccount taccount;
    
    /**
     * Native SQL that removes every pending row written by the message being reversed.
     */
    private static final String SQL = "delete tcuentamontosporconfirmar where numeromensaje = :reversemessage ";

    public void executeNormal(Voucher pVoucher) throws Exception {
        Date confirmationDate = pVoucher.getFinancialRequest().getAccountingdate();
        Detail detail = RequestData.getDetail();
        // When this field is absent the accounting date is kept as the confirmation date.
        Field fconfirmacion = detail.findFieldByName("FECHACONFIRMACION");
        if (fconfirmacion != null)
            confirmationDate =
                    (Date) BeanManager.convertObject(fconfirmacion.getValue(), Date.class);
        this.fillAccount(pVoucher);
        // Keyed by account, current database timestamp and company.
        TaccountbyconfirmKey key =
                new TaccountbyconfirmKey(this.taccount.getPk().getCcuenta(),
                        ApplicationDates.getInstance().getDataBaseTimestamp(),
                        this.taccount.getPk().getCpersona_compania());
        Taccountbyconfirm taccountbyconfirm = new Taccountbyconfirm(key);
        // fcontable takes the accounting date and fvalor the confirmation date.
        taccountbyconfirm.setFcontable(pVoucher.getFinancialRequest().getAccountingdate());
        taccountbyconfirm.setFvalor(confirmationDate);
        taccountbyconfirm
                .setMonto(((ItemRequest) pVoucher.getFinancialRequest().getItems().get(0))
                        .getAmount());
        // This message id is what executeReverse matches to delete the row.
        taccountbyconfirm.setNumeromensaje(pVoucher.getFinancialRequest().getMessageid());
        Helper.save(taccountbyconfirm);
    }

    public void executeReverse(Voucher pVoucher) throws Exception {
        SQLQuery sql = Helper.getSession().createSQLQuery(SQL);
        sql.setString("reversemessage", pVoucher.getFinancialRequest().getMessageidreverse());
        sql.executeUpdate();
    }

    
    
    private void fillAccount(Voucher pVoucher) throws Exception {
        // The first item decides the account; the thread's transaction data must already hold that
        // account.
        ItemRequest item = (ItemRequest) pVoucher.getFinancialRequest().getItems().get(0);
        this.taccount =
                TransactionHelper.getTransactionData().getAccount(item.getAccountcompany(),
                        item.getAccount());
    }   
}
