/*
 * Checks and reorders the tables of an account request detail before it is stored. It stamps the
 * user and opening date on request rows and fills in person data. It looks up each row's product
 * and records whether it is a passbook ("1") or current ("0") product. It then applies the
 * statement and retention rules and rebuilds the detail's table list in a fixed order. Three
 * boolean fields carry the product results from setTsolicitud into later steps, so the call order
 * in executeNormal is required.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.hb.persistence.prod.view.TviewproductKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class SolicitudeAccountOrderTables extends MaintenanceCommand {

	/**
	 * Decides whether the address table is kept when the tables are rebuilt; it is cleared for
	 * passbook products and when statement retention is on, and this class never sets it back to
	 * true.
	 */
	private boolean direcciones = true;
	
	/**
	 * Set when a looked-up product has passbook flag "1"; it later forbids both the statement and
	 * the retention flags.
	 */
	private boolean ahorros=false;
	
	/**
	 * Set when a product's passbook flag is "0"; it later requires a statement and, without
	 * retention, an address.
	 */
	private boolean corriente=false;

	public Detail executeNormal(Detail pDetail) throws Exception {

		// Must run first, because its product lookups set the flags that setTsolicitudVista and
		// readTables read.
		setTsolicitud(pDetail);

		setTsolicitudPersonas(pDetail);

		setTsolicitudVista(pDetail);

		// Tables are collected into a list before removeTables, since findTableByName would miss
		// them afterwards; any table not named in readTables is dropped from the detail.
		List<Table> tablestoorder = readTables(pDetail);

		pDetail.removeTables();

		for (Table t : tablestoorder) {

			pDetail.addTable(t);

		}

		return pDetail;
	}

	public void setTsolicitud(Detail pDetail) throws Exception {
		
		Table table = pDetail.findTableByName("TSOLICITUD");

		if (table != null) {

			// The opening date comes from the detail-level FAPERTURA field and is copied onto each
			// request row only when it converts to a non-null date.
			Date openingDate = (Date) BeanManager.convertObject(
					pDetail.findFieldByNameCreate("FAPERTURA").getValue(),
					Date.class);

			for (Record r : table.getRecords()) {

				r.findFieldByNameCreate("CUSUARIO_INGRESO").setValue(
						pDetail.getUser());
				
				if (openingDate != null) {
					
					r.findFieldByNameCreate("FAPERTURA").setValue(openingDate);
					
				}
				
				// With several rows, the flags from each row's product add up, since none of them
				// is ever reset.
				verifyAccount(pDetail, pDetail.getCompany(), r.findFieldByName(
						"CSUBSISTEMA").getValue(), r.findFieldByName(
						"CGRUPOPRODUCTO").getValue(), r.findFieldByName(
						"CPRODUCTO").getValue());

			}
		}

		// This is set even when the detail has no TSOLICITUD table.
		pDetail.findFieldByNameCreate("CUSUARIO").setValue(pDetail.getUser());

	}

	public void verifyAccount(Detail pDetail, Integer objCompany,
			Object objSubsistema, Object objGrupoproducto, Object objProducto)
			throws Exception {

		// If any part of the key is null, no lookup happens and the flags stay as they were.
		if (objCompany != null && objSubsistema != null && objProducto != null
				&& objGrupoproducto != null) {

			Integer company = (Integer) BeanManager.convertObject(objCompany,
					Integer.class);
			String subsistema = (String) BeanManager.convertObject(
					objSubsistema, String.class);
			String grupoproducto = (String) BeanManager.convertObject(
					objGrupoproducto, String.class);
			String producto = (String) BeanManager.convertObject(objProducto,
					String.class);

			// The default expiry timestamp in the key selects the current product row.
			TviewproductKey tviewProductKey = new TviewproductKey(company,
					subsistema, grupoproducto, producto,
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

			Tviewproduct tviewProduct = (Tviewproduct) Helper.getBean(
					Tviewproduct.class, tviewProductKey);

			// A missing product, or a passbook value other than "1" or "0", changes no flag.
			if (tviewProduct != null && "1".equals(tviewProduct.getLibreta())) {
				
				direcciones=false;
				
				ahorros=true;
			}
			
			if (tviewProduct != null && "0".equals(tviewProduct.getLibreta())) {
				
				corriente=true;
				
			}

		}
	}

	public void setTsolicitudPersonas(Detail pDetail) throws Exception {

		Table table = pDetail.findTableByName("TSOLICITUDPERSONAS");

		if (table != null) {

			for (Record r : table.getRecords()) {

				Integer cpersona = r.findFieldByName("CPERSONA")
						.getIntegerValue();

				if (cpersona != null) {

					// The query returns nombrelegal, ctipopersona and identificacion in that
					// order, which is the order copied into the three TPERSONA+ fields below; a
					// null result leaves the row unchanged.
					Object[] result = findLegalName(cpersona);

					if (result != null) {

						r.findFieldByName("TPERSONA+NOMBRELEGAL").setValue(
								result[0]);

						r.findFieldByName("TPERSONA+CTIPOPERSONA").setValue(
								result[1]);

						r.findFieldByName("TPERSONA+IDENTIFICACION").setValue(
								result[2]);

					}

				}

			}
		}
	}

	public void setTsolicitudVista(Detail pDetail) throws Exception {

		Table table = pDetail.findTableByName("TSOLICITUDVISTA");

		if (table != null) {

			for (Record r : table.getRecords()) {
				
				// Runs before the retention handling, so a savings-product error is raised before
				// any missing branch error.
				verifyTypeAccount(pDetail, r);

				String retenerEstado = r.findFieldByNameCreate("RETENERESTADOCUENTA").getStringValue();

				// Retention "1" drops the address table and requires both branch and office;
				// retention "0" clears them; any other value leaves them as sent.
				if ("1".equals(retenerEstado)) {
					
					direcciones=false;

					String sucursal = r.findFieldByNameCreate("CSUCURSAL_RETENCION").getStringValue();
					String oficina = r.findFieldByNameCreate("COFICINA_RETENCION").getStringValue();

					if (sucursal == null || oficina == null) {

						throw new TorravioException("MIG001",
								"AL HABILITAR RETENCION, LA SUCURSAL Y OFICINA SON OBLIGATORIOS",new Object[]{});

					}
				}

				if ("0".equals(retenerEstado)) {

					r.findFieldByNameCreate("CSUCURSAL_RETENCION").setValue(null);

					r.findFieldByNameCreate("COFICINA_RETENCION").setValue(null);

				}
			}
		}
	}
	public void verifyTypeAccount(Detail pDetail, Record r) throws Exception{
		String estadoCuenta = r.findFieldByNameCreate("ESTADOCUENTA").getStringValue();
		
		String retenerEstadoCuenta = r.findFieldByNameCreate("RETENERESTADOCUENTA").getStringValue();
		
		// For example, a passbook product with ESTADOCUENTA "0" and RETENERESTADOCUENTA "1" fails
		// here.
		if(ahorros && ("1".equals(estadoCuenta) || "1".equals(retenerEstadoCuenta))){
			
			throw new TorravioException("MIG002","CUENTAS DE AHORROS NO MANEJAN ESTADO DE CUENTA NI RETENCIÓN DE ESTADO DE CUENTA",new Object[]{});
		}
		
		// Both flags can be true when rows mix products, so both checks may apply to one record.
		if(corriente){
			
			if("0".equals(estadoCuenta)){
				
				throw new TorravioException("MIG003","LA CUENTA CORRIENTE DEBE MANEJAR ESTADO DE CUENTA",new Object[]{});
				
			}
			
			// Only an explicit "0" triggers the address check; a null retention value skips it.
			if("0".equals(retenerEstadoCuenta)){
				
				verifyaddres(pDetail);
			}
		}
	}
	
	public void verifyaddres(Detail pDetail) throws Exception{
		
		Table table = pDetail.findTableByName("TSOLICITUDPERSONADIRECCIONES");
		
		// An empty address table passes, while an absent table fails with the same error as a row
		// without NUMERODIRECCION.
		if(table != null){
			
			for(Record r: table.getRecords()){
				
				Object address = r.findFieldByNameCreate("NUMERODIRECCION").getValue(); 
				
				if(address == null){
					
					throw new TorravioException("MIG004","SI LA CUENTA CORRIENTE NO MANEJA RETENCIÓN DE ESTADO DE CUENTA, DEBE TENER UNA DIRECCIÓN",new Object[]{});
				}
			}
		
		}else{
			
			throw new TorravioException("MIG004","SI LA CUENTA CORRIENTE NO MANEJA RETENCIÓN DE ESTADO DE CUENTA, DEBE TENER UNA DIRECCIÓN",new Object[]{});
			
		}

		
	}

	/**
	 * Returns the tables in a fixed order: request, persons, view, draw conditions, signers and
	 * observations, then addresses last and only while direcciones is true; absent tables are
	 * skipped.
	 */
	public List<Table> readTables(Detail pDetail) throws Exception {

		Table tsolicitud = pDetail.findTableByName("TSOLICITUD");

		Table tsolPersonas = pDetail.findTableByName("TSOLICITUDPERSONAS");

		Table tsolVista = pDetail.findTableByName("TSOLICITUDVISTA");

		Table tsolCondGiro = pDetail.findTableByName("TSOLICITUDCONDICIONESGIRO");

		Table tsolFirmantes = pDetail.findTableByName("TSOLICITUDFIRMANTES");

		Table tsolPerDirecciones = pDetail.findTableByName("TSOLICITUDPERSONADIRECCIONES");

		Table tsolObservaciones = pDetail.findTableByName("TSOLICITUDOBSERVACIONES");

		List<Table> list = new ArrayList<Table>();

		if (tsolicitud != null) {

			list.add(tsolicitud);

		}

		if (tsolPersonas != null) {

			list.add(tsolPersonas);

		}

		if (tsolVista != null) {

			list.add(tsolVista);

		}

		if (tsolCondGiro != null) {

			list.add(tsolCondGiro);

		}

		if (tsolFirmantes != null) {

			list.add(tsolFirmantes);

		}

		if (tsolObservaciones != null) {

			list.add(tsolObservaciones);

		}
		
		if(tsolPerDirecciones != null && direcciones){
			
			list.add(tsolPerDirecciones);
		}


		return list;
	}

	private Object[] findLegalName(Integer cperson) throws Exception {

		Object[] result = null;

		// Selects the person version valid at the default expiry timestamp; getObject yields the
		// three columns of one row as an Object array.
		String hql = "select p.nombrelegal, p.ctipopersona, p.identificacion from  "
				+ " com.torravio.hb.persistence.person.Tperson p where "
				+ "p.pk.cpersona=:cpersona and "
				+ " p.pk.fhasta=:fhasta";

		UtilHB util = new UtilHB(hql);

		util.setInteger("cpersona", cperson);

		util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

		result = (Object[]) util.getObject();

		return result;
	}

	/**
	 * Reverse does nothing and returns the detail unchanged.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {

		return pDetail;
	}
}
