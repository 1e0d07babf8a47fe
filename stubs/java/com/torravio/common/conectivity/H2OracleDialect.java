// Stand-in for the platform's Oracle dialect: H2's dialect with Oracle's row limiting and substr,
// which H2 takes in Oracle mode, native queries whose select list repeats a column name, as Oracle's driver allows,
// a native query's count as a BigDecimal, as Oracle answers its NUMBER, and a column of nulls ('' is null
// on Oracle) as text.
package com.torravio.common.conectivity;

import org.hibernate.dialect.ColumnAliasExtractor;
import org.hibernate.dialect.function.StandardSQLFunction;
import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.pagination.LimitHandler;
import org.hibernate.dialect.pagination.Oracle12LimitHandler;
import org.hibernate.type.StandardBasicTypes;

public class H2OracleDialect extends H2Dialect {

    /** Oracle's substr, which HQL may call in a select list; H2 runs it as it is. */
    public H2OracleDialect() {
        registerFunction("substr", new StandardSQLFunction("substr", StandardBasicTypes.STRING));
        registerHibernateType(java.sql.Types.BIGINT, StandardBasicTypes.BIG_DECIMAL.getName());
        registerHibernateType(java.sql.Types.NULL, StandardBasicTypes.STRING.getName());
    }

    @Override
    public LimitHandler getLimitHandler() {
        return Oracle12LimitHandler.INSTANCE;
    }

    /** A column label already used earlier in the row is told apart by its table, as TABLE.COLUMN. */
    @Override
    public ColumnAliasExtractor getColumnAliasExtractor() {
        return (metaData, position) -> {
            String label = metaData.getColumnLabel(position);
            for (int i = 1; i < position; i++) {
                if (label.equalsIgnoreCase(metaData.getColumnLabel(i))) {
                    return metaData.getTableName(position) + "." + metaData.getColumnName(position);
                }
            }
            return label;
        };
    }
}
