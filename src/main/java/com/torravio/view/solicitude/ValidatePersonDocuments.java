/*
 * Checks that each principal person on a request holds every document the product requires for
 * that person's type, or else gives the request a fallback operating condition. executeNormal
 * reads the product keys from the first TSOLICITUD record and, for each principal in
 * TSOLICITUDPERSONAS, fetches the required document list through getDocTypes. It then reads the
 * authorization flag from the natural or juridical requirements and looks up the company parameter
 * CONDOPINFINCOMPLETA. A flag of "0" with the parameter present sets CCONDICIONOPERATIVA and skips
 * the document check. Otherwise findDocs counts the person's documents of each required type, and
 * the first missing one throws DVI112.
 */
package com.torravio.view.solicitude;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.person.Tpersondocumentype;
import com.torravio.hb.persistence.person.TpersondocumentypeKey;
import com.torravio.hb.persistence.person.juri.Tjuridicalrequired;
import com.torravio.hb.persistence.person.juri.TjuridicalrequiredKey;
import com.torravio.hb.persistence.person.natural.Trequestnatural;
import com.torravio.hb.persistence.person.natural.TrequestnaturalKey;
import com.torravio.hb.persistence.prod.Tdocumentrequired;
import com.torravio.hb.persistence.soli.Tproductrelationshipid;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Verifica que la persona posea los documentos requeridos para la solicitud
 *
 */
public class ValidatePersonDocuments extends MaintenanceCommand {
	
	private static final long serialVersionUID=1L;

	
	/**
	 * Required document rows for one company, subsystem, product group, product and person type,
	 * limited to rows whose end date is the default expiry date.
	 */
	private final String HQL_REQUIREDDOCS = "FROM "
			+ "com.torravio.hb.persistence.prod.Tdocumentrequired t WHERE " + "t.pk.cpersona_compania=:cia AND "
			+ "t.pk.csubsistema=:subs AND " + "t.pk.cgrupoproducto=:gproduct AND " + "t.pk.cproducto=:product AND "
			+ "t.pk.ctipopersona=:tipo AND " + "t.pk.fhasta=:fhasta ";

	@SuppressWarnings("unchecked")
	private List<Tdocumentrequired> getDocTypes(Integer cia, String subs, String gproduct, String product, String tipo)
			throws Exception {
		List<Tdocumentrequired> documentrequired = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(this.HQL_REQUIREDDOCS);
		utilHB.setInteger("cia", cia);
		utilHB.setString("subs", subs);
		utilHB.setString("gproduct", gproduct);
		utilHB.setString("product", product);
		utilHB.setString("tipo", tipo);
		utilHB.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);

		// The catch rethrows the same TorravioException, so it passes to the caller unchanged.
		try {
			documentrequired = ((List<Tdocumentrequired>) utilHB.getList(false));
		} catch (TorravioException e) {
			throw e;
		}

		return documentrequired;
	}

	/**
	 * Counts the person's documents of one type instead of loading them, since only their presence
	 * matters.
	 */
	private final String HQL_FINDDOCS = "SELECT COUNT(*) FROM"
			+ " com.torravio.hb.persistence.person.Tdocumentperson t WHERE"
			+ " t.pk.cpersona=:person AND t.ctipodocumentopersona=:tipoDoc AND"
			+ " t.pk.fhasta=:fhasta";

	private Boolean findDocs(Integer cpersona, Integer tipoDoc) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(this.HQL_FINDDOCS);
		utilHB.setInteger("person", cpersona);
		utilHB.setInteger("tipoDoc", tipoDoc);
		utilHB.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);

		Long registros = (Long) utilHB.getObject();

		// A null count and a zero count both mean the document is missing; any count of one or
		// more passes.
		if (registros == null || registros.compareTo(Long.valueOf("0")) == 0)
			return false;

		return true;

	}

	public Detail executeNormal(Detail pDetail) throws Exception {
		// Obtiene la solicitud
		Table requeridonaturales = pDetail.findTableByName("TSOLICITUD");
		Iterator <Record>iterator=requeridonaturales.getRecords().iterator();
		Record recnaturales=null;
		// Only the first request record is used, and it is also the record whose
		// CCONDICIONOPERATIVA may be set below.
		if(iterator.hasNext()){
			recnaturales=(Record) iterator.next();
		}
		//Consiguiente la tabla de personas
		Table solicitudpersona = pDetail.findTableByName("TSOLICITUDPERSONAS");
		Integer person = null;
		String relation = null;
		String principal = null;
		String tipopersona=null;
		String subsistema=(String)recnaturales.findFieldByName("CSUBSISTEMA").getValue();
		String grupoproducto=(String)recnaturales.findFieldByName("CGRUPOPRODUCTO").getValue();
		String producto=(String)recnaturales.findFieldByName("CPRODUCTO").getValue();

		if (solicitudpersona != null) {
			for (Record rec : solicitudpersona.getRecords()) {
				person = (Integer) BeanManager.convertObject(rec.findFieldByName("CPERSONA").getValue(), Integer.class);
				relation = (String) rec.findFieldByName("CRELACIONPRODUCTO").getValue();
				Tproductrelationshipid tproductrelationshipid = (Tproductrelationshipid) Helper.getSession()
						.get(Tproductrelationshipid.class, relation);
				principal = tproductrelationshipid.getEsprincipal();
				// Validamos que sea el titular principal o sujeto de crédito
				if(principal.compareTo("1")==0){
					tipopersona = (String)rec.findFieldByName("TPERSONA+CTIPOPERSONA").getValue();
					List<Tdocumentrequired> requiredocument = new ArrayList<Tdocumentrequired>();
					requiredocument = getDocTypes(pDetail.getCompany(), subsistema, grupoproducto, producto, tipopersona);
					TpersondocumentypeKey tpersondocumentypeKey = null;
					Tpersondocumentype tpersondocumentype = null;
					// The default "0" is kept whenever the requirement row leaves the flag null.
					String requiereaut = "0";
					
					// Any person type other than "NAT" is read from the juridical requirements.
					if (tipopersona.compareTo("NAT") == 0) {
												
						TrequestnaturalKey trnk = new TrequestnaturalKey(pDetail.getCompany(), subsistema, grupoproducto, producto, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
						Trequestnatural trn = (Trequestnatural) Helper.getBean(Trequestnatural.class, trnk);
						
						requiereaut = trn.getRequiereautorizacion() != null ? trn.getRequiereautorizacion() : requiereaut ; 
						
					} else {
						
						TjuridicalrequiredKey tjrk = new TjuridicalrequiredKey(pDetail.getCompany(), subsistema, grupoproducto, producto, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
						Tjuridicalrequired tjr = (Tjuridicalrequired) Helper.getBean(Tjuridicalrequired.class, tjrk);
						
						requiereaut = tjr.getRequiereautorizacion() != null ? tjr.getRequiereautorizacion() : requiereaut ;
						
					}
					
					// Company parameter at the default expiry timestamp; in the branch below, its
					// text value becomes the request's operating condition.
					TsystemparametercompanyKey tspck = new TsystemparametercompanyKey(pDetail.getCompany(), "CONDOPINFINCOMPLETA", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
					Tsystemparametercompany tspc = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, tspck);
					
					// Both the flag "0" and the parameter row are needed; a flag of "0" with no
					// parameter row, or any other flag, falls through to the document check.
					if(("0").compareTo(requiereaut)== 0 && tspc != null) {
						recnaturales.findFieldByName("CCONDICIONOPERATIVA").setValue(tspc.getValortexto());
						
					} else {
																		
						for (Tdocumentrequired t : requiredocument) {
							// Stops at the first missing type in list order, so each call reports
							// only one missing document.
							if (!this.findDocs(person, t.getPk().getCtipodocumentopersona())){
								tpersondocumentypeKey = new TpersondocumentypeKey(pDetail.getLanguage(),
										tipopersona, t.getPk().getCtipodocumentopersona(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
								tpersondocumentype = (Tpersondocumentype) Helper.getSession().get(Tpersondocumentype.class,tpersondocumentypeKey);	
								// The message shows the type's description in the request's
								// language, or the numeric type code when no description row
								// exists.
								throw new TorravioException("DVI112", "EL TITULAR PRINCIPAL NO TIENE DOCUMENTOS REQUERIDOS PARA EL PRODUCTO: {0}",tpersondocumentype != null ? tpersondocumentype.getDescripcion() : String.valueOf(t.getPk().getCtipodocumentopersona()));
							}
						}
					
					}
				}	
			}

		}

		return pDetail;
	}

	/**
	 * Returns the detail as received; a CCONDICIONOPERATIVA set in executeNormal is not reverted
	 * here.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
