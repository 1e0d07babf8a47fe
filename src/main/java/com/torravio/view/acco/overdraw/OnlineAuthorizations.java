package com.torravio.view.acco.overdraw;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.TransportBean;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.general.security.User;
import com.torravio.hb.persistence.acco.view.Tobservableviewaccount;
import com.torravio.hb.persistence.acco.view.Trouteviewaccount;
import com.torravio.hb.persistence.safe.Tsubrogateusercompany;
import com.torravio.view.common.GeneralNotification;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

/**
 * Chooses the user who approves an account opening or processes a routed account. cia, sucursal,
 * oficina and moneda are set by setUsuarioProcesa and read by the private lookups, so those
 * lookups only see valid values after it runs.
 */
public class OnlineAuthorizations {
    /*COMIENZA QUERYS PARA APORVACION EN LINEA*/
    private Integer     cia              = null;
    private Integer     sucursal         = null;
    private Integer     oficina          = null;
    private String      moneda           = null;
    /**
     * Gives the roles whose authorization limit covers the amount, each with its smallest
     * qualifying limit, in ascending order. With limits 5000 and 20000 and an amount of 8000, only
     * the 20000 row is returned.
     */
    private static final String  HQL_ROUTE_ROLES  = "select p.pk.crol,min(p.cupoautorizacion) from com.torravio.hb.persistence.safe.Trouterole p"
                                                +" where p.pk.cpersona_compania=:cia and p.pk.csucursal=:sucursal and p.pk.coficina=:oficina"
                                                +" and p.cupoautorizacion>=:cupoautorizacion group by p.pk.crol"
                                                +" order by min(p.cupoautorizacion)";
    /**
     * Asigna el usuario que procesara la cuenta, en el caso de enrutamiento
     * ocupara el objeto trouteviewaccount y para la aprovacion en linea
     * tobservableviewaccount
     * @param pTransportBean trouteviewaccount y tobservableviewaccount
     * @param codigoPersona codigo de la persona
     * @param oficialCuenta
     * @param riesgoCliente
     * @return  el objeto cargado con el usuario a procesar o aprobar segun sea el caso
     * @throws Exception
     */
    public TransportBean setUsuarioProcesa(TransportBean pTransportBean,
                                            Integer codigoPersona,String oficialCuenta,BigDecimal riesgoCliente) throws Exception{

        Tobservableviewaccount tobservableviewaccount = null;
        Trouteviewaccount trouteviewaccount = null;

        String oficialObserva = null;
        /** si el objeto a recibir es tobservableviewaccount se busca el usuario que aprueba */
        if(pTransportBean.getClass().toString().compareTo(Tobservableviewaccount.class.toString())==0){
            tobservableviewaccount = (Tobservableviewaccount)pTransportBean;

            // These fields must be filled before the lookup below, which reads them.
            sucursal =  tobservableviewaccount.getCsucursal();
            oficina =  tobservableviewaccount.getCoficina();

            cia = tobservableviewaccount.getPk().getCpersona_compania();

            moneda = tobservableviewaccount.getCmoneda();
            oficialObserva= getObservableAsigned(riesgoCliente,oficialCuenta);

        }else{

            trouteviewaccount = (Trouteviewaccount)pTransportBean;
            sucursal =  trouteviewaccount.getCsucursal_origen();
            oficina =  trouteviewaccount.getCoficina_origen();

            cia = trouteviewaccount.getPk().getCpersona_compania();

            moneda = trouteviewaccount.getCmoneda();

            oficialObserva= getRouteAsigned(riesgoCliente,oficialCuenta);
        }
        //Envío de notificación
        GeneralNotification gn=new GeneralNotification();
        if(pTransportBean.getClass().toString().compareTo(Tobservableviewaccount.class.toString())==0){
            //Seteando el usuario que procesa en el entity.
            tobservableviewaccount.setCusuario_oficialobservo(oficialObserva);
            // Notifications go out only when a user was assigned. The account officer gets an
            // extra one when the assigned user is someone else.
            if (oficialObserva != null) {
                gn.notificacionTobservableViewAccount(tobservableviewaccount);
                if(oficialObserva.compareTo(oficialCuenta)!=0){
                    gn.notificacionOficialCuenta(tobservableviewaccount);
                }
            }
            return tobservableviewaccount;
        }else{
            //Seteando el usuario que procesa en el objeto de salida.
            trouteviewaccount.setCusuario_procesa(oficialObserva);
            if (oficialObserva != null){
                gn.notificacionTrouteviewaccount(trouteviewaccount);
                if(oficialObserva.compareTo(oficialCuenta)!=0){
                    gn.notificacionOficialCuenta(trouteviewaccount,oficialCuenta);
                }
            }
            return trouteviewaccount;
        }

    }

    /**
     *
     * @param pRiesgo     Riesgo de la persona
     * @param pOficialCuenta Oficial de la cuenta
     * @return usuario que aprueba la apertura
     * @throws Exception
     */
    private String getObservableAsigned(BigDecimal pRiesgo,String pOficialCuenta) throws Exception {

        String usuarioAsignado=null;
        // Throws DVI190 when no role in the branch and office has a limit that covers the risk.
        Integer rol=getRouteRoles(cia,sucursal,oficina,pRiesgo);
        if (rol==null) {
            throw new TorravioException("DVI190","ROL NO DEFINIDO PARA LA SUCURSAL {0} OFICINA {1}.",new Object[]{sucursal,oficina});
        }
        User usuario=new User(pOficialCuenta);

        // The account officer approves directly when already holding the required role. Otherwise
        // a subrogate is tried, and the officer is the fallback.
        if (usuario.getRol(cia).compareTo(rol)==0)
        {
            return pOficialCuenta;
        }else
          //Buscando el usuario subrogado
          {
            usuarioAsignado=getSubrogateUser(pRiesgo,pOficialCuenta);
            if (usuarioAsignado!=null) {
                return usuarioAsignado;
            }
            else
            {
              return pOficialCuenta;
            }
          }
    }
	/**
	 * 
	 * @param pRiesgo
	 * @param pOficialCuenta
	 * @return Asignando la ruta al ususario con sesion activa correspondiente
	 * @throws Exception
	 */
	private String getRouteAsigned(BigDecimal pRiesgo,String pOficialCuenta) throws Exception {

        String usuarioAsignado=null;
        Integer rol=getRouteRoles(cia,sucursal,oficina,pRiesgo);
        if (rol==null) {
          throw new TorravioException("DVI190","ROL NO DEFINIDO PARA LA SUCURSAL {0} OFICINA {1}.",new Object[]{sucursal,oficina});
        }
        User usuario=new User(pOficialCuenta);
        //Verificando si tiene el rol para abrir la cuenta, y tambien que este con sesión abierta en la sucursal y oficina.
        if (usuario.getRol(cia).compareTo(rol)==0 && usuario.verifyOpenSession(sucursal,oficina))
        {
          return pOficialCuenta;
        }
        else
        //Buscando el usuario por el rol de la sucursal
          {
            usuarioAsignado=getUser(rol);
            if (usuarioAsignado!=null) {
              return usuarioAsignado;
            }
            else
            {
                //Si ninguno cumple, se asigna al usuario creador de la cuenta.
                 return pOficialCuenta;
            }
          }
    }
	/**
	 * Obtiene el usuario con el rol tiene sesion abierta
	 * @param rol
	 * @return String usuario
	 * @throws Exception
	 */
	private String getUser(Integer rol) throws Exception {

        //Con datos de SAFE (tabla TCOMPANIAUSUARIOS):
        String SQL_ROUTE_SESSIONUSERS = " SELECT A.CUSUARIO,D.CROL, E.CSUCURSAL, E.COFICINA "+
                " FROM TUSUARIOSESIONES A, TCOMPANIAUSUARIOS D, TTERMINALES E "+
                " WHERE A.CUSUARIO=D.CUSUARIO AND A.CTERMINAL=E.CTERMINAL "+
                " AND A.FHASTA=D.FHASTA AND A.FHASTA=E.FHASTA AND D.FHASTA=E.FHASTA "+
                " AND A.FHASTA=:vTimeStamp AND D.FHASTA=:vTimeStamp "+
                " AND E.FHASTA=:vTimeStamp "+
                " AND E.CSUCURSAL=:sucursal "+
                " AND E.COFICINA =:oficina "+
                " AND D.CROL=:rol ";
        // Only current records are matched: user session, company user and terminal must all carry
        // the default expiry timestamp.
        String r=null;
        SQLQuery sql=Helper.getSession().createSQLQuery(SQL_ROUTE_SESSIONUSERS);
        ScrollableResults rs=null;
        sql.setInteger("sucursal",sucursal);
        sql.setInteger("oficina",oficina);
        sql.setInteger("rol",rol);
        sql.setTimestamp("vTimeStamp",ApplicationDates.getDefaultExpiryTimestamp());
        rs =  sql.scroll(ScrollMode.FORWARD_ONLY);
        try {
        // Each row overwrites the previous one, so the last row read is returned. The result is
        // null when no row is found.
        while (rs.next()){
          Object[] obj=rs.get();
          r=obj[0].toString();
        }
        return r;
        } finally {
          rs.close();
        }
    }
	
    /**
     * Obtiene el user subrogado
     * @param pRiesgo
     * @param pUsuario
     * @return user subrogado, o null cuando no se encuentra
     * @throws Exception
     */
    private String getSubrogateUser(BigDecimal pRiesgo,String pUsuario) throws Exception {
        String userAsigned=null;
        List <Tsubrogateusercompany> listaUsuarios=null;
        // Candidates are the user's current subrogates with limit type 'C' in this company and
        // currency, ordered by limit ascending.
        final String HQL_SUBROGATE_USER =" from com.torravio.hb.persistence.safe.Tsubrogateusercompany "
                                        +" where pk.cpersona_compania =:cia "
                                        +" and pk.cmoneda = :moneda "
                                        +" and pk.cusuario = :usuario "
                                        +" and pk.fhasta = :v_timestamp "
                                        +" and tipocupo='C' "
                                        +" order by cupoautorizacion ";
        UtilHB utilHB=new UtilHB();

        utilHB.setSentence(HQL_SUBROGATE_USER);
        utilHB.setInteger("cia",cia);
        utilHB.setString("moneda",moneda);
        utilHB.setString("usuario",pUsuario);
        utilHB.setTimestamp("v_timestamp",ApplicationDates.getDefaultExpiryTimestamp());
        
        listaUsuarios=utilHB.getList(false);
        
        for (Tsubrogateusercompany o:listaUsuarios)
        {
            // The first limit that covers the risk is the smallest sufficient one. With limits
            // 1000, 5000 and 9000 and a risk of 4000, the subrogate with 5000 is chosen.
            if (o.getCupoautorizacion().compareTo(pRiesgo)>=0) {
                userAsigned=o.getPk().getCusuario_subrogado();
                break;
            }
            
        }
        if (userAsigned==null) {
            return null;
        }
        
        return userAsigned;
    }
    /**
     * Rol al cual se le asigna la cuenta para aprovación
     * @param cia
     * @param sucursal
     * @param oficina
     * @param valor
     * @return rol con el menor cupo que cubre el valor, o null si no existe
     * @throws Exception
     */
    public Integer getRouteRoles(Integer cia,Integer sucursal,Integer oficina,BigDecimal valor) throws Exception
    {
    UtilHB utilHB=null;
    utilHB=new UtilHB();
    utilHB.setSentence(HQL_ROUTE_ROLES);
    utilHB.setInteger("cia",cia);
    utilHB.setInteger("sucursal",sucursal);
    utilHB.setInteger("oficina",oficina);
    utilHB.setBigDecimal("cupoautorizacion",valor);
    @SuppressWarnings("unchecked")
	List<Object[]> lroles=utilHB.getList(false);
    
    // Because of the ascending order, the first row holds the role with the lowest limit that
    // covers the value.
    if (lroles!=null && !lroles.isEmpty()) {
        Object[] o =lroles.get(0);
        return (Integer)o[0];
    }
    else
    {
        return null;
    }
}
/*FIN QUERYS PARA APORVACION EN LINEA*/

}
