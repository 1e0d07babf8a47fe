/*
 * Puts a person on the 'INHBLT' control list and disables that person's accounts and signing
 * rights, sending notification mails along the way. executeNormal reads the transaction fields,
 * finds the person by identification, expires any earlier 'INHBLT' entries and builds a new
 * Tbulletinperson. For a 'JUR' person it cancels the accounts only when the third identification
 * character is '9', then disables every signatory on the company's accounts and mails each
 * signatory and the legal representatives. For any other person type it cancels the accounts,
 * disables the person as a signatory and mails them. Every query and key uses fechaHasta, and the
 * bulletin row is saved last because cancellation fills in its person fields.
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
import com.torravio.hb.persistence.acco.person.Tpersonaccount;
import com.torravio.hb.persistence.acco.view.Tsignatoryaccount;
import com.torravio.hb.persistence.acco.view.TsignatoryaccountKey;
import com.torravio.hb.persistence.person.Tbulletinperson;
import com.torravio.hb.persistence.person.TbulletinpersonKey;
import com.torravio.hb.persistence.person.Tlinkingperson;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.uci.client.UCILogger;
import com.torravio.util.Clonador;
import com.torravio.view.acco.AccountStatusTypes;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * Only the normal direction is implemented. All lookups match rows whose fhasta equals fechaHasta,
 * so only rows carrying that expiry stamp are read or changed.
 */
public class DisablePersonAustro extends MaintenanceCommand {

    /**
     * Native SQL used by obtenercpersona; it must return at most one cpersona per identification,
     * or uniqueResult fails.
     */
    private static String sqlPersonas = "select t.cpersona from TPERSONA t where t.identificacion=:id and fhasta=:fhasta";

    /**
     * Finds existing entries for the identification on the 'INHBLT' control list, so they can be
     * expired before a new one is written.
     */
    public static String hqlBoletinado = "select o from com.torravio.hb.persistence.person.Tbulletinperson o " +
            "where o.pk.identificacion=:id and o.pk.fhasta=:fhasta AND o.pk.clistacontrol='INHBLT'";

    /**
     * Accounts where the person holds relation 'PRI' or 'COT' in the given company; other
     * relations are never cancelled or scanned.
     */
    public static String hqlCuentaPersona = "select o from com.torravio.hb.persistence.acco.person.Tpersonaccount o " +
            " where o.pk.fhasta = :v_timestamp " +
            "  and o.pk.cpersona = :CPERSONA " +
            "  and o.pk.cpersona_compania = :cia " +
            "  and o.crelacionproducto in ('PRI','COT')";

    /**
     * Signatory rows of one person across all accounts of a company, used for non-'JUR' persons.
     */
    public static String hqlfirmate = " select o from com.torravio.hb.persistence.acco.view.Tsignatoryaccount o " +
            " where o.pk.fhasta = :v_timestamp " +
            "  and o.pk.cpersona = :CPERSONA " +
            "  and o.pk.cpersona_compania = :cia ";
    
    /**
     * Signatory rows of one account, used to disable every signer on a company's account.
     */
    public static String hqlfirmatesEmpresa=" select o from com.torravio.hb.persistence.acco.view.Tsignatoryaccount o " +
            " where o.pk.fhasta = :v_timestamp " +
            "  and o.pk.ccuenta = :cuenta " +
            "  and o.pk.cpersona_compania = :cia ";
            
    public static String sqlDesmotivo = "select t.descripcion from TMOTIVOSBOLETINADOS t where t.cmotivoboletinado=:motivo and fhasta=:fhasta";

    /**
     * Picks the address flagged as principal ('1'); obtenerDireccion expects a single value.
     */
    public static String hQLDIRECCION = "select d.direccion from com.torravio.hb.persistence.person.Taddressperson d where " +
            "d.direccionprincipal=\'1\' and d.pk.fhasta=:fhasta and d.pk.cpersona = :cpersona";

    /**
     * Linked persons marked as legal representative of the given person; the linked person is read
     * from cpersona_vinculada.
     */
    public static String hqlRepresentanteLegal = "select v from com.torravio.hb.persistence.person.Tlinkingperson v where v.pk.cpersona = :cpersona and " +
            "v.pk.fhasta = :fhasta and v.representantelegal = 1";

    /**
     * Expiry stamp placed in every key and query filter in this class.
     */
    private Timestamp fechaHasta = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;

    /**
     * Overwritten on each loop pass in inhabilitarPersonaCuenta, so after a run it holds the last
     * account processed.
     */
    private String ccuenta = "";

    public static String cta = "CUENTA";

    public static String cPersona = "CPERSONA";

    /**
     * Compared with the disable time in days: 3 years × 360 = 1080 selects the three-year message.
     */
    private static String tresAnios = "1080";

    /**
     * 1 year × 360 = 360 selects the one-year message.
     */
    private static String unAnio = "360";

    private static String compania = "cia";

    private static String fechaExpiracion = "fhasta";

    private static String timestamp = "v_timestamp";

    /**
     * The identification and name are trimmed and written back into pDetail, so the cloned Details
     * built later carry the trimmed values.
     */
    public Detail executeNormal(Detail pDetail) throws Exception {
        String identificacion;
        String tipo_identificacion;
        String nombre;
        String pais_origen;
        String accion_tomar;
        Integer cpersona;
        Integer motivo;
        Date fecha_inhab;
        Object objfecha_cumplimiento;
        BigDecimal diasAnio;
        BigDecimal tiempo_inhabititadoDias;

        /*  Obtener los objetos del Field del Detail de la transacción*/
        Object objidentificacion = pDetail.findFieldByNameCreate("IDENTIFICACION").getValue();
        Object objtipo_identificacion = pDetail.findFieldByNameCreate("TIPO_IDENTIFICACION").getValue();
        objfecha_cumplimiento = pDetail.findFieldByNameCreate("FECHA_CUMPLIMIENTO").getValue();
        Object objfecha_inhab = pDetail.findFieldByNameCreate("FECHA_INHAB").getValue();
        Object objnombre = pDetail.findFieldByNameCreate("NOMBRE").getValue();
        Object objpais_origen = pDetail.findFieldByNameCreate("PAIS_ORIGEN").getValue();
        Object objtiempo_inhab = pDetail.findFieldByNameCreate("TIEMPO_INHAB").getValue();
        Object objaccion_tomar = pDetail.findFieldByNameCreate("ACCION_TOMAR").getValue();
        Object objmotivo = pDetail.findFieldByNameCreate("MOTIVO").getValue();

        identificacion = (String) BeanManager.convertObject(objidentificacion, String.class);
        identificacion = identificacion.trim();
        pDetail.findFieldByName("IDENTIFICACION").setValue(identificacion);
        tipo_identificacion = (String) BeanManager.convertObject(objtipo_identificacion, String.class);
        fecha_inhab = (Date) BeanManager.convertObject(objfecha_inhab, Date.class);
        nombre = (String) BeanManager.convertObject(objnombre, String.class);
        nombre = nombre.trim();
        pDetail.findFieldByName("NOMBRE").setValue(nombre);

        pais_origen = (String) BeanManager.convertObject(objpais_origen, String.class);
        diasAnio = new BigDecimal(360);
        // TIEMPO_INHAB is given in years and turned into days on a 360-day year: 3 becomes 1080
        // and 1 becomes 360. These day values later pick the mail template.
        tiempo_inhabititadoDias = ((BigDecimal)
                BeanManager.convertObject(objtiempo_inhab, BigDecimal.class)).multiply(diasAnio).round(new MathContext(0, RoundingMode.HALF_UP));
        accion_tomar = (String) BeanManager.convertObject(objaccion_tomar, String.class);
        motivo = (Integer) BeanManager.convertObject(objmotivo, Integer.class);

        // The database timestamp becomes the bulletin's start moment, and the accounting date
        // becomes the process date in its key.
        Timestamp fechadesde = ApplicationDates.getInstance().getDataBaseTimestamp();
        Date fechaContable = pDetail.getAccountingDate();
        // Returns 0 when no person matches, which later skips all account and signatory work.
        cpersona = obtenercpersona(identificacion);
        // Must run before the new bulletin is saved so that only the new entry stays unexpired
        // under fechaHasta.
        verificarBoletinado(identificacion);
        TbulletinpersonKey tBulletinPersonaKey = new TbulletinpersonKey(identificacion, "INHBLT", fechaHasta, fechaContable);
        Tbulletinperson tBulletinPerson = new Tbulletinperson(tBulletinPersonaKey, fechadesde, "SBS", nombre);
        tBulletinPerson.setCtipoidentificacion(tipo_identificacion);
        // The due date is optional; fvence is left unset when the field is absent.
        if (objfecha_cumplimiento != null)
            tBulletinPerson.setFvence((Date) BeanManager.convertObject(objfecha_cumplimiento, Date.class));

        tBulletinPerson.setFregistro(fecha_inhab);
        tBulletinPerson.setCpais(pais_origen);
        tBulletinPerson.setTiempoinhabilitacion((Integer) BeanManager.convertObject(tiempo_inhabititadoDias, Integer.class));

        tBulletinPerson.setCmotivoboletinado(motivo);
        tBulletinPerson.setAccionatomar(accion_tomar);
        tBulletinPerson.setFactualizacion(pDetail.getAccountingDate());

        // With no matching person (0), only the bulletin row is saved.
        if (cpersona != 0) {
            String tipoPersona = obtenerTipoPersona(cpersona);
            // Companies ('JUR') keep their own accounts open unless verificarPrivada returns true.
            // Their account signers are disabled in any case.
            if (tipoPersona.compareTo("JUR") == 0) {
                if (verificarPrivada(identificacion)) {
                    inhabilitarPersonaCuenta(pDetail, cpersona, tBulletinPerson, nombre);
                }

                // Sends the day count, so a 3-year disable gives 1080 and the signers get the
                // three-year mail.
                inhabilitarFirmantesJur(cpersona, pDetail, (Integer) BeanManager.convertObject(tiempo_inhabititadoDias, Integer.class), identificacion, nombre);

            } else {
                // Non-company persons always have their accounts cancelled and are disabled as
                // signatory. Mails to them carry their principal address.
                inhabilitarPersonaCuenta(pDetail, cpersona, tBulletinPerson, nombre);
                inhabilitarFirmante(cpersona, pDetail.getCompany(), pDetail, (Integer) BeanManager.convertObject(tiempo_inhabititadoDias, Integer.class), nombre, identificacion, obtenerDireccion(cpersona));
            }
        }

        UCILogger.getInstance().severe("GRABA LA PERSONA BOLETINADA" + nombre);
        // Saved after the branches because inhabilitarPersonaCuenta sets cpersona and ctipopersona
        // on this bean.
        Helper.saveOrUpdate(tBulletinPerson);
        UCILogger.getInstance().severe("SE HAN DESHABILITADO LAS CUENTAS Y LOS FIRMANTES");
        return pDetail;
    }

    /**
     * Looks up the person code with native SQL, mapping a missing row to 0 before conversion.
     */
    private Integer obtenercpersona(String identificacion) throws Exception {
        SQLQuery sql = Helper.getSession().createSQLQuery(sqlPersonas);
        sql.setString("id", identificacion);
        sql.setTimestamp(fechaExpiracion, fechaHasta);
        Object cp = sql.uniqueResult();
        Object cper = cp == null ? 0 : cp;
        return (Integer) BeanManager.convertObject(cper, Integer.class);
    }

    /**
     * The bean is used without a null check, so a person row under fechaHasta must exist for the
     * code.
     */
    public String obtenerTipoPersona(Integer cpersona) {
        TpersonKey beanPK = new TpersonKey(cpersona, fechaHasta);
        Tperson bean = (Tperson) Helper.getBean(Tperson.class, beanPK);
        return bean.getCtipopersona();
    }

    /**
     * Returns "" when the person has no principal address, so message formatting never receives
     * null.
     */
    public String obtenerDireccion(Integer cpersona) {
        String direccion = "";
        UtilHB hqlDireccion = new UtilHB();
        hqlDireccion.setSentence(hQLDIRECCION);
        hqlDireccion.setInteger("cpersona", cpersona);
        hqlDireccion.setTimestamp(fechaExpiracion, fechaHasta);
        Object dir = hqlDireccion.getObject();
        direccion = (dir == null) ? "" : (String) BeanManager.convertObject(dir, String.class);
        return direccion;
    }

    /**
     * Reads the third character of the identification: '9' gives true; '6' and any other character
     * give false. Identifications shorter than three characters throw
     * StringIndexOutOfBoundsException.
     */
    public Boolean verificarPrivada(String Id) {
        Boolean bandera = false;
        String digito = Id.substring(2, 3);
        if ("6".compareTo(digito) == 0) {
            bandera = false;
        } else if ("9".compareTo(digito) == 0) {
            bandera = true;
        }
        return bandera;
    }

    /**
     * Expires every current 'INHBLT' entry for the identification, whatever its process date.
     */
    private void verificarBoletinado(String identificacion) throws Exception {
        UtilHB util_bol = new UtilHB();
        util_bol.setSentence(hqlBoletinado);
        util_bol.setString("id", identificacion);
        util_bol.setTimestamp(fechaExpiracion, fechaHasta);
        List<Tbulletinperson> list_boletinado = util_bol.getResults();
        if (!list_boletinado.isEmpty()) {
            for (Tbulletinperson received_bol : list_boletinado) {
                Date fproceso = received_bol.getPk().getFproceso();
                //buscar la actualizacion, para expirarlo 
                TbulletinpersonKey tBulletinPersonaKey = new TbulletinpersonKey(identificacion, "INHBLT", fechaHasta, fproceso);
                Tbulletinperson beanboletinado = (Tbulletinperson) Helper.getBean(Tbulletinperson.class, tBulletinPersonaKey);
                // Pending changes are flushed before each expire call.
                Helper.flushTransaction();
                Helper.expire(beanboletinado);
            }
        }
    }

    /**
     * Sets the person to status "011", links the person to the bulletin, then cancels each active
     * 'PRI'/'COT' account through a separate cancel transaction.
     */
    private void inhabilitarPersonaCuenta(Detail pDetail, Integer cpersona, Tbulletinperson tBulletinPerson, String nombre) throws Exception {
        //Deshabilitar a la Persona
        TpersonKey tPersonKey = new TpersonKey(cpersona, fechaHasta);
        Tperson beanpersona = (Tperson) Helper.getBean(Tperson.class, tPersonKey);
        beanpersona.setCestatuspersona("011");
        tBulletinPerson.setCpersona(cpersona);
        String tp = beanpersona.getCtipopersona();
        tBulletinPerson.setCtipopersona(tp);
        // The flush comes before saving the changed person.
        Helper.flushTransaction();
        Helper.saveOrUpdate(beanpersona);//Cambia de estado a la persona

        //Cancelar las cuentas activas de la persona
        UtilHB util = new UtilHB();
        util.setSentence(hqlCuentaPersona);
        util.setTimestamp(timestamp, fechaHasta);
        util.setInteger(cPersona, cpersona);
        util.setInteger(compania, pDetail.getCompany());
        List<Tpersonaccount> listReceived = util.getResults();
        if (!listReceived.isEmpty()) {
            for (Tpersonaccount received : listReceived) {
                ccuenta = received.getPk().getCcuenta();
                TaccountKey tAccountKey = new TaccountKey(ccuenta, fechaHasta, pDetail.getCompany());
                Taccount beancuenta = (Taccount) Helper.getBean(Taccount.class, tAccountKey);
                // Accounts that are not in the active status are left unchanged.
                if (beancuenta.getCestatuscuenta().compareTo(AccountStatusTypes.ACTIVE.getStatus()) == 0) {
                    //Cancelar la cuenta
                    Detail det = (Detail) Clonador.clonar(pDetail);
                    det.addField(new Field("COMPANIA", String.valueOf(pDetail.getCompany())));
                    det.addField(new Field("CUENTA", ccuenta));
                    // Reason "3" is passed to every cancellation made by this command.
                    det.addField(new Field("MOTIVOCUENTA", "3"));
                    det.addField(new Field(cPersona, cpersona));
                    det.addField(new Field("NOMBREPERSONA", nombre));
                    det.addField(new Field("CGRUPOPROD", beancuenta.getCgrupoproducto()));
                    // Only subsystem "04" accounts get an explicit target status: group "02" gets
                    // CLOSED and group "01" gets CANCELED. Other combinations are sent without
                    // CESTATUSCUENTA.
                    if (beancuenta.getCsubsistema().compareTo("04") == 0 && beancuenta.getCgrupoproducto().compareTo("02") == 0) {
                        det.addField(new Field("CESTATUSCUENTA", AccountStatusTypes.CLOSED.getStatus()));
                    }

                    if (beancuenta.getCsubsistema().compareTo("04") == 0 && beancuenta.getCgrupoproducto().compareTo("01") == 0) {
                        det.addField(new Field("CESTATUSCUENTA", AccountStatusTypes.CANCELED.getStatus()));
                    }
                    ExecuteTransactionCancel executeTransactionCancel = new ExecuteTransactionCancel();
                    // Runs the cancellation with the fixed codes "04", "2042" and "01".
                    executeTransactionCancel.execute(det, "04", "2042", "01");
                }
            }
        }
    }

    /**
     * Inhabilita al firmante en sus cuentas y envía la notificación de baja
     * @param cpersona
     * @param cia
     * @param pDetail
     * @param tiempo
     * @param nombre
     * @param identificacion
     * @param direccion
     * @throws Exception
     */
    private void inhabilitarFirmante(Integer cpersona, Integer cia, Detail pDetail, Integer tiempo, String nombre, String identificacion, String direccion) throws Exception {
        //Se desactivara al firmante en la cuenta y se enviara la notificacion de baja
        UtilHB utilfirmante = new UtilHB();
        utilfirmante.setSentence(hqlfirmate);
        utilfirmante.setTimestamp(timestamp, fechaHasta);
        utilfirmante.setInteger(cPersona, cpersona);
        utilfirmante.setInteger(compania, cia);
        List<Tsignatoryaccount> listaFirmante = utilfirmante.getResults();
        if (!listaFirmante.isEmpty()) {
            for (Tsignatoryaccount recibido : listaFirmante) {
                String ccuenta_firmante = recibido.getPk().getCcuenta();
                TsignatoryaccountKey tSignatorAccountKey = new TsignatoryaccountKey(ccuenta_firmante, fechaHasta, cia, cpersona);
                Tsignatoryaccount beanfirmante = (Tsignatoryaccount) Helper.getBean(Tsignatoryaccount.class, tSignatorAccountKey);
                beanfirmante.setCategoriafirma("I");
                beanfirmante.setEstatusfirma("I");
                Helper.saveOrUpdate(beanfirmante);
                String grupo = obtenerTipoCuenta(ccuenta_firmante, cia);
                //Si la cuenta del firmante es del grupo 01 se enviará un correo de baja de firmantes
                if ("01".compareTo(grupo) == 0) {
                    // Company fields are passed empty, so llenarCamposControl takes the signer
                    // path and sends two mails. The day count chosen earlier (for example "360")
                    // picks the template.
                    llenarCamposControl((Detail) Clonador.clonar(pDetail), nombre, identificacion, ccuenta_firmante, direccion, (String) BeanManager.convertObject(tiempo, String.class), cpersona, "", "", "", "");
                }
            }
        }
    }

    /**
     * For each 'PRI'/'COT' account of the company, disables every signer on that account and mails
     * each one. It then mails the legal representatives with the lists of signer names and
     * identifications.
     */
    public void inhabilitarFirmantesJur(Integer cpersonaEmpresa, Detail pDetail, Integer tiempo, String idEmpresa, String nombreEmpresa) throws Exception {
        /**
         * Inhabilitar firmantes en todas las cuentas de la persona - Buscar las
         * cuentas que posee la empresa
         */
        String idFirmantes = "", nombresFirmantes = "";
        UtilHB util = new UtilHB();
        util.setSentence(hqlCuentaPersona);
        util.setTimestamp(timestamp, fechaHasta);
        util.setInteger(cPersona, cpersonaEmpresa);
        util.setInteger(compania, pDetail.getCompany());
        List<Tpersonaccount> listReceived = util.getResults();
        if (!listReceived.isEmpty()) {
            for (Tpersonaccount received : listReceived) {
                //Inhabilitar todos sus firmantes
                String cuenta = received.getPk().getCcuenta();
                // The lists are reset for each account, so each legal-representative mail lists
                // only the signers of that account.
                idFirmantes = "";
                nombresFirmantes = "";
                UtilHB utilfirmante = new UtilHB();
                utilfirmante.setSentence(hqlfirmatesEmpresa);
                utilfirmante.setTimestamp(timestamp, fechaHasta);
                utilfirmante.setString("cuenta", cuenta);
                utilfirmante.setInteger(compania, pDetail.getCompany());
                List<Tsignatoryaccount> listaFirmante = utilfirmante.getResults();
                if (!listaFirmante.isEmpty()) {
                    for (Tsignatoryaccount recibido : listaFirmante) { //Inhabilitar todos los firmantes por cuenta
                        Integer cpersona_firmante = recibido.getPk().getCpersona();
                        TsignatoryaccountKey tSignatorAccountKey = new TsignatoryaccountKey(cuenta, fechaHasta, pDetail.getCompany(), cpersona_firmante);
                        Tsignatoryaccount beanfirmante = (Tsignatoryaccount) Helper.getBean(Tsignatoryaccount.class, tSignatorAccountKey);
                        beanfirmante.setCategoriafirma("I");
                        beanfirmante.setEstatusfirma("I");
                        Helper.saveOrUpdate(beanfirmante);
                        // The group is read per signer, but it always belongs to the same account
                        // inside this loop.
                        String grupo = obtenerTipoCuenta(cuenta, pDetail.getCompany());
                        //Si la cuenta del firmante es del grupo 01 se enviará un correo de baja de firmantes
                        if ("01".compareTo(grupo) == 0) {
                            //Obtener los datos del firmante por medio de su cpersona
                            TpersonKey beanPkPerson = new TpersonKey(cpersona_firmante, fechaHasta);
                            Tperson beanPerson = (Tperson) Helper.getBean(Tperson.class, beanPkPerson);
                            // Signers with no person row under fechaHasta are still disabled but
                            // get no mail and are not listed.
                            if (beanPerson != null) { // Envio de correos
                                Detail det = (Detail) Clonador.clonar(pDetail);
                                String nombre = beanPerson.getNombrelegal();
                                String identificacion = beanPerson.getIdentificacion();
                                String direccion = obtenerDireccion(cpersona_firmante);
                                det.findFieldByNameCreate("IDENTIFICACION").setValue(identificacion);
                                det.findFieldByNameCreate("NOMBREPERSONA").setValue(nombre);
                                det.findFieldByNameCreate("TIPO_IDENTIFICACION").setValue(beanPerson.getCtipoidentificacion());
                                //Acumular los datos de los firmantes
                                idFirmantes = (idFirmantes.length() > 1) ? idFirmantes + " - " : idFirmantes;
                                nombresFirmantes = (nombresFirmantes.length() > 1) ? nombresFirmantes + " - " : nombresFirmantes;
                                idFirmantes = idFirmantes + identificacion;
                                nombresFirmantes = nombresFirmantes + nombre;
                                // Uses the signer's own identification, name and address on a
                                // clone, so the company's fields in pDetail stay untouched.
                                this.llenarCamposControl(det, nombre, identificacion, cuenta, direccion, (String) BeanManager.convertObject(tiempo, String.class), cpersona_firmante, "", "", "", "");
                            }
                        }
                    }
                    //Mandar los correos al representante legal
                    correosRepresentanteLegal(cpersonaEmpresa, pDetail, cuenta, idEmpresa, nombreEmpresa, idFirmantes, nombresFirmantes);
                }
            }
        }
    }

    /**
     * Sends one mail per legal representative linked to the company.
     */
    public void correosRepresentanteLegal(Integer cpersona, Detail pDetail, String cuenta, String idEmpresa, String nombreEmpresa, String listaFirmantesId, String listaFirmatesNombres) throws Exception {
        /**
         * Buscar al representante legal con el objetivo de mandarle un correo
         */
        UtilHB utilRepresentante = new UtilHB();
        utilRepresentante.setSentence(hqlRepresentanteLegal);
        utilRepresentante.setInteger("cpersona", cpersona);
        utilRepresentante.setTimestamp(fechaExpiracion, fechaHasta);
        List<Tlinkingperson> listaRepresentantes = utilRepresentante.getResults();
        if (!listaRepresentantes.isEmpty()) {
            for (Tlinkingperson rL : listaRepresentantes) {
                Integer cp = rL.getPk().getCpersona_vinculada();
                TpersonKey beanPkPerson = new TpersonKey(cp, fechaHasta);
                Tperson beanPerson = (Tperson) Helper.getBean(Tperson.class, beanPkPerson);
                //Enviar el correo al rep legal con los datos de las cuentas y los firmantes dados de baja
                llenarCamposControl(pDetail, beanPerson.getNombrelegal(), beanPerson.getIdentificacion(), cuenta, obtenerDireccion(cpersona), "-1", cp, idEmpresa, nombreEmpresa, listaFirmantesId, listaFirmatesNombres);
            }
        }
    }

    /**
     * Requires the account row to exist under fechaHasta; the product group decides whether mails
     * are sent.
     */
    public String obtenerTipoCuenta(String cuenta, Integer cia) {
        TaccountKey beanPK = new TaccountKey(cuenta, fechaHasta, cia);
        Taccount bean = (Taccount) Helper.getBean(Taccount.class, beanPK);
        return bean.getCgrupoproducto();
    }

    /**
     * Chooses a template from Parametro: "-1" gives the legal-representative text, "1080" or "0"
     * gives three years, "360" gives one year, and any other value gives one month. It then fills
     * the mail fields and sends it.
     */
    private void llenarCamposControl(Detail detail, String Nombre, String Identificacion, String cuenta, String Direccion, String Parametro, Integer cpersona, String idEmpresa, String nombreEmpresa, String listaFirmantesId, String listaFirmantesNom) throws Exception {
        String mensaje;

        PropertiesHandler msn = new PropertiesHandler("Messages");
        if ("-1".compareTo(Parametro) == 0) {
            mensaje = msn.getStringValue("message.change.signers");
        } else {
            if (tresAnios.compareTo(Parametro) == 0) {
                mensaje = msn.getStringValue("message.signers.threeYears");
            } else {
                if (unAnio.compareTo(Parametro) == 0) {
                    mensaje = msn.getStringValue("message.signers.oneYear");
                } else {
                    if ("0".compareTo(Parametro) == 0) {
                        mensaje = msn.getStringValue("message.signers.threeYears");
                    } else {
                        mensaje = msn.getStringValue("message.signers.oneMonth");
                        TorravioLogger.getLogger().debug("MENSAJE DEL PROPERTIES: " + mensaje);
                    }
                }
            }
        }
        // The command's parameter must hold the notification names, separated by commas.
        Object nombreNotificacion = getParameter();
        if (nombreNotificacion == null) {
            throw new TorravioException("DVI345", "PAR\u00c1METRO NO DEFINIDO PARA ENV\u00cdO DE CORREO", new Object[0]);
        }
        // The legal-representative path uses only the first name; the signer path needs at least
        // two names.
        String[] notificaciones = ((String) BeanManager.convertObject(nombreNotificacion, String.class)).split(",");
        detail.addField(new Field(cPersona, cpersona));
        detail.addField(new Field("NOMBREPERSONA", Nombre));
        detail.addField(new Field("CUENTA", cuenta));
        //PARA EL CASO EN QUE SE ENVÍE AL REPRESENTANTE LEGAL
        if ("-1".compareTo(Parametro) == 0) {
            // Template arguments are, in order: database timestamp, company name, company
            // identification, account, address, signer names and signer identifications.
            mensaje = MessageFormat.format(mensaje, ApplicationDates.getInstance().getDataBaseTimestamp(), nombreEmpresa, idEmpresa, cuenta, Direccion, listaFirmantesNom, listaFirmantesId);
            detail.findFieldByNameCreate("_NOTIFICATION_").setValue(notificaciones[0]);
            detail.findFieldByNameCreate("_MENSAJE_MAIL_").setValue(mensaje);
            mandarCorreo(detail);
        } else { //PARA EL CASO EN QUE SE ENVIE AL FIRMATE Y AL ACTIVO PRINCIPAL
            // Sends the same text twice, to the first and second notification names, reusing the
            // Detail with overwritten mail fields.
            for (int i = 0; i <= 1; i++) {
                // Arguments are: timestamp, person name, identification, account and address.
                String texto = MessageFormat.format(mensaje, ApplicationDates.getInstance().getDataBaseTimestamp(), Nombre, Identificacion, cuenta, Direccion);
                detail.findFieldByNameCreate("_NOTIFICATION_").setValue(notificaciones[i]);
                detail.findFieldByNameCreate("_MENSAJE_MAIL_").setValue(texto);
                mandarCorreo(detail);
            }
        }

    }

    /**
     * Every mail goes through ExecuteTransactionCancel with the fixed codes "04", "7430" and "01".
     */
    private void mandarCorreo(Detail detail) throws Exception {
        ExecuteTransactionCancel executeTransactionCancel = new ExecuteTransactionCancel();
        executeTransactionCancel.execute(detail, "04", "7430", "01");//Enviar
    }

    /**
     * None of the changes made by executeNormal can be reversed through this command.
     */
    public Detail executeReverse(Detail pDetail) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
