package ae.belvatro.libraryuaepass.business

/**
 * The UAE PASS environment a request goes to.
 */
enum class Environment {
    PRODUCTION, STAGING, QA
}
