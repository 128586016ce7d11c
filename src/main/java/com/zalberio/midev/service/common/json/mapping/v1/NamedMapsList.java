/*
 * Holds a list of map names as a Jackson- and JAXB-bindable bean. The list starts empty and is
 * read or replaced as a whole through its getter and setter.
 */
package com.zalberio.midev.service.common.json.mapping.v1;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "NamedMapsList" )
public class NamedMapsList implements Serializable
{
  /**
   * Jackson leaves this list out of the output when it is null or empty.
   */
  @JsonInclude (JsonInclude.Include.NON_EMPTY)
  private List<String> namedMapsList = new ArrayList<String> ();
  
  public List<String> getNamedMapsList() {
      return namedMapsList;
  }

  public void setNamedMapsList(List<String> namedMapsList) {
      this.namedMapsList = namedMapsList;
  }
  
  
}
