/*
 * Loads, for one person and account, the information levels a product requires along with the
 * latest verification recorded for each level, and writes them as paged rows into the verification
 * table of the request. execute reads the product key from the TCUENTA criteria. getStructureField
 * reads the person, account and person type from the TPERSONAVERIFICACIONDATOS criteria and runs
 * one read-only native query. ScrollToPage then copies the scrolled rows into that table. Nothing
 * is queried when either table is absent, and executeReverse returns the request unchanged.
 */
package com.torravio.view.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 *
 * CTIPOPERSONA CPERSONA CCUENTA CNIVELINFORMACION OBSERVACIONES CONFORME
 * DESCRIPCION FVERIFICACION CUSUARIO CTIPOPERSONA CSUBSISTEMA CGRUPOPRODUCTO
 * CPRODUCTO
 */

public class AccountPersonVerify extends QueryCommand {
    /**
     * Nivel de informacion
     */
    private static final String SQL_NIVELINF_VERIFICACION =
        "select :ccuenta cuenta, :cpersona persona, :ctipopersona tipo, a.cnivelinformacion,b.observaciones, b.conforme,c.descripcion, d.csubsistema, d.ctransaccion, d.versiontransaccion,b.fverificacion,b.cusuario from trequeridonivelinformacion a "
        + "left outer join TPERSONAVERIFICACIONDATOS b on b.cnivelinformacion=a.cnivelinformacion and (b.ccuenta=:ccuenta or b.ccuenta is null) and b.ctipopersona=a.ctipopersona and b.cpersona=:cpersona AND ultimaverificacion=1, TNIVELESINFORMACION c, TNIVELESINFORMACIONTRANSACCION d where a.csubsistema=:csubsistema and a.cgrupoproducto=:cgrupoproducto and a.cproducto=:cproducto and a.ctipopersona=:ctipopersona and a.fhasta=:fhasta and a.cnivelinformacion=c.cnivelinformacion and c.fhasta=:fhasta and c.ctipopersona=:ctipopersona and d.cnivelinformacion=a.cnivelinformacion and d.ctipopersona=c.ctipopersona";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        Table tblcuenta = pDetail.findTableByName("TCUENTA");
        if (tblcuenta != null) {
            // The three product-key criteria are read with toString, so each must be present with
            // a value whenever TCUENTA is sent; getStructureField receives them as plain strings.
            String csubsistema = tblcuenta.findCriterionByName("CSUBSISTEMA").getValue().toString();
            String cgrupoproducto = tblcuenta.findCriterionByName("CGRUPOPRODUCTO").getValue().toString();
            String cproducto = tblcuenta.findCriterionByName("CPRODUCTO").getValue().toString();
            Table tblverificacion = pDetail.findTableByName("TPERSONAVERIFICACIONDATOS");
            if (tblverificacion != null) {
                ScrollableResults rs = this.getStructureField(tblverificacion, csubsistema, cgrupoproducto, cproducto);

                // The names follow the select list of the query in order, one per selected column,
                // so adding or moving a column in the SQL needs the same change here.
                String[] pColumns = new String[]
                                    {"CCUENTA", "CPERSONA", "CTIPOPERSONA", "CNIVELINFORMACION", "OBSERVACIONES", "CONFORME",
                    "DESCRIPCION", "CSUBSISTEMA", "CTRANSACCION", "VERSIONTRANSACCION", "FVERIFICACION", "CUSUARIO"};
                new ScrollToPage(rs, tblverificacion, pColumns);
            }

        }

        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    private ScrollableResults getStructureField(Table structurefield, String csubsistema, String cgrupoproducto,
                                                String cproducto) throws Exception {
        String cpersona = (String) BeanManager.convertObject(structurefield.findCriterionByName("CPERSONA").getValue(),
                                                    String.class);
        String ccuenta = (String) BeanManager.convertObject(structurefield.findCriterionByName("CCUENTA").getValue(),
                                                   String.class);
        String ctipopersona = (String) BeanManager.convertObject(structurefield.findCriterionByName("CTIPOPERSONA").getValue(),
                                                        String.class);

        // The query starts from the levels required for the product and person type, so each
        // required level yields a row even without a verification. The outer join only adds the
        // row marked ultimaverificacion=1 for this person, either for this account or with no
        // account. When there is none, the observation, conformity, date and user columns stay
        // null.
        SQLQuery util = Helper.createSQLQuery(SQL_NIVELINF_VERIFICACION);

        util.setString("csubsistema", csubsistema);
        util.setString("cgrupoproducto", cgrupoproducto);
        util.setString("cproducto", cproducto);
        util.setString("cpersona", cpersona);
        util.setString("ccuenta", ccuenta);
        util.setString("ctipopersona", ctipopersona);
        // One expiry date serves every fhasta filter, so only current required-level and
        // level-description rows match.
        util.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());

        ScrollableResults rs = null;
        util.setReadOnly(true);
        // Page 1 starts at the first row, and a later page skips the rows of earlier pages: page 3
        // with 10 requested records starts at offset 20.
        if (structurefield.getPageNumber().intValue() > 1) {
            util.setFirstResult((structurefield.getPageNumber().intValue() - 1) *
                                structurefield.getRequestedRecords().intValue());
        }
        // One row beyond the requested count is read, so with 10 requested up to 11 rows come
        // back.
        util.setMaxResults(structurefield.getRequestedRecords().intValue() + 1);
        rs = util.scroll();
        return rs;
    }
}
