// Stand-in for the platform's paging helper: fills a table with one page of query rows.
package com.torravio.common.dtoutils;

import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import org.hibernate.ScrollableResults;

public class ScrollToPage {

    /**
     * Replaces the table's records with up to its requested number of rows, the fields named by
     * pColumns in the order of the select list; one more row marks that more pages exist.
     */
    public ScrollToPage(ScrollableResults pResults, Table pTable, String[] pColumns) {
        this(pResults, pTable, pColumns, false);
    }

    /**
     * The same, the results first moved past the rows of the table's earlier pages when
     * pScroll, else read from where they stand (a query that starts at the page).
     */
    public ScrollToPage(ScrollableResults pResults, Table pTable, String[] pColumns, boolean pScroll) {
        if (pScroll && pTable.getPageNumber() != null && pTable.getPageNumber() > 1 && pTable.getRequestedRecords() != null) {
            pResults.scroll((pTable.getPageNumber() - 1) * pTable.getRequestedRecords());
        }
        pTable.clearRecords();
        int count = 0;
        int requested = pTable.getRequestedRecords() == null ? Integer.MAX_VALUE : pTable.getRequestedRecords();
        pTable.setHasMorePages("0");
        while (pResults.next()) {
            if (count == requested) {
                pTable.setHasMorePages("1");
                break;
            }
            Object[] row = pResults.get();
            Record record = new Record();
            record.setNumber(count++);
            for (int i = 0; i < pColumns.length && i < row.length; i++) {
                Field field = new Field(pColumns[i], row[i]);
                field.setOldValue(row[i]);
                record.addField(field);
            }
            pTable.addRecord(record);
        }
    }
}
