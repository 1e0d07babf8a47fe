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

    /** The subsystem of a code, or null. */
    public static SubsystemTypes getSubsystemTypes(String pCode) {
        for (SubsystemTypes type : values()) {
            if (type.code.equals(pCode)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The subsystem's consult command: it registers the debit in the day's observed accounts
     * (TCUENTASVISTAOBSERVADOS) as entered ('ING'), not yet processed, for an officer to approve or deny.
     */
    public Object getCommandConsultant() {
        return (CommandConsultant) (pConsult, pTaccount, pItem, pBalances) -> {
            com.torravio.hb.persistence.fin.Tmovement movement = pItem.getMovement();
            com.torravio.hb.persistence.acco.view.Tobservableviewaccount observed = new com.torravio.hb.persistence.acco.view.Tobservableviewaccount();
            observed.setPk(new com.torravio.hb.persistence.acco.view.TobservableviewaccountKey(movement.getFcontable(),
                    pTaccount.getPk().getCcuenta(), pTaccount.getPk().getCpersona_compania(),
                    com.torravio.common.ApplicationDates.getDefaultExpiryTimestamp()));
            observed.setCsucursal(pTaccount.getCsucursal());
            observed.setCoficina(pTaccount.getCoficina());
            observed.setCmoneda(pTaccount.getCmoneda());
            observed.setNumerodocumento(movement.getNumerodocumento());
            observed.setCsubsistema(pConsult.getPk().getCsubsistema());
            observed.setCtransaccion(pConsult.getPk().getCtransaccion());
            observed.setRubro(movement.getRubro());
            observed.setValor(movement.getValormonedacuenta());
            observed.setEstatusobservacion("ING");
            com.torravio.common.Helper.save(observed);
        };
    }
}
