// Stand-in for the platform's account retention table, whose providence number the module names numerodocumento and numeroprovidencia: a row written with one gets the other.
package com.torravio.common.conectivity;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.TriggerAdapter;

public class ProvidenceNumber extends TriggerAdapter {

    @Override
    public void fire(Connection pConnection, ResultSet pOldRow, ResultSet pNewRow) throws SQLException {
        if (pNewRow.getString("NUMEROPROVIDENCIA") == null) {
            pNewRow.updateString("NUMEROPROVIDENCIA", pNewRow.getString("NUMERODOCUMENTO"));
        }
    }
}
