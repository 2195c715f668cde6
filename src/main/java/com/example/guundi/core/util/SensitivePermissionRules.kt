/*
 * Turns the set of permissions an app currently holds into a map from SensitiveCategory to a
 * French phrase a non-expert can read. classify is the only entry point and checks each permission
 * family separately. A category is present only when at least one matching permission is granted,
 * so an absent key means no such access. The device and target SDK only affect the location and
 * legacy storage rules, and no Android API is called.
 */
package com.example.guundi.core.util

/**
 * Fonctions PURES du centre de confidentialité : traduit une liste de demandes Android en accès
 * sensibles formulés pour un non-expert. Sans dépendance au système.
 */
object SensitivePermissionRules {

    private const val READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES"
    private const val READ_MEDIA_VIDEO = "android.permission.READ_MEDIA_VIDEO"
    private const val READ_MEDIA_AUDIO = "android.permission.READ_MEDIA_AUDIO"
    private const val READ_MEDIA_USER_SELECTED = "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"

    /**
     * @param granted permissions effectivement accordées actuellement.
     * @param targetSdk cible de l'application auditée.
     * @param deviceSdk version d'Android de l'appareil.
     */
    fun classify(
        granted: Set<String>,
        targetSdk: Int,
        deviceSdk: Int
    ): Map<SensitiveCategory, String> {
        val access = mutableMapOf<SensitiveCategory, String>()

        if ("android.permission.CAMERA" in granted) access[SensitiveCategory.CAMERA] = "Photos et vidéos"
        if ("android.permission.RECORD_AUDIO" in granted) access[SensitiveCategory.MICROPHONE] = "Enregistrement du son"

        val fine = "android.permission.ACCESS_FINE_LOCATION" in granted
        val coarse = "android.permission.ACCESS_COARSE_LOCATION" in granted
        if (fine || coarse) {
            // Avant Android 10 (API 29), la localisation accordée vaut aussi en arrière-plan.
            val background = deviceSdk < 29 ||
                "android.permission.ACCESS_BACKGROUND_LOCATION" in granted
            // Precise wins over approximate when both are granted. For example, coarse only on a
            // device at API 28 gives "Position approximative, même en arrière-plan", because
            // background is implied there.
            access[SensitiveCategory.LOCATION] = buildString {
                append(if (fine) "Position précise" else "Position approximative")
                append(if (background) ", même en arrière-plan" else ", pendant l'utilisation")
            }
        }

        // The order of adds fixes the wording: images, video and audio together become "Photos,
        // vidéos et sons" after joinFrench and the capitalised first letter.
        val mediaScopes = buildList {
            if (READ_MEDIA_IMAGES in granted) add("photos")
            if (READ_MEDIA_VIDEO in granted) add("vidéos")
            // Selected-photos access is added only when neither photos nor videos were added
            // before it, so it never appears next to them. With audio too it reads "Photos
            // choisies et sons".
            if (isEmpty() && READ_MEDIA_USER_SELECTED in granted) add("photos choisies")
            if (READ_MEDIA_AUDIO in granted) add("sons")
        }
        // Ancienne permission de stockage, encore effective avant l'API 33 côté appareil ou application.
        val legacyStorage = "android.permission.READ_EXTERNAL_STORAGE" in granted &&
            (deviceSdk < 33 || targetSdk < 33)
        // Granular media permissions take precedence, and the legacy label is used only when none
        // of them is granted. For example, READ_EXTERNAL_STORAGE alone on a device at API 34, for
        // an app targeting 32, still counts.
        when {
            mediaScopes.isNotEmpty() ->
                access[SensitiveCategory.FILES] = joinFrench(mediaScopes).replaceFirstChar { it.uppercase() }
            legacyStorage -> access[SensitiveCategory.FILES] = "Photos, vidéos et fichiers partagés"
        }

        if ("android.permission.READ_CONTACTS" in granted) access[SensitiveCategory.CONTACTS] = "Lecture du répertoire"

        // Receiving SMS counts as reading, so RECEIVE_SMS with SEND_SMS gives "Lecture et envoi".
        val sms = "android.permission.READ_SMS" in granted || "android.permission.RECEIVE_SMS" in granted
        val sendSms = "android.permission.SEND_SMS" in granted
        when {
            sms && sendSms -> access[SensitiveCategory.SMS] = "Lecture et envoi"
            sms -> access[SensitiveCategory.SMS] = "Lecture"
            sendSms -> access[SensitiveCategory.SMS] = "Envoi"
        }

        val calls = "android.permission.CALL_PHONE" in granted
        val callLog = "android.permission.READ_CALL_LOG" in granted
        when {
            calls && callLog -> access[SensitiveCategory.CALLS] = "Appels et journal d'appels"
            calls -> access[SensitiveCategory.CALLS] = "Passer des appels"
            callLog -> access[SensitiveCategory.CALLS] = "Journal d'appels"
        }

        // Returns a read-only copy; callers that add categories must copy it into a mutable map
        // first.
        return access.toMap()
    }

    /**
     * Joins with commas and puts "et" before the last item. One item comes back unchanged, an
     * empty list gives an empty string, and three items give "a, b et c".
     */
    private fun joinFrench(items: List<String>): String = when {
        items.size < 2 -> items.joinToString()
        else -> items.dropLast(1).joinToString() + " et " + items.last()
    }
}
