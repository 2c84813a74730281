/*
 * Holds a CSRF token, an OkHttp client and an IP address, with Lombok generating accessors and
 * both constructors.
 */
package com.cytatix.model.sunrise;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import okhttp3.OkHttpClient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class SunriseConnection
{
    private String csrfToken;
    private OkHttpClient okHttpClient;
    private String ipAddress;
}
