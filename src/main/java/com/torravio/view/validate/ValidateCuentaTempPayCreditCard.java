/*
 * Finds or creates a group "91" account for a card holder and routes one FINANCIERO record to it.
 * The command parameter picks the record's index, and it defaults to 0 when no parameter is set.
 * createTableAuxiliar builds the four account tables from the Detail field CPERSONA_TARJETA and
 * the Detail field COD_MONEDA. The client is then read back from TCUENTA to search for an existing
 * account. If none exists, CreateNewAccount_Check runs on the same Detail and the new number is
 * taken from TCUENTA. The chosen FINANCIERO record receives account, company, subaccount "0" and
 * currency, and _CUENTA gets the number. The account tables are removed and the Detail is printed
 * as XML to standard output.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.maintenance.CreateNewAccount_Check;

public class ValidateCuentaTempPayCreditCard extends MaintenanceCommand {
	private static final String FINANCIERO = "FINANCIERO";
	private static final String TCUENTA = "TCUENTA";
	private static final String TCUENTAFIRMANTES = "TCUENTAFIRMANTES";
	private static final String TCUENTASPERSONA = "TCUENTASPERSONA";
	private static final String TCUENTASVISTA = "TCUENTASVISTA";
	private static final String CCUENTA = "CCUENTA";
	
	private static final String HQLVALIDATECOUNT = "SELECT o.pk.ccuenta FROM com.torravio.hb.persistence.acco.Taccount o "
            								    + "WHERE o.cgrupoproducto= :cgrupoproducto AND o.cpersona_cliente= :cpersona_cliente "
            								    + "AND o.cmoneda= :cmoneda AND o.pk.fhasta = :v_timestamp AND o.pk.cpersona_compania =:vCompania ";   

	public Detail executeNormal(Detail pDetail) throws Exception {
		// A missing parameter becomes "0". For example, a parameter of "2" gives rubro 2, so the
		// third FINANCIERO record, at index 2, is the one updated below.
		String parametro			= getParameter()==null?"0":getParameter().toString();
		Integer rubro 				= (Integer) BeanManager.convertObject(parametro,Integer.class);
		// Tablas Auxiliares
		createTableAuxiliar(pDetail);
		//Consulta de la cuenta interna
		Integer pPersonAco 			= (Integer) BeanManager.convertObject(pDetail.findTableByName(TCUENTA).findRecordByNumber(0).findFieldByName("CPERSONA_CLIENTE").getValue(), Integer.class);
		// The client read just above comes from TCUENTA record 0, which createTableAuxiliar fills
		// with CPERSONA_TARJETA. The currency here is COD_MONEDA rather than CMONEDA, so Detail
		// field names differ from ValidateCuentaTemp.
		String pMonedaAco 			= pDetail.findFieldByName("COD_MONEDA").getValue().toString();
		// Searches by company, card holder and currency; a null result sends control into the
		// creation branch.
		String CcuentaExist			= getAccountPerson(pDetail.getCompany(),pPersonAco,pMonedaAco);
		
		// No account yet: CreateNewAccount_Check is called without setTipoCuenta and works on the
		// tables built above. The number is then read from CCUENTA of TCUENTA record 0.
		if (CcuentaExist == null) {
			CreateNewAccount_Check cvc = new CreateNewAccount_Check();
			cvc.executeNormal(pDetail);
			CcuentaExist = (String)pDetail.findTableByName(TCUENTA).findRecordByNumber(0).findFieldByName(CCUENTA).getValue();
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(rubro)).findFieldByNameCreate("CUENTA").setValue(CcuentaExist);
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(rubro)).findFieldByNameCreate("COMPANIA").setValue(pDetail.getCompany());
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(rubro)).findFieldByNameCreate("SUBCUENTA").setValue("0");
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(rubro)).findFieldByNameCreate("MONEDACUENTA").setValue(pMonedaAco);
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(rubro)).findFieldByNameCreate("MONEDAORIGINAL").setValue(pMonedaAco);
			// Both branches end by setting _CUENTA; the FINANCIERO writes before it target index
			// rubro, which must exist in the table's real data.
			pDetail.findFieldByNameCreate("_CUENTA").setValue(CcuentaExist);
		}else {
			// For an existing account, the number is also stored in TCUENTA, so both branches
			// leave the same fields set before the tables are removed.
			pDetail.findTableByName(TCUENTA).findRecordByNumber(0).findFieldByNameCreate(CCUENTA).setValue(CcuentaExist);
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(rubro)).findFieldByNameCreate("CUENTA").setValue(CcuentaExist);
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(rubro)).findFieldByNameCreate("COMPANIA").setValue(pDetail.getCompany());
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(rubro)).findFieldByNameCreate("SUBCUENTA").setValue("0");
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(rubro)).findFieldByNameCreate("MONEDACUENTA").setValue(pMonedaAco);
			((Record) pDetail.findTableByName(FINANCIERO).getRealData().get(rubro)).findFieldByNameCreate("MONEDAORIGINAL").setValue(pMonedaAco);
			pDetail.findFieldByNameCreate("_CUENTA").setValue(CcuentaExist);				
		}
		// The four tables added by createTableAuxiliar are dropped, so only FINANCIERO and _CUENTA
		// carry the result.
		pDetail.removeTable(TCUENTA);
		pDetail.removeTable(TCUENTASPERSONA);
		pDetail.removeTable(TCUENTAFIRMANTES);
		pDetail.removeTable(TCUENTASVISTA);
		// Writes the whole Detail as XML to standard output on every call.
		System.out.println("->"+pDetail.toXml().toString());
		return pDetail;
	}

	/**
	 * Same query and bindings as in the other validators. Group "91" agrees with the
	 * CGRUPOPRODUCTO given to the new TCUENTA record.
	 */
	private String getAccountPerson(Integer pCompania, Integer pPerson,
			String pCmoneda) throws Exception {
		final UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ValidateCuentaTempPayCreditCard.HQLVALIDATECOUNT);
        utilHB.setString("cgrupoproducto","91");
        utilHB.setInteger("cpersona_cliente", pPerson);
        utilHB.setString("cmoneda", pCmoneda);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setInteger("vCompania", pCompania);
        return (String) utilHB.getObject();
	}


	/**
	 * Builds TCUENTA, TCUENTASPERSONA, TCUENTAFIRMANTES and TCUENTASVISTA with one record each for
	 * the card holder. Every CCUENTA field starts empty. The Detail is changed in place, and the
	 * caller ignores the return value.
	 */
	private Detail createTableAuxiliar(Detail pDetail) {
		Record record ;
		// findFieldByNameCreate makes the field if it is missing. If the converted value is null,
		// unboxing it into the int throws NullPointerException before any table is added.
		int cpersona = (Integer) BeanManager.convertObject(pDetail.findFieldByNameCreate("CPERSONA_TARJETA").getValue(),Integer.class);
		pDetail.addTable(new Table(TCUENTA,TCUENTA));	
		record = new Record();
		record.addField(new Field(CCUENTA));
		record.addField(new Field("CPERSONA_CLIENTE",Integer.valueOf(cpersona)));
		record.addField(new Field("CSUBSISTEMA","04"));
		record.addField(new Field("CGRUPOPRODUCTO","91"));
		record.addField(new Field("CPRODUCTO","991"));
		// CMONEDA takes the raw COD_MONEDA object here, while the account search uses its toString
		// form.
		record.addField(new Field("CMONEDA",pDetail.findFieldByName("COD_MONEDA").getValue()));
		record.addField(new Field("CDESTINOFONDOS"));
		record.addField(new Field("CUSUARIO_INGRESO",pDetail.getUser()));
		record.addField(new Field("FAPERTURA",pDetail.getAccountingdate()));
		record.addField(new Field("CAGRUPACIONCONTABLE","201"));
		record.addField(new Field("CCONDICIONOPERATIVA","NOR"));
		record.addField(new Field("CCLASIFICACIONCONTABLE","1"));
		record.addField(new Field("CTIPOBANCA","9"));
		record.addField(new Field("CPERSONA_COMPANIA",pDetail.getCompany()));
		record.addField(new Field("COFICINA",pDetail.getOriginoffice()));
		record.addField(new Field("CESTATUSCUENTA","002"));
		record.addField(new Field("CSUCURSAL",pDetail.getOriginbranch()));
		record.addField(new Field("CUSUARIO_OFICIALCUENTA","ADMIN"));
		record.addField(new Field("CSUCURSAL_APERTURA",pDetail.getOriginbranch()));
		pDetail.findTableByName(TCUENTA).addRecord(record);

		pDetail.addTable(new Table(TCUENTASPERSONA,TCUENTASPERSONA));
		record = new Record();
		record.addField(new Field("CPERSONA_COMPANIA",pDetail.getCompany()));
		record.addField(new Field("CCUENTA"));
		record.addField(new Field("CRELACIONPRODUCTO","PRI"));
		record.addField(new Field("CPERSONA",Integer.valueOf(cpersona)));
		pDetail.findTableByName(TCUENTASPERSONA).addRecord(record);

		pDetail.addTable(new Table(TCUENTAFIRMANTES,TCUENTAFIRMANTES));
		record = new Record();
		record.addField(new Field("CPERSONA",Integer.valueOf(cpersona)));
		record.addField(new Field("CCUENTA"));
		pDetail.findTableByName(TCUENTAFIRMANTES).addRecord(record);

		pDetail.addTable(new Table(TCUENTASVISTA,TCUENTASVISTA));
		record = new Record();
		record.addField(new Field("CTIPOESTADOCUENTA","NOR"));
		record.addField(new Field("CCUENTA"));
		record.addField(new Field("CUSUARIO_INGRESO",pDetail.getUser()));
		record.addField(new Field("RETENERESTADOCUENTA"));
		record.addField(new Field("CPERSONA_COMPANIA",pDetail.getCompany()));
		// The initial transfer deposit starts at 0.
		record.addField(new Field("DEPOSITOINICIALTRANSFERENCIAS",Integer.valueOf(0)));
		pDetail.findTableByName(TCUENTASVISTA).addRecord(record);
		return pDetail;
}

	/**
	 * Reversal leaves the Detail unchanged.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
