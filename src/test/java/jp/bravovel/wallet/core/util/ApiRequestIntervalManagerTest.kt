package jp.bravovel.wallet.core.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiRequestIntervalManagerTest {

    @Test
    fun topScreenIsRequestedAgainOnlyAfterInitialize() {
        ApiRequestIntervalManager.initialize()
        assertTrue(ApiRequestIntervalManager.shouldUpdateTopScreenInfo())

        ApiRequestIntervalManager.updateTopScreenInfoIntervalTime()
        assertFalse(ApiRequestIntervalManager.shouldUpdateTopScreenInfo())

        ApiRequestIntervalManager.initialize()
        assertTrue(ApiRequestIntervalManager.shouldUpdateTopScreenInfo())
    }

    @Test
    fun initializeKeepsTheIdSyncTimeWhichHasItsOwnReset() {
        ApiRequestIntervalManager.updateGetIdSyncStatusIntervalTime()
        ApiRequestIntervalManager.initialize()
        assertFalse(ApiRequestIntervalManager.shouldUpdateIdSyncStatus())

        ApiRequestIntervalManager.initializeGetIdSyncStatusIntervalTime()
        assertTrue(ApiRequestIntervalManager.shouldUpdateIdSyncStatus())
    }
}
