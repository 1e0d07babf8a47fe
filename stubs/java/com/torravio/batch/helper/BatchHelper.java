// Stand-in for the platform's batch helper: the configuration of the end of day's processes.
package com.torravio.batch.helper;

import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.gene.Tsubprocessubsystem;

import java.util.List;

public final class BatchHelper {

    private static final BatchHelper INSTANCE = new BatchHelper();

    private BatchHelper() {
    }

    public static BatchHelper getInstance() {
        return INSTANCE;
    }

    /** The subprocesses of a process of a subsystem for a transaction, in their order; null when there is none. */
    @SuppressWarnings("unchecked")
    public List<Tsubprocessubsystem> getTsubprocessubsystem(Integer pCompany, String pSubsystem, String pTransactionSubsystem,
            String pTransaction, String pVersion, String pProcess) throws Exception {
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.gene.Tsubprocessubsystem t where t.pk.cpersona_compania = :company"
                + " and t.pk.csubsistema = :subsystem and t.pk.csubsistema_transaccion = :tsubsystem and t.pk.ctransaccion = :transaction"
                + " and t.pk.versiontransaccion = :version and t.pk.cproceso = :process order by t.orden");
        utilHB.setInteger("company", pCompany);
        utilHB.setString("subsystem", pSubsystem);
        utilHB.setString("tsubsystem", pTransactionSubsystem);
        utilHB.setString("transaction", pTransaction);
        utilHB.setString("version", pVersion);
        utilHB.setString("process", pProcess);
        List<Tsubprocessubsystem> list = utilHB.getList(false);
        return list == null || list.isEmpty() ? null : list;
    }
}
