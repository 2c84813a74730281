package com.cytatix.model.task;

import com.cytatix.model.request.ConfigurationRequest;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A configuration request to run, with the file (e.g. a certificate) that goes with it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Task {
    private ConfigurationRequest configurationRequest;
    private byte[] fileBytes;
}
