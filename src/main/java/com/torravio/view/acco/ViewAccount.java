/*
 * Wraps one account together with its account view and product view, both loaded in the
 * constructor. It derives the next interest capitalization date and the next cut date from the
 * accounting date of the current transaction. Account-level cut settings override the product's,
 * and capitalization uses the cut date when the account capitalizes at cut. A missing cut
 * frequency or cut day is rejected with DVI018 or DVI021, except for product group 90, and also
 * group 91 when the company parameter VALIDARGRUPO91 is "1".
 */
package com.torravio.view.acco;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.Dates;
import com.torravio.common.helper.Frecuency;
import com.torravio.fin.helper.TransactionData;
import com.torravio.fin.helper.TransactionHelper;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.view.Tviewaccount;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.prod.view.Tviewproduct;
import com.torravio.view.common.ViewHelper;

import java.sql.Date;

public class ViewAccount {

	private Taccount taccount;
	private Tviewaccount tviewAccount;
	private Tviewproduct tviewProduct;
	private TransactionData transactionData;

	public ViewAccount(Taccount pTaccount) throws Exception {
		this.taccount = pTaccount;
		// Supplies both the account view and the accounting date that all later date calculations
		// start from.
		this.transactionData = TransactionHelper.getTransactionData();
		this.tviewProduct = ViewHelper.getInstance().getTviewproduct(
				taccount.getPk().getCpersona_compania(),
				taccount.getCsubsistema(), taccount.getCgrupoproducto(),
				taccount.getCproducto());
		this.tviewAccount = (Tviewaccount) transactionData.getProductAccount(
				taccount.getPk().getCpersona_compania(), taccount.getPk()
						.getCcuenta(), taccount.getCsubsistema());
	}

	/**
	 * Returns null when the product does not pay interest (pagainteres null or "0") and the
	 * account does not capitalize at cut.
	 */
	public Date getCapitalizeDate() throws Exception {
		Date capitalizedate = null;

		if (this.tviewAccount.getCapitalizaencorte() != null
				&& this.tviewAccount.getCapitalizaencorte().compareTo("1") == 0)
			return getCutDate();

		/* obteniendo la frecuencia capitalizacion del tviewproduct */
		if (this.tviewProduct.getPagainteres() != null
				&& this.tviewProduct.getPagainteres().compareTo("0") != 0) {
			Frecuency frec = this.getFrecuency();
			// Capitalization at expiration needs a maturity date. While the accounting date is on
			// or before it, the maturity date itself is returned; after it, control falls through
			// to the regular sequence below.
			if (Frecuency.EXPIRATION.getCode().compareTo(frec.getCode()) == 0) {
				validarFvencimiento();
				if (this.transactionData.getAccountingdate().compareTo(
						this.tviewAccount.getFvencimiento()) <= 0)
					return this.tviewAccount.getFvencimiento();
			}
			// The day passed to nextDateofSequence is 1 by default and 0 when the frequency's
			// getNumDays is below -1. MONTHLY always gets 31, because that check runs last.
			int day = 1;
			if (frec.getNumDays() < -1)
				day = 0;
			Dates d = new Dates(this.transactionData.getAccountingdate());
			if (frec == Frecuency.MONTHLY)
				day = 31;
			capitalizedate = d.nextDateofSequence(frec, day).getDate();
		}

		return capitalizedate;
	}

	private void validarFvencimiento() {
		if (this.tviewAccount.getFvencimiento() == null)
			throw new TorravioException(
					"DVI229",
					"EN FRECUANCIA DE CAPITALIZACION AL VENCIMENTO REQUERE FECHA VENCIMIENTO EN TCUENTASVISTA CUENTA: {0} ",
					new Object[] { this.taccount.getPk().getCcuenta() });

	}

	/**
	 * Throws DVI019 when the product has no capitalization frequency; otherwise maps the code
	 * through Frecuency.getFrecuency.
	 */
	private Frecuency getFrecuency() throws Exception {
		Integer frecuency = this.tviewProduct.getCfrecuencia_capitalizacion();
		if (frecuency == null)
			throw new TorravioException(
					"DVI019",
					"FRECUENCIA DE LA CAPITALIZACIÓN NO DEFINIDA GRUPO PRODUCTO {0}, PRODUCTO {1} ",
					new Object[] { this.taccount.getCgrupoproducto(),
							this.taccount.getCproducto() });
		return Frecuency.getFrecuency(frecuency);
	}

	public Date getCutDate() throws Exception {
		Date cutdate = null;

		Integer frecuency = this.tviewAccount.getCfrecuencia_corte();
		Integer cutday = this.tviewAccount.getDiacorte();

		// The product's frequency and cut day are used only when the account has no frequency; an
		// account frequency with a null cut day keeps that null day.
		if (frecuency == null) {
			frecuency = this.tviewProduct.getCfrecuencia_corte();
			cutday = this.tviewProduct.getDiacorte();
		}

		/* si es de 90 o de 91 y es la parametrizacion si se valida */
		if (this.validarParametro(this.taccount.getPk()
				.getCpersona_compania()).compareTo("1") == 0)
			this.validarFreqCorte9091(frecuency, cutday);
		else
			/* de lo contrario debe ser 90 */
			this.validarFreqCorte90(frecuency, cutday);

		// After validation, a null cut day can remain only for the exempt product groups, which
		// then get a null cut date.
		if (cutday == null)
			return null;

		Dates d = new Dates(this.transactionData.getAccountingdate());
		cutdate = d.nextDateofSequence(Frecuency.getFrecuency(frecuency),
				cutday).getDate();

		return cutdate;
	}

	/**
	 * The stricter check, used when VALIDARGRUPO91 is not "1": only product group 90 may lack a
	 * cut frequency or cut day.
	 */
	private void validarFreqCorte90(Integer frecuency, Integer cutday) {
		if (frecuency == null
				&& this.tviewProduct.getPk().getCgrupoproducto().compareTo("90") != 0)
			throw new TorravioException(
					"DVI018",
					"FRECUENCIA DE LA CORTE NO DEFINIDA GRUPO PRODUCTO {0}, PRODUCTO {1}",
					new Object[] { this.taccount.getCgrupoproducto(),
							this.taccount.getCproducto() });
		if (cutday == null
				&& this.tviewProduct.getPk().getCgrupoproducto().compareTo("90") != 0)
			throw new TorravioException(
					"DVI021",
					"DIA DE CORTE NO DEFINIDO GRUPO PRODUCTO {0}, PRODUCTO {1}",
					new Object[] { this.taccount.getCgrupoproducto(),
							this.taccount.getCproducto() });

	}

	private void validarFreqCorte9091(Integer frecuency, Integer cutday) {
		if (frecuency == null
				&& this.tviewProduct.getPk().getCgrupoproducto()
						.compareTo("90") != 0
				&& this.tviewProduct.getPk().getCgrupoproducto()
						.compareTo("91") != 0)
			throw new TorravioException(
					"DVI018",
					"FRECUENCIA DE LA CORTE NO DEFINIDA GRUPO PRODUCTO {0}, PRODUCTO {1}",
					new Object[] { this.taccount.getCgrupoproducto(),
							this.taccount.getCproducto() });
		if (cutday == null
				&& this.tviewProduct.getPk().getCgrupoproducto()
						.compareTo("90") != 0
				&& this.tviewProduct.getPk().getCgrupoproducto()
						.compareTo("91") != 0)
			throw new TorravioException(
					"DVI021",
					"DIA DE CORTE NO DEFINIDO GRUPO PRODUCTO {0}, PRODUCTO {1}",
					new Object[] { this.taccount.getCgrupoproducto(),
							this.taccount.getCproducto() });

	}

	/**
	 * @return the Taccount
	 */
	public Taccount getTaccount() {
		return taccount;
	}

	public Tviewaccount getTviewAccount() {
		return tviewAccount;
	}

	public Tviewproduct getTviewProduct() {
		return tviewProduct;
	}

	/**
	 * Reads the text value of the company's VALIDARGRUPO91 parameter at the default expiry
	 * timestamp. When no row exists it returns an empty string, which makes getCutDate apply the
	 * group-90-only check.
	 */
	public String validarParametro(Integer compania) {
		String valor = "";
		TsystemparametercompanyKey tspck = new TsystemparametercompanyKey(
				compania, "VALIDARGRUPO91",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsystemparametercompany tspc = (Tsystemparametercompany) Helper
				.getBean(Tsystemparametercompany.class, tspck);
		if (tspc != null)
			valor = tspc.getValortexto();

		return valor;
	}
}
