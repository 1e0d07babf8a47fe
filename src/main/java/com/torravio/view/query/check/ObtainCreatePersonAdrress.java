/*
 * Reads one natural person's identity, telephone and address values from the criteria of the
 * TCONSULTAREPORTEPARAMETROS table in the incoming Detail. It then creates or updates that
 * person's current records in the Hibernate session. execute copies the criteria into instance
 * fields, normalises the name parts and works out the person code. It then saves the person, basic
 * information, additional information, telephone, address and up to two address details, in that
 * order and all keyed by that code. After a session flush it replaces the table's records with a
 * single record whose PARAMETRO1 field is "1". The private helpers take no arguments and read the
 * fields execute filled, so they only work after execute has loaded those fields.
 */
package com.torravio.view.query.check;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.TaddresspersonKey;
import com.torravio.hb.persistence.person.Taddresspersondetail;
import com.torravio.hb.persistence.person.TaddresspersondetailKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.person.Ttelephoneperson;
import com.torravio.hb.persistence.person.TtelephonepersonKey;
import com.torravio.hb.persistence.person.natural.Tadditionalinformationnatural;
import com.torravio.hb.persistence.person.natural.TadditionalinformationnaturalKey;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.hb.persistence.person.natural.TbasicinformationnaturalKey;
import com.torravio.processor.query.QueryCommand;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Each call to execute overwrites the instance fields below, so two calls running at once on one
 * instance would share and overwrite each other's values.
 */
public class ObtainCreatePersonAdrress extends QueryCommand {

	/**
	 * Starts as PARAMETRO2. getmLaunderingperson replaces it with an existing person's code or a
	 * sequence value, and every entity key built later uses it.
	 */
	private Integer mcpersona;
	private String mtipoident;
	private String mIdentidad;
	private String mpersona;
	private Integer mestadocivil;
	private String mgenero;
	private String mpapellido;
	private String msapellido;
	private String mpnombre;
	private String msnombre;
	/**
	 * Is null after ifpersonasttres when PARAMETRO12 is null or empty; ifpersonasdos then turns
	 * null into "".
	 */
	private String macasada;
	private String mtipotelf;
	private String mtelefono;
	/**
	 * Birth date parsed from PARAMETRO15, with the pattern chosen by whether a person with the
	 * same identification already exists.
	 */
	private java.sql.Date mfnacimiento;
	private String mdepartamento;
	private String mprovincia;
	private String mdistrito;
	private String mtipolocalidad;
	private String mlocalidad;
	private String mtipovia;
	private String mvia;
	private String mtiponumeracion;
	private String mnumeracion;
	private Integer mutipodetalle;
	private String mudetalle;
	private Integer mdtipodetalle;
	private String mddetalle;
	private String mreferencia;
	private String musuario;
	private Integer msucursal;
	private Integer moficina;
	/**
	 * Built in ifpersonasdos by joining four name parts with single spaces; empty parts leave
	 * their spaces, so "A", "", "B", "" gives "A  B ".
	 */
	private String mnombrelegal;
	/**
	 * Fixed to "9" in execute; used both as the banking type in the officer query and as the
	 * person's banking type.
	 */
	private String mtipobanca;
	private String mtiposeg;
	private String paisnacionalidad;
	private Integer profesion;
	private String paisnacimiento;
	
    private Table table;
    /**
     * Matches only the person row that has the given identification and whose validity end equals
     * the bound expiry timestamp.
     */
    private static final String HQL_VALIDATE_CPERSONA = "FROM com.torravio.hb.persistence.person.Tperson  o  WHERE o.identificacion= :identificacion  AND o.pk.fhasta= :fhasta ";


	/**
	 * Picks one user from VOFICIALESCUENTA for the banking type, branch and office, limited to
	 * users mapped in TMAPEOUSUARIOS with the same banking type; with no ORDER BY, which matching
	 * row is returned is not fixed.
	 */
	public static final String SQL_OFICIALCUENTA =
		       " Select CUSUARIO from VOFICIALESCUENTA " +
		       "      WHERE CTIPOBANCA = :ctipobanca " +
		       "      AND CSUCURSAL    = :csucursal " +
		       "      AND COFICINA     = :coficina " +
			   "\t   AND CUSUARIO IN (Select TM.CUSUARIO from TMAPEOUSUARIOS TM "+
			   "                         WHERE TM.FHASTA = '2999-12-31 00:00:00.0' "+
			   "\t\t\t\t\t\t and TM.CTIPOBANCA = :ctipobanca )"+
		       "       fetch first 1 rows only ";
	
	public Detail execute(Detail pDetail) throws Exception {
        // All PARAMETROn criteria below are read from this table, and the same table later
        // receives the result record.
        table = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");
        
        // Each criterion value is converted to the field's type by BeanManager.convertObject; the
        // position of each PARAMETROn decides which person attribute it fills.
        mcpersona = (Integer)BeanManager.convertObject(table.findCriterionByName("PARAMETRO2").getValue(),Integer.class);
        mtipoident = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO3").getValue(),String.class);
        mIdentidad = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO4").getValue(),String.class);
        mpersona = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO5").getValue(),String.class);
        mestadocivil = (Integer)BeanManager.convertObject(table.findCriterionByName("PARAMETRO6").getValue(),Integer.class);
        mgenero = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO7").getValue(),String.class);;
        mpapellido = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO8").getValue(),String.class);
        msapellido = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO9").getValue(),String.class);
        // Has to run before ifpersonas and ifpersonasdos, because it is the only place that loads
        // the first name, second name and married surname they normalise.
        ifpersonasttres();
        // the birth date arrives as yyyy-MM-dd when the person already exists
        String formato = "dd-MM-yyyy";
        // Only the pattern depends on this lookup; getmLaunderingperson runs the same query again
        // later to take the person code.
        Tperson mLaunderingperson = getMoneyLaunderCpersona(mIdentidad);
        if (mLaunderingperson != null){
        	formato = "yyyy-MM-dd";
        }
        
        String dato = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO15").getValue(),String.class);
        DateFormat formatter = new SimpleDateFormat(formato);
        formatter.setLenient(false);
        // A value that does not match the chosen pattern throws ParseException, and a null
        // PARAMETRO15 fails as well. The formatter is strict, so an impossible date such as
        // "31-02-1990" throws ParseException too.
        java.util.Date fecha = formatter.parse(dato);
        				  // returns milliseconds since January 1, 1970
        long fechalong  = fecha.getTime();
        // The java.sql.Date keeps the parsed instant, which is midnight in the JVM's default time
        // zone, because neither pattern has a time part.
        this.mfnacimiento = new java.sql.Date(fechalong); 
        
        
        mdepartamento = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO16").getValue(),String.class);
        mprovincia = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO17").getValue(),String.class);
        mdistrito = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO18").getValue(),String.class);
        mtipolocalidad = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO19").getValue(),String.class);
        mlocalidad = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO20").getValue(),String.class);
        mtipovia = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO21").getValue(),String.class);
        mvia = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO22").getValue(),String.class);
        mtiponumeracion = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO23").getValue(),String.class);
        mnumeracion = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO24").getValue(),String.class);
        mutipodetalle = (Integer)BeanManager.convertObject(table.findCriterionByName("PARAMETRO25").getValue(),Integer.class);
        mudetalle = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO26").getValue(),String.class);
        mdtipodetalle = (Integer)BeanManager.convertObject(table.findCriterionByName("PARAMETRO27").getValue(),Integer.class);
        mddetalle = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO28").getValue(),String.class);
        mreferencia = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO29").getValue(),String.class);
        
        // PARAMETRO30 fills the nationality country, which getpersonas stores as the person's
        // country.
        this.paisnacionalidad = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO30").getValue(),String.class);
        // The profession code comes from PARAMETROFECHA1 and is converted to Integer, even though
        // the criterion name suggests a date.
        this.profesion = (Integer)BeanManager.convertObject(table.findCriterionByName("PARAMETROFECHA1").getValue(),Integer.class);
        this.paisnacimiento = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETROFECHA2").getValue(),String.class);
        
        
        
        // Branch and office feed getOficialCuenta, which unboxes them, so a null branch or office
        // throws NullPointerException there.
        musuario = pDetail.getUser();
        msucursal = pDetail.getOriginbranch();
        moficina = pDetail.getOriginoffice();
        mtipobanca = "9";
        mtiposeg = "5";
        // Incoming records are dropped here, so the returned table holds only the record built
        // below.
        table.clearRecords();
        Record record = new Record();
        Field field = new Field("PARAMETRO1");
        // Starts as ""; it becomes "1" only after every save and the flush succeed, and the record
        // is added after that, so an exception leaves the table empty.
        field.setValue("");
        
        
        // Order matters: ifpersonasdos builds mnombrelegal from names that ifpersonas has already
        // normalised, and getmLaunderingperson must settle mcpersona before any save method builds
        // a key.
        this.ifpersonas();
        this.ifpersonasdos();
        this.getmLaunderingperson();
        this.getpersonas();
        this.getbasicinformationnatural();
        this.getadicinformationnaturalperson();
        this.gettelephoneperson();
        this.getaddresspersonas();
        this.getaddresspersondetail();
        this.getaddresspersondetailes();
       
        // Flushing sends the pending saveOrUpdate changes to the database now, so constraint or
        // data errors are thrown inside execute before the success flag is set.
        Helper.getSession().flush();
		field.setValue("1");
		
		record.addField(field);
		table.addRecord(record);

        return pDetail;
	}
	
	/**
	 * Nothing is undone; the Detail is returned unchanged.
	 */
	public Detail executeReverse(Detail pDetail) {
		return pDetail;
	}
	
	/**
	 * Returns the first column of the first matching row as a string, or null when no row matches;
	 * the finally block closes the cursor on both paths.
	 */
	private String getOficialCuenta(String ptipobanca, Integer poficina, Integer psucursal) throws Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_OFICIALCUENTA);
	    ScrollableResults rs = null;

	    sql.setString("ctipobanca"    , ptipobanca );
	    sql.setInteger("csucursal"    , psucursal.intValue() );
	    sql.setInteger("coficina"     , poficina.intValue());
	    
	    rs  = sql.scroll(ScrollMode.FORWARD_ONLY);

	    String r = null;
	    try {
	    if (rs.next()) {
	    	Object[] obj = rs.get();
	        r = obj[0].toString();
	    }
	    } finally {
	        rs.close();
	    }

	    return r;
	} 
	/**
	 * Returns the result of UtilHB.getObject cast to Tperson, so null means no current person has
	 * this identification.
	 */
	private Tperson getMoneyLaunderCpersona(String pIdentificacion) throws Exception  {
		Tperson r_object = null; 
		UtilHB utilHB = new UtilHB();
		
		utilHB.setSentence(HQL_VALIDATE_CPERSONA);
		utilHB.setString("identificacion", pIdentificacion);
		// Binding the default expiry timestamp restricts the match to the current version of the
		// person.
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		r_object = (Tperson) utilHB.getObject(); 
		return r_object;
	}
	
	// reuses the code of an existing person with the same identification, otherwise takes a new one from the sequence
	private void getmLaunderingperson() throws Exception{
		Tperson mLaunderingperson = getMoneyLaunderCpersona(mIdentidad);
		if (mLaunderingperson != null){
			this.mcpersona = mLaunderingperson.getPk().getCpersona();
		}
			// With no existing person and a null PARAMETRO2, the code comes from the SPERSONAID
			// sequence; if the sequence yields null, the code falls back to 1. An existing
			// person's code always takes precedence over PARAMETRO2.
			if (mcpersona == null){
				Integer secuencia = Helper.nextValue("SPERSONAID");
				mcpersona = 1;
				if ( secuencia != null) mcpersona = secuencia;
			}
		
	}
	
	
	/**
	 * Loads the current version by (mcpersona, default expiry). Only a newly built person gets the
	 * account officer, entry date, activity "17", opening reason "01", treatment category "NOR"
	 * and residence "LOC"; an existing person keeps its own values for these. Both cases then
	 * receive the same identity, name, banking and audit fields before saveOrUpdate.
	 */
	private void getpersonas() throws Exception{
		TpersonKey tpersonKey = new TpersonKey(mcpersona,ApplicationDates.getDefaultExpiryTimestamp());
		Tperson tperson  = null;
		// The officer query runs for existing persons too, but its result is applied only when the
		// person is created.
		String toficial = getOficialCuenta(mtipobanca, moficina, msucursal);
		if (tpersonKey == null) tperson = new Tperson(tpersonKey,ApplicationDates.getInstance().getDataBaseTimestamp(),"NAT",mnombrelegal, "ES",mtipoident, mIdentidad);
		else{
			tperson  = (Tperson) Helper.getSession().get(Tperson.class, tpersonKey);
			if (tperson == null)  {
				tperson = new Tperson(tpersonKey,ApplicationDates.getInstance().getDataBaseTimestamp(),"NAT",mnombrelegal, "ES",mtipoident,mIdentidad);
		        tperson.setCusuario_oficialpersona(toficial);
		        tperson.setFingreso(ApplicationDates.getInstance().getDataBaseDate());
		        tperson.setCactividad("17");
		        tperson.setCrazonapertura("01");
		        tperson.setCcategoriatrato("NOR");
		        tperson.setCresidencia("LOC");
			}
		}
		// The validity start is reset to the database timestamp on every save, so an update also
		// moves fdesde forward.
		tperson.setFdesde(ApplicationDates.getInstance().getDataBaseTimestamp());
		tperson.setNombrelegal(mnombrelegal);
		tperson.setCtipoidentificacion(mtipoident);
		tperson.setIdentificacion(mIdentidad);
	    // The PARAMETRO5 value is stored as the government function code.
	    tperson.setCfunciongubernamental(mpersona);
	    tperson.setNombrepreferido(mnombrelegal);
		tperson.setCpais(paisnacionalidad);
		tperson.setCidioma("ES");
		tperson.setCtipopersona("NAT");
		tperson.setCtipobanca(mtipobanca);
	    tperson.setCtiposegmento(mtiposeg);
	    tperson.setCusuario_ingreso(musuario);
		tperson.setCusuario_modificacion(musuario);
		tperson.setCsucursal_ingreso(msucursal);
		Helper.saveOrUpdate(tperson);
	}
	
	/**
	 * Same load-or-create pattern as getpersonas, keyed by (mcpersona, default expiry). Surnames,
	 * names, gender, marital status and birth date are set again after loading, so existing rows
	 * take the request's values.
	 */
	private void getbasicinformationnatural() throws Exception{
		TbasicinformationnaturalKey tbasicinformationnaturalKey = new TbasicinformationnaturalKey(mcpersona,ApplicationDates.getDefaultExpiryTimestamp());
		Tbasicinformationnatural tbasicinformationnatural = null;
		if (tbasicinformationnaturalKey == null) tbasicinformationnatural = new Tbasicinformationnatural(tbasicinformationnaturalKey, ApplicationDates.getInstance().getDataBaseTimestamp(), mpapellido,mpnombre,mgenero,mestadocivil,mfnacimiento);
		else{
			
			tbasicinformationnatural = (Tbasicinformationnatural)Helper.getSession().get(Tbasicinformationnatural.class, tbasicinformationnaturalKey);
			if (tbasicinformationnatural == null) tbasicinformationnatural = new Tbasicinformationnatural(tbasicinformationnaturalKey, ApplicationDates.getInstance().getDataBaseTimestamp(), mpapellido,mpnombre,mgenero,mestadocivil,mfnacimiento);
		}
		tbasicinformationnatural.setFdesde(ApplicationDates.getInstance().getDataBaseTimestamp());
		tbasicinformationnatural.setApellidopaterno(mpapellido);
		tbasicinformationnatural.setPrimernombre(mpnombre);
		tbasicinformationnatural.setGenero(mgenero);
		tbasicinformationnatural.setCestadocivil(mestadocivil);
		tbasicinformationnatural.setFnacimiento(mfnacimiento);
		tbasicinformationnatural.setApellidocasada(macasada);
		tbasicinformationnatural.setApellidomaterno(msapellido);
		tbasicinformationnatural.setSegundonombre(msnombre);
		Helper.saveOrUpdate(tbasicinformationnatural);
	}
	
	private void gettelephoneperson() throws Exception{
		// No telephone is written when the type or number is missing or the type is "0"; otherwise
		// the telephone with sequence 1 is created or overwritten.
		if (mtipotelf == null || mtelefono == null || mtipotelf.compareTo("0") == 0) return;
		// The sequence is fixed at 1, so repeated requests for the same person update that one
		// telephone instead of adding new ones.
		TtelephonepersonKey ttelephonepersonKey = new TtelephonepersonKey(mcpersona,1,ApplicationDates.getDefaultExpiryTimestamp());
		Ttelephoneperson ttelephoneperson = null;
		if (ttelephonepersonKey == null) ttelephoneperson = new Ttelephoneperson(ttelephonepersonKey, ApplicationDates.getInstance().getDataBaseTimestamp(),mtipotelf,511, mtelefono);
		else{
			ttelephoneperson = (Ttelephoneperson)Helper.getSession().get(Ttelephoneperson.class, ttelephonepersonKey);
			if(ttelephoneperson == null) ttelephoneperson = new Ttelephoneperson(ttelephonepersonKey, ApplicationDates.getInstance().getDataBaseTimestamp(),mtipotelf,511, mtelefono);
		}
		ttelephoneperson.setFingreso(ApplicationDates.getInstance().getDataBaseDate());
		ttelephoneperson.setCusuario_ingreso(musuario);
		ttelephoneperson.setFdesde(ApplicationDates.getInstance().getDataBaseTimestamp());
		// The area code 511 is forced on both new and existing telephones.
		ttelephoneperson.setCodigoarea(511);
		ttelephoneperson.setNumerotelefono(mtelefono);
		ttelephoneperson.setCtipotelefono(mtipotelf);
		ttelephoneperson.setCusuario_modificacion(musuario);
		Helper.saveOrUpdate(ttelephoneperson);
	}
	

	/**
	 * Always writes address sequence 1 as type "DO" with country "PE" and principal flag "1", so
	 * each call replaces the person's main address fields.
	 */
	private void getaddresspersonas() throws Exception{
		
		TaddresspersonKey taddresspersonKey = new TaddresspersonKey(mcpersona,1,ApplicationDates.getDefaultExpiryTimestamp());
		Taddressperson taddressperson = null;
		if (taddresspersonKey == null) taddressperson = new Taddressperson(taddresspersonKey,"DO",ApplicationDates.getInstance().getDataBaseTimestamp(),"PE","1");
		else{
			taddressperson = (Taddressperson)Helper.getSession().get(Taddressperson.class, taddresspersonKey);
			if (taddressperson == null) taddressperson = new Taddressperson(taddresspersonKey,"DO",ApplicationDates.getInstance().getDataBaseTimestamp(),"PE","1");
		}
		taddressperson.setFdesde(ApplicationDates.getInstance().getDataBaseTimestamp());
		taddressperson.setCpais("PE");
		taddressperson.setDireccionprincipal("1");
		taddressperson.setCtipositio(mtipolocalidad);
		taddressperson.setUrbanizacion(mlocalidad);
		taddressperson.setCtipovia(mtipovia);
		taddressperson.setCalle(mvia);
		taddressperson.setCtiponumeral(mtiponumeracion);
		taddressperson.setNumero(mnumeracion);
		taddressperson.setObservaciones(mreferencia);
		taddressperson.setCtipodireccion("DO");
		// Department, province and district are stored in the province, city and neighbourhood
		// columns respectively.
		taddressperson.setCprovincia(mdepartamento);
		taddressperson.setCciudad(mprovincia);
		taddressperson.setCbarrio(mdistrito);
		taddressperson.setDepartamento("");
		taddressperson.setCusuario_ingreso(musuario);
		taddressperson.setCusuario_modificacion(musuario);
		// The free-text address and department are cleared to "" on every save; the structured
		// street fields carry the address.
		taddressperson.setDireccion("");
		Helper.saveOrUpdate(taddressperson);
	}

	private void getaddresspersondetail() throws Exception{
		
		// A null or zero detail type skips the first detail; the Integer is unboxed for the
		// comparison with 0.
		if (mutipodetalle == null || mutipodetalle == 0 ) return;
		// Detail 1 of address 1; getaddresspersondetailes uses detail 2 of the same address, so
		// the two never share a key.
		TaddresspersondetailKey taddresspersondetailKey = new TaddresspersondetailKey(mcpersona,1,1,ApplicationDates.getDefaultExpiryTimestamp());
		Taddresspersondetail taddresspersondetail = null;
		if (taddresspersondetailKey == null) taddresspersondetail = new Taddresspersondetail(taddresspersondetailKey,ApplicationDates.getInstance().getDataBaseTimestamp(),mutipodetalle);
		else{
			taddresspersondetail = (Taddresspersondetail) Helper.getSession().get(Taddresspersondetail.class, taddresspersondetailKey);
			if (taddresspersondetail == null) taddresspersondetail = new Taddresspersondetail(taddresspersondetailKey,ApplicationDates.getInstance().getDataBaseTimestamp(),mutipodetalle);
		}
		taddresspersondetail.setFdesde(ApplicationDates.getInstance().getDataBaseTimestamp());
		taddresspersondetail.setObservaciones(mudetalle);
		taddresspersondetail.setCtipoinmueble(mutipodetalle);
		Helper.saveOrUpdate(taddresspersondetail);
	}
	
	private void getaddresspersondetailes() throws Exception{
		// Same rule as getaddresspersondetail: a null or zero second detail type writes nothing.
		if (mdtipodetalle == null || mdtipodetalle == 0) return;
		TaddresspersondetailKey addresspersondetailKey = new TaddresspersondetailKey(mcpersona,1,2,ApplicationDates.getDefaultExpiryTimestamp());
		Taddresspersondetail addresspersondetail = null;
		if (addresspersondetailKey == null) addresspersondetail = new Taddresspersondetail(addresspersondetailKey,ApplicationDates.getInstance().getDataBaseTimestamp(),mdtipodetalle);
		else{
			addresspersondetail =(Taddresspersondetail) Helper.getSession().get(Taddresspersondetail.class,addresspersondetailKey);
			if (addresspersondetail == null) addresspersondetail = new Taddresspersondetail(addresspersondetailKey,ApplicationDates.getInstance().getDataBaseTimestamp(),mdtipodetalle);
		}
		addresspersondetail.setObservaciones(mddetalle);
		addresspersondetail.setFdesde(ApplicationDates.getInstance().getDataBaseTimestamp());
		addresspersondetail.setCtipoinmueble(mdtipodetalle);
		Helper.saveOrUpdate(addresspersondetail);
	}
	
	/**
	 * Creates or updates the current additional information row with birth country and profession;
	 * a null profession is stored as null.
	 */
	private void getadicinformationnaturalperson() throws Exception{
		TadditionalinformationnaturalKey tadditionalinformationnaturalKey = new TadditionalinformationnaturalKey(mcpersona,ApplicationDates.getDefaultExpiryTimestamp());
		Tadditionalinformationnatural tadditionalinformationnatural = null;
		if (tadditionalinformationnaturalKey == null) tadditionalinformationnatural = new Tadditionalinformationnatural(tadditionalinformationnaturalKey,ApplicationDates.getInstance().getDataBaseTimestamp(),paisnacimiento);
		else{
			tadditionalinformationnatural = (Tadditionalinformationnatural) Helper.getSession().get(Tadditionalinformationnatural.class, tadditionalinformationnaturalKey);
			if (tadditionalinformationnatural == null) tadditionalinformationnatural = new Tadditionalinformationnatural(tadditionalinformationnaturalKey,ApplicationDates.getInstance().getDataBaseTimestamp(),paisnacimiento);
		}
		tadditionalinformationnatural.setFdesde(ApplicationDates.getInstance().getDataBaseTimestamp());
		tadditionalinformationnatural.setCpais_nacimiento(paisnacimiento);
		tadditionalinformationnatural.setCprofesion(profesion);
		Helper.saveOrUpdate(tadditionalinformationnatural);
	}
	

	/**
	 * Turns null surnames and first name into ""; non-empty values pass through, so afterwards
	 * none of the three is null.
	 */
	private void ifpersonas() throws Exception {
		mpapellido = ((mpapellido) != null && (mpapellido).compareTo("") != 0)?mpapellido:"";
		msapellido = ((msapellido) != null && (msapellido).compareTo("") != 0)?msapellido:"";
		mpnombre = ((mpnombre) != null && (mpnombre).compareTo("") != 0)?mpnombre:"";
	}
	
	private void ifpersonasdos() throws Exception {
		msnombre = ((msnombre) != null && (msnombre).compareTo("") != 0)?msnombre:"";
		macasada = ((macasada) != null && (macasada).compareTo("") != 0)?macasada:"";
		// Runs after ifpersonas, so none of the four parts is null and the string never contains
		// "null".
		mnombrelegal = mpapellido+" "+msapellido+" "+mpnombre+" "+msnombre;
	}

	/**
	 * PARAMETRO10 to PARAMETRO12 become null when empty or missing, and their values are taken
	 * with toString; the telephone type and number instead go through convertObject.
	 */
	private void ifpersonasttres() throws Exception {
		mpnombre = ((table.findCriterionByName("PARAMETRO10").getValue()) != null && (table.findCriterionByName("PARAMETRO10").getValue().toString()).compareTo("") != 0)?table.findCriterionByName("PARAMETRO10").getValue().toString():null;
		msnombre = ((table.findCriterionByName("PARAMETRO11").getValue()) != null && (table.findCriterionByName("PARAMETRO11").getValue().toString()).compareTo("") != 0)?table.findCriterionByName("PARAMETRO11").getValue().toString():null;
		macasada = ((table.findCriterionByName("PARAMETRO12").getValue()) != null && (table.findCriterionByName("PARAMETRO12").getValue().toString()).compareTo("") != 0)?table.findCriterionByName("PARAMETRO12").getValue().toString():null;
		mtipotelf = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO13").getValue(),String.class);
		mtelefono = (String)BeanManager.convertObject(table.findCriterionByName("PARAMETRO14").getValue(),String.class);
	}
}
