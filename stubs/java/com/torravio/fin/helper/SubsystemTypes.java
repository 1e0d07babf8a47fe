// Stand-in for the platform's subsystems: the code of each subsystem the module names.
package com.torravio.fin.helper;

public enum SubsystemTypes {

    /** Demand deposits (view accounts). */
    VIEW("04");

    private final String code;

    SubsystemTypes(String pCode) {
        this.code = pCode;
    }

    public String getCode() {
        return code;
    }
}
