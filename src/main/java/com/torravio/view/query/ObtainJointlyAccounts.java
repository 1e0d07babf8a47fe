/*
 * Lists the other accounts that belong to whoever holds a given account in a given currency,
 * leaving out that account and those already linked to it through Vviewcommonaccount, and writes
 * them as rows of the VCUENTASVISTA table. execute hands the table to getCuentasSolidarias, which
 * reads the currency, the account and two optional filters from the table's criteria, runs the
 * query for the requested page and sets the table's more-pages flag. execute then rebuilds the
 * table's records, using its first existing record as a template for every result.
 */
package com.torravio.view.query;

import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.view.Vviewaccount;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObtainJointlyAccounts extends QueryCommand
{

    /**
     * Base query: the account itself and its linked accounts are excluded, and only accounts whose
     * cpersona holds the given account in the given currency are kept; optional filters are
     * appended to this field.
     */
    private String HQL_CUENTAS_SOLIDARIAS = "from "
            + Vviewaccount.class.getName()
            + " p where p.pk.ccuenta NOT IN(:ccuenta)"
            + " and p.pk.ccuenta NOT IN(select ccuenta_solidaria from "
            + "com.torravio.hb.persistence.acco.view.Vviewcommonaccount"
            + " where pk.ccuenta =:ccuenta)"
            + "and p.pk.cpersona IN ( select p.pk.cpersona from p where p.pk.ccuenta=:ccuenta and p.cmoneda=:cmoneda)";

    public Detail execute(Detail pDetail) throws Exception
    {
        Table vcuentasvista = pDetail.findTableByName("VCUENTASVISTA");
        // The cast assumes the query helper returns an ArrayList.
        List<Vviewaccount> vcuentassolidarias = (ArrayList<Vviewaccount>) getCuentasSolidarias(vcuentasvista);
        int counter = 0;
        if (vcuentassolidarias != null)
        {
            // The first record is taken before clearRecords so its field layout survives to be
            // cloned for each result.
            Iterator<Record> iterator = vcuentasvista.getRecords().iterator();
            Record r = null;
            if (iterator.hasNext())
                r = iterator.next();

            vcuentasvista.clearRecords();
            for (Vviewaccount obj : vcuentassolidarias)
            {
                // Every row starts as a copy of that template and is numbered from 0, so three
                // results give rows 0, 1 and 2.
                Record registro = r.cloneMe();
                registro.setNumber(counter++);
                ((Field) registro.getFields().get(0)).setValue(obj.getPk().getCcuenta());
                ((Field) registro.getFields().get(1)).setValue(obj.getNombrecuenta());
                ((Field) registro.getFields().get(2)).setValue(obj.getCgrupoproducto());
                ((Field) registro.getFields().get(3)).setValue(obj.getCproducto());
                vcuentasvista.addRecord(registro);

            }
            return pDetail;
        }
        return pDetail;
    }

    @SuppressWarnings("unchecked")
    public List<Vviewaccount> getCuentasSolidarias(Table vcuentasvista) throws Exception
    {
        // Criteria are read by position: index 0 is the currency and index 1 is the account.
        String moneda = ((Criterion) vcuentasvista.getCriteria().get(0)).getValue().toString();
        String cuenta = ((Criterion) vcuentasvista.getCriteria().get(1)).getValue().toString();
        Integer page = vcuentasvista.getPageNumber();
        Integer recordperpage = vcuentasvista.getRequestedRecords();
        UtilHB utilHB = new UtilHB();

        Criterion adicional1 = null;
        Criterion adicional2 = null;
        // Filters are read only when there are more than two criteria, and then both index 2 and
        // index 3 are read.
        if (vcuentasvista.getCriteria().size() > 2)
        {
            adicional1 = (Criterion) vcuentasvista.getCriteria().get(2);
            adicional2 = (Criterion) vcuentasvista.getCriteria().get(3);
        }
        if (adicional1 != null || adicional2 != null)
        {
            // A blank filter value adds no clause, and the binding below applies the same test, so
            // each named parameter in the sentence gets exactly one value.
            if (adicional1.getValue().toString().trim().compareTo("") != 0)
                HQL_CUENTAS_SOLIDARIAS += " and p.pk.ccuenta like :ocuenta";

            if (adicional2.getValue().toString().trim().compareTo("") != 0)
                HQL_CUENTAS_SOLIDARIAS += " and p.nombrecuenta like :onombrecuenta";
        }

        utilHB.setSentence(HQL_CUENTAS_SOLIDARIAS);
        utilHB.setString("cmoneda", moneda);
        utilHB.setString("ccuenta", cuenta);

        if (adicional1 != null || adicional2 != null)
        {
            if (adicional1.getValue().toString().trim().compareTo("") != 0)
            {
                utilHB.setString("ocuenta", adicional1.getValue().toString());
            }

            if (adicional2.getValue().toString().trim().compareTo("") != 0)
            {
                utilHB.setString("onombrecuenta", adicional2.getValue().toString());
            }
        }

        utilHB.setReadonly(true);
        utilHB.setPage(page);
        utilHB.setRecordperpage(recordperpage);
        List<Vviewaccount> listviewaccount = utilHB.getList(false);
        // Page flag: the query is run again for the following page. Any row returned means another
        // page exists.
        utilHB.setPage(page + 1);
        Integer recnextpage = utilHB.getList(false).size();
        if (recnextpage > 0)
            vcuentasvista.setHasMorePages("1");
        else
            vcuentasvista.setHasMorePages("0");
        return listviewaccount;
    }

}
