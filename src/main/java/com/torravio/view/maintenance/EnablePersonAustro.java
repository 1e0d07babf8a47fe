/*
 * Lifts INHBLT bulletin marks and reactivates the persons, accounts and signatories behind them.
 * executeNormal calls verPersonasAHabilitar, which lists current INHBLT rows with motive 104, 105
 * or 106 whose update date differs from the accounting date, expires each and hands it to
 * buscarTPersona. That method finds the person by identification and id type, moves status 011 to
 * 001, and passes the person code to buscarCuentas. Per COT or PRI account of the request's
 * company, buscarCuentas adds CUENTA and MOTIVO fields, runs transaction 04/7318 on a clone for
 * accounts in status 004 or 005, and reactivates signatories. llenarCamposControl and mandarCorreo
 * fill notification fields and run transaction 04/7430.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.view.Tsignatoryaccount;
import com.torravio.hb.persistence.acco.view.TsignatoryaccountKey;
import com.torravio.hb.persistence.person.Tbulletinperson;
import com.torravio.hb.persistence.person.TbulletinpersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.text.MessageFormat;
import java.util.List;

import org.hibernate.SQLQuery;

public class EnablePersonAustro extends MaintenanceCommand {

	/**
	 * Each row yields identification, process date and id type; the first two rebuild the bulletin
	 * key and the last narrows the person lookup.
	 */
	private static String habilitados = "select tpb.pk.identificacion, tpb.pk.fproceso, tpb.ctipoidentificacion from com.torravio.hb.persistence.person.Tbulletinperson tpb " +
								"where tpb.pk.clistacontrol=:listaControl and tpb.pk.fhasta=:fhasta and tpb.cmotivoboletinado in ('104','105','106') "+
								"and tpb.factualizacion != :fcontable";
	
	private static String personas = "select tp.pk.cpersona, tp.ctipopersona from com.torravio.hb.persistence.person.Tperson tp where tp.identificacion=:id and tp.pk.fhasta=:fhasta and tp.ctipoidentificacion = :tipoId";
	/**
	 * Account codes where the person holds relation COT or PRI in the given company at the given
	 * expiry.
	 */
	private static String cuentasPersona = "select t.pk.ccuenta from com.torravio.hb.persistence.acco.person.Tpersonaccount t where t.pk.cpersona = :cpersona and t.pk.fhasta = :fhasta and t.crelacionproducto in ('COT','PRI') and t.pk.cpersona_compania=:cia";
	
	private static String firmantesEmpresa = "select tcf from com.torravio.hb.persistence.acco.view.Tsignatoryaccount tcf where tcf.pk.ccuenta = :cuenta and tcf.pk.fhasta = :fhasta";
	
	public static String sqlDesmotivo = "select t.descripcion from TMOTIVOSBOLETINADOS t where t.cmotivoboletinado=:MOTIVO and fhasta=:fhasta";
	
	/**
	 * These constants serve as query parameter names (fhasta; motivo matches :MOTIVO) and as
	 * Detail field names; cta is also the flag value llenarCamposControl compares with.
	 */
	public static String fhasta = "fhasta";
	public static String cta = "CUENTA";
	public static String motivo = "MOTIVO";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		TorravioLogger.getLogger().debug("ENTRA A LA HABILITACION!!!!!!!!!!!!!!!!");
		verPersonasAHabilitar(pDetail);
		TorravioLogger.getLogger().debug("SALE A LA HABILITACIN!!!!!!!!!!!!!!!!");
		return pDetail;
	}

	public void verPersonasAHabilitar(Detail pDetail) throws Exception {
		TorravioLogger.getLogger().debug("PERSONAS HABILITAR!!");
		UtilHB util_personasH = new UtilHB();
		util_personasH.setSentence(habilitados);
		util_personasH.setTimestamp(fhasta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		util_personasH.setString("listaControl", "INHBLT");
		util_personasH.setDate("fcontable", pDetail.getAccountingDate());
		List<Object> personasHabilitar = util_personasH.getResults();
		if (!personasHabilitar.isEmpty()) {	
			for (int i = 0; i < personasHabilitar.size(); i++) {
				// Each result is an Object[] in select order: identification, process date, id
				// type.
				Object[] obj = (Object[]) personasHabilitar.get(i);
				String identificacion = (String) BeanManager.convertObject(obj[0], String.class);
				Date fproceso = (Date) BeanManager.convertObject(obj[1], Date.class);
				String tipoId = (String) BeanManager.convertObject(obj[2], String.class);
				
				// The bulletin row is expired before the person lookup, so the mark is lifted even
				// when the person has no accounts.
				TbulletinpersonKey tpersonaBPK = new TbulletinpersonKey(identificacion, "INHBLT", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, fproceso);
				Tbulletinperson beanPB = (Tbulletinperson) Helper.getBean(Tbulletinperson.class, tpersonaBPK);
				Helper.expire(beanPB);
				buscarTPersona(identificacion, pDetail, tipoId);
			}
		}
	}
	
	public void buscarTPersona(String id, Detail pDetail, String tipoId) throws Exception {
		UtilHB util_personas = new UtilHB();
		util_personas.setSentence(personas);
		util_personas.setString("id", id);
		util_personas.setTimestamp(fhasta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		util_personas.setString("tipoId", tipoId);
		List<Object> persona = util_personas.getResults();
		// Expects at least one matching person; get(0) throws IndexOutOfBoundsException on an
		// empty list, and only the first match is used.
		Object[] obj = (Object[]) persona.get(0);
		// The code is read as String and converted back to Integer for the person key and for
		// buscarCuentas.
		String cpersona = (String) BeanManager.convertObject(obj[0], String.class);
		String tipoPersona = (String) BeanManager.convertObject(obj[1], String.class);
		if (cpersona != null) {
			TpersonKey tpersonaPK = new TpersonKey((Integer)BeanManager.convertObject(cpersona, Integer.class), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tperson tpersona = (Tperson) Helper.getBean(Tperson.class, tpersonaPK);
			// Only status 011 becomes 001; other statuses stay, but the accounts are processed
			// either way.
			if (tpersona.getCestatuspersona().compareTo("011") == 0) {
				tpersona.setCestatuspersona("001");
				Helper.saveOrUpdate(tpersona);
			}
			buscarCuentas((Integer)BeanManager.convertObject(cpersona, Integer.class), pDetail, tipoPersona);
		}	
	}
	
	public void buscarCuentas(Integer cpersona, Detail pDetail, String tipoPersona) throws Exception {
		UtilHB cuentasPersonas = new UtilHB();
		cuentasPersonas.setSentence(cuentasPersona);
		cuentasPersonas.setInteger("cia", pDetail.getCompany());
		cuentasPersonas.setInteger("cpersona", cpersona);
		cuentasPersonas.setTimestamp(fhasta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		List<String> cuentas =  cuentasPersonas.getResults();
		if (cuentas != null) {
			for (int i = 0; i < cuentas.size(); i++) {
				String ccuenta = cuentas.get(i);
				// The fields are added to pDetail before habilitarCuentas clones it, so the clone
				// carries this account and motive 2.
				pDetail.addField(new Field(cta, ccuenta));
				pDetail.addField(new Field(motivo, "2"));
				habilitarCuentas(pDetail, ccuenta);
				// For any person type but JUR the person itself is reactivated as signatory of the
				// account; for JUR every signatory row of the account is reactivated, each under
				// its own person code.
				if ("JUR".compareTo(tipoPersona) != 0) {
					habilitarFirmantes(cpersona, ccuenta, pDetail.getCompany());
				} else {
					UtilHB util_fE = new UtilHB();
					util_fE.setSentence(firmantesEmpresa);
					util_fE.setString("cuenta", ccuenta);
					util_fE.setTimestamp(fhasta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					List<Tsignatoryaccount> listSignatory = util_fE.getResults();
					if (!listSignatory.isEmpty()) {
						for (Tsignatoryaccount received : listSignatory) {
							cpersona = received.getPk().getCpersona();
							habilitarFirmantes(cpersona, ccuenta, pDetail.getCompany());
						}
					}
				}	
			}
		}
	}
	
	private void habilitarCuentas(Detail pDetail, String ccuenta) throws Exception {
		TaccountKey tAccountKey = new TaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pDetail.getCompany());
		Taccount beancuenta = (Taccount) Helper.getBean(Taccount.class, tAccountKey);
		// Only accounts in status 004 or 005 trigger transaction 04/7318, which runs on a clone of
		// pDetail.
		if (beancuenta.getCestatuscuenta().compareTo("004") == 0 || beancuenta.getCestatuscuenta().compareTo("005") == 0) {
			Detail det = pDetail.cloneMe();
			ExecuteTransactionCancel executeTransactionCancel = new ExecuteTransactionCancel();
			executeTransactionCancel.execute(det, "04", "7318", "01");
		}
	}
	
	private void habilitarFirmantes(Integer cpersona, String ccuenta, Integer cia) throws Exception {
		
		TsignatoryaccountKey tctafirmantesPK = new TsignatoryaccountKey(ccuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, cia, cpersona);
		Tsignatoryaccount tctafirmantesBean = (Tsignatoryaccount) Helper.getBean(Tsignatoryaccount.class, tctafirmantesPK);
		if (tctafirmantesBean != null) {
			if (tctafirmantesBean.getCategoriafirma().compareTo("I") == 0)
				tctafirmantesBean.setCategoriafirma("A");
			if (tctafirmantesBean.getEstatusfirma().compareTo("I") == 0)
				tctafirmantesBean.setEstatusfirma("A");
			Helper.saveOrUpdate(tctafirmantesBean);
		}
	}
	
	/**
	 * Fills notification fields: the motive description (0 is converted when no motive row
	 * matches), the account, the client name from NOMBRE or a blank, the message and the
	 * notification name from getParameter.
	 */
	private void llenarCamposControl(Detail pDetail, Integer motivo, String cuenta, String bandera) throws Exception {
		SQLQuery sql_motivo = Helper.getSession().createSQLQuery(sqlDesmotivo);
		sql_motivo.setInteger(EnablePersonAustro.motivo, motivo);
		sql_motivo.setTimestamp(fhasta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Object cmot = sql_motivo.uniqueResult();
		Object cmoti = (cmot==null)?0:cmot;
		String des_motivo = (String)BeanManager.convertObject(cmoti, String.class);
		pDetail.findFieldByNameCreate("CCUENTA").setValue(cuenta);
		pDetail.findFieldByNameCreate("MOTIVO").setValue(des_motivo);
		Object cliente = pDetail.findFieldByNameCreate("NOMBRE").getValue();
		String nomCli = cliente!=null ? (String)BeanManager.convertObject(cliente, String.class): " ";
		PropertiesHandler msn = new PropertiesHandler("Messages");
		String mensaje;
		// The account template gets arguments (cuenta, name, motive) and the signers template gets
		// (name, cuenta, motive), so their placeholders {0} to {2} take the values in different
		// orders.
		if (bandera.compareTo(cta) == 0){
			mensaje = msn.getStringValue("official.message.account");
			TorravioLogger.getLogger().debug("MENSAJE DEL PROPERTIES: " + mensaje);
			mensaje = MessageFormat.format(mensaje, cuenta, nomCli, des_motivo);
		}
		else{
			mensaje = msn.getStringValue("official.message.signers");
			TorravioLogger.getLogger().debug("MENSAJE DEL PROPERTIES: " + mensaje);
			mensaje = MessageFormat.format(mensaje, nomCli, cuenta, des_motivo);
		}
		Object nombreNotificacion=this.getParameter();
		// Without a command parameter the method throws DVI345 before writing the notification and
		// message fields.
		if (nombreNotificacion==null)
			throw new TorravioException("DVI345","PARÁMETRO NO DEFINIDO PARA ENVÍO DE CORREO",new Object[0]);
		pDetail.findFieldByNameCreate("_NOTIFICATION_").setValue(nombreNotificacion);
		pDetail.findFieldByNameCreate("_MENSAJE_MAIL_").setValue(mensaje);
	}
		
	
	/**
	 * The control fields must be filled first, because transaction 04/7430 runs on the same
	 * pDetail they are written to.
	 */
	private void mandarCorreo(Integer motivo, String cuenta, Detail pDetail, String bandera) throws Exception {
		llenarCamposControl(pDetail, motivo, cuenta, bandera);
		ExecuteTransactionCancel executeTransactionCancel = new ExecuteTransactionCancel();
		executeTransactionCancel.execute(pDetail, "04", "7430", "01");
	}	
	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
