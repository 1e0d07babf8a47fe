/*
 * Applies one record of the inconsistencies file. It parses the identification, account number,
 * exemption flag, dates and two inconsistency code and description pairs. When both the
 * identification and the account number are present, it loads the beans by account number. It then
 * marks the solicitude processed with the error response, the run's accounting date, and the user,
 * office and branch. It adds the inconsistencies as observations when at least one code exists.
 * Only the solicitude is saved; the registration is loaded but not changed. Rows lacking either
 * key are skipped without any write.
 */
package com.torravio.view.cifin.process;

import com.torravio.common.helper.Dates;

/**
 * Procesa los registros del archivo de Inconsistencias que Cifin entrega como respuesta
 */

public class ProcessDataInc extends ProcessData
{
	private String tipoIdentificacion;
	private String identificacion;
	private boolean cuentaExenta;
	private String numeroCuenta;
	/**
	 * In this class the start and end dates, like cuentaExenta, reach the solicitude only through
	 * the toString text.
	 */
	private String fechaInicio;
	private String fechaFin;
	private String primeraInconsistencia;
	private String descripcionPrimeraInconsistencia;
	private String segundaInconsistencia;
	private String descripcionSegundaInconsistencia;

	public String getTipoIdentificacion()
	{
		return tipoIdentificacion;
	}

	public void setTipoIdentificacion(String tipoIdentificacion)
	{
		this.tipoIdentificacion = tipoIdentificacion;
	}

	public String getIdentificacion()
	{
		return identificacion;
	}

	public void setIdentificacion(String identificacion)
	{
		this.identificacion = identificacion;
	}

	public boolean isCuentaExenta()
	{
		return cuentaExenta;
	}

	public void setCuentaExenta(boolean cuentaExenta)
	{
		this.cuentaExenta = cuentaExenta;
	}

	public String getNumeroCuenta()
	{
		return numeroCuenta;
	}

	public void setNumeroCuenta(String numeroCuenta)
	{
		this.numeroCuenta = numeroCuenta;
	}

	public String getFechaInicio()
	{
		return fechaInicio;
	}

	public void setFechaInicio(String fechaInicio)
	{
		this.fechaInicio = fechaInicio;
	}

	public String getFechaFin()
	{
		return fechaFin;
	}

	public void setFechaFin(String fechaFin)
	{
		this.fechaFin = fechaFin;
	}

	public String getPrimeraInconsistencia()
	{
		return primeraInconsistencia;
	}

	public void setPrimeraInconsistencia(String primeraInconsistencia)
	{
		this.primeraInconsistencia = primeraInconsistencia;
	}

	public String getDescripcionPrimeraInconsistencia()
	{
		return descripcionPrimeraInconsistencia;
	}

	public void setDescripcionPrimeraInconsistencia(
			String descripcionPrimeraInconsistencia)
	{
		this.descripcionPrimeraInconsistencia = descripcionPrimeraInconsistencia;
	}

	public String getSegundaInconsistencia()
	{
		return segundaInconsistencia;
	}

	public void setSegundaInconsistencia(String segundaInconsistencia)
	{
		this.segundaInconsistencia = segundaInconsistencia;
	}

	public String getDescripcionSegundaInconsistencia()
	{
		return descripcionSegundaInconsistencia;
	}

	public void setDescripcionSegundaInconsistencia(
			String descripcionSegundaInconsistencia)
	{
		this.descripcionSegundaInconsistencia = descripcionSegundaInconsistencia;
	}

	public ProcessDataInc()
	{
		super();
	}
	
	public ProcessDataInc(String compania,String usuario,String oficina,String sucursal,String fcontable)
	{
		super(compania,usuario,oficina,sucursal,fcontable);
	}

	@Override
	public void asignarValores(Object[] datosArchivo) throws Exception
	{
		// The highest column read is 30, so a row needs at least 31 fields. A shorter row throws
		// and stops the whole run through procesarArchivo.
		if(datosArchivo.length>=31)
		{
			this.tipoIdentificacion=(datosArchivo[3]!=null && !String.valueOf(datosArchivo[3]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[3]).trim():"";
			this.identificacion=(datosArchivo[4]!=null && !String.valueOf(datosArchivo[4]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[4]).trim():"";
			// The flag is true only when column 12 trims to "1": " 1 " gives true, while "01", ""
			// or null give false.
			this.cuentaExenta=(datosArchivo[12]!=null && String.valueOf(datosArchivo[12]).trim().equalsIgnoreCase("1"))?true:false;
			this.numeroCuenta=(datosArchivo[6]!=null && !String.valueOf(datosArchivo[6]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[6]).trim():"";
			this.fechaInicio=(datosArchivo[13]!=null && !String.valueOf(datosArchivo[13]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[13]).trim():"";
			this.fechaFin=(datosArchivo[14]!=null && !String.valueOf(datosArchivo[14]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[14]).trim():"";
			this.primeraInconsistencia=(datosArchivo[27]!=null && !String.valueOf(datosArchivo[27]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[27]).trim():"";
			this.descripcionPrimeraInconsistencia=(datosArchivo[28]!=null && !String.valueOf(datosArchivo[28]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[28]).trim():"";
			this.segundaInconsistencia=(datosArchivo[29]!=null && !String.valueOf(datosArchivo[29]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[29]).trim():"";
			this.descripcionSegundaInconsistencia=(datosArchivo[30]!=null && !String.valueOf(datosArchivo[30]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[30]).trim():"";
		}
		else
		{
			throw new Exception("Los registros del archivo no se puede procesar: "+this.toString());
		}
	}

	@Override
	public void procesar(Object[] datosArchivo) throws Exception
	{
		asignarValores(datosArchivo);
		// Example: identification "123" with an empty account column skips the row, and nothing is
		// loaded or saved.
		if(!identificacion.equalsIgnoreCase("") && !numeroCuenta.equalsIgnoreCase(""))
		{
			// Loads by the account number from the file, so the identification query in the base
			// class is not used here.
			obtenerDatosCuenta(numeroCuenta);
		
			//VA EN LA SOLICITUD
			getTaccountregistrationsolicitude().setEstadoproceso(PROC_STATE);
			getTaccountregistrationsolicitude().setFprocesoestado(new Dates(getFcontable()).getDate());			
			getTaccountregistrationsolicitude().setTextorespuesta(this.toString());
			
			getTaccountregistrationsolicitude().setCusuario(getUsuario());
			// A non-numeric office or branch throws before the save, so nothing is written for
			// this record.
			getTaccountregistrationsolicitude().setCoficina(Integer.valueOf(this.getOficina()));
			getTaccountregistrationsolicitude().setCsucursal(Integer.valueOf(this.getSucursal()));
			
			// The response is always the error constant for this file, whatever the inconsistency
			// codes say.
			getTaccountregistrationsolicitude().setRespuesta(PROCESS_ERROR);
			
			// Either code being present is enough. The parts are joined with single spaces even
			// when empty: "01", "X", "", "" gives "01 X  ". With both codes empty, observaciones
			// keeps whatever the bean already held.
			if(!primeraInconsistencia.equalsIgnoreCase("") || !segundaInconsistencia.equalsIgnoreCase(""))
				getTaccountregistrationsolicitude().setObservaciones(primeraInconsistencia+" "+descripcionPrimeraInconsistencia+" "+segundaInconsistencia+" "+descripcionSegundaInconsistencia);
			
			
			updateTaccountregistrationsolicitude();
		}
	}


	@Override
	public String toString()
	{
		return "ProcesarRegistroInc [tipoIdentificacion=" + tipoIdentificacion
				+ ", identificacion=" + identificacion + ", cuentaExenta="
				+ cuentaExenta + ", numeroCuenta=" + numeroCuenta
				+ ", fechaInicio=" + fechaInicio + ", fechaFin=" + fechaFin
				+ ", primeraInconsistencia=" + primeraInconsistencia
				+ ", descripcionPrimeraInconsistencia="
				+ descripcionPrimeraInconsistencia
				+ ", segundaInconsistencia=" + segundaInconsistencia
				+ ", descripcionSegundaInconsistencia="
				+ descripcionSegundaInconsistencia + "]";
	}
	
}
