/*
 * Two reversal event constants, each returning its own name as a string through getEvent.
 */
package com.torravio.view.acco;

public enum EventTypesJep {

	REVERSE_AWARD_PROVISION("REVERSE_AWARD_PROVISION"), REVERSE_AWARDPROV_EARLIER(
			"REVERSE_AWARDPROV_EARLIER");

	private final String event;

	EventTypesJep(String pEvent) {
		this.event = pEvent;
	}

	public String getEvent() throws Exception {
		return this.event;
	}

}
