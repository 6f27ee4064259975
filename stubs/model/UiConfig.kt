// Stand-in for UpdateAppUtils' UiConfig: how the update prompt looks.
package model

import android.graphics.Color

class UiConfig {
    var uiType = "SIMPLE"
    var updateLogoImgRes = 0
    var updateBtnBgRes = 0
    var updateBtnText = "Update"
    var titleTextColor = Color.BLACK
    var titleTextSize = 18f
    var contentTextColor = Color.DKGRAY
    var downloadingToastText = ""
    var downloadingBtnText = ""
    var downloadFailText = ""
}
