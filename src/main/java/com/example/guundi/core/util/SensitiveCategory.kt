/*
 * Lists the sensitive accesses the privacy centre can show, each with a short French label and a
 * one-sentence explanation for non-experts. SensitivePermissionRules fills seven of them from
 * granted permissions. The scanner adds ACCESSIBILITY and OVERLAY itself and may replace the FILES
 * wording.
 */
package com.example.guundi.core.util

/** Une ligne du centre de confidentialité : un accès sensible et son libellé utilisateur. */
enum class SensitiveCategory(val label: String, val explanation: String) {
    CAMERA("Caméra", "Ces applications peuvent prendre des photos et filmer."),
    MICROPHONE("Micro", "Ces applications peuvent enregistrer le son autour de vous."),
    LOCATION("Localisation", "Ces applications peuvent savoir où vous êtes."),
    FILES("Fichiers", "Ces applications peuvent lire vos photos, vidéos ou documents."),
    CONTACTS("Contacts", "Ces applications peuvent lire votre répertoire."),
    SMS("SMS", "Ces applications peuvent lire ou envoyer vos SMS, y compris les codes reçus."),
    CALLS("Appels", "Ces applications peuvent passer des appels ou voir votre journal d'appels."),
    ACCESSIBILITY(
        "Contrôle de l'écran",
        "Ces applications peuvent lire votre écran et agir à votre place."
        ),
    OVERLAY("Affichage superposé", "Ces applications peuvent s'afficher par-dessus les autres.")
}
