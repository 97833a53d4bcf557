/*
 * Holds one frozen set of drawer inputs (state, settings, repository, list, key, names, twenty-two
 * callbacks and four int flags) and replays them on demand. It has the (Composer, Int) -> Unit
 * shape that the Compose runtime uses for restart callbacks, so the drawer can be recomposed later
 * without its caller running again. Every field is fixed at construction, so each replay sees the
 * same references. If the caller passes new arguments, a new instance is needed; this one keeps
 * the old ones.
 */
package com.lormenia.chat.ui.chstgpt

import androidx.compose.runtime.Composer
import com.lormenia.chat.data.AppSettings
import com.lormenia.chat.data.FileManagerRepository
import com.lormenia.chat.data.RepoState

/* Videresender de lagrede argumentene sammen med Composer til recomposeChatGptDrawer. */
class ChatGptDrawerRestartLambda(
    val state: RepoState,
    val settings: AppSettings,
    val repository: FileManagerRepository,
    val list: List<Any?>,
    val key: String,
    val names: Set<Any?>,
    val onFirst: () -> Unit,
    val onSecond: (Any?) -> Unit,
    val onThird: (Any?, Any?) -> Unit,
    val onFourth: (Any?) -> Unit,
    val onFifth: (Any?) -> Unit,
    val onSixth: (Any?, Any?) -> Unit,
    val onSeventh: (Any?, Any?) -> Unit,
    val onEighth: (Any?) -> Unit,
    val onNinth: (Any?) -> Unit,
    val onTenth: (Any?, Any?) -> Unit,
    val onEleventh: (Any?) -> Unit,
    val onTwelfth: (Any?) -> Unit,
    val onThirteenth: (Any?) -> Unit,
    val onFourteenth: () -> Unit,
    val onFifteenth: () -> Unit,
    val onSixteenth: () -> Unit,
    val onSeventeenth: () -> Unit,
    val onEighteenth: () -> Unit,
    val onNineteenth: () -> Unit,
    val onTwentieth: () -> Unit,
    val onTwentyFirst: () -> Unit,
    val onTwentySecond: () -> Unit,
    val firstFlag: Int,
    val secondFlag: Int,
    val thirdFlag: Int,
    val fourthFlag: Int
) : Function2<Composer, Int, Unit> {
    /**
     * The runtime supplies both parameters on each call. Only changedValue can differ between
     * calls; the four stored flags come from when the instance was built.
     */
    override fun invoke(composer: Composer, changedValue: Int) {
        // The stored flags go to changed through changed3 unchanged, and the live changedValue
        // goes to changed4. The arguments are named, so their order in this call does not affect
        // the binding.
        recomposeChatGptDrawer(
            state = state,
            settings = settings,
            repository = repository,
            list = list,
            key = key,
            names = names,
            onFirst = onFirst,
            onSecond = onSecond,
            onThird = onThird,
            onFourth = onFourth,
            onFifth = onFifth,
            onSixth = onSixth,
            onSeventh = onSeventh,
            onEighth = onEighth,
            onNinth = onNinth,
            onTenth = onTenth,
            onEleventh = onEleventh,
            onTwelfth = onTwelfth,
            onThirteenth = onThirteenth,
            onFourteenth = onFourteenth,
            onFifteenth = onFifteenth,
            onSixteenth = onSixteenth,
            onSeventeenth = onSeventeenth,
            onEighteenth = onEighteenth,
            onNineteenth = onNineteenth,
            onTwentieth = onTwentieth,
            onTwentyFirst = onTwentyFirst,
            onTwentySecond = onTwentySecond,
            changed = firstFlag,
            changed1 = secondFlag,
            changed2 = thirdFlag,
            changed3 = fourthFlag,
            composer = composer,
            changed4 = changedValue
        )
    }
}
