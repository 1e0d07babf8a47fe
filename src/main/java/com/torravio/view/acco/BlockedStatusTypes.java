/*
 * Pairs each block status with the three-letter code returned by getType.
 */
package com.torravio.view.acco;

public enum BlockedStatusTypes {
	INGRESADA("ING"),
	LEVANTAMIENTO_TOTAL("LEV"),
	LEVANTAMIENTO_PARCIAL("PAR"),
	REVERSADO("REV");
	
	private String type;
	BlockedStatusTypes(String pType){
		type =pType;
	}
	public String getType()throws Exception{
		return type;
	}
}
