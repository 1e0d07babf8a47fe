/*
 * Maps a card transaction's Detail onto the bank account behind the card and fills in its
 * accounting data. executeNormal is the entry point. It reads the card, network, location and
 * currency fields and rewrites service-payment details. It then looks up the account, the
 * transaction's origin/destination and the customer's banking type through HQL queries, picks a
 * category pair and rewrites the FINANCIERO table. The helpers pass results through instance
 * fields rather than return values, so the steps must run in the order executeNormal calls them.
 */
package com.torravio.view.query.unibanca;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.uci.client.UCILogger;

import org.hibernate.ScrollableResults;

public class AccountNumberUba {

	/**
	 * Account data filled by getAllCuentas and read later in the same executeNormal call;
	 * getAllCuentas leaves these untouched when its query returns no rows.
	 */
	private String sCuenta = null;
	private String sCpersona = null;
	private String sCMonedaCta = null;
	private String sOrigenDestino = null;
	private String sSubSistemaCuenta = null;
	private String sTipoBanca = null;
	private String sEstadoCuenta = null;
	private String sRubro = null;
	private String sConcepto = null;
	private String sMismaRed = null;
	private String sRedPais = null;
	private String sMonedaOperacion = null;
	private String sDEPVEF = "_DEPVEF";
	private String sCONFIR = "_CONFIR";
	private String cuentaDebitar = null;

	private static final String SSOLES = "S/.";
	private static final String SUSD = "USD";
	private static final String SFINANCIERO = "FINANCIERO";
	private static final String SCUENTA = "CUENTA";
	private static final String SVTIMESTAMP = "v_timestamp";
	private static final String SMONEDACUENTA = "MONEDACUENTA";
	private static final String SMONEDAORIGINAL = "MONEDAORIGINAL";

	/**
	 * Used when the detail carries no debit account: takes the card's account flagged principal
	 * and red '1', restricted to rows valid at the default expiry timestamp on both tables.
	 * getAllCuentas reads the columns by position: account, currency, customer, subsystem, status.
	 */
	private static final String HQL_CUENTA_FASHCASH = "select tc.pk.ccuenta "
			+ ",tc.cmoneda,tc.cpersona_cliente "
			+ ",tc.csubsistema "
			+ ",tc.cestatuscuenta"

			+ " from com.torravio.hb.persistence.acco.view.Tviewaccountcard tv, com.torravio.hb.persistence.acco.Taccount tc"
			+ " where "
			+ "    tv.pk.ccuenta = tc.pk.ccuenta "
			+ "and tv.pk.numerotarjeta = :tarjeta "
			+ "and tv.pk.cpersona_compania = :compania "
			+ "and tv.pk.fhasta = :v_timestamp "
			+ "and tc.pk.fhasta = :v_timestamp "
			+ "and tv.principal= '1' " + "and tv.red= '1'";

	/**
	 * Same columns as HQL_CUENTA_FASHCASH but pinned to the given account, so a row comes back
	 * only if the card is linked to that account.
	 */
	private static final String HQL_CUENTAS_EXACTA = "select tc.pk.ccuenta "
			+ ",tc.cmoneda,tc.cpersona_cliente "
			+ ",tc.csubsistema"
			+ ",tc.cestatuscuenta"

			+ " from com.torravio.hb.persistence.acco.view.Tviewaccountcard tv, com.torravio.hb.persistence.acco.Taccount tc"
			+ " where "
			+ "    tv.pk.ccuenta = tc.pk.ccuenta "
			+ "and tv.pk.numerotarjeta = :tarjeta "
			+ "and tv.pk.cpersona_compania = :compania "
			+ "and tv.pk.fhasta = :v_timestamp "
			+ "and tc.pk.fhasta = :v_timestamp " + "and tc.pk.ccuenta = :v_cuenta ";

	private static final String HQL_ORIGEN_DESTINO = "select tr.origendestino "
			+ " from com.torravio.hb.persistence.trans.Transactionid tr "
			+ "where " + " tr.pk.csubsistema = :vSubsistema "
			+ " and tr.pk.ctransaccion = :vTransaccion "
			+ " and tr.pk.versiontransaccion = :vVersion ";

	private static final String HQL_TIPOBANCA = "select tp.ctipobanca "
			+ " from com.torravio.hb.persistence.person.Tperson "
			+ " tp where " + " tp.pk.cpersona= :vpersona "
			+ " and tp.pk.fhasta = :v_timestamp ";

	/**
	 * Only the currency column, index 1, is read, by queryMonedaCuentaDestino.
	 */
	private static final String HQL_CUENTA_DESTINO = "select tc.pk.ccuenta "
			+ ",tc.cmoneda,tc.cpersona_cliente "
			+ " from   com.torravio.hb.persistence.acco.Taccount tc "
			+ " where " + "    tc.pk.ccuenta =:cuenta "
			+ " and tc.pk.fhasta = :v_timestamp ";

	private static final String HQL_PARAMETROSUBA = "select cp.valortexto "
			+ " from com.torravio.hb.persistence.gene.Tsystemparametercompany "
			+ " cp where " + " cp.pk.cpersona_compania=:v_compania "
			+ "and  cp.pk.cparametrosistema = :v_parametro "
			+ "and  cp.pk.fhasta = :v_timestamp ";

	/**
	 * Chooses sRubro and sConcepto and sets CATEGORIADC. It needs sMismaRed, sRedPais and the
	 * normalized sMonedaOperacion. Example: POINTSERVICCODE "02" gives 1/750 with _DEPVEF.
	 * Otherwise location code "PE" with "S/." gives 20/751, "PE" with "USD" gives 30/752, and any
	 * other location gives 50/753.
	 */
	private void consultarRubrosDC(Detail pDetail) {
		if (sMismaRed.compareTo("02") == 0) {
			sRubro = "1";
			sConcepto = "750";
			pDetail.findFieldByNameCreate("CATEGORIADC").setValue(sDEPVEF);
		} else {
			pDetail.findFieldByNameCreate("CATEGORIADC").setValue(sCONFIR);
			// The country code sits at characters 38 and 39, so CARDACCLOCATION must be at least
			// 40 characters long; the field is overwritten with just those two letters.
			sRedPais = sRedPais.substring(38, 40);
			if (sRedPais.compareTo("PE") == 0) {
				if (sMonedaOperacion.compareTo("S/.") == 0) {
					sRubro = "20";
					sConcepto = "751";
				} else {
					sRubro = "30";
					sConcepto = "752";
				}
			} else {
				sRubro = "50";
				sConcepto = "753";
			}
		}
	}

	/**
	 * Normalizes the raw currency code: "604" becomes "S/." and every other code becomes "USD",
	 * the two forms later compared against SSOLES.
	 */
	private void defineCurrency(String pCode) {
		if (pCode.compareTo("604") == 0)
			sMonedaOperacion = "S/.";
		else
			sMonedaOperacion = "USD";
	}

	/**
	 * Verifica si el sub-producto es pago de servicio
	 */
	private Detail checkPagoServicio(Detail pdet) {

		// Only subsystem "04" with transaction "7123" is rewritten; every other detail is returned
		// unchanged.
		if (pdet.getSubsystem().compareTo("04") == 0) {
			if (pdet.getTransaction().compareTo("7123") == 0) {
				// Moves the second account into the first slot (financial record 0, ACCOUNT1 and
				// its BIN and place fields) and then drops financial record 1, so executeNormal
				// later reads this account from record 0.
				cuentaDebitar = (String) pdet
						.findFieldByNameCreate("ACCOUNT2").getValue();
				pdet.findTableByName(SFINANCIERO).findRecordByNumber(0)
						.setValue(SCUENTA, cuentaDebitar);
				pdet.findFieldByName("ACCOUNT1").setValue(cuentaDebitar);
				pdet.findFieldByName("ACCOUNTBIN1").setValue(
						pdet.findFieldByName("ACCOUNTBIN2").getValue());
				pdet.findFieldByName("ACCOUNTPLACE1").setValue(
						pdet.findFieldByName("ACCOUNTPLACE2").getValue());
				pdet.findTableByName(SFINANCIERO).removeRecord(1);
			}
		}
		return pdet;
	}

	/**
	 * Fills account data into FINANCIERO and, when it holds a single record, appends a
	 * counterpart. It must run after consultarRubrosDC, because it writes that method's sRubro and
	 * sConcepto.
	 */
	private Detail checkFinantial(Detail pDet) throws Exception {

		String codigo;
		// The count is taken once, before any record is added, so the counterpart appended below
		// is not visited by the loop.
		int rowsfinan = pDet.findTableByName(SFINANCIERO).getRecordCount();

		if (pDet.findTableByName(SFINANCIERO) != null) {
			for (int i = 0; i < rowsfinan; i++) {
				codigo = (String) pDet.findTableByName(SFINANCIERO)
						.findRecordByNumber(i).getValue("CODIGO");

				// Whatever the row index, CODIGO "1" writes into record 0, and CODIGO "2" writes
				// the destination currency of ACCOUNT2 into record 1.
				if (codigo.compareTo("1") == 0) {
					pDet.findTableByName(SFINANCIERO).findRecordByNumber(0)
							.setValue(SMONEDACUENTA, sCMonedaCta);
					pDet.findTableByName(SFINANCIERO).findRecordByNumber(0)
							.setValue(SMONEDAORIGINAL, sCMonedaCta);
					pDet.findTableByName(SFINANCIERO).findRecordByNumber(0)
							.setValue(SCUENTA, sCuenta);
					pDet.findTableByName(SFINANCIERO).findRecordByNumber(0)
							.setValue("CODIGO", sRubro);
					pDet.findTableByName(SFINANCIERO).findRecordByNumber(0)
							.setValue("CONCEPTO", sConcepto);
					pDet.findFieldByNameCreate("ACCOUNT1").setValue(sCuenta);
				}

				if (codigo.compareTo("2") == 0) {
					String monCtaDest = queryMonedaCuentaDestino((String) pDet.findFieldByNameCreate("ACCOUNT2").getValue());
					pDet.findTableByName(SFINANCIERO).findRecordByNumber(1)
							.setValue(SMONEDACUENTA, monCtaDest);
					pDet.findTableByName(SFINANCIERO).findRecordByNumber(1)
							.setValue(SMONEDAORIGINAL, monCtaDest);
					pDet.findTableByName(SFINANCIERO).findRecordByNumber(0)
							.setValue(SCUENTA, sCuenta);
					pDet.findFieldByNameCreate("CMONEDACTADESTINO").setValue(monCtaDest);
				}
			}
			// con un solo registro se agrega la contrapartida en la cuenta interna segun moneda
			if (rowsfinan == 1) {
				// Example: a single record in "S/." yields a clone numbered 1 with CODIGO "2",
				// currency "S/." and the account from parameter CTAUBASOLES. Any other operation
				// currency uses "USD" and CTAUBADOLARES.
				Record recordAux = pDet.findTableByName(SFINANCIERO)
						.findRecordByNumber(0);
				Record recAux = recordAux.cloneMe();
				recAux.setValue("CODIGO", "2");
				recAux.setNumber(1);
				if (sMonedaOperacion.compareTo(SSOLES) == 0) {
					recAux.setValue(SMONEDACUENTA, SSOLES);
					recAux.setValue(SMONEDAORIGINAL, SSOLES);
					String scuentaInt;
					scuentaInt = queryParametros("CTAUBASOLES");
					recAux.setValue(SCUENTA, scuentaInt);
				} else {
					recAux.setValue(SMONEDACUENTA, SUSD);
					recAux.setValue(SMONEDAORIGINAL, SUSD);
					String scuentaInt;
					scuentaInt = queryParametros("CTAUBADOLARES");
					recAux.setValue(SCUENTA, scuentaInt);
				}
				pDet.findTableByName(SFINANCIERO).addRecord(recAux);
			}
		}
		return pDet;
	}

	/**
	 * Returns the same Detail, enriched. Throws DVI118 when TARJETA is missing or no account is
	 * found for the card.
	 */
	public Detail executeNormal(Detail pDetail)
			throws Exception {
		Integer cia = pDetail.getCompany();
		String tarjeta = (String) pDetail.findFieldByNameCreate("TARJETA").getValue();
		sMismaRed = (String) pDetail.findFieldByNameCreate("POINTSERVICCODE").getValue();
		sRedPais = (String) pDetail.findFieldByNameCreate("CARDACCLOCATION").getValue();
		sMonedaOperacion = (String) pDetail.findFieldByNameCreate("CURRCODETRANSAC").getValue();

		pDetail.findFieldByNameCreate("ACCOUNT1").setValue(sCuenta);

		defineCurrency(sMonedaOperacion);

		// Runs before record 0's CUENTA is read, so a service payment looks up the account moved
		// there. A null CUENTA makes getAllCuentas fall back to the principal card account.
		pDetail = checkPagoServicio(pDetail);

		String cuentaDebitar = (String) pDetail.findTableByName(SFINANCIERO).findRecordByNumber(0).getValue("CUENTA");
		if (tarjeta == null) {
			throw new TorravioException("DVI118", "LA TARJETA NO EXISTE:(NULL)", tarjeta);
		}

		
		// Obtención de datos
		try {
			// A failure here is logged and skips the remaining lookups. For example, on a fresh
			// instance with no matching account, sCpersona stays null, Integer.valueOf throws, and
			// sTipoBanca is not set.
			getAllCuentas(cia, tarjeta, cuentaDebitar);
			getOrigenDestino(pDetail.getSubsystem(), pDetail.getTransaction(), pDetail.getVersion());
			getTipoBanca(Integer.valueOf(sCpersona));
		} catch (Exception ex) {
			UCILogger.getInstance().throwing(ex);
		}
		// Verificación de la cuenta y toma de datos
		if (sCuenta == null) {
			throw new TorravioException("DVI118","NO EXISTE CUENTA PARA LA TARJETA: {0}", tarjeta);
		}

		pDetail.findFieldByNameCreate("CUENTA").setValue(sCuenta);
		pDetail.findFieldByNameCreate("CCUENTA").setValue(sCuenta);
		pDetail.findFieldByNameCreate("CPERSONA").setValue(sCpersona);
		pDetail.findFieldByNameCreate("CMONEDACTA").setValue(sCMonedaCta);
		pDetail.findFieldByNameCreate("CESTADOCTA").setValue(sEstadoCuenta);
		pDetail.findFieldByNameCreate("CORIGENDESTINO").setValue(sOrigenDestino);
		pDetail.findFieldByNameCreate("TIPO_IMPORTE").setValue(sOrigenDestino);
		pDetail.findFieldByNameCreate("SUBSISTEMACUENTADESTINO").setValue(sSubSistemaCuenta);
		pDetail.findFieldByNameCreate("CTIPOBANCA").setValue(sTipoBanca);
		pDetail.findFieldByNameCreate("MONEDAOPERACION").setValue(sMonedaOperacion);

		// Obtención de rubros y conceptos
		consultarRubrosDC(pDetail);
		pDetail.findFieldByNameCreate("RUBROSET").setValue(sRubro);

		// Modificación financiero
		pDetail = checkFinantial(pDetail);

		return pDetail;
	}

	/**
	 * Reads a text parameter for company 2 that is valid at the default expiry timestamp. With
	 * several rows the last one wins; with none it returns null.
	 */
	public String queryParametros(String pParm) throws Exception {
		String parm = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_PARAMETROSUBA);
		utilHB.setInteger("v_compania", 2);
		utilHB.setString("v_parametro", pParm);
		utilHB.setTimestamp(SVTIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
		ScrollableResults sr = utilHB.getScroll();
		if (sr != null) {
			while (sr.next()) {
				parm = (String) sr.get(0);
			}
		}
		return parm;
	}

	/**
	 * Returns the currency of the given account, or null when no row matches; with several rows
	 * the last one wins.
	 */
	public String queryMonedaCuentaDestino(String pCuenta) throws Exception {
		String monCtaDest = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_CUENTA_DESTINO);
		utilHB.setString("cuenta", pCuenta);
		utilHB.setTimestamp(SVTIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
		ScrollableResults sr = utilHB.getScroll();
		if (sr != null) {
			while (sr.next()) {
				monCtaDest = (String) sr.get(1);
			}
		}
		return monCtaDest;
	}

	/**
	 * Stores the transaction's origin/destination in sOrigenDestino, which executeNormal copies to
	 * both CORIGENDESTINO and TIPO_IMPORTE.
	 */
	public void getOrigenDestino(String pSubsistema, String pTransaccion,
			String pVersion) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ORIGEN_DESTINO);
		utilHB.setString("vSubsistema", pSubsistema);
		utilHB.setString("vTransaccion", pTransaccion);
		utilHB.setString("vVersion", pVersion);
		utilHB.setTimestamp(SVTIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
		sOrigenDestino = (String) utilHB.getObject();
	}

	public void getTipoBanca(Integer cpersona) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TIPOBANCA);
		utilHB.setInteger("vpersona", cpersona);
		utilHB.setTimestamp(SVTIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
		sTipoBanca = (String) utilHB.getObject();
	}

	/**
	 * Picks the exact-account query when pCuenta is given and the principal-card query otherwise.
	 * Each row overwrites the fields, so the last row wins.
	 */
	public void getAllCuentas(Integer pCompany, String tarjeta, String pCuenta) throws Exception {
		UtilHB utilHB = new UtilHB();
		
		if (pCuenta!=null){
			utilHB.setSentence(HQL_CUENTAS_EXACTA);
			utilHB.setString("tarjeta", tarjeta);
			utilHB.setInteger("compania", pCompany);
			utilHB.setTimestamp(SVTIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setString("v_cuenta", pCuenta);
		}
		else{
			utilHB.setSentence(HQL_CUENTA_FASHCASH);
			utilHB.setString("tarjeta", tarjeta);
			utilHB.setInteger("compania", pCompany);
			utilHB.setTimestamp(SVTIMESTAMP, ApplicationDates.getDefaultExpiryTimestamp());
		}
		ScrollableResults sr = utilHB.getScroll();

		if (sr != null) {
			while (sr.next()) {
				sCuenta = (String) sr.get(0);
				sCMonedaCta = (String) sr.get(1);
				// String.valueOf turns a null column into the text "null" rather than null.
				sCpersona = String.valueOf(sr.get(2));
				sSubSistemaCuenta = String.valueOf(sr.get(3));
				sEstadoCuenta = String.valueOf(sr.get(4));
			}
		}
	}
}
