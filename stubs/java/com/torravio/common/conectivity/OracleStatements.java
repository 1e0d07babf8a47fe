// Stand-in for the platform's Oracle database: before H2 runs a statement, writes the Oracle forms
// H2 lacks in its own: a session setting (ALTER SESSION) becomes an H2 session variable, and
// SELECT UNIQUE becomes SELECT DISTINCT, and a date bind less a date (Oracle's number of days
// between them) becomes H2's count of the days between them.
package com.torravio.common.conectivity;

import java.util.regex.Pattern;

import org.hibernate.resource.jdbc.spi.StatementInspector;

public class OracleStatements implements StatementInspector {

    private static final long serialVersionUID = 1L;

    private static final Pattern ALTER_SESSION = Pattern.compile("(?is)^\\s*ALTER\\s+SESSION\\s+SET\\s+.*");
    private static final Pattern SELECT_UNIQUE = Pattern.compile("(?i)\\bselect\\s+unique\\b");

    @Override
    public String inspect(String pSql) {
        if (ALTER_SESSION.matcher(pSql).matches()) {
            return "SET @ORACLE_SESSION = 0";
        }
        return daysBetween(SELECT_UNIQUE.matcher(pSql).replaceAll("select distinct"));
    }

    /** ?-to_date(...) written as DATEDIFF(DAY, to_date(...), ?), when the date has no bind of its own. */
    private static String daysBetween(String pSql) {
        int start = pSql.indexOf("?-to_date(");
        if (start < 0) {
            return pSql;
        }
        int end = start + "?-to_date(".length();
        for (int depth = 1; depth > 0 && end < pSql.length(); end++) {
            depth += pSql.charAt(end) == '(' ? 1 : pSql.charAt(end) == ')' ? -1 : 0;
        }
        String date = pSql.substring(start + 2, end);
        if (date.contains("?")) {
            return pSql;
        }
        return pSql.substring(0, start) + "DATEDIFF(DAY, " + date + ", CAST(? AS DATE))" + daysBetween(pSql.substring(end));
    }
}
