/*
 * Queues e-mail notifications to the officer of the credited account when an authorized transfer
 * is present. executeNormal reads the credit account and status from
 * TGIROSTRANSFERENCIASAUTORIZADO, and only status "AUT" goes on. correooficial scrolls officer
 * rows from an HQL query and fetches the officer's address with a native SQL query. It then adds
 * four detail fields per officer, all keyed by the officer field's name.
 */
package com.torravio.view.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class TransaccionNotificacion extends MaintenanceCommand  {

    /**
     * Native SQL: for the account matched by number and company, it finds the officer user, then
     * that user's person's address of type 'CE'; every table is filtered on the expiry date, and a
     * missing officer or address yields a null address.
     */
    private final String SQL_CORREO = "select "
            + "("
            + " select "
            + "( "
            + "select "
            + "td.direccion "
            + "from "
            + "tpersonadirecciones td "
            + "where "
            + "td.cpersona = ts.cpersona and "
            + "td.fhasta = :expiredate and "
            + "td.ctipodireccion = 'CE' "
            + ")"
            + "from "
            + "tusuarios ts "
            + "where "
            + "ts.cusuario = tc.cusuario_oficialcuenta and "
            + "ts.fhasta = :expiredate "
            + ") direccion "
            + "from "
            + "tcuenta tc "
            + "where "
            + "tc.ccuenta= :ccuenta and "
            + "tc.cpersona_compania = :cpersonac and "
            + "tc.fhasta = :expiredate "
            + "";
    /**
     * HQL joining the account to its officer user; it returns the officer code and the account
     * name, though only the code is read.
     */
    private static final String SQL_OFFICERINFO = "select "
            + "u.pk.cusuario, "
            + "c.nombrecuenta "
            + "from "
            + "com.torravio.hb.persistence.acco.Taccount c, "
            + "com.torravio.hb.persistence.safe.Tuser u "
            + "where "
            + "c.cusuario_oficialcuenta=u.pk.cusuario and c.pk.ccuenta=:caccount AND u.pk.fhasta=:expireDate and c.pk.fhasta=:expireDate";
    


    public Detail executeNormal(Detail pDetail) throws Exception {
        String ccuenta = null;
        String estado = null;
        Table tbl = pDetail.findTableByName("TGIROSTRANSFERENCIASAUTORIZADO");
        // With several records, the last record's values win, since each pass overwrites both
        // variables.
        if (tbl != null) {
            for (Record rec : tbl.getRecords()) {
                ccuenta = (String) BeanManager.convertObject(rec.findFieldByNameCreate("CCUENTA_CREDITO").getValue(), String.class);
                estado = (String) BeanManager.convertObject(rec.findFieldByNameCreate("ESTATUSGIROTRANSFERENCIA").getValue(), String.class);
            }
        }
        // With no table, estado stays null and nothing is queued.
        if ("AUT".equals(estado)) {
            correooficial(pDetail, ccuenta);
        }
        return pDetail;
    }

    private void correooficial(Detail pDetail, String ccuenta) throws Exception {
        ScrollableResults cusuario = null;
        // convertObject only casts the scroll returned by usuario; the finally block closes it.
        cusuario = (ScrollableResults) BeanManager.convertObject(usuario(ccuenta), ScrollableResults.class);
        try {
            while (cusuario.next()) {
                String usuario = cusuario.getString(0);
                String message = "Estimados. Se les comunica que la transferencia de los valores bloqueados "
                        + "correspondientes a su Instituci\ufffdn ha sido realizada exitosamente. ENTIDAD MODELO";
                // Re-queried for each officer with the same arguments, so every officer gets the
                // same address.
                String direccion = direccion(ccuenta, pDetail.getCompany());
                // The other fields append this field's name, e.g. user ABC gives
                // CLASSNAME_USER_NOTIFYABC, MESSAGE_USER_NOTIFYABC and MAIL_USER_NOTIFYABC, which
                // ties the three to the user field.
                Field officerField = new Field("_USER_NOTIFY" + usuario, usuario);
                pDetail.addField(officerField);
                pDetail.addField(new Field("CLASSNAME" + officerField.getName(), this.getClass().getCanonicalName()));
                pDetail.addField(new Field("MESSAGE" + officerField.getName(), message));
                pDetail.addField(new Field("MAIL" + officerField.getName(), direccion));
            }
        } finally {
            if (cusuario != null) {
                cusuario.close();
            }
        }
    }

    private String direccion(String ccuenta, Integer cpersonac) throws Exception {
        SQLQuery sql = Helper.getSession().createSQLQuery(SQL_CORREO);
        sql.setString("ccuenta", ccuenta);
        sql.setInteger("cpersonac", cpersonac);
        // The expiry is bound as a date, and this one parameter serves all three expiry
        // conditions.
        sql.setDate("expiredate", ApplicationDates.getDefaultExpiryDate());
        ScrollableResults rs = null;
        sql.setReadOnly(true);
        rs = sql.scroll();
        String direccion = null;
        try {
            // Only the first row is read.
            if (rs.next()) {
                Object obj[] = rs.get();
                direccion = (String) BeanManager.convertObject(obj[0], String.class);
            }
        } finally {
            rs.close();
        }
        return direccion;
    }

    private Object usuario(String ccuenta) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(SQL_OFFICERINFO);
        utilHB.setString("caccount", ccuenta);
        utilHB.setDate("expireDate", ApplicationDates.getDefaultExpiryDate());
        ScrollableResults Info = utilHB.getScroll();
        return Info;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
