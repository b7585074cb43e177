/*
 * Lists the app's navigation destinations as a fixed set of constants.
 */
package com.garvito.ui.navigation

enum class Screen {
    LAUNCHER,
    ACTIVE_RUN,
    ACTIVE_STATION,
    SUMMARY,
    BATTERY_SETTINGS,
}
