/*
 * Finds or opens an internal account for a client in one currency and publishes its number in the
 * Detail field _CUENTA. executeNormal reads the client from record 0 of a TCUENTA table that must
 * already be in the incoming Detail, then adds four one-record account tables through
 * createTableAuxiliar. It asks getAccountPerson for an existing account. If there is none,
 * CreateNewAccount_Check runs with type "CIN" and the number is read back from TCUENTA. Both paths
 * remove the four tables before returning, so the caller keeps only _CUENTA.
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

public class ValidateCuentaInterna extends MaintenanceCommand {
	private static final String TCUENTA = "TCUENTA";
	private static final String TCUENTAFIRMANTES = "TCUENTAFIRMANTES";
	private static final String TCUENTASPERSONA = "TCUENTASPERSONA";
	private static final String TCUENTASVISTA = "TCUENTASVISTA";
	private static final String CCUENTA = "CCUENTA";
	
	/**
	 * Returns the account number of the row that matches product group, client, currency and
	 * company and whose fhasta equals the default expiry timestamp; the result is cast straight to
	 * String, and a null result means no such account.
	 */
	private static final String HQLVALIDATECOUNT = "SELECT o.pk.ccuenta FROM com.torravio.hb.persistence.acco.Taccount o "
            								    + "WHERE o.cgrupoproducto= :cgrupoproducto AND o.cpersona_cliente= :cpersona_cliente "
            								    + "AND o.cmoneda= :cmoneda AND o.pk.fhasta = :v_timestamp AND o.pk.cpersona_compania =:vCompania ";   

	public Detail executeNormal(Detail pDetail) throws Exception {

		Integer pPersonAco = (Integer) BeanManager.convertObject(
				pDetail.findTableByName(TCUENTA).findRecordByNumber(0).findFieldByName("CPERSONA_CLIENTE").getValue(),
				Integer.class);
		
		/// Tablas Auxiliares
		createTableAuxiliar(pDetail, pPersonAco);
		
		//Consultar cuenta
		String pMonedaAco = pDetail.findFieldByName("CMONEDA").getValue().toString();
		// The currency comes from the Detail-level CMONEDA field, the same value
		// createTableAuxiliar copied into the TCUENTA record, so the search and a possible new
		// account use one currency.
		String CcuentaExist=getAccountPerson(pDetail.getCompany(),pPersonAco,pMonedaAco);
			
			// No matching account: CreateNewAccount_Check works on the same pDetail, and the code
			// then expects it to have left the new number in CCUENTA of TCUENTA record 0.
			if(CcuentaExist==null){
				CreateNewAccount_Check cvc = new CreateNewAccount_Check();
				cvc.setTipoCuenta("CIN");
				cvc.executeNormal(pDetail);
				CcuentaExist		= (String)pDetail.findTableByName(TCUENTA).findRecordByNumber(0).findFieldByName(CCUENTA).getValue();
				pDetail.findFieldByNameCreate("_CUENTA").setValue(CcuentaExist);
			} else {
				// For an existing account the number is written into TCUENTA as well, so both
				// branches leave CCUENTA and _CUENTA set the same way.
				pDetail.findTableByName(TCUENTA).findRecordByNumber(0).findFieldByNameCreate(CCUENTA).setValue(CcuentaExist);
				pDetail.findFieldByNameCreate("_CUENTA").setValue(CcuentaExist);				
			}
			// The account tables are dropped in both branches; after this only the _CUENTA field
			// carries the result out of the command.
			pDetail.removeTable(TCUENTA);
			pDetail.removeTable(TCUENTASPERSONA);
			pDetail.removeTable(TCUENTAFIRMANTES);
			pDetail.removeTable(TCUENTASVISTA);
		return pDetail;
	}

	/**
	 * Binds the query parameters. Product group "91" matches the CGRUPOPRODUCTO given to the
	 * TCUENTA record, so the lookup searches for the same kind of account that would otherwise be
	 * created.
	 */
	private String getAccountPerson(Integer pCompania, Integer pPerson,
			String pCmoneda) throws Exception {
		final UtilHB utilHB = new UtilHB();
        utilHB.setSentence(ValidateCuentaInterna.HQLVALIDATECOUNT);
        utilHB.setString("cgrupoproducto","91");
        utilHB.setInteger("cpersona_cliente", pPerson);
        utilHB.setString("cmoneda", pCmoneda);
        utilHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        utilHB.setInteger("vCompania", pCompania);
        return (String) utilHB.getObject();
	}


	/**
	 * Adds TCUENTA, TCUENTASPERSONA, TCUENTAFIRMANTES and TCUENTASVISTA with one record each and
	 * works on pDetail in place; the caller ignores the return value. Each CCUENTA field starts
	 * empty and is read only after account creation.
	 */
	private Detail createTableAuxiliar(Detail pDetail,Integer cpersona) {
		Record record ;
			pDetail.addTable(new Table(TCUENTA,TCUENTA));	
			record = new Record();
			record.addField(new Field(CCUENTA));
			record.addField(new Field("CPERSONA_CLIENTE",cpersona));
			record.addField(new Field("CSUBSISTEMA","04"));
			record.addField(new Field("CGRUPOPRODUCTO","91"));
			record.addField(new Field("CPRODUCTO","991"));
			record.addField(new Field("CMONEDA",pDetail.findFieldByName("CMONEDA").getValue().toString()));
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
			record.addField(new Field("CPERSONA",cpersona));
			pDetail.findTableByName(TCUENTASPERSONA).addRecord(record);
	
			pDetail.addTable(new Table(TCUENTAFIRMANTES,TCUENTAFIRMANTES));
			record = new Record();
			record.addField(new Field("CPERSONA",cpersona));
			record.addField(new Field("CCUENTA"));
			pDetail.findTableByName(TCUENTAFIRMANTES).addRecord(record);
	
			pDetail.addTable(new Table(TCUENTASVISTA,TCUENTASVISTA));
			record = new Record();
			record.addField(new Field("CTIPOESTADOCUENTA","NOR"));
			record.addField(new Field("CCUENTA"));
			record.addField(new Field("CUSUARIO_INGRESO",pDetail.getUser()));
			record.addField(new Field("RETENERESTADOCUENTA"));
			record.addField(new Field("CPERSONA_COMPANIA",pDetail.getCompany()));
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
