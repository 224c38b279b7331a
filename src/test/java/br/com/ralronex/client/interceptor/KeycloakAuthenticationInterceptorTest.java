/*
 * Tests a Feign request interceptor that comes from KeycloakAuthenticationConfiguration, building
 * a fresh Spring context on every call to apply. When a KeycloakResolver bean is registered, the
 * expected headers hold the token from the client's token manager. If a principal is set, they
 * also hold a username taken from either the Keycloak access token or the plain principal. Without
 * that bean, the request is expected to stay unchanged and a warning to be printed.
 */
package br.com.ralronex.client.interceptor;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.client.config.KeycloakAuthenticationConfiguration;
import br.com.ralronex.keycloakmultirealm.resolver.KeycloakResolver;

import feign.RequestTemplate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.keycloak.KeycloakPrincipal;
import org.keycloak.KeycloakSecurityContext;
import org.keycloak.admin.client.Keycloak;
import org.keycloak.representations.AccessToken;
import org.mockito.Mockito;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

@ExtendWith(OutputCaptureExtension.class)
class KeycloakAuthenticationInterceptorTest {

    /**
     * A new context per call lets each case start with or without the resolver bean; the result is
     * the string form of the headers map.
     */
    private static String apply(Keycloak keycloak, Object principal) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.register(KeycloakAuthenticationConfiguration.class);
        // The nested lambdas register a supplier of a KeycloakResolver whose getKeycloak returns
        // the given client.
        if (keycloak != null)
            context.registerBean(KeycloakResolver.class, () -> () -> keycloak);
        context.refresh();
        // A null principal clears the authentication, the case where no username header is
        // expected.
        SecurityContextHolder.getContext().setAuthentication(principal == null ? null : new TestingAuthenticationToken(principal, null));
        // A stale Authorization header makes the results show whether it is replaced or kept.
        RequestTemplate template = new RequestTemplate().header("Authorization", "Bearer old");
        context.getBean(KeycloakAuthenticationInterceptor.class).apply(template);
        return template.headers().toString();
    }

    @Test
    void sendsTokenAndUsernameWithResolver() {
        // Deep stubs allow the chained tokenManager, grantToken and getToken calls to be stubbed
        // in one line.
        Keycloak keycloak = Mockito.mock(Keycloak.class, Mockito.RETURNS_DEEP_STUBS);
        Mockito.when(keycloak.tokenManager().grantToken().getToken()).thenReturn("t1");
        AccessToken token = new AccessToken();
        token.setPreferredUsername("ana");

        assertThat(apply(keycloak, new KeycloakPrincipal<>("id", new KeycloakSecurityContext("t", token, null, null))))
                .isEqualTo("{authorization=[Bearer t1], username=[ana]}");
        assertThat(apply(keycloak, "bia")).isEqualTo("{authorization=[Bearer t1], username=[bia]}");
        assertThat(apply(keycloak, null)).isEqualTo("{authorization=[Bearer t1]}");
    }

    @Test
    void leavesRequestUnchangedAndWarnsWithoutResolver(CapturedOutput output) {
        assertThat(apply(null, "bia")).isEqualTo("{Authorization=[Bearer old]}");
        assertThat(output).contains("O Bean do keycloak não está");
    }
}
