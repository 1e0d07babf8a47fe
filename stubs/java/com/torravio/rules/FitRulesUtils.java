// Stand-in for the platform's rules engine answering every row of a rule that fits: the rows of
// STANDIN_RULES (see RuleHelper), each condition NAME=value met when the given value compares to
// it by the given operator (=, <>, <, <=, >, >=; as numbers when both are numbers).
package com.torravio.rules;

import com.torravio.rules.helper.RuleHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FitRulesUtils {

    private static final FitRulesUtils INSTANCE = new FitRulesUtils();

    private FitRulesUtils() {
    }

    public static FitRulesUtils getInstance() {
        return INSTANCE;
    }

    /** The results of each row of the rule whose conditions the parameters ({value, operator}) meet, in order. */
    public List<Map<String, Object>> getAllResults(Integer pRule, Map<String, Object[]> pParameters) {
        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        for (Object[] row : RuleHelper.rows(pRule)) {
            boolean fits = true;
            for (Map.Entry<String, String> condition : RuleHelper.pairs((String) row[0]).entrySet()) {
                Object[] parameter = pParameters.get(condition.getKey());
                fits &= parameter != null && parameter[0] != null && meets(parameter[0].toString(), (String) parameter[1], condition.getValue());
            }
            if (fits) {
                results.add(new HashMap<String, Object>(RuleHelper.pairs((String) row[1])));
            }
        }
        return results;
    }

    private static boolean meets(String pValue, String pOperator, String pRuleValue) {
        int order;
        try {
            order = new BigDecimal(pValue).compareTo(new BigDecimal(pRuleValue));
        } catch (NumberFormatException e) {
            order = pValue.compareTo(pRuleValue);
        }
        switch (pOperator) {
            case "<>": return order != 0;
            case "<": return order < 0;
            case "<=": return order <= 0;
            case ">": return order > 0;
            case ">=": return order >= 0;
            default: return order == 0;
        }
    }
}
