/*
 * Adds authentication headers to every outgoing Feign request. When a KeycloakResolver is present,
 * it gets an access token from that resolver's Keycloak client and sets it as a Bearer
 * authorization header. It also forwards the current caller's username from Spring Security's
 * context in a separate header. Without a resolver it logs a warning and leaves the request
 * unchanged.
 */
package br.com.ralronex.client.interceptor;

import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.keycloak.KeycloakPrincipal;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

@Slf4j
@AllArgsConstructor
public class KeycloakAuthenticationInterceptor implements RequestInterceptor {

    public static final String AUTHORIZATION_HEADER = "authorization";
    public static final String USERNAME = "username";

    private final Optional<KeycloakResolver> keycloakResolver;

    @Override
    public void apply(RequestTemplate template) {
        if (keycloakResolver.isPresent()) {
            String token = keycloakResolver.get().getKeycloak().tokenManager().grantToken().getToken();
            // Feign appends header values, so the old authorization value is removed first to
            // leave exactly one.
            template.removeHeader(AUTHORIZATION_HEADER);
            template.header(AUTHORIZATION_HEADER, "Bearer " + token);
            template.header(USERNAME, getUsername());
        } else {
            log.warn("O Bean do keycloak não está configurado para o seu projeto. Ative essa configuração para poder utilizar autenticação do keycloak entre backends.");
        }

    }

    /**
     * Returns the Keycloak preferred username for a Keycloak principal, otherwise the
     * authentication's name, or null when the context holds no authentication.
     */
    private String getUsername() {
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();

        if (Objects.isNull(auth))
            return null;

        if (auth.getPrincipal() instanceof KeycloakPrincipal) {
            KeycloakPrincipal<?> keycloak = (KeycloakPrincipal) auth.getPrincipal();
            return keycloak.getKeycloakSecurityContext().getToken().getPreferredUsername();
        }
        return auth.getName();
    }
}
