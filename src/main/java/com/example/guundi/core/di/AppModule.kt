/*
 * Wires the app's networking and storage for Hilt at singleton scope: one OkHttp client that adds
 * credentials to requests and hands 401 challenges to TokenAuthenticator, a Retrofit API built on
 * that client, and a Room database whose DAOs are exposed through unscoped providers. The database
 * seeds a built-in blacklist once, when the file is first created. It also re-inserts the demo
 * phishing catalog on every open, so those rows come back even after being deleted.
 */
package com.example.guundi.core.di

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.guundi.core.data.local.dao.ChatDao
import com.example.guundi.core.data.local.dao.MalwareDao
import com.example.guundi.core.data.local.dao.UrlAnalysisCacheDao
import com.example.guundi.core.data.local.entity.MalwareEntity
import com.example.guundi.core.data.local.seed.DemoPhishingCatalog
import com.example.guundi.core.data.remote.AuthInterceptor
import com.example.guundi.core.data.remote.TokenAuthenticator
import com.example.guundi.data.local.GuundiDatabase
import com.example.guundi.data.remote.GuundiApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Provider
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * The interceptor runs on every request, while OkHttp calls the authenticator only when a
     * response comes back 401. Reads may wait up to 120 seconds, four times the connect and write
     * limits.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        authInterceptor: AuthInterceptor,
        tokenAuthenticator: TokenAuthenticator
    ): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor(authInterceptor)
            .authenticator(tokenAuthenticator)
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Takes a Provider instead of MalwareDao because provideMalwareDao itself needs this database,
     * so asking for the DAO directly would form a dependency cycle. get() is deferred until the
     * creation callback runs, after the database has been built.
     */
    @Provides
    @Singleton
    fun provideDatabase(
        @ApplicationContext context: Context,
        malwareDaoProvider: Provider<MalwareDao>
    ): GuundiDatabase {
        return Room.databaseBuilder(
            context,
            GuundiDatabase::class.java,
            "guundi_db"
        )
        .addCallback(object : RoomDatabase.Callback() {
            // Runs only when the database file is first created, not on later launches or
            // upgrades. The seeding coroutine is launched on an IO scope and never awaited, so
            // early queries can run before the blacklist rows exist.
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                // Initial population with some mock data
                val scope = CoroutineScope(Dispatchers.IO)
                scope.launch {
                    val malwareDao = malwareDaoProvider.get()
                    malwareDao.insertSignatures(getInitialBlacklist())
                }
            }

            // Runs on every open, including right after onCreate. It writes through the connection
            // passed in rather than a DAO because the database is still opening. INSERT OR IGNORE
            // skips rows that would break a uniqueness constraint, so reopening adds no duplicates
            // if id is unique. The arrayOf values must stay in the same order as the column list.
            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
                // Ensure demo URLs are present
                DemoPhishingCatalog.entries.forEach { demo ->
                    db.execSQL(
                        """
                        INSERT OR IGNORE INTO malware_signatures
                        (id, name, type, hash, packageName, severity, updatedAt)
                        VALUES (?, ?, ?, ?, ?, ?, ?)
                        """.trimIndent(),
                        arrayOf<Any?>(demo.id, demo.name, demo.type, demo.hash, demo.packageName, demo.severity, demo.updatedAt)
                    )
                }
            }
        })
        .addMigrations(GuundiDatabase.MIGRATION_3_4)
        .build()
    }

    /**
     * Seed rows for onCreate, with several kinds of entry sharing one table and told apart by
     * type. Entries identified by package carry the hash "none", URL entries keep the URL in hash,
     * and the rest hold a digest there. Severities here run from 1 to 5.
     */
    private fun getInitialBlacklist() = listOf(
        // Mock APKs
        MalwareEntity(
            id = "eicar_1",
            name = "EICAR Test File",
            type = "Test-Virus",
            hash = "275a021bbfb6489e54d471899f7db9d1663fc695ec2fe2a2c4538aabf651fd0f",
            packageName = null,
            severity = 1
        ),
        MalwareEntity(
            id = "malware_pkg_1",
            name = "WhatsApp Gold Spyware",
            type = "Trojan",
            hash = "none",
            packageName = "com.whatsapp.gold",
            severity = 5
        ),
        MalwareEntity(
            id = "malware_pkg_2",
            name = "FlexiSpy Monitor",
            type = "Spyware",
            hash = "none",
            packageName = "com.android.system.service.spy",
            severity = 5
        ),
        MalwareEntity(
            id = "malware_pkg_3",
            name = "MobiDash Adware",
            type = "Adware",
            hash = "none",
            packageName = "com.mobi.dash.ads",
            severity = 3
        ),
        
        // Mock URLs (the URL is stored in "hash")
        MalwareEntity(
            id = "phish_url_1",
            name = "Fausse Banque Centrale",
            type = "Phishing",
            hash = "http://bit.ly/verif-danger",
            packageName = null,
            severity = 5
        ),
        MalwareEntity(
            id = "phish_url_2",
            name = "Arnaque Bourse Etudes",
            type = "Phishing",
            hash = "https://bourse-excellence-2026.com",
            packageName = null,
            severity = 4
        ),
        
        // Mock Certificates
        MalwareEntity(
            id = "cert_bad_1",
            name = "Certificat Pirate Commun",
            type = "Malicious-Cert",
            hash = "61ed377e85d38648cfde7b0999147983",
            packageName = null,
            severity = 4
        )
    )

    /**
     * Unscoped: each injection asks the singleton database for its DAO, so every
     * consumer works against the same database instance.
     */
    @Provides
    fun provideMalwareDao(db: GuundiDatabase): MalwareDao = db.getMalwareDao()

    @Provides
    fun provideChatDao(db: GuundiDatabase): ChatDao = db.getChatDao()

    @Provides
    fun provideUrlAnalysisCacheDao(db: GuundiDatabase): UrlAnalysisCacheDao = db.getUrlAnalysisCacheDao()

    /**
     * Retrofit requires the base URL to end with a slash, and relative paths in GuundiApi resolve
     * against it. Gson converts the bodies, and every call goes through the authenticated client
     * above.
     */
    @Provides
    @Singleton
    fun provideGuundiApi(okHttpClient: OkHttpClient): GuundiApi {
        return Retrofit.Builder()
            .baseUrl(System.getProperty("guundi.api.base.url", "https://api-server.example:8443/"))
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(GuundiApi::class.java)
    }
}
