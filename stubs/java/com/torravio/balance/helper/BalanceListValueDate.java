// Stand-in for the platform's list of value-date balance rows of an account.
package com.torravio.balance.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BalanceListValueDate<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    /** The rows of a category, balance group and subaccount, in their order. */
    public List<T> getBalances(String pCategory, String pGroup, Integer pSubaccount) throws Exception {
        List<T> rows = new ArrayList<T>();
        for (T row : this) {
            Object pk = row.getClass().getMethod("getPk").invoke(row);
            if (Objects.equals(pCategory, pk.getClass().getMethod("getCategoria").invoke(pk))
                    && Objects.equals(pGroup, pk.getClass().getMethod("getCgrupobalance").invoke(pk))
                    && Objects.equals(pSubaccount, pk.getClass().getMethod("getSubcuenta").invoke(pk))) {
                rows.add(row);
            }
        }
        return rows;
    }
}
