/*
 * Mutable Lombok bean grouping a device IP address with an OkHttp client and a CSRF token string.
 */
package com.cytatix.model.sunrise;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import okhttp3.OkHttpClient;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DeviceConnection {
    private String csrfToken;
    private OkHttpClient okHttpClient;

    private String ipAddress;
}
