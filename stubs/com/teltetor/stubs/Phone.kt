// Stand-in for the parts of the phone around the app, for the start and the tests. This is NOT
// Android: Robolectric runs the app, and this rule adds what Robolectric leaves out. It puts the
// media provider stand-in over a folder of images, grants photo access (unless told not to), starts
// with default settings, creates ModelDownloadService as the system would, points its OkHttpClient
// at the model host stand-in, answers bindService with it, and hands the intents of
// startForegroundService to it (deliverStartedServices), since under Robolectric bindService and
// startForegroundService reach no service by themselves.
package com.teltetor.stubs

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.pm.ProviderInfo
import androidx.test.core.app.ApplicationProvider
import com.teltetor.data.local.ModelDownloadService
import com.teltetor.data.local.SettingsDataStore
import com.teltetor.data.model.AppSettings
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowContentResolver

class PhoneRule(
    private val photos: File? = null,
    private val grantPhotoAccess: Boolean = true
) : ExternalResource() {

    lateinit var app: Application
    lateinit var host: ModelHost
    lateinit var service: ModelDownloadService
    private lateinit var serviceController: ServiceController<ModelDownloadService>
    private var startId = 0

    override fun before() {
        app = ApplicationProvider.getApplicationContext()
        val folder = photos ?: Files.createTempDirectory("photos").toFile().also { MediaStubProvider.writeSamples(it) }
        val provider = MediaStubProvider(folder)
        provider.attachInfo(app, ProviderInfo().apply { authority = "media" })
        ShadowContentResolver.registerProviderInternal("media", provider)
        if (grantPhotoAccess) shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // The settings store outlives one test's application, so each run starts from the defaults.
        runBlocking { SettingsDataStore(app).updateSettings(AppSettings()) }

        host = ModelHost().apply { start() }
        serviceController = Robolectric.buildService(ModelDownloadService::class.java).create()
        service = serviceController.get()
        service.okHttpClient = host.client()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ModelDownloadService::class.java),
            service.onBind(null)
        )
    }

    /**
     * Hands each intent the app started the service with to onStartCommand, as the system would.
     */
    fun deliverStartedServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            serviceController.withIntent(intent).startCommand(0, ++startId)
        }
    }

    /**
     * The media provider stays open: the description worker of an earlier test's application keeps
     * running and may still read it.
     */
    override fun after() {
        serviceController.destroy()
        host.shutdown()
    }
}
