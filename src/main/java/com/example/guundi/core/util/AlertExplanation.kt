/*
 * Turns a raw analysis result (verdict, score, signal strings and an optional cache state) into an
 * AlertMessage that can be shown or read aloud. build gets the level from AlertLevel.from, passes
 * the signals to reasonsFrom, and takes the subject from siteName. The explanation is an opening
 * sentence chosen by local-signature state or level, then up to three reasons, then an offline
 * note when the cache is stale. The advice depends only on the level. The object keeps no mutable
 * state, so calls are independent.
 */
package com.example.guundi.core.util

import com.example.guundi.core.data.repository.LocalCacheState
import java.net.URI

/**
 * Traduit le rapport technique de l'analyse en une explication comprehensible.
 * A partir du verdict, du score et de la liste des signaux variés
 * ("+30 domaine .gq", "0 Lien vers un raccourcisseur d'URL", "-10 ..."), on
 * extrait les raisons concretes et on les exprime sans jargon.
 */
object AlertExplanation {

    /**
     * Limit applied after duplicates are removed, so three distinct sentences can appear even when
     * many signals map to the same one.
     */
    private const val MAX_REASONS = 3

    /**
     * Dictionnaire d'interprétation : si le signal (en minuscules, apostrophes
     * normalisées) contient l'un des mots-clés, on retourne la phrase associée.
     * La première entrée correspondante l'emporte ; les doublons sont éliminés
     * après collecte.
     */
    private val sentences: List<Pair<List<String>, String>> = listOf(
        listOf("indicateur actif", "indicateur malveillant", "déjà connu comme dangereux")
            to "Cette adresse a déjà été signalée comme dangereuse.",
        listOf("imitant le nom", "usurpation", "imitation utilisée")
            to "Elle cherche à se faire passer pour un service connu.",
        listOf("formulaire demandant un mot de passe")
            to "La page vous demande un mot de passe.",
        listOf("formulaire transmettant")
            to "Ce que vous écrivez sur la page est envoyé à un autre site.",
        listOf("qr code")
            to "Un QR code vous est proposé pour payer ou donner des informations.",
        listOf("données bancaires ou d'authentification", "données bancaires", "code de sécurité")
            to "On cherche à obtenir vos informations bancaires ou vos codes.",
        listOf("données personnelles", "remplissage d'informations")
            to "On vous demande des informations personnelles.",
        listOf("recrutement", "emploi", "salaire")
            to "Une offre d'emploi ou un salaire sert de prétexte.",
        listOf("promesse de gain", "loterie", "somme d'argent", "gain conditionné", "argent facile", "témoignage")
            to "On vous promet de l'argent ou un gain que vous n'avez pas demandé.",
        listOf("chantage", "rançon", "menace de diffusion")
            to "On cherche à vous faire payer par la menace.",
        listOf("prêt", "acompte", "frais")
            to "On vous demande de payer avant de recevoir quoi que ce soit.",
        listOf("transfert par erreur")
            to "On vous demande de renvoyer un argent que vous n'avez peut-être jamais reçu.",
        listOf("apk", "potentiellement exécutable", "application proposée", "contrôle à distance")
            to "On veut vous faire installer une application en dehors de la boutique officielle.",
        listOf("pression ou urgence", "urgence concernant")
            to "On vous pousse à agir vite, sans vous laisser le temps de vérifier.",
        listOf("ingénierie sociale", "vocabulaire caractéristique", "termes sensibles")
            to "Les mots employés sont ceux que l'on retrouve souvent dans les arnaques.",
        listOf("ciblant explicitement le burkina")
            to "Elle vise directement les habitants du Burkina Faso.",
        listOf("moins d'un mois", "moins de trois mois")
            to "Ce site vient d'être créé, ce qui est fréquent pour les arnaques.",
        listOf("domaine jetable", "extension de domaine jetable", "généré au hasard", "identifiant aléatoire")
            to "Son adresse semble avoir été créée pour ne servir que quelques jours.",
        listOf("raccourcissement")
            to "Le lien est raccourci, ce qui cache sa véritable destination.",
        listOf("caractère @", "punycode", "encodage excessif", "adresse ip", "port réseau", "sous-domaines", "multiples tirets", "url longue", "url anormalement longue")
            to "Son adresse est écrite de façon à cacher le vrai site.",
        listOf("redirection", "redirigé", "fenêtre surgissante")
            to "Le lien vous envoie vers un autre site que celui affiché.",
        listOf("http non chiffrée", "certificat tls")
            to "La connexion n'est pas protégée : ce que vous écrivez peut être lu par d'autres.",
        listOf("whatsapp", "diffusée par messagerie")
            to "Ce lien circule de messagerie en messagerie.",
        listOf("cadres intégrés", "scripts externes")
            to "La page charge beaucoup de contenus venant d'autres sites.",
    )

    /** Points en tête de signal, ex. "+30 " ou "-10 ". */
    private val POINTS = Regex("^([+-]\\d+)\\s+")

    /**
     * @param url    URL analysée (pour nommer le site).
     * @param verdict verdict brut retourné par l'API ("Sûr", "Suspect", ...).
     * @param score  score brut 0-100 retourné par l'API.
     * @param signals liste de signaux variés bruts de l'API.
     * @param cacheState Optional local cache state to explain offline/local detection.
     */
    fun build(
        url: String,
        verdict: String,
        score: Int,
        signals: List<String>,
        cacheState: LocalCacheState? = null,
    ): AlertMessage {
        val level = AlertLevel.from(verdict, score)
        val reasons = reasonsFrom(signals)
        // A local-signature hit changes the opening sentence and suppresses the reasons, even when
        // the level is LOW.
        val isLocalSignature = cacheState == LocalCacheState.LOCAL_SIGNATURE

        val explanation = buildString {
            append(
                when {
                    // This branch is checked before the level, so the list-match sentence is used
                    // at every level.
                    isLocalSignature -> "Ce lien figure dans notre liste des liens dangereux."
                    level == AlertLevel.CRITICAL -> "Ce lien est très probablement une arnaque."
                    level == AlertLevel.HIGH -> "Ce lien semble dangereux."
                    level == AlertLevel.MEDIUM -> "Ce lien nous paraît douteux."
                    else -> "Nous n'avons rien trouvé d'inquiétant sur ce lien."
                }
            )
            // LOW never gets reasons. When a higher level has no reason that maps to a sentence, a
            // neutral sentence fills the gap instead of leaving the opening alone.
            if (level != AlertLevel.LOW && !isLocalSignature) {
                append(' ')
                if (reasons.isEmpty()) {
                    append("Nos vérifications n'ont pas permis de confirmer qu'il est sûr.")
                } else {
                    append(reasons.joinToString(" "))
                }
            }
            // Appended independently of level and local signature, so a stale LOW result still
            // mentions that the check was done earlier.
            if (cacheState == LocalCacheState.STALE) {
                append(" Vous êtes hors connexion : cet avis date de notre dernière vérification.")
            }
        }

        // The when covers every enum value without an else branch, so adding a level makes this
        // fail to compile until advice is written for it.
        val advice = when (level) {
            AlertLevel.CRITICAL, AlertLevel.HIGH ->
                "N'ouvrez pas cette page et n'y écrivez ni code secret, ni mot de passe, ni numéro de carte."

            AlertLevel.MEDIUM ->
                "Avant de continuer, vérifiez auprès de l'organisme concerné et ne donnez aucun code."

            AlertLevel.LOW ->
                "Restez attentif : ne donnez jamais votre code secret."
        }

        return AlertMessage(
            level = level,
            subject = siteName(url),
            explanation = explanation,
            advice = advice,
        )
    }

    /** Extrait les raisons (score >= 0) et les exprime en phrases uniques. */
    internal fun reasonsFrom(signals: List<String>): List<String> {
        return signals
            .map { raw ->
                val trimmed = raw.trim()
                // The pattern is anchored and needs an explicit sign. For example, "+30 domaine
                // .gq" gives score 30 and text "domaine .gq", while "0 texte" does not match and
                // scores 0.
                val match = POINTS.find(trimmed)
                val score = match?.groupValues?.get(1)?.toIntOrNull() ?: 0
                // Without a match the untrimmed raw string is used. The trim on the next line
                // removes the surrounding spaces anyway.
                val text = if (match != null) trimmed.removePrefix(match.value) else raw
                // Normalise apostrophes typographiques (U+2019) et casse pour le matching.
                val normalized = text.replace('’', '\'').lowercase().trim()
                score to normalized
            }
            .filter { (score, _) -> score >= 0 } // on ignore les signaux négatifs
            .sortedByDescending { (score, _) -> score }
            .mapNotNull { (_, normalized) ->
                sentences.firstOrNull { (keywords, _) ->
                    keywords.any { kw -> normalized.contains(kw) }
                }?.second
            }
            .distinct()
            .take(MAX_REASONS)
    }

    /** Nom lisible du site (hôte, sans "www.") avec repli sur l'URL brute. */
    internal fun siteName(url: String): String {
        // A malformed URL makes URI throw, which becomes null here. A scheme-less string such as
        // "example.com/x" parses with a null host, so both cases reach the fallback.
        val host = runCatching { URI(url).host }.getOrNull()
        host?.removePrefix("www.")?.takeIf { it.isNotBlank() }?.let { return it }
        // Repli : retire schéma et chemin.
        val withoutScheme = url.substringAfter("://")
        // The result is capped at 60 characters to keep very long hosts short.
        return withoutScheme.substringBefore('/').take(60)
    }
}
