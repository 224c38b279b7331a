/*
 * Registers the Feign request interceptor as a Spring bean. It takes an Optional resolver so the
 * application still starts when no KeycloakResolver bean is defined.
 */
package br.com.ralronex.client.config;

import br.com.ralronex.client.interceptor.KeycloakAuthenticationInterceptor;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;

import java.util.Optional;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class KeycloakAuthenticationConfiguration {

    @Bean
    public KeycloakAuthenticationInterceptor keycloakAuthenticationInterceptor(Optional<KeycloakResolver> keycloakResolver) {
        return new KeycloakAuthenticationInterceptor(keycloakResolver);
    }
}
