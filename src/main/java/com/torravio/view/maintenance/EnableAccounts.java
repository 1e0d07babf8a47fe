/*
 * Reactivates persons and their accounts after a batch run, but only when the request's EST, SUB
 * and TRAN fields equal DESHABILITARSIB, 04 and 7120. executeNormal takes the newest lote number
 * for the accounting date, then scrolls current bulletin rows with motive 104, 105 or 106 whose
 * identification is absent from that lote's messages. For each person it sets status 001 and
 * expires the INHBLT bulletin row if one exists. For every TIT or COT account of company 2 it
 * saves the account and runs a cloned Detail as transaction 04/2012. The private helpers build
 * officer notification fields from the account's officer user and mail address.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.MessageIdGenerator;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.person.Tbulletinperson;
import com.torravio.hb.persistence.person.TbulletinpersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.RequestProcessorEmbedded;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.util.Clonador;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class EnableAccounts extends MaintenanceCommand {

	/**
	 * Identifications are compared with characters 2 through 21 of each message in the given lote,
	 * right-trimmed, so any identification carried by that lote's messages is left out.
	 */
	private static final String HQLHabilitados="select o.pk.identificacion,o.cpersona from com.torravio.hb.persistence.person.Tbulletinperson o "+
			"where o.pk.fhasta=:fhasta AND o.cpersona is not null AND o.cmotivoboletinado in ('104','105','106') AND o.pk.identificacion "+ 
			"not in ( Select rtrim(substr(p.mensajeoriginal,'2','20')) from com.torravio.hb.persistence.lote.Tmessagelotedetail p" + 
			" where p.pk.fechalote=:fechalote and p.pk.numerolote=:numerolote)";

	/**
	 * Native SQL returning the process date of the current INHBLT bulletin row; that date
	 * completes the bulletin key built in the loop.
	 */
	private static String sqlBoletinado="select fproceso from TPERSONASBOLETINADAS where identificacion=:id and fhasta=:fhasta AND clistacontrol='INHBLT'";
	/**
	 * Company 2 is fixed in the query, matching the company used for the account key below.
	 */
	private static final String HQLCuentaPersona=" select o from com.torravio.hb.persistence.acco.person.Tpersonaccount o "+
			" where o.pk.fhasta = :v_timestamp "+
			"  and o.pk.cpersona = :CPERSONA "+
			" and o.pk.cpersona_compania = 2 "+
			" and o.crelacionproducto in ('TIT','COT')";
	/**
	 * Nested scalar subqueries go from the account to its officer user, from the user to the
	 * person, and from the person to the CE address, all at the same expiry date; a missing user
	 * or address gives a null address, while a missing account gives no row.
	 */
	private final String SQL_CORREO = "select ( select ( select td.direccion from tpersonadirecciones td where td.cpersona = ts.cpersona and td.fhasta = :expiredate and td.ctipodireccion = 'CE' )from tusuarios ts where ts.cusuario = tc.cusuario_oficialcuenta and ts.fhasta = :expiredate ) direccion from tcuenta tc where tc.ccuenta= :ccuenta and tc.cpersona_compania = :cpersonac and tc.fhasta = :expiredate ";
	/**
	 * Pairs each officer user code with the account name, joined on the account's officer column
	 * at the default expiry date.
	 */
	private static final String SQL_OFFICERINFO = "select u.pk.cusuario, c.nombrecuenta from com.torravio.hb.persistence.acco.Taccount c, com.torravio.hb.persistence.safe.Tuser u where c.cusuario_oficialcuenta=u.pk.cusuario and c.pk.ccuenta=:caccount AND u.pk.fhasta=:expireDate and c.pk.fhasta=:expireDate";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception{

		String estructura =(String)pDetail.findFieldByName("EST").getValue();
		String subsistema =(String)pDetail.findFieldByName("SUB").getValue();
		String transaccion =(String)pDetail.findFieldByName("TRAN").getValue();
		// Any other structure, subsystem or transaction falls through and pDetail is returned
		// untouched.
		if ((estructura.compareTo("DESHABILITARSIB")==0) && (subsistema.compareTo("04")==0) && (transaccion.compareTo("7120")==0) ){

			pDetail.getAccountingDate();
			Timestamp fechaHasta=ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;

			String identificacion="";
			Integer cpersona=0;

			String ccuenta="";
			String lista_cuentas="";

			//CURRENT LOTE DE LOS DESHABILITADOS
			Integer lote_deshabilitados = CurrentLote(pDetail.getAccountingDate());

			//BUSCA TODAS LAS PERSONAS QUE FUERON HABILITADAS
			UtilHB utilHB = new UtilHB();
			// fechalote and numerolote choose the lote whose messages exclude identifications;
			// fhasta keeps only current bulletin rows.
			utilHB.setSentence(HQLHabilitados);
			utilHB.setDate("fechalote",pDetail.getAccountingDate());
			utilHB.setInteger("numerolote",lote_deshabilitados);
			utilHB.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
			// The finally block closes this cursor even when a person or account update throws.
			ScrollableResults habilitar=utilHB.getScroll();
			try {
			while(habilitar.next()){
				identificacion=habilitar.getString(0);
				cpersona=(Integer)habilitar.getInteger(1);
				
				//CAMBIAR ESTADO DE PERSONA A NORMAL
				TpersonKey tPersonKey=new TpersonKey(cpersona,fechaHasta);
				Tperson beanpersona=(Tperson)Helper.getBean(Tperson.class,tPersonKey);
				beanpersona.setCestatuspersona("001");
				Helper.saveOrUpdate(beanpersona);
			
				//DESCARTAR BOLETINADOS
				SQLQuery sql_boletinado = Helper.getSession().createSQLQuery(sqlBoletinado);
				sql_boletinado.setString("id",  identificacion);
				sql_boletinado.setTimestamp("fhasta",  fechaHasta);
				Object cb=sql_boletinado.uniqueResult();
				Object cbol = (cb==null)?0:cb;
				// With no INHBLT row for the identification the expiry step is skipped and the
				// accounts are still processed.
				if(cb!=null){
					// The process date is the fourth part of the bulletin key, after
					// identification, list INHBLT and expiry.
					Date fproceso=(Date)BeanManager.convertObject(cbol, Date.class);
					TbulletinpersonKey tBulletinPersonaKey = new TbulletinpersonKey(identificacion,"INHBLT",fechaHasta,fproceso);
					Tbulletinperson beanboletinado=(Tbulletinperson)Helper.getBean(Tbulletinperson.class, tBulletinPersonaKey);
					beanboletinado.getNombre();
					Helper.expire(beanboletinado);
				}
				
				//HABILITAR TODAS LAS CUENTAS DEL CLIENTE DESHABILITADO
				UtilHB util_cuentapersona= new UtilHB();
				util_cuentapersona.setSentence(HQLCuentaPersona);
				util_cuentapersona.setTimestamp("v_timestamp", fechaHasta);
				util_cuentapersona.setInteger("CPERSONA", cpersona);
				List<Tpersonaccount> listaCuentaPersona=util_cuentapersona.getResults();

				// CUENTA and MOTIVO (value 2) are added before the loop; CUENTA is then
				// overwritten per account.
				if(!listaCuentaPersona.isEmpty()){
					pDetail.addField(new Field("CUENTA", "00000000000"));
					pDetail.addField(new Field("MOTIVO", "2"));
					for (Tpersonaccount recibido : listaCuentaPersona) {

						ccuenta=recibido.getPk().getCcuenta();

						pDetail.findFieldByName("CUENTA").setValue(ccuenta);

						// Accounts A1 then A2 give "A1,A2,".
						lista_cuentas += ccuenta + ",";

						//PREPARAR EL DETALLE DE CADA CUENTA
						Detail det = (Detail) Clonador.clonar(pDetail) ;	
						Helper.getSession();
						det.setSubsystem("04");
						det.setTransaction("2012");
						det.setVersion("01");
						det.setType("MAN");
						det.setMessageid(MessageIdGenerator.getInstance().generateId(pDetail.getChannel()));

						//HABILITAR LA CUENTA
						TaccountKey tAccountKey=new TaccountKey(ccuenta,fechaHasta,2);
						// The account is loaded under company 2 and saved as loaded before the
						// embedded transaction runs on the clone.
						Taccount beancuenta=(Taccount)Helper.getBean(Taccount.class,tAccountKey);
						Helper.saveOrUpdate(beancuenta);
						new RequestProcessorEmbedded(det).process();
					}
				}
			}
			} finally {
				habilitar.close();
			}
		}
		return pDetail;
	}


	/**
	 * COALESCE turns a date with no lote into 0 instead of null.
	 */
	private Integer CurrentLote(Date pDLote) throws Exception{
		UtilHB util = new UtilHB("select COALESCE(max(t.pk.numerolote),0) from com.torravio.hb.persistence.lote.Tmessagelote t where t.pk.fechalote=:fecha");
		util.setDate("fecha", pDLote);
		return (Integer) util.getObject();
	}

	/**
	 * Per officer row from usuario, adds four fields keyed by the user code; for user U1 they are
	 * _USER_NOTIFYU1, CLASSNAME_USER_NOTIFYU1, MESSAGE_USER_NOTIFYU1 and MAIL_USER_NOTIFYU1,
	 * holding the user, this class name, the text naming lista_cuentas and nombre, and the
	 * officer's mail address.
	 */
	private void correooficial(Detail pDetail,String ccuenta,String lista_cuentas,String nombre) throws Exception {
		ScrollableResults cusuario=null;
		cusuario=(ScrollableResults)BeanManager.convertObject(usuario(ccuenta),ScrollableResults.class);
		while (cusuario.next()) {
			String usuario=cusuario.getString(0);
			String message = "Estimado Oficial, la entidad Finanzas Ejemplo le comunica que las cuentas "+lista_cuentas+" del cliente "+nombre+" estan siendo habilitadas por la SIB, para su respectiva gesti\u00f3n"; 
			String direccion= direccion(ccuenta,2);
			Field officerField = new Field("_USER_NOTIFY" + usuario, usuario);
			pDetail.addField(officerField);
			pDetail.addField(new Field("CLASSNAME" + officerField.getName(), this.getClass().getCanonicalName()));
			pDetail.addField(new Field("MESSAGE" + officerField.getName(),message));
			pDetail.addField(new Field("MAIL" + officerField.getName(), direccion));
		}
	}

	/**
	 * Returns the scroll as Object; the caller converts it back to ScrollableResults and iterates
	 * it.
	 */
	private Object usuario(String ccuenta) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(SQL_OFFICERINFO);
		utilHB.setString("caccount", ccuenta);
		utilHB.setDate("expireDate", ApplicationDates.DEFAULT_EXPIRY_DATE);
		ScrollableResults Info=utilHB.getScroll();
		return Info;
	}


	/**
	 * Runs SQL_CORREO read-only and returns the first row's address, or null when no row comes
	 * back.
	 */
	private String direccion(String ccuenta, Integer cpersonac)
			throws Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_CORREO);
		sql.setString("ccuenta", ccuenta);
		sql.setInteger("cpersonac", cpersonac);
		sql.setDate("expiredate", ApplicationDates.DEFAULT_EXPIRY_DATE);
		ScrollableResults rs = null;
		sql.setReadOnly(true);
		rs = sql.scroll();
		String direccion = null;
		if (rs.next()) {
			Object[] obj = rs.get();
			direccion = (String) BeanManager.convertObject(obj[0], String.class);
		}
		return direccion;
	}



	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
