package com.brasatro.app.data

/** One portfolio badge; progressText is the "done/target" line shown while locked. */
data class CraftAchievement(
    val id: String,
    val title: String,
    val desc: String,
    val unlocked: Boolean,
    val progressText: String
)
