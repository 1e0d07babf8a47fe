/*
 * Blocks the first deposit into an account when the deposited total, net of any ITF amount, is
 * below the opening minimum. executeNormal sums the FINANCIERO records, asks isFirstMovement
 * whether the account has been moved yet, and only then calls isMinimumValue. isMinimumValue takes
 * the minimum either from the account's stored initial deposit or from the product's per-currency
 * caption row; isScheduled decides which source applies. The minimum found is left in
 * minimunValue, which executeNormal reads afterwards for the error message, so that order must be
 * kept.
 */
package com.torravio.view.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;

public class ValidateOpeningDepositValue extends MaintenanceCommand{

	private static final long serialVersionUID = 1L;

	/**
	 * The query filters only by account code, so any Tmovement row for that code makes the count
	 * nonzero.
	 */
	private final String HQL_FIRSTMOVEMENT =  "SELECT count(*) "
									+ "FROM com.torravio.hb.persistence.fin.Tmovement t "
									+ " WHERE t.ccuenta = :ccuenta "; 
	
	/**
	 * The minimum is chosen by product group, product, currency, banking type, subsystem and
	 * company from Tcurrencyviewcaption. ValidateInitialDeposit reads minimoapertura from the same
	 * table.
	 */
	private final String HQL_OPENINGVALUE = "SELECT t.minimoapertura "
										  +"  FROM com.torravio.hb.persistence.acco.view.Tcurrencyviewcaption t "
										  +" WHERE t.pk.cgrupoproducto = :cgrupoproducto AND t.pk.cproducto = :cproducto "
										  +"   AND t.pk.cmoneda = :cmoneda AND t.pk.ctipobanca = :ctipobanca "
										  +"   AND t.pk.csubsistema = :csubsistema AND t.pk.cpersona_compania = :compania "
										  +"   AND t.pk.fhasta = :fhasta ";
	private final String HQL_PRODUCT = "  FROM com.torravio.hb.persistence.prod.view.Tviewproduct t "
									  +" WHERE t.pk.cgrupoproducto = :cgrupoproducto AND t.pk.cproducto = :cproducto "
									  +"   AND t.pk.csubsistema = :csubsistema AND t.pk.cpersona_compania = :compania "
									  +"   AND t.pk.fhasta = :fhasta ";
	
	private final String HQL_OPENINGVALUESCHEDULED = "SELECT t.depositoinicial "
												   + "  FROM com.torravio.hb.persistence.acco.view.Tviewaccount t "
												   + " WHERE t.pk.ccuenta = :ccuenta "
												   + "   AND t.pk.cpersona_compania = :compania "
												   + "   AND t.pk.fhasta = :fhasta ";
	/**
	 * minimunValue is set by isMinimumValue and read by executeNormal. Because it is instance
	 * state, the previous call's value remains until it is overwritten.
	 */
	private BigDecimal minimunValue = null;
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
		Table table = detail.findTableByName("FINANCIERO");
		if (table != null){
			String cuenta = null;
			BigDecimal value = Constant.BD_ZERO;
			BigDecimal itf   = Constant.BD_ZERO;
			// All VALOR amounts are added regardless of each record's CUENTA, and cuenta keeps the
			// last record's account. An empty table leaves cuenta null and value zero.
			for (Record record: table.getRecords()){
				cuenta = record.findFieldByNameCreate("CUENTA").getStringValue();
				value  = value.add(record.findFieldByNameCreate("VALOR").getBigDecimalValue());
			}
			// ITF is optional. Without that field, itf stays zero and the gross sum is compared.
			// With records of 70 and 30 and an ITF of 0.50, the net value is 99.50; against a
			// minimum of 100 this throws DVI260 showing 100.50.
			if (detail.findFieldByName("ITF") != null)
				itf   = itf.add(detail.findFieldByName("ITF").getBigDecimalValue());
			value = value.subtract(itf);
			if (isFirstMovement(cuenta))
				if (isMinimumValue(detail.getCompany(), cuenta, value))
					throw new TorravioException("DVI260","EL MINIMO DE APERTURA REQUERIDO PARA ESTE PRODUCTO ES {0} INCLUIDO ITF",new Object[]{minimunValue.add(itf)});
		}
		return detail;
	}
	
	/**
	 * 
	 * Metodo que verifica si la cuenta del movimiento.<br> 
	 * es la primera que se afecta contablemente.<br>
	 * @param ccuenta
	 * @return
	 * @throws Exception
	 */
	private Boolean isFirstMovement(String ccuenta) throws Exception{
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FIRSTMOVEMENT);
		utilHB.setString("ccuenta", ccuenta);
		// A null count counts as zero, so the account is treated as not yet moved.
		Long count = (Long)utilHB.getObject();
		if ((count != null) && (count.compareTo(Long.valueOf(0L)) != 0))
			return false;
		else
			return true;
	}
	
	/**
	 * Metodo privado que retorna si el valor del movimiento(valor de la suma de todos los movimientos <cuenta>)<br>
 	 * es menor al minimo para aperturar la cuenta.<br>
	 * Para esto verificamos si la cuenta es de ahorro programado(verificando los periodos de ahorro)o no.<br>
	 * @param compania
	 * @param cuenta
	 * @param value
	 * @return
	 * @throws Exception
	 */
	private Boolean isMinimumValue(Integer compania, String cuenta,BigDecimal value) throws Exception{
		TaccountKey taccountKey = new TaccountKey(cuenta,ApplicationDates.getDefaultExpiryTimestamp(), compania);
		Taccount taccount = (Taccount)Helper.getSession().get(Taccount.class,taccountKey);
		// When there is no current account row, the check is skipped and the deposit is accepted.
		if (taccount == null) return false;
		if (this.isScheduled(taccount)){
			UtilHB utilHB = new UtilHB();
			// For scheduled-savings products, the account's own depositoinicial serves as the
			// minimum. If none was stored, DVI280 is raised.
			utilHB.setSentence(HQL_OPENINGVALUESCHEDULED);
			utilHB.setString("ccuenta",taccount.getPk().getCcuenta());
			utilHB.setInteger("compania",taccount.getPk().getCpersona_compania());
			utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
			Object minValue = utilHB.getObject();
			if (minValue == null)
				throw new TorravioException("DVI280","VALOR MINIMO DE APERTURA NO DEFINIDO EN PRODUCTO",new Object[]{});
			minimunValue = (BigDecimal)minValue; 
		}else{
			UtilHB utilHB = new UtilHB();
			utilHB.setSentence(HQL_OPENINGVALUE);
			utilHB.setString("cgrupoproducto", taccount.getCgrupoproducto());
			utilHB.setString("cproducto", taccount.getCproducto());
			// Currency is taken from the account itself, so the minimum follows the account's
			// currency.
			utilHB.setString("cmoneda", taccount.getCmoneda());
			utilHB.setString("ctipobanca", taccount.getCtipobanca());
			utilHB.setString("csubsistema", taccount.getCsubsistema());
			utilHB.setInteger("compania",taccount.getPk().getCpersona_compania());
			utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
			Object minValue = utilHB.getObject();
			if (minValue == null)
				throw new TorravioException("DVI280","VALOR MINIMO DE APERTURA NO DEFINIDO EN PRODUCTO",new Object[]{});
			minimunValue = (BigDecimal)minValue; 
		}
		// Only an amount strictly below the minimum returns true and leads to rejection; an equal
		// amount passes.
		if (value.compareTo(minimunValue) < 0)
			return true;
		else
			return false;	
	}
	
	/**
	 * Metodo privado que verifica si la cuenta pertenece a un producto de ahorro programado o no.<br>
	 * Se recibe un objeto <taccount> del cual se obtiene el <cgrupoproducto> y el <cproducto>.<br>
	 * @param taccount
	 * @return
	 * @throws Exception 
	 */
	private Boolean isScheduled(Taccount taccount) throws Exception{
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_PRODUCT);
		utilHB.setString("cgrupoproducto", taccount.getCgrupoproducto());
		utilHB.setString("cproducto", taccount.getCproducto());
		utilHB.setString("csubsistema", taccount.getCsubsistema());
		utilHB.setInteger("compania",taccount.getPk().getCpersona_compania());
		utilHB.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		Tviewproduct tviewproduct = (Tviewproduct)utilHB.getObject();
		// Both the savings frequency and the savings periods must be non-null for the product to
		// count as scheduled savings.
		Integer frecuenciaAhorro  = tviewproduct.getCfrecuencia_ahorro();
		Integer periodosAhorro    = tviewproduct.getPeriodosahorro();
		if ((frecuenciaAhorro != null) && (periodosAhorro != null))
			return true;
		else 
			return false;
	}

	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
}
