// Stand-in for the platform's transaction definition: the item definitions of a subsystem,
// transaction and version.
package com.torravio.fin.helper;

import com.torravio.balance.helper.provision.ProvisionItem;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.trans.Titemdefinition;

import java.util.ArrayList;
import java.util.List;

public class Transaction {

    private final List<Titemdefinition> items;

    @SuppressWarnings("unchecked")
    public Transaction(String pSubsystem, String pTransaction, String pVersion) {
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.trans.Titemdefinition t where t.pk.csubsistema = :subsystem"
                + " and t.pk.ctransaccion = :transaction and t.pk.versiontransaccion = :version order by t.pk.rubro");
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        this.items = (List<Titemdefinition>) utilHB.getList(false);
    }

    /** The item definitions of the transaction. */
    public List<Titemdefinition> getTitemsdefinition() {
        return items;
    }

    /** The definition of an item code of the transaction; FIN032 when it has none. */
    public Titemdefinition getTitemdefinition(Integer pCode) {
        for (Titemdefinition item : items) {
            if (item.getPk().getRubro().equals(pCode)) {
                return item;
            }
        }
        throw new TorravioException("FIN032", "RUBRO {0} NO DEFINIDO EN LA TRANSACCION", pCode);
    }

    /**
     * The definition of the transaction's item on a category and balance group for an account
     * status, or for any; FIN032 when it has none.
     */
    public Titemdefinition getTitemdefinition(String pCategory, String pBalancegroup, String pAccountStatus) {
        for (Titemdefinition item : items) {
            if (pCategory.equals(item.getCategoria()) && pBalancegroup.equals(item.getCgrupobalance())
                    && (item.getCestatuscuenta() == null || item.getCestatuscuenta().equals(pAccountStatus))) {
                return item;
            }
        }
        throw new TorravioException("FIN032", "CATEGORIA {0} {1} NO DEFINIDA EN LA TRANSACCION", pCategory, pBalancegroup);
    }

    /** A provision item for each item of the transaction defined for that account status, or for any. */
    public List<ProvisionItem> getProvisionItemsdefinition(String pAccountStatus) {
        List<ProvisionItem> provisionitems = new ArrayList<ProvisionItem>();
        for (Titemdefinition item : items) {
            if (item.getCestatuscuenta() == null || item.getCestatuscuenta().equals(pAccountStatus)) {
                provisionitems.add(new ProvisionItem(item));
            }
        }
        return provisionitems;
    }

    /** The definition of the transaction's item on a category and balance group, whatever its account status; FIN032 when it has none. */
    public Titemdefinition getTitemdefinitionwithoutstatus(String pCategory, String pBalancegroup) {
        for (Titemdefinition item : items) {
            if (pCategory.equals(item.getCategoria()) && pBalancegroup.equals(item.getCgrupobalance())) {
                return item;
            }
        }
        throw new TorravioException("FIN032", "CATEGORIA {0} {1} NO DEFINIDA EN LA TRANSACCION", pCategory, pBalancegroup);
    }

    /**
     * The definition of the transaction's item on a category and balance group for an account status,
     * or for any, whose paired item is of the interest category; FIN032 when it has none.
     */
    public Titemdefinition getTitemdefinitionPasiveInterest(String pCategory, String pBalancegroup, String pAccountStatus,
            String pInterestCategory) {
        for (Titemdefinition item : items) {
            if (pCategory.equals(item.getCategoria()) && pBalancegroup.equals(item.getCgrupobalance())
                    && (item.getCestatuscuenta() == null || item.getCestatuscuenta().equals(pAccountStatus))
                    && item.getRubro_par() != null && pInterestCategory.equals(getTitemdefinition(item.getRubro_par()).getCategoria())) {
                return item;
            }
        }
        throw new TorravioException("FIN032", "CATEGORIA {0} {1} NO DEFINIDA EN LA TRANSACCION", pCategory, pBalancegroup);
    }
}
