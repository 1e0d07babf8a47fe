/*
 * Pairs each checkbook type with its three-letter code from getTypes.
 */
package com.torravio.view.acco;

public enum CheckBookTypes {
	NORMAL("NOR"),
	CREDICHEQUE("CRE"),
	ESPECIAL("ESP");
	
	private String types;
	CheckBookTypes(String pType){
		types = pType;
	}
	public String getTypes()throws Exception{
		return types;
	}
	
}
