// Stand-in for the platform's generic query: fills each table of the request from the database table of that name.
package com.torravio.processor.query;

import com.torravio.common.Helper;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QueryProcessor {

    private static final Set<String> CONDITIONS = new HashSet<String>(Arrays.asList("=", "<>", "<", ">", "<=", ">=", "LIKE"));

    /**
     * For every table of the detail that names a database table, replaces its records with the
     * requested page of rows that meet its criteria. Criteria on columns the table lacks are
     * passed over; tables the database lacks are left as they are.
     */
    public Detail execute(Detail pDetail) throws Exception {
        for (Table table : pDetail.getTables()) {
            Helper.getSession().doWork(connection -> fill(connection, table));
        }
        return pDetail;
    }

    private static void fill(Connection pConnection, Table pTable) throws java.sql.SQLException {
        Set<String> columns = new HashSet<String>();
        try (ResultSet rs = pConnection.getMetaData().getColumns(null, pConnection.getSchema(), pTable.getName().toUpperCase(), null)) {
            while (rs.next()) {
                columns.add(rs.getString("COLUMN_NAME"));
            }
        }
        if (columns.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM " + pTable.getName().toUpperCase() + " WHERE 1 = 1");
        List<Object> values = new ArrayList<Object>();
        for (Criterion criterion : pTable.getCriteria()) {
            String condition = criterion.getCondition() == null ? "=" : criterion.getCondition().trim().toUpperCase();
            if (columns.contains(criterion.getName().toUpperCase()) && CONDITIONS.contains(condition)
                    && criterion.getValue() != null) {
                sql.append(" AND ").append(criterion.getName().toUpperCase()).append(' ').append(condition).append(" ?");
                values.add(criterion.getValue());
            }
        }
        int page = pTable.getPageNumber() == null ? 1 : pTable.getPageNumber();
        int size = pTable.getRequestedRecords() == null ? 20 : pTable.getRequestedRecords();
        sql.append(" OFFSET ? ROWS FETCH NEXT ? ROWS ONLY");
        values.add((page - 1) * size);
        values.add(size + 1);
        try (PreparedStatement statement = pConnection.prepareStatement(sql.toString())) {
            for (int i = 0; i < values.size(); i++) {
                statement.setObject(i + 1, values.get(i));
            }
            try (ResultSet rs = statement.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                pTable.clearRecords();
                pTable.setHasMorePages("0");
                int count = 0;
                while (rs.next()) {
                    if (count == size) {
                        pTable.setHasMorePages("1");
                        break;
                    }
                    Record record = new Record();
                    record.setNumber(count++);
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        Field field = new Field(meta.getColumnName(i), rs.getObject(i));
                        field.setOldValue(field.getValue());
                        record.addField(field);
                    }
                    pTable.addRecord(record);
                }
            }
        }
    }
}
