// Stand-in for the platform's maintenance processor: runs the commands that the stand-in's mapping
// table STANDIN_COMMANDS names for the request's subsystem, transaction and version, in their order.
package com.torravio.processor.maintenance;

import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;
import com.torravio.dto.management.Detail;
import com.torravio.fin.common.FinancialTransaction;
import com.torravio.hb.persistence.fin.Tmovement;
import com.torravio.processor.AbstractCommand;
import com.torravio.processor.query.QueryCommand;
import com.torravio.processor.query.QueryCommandNG;

import java.util.List;

public class MaintenanceProcessor {

    @SuppressWarnings({"unchecked", "deprecation"})
    public Detail executeNormal(Detail pDetail) throws Exception {
        List<String> commands = Helper.createSQLQuery("SELECT COMANDO FROM STANDIN_COMMANDS WHERE CSUBSISTEMA = :subsystem"
                + " AND CTRANSACCION = :transaction AND VERSIONTRANSACCION = :version ORDER BY ORDEN")
                .setParameter("subsystem", pDetail.getSubsystem())
                .setParameter("transaction", pDetail.getTransaction())
                .setParameter("version", pDetail.getVersion())
                .list();
        Detail detail = pDetail;
        for (String name : commands) {
            detail = execute(Class.forName(name).getDeclaredConstructor().newInstance(), detail);
        }
        // A reversal request also reverses the movements of the message it names.
        if ("1".equals(pDetail.getReverse())) {
            executeReverse(detail);
        }
        return detail;
    }

    /**
     * Reverses the message the request reverses: each movement it posted is posted again on the
     * other side, under the request's message.
     */
    @SuppressWarnings("unchecked")
    public Detail executeReverse(Detail pDetail) throws Exception {
        UtilHB utilHB = new UtilHB("from com.torravio.hb.persistence.fin.Tmovement t where t.pk.numeromensaje = :message order by t.pk.stransaccion");
        utilHB.setString("message", pDetail.getMessageidreverse());
        for (Tmovement movement : (List<Tmovement>) utilHB.getList(false)) {
            FinancialRequest request = pDetail.toFinancialRequest();
            request.cleanItems();
            request.setSubsystem(movement.getCsubsistema_transaccion());
            request.setTransaction(movement.getCtransaccion());
            request.setVersion(movement.getVersiontransaccion());
            ItemRequest item = new ItemRequest(movement.getRubro(), movement.getCpersona_compania(), movement.getCcuenta(),
                    movement.getSubcuenta(), movement.getValormonedacuenta(), movement.getCmoneda_cuenta());
            item.setDebitcredit("D".equals(movement.getDebitocredito()) ? "C" : "D");
            item.setCategory(movement.getCategoria());
            item.setBalancegroup(movement.getCgrupobalance());
            request.addItem(item);
            new FinancialTransaction(request);
        }
        return pDetail;
    }

    /**
     * Calls a command the way the platform calls its kind; a reversal calls executeReverse; a newer
     * query or maintenance gets the request in its fields marked @In and answers it as it filled it. A
     * query or maintenance command gets the parameter that the mapping gives it for the request's
     * subsystem, transaction and version.
     */
    public static Detail execute(Object pCommand, Detail pDetail) throws Exception {
        if (pCommand instanceof QueryCommand) {
            QueryCommand command = (QueryCommand) pCommand;
            command.setParameter(parameter(pCommand.getClass().getName(), pDetail));
            return command.execute(pDetail);
        }
        if (pCommand instanceof QueryCommandNG) {
            QueryCommandNG command = (QueryCommandNG) pCommand;
            command.inject(pDetail);
            command.execute();
            return pDetail;
        }
        if (pCommand instanceof MaintenanceCommandNG) {
            MaintenanceCommandNG command = (MaintenanceCommandNG) pCommand;
            QueryCommandNG.inject(command, pDetail);
            if ("1".equals(pDetail.getReverse())) {
                command.executeReverse();
            } else {
                command.executeNormal();
            }
            return pDetail;
        }
        if (pCommand instanceof AbstractCommand) {
            return ((AbstractCommand) pCommand).executeCommand(pDetail);
        }
        if (pCommand instanceof MaintenanceCommand) {
            MaintenanceCommand command = (MaintenanceCommand) pCommand;
            command.setParameter(parameter(pCommand.getClass().getName(), pDetail));
            return "1".equals(pDetail.getReverse()) ? command.executeReverse(pDetail) : command.executeNormal(pDetail);
        }
        throw new IllegalArgumentException(pCommand.getClass().getName() + " is not a command the platform calls");
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    private static String parameter(String pCommand, Detail pDetail) {
        List<String> parameters = Helper.createSQLQuery("SELECT PARAMETRO FROM STANDIN_COMMANDS WHERE CSUBSISTEMA = :subsystem"
                + " AND CTRANSACCION = :transaction AND VERSIONTRANSACCION = :version AND COMANDO = :command ORDER BY ORDEN")
                .setParameter("subsystem", pDetail.getSubsystem())
                .setParameter("transaction", pDetail.getTransaction())
                .setParameter("version", pDetail.getVersion())
                .setParameter("command", pCommand)
                .list();
        return parameters.isEmpty() ? null : parameters.get(0);
    }
}
