/*
 * Presenter that passes location requests between itself and its view, and registers itself as the
 * view's presenter when constructed. locationAddress runs the view's getLocationAddress on the
 * main dispatcher. The view later calls resultLocationAddress, which wraps the coordinates in
 * LocationAddress, serializes them to JSON and hands them straight back.
 */
package jp.bravovel.wallet.presentation.availableshops

import jp.bravovel.wallet.data.source.remote.api.model.LocationAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AvailableShopsPresenter(availableShopsView: AvailableShopsContract.View) : AvailableShopsContract.Presenter,
    CoroutineScope {

    private val availableShopsView: AvailableShopsContract.View
    private val job: Job

    init {
        this.availableShopsView = availableShopsView
        this.availableShopsView.presenter = this
        job = Job()
    }

    /**
     * Coroutines launched from here default to the background dispatcher, with the single job
     * created in init as their parent.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    override fun locationAddress() {
        launch(Dispatchers.Main) {
            availableShopsView.getLocationAddress()
        }
    }

    override fun resultLocationAddress(latitude: Double?, longitude: Double?) {
        availableShopsView.responseLocationAddress(
            LocationAddress(latitude, longitude).toJson()
        )
    }

    override fun start() {}
    override fun stop() {}
}
