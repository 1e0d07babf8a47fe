/*
 * Charges the ITF-category tariffs of a debit only on the part its account's payroll balance does
 * not cover. executeNormal takes the first cash movement among the voucher's items and that
 * account's cash balance, and stops when there is no such movement or balance, or the payroll
 * balance is null or zero. process records how much of the movement the payroll balance covers and
 * passes the remainder to adjustTariff, which recalculates each ITF or ITFCA item's tariff on it.
 * Reversal does nothing.
 */
package com.torravio.view.command.transaction;

import com.torravio.balance.Movement;
import com.torravio.balance.helper.BalanceList;
import com.torravio.common.ApplicationDates;
import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.common.Item;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.ProcessTransactionCommand;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.fin.Tbalance;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.view.acco.AccountBalances;
import com.torravio.view.acco.BalanceTypes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/***
 * Transaccion sobre debitos con saldo de planilla
 *
 */
public class DebitPayRoll implements ProcessTransactionCommand {

    /**
     * Codes of items handled in this call, passed to completeammountParentitem; reset at each
     * executeNormal.
     */
    private List<Integer> processeditem;

    /**
     * The voucher's items, shared by every step of one executeNormal.
     */
    private List<Item> items;

    /***
     * Metodo para aplicar una transaccion en honor a una tarifa
     */
    public void executeNormal(Voucher pVoucher) throws Exception
    {
        this.processeditem = new ArrayList<Integer>();
        this.items = pVoucher.getItems();
        Tmovement mov=this.getTmovement();
        if(mov!=null)
        {
            Tbalance tbalance=this.getTbalance(mov);
            if(tbalance==null)
                return;
            BigDecimal payRollBalance=tbalance.getSaldoplanilla();
            if(payRollBalance==null || (payRollBalance.compareTo(Constant.BD_ZERO)==0))
                return;
            this.process(pVoucher, mov, payRollBalance);
        }
    }

    public void executeReverse(Voucher pVoucher) throws Exception
    {}

    /***
     * Metodo que me calcula el monto que va a ser sobre el cual se va a calcular la tarifa a ser aplicada
     * @param pVoucher
     * @throws Exception
     */
    @SuppressWarnings("deprecation")
    private void process(Voucher pVoucher,Tmovement pTmovement,BigDecimal pPayRollBalance) throws Exception
    {
        BigDecimal movementValue=pTmovement.getValormonedacuenta();
        BigDecimal amount = Constant.BD_ZERO;
        
        // Payroll 500 against a 300 movement covers it all and leaves 0 to tax; payroll 200 covers
        // 200 and leaves 100.
        if(pPayRollBalance.compareTo(movementValue)>=0)
            pTmovement.setValorplanilla(movementValue);
        else
        {
            pTmovement.setValorplanilla(pPayRollBalance);
            amount = movementValue.subtract(pPayRollBalance);
        }
        this.adjustTariff(pVoucher, amount);
    }

    /***
     * Proceso de ajuste de tarifas de acuerdo a la naturaleza de la transaccion
     * @param pVoucher
     * @param pAmount
     * @throws Exception
     */
    @SuppressWarnings("deprecation")
    private void adjustTariff(Voucher pVoucher, BigDecimal pAmount) throws Exception
    {
        for (Item item : this.items)
        {
            String havetariff = item.getTitemdefinition().getTienetarifario();
            // A null or "0" tariff flag means the item has no tariff.
            if (havetariff != null && havetariff.compareTo("0") != 0)
            {
                //filter for ITF and ITFCA
                boolean isITF=((item.getTitemdefinition().getCategoria()).compareTo("ITF")==0);
                if(!isITF)
                    isITF=((item.getTitemdefinition().getCategoria()).compareTo("ITFCA")==0);
                if(isITF)
                    this.processItem(item, pVoucher.getFinancialRequest(), pAmount);
            }
        }
    }


    /***
     * Calculo de tarifas a aplicar
     * @param item
     * @param frequest
     * @param pAmount
     * @throws Exception
     */
    @SuppressWarnings("deprecation")
    private void processItem(Item item, FinancialRequest frequest, BigDecimal pAmount)
                                                                                      throws Exception
    {
        BigDecimal valor = Constant.BD_ZERO;

        Tariff rate =
            new Tariff(item.getMovement().getTaccount(), frequest, item.getCode(), pAmount);
        // The tariff is calculated on the uncovered amount for this item's code and account.
        valor = rate.calculate();

        // For items that are not clones, the result is stored on the movement, but a positive
        // account-currency value already on the movement replaces it as the value passed on.
        if (!item.getItemrequest().isClone())
        {
            item.getMovement().setValorcalculotarifario(valor);

            if (item.getMovement().getValormonedacuenta().compareTo(Constant.BD_ZERO) > 0)
                valor = item.getMovement().getValormonedacuenta();
        }

        // Added before the call, so the list passed in already contains this item's code.
        this.processeditem.add(item.getCode());
        item.completeammountParentitem(this.items, item, this.processeditem, valor,
                rate.getAbstractTariff().getCmoneda(), rate);
    }
    
    private Tmovement getTmovement() throws Exception
    {
        Movement movement=null;
        for (Item obj : this.items)
        {
            // The first item whose movement has the cash category is used; later cash movements
            // are ignored.
            if((obj.getMovement().getCategoria()).compareTo(BalanceTypes.CASH.getCategory())==0)
            {
                movement=obj.getMovement();
                break;
            }
        }
        return (Tmovement)movement;
    }
    
    @SuppressWarnings("deprecation")
    private Tbalance getTbalance(Tmovement pTmovement) throws Exception
    {
        Tbalance tbalance=null;
        // The account is taken from the thread's transaction data by the movement's company and
        // account.
        Taccount taccount=TransactionHelper.getTransactionData().getAccount(pTmovement.getCpersona_compania(),
                                                                            pTmovement.getCcuenta());
        // Balances as of the default expiry date; the first cash-category balance is returned, or
        // null when there is none.
        AccountBalances accountBalances=new AccountBalances(taccount,ApplicationDates.getDefaultExpiryDate());
        BalanceList<Tbalance> tbalances=accountBalances.getTbalances();
        if(tbalances!=null)
        {
            for (Tbalance obj : tbalances)
            {
                if((obj.getPk().getCategoria()).compareTo(BalanceTypes.CASH.getCategory())==0)
                {
                    tbalance=obj;
                    break;
                }
            }
        }
        return tbalance;
    }
}
