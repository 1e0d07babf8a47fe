// Stand-in for the platform's posted item: the item requested, its definition and the movement it wrote.
package com.torravio.fin.common;

import com.torravio.dto.financial.ItemRequest;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.hb.persistence.trans.Titemdefinition;

public class Item {

    private final ItemRequest itemrequest;
    private final Titemdefinition titemdefinition;
    private final Tmovement movement;

    public Item(ItemRequest pItemrequest, Titemdefinition pTitemdefinition, Tmovement pMovement) {
        this.itemrequest = pItemrequest;
        this.titemdefinition = pTitemdefinition;
        this.movement = pMovement;
    }

    public ItemRequest getItemrequest() {
        return itemrequest;
    }

    public Titemdefinition getTitemdefinition() {
        return titemdefinition;
    }

    public Tmovement getMovement() {
        return movement;
    }
}
