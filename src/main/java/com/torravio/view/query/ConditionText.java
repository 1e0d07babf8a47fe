package com.torravio.view.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A condition a request writes as text: an operator and its values, for example
 * {@code NOT IN ('01', '02')} or {@code = '0002'}. The operator, one of a fixed list, goes into the
 * statement and the values are bound as parameters.
 */
final class ConditionText {

    private static final String VALUE = "'(?:[^']|'')*'|[^\\s,()']+";
    private static final Pattern TEXT = Pattern.compile("\\s*(<>|!=|<=|>=|=|<|>|(?:NOT\\s+)?(?:IN|LIKE)\\b)?\\s*(\\(?\\s*(?:(?:"
            + VALUE + ")(?:\\s*,\\s*(?:" + VALUE + "))*)?\\s*\\)?)\\s*", Pattern.CASE_INSENSITIVE);

    private ConditionText() {
    }

    /** The operator of the text, "=" when it names none. */
    static String operator(String pText) {
        String operator = matcher(pText).group(1);
        return operator == null ? "=" : operator.toUpperCase().replaceAll("\\s+", " ");
    }

    /** The values of the text, unquoted, or pValue alone when the text holds none. */
    static List<Object> values(String pText, Object pValue) {
        List<Object> values = new ArrayList<Object>();
        Matcher value = Pattern.compile(VALUE).matcher(matcher(pText).group(2));
        while (value.find()) {
            String text = value.group();
            values.add(text.startsWith("'") ? text.substring(1, text.length() - 1).replace("''", "'") : text);
        }
        if (values.isEmpty() && pValue != null) {
            return Collections.singletonList(pValue);
        }
        return values;
    }

    private static Matcher matcher(String pText) {
        Matcher matcher = TEXT.matcher(pText == null ? "" : pText);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Condicion no valida: " + pText);
        }
        return matcher;
    }
}
