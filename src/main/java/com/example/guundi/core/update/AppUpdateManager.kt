/*
 * Handles an app update through a fixed sequence. check compares the server's latest release with
 * the installed version code. downloadAndVerify streams the APK into the cache while counting and
 * hashing its bytes, then checks size, SHA-256, package name, version code and signer before
 * remembering the file. installationAction turns that file into either an install intent or a
 * settings intent that asks for permission to install. continueInstallation reuses the remembered
 * file after the user comes back from that settings screen.
 */
package com.example.guundi.core.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import com.example.guundi.data.remote.GuundiApi
import com.example.guundi.data.remote.MobileReleaseDto
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The version code of the installed build, read at each call so that it follows updates. */
internal fun Context.installedVersionCode(): Long =
    PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))

@Singleton
class AppUpdateManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val api: GuundiApi
) {
    /**
     * Set only after every check in downloadAndVerify passes; continueInstallation fails if this
     * is null or the file no longer exists.
     */
    private var verifiedApk: File? = null

    suspend fun check(): MobileReleaseDto? = withContext(Dispatchers.IO) {
        api.getLatestMobileRelease()
            .takeIf { it.version_code > context.installedVersionCode() }
    }

    /**
     * Each failed check throws an exception whose French message is meant for display, and
     * verifiedApk is then left unset by this call.
     */
    suspend fun downloadAndVerify(release: MobileReleaseDto): InstallAction =
        withContext(Dispatchers.IO) {
            require(release.version_code > context.installedVersionCode()) {
                "Cette version est déjà installée."
            }
            require(release.size_bytes in 1..MAX_APK_SIZE_BYTES) {
                "La taille annonc\u00E9e de la mise \u00E0 jour est invalide."
            }
            val directory = File(context.cacheDir, "updates").apply { mkdirs() }
            val temporary = File(directory, "guundi-update.part")
            val destination = File(directory, "Guundi-${release.version_name}.apk")
            // Deleting both files first means that neither a partial earlier download nor an older
            // APK with the same version name can be taken for this one.
            temporary.delete()
            destination.delete()
            val digest = MessageDigest.getInstance("SHA-256")
            var downloadedBytes = 0L
            // The download request takes no argument, so only the size and hash checks below tie
            // these bytes to the release that was passed in.
            api.downloadLatestMobileRelease().use { body ->
                body.byteStream().use { input ->
                    temporary.outputStream().buffered().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            downloadedBytes += read
                            // Checking inside the loop stops an oversized body while it is being
                            // read, instead of after it has all been written to disk.
                            require(downloadedBytes <= MAX_APK_SIZE_BYTES) {
                                "Le fichier de mise \u00E0 jour est trop volumineux."
                            }
                            digest.update(buffer, 0, read)
                            output.write(buffer, 0, read)
                        }
                    }
                }
            }
            // Equality catches both short and extra bytes; for example, an announced 5,000,000
            // against 4,999,000 received is rejected as incomplete.
            require(downloadedBytes == release.size_bytes) {
                "Le t\u00E9l\u00E9chargement de la mise \u00E0 jour est incomplet."
            }
            // Each byte becomes two lowercase hex digits, giving 64 characters, and the comparison
            // ignores case so an uppercase server value still matches.
            val sha256 = digest.digest().joinToString("") { "%02x".format(it) }
            require(sha256.equals(release.sha256, ignoreCase = true)) {
                "La mise \u00E0 jour re\u00E7ue n'est pas authentique."
            }
            // The .part file gets its final .apk name only after its size and hash match the
            // announcement.
            require(temporary.renameTo(destination)) {
                "Impossible de pr\u00E9parer la mise \u00E0 jour."
            }
            // Throws if the archive belongs to another package, has a different version code or
            // lacks the expected signer.
            verifyPackageAndSigner(destination, release)
            verifiedApk = destination
            installationAction(destination)
        }

    fun continueInstallation(): InstallAction {
        val apk = verifiedApk?.takeIf { it.isFile }
            ?: error("La mise à jour doit être téléchargée à nouveau.")
        return installationAction(apk)
    }

    private fun installationAction(apk: File): InstallAction {
        if (!context.packageManager.canRequestPackageInstalls()) {
            val source = Uri.parse("package:${context.packageName}")
            val settings = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, source)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return InstallAction.RequestPermission(settings)
        }

        // getUriForFile throws unless a FileProvider with this authority covers the cache
        // "updates" directory.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", apk)
        // Read permission on the URI lets the installer open the cached file, and NEW_TASK allows
        // this intent to start from a non-activity context.
        val install = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, APK_MIME_TYPE)
            .addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        return InstallAction.Install(install)
    }

    private fun verifyPackageAndSigner(apk: File, release: MobileReleaseDto) {
        val packageManager = context.packageManager
        @Suppress("DEPRECATION")
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Both flags are requested on API 28 and later so that signerDigests can prefer
            // signingInfo and fall back to the legacy signatures.
            PackageManager.GET_SIGNING_CERTIFICATES or PackageManager.GET_SIGNATURES
        } else {
            PackageManager.GET_SIGNATURES
        }
        val packageInfo = packageManager.getPackageArchiveInfo(apk.absolutePath, flags)
            ?: error("Le fichier t\u00E9l\u00E9charg\u00E9 n'est pas une application Android valide.")

        require(packageInfo.packageName == context.packageName) {
            "Cette mise \u00E0 jour n'appartient pas \u00E0 GUUNDI."
        }

        // longVersionCode is read on API 28 and later, and the deprecated int versionCode only
        // below that.
        val packageVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }
        require(packageVersionCode == release.version_code.toLong()) {
            "Le num\u00E9ro de version de l'APK ne correspond pas \u00E0 l'annonce du serveur."
        }

        val signerDigests = signerDigests(packageInfo)
        // Gives a distinct message when no signature could be read, rather than leaving it to the
        // membership check below.
        require(signerDigests.isNotEmpty()) {
            "Impossible de lire la signature de la mise \u00E0 jour."
        }
        require(GUUNDI_RELEASE_SIGNER_SHA256 in signerDigests) {
            "La signature de cette mise \u00E0 jour est diff\u00E9rente de celle de GUUNDI."
        }
    }

    @Suppress("DEPRECATION")
    private fun signerDigests(packageInfo: PackageInfo): Set<String> {
        val signers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The elvis operator applies to the whole if expression, so a null or empty
            // apkContentsSigners falls back to signatures and then to an empty array.
            packageInfo.signingInfo?.apkContentsSigners?.takeIf { it.isNotEmpty() }
        } else {
            null
        } ?: packageInfo.signatures ?: emptyArray()

        // Each certificate's encoded bytes are hashed into lowercase hex, the same format as
        // GUUNDI_RELEASE_SIGNER_SHA256, so a plain set lookup can compare them.
        return signers.map { signature ->
            MessageDigest.getInstance("SHA-256")
                .digest(signature.toByteArray())
                .joinToString("") { "%02x".format(it) }
        }.toSet()
    }

    private companion object {
        const val APK_MIME_TYPE = "application/vnd.android.package-archive"
        /**
         * Must stay lowercase because the set lookup in verifyPackageAndSigner is case-sensitive.
         */
        const val GUUNDI_RELEASE_SIGNER_SHA256 =
            "935e694177228713d025d0fd1f3bc68ba9115ba5270ea0418bc03e411b7ac1b3"
        /**
         * 300 × 1024 × 1024 = 314,572,800 bytes, used both as the largest size the server may
         * announce and as the limit while reading the download.
         */
        const val MAX_APK_SIZE_BYTES = 300L * 1024L * 1024L
    }
}
