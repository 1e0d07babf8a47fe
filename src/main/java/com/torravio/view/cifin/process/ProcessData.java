/*
 * Base for handling the records of a response file: procesarArchivo walks a list of field arrays
 * in order and hands each to the subclass's procesar. A subclass first parses the array with
 * asignarValores, then calls one of the obtenerDatosCuenta overloads to load the account's
 * registration and solicitude beans into the two shared fields. It then changes them through the
 * getters and writes them with the update methods. The company, user, office, branch and
 * accounting date given at construction serve every record of the run. Each successful load
 * replaces the previous record's beans, so any update must follow the load for the same record.
 */
package com.torravio.view.cifin.process;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.fin.helper.SubsystemTypes;
import com.torravio.hb.persistence.acco.Taccountregistration;
import com.torravio.hb.persistence.acco.TaccountregistrationKey;
import com.torravio.hb.persistence.acco.Taccountregistrationsolicitude;
import com.torravio.hb.persistence.acco.TaccountregistrationsolicitudeKey;

import java.util.Iterator;
import java.util.List;

import org.hibernate.SQLQuery;

public abstract class ProcessData
{
	/**
	 * Finds the account in tcuentamatriculacion whose current (fhasta) account row is in the given
	 * subsystem with status '002' and belongs to the person holding the given identification. The
	 * named parameter fhasta appears twice but is bound once.
	 */
	private static final String SQL_ACCOUNT_BY_ID ="select ccuenta from tcuentamatriculacion where ccuenta in"
												  +"(select ccuenta from tcuenta where fhasta =:fhasta and CSUBSISTEMA=:subsistema and CESTATUSCUENTA='002' and CPERSONA_CLIENTE = (select cpersona from tpersona where identificacion =:identificacion and fhasta =:fhasta))";
	
	private String compania;
	private String usuario;
	private String oficina;
	private String sucursal;
	private String fcontable;
	
	/**
	 * Solicitude bean of the record being processed, set only by a successful
	 * getAccountRegistrationSolicitude.
	 */
	private Taccountregistrationsolicitude taccountregistrationsolicitude;
	
	/**
	 * Registration bean of the record being processed, set only by a successful
	 * getAccountRegistration.
	 */
	private Taccountregistration taccountregistration;
	
	/**
	 * These three values are written into the solicitude's state and response columns by the
	 * subclasses.
	 */
	public static final String PROC_STATE = "PROC";
	public static final String PROCESS_SUCCES = "PROCESADO EXITOSAMENTE";
	public static final String PROCESS_ERROR = "PROCESADO CON ERROR";
	
	public String getCompania()
	{
		return compania;
	}

	public void setCompania(String compania)
	{
		this.compania = compania;
	}

	public String getUsuario()
	{
		return usuario;
	}

	public void setUsuario(String usuario)
	{
		this.usuario = usuario;
	}

	public String getOficina()
	{
		return oficina;
	}

	public void setOficina(String oficina)
	{
		this.oficina = oficina;
	}

	public String getSucursal()
	{
		return sucursal;
	}

	public void setSucursal(String sucursal)
	{
		this.sucursal = sucursal;
	}

	public String getFcontable()
	{
		return fcontable;
	}

	public void setFcontable(String fcontable)
	{
		this.fcontable = fcontable;
	}
	
	public Taccountregistrationsolicitude getTaccountregistrationsolicitude()
	{
		return taccountregistrationsolicitude;
	}

	public void setTaccountregistrationsolicitude(
			Taccountregistrationsolicitude taccountregistrationsolicitude)
	{
		this.taccountregistrationsolicitude = taccountregistrationsolicitude;
	}

	public Taccountregistration getTaccountregistration()
	{
		return taccountregistration;
	}

	public void setTaccountregistration(Taccountregistration taccountregistration)
	{
		this.taccountregistration = taccountregistration;
	}

	public ProcessData()
	{
		super();
	}
	
	/**
	 * compania, oficina and sucursal are later turned into integers, so a value that is not
	 * numeric raises NumberFormatException when a record is processed, not here.
	 */
	public ProcessData(String compania,String usuario,String oficina,String sucursal,String fcontable)
	{
		this.compania=compania;
		this.usuario=usuario;
		this.oficina=oficina;
		this.sucursal=sucursal;
		this.fcontable=fcontable;
	}
	
	public abstract void procesar(Object[] datosArchivo) throws Exception;
	public abstract void asignarValores(Object[] datosArchivo) throws Exception;
	
	/**
	 * An empty list does nothing. The first exception thrown by procesar ends the loop and
	 * propagates. Records handled before it have already gone through saveOrUpdate.
	 */
	public void procesarArchivo(final List<Object[]> registros) throws Exception
	{
		Object[] registroArray = null;
		Iterator<Object[]> it = registros.iterator();
		while (it.hasNext())
		{
			registroArray = (Object[]) it.next();
			procesar(registroArray);
		}
	}
	
	public void obtenerDatosCuenta(String identificacion,String tipoIdentificacion) throws Exception
	{
		String pCuenta = obtenerCuenta(identificacion, tipoIdentificacion);
		// The registration is loaded first. If it is missing, the exception comes before the
		// solicitude is loaded, so the solicitude field still holds the previous record's bean.
		getAccountRegistration(pCuenta);
		getAccountRegistrationSolicitude(pCuenta);
	}
	
	/**
	 * Used when the record already carries the account number, so the identification query is not
	 * run.
	 */
	public void obtenerDatosCuenta(String pCuenta) throws Exception
	{
		getAccountRegistration(pCuenta);
		getAccountRegistrationSolicitude(pCuenta);
	}
	
	/**
	 * Persists whatever registration bean the last successful load left in the field, with the
	 * caller's changes.
	 */
	public void updateTaccountregistration() throws Exception
	{
		Helper.saveOrUpdate(taccountregistration);
	}
	
	public void updateTaccountregistrationsolicitude() throws Exception
	{
		Helper.saveOrUpdate(taccountregistrationsolicitude);
	}
	
	/**
	 * The key is the account, the company as an Integer and the default expiry timestamp. A
	 * missing row raises a plain Exception, which ends the run through procesarArchivo.
	 */
	private Taccountregistration getAccountRegistration(String pCuenta) throws Exception
	{
		Taccountregistration taccountregistration = null;
		try
		{
			TaccountregistrationKey taccountregistrationKey = new TaccountregistrationKey(pCuenta,new Integer(compania), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			taccountregistration = (Taccountregistration) Helper.getBean(Taccountregistration.class, taccountregistrationKey);
			if(taccountregistration == null)
				throw new Exception("No se encontro el registro Taccountregistration");
			else
				this.taccountregistration = taccountregistration;
		} catch (TorravioException e)
		{
			throw e;
		}
		return taccountregistration;
	}

	/**
	 * Same as getAccountRegistration but for the solicitude, with the same key parts, and it
	 * likewise throws when the row is absent.
	 */
	private Taccountregistrationsolicitude getAccountRegistrationSolicitude(String pCuenta) throws Exception
	{
		Taccountregistrationsolicitude taccountregistrationsolicitude = null;
		try
		{
			TaccountregistrationsolicitudeKey taccountregistrationsolicitudeKey = new TaccountregistrationsolicitudeKey(pCuenta,new Integer(compania), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			taccountregistrationsolicitude = (Taccountregistrationsolicitude) Helper.getBean(Taccountregistrationsolicitude.class, taccountregistrationsolicitudeKey);
			if(taccountregistrationsolicitude == null)
				throw new Exception("No se encontro el registro Taccountregistrationsolicitude");
			else
				this.taccountregistrationsolicitude = taccountregistrationsolicitude;
		} catch (TorravioException e)
		{
			throw e;
		}
		return taccountregistrationsolicitude;
	}
	
	/**
	 * The query matches on subsystem, identification and the default expiry timestamp. If no row
	 * matches, uniqueResult returns null and toString throws NullPointerException. If more than
	 * one row matches, Hibernate throws instead of choosing one.
	 */
	private String obtenerCuenta(String identificacion,String tipoIdentificacion)
	{
		SQLQuery sql = Helper.createSQLQuery(SQL_ACCOUNT_BY_ID);
		sql.setString("subsistema",  SubsystemTypes.VIEW.getCode());
		sql.setString("identificacion", identificacion);
		sql.setTimestamp("fhasta",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);	    
		String cuenta = sql.uniqueResult().toString();
		return cuenta;
	}

}
