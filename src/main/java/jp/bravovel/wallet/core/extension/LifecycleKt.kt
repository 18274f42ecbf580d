package jp.bravovel.wallet.core.extension

import androidx.lifecycle.Lifecycle

/**
 * 画面を更新してよい状態か (STARTED 以上)。onResume() の中や onPause() の後も STARTED にあたる。
 */
fun Lifecycle.shouldUpdate(): Boolean = currentState.isAtLeast(Lifecycle.State.STARTED)

/** Same as lifecycle.shouldUpdate(), for callers that pass the lifecycle. */
@JvmName("shouldUpdateOf")
fun shouldUpdate(lifecycle: Lifecycle): Boolean = lifecycle.shouldUpdate()

/** 前面で操作を受けている状態か (RESUMED) */
fun Lifecycle.isActive(): Boolean = currentState.isAtLeast(Lifecycle.State.RESUMED)
