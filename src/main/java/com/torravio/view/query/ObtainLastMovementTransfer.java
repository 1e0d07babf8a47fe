/*
 * Reads the four charge amounts recorded for one transfer message and copies them into fields of
 * the Detail. execute stores NUMEROMENSAJE in a field, then runs the cash query when CTRANSACCION
 * is "6009" or the account query when it is "6052"; any other code leaves the Detail as it came.
 * The two fill methods share one pattern and differ only in their query and in the category codes
 * mapped to COM_TRAN, COM_TRAS_FONDOS, TELEX and ITF.
 */
package com.torravio.view.query;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class ObtainLastMovementTransfer extends QueryCommand
{

    /**
     * Set by execute and read by both fill methods, so it must be assigned before either runs.
     */
    private String numeromensaje;

    /**
     * Used for transaction "6009"; only the four listed categories are returned.
     */
    private final String sQLMOVEMENT_CASH = " SELECT CATEGORIA, VALORMONEDAMOVIMIENTO  FROM TMOVIMIENTOS " 
            + " WHERE NUMEROMENSAJE = :numeromensaje " 
            + " AND (CATEGORIA='COTRPE' OR CATEGORIA='COTRFE' OR CATEGORIA='TETEXE' OR CATEGORIA='ITFEFE')"; 

    /**
     * Used for transaction "6052"; same shape as the cash query with different category codes.
     */
    private final String sQLMOVEMENT_ACCOUNT = " SELECT CATEGORIA, VALORMONEDAMOVIMIENTO  FROM TMOVIMIENTOS "
            + " WHERE NUMEROMENSAJE = :numeromensaje " 
            + " AND (CATEGORIA='COMTRP' OR CATEGORIA='COMTRF' OR CATEGORIA='TETEX' OR CATEGORIA='ITF')";

    public Detail execute(Detail pDetail) throws Exception
    {

        this.numeromensaje = (String) pDetail.findFieldByName("NUMEROMENSAJE").getValue();
        String transaccion = (String) pDetail.findFieldByName("CTRANSACCION").getValue();

        if ("6009".equals(transaccion))
            fillTableCash(pDetail);

        if ("6052".equals(transaccion))
            fillTableAccount(pDetail);

        return pDetail;
    }

    private void fillTableCash(Detail pDetail) throws Exception
    {
        // Each amount starts at Constant.BD_ZERO and keeps the last value read for its category.
        ScrollableResults rSet = null;
        String categoria="";
        BigDecimal comTran = Constant.BD_ZERO;
        BigDecimal comTrasFondos = Constant.BD_ZERO;
        BigDecimal telex = Constant.BD_ZERO;
        BigDecimal itf = Constant.BD_ZERO;
        
        try
        {
            SQLQuery sql = Helper.getSession().createSQLQuery(this.sQLMOVEMENT_CASH);
            sql.setString("numeromensaje", numeromensaje);
            rSet = sql.scroll(ScrollMode.FORWARD_ONLY);


            // All four output fields are rewritten on every row, so after the loop each holds the
            // amount of the last row of its category, or its starting value if that category never
            // appeared. With no rows at all, the fields are neither created nor changed.
            while (rSet.next())
            {
                Object[] obj = rSet.get();
                categoria = (String) BeanManager.convertObject(obj[0], String.class);
                if ("COTRPE".equals(categoria)) {
                    comTran = (BigDecimal) BeanManager.convertObject(obj[1], BigDecimal.class);
                }
                pDetail.findFieldByNameCreate("COM_TRAN").setValue(comTran);
                
                if ("COTRFE".equals(categoria))
                    comTrasFondos = (BigDecimal) BeanManager.convertObject(obj[1], BigDecimal.class);
                pDetail.findFieldByNameCreate("COM_TRAS_FONDOS").setValue(comTrasFondos);
                
                if ("TETEXE".equals(categoria))
                    telex = (BigDecimal) BeanManager.convertObject(obj[1], BigDecimal.class);
                pDetail.findFieldByNameCreate("TELEX").setValue(telex);
                
                if ("ITFEFE".equals(categoria))
                    itf = (BigDecimal) BeanManager.convertObject(obj[1], BigDecimal.class);
                pDetail.findFieldByNameCreate("ITF").setValue(itf);
            }
        }
        finally
        {
            // The forward-only cursor is closed even when a conversion or query step throws.
            if (rSet != null)
                rSet.close();
        }
    }

    private void fillTableAccount(Detail pDetail) throws Exception
    {
        // Same flow as fillTableCash: COMTRP, COMTRF, TETEX and ITF map to COM_TRAN,
        // COM_TRAS_FONDOS, TELEX and ITF.
        ScrollableResults rSet = null;
        String categoria="";
        BigDecimal comTran = Constant.BD_ZERO;
        BigDecimal comTrasFondos = Constant.BD_ZERO;
        BigDecimal telex = Constant.BD_ZERO;
        BigDecimal itf = Constant.BD_ZERO;        

        try
        {
            SQLQuery sql = Helper.getSession().createSQLQuery(this.sQLMOVEMENT_ACCOUNT);
            sql.setString("numeromensaje", numeromensaje);
            rSet = sql.scroll(ScrollMode.FORWARD_ONLY);
            
            // Fields are only created and written when at least one row comes back; if a category
            // repeats, its last row wins.
            while (rSet.next())
            {
              Object[] obj = rSet.get();
              categoria = (String) BeanManager.convertObject(obj[0], String.class);
              if ("COMTRP".equals(categoria)) {
                  comTran = (BigDecimal) BeanManager.convertObject(obj[1], BigDecimal.class);
              }
              pDetail.findFieldByNameCreate("COM_TRAN").setValue(comTran);
              
              if ("COMTRF".equals(categoria))
                  comTrasFondos = (BigDecimal) BeanManager.convertObject(obj[1], BigDecimal.class);
              pDetail.findFieldByNameCreate("COM_TRAS_FONDOS").setValue(comTrasFondos);
              
              if ("TETEX".equals(categoria))
                  telex = (BigDecimal) BeanManager.convertObject(obj[1], BigDecimal.class);
              pDetail.findFieldByNameCreate("TELEX").setValue(telex);
              
              if ("ITF".equals(categoria))
                  itf = (BigDecimal) BeanManager.convertObject(obj[1], BigDecimal.class);
              pDetail.findFieldByNameCreate("ITF").setValue(itf);
            }
        }
        finally
        {
            if (rSet != null)
                rSet.close();
        }
    }
}
