package com.torbedex.app.utils

/**
 * Measured stages: app start and game loading.
 */
enum class PerformanceType {
    open_app,//啟動app
    game_loading,//遊戲加載
}
