// Stand-in entity of the platform: an official letter of a legal ruling.
package com.torravio.hb.persistence.person.juri;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "TPROVIDENCIASOFICIOS")
public class Tlegalrulingdocument implements Serializable {

    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private TlegalrulingdocumentKey pk;
    private Date foficio;
}
