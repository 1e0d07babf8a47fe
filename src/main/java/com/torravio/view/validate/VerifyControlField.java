package com.torravio.view.validate;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

/**
 * Checks that a request carries the fields and tables a command reads before it reads them,
 * refusing the request with DVI171 otherwise.
 */
public class VerifyControlField {

    /** The field must be in the request; its value may be empty. */
    public void existField(Detail pDetail, String pField) throws Exception {
        if (pDetail.findFieldByName(pField) == null) {
            throw new TorravioException("DVI171", "CAMPO {0} NO ENVIADO", pField);
        }
    }

    /** The field must be in the request and hold a value. */
    public void existControlField(Detail pDetail, String pField) throws Exception {
        existField(pDetail, pField);
        Object value = pDetail.findFieldByName(pField).getValue();
        if (value == null || value.toString().trim().isEmpty()) {
            throw new TorravioException("DVI171", "CAMPO {0} SIN VALOR", pField);
        }
    }

    /** The table must be in the request. */
    public void existTable(Detail pDetail, String pTable) throws Exception {
        if (pDetail.findTableByName(pTable) == null) {
            throw new TorravioException("DVI171", "TABLA {0} NO ENVIADA", pTable);
        }
    }

    /** The table must be in the request and each of its records must carry the field. */
    public void existFieldInTable(Detail pDetail, String pTable, String pField) throws Exception {
        existTable(pDetail, pTable);
        Table table = pDetail.findTableByName(pTable);
        for (Record record : table.getRecords()) {
            Field field = record.findFieldByName(pField);
            if (field == null) {
                throw new TorravioException("DVI171", "CAMPO {0} NO ENVIADO EN LA TABLA {1}", pField, pTable);
            }
        }
    }
}
