/*
 * Builds a fixed catalog of fifty demonstration phishing indicators for seeding local storage.
 * Each label and URL pair in the private list is mapped, in order, to a MalwareEntity. The
 * entity's id carries a generated demo id and its hash the URL, and every entry gets the same
 * threat type, no package name, severity 5 and one constant update time. The ids come from list
 * positions, so the order of pairs is part of the data: inserting or removing a pair renumbers
 * every later entry. The list is built once, when the object is first initialized, and is read
 * through entries.
 */
package com.example.guundi.core.data.local.seed

import com.example.guundi.core.data.local.entity.MalwareEntity

/**
 * As a Kotlin object this is a single instance, so every caller of entries sees the same list and
 * the mapping runs only once per process.
 */
object DemoPhishingCatalog {

    /**
     * Equals the URL of the first pair, so it corresponds to the entry with id demo_phishing_001.
     * Changing either string on its own breaks that correspondence. Being const, its value is
     * inlined into the code that reads it.
     */
    const val PRIMARY_DEMO_URL = "https://example.com/guundi-demo/orange-recrutement"

    /**
     * Used as updatedAt for every entry instead of reading the clock. Repeated builds of the list
     * therefore yield identical rows, and all seeded entries share one timestamp.
     */
    private const val SEEDED_AT = 1_786_000_000_000L

    /**
     * Each pair is a display label and a URL: the label becomes name and the URL becomes
     * hash. The pair at zero-based index n gets id number n + 1, so the pair at index 9 becomes
     * demo_phishing_010. Nothing removes duplicates, so a repeated URL would produce two entries
     * with different ids.
     */
    private val indicators = listOf(
        "Faux recrutement Orange Burkina" to "https://example.com/guundi-demo/orange-recrutement",
        "Fausse verification Mobile Money" to "https://example.com/guundi-demo/mobile-money-verification",
        "Faux remboursement marchand" to "https://example.com/guundi-demo/remboursement-marchand",
        "Faux gain de loterie" to "https://example.com/guundi-demo/gain-loterie",
        "Fausse bourse d'etudes" to "https://example.com/guundi-demo/bourse-etudes",
        "Faux colis en attente" to "https://example.com/guundi-demo/colis-en-attente",
        "Fausse mise a jour WhatsApp" to "https://example.com/guundi-demo/whatsapp-update",
        "Fausse suspension de compte" to "https://example.com/guundi-demo/compte-suspendu",
        "Faux paiement de facture" to "https://example.com/guundi-demo/facture-impayee",
        "Faux support bancaire" to "https://example.com/guundi-demo/support-bancaire",
        "Fausse prime exceptionnelle" to "https://example.org/guundi-demo/prime-exceptionnelle",
        "Faux recrutement public" to "https://example.org/guundi-demo/recrutement-public",
        "Faux recensement citoyen" to "https://example.org/guundi-demo/recensement-citoyen",
        "Fausse aide sociale" to "https://example.org/guundi-demo/aide-sociale",
        "Faux credit instantane" to "https://example.org/guundi-demo/credit-instantane",
        "Fausse confirmation de virement" to "https://example.org/guundi-demo/confirmer-virement",
        "Fausse offre Internet" to "https://example.org/guundi-demo/bonus-internet",
        "Faux cadeau operateur" to "https://example.org/guundi-demo/cadeau-operateur",
        "Fausse validation SIM" to "https://example.org/guundi-demo/validation-sim",
        "Faux renouvellement KYC" to "https://example.org/guundi-demo/renouvellement-kyc",
        "Fausse alerte de securite" to "https://example.net/guundi-demo/alerte-securite",
        "Faux deblocage de compte" to "https://example.net/guundi-demo/deblocage-compte",
        "Fausse livraison express" to "https://example.net/guundi-demo/livraison-express",
        "Faux paiement de douane" to "https://example.net/guundi-demo/frais-douane",
        "Fausse convocation" to "https://example.net/guundi-demo/convocation",
        "Faux resultat de concours" to "https://example.net/guundi-demo/resultat-concours",
        "Fausse inscription universitaire" to "https://example.net/guundi-demo/inscription-universite",
        "Faux renouvellement de passeport" to "https://example.net/guundi-demo/passeport",
        "Fausse amende routiere" to "https://example.net/guundi-demo/amende-routiere",
        "Faux paiement d'impot" to "https://example.net/guundi-demo/paiement-impot",
        "Fausse collecte humanitaire" to "https://example.com/guundi-demo/collecte-humanitaire",
        "Faux investissement rentable" to "https://example.com/guundi-demo/investissement-garanti",
        "Fausse cryptomonnaie" to "https://example.com/guundi-demo/crypto-gain",
        "Faux emploi a domicile" to "https://example.com/guundi-demo/emploi-domicile",
        "Fausse enquete remuneree" to "https://example.com/guundi-demo/enquete-remuneree",
        "Faux remboursement fiscal" to "https://example.com/guundi-demo/remboursement-fiscal",
        "Fausse assurance sante" to "https://example.com/guundi-demo/assurance-sante",
        "Faux dossier de retraite" to "https://example.com/guundi-demo/dossier-retraite",
        "Fausse reservation de voyage" to "https://example.com/guundi-demo/reservation-voyage",
        "Faux billet promotionnel" to "https://example.com/guundi-demo/billet-promotionnel",
        "Fausse reinitialisation de mot de passe" to "https://example.org/guundi-demo/reset-password",
        "Faux partage de document" to "https://example.org/guundi-demo/document-partage",
        "Fausse facture electronique" to "https://example.org/guundi-demo/facture-electronique",
        "Faux stockage sature" to "https://example.org/guundi-demo/stockage-sature",
        "Fausse connexion inhabituelle" to "https://example.org/guundi-demo/connexion-inhabituelle",
        "Faux vote promotionnel" to "https://example.net/guundi-demo/vote-promotionnel",
        "Fausse invitation WhatsApp" to "https://example.net/guundi-demo/invitation-whatsapp",
        "Faux compte certifie" to "https://example.net/guundi-demo/compte-certifie",
        "Fausse recuperation de photos" to "https://example.net/guundi-demo/recuperation-photos",
        "Faux abonnement premium" to "https://example.net/guundi-demo/abonnement-premium"
    )

    // Ids are 1-based and zero-padded to three digits, e.g. demo_phishing_001
    val entries: List<MalwareEntity> = indicators.mapIndexed { index, (name, url) ->
        MalwareEntity(
            id = "demo_phishing_${(index + 1).toString().padStart(3, '0')}",
            name = name,
            type = "Phishing-URL-Demo",
            hash = url,
            packageName = null,
            severity = 5,
            updatedAt = SEEDED_AT
        )
    }
}
