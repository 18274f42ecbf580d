package jp.bravovel.wallet.view;

/**
 * OPO許可送信イベント。
 */
public class SendOpoPermissionEvent {
}
