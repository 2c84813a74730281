/*
 * Mutable holder that keeps a device IP address together with an OkHttp client and a CSRF token
 * string.
 */
package com.cytatix.model.ups;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import okhttp3.OkHttpClient;

@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class UpsConnection {
    private String csrfToken;
    private OkHttpClient okHttpClient;
    private String ipAddress;
}
