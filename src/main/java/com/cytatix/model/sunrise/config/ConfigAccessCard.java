/*
 * Holds one access card entry as strings, built through Lombok's builder or constructors; the
 * required-args constructor takes only the final index.
 */
package com.cytatix.model.sunrise.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

@Data
@Builder
@AllArgsConstructor
@RequiredArgsConstructor
public class ConfigAccessCard
{
    /**
     * Jackson leaves this field out when it reads or writes JSON.
     */
    @JsonIgnore
    private final int index;
    @Setter
    private String cardAisle;
    @Setter
    private String tempUser;
    @Setter
    private String username;
    @Setter
    private String cardId;
    @Setter
    private String pin;
    @Setter
    private String expireTime;
    @Setter
    private String  startTime;

    @Setter
    private String deleteUser = null;
}
