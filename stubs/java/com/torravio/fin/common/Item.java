// Stand-in for the platform's posted item: the item requested, its definition and the movement it wrote.
package com.torravio.fin.common;

import com.torravio.common.Helper;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.fin.tariff.Tariff;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.trans.Titemdefinition;

import java.math.BigDecimal;
import java.util.List;

public class Item {

    private final ItemRequest itemrequest;
    private final Titemdefinition titemdefinition;
    private final Tmovement movement;
    /** Whether the posting has moved the balance of the item's account by its movement yet. */
    boolean balancemoved;

    public Item(ItemRequest pItemrequest, Titemdefinition pTitemdefinition, Tmovement pMovement) {
        this.itemrequest = pItemrequest;
        this.titemdefinition = pTitemdefinition;
        this.movement = pMovement;
    }

    public ItemRequest getItemrequest() {
        return itemrequest;
    }

    public Integer getCode() {
        return itemrequest.getCode();
    }

    public Titemdefinition getTitemdefinition() {
        return titemdefinition;
    }

    public Tmovement getMovement() {
        return movement;
    }

    /**
     * Gives a priced item the value of its tariff: its movement takes the value, and its balance,
     * once moved, moves by the difference. The stand-in keeps no parent items, so only pItem changes.
     */
    public void completeammountParentitem(List<Item> pItems, Item pItem, List<Integer> pProcessed, BigDecimal pValue,
            String pCurrency, Tariff pTariff) throws Exception {
        Tmovement posted = pItem.getMovement();
        BigDecimal difference = pValue.subtract(posted.getValormonedacuenta());
        if (pItem.balancemoved && posted.getTaccount() != null) {
            FinancialTransaction.moveBalance(posted.getFproceso(), posted.getTaccount(), pItem.getTitemdefinition(),
                    pItem.getItemrequest(), difference);
        }
        posted.setValormonedacuenta(pValue);
        Helper.saveOrUpdate(posted);
    }

    /** Whether the posting saves the item's movement: the stand-in engine saves each one. */
    public boolean isSavemovement() {
        return true;
    }

    /** The tax items charged on an item: the stand-in engine charges no taxes on items. */
    public List<Item> getTaxesItems(List<Item> pItems, Item pItem) {
        return new java.util.ArrayList<Item>();
    }

    /** The value of the given tax items. */
    public BigDecimal getTaxesAmmount(List<Item> pTaxitems) {
        BigDecimal total = BigDecimal.ZERO;
        for (Item item : pTaxitems) {
            total = total.add(item.getMovement().getValormonedacuenta());
        }
        return total;
    }

    /** The percentage of the taxes charged on the item: none in the stand-in engine. */
    public BigDecimal getTaxes(List<Item> pItems) {
        return BigDecimal.ZERO;
    }
}
