/*
 * Describes the fixed-width layout of text records. The nested enum lists each field as a constant
 * that carries its length and seven formatting flags, and a register instance points at one field
 * through its public estructura field. The constants fall into three groups by prefix, R1, R2 and
 * R9, with 7, 26 and 3 members.
 */
package com.torravio.view.cifin;

public class CifinRegister
{
	public Estructura estructura;
    
	public static enum Estructura
	{

		/**
		 * Constructor order is length, mandatory, character, numeric, align left, align right, pad
		 * with spaces, pad with zeros. Across all constants, pad-with-zeros is true exactly when
		 * align-right is, and the two padding flags are never both true. R1 lengths sum to 53.
		 */
		R1C1(1, true, false, true, false, false, false, false), R1C2(2, true, false, true, false, true, false, true), R1C3(3, true, false, true, false, true, false, true), R1C4(4, true, false, true,
		        false, true, false, true), R1C5(8, true, false, true, false, false, true, false), R1C6(15, true, false, false, true, false, true, false), R1C7(20, true, true, false, false, false, true,
		        false),

		/**
		 * R2 lengths sum to 480: 1+6+2+15+60+30+8+8+2+2+8+2+8+8+2+2+60+12+20+20+60+60+12+20+20+32,
		 * which matches maxCharater in GenerateCifinFile.
		 */
		R2C1(1, true, false, true, false, false, false, false), R2C2(6, true, false, true, false, true, false, true), R2C3(2, true, false, true, false, true, false, true), R2C4(15, true, false,
		        false, false, true, false, true), R2C5(60, true, true, false, true, false, true, false), R2C6(30, true, false, true, true, false, true, false), R2C7(8, false, false, true, false, false, true,
		        false), R2C8(8, false, false, true, false, false, true, false), R2C9(2, true, false, true, false, true, false, true), R2C10(2, true, false, true, false, true, false, true), R2C11(8, true,
		        false, true, false, false, true, false), R2C12(2, true, false, true, false, true, false, true), R2C13(8, false, false, true, false, false, true, false), R2C14(8, false, false, true, false,
		        false, true, false), R2C15(2, false, false, true, false, true, false, true), R2C16(2, false, false, true, false, true, false, true), R2C17(60, true, true, false, true, false, true, false),
		R2C18(12, true, false, true, true, false, true, false), R2C19(20, true, true, false, true, false, true, false), R2C20(20, true, true, false, true, false, true, false), R2C21(60, true, true,
		        false, true, false, true, false), R2C22(60, true, true, false, true, false, true, false), R2C23(12, true, false, false, true, false, true, false), R2C24(20, true, true, false, true, false,
		        true, false), R2C25(20, true, true, false, true, false, true, false), R2C26(32, true, true, false, false, false, true, false),

		/**
		 * R9 lengths also sum to 480 (1+10+469).
		 */
		R9C1(1, true, false, true, false, false, false, false), R9C2(10, true, false, true, false, true, false, true), R9C3(469, true, true, false, false, false, true, false);

		private int longitud;
		private boolean esObligatorio;
		private boolean esCaracter;
		private boolean esNumerico;
		private boolean alineaIzq;
		private boolean alineaDer;
		private boolean rellenaEspacio;
		private boolean rellenaCeros;

		/**
		 * Values are fixed when each constant is built, and the getters only read them.
		 */
		Estructura(int longitud, boolean esObligatorio, boolean esCaracter,
					boolean esNumerico, boolean alineaIzq, boolean alineaDer,
					boolean rellenaEspacio, boolean rellenaCeros)
		{
			this.longitud = longitud;
			this.esObligatorio = esObligatorio;
			this.esCaracter = esCaracter;
			this.esNumerico = esNumerico;
			this.alineaIzq = alineaIzq;
			this.alineaDer = alineaDer;
			this.rellenaEspacio = rellenaEspacio;
			this.rellenaCeros = rellenaCeros;
		}

		public int getLongitud()
		{return longitud;}

		public boolean isEsObligatorio()
		{return esObligatorio;}

		public boolean isEsCaracter()
		{return esCaracter;}

		public boolean isEsNumerico()
		{return esNumerico;}

		public boolean isAlineaIzq()
		{return alineaIzq;}

		public boolean isAlineaDer()
		{return alineaDer;}

		public boolean isRellenaEspacio()
		{return rellenaEspacio;}

		public boolean isRellenaCeros()
		{return rellenaCeros;}
	}

}
