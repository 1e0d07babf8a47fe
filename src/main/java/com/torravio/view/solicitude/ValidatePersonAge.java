/*
 * Checks that every principal natural person on a request is within the minimum and maximum age
 * set for the request's product. executeNormal reads the subsystem, product group and product from
 * the first TSOLICITUD record. It then walks TSOLICITUDPERSONAS and passes each principal's
 * relation code to valPersonal, which loads the age range and runs compareMin and compareMax. Each
 * of these computes the age through getPersonAge and then either throws or, when the company
 * parameter VALIDATE_AGENT is "1" and the person is the PRI holder, hands over to validateAgent.
 * validateAgent requires at least one APD person and age-checks each natural one. The methods
 * share state through instance fields rather than parameters, and validateAgent reassigns person,
 * relation and tipopersona as it loops.
 */
package com.torravio.view.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.person.natural.Trequestnatural;
import com.torravio.hb.persistence.person.natural.TrequestnaturalKey;
import com.torravio.hb.persistence.soli.Tproductrelationshipid;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.solicitude.helper.SolicitudeHelper;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.Iterator;

/**
 * 
 * Verifica si corresponde registrar solicitud segun edad de la persona
 *
 */
public class ValidatePersonAge extends MaintenanceCommand {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Relation code of the main holder; only this relation can be passed to validateAgent instead
	 * of failing outright.
	 */
	private static final String TITULAR="PRI";

	/**
	 * Persons table of the request, kept in a field so validateAgent can scan it again after
	 * executeNormal has set it.
	 */
	private Table solicitudpersona = null;

	/**
	 * Person under check; set for each record in executeNormal and again in validateAgent, and
	 * read by compareMin and compareMax through getPersonAge.
	 */
	private Integer person = null; 
	private String relation = null;
	private Integer company = null;
	/**
	 * Flag from Tproductrelationshipid; only the value "1" puts a person through the age check.
	 */
	private String principal = null;
	/**
	 * Person type code; valPersonal checks ages only when it is "NAT".
	 */
	private String tipopersona=null;
	private String subsistema=null;
	private String grupoproducto=null;
	private String producto=null;

	public Detail executeNormal(Detail pDetail) throws Exception {
		// Obtiene la solicitud
		Table tbl_solicitude = pDetail.findTableByName("TSOLICITUD");
		Iterator <Record>iterator=tbl_solicitude.getRecords().iterator();
		Record rec_solicitude=null;

		// Only the first request record is used, and any further records are ignored.
		if(iterator.hasNext()){
			rec_solicitude=(Record) iterator.next();
		}
		company = pDetail.getCompany();
		subsistema=(String)rec_solicitude.findFieldByName("CSUBSISTEMA").getValue();
		grupoproducto=(String)rec_solicitude.findFieldByName("CGRUPOPRODUCTO").getValue();
		producto=(String)rec_solicitude.findFieldByName("CPRODUCTO").getValue();

		//Consiguiente la tabla de personas
		solicitudpersona = pDetail.findTableByName("TSOLICITUDPERSONAS");
		if (solicitudpersona != null) {
			for (Record rec : solicitudpersona.getRecords()) {
				person = (Integer) BeanManager.convertObject(rec.findFieldByName("CPERSONA").getValue(), Integer.class);
				relation = (String)rec.findFieldByName("CRELACIONPRODUCTO").getValue();
				// Loads the relationship definition by its code to learn whether this relation
				// counts as principal.
				Tproductrelationshipid tproductrelationshipid = (Tproductrelationshipid) Helper.getSession().get(Tproductrelationshipid.class,relation);
				principal = tproductrelationshipid.getEsprincipal();
				// Validamos que sea el titular principal o sujeto de crédito
				if(principal.compareTo("1")==0){
					tipopersona=(String)rec.findFieldByName("TPERSONA+CTIPOPERSONA").getValue();
					valPersonal(relation);
				}
			}

		}

		return pDetail;
	}

	/**
	 * Returns the detail unchanged, since executeNormal only validates and writes no data.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	/**
	 * Selects the person's birth date from the row whose validity end equals the default expiry
	 * date.
	 */
	private final String HQL_PERSONAGE = "SELECT t.fnacimiento FROM "
			+ "com.torravio.hb.persistence.person.natural.Tbasicinformationnatural t "
			+ "WHERE t.pk.cpersona=:person AND " + "t.pk.fhasta=:fhasta";

	private BigDecimal getPersonAge(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(this.HQL_PERSONAGE);
		utilHB.setInteger("person", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);

		Date birthdate = (Date) utilHB.getObject();
		// A missing birth date stops the request with DVI280, so the age checks never run without
		// a value.
		if (birthdate == null) {
			throw new TorravioException("DVI280", "FALTA COMPLETAR DATOS PRINCIPALES DEL CLIENTE");
		}

		// The age is the number of whole calendar years elapsed since the birth date.
		Calendar birthCal = Calendar.getInstance();
		birthCal.setTime(birthdate);
		Calendar nowCal = Calendar.getInstance();
		// Takes today from the database date rather than the JVM clock.
		nowCal.setTimeInMillis(ApplicationDates.getDBDate().getTime());
		int years = nowCal.get(Calendar.YEAR) - birthCal.get(Calendar.YEAR);
		// Takes one year off when this year's birthday has not yet come; e.g. a year gap of 24,
		// with today in month 6 day 14 and the birth in month 6 day 15, gives 23.
		if (nowCal.get(Calendar.MONTH) < birthCal.get(Calendar.MONTH)
				|| (nowCal.get(Calendar.MONTH) == birthCal.get(Calendar.MONTH)
				&& nowCal.get(Calendar.DAY_OF_MONTH) < birthCal.get(Calendar.DAY_OF_MONTH))) {
			years--;
		}
		BigDecimal age = new BigDecimal(years);

		return age;
	}

	private void valPersonal(String pRelation) throws Exception {
		Tsystemparametercompany tp;
		if(tipopersona.compareTo("NAT")==0){
			// Natural-person requirements are keyed by company, subsystem, group, product and the
			// default expiry timestamp; if there is no row, DVI277 names the three product codes.
			TrequestnaturalKey trequestnaturalKey = new TrequestnaturalKey(company,subsistema,grupoproducto,producto,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Trequestnatural trequestnatural = (Trequestnatural) Helper.getSession().get(Trequestnatural.class,trequestnaturalKey);
			if(trequestnatural==null)
				throw new TorravioException("DVI277","NO EXISTE REQUERIMIENTOS DEFINIDOS PARA EL PRODUCTO: SUBSISTEMA {0} GRUPO {1} PRODUCTO {2}",new Object[]{subsistema,grupoproducto,producto});
			
			// Both limits go through toString so whatever numeric type the entity returns becomes
			// a BigDecimal for compareTo.
			BigDecimal MinAge = new BigDecimal(trequestnatural.getEdadminima().toString());
			BigDecimal MaxAge = new BigDecimal(trequestnatural.getEdadmaxima().toString());
			
			// A text value of "1" lets a PRI holder outside the range pass, provided validateAgent
			// finds a valid agent.
			tp = SolicitudeHelper.getInstance().getParam(company, "VALIDATE_AGENT"); //VALIDA EL TITULAR PRINCIPAL ESTE O NO DENTRO DEL RANGO DE EDADES
			
			// The minimum is checked first, so a person under age is reported before the maximum;
			// each check runs its own birth-date query.
			compareMin(tp,pRelation,MinAge);			
			compareMax(tp,pRelation,MaxAge);
			
		}
	}
	
	private void compareMin(Tsystemparametercompany tp, String pRelation, BigDecimal MinAge) throws Exception{
		// A minimum of zero means there is no lower bound. An age equal to the minimum passes, so
		// with a minimum of 18 a person aged 18 meets it.
		if (MinAge.compareTo(Constant.BD_ZERO) != 0 && getPersonAge(person).compareTo(MinAge) < 0){
			// Delegation happens only for "1" together with PRI; any other relation or parameter
			// value throws, with DVI258 for the holder and DVI259 for everyone else, such as an
			// APD agent.
			if(tp.getValortexto().compareTo("1")==0 && pRelation.compareTo(TITULAR)==0){
				validateAgent();
			}else{
				if(pRelation.compareTo(TITULAR)==0){
					throw new TorravioException("DVI258","EL TITULAR PRINCIPAL NO CUMPLE CON LA EDAD MINIMA REQUERIDA PARA EL PRODUCTO");
				}else{
					throw new TorravioException("DVI259","EL APODERADO NO CUMPLE CON LA EDAD MINIMA REQUERIDA PARA EL PRODUCTO");
				}	
			}
		}	
	}
	
	private void compareMax(Tsystemparametercompany tp, String pRelation, BigDecimal MaxAge) throws Exception{
		// Unlike compareMin there is no zero test, so the maximum always applies; a person exactly
		// at the maximum passes.
		if(getPersonAge(person).compareTo(MaxAge) > 0){
			if(tp.getValortexto().compareTo("1")==0 && pRelation.compareTo(TITULAR)==0){
				validateAgent();
			}else{
				if(pRelation.compareTo(TITULAR)==0){
					throw new TorravioException("DVI258","EL TITULAR PRINCIPAL NO CUMPLE CON LA EDAD MAXIMA REQUERIDA PARA EL PRODUCTO");
				}else{
					throw new TorravioException("DVI259","EL APODERADO NO CUMPLE CON LA EDAD MAXIMA REQUERIDA PARA EL PRODUCTO");
				}	
			}	
		}
	}
	
	//VALIDA QUE TODO EQUIPO UNA SOLICITUD TENGA MINIMO UN APODERADO POR PRODUCTO
	private void validateAgent() throws Exception{
		// Scans every person record; each APD counts toward the requirement, but only natural APDs
		// are age-checked, through valPersonal with relation APD, so their failures throw DVI259
		// rather than delegating again.
		Boolean flag = false;
		if (solicitudpersona != null) {
			for (Record rec : solicitudpersona.getRecords()) {
				relation = (String)rec.findFieldByName("CRELACIONPRODUCTO").getValue();
				tipopersona=(String)rec.findFieldByName("TPERSONA+CTIPOPERSONA").getValue();
				if(relation.compareTo("APD")==0){//Validamos que si sea persona natural
					if(tipopersona.compareTo("NAT")==0){
						person = (Integer) BeanManager.convertObject(rec.findFieldByName("CPERSONA").getValue(), Integer.class);
						valPersonal(relation);
					}
					flag = true;
				}
			}//for
			// If no APD record was found, the holder cannot be accepted and DVI259 is thrown.
			if(!flag){
				throw new TorravioException("DVI259","DEBE INGRESAR POR LO MENOS UN APODERADO PARA EL TITULAR");
			}
		}
	}
	
}
