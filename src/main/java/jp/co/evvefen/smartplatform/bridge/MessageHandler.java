package jp.co.evvefen.smartplatform.bridge;

import jp.bravovel.wallet.model.BaseParameter;

/**
 * スレッド処理Handler
 *
 */
public interface MessageHandler {

    /**
     * AsyncTask処理完了時に呼ばれる
     * <p></p>
     *
     * @param params 各Logicから受け取ったパラメータ
     */
    public void handleFinished(BaseParameter params);

    /**
     * publishProgressで呼ばれる
     *
     * @param params 各Logicから受け取ったパラメータ
     */
    public void handleProgressUpdate(BaseParameter params);

}
