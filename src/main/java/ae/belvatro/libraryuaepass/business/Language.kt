/*
 * authorize reads locale.code, so "en" or "ar" reaches the URL unchanged.
 */
package ae.belvatro.libraryuaepass.business

/**
 * The language of the UAE PASS pages, sent as ui_locales.
 */
enum class Language(val code: String) {
    EN("en"), AR("ar")
}
