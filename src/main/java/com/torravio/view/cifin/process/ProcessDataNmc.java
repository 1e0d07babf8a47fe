/*
 * Applies one record of the not-found file. It parses the identification type, identification,
 * message code and description, then finds the account by identification. It marks the solicitude
 * processed with the error response, the run's accounting date, and the user, office and branch.
 * It adds the message as observations only when both the code and the description are present. A
 * row made of a single blank column is treated as an empty line and skipped. Only the solicitude
 * is saved.
 */
package com.torravio.view.cifin.process;

import com.torravio.common.helper.Dates;

/**
 * Procesa los registros del archivo No me encontraron que Cifin entrega como respuesta
 */

public class ProcessDataNmc extends ProcessData
{
	private String tipoIdentificacion;
	private String identificacion;
	private String codigoMensaje;
	private String descripcionMensaje;
	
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
	

	public ProcessDataNmc()
	{
		super();
	}
	
	public ProcessDataNmc(String compania,String usuario,String oficina,String sucursal,String fcontable)
	{
		super(compania,usuario,oficina,sucursal,fcontable);
	}
	
	@Override
	public void asignarValores(Object[] datosArchivo) throws Exception
	{
		// The highest column read is 11, so a full row needs 12 fields. Otherwise, exactly one
		// field that trims to "" marks an empty line: only identificacion is cleared, so procesar
		// skips it. A single null field becomes "null" through String.valueOf and is rejected. Any
		// other short row throws.
		if(datosArchivo.length>=12)
		{
			this.tipoIdentificacion=(datosArchivo[3]!=null && !String.valueOf(datosArchivo[3]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[3]).trim():"";
			this.identificacion=(datosArchivo[4]!=null && !String.valueOf(datosArchivo[4]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[4]).trim():"";
			this.codigoMensaje=(datosArchivo[10]!=null && !String.valueOf(datosArchivo[10]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[10]).trim():"";
			this.descripcionMensaje=(datosArchivo[11]!=null && !String.valueOf(datosArchivo[11]).trim().equalsIgnoreCase(""))?String.valueOf(datosArchivo[11]).trim():"";
		}
		else
		{
			if(datosArchivo.length==1 && String.valueOf(datosArchivo[0]).trim().equalsIgnoreCase(""))
			{
				// linea vacia: no se procesa
				this.identificacion="";
			}
			else
			{
				throw new Exception("Los registros del archivo no se puede procesar: "+this.toString());
			}
		}
	}

	@Override
	public void procesar(Object[] datosArchivo) throws Exception
	{
		asignarValores(datosArchivo);
		// An empty identification, whether from a blank line or a blank column 4, skips the row
		// without any lookup or write.
		if(!identificacion.equalsIgnoreCase(""))
		{
			// The lookup also requires the registration row to exist, although this class never
			// changes it. A missing account or bean throws and ends the run.
			obtenerDatosCuenta(identificacion, tipoIdentificacion);
		
			//VA EN LA SOLICITUD
			getTaccountregistrationsolicitude().setEstadoproceso(PROC_STATE);
			getTaccountregistrationsolicitude().setFprocesoestado(new Dates(getFcontable()).getDate());			
			getTaccountregistrationsolicitude().setTextorespuesta(this.toString());
			
			getTaccountregistrationsolicitude().setCusuario(getUsuario());
			getTaccountregistrationsolicitude().setCoficina(Integer.valueOf(this.getOficina()));
			getTaccountregistrationsolicitude().setCsucursal(Integer.valueOf(this.getSucursal()));
			
			getTaccountregistrationsolicitude().setRespuesta(PROCESS_ERROR);
			
			// Unlike the inconsistencies file, both parts are required: code "05" with an empty
			// description leaves observaciones unchanged.
			if(!codigoMensaje.equalsIgnoreCase("") && !descripcionMensaje.equalsIgnoreCase(""))
				getTaccountregistrationsolicitude().setObservaciones(codigoMensaje+" "+descripcionMensaje);
			
			updateTaccountregistrationsolicitude();
		}	
	}

	@Override
	public String toString()
	{
		return "ProcesaRegistroNmc [tipoIdentificacion=" + tipoIdentificacion
				+ ", identificacion=" + identificacion + ", codigoMensaje="
				+ codigoMensaje + ", descripcionMensaje=" + descripcionMensaje
				+ "]";
	}

}
