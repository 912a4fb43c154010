/*
 * Names the release, active and combined release-active opening strategies.
 */
package com.solnorix.etc.channel

enum class OpenStrategy {
    RELEASE,
    ACTIVE,
    RELEASE_ACTIVE
}
