package com.cytatix.model.task;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The device that a task is run on.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TaskDetail {
    private String ipAddress;
}
