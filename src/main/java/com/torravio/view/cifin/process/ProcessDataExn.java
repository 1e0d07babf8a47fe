/*
 * Applies one record of the exemptions file. It parses fixed columns into the instance fields,
 * then finds the client's account by identification. It stamps the approval and exemption dates on
 * the registration and copies the solicitude's process type into matriculado. It then marks the
 * solicitude processed successfully with the run's accounting date, the file's message, and the
 * user, office and branch. The registration is saved before the solicitude is changed. A failure
 * in the second half therefore leaves the first save in place. One instance serves every record of
 * the file, so the fields are overwritten for each row.
 */
package com.torravio.view.cifin.process;

import com.torravio.common.helper.Dates;

/**
 * Procesa los registros del archivo de Exenciones que Cifin entrega como respuesta
 */

public class ProcessDataExn extends ProcessData
{
	/**
	 * These fields hold the current row only. asignarValores replaces every one of them for each
	 * row it accepts.
	 */
	private String fechaTransaccion;
	private String tipoIdentificacion;
	private String identificacion;
	private String codigoMensaje;
	private String descripcionMensaje;
	private String fechaInicioExencion;
	private String fechaFinExencion;
	
	public String getFechaTransaccion()
	{
		return fechaTransaccion;
	}

	public void setFechaTransaccion(String fechaTransaccion)
	{
		this.fechaTransaccion = fechaTransaccion;
	}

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

	public String getCodigoMensaje()
	{
		return codigoMensaje;
	}

	public void setCodigoMensaje(String codigoMensaje)
	{
		this.codigoMensaje = codigoMensaje;
	}

	public String getDescripcionMensaje()
	{
		return descripcionMensaje;
	}

	public void setDescripcionMensaje(String descripcionMensaje)
	{
		this.descripcionMensaje = descripcionMensaje;
	}

	public String getFechaInicioExencion()
	{
		return fechaInicioExencion;
	}

	public void setFechaInicioExencion(String fechaInicioExencion)
	{
		this.fechaInicioExencion = fechaInicioExencion;
	}

	public String getFechaFinExencion()
	{
		return fechaFinExencion;
	}

	public void setFechaFinExencion(String fechaFinExencion)
	{
		this.fechaFinExencion = fechaFinExencion;
	}

	public ProcessDataExn()
	{
		super();
	}
	
	public ProcessDataExn(String compania,String usuario,String oficina,String sucursal,String fcontable)
	{
		super(compania,usuario,oficina,sucursal,fcontable);
	}
	
	@Override
	public void procesar(Object[] datosArchivo) throws Exception
	{
		// Parsing must come first because the account lookup uses the identification and type just
		// read.
		asignarValores(datosArchivo);
		obtenerDatosCuenta(identificacion, tipoIdentificacion);
		
		// The approval date is the transaction date from the file. The next line copies the
		// solicitude's tipoproceso into the registration's matriculado flag.
		getTaccountregistration().setFaprobacion(new Dates(this.fechaTransaccion).getDate());
		//REGISTRA LA RESPUESTA DEL ARCHIVO
		getTaccountregistration().setMatriculado(getTaccountregistrationsolicitude().getTipoproceso());
		getTaccountregistration().setFinicioexencion(new Dates(this.fechaInicioExencion).getDate());
		getTaccountregistration().setFfinexencion(new Dates(this.fechaFinExencion).getDate());
		// The registration is persisted here, before any solicitude field is touched.
		updateTaccountregistration();
		
		//VA EN LA SOLICITUD
		getTaccountregistrationsolicitude().setEstadoproceso(PROC_STATE);
		// The state date is the run's accounting date, while fprocesoarchivo below gets the file's
		// transaction date.
		getTaccountregistrationsolicitude().setFprocesoestado(new Dates(getFcontable()).getDate());	
		//OBSERVACIONES SOLICITUD
		getTaccountregistrationsolicitude().setObservaciones(codigoMensaje+" "+descripcionMensaje);
		getTaccountregistrationsolicitude().setFprocesoarchivo(new Dates(fechaTransaccion).getDate());
		
		getTaccountregistrationsolicitude().setRespuesta(PROCESS_SUCCES);
		// The stored response text is the toString dump, which leaves out fechaTransaccion.
		getTaccountregistrationsolicitude().setTextorespuesta(this.toString());
		
		getTaccountregistrationsolicitude().setCusuario(getUsuario());
		// A non-numeric office or branch throws here, after the registration has already been
		// saved but before the solicitude is.
		getTaccountregistrationsolicitude().setCoficina(Integer.valueOf(this.getOficina()));
		getTaccountregistrationsolicitude().setCsucursal(Integer.valueOf(this.getSucursal()));
		
		updateTaccountregistrationsolicitude();
	}
	
	@Override
	public void asignarValores(Object[] datosArchivo) throws Exception
	{
		// The highest column read is 22, so a row needs at least 23 fields; a 22-field row throws.
		// The error message dumps the fields, which still hold the previous row's values at that
		// point.
		if(datosArchivo.length>=23)
		{
			// Each field is trimmed. A null or all-blank column becomes "", for example "  2021 "
			// gives "2021" and "   " gives "".
			this.fechaTransaccion=(datosArchivo[0]!=null && !String.valueOf(datosArchivo[0]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[0]).trim():"";
			this.tipoIdentificacion=(datosArchivo[3]!=null && !String.valueOf(datosArchivo[3]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[3]).trim():"";
			this.identificacion=(datosArchivo[4]!=null && !String.valueOf(datosArchivo[4]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[4]).trim():"";
			this.codigoMensaje=(datosArchivo[10]!=null && !String.valueOf(datosArchivo[10]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[10]).trim():"";
			this.descripcionMensaje=(datosArchivo[11]!=null && !String.valueOf(datosArchivo[11]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[11]).trim():"";
			this.fechaInicioExencion=(datosArchivo[21]!=null && !String.valueOf(datosArchivo[21]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[21]).trim():"";
			this.fechaFinExencion=(datosArchivo[22]!=null && !String.valueOf(datosArchivo[22]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[22]).trim():"";
		}
		else
		{
			throw new Exception("Los registros del archivo no se puede procesar: "+this.toString());
		}
	}

	@Override
	public String toString()
	{
		return "ProcesaRegistroExn [tipoIdentificacion=" + tipoIdentificacion + 
		", identificacion=" + identificacion + 
		", codigoMensaje=" + codigoMensaje + 
		", descripcionMensaje=" + descripcionMensaje + 
		", fechaInicioExencion=" + fechaInicioExencion + 
		", fechaFinExencion=" + fechaFinExencion + "]";
	}
	
}
