// Stand-in for the platform's rules engine: a rule is the rows of the stand-in's table STANDIN_RULES,
// each a set of conditions ("NAME=value;...") and the results it gives ("NAME=value;..."); the
// first row in order whose conditions all equal the given ones answers.
package com.torravio.rules.helper;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RuleHelper {

    private static final RuleHelper INSTANCE = new RuleHelper();

    private RuleHelper() {
    }

    public static RuleHelper getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public Map<String, Object> executeRule(int pRule, Map<String, Object> pConditions) {
        for (Object[] row : rows(pRule)) {
            boolean matches = true;
            for (Map.Entry<String, String> condition : pairs((String) row[0]).entrySet()) {
                Object value = pConditions.get(condition.getKey());
                matches &= value != null && value.toString().equals(condition.getValue());
            }
            if (matches) {
                return new HashMap<String, Object>(pairs((String) row[1]));
            }
        }
        throw new TorravioException("RUL001", "NINGUNA CONDICION DE LA REGLA {0} SE CUMPLE", pRule);
    }

    /** The conditions and results of each row of a rule, in order. */
    @SuppressWarnings({"unchecked", "deprecation"})
    public static List<Object[]> rows(int pRule) {
        return Helper.createSQLQuery("SELECT CONDICIONES, RESULTADOS FROM STANDIN_RULES WHERE REGLA = :rule ORDER BY ORDEN")
                .setParameter("rule", pRule).list();
    }

    public static Map<String, String> pairs(String pText) {
        Map<String, String> pairs = new HashMap<String, String>();
        if (pText != null) {
            for (String pair : pText.split(";")) {
                if (pair.contains("=")) {
                    pairs.put(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
                }
            }
        }
        return pairs;
    }
}
