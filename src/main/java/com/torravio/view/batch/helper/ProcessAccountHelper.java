package com.torravio.view.batch.helper;

/**
 * Queues an account of the view subsystem for a process of the end of day: the platform's queue
 * of accounts, under the module's name.
 */
public class ProcessAccountHelper extends com.torravio.batch.helper.ProcessAccountHelper {

    public ProcessAccountHelper(Integer pCompany, String pAccount) {
        super(pCompany, pAccount);
    }
}
