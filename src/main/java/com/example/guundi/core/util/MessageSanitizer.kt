/*
 * Masks personal data in message text before it is passed on, and builds pseudonymous user labels.
 * sanitize runs its regex replacements in a fixed order. Amounts go before bare codes, so 5000€
 * becomes [MONTANT] instead of [CODE_CONFIDENTIEL]€. Bare 4–8 digit codes go before phone numbers,
 * so "77 123 45 67", whose groups are too short to be codes, is left for step 4 and becomes
 * [NUMÉRO_TEL].
 */
package com.example.guundi.core.util

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MessageSanitizer @Inject constructor() {

    fun sanitize(text: String): String {
        var sanitized = text

        // 1. Supprimer les emails
        sanitized = sanitized.replace(
            "[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,6}".toRegex(),
            "[EMAIL]"
        )

        // 2. Supprimer les montants numériques (ex: 5000€, 500 USD)
        sanitized = sanitized.replace(
            "\\d+([.,]\\d+)?\\s?([€$£]|FCFA|CFA|EUR|USD)".toRegex(),
            "[MONTANT]"
        )

        // 3. Supprimer les codes courts (OTP, codes de 4 à 8 chiffres)
        sanitized = sanitized.replace(
            "\\b\\d{4,8}\\b".toRegex(),
            "[CODE_CONFIDENTIEL]"
        )

        // 4. Supprimer les numéros de téléphone locaux et internationaux
        sanitized = sanitized.replace(
            "(\\+?\\d{1,4}[\\s.-])?(\\d{2,4}[\\s.-]){2,5}\\d{2,4}".toRegex(),
            "[NUMÉRO_TEL]"
        )

        // 5. Nettoyer les espaces multiples et trim
        return sanitized.replace("\\s+".toRegex(), " ").trim()
    }

    /**
     * String.hashCode is fixed for a given input, so the same name always maps to the same label.
     * takeLast keeps up to six characters: a hash of -1234567 gives User_234567, and a hash of 42
     * gives User_42.
     */
    fun anonymizeUser(userName: String): String {
        // Remplace le nom par les 6 derniers caractères de son hashCode
        return "User_" + userName.hashCode().toString().takeLast(6)
    }
}
