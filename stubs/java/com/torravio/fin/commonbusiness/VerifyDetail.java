// Stand-in for the platform's check that a request carries the tables and fields a command reads.
package com.torravio.fin.commonbusiness;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

public class VerifyDetail {

    private final Detail detail;

    public VerifyDetail(Detail pDetail) {
        this.detail = pDetail;
    }

    /** Refuses a request without the field or with the field empty. */
    public void existControlField(String pField) throws Exception {
        Object value = detail.findFieldByName(pField) == null ? null : detail.findFieldByName(pField).getValue();
        if (value == null || value.toString().trim().isEmpty()) {
            throw new TorravioException("GEN003", "CAMPO {0} NO ENVIADO", pField);
        }
    }

    /** Refuses a request without the table. */
    public void existTable(String pTable) throws Exception {
        if (detail.findTableByName(pTable) == null) {
            throw new TorravioException("GEN001", "TABLA {0} NO ENVIADA", pTable);
        }
    }

    /** Refuses a request without the table or with a record of it lacking the field. */
    public void existFieldInTable(String pTable, String pField) throws Exception {
        existTable(pTable);
        Table table = detail.findTableByName(pTable);
        for (Record record : table.getRecords()) {
            if (record.findFieldByName(pField) == null) {
                throw new TorravioException("GEN002", "CAMPO {0} NO ENVIADO EN LA TABLA {1}", pField, pTable);
            }
        }
    }
}
