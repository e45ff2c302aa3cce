package com.mivorio.dev677982.app698301;

/**
 * How a player plays its tracks; this app streams them as they play.
 */
enum PlayerType {
    STREAM
}
