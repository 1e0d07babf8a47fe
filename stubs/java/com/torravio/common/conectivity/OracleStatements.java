// Stand-in for the platform's Oracle database: before H2 runs a statement, writes the Oracle forms
// H2 lacks in its own: a session setting (ALTER SESSION) becomes an H2 session variable,
// SELECT UNIQUE becomes SELECT DISTINCT, a date bind less a number of days becomes a DATEADD, a
// DECODE whose first result is a text gives its other result as text, as Oracle takes its type
// from the first result, a date bind less a date (Oracle's number of days between them) becomes
// H2's count of the days between them, a bind selected alone from DUAL and less a date is a
// timestamp, EXTRACT and COUNT answer a number as Oracle's do, and TRUNC of a bind alone truncates it as a date.
package com.torravio.common.conectivity;

import java.util.regex.Pattern;

import org.hibernate.resource.jdbc.spi.StatementInspector;

public class OracleStatements implements StatementInspector {

    private static final long serialVersionUID = 1L;

    private static final Pattern ALTER_SESSION = Pattern.compile("(?is)^\\s*ALTER\\s+SESSION\\s+SET\\s+.*");
    private static final Pattern SELECT_UNIQUE = Pattern.compile("(?i)\\bselect\\s+unique\\b");
    private static final Pattern BIND_LESS_DAYS = Pattern.compile("\\?\\s*-\\s*(\\d+)\\b");
    private static final Pattern DECODE_TEXT = Pattern.compile(
            "(?i)\\bdecode\\(\\s*([\\w.]+)\\s*,\\s*([^,()]+?)\\s*,\\s*('[^']*')\\s*,\\s*([\\w.]+)\\s*\\)");
    private static final Pattern BIND_LESS_DATE = Pattern.compile("(?i)\\bselect\\s+\\?\\s+from\\s+dual\\s*\\)\\s*-");
    private static final Pattern EXTRACT = Pattern.compile("(?i)\\bextract\\s*\\(");
    private static final Pattern COUNT = Pattern.compile("(?i)\\bcount\\s*\\(");
    private static final Pattern TRUNC_BIND = Pattern.compile("(?i)\\btrunc\\(\\s*\\?\\s*\\)");

    @Override
    public String inspect(String pSql) {
        if (ALTER_SESSION.matcher(pSql).matches()) {
            return "SET @ORACLE_SESSION = 0";
        }
        String sql = BIND_LESS_DATE.matcher(SELECT_UNIQUE.matcher(pSql).replaceAll("select distinct"))
                .replaceAll("select CAST(? AS TIMESTAMP) from dual) -");
        sql = BIND_LESS_DAYS.matcher(sql).replaceAll("DATEADD(DAY, -$1, CAST(? AS DATE))");
        sql = DECODE_TEXT.matcher(sql).replaceAll("decode($1, $2, $3, CAST($4 AS VARCHAR))");
        sql = TRUNC_BIND.matcher(sql).replaceAll("trunc(CAST(? AS TIMESTAMP))");
        // EXTRACT(...) as (1.0 * EXTRACT(...)) and COUNT(...) as CAST(COUNT(...) AS NUMERIC), numbers as Oracle's
        return wrap(COUNT, "CAST(", " AS NUMERIC)", wrap(EXTRACT, "(1.0 * ", ")", daysBetween(sql)));
    }

    /** Each call the pattern opens, up to its closing parenthesis, written between pBefore and pAfter. */
    private static String wrap(Pattern pCall, String pBefore, String pAfter, String pSql) {
        java.util.regex.Matcher matcher = pCall.matcher(pSql);
        if (!matcher.find()) {
            return pSql;
        }
        int end = close(pSql, matcher.end());
        return pSql.substring(0, matcher.start()) + pBefore + pSql.substring(matcher.start(), end) + pAfter + wrap(pCall, pBefore, pAfter, pSql.substring(end));
    }

    /** The index after the parenthesis that closes the one opened before pFrom. */
    private static int close(String pSql, int pFrom) {
        int end = pFrom;
        for (int depth = 1; depth > 0 && end < pSql.length(); end++) {
            depth += pSql.charAt(end) == '(' ? 1 : pSql.charAt(end) == ')' ? -1 : 0;
        }
        return end;
    }

    /** ?-to_date(...) written as DATEDIFF(DAY, to_date(...), ?), when the date has no bind of its own. */
    private static String daysBetween(String pSql) {
        int start = pSql.indexOf("?-to_date(");
        if (start < 0) {
            return pSql;
        }
        int end = close(pSql, start + "?-to_date(".length());
        String date = pSql.substring(start + 2, end);
        if (date.contains("?")) {
            return pSql;
        }
        return pSql.substring(0, start) + "DATEDIFF(DAY, " + date + ", CAST(? AS DATE))" + daysBetween(pSql.substring(end));
    }
}
