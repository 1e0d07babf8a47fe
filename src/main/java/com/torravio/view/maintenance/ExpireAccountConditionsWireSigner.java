/*
 * Expires the current wire-signer rows of an account when a withdrawal-amount condition is
 * removed. executeNormal walks the TCUENTACONDICIONESGIROMONTOS records and acts only on those
 * whose VERSIONCONTROL is "-1". For each such record, getSigners queries the signers of that
 * account, condition, sub-condition and company that are still open. expireRecords reloads each
 * signer by key and expires it.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.view.Taccountconditionswiresigner;
import com.torravio.hb.persistence.acco.view.TaccountconditionswiresignerKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

public class ExpireAccountConditionsWireSigner extends MaintenanceCommand {
    
    private static final long serialVersionUID = 1L;
    /**
     * Open rows are those whose fhasta equals the default expiry timestamp; rows already expired
     * are not returned.
     */
    private static final String HQL_TACCOUNTCONDITIONSWIRESIGNER = 
        "from com.torravio.hb.persistence.acco.view.Taccountconditionswiresigner tacws " +
        "where tacws.pk.ccuenta = :account " +
        "and tacws.pk.ccondiciongiro = :condition " +
        "and tacws.pk.scondiciongiromonto = :scondition " +
        "and tacws.pk.cpersona_compania = :cia " +
        "and tacws.pk.fhasta = :v_timestamp";
    
    private void expireRecords(Record r, Detail pDetail) throws Exception {
        List<Taccountconditionswiresigner> taccountconditionswiresigner = getSigners(r, pDetail);
        for (Taccountconditionswiresigner racws : taccountconditionswiresigner) {
            // The rebuilt key uses the same default expiry timestamp as the query filter, so it
            // names the open row just found, which is reloaded through Helper.getBean before
            // expiring.
            TaccountconditionswiresignerKey tacwsk = new TaccountconditionswiresignerKey(racws.getPk().getCcuenta(), racws.getPk().getCpersona_compania(), racws.getPk().getCcondiciongiro(), racws.getPk().getScondiciongiromonto(), racws.getPk().getCpersona(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Taccountconditionswiresigner tacws = (Taccountconditionswiresigner) Helper.getBean(Taccountconditionswiresigner.class, tacwsk);
            Helper.expire(tacws);
        }
    }
    
    /**
     * Account, condition and sub-condition come from the record, the company from the detail.
     */
    private List<Taccountconditionswiresigner> getSigners(Record r, Detail pDetail) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_TACCOUNTCONDITIONSWIRESIGNER);
        utilHB.setString("account", r.findFieldByName("CCUENTA").getStringValue());
        utilHB.setInteger("condition", r.findFieldByName("CCONDICIONGIRO").getIntegerValue());
        utilHB.setInteger("scondition", r.findFieldByName("SCONDICIONGIROMONTO").getIntegerValue());
        utilHB.setInteger("cia", pDetail.getCompany());
        utilHB.setTimestamp("v_timestamp", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        
        return (List<Taccountconditionswiresigner>) utilHB.getList(false);
    }
    
    public Detail executeNormal(Detail pDetail) throws Exception {
        Table tccgm = pDetail.findTableByName("TCUENTACONDICIONESGIROMONTOS");
        if (tccgm != null) {
            for (Record r : tccgm.getRecords()) {
                // A record without VERSIONCONTROL is skipped; any value other than "-1" leaves its
                // signers untouched.
                if (r.findFieldByName("VERSIONCONTROL") != null && "-1".compareTo(r.findFieldByName("VERSIONCONTROL").getStringValue()) == 0 )
                    expireRecords(r, pDetail);
            }
        }
        return pDetail;
    }
    
    /**
     * Reversal returns the detail without restoring expired signers.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
    
}
