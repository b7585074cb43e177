/*
 * Enumerates activity states, from idle through running, walking, station and rest.
 */
package com.garvito.data.model

enum class ActivityState {
    IDLE,
    RUNNING_OUTDOOR,
    RUNNING_INDOOR,
    WALKING,
    STATION,
    REST
}
