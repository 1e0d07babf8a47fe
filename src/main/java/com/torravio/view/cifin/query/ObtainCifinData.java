/*
 * Builds report rows of record types 1, 2 and 9 from native SQL queries and stores each result row
 * as a Treportmultiparameter. Each obtainRecord method binds its parameters, scrolls the result
 * and passes it to formatAndSetFields. That method wraps every column as a CifinField, runs
 * ValidateField on it and writes its value by reflection into setParametro1, setParametro2 and so
 * on, chosen by column position. The public secuencia counter is shared by all calls on one
 * instance, so rows are numbered in the order the methods are called.
 */
package com.torravio.view.cifin.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.rep.Treportmultiparameter;
import com.torravio.hb.persistence.rep.TreportmultiparameterKey;
import com.torravio.view.cifin.CifinField;
import com.torravio.view.cifin.validate.ValidateField;

import java.lang.reflect.Method;
import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Realiza la consulta para obtener el informe CIFIN
 */
public class ObtainCifinData {
	/**
	 * Consulta para obtener los datos del registro 1
	 */
	private static final String SQL_OBTENER_REGISTROS_TIPO1= "select "+ 
														" (select VALORNUMERICO from TCOMPANIAPARAMETROSSISTEMA where CPARAMETROSISTEMA = 'CIFIN_TIPO_REGISTRO1' and fhasta =:fhasta) R1C1," + 
														" (select VALORNUMERICO from TCOMPANIAPARAMETROSSISTEMA where CPARAMETROSISTEMA = 'CIFIN_TIPO_PRODUCTO' and fhasta =:fhasta) R1C2," + 
														" (select VALORTEXTO from TCOMPANIAPARAMETROSSISTEMA where CPARAMETROSISTEMA = 'CIFIN_TIPO_ENTIDAD' and fhasta =:fhasta) R1C3," +
														" (select VALORTEXTO from TCOMPANIAPARAMETROSSISTEMA where CPARAMETROSISTEMA = 'CIFIN_CODIGO_ENTIDAD' and fhasta =:fhasta) R1C4," +
														" to_char(FCONTABLE,'yyyymmdd') R1C5," +
														" (select VALORTEXTO from TCOMPANIAPARAMETROSSISTEMA where CPARAMETROSISTEMA = 'CIFIN_CLAVE_CIFIN' and fhasta =:fhasta) R1C6 "+ 
														" from TSUCURSALFECHACONTABLE where fhasta =:fhasta and CSUCURSAL =:sucursal";


	/**
	 * Consulta para obtener los datos del registro 2
	 */
	private static final String SQL_OBTENER_REGISTROS_TIPO2 = "select "+ 
															" (select VALORNUMERICO from TCOMPANIAPARAMETROSSISTEMA where CPARAMETROSISTEMA ='CIFIN_TIPO_REGISTRO2' and fhasta =:fhasta) R2C1, "+ 
															" CSUCURSAL R2C2,"+ 
															" (select codigoidentificacion from TTIPOSIDENTIFICACIONID where CTIPOIDENTIFICACION = (select CTIPOIDENTIFICACION from tpersona where cpersona = tc.CPERSONA_CLIENTE and fhasta =:fhasta)) R2C3,"+    
															" (select IDENTIFICACION from tpersona where cpersona = tc.CPERSONA_CLIENTE and fhasta =:fhasta) R2C4,"+
															" (select NOMBRELEGAL from tpersona where cpersona = tc.CPERSONA_CLIENTE and fhasta =:fhasta) R2C5,"+ 
															" ccuenta R2C6,"+ 
															" (select to_char(FINICIOEXENCION,'yyyymmdd') from TCUENTAMATRICULACION where ccuenta = tc.CCUENTA and fhasta =:fhasta) R2C7,"+ 
															" (select to_char(FCONTABLE,'yyyymmdd') from TSUCURSALFECHACONTABLE where fhasta =:fhasta and CSUCURSAL =:sucursal) R2C8,"+ 
															" '3' R2C9,"+ 
															" '1' R2C10,"+ 
															" (select to_char(FCONTABLE,'yyyymmdd') from TSUCURSALFECHACONTABLE where fhasta =:fhasta and CSUCURSAL =:sucursal) R2C11," +
															" '1' R2C12,"+ 
															" (select to_char(FINICIOEXENCION,'yyyymmdd') from TCUENTAMATRICULACION where ccuenta = tc.CCUENTA and fhasta =:fhasta) R2C13," +
															" (select to_char(FFINEXENCION,'yyyymmdd') from TCUENTAMATRICULACION where ccuenta = tc.CCUENTA and fhasta =:fhasta) R2C14,"+
															" '' R2C15,"+
															" '' R2C16,"+
															" (select DIRECCION from TPERSONADIRECCIONES where cpersona = tc.CPERSONA_CLIENTE and fhasta =:fhasta and DIRECCIONPRINCIPAL = '1') R2C17,"+
															" (select NUMEROTELEFONO from TPERSONATELEFONOS where cpersona = tc.CPERSONA_CLIENTE and fhasta =:fhasta and NUMERODIRECCION = '1' and STELEFONO = '1') R2C18,"+
															" (select NOMBRE from tciudades where cpais = (select cpais from TPERSONADIRECCIONES where cpersona = tc.CPERSONA_CLIENTE and fhasta =:fhasta and DIRECCIONPRINCIPAL = '1') and cprovincia = (select cprovincia from TPERSONADIRECCIONES where cpersona = tc.CPERSONA_CLIENTE and fhasta =:fhasta and DIRECCIONPRINCIPAL = '1') and cciudad=(select CCIUDAD from TPERSONADIRECCIONES where cpersona = tc.CPERSONA_CLIENTE and fhasta =:fhasta and DIRECCIONPRINCIPAL = '1')) R2C19,"+
															" (select nombre from tprovincias where cpais = (select cpais from TPERSONADIRECCIONES where cpersona = tc.CPERSONA_CLIENTE and fhasta =:fhasta and DIRECCIONPRINCIPAL = '1') and cprovincia = (select CPROVINCIA from TPERSONADIRECCIONES where cpersona = tc.CPERSONA_CLIENTE and fhasta =:fhasta and DIRECCIONPRINCIPAL = '1')) R2C20," +
															" (select NOMBREEMPLEADOR from TNATURALTRABAJO where cpersona = tc.CPERSONA_CLIENTE and fhasta = :fhasta and STRABAJO = '1' ) R2C21,"+ 
															" (select DIRECCION from TPERSONADIRECCIONES where cpersona = tc.CPERSONA_CLIENTE and fhasta = :fhasta and DIRECCIONPRINCIPAL = '1') R2C22,"+ 
															" (select NUMEROTELEFONO from TPERSONATELEFONOS where cpersona = tc.CPERSONA_CLIENTE and fhasta = :fhasta and NUMERODIRECCION = '1' and STELEFONO = '1') R2C23,"+
															" (select NOMBRE from tciudades where cpais = (select cpais from TPERSONADIRECCIONES where cpersona = tc.CPERSONA_CLIENTE and fhasta = fncfhasta and DIRECCIONPRINCIPAL = '1') and cprovincia = (select cprovincia from TPERSONADIRECCIONES where cpersona = tc.CPERSONA_CLIENTE and fhasta = fncfhasta and DIRECCIONPRINCIPAL = '1') and cciudad = (select CCIUDAD from TPERSONADIRECCIONES where cpersona = tc.CPERSONA_CLIENTE and fhasta = :fhasta and DIRECCIONPRINCIPAL = '1')) R2C24,"+ 
															" (select nombre from tprovincias where cpais = (select cpais from TPERSONADIRECCIONES where cpersona = tc.CPERSONA_CLIENTE and fhasta = :fhasta and DIRECCIONPRINCIPAL = '1') and cprovincia = (select CPROVINCIA from TPERSONADIRECCIONES where cpersona = tc.CPERSONA_CLIENTE and fhasta = fncfhasta and DIRECCIONPRINCIPAL = '1')) R2C25  "+  
															" from tcuenta tc where tc.CSUBSISTEMA =:subsistema and fhasta =:fhasta and tc.CCUENTA in(select ccuenta from TCUENTAMATRICULACIONSOLICITUD where fhasta =:fhasta and estadoproceso='SOL')";
	
	/**
	 * Consulta para obtener los datos del registro 9
	 */
	private static final String SQL_OBTENER_REGISTROS_TIPO9= "select (select VALORNUMERICO from TCOMPANIAPARAMETROSSISTEMA where CPARAMETROSISTEMA ='CIFIN_TIPO_REGISTRO9' and fhasta =:fhasta) R9C1,"+ 
														" (select count(*) -1 from TCONSULTAREPORTEMULTIPARAMETRO)R9C2 from dual";
															
	/**
	 * This is the key sequence of the next stored row, and it is never reset. For example, one
	 * type-1 row takes 1, three type-2 rows then take 2 to 4, and a type-9 row takes 5.
	 */
	public long secuencia = 1;
	
	
		/**
	 * Realiza la consulta y convierte los datos para la persistencia
	 * 
	 * @param pDetail
	 *            Información detallada de los parámetros {@link Detail}
	 */
	public void obtainRecord1(Detail pDetail) throws Exception {
		
		// Every subquery reuses the single :fhasta parameter, so one binding covers all of them.
		SQLQuery sql = Helper.createSQLQuery(SQL_OBTENER_REGISTROS_TIPO1);
		// The branch is converted to BigDecimal for :sucursal; the query returns one row for each
		// TSUCURSALFECHACONTABLE entry of that branch.
		sql.setBigDecimal("sucursal", (BigDecimal)BeanManager.convertObject(pDetail.getOriginBranch(), BigDecimal.class));
		sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		ScrollableResults sr = sql.scroll();
		// Columns are read by position, not by alias, so this array must list the select columns
		// in the same order: index 0 goes to R1C1 and setParametro1.
		String[] campos = {"R1C1","R1C2","R1C3","R1C4","R1C5","R1C6"};
		formatAndSetFields(sr, campos, pDetail);
		
	}
	
	/**
	 * Realiza la consulta y convierte los datos para la persistencia
	 * 
	 * @param pDetail
	 *            Información detallada de los parámetros {@link Detail}
	 */
	public void obtainRecord2(Detail pDetail) throws Exception {
		
		SQLQuery sql = Helper.createSQLQuery(SQL_OBTENER_REGISTROS_TIPO2);
		
		// Only accounts of this subsystem that have an 'SOL' entry in
		// TCUENTAMATRICULACIONSOLICITUD are selected, giving one row per account.
		sql.setString("subsistema", pDetail.getSubsystem());
		sql.setInteger("sucursal", pDetail.getOriginBranch().intValue());
		sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		ScrollableResults sr = sql.scroll();
		// The 25 names match the 25 selected columns; the i-th name is written through
		// setParametro(i+1), so R2C25 ends up in setParametro25.
		String[] campos = {"R2C1","R2C2","R2C3","R2C4","R2C5","R2C6","R2C7","R2C8","R2C9","R2C10","R2C11","R2C12","R2C13","R2C14",
				         "R2C15","R2C16","R2C17","R2C18","R2C19","R2C20","R2C21","R2C22","R2C23","R2C24","R2C25"};
		formatAndSetFields(sr, campos, pDetail);
		
	}
	
	/**
	 * Realiza la consulta y convierte los datos para la persistencia
	 * 
	 * @param pDetail
	 *            Información detallada de los parámetros {@link Detail}
	 */
	public void obtainRecord9(Detail pDetail) throws Exception {
		
		// Returns a single row from dual: the record-type parameter and count(*) - 1 of
		// TCONSULTAREPORTEMULTIPARAMETRO. For example, 12 rows there give 11.
		SQLQuery sql = Helper.createSQLQuery(SQL_OBTENER_REGISTROS_TIPO9);
		sql.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		ScrollableResults sr = sql.scroll();
		String[] campos = {"R9C1","R9C2"};
		formatAndSetFields(sr, campos, pDetail);
		
	}
	
	private void  formatField(CifinField objCampo) throws Exception {
		
		// assignMethod reads objCampo.getValor after this call, so any change ejecutar makes to
		// the field is the value that gets stored.
		ValidateField validate = new ValidateField(objCampo);
		validate.ejecutar();
		
		
	}
	
	public void formatAndSetFields(ScrollableResults sr, String[] pColumns, Detail pDetail) throws Exception{
		// The finally block closes the scroll cursor even when validation, reflection or saving
		// throws partway through the results.
		try{
		while (sr.next()) {
			// The key is the company, the current secuencia and the default expiry timestamp;
			// secuencia is what keeps the keys of one instance distinct.
			TreportmultiparameterKey treportmultiparameterKey = new TreportmultiparameterKey(pDetail.getCompany(),secuencia,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP); 
			// The row is stamped with the database time.
			Treportmultiparameter treportmultiparameter = new Treportmultiparameter(treportmultiparameterKey,ApplicationDates.getDBTimestamp()); 		
			for (int i = 0; i < pColumns.length; i++) {
					// String.valueOf turns a null column into the text "null" rather than a null
					// reference; for example, a client with no phone yields "null" for R2C18.
					// Numeric columns become their plain string form.
					CifinField objCampo = new CifinField(pColumns[i], String.valueOf(sr.get(i))); 
					formatField(objCampo);
					// The position i, not the column name, decides which setter receives the
					// value.
					assignMethod(objCampo, i, treportmultiparameter);
							
				}
				// Every row is saved and flushed, and a new transaction is begun, before the next
				// row is read. The counter advances only after that succeeds.
				Helper.saveOrUpdate(treportmultiparameter);
				Helper.flushTransaction();
				Helper.beginTransaction();
				secuencia++;
			}			
		}finally {
			sr.close();
		}
		
	}
	
	public void assignMethod(CifinField objCampo,int i,Treportmultiparameter treportmultiparameter) throws Exception{
		
		String metodo;
		// The zero-based column index becomes the one-based setter suffix: i = 0 calls
		// setParametro1, and i = 24 calls setParametro25.
		i++;
		metodo = "setParametro"+i;
		try {
			// getDeclaredMethod needs the exact signature, so Treportmultiparameter must declare
			// setParametroN(String). A missing setter raises NoSuchMethodException.
			Class[] params = new Class[] { String.class};
			Object[] valueParams = new Object[] {objCampo.getValor()};
	        Method thisMethod=Treportmultiparameter.class.getDeclaredMethod(metodo, params);  
			// An exception thrown inside the setter reaches the caller wrapped in
			// InvocationTargetException.
			thisMethod.invoke(treportmultiparameter, valueParams);								
			 
			} catch (Exception e) {
				throw e; 
			}
								
	}
			
}
