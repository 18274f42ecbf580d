package com.lanretix.android.kpplib;

/**
 * KPP-Library State.
 */
public enum KppLibState {
    /**
     * Stored in preferences by name, so renaming a constant breaks reading saved state.
     */
    NONE,
    /* 未プロビジョニング */
    UNPROVISIONED,
    /* プロビジョニング中 */
    PROVISIONING,
    /* プロビジョニング済 */
    PROVISIONED,
    /* プロビジョニング解除中 */
    DEPROVISIONING,
    /* プロビジョニング解除失敗 */
    DEPROVISION_FAILED,
    /* プロビジョニング更新中 */
    PROVISION_UPDATING,
    /* プロビジョニング更新エラー */
    PROVISION_UPDATE_FAILED
}
