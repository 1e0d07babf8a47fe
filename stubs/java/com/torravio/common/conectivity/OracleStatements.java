// Stand-in for the platform's Oracle database: before H2 runs a statement, writes the Oracle forms
// H2 lacks in its own: a session setting (ALTER SESSION) becomes an H2 session variable, and
// SELECT UNIQUE becomes SELECT DISTINCT.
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
        return SELECT_UNIQUE.matcher(pSql).replaceAll("select distinct");
    }
}
