package com.torravio.view.cifin;

/**
 * Un campo del archivo CIFIN: el nombre de su posicion en la estructura del registro
 * ({@link CifinRegister.Estructura}, p.e. R2C6) y su valor.
 */
public class CifinField
{
	private String nombre;
	private String valor;

	public CifinField(String nombre, String valor)
	{
		this.nombre = nombre;
		this.valor = valor;
	}

	public String getNombre()
	{return nombre;}

	public String getValor()
	{return valor;}

	public void setValor(String valor)
	{this.valor = valor;}
}
