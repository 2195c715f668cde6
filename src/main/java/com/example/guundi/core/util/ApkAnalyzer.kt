/*
 * Inspects an APK file on disk without installing it, using the package manager's archive parser.
 * analyzeApkFile reads the requested permissions and the first signing certificate, and hashes
 * that certificate through calculateSignatureHash. It flags the APK when it requests at least
 * three of five listed SMS, audio and call permissions. A parse that returns nothing and any
 * exception both end in a default ApkAnalysisResult: no permissions, an empty hash and not
 * suspicious. isActuallyAnApk is a separate, cheaper check that the file opens as a ZIP holding a
 * manifest entry.
 */
package com.example.guundi.core.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipFile
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ApkAnalyzer @Inject constructor(
    @ApplicationContext private val context: Context
) {

    fun analyzeApkFile(file: File): ApkAnalysisResult {
        return try {
            val packageManager = context.packageManager
            // On récupère les infos du fichier APK sans l'installer
            val packageInfo = packageManager.getPackageArchiveInfo(
                file.absolutePath,
                PackageManager.GET_PERMISSIONS or PackageManager.GET_SIGNATURES
            ) ?: return ApkAnalysisResult()

            // requestedPermissions is null when the APK declares no permissions, so the result
            // then carries an empty list.
            val permissions = packageInfo.requestedPermissions?.toList() ?: emptyList()
            
            // Extraction du hash de signature
            var signatureHash = ""
            val signatures = packageInfo.signatures
            if (signatures != null && signatures.isNotEmpty()) {
                // Only the first certificate is hashed and any others are ignored; with no
                // signatures the hash stays an empty string.
                val sig = signatures[0].toByteArray()
                signatureHash = calculateSignatureHash(sig)
            }

            // Logique basique de détection d'app suspecte
            // On cherche des combinaisons de permissions critiques
            val criticalPermissions = listOf(
                "android.permission.SEND_SMS",
                "android.permission.RECEIVE_SMS",
                "android.permission.RECORD_AUDIO",
                "android.permission.READ_CALL_LOG",
                "android.permission.PROCESS_OUTGOING_CALLS"
            )
            
            // Example: SEND_SMS, RECEIVE_SMS and RECORD_AUDIO give a count of 3, which is
            // suspicious; two of them alone would not be.
            val foundCritical = permissions.filter { it in criticalPermissions }
            val isSuspicious = foundCritical.size >= 3
            
            ApkAnalysisResult(
                permissions = permissions,
                signatureHash = signatureHash,
                isSuspicious = isSuspicious,
                riskReason = if (isSuspicious) "Demande d'accès abusif aux données privées (${foundCritical.size} permissions critiques)" else null
            )

        } catch (e: Exception) {
            // Failures are logged with the file name, and the same default result as an unparsable
            // archive is returned.
            Log.e("ApkAnalyzer", "Erreur lors de l'analyse de l'APK: ${file.name}", e)
            ApkAnalysisResult()
        }
    }

    /**
     * This only tests for a root AndroidManifest.xml entry. A missing, unreadable or non-ZIP file
     * throws and yields false.
     */
    fun isActuallyAnApk(file: File): Boolean {
        return try {
            val zip = ZipFile(file)
            val hasManifest = zip.getEntry("AndroidManifest.xml") != null
            zip.close()
            hasManifest
        } catch (e: Exception) {
            false
        }
    }

    private fun calculateSignatureHash(bytes: ByteArray): String {
        return try {
            val md = MessageDigest.getInstance("SHA-256")
            val digest = md.digest(bytes)
            val hexString = StringBuilder()
            for (b in digest) {
                // %02x writes each byte as two lowercase hex digits, so -1 becomes ff, and the
                // 32-byte digest gives a 64-character string.
                hexString.append(String.format("%02x", b))
            }
            hexString.toString()
        } catch (e: Exception) {
            ""
        }
    }
}
