// Stand-in for the platform's Oracle dialect: H2's dialect with Oracle's row limiting, which H2 takes in Oracle mode.
package com.torravio.common.conectivity;

import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.pagination.LimitHandler;
import org.hibernate.dialect.pagination.Oracle12LimitHandler;

public class H2OracleDialect extends H2Dialect {

    @Override
    public LimitHandler getLimitHandler() {
        return Oracle12LimitHandler.INSTANCE;
    }
}
