package com.dorrero.guard.ui.screens.profile

/** Title-cases the first letter of a word and leaves the rest unchanged. */
internal object WordTitleCase : (String) -> CharSequence {
    /**
     * Empty words pass through unchanged; titlecase() may expand one char, "ß" becoming "Ss".
     */
    override fun invoke(word: String): CharSequence =
        if (word.isNotEmpty()) word[0].titlecase() + word.substring(1) else word
}
