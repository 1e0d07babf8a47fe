/*
 * Checks that the principal holder of a product request already has every category of personal
 * data the product requires. It reads the product codes from the first TSOLICITUD record, then
 * walks the TSOLICITUDPERSONAS records. For each principal person it loads the requirement row for
 * natural (NAT) or juridical (JUR) persons. Each requirement flagged "1" is backed by a count
 * query that must find at least one row for that person. The first unmet requirement aborts with
 * TorravioException DVI256 naming the category, and the reverse path does nothing.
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
import com.torravio.hb.persistence.person.juri.Tjuridicalrequired;
import com.torravio.hb.persistence.person.juri.TjuridicalrequiredKey;
import com.torravio.hb.persistence.person.natural.Trequestnatural;
import com.torravio.hb.persistence.person.natural.TrequestnaturalKey;
import com.torravio.hb.persistence.soli.Tproductrelationshipid;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

/**
 * Maintenance command whose forward execution only validates and returns the detail unchanged;
 * each private finder pairs one HQL constant with one count helper.
 */
public class ValidateNeededInformation extends MaintenanceCommand {

	/**
	 * Returns pDetail untouched when every required category is present, and otherwise throws at
	 * the first gap. Principal persons are checked in record order, and within a person the checks
	 * run in a fixed order, so that order decides which category the message names.
	 */
	public Detail executeNormal(Detail pDetail) throws Exception {
		// Only the first TSOLICITUD record is read, and the field lookups below assume it exists.
		Table requeridonaturales = pDetail.findTableByName("TSOLICITUD");
		Iterator<Record> iterator = requeridonaturales.getRecords().iterator();
		Record rec_solicitude = null;
		if (iterator.hasNext()) {
			rec_solicitude = iterator.next();
		}

		// These three codes, together with the company and the default expiry timestamp, form the
		// key of the requirement configuration used for both person types.
		String subsistema = (String) rec_solicitude.findFieldByName("CSUBSISTEMA").getValue();
		String grupoproducto = (String) rec_solicitude.findFieldByName("CGRUPOPRODUCTO").getValue();
		String producto = (String) rec_solicitude.findFieldByName("CPRODUCTO").getValue();

		// Declared outside the loop but overwritten on every record, so each iteration works only
		// with the current person's values.
		Integer person = null;
		String relation = null;
		String principal = null;
		String tipopersona = null;

		// With no persons table the loop is skipped and the request passes without checks.
		Table solicitudpersona = pDetail.findTableByName("TSOLICITUDPERSONAS");
		if (solicitudpersona != null) {
			for (Record rec : solicitudpersona.getRecords()) {
				// The person id is converted to Integer because the count queries bind it with
				// setInteger.
				person = (Integer) BeanManager.convertObject(rec.findFieldByName("CPERSONA").getValue(), Integer.class);
				relation = (String) rec.findFieldByName("CRELACIONPRODUCTO").getValue();
				// The relationship code is resolved through the session to find out whether this
				// person is the principal holder.
				Tproductrelationshipid tproductrelationshipid = (Tproductrelationshipid) Helper.getSession().get(
						Tproductrelationshipid.class, relation);
				principal = tproductrelationshipid.getEsprincipal();

				// Only relationships whose esprincipal is "1" are validated; co-holders and other
				// roles pass through unchecked.
				if (principal.compareTo("1") == 0) {
					// The type code comes from a composite field name; only "NAT" and "JUR" lead
					// to checks, and any other value is skipped.
					tipopersona = (String) rec.findFieldByName("TPERSONA+CTIPOPERSONA").getValue();
					if (tipopersona.compareTo("NAT") == 0) {
						// Natural-person requirements are looked up per company and product, with
						// the default expiry timestamp as the last key part.
						TrequestnaturalKey trequestnaturalKey = new TrequestnaturalKey(pDetail.getCompany(), subsistema, grupoproducto,
								producto, ApplicationDates.getDefaultExpiryTimestamp());
						Trequestnatural trequestnatural = (Trequestnatural) Helper.getSession().get(
								Trequestnatural.class, trequestnaturalKey);
						// When no requirement row exists for this product, nothing is required and
						// the person passes.
						if (trequestnatural != null) {
							// Each check fires only when its flag is non-null and exactly "1" and
							// the count helper returns false. For example, telefonos "1" with zero
							// phone rows throws DVI256 with TELEFONOS, while a null or "0" flag
							// skips the query entirely.
							if (trequestnatural.getTelefonos() != null && trequestnatural.getTelefonos().compareTo("1") == 0 && !findPhones(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "TELEFONOS" });
							}
							// Address check, run only after the phone requirement has been
							// satisfied.
							if (trequestnatural.getDirecciones() != null && trequestnatural.getDirecciones().compareTo("1") == 0 && !findDirections(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "DIRECCIONES" });
							}
							if (trequestnatural.getBienesinmuebles() != null && trequestnatural.getBienesinmuebles().compareTo("1") == 0 && !findInmuebles(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "INMUEBLES" });
							}
							if (trequestnatural.getDatostrabajo() != null && trequestnatural.getDatostrabajo().compareTo("1") == 0 && !findWork(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "TRABAJO" });
							}
							// Fixed and variable income are separate flags with separate tables,
							// so a person can meet one and fail the other.
							if (trequestnatural.getRentafija() != null && trequestnatural.getRentafija().compareTo("1") == 0 && !findAssignRent(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "RENTA FIJA" });
							}
							if (trequestnatural.getRentavariable() != null && trequestnatural.getRentavariable().compareTo("1") == 0 && !findVariableRent(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "RENTA VARIABLE" });
							}
							if (trequestnatural.getVehiculos() != null && trequestnatural.getVehiculos().compareTo("1") == 0 && !findVehicle(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "VEHICULOS" });
							}
							if (trequestnatural.getOtrosactivos() != null && trequestnatural.getOtrosactivos().compareTo("1") == 0 && !findActiveOther(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "OTROS ACTIVOS" });
							}
							if (trequestnatural.getIngresosegresos() != null && trequestnatural.getIngresosegresos().compareTo("1") == 0 && !findExpendituresRevenues(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "INGRESOS EGRESOS" });
							}
							// Bank accounts use a person-level table, the same one the juridical
							// branch queries below.
							if (trequestnatural.getCuentasbancarias() != null && trequestnatural.getCuentasbancarias().compareTo("1") == 0 && !findBankAccounts(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "CUENTAS BANCARIAS" });
							}
							if (trequestnatural.getTarjetascredito() != null && trequestnatural.getTarjetascredito().compareTo("1") == 0 && !findCreditCards(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "TARJETAS DE CREDITO" });
							}
							if (trequestnatural.getPrestamos() != null && trequestnatural.getPrestamos().compareTo("1") == 0 && !findLoan(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "PRESTAMOS" });
							}
						}
					}
					// A separate if rather than else-if; since NAT and JUR are distinct codes, at
					// most one branch runs per person.
					if (tipopersona.compareTo("JUR") == 0) {
						// Same key shape as the natural-person lookup, but read from the juridical
						// requirement entity.
						TjuridicalrequiredKey tjuridicalrequiredKey = new TjuridicalrequiredKey(pDetail.getCompany(), subsistema, grupoproducto, producto, ApplicationDates.getDefaultExpiryTimestamp());
						Tjuridicalrequired tjuridicalrequired = (Tjuridicalrequired) Helper.getSession().get(Tjuridicalrequired.class, tjuridicalrequiredKey);
						// A missing juridical requirement row likewise means no checks for this
						// product.
						if (tjuridicalrequired != null) {
							// Phones, addresses and bank accounts reuse the same helpers as
							// natural persons. Providers and the financial statement use
							// juridical-only tables.
							if (tjuridicalrequired.getTelefonos() != null && tjuridicalrequired.getTelefonos().compareTo("1") == 0 && !findPhones(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "TELEFONOS" });
							}
							if (tjuridicalrequired.getDirecciones() != null && tjuridicalrequired.getDirecciones().compareTo("1") == 0 && !findDirections(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "DIRECCIONES" });
							}
							if (tjuridicalrequired.getCuentasbancarias() != null && tjuridicalrequired.getCuentasbancarias().compareTo("1") == 0 && !findBankAccounts(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "CUENTAS BANCARIAS" });
							}
							if (tjuridicalrequired.getClienteproveedor() != null && tjuridicalrequired.getClienteproveedor().compareTo("1") == 0 && !findProviders(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "PROVEEDORES" });
							}
							if (tjuridicalrequired.getEstadofinanciero() != null && tjuridicalrequired.getEstadofinanciero().compareTo("1") == 0 && !findFinancialState(person)) {
								throw new TorravioException("DVI256", "EL TITULAR PRINCIPAL NO TIENE INFORMACION REQUERIDA: {0}", new Object[] { "ESTADO FINANCIERO" });
							}
						}
					}
				}
			}
		}
		// The detail is returned as received; this command never modifies records.
		return pDetail;
	}

	/**
	 * Reversing this command needs no undo because the forward path changed nothing.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	/**
	 * Counts phone rows for one person whose fhasta equals the bound date. Rows with any other
	 * fhasta are not counted.
	 */
	private final String HQL_FINDPHONES = "SELECT COUNT(*) FROM com.torravio.hb.persistence.person.Ttelephoneperson t WHERE t.pk.cpersona=:person AND t.pk.fhasta=:fhasta";

	/**
	 * Builds a new UtilHB per call, binds the person id and the default expiry date, and reads a
	 * single count. Returns true only for a non-null, non-zero count, so 0 or null yields false
	 * and makes the caller throw.
	 */
	private Boolean findPhones(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FINDPHONES);
		utilHB.setInteger("person", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		// The count arrives as a Long, which is why the comparison below is against a Long zero.
		Long obj = (Long) utilHB.getObject();
		if (obj != null && obj.compareTo(new Long(0)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Address rows for the person, filtered by the same fhasta rule as every other count query
	 * here.
	 */
	private final String HQL_FINDDIRECTIONS = "SELECT COUNT(*) FROM com.torravio.hb.persistence.person.Taddressperson t WHERE t.pk.cpersona=:person AND t.pk.fhasta=:fhasta";

	/**
	 * Same count pattern as findPhones, over person addresses.
	 */
	private Boolean findDirections(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FINDDIRECTIONS);
		utilHB.setInteger("person", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		Long obj = (Long) utilHB.getObject();
		if (obj != null && obj.compareTo(new Long(0)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Real-estate rows kept in a natural-person table.
	 */
	private final String HQL_FINDINMUEBLES = "SELECT COUNT(*) FROM com.torravio.hb.persistence.person.natural.Testatenatural t WHERE t.pk.cpersona=:person AND t.pk.fhasta=:fhasta";

	private Boolean findInmuebles(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FINDINMUEBLES);
		utilHB.setInteger("person", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		Long obj = (Long) utilHB.getObject();
		if (obj != null && obj.compareTo(new Long(0)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Work-data rows kept in a natural-person table.
	 */
	private final String HQL_FINDWORK = "SELECT COUNT(*) FROM com.torravio.hb.persistence.person.natural.Tworknatural t WHERE t.pk.cpersona=:person AND t.pk.fhasta=:fhasta";

	private Boolean findWork(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FINDWORK);
		utilHB.setInteger("person", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		Long obj = (Long) utilHB.getObject();
		if (obj != null && obj.compareTo(new Long(0)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Fixed-income rows for the natural-person income requirement.
	 */
	private final String HQL_FINDASSIGNRENT = "SELECT COUNT(*) FROM com.torravio.hb.persistence.person.natural.Tassignrentnatural t WHERE t.pk.cpersona=:person AND t.pk.fhasta=:fhasta";

	private Boolean findAssignRent(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FINDASSIGNRENT);
		utilHB.setInteger("person", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		Long obj = (Long) utilHB.getObject();
		if (obj != null && obj.compareTo(new Long(0)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Variable-income rows for the natural-person income requirement.
	 */
	private final String HQL_FINDVARIABLERENT = "SELECT COUNT(*) FROM com.torravio.hb.persistence.person.natural.Tvariablerentnatural t WHERE t.pk.cpersona=:person AND t.pk.fhasta=:fhasta";

	private Boolean findVariableRent(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FINDVARIABLERENT);
		utilHB.setInteger("person", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		Long obj = (Long) utilHB.getObject();
		if (obj != null && obj.compareTo(new Long(0)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Vehicle rows for natural persons.
	 */
	private final String HQL_FINDVEHICLE = "SELECT COUNT(*) FROM com.torravio.hb.persistence.person.natural.Tvehiclenatural t WHERE t.pk.cpersona=:person AND t.pk.fhasta=:fhasta";

	private Boolean findVehicle(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FINDVEHICLE);
		utilHB.setInteger("person", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		Long obj = (Long) utilHB.getObject();
		if (obj != null && obj.compareTo(new Long(0)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Other-asset rows for natural persons.
	 */
	private final String HQL_FINDACTIVEOTHER = "SELECT COUNT(*) FROM com.torravio.hb.persistence.person.natural.Tactiveotherrenatural t WHERE t.pk.cpersona=:person AND t.pk.fhasta=:fhasta";

	private Boolean findActiveOther(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FINDACTIVEOTHER);
		utilHB.setInteger("person", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		Long obj = (Long) utilHB.getObject();
		if (obj != null && obj.compareTo(new Long(0)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Income and expense rows for natural persons.
	 */
	private final String HQL_FINDEXPENDITURESREVENUES = "SELECT COUNT(*) FROM com.torravio.hb.persistence.person.natural.Texpendituresrevenuesnatural t WHERE t.pk.cpersona=:person AND t.pk.fhasta=:fhasta";

	private Boolean findExpendituresRevenues(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FINDEXPENDITURESREVENUES);
		utilHB.setInteger("person", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		Long obj = (Long) utilHB.getObject();
		if (obj != null && obj.compareTo(new Long(0)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Banking reference rows kept at person level. This is why both the NAT and JUR branches can
	 * share findBankAccounts.
	 */
	private final String HQL_FINDBANKACCOUNTS = "SELECT COUNT(*) FROM com.torravio.hb.persistence.person.Tbankingreferenceperson t WHERE t.pk.cpersona=:person AND t.pk.fhasta=:fhasta";

	private Boolean findBankAccounts(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FINDBANKACCOUNTS);
		utilHB.setInteger("person", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		Long obj = (Long) utilHB.getObject();
		if (obj != null && obj.compareTo(new Long(0)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Credit-card rows for natural persons.
	 */
	private final String HQL_FINDCREDITCARDS = "SELECT COUNT(*) FROM com.torravio.hb.persistence.person.natural.Tcreditcardnatural t WHERE t.pk.cpersona=:person AND t.pk.fhasta=:fhasta";

	private Boolean findCreditCards(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FINDCREDITCARDS);
		utilHB.setInteger("person", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		Long obj = (Long) utilHB.getObject();
		if (obj != null && obj.compareTo(new Long(0)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Loan rows for natural persons. This is the last check in the natural-person branch.
	 */
	private final String HQL_FINDLOAN = "SELECT COUNT(*) FROM com.torravio.hb.persistence.person.natural.Tloannatural t WHERE t.pk.cpersona=:person AND t.pk.fhasta=:fhasta";

	private Boolean findLoan(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FINDLOAN);
		utilHB.setInteger("person", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		Long obj = (Long) utilHB.getObject();
		if (obj != null && obj.compareTo(new Long(0)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Client and provider rows for juridical persons, checked when clienteproveedor is "1".
	 */
	private final String HQL_FINDPROVIDERS = "SELECT COUNT(*) FROM com.torravio.hb.persistence.person.juri.Tproviderclientjuridical t WHERE t.pk.cpersona=:person AND t.pk.fhasta=:fhasta";

	private Boolean findProviders(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FINDPROVIDERS);
		utilHB.setInteger("person", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		Long obj = (Long) utilHB.getObject();
		if (obj != null && obj.compareTo(new Long(0)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * General balance rows standing for the juridical financial-statement requirement, checked
	 * last in the JUR branch.
	 */
	private final String HQL_FINDFINANCIALSTATE = "SELECT COUNT(*) FROM com.torravio.hb.persistence.person.juri.Tgeneralbalancejuridical t WHERE t.pk.cpersona=:person AND t.pk.fhasta=:fhasta";

	/**
	 * Same count pattern. A count of 3 returns true, and a count of 0 makes executeNormal throw
	 * with ESTADO FINANCIERO.
	 */
	private Boolean findFinancialState(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FINDFINANCIALSTATE);
		utilHB.setInteger("person", cpersona);
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		Long obj = (Long) utilHB.getObject();
		if (obj != null && obj.compareTo(new Long(0)) != 0) {
			return true;
		}
		return false;
	}

}
