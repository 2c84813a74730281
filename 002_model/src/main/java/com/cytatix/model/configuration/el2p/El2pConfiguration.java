package com.cytatix.model.configuration.el2p;

import com.cytatix.model.configuration.Configuration;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class El2pConfiguration extends Configuration implements Serializable {
    private UserAccounts userAccounts;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class UserAccounts implements Serializable {
        private Temperature temperature;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Temperature implements Serializable {
        private String scale;
    }
}
