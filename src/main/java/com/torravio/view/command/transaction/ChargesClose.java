package com.torravio.view.command.transaction;

import com.torravio.common.helper.Constant;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.fin.common.Item;
import com.torravio.fin.common.Voucher;
import com.torravio.fin.helper.ProcessTransactionCommand;
import com.torravio.fin.tariff.Tariff;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/***
 * Transaccion sobre cierre de cuentas
 *
 */
public class ChargesClose implements ProcessTransactionCommand {
    /**
     * Codes of items already priced; passed to completeammountParentitem.
     */
    private List<Integer> processeditem;

    private List<Item> items;

    /***
     * Metodo para aplicar una transaccion en honor a una tarifa
     */
    public void executeNormal(Voucher pVoucher) throws Exception {
        // Reset on every voucher.
        this.processeditem = new ArrayList<Integer>();
        this.items = pVoucher.getItems();
        this.process(pVoucher);
    }

    /**
     * Reversal does nothing.
     */
    public void executeReverse(Voucher pVoucher) throws Exception {
    }

    /***
     * Metodo que me calcula el monto que va a ser sobre el cual se va a calcular la tarifa a ser aplicada
     * @param pVoucher
     * @throws Exception
     */
    private void process(Voucher pVoucher) throws Exception {
        BigDecimal amount = Constant.BD_ZERO;
        amount = pVoucher.getDebitamount();

        this.adjustTariff(pVoucher, amount);
    }
    

    /***
     * Proceso de ajuste de tarifas de acuerdo a la naturaleza de la transaccion
     * @param pVoucher
     * @param pAmount
     * @throws Exception
     */
    private void adjustTariff(Voucher pVoucher, BigDecimal pAmount) throws Exception {
        for (Item item : this.items) {
            String havetariff = item.getTitemdefinition().getTienetarifario();
            // Items whose tienetarifario is null or "0" are not priced.
            if (havetariff != null && havetariff.compareTo("0") != 0) {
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
    private void processItem(Item item, FinancialRequest frequest, BigDecimal pAmount)
                                                                                      throws Exception {
        BigDecimal valor = Constant.BD_ZERO;

        Tariff rate =
            new Tariff(item.getMovement().getTaccount(), frequest, item.getCode(), pAmount);
        valor = rate.calculate();
        // For items that are not clones, the calculated tariff is stored on the movement, and a
        // movement amount already above zero replaces it: tariff 2.50 with movement 3.00 passes on
        // 3.00.
        if (!item.getItemrequest().isClone()) {
            item.getMovement().setValorcalculotarifario(valor);

            if (item.getMovement().getValormonedacuenta().compareTo(Constant.BD_ZERO) > 0) {
                valor = item.getMovement().getValormonedacuenta();

            }

        }

        // Added before completeammountParentitem so that call sees this item as processed.
        this.processeditem.add(item.getCode());
        item.completeammountParentitem(this.items, item, this.processeditem, valor,
                rate.getAbstractTariff().getCmoneda(), rate);
    }
}
