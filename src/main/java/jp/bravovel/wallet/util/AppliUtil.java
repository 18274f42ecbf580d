/*
 * Two static helpers for Android views and installed packages. cleanupView walks a view tree
 * depth-first from any root and drops the drawables each view holds. isOpoSupportAst decides
 * whether OPO_aST linking is allowed. When ALML is off it answers true. Otherwise it looks for the
 * settings package among the installed apps and compares that package's versionName, field by
 * field, against the minimum releases for major versions 11 and 12.
 */
package jp.bravovel.wallet.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.List;

/**
 * アプリユーティリティクラス.
 */
public class AppliUtil {

    /**
     * 唯一のコンストラクタ.<br>
     * 本クラスからインスタンスを生成することはないため、プライベートで実装.
     */
    private AppliUtil() {
    }

    /**
     * Viewからリソースを解放します
     *
     * @param viewResource VIEW
     */
    public static final void cleanupView(View viewResource) {
        // A null view, including a null child returned by getChildAt, ends this branch of the walk
        // without error.
        if (viewResource == null) {
            return;
        }

        // Only the first matching type is handled: image views lose their image drawable and a
        // SeekBar loses its progress drawable. Other views keep their content and lose only the
        // background below.
        if (viewResource instanceof ImageButton) {
            ((ImageButton) viewResource).setImageDrawable(null);
        } else if (viewResource instanceof ImageView) {
            ((ImageView) viewResource).setImageDrawable(null);
        } else if (viewResource instanceof SeekBar) {
            ((SeekBar) viewResource).setProgressDrawable(null);
        }

        viewResource.setBackgroundDrawable(null);

        // Children are cleaned recursively after their parent, so a nested layout is cleared down
        // to its leaves. The child count is read once, before the loop starts.
        if (viewResource instanceof ViewGroup) {
            for (int i = 0, j = ((ViewGroup) viewResource).getChildCount(); i < j; ++i) {
                cleanupView(((ViewGroup) viewResource).getChildAt(i));
            }
        }
    }

    /**
     * OPO_aSTがOPO対応かどうかをチェックします
     *
     * @param context コンテキスト
     * @return OPO対応の場合true
     */
    public static final boolean isOpoSupportAst(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> appList = pm.getInstalledApplications(0);
        // Starts as true so that, when ALML is disabled, the check passes without inspecting any
        // package.
        boolean result = true;
        String taget_version = "";

        // ALMLが有効な場合、設定アプリ側のバージョンを確認
        if (AuIdLoginUtil.isALMLEnabled(context)) {
            // 対応バージョンの設定アプリが見つからなければOPO_aST連携しない
            result = false;
            // Every installed app is visited until a break. Each non-matching app resets result to
            // false, so a true answer survives only through the break taken on a supported
            // version.
            for (ApplicationInfo app : appList) {
                try {
                    if (app.packageName.equals("com.lanretix.android.auoneidsetting")) {
                        taget_version = pm.getPackageInfo(app.packageName, PackageManager.GET_META_DATA).versionName;
                        // The versionName is read as fixed fields: major at 0-1, minor at 3-4 and
                        // patch at 6-7, each compared as a two-character string. For example,
                        // 11.10.04 passes, 11.09.99 fails, 12.10.02 fails and 12.11.00 passes. A
                        // name shorter than the field being read throws
                        // StringIndexOutOfBoundsException, which is handled below.
                        if(taget_version == null) {
                            // versionがnullの場合はOPO_aST連携もしないと判断
                            result = false;
                        }else if (taget_version.substring(0, 2).compareTo("11") == 0) {
                            if (taget_version.substring(3, 5).compareTo("10") == 0) {
                                if (taget_version.substring(6, 8).compareTo("04") >= 0) {
                                    // 現在のバージョンが11.10.04以上のためOPO_aST連携可能
                                    result = true;
                                    break;
                                } else {
                                    // 11.10.03以前であればOPO_aST連携しない
                                    result = false;
                                }
                            } else if (taget_version.substring(3, 5).compareTo("10") > 0) {
                                // 11.11以降であればOPO_aST連携可能
                                result = true;
                                break;
                            } else {
                                // 11.10未満であればOPO_aST連携しない
                                result = false;
                            }
                        } else if (taget_version.substring(0, 2).compareTo("12") == 0) {
                            if (taget_version.substring(3, 5).compareTo("10") == 0) {
                                if (taget_version.substring(6, 8).compareTo("03") >= 0) {
                                    // 現在のバージョンが12.10.03以上のためOPO_aST連携可能
                                    result = true;
                                    break;
                                } else {
                                    // 12.10.02以前であればOPO_aST連携しない
                                    result = false;
                                }
                            } else if (taget_version.substring(3, 5).compareTo("10") > 0) {
                                // 12.11以降であればOPO_aST連携可能
                                result = true;
                                break;
                            } else {
                                // 12.10未満であればOPO_aST連携しない
                                result = false;
                            }
                        } else if (taget_version.substring(0, 2).compareTo("12") > 0 && taget_version.charAt(1) != '.') {
                            // 12より後のバージョンであればOPO_aST連携可能
                            result = true;
                            // Majors are compared as text, so two-digit majors above 12 pass. The
                            // charAt(1) check rejects single-digit majors such as "2.", whose
                            // first two characters would otherwise sort above "12".
                            break;

                        } else {
                            result = false;
                        }
                    } else {
                        // 他アプリの場合は対象外
                        result = false;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtil.e(e);
                    result = false;
                } catch (StringIndexOutOfBoundsException e) {
                    // A version name too short for the expected fields is treated as unsupported.
                    LogUtil.e(e);
                    result = false;
                }
            }
        }
        // Logs the verdict together with the version text that was read. That text stays empty
        // when ALML is off or the settings package is not installed.
        LogUtil.d("OPO_aSTのOPO対応チェック：%b [%s]", result, taget_version);
        return result;
    }

}
