/*
 * Maps integer emulator codes to named kinds; looking up an unknown code falls back to None.
 */
package com.platform.epoch

enum class EmulatorType(val value: Int) {
    None(0),
    BlueStacks(1),
    Nox(2),
    MEmu(3),
    LDPlayer(4),
    Andy(5),
    Genymotion(6),
    Droid4X(7),
    KOPlayer(8),
    Etc(999);

    /** enum int값으로 enum type 찾기 */
    companion object { fun valueOf(value: Int) = EmulatorType.values().find { it.value == value } ?: None }
}
