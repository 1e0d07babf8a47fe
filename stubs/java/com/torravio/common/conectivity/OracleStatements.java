// Stand-in for the platform's Oracle database: before H2 runs a statement, writes the Oracle forms
// H2 lacks in its own: a session setting (ALTER SESSION) becomes an H2 session variable,
// SELECT UNIQUE becomes SELECT DISTINCT, a date bind less a number of days becomes a DATEADD, and a
// DECODE whose first result is a text gives its other result as text, as Oracle takes its type
// from the first result.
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

    @Override
    public String inspect(String pSql) {
        if (ALTER_SESSION.matcher(pSql).matches()) {
            return "SET @ORACLE_SESSION = 0";
        }
        String sql = SELECT_UNIQUE.matcher(pSql).replaceAll("select distinct");
        sql = BIND_LESS_DAYS.matcher(sql).replaceAll("DATEADD(DAY, -$1, CAST(? AS DATE))");
        return DECODE_TEXT.matcher(sql).replaceAll("decode($1, $2, $3, CAST($4 AS VARCHAR))");
    }
}
