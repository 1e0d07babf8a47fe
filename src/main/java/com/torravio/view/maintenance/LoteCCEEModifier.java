/*
 * Saves the cheque rows of a clearing lot that a maintenance request brings in, and applies amount
 * adjustments to cheques already saved. executeNormal first counts the lot rows already stored for
 * the bank and checks this against the register and modify flags. It then sends each record either
 * to the adjustment path or to the insert path, and finally marks the lot's item row. The insert
 * path runs three account checks before writing a cheque row and a matching lot headline whose
 * sequence is one past the highest stored. Every write goes through the shared Helper session, so
 * the rows are committed or dropped together by whatever transaction the caller holds.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.lote.Theadlinetransactionlote;
import com.torravio.hb.persistence.lote.TheadlinetransactionloteKey;
import com.torravio.hb.persistence.lote.Titemtransactionlote;
import com.torravio.hb.persistence.lote.Tlotechecksreceived;
import com.torravio.hb.persistence.lote.TlotechecksreceivedKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.query.ValidateAccount;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class LoteCCEEModifier extends MaintenanceCommand {
	
	private static final Logger LOG = TorravioLogger.getLogger();
	
	/**
	 * Clearing account type stamped on new cheque rows and used to filter the existing-lot count.
	 */
	private static final Integer CTIPOCAMARA = 90;
	
	private static final Integer PRODUCTO = 990;
	
	/**
	 * Product group and product that validaChequeGerencia requires of the drawn account.
	 */
	private static final String CGERENCIA = "90";
	
	/**
	 * Used both as the name of the record table inside the Detail and as the database table
	 * queried in SQL_VALIDA_REGISTRO.
	 */
	private static final String TABLE = "TLOTECHEQUESRECIBIDOS";

	/**
	 * Serves both as the Detail field holding the lot date and as the bind name of the date
	 * parameter in every query here.
	 */
	private static final String FECHA = "FECHA";
	
	private static final String TIMESTAMP = "v_timestamp";

	private static final String CCUENTA = "CCUENTA";
	
	private static final String SQL_VAL_CHEQ_GERENCIA = " SELECT COUNT(*) FROM TCUENTA CH, TCUENTA C "
			 + " WHERE CH.CCUENTA = :CUENTA "
			 + " AND C.CCUENTA = CH.CCUENTA AND C.CPERSONA_COMPANIA = CH.CPERSONA_COMPANIA "
			 + " AND C.FHASTA = :v_timestamp "
			 + " AND C.CGRUPOPRODUCTO = :GRUPO "
			 + " AND C.CPRODUCTO = :PRODUCTO";  
	
	/**
	 * Counts the rows of this lot for the bank, matching only the leading characters of
	 * RUTATRANSITO because the stored route is the bank code followed by the branch.
	 */
	private static final String SQL_VALIDA_REGISTRO = " SELECT COUNT(*) "
			+ " FROM TLOTECHEQUESRECIBIDOS "
			+ " WHERE CTIPOCUENTACAMARA = :CTIPOCAMARA "
			+ " AND FECHALOTE = :FECHA "
			+ " AND NUMEROLOTE = :NROLOTE "
			+ " AND SUBSTR(RUTATRANSITO,0,2)= :BANCO ";

	/**
	 * Finds the live version of one cheque, the one whose fhasta is still the default expiry
	 * timestamp.
	 */
	private static final String HQLVALIDAAJUSTE = "select o " +
			 "from com.torravio.hb.persistence.lote.Tlotechecksreceived o " +  
			 " where o.pk.fechalote = :FECHA "
			+ " and o.ccuenta = :cuenta "
			+ " and o.pk.rutatransito = :rutatransito "
			+ " and o.pk.numerocheque = :cheque "
			+ " and o.pk.fhasta = :v_timestamp ";
	
	private static final String HQL_RUBROS = " select o " +
			 "from com.torravio.hb.persistence.lote.Titemtransactionlote o " +  
			 " where o.pk.fechalote = :FECHA "
			+ " and o.pk.numerolote = :NUMLOTE "
			+ " and o.rutatransito = :rutatransito " 
			+ " and o.descripcion = :v_timestamp ";
	
	/**
	 * Yields the next headline sequence for a lot: an empty lot gives 0 + 1 = 1, and a lot whose
	 * highest sequence is 5 gives 6.
	 */
	private static final String HQL_SEQUENCE = " select coalesce(max(o.secuencialote_camara),0) + 1 " +
			 "from com.torravio.hb.persistence.lote.Theadlinetransactionlote o " +  
			 " where o.pk.fechalote = :FECHA "
			+ " and o.pk.numerolote = :NUMLOTE ";
	

	/**
	 * Header fields are read with toString, so FECHA, LOTE, CMONEDA, CBANCO and both flags must
	 * all be present in the request.
	 */
	public  Detail executeNormal(Detail detail) throws Exception {				
		int size=detail.findTableByName(TABLE).getRecordCount();
		
		String fechaLote = detail.findFieldByName(FECHA).getValue().toString();
		String nroLote = detail.findFieldByName("LOTE").getValue().toString();
		String moneda = detail.findFieldByName("CMONEDA").getValue().toString();
		String banco = detail.findFieldByName("CBANCO").getValue().toString();
		String flagRegistro = detail.findFieldByName("FLAGREGISTRO").getValue().toString();
		String flagModificar = detail.findFieldByName("FLAGMODIFICAR").getValue().toString();
		ScrollableResults rs = null;
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_VALIDA_REGISTRO);
		sql.setInteger("CTIPOCAMARA", LoteCCEEModifier.CTIPOCAMARA);
		sql.setDate(FECHA, (Date)BeanManager.convertObject(fechaLote, Date.class));
		sql.setInteger("NROLOTE", (Integer) BeanManager.convertObject(nroLote, Integer.class));
		sql.setString("BANCO", banco);
		rs = sql.scroll(ScrollMode.FORWARD_ONLY);
		int val_registro = 0;
		try {
			if (rs.next()) {
				// The count is cast straight to BigDecimal, so this relies on the driver returning
				// COUNT(*) in that type.
				val_registro = ((BigDecimal)rs.get(0)).intValue();
			}
		} finally {
			rs.close();
		}
		
		// Both flag checks run before any record is touched, so a rejected request writes nothing.
		validaFlagRegistrar(flagRegistro, val_registro, detail);
		
		validaFlagModificar(flagModificar, val_registro, detail);
		if (size>0) {				
			Record record;
			Iterator<Record> it = detail.findTableByName(TABLE).getRecords().iterator();			
			while (it.hasNext()) {
				LOG.warn("size:"+size);
				record = (Record) it.next();
				LOG.warn("record"+record.toString());
				LOG.warn("record values"+record.entrySet());
				
				String flag = null;
				if(record.findFieldByName("VERSIONCONTROL").getValue()!=null) {
					flag = record.findFieldByName("VERSIONCONTROL").getValue().toString();
				}
				// Only VERSIONCONTROL "1" means an adjustment; any other value, including null,
				// goes to grabarChequesRecibidos, which then saves only rows marked "0".
				if (flag!=null && flag.compareTo("1")==0) {					
					validaAjuste(detail, record.getNumber(), fechaLote, banco);
				} else {
					grabarChequesRecibidos(detail, record.getNumber(), fechaLote, nroLote, moneda, banco);
				}
			}			
			//Actualizamos el rubro 
			detail.findFieldByNameCreate("F4FlagF12").setValue(1);
			// The item row is matched on descripcion equal to the string form of the default
			// expiry timestamp, and it is updated only if one is found.
			UtilHB util = new UtilHB();
			util.setSentence(HQL_RUBROS);
			util.setDate(FECHA, (Date)BeanManager.convertObject(fechaLote,Date.class));
			util.setString("rutatransito", banco);
			util.setString(TIMESTAMP, String.valueOf(ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP));
			util.setInteger("NUMLOTE", (Integer)BeanManager.convertObject(nroLote, Integer.class));
			Titemtransactionlote itemLote = (Titemtransactionlote) util.getObject();
			if(itemLote!=null) {
				itemLote.setCuentagirada("1");
				Helper.saveOrUpdate(itemLote);
			}
		}
		
		return detail;
	}


	/**
	 * Returns the field as text, or null when the field has no value.
	 */
	private String getField(Detail detail, int i, String field) {
		return detail.findTableByName(TABLE).findRecordByNumber(i).findFieldByName(field).getValue() == null ? null
				: detail.findTableByName(TABLE).findRecordByNumber(i).findFieldByName(field).getValue().toString();
	}


	/**
	 * Nothing happens unless the record carries NUMEROLOTE_CAMARA. The live row is looked up by
	 * lot date, account, the route built from bank and branch, and cheque number. That row is
	 * closed by setting its fhasta to the database time, and a clone becomes the new live version
	 * with the new amount; for example, version 2 becomes version 3.
	 */
	private void validaAjuste(Detail detail, int i, String fechalote, String banco) throws Exception {
		
		String ajuste = getField(detail, i,"NUMEROLOTE_CAMARA");
		String cuenta = getField(detail, i,CCUENTA);
		String plaza = getField(detail, i,"CSUCURSAL");
		String numCheque = getField(detail, i,"NUMEROCHEQUE");
		String valorCheque = getField(detail, i,"VALORCHEQUE");
		if (ajuste != null) {
			UtilHB util = new UtilHB();
			util.setSentence(LoteCCEEModifier.HQLVALIDAAJUSTE);
			util.setDate(FECHA, (Date)BeanManager.convertObject(fechalote, Date.class));
			util.setString("cuenta", cuenta);
			util.setString("rutatransito", banco+plaza);
			util.setInteger("cheque", (Integer)BeanManager.convertObject(numCheque, Integer.class));
			util.setTimestamp(TIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
			Tlotechecksreceived loteReceived = (Tlotechecksreceived) util.getObject();
			Tlotechecksreceived aux = (Tlotechecksreceived) loteReceived.cloneMe();
			loteReceived.getPk().setFhasta(ApplicationDates.getInstance().getDataBaseTimestamp());
			aux.setValorcheque((BigDecimal)BeanManager.convertObject(valorCheque, BigDecimal.class));
			aux.setVersioncontrol((int)loteReceived.getVersioncontrol() + 1);
			saveReceived(loteReceived, aux);
		}		
	}


	/**
	 * The closed version is saved before its replacement.
	 */
	private void saveReceived(Tlotechecksreceived loteReceived, Tlotechecksreceived aux) throws Exception {
		Helper.saveOrUpdate(loteReceived);
		Helper.saveOrUpdate(aux);
		
	}

	/**
	 * Reversal is not handled; the caller receives null.
	 */
	public Detail executeReverse(Detail detail) throws Exception {		
		return null;
	}


	/**
	 * Registering a lot is refused when the bank already has rows in it.
	 */
	private void validaFlagRegistrar(String flagRegistro, int val_registro, Detail detail) {
		if  (flagRegistro.compareTo("1")==0 && val_registro>0) {
			throw new TorravioException("MAN", "OPERACI\ufffdN INV\ufffdLIDA. BANCO YA EXISTE, SOLO PUEDE MODIFICAR EL LOTE", new Object[] { detail.getSubsystem(),detail.getTransaction(),detail.getVersion() });
		}		
	}


	/**
	 * Modifying a lot is refused when the bank has no rows in it yet.
	 */
	private void validaFlagModificar(String flagModificar, int val_registro, Detail detail) {
		if (flagModificar.compareTo("1")==0 && val_registro==0) {
			throw new TorravioException("MAN", "OPERACI\ufffdN INV\ufffdLIDA. BANCO NO EXISTE, PRIMERO REGISTRE EL LOTE DEL BANCO", new Object[] { detail.getSubsystem(),detail.getTransaction(),detail.getVersion() });
		
		}		
	}


	/**
	 * Returns the value from HQL_SEQUENCE as a Long, so it is never null.
	 */
	private Long nextSequence(Date fecha, Integer nroLote) throws Exception {
		UtilHB util = new UtilHB();
		util.setSentence(LoteCCEEModifier.HQL_SEQUENCE);
		util.setDate(FECHA, fecha);
		util.setInteger("NUMLOTE", nroLote);
		return (Long) util.getObject(); 
	}


	/**
	 * A row is inserted only when VERSIONCONTROL is "0" and the account is present. All seven
	 * fields read below must then be non-null.
	 */
	private void grabarChequesRecibidos(Detail detail, int i, String fechaLote, String nroLote, String moneda, String banco) throws Exception {
		Object flag = detail.findTableByName(TABLE).findRecordByNumber(i).findFieldByName("VERSIONCONTROL").getValue();
		Object cuenta = detail.findTableByName(TABLE).findRecordByNumber(i).findFieldByName(CCUENTA).getValue();
		if (flag != null && flag.toString().compareTo("0")==0 && cuenta!=null) {
			String strPlazaPresentadora = detail.findTableByName(TABLE).findRecordByNumber(i).findFieldByName("CSUCURSAL").getValue().toString();
			String strCuenta = detail.findTableByName(TABLE).findRecordByNumber(i).findFieldByName(CCUENTA).getValue().toString();
			String strEstado = detail.findTableByName(TABLE).findRecordByNumber(i).findFieldByName("ESTADOPROCESO").getValue().toString();
			String strNroCheque = detail.findTableByName(TABLE).findRecordByNumber(i).findFieldByName("NUMEROCHEQUE").getValue().toString();
			String strDiferido = detail.findTableByName(TABLE).findRecordByNumber(i).findFieldByName("DIFERIDO").getValue().toString();
			String strSE = detail.findTableByName(TABLE).findRecordByNumber(i).findFieldByName("SUJETOAENCAJE").getValue().toString();
			String strValorCheque = detail.findTableByName(TABLE).findRecordByNumber(i).findFieldByName("VALORCHEQUE").getValue().toString();

			// The checks run in this order, and any failure throws before Helper.save, so a bad
			// record is not stored.
			ValidateAccount validate = new ValidateAccount(detail, i); 
			validate.validarCuenta(strCuenta);
			validaChequeGerencia(strCuenta,strSE);
			validaciones(strCuenta,detail, moneda);
			
			
			// The key holds the lot date, the lot number, the route (bank code plus presenting
			// branch), the account, the default expiry timestamp that marks the live version, and
			// the cheque number.
			TlotechecksreceivedKey loteKey = new TlotechecksreceivedKey((Date)BeanManager.convertObject(fechaLote, Date.class), (Integer) BeanManager.convertObject(nroLote,Integer.class), 
					banco+strPlazaPresentadora, strCuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, (Integer)BeanManager.convertObject(strNroCheque, Integer.class));		
			Tlotechecksreceived lote = new Tlotechecksreceived(loteKey, ApplicationDates.getDBTimestamp(),
					detail.getAccountingDate(), detail.getCompany(), strCuenta, detail.getOriginOffice(),detail.getOriginBranch(), (BigDecimal)BeanManager.convertObject(strValorCheque, BigDecimal.class));
			lote.setCtipocuentacamara(CTIPOCAMARA);
			lote.setFechalote_camara((Date)BeanManager.convertObject(fechaLote,Date.class));
			lote.setDiferido(strDiferido);
			lote.setSujetoaencaje(strSE);
			lote.setFdesde(ApplicationDates.getDBTimestamp());
			lote.setVersioncontrol(0);
			lote.setEstadoproceso(strEstado);
			// The sequence follows the record's position, so record 0 gets 1 and record 4 gets 5.
			lote.setSecuencialote_camara(Long.parseLong(String.valueOf(i+1)));
			lote.setNumerolote_camara((Long)BeanManager.convertObject(nroLote, Long.class));
			lote.setNumeromensaje(detail.getMessageId());
			Helper.save(lote);
			saveLoteEncabezado(lote, detail);
		}		
	}


	/**
	 * The headline reuses columns to carry the cheque's data: the cheque number in
	 * numerodocumento, the account in cresultadoreverso, the amount as text in
	 * numeromensajereverso, and the route in descripcionadicional.
	 */
	private void saveLoteEncabezado(Tlotechecksreceived lote, Detail detail) throws Exception {
		TheadlinetransactionloteKey loteEncabezadoKey = new TheadlinetransactionloteKey(lote.getPk().getFechalote(), 
				lote.getPk().getNumerolote(), nextSequence(lote.getPk().getFechalote(), lote.getPk().getNumerolote()).intValue());
		Theadlinetransactionlote loteEncabezado = new Theadlinetransactionlote(loteEncabezadoKey, detail.getSubsystem(), 
				detail.getTransaction(), "01", detail.getAccountingDate(), detail.getCompany(), detail.getOriginBranch(), detail.getOriginOffice());
		loteEncabezado.setNumerodocumento((String)BeanManager.convertObject(lote.getPk().getNumerocheque(), String.class));
		loteEncabezado.setCresultadoreverso(lote.getCcuenta());
		loteEncabezado.setTextoerror(null);
		loteEncabezado.setNumeromensajereverso(String.valueOf(lote.getValorcheque()));
		loteEncabezado.setFechalote_camara(lote.getFechalote_camara());
		loteEncabezado.setNumerolote_camara((long)lote.getPk().getNumerolote());
		// This is the same query as the one used for the key, and no headline is saved between the
		// two calls, so both return the same number.
		loteEncabezado.setSecuencialote_camara(nextSequence(lote.getPk().getFechalote(), lote.getPk().getNumerolote()));
		loteEncabezado.setDescripcionadicional(lote.getPk().getRutatransito());
		Helper.saveOrUpdate(loteEncabezado);
		
	}


	/**
	 * Returns 1 when the account currency equals the selected one and 0 otherwise; a null currency
	 * on the account would throw here.
	 */
	private int validaMonedaCuenta(Taccount taccount, String moneda) {
		String cmoneda = taccount.getCmoneda();
		if (cmoneda.compareTo(moneda)==0)
			 return 1;
		else 
			return 0;
	}


	private int validarCuenta(Taccount taccount) {
		if (taccount==null) //NO EXISTE
			return 0;
		else 
			return 1; //EXISTE
	}


	/**
	 * Loads the live version of the account for the request's company. It fails first when the
	 * account is missing and then when its currency differs.
	 */
	private void validaciones(String cuenta, Detail detail, String moneda) {
		TaccountKey taccountKey = new TaccountKey(cuenta, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, detail.getCompany());
		Taccount taccount = (Taccount) Helper.getSession().get(Taccount.class, taccountKey);
		
		if (validarCuenta(taccount)==0) { //NO EXISTE
			throw new TorravioException("GEN001", "CUENTA NO EXISTE ", new Object[] {cuenta});	
		}
		if (validaMonedaCuenta(taccount, moneda)==0) {
			throw new TorravioException("", "CUENTA{0} NO COINCIDE CON MONEDA SELECCIONADA ", new Object[] {cuenta});
		}
	}


	/**
	 * When the cheque is marked SUJETOAENCAJE "1", the drawn account must be a current account of
	 * group 90 and product 990, otherwise the cheque is rejected.
	 */
	private void validaChequeGerencia(String cuenta, String strSE) throws HibernateException, Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_VAL_CHEQ_GERENCIA);
		ScrollableResults rs = null;
		sql.setTimestamp(TIMESTAMP, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		sql.setString("GRUPO", CGERENCIA);
		sql.setString("CUENTA", cuenta);
		sql.setInteger("PRODUCTO", PRODUCTO);
		rs = sql.scroll(ScrollMode.FORWARD_ONLY);
		Integer count = 0;		
		try {
			if (rs.next()) {
				// Converting through toString accepts whatever numeric type the driver returns for
				// COUNT(*).
				count = (Integer)BeanManager.convertObject(rs.get(0).toString(), Integer.class);
			}
		} finally {
			rs.close();
		}
		// The count is taken for every cheque, but it only matters when SUJETOAENCAJE is "1".
		if (strSE.compareTo("1")==0 && count==0) {
			throw new TorravioException("", "CUENTA {0} ESTA SUJETA A ENCAJE. REVISE LA OPCI\ufffdN SE ", new Object[] {cuenta});
		}
		
	}

}
