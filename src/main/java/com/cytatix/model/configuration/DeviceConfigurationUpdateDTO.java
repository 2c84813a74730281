/*
 * Holds a record id and its configuration text, exposed through Lombok-generated getters only.
 */
package com.cytatix.model.configuration;

import java.io.Serializable;

import lombok.Getter;

@Getter
public class DeviceConfigurationUpdateDTO implements Serializable {

    private Long id;

    private String configuration;
}
