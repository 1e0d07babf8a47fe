/*
 * Looks up the origin movements of one message number, joined with their movement, beneficiary
 * person, officer user and name, branch, transaction, identification type, currency, account and
 * product rows, all at their current version. getStructureField opens a forward-only cursor over
 * the native SQL. For each row it calls getfields to build eighteen new Field objects from the
 * cursor's columns, then splits them across three parallel records for TMOVIMIENTOS,
 * TMOVIMIENTOORIGEN and TMOVIMIENTOORIGENCONTROL. The cursor sr and the Field members are instance
 * state shared by these two methods, so getfields may only run after sr.next() has positioned the
 * cursor.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Consulta el detalle de los movimientos de origen de un numero de mensaje.
 */
public class GetLControlSectoristadet extends QueryCommand {

	/**
	 * These Field objects are created anew by getfields for every row, so each row's records
	 * hold their own instances.
	 */
	private Field fhTransaccion = new Field("FHTRANSACCION");
	private Field cSucursal = new Field("CSUCURSAL");
	private Field sucursalNombre = new Field("TSUCURSALES+NOMBRE");
	private Field oficialPersona = new Field("TPERSONA+CUSUARIO_OFICIALPERSONA");
	private Field primerNombre = new Field("TNATURALINFORMACIONBASICA+PRIMERNOMBRE");
	private Field cSubsistemaOrigen = new Field("CSUBSISTEMA_ORIGEN");
	private Field cTransaccionOrigen = new Field("CTRANSACCION_ORIGEN");
	private Field subsistemaTransaccionDescripcion = new Field("TSUBSISTEMATRANSACCIONES+DESCRIPCION");
	private Field cTipoIdentificacionBeneficiar = new Field("CTIPOIDENTIFICACION_BENEFICIAR");
	private Field tipoIdentificacionDescripcion = new Field("TTIPOSIDENTIFICACION+DESCRIPCION");
	private Field identificacionBeneficiario = new Field("IDENTIFICACIONBENEFICIARIO");
	private Field nombreLegalBeneficiario = new Field("NOMBRELEGALBENEFICIARIO");
	private Field cCuenta = new Field("CCUENTA");
	private Field grupoProductoDescripcion = new Field("TGRUPOSPRODUCTO+DESCRIPCION");
	private Field cMoneda = new Field("CMONEDA");
	private Field monedaDescripcion = new Field("TMONEDAS+DESCRIPCION");
	private Field monto = new Field("MONTO");
	private Field numeroMensaje = new Field("NUMEROMENSAJE");
	/**
	 * getStructureField opens this cursor and getfields reads from it; it is closed on both the
	 * normal and the failure path.
	 */
	private ScrollableResults sr = null;

	/**
	 * The column order here fixes the indices 0 to 17 read in getfields. :fhasta appears in every
	 * versioned join, so only rows current at the default expiry date take part, and :menssa
	 * limits the result to one message number. The amount is returned as DOUBLE.
	 */
	private static final String SQL_REF_SEC = " select "
			+ "	a.FHTRANSACCION, a.CSUCURSAL, F.NOMBRE as SUCURSAL, e.CUSUARIO, "
			+ " (d.PRIMERNOMBRE || ' ' || d.APELLIDOPATERNO || ' ' || d.APELLIDOMATERNO) "
			+ "  as  FUNCIONARIO , b.CSUBSISTEMA_ORIGEN, "
			+ " b.CTRANSACCION_ORIGEN, g.DESCRIPCION as TRANSAC,"
			+ " a.CTIPOIDENTIFICACION_BENEFICIAR,h.DESCRIPCION as DNI, a.IDENTIFICACIONBENEFICIARIO,  "
			+ "a.NOMBRELEGALBENEFICIARIO,a.CCUENTA ,k.DESCRIPCION as cuent,"
			+ "a.CMONEDA,i.DESCRIPCION as MONEDA, DOUBLE(a.MONTO) as MONTO ,"
			+ "a.NUMEROMENSAJE "
			+ " from "
			+ "TMOVIMIENTOORIGEN  a, "
			+ "TMOVIMIENTOS b , "
			+ "TPERSONA c,"
			+ "TNATURALINFORMACIONBASICA d ,  "
			+ "TUSUARIOS e, "
			+ "TSUCURSALES f , "
			+ "TSUBSISTEMATRANSACCIONES g, "
			+ "TTIPOSIDENTIFICACION h, "
			+ "TMONEDAS i , "
			+ "TCUENTA j ,"
			+ "TPRODUCTO k "
			+ " where a.NUMEROMENSAJE= b.NUMEROMENSAJE "
			+ " and b.STRANSACCION= :STRANSACCION "
			+ " and a.IDENTIFICACIONBENEFICIARIO= c.IDENTIFICACION "
			+ " and c.FHASTA= :fhasta "
			+ " and c.CUSUARIO_OFICIALPERSONA= e.CUSUARIO "
			+ " and e.FHASTA= :fhasta "
			+ " and e.CPERSONA= d.CPERSONA "
			+ " and d.FHASTA= :fhasta "
			+ " and a.CSUCURSAL= f.CSUCURSAL "
			+ " and b.CSUBSISTEMA_ORIGEN= g.CSUBSISTEMA "
			+ " and b.CTRANSACCION_ORIGEN= g.CTRANSACCION "
			+ " and g.FHASTA= :fhasta "
			+ " and a.CTIPOIDENTIFICACION_BENEFICIAR= h.CTIPOIDENTIFICACION "
			+ " and h.FHASTA= :fhasta "
			+ " and i.CMONEDA=a.CMONEDA "
			+ " and i.FHASTA= :fhasta  "
			+ " and a.CCUENTA= j.CCUENTA "
			+ " and j.FHASTA= :fhasta  "
			+ " and j.CGRUPOPRODUCTO= k.CGRUPOPRODUCTO  "
			+ " and j.CPRODUCTO= k.CPRODUCTO  "
			+ " and K.CSUBSISTEMA= '04'  "
			+ " and k.FHASTA= :fhasta  "
			+ " and a.NUMEROMENSAJE = :menssa ";

	@Override
	public Detail execute(Detail detail) throws Exception {
		// All the work is done in getStructureField; the incoming detail is filled in place and
		// returned.
		Detail temp = getStructureField(detail);
		return temp;

	}

	private Detail getStructureField(Detail detail) throws Exception {

		try {
			// The message number is taken from the request field "mensage" and converted to String
			// before binding.
			String menssa					=(String)BeanManager.convertObject(detail.findFieldByName("mensage").getValue( ),String.class);
			SQLQuery sql = Helper.getSession().createSQLQuery(SQL_REF_SEC);
			sql.setString("menssa", menssa);
			sql.setInteger("STRANSACCION", 1);
			// A single binding serves every :fhasta occurrence in the query, since a named
			// parameter may repeat.
			sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryDate());
			sr = sql.scroll(ScrollMode.FORWARD_ONLY);
			//Detalle a devolver
			Table table = detail.findTableByName("TMOVIMIENTOS");
			Table tableOrigen = detail.findTableByName("TMOVIMIENTOORIGEN");
			Table tableOrigenControl = detail.findTableByName("TMOVIMIENTOORIGENCONTROL");

			// All three tables must be present; if any is missing, nothing is written, the cursor
			// is still closed and the detail comes back unchanged.
			if ((table != null) && (tableOrigen != null) && (tableOrigenControl != null)) {
				table.clearRecords();
				tableOrigen.clearRecords();
				tableOrigenControl.clearRecords();

				// Each row adds exactly one record to each table, so the three tables stay aligned
				// by position: the n-th record of each comes from the n-th row.
				while (sr.next()) {
					Record record = new Record();
					Record recordOrigen = new Record();
					Record recordOrigenControl = new Record();
					
					// Must follow sr.next(), because it reads the current row into new Field
					// objects.
					getfields();
					
						// Columns 0, 1, 8, 10, 11, 12, 14 and 16 go to TMOVIMIENTOORIGEN, columns
						// 2 to 7, 9, 13 and 15 go to TMOVIMIENTOS, and the message number in
						// column 17 goes to TMOVIMIENTOORIGENCONTROL.
						recordOrigen.addField(fhTransaccion);//0
						recordOrigen.addField(cSucursal);//1
						record.addField(sucursalNombre);//2
						record.addField(oficialPersona);//3
						record.addField(primerNombre);//4
						record.addField(cSubsistemaOrigen);//5
						record.addField(cTransaccionOrigen);//6
						record.addField(subsistemaTransaccionDescripcion);//7
						recordOrigen.addField(cTipoIdentificacionBeneficiar);//8
						record.addField(tipoIdentificacionDescripcion);//9
						recordOrigen.addField(identificacionBeneficiario);//10
						recordOrigen.addField(nombreLegalBeneficiario);//11
						recordOrigen.addField(cCuenta);//12
						record.addField(grupoProductoDescripcion);//13   TABLA:TMOVIMIENTOS
						recordOrigen.addField(cMoneda);//14
						record.addField(monedaDescripcion);//15   TABLA:TMOVIMIENTOS
						recordOrigen.addField(monto);//16
						recordOrigenControl.addField(numeroMensaje);//17  TABLA:TMOVIMIENTOORIGENCONTROL
					
					table.addRecord(record);
					tableOrigen.addRecord(recordOrigen);
					tableOrigenControl.addRecord(recordOrigenControl);
				}

			}
			// Reached only on success; an empty result also closes the cursor here.
			sr.close();
			return detail;

		} catch (Exception e) {
			// The cursor is closed if one was opened, the auxiliary session is closed, and the
			// original exception reaches the caller.
			if (sr != null) {
				sr.close();
			}
			Helper.closeAuxiliarSession();
			throw e;
		}

	}

	/**
	 * Replaces every Field member with a new instance and fills it from the current cursor row,
	 * setting the value and the old value to the same column content.
	 */
	private void getfields() throws Exception {
		fhTransaccion = new Field("FHTRANSACCION");
		cSucursal = new Field("CSUCURSAL");
		sucursalNombre = new Field("TSUCURSALES+NOMBRE");
		oficialPersona = new Field("TPERSONA+CUSUARIO_OFICIALPERSONA");
		primerNombre = new Field("TNATURALINFORMACIONBASICA+PRIMERNOMBRE");
		cSubsistemaOrigen = new Field("CSUBSISTEMA_ORIGEN");
		cTransaccionOrigen = new Field("CTRANSACCION_ORIGEN");
		subsistemaTransaccionDescripcion = new Field("TSUBSISTEMATRANSACCIONES+DESCRIPCION");
		cTipoIdentificacionBeneficiar = new Field("CTIPOIDENTIFICACION_BENEFICIAR");
		tipoIdentificacionDescripcion = new Field("TTIPOSIDENTIFICACION+DESCRIPCION");
		identificacionBeneficiario = new Field("IDENTIFICACIONBENEFICIARIO");
		nombreLegalBeneficiario = new Field("NOMBRELEGALBENEFICIARIO");
		cCuenta = new Field("CCUENTA");
		grupoProductoDescripcion = new Field("TGRUPOSPRODUCTO+DESCRIPCION");
		cMoneda = new Field("CMONEDA");
		monedaDescripcion = new Field("TMONEDAS+DESCRIPCION");
		monto = new Field("MONTO");
		numeroMensaje = new Field("NUMEROMENSAJE");
		// Each index matches a position in the select list of SQL_REF_SEC; reordering that list
		// means changing these indices and the split in getStructureField.
		fhTransaccion.setValue(sr.get(0));
		fhTransaccion.setOldValue(sr.get(0));
		cSucursal.setValue(sr.get(1));
		cSucursal.setOldValue(sr.get(1));
		sucursalNombre.setValue(sr.get(2));
		sucursalNombre.setOldValue(sr.get(2));
		oficialPersona.setValue(sr.get(3));
		oficialPersona.setOldValue(sr.get(3));
		primerNombre.setValue(sr.get(4));
		primerNombre.setOldValue(sr.get(4));
		cSubsistemaOrigen.setValue(sr.get(5));
		cSubsistemaOrigen.setOldValue(sr.get(5));
		cTransaccionOrigen.setValue(sr.get(6));
		cTransaccionOrigen.setOldValue(sr.get(6));
		subsistemaTransaccionDescripcion.setValue(sr.get(7));
		subsistemaTransaccionDescripcion.setOldValue(sr.get(7));
		cTipoIdentificacionBeneficiar.setValue(sr.get(8));
		cTipoIdentificacionBeneficiar.setOldValue(sr.get(8));
		tipoIdentificacionDescripcion.setValue(sr.get(9));
		tipoIdentificacionDescripcion.setOldValue(sr.get(9));
		identificacionBeneficiario.setValue(sr.get(10));
		identificacionBeneficiario.setOldValue(sr.get(10));
		nombreLegalBeneficiario.setValue(sr.get(11));
		nombreLegalBeneficiario.setOldValue(sr.get(11));
		cCuenta.setValue(sr.get(12));
		cCuenta.setOldValue(sr.get(12));
		grupoProductoDescripcion.setValue(sr.get(13));
		grupoProductoDescripcion.setOldValue(sr.get(13));
		cMoneda.setValue(sr.get(14));
		cMoneda.setOldValue(sr.get(14));
		monedaDescripcion.setValue(sr.get(15));
		monedaDescripcion.setOldValue(sr.get(15));
		monto.setValue(sr.get(16));
		monto.setOldValue(sr.get(16));
		numeroMensaje.setValue(sr.get(17));
		numeroMensaje.setOldValue(sr.get(17));
	}

}
