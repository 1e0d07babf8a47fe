/*
 * Maps each balance category code to flags telling whether it is authorized, available, accounting
 * (contable), withheld, an overdraft, or one that changes account status. Which flags a constant
 * gets depends on the constructor form its arguments pick, and getBalanceTypes finds a constant by
 * its code.
 */
package com.torravio.view.acco;

/**
 * 
 * Saber cuáles tipos de balances son efectivos y cuáles son contables
 * 
 */
public enum BalanceTypes {
	AUTOMATIC_TRANSFER("TAF"),
	/**
	 * The three-boolean form sets available, accounting and withhold in that order and also marks
	 * the type as changing account status; CASH is available and accounting but not withheld.
	 */
	CASH(true, true, false, "DEPVEF"),
	CASHSR(false, false, false, "SXPSR"),
	ACCUMALATION_CASH(true, true, false, "DEVEFA"),
	RETENTION(false, true, false, "RTCNES"),
	CERTIFIED_CHECK("DEPVCG"),
	CHECK_AUTHORIZED_OVERDRAFT("AUTCHE", true),
	CHECK_OVERDRAFT(true, "UTLCHE"),
	CONTRATED_AUTHORIZED_OVERDRAFT("AUTSOC", true),
	CONTRATED_OVERDRAFT(true, "SOBCON"),
	INDIRECT_OVERDRAFT(true, "SOBIND"),
	LOCAL_RETENTIONS(false, true, true, "DEPVCL"),
	OWN_RETENTIONS(false, true, true, "DEPVCP"),
	CASH_WITH_HOLD(false, true, true, "DEPVAF"),
	LOCKED(false, true, false, "DEPVBL"),
	OCCASIONAL_AUTHORIZED_OVERDRAFT("AUTSOO", true),
	OCCASIONAL_OVERDRAFT(true, "SOBOCA"),
	OTHER_PLACES_RETENTIONS(false, true, true, "DEPVCO"),
	PAWNED(false, true, false, "DEPVPI"),
	REMIT_RETENTIONS(false, true, true, "DEPVCR"),
	SAVING_OVERDRAFT(true, "SOBAHO"),
	MANAGEMENT_CHECK("DEPVCC"),
	PASIVE_INTEREST("IDEPV"),
	PASIVE_INTEREST_ACCUMULATION("IDEVP"),
	PASIVE_PREVIOUS_INTEREST_ACCUMULATION("IDEVA"),
	AWARD_INTEREST("INTPRE"),
	TAX_FINANCIAL_PERFORMANCE("IMPRDM"),
	CAVI_JEP(true, true, true, "CAVI"),
	PENDIENT(true, true, false, "DEPVPE"),
	UNCLAIMED_ITEMS("OPPNR"),
	NOEFFECTCHECK("CHKCDS"),
	BLOCK_FOUNDS(true,true,false,"BLOFON");

    private String category;
    private boolean autorized;
    private boolean available;
    private boolean accounatnt;
    private boolean withhold;
    private boolean overdraw;
    private boolean changeaccountstatus;

    /**
     * Leaves changeaccountstatus false; only the three-boolean constructor sets it.
     */
    BalanceTypes(String pCategory, boolean pAuthorized, boolean pAvailable, boolean pAccountant, boolean pWithHold) {
        this.category = pCategory;
		this.autorized = pAuthorized;
        this.available = pAvailable;
        this.accounatnt = pAccountant;
        this.withhold = pWithHold;
		this.overdraw = false;
    }

    /**
     * Single-code constants such as TAF get every flag false.
     */
    BalanceTypes(String pCategory) {
        this(pCategory, false, false, false, false);
    }

	/**
	 * Only the overdraw flag is set; all the others stay false.
	 */
	BalanceTypes(boolean pOverdraw, String pCategory) {
        this.category = pCategory;
        this.autorized = false;
        this.available = false;
        this.accounatnt = false;
        this.withhold = false;
		this.overdraw = pOverdraw;
    }

    BalanceTypes(boolean pAvailable, boolean pAccountant, boolean pWithHold, String pCategory) {
        this(pCategory, false, pAvailable, pAccountant, pWithHold);
        this.changeaccountstatus = true;
    }

    /**
     * Authorization constants such as AUTCHE are always available, with authorized taken from the
     * argument.
     */
    BalanceTypes(String pCategory, boolean autorized) {
        this(pCategory, autorized, true, false, false);
    }

    public String getCategory() throws Exception {
        return this.category;
    }

    public boolean isAutorized() throws Exception {
        return this.autorized;
    }

    public boolean isAvailable() throws Exception {
        return this.available;
    }

    public boolean isAccountant() throws Exception {
        return this.accounatnt;
    }

    public boolean isWithhold() throws Exception {
        return this.withhold;
    }

    /**
     * Scans every constant and keeps the last whose code equals pCategory exactly. The codes are
     * all distinct, so at most one matches; an unknown code returns null, and a null pCategory
     * throws from String.compareTo.
     */
    public static BalanceTypes getBalanceTypes(String pCategory) throws Exception {
        BalanceTypes[] bt = null;
        bt = BalanceTypes.values();
        BalanceTypes btype = null;
        for (BalanceTypes obj : bt) {
            if (obj.category.compareTo(pCategory) == 0) {
                btype = obj;
            }
        }
        return btype;
    }

	/**
	 * @return the overdraw
	 */
	public boolean isOverdraw() {
		return this.overdraw;
    }

    /**
      * @return the changeaccountstatus
      */
    public boolean isChangeaccountstatus() {
        return this.changeaccountstatus;
    }

    /**
     * @param changeaccountstatus the changeaccountstatus to set
     */
    public void setChangeaccountstatus(boolean changeaccountstatus) {
        // The flag lives on the enum constant itself, so a change is seen by every user of that
        // constant in the JVM.
        this.changeaccountstatus = changeaccountstatus;
    }
}
