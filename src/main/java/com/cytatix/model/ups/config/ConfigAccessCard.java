/*
 * Holds one access card's settings as text fields. The index is fixed at construction: Lombok
 * gives it a getter but no setter, and Jackson leaves it out of JSON. The builder goes through the
 * nine-argument constructor.
 */
package com.cytatix.model.ups.config;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ConfigAccessCard {

    @JsonIgnore
    private final int index;
    private String cardAisle;
    private String tempUser;
    private String username;
    private String cardId;
    private String pin;
    private String expireTime;
    private String startTime;
    private String deleteUser = null;

    /**
     * Leaves every other field null, so a caller can fill in only the settings it needs through
     * setters.
     */
    public ConfigAccessCard(final int index){
        this.index = index;
    }

    public ConfigAccessCard(final int index, final String cardAisle, final String tempUser, final String username, final String cardId, final String pin, final String expireTime, final String startTime, final String deleteUser) {
        this.index = index;
        this.cardAisle = cardAisle;
        this.tempUser = tempUser;
        this.username = username;
        this.cardId = cardId;
        this.pin = pin;
        this.expireTime = expireTime;
        this.startTime = startTime;
        this.deleteUser = deleteUser;
    }
}
