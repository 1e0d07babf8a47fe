/*
 * Maps each interest or commission category code to three flags: normal, conquered and moorish.
 * Checked constant by constant, at most one flag is true; every commission constant, current or
 * pre-period, has all three false. getInterestTypes turns a stored code back into its constant.
 */
package com.torravio.view.acco;

public enum InterestTypes {

	COMMISSION_CHECK_OVERDRAFT("CUTLC", false, false, false), COMMISSION_CONTRATED_OVERDRAFT(
			"CSOBC", false, false, false), COMMISSION_INDIRECT_OVERDRAFT(
			"CSOBI", false, false, false), COMMISSION_OCCASIONAL_OVERDRAFT(
			"CSOBO", false, false, false), COMMISSION_SAVING_OVERDRAFT("CSOBA",
			false, false, false), CONQUERED_INT_CHECK_OVERDRAFT("IVUTLC", false,
			true, false), CONQUERED_INT_CONTRATED_OVERDRAFT("IVSOBC", false,
			true, false), CONQUERED_INT_INDIRECT_OVERDRAFT("IVSOBI", false,
			true, false), CONQUERED_INT_OCCASIONAL_OVERDRAFT("IVSOBO", false,
			true, false), CONQUERED_INT_SAVING_OVERDRAFT("IVSOBA", false, true,
			false), INTEREST_ACCOUNT("IDEPV", true, false, false), INTEREST_CHECK_OVERDRAFT(
			"IUTLC", true, false, false), INTEREST_CONTRATED_OVERDRAFT("ISOBC",
			true, false, false), INTEREST_INDIRECT_OVERDRAFT("ISOBI", true,
			false, false), INTEREST_OCCASIONAL_OVERDRAFT("ISOBO", true, false,
			false), INTEREST_SAVING_OVERDRAFT("ISOBAH", true, false, false), MOORISH_INT_CHECK_OVERDRAFT(
			"IMUTLC", false, false, true), MOORISH_INT_CONTRATED_OVERDRAFT(
			"IMSOBC", false, false, true), MOORISH_INT_INDIRECT_OVERDRAFT(
			"IMSOBI", false, false, true), MOORISH_INT_OCCASIONAL_OVERDRAFT(
			"IMSOBO", false, false, true), MOORISH_INT_SAVING_OVERDRAFT(
			"IMSOBA", false, false, true), PRE_PERIOD_COMMISSION_CHECK_OVERDRAFT(
			"CAUTLC", false, false, false), PRE_PERIOD_COMMISSION_CONTRATED_OVERDRAFT(
			"CASOBC", false, false, false), PRE_PERIOD_COMMISSION_INDIRECT_OVERDRAFT(
			"CASOBI", false, false, false), PRE_PERIOD_COMMISSION_OCCASIONAL_OVERDRAFT(
			"CASOBO", false, false, false), PRE_PERIOD_COMMISSION_SAVING_OVERDRAFT(
			"CAAH", false, false, false), PRE_PERIOD_MOORISH_INT_CHECK_OVERDRAFT(
			"IAMUTC", false, false, true), PRE_PERIOD_MOORISH_INT_CONTRATED_OVERDRAFT(
			"IAMSOC", false, false, true), PRE_PERIOD_MOORISH_INT_INDIRECT_OVERDRAFT(
			"IAMSOI", false, false, true), PRE_PERIOD_MOORISH_INT_OCCASIONAL_OVERDRAFT(
			"IAMSOO", false, false, true), PRE_PERIOD_MOORISH_INT_SAVING_OVERDRAFT(
			"IAMSOA", false, false, true), PRECEDING_PERIOD_INT_CHECK_OVERDRAFT(
			"IAUTLC", true, false, false), PRECEDING_PERIOD_INT_CONTRATED_OVERDRAFT(
			"IASOBC", true, false, false), PRECEDING_PERIOD_INT_INDIRECT_OVERDRAFT(
			"IASOBI", true, false, false), PRECEDING_PERIOD_INT_OCCASIONAL_OVERDRAFT(
			"IASOBO", true, false, false), PRECEDING_PERIOD_INT_SAVING_OVERDRAFT(
			"IASOBA", true, false, false);

	/**
	 * Category code; the codes listed are all distinct, so a lookup matches at most one constant.
	 */
	private String category;
	private boolean normal;
	private boolean conquered;
	private boolean moorish;

	InterestTypes(String pCategory, boolean pNormal, boolean pConquered,
			boolean pMoorish) {
		this.category = pCategory;
		this.normal = pNormal;
		this.conquered = pConquered;
		this.moorish = pMoorish;
	}

	public String getCategory() throws Exception {
		return this.category;
	}

	public boolean isConquered() {
		return this.conquered;
	}

	public boolean isMoorish() {
		return this.moorish;
	}

	public boolean isNormal() {
		return this.normal;
	}

	/**
	 * Scans every constant and compares codes exactly with String.compareTo, so the match is
	 * case-sensitive. It returns the matching constant, or null when no code matches. A null
	 * pCategory makes compareTo throw NullPointerException.
	 */
	public static InterestTypes getInterestTypes(String pCategory)
			throws Exception {
		InterestTypes[] bt = null;
		bt = InterestTypes.values();
		InterestTypes btype = null;
		for (InterestTypes obj : bt)
			if (obj.category.compareTo(pCategory) == 0) {
				btype = obj;
			}
		return btype;
	}

}
