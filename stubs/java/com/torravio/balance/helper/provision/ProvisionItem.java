// Stand-in for the platform's provision of one item: its interest, adjustment, daily rate and value-date rows.
package com.torravio.balance.helper.provision;

import com.torravio.hb.persistence.fin.Tvaluedatebalance;
import com.torravio.hb.persistence.trans.Titemdefinition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProvisionItem {

    private final Titemdefinition titemdefinition;
    private final List<Tvaluedatebalance> tvaluedatebalances = new ArrayList<Tvaluedatebalance>();
    private BigDecimal interest;
    private BigDecimal adjustment;
    private BigDecimal dailyRate;

    public ProvisionItem(Titemdefinition pTitemdefinition) {
        this.titemdefinition = pTitemdefinition;
    }

    public Titemdefinition getTitemdefinition() {
        return titemdefinition;
    }

    public void addTvaluedatebalance(Tvaluedatebalance pTvaluedatebalance) {
        tvaluedatebalances.add(pTvaluedatebalance);
    }

    public BigDecimal getInterest() {
        return interest;
    }

    public void setInterest(BigDecimal pInterest) {
        this.interest = pInterest;
    }

    public BigDecimal getAdjustment() {
        return adjustment;
    }

    public void setAdjustment(BigDecimal pAdjustment) {
        this.adjustment = pAdjustment;
    }

    public BigDecimal getDailyRate() {
        return dailyRate;
    }

    public void setDailyRate(BigDecimal pDailyRate) {
        this.dailyRate = pDailyRate;
    }
}
