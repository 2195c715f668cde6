/*
 * Lists the screens the authentication flow can be on, exactly one at a time.
 */
package com.example.guundi.feature.auth

enum class AuthStep {
    ROLE_SELECTION, // Le choix entre Public et Entreprise
    PUBLIC_AUTH,
    PUBLIC_REGISTER,
    ENTERPRISE_CHOICE, // Choix Login/Signup
    ENTERPRISE_LOGIN   // Formulaire de connexion entreprise
}
