/*
 * Reacts to a change in a person's status field by changing the operative condition of every
 * account the person holds. Only the first record of TPERSONA is examined, and its new and old
 * status values are compared against "3". When either value is "3", the person's account codes are
 * fetched and turned into a quoted list, the matching accounts are loaded, and each account is
 * updated and saved. executeReverse makes no changes.
 */
package com.torravio.view.maintenance.person;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.acco.OperativeConditionsTypes;
import com.torravio.view.persistence.ViewQueryHelper;

import java.util.List;

public class BlockAccountWhenPersonStatusChange extends MaintenanceCommand {

    /**
     * Codes of the person's accounts, replaced on every call that enters or leaves status "3".
     */
    private List<String> lpersonaccounts;

    /**
     * Account entities loaded from those codes; each one is modified and saved in the loop below.
     */
    private List<Taccount> laccounts;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        String operative_condition = null;
        Table tblperson = pDetail.findTableByName("TPERSONA");
        // The person code comes from the table's criterion, not from the record.
        Integer cperson = (Integer) BeanManager.convertObject(tblperson.findCriterionByName("CPERSONA")
                .getValue(), Integer.class);
        Record recperson = null;
        // With no records the detail is returned untouched, so no account is changed.
        if (tblperson.getRecords().iterator().hasNext()) {
            recperson = tblperson.getRecords().iterator().next();
        } else {
            return pDetail;
        }

        String newstatus = (String) BeanManager.convertObject(recperson.findFieldByName("CESTATUSPERSONA")
                .getValue(), String.class);
        // The previous value of the same field, which is what detects that the status is leaving
        // "3".
        String oldstatus = (String) BeanManager.convertObject(recperson.findFieldByName("CESTATUSPERSONA")
                .getOldValue(), String.class);

        // Entering status "3" blocks every account of the person; leaving it restores the previous condition
        if ((newstatus.compareTo("3") == 0)
                || (oldstatus.compareTo("3") == 0)) {

            // When leaving "3", operative_condition stays null, and that null makes the loop below
            // restore each account instead of blocking it.
            if (newstatus.compareTo("3") == 0) {
                operative_condition = OperativeConditionsTypes.TOTALBLOCKED.getStatus();
            }
            lpersonaccounts = ViewQueryHelper.getInstance().obtainPersonAccounts(cperson, pDetail.getCompany());

            // Builds a quoted, comma-separated list for the query. For example, codes A1 and B2
            // give 'A1','B2'.
            String accounts = "";
            for (String saccount : lpersonaccounts) {

                if (accounts == "")
                    accounts = "'" + saccount + "'";
                else
                    accounts += ",'" + saccount + "'";
            }
            laccounts = ViewQueryHelper.getInstance().obtainAccounts(accounts, pDetail.getCompany());

            for (Taccount taccount : laccounts) {
                if (operative_condition != null) {
                    taccount.setCcondicionoperativa(operative_condition);
                } else {
                    // Restores whatever condition the account's previous bean held.
                    taccount.setCcondicionoperativa(getPreviousOperativeCondition(taccount));
                }
                Helper.saveOrUpdate(taccount);
            }
        }
        return pDetail;
    }

    /**
     * Returns the operative condition of the bean that Helper.previousBean gives for the account,
     * or NORMAL when it gives null.
     */
    private String getPreviousOperativeCondition(Taccount pAccount) throws Exception {
        Taccount previous = (Taccount) Helper.previousBean(pAccount);
        String operativecondition;
        if (previous != null) {
            operativecondition = previous.getCcondicionoperativa();
        } else {
            operativecondition = OperativeConditionsTypes.NORMAL.getStatus();
        }
        return operativecondition;
    }

    /**
     * Nothing is undone on reversal; blocked or restored accounts stay as saved.
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
}
