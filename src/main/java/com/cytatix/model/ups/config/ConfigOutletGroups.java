/*
 * Carries one outlet group's text settings; Lombok adds accessors, equality, constructors and a
 * builder.
 */
package com.cytatix.model.ups.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@RequiredArgsConstructor
@Builder
public class ConfigOutletGroups {

  /**
   * Jackson leaves this out of JSON; it is final, so there is no setter and only a constructor or
   * the builder sets it.
   */
  @JsonIgnore
  private final int outletIndex;

  private String name;
  private String onDelay;
  private String offDelay;
  private String stateOnStartup;
  private String rebootDuration;
  private String powerControl;

}
