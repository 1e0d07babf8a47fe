/*
 * Assigns one new remittance letter number to a batch of checks. executeNormal first draws a
 * six-digit number from the SNUMEROREMESA sequence into numberRemesa; both later steps read that
 * shared field, so it must be set first. getGeneratorRemesaId writes the number into each
 * TCARTASREMESASID record and saves one letter id row and one letter row. getGeneratorNumberRemesa
 * then stamps the number on each stored check row that matches a TCUENTACHEQUESREMESAS record.
 */
package com.torravio.view.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.view.Tremitcheckaccount;
import com.torravio.hb.persistence.acco.view.Tremitletter;
import com.torravio.hb.persistence.acco.view.TremitletterKey;
import com.torravio.hb.persistence.acco.view.Tremitletterid;
import com.torravio.hb.persistence.acco.view.TremitletteridKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class CreateRemesa extends MaintenanceCommand {
	protected Detail request;

	private String numberRemesa = "";

	/**
	 * Looks up the CPERSONA of an institution of the listed types by its institution code, bound
	 * to :banco.
	 */
	public static String sqlRutaTransito = " SELECT CPERSONA FROM TJURIDICOINFORMACIONBASICA  WHERE CTIPOINSTITUCION IN ('ADF','BAN','FIN','COP','MUT')  AND FHASTA = '2999-12-31-00.00.00' AND CODIGOINSTITUCION = :banco ";

	/**
	 * Matches a single check row by its full key: drawn account, check number, transit route, real
	 * date and partition.
	 */
	private static final String HQLREMESA = " select o from com.torravio.hb.persistence.acco.view.Tremitcheckaccount o " + " where o.pk.cuentagirada = :CUENTAGIRADA " + " and o.pk.numerocheque = :CHEQUE " + " and o.pk.rutatransito = :RUTA "
			+ " and o.pk.freal = :FECHA " + " and o.pk.particion = :PARTICION ";

	public Detail executeNormal(Detail pDetail) throws Exception {
		numberRemesa = generatorSequence();

		this.getGeneratorRemesaId(pDetail);
		this.getGeneratorNumberRemesa(pDetail);

		return pDetail;
	}

	private String getCpersona(String rutatransito) throws HibernateException, Exception {

		// The bank code is the part before the first '-', so "12-345" gives "12"; a route without
		// '-' is used whole.
		String banco = rutatransito.split("-")[0];
		String cpersona = null;
		SQLQuery sql = Helper.getSession().createSQLQuery(sqlRutaTransito);
		sql.setString("banco", banco);
		ScrollableResults sr = sql.scroll();
		try {
			// The loop keeps the value from the last returned row, and the result stays null when
			// no row matches.
			while (sr.next()) {
				cpersona = String.valueOf(sr.get(0));
			}
		} finally {
			sr.close();
		}
		return cpersona;
	}

	public String generatorSequence() throws Exception {
		// A null sequence value falls back to 1.
		Integer secuencia = Helper.nextValue("SNUMEROREMESA");
		Integer numero = 1;
		String sNumRemesa = "";
		if (secuencia != null) {
			numero = secuencia;
		}
		sNumRemesa = numero.toString();

		// Left-pad with zeros to six digits
		while (sNumRemesa.length() < 6) {
			sNumRemesa = "0" + sNumRemesa;
		}

		return sNumRemesa;
	}

	private Tremitletter getTremitletter(String pNumerocartaremesa, Detail pDetail, Integer cpersona, String numCartaCorresponsal) {
		Tremitletter tcard = new Tremitletter();
		TremitletterKey tcardkey = new TremitletterKey();
		tcardkey.setCpersona_compania(pDetail.getCompany());
		tcardkey.setNumerocartaremesa(pNumerocartaremesa);
		tcard.setPk(tcardkey);

		// The correspondent bank is set only when a lookup produced one, which happens only when
		// chkConvenio is "0".
		if (cpersona != null) {
			tcard.setCpersona_bancocorresponsal(cpersona);
		}
		tcard.setFenvio(pDetail.getAccountingdate());
		tcard.setNumerocartacorresponsal(numCartaCorresponsal);
		return tcard;
	}

	private void getGeneratorRemesaId(Detail pDetail) throws Exception {
		Table table = pDetail.findTableByName("TCARTASREMESASID");
		if (table != null) {

			Integer cper = null;
			String chkConvenio = (String) pDetail.findFieldByName("chkConvenio").getValue();
			if (chkConvenio.compareTo("0") == 0) {
				String rutatransito = pDetail.findFieldByName("RUTATRANSITO").getValue().toString();
				String cpersona = getCpersona(rutatransito);
				cper = Integer.valueOf(cpersona);
			}
			String numCartaCorresponsal = pDetail.findFieldByName("NUMCORRESPONSAL").getValue().toString().toUpperCase();

			for (int i = 0; i < table.getRecordCount(); i++) {

				// Every record gets the same number, but the rows are saved only for record 0,
				// because all records would build the same key.
				table.findRecordByNumber(i).findFieldByName("NUMEROCARTAREMESA").setValue(numberRemesa);

				TremitletteridKey tgk = new TremitletteridKey(this.numberRemesa, pDetail.getCompany());

				Tremitletterid tg = new Tremitletterid(tgk);
				Tremitletter tcarta = this.getTremitletter(this.numberRemesa, pDetail, cper, numCartaCorresponsal);
				if (i == 0) {
					Helper.save(tg);
					Helper.save(tcarta);
				}
			}

		}
	}

	private void getGeneratorNumberRemesa(Detail pDetail) throws Exception {
		Table table = pDetail.findTableByName("TCUENTACHEQUESREMESAS");
		if (table != null) {

			for (int i = 0; i < table.getRecordCount(); i++) {

				UtilHB util = new UtilHB();
				util.setSentence(HQLREMESA);
				util.setString("CUENTAGIRADA", (String) table.findRecordByNumber(i).findFieldByName("CUENTAGIRADA").getValue());
				// The check number is converted through its string form, so any numeric field
				// value becomes an Integer.
				util.setInteger("CHEQUE", (Integer) BeanManager.convertObject(table.findRecordByNumber(i).findFieldByName("NUMEROCHEQUE").getValue().toString(), Integer.class));
				util.setString("RUTA", (String) table.findRecordByNumber(i).findFieldByName("RUTATRANSITO").getValue());
				// FREAL must be in the yyyy-mm-dd hh:mm:ss[.f] form that Timestamp.valueOf
				// accepts, or the conversion throws.
				util.setTimestamp("FECHA", Timestamp.valueOf(table.findRecordByNumber(i).findFieldByName("FREAL").getValue().toString()));
				util.setString("PARTICION", (String) table.findRecordByNumber(i).findFieldByName("PARTICION").getValue());
				Tremitcheckaccount tremit = (Tremitcheckaccount) util.getObject();
				// Records with no matching stored check are skipped without error.
				if (tremit != null) {
					tremit.setNumerocartaremesa(numberRemesa);
					Helper.saveOrUpdate(tremit);
				}

			}

		}
	}

	/**
	 * Reversal returns the detail unchanged and leaves the saved letter and check rows in place.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
