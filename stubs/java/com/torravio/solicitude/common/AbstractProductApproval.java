// Stand-in for the platform's product part of the approval of an account-opening request, which the approval engine calls with the approval.
package com.torravio.solicitude.common;

public abstract class AbstractProductApproval {

    public abstract void process(AbstractApproval pAbstractApproval) throws Exception;
}
