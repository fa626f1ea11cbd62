/*
 * Each constant's address ends in "/"; url() uses it only when baseUrl is unset.
 */
package ae.belvatro.libraryuaepass.business

/**
 * The UAE PASS environment a request goes to, with the address of its service.
 */
enum class Environment(val url: String) {
    PRODUCTION("https://id.uaepass.ae/"), STAGING("https://stg-id.uaepass.ae/"), QA("https://qa-id.uaepass.ae/")
}
