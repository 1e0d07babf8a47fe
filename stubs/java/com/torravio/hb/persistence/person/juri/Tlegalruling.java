// Stand-in entity of the platform: a legal ruling (providence) that orders retentions.
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPROVIDENCIASJUDICIALES")
public class Tlegalruling implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TlegalrulingKey pk;
    private Date fprovidencia;
}
