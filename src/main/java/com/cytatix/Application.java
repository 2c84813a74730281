/*
 * Boots the Spring context, lets its command-line runners work, then exits the process with the
 * exit code the context reports.
 */
package com.cytatix;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class Application {

    public static void main(final String[] args) {
        System.exit(SpringApplication.exit(SpringApplication.run(Application.class, args)));
    }
}
