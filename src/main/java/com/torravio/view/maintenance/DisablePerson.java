/*
 * Disables a person identified by the screen's identification and records that in a bulletin list.
 * executeNormal trims the input fields, finds the person among current rows, passes any existing
 * bulletin rows for the list to Helper.expire, and builds a new bulletin row keyed by the
 * accounting date. When the person exists, it sets the person's status and sends one embedded
 * maintenance request for each account the person holds. It then passes the person's signatory
 * rows to Helper.expire and reads the reason description. The new bulletin row is saved last.
 * correooficial, usuario and direccion build officer notification fields from an account's officer
 * and that officer's address.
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
import com.torravio.hb.persistence.acco.view.Tsignatoryaccount;
import com.torravio.hb.persistence.acco.view.TsignatoryaccountKey;
import com.torravio.hb.persistence.person.Tbulletinperson;
import com.torravio.hb.persistence.person.TbulletinpersonKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.RequestProcessorEmbedded;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.util.Clonador;
import com.torravio.view.acco.AccountStatusTypes;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class DisablePerson extends MaintenanceCommand {

    /**
     * Returns the person code for an identification among rows whose fhasta equals the bound
     * timestamp; uniqueResult means more than one matching row fails instead of picking one.
     */
    private static String sqlPersonas = "select t.cpersona from TPERSONA t where t.identificacion=:id and fhasta=:fhasta";
    private static String sqlBoletinado = "select fproceso from TPERSONASBOLETINADAS where identificacion=:id and fhasta=:fhasta AND clistacontrol='INHBLT'";
    /**
     * Selects bulletin rows for the identification in control list INHBLT at the given fhasta;
     * executeNormal uses it to find earlier entries.
     */
    private static String HQLBoletinado = "SELECT o FROM com.torravio.hb.persistence.person.Tbulletinperson o where o.pk.identificacion=:id and o.pk.fhasta=:fhasta AND o.pk.clistacontrol='INHBLT'";
    /**
     * Company is fixed at 2, and only relations TIT and COT are returned, so accounts with other
     * relations are left untouched.
     */
    private static final String HQLCuentaPersona = "select o from com.torravio.hb.persistence.acco.person.Tpersonaccount o " +
    				" where o.pk.fhasta = :v_timestamp " +
    				" and o.pk.cpersona = :CPERSONA " +
    				" and o.pk.cpersona_compania = 2 " +
    				" and o.crelacionproducto in ('TIT','COT')";
    /**
     * Signatory rows for the person in company 2; unlike the account query it has no relation
     * filter.
     */
    private static final String HQLFirmanteCuentas = " select o from com.torravio.hb.persistence.acco.view.Tsignatoryaccount o " +
				" where o.pk.fhasta = :v_timestamp " +
				" and o.pk.cpersona = :CPERSONA " +
				" and o.pk.cpersona_compania = 2 ";
    /**
     * Looks up the reason's description text by reason code among rows at the given fhasta.
     */
    private static final String sqlDescripcionMotivo = "select t.descripcion from TMOTIVOSBOLETINADOS t where t.cmotivoboletinado=:motivo and fhasta=:fhasta";
    /**
     * Three nested scalar subqueries lead from the account to its officer user, then to that
     * user's address of type CE. All three filter on the same expiredate. A missing row at any
     * level yields a null address.
     */
    private final String SQL_CORREO = "select ( " +
					"select ( " +
							"select td.direccion " +
							"from tpersonadirecciones td " +
							"where td.cpersona = ts.cpersona " +
							"and td.fhasta = :expiredate " +
							"and td.ctipodireccion = 'CE' " +
							")" +
					"from tusuarios ts " +
					"where ts.cusuario = tc.cusuario_oficialcuenta " +
					"and ts.fhasta = :expiredate " +
					") direccion " +
					"from tcuenta tc " +
					"where tc.ccuenta= :ccuenta " +
					"and tc.cpersona_compania = :cpersonac " +
					"and tc.fhasta = :expiredate ";
    /**
     * HQL join of account and user on the officer user code; returns the user code and the account
     * name for one account.
     */
    private static final String SQL_OFFICERINFO = "SELECT u.pk.cusuario,"
	    					+ " c.nombrecuenta"
	    					+ " FROM com.torravio.hb.persistence.acco.Taccount c,"
	    					+ " com.torravio.hb.persistence.safe.Tuser u"
	    					+ " WHERE c.cusuario_oficialcuenta=u.pk.cusuario"
	    					+ " AND c.pk.ccuenta=:caccount"
	    					+ " AND u.pk.fhasta=:expireDate"
	    					+ " AND c.pk.fhasta=:expireDate";
    
    /**
     * @param pDetail
     * @return Detail
     * @throws Exception
     */
    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {

	// All nine screen fields are read before any conversion.
	Object objidentificacion = pDetail.findFieldByName("IDENTIFICACION").getValue();
	Object objtipo_identificacion = pDetail.findFieldByName("TIPO_IDENTIFICACION").getValue();
	Object objfecha_cumplimiento = pDetail.findFieldByName("FECHA_CUMPLIMIENTO").getValue();
	Object objfecha_inhab = pDetail.findFieldByName("FECHA_INHAB").getValue();
	Object objnombre = pDetail.findFieldByName("NOMBRE").getValue();
	Object objpais_origen = pDetail.findFieldByName("PAIS_ORIGEN").getValue();
	Object objtiempo_inhab = pDetail.findFieldByName("TIEMPO_INHAB").getValue();
	Object objaccion_tomar = pDetail.findFieldByName("ACCION_TOMAR").getValue();
	Object objmotivo = pDetail.findFieldByName("MOTIVO").getValue();

	/*
	 *
	 * Tipos primitivos
	 */
	String identificacion = (String) BeanManager.convertObject(objidentificacion, String.class);
	// The trimmed value is written back into pDetail, so the requests cloned from it later carry
	// the trimmed identification.
	identificacion = identificacion.trim();
	pDetail.findFieldByName("IDENTIFICACION").setValue(identificacion);
	String tipo_identificacion = (String) BeanManager.convertObject(objtipo_identificacion, String.class);
	Date fecha_cumplimiento = (Date) BeanManager.convertObject(objfecha_cumplimiento, Date.class);
	Date fecha_inhab = (Date) BeanManager.convertObject(objfecha_inhab, Date.class);
	String nombre = (String) BeanManager.convertObject(objnombre, String.class);
	nombre = nombre.trim();
	pDetail.findFieldByName("NOMBRE").setValue(nombre);
	String pais_origen = (String) BeanManager.convertObject(objpais_origen, String.class);
	Integer tiempo_inhab = (Integer) BeanManager.convertObject(objtiempo_inhab, Integer.class);
	String accion_tomar = (String) BeanManager.convertObject(objaccion_tomar, String.class);
	Integer motivo = (Integer) BeanManager.convertObject(objmotivo, Integer.class);
	/*
	 *
	 * Variables ajenas a la pantalla.
	 */
	Integer cpersona;
	Object cp;
	Object cper;
	// The default expiry timestamp marks current rows in every query and key below; the database
	// timestamp becomes the start of the new bulletin row.
	Timestamp fechaHasta = ApplicationDates.getDefaultExpiryTimestamp();
	Timestamp fechadesde = ApplicationDates.getInstance().getDataBaseTimestamp();
	// The accounting date becomes the fproceso part of the new bulletin key.
	Date fechaContable = pDetail.getAccountingDate();
	String ccuenta = "";
	String tp;
	String lista_cuentas = "";
	String boletinadoprimeravez = "si";

	SQLQuery sql = Helper.getSession().createSQLQuery(sqlPersonas);
	sql.setString("id", identificacion);
	sql.setTimestamp("fhasta", fechaHasta);
	cp = sql.uniqueResult();
	// A missing person maps to 0. For example, if no TPERSONA row matches, cp is null and cpersona
	// becomes 0, so the person, account and signatory steps are skipped.
	cper = (cp == null) ? 0 : cp;
	cpersona = (Integer) BeanManager.convertObject(cper, Integer.class);

	/*
	 *
	 * Ver si esta boletinado primera vez
	 */
	UtilHB util_bol = new UtilHB();
	util_bol.setSentence(HQLBoletinado);
	util_bol.setString("id", identificacion);
	util_bol.setTimestamp("fhasta", fechaHasta);
	List<Tbulletinperson> list_boletinado = util_bol.getResults();
	if(!list_boletinado.isEmpty())
	    {
	    // Each earlier row is reloaded by a key rebuilt from its own fproceso. Pending changes are
	    // flushed before Helper.expire is called on it.
	    for (Tbulletinperson received_bol : list_boletinado)
		{
		Date fproceso1 = received_bol.getPk().getFproceso();
		TbulletinpersonKey tBulletinPersonaKey = new TbulletinpersonKey(identificacion, "INHBLT", fechaHasta,
			fproceso1);
		Tbulletinperson beanboletinado = (Tbulletinperson) Helper.getBean(Tbulletinperson.class,
			tBulletinPersonaKey);
		Helper.flushTransaction();
		Helper.expire(beanboletinado);
		// Set to "no" when at least one earlier row exists.
		boletinadoprimeravez = "no";

		}
	    }

	/* Inhabilitando en Tboletinado */
	TbulletinpersonKey tBulletinPersonaKey = new TbulletinpersonKey(identificacion, "INHBLT", fechaHasta,
		fechaContable);
	// Built for every call and saved only at the end, whether or not a person was found.
	Tbulletinperson tBulletinPerson = new Tbulletinperson(tBulletinPersonaKey, fechadesde, "SBS", nombre);
	tBulletinPerson.setCtipoidentificacion(tipo_identificacion);
	tBulletinPerson.setFvence(fecha_cumplimiento);
	tBulletinPerson.setFregistro(fecha_inhab);
	tBulletinPerson.setCpais(pais_origen);
	tBulletinPerson.setTiempoinhabilitacion(tiempo_inhab);
	tBulletinPerson.setCmotivoboletinado(motivo);
	tBulletinPerson.setAccionatomar(accion_tomar);
	if (cpersona != 0)
	    {

	    TpersonKey tPersonKey = new TpersonKey(cpersona, fechaHasta);
	    Tperson beanpersona = (Tperson) Helper.getBean(Tperson.class, tPersonKey);

	    // The person is loaded by code and current fhasta, given status 011, and its person type
	    // is copied onto the bulletin row.
	    beanpersona.setCestatuspersona("011");
	    tBulletinPerson.setCpersona(cpersona);
	    tp = beanpersona.getCtipopersona();
	    tBulletinPerson.setCtipopersona(tp);
	    Helper.flushTransaction();
	    Helper.saveOrUpdate(beanpersona);
	    // Fin beanpersona
	    // Inicio de llamado a Tpersonaccount
	    UtilHB util = new UtilHB();
	    util.setSentence(HQLCuentaPersona);
	    util.setTimestamp("v_timestamp", fechaHasta);
	    util.setInteger("CPERSONA", cpersona);
	    List<Tpersonaccount> listReceived = util.getResults();
	    if(!listReceived.isEmpty())
	    	{
	    	// These fields are added once. The loop then overwrites CUENTA, CPRODUCTO, F2codigo
	    	// and CESTATUSCUENTA for each account.
	    	pDetail.addField(new Field("CESTATUSCUENTA", "000"));
	    	pDetail.addField(new Field("CUENTA", "00000000000"));
	    	pDetail.addField(new Field("CPRODUCTO", "000"));
	    	pDetail.addField(new Field("MOTIVOCUENTA", "3"));
	    	pDetail.addField(new Field("SECUENCIA", "1"));
	    	pDetail.addField(new Field("COMPANIA", "2"));

	    	pDetail.addField(new Field("F2FiltroSubsistema", "04"));
	    	pDetail.addField(new Field("NOMOSTRAR", "NOR"));
	    	pDetail.addField(new Field("F2codigo", "000"));

	    	for (Tpersonaccount received : listReceived)
	    	    {

	    	    ccuenta = received.getPk().getCcuenta();
	    	    // Account codes build up with a trailing comma; two accounts A and B give "A,B,".
	    	    lista_cuentas = lista_cuentas + ccuenta + ",";

	    	    TaccountKey tAccountKey = new TaccountKey(ccuenta, fechaHasta, 2);
	    	    Taccount beancuenta = (Taccount) Helper.getBean(Taccount.class, tAccountKey);
	    	    pDetail.findFieldByName("CUENTA").setValue(ccuenta);
	    	    pDetail.findFieldByName("CPRODUCTO").setValue(beancuenta.getCproducto());
	    	    // F2codigo carries the account's current status into the request.
	    	    pDetail.findFieldByName("F2codigo").setValue(beancuenta.getCestatuscuenta());

	    	    // CESTATUSCUENTA is reset to "000" for each account; it changes only for subsystem "04"
	    	    // with product group "02" or "01", otherwise it keeps the default. A null
	    	    // subsystem or group throws here.
	    	    pDetail.findFieldByName("CESTATUSCUENTA").setValue("000");
	    	    if (beancuenta.getCsubsistema().compareTo("04") == 0
	    		    && beancuenta.getCgrupoproducto().compareTo("02") == 0)
	    		{
	    		pDetail.findFieldByName("CESTATUSCUENTA").setValue(AccountStatusTypes.CLOSED.getStatus());
	    		}
	    	    if (beancuenta.getCsubsistema().compareTo("04") == 0
	    		    && beancuenta.getCgrupoproducto().compareTo("01") == 0)
	    		{
	    		pDetail.findFieldByName("CESTATUSCUENTA").setValue(AccountStatusTypes.CANCELED.getStatus());
	    		}

	    	    // Each account gets its own copy, so the header changes below never touch pDetail
	    	    // and every request has its own message id for the channel.
	    	    Detail det = (Detail) Clonador.clonar(pDetail);

	    	    Helper.getSession();
	    	    det.setSubsystem("04");
	    	    det.setTransaction("2042");
	    	    det.setVersion("01");
	    	    det.setType("MAN");
	    	    det.setMessageid(MessageIdGenerator.getInstance().generateId(pDetail.getChannel()));
	    	    // The flush and account save come before the embedded request is processed for
	    	    // this account.
	    	    Helper.flushTransaction();
	    	    Helper.saveOrUpdate(beancuenta);
	    	    new RequestProcessorEmbedded(det).process();
	    	    }
	    	}

	    // Runs whether or not any accounts were found.
	    UtilHB utilfirmante = new UtilHB();
	    utilfirmante.setSentence(HQLFirmanteCuentas);
	    utilfirmante.setTimestamp("v_timestamp", fechaHasta);
	    utilfirmante.setInteger("CPERSONA", cpersona);
	    List<Tsignatoryaccount> listaFirmante = utilfirmante.getResults();
	    if(!listaFirmante.isEmpty())

	    	for (Tsignatoryaccount recibido : listaFirmante)
	    	    {
	    	    String ccuenta_firmante = recibido.getPk().getCcuenta();
	    	    // The key adds the person code, so only this person's signatory row on each
	    	    // account is loaded and passed to Helper.expire.
	    	    TsignatoryaccountKey tSignatorAccountKey = new TsignatoryaccountKey(ccuenta_firmante, fechaHasta, 2,
	    		    cpersona);
	    	    Tsignatoryaccount beanfirmante = (Tsignatoryaccount) Helper.getBean(Tsignatoryaccount.class,
	    		    tSignatorAccountKey);
	    	    Helper.expire(beanfirmante);

	    	    }

	    SQLQuery sql_motivo = Helper.getSession().createSQLQuery(sqlDescripcionMotivo);
	    sql_motivo.setInteger("motivo", motivo);
	    sql_motivo.setTimestamp("fhasta", fechaHasta);
	    // A null description becomes 0 before conversion, so des_motivo is the converted 0 rather
	    // than null.
	    Object cmot = sql_motivo.uniqueResult();
	    Object cmoti = (cmot == null) ? 0 : cmot;
	    String des_motivo = (String) BeanManager.convertObject(cmoti, String.class);

	    if (boletinadoprimeravez.compareTo("si") == 0)
	    	{

	    	}
	    }

	// Saved after all account requests have been processed.
	Helper.saveOrUpdate(tBulletinPerson);
	return pDetail;
    }

    /**
     * For each officer row of the account, adds four fields named after "_USER_NOTIFY" plus the
     * user code: the user, this class's name, the message text and the mail address.
     */
    private void correooficial(Detail pDetail, String ccuenta, String lista_cuentas, String nombre, String des_motivo)
	    throws Exception {
	ScrollableResults cusuario = null;
	cusuario = (ScrollableResults) BeanManager.convertObject(usuario(ccuenta), ScrollableResults.class);
	while (cusuario.next())
	    {
	    String usuario = cusuario.getString(0);
	    String message = "Estimado Oficial, la Entidad Financiera Ejemplo le comunica que las cuentas " + lista_cuentas
		    + " del cliente " + nombre + " estan siendo inhabilitadas por la SIB  con la siguiente razón, "
		    + des_motivo + " , para su respectiva gestión.";
	    // The address depends only on the account and company 2, yet it is queried again for every
	    // officer row.
	    String direccion = direccion(ccuenta, 2);
	    Field officerField = new Field("_USER_NOTIFY" + usuario, usuario);
	    pDetail.addField(officerField);
	    pDetail.addField(new Field("CLASSNAME" + officerField.getName(), this.getClass().getCanonicalName()));
	    pDetail.addField(new Field("MESSAGE" + officerField.getName(), message));
	    pDetail.addField(new Field("MAIL" + officerField.getName(), direccion));
	    }

    }
    /**
     * Returns a scrollable result of officer user code and account name for the account at the
     * default expiry date.
     */
    private Object usuario(String ccuenta) throws Exception {

	UtilHB utilHB = new UtilHB();
	utilHB.setSentence(SQL_OFFICERINFO);
	utilHB.setString("caccount", ccuenta);
	utilHB.setDate("expireDate", ApplicationDates.getDefaultExpiryDate());
	ScrollableResults Info = utilHB.getScroll();
	return Info;

    }

    /**
     * Reads only the first row and returns null when the query yields none.
     */
    private String direccion(String ccuenta, Integer cpersonac) throws Exception {

	SQLQuery sql = Helper.getSession().createSQLQuery(SQL_CORREO);
	sql.setString("ccuenta", ccuenta);
	sql.setInteger("cpersonac", cpersonac);
	sql.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
	ScrollableResults rs = null;
	sql.setReadOnly(true);
	rs = sql.scroll();
	String direccion = null;
	if (rs.next())
	    {
	    Object[] obj = rs.get();
	    direccion = (String) BeanManager.convertObject(obj[0], String.class);
	    }
	return direccion;
    }

    /**
     * @param pDetail
     * @return Detail
     * @throws Exception
     */
    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
	// Reversal always throws, so a disablement cannot be undone through this command.
	throw new UnsupportedOperationException("Not supported yet.");
    }

}
