/*
 * Supplies a Keycloak admin client to callers through one method.
 */
package br.com.ralronex.keycloakmultirealm.resolver;

import org.keycloak.admin.client.Keycloak;

public interface KeycloakResolver {

    Keycloak getKeycloak();
}
