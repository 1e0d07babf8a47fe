package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSessionAuxiliar;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;

import org.hibernate.SQLQuery;

/**
 * Servicio para verificar si el cliente tiene un contrato activo en SSEVF0.
 */
public class ValidateServiceContract extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	
	public static final UCILogger LOGGER = UCILogger.getInstance();
	
	private static final String SQL_SELECT_FROM = "select estado from siaf.ssevf0";
	private static final String SQL_WHERE = " t where rtrim(t.codcli) = :codigoCliente and cuenta = :cuenta";
	private static final String TABLA_SERV_EE = "1";
	private static final String TABLA_SERV_ETP = "5";
	private static final String ETAPA = "ETPA";
	
	/**
	 * These fields hold the state of the current call and are overwritten on every call.
	 */
	private String empresa = "";
	private String codigoCliente = "";
	private String sqlContrato = "";
	/**
	 * Set by executeQuery. It is true only when the last query returned no row.
	 */
	private boolean noResultados = false;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		String ccuenta = pDetail.findFieldByName("CUENTADEBITO").getStringValue();
		boolean contratoActivo = false;
		codigoCliente = pDetail.findFieldByName("CODIGOCLIENTE").getStringValue().trim();
		empresa = pDetail.findFieldByName("$TIPOLOTE").getStringValue();
		
		// Verificamos si para este cliente la cuenta esta activa
		Integer cuentaQuery = Integer.parseInt(ccuenta);
		// The table depends on $TIPOLOTE: ETPA selects ssevf05, any other value ssevf01.
		sqlContrato = armarSQL();
		contratoActivo = executeQuery(cuentaQuery);

		// Si no esta activa y no ha encontrado resultados buscamos la anterior del
		// cliente si la tuviera.
		if (!contratoActivo && noResultados) {

			TaccountKey tak = new TaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail.getCompany());
			Taccount ta = (Taccount) Helper.getBean(Taccount.class, tak);

			// Si la cuenta tiene una cuenta anterior entonces la consultamos en el contrato de servicio.
			if (ta != null && ta.getCuentaanterior() != null && !ta.getCuentaanterior().trim().isEmpty()) {
												
				cuentaQuery = Integer.parseInt(ta.getCuentaanterior());
				contratoActivo = executeQuery(cuentaQuery); 
				
				if (!contratoActivo && noResultados){
				
				// The last attempt drops the first three characters of the previous account, for
				// example "001234567" becomes 234567.
				cuentaQuery = Integer.parseInt(ta.getCuentaanterior().substring(3));
				contratoActivo = executeQuery(cuentaQuery);
				}
			}
		}

		// Si el servicio no esta activo enviamos un exception.
		if (!contratoActivo) {
			throw new TorravioException("PRBSER",
					"EL CONTRATO PARA LA CUENTA {0} NO ESTA VIGENTE",
					new Object[] { ccuenta });
		}

		return pDetail;
	}
	
	/**
	 * Hace la consulta, devuelve si hay contrato en servicio o no (true o false).
	 *
	 * @param cuenta
	 * @return existeContrato
	 */
	private boolean executeQuery(Integer cuenta) {
		
		boolean existeContrato = false;
		// Reset on each call, so the flag reflects only this query.
		noResultados = false;
		
		try {
			
			Helper.setAuxiliarSession(HbSessionAuxiliar.getInstance().getSession());
			Helper.getAuxiliarSession().beginTransaction();
			SQLQuery sqlQuery = null;
					
			sqlQuery = Helper.getAuxiliarSession().createSQLQuery(sqlContrato);
			sqlQuery.setString("codigoCliente", codigoCliente);
			sqlQuery.setInteger("cuenta", cuenta);
			
			// More than one matching row makes uniqueResult throw. That ends in false with
			// noResultados false, so no fallback runs.
			String estado = (String) sqlQuery.uniqueResult();
			
			if(estado==null){
				
				noResultados = true;
			
			}else if(TABLA_SERV_EE.equals(estado)){
				existeContrato = true;
			}		
		
		} catch (Exception e) {
			// Any failure is logged at debug and treated as having no active contract.
			LOGGER.debug(e.toString());
		}finally {
			
			try {
				// The auxiliary session is closed on every call, and the next call opens a new
				// one.
				Helper.getAuxiliarSession().close();
			} catch (Exception e1) {
				LOGGER.debug(e1.toString());
			}
		}
		
		return existeContrato;
	}
	
	/**
	 * Arma la cadena de consulta.
	 *
	 * @return sql
	 */
	private String armarSQL(){
		
		// For example, with ETPA this builds "select estado from siaf.ssevf05 t where ...".
		String sql = SQL_SELECT_FROM;
		
		if(ETAPA.equals(empresa)){
			sql = sql + TABLA_SERV_ETP;
		}else{
			sql = sql + TABLA_SERV_EE;		
		}
		
		sql = sql + SQL_WHERE;
		return sql;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
	
		return pDetail;
	}
}
