/*
 * Builds the request detail for an outgoing SWIFT-type transfer message from an authorised
 * transfer record. process clones the incoming detail and reads the record id from the first row
 * of TGIROSTRANSFERENCIASAUTORIZADO. It then loads the current authorised record and retargets the
 * clone to the subsystem, transaction and version configured in "trn_swift". When the record
 * exists, process fills named message fields, cutting several of them to fixed maximum lengths.
 * The helper lookups all fetch current rows only, meaning rows whose fhasta equals the default
 * expiry timestamp.
 */
package com.torravio.view.maintenance.transfer;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.service.Tautorizertransferdraft;
import com.torravio.hb.persistence.service.TautorizertransferdraftKey;
import com.torravio.view.common.ViewProperties;

import java.util.Iterator;

public class CompleteDetailForSwiftTransfer {
	/**
	 * Selects the person's current address flagged as principal (direccionprincipal=1).
	 */
	private static final String HQL_ADDRESS_PERSON = "from com.torravio.hb.persistence.person.Taddressperson"
			+ " where cpersona=:cpersona and fhasta=:fhasta and direccionprincipal=1";
	/**
	 * Selects the bank code a company person has for a given transfer channel, using current rows
	 * only.
	 */
	private static final String HQL_CHANEL_TRANSFER = "select pk.codigobanco"
			+ " from com.torravio.hb.persistence.service.Tjuridicalchanneltransfer"
			+ " where cpersona=:cpersonacomp and fhasta=:fhasta and pk.ccanaltransferencia=:ccanaltransferencia";

	public Detail process(Detail detail) throws Exception {
		// All changes are applied to the object returned by clone().
		Detail pDetail = (Detail) detail.clone();
		Table table = pDetail.findTableByName("TGIROSTRANSFERENCIASAUTORIZADO");
		Iterator<Record> iterator = table.getRecords().iterator();
		Record rec = null;
		if (iterator.hasNext()) {
			rec = iterator.next();
		}
		Long sgirotransferaut = rec.findFieldByName("SGIROTRANSFERENCIAAUTORIZADO")
				.getLongValue();
		Tautorizertransferdraft tauttransferdraft = obtainTautorizertransferdraf(sgirotransferaut);

		// The property must hold at least three comma-separated values, in the order subsystem,
		// transaction, version.
		String[] trnSwift = ViewProperties.getInstance().getValue("trn_swift").split(",");
		pDetail.setSubsystem(trnSwift[0]);
		pDetail.setTransaction(trnSwift[1]);
		pDetail.setVersion(trnSwift[2]);
		// When no current authorised record is found, the returned detail is retargeted but has
		// none of the message fields.
		if (tauttransferdraft != null) {
			pDetail.findFieldByNameCreate("APPLICATION_ID").setValue("F");// constante
			pDetail.findFieldByNameCreate("LOGICAL_TERMINAL").setValue("");// constante
			pDetail.findFieldByNameCreate("SERVICE_ID").setValue(tauttransferdraft.getNumerodocumento());
			pDetail.findFieldByNameCreate("MESSAGE_PRIORITY").setValue(tauttransferdraft.getCodigoejecucion());
			// The sender reference is the record key cut to at most 16 characters. For example, a
			// 20-digit key keeps its first 16 digits, while a 9-digit key is kept whole.
			int strLong = tauttransferdraft.getPk().getSgirotransferenciaautorizado().toString().length() <= 16 ? tauttransferdraft
					.getPk().getSgirotransferenciaautorizado().toString().length() : 16;
			pDetail.findFieldByNameCreate("SENDER_REFERENCE").setValue(
					tauttransferdraft.getPk().getSgirotransferenciaautorizado().toString().substring(0, strLong));
			pDetail.findFieldByNameCreate("BANK_OPERATION_CODE").setValue(tauttransferdraft.getCcodigoreferencia());
			pDetail.findFieldByNameCreate("OPERATION_DATE").setValue(tauttransferdraft.getFvalor());
			pDetail.findFieldByNameCreate("OPERATION_CURRENCY").setValue(tauttransferdraft.getCmoneda());
			pDetail.findFieldByNameCreate("OPERATION_VALUE").setValue(tauttransferdraft.getMonto());
			pDetail.findFieldByNameCreate("INSTRUCTION_CURRENCY").setValue(tauttransferdraft.getCmoneda());
			pDetail.findFieldByNameCreate("INSTRUCTION_VALUE").setValue(tauttransferdraft.getMonto());
			// Both account fields below are cut to at most 34 characters.
			strLong = tauttransferdraft.getCcuenta_debito().toString().length() <= 34 ? tauttransferdraft
					.getCcuenta_debito().toString().length() : 34;
			pDetail.findFieldByNameCreate("ORIGIN_ACCOUNT").setValue(
					tauttransferdraft.getCcuenta_debito().toString().substring(0, strLong));
			//originCliente
			String origenname=originCliente(tauttransferdraft.getCpersona_ordenante());
			pDetail.findFieldByNameCreate("ORIGIN_NAME_ADD").setValue(origenname);
			pDetail.findFieldByNameCreate("SENDER_CORRESPONDANT").setValue(tauttransferdraft.getCodigobancoordenante());
			String addressbank=obtainAddressBank(tauttransferdraft.getCpersona_ordenante());
			// ACCOUNT_ADDRESS is created only when the ordering person has a current principal
			// address.
			if(addressbank!=null){
				pDetail.findFieldByNameCreate("ACCOUNT_ADDRESS").setValue(addressbank);
			}
			strLong = tauttransferdraft.getCuentabanconebeficiario().toString().length() <= 34?tauttransferdraft.getCuentabanconebeficiario().toString().length() : 34;
			pDetail.findFieldByNameCreate("BENEFICIARY_ACCOUNT").setValue(tauttransferdraft.getCuentabanconebeficiario().toString().substring(0, strLong));
			// Beneficiary name and address, joined by "|" and at most 160 characters.
			String addresbeneficiary=obtainAddresBeneficiary(tauttransferdraft);
			if(addresbeneficiary!=null){
				pDetail.findFieldByNameCreate("BENEFICIARY_ADDRESS").setValue(addresbeneficiary);
			}
			pDetail.findFieldByNameCreate("REMITTANCE_DATA").setValue(tauttransferdraft.getDetalle());
			// CHARGES_DETAILS is set only when a charge code is present; an unrecognised code
			// yields a null value.
			if(tauttransferdraft.getCargosbancarios()!=null){
			String detallecargo=getDetailCharge(tauttransferdraft.getCargosbancarios());
			pDetail.findFieldByNameCreate("CHARGES_DETAILS").setValue(detallecargo);
			}
			pDetail.findFieldByNameCreate("RECEIVER").setValue(tauttransferdraft.getCodigobancointermediario());
			pDetail.findFieldByNameCreate("MESSAGE_TYPE").setValue("103");
		}

		return pDetail;
	}

	/**
	 * Pairs the id with the default expiry timestamp, so only the current version of the record is
	 * returned.
	 */
	public Tautorizertransferdraft obtainTautorizertransferdraf(Long sgirotranfer) throws Exception {
		TautorizertransferdraftKey k = new TautorizertransferdraftKey(sgirotranfer,
				ApplicationDates.getDefaultExpiryTimestamp());
		return (Tautorizertransferdraft) Helper.getBean(Tautorizertransferdraft.class, k);
	}

	public Tperson obtainPerson(Integer cpersona) throws Exception {
		TpersonKey k = new TpersonKey(cpersona, ApplicationDates.getDefaultExpiryTimestamp());
		return (Tperson) Helper.getBean(Tperson.class, k);

	}

	/**
	 * Read-only query that may return null when the person has no current principal address; the
	 * callers check for that.
	 */
	public Taddressperson obtainAddressPerson(Integer cpersona) throws Exception {
		Taddressperson taddressperson=null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ADDRESS_PERSON);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setInteger("cpersona", cpersona);
		utilHB.setReadonly(true);
		taddressperson = (Taddressperson) utilHB.getObject();
		return taddressperson;
	}
	/**
	 * Looks up the channel bank code with the same current-row filter.
	 */
	public String obtainCodeBank(Integer cpersona_comp,String ccanaltransferencia)throws Exception{
		String code =null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_CHANEL_TRANSFER);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setInteger("cpersonacomp", cpersona_comp);
		utilHB.setString("ccanaltransferencia", ccanaltransferencia);
		utilHB.setReadonly(true);	
		code=(String)utilHB.getObject();
		return code;
	}
	
	/**
	 * Joins the legal name with the address parts when an address exists. For example, "ACME" with
	 * "Av 1", "Main", "Centro" gives "ACME Av 1 Main Centro", and without an address the result is
	 * just "ACME".
	 */
	public String originCliente(Integer cpersona) throws Exception{
		Tperson tperson=obtainPerson(cpersona);
		Taddressperson taddressperson = obtainAddressPerson(cpersona);
		String cadena = null;
		String nombrelegal=tperson.getNombrelegal();
		String direccion = taddressperson == null ? null : taddressperson.getDireccion() + " " +taddressperson.getCalle()+ " " +taddressperson.getUrbanizacion(); 
		cadena = direccion == null ? nombrelegal : nombrelegal + " " + direccion;
		// Cut to the first 160 characters.
		if(cadena.length() > 160){
			cadena = cadena.substring(0,160);
		}
		return cadena;
	}
	public String obtainAddressBank(Integer cpersona) throws Exception{
		String addressbank =null;
		Taddressperson taddressperson = obtainAddressPerson(cpersona);
		if(taddressperson != null){
			// The three address parts are joined by single spaces.
			addressbank = taddressperson.getDireccion() + " " +taddressperson.getCalle()+ " " +taddressperson.getUrbanizacion(); 
		}
		return addressbank;
	}
	public String obtainAddresBeneficiary(Tautorizertransferdraft tauttransferdraft){
		String addressbeneficiary=null;
		// The result is always non-null, because the concatenation turns null parts into the text
		// "null".
		addressbeneficiary=tauttransferdraft.getNombrebeneficiario()+"|"+tauttransferdraft.getDireccion();
		if(addressbeneficiary.length() > 160){
			addressbeneficiary = addressbeneficiary.substring(0,160);
		}
		return addressbeneficiary;
	}
	/**
	 * Maps B to BEN, R to OUR and C to SHA; any other code returns null. The argument must be
	 * non-null, because compareTo is called on it.
	 */
	public String getDetailCharge(String cargo){
		String detailcargo=null;
		if(cargo.compareTo("B")==0){
			detailcargo="BEN";
		}
		if(cargo.compareTo("R")==0){
			detailcargo="OUR";
		}
		if(cargo.compareTo("C")==0){
			detailcargo="SHA";
		}
		return detailcargo;
		
		
	}
}
