// Stand-in for the platform's subsystems: the code of each subsystem the module names.
package com.torravio.fin.helper;

public enum SubsystemTypes {

    /** Demand deposits (view accounts). */
    VIEW("04"),

    /** Credit lines: the stand-in's code for the subsystem of the lines that back overdrafts. */
    CREDITLINE("07");

    private final String code;

    SubsystemTypes(String pCode) {
        this.code = pCode;
    }

    public String getCode() {
        return code;
    }
}
