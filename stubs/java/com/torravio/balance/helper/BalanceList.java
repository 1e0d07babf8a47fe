// Stand-in for the platform's list of balance rows, searchable by the fields of their keys.
package com.torravio.balance.helper;

import java.util.ArrayList;
import java.util.Objects;

public class BalanceList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    public BalanceList() {
    }

    public BalanceList(java.util.Collection<T> pRows) {
        super(pRows);
    }

    /** The row of a category in any balance group. */
    public T getBalanceByCategory(String pCategory, Integer pSubaccount, Integer pSequence, Integer pBranch,
            Integer pOffice, String pCurrency) throws Exception {
        return getBalanceByCategory(pCategory, null, pSubaccount, pSequence, pBranch, pOffice, pCurrency);
    }

    /**
     * The row of a category and balance group (any group when null) at a branch, office and currency;
     * a field its key does not hold (a credit-view balance has no branch) does not narrow the search.
     */
    public T getBalanceByCategory(String pCategory, String pGroup, Integer pSubaccount, Integer pSequence,
            Integer pBranch, Integer pOffice, String pCurrency) throws Exception {
        for (T row : this) {
            Object pk = row.getClass().getMethod("getPk").invoke(row);
            if (Objects.equals(pCategory, get(pk, "Categoria"))
                    && (pGroup == null || Objects.equals(pGroup, get(pk, "Cgrupobalance")))
                    && Objects.equals(pSubaccount, get(pk, "Subcuenta"))
                    && same(pk, "Csucursal", pBranch) && same(pk, "Coficina", pOffice)
                    && same(pk, "Cmoneda_cuenta", pCurrency)) {
                return row;
            }
        }
        return null;
    }

    /** The balance in the account's currency of the row of a category, null without one. */
    public java.math.BigDecimal getAccountValue(String pCategory, Integer pSubaccount, Integer pSequence, Integer pBranch,
            Integer pOffice, String pCurrency) throws Exception {
        T row = getBalanceByCategory(pCategory, pSubaccount, pSequence, pBranch, pOffice, pCurrency);
        return row == null ? null : (java.math.BigDecimal) row.getClass().getMethod("getSaldomonedacuenta").invoke(row);
    }

    private static Object get(Object pKey, String pProperty) throws Exception {
        return pKey.getClass().getMethod("get" + pProperty).invoke(pKey);
    }

    private static boolean same(Object pKey, String pProperty, Object pValue) throws Exception {
        try {
            return Objects.equals(pValue, get(pKey, pProperty));
        } catch (NoSuchMethodException e) {
            return true;
        }
    }
}
