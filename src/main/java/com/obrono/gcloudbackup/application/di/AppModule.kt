/*
 * Provides application-wide singletons for ads, consent, analytics, account errors and power-aware
 * backup checks. Dagger resolves them as chains: ConsentManager feeds AdMobManager, which with
 * AuthRepository feeds InterstitialAdUtil, and BatteryMonitor and DeviceProfiler feed
 * AdaptiveThrottler. BackupValidationHelper then pulls in the throttler, the same BatteryMonitor,
 * connectivity, preferences and the file DAO. Because every provider is @Singleton, each class is
 * built once, and all consumers share one instance. It also exposes an unqualified Context binding
 * that returns the application context.
 */
package com.obrono.gcloudbackup.application.di

import android.content.Context
import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.application.ConsentManager
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.power.AdaptiveThrottler
import com.obrono.gcloudbackup.power.BatteryMonitor
import com.obrono.gcloudbackup.power.DeviceProfiler
import com.obrono.gcloudbackup.util.AccountErrorManager
import com.obrono.gcloudbackup.util.AnalyticsUtils
import com.obrono.gcloudbackup.util.BackupValidationHelper
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
class AppModule {

    @Provides
    @Singleton
    fun provideConsentManager(): ConsentManager {
        return ConsentManager()
    }

    /**
     * Receives the singleton ConsentManager, so ad setup and consent state share one object.
     */
    @Provides
    @Singleton
    fun provideAdMobManager(consentManager: ConsentManager): AdMobManager {
        return AdMobManager(consentManager)
    }

    /**
     * The first request here builds AdMobManager, and through it ConsentManager, if they do not
     * exist yet.
     */
    @Provides
    @Singleton
    fun provideInterstitialAdUtil(
        adMobManager: AdMobManager,
        authRepository: AuthRepository
    ): InterstitialAdUtil {
        return InterstitialAdUtil(adMobManager, authRepository)
    }

    /**
     * Built with the application context, so this singleton retains no activity.
     */
    @Provides
    @Singleton
    fun provideAccountErrorManager(
        @ApplicationContext context: Context,
        setPreferenceUseCase: SetPreferenceUseCase
    ): AccountErrorManager {
        return AccountErrorManager(context, setPreferenceUseCase)
    }

    @Provides
    @Singleton
    fun provideAnalyticsUtils(@ApplicationContext context: Context): AnalyticsUtils {
        return AnalyticsUtils(context)
    }


    // ========== POWER MANAGEMENT ==========

    /**
     * Battery monitor for battery state tracking
     */
    @Provides
    @Singleton
    fun provideBatteryMonitor(
        @ApplicationContext context: Context
    ): BatteryMonitor {
        // This one instance is injected into both AdaptiveThrottler and BackupValidationHelper, so
        // both read the same battery tracker.
        return BatteryMonitor(context)
    }

    /**
     * Device profiler
     */
    @Provides
    @Singleton
    fun provideDeviceProfiler(
        @ApplicationContext context: Context
    ): DeviceProfiler {
        return DeviceProfiler(context)
    }

    /**
     * Adaptive throttler built from the device profile and battery state
     */
    @Provides
    @Singleton
    fun provideAdaptiveThrottler(
        deviceProfiler: DeviceProfiler,
        batteryMonitor: BatteryMonitor
    ): AdaptiveThrottler {
        // Both arguments come from the singleton providers above, so the throttler sees the same
        // device profile and battery monitor as every other consumer.
        return AdaptiveThrottler(deviceProfiler, batteryMonitor)
    }

    /**
     * Backup validation helper
     */
    @Provides
    @Singleton
    fun provideBackupValidationHelper(
        @ApplicationContext context: Context,
        networkConnectivityManager: NetworkConnectivityManager,
        batteryMonitor: BatteryMonitor,
        adaptiveThrottler: AdaptiveThrottler,
        getPreferenceUseCase: GetPreferenceUseCase,
        userFileDao: UserFileDao
    ): BackupValidationHelper {
        // networkConnectivityManager and batteryMonitor are passed positionally between named
        // arguments. Kotlin accepts this only while they sit at their declared positions, second
        // and third, so reordering the BackupValidationHelper constructor would break or misroute
        // this call.
        return BackupValidationHelper(
            context = context,
            networkConnectivityManager, batteryMonitor,
            adaptiveThrottler = adaptiveThrottler,
            getPreferenceUseCase = getPreferenceUseCase,
            userFileDao = userFileDao
        )
    }

    /**
     * Application context provider
     */
    @Provides
    @Singleton
    fun provideContext(
        @ApplicationContext appContext: Context
    ): Context {
        // Republishes the qualified application context under the plain Context type, so any class
        // injecting an unqualified Context gets the application context rather than an activity.
        return appContext
    }
}
